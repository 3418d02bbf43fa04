/*
 * Registers five chimney variants, the portcullis, pedestal, statue and ice barrier blocks, block
 * items for all of them except the ice barrier, and block entity types for the pedestal, statue
 * and a vault door, all queued in the static initialiser. Portcullis gates act as one column. A
 * click or a change in signal calls send, which gathers the connected gates, writes the commanded
 * LIFT to each and schedules staggered ticks; each tick then copies LIFT into RAISED for its own
 * gate. The pedestal and the statue follow one pattern: a block entity keeps a single item, the
 * two use methods lay it out or hand it back, and set records the change and pushes a block
 * update. bannerLayers and banner build a banner stack from three registry patterns.
 */
package dev.jonas.remains.opus.works;

import com.mojang.serialization.MapCodec;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredBlock;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.OpusItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_10225;
import net.minecraft.class_10712;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2383;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2582;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9307;
import net.minecraft.class_9334;
import net.minecraft.class_9904;

/**
 * Dwarven building blocks: chimneys, the portcullis (lifts/lowers as a whole column from a
 * redstone signal or a click), the pedestal, the dwarf statue and the ice barrier, plus the
 * dwarf banner.
 */
public final class DwarfWork {

    private DwarfWork() {}

    /**
     * Holds the three block entity types queued in the static block; register attaches it to the
     * bus.
     */
    public static final DeferredRegister<class_2591<?>> BLOCK_ENTITIES =
            DeferredRegister.create(class_7924.field_41255, "opus");

    /**
     * Initialised before the static block runs, so the loop there can append to it. It ends with
     * one entry per row of the chimneys table, in table order.
     */
    public static final List<DeferredBlock<Chimney>> CHIMNEYS = new ArrayList<>();
    public static final DeferredBlock<Portcullis> PORTCULLIS;
    public static final DeferredBlock<Pedestal> PEDESTAL;
    public static final DeferredBlock<Statue> STATUE;
    public static final DeferredBlock<IceBarrier> ICE_BARRIER;

    /**
     * Each holder yields a type whose factory builds the matching block entity class; the Shown
     * and Offering constructors read these holders to pass their own type.
     */
    public static final DeferredHolder<class_2591<?>, class_2591<Pedestal.Shown>> PEDESTAL_BE;
    public static final DeferredHolder<class_2591<?>, class_2591<Statue.Offering>> STATUE_BE;
    public static final DeferredHolder<class_2591<?>, class_2591<VaultDoor.Swing>> VAULT_DOOR_BE;

    static {
        // --- Chimneys --------------------------------------------------------
        String[][] chimneys = {
                {"chimney", "bricks"},
                {"stone_brick_chimney", "stone_bricks"},
                {"cobblestone_chimney", "cobblestone"},
                {"deepslate_chimney", "deepslate_bricks"},
                {"sandstone_chimney", "cut_sandstone"},
        };
        // Every variant gets identical properties, with strength values 2.0 and 6.0, and a plain
        // block item; only the registry name differs.
        for (String[] c : chimneys) {
            var b = OpusBlocks.BLOCKS.register(c[0], () -> new Chimney(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16023).method_9629(2.0F, 6.0F).method_29292()
                    .method_9626(class_2498.field_11544)));
            OpusItems.ITEMS.registerSimpleBlockItem(b, new class_1792.class_1793());
            CHIMNEYS.add(b);
        }

