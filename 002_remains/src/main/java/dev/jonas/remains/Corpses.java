package dev.jonas.remains;

import dev.jonas.remains.outfit.Outfit;
import dev.jonas.remains.outfit.Outfits;
import dev.jonas.remains.telemetry.RemainsTelemetry;
import dev.jonas.remains.world.SceneLog;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Placing, dressing and weathering corpses.
 */
public final class Corpses {
    /** How far a lying body sits into the one below it. */
    public static final float BODY = 0.3F;
    /** One corpse in twenty is wealthy. */
    public static final float WEALTHY_CHANCE = 0.05F;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Corpses() {
    }

    /**
     * Places a body and dresses it. A floor body first looks for a direction it can lie in.
     *
     * @param outfit what they wear, or {@code null} for none
     * @return whether the body was placed and dressed
     */
    public static boolean place(
            class_1936 level,
            class_2338 pos,
            class_2350 facing,
            CorpseStage stage,
            CauseOfDeath cause,
            Mount mount,
            class_5819 rnd,
            @Nullable class_2960 outfit
    ) {
        // A floor body may be turned from the requested facing to one whose legs fit. With no
        // fitting direction nothing is placed, and the block stays untouched.
        if (mount == Mount.FLOOR) {
            var lies = lies(level, pos, facing, rnd);
            if (lies == null) return false;
            facing = lies;
        }
        var state = RemainsBlocks.CORPSE.get().method_9564()
                .method_11657(CorpseBlock.field_11177, facing)
                .method_11657(CorpseBlock.STAGE, stage)
                .method_11657(CorpseBlock.CAUSE, cause)
                .method_11657(CorpseBlock.MOUNT, mount)
                .method_11657(CorpseBlock.WATERLOGGED, level.method_8316(pos).method_15772() == class_3612.field_15910);
        // If the block cannot be set there is no block entity to dress, so stop here.
        if (!level.method_8652(pos, state, 2)) return false;
        boolean dressed = dress(level, pos, rnd, outfit);
        // The settle flag is set only on a dressed floor body in a level that is not a class_1937.
        if (dressed && mount == Mount.FLOOR && !(level instanceof class_1937)
                && level.method_8321(pos) instanceof CorpseBlockEntity laid) laid.setSettle(true);
        return dressed;
    }

    /**
     * The direction a body laid out on the floor should lie: {@code prefer}, then its two
     * sides in random order, then the opposite. A direction fits when the block the legs
     * reach into is replaceable (and dry, unless the body lies in fluid) and the ground under
     * it is within 0.55 of the ground under the body; {@code null} if none fits or there is
     * no ground under the body.
     */
    @Nullable
    public static class_2350 lies(class_1936 level, class_2338 pos, class_2350 prefer, class_5819 rnd) {
        // NaN means nothing collides under the body, so it has no ground to lie on.
        var here = top(level, pos.method_10074());
        if (Float.isNaN(here)) return null;
        var order = new class_2350[] {
                prefer,
                prefer.method_10170(),
                prefer.method_10160(),
                prefer.method_10153()
        };
        // Preferred direction first, then the two sides in random order, then the opposite last.
        if (rnd.method_43056()) {
            // randomly swap the two sides; the opposite stays last
            var t = order[1];
            order[1] = order[2];
            order[2] = t;
        }
        for (var d : order) {
            // The legs reach into the block behind the facing direction.
            var legs = pos.method_10093(d.method_10153());
            var at = level.method_8320(legs);
            if (!at.method_45474()
                    || !at.method_26227().method_15769() && level.method_8316(pos).method_15769())
                continue; // the legs need a replaceable spot, without fluid unless the body itself is in fluid
            var there = top(level, legs.method_10074());
            // The legs' ground may differ from the body's by at most 0.55. For example, a full
            // block (1.0) next to one topped at 0.5 fits, but a full block next to an empty-shaped
            // one is rejected.
            if (Float.isNaN(there) || Math.abs(there - here) > 0.55F) continue;
            return d;
        }
        return null;
    }

    /** The top of the collision shape at {@code at}, or NaN if it has none. */
    private static float top(class_1936 level, class_2338 at) {
        var shape = level.method_8320(at).method_26220(level, at);
        if (shape.method_1110()) return Float.NaN;
        return (float) shape.method_1105(class_2350.class_2351.field_11052);
    }

    /**
     * Whether a state is a corpse lying on the floor.
     */
    public static boolean lyingBody(class_2680 state) {
        return state.method_26204() instanceof CorpseBlock && state.method_11654(CorpseBlock.MOUNT) == Mount.FLOOR;
    }

    /**
     * How far a corpse at {@code pos} sits below its block: one minus the height of the
     * ground under it, or stacked on the lying bodies beneath it, up to four deep.
     * NaN if nothing collides below.
     */
    public static float sink(class_1922 level, class_2338 pos) {
        return sink(level, pos, 0);
    }

