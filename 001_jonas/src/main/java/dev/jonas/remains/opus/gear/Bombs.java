/*
 * Registers two throwable bomb items, the projectile they launch and a lingering smoke cloud, and
 * implements all three. When either item's method_7836 runs, it launches a Bomb that holds the
 * used item. On impact, a blast bomb explodes at the hit point and a smoke bomb spawns a Smoke
 * entity tagged with the thrower's UUID. Bomb also keeps a fuse counter in tracked data; while
 * that counter is zero or more, the bomb holds still and counts up to an explosion. Smoke works on
 * living entities around it until its age passes 160. TYPES must be attached to an event bus
 * through register before BOMB or SMOKE can be resolved.
 */
package dev.jonas.remains.opus.gear;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusItems;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Static holder only; the private constructor blocks instances, and all state lives in the static
 * registry fields.
 */
public final class Bombs {

    private Bombs() {
    }

    /**
     * Entity-type register in the "opus" namespace. register(bus) must run before BOMB.get() or
     * SMOKE.get() is called, and Bomb's thrower constructor and the smoke spawn both depend on
     * those calls.
     */
    public static final DeferredRegister<class_1299<?>> TYPES =
            DeferredRegister.create(class_7924.field_41266, "opus");

    /**
     * The false flag sends thrown copies of this item down the smoke branch of Bomb.method_7488.
     */
    public static final DeferredItem<class_1792> SMOKE_BOMB =
            OpusItems.ITEMS.register("smoke_bomb", () -> new Thrown(new class_1792.class_1793().method_7889(16), false));
    /**
     * Same item class with blast set, so Bomb.blast() is true and impact causes an explosion
     * instead of a cloud.
     */
    public static final DeferredItem<class_1792> BLAST_BOMB =
            OpusItems.ITEMS.register("blast_bomb", () -> new Thrown(new class_1792.class_1793().method_7889(16), true));

