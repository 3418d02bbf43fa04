/*
 * Creates a short-lived ground spike entity that waits a set number of ticks and then erupts once.
 * On eruption it throws particles from the block below it and plays two sounds. It then damages
 * living entities around it and pushes them upward, sparing its owner and any entity that the
 * owner's method_5722 check accepts. place() sets the owner, damage, delay and a random yaw before
 * adding the spike to the level, and the tick handler uses the tick counter to decide when to
 * erupt and when to remove it.
 */
package dev.jonas.remains.opus.vfx;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.living.OpusEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** A jab of bone pushing up through the ground. Silent for its delay, then it erupts in a spray of
 * block particles from the ground beneath, damages once, and is removed shortly after. */
public class BoneSpike extends class_1297 {
    /**
     * Answers false for every damage source and amount.
     */
    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        return false;
    }



    /** Game-ticks from birth to eruption. */
    private static final class_2940<Integer> DELAY = class_2945.method_12791(BoneSpike.class, class_2943.field_13327);

    /** Ticks the shaft stands after eruption; the entity lingers a few ticks past this. */
    public static final int STAND = 18;

    /**
     * Stored as a UUID and only resolved to an entity at eruption, so an owner that has left the
     * level by then is not spared.
     */
    @Nullable
    private UUID owner;
    /**
     * Damage dealt once on eruption; stays 6 unless place() sets another value.
     */
    private float damage = 6f;

    public BoneSpike(class_1299<? extends BoneSpike> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
    }

    /** Raise a spike for {@code owner} at this place, erupting after {@code delay} ticks. */
    public static void place(class_3218 level, class_1309 owner, double x, double y, double z, int delay, float damage) {
        BoneSpike s = new BoneSpike(OpusEntities.BONE_SPIKE.get(), level);
        s.owner = owner.method_5667();
        s.damage = damage;
        // Written to synced data, so delay() returns the tick on which the spike erupts.
        s.field_6011.method_12778(DELAY, delay);
        s.method_5814(x, y, z);
        // Random yaw in [0, 360) degrees, from a random float in [0, 1).
        s.method_36456(level.field_9229.method_43057() * 360f);
        level.method_8649(s);
    }

    public int delay() {
        return field_6011.method_12789(DELAY);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // The delay defaults to 0 until place() writes one.
        builder.method_56912(DELAY, 0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Ticks since eruption: negative while waiting, and 0 on exactly one tick. With delay 10,
        // the spike erupts when the counter reads 10 and is removed when up first exceeds STAND +
        // 6 = 24, at counter 35.
        int up = field_6012 - delay();
        // Testing for equality rather than >= makes the eruption, and its damage, happen only
        // once.
        if (up == 0) {
            erupt();
        }
        if (up > STAND + 6) {
            method_31472();
        }
    }

    private void erupt() {
        // The block 0.2 below the spike's position, so a spike standing on a block's top face
        // samples that block.
        class_2338 under = class_2338.method_49637(method_23317(), method_23318() - 0.2, method_23321());
        class_2680 ground = method_73183().method_8320(under);
        if (method_73183() instanceof class_3218 level) {
            // Particles are spawned only when the state below is not empty, because they are built
            // from that block state.
            if (!ground.method_26215()) {
                level.method_65096(new class_2388(class_2398.field_11217, ground), method_23317(), method_23318() + 0.1, method_23321(),
                        10, 0.3, 0.05, 0.3, 0.12);
            }
            // Pitch ranges from 0.7 to 1.0 here and from 0.55 to 0.7 below, each drawn from a
            // random float in [0, 1).
            level.method_8396(null, method_24515(), class_3417.field_21872, class_3419.field_15251, 1f,
                    0.7f + field_5974.method_43057() * 0.3f);
            level.method_8396(null, method_24515(), class_3417.field_28033, class_3419.field_15251, 0.7f,
                    0.55f + field_5974.method_43057() * 0.15f);
            // Null when there is no owner or it is not found in this level; the owner and ally
            // tests then exclude no one.
            class_1297 ownerEntity = owner == null ? null : level.method_66347(owner);
            // Targets are living entities whose boxes meet the spike's box, grown by 0.3
            // horizontally and 0.6 vertically on each side.
            for (class_1309 e : level.method_18467(class_1309.class, method_5829().method_1009(0.3, 0.6, 0.3))) {
                if (e != ownerEntity && (ownerEntity == null || !ownerEntity.method_5722(e)) && e.method_5805()
                        && e.method_64420(method_48923().method_48815(this, ownerEntity), damage)) {
                    // Only entities that the hit actually damaged get the upward push of 0.35.
                    e.method_5762(0, 0.35, 0);
                }
            }
        }
    }

    

    @Override
    protected void method_5749(class_11368 input) {
        loadFrom(Nbt.tag(input));
    }

    private void loadFrom(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_11372 output) {
        class_2487 tag = new class_2487();
        saveTo(tag);
        Nbt.put(output, tag);
    }

    private void saveTo(class_2487 tag) {
    }
}