    private static float sink(class_1922 level, class_2338 pos, int depth) {
        var under = pos.method_10074();
        var st = level.method_8320(under);
        // Bodies stack: each lying body below adds a full block minus BODY. One body on flat full
        // ground gives 1 + 0 - 0.3 = 0.7. Recursion stops at four deep, and a NaN further down
        // counts as 0.
        if (depth < 4 && Corpses.lyingBody(st)) {
            var s = Corpses.sink(level, under, depth + 1);
            // The upper clamp of 1.94 lets a stacked body sit almost two blocks low.
            return class_3532.method_15363(1 + (Float.isNaN(s) ? 0 : s) - BODY, 0, 1.94F);
        }
        var shape = st.method_26220(level, under);
        if (shape.method_1110()) return Float.NaN;
        // the height at the block's centre, else the top of the shape
        var mid = shape.method_1102(class_2350.class_2351.field_11052, 0.5, 0.5);
        // A shape with nothing at its centre (e.g. a ring) falls back to its highest point.
        if (mid <= 0) mid = shape.method_1105(class_2350.class_2351.field_11052);
        // Full-height ground gives 0, a shape topped at 0.5 gives 0.5. The cap of 0.94 keeps a
        // sliver of the block above ground.
        return class_3532.method_15363(1 - (float) Math.min(1, mid), 0, 0.94F);
    }

    /** Places a floor body of unknown cause. */
    public static boolean place(
            class_1936 level,
            class_2338 pos,
            class_2350 facing,
            CorpseStage stage,
            class_5819 rnd,
            @Nullable class_2960 outfit
    ) {
        return place(level, pos, facing, stage, CauseOfDeath.UNKNOWN, Mount.FLOOR, rnd, outfit);
    }

    /**
     * Gives the corpse at {@code pos} a person, pose and name, its outfit and loot, then
     * weathers it by stage. Returns {@code false} if there is no corpse there.
     */
    public static boolean dress(class_1936 level, class_2338 pos, class_5819 rnd, @Nullable class_2960 outfit) {
        if (!(level.method_8321(pos) instanceof CorpseBlockEntity be)) return false;
        var kit = outfit == null ? Outfit.EMPTY : Outfits.get(outfit);
        // With no outfit, or an outfit that yields no person, the body is a random human.
        var who = kit.person(rnd, Peoples.others(level)).orElseGet(() -> Person.random(Race.HUMAN, rnd));
        Corpses.roll(level.method_30349(), be, rnd, who);
        // Read from the placed state, so a cause set by place decides this.
        boolean wrapped = be.method_11010().method_11654(CorpseBlock.CAUSE) == CauseOfDeath.MUMMIFIED;
        // mummies get neither the outfit nor its loot
        if (outfit != null && !wrapped) {
            Corpses.dress(be, kit, rnd, level.method_30349());
            kit.loot().ifPresent(t -> be.setLoot(class_5321.method_29179(class_7924.field_50079, t), rnd.method_43055()));
            // now and then a body is wealthy and carries the treasure pouch
            if (rnd.method_43057() < WEALTHY_CHANCE) {
                be.setWealthy(true);
                SceneLog.note(level, "rich", pos);
                be.setLoot(class_5321.method_29179(
                        class_7924.field_50079, class_2960.method_60655("remains", "corpse/pouch_treasure")), rnd.method_43055());
            }
        }
        // a mummy always gets the mummy pouch
        if (be.method_11010().method_11654(CorpseBlock.CAUSE) == CauseOfDeath.MUMMIFIED)
            be.setLoot(class_5321.method_29179(class_7924.field_50079, class_2960.method_60655("remains", "corpse/pouch_mummy")), rnd.method_43055());
        Corpses.weather(be, rnd);
        RemainsTelemetry.placed(be);
        // Only a class_1937 gets a sync. Other levels skip it.
        if (level instanceof class_1937) be.sync();
        return true;
    }

    /** Places and dresses a body like the eight-argument {@code place}, then sets the given pose. */
    public static boolean place(
            class_1936 level,
            class_2338 pos,
            class_2350 facing,
            CorpseStage stage,
            CauseOfDeath cause,
            Mount mount,
            class_5819 rnd,
            @Nullable class_2960 outfit,
            class_2960 pose
    ) {
        // Pose is applied only after a successful place. The skew is damped to a fifth and the
        // rolled person is kept.
        if (!place(level, pos, facing, stage, cause, mount, rnd, outfit)) return false;
        if (level.method_8321(pos) instanceof CorpseBlockEntity be) {
            be.look(pose, be.skew() * 0.2F, be.person());
            if (level instanceof class_1937) be.sync();
        }
        return true;
    }