    /**
     * Projectile type built through the public Bomb(type, level) constructor. The key passed to
     * method_5905 repeats the registered path "bomb", so the two must change together.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<Bomb>> BOMB =
            TYPES.register("bomb", () -> class_1299.class_1300.<Bomb>method_5903(Bomb::new, class_1311.field_17715)
                    .method_17687(0.3f, 0.3f).method_27299(6).method_27300(2)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "bomb"))));

    /**
     * Cloud type sized 6 by 3, roughly matching the 3.4 horizontal radius Smoke uses. Its key
     * likewise mirrors the registered path "smoke_cloud".
     */
    public static final DeferredHolder<class_1299<?>, class_1299<Smoke>> SMOKE =
            TYPES.register("smoke_cloud", () -> class_1299.class_1300.method_5903(Smoke::new, class_1311.field_17715)
                    .method_17687(6f, 3f).method_27299(8).method_27300(10)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "smoke_cloud"))));

    /**
     * Hands TYPES to Opus.alias before attaching it to the bus; call once during setup.
     */
    public static void register(IEventBus bus) {
        Opus.alias(TYPES);
        TYPES.register(bus);
    }

    /**
     * Item shared by both bombs. The only per-item difference is the blast flag, which the
     * projectile reads back from its stored stack.
     */
    static final class Thrown extends class_1792 {
        private final boolean blast;

        Thrown(class_1792.class_1793 props, boolean blast) {
            super(props);
            this.blast = blast;
        }

        /**
         * Plays a sound at the player and then, only where method_8608() is false, builds,
         * launches and adds a Bomb. Afterwards, on both sides, it starts a 20-tick cooldown and
         * takes one item. The bomb's stack comes from stack.method_46651(1) before method_57008
         * shrinks the original, so the bomb still holds a Thrown item for blast() even when the
         * last one is thrown.
         */
        @Override
        public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 stack = player.method_5998(hand);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14873, class_3419.field_15248, 0.6f, 0.5f);
            if (!level.method_8608()) {
                Bomb bomb = new Bomb(level, player, stack.method_46651(1));
                bomb.method_24919(player, player.method_36455(), player.method_36454(), -8f, 1.1f, 1f);
                level.method_8649(bomb);
            }
            player.method_7357().method_62835(V11.stack(this), 20);
            stack.method_57008(1, player);
            return class_1269.field_5812;
        }

        boolean blast() {
            return blast;
        }

        /**
         * Adds one tooltip line whose translation key is the item's own key from method_7876()
         * with ".power" appended, so each bomb needs that language entry.
         */
        @Override
        public void method_67187(
                class_1799 stack,
                class_1792.class_9635 context,
                class_10712 display,
                Consumer<class_2561> adder,
                class_1836 flag) {
            List<class_2561> lines = V11.lines(adder);
            lines.add(class_2561.method_43471(method_7876() + ".power").method_27692(class_124.field_1080));
        }
    }

    /**
     * Projectile for both bomb items. FUSE stays at -1 in flight. While FUSE is zero or more, the
     * bomb skips the projectile tick, shows fuse particles and counts up to an explosion, and
     * impact handling is skipped.
     */
    public static final class Bomb extends class_3857 {
        /**
         * Tracked integer fuse, defaulting to -1 in method_5693. Both sides read it, but only the
         * side where method_8608() is false increments it.
         */
        private static final class_2940<Integer> FUSE =
                class_2945.method_12791(Bomb.class, class_2943.field_13327);

        public Bomb(class_1299<? extends Bomb> type, class_1937 level) {
            super(type, level);
        }

        /**
         * Constructor for a thrown bomb. It stores the given stack with method_16940 so that
         * blast() can later tell smoke from blast.
         */
        Bomb(class_1937 level, class_1309 by, class_1799 stack) {
            super(BOMB.get(), by, level, stack);
            method_16940(stack);
        }

        @Override
        protected void method_5693(class_2945.class_9222 builder) {
            super.method_5693(builder);
            builder.method_56912(FUSE, -1);
        }

        /**
         * Always answers the smoke bomb here. blast() reads the stored stack from method_7495()
         * instead, so this return value does not decide how the bomb behaves.
         */
        @Override
        protected class_1792 method_16942() {
            return SMOKE_BOMB.get();
        }

        /**
         * True only when the stored item is a Thrown with blast set; any other item makes the bomb
         * act as smoke.
         */
        private boolean blast() {
            return method_7495().method_7909() instanceof Thrown t && t.blast();
        }

        /**
         * Fuse example, starting from FUSE 0 where method_8608() is false. A sound plays at fuse
         * 0, 6, 12, 18 and 24, with pitch 1.6, 1.72, 1.84, 1.96 and 2.08. At 24 the explosion
         * fires in the same call and the bomb is removed, so 25 calls pass from 0 to the blast.
         */
        @Override
        public void method_5773() {
            int fuse = field_6011.method_12789(FUSE);
            // A negative fuse means the bomb is still in flight
            if (fuse < 0) {
                super.method_5773();
                // Trail particles appear only for blast bombs, and only on even ages.
                if (method_73183().method_8608() && blast() && field_6012 % 2 == 0) {
                    method_73183().method_8406(class_2398.field_27783, method_23317(), method_23318() + 0.25, method_23321(),
                            0, 0.01, 0);
                }
                return;
            }
            // Past this point the fuse is lit: method_5670 replaces the projectile tick, and
            // velocity is overwritten with class_243.field_1353 on every call.
            method_5670();
            method_18799(class_243.field_1353);
            // This side only draws smoke each call, plus sparks on every third fuse value. It
            // returns without advancing FUSE.
            if (method_73183().method_8608()) {
                method_73183().method_8406(class_2398.field_27783, method_23317(), method_23318() + 0.3, method_23321(),
                        0, 0.03, 0);
                if (fuse % 3 == 0) {
                    method_73183().method_8406(class_2398.field_11251, method_23317(), method_23318() + 0.35, method_23321(),
                            0, 0.04, 0);
                }
                return;
            }
            if (fuse % 6 == 0) {
                method_73183().method_8396(null, method_24515(), class_3417.field_15079,
                        class_3419.field_15248, 0.5f, 1.6f + fuse * 0.02f);
            }
            if (fuse >= 24) {
                // Explosion of strength 2.4, 0.2 above the bomb. It is credited to the owner
                // through method_48819 when method_24921() is set, with the same strength and mode
                // as the impact blast.
                method_73183().method_55117(this,
                        method_24921() == null ? null : this.method_48923().method_48819(this, method_24921()),
                        null, method_23317(), method_23318() + 0.2, method_23321(), 2.4f, false,
                        class_1937.class_7867.field_40891);
                method_31472();
                return;
            }
            field_6011.method_12778(FUSE, fuse + 1);
        }

        /**
         * Runs after the parent's handler, and only where method_8608() is false and FUSE is still
         * negative. Both the blast path and the smoke path end with method_31472.
         */
        @Override
        protected void method_7488(class_239 hit) {
            super.method_7488(hit);
            if (method_73183().method_8608()) return;
            if (field_6011.method_12789(FUSE) >= 0) return;
            if (blast()) {
                class_243 at = hit.method_17784();
                // Nudge the blast point slightly off the struck face
                if (hit instanceof class_3965 bh) {
                    // The offset is the struck side's direction vector scaled by 0.15. For
                    // example, a hit on an upward face at y 64.0 moves the blast point to y 64.15.
                    at = at.method_1019(class_243.method_24954(bh.method_17780().method_62675()).method_1021(0.15));
                }
                method_73183().method_55117(this,
                        method_24921() == null ? null : this.method_48923().method_48819(this, method_24921()),
                        null, at.field_1352, at.field_1351, at.field_1350, 2.4f, false,
                        class_1937.class_7867.field_40891);
                method_31472();
                return;
            }
            // Smoke bombs leave a cloud at the hit point, owned by the thrower's UUID, or null
            // when method_24921() is null.
            Smoke smoke = new Smoke(SMOKE.get(), method_73183());
            smoke.method_33574(hit.method_17784());
            smoke.owner = method_24921() == null ? null : method_24921().method_5667();
            method_73183().method_8649(smoke);
            method_73183().method_8396(null, method_24515(), class_3417.field_15081, class_3419.field_15248, 1f, 0.6f);
            method_73183().method_8396(null, method_24515(), class_3417.field_15102, class_3419.field_15248, 1.2f, 0.5f);
            method_31472();
        }

        /**
         * True exactly while the fuse is lit, meaning FUSE is zero or more.
         */
        @Override
        public boolean method_5740() {
            return field_6011.method_12789(FUSE) >= 0;
        }
    }

    /**
     * Stationary cloud. Where method_8608() is true it only spawns particles. Elsewhere it removes
     * itself once its age passes 160, and until then it acts on living entities within R on every
     * call.
     */
    public static final class Smoke extends class_1297 {
        /**
         * Horizontal radius for both the particle disc and the entity check; squared, it is 11.56.
         */
        private static final double R = 3.4;

        /**
         * Thrower's UUID, compared with equals, so a null owner matches no entity.
         */
        UUID owner;

        public Smoke(class_1299<? extends Smoke> type, class_1937 level) {
            super(type, level);
            this.field_5960 = true;
        }

        @Override
        protected void method_5693(class_2945.class_9222 builder) {
        }

        @Override
        public void method_5773() {
            super.method_5773();
            var r = field_5974;
            if (method_73183().method_8608()) {
                // Denser puff at the start, thinning out before the cloud expires
                float scale = field_6012 < 10 ? 2.5f : field_6012 > 140 ? 0.4f : 1f;
                // The bound is 24 * scale: 60 particles per call while age is under 10, 24 in
                // between, and 10 after age 140 (i runs to 9 because 9.6 is the limit).
                for (int i = 0; i < 24.0f * scale; i++) {
                    double angle = r.method_43058() * Math.PI * 2;
                    // Taking the square root of a uniform value before scaling by R spreads
                    // particles evenly over the disc's area instead of bunching them at the
                    // centre.
                    double dist = Math.sqrt(r.method_43058()) * R;
                    method_73183().method_17452(i % 2 == 0 ? class_2398.field_17430 : class_2398.field_11237, true,
                            method_23317() + Math.cos(angle) * dist,
                            method_23318() + r.method_43058() * 2.2,
                            method_23321() + Math.sin(angle) * dist,
                            (r.method_43058() - 0.5) * 0.03, 0.005 + r.method_43058() * 0.01, (r.method_43058() - 0.5) * 0.03);
                }
                return;
            }
            // Removal happens on the first call whose age exceeds 160.
            if (field_6012 > 160) {
                method_31472();
                return;
            }
            class_3218 world = (class_3218) method_73183();
            boolean pulse = field_6012 % 10 == 0;
            // Candidates come from an R by 2.5 by R box and are then cut to a circle. The distance
            // test uses each entity's own height, so only horizontal distance counts. For example,
            // an entity 3 east and 2 up passes, because 9 < 11.56.
            for (var entity : world.method_8390(class_1309.class,
                    new class_238(method_73189(), method_73189()).method_1009(R, 2.5, R),
                    e -> e.method_5805() && e.method_5649(method_23317(), e.method_23318(), method_23321()) < R * R)) {
                boolean thrower = entity.method_5667().equals(owner);
                // Mobs inside the cloud lose track of their target
                if (entity instanceof class_1308 m) {
                    m.method_5980(null);
                    m.method_19540(false);
                }
                // Targets are cleared on every call, but effects apply only at ages divisible by
                // 10.
                if (!pulse) continue;
                // The thrower gets only the 40-tick field_5905 effect and none of the others.
                if (thrower) {
                    entity.method_6092(new class_1293(V11.effect(class_1294.field_5905), 40, 0, false, false));
                    continue;
                }
                entity.method_6092(new class_1293(V11.effect(class_1294.field_5919), 60, 0, false, false));
                entity.method_6092(new class_1293(V11.effect(class_1294.field_5909), 40, 0, false, false));
                // Mobs also get an 80-tick effect. Those that are class_1314 have a one-in-two
                // chance per pulse to navigate, via method_6337 with 0.9, to a random point up to
                // 5 blocks off on each horizontal axis.
                if (entity instanceof class_1308 panic) {
                    if (panic instanceof class_1314 pm && r.method_43048(2) == 0) {
                        class_243 away = pm.method_73189().method_1031((r.method_43058() - 0.5) * 10, 0,
                                (r.method_43058() - 0.5) * 10);
                        pm.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 0.9);
                    }
                    panic.method_6092(new class_1293(V11.effect(class_1294.field_5916), 80, 0, false, false));
                }
            }
        }

        /**
         * Converts the input with Nbt.tag for the tag-based loadFrom; saving mirrors this through
         * saveTo and Nbt.put.
         */
        @Override
        protected void method_5749(class_11368 in) {
            loadFrom(Nbt.tag(in));
        }

        @SuppressWarnings("unused")
        private void loadFrom(class_2487 tag) {
        }

        @Override
        protected void method_5652(class_11372 out) {
            class_2487 tag = new class_2487();
            saveTo(tag);
            Nbt.put(out, tag);
        }

        @SuppressWarnings("unused")
        private void saveTo(class_2487 tag) {
        }

        @Override
        public boolean method_5863() {
            return false;
        }

        /**
         * Returns false for every source and amount without changing the cloud.
         */
        @Override
        public boolean method_64397(class_3218 level, class_1282 source, float amount) {
            return false;
        }
    }
}
