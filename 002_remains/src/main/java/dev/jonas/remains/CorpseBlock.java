/*
 * Runs a body block that lies on the floor, hangs under an anchor or is pinned to a wall, with a
 * CorpseBlockEntity holding its gear, pose, rope, blood and decay clock. Placement picks the mount
 * and then rolls a new body or restores a carried one, and moving the body between positions goes
 * through move, which saves the block entity's data and loads it into the new block. The support
 * checks feed the neighbor update and scheduled-tick methods, which cut hung or pinned bodies down
 * and drop floor bodies as a FallingBody. The two use methods search, edit, wax, bury, pin, adjust
 * the rope or name the body. The decay method washes blood, overgrows, tries Rising and steps
 * through stages until end or gone removes the body; the particle method shows flies and
 * cause-specific particles.
 */
package dev.jonas.remains;

import com.mojang.serialization.MapCodec;

import dev.jonas.remains.menu.BelongingsMenu;
import dev.jonas.remains.menu.CorpseMenu;
import dev.jonas.remains.neo.Menus;
import dev.jonas.remains.neo.Nbt;
import dev.jonas.remains.telemetry.RemainsTelemetry;
import dev.jonas.remains.telemetry.Telemetry;
import dev.jonas.remains.world.SceneLog;

import net.minecraft.class_10225;
import net.minecraft.class_11352;
import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1922;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2735;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7225;
import net.minecraft.class_747;
import net.minecraft.class_7924;
import net.minecraft.class_8942;
import net.minecraft.class_9334;
import net.minecraft.class_9381;

import org.jetbrains.annotations.Nullable;

/** The block version of a remains - a corpse on the floor, hung from a rope or pinned to a wall. */
public class CorpseBlock extends class_2383 implements class_2343, class_3737 {

    /**
     * Returned by method_53969; built from the constructor that takes only the block properties.
     */
    public static final MapCodec<CorpseBlock> CODEC = method_54094(CorpseBlock::new);