    /**
     * Picks a pose and a skew for the corpse's mount and rolls a name for {@code who}, unless a
     * free corpse name of the supporter list fits (with the server at hand).
     */
    public static void roll(@Nullable class_5455 access, CorpseBlockEntity be, class_5819 rnd, Person who) {
        var mount = be.method_11010().method_11654(CorpseBlock.MOUNT);
        // The tilt range depends on the mount: see skew.
        be.look(Poses.pick(access, Poses.of(mount), rnd), skew(mount, rnd), who);
        String n = be.method_10997() == null ? null : SupporterNames.take(be.method_10997().method_8503(),
                e -> e.status().equals("corpse") && e.fits(who.race()), false, rnd);
        be.setName(n != null ? n : Names.roll(who, rnd));
    }

    /**
     * Ages a dressed corpse's gear by its stage: food rots, damageable items take wear.
     * Fresh bodies and causes that keep their gear are left alone.
     */
    public static void weather(CorpseBlockEntity be, class_5819 rnd) {
        var stage = be.method_11010().method_11654(CorpseBlock.STAGE);
        // Stage and cause are both read from the block state, not passed in.
        if (stage == CorpseStage.FRESH || be.method_11010().method_11654(CorpseBlock.CAUSE).keeps()) return;
        var bare = stage.bare();
        // Slots 0 to 12, the same range dress fills.
        for (int slot = 0; slot < 13; slot++) {
            var st = be.gear(slot);
            if (st.method_7960()) continue;
            // Stacks already of kind field_8511, or of field_8463 or field_8367, are not treated
            // as perishable.
            if (st.method_57826(class_9334.field_50075) && !st.method_31574(class_1802.field_8511) && !st.method_31574(class_1802.field_8463)
                    && !st.method_31574(class_1802.field_8367)) {
                // perishables rot away
                if (bare) be.put(slot, rnd.method_43048(3) == 0
                        ? new class_1799(class_1802.field_8324, 1 + rnd.method_43048(2))
                        : class_1799.field_8037);
                else if (stage != CorpseStage.BLOATED || rnd.method_43056())
                    be.put(slot, new class_1799(class_1802.field_8511, Math.min(st.method_7947(), 3)));
            } else if (st.method_7963()) {
                // Wear adds a share of the maximum: 18 to 38 percent when bare, 5 to 15 percent
                // otherwise. For max 100 and damage 10 when bare, the new damage is 28 to 47. It
                // is capped one below the maximum, so weathering never reaches it.
                float more = bare ? 0.18F + rnd.method_43057() * 0.2F : 0.05F + rnd.method_43057() * 0.1F;
                st.method_7974(
                        Math.min(st.method_7936() - 1, st.method_7919() + (int) (st.method_7936() * more))
                );
            }
        }
    }

    /**
     * A random tilt in degrees: -9 to 9 on a wall, -30 to 30 otherwise.
     */
    public static float skew(Mount mount, class_5819 rnd) {
        // nextInt(19) - 9 gives -9..9 and nextInt(61) - 30 gives -30..30, both ends included.
        return mount == Mount.WALL ? rnd.method_43048(19) - 9 : rnd.method_43048(61) - 30F;
    }

    /** Fills the gear slots from an outfit. */
    public static void dress(CorpseBlockEntity be, Outfit outfit, class_5819 rnd) {
        dress(be, outfit, rnd, null);
    }

    /**
     * {@link #dress(CorpseBlockEntity, Outfit, class_5819)}, with a registry for
     * the entries' rolls.
     */
    public static void dress(CorpseBlockEntity be, Outfit outfit, class_5819 rnd, @Nullable class_5455 access) {
        // pocket entries fill slots 6 to 9, pin entries slots 10 to 12, each from the lowest free one
        int pocket = 6;
        int pin = 10;
        for (var entry : outfit.entries()) {
            // A non-negative index is a fixed slot and overwrites whatever is there, including
            // slots filled by earlier pool entries.
            int slot = entry.index();
            if (slot >= 0) {
                var st = entry.roll(rnd, access);
                if (!st.method_7960()) be.put(slot, st);
                continue;
            }
            // a pool entry rolls once at its chance, then fills up to count free slots
            if (rnd.method_43057() >= entry.chance()) continue;
            // -2 marks a pin pool. Any other negative index is a pocket pool.
            boolean isPin = slot == -2;
            int end = isPin ? 13 : 10;
            // min 1, max 3 gives 1 + nextInt(3), so 1 to 3 items. If min is not below max, exactly
            // min.
            int count = entry.min() >= entry.max() ? entry.min()
                    : entry.min() + rnd.method_43048(entry.max() - entry.min() + 1);
            for (int k = 0; k < count; k++) {
                int at = isPin ? pin : pocket;
                while (at < end && !be.gear(at).method_7960()) at++;
                // The range is full: the remaining count is dropped.
                if (at >= end) break;
                var st = entry.single().roll(rnd, access);
                // An empty roll still uses up one of the count. The cursor moves only past a
                // filled slot.
                if (!st.method_7960()) {
                    be.put(at, st);
                    if (isPin) pin = at + 1;
                    else pocket = at + 1;
                }
            }
        }
    }
}
