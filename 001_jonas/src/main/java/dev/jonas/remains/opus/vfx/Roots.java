package dev.jonas.remains.opus.vfx;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.living.OpusEntities;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1937;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Roots that either hold an entity fast for a while and then break away, or
 * bloom as a patch of motes and petals. Only synced data is kept; nothing of
 * its own is saved.
 */
public class Roots extends class_1297 {
    public boolean method_64397(class_3218 level, class_1282 source, float amount) { return false; }

    /**
     * Synced so the client knows when to fade its motes. The default is 80 ticks.
     */
    private static final class_2940<Integer> LIFE = class_2945.method_12791(Roots.class, class_2943.field_13327);
    private static final class_2940<Integer> MODE = class_2945.method_12791(Roots.class, class_2943.field_13327);
    /**
     * MODE holds one of these two values. It is synced because the client picks its particles by
     * it.
     */
    public static final int HOLD = 0;   // root fast a held target (slow + can't jump)
    public static final int BLOOM = 1;  // a blooming patch of motes and petals

    /**
     * Network id of the held entity. A value of -1 means none, and held() treats any negative
     * value as none.
     */
    private static final class_2940<Integer> HELD = class_2945.method_12791(Roots.class, class_2943.field_13327);
    // Modifier id that pins movement speed and jump strength while held.
    private static final class_2960 STUCK = class_2960.method_60655("remains", "rooted");

    public Roots(class_1299<? extends Roots> type, class_1937 level) { super(type, level); this.field_5960 = true; }

    /** Roots the given entity in place for the given life. */
    public static void grow(class_3218 level, class_1297 at, int life) {
        // HELD is written after make() has already spawned the root. Until then the root holds
        // nothing.
        Roots r = make(level, at, life, HOLD);
        r.field_6011.method_12778(HELD, at.method_5628());
        // Only living entities get the speed and jump modifier. Any other entity is just followed.
        if (at instanceof class_1309 e) { r.heldLiving = e; hold(e, true); }
    }

    /**
     * The modifier is always removed before it is added again, so one entity never carries two
     * copies. If the entity lacks one of the attributes, that attribute is skipped.
     */
    private static void hold(class_1309 e, boolean on) {
        for (var attr : List.of(class_5134.field_23719, class_5134.field_23728)) {
            class_1324 inst = e.method_5996(attr);
            if (inst == null) continue;
            inst.method_6200(STUCK);
            if (on) inst.method_26835(new class_1322(STUCK, -1.0, class_1322.class_1323.field_6331));
        }
    }

    // Entities released recently, with the game time of release; they still
    // count as held for a short while afterwards.
    private static final Map<class_1297, Long> FREED = new WeakHashMap<>();
    /**
     * Set only on the server, so on the client this stays false for the root's whole life. Once
     * true, the hold branch in the tick never runs again.
     */
    private boolean released;
    // The living entity that got the modifier, kept so it can be lifted even after it leaves the level.
    private class_1309 heldLiving;
    /** True while some root is still / freshly holding this entity. */
    public static boolean holding(class_1297 e) {
        Long freed = FREED.get(e);
        // Grace period of 60 ticks of game time. Example: released at 1000, this still answers
        // true through 1059. Entries are never removed here. They go stale by time or drop out
        // once the entity is collected.
        if (freed != null && e.method_73183().method_75260() - freed < 60) return true;
        // Looks for a live HOLD root within 1.5 blocks of the entity's box. On the client this
        // stays true until the root is gone, because released is never set there.
        return !e.method_73183().method_8390(Roots.class, e.method_5829().method_1014(1.5),
                r -> r.mode() == HOLD && r.field_6011.method_12789(HELD) == e.method_5628() && !r.released).isEmpty();
    }
    /** The entity this root holds, or null. */
    public class_1297 held() {
        int id = field_6011.method_12789(HELD);
        // The lookup can still give null if the entity has left the level.
        return id < 0 ? null : method_73183().method_8469(id);
    }

    /** A blooming patch at the entity's spot. */
    public static void bloom(class_3218 level, class_1297 at, int life) { make(level, at, life, BLOOM); }

    /**
     * LIFE and MODE are set before the root is spawned, so its first sync already carries them.
     */
    private static Roots make(class_3218 level, class_1297 at, int life, int mode) {
        Roots r = new Roots(OpusEntities.ROOTS.get(), level);
        r.field_6011.method_12778(LIFE, life);
        r.field_6011.method_12778(MODE, mode);
        r.method_5814(at.method_23317(), at.method_23318(), at.method_23321());
        r.method_36456(level.field_9229.method_43057() * 360f);
        level.method_8649(r);
        return r;
    }