        // --- Portcullis / Pedestal / Statue / Ice barrier --------------------
        PORTCULLIS = OpusBlocks.BLOCKS.register("portcullis", () -> new Portcullis(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005).method_9629(6.0F, 1200.0F).method_29292()
                .method_9626(class_2498.field_24119).method_22488()));
        // A display plinth that holds one item.
        PEDESTAL = OpusBlocks.BLOCKS.register("pedestal", () -> new Pedestal(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16009).method_9629(3.0F, 9.0F).method_29292()
                .method_9626(class_2498.field_29036).method_22488()));
        // A two-block dwarf statue that holds one offered item; the upper half glows brighter.
        STATUE = OpusBlocks.BLOCKS.register("dwarf_statue", () -> new Statue(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023).method_9629(3.0F, 9.0F).method_29292()
                .method_9626(class_2498.field_11544).method_22488()
                .method_9631(s -> s.method_11654(Statue.HALF) == class_2756.field_12609 ? 9 : 4)));
        // Translucent, slippery, drops nothing; no spawning on it, never suffocates or blocks the view.
        ICE_BARRIER = OpusBlocks.BLOCKS.register("ice_barrier", () -> new IceBarrier(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16016).method_9632(0.5F).method_9628(0.98F)
                .method_9626(class_2498.field_11537).method_22488().method_42327()
                .method_26235((s, l, p, t) -> false).method_26236((s, l, p) -> false)
                .method_26243((s, l, p) -> false)
                .method_26245((s, l, p) -> false)));

        // No block item is registered for ICE_BARRIER here, unlike these three.
        OpusItems.ITEMS.registerSimpleBlockItem(PORTCULLIS, new class_1792.class_1793());
        OpusItems.ITEMS.registerSimpleBlockItem(PEDESTAL, new class_1792.class_1793());
        OpusItems.ITEMS.registerSimpleBlockItem(STATUE, new class_1792.class_1793());

        // The lambda defers PEDESTAL.get() until the register builds this type, rather than
        // calling it while the class is still initialising.
        PEDESTAL_BE = BLOCK_ENTITIES.register("pedestal",
                () -> V11.blockEntity(Pedestal.Shown::new, PEDESTAL.get()));

        STATUE_BE = BLOCK_ENTITIES.register("dwarf_statue",
                () -> V11.blockEntity(Statue.Offering::new, STATUE.get()));

        // Binds the vault door type to OpusBlocks.VAULT_DOOR through the same deferred lambda
        // pattern.
        VAULT_DOOR_BE = BLOCK_ENTITIES.register("vault_door",
                () -> V11.blockEntity(VaultDoor.Swing::new, OpusBlocks.VAULT_DOOR.get()));
    }

    /** The dwarf banner's layers: mountain, hammer and runes. */
    public static class_9307 bannerLayers(
            class_7225.class_7874 reg) {
        // p resolves each key built by pattern against the pattern registry.
        var p = reg.method_46762(class_7924.field_41252);
        // Layers are added in the order written, mountain first; the hammer and the runes share
        // one colour.
        return new class_9307.class_3750()
                .method_58124(p, pattern("dwarf_mountain"), class_1767.field_7944)
                .method_58124(p, pattern("dwarf_hammer"), class_1767.field_7947)
                .method_58124(p, pattern("dwarf_runes"), class_1767.field_7947)
                .method_57573();
    }

    /**
     * Keys live in the same registry that bannerLayers looks up, under the "opus" namespace; for
     * example, "dwarf_hammer" gives opus:dwarf_hammer.
     */
    private static class_5321<class_2582> pattern(String name) {
        return class_5321.method_29179(
                class_7924.field_41252,
                class_2960.method_60655("opus", name));
    }

    /** A dwarf colony banner carrying the dwarf banner layers and name. */
    public static class_1799 banner(class_7225.class_7874 reg) {
        // A fresh stack gets three components: the layers from bannerLayers, a translatable name
        // and a fixed class_10712 value.
        var s = new class_1799(class_1802.field_8572);
        s.method_57379(class_9334.field_49619, bannerLayers(reg));
        s.method_57379(class_9334.field_50239,
                class_2561.method_43471("item.opus.dwarf_banner"));
        s.method_57379(class_9334.field_56400,
                class_10712.field_56318);
        return s;
    }

    /**
     * Calling this static method also forces class initialisation, so the static block has queued
     * every block, item and block entity entry before BLOCK_ENTITIES is attached to the bus.
     * Opus.alias is given the register first.
     */
    public static void register(IEventBus bus) {
        Opus.alias(BLOCK_ENTITIES);
        BLOCK_ENTITIES.register(bus);
    }

    // --- Chimney --------------------------------------------------------------

    public static final class Chimney extends class_2248 {
        /**
         * False only while another chimney sits directly above; random particles skip such
         * segments.
         */
        public static final class_2746 TOP = class_2746.method_11825("top");

        Chimney(class_4970.class_2251 props) {
            super(props);
            // A chimney counts as the top until placement or a neighbour update says otherwise.
            method_9590(field_10647.method_11664().method_11657(TOP, true));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            b.method_11667(TOP);
        }

        /**
         * Reads the block above the placement position, so placing a chimney underneath an
         * existing one gives TOP false at once.
         */
        @Override
        public class_2680 method_9605(class_1750 ctx) {
            return method_9564().method_11657(TOP,
                    !(ctx.method_8045().method_8320(ctx.method_8037().method_10084()).method_26204() instanceof Chimney));
        }

        /**
         * Only a change from above (field_11036) can alter TOP. Stacking a chimney on this one
         * turns TOP false here; removing it turns TOP true again.
         */
        @Override
        protected class_2680 method_9559(class_2680 s, class_4538 level, class_10225 ticks, class_2338 pos,
                                         class_2350 d, class_2338 from, class_2680 other, class_5819 rnd) {
            if (d == class_2350.field_11036) {
                return s.method_11657(TOP, !(other.method_26204() instanceof Chimney));
            }
            return s;
        }

        @Override
        public void method_9496(class_2680 s, class_1937 level, class_2338 pos, class_5819 r) {
            // Only the top segment of a stack with open air above it smokes.
            if (!s.method_11654(TOP) || !level.method_8320(pos.method_10084()).method_26215()) {
                return;
            }
            // First roll, taken when r.method_43048(3) returns 0: a rising particle, field_17431
            // when a second roll of 4 returns 0 and field_17430 otherwise. Its x and z are offset
            // from the centre by (random - 0.5) * 0.25, and it starts at 0.95, just under the top
            // face.
            if (r.method_43048(3) == 0) {
                level.method_17452(r.method_43048(4) == 0 ? class_2398.field_17431 : class_2398.field_17430,
                        true, pos.method_10263() + 0.5 + (r.method_43058() - 0.5) * 0.25, pos.method_10264() + 0.95,
                        pos.method_10260() + 0.5 + (r.method_43058() - 0.5) * 0.25,
                        0.0, 0.06, 0.0);
            }
            // A separate roll, independent of the first, so one call can emit both particles, one,
            // or none.
            if (r.method_43048(5) == 0) {
                level.method_8406(class_2398.field_11251, pos.method_10263() + 0.5, pos.method_10264() + 1.0,
                        pos.method_10260() + 0.5, 0.0, 0.03, 0.0);
            }
        }
    }

    // --- Portcullis: lift / lower column --------------------------------------

    public static final class Portcullis extends class_2248 {
        /**
         * The panel runs along this horizontal axis; column links only gates that share it.
         */
        public static final class_2754<class_2350.class_2351> AXIS = class_2741.field_12529;
        /**
         * The gate's actual position. All three shape methods read AXIS, and the outline and
         * collision shapes also read RAISED.
         */
        public static final class_2746 RAISED = class_2746.method_11825("raised");
        /** The column's commanded lift; RAISED follows it gate by gate on scheduled ticks. */
        public static final class_2746 LIFT = class_2746.method_11825("lift");
        /**
         * True when no gate sits directly below; only such a gate hurts entities when it shuts.
         */
        public static final class_2746 BOTTOM = class_2746.method_11825("bottom");
        /**
         * Signal memory for the whole column. neighborChanged writes it to every gate at once, so
         * each change is acted on once.
         */
        public static final class_2746 POWERED = class_2741.field_12484;
        // True when no gate sits directly above this one.
        public static final class_2746 TOP = class_2746.method_11825("top");

        // Thin centred panel along the gate's axis; when raised only a strip at the top remains.
        private static final class_265 X = method_9541(0, 0, 6.5, 16, 16, 9.5);
        /**
         * 6.5 to 9.5 is a 3-unit slab centred in the 16-unit cell; Z is X turned a quarter.
         */
        private static final class_265 Z = method_9541(6.5, 0, 0, 9.5, 16, 16);
        /**
         * The raised variants keep only the top two units (14 to 16) of the same slab.
         */
        private static final class_265 X_TOP = method_9541(0, 14, 6.5, 16, 16, 9.5);
        private static final class_265 Z_TOP = method_9541(6.5, 14, 0, 9.5, 16, 16);

        Portcullis(class_4970.class_2251 props) {
            super(props);
            // A fresh gate is lowered, uncommanded, unpowered and counts as both the bottom and
            // the top until placement checks its neighbours.
            method_9590(field_10647.method_11664().method_11657(AXIS, class_2350.class_2351.field_11048)
                    .method_11657(RAISED, false).method_11657(LIFT, false).method_11657(BOTTOM, true)
                    .method_11657(POWERED, false).method_11657(TOP, true));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            b.method_11667(AXIS, RAISED, LIFT, BOTTOM, POWERED, TOP);
        }

        @Override
        public class_2680 method_9605(class_1750 ctx) {
            // The panel runs along X unless ctx.method_8042() lies on the X axis, in which case it
            // runs along Z.
            class_2350.class_2351 a = class_2350.class_2351.field_11048;
            if (ctx.method_8042().method_10166() == class_2350.class_2351.field_11048) {
                a = class_2350.class_2351.field_11051;
            }
            // BOTTOM and TOP come from the blocks directly below and above, so a gate placed into
            // an existing stack joins it correctly.
            class_2680 below = ctx.method_8045().method_8320(ctx.method_8037().method_10074());
            return method_9564().method_11657(AXIS, a).method_11657(BOTTOM, !below.method_27852(this))
                    .method_11657(TOP, !ctx.method_8045().method_8320(ctx.method_8037().method_10084()).method_27852(this));
        }

        @Override
        protected class_2680 method_9559(class_2680 s, class_4538 level, class_10225 ticks, class_2338 pos,
                                         class_2350 d, class_2338 from, class_2680 other, class_5819 rnd) {
            // Only vertical neighbours matter; a change below refreshes BOTTOM and a change above
            // refreshes TOP. Gates beside this one along the axis never change these flags.
            if (d == class_2350.field_11033) {
                return s.method_11657(BOTTOM, !other.method_27852(this));
            }
            if (d == class_2350.field_11036) {
                return s.method_11657(TOP, !other.method_27852(this));
            }
            return s;
        }

        @Override
        protected class_265 method_9530(class_2680 s, class_1922 level, class_2338 pos, class_3726 ctx) {
            // A raised gate keeps only its top strip as an outline, picked by axis like the full
            // panel.
            return s.method_11654(RAISED)
                    ? (s.method_11654(AXIS) == class_2350.class_2351.field_11048 ? X_TOP : Z_TOP)
                    : (s.method_11654(AXIS) == class_2350.class_2351.field_11048 ? X : Z);
        }

        @Override
        protected class_265 method_9549(class_2680 s, class_1922 level, class_2338 pos, class_3726 ctx) {
            // A raised gate has no collision at all, so entities pass under the strip that remains
            // visible.
            return s.method_11654(RAISED) ? class_259.method_1073() : method_9530(s, level, pos, ctx);
        }

        @Override
        protected class_265 method_9584(class_2680 s, class_1922 level, class_2338 pos) {
            // Unlike the other two shape methods, this one ignores RAISED and always returns the
            // full panel for the axis.
            return s.method_11654(AXIS) == class_2350.class_2351.field_11048 ? X : Z;
        }

        /** The connected gates sharing this gate's axis (up, down and along the axis, at most
         *  256), sorted top first. */
        private List<class_2338> column(class_1937 level, class_2338 pos) {
            // Breadth-first search starting at pos; the axis read here is the one every accepted
            // gate must match.
            class_2350.class_2351 axis = level.method_8320(pos).method_11654(AXIS);
            List<class_2338> out = new ArrayList<>();
            Set<class_2338> seen = new HashSet<>();
            // pos is queued first, so it becomes the first accepted gate when it holds a gate.
            ArrayDeque<class_2338> todo = new ArrayDeque<>(List.of(pos));
            // a and its opposite are the horizontal directions along the panel, so gates placed
            // side by side in one wall join the same column.
            class_2350 a = axis == class_2350.class_2351.field_11048 ? class_2350.field_11034 : class_2350.field_11035;
            // The cap counts accepted gates, not visited cells. Once 256 gates are found, the
            // positions still queued are left unvisited.
            while (!todo.isEmpty() && out.size() < 256) {
                class_2338 q = todo.poll();
                // A cell is queued once by each accepted neighbour; seen lets only its first visit
                // through.
                if (!seen.add(q)) {
                    continue;
                }
                class_2680 st = level.method_8320(q);
                // A cell that is not a gate, or a gate on the other axis, is marked seen and not
                // expanded, so the search stops there in that direction.
                if (!st.method_27852(this) || st.method_11654(AXIS) != axis) {
                    continue;
                }
                out.add(q);
                // Only four neighbours are queued, never those across the panel's thickness, so
                // two parallel walls stay separate columns.
                for (class_2350 d : new class_2350[]{class_2350.field_11036, class_2350.field_11033, a, a.method_10153()}) {
                    todo.add(q.method_10093(d));
                }
            }
            // Top first: per-gate delays derive from distance to the far end, so timing is
            // identical from either pull point.
            out.sort((p, q) -> Integer.compare(q.method_10264(), p.method_10264()));
            return out;
        }

        /** Set every gate's lift and schedule each gate's move, staggered three ticks per gate
         *  from the leading end (bottom first when lifting, top first when lowering). A column
         *  already at the commanded lift is left alone. */
        private void send(class_1937 level, class_2338 pos, boolean lift) {
            // col.get(0) is the highest gate once the column is sorted.
            List<class_2338> col = column(level, pos);
            // Only the top gate's LIFT is compared. The loop below keeps the column in step by
            // writing every gate together, so repeating a command makes no sound and schedules
            // nothing.
            if (col.isEmpty() || level.method_8320(col.get(0)).method_11654(LIFT) == lift) {
                return;
            }
            for (class_2338 q : col) {
                level.method_8652(q, level.method_8320(q).method_11657(LIFT, lift), 2);
            }
            // top and bottom are y values; gates at the same height get equal delays and move
            // together.
            int top = col.get(0).method_10264();
            int bottom = col.get(col.size() - 1).method_10264();
            for (class_2338 q : col) {
                int dist = lift ? q.method_10264() - bottom : top - q.method_10264();
                // The delay is 1 + 3 * dist ticks. With four gates at y 10 to 13, lifting gives 1,
                // 4, 7 and 10 ticks from y 10 upward; lowering gives 1 tick at y 13 down to 10 at
                // y 10.
                level.method_64310(q, this, 1 + 3 * dist);
            }
            // Both sounds play once at the gate that started the command, not once per gate; the
            // second sound is picked by direction.
            level.method_8396(null, pos, class_3417.field_24063,
                    class_3419.field_15245, 1.4F, 0.5F);
            level.method_8396(null, pos, lift ? class_3417.field_15134 : class_3417.field_14819,
                    class_3419.field_15245, 1.0F, 0.5F);
        }

        @Override
        protected void method_9588(class_2680 s, class_3218 level, class_2338 pos, class_5819 r) {
            // A tick that finds RAISED already equal to LIFT does nothing. This covers a tick that
            // fires after the command was reversed and undone.
            if (s.method_11654(RAISED) == s.method_11654(LIFT)) {
                return;
            }
            // Each gate copies LIFT into RAISED alone when its own tick fires, which makes the
            // column move one step at a time.
            level.method_8652(pos, s.method_11657(RAISED, s.method_11654(LIFT)), 3);
            level.method_8396(null, pos, class_3417.field_24064, class_3419.field_15245, 1.0F,
                    0.6F + r.method_43057() * 0.2F);
            // Extra effects only when lowering the bottom gate, the one whose cell touches the
            // ground below the column.
            if (!s.method_11654(LIFT) && s.method_11654(BOTTOM)) {
                level.method_8396(null, pos, class_3417.field_14833, class_3419.field_15245, 0.7F, 0.5F);
                level.method_65096(class_2398.field_11205, pos.method_10263() + 0.5, pos.method_10264() + 0.05,
                        pos.method_10260() + 0.5, 10, 0.4, 0.02, 0.4, 0.1);
                // Every entity of the queried type whose box meets this gate's cell takes 6.0
                // damage, from the source made by method_48798 with a null argument.
                for (class_1309 e : level.method_18467(class_1309.class, new class_238(pos))) {
                    // The bottom gate slamming shut hurts whatever stands in its cell.
                    e.method_64420(level.method_48963().method_48798(null), 6.0F);
                }
            }
        }

        @Override
        protected void method_9612(class_2680 s, class_1937 level, class_2338 pos, class_2248 block,
                                   class_9904 orientation, boolean moving) {
            // The column work runs only when level.method_8608() is false.
            if (level.method_8608()) {
                return;
            }
            List<class_2338> col = column(level, pos);
            boolean powered = false;
            for (class_2338 q : col) {
                // The column counts as powered if any gate in it receives a signal, so a signal at
                // either end or the middle drives it all.
                powered |= level.method_49803(q);
            }
            // Compares against this gate's POWERED only; a call that brings no change stops here.
            if (powered == s.method_11654(POWERED)) {
                return;
            }
            // POWERED is written to all gates before send, so later updates from the same signal
            // find it matching and return early.
            for (class_2338 q : col) {
                level.method_8652(q, level.method_8320(q).method_11657(POWERED, powered), 2);
            }
            // A signal lifts the column and losing it lowers it; send ignores the call if LIFT
            // already matches.
            send(level, pos, powered);
        }

        @Override
        protected class_1269 method_55766(class_2680 s, class_1937 level, class_2338 pos, class_1657 player,
                                          class_3965 hit) {
            // The toggle reads the clicked gate's LIFT; send then applies the opposite value to
            // the whole column.
            if (!level.method_8608()) {
                // Toggle the whole column.
                send(level, pos, !s.method_11654(LIFT));
            }
            // Returns field_5812 whether or not the toggle ran here.
            return class_1269.field_5812;
        }
    }

    // --- Pedestal: an output plinth ------------------------------------------

    /**
     * Holds one item: right-click with an item lays one of it out, right-click bare-handed
     * takes it back.
     */
    public static final class Pedestal extends class_2248 implements class_2343 {
        // Base slab, narrower column, top slab.
        private static final class_265 SHAPE = class_259.method_17786(method_9541(1, 0, 1, 15, 3, 15),
                method_9541(3, 3, 3, 13, 11, 13), method_9541(1, 11, 1, 15, 14, 15));

        Pedestal(class_4970.class_2251 p) {
            super(p);
        }

        /**
         * The union reaches 14 units high: base 0 to 3, column 3 to 11, top slab 11 to 14.
         */
        @Override
        protected class_265 method_9530(class_2680 s, class_1922 level, class_2338 pos, class_3726 ctx) {
            return SHAPE;
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new Shown(pos, state);
        }

        /**
         * Runs when the player uses the block with a stack in hand.
         */
        @Override
        protected class_1269 method_55765(class_1799 stack, class_2680 s, class_1937 level, class_2338 pos,
                                          class_1657 player, class_1268 hand, class_3965 hit) {
            // Without a Shown at pos, the call returns field_52423, the same result used below to
            // fall through.
            if (!(level.method_8321(pos) instanceof Shown shown)) {
                return class_1269.field_52423;
            }
            if (!shown.item.method_7960() || stack.method_7960()) {
                // Occupied (or holding nothing): fall through to the bare-hand use, which takes back.
                return class_1269.field_52423;
            }
            // The stack is changed only when method_8608() is false, yet field_5812 is returned
            // either way.
            if (!level.method_8608()) {
                // method_46651(1) makes a one-item copy to store; method_57008(1, player) then
                // takes one from the held stack. For example, a held stack of 5 leaves 4 in hand
                // and 1 on the pedestal.
                shown.set(stack.method_46651(1));
                stack.method_57008(1, player);
                level.method_8396(null, pos, class_3417.field_14667, class_3419.field_15245, 1.0F, 0.8F);
            }
            return class_1269.field_5812;
        }

        /**
         * Runs for a bare-handed use, including when the item-in-hand use above returned
         * field_52423.
         */
        @Override
        protected class_1269 method_55766(class_2680 s, class_1937 level, class_2338 pos, class_1657 player,
                                          class_3965 hit) {
            // Returns field_5811 when there is nothing to take, unlike the fall-through result
            // above.
            if (!(level.method_8321(pos) instanceof Shown shown) || shown.item.method_7960()) {
                return class_1269.field_5811;
            }
            if (!level.method_8608()) {
                class_1799 it = shown.item;
                // The stored reference is cleared before it is handed over, so the stack is never
                // held by the pedestal and the player at once.
                shown.set(class_1799.field_8037);
                // If the inventory insert returns false, the stack is dropped by the player
                // instead.
                if (!player.method_31548().method_7394(it)) {
                    player.method_7328(it, false);
                }
                level.method_8396(null, pos, class_3417.field_14770, class_3419.field_15245, 1.0F, 0.8F);
            }
            return class_1269.field_5812;
        }

        /** Pop the shown item on break. */
        @Override
        protected void method_66388(class_2680 s, class_3218 level, class_2338 pos, boolean moving) {
            // Drops only when the block at pos is no longer this block, so state changes that keep
            // the pedestal do not spill the item. The item appears one cell above.
            if (!s.method_27852(level.method_8320(pos).method_26204())
                    && level.method_8321(pos) instanceof Shown shown && !shown.item.method_7960()) {
                method_9577(level, pos.method_10084(), shown.item);
            }
            super.method_66388(s, level, pos, moving);
        }

        public static final class Shown extends class_2586 {
            /**
             * Never null; the empty stack field_8037 marks an empty pedestal.
             */
            public class_1799 item = class_1799.field_8037;

            public Shown(class_2338 pos, class_2680 state) {
                super(DwarfWork.PEDESTAL_BE.get(), pos, state);
            }

            /**
             * Every change to item should go through here: method_5431 records the change, and
             * method_8413 is then called with the same state as old and new, flag 2.
             */
            void set(class_1799 it) {
                item = it;
                method_5431();
                // A block entity not yet placed in a level has a null field_11863 and skips the
                // update.
                if (field_11863 != null) {
                    field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
                }
            }

            /**
             * The item is written to a separate tag through the Nbt helpers, then handed to out.
             */
            @Override
            protected void method_11007(class_11372 out) {
                super.method_11007(out);
                class_2487 tag = new class_2487();
                saveAdditional(tag, Nbt.registries(field_11863));
                Nbt.put(out, tag);
            }

            private void saveAdditional(class_2487 tag, class_7225.class_7874 reg) {
                // An empty item writes no "item" key at all, which loadAdditional reads back as
                // empty.
                if (!item.method_7960()) {
                    tag.method_10566("item", Nbt.saveItem(item, reg));
                }
            }

            @Override
            protected void method_11014(class_11368 in) {
                super.method_11014(in);
                loadAdditional(Nbt.tag(in), Nbt.registries(field_11863));
            }

            /**
             * A missing "item" key yields the empty stack. A present one goes through
             * Nbt.parseItemOrEmpty, so the field is never left null.
             */
            private void loadAdditional(class_2487 tag, class_7225.class_7874 reg) {
                item = tag.method_10545("item")
                        ? Nbt.parseItemOrEmpty(reg, tag.method_68568("item")) : class_1799.field_8037;
            }

            /**
             * The tag holds the item when there is one, plus a "shown" boolean that is true
             * exactly when item is not empty.
             */
            @Override
            public class_2487 method_16887(class_7225.class_7874 reg) {
                class_2487 t = new class_2487();
                saveAdditional(t, reg);
                t.method_10556("shown", !item.method_7960());
                return t;
            }

            @Override
            public class_2596<class_2602> method_38235() {
                // The packet is built from this entity through class_2622.method_38585.
                return class_2622.method_38585(this);
            }
        }
    }

    // --- The dwarf statue: holds one offered item -----------------------------

    /**
     * A two-block statue facing the placer. Right-click either half with an item to offer one of
     * it; right-click bare-handed to take it back. The item is kept by the lower half's block
     * entity.
     */
    public static final class Statue extends class_2383 implements class_2343 {
        /**
         * method_54094 builds a codec that recreates the block from its properties through this
         * constructor.
         */
        public static final MapCodec<Statue> CODEC =
                method_54094(Statue::new);
        /**
         * The lower half (field_12607) owns the block entity; the upper half (field_12609) gets
         * the brighter light level set at registration.
         */
        public static final class_2754<class_2756>
                HALF = class_2741.field_12533;

        /**
         * The lower block fills the full 16-unit height with a one-unit margin; the upper one is
         * 10 wide and 14 tall.
         */
        private static final class_265 LOWER = method_9541(1, 0, 1, 15, 16, 15);
        private static final class_265 UPPER = method_9541(3, 0, 3, 13, 14, 13);

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }

        Statue(class_4970.class_2251 props) {
            super(props);
            // The default state is the lower half facing field_11043.
            method_9590(field_10647.method_11664()
                    .method_11657(field_11177, class_2350.field_11043)
                    .method_11657(HALF, class_2756.field_12607));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            b.method_11667(field_11177, HALF);
        }

        /**
         * Placement is refused by returning null when the cell above is at or past the height
         * limit method_31600() - 1 or cannot be replaced under ctx.
         */
        @Override
        public class_2680 method_9605(class_1750 ctx) {
            class_2338 p = ctx.method_8037();
            if (p.method_10264() < ctx.method_8045().method_31600() - 1
                    && ctx.method_8045().method_8320(p.method_10084()).method_26166(ctx)) {
                // The facing is the opposite of ctx.method_8042().
                return method_9564().method_11657(field_11177,
                        ctx.method_8042().method_10153());
            }
            return null;
        }

        /**
         * After the lower half is placed, the upper half is written directly above with the same
         * facing.
         */
        @Override
        public void method_9567(class_1937 level, class_2338 pos,
                                class_2680 state, class_1309 by,
                                class_1799 stack) {
            level.method_8652(pos.method_10084(), state.method_11657(HALF,
                    class_2756.field_12609), 3);
        }

        /**
         * Each half watches only its partner: the lower half looks up, the upper half looks down.
         */
        @Override
        protected class_2680 method_9559(class_2680 s, class_4538 level,
                                         class_10225 ticks,
                                         class_2338 pos, class_2350 d,
                                         class_2338 from, class_2680 other,
                                         class_5819 rnd) {
            boolean lower = s.method_11654(HALF) == class_2756.field_12607;
            // A half removes itself (becoming class_2246.field_10124's default state) when the
            // partner cell no longer holds a statue, or holds a statue half of the same kind.
            // Breaking the upper half thus removes the lower one on its next neighbour update, and
            // the reverse.
            if (((lower && d == class_2350.field_11036)
                    || (!lower && d == class_2350.field_11033))
                    && (!other.method_27852(this) || other.method_11654(HALF) == s.method_11654(HALF))) {
                return class_2246.field_10124.method_9564();
            }
            return s;
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            // The upper half gets no block entity; lower() redirects its interactions.
            return state.method_11654(HALF) == class_2756.field_12607
                    ? new Offering(pos, state) : null;
        }

        /** Interact through to the lower half's BE regardless of which half was clicked. */
        private static class_2338 lower(class_2338 pos, class_2680 s) {
            // For an upper half this is pos.method_10074(), the cell below.
            return s.method_11654(HALF) == class_2756.field_12607
                    ? pos : pos.method_10074();
        }

        @Override
        protected class_1269 method_55765(
                class_1799 stack, class_2680 s, class_1937 level,
                class_2338 pos, class_1657 player,
                class_1268 hand,
                class_3965 hit) {
            // Refuses by returning field_52423 when no Offering is found, the statue already holds
            // an item or the hand is empty; the bare-hand path can then return the item.
            if (!(level.method_8321(lower(pos, s)) instanceof Offering o) || !o.item.method_7960()
                    || stack.method_7960()) {
                return class_1269.field_52423;
            }
            if (!level.method_8608()) {
                // As on the pedestal, one copy is stored and one is taken from the held stack; the
                // sound plays at the clicked half.
                o.set(stack.method_46651(1));
                stack.method_57008(1, player);
                level.method_8396(null, pos, class_3417.field_14667, class_3419.field_15245, 1.0F, 0.7F);
            }
            return class_1269.field_5812;
        }

        @Override
        protected class_1269 method_55766(class_2680 s, class_1937 level,
                                          class_2338 pos,
                                          class_1657 player,
                                          class_3965 hit) {
            // Returns field_5811 when there is no Offering or it holds nothing.
            if (!(level.method_8321(lower(pos, s)) instanceof Offering o) || o.item.method_7960()) {
                return class_1269.field_5811;
            }
            if (!level.method_8608()) {
                var it = o.item;
                // The item is cleared before it is handed over, so it is never held twice; a full
                // inventory makes the player drop it.
                o.set(class_1799.field_8037);
                if (!player.method_31548().method_7394(it)) {
                    player.method_7328(it, false);
                }
                level.method_8396(null, pos, class_3417.field_14770, class_3419.field_15245, 1.0F, 0.7F);
            }
            return class_1269.field_5812;
        }

        /** Pop the held item when the lower half is broken. */
        @Override
        protected void method_66388(class_2680 s, class_3218 level,
                                    class_2338 pos, boolean moving) {
            // Only the lower half has an Offering, so breaking the upper half spills nothing
            // directly. The upper half's neighbour rule removes the lower half, and the drop
            // happens there, one cell above the lower half.
            if (!s.method_27852(level.method_8320(pos).method_26204())
                    && level.method_8321(pos) instanceof Offering o && !o.item.method_7960()) {
                method_9577(level, pos.method_10084(), o.item);
            }
            super.method_66388(s, level, pos, moving);
        }

        /** Full-width lower block, narrower upper block. */
        @Override
        protected class_265 method_9530(class_2680 s, class_1922 l,
                                        class_2338 p, class_3726 c) {
            return s.method_11654(HALF) == class_2756.field_12607
                    ? LOWER : UPPER;
        }

        /** Holds the statue's single offered item. */
        public static final class Offering extends class_2586 {
            /**
             * Empty means nothing offered; never null.
             */
            public class_1799 item = class_1799.field_8037;

            public Offering(class_2338 pos, class_2680 state) {
                super(DwarfWork.STATUE_BE.get(), pos, state);
            }

            /**
             * Identical to Pedestal.Shown.set: records the change and pushes an unchanged-state
             * block update when placed in a level.
             */
            void set(class_1799 it) {
                item = it;
                method_5431();
                if (field_11863 != null) {
                    field_11863.method_8413(field_11867, method_11010(), method_11010(),
                            2);
                }
            }

            /**
             * Saves through the same Nbt helper route as the pedestal's block entity.
             */
            @Override
            protected void method_11007(class_11372 out) {
                super.method_11007(out);
                class_2487 tag = new class_2487();
                saveAdditional(tag, Nbt.registries(field_11863));
                Nbt.put(out, tag);
            }

            /**
             * The key is written only for a non-empty item.
             */
            private void saveAdditional(class_2487 tag, class_7225.class_7874 reg) {
                if (!item.method_7960()) {
                    tag.method_10566("item", Nbt.saveItem(item, reg));
                }
            }

            @Override
            protected void method_11014(class_11368 in) {
                super.method_11014(in);
                loadAdditional(Nbt.tag(in), Nbt.registries(field_11863));
            }

            /**
             * A missing key reads back as the empty stack.
             */
            private void loadAdditional(class_2487 tag, class_7225.class_7874 reg) {
                item = tag.method_10545("item")
                        ? Nbt.parseItemOrEmpty(reg, tag.method_68568("item")) : class_1799.field_8037;
            }

            /**
             * Carries the item and the "shown" flag, the same layout as the pedestal's tag.
             */
            @Override
            public class_2487 method_16887(class_7225.class_7874 reg) {
                class_2487 t = new class_2487();
                saveAdditional(t, reg);
                t.method_10556("shown", !item.method_7960());
                return t;
            }

            @Override
            public class_2596<class_2602> method_38235() {
                // Same packet builder as the pedestal's block entity.
                return class_2622.method_38585(this);
            }
        }
    }
}
