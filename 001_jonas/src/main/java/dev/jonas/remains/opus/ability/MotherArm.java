/*
 * Plays out a short timed slam on the server, driven by the entity's tick age. rise spawns the arm
 * for a calling player at a point and yaw, and each tick compares the age with fixed marks: ground
 * debris at tick 1, sound and spray at UP (6), the strike at SLAM (19), and removal once the age
 * reaches LIFE (36). The caller is kept both weakly and by UUID so the strike can name them as the
 * damage source.
 */
package dev.jonas.remains.opus.ability;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.beast.BeastFx;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.opus.boss.Area;
import dev.jonas.skarrn.beasts.BeastSounds;

import java.lang.ref.WeakReference;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3730;

/** The Mother's arm: it rises, slams once along its facing, and sinks again. */
public class MotherArm extends class_1297 {
    /**
     * The marks are cumulative offsets in ticks: UP 6, REAR 13, SLAM 19, DOWN 27, LIFE 36.
     */
    public static final int UP = 6;
    public static final int REAR = UP + 7;
    public static final int SLAM = REAR + 6;
    public static final int DOWN = SLAM + 8;
    public static final int LIFE = DOWN + 9;

    /**
     * Kept alongside the weak reference so the caller can be looked up in the level again if that
     * reference has been cleared.
     */
    private UUID caller;
    private WeakReference<class_3222> callerRef = new WeakReference<>(null);

    public MotherArm(class_1299<?> t, class_1937 l) { super(t, l); field_5960 = true; }

    public static MotherArm rise(class_3218 l, class_3222 p, class_243 at, float yaw) {
        // Returns null without adding anything when the entity type cannot create an instance.
        MotherArm a = Abilities.MOTHER_ARM.get().method_5883(l, class_3730.field_16471);
        if (a == null) return null;
        a.caller = p.method_5667(); a.callerRef = new WeakReference<>(p);
        a.method_5808(at.field_1352, at.field_1351, at.field_1350, yaw, 0);
        l.method_8649(a); return a;
    }

    /**
     * Fractional age for smooth animation: at tick 10 with partial tick 0.5 this gives 10.5.
     */
    public float age(float pt) { return field_6012 + pt; }

    @Override public boolean method_64397(class_3218 l, class_1282 s, float a) { return false; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!(method_73183() instanceof class_3218 l)) return;
        int t = field_6012;
        // Prefers the cached live player, otherwise looks the caller up by UUID; with neither, p
        // is null and the strike at SLAM is skipped.
        class_1657 p = callerRef.get() != null ? callerRef.get() : caller == null ? null : l.method_18470(caller);
        if (t == 1) {
            Weapons.debris(l, method_73189().method_1031(0, 0.2, 0), Casts.ground(l, method_73189()), 5, 0.15, 0.45);
            BeastFx.burst(l,
               BeastFx.SPRAY, 0xB8DCF0, 1F, method_73189().method_1031(0, 0.2, 0), 14, 0.6, 0.1, 0.3);
        }
        if (t == UP) {
            method_5783((class_3414) BeastSounds.DEEP_ARM.get(), 1.6F, 1.2F + this.field_5974.method_43057() * 0.2F);
            BeastFx.burst(l,
               BeastFx.SPRAY, 0xB8DCF0, 1.2F, method_73189().method_1031(0, 0.5, 0), 30, 0.8, 0.15, 0.6);
        }
        if (t == SLAM && p != null) {
            // Horizontal unit direction from the yaw alone, with pitch 0; the strike reaches 6.5
            // blocks along it to tip.
            class_243 d = class_243.method_1030(0, this.method_36454());
            class_243 tip = method_73189().method_1019(d.method_1021(6.5));
            // The box from base to tip, widened 1.3 horizontally and 2 vertically, only gathers
            // candidates; the two checks below trim it to a strip.
            for (class_1309 e : Casts.foes(p, new class_238(method_73189(), tip).method_1009(1.3, 2, 1.3))) {
                class_243 rel = e.method_73189().method_1020(method_73189());
                double along = rel.method_1026(d);
                // Keeps foes whose projection on the facing lies between 0.5 behind the base and 7
                // ahead.
                if (along < -0.5 || along > 7) continue;
                // Then drops any whose horizontal distance from the centre line exceeds 1.6: a foe
                // 3 ahead and 1 aside is hit, one 3 ahead and 2 aside is not.
                if (rel.method_1020(d.method_1021(along)).method_18805(1, 0, 1).method_1033() > 1.6) continue;
                Casts.hurt(l, p, e, 8F, 0x8A4AA8);
                e.method_6092(new class_1293(V11.effect(class_1294.field_5919), 50));
                e.method_6092(new class_1293(V11.effect(class_1294.field_5909), 60, 2));
                if (e instanceof class_1657 pl) pl.method_6092(new class_1293(V11.effect(Beasts.INKED), 50));
                Casts.shove(e, d.method_1021(0.5), 0.35);
            }
            // Spray puffs at 2, 4 and 6 blocks along the facing.
            for (int k = 2; k <= 6; k += 2)
                BeastFx.burst(l,
                   BeastFx.SPRAY, 0xB8DCF0, 1.1F, method_73189().method_1019(d.method_1021(k)).method_1031(0, 0.3, 0), 10, 0.6, 0.12, 0.35);
            method_5783((class_3414) BeastSounds.DEEP_SLAM.get(), 1.6F, 1.4F);
            Area.shake(l, tip, 0.35F, 12, 8);
        }
        if (t >= LIFE) method_31472();
    }

    @Override protected void method_5693(class_2945.class_9222 b) {}
    @Override protected void method_5749(class_11368 in) { load(Nbt.tag(in)); }
    @Override protected void method_5652(class_11372 out) { class_2487 t = new class_2487(); save(t); Nbt.put(out, t); }

    private void load(class_2487 tag) {
        
}
    private void save(class_2487 tag) {
        
}
    @Override public boolean method_31746() { return false; }
}