    public int life() { return this.field_6011.method_12789(LIFE); }
    public int mode() { return this.field_6011.method_12789(MODE); }

    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(LIFE, 80); builder.method_56912(MODE, HOLD); builder.method_56912(HELD, -1);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_1297 h = held();
        if (!method_73183().method_8608() && mode() == HOLD && h != null && !released) {
            // Hold fast until the last moments, then the root-grip gives way.
            if (h.method_5805() && field_6012 < life() - 8) {
                // Fires at ages 6, 18, 30, and so on.
                if (field_6012 % 12 == 6 && method_73183() instanceof class_3218 server) {
                    // Roots erupt out of the block below.
                    class_2680 under = server.method_8320(method_24515().method_10074());
                    server.method_65096(new class_2388(class_2398.field_11217, under),
                            method_23317(), method_23318() + 0.05, method_23321(), 5, 0.35, 0.02, 0.35, 0.05);
                    server.method_8396(null, method_24515(), class_3417.field_28559,
                            class_3419.field_15251, 0.7f, 0.6f);
                }
                // Follow the held entity.
                method_5814(h.method_23317(), h.method_23318(), h.method_23321());
                // Players also get their motion cancelled now and then
                // (falling is still allowed).
                if (h instanceof class_3222 player) {
                    // Checked every 4th tick, and only when the squared speed is above 1e-4.
                    // Horizontal motion and upward motion are zeroed, but downward motion is kept.
                    if (field_6012 % 4 == 0 && player.method_18798().method_37268() > 1e-4) {
                        player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
                        player.field_6037 = true;
                    }
                }
            } else {
                // Reached once: when the entity dies or the last 8 ticks begin. After release the
                // outer check is false, so the burst and sound never repeat.
                release();   // the hold breaks
                if (method_73183() instanceof class_3218 server) {
                    class_2680 under = server.method_8320(method_24515().method_10074());
                    server.method_65096(new class_2388(class_2398.field_11217, under),
                            method_23317(), method_23318() + 0.1, method_23321(), 14, 0.5, 0.05, 0.5, 0.1);
                    server.method_8396(null, method_24515(), class_3417.field_28601,
                            class_3419.field_15251, 0.8f, 1.1f);
                }
            }
        }
        if (method_73183().method_8608()) motes();

        // Removed at age life + 1, for example at 81 with the default 80.
        if (field_6012 > life()) method_31472();
    }

    private void motes() {
        // Ramps up over the first 6 ticks and down over the last 10. With life 80: age 3 gives
        // 0.5, age 75 gives 0.5, and age 80 or later gives 0, which spawns nothing. Each mote
        // spawns with chance fade.
        float fade = Math.min(1f, Math.min(field_6012 / 6f, (life() - field_6012) / 10f));
        if (fade <= 0f) return;
        boolean bloom = mode() == BLOOM;
        int n = bloom ? 3 : 2;
        for (int i = 0; i < n; i++) {
            if (field_5974.method_43057() > fade) continue;
            // A bloom fills a disc of radius up to 1.1. A hold draws a ring between 1.05 and 1.2.
            double a = field_5974.method_43058() * Math.PI * 2, r = bloom ? field_5974.method_43058() * 1.1 : 1.05 + field_5974.method_43058() * 0.15;
            double x = method_23317() + Math.cos(a) * r, z = method_23321() + Math.sin(a) * r;
            int colour = bloom ? (field_5974.method_43056() ? 0xE8FF9A : 0x9AF070) : (field_5974.method_43048(3) == 0 ? 0xB8FF70 : 0x58D040);
            method_73183().method_8406(OpusParticles.MOTE.get().of(colour, 0.05f + field_5974.method_43057() * 0.05f),
                    x, method_23318() + 0.05, z, -Math.cos(a) * 0.01, 0.03 + field_5974.method_43058() * 0.04, -Math.sin(a) * 0.01);
        }
        // a petal/bud drifts now and then
        if (field_5974.method_43048(bloom ? 5 : 7) == 0) {
            method_73183().method_8406(OpusParticles.PETAL.get().of(bloom ? 0xFFB0C8 : 0x6AB040, 0.09f),
                    method_23317() + field_5974.method_43059() * 0.5, method_23318() + 1.6 + field_5974.method_43058() * 0.6,
                    method_23321() + field_5974.method_43059() * 0.5, 0, -0.02, 0);
        }
    }

    /** Lifts the hold and remembers when it ended. */
    private void release() {
        // Only the first call lifts the modifier and records the time, also once the held entity
        // has left the level. The root is marked released even if it held nothing living.
        if (!released && heldLiving != null) { hold(heldLiving, false); FREED.put(heldLiving, method_73183().method_75260()); }
        released = true;
    }

    public boolean method_31746() { return false; }
    @Override
    public void method_5650(class_1297.class_5529 why) {
        // Removal lifts the hold on the server, so a root removed early never leaves the modifier
        // behind.
        if (!method_73183().method_8608()) release();
        super.method_5650(why);
    }

    protected void method_5749(class_11368 in) { loadFrom(Nbt.tag(in)); }

    private void loadFrom(class_2487 tag) {}

    protected void method_5652(class_11372 out) {
        class_2487 tag = new class_2487();
        saveTo(tag);
        Nbt.put(out, tag);
    }

    private void saveTo(class_2487 tag) {}
}