    /**
     * These three enum properties, the facing and WATERLOGGED make up every state: the constructor
     * gives each a default and method_9515 registers them, so a new property needs both places.
     */
    public static final class_2754<CorpseStage> STAGE = class_2754.method_11850("stage", CorpseStage.class);
    public static final class_2754<CauseOfDeath> CAUSE = class_2754.method_11850("cause", CauseOfDeath.class);
    public static final class_2754<Mount> MOUNT = class_2754.method_11850("mount", Mount.class);
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    /**
     * Boxes are in sixteenths of a block: the floor body covers the full width and the lowest 5
     * units.
     */
    private static final class_265 FLOOR_SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 5.0, 16.0);
    /**
     * A 10 by 10 column spanning the full height, centred in the block.
     */
    private static final class_265 HANGING_SHAPE = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0);
    /**
     * Indexed by the facing's method_10161 value; only the four horizontal entries filled in the
     * static block exist, and method_9530 reads one for each WALL state.
     */
    private static final class_265[] WALL_SHAPE = new class_265[4];

    static {
        // Each wall box is 6 units deep and sits against the side opposite the facing, the same
        // side support names as the wall that holds the body; for field_11043 it spans z 10 to 16.
        WALL_SHAPE[class_2350.field_11043.method_10161()] = class_2248.method_9541(2.0, 0.0, 10.0, 14.0, 16.0, 16.0);
        WALL_SHAPE[class_2350.field_11035.method_10161()] = class_2248.method_9541(2.0, 0.0, 0.0, 14.0, 16.0, 6.0);
        WALL_SHAPE[class_2350.field_11039.method_10161()] = class_2248.method_9541(10.0, 0.0, 2.0, 16.0, 16.0, 14.0);
        WALL_SHAPE[class_2350.field_11034.method_10161()] = class_2248.method_9541(0.0, 0.0, 2.0, 6.0, 16.0, 14.0);
    }

    /** How far above a hanging body something to tie the rope to is sought. */
    public static final int HANG_SEARCH = 6;

    /** Ticks a body takes to sink into the ground before it is gone. */
    public static final int SINK_TICKS = 200;

    /**
     * The default state is a floor body of BONES with cause UNKNOWN, facing field_11043 and no
     * water; cutDown and the placement method build their states from it.
     */
    public CorpseBlock(class_4970.class_2251 props) {
        super(props);
        method_9590(field_10647.method_11664()
            .method_11657(field_11177, class_2350.field_11043)
            .method_11657(STAGE, CorpseStage.BONES)
            .method_11657(CAUSE, CauseOfDeath.UNKNOWN)
            .method_11657(MOUNT, Mount.FLOOR)
            .method_11657(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<CorpseBlock> method_53969() {
        return CODEC;
    }

    /**
     * Every placed body gets a new CorpseBlockEntity, which the rest of the class reads through
     * method_8321 and instanceof checks.
     */
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CorpseBlockEntity(pos, state);
    }

    /**
     * A ticker is given only when method_8608 is true and the requested type is the corpse block
     * entity type; every other combination gets null, so nothing ticks there. The double cast
     * turns the typed method reference into the generic return type.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        if (level.method_8608() && type == RemainsBlockEntities.CORPSE.get()) {
            return (class_5558<T>) (class_5558<CorpseBlockEntity>) CorpseBlockEntity::clientTick;
        }
        return null;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, STAGE, CAUSE, MOUNT, WATERLOGGED);
    }

    /**
     * The outline follows the mount: WALL looks up its box by facing, CEILING uses the column, and
     * FLOOR, like any other value, gets the low slab.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        class_265 shape = switch (state.method_11654(MOUNT)) {
            case WALL -> WALL_SHAPE[state.method_11654(field_11177).method_10161()];
            case CEILING -> HANGING_SHAPE;
            default -> FLOOR_SHAPE;
        };
        return shape;
    }

    /**
     * The block a mount needs to hold the body: the floor below, the block above, or
     * the wall behind the back.
     */
    private static class_2338 support(class_2680 state, class_2338 pos) {
        // For WALL this is the neighbor opposite the facing, so a body facing field_11043 is held
        // by the block on the side method_10153 gives; CEILING takes the block directly above even
        // when the rope has slack, and method_9558 corrects that case itself.
        class_2338 at = switch (state.method_11654(MOUNT)) {
            case WALL -> pos.method_10093(state.method_11654(field_11177).method_10153());
            case CEILING -> pos.method_10084();
            default -> pos.method_10074();
        };
        return at;
    }

    /** Something solid enough to anchor to. */
    public static boolean holds(class_4538 level, class_2338 at) {
        // The anchor must be neither method_26215 nor method_45474, so a block that free would
        // treat as replaceable never holds a body.
        class_2680 stateAt = level.method_8320(at);
        return !stateAt.method_26215() && !stateAt.method_45474();
    }

    /** The spot right under the closest anchor above, if it and the block below it are free. */
    @Nullable
    public static class_2338 hangSpot(class_4538 level, class_2338 from) {
        // Scans upward from one block above from and stops at the first anchor, whether or not the
        // spot under it is usable, so a higher anchor is never tried. Example: from at y 10 with
        // the first anchor at y 13 gives a candidate at y 12, returned only if y 12 and y 11 are
        // both free; no anchor within HANG_SEARCH blocks gives null.
        class_2338 hang = null;
        for (int d = 1; d <= HANG_SEARCH; d++) {
            class_2338 beam = from.method_10086(d);
            if (holds(level, beam)) {
                class_2338 at = beam.method_10074();
                if (free(level, at, from) && free(level, at.method_10074(), from)) {
                    hang = at;
                }
                break;
            }
        }
        return hang;
    }

    /** Whether a block is the body's own or can be replaced. */
    private static boolean free(class_4538 level, class_2338 at, class_2338 self) {
        // The body's own position counts as free, so an anchor directly above from can hang the
        // body where it already is.
        return at.equals(self) || level.method_8320(at).method_45474();
    }

    /** Carries a placed body to a new block - the body and its gear move with it. */
    public static void move(class_1937 level, class_2338 from, class_2338 to, class_2680 state) {
        // Moving onto the same position would save and clear the block entity and then remove the
        // very block it would be restored into, so it returns at once.
        if (from.equals(to)) {
            return;
        }
        class_2487 saved = null;
        if (level.method_8321(from) instanceof CorpseBlockEntity be) {
            // The block entity is saved with the level's registry access and then cleared, so the
            // saved tag is the only copy of its gear when the old block goes.
            saved = be.method_58692(level.method_30349());
            be.clearAll();
        }
        level.method_8650(from, false);
        // Flag 3 is passed when placing at the destination; the placement method is not run here,
        // so no new body is rolled and the saved data alone defines it.
        level.method_8652(to, state, 3);
        // Without saved data, or when the new position holds no CorpseBlockEntity, the body there
        // keeps whatever its fresh block entity holds.
        if (saved != null && level.method_8321(to) instanceof CorpseBlockEntity moved) {
            moved.method_58691(class_11352.method_71417(
                class_8942.field_60348, level.method_30349(), saved));
            moved.sync();
        }
    }

    /** Opens the body editor. */
    public static void openEditor(class_3222 player, class_2338 pos) {
        // The menu is built for pos with the block's method_9518 name as title, and the same pos
        // is written to the buffer so the other side can open its menu at that block.
        Menus.open(player, new class_747(
            (id, inv, p) -> new CorpseMenu(id, inv, pos),
            RemainsBlocks.CORPSE.get().method_9518()), buf -> buf.method_10807(pos));
    }

    /** The facing a wall mount can hang on: the suggestion if backed, else any backed side. */
    @Nullable
    public static class_2350 wallFacing(class_4538 level, class_2338 pos, class_2350 prefer) {
        // The suggested facing wins when its backing block holds; otherwise the directions of
        // field_11062 are tried in their order and the first backed one is returned, or null when
        // no side holds.
        if (holds(level, pos.method_10093(prefer.method_10153()))) {
            return prefer;
        }
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            if (holds(level, pos.method_10093(dir.method_10153()))) {
                return dir;
            }
        }
        return null;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        // A CEILING body with slack hangs slack blocks below its anchor, so the anchor is sought 1
        // + slack blocks up; with slack 2 the block three above must hold. Without a block entity
        // the block directly above is used.
        class_2338 at = support(state, pos);
        if (state.method_11654(MOUNT) == Mount.CEILING
            && level.method_8321(pos) instanceof CorpseBlockEntity hanging) {
            at = pos.method_10086(1 + hanging.slack());
        }
        if (state.method_11654(MOUNT) == Mount.FLOOR) {
            // A floor body needs only that the block below is not method_26215; a block that holds
            // would reject, such as one that is method_45474, still carries it.
            return !level.method_8320(at).method_26215() || overVoid(level, pos);
        }
        return holds(level, at);
    }

    /** A player's body with nothing but air below it down to the bottom of the world stays where it is. */
    private static boolean overVoid(class_4538 level, class_2338 pos) {
        // Only player bodies qualify, and the scan walks from the block below down to method_31607
        // inclusive; the first block that is not method_26215 ends it with false.
        if (level.method_8321(pos) instanceof CorpseBlockEntity be && be.isPlayer()) {
            class_2338.class_2339 cursor = pos.method_25503().method_10098(class_2350.field_11033);
            while (cursor.method_10264() >= level.method_31607()) {
                if (!level.method_8320(cursor).method_26215()) {
                    return false;
                }
                cursor.method_10098(class_2350.field_11033);
            }
            return true;
        }
        return false;
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_4538 level, class_10225 ticks, class_2338 pos,
                                     class_2350 dir, class_2338 otherPos, class_2680 other, class_5819 rnd) {
        // A waterlogged body schedules a tick of the fluid so the water keeps behaving around it.
        if (state.method_11654(WATERLOGGED)) {
            ticks.method_64312(pos, class_3612.field_15910, class_3612.field_15910.method_15789(level));
        }
        // Only a change at the support position is checked; updates from any other neighbor keep
        // the state as it is.
        boolean towardSupport = support(state, pos).equals(otherPos);
        if (towardSupport && !method_9558(state, level, pos)) {
            if (level.method_8321(pos) instanceof CorpseBlockEntity) {
                // A body with its block entity is handled on the next tick.
                ticks.method_64310(pos, this, 1);
                // Returning the state unchanged and scheduling a tick one step later lets
                // method_9588 bring the body down through unsupported, keeping its gear, instead
                // of turning it into air here.
                return state;
            }
            // A body without its block entity has nothing to carry, so its block is replaced with
            // the default state of class_2246.field_10124.
            return class_2246.field_10124.method_9564();
        }
        return state;
    }

    @Override
    protected class_3610 method_9545(class_2680 state) {
        // A waterlogged body reports field_15910 via method_15729(false); a dry one reports
        // whatever the parent returns.
        return state.method_11654(WATERLOGGED)
            ? class_3612.field_15910.method_15729(false)
            : super.method_9545(state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // Without a block entity nothing can be searched or opened, and field_5811 is returned,
        // the same result the other do-nothing paths use.
        if (!(level.method_8321(pos) instanceof CorpseBlockEntity be)) {
            return class_1269.field_5811;
        }
        // editor needs field_7477 on the player's method_31549 or the survivalEditor setting, and
        // method_5715 must be false; a player with method_5715 true falls through to the
        // belongings or searching paths.
        boolean editor = (player.method_31549().field_7477 || RemainsConfig.survivalEditor())
            && !player.method_5715();
        // A player's body with belongings opens its belongings menu, for those allowed.
        if (be.isPlayer() && !editor && (level.method_8608() || be.hasBelongings())) {
            if (player instanceof class_3222 sp) {
                if (!PlayerCorpses.mayOpen(sp, be)) {
                    sp.method_7353(class_2561.method_43469("message.remains.not_yours", be.name()), true);
                } else {
                    BelongingsMenu.open(sp, pos, be);
                }
            }
            // Both sides stop here: field_5812 when method_8608 is true and field_21466 otherwise,
            // whether the menu opened or the not_yours message was sent.
            return level.method_8608() ? class_1269.field_5812 : class_1269.field_21466;
        }
        if (editor) {
            if (player instanceof class_3222 sp) {
                openEditor(sp, pos);
            }
            return class_1269.field_5812;
        }
        // Searching: one item per use.
        boolean hung = state.method_11654(MOUNT) == Mount.CEILING;
        // With searching switched off, a body that reaches this point does nothing at all.
        if (!RemainsConfig.searchable()) {
            return class_1269.field_5811;
        }
        // unpack runs before the stripped check, so gear that unpack brings into the body counts
        // as present for this use.
        if (!level.method_8608()) {
            be.unpack(player);
        }
        // An empty floor or wall body ends here; an empty hung body skips this and is cut down
        // further on.
        if (be.stripped() && !hung) {
            if (be.isMob() && !level.method_8608()) {
                // When toldEmpty returns true the body is removed with 12 particles and a sound;
                // otherwise the player is only sent mob_empty.
                if (be.toldEmpty()) {
                    ((class_3218) level).method_65096(class_2398.field_11203, pos.method_10263() + 0.5,
                        pos.method_10264() + 0.3, pos.method_10260() + 0.5, 12, 0.4, 0.2, 0.4, 0.02);
                    level.method_8396(null, pos, class_3417.field_28601, class_3419.field_15245, 0.8F, 0.8F);
                    level.method_8650(pos, false);
                } else {
                    player.method_7353(class_2561.method_43471("message.remains.mob_empty"), true);
                }
                return class_1269.field_21466;
            }
            if (!level.method_8608()) {
                player.method_7353(class_2561.method_43471("message.remains.empty"), true);
            }
            // The two hints are offered only for floor bodies: drag while dragging is enabled,
            // bury while the player carries a shovel or pickaxe.
            if (player instanceof class_3222 sp
                && state.method_11654(MOUNT) == Mount.FLOOR && RemainsConfig.dragging()) {
                Hints.give(sp, "drag");
            }
            if (player instanceof class_3222 sp
                && state.method_11654(MOUNT) == Mount.FLOOR && hasShovel(sp)) {
                Hints.give(sp, "bury");
            }
            return class_1269.field_5811;
        }
        // From here on everything happens where method_8608 is false; the other side answers
        // field_5812 without changing anything.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        // Reaching here while stripped means the body is hung, since stripped bodies that are not
        // hung returned above, so the empty hung body comes down.
        if (be.stripped()) {
            level.method_8396(null, pos, class_3417.field_60856, class_3419.field_15245, 0.8F,
                0.9F + level.method_8409().method_43057() * 0.2F);
            cutDown(state, level, pos);
            return class_1269.field_21466;
        }
        // A body with a page hands it to RemainsHooks and forgets the scene for that player, then
        // drops the page before any item is taken.
        if (be.hasPage()) {
            if (player instanceof class_3222 sp) {
                RemainsHooks.get().readPage(sp, be, pos);
                SceneLog.forget(sp.method_51469(), pos);
            }
            be.setPage(null, 0);
            be.sync();
        }
        // Read before takeOne, which may remove the last pin; the sound choice and the wall
        // cut-down below depend on the value before the take.
        boolean wasPinned = be.pinned();
        class_1799 taken = be.takeOne();
        // A use that takes nothing returns field_5811 and skips the counters, hints, sound and
        // sickness.
        if (taken.method_7960()) {
            return class_1269.field_5811;
        }
        // Name and count are read before the stack goes to the inventory, which may use it up.
        class_2561 name = taken.method_7964();
        int count = taken.method_7947();
        if (player instanceof class_3222 sp) {
            RemainsHooks.get().took(sp, be, taken, count);
        }
        Telemetry.count("remains.items_taken");
        if (player instanceof class_3222 sp) {
            Hints.learnt(sp, "search");
        }
        Telemetry.first("remains.search");
        if (player instanceof class_3222 sp) {
            Deeds.searched(sp, state.method_11654(CAUSE));
        }
        // RemainsTelemetry.searched runs only when markSearched returns true for this player's
        // method_5667 id.
        if (be.markSearched(player.method_5667())) {
            RemainsTelemetry.searched(state, be);
        }
        // A body whose owner equals the searcher counts as items given back, and its last item
        // also counts as the own body emptied.
        if (be.owner() != null && be.owner().equals(player.method_5667())) {
            Telemetry.count("remains.own_items_back");
            if (be.left() == 0) {
                Telemetry.count("remains.own_body_emptied");
            }
        }
        if (be.left() == 0) {
            // Emptied bodies are counted under a key that ends in the race's method_15434 value.
            Telemetry.count("remains.bodies_stripped." + be.person().race().method_15434());
        }
        // Whatever method_7394 does not accept goes to method_7328 instead.
        if (!player.method_31548().method_7394(taken)) {
            player.method_7328(taken, false);
        }
        // The sound is chosen in this order: the pinned sound if a pin was still on before this
        // take, else one for bare stages, else the default; pitch varies between 0.7 and 0.9.
        level.method_8396(null, pos,
            wasPinned ? class_3417.field_16865
                : state.method_11654(STAGE).bare()
                    ? class_3417.field_14883.comp_349() : class_3417.field_21075,
            class_3419.field_15245, 0.6F, 0.7F + level.method_8409().method_43057() * 0.2F);
        int left = be.left();
        // The prefix shows a count only above one: taking 3 gives "3x ", taking 1 gives an empty
        // string.
        String n = count > 1 ? count + "x " : "";
        player.method_7353(left > 0
            ? class_2561.method_43469("message.remains.took", n, name, left)
            : class_2561.method_43469("message.remains.took_last", n, name), true);
        // sicken runs after every successful take and decides itself whether anything happens.
        sicken(state, player, level.method_8409());
        // These hints repeat the empty-body hints at the moment the last item leaves a floor body.
        if (player instanceof class_3222 sp
            && be.stripped() && state.method_11654(MOUNT) == Mount.FLOOR && RemainsConfig.dragging()) {
            Hints.give(sp, "drag");
        }
        if (player instanceof class_3222 sp
            && be.stripped() && state.method_11654(MOUNT) == Mount.FLOOR && hasShovel(sp)) {
            Hints.give(sp, "bury");
        }
        // Taking the last pin off a wall body, or emptying a hung one, brings it down.
        if (state.method_11654(MOUNT) == Mount.WALL && wasPinned && !be.pinned()) {
            cutDown(state, level, pos);
        } else if (hung && be.stripped()) {
            level.method_8396(null, pos, class_3417.field_60856, class_3419.field_15245, 0.8F, 0.9F);
            cutDown(state, level, pos);
        }
        return class_1269.field_21466;
    }

    /** Brings a hung or pinned body down. */
    public static void cutDown(class_1937 level, class_2338 pos) {
        // Floor bodies are left alone; anything else goes through the full cut-down, including the
        // rope drop and the fall as an entity.
        class_2680 state = level.method_8320(pos);
        if (state.method_26204() instanceof CorpseBlock block && state.method_11654(MOUNT) != Mount.FLOOR) {
            block.cutDown(state, level, pos);
        }
    }

    /** Sets a hung or pinned body down on the floor quietly, without it falling. */
    public static void lower(class_1937 level, class_2338 pos) {
        // Unlike cutDown, quiet mode skips the rope drop, the falling entity and the landing
        // sound, and only sets the body down as a floor corpse.
        class_2680 state = level.method_8320(pos);
        if (state.method_26204() instanceof CorpseBlock block && state.method_11654(MOUNT) != Mount.FLOOR) {
            block.cutDown(state, level, pos, true);
        }
    }

    private void cutDown(class_2680 state, class_1937 level, class_2338 pos) {
        cutDown(state, level, pos, false);
    }

    private void cutDown(class_2680 state, class_1937 level, class_2338 pos, boolean quiet) {
        // A hung body drops one stack of the same item the rope branch of method_55765 uses, at
        // the block centre.
        if (!quiet && state.method_11654(MOUNT) == Mount.CEILING && !level.method_8608()) {
            class_1264.method_5449(level, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5, new class_1799(class_1802.field_8719));
        }
        // On the server the body falls as an entity.
        if (!quiet && level instanceof class_3218 server && level.method_8321(pos) instanceof CorpseBlockEntity be) {
            class_2487 body = FallingBody.carry(be, level);
            be.clearAll();
            boolean wall = state.method_11654(MOUNT) == Mount.WALL;
            class_2350 out = state.method_11654(field_11177);
            // Wall bodies start at the block's y, hung ones 0.8 lower. Example: hung at y 64 gives
            // 63.2; since 63.2 < 64 the block at y 63 is checked, and if its shape is not empty
            // feetY rises to 64, otherwise 63.2 < 63 fails and the loop ends. For a wall body
            // feetY equals pos y, so the loop does not run.
            double feetY = wall ? pos.method_10264() : pos.method_10264() - 0.8;
            class_2338.class_2339 below = pos.method_25503();
            for (int i = 0; i < 3 && feetY < below.method_10264(); i++) {
                below.method_10098(class_2350.field_11033);
                if (!level.method_8320(below).method_26220(level, below).method_1110()) {
                    feetY = Math.max(feetY, below.method_10264() + 1.0);
                    break;
                }
            }
            // Wall bodies start 0.3 blocks out along their facing; hung ones start at the block
            // centre.
            class_243 feet = new class_243(pos.method_10263() + 0.5 + (wall ? out.method_10148() * 0.3 : 0.0), feetY,
                pos.method_10260() + 0.5 + (wall ? out.method_10165() * 0.3 : 0.0));
            // A wall body keeps the yaw of its facing; a hung one gets a random yaw from 0 to 360.
            float yaw = wall ? out.method_10144() : level.method_8409().method_43057() * 360.0F;
            // Only a wall body gets a small push out along its facing and slightly upward; a hung
            // one gets a zero vector.
            class_243 push = wall ? new class_243(out.method_10148() * 0.06, 0.02, out.method_10165() * 0.06)
                : class_243.field_1353;
            level.method_8650(pos, false);
            // The two float arguments differ by mount: 6.0 and 1.2 for a wall body, 2.0 and a
            // random 0.6 to 1.6 for a hung one.
            FallingBody.drop(server, feet, yaw, wall ? 6.0F : 2.0F,
                wall ? 1.2F : 0.6F + level.method_8409().method_43057(), push, body,
                state.method_11654(STAGE), state.method_11654(CAUSE)).markLifted();
            level.method_8396(null, pos, wall ? class_3417.field_15151 : class_3417.field_60856,
                class_3419.field_15245, 0.8F, 0.9F);
            return;
        }
        // Otherwise the body is set down as a floor corpse, up to eight blocks lower.
        class_2338 landing = pos;
        class_2338.class_2339 cursor = pos.method_25503();
        for (int i = 0; i < 8; i++) {
            cursor.method_10098(class_2350.field_11033);
            if (!level.method_8320(cursor).method_45474()) {
                break;
            }
            landing = cursor.method_10062();
        }
        // The floor state keeps facing, stage and cause, and takes WATERLOGGED from the fluid at
        // the landing spot rather than from the old state.
        class_2680 floor = method_9564()
            .method_11657(field_11177, state.method_11654(field_11177))
            .method_11657(STAGE, state.method_11654(STAGE))
            .method_11657(CAUSE, state.method_11654(CAUSE))
            .method_11657(MOUNT, Mount.FLOOR)
            .method_11657(WATERLOGGED, level.method_8316(landing).method_15772() == class_3612.field_15910);
        // If the floor state fails method_26184 at the landing spot, nothing changes and the body
        // stays mounted as it was.
        if (!floor.method_26184(level, landing)) {
            return;
        }
        // Setting down in place just swaps the state; landing lower goes through move so the block
        // entity data travels with it.
        if (landing.equals(pos)) {
            level.method_8652(pos, floor, 3);
        } else {
            move(level, pos, landing, floor);
        }
        if (level.method_8321(landing) instanceof CorpseBlockEntity moved) {
            // A fresh floor pose is picked with a random skew from -30 to 30, since
            // method_43048(61) gives 0 to 60; the person stays the same.
            moved.look(Poses.pick(level.method_30349(), Poses.FLOOR, level.method_8409()),
                level.method_8409().method_43048(61) - 30, moved.person());
            moved.sync();
        }
        if (!quiet) {
            level.method_8396(null, landing, class_3417.field_21873, class_3419.field_15245, 0.9F, 0.8F);
        }
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        // Honeycomb waxes the body, which keeps it from decaying.
        if (stack.method_31574(class_1802.field_20414) && RemainsConfig.honeycomb()
            && level.method_8321(pos) instanceof CorpseBlockEntity kept
            && !kept.preserved() && state.method_11654(STAGE) != CorpseStage.BONES) {
            if (!level.method_8608()) {
                kept.setPreserved(true);
                kept.setWaxed(true);
                kept.method_5431();
                level.method_8396(null, pos, class_3417.field_29543, class_3419.field_15245, 1.0F, 1.0F);
                level.method_20290(3003, pos, 0);
                if (!player.method_31549().field_7477) {
                    stack.method_7934(1);
                }
            }
            return class_1269.field_5812;
        }
        // A shovel buries a body on soft ground, a pickaxe on hard ground.
        boolean spade = stack.method_31573(class_3489.field_42615);
        boolean pick = stack.method_31573(class_3489.field_42614);
        // Players with field_7477 or the survivalEditor setting never bury. The tool must match
        // the ground's GraveStyle: a pickaxe on hard ground or a shovel on soft ground buries. A
        // shovel on hard ground only gets bury_hard, and a pickaxe on soft ground falls through to
        // the branches below.
        if ((spade || pick)
            && state.method_11654(MOUNT) == Mount.FLOOR
            && !player.method_31549().field_7477 && !RemainsConfig.survivalEditor()
            && level.method_8321(pos) instanceof CorpseBlockEntity grave && mayBury(player, grave)) {
            GraveStyle style = GraveStyle.on(level.method_8320(pos.method_10074()));
            if (style.hard() == pick) {
                if (!level.method_8608()) {
                    bury(state, (class_3218) level, pos, player, hand, stack, style);
                }
                return class_1269.field_5812;
            }
            if (spade) {
                if (!level.method_8608()) {
                    player.method_7353(class_2561.method_43471("message.remains.bury_hard"), true);
                }
                return class_1269.field_5812;
            }
        }
        // Pins go into the first free pin slot of a body that holds only pins.
        if (FallingBody.nail(stack)
            && !player.method_31549().field_7477 && !RemainsConfig.survivalEditor()
            && level.method_8321(pos) instanceof CorpseBlockEntity stuck
            && !stuck.isPlayer() && stuck.pinsOnly()
            && state.method_11654(MOUNT) == Mount.FLOOR) {
            // Slots 10 to 12 are the pin slots, tried in order; the first empty one gets a copy of
            // one item from the stack. With all three full the use falls through to the later
            // branches.
            int slot = 10;
            while (slot < 13) {
                if (stuck.gear(slot).method_7960()) {
                    if (!level.method_8608()) {
                        boolean arrow = stack.method_31573(class_3489.field_18317);
                        stuck.put(slot, stack.method_46651(1));
                        stack.method_7934(1);
                        stuck.sync();
                        level.method_8396(null, pos,
                            arrow ? class_3417.field_15151 : class_3417.field_15213,
                            class_3419.field_15245, 0.9F,
                            0.9F + level.method_8409().method_43057() * 0.2F);
                    }
                    return class_1269.field_5812;
                }
                slot++;
            }
        }
        // The rope item adjusts the rope of a hung body one step.
        if (stack.method_31574(class_1802.field_8719)
            && state.method_11654(MOUNT) == Mount.CEILING
            && level.method_8321(pos) instanceof CorpseBlockEntity rope) {
            if (!level.method_8608()) {
                String said = stepRope(level, pos, state, rope);
                class_2338 now = rope.method_11016();
                level.method_8396(null, now, class_3417.field_60855, class_3419.field_15245, 0.8F, 1.1F);
                player.method_7353(said.equals("slack")
                    ? class_2561.method_43469("message.remains.rope.slack", rope.slack())
                    : class_2561.method_43471("message.remains.rope." + said), true);
            }
            return class_1269.field_5812;
        }
        // A named name tag names the body.
        if (stack.method_31574(class_1802.field_8448) && stack.method_57826(class_9334.field_49631)
            && level.method_8321(pos) instanceof CorpseBlockEntity be) {
            if (!level.method_8608()) {
                be.setName(stack.method_7964().getString());
                be.setShowName(true);
                be.sync();
                level.method_8396(null, pos, class_3417.field_17481, class_3419.field_15245, 0.8F, 1.0F);
                stack.method_57008(1, player);
            }
            return class_1269.field_5812;
        }
        // No branch matched, so field_52423 is returned.
        return class_1269.field_52423;
    }

    /** Whether the player carries a shovel or a pickaxe. */
    private static boolean hasShovel(class_3222 player) {
        // Any stack in the inventory with either the shovel or the pickaxe tag counts; only the
        // bury hint uses this.
        return player.method_31548()
            .method_55753(st -> st.method_31573(class_3489.field_42615) || st.method_31573(class_3489.field_42614));
    }

    /** A player's body may be buried once emptied, by those allowed; anyone may bury a mob's. */
    private static boolean mayBury(class_1657 player, CorpseBlockEntity be) {
        // Mob bodies may always be buried. A player's body must have no belongings left, and a
        // player that is a class_3222 must also pass PlayerCorpses.mayOpen; any other player
        // passes that second check.
        if (!be.isPlayer()) {
            return true;
        }
        return !be.hasBelongings() && (!(player instanceof class_3222 sp) || PlayerCorpses.mayOpen(sp, be));
    }

    /** Replaces the body with a grave, or with nothing when gravestones are off. */
    private void bury(class_2680 state, class_3218 level, class_2338 pos,
                      class_1657 player, class_1268 hand, class_1799 shovel, GraveStyle style) {
        // The grave copies facing and WATERLOGGED from the body and takes the style of the ground
        // below.
        class_2680 mound = RemainsBlocks.GRAVE.get().method_9564()
            .method_11657(GraveBlock.field_11177, state.method_11654(field_11177))
            .method_11657(GraveBlock.WATERLOGGED, state.method_11654(WATERLOGGED))
            .method_11657(GraveBlock.STYLE, style);
        boolean marker = RemainsConfig.gravestone();
        // With gravestones on, a grave that fails method_26184 here leaves the body in place and
        // only tells the player there is nowhere to bury.
        if (marker && !mound.method_26184(level, pos)) {
            player.method_7353(class_2561.method_43471("message.remains.bury_nowhere"), true);
            return;
        }
        // With gravestones off the body becomes water if it was waterlogged and air otherwise, so
        // a waterlogged spot keeps its water.
        level.method_8652(pos, marker ? mound
            : (state.method_11654(WATERLOGGED) ? class_2246.field_10382.method_9564() : class_2246.field_10124.method_9564()), 3);
        class_2680 ground = level.method_8320(pos.method_10074());
        // The 24 particles are made from the ground block below, so they match the soil being dug.
        level.method_65096(new class_2388(class_2398.field_11217, ground),
            pos.method_10263() + 0.5, pos.method_10264() + 0.3, pos.method_10260() + 0.5, 24, 0.4, 0.15, 0.4, 0.05);
        // The first sound depends on hard ground or the WOOD style, and the second is played
        // quieter, at 0.25, on hard ground.
        level.method_8396(null, pos,
            style.hard() ? class_3417.field_15026
                : (style == GraveStyle.WOOD
                    ? class_3417.field_15215 : class_3417.field_15211),
            class_3419.field_15245, 1.0F, 0.7F);
        level.method_8396(null, pos, style.hard() ? class_3417.field_14785 : class_3417.field_14616,
            class_3419.field_15245, style.hard() ? 0.25F : 0.8F, 0.8F);
        // Burying costs the tool 2 points of damage through method_7970 with the hand's slot.
        shovel.method_7970(2, player, hand.method_73186());
        player.method_7353(class_2561.method_43471("message.remains.buried"), true);
        if (player instanceof class_3222 sp) {
            Hints.learnt(sp, "bury");
            Deeds.done(sp, "bury");
        }
        Telemetry.count("remains.buried");
        Telemetry.first("remains.bury");
    }

    /** How many empty, dry blocks lie below, up to four. */
    private static int airBelow(class_1937 level, class_2338 pos) {
        // Counts the blocks straight below pos whose shape is empty and whose fluid is empty,
        // stopping at the first that fails or at 4. Example: pos at y 70 with air at y 69 and y 68
        // and stone at y 67 gives 2.
        int depth = 0;
        while (depth < 4 && level.method_8320(pos.method_10087(depth + 1)).method_26220(level, pos.method_10087(depth + 1)).method_1110()
            && level.method_8316(pos.method_10087(depth + 1)).method_15769()) {
            depth++;
        }
        return depth;
    }

    /**
     * One step of the rope: lengthened, then paid out block by block as far as the air below allows,
     * then taken back in again. Returns the message key for the new length.
     */
    private String stepRope(class_1937 level, class_2338 pos, class_2680 state, CorpseBlockEntity be) {
        // rope 0 answers long, 1 short, 2 medium and 3 ground; slack counts the blocks the body
        // has been let down; ropeUp is the direction of travel. From rope 0 with no slack: short,
        // medium, then one block lower per use until near the ground or 8 blocks, then ground;
        // going back, the rope resets, the body climbs block by block to medium, then short, then
        // long, and the cycle restarts.
        boolean up = be.ropeUp();
        if (!up) {
            // A body already at ground turns around instead of going further down.
            if (be.rope() == 3) {
                up = true;
            } else {
                // With no slack the rope first goes from 0 to 1 and from 1 to 2 without moving the
                // body.
                if (be.slack() == 0 && be.rope() < 2) {
                    be.setRope(be.rope() + 1);
                    be.sync();
                    return be.rope() == 1 ? "short" : "medium";
                }
                class_2338 to = pos.method_10074();
                class_2680 below = level.method_8320(to);
                // The body is let down only into a replaceable block without fluid and only while
                // slack is below 8.
                if (below.method_45474() && below.method_26227().method_15769() && be.slack() < 8) {
                    int slack = be.slack() + 1;
                    move(level, pos, to, state);
                    if (level.method_8321(to) instanceof CorpseBlockEntity moved) {
                        moved.setSlack(slack);
                        // One or no free block below the new position counts as reaching the
                        // ground, which sets rope 3 and turns the direction to up.
                        moved.setRope(airBelow(level, to) <= 1 ? 3 : 0);
                        moved.setRopeUp(moved.rope() == 3);
                        moved.sync();
                        // The tick scheduled here keeps method_9588 checking the slack body's
                        // support every 20 ticks.
                        level.method_64310(to, this, 20);
                        return moved.rope() == 3 ? "ground" : "slack";
                    }
                    return "slack";
                }
                // No room to go lower but the ground is close: the rope is marked ground without
                // moving the body.
                if (airBelow(level, pos) <= 1) {
                    be.setRope(3);
                    be.setRopeUp(true);
                    be.sync();
                    return "ground";
                }
                // Blocked below and more than one free block down: the step turns around and
                // continues with the upward branch.
                up = true;
            }
        }
        be.setRopeUp(true);
        // Coming off ground only resets the rope to 0; the next use begins the climb.
        if (be.rope() == 3) {
            be.setRope(0);
            be.sync();
            return be.slack() > 0 ? "slack" : "long";
        }
        if (be.slack() > 0) {
            class_2338 above = pos.method_10084();
            // The body climbs only into a replaceable block; reaching zero slack lands on rope 2,
            // medium.
            if (level.method_8320(above).method_45474()) {
                int slack = be.slack() - 1;
                move(level, pos, above, state);
                if (level.method_8321(above) instanceof CorpseBlockEntity back) {
                    back.setSlack(slack);
                    back.setRope(slack == 0 ? 2 : 0);
                    back.setRopeUp(true);
                    back.sync();
                    return slack == 0 ? "medium" : "slack";
                }
            }
            // Blocked above while there is slack: the direction flips back to down and the step
            // reports long.
            be.setRopeUp(false);
            return "long";
        } else if (be.rope() == 2) {
            be.setRope(1);
            be.sync();
            return "short";
        } else if (be.rope() == 1) {
            be.setRope(0);
            be.setRopeUp(false);
            be.sync();
            return "long";
        }
        // Rope 0 with no slack going up turns down again and restarts at 1, short.
        be.setRopeUp(false);
        be.setRope(1);
        be.sync();
        return "short";
    }

    /** A player's body that still holds belongings is not the world's to break. */
    private static boolean guarded(class_1922 level, class_2338 pos) {
        // Only a player's body that still holds belongings is guarded.
        return level.method_8321(pos) instanceof CorpseBlockEntity be && be.isPlayer() && be.hasBelongings();
    }

    public float getExplosionResistance(class_2680 state, class_1922 level, class_2338 pos, class_1927 explosion) {
        // A guarded body reports a resistance of 3,600,000; any other uses the parent's
        // method_9520 value.
        return guarded(level, pos) ? 3_600_000.0F : super.method_9520();
    }

    public boolean canEntityDestroy(class_2680 state, class_1922 level, class_2338 pos, class_1297 entity) {
        // Entities may not destroy a guarded body.
        return !guarded(level, pos);
    }

    @Override
    protected float method_9594(class_2680 state, class_1657 player, class_1922 level, class_2338 pos) {
        // Only those allowed may break a player's body.
        if (level.method_8321(pos) instanceof CorpseBlockEntity be
            && be.isPlayer() && !PlayerCorpses.mayOpen(player, be)) {
            // A progress of 0 means players that PlayerCorpses.mayOpen rejects can never break the
            // body.
            return 0.0F;
        }
        return super.method_9594(state, player, level, pos);
    }

    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // A page is read out to the breaking player and removed from the body before it is broken,
        // so it is not carried into the silk touch item.
        if (player instanceof class_3222 sp
            && level.method_8321(pos) instanceof CorpseBlockEntity be && be.hasPage()) {
            RemainsHooks.get().readPage(sp, be, pos);
            be.setPage(null, 0);
        }
        // Silk touch in survival carries the body off whole.
        if (!level.method_8608() && !player.method_31549().field_7477 && silky(level, player)
            && level.method_8321(pos) instanceof CorpseBlockEntity silkCorpse) {
            // The item from whole already holds the body's data and is dropped by method_9577;
            // clearing the block entity afterwards leaves that item as the only copy of its gear.
            method_9577(level, pos, whole(silkCorpse, state, level.method_30349()));
            silkCorpse.clearAll();
        }
        return super.method_9576(level, pos, state, player);
    }

    /** Whether the main hand item has silk touch. */
    private static boolean silky(class_1937 level, class_1657 player) {
        // Looks up field_9099 in the enchantment registry and checks its level on the method_6047
        // item; a missing registry or entry yields false.
        return level.method_30349().method_46759(class_7924.field_41265)
            .flatMap(r -> r.method_46746(class_1893.field_9099))
            .map(e -> class_1890.method_8225(e, player.method_6047()) > 0)
            .orElse(false);
    }

    /** The body as an item, with its block entity data. */
    public static class_1799 whole(CorpseBlockEntity be, class_2680 state, class_7225.class_7874 regs) {
        // The item carries stage, cause and person, plus the full block entity tag minus SeenBy
        // and SearchedBy, and the name as a component only when it is not empty.
        class_1799 stack = RemainsBlocks.stack(
            state.method_11654(STAGE), state.method_11654(CAUSE), be.person());
        class_2487 tag = be.method_58692(regs);
        // Who saw or searched the body does not travel with it.
        tag.method_10551("SeenBy");
        tag.method_10551("SearchedBy");
        Nbt.setBlockEntityData(stack, RemainsBlockEntities.CORPSE.get(), tag);
        if (!be.name().isEmpty()) {
            stack.method_57379(RemainsComponents.NAME.get(), be.name());
        }
        return stack;
    }

    /** Drops the belongings and experience of a body that is removed. */
    static void removed(class_1937 level, class_2338 pos, CorpseBlockEntity be) {
        // A body with an owner reports its position to BodyCompass.lost before anything is
        // dropped.
        if (be.owner() != null && level instanceof class_3218 sl) {
            BodyCompass.lost(sl, pos, be.owner());
        }
        // unpack with no player runs first so packed gear is dropped along with the rest; stacks
        // spawn at the block's corner coordinates, unlike gone, which centres them.
        be.unpack(null);
        for (class_1799 st : be.everything()) {
            class_1264.method_5449(level,
                pos.method_10263(), pos.method_10264(), pos.method_10260(), st);
        }
        if (be.xp() > 0 && level instanceof class_3218 sl) {
            // Experience is spawned as orbs at the block centre only when xp is above 0 and the
            // level is a class_3218.
            class_1303.method_31493(sl, class_243.method_24953(pos), be.xp());
        }
        // clearAll runs last, after every stack and the experience have been spawned.
        be.clearAll();
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // The base state takes water from the fluid at the spot and facing from method_8042; a
        // clicked face on the method_10179 axis tries a wall mount facing that face, a field_11033
        // face tries a hung mount, and each falls back to the floor if it fails method_26184.
        class_2338 pos = ctx.method_8037();
        boolean water = ctx.method_8045().method_8316(pos).method_15772() == class_3612.field_15910;
        class_2350 face = ctx.method_8038();
        class_2680 state = method_9564()
            .method_11657(WATERLOGGED, water)
            .method_11657(field_11177, ctx.method_8042());
        if (face.method_10166().method_10179()) {
            class_2680 wall = state.method_11657(MOUNT, Mount.WALL).method_11657(field_11177, face);
            if (wall.method_26184(ctx.method_8045(), pos)) {
                return wall;
            }
        }
        if (face == class_2350.field_11033) {
            class_2680 hung = state.method_11657(MOUNT, Mount.CEILING);
            if (hung.method_26184(ctx.method_8045(), pos)) {
                return hung;
            }
        }
        // Placement on the floor is returned without a survival check of its own.
        return state.method_11657(MOUNT, Mount.FLOOR);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        class_2338 at = pos;
        Mount mount = state.method_11654(MOUNT);
        // A hung body moves up to hang right under its anchor.
        if (mount == Mount.CEILING) {
            // After placing, a hung body is moved up or down to the spot right under its anchor,
            // so the block entity to set up is looked for at the new position.
            class_2338 spot = hangSpot(level, pos);
            if (spot != null && !spot.equals(pos)) {
                move(level, pos, spot, state);
                at = spot;
            }
        }
        if (!(level.method_8321(at) instanceof CorpseBlockEntity be)) {
            return;
        }
        class_5819 rnd = level.method_8409();
        // An item carrying block entity data places the same body again.
        boolean cloned = stack.method_57826(class_9334.field_49611);
        String name = stack.method_58694(RemainsComponents.NAME.get());
        if (cloned) {
            if (name == null) {
                name = be.name();
            }
            be.setOffset(0.0, 0.0);
            be.setTilt(0.0F);
            if (be.resolvePose().mount() != mount) {
                // A different mount needs a new pose, but the same person.
                Corpses.roll(level.method_30349(), be, rnd, be.person());
            }
        } else {
            // A fresh body keeps the block entity's person when the stack has the PERSON
            // component, otherwise gets a random HUMAN; it is preserved only when placed by a
            // player with field_7477, and its clock starts now.
            Person who = stack.method_57826(RemainsComponents.PERSON.get()) ? be.person() : Person.random(Race.HUMAN, rnd);
            Corpses.roll(level.method_30349(), be, rnd, who);
            be.setPreserved(placer instanceof class_1657 pl && pl.method_31549().field_7477);
            be.setSince(level.method_75260());
        }
        // A NAME component on the stack overrides the body's name in both branches; a cloned body
        // without one keeps its own.
        if (name != null) {
            be.setName(name);
        }
        if (mount == Mount.WALL && !be.pinned()) {
            // Slot 10 is the first of the pin slots method_55765 fills, so a wall body placed
            // without a pin is given one there.
            be.put(10, new class_1799(class_1802.field_8107)); // a wall body needs a pin to hold it.
        }
        be.sync();
    }

    @Override
    protected class_1799 method_9574(class_4538 level, class_2338 pos, class_2680 state, boolean withData) {
        // With a block entity the picked item is the whole body; without one it is a plain stack
        // with Person.DEFAULT.
        if (level.method_8321(pos) instanceof CorpseBlockEntity be) {
            return whole(be, state, level.method_30349());
        }
        return RemainsBlocks.stack(state.method_11654(STAGE), state.method_11654(CAUSE), Person.DEFAULT);
    }

    /** Creative middle-click. */
    public static void pick(class_3222 player, class_2338 pos) {
        // Only players with field_7477 are served, and not when method_5707 to the block centre
        // exceeds 64.
        if (!player.method_31549().field_7477 || player.method_5707(class_243.method_24953(pos)) > 64.0) {
            return;
        }
        class_2680 state = player.method_51469().method_8320(pos);
        if (!(state.method_26204() instanceof CorpseBlock)
            || !(player.method_51469().method_8321(pos) instanceof CorpseBlockEntity be)) {
            return;
        }
        class_1799 st = whole(be, state, player.method_51469().method_30349());
        class_1661 inv = player.method_31548();
        // If the selected slot holds something, the first empty hotbar slot among 0 to 8 is
        // selected instead; with none empty, the item in the selected slot is replaced.
        if (!inv.method_7391().method_7960()) {
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_7960()) {
                    inv.method_61496(i);
                    break;
                }
            }
        }
        inv.method_5447(inv.method_67532(), st);
        // The new selected slot index is sent to the player and field_7498 is updated so the
        // client sees the item.
        player.field_13987.method_14364(new class_2735(inv.method_67532()));
        player.field_7498.method_7623();
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
        // A sinking body is removed once SINK_TICKS have passed since sinking began; otherwise the
        // tick is rescheduled for the remainder, at least one. Example: sinking at 1000 and now
        // 1150 reschedules in 50.
        if (level.method_8321(pos) instanceof CorpseBlockEntity sunk && sunk.sinking() != 0L) {
            if (level.method_75260() - sunk.sinking() >= SINK_TICKS) {
                gone(level, pos, sunk);
                return;
            }
            level.method_64310(pos, this, (int) Math.max(1L, SINK_TICKS - (level.method_75260() - sunk.sinking())));
            return;
        }
        // The support went away since the last update.
        if (level.method_8321(pos) instanceof CorpseBlockEntity own
            && !state.method_26184(level, pos)) {
            unsupported(state, level, pos, own);
            return;
        }
        if (level.method_8321(pos) instanceof CorpseBlockEntity mob && mob.isMob()) {
            // A mob body may burn away inside SunBurn.step; a missing block entity afterwards ends
            // this tick.
            SunBurn.step(this, state, level, pos, mob);
            if (level.method_8321(pos) == null) {
                return; // burnt away.
            }
        }
        // A hung body with slack keeps ticking.
        if (state.method_11654(MOUNT) == Mount.CEILING
            && level.method_8321(pos) instanceof CorpseBlockEntity roped && roped.slack() > 0) {
            // While slack is above zero the tick repeats every 20, and each run repeats the
            // support check above.
            level.method_64310(pos, this, 20);
            return;
        }
        // A head that fell lately sounds where it lands.
        if (level.method_8321(pos) instanceof CorpseBlockEntity be && be.headFell() != 0L
            && level.method_75260() - be.headFell() <= 200L) {
            class_2338 at = pos.method_10074();
            int d = 0;
            while (d < 32 && level.method_8320(at).method_26220(level, at).method_1110()) {
                at = at.method_10074();
                d++;
            }
            level.method_8396(null, at.method_10084(), class_3417.field_14548, class_3419.field_15245, 1.0F, 0.6F);
            level.method_8396(null, at.method_10084(), class_3417.field_21071, class_3419.field_15245, 0.8F, 0.7F);
        }
    }

    /** A body that lost its support: hung and pinned ones are cut down, floor ones fall. */
    private void unsupported(class_2680 state, class_3218 level, class_2338 pos, CorpseBlockEntity be) {
        // Wall and hung bodies go through cutDown; only floor bodies fall straight down as an
        // entity.
        if (state.method_11654(MOUNT) != Mount.FLOOR) {
            cutDown(state, level, pos);
            return;
        }
        // The block entity's data goes into the falling entity and is cleared before the block is
        // removed, so the data exists only in the entity.
        class_2487 body = FallingBody.carry(be, level);
        be.clearAll();
        // The fall keeps the body's orientation by adding its skew to the facing's yaw.
        float yaw = state.method_11654(field_11177).method_10144() + be.skew();
        level.method_8650(pos, false);
        FallingBody.drop(level, class_243.method_24955(pos), yaw, 2.0F, 0.4F, class_243.field_1353,
            body, state.method_11654(STAGE), state.method_11654(CAUSE)).markLifted();
    }

    @Override
    protected boolean method_9542(class_2680 state) {
        // Returns true for every state.
        return true;
    }

    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
        // Rain washes the blood off, step by step.
        if (level.method_8321(pos) instanceof CorpseBlockEntity wet
            && !wet.preserved() && wet.blood() != 2
            && BloodBlock.rained(level, pos)) {
            wet.setBlood(wet.blood() + 1);
            wet.sync();
        }
        // If SunBurn.step turned the block into something else, nothing more is done on this tick.
        if (level.method_8321(pos) instanceof CorpseBlockEntity exposed
            && SunBurn.burns(exposed) && !exposed.burning()) {
            SunBurn.step(this, state, level, pos, exposed);
            if (!level.method_8320(pos).method_27852(this)) {
                return;
            }
        }
        // Bony mob bodies do not decay through stages; they just go after a while.
        if (level.method_8321(pos) instanceof CorpseBlockEntity mob && mob.isMob() && !mob.preserved()) {
            // Bony mob kinds never change stage: an older one restarts its clock as scenery, and
            // otherwise one with a started clock, not sinking and not scenery ends after
            // mobCorpseTicks. Either way they return before overgrowth, rising and decay.
            boolean bone = MobCorpses.boneKind(mob.mobKind()) || Remnants.is(mob.mobKind());
            if (bone && mob.older()) {
                mob.setOlder(false);
                mob.setScenery(true);
                mob.setSince(level.method_75260());
                mob.method_5431();
                return;
            }
            if (bone) {
                if (mob.since() != 0L && mob.sinking() == 0L && !mob.scenery()
                    && level.method_75260() - mob.since() > RemainsConfig.mobCorpseTicks()) {
                    end(level, pos, mob);
                }
                return;
            }
        }
        // Overgrowth and rising each end this tick when they act, so neither shares a tick with
        // decay.
        if (overgrow(state, level, pos, rnd)) {
            return;
        }
        if (level.method_8321(pos) instanceof CorpseBlockEntity dead && Rising.tryRise(state, level, pos, rnd, dead)) {
            return;
        }
        if (!RemainsConfig.decay()) {
            return;
        }
        if (!(level.method_8321(pos) instanceof CorpseBlockEntity be) || be.preserved() || be.sinking() != 0L) {
            return;
        }
        CauseOfDeath cause = state.method_11654(CAUSE);
        if (cause.keeps()) {
            return;
        }
        // When this biome check at pos with method_8615 returns true, the body does not decay.
        if (level.method_23753(pos).comp_349().method_33599(pos, level.method_8615())) {
            return;
        }
        long now = level.method_75260();
        // A body with no start time gets one now and is marked scenery, so decay counts from its
        // first tick here.
        if (be.since() == 0L) {
            be.setSince(now);
            be.setScenery(true);
            be.method_5431();
            return;
        }
        if (be.older()) {
            // The clock restarts from now.
            be.setOlder(false);
            be.setScenery(true);
            be.setSince(now);
            be.method_5431();
            return;
        }
        // With despawn the body ends after five stages' worth of time, unless it is scenery; with
        // 24000 ticks per stage that is 120000 ticks.
        long per = RemainsConfig.ticksPerStage();
        long gone = now - be.since();
        String end = RemainsConfig.decayEnd(be);
        if (end.equals("despawn")) {
            if (!be.scenery() && gone >= per * 5L) {
                end(level, pos, be);
            }
            return;
        }
        CorpseStage stage = state.method_11654(STAGE);
        if (stage != CorpseStage.BONES) {
            // Missed stages are caught up at once, keeping the leftover time.
            int steps = (int) Math.min(gone / per, CorpseStage.BONES.ordinal() - stage.ordinal());
            if (steps <= 0) {
                return;
            }
            CorpseStage to = stage;
            for (int i = 0; i < steps; i++) {
                to = to.next();
            }
            be.setSince(be.since() + steps * per);
            level.method_8652(pos, state.method_11657(STAGE, to), 3);
        } else if (end.equals("sink") && !be.scenery() && gone >= per) {
            end(level, pos, be);
        }
    }

    /** The corpse goes, as configured: sinking into the ground, or simply gone. */
    private void end(class_3218 level, class_2338 pos, CorpseBlockEntity be) {
        // A player's body with belongings stays.
        if (be.isPlayer() && be.hasBelongings()) {
            return;
        }
        // Bony mob bodies go at once.
        if (RemainsConfig.decayEnd(be).equals("despawn")
            || (be.isMob() && (MobCorpses.boneKind(be.mobKind()) || Remnants.is(be.mobKind())))) {
            gone(level, pos, be);
            return;
        }
        // Other bodies start sinking now; the tick scheduled SINK_TICKS ahead lets method_9588
        // call gone.
        be.setSinking(level.method_75260());
        be.sync();
        level.method_64310(pos, this, SINK_TICKS);
    }

    /** The corpse goes: its things fall to the floor, the ground takes the block back. */
    private static void gone(class_3218 level, class_2338 pos, CorpseBlockEntity be) {
        // Items spawn at the block centre, 0.2 above the floor, after unpack; then the block
        // entity is cleared, 20 particles from the ground block below are shown and the block is
        // removed.
        be.unpack(null);
        for (class_1799 st : be.everything()) {
            class_1264.method_5449(level,
                pos.method_10263() + 0.5, pos.method_10264() + 0.2, pos.method_10260() + 0.5, st);
        }
        be.clearAll();
        level.method_65096(new class_2388(
                class_2398.field_11217,
                level.method_8320(pos.method_10074())),
            pos.method_10263() + 0.5, pos.method_10264() + 0.1, pos.method_10260() + 0.5,
            20, 0.4, 0.05, 0.4, 0.02);
        level.method_8650(pos, false);
    }

    /** Searching a rotting body may make the player ill; fresh and bare bodies do not. */
    private static void sicken(class_2680 state, class_1657 player, class_5819 rnd) {
        // Nothing happens when sickness is off, for players with field_7477, or for bodies whose
        // cause keeps, FRESH bodies and bare stages.
        if (!RemainsConfig.sickness() || player.method_31549().field_7477) {
            return;
        }
        CorpseStage stage = state.method_11654(STAGE);
        CauseOfDeath cause = state.method_11654(CAUSE);
        if (cause.keeps() || stage == CorpseStage.FRESH || stage.bare()) {
            return;
        }
        // A BLOATED body gives a 35 percent chance of the first effect for 200 ticks, other stages
        // 20 percent, along with the sick hint; BLOATED also gives a separate 10 percent chance of
        // a second effect for 140 ticks.
        float base = stage == CorpseStage.BLOATED ? 0.35F : 0.2F;
        if (rnd.method_43057() < base) {
            player.method_6092(new class_1293(class_1294.field_5903, 200, 0));
            if (player instanceof class_3222 sp) {
                Hints.give(sp, "sick");
            }
        }
        if (stage == CorpseStage.BLOATED && rnd.method_43057() < 0.1F) {
            player.method_6092(new class_1293(class_1294.field_5916, 140, 0));
        }
    }

    /** The middle of the body, where particles come from. */
    public static class_243 middle(class_2680 state, class_2338 pos) {
        // Floor bodies take their middle 0.7 blocks behind the head direction and 0.15 up from
        // method_24955; wall bodies 0.4 and hung ones 0.9 below method_24953.
        class_2350 head = state.method_11654(field_11177);
        return switch (state.method_11654(MOUNT)) {
            case FLOOR -> class_243.method_24955(pos)
                .method_1031(-head.method_10148() * 0.7, 0.15, -head.method_10165() * 0.7);
            case WALL -> class_243.method_24953(pos).method_1031(0.0, -0.4, 0.0);
            case CEILING -> class_243.method_24953(pos).method_1031(0.0, -0.9, 0.0);
        };
    }

    /** Bare floor bodies now and then become sculked or overgrown, depending on ground and biome. */
    private static boolean overgrow(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
        // Only bare floor bodies whose cause is neither afterwards nor BURNT qualify, with a 1 in
        // 20 chance per call, and only while decay is on and the body is not preserved.
        CauseOfDeath cause = state.method_11654(CAUSE);
        if (!state.method_11654(STAGE).bare() || cause.afterwards() || cause == CauseOfDeath.BURNT
            || state.method_11654(MOUNT) != Mount.FLOOR || rnd.method_43048(20) != 0 || !RemainsConfig.decay()) {
            return false;
        }
        if (!(level.method_8321(pos) instanceof CorpseBlockEntity be) || be.preserved()) {
            return false;
        }
        class_2680 under = level.method_8320(pos.method_10074());
        class_6880<class_1959> biome = level.method_23753(pos);
        CauseOfDeath to = null;
        // The first matching rule wins: SCULKED for field_37568 below or the field_37543 biome,
        // then OVERGROWN for the listed blocks and biomes, or a 1 in 4 chance on field_10219 when
        // method_8311 holds above.
        if (under.method_27852(class_2246.field_37568) || biome.method_40225(class_1972.field_37543)) {
            to = CauseOfDeath.SCULKED;
        } else if (under.method_27852(class_2246.field_28681) || under.method_27852(class_2246.field_28680)
            || level.method_8320(pos).method_27852(class_2246.field_28680)
            || biome.method_40225(class_1972.field_29218) || biome.method_40220(class_6908.field_36516)
            || (under.method_27852(class_2246.field_10219) && level.method_8311(pos.method_10084()) && rnd.method_43048(4) == 0)) {
            to = CauseOfDeath.OVERGROWN;
        }
        if (to == null) {
            return false;
        }
        // A true result means the cause changed, and the caller ends its tick there.
        level.method_8652(pos, state.method_11657(CAUSE, to), 3);
        return true;
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 rnd) {
        CorpseStage stage = state.method_11654(STAGE);
        CauseOfDeath cause = state.method_11654(CAUSE);
        class_243 mid = middle(state, pos);
        // No flies on waxed bodies or bony mob kinds.
        boolean flies = !(level.method_8321(pos) instanceof CorpseBlockEntity be)
            || be.flies() && !be.waxed()
            && !(be.isMob() && MobCorpses.boneKind(be.mobKind()));
        // Flies also need client and config settings, Brutality.flies, a stage with flies, a cause
        // that does not keep and is not BURNT, and a dry block; they appear 1 in 2 for BLOATED and
        // 1 in 4 otherwise.
        if (RemainsClientConfig.flies() && !RemainsConfig.light() && Brutality.flies(level) && flies
            && stage.flies() && !cause.keeps() && !state.method_11654(WATERLOGGED)
            && cause != CauseOfDeath.BURNT && rnd.method_43048(stage == CorpseStage.BLOATED ? 2 : 4) == 0) {
            level.method_8406(RemainsParticles.FLY.get(),
                mid.field_1352 + (rnd.method_43058() - 0.5) * 0.9, mid.field_1351 + 0.2 + rnd.method_43058() * 0.5,
                mid.field_1350 + (rnd.method_43058() - 0.5) * 0.9, 0.0, 0.0, 0.0);
        }
        // The cause-specific particles are independent chances: burnt fresh bodies 1 in 5, frozen
        // 1 in 18, poisoned with flies 1 in 16, sculked 1 in 24, overgrown 1 in 30.
        if (cause == CauseOfDeath.BURNT && stage == CorpseStage.FRESH && rnd.method_43048(5) == 0) {
            level.method_8406(class_2398.field_11251,
                mid.field_1352 + (rnd.method_43058() - 0.5) * 0.6, mid.field_1351 + 0.2,
                mid.field_1350 + (rnd.method_43058() - 0.5) * 0.6, 0.0, 0.02, 0.0);
        }
        if (cause == CauseOfDeath.FROZEN && rnd.method_43048(18) == 0) {
            level.method_8406(class_2398.field_28013,
                mid.field_1352 + (rnd.method_43058() - 0.5) * 0.8, mid.field_1351 + 0.4,
                mid.field_1350 + (rnd.method_43058() - 0.5) * 0.8, 0.0, -0.01, 0.0);
        }
        if (cause == CauseOfDeath.POISONED && stage.flies() && rnd.method_43048(16) == 0) {
            level.method_8406(class_9381.method_58256(class_2398.field_11226, -9532886),
                mid.field_1352 + (rnd.method_43058() - 0.5) * 0.6, mid.field_1351 + 0.25,
                mid.field_1350 + (rnd.method_43058() - 0.5) * 0.6, 0.0, 0.0, 0.0);
        }
        if (cause == CauseOfDeath.SCULKED && rnd.method_43048(24) == 0) {
            // A quarter of sculked particles use the first type and the rest the second.
            level.method_8406(rnd.method_43048(4) == 0
                    ? class_2398.field_38002
                    : class_2398.field_38004,
                mid.field_1352 + (rnd.method_43058() - 0.5) * 0.8, mid.field_1351 + 0.25,
                mid.field_1350 + (rnd.method_43058() - 0.5) * 0.8, 0.0, 0.02, 0.0);
        }
        if (cause == CauseOfDeath.OVERGROWN && rnd.method_43048(30) == 0) {
            level.method_8406(class_2398.field_28803,
                mid.field_1352 + (rnd.method_43058() - 0.5) * 0.8, mid.field_1351 + 0.3,
                mid.field_1350 + (rnd.method_43058() - 0.5) * 0.8, 0.0, 0.0, 0.0);
        }
    }
}
