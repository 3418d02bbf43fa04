package dev.jonas.remains.chronicle;

import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsComponents;
import dev.jonas.remains.social.Quest;
import dev.jonas.remains.social.Social;
import dev.jonas.remains.social.Standing;
import dev.jonas.remains.story.Stories;
import dev.jonas.remains.world.RemainsStructures;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The Chronicle pointing the way. Two tasks, one lodestone: the next story leaf
 * — offered as a corpse carrying one more page — and what the reader owes the
 * world. Once he arrives near a leaf target, the page is written into a corpse there.
 */
public final class Guide {
    private Guide() {
    }

    /** Map-search radius for a structure goal. */
    private static final int SEARCH = 100;
    /** Distance walked from where a target was found before searching again. */
    private static final int RESEARCH = 640;
    /** Distance walked before searching again when no target was found. */
    private static final int RETRY = 192;
    /** Arrival radius (blocks, squared is what is compared). */
    private static final int ARRIVE = 40;

    /**
     * step is the "story#part" key searched for, from where the search ran, target the found spot
     * or null when none was found.
     */
    private record State(String step, ResourceKey<Level> dim, BlockPos from, @Nullable BlockPos target) {
    }

    /**
     * Kept in memory only, keyed by player; after a restart each reader's target is searched
     * again.
     */
    private static final Map<UUID, State> STATE = new ConcurrentHashMap<>();

    /** The next story leaf, or nothing once every story gathers. */
    public static Optional<Stories.Found> next(Progress progress) {
        // Stories.sequence order decides; the first leaf whose 1-based key is missing is next.
        for (var f : Stories.sequence()) {
            if (!progress.parts.contains(f.id() + "#" + (f.part() + 1))) {
                return Optional.of(f);
            }
        }
        return Optional.empty();
    }

    /** Where the story guide currently points this reader, if it is in his dimension. */
    public static @Nullable BlockPos storyTarget(ServerPlayer p) {
        State st = STATE.get(p.getUUID());
        // ResourceKeys are interned, so == compares dimensions. A target in another dimension is
        // not returned.
        return st != null && st.dim() == p.level().dimension() ? st.target() : null;
    }

    /** Forget where a reader was sent. */
    public static void reset(ServerPlayer p) {
        STATE.remove(p.getUUID());
    }

    /** Point the compass — at the current task, else at the next story leaf. */
    public static void tick(ServerPlayer p) {
        Progress progress = Chronicle.of(p);
        // No compass work before the reader has been handed the chronicle.
        if (!progress.book) {
            return;
        }
        ServerLevel level = p.serverLevel();
        var next = next(progress);
        // The step is "" once every leaf is gathered; any change of step forces a new search.
        String step = next.map(f -> f.id() + "#" + (f.part() + 1)).orElse("");
        State st = STATE.get(p.getUUID());
        boolean stale = st == null || !st.step().equals(step) || st.dim() != level.dimension();
        if (!stale) {
            // Search again once the reader has moved far from where the last search ran.
            double moved = Math.sqrt(st.from().distSqr(p.blockPosition()));
            // Distance is from where the search ran, not from the target. A failed search is
            // retried after 192 blocks, a found target after 640.
            stale = st.target() == null ? moved > RETRY : moved > RESEARCH;
        }
        if (stale) {
            // No next leaf means no search and a null target.
            BlockPos target = next.map(f -> find(level, p.blockPosition(), f.get().where())).orElse(null);
            st = new State(step, level.dimension(), p.blockPosition(), target);
            STATE.put(p.getUUID(), st);
        }
        // Duty points first — story waits, a deed does not.
        GlobalPos task = task(p);
        // A quest or seat overrides the story target; with neither, the lodestone is removed.
        stamp(p, task != null ? task : (st.target() == null ? null : GlobalPos.of(st.dim(), st.target())));
        // Page placement still runs while a task owns the compass.
        if (st.target() != null && next.isPresent()) {
            arrive(level, p, st.target(), next.get());
        }
    }

    /** Where the nearest such structure is, from here — or nothing, if none is found. */
    private static @Nullable BlockPos find(ServerLevel level, BlockPos from, String where) {
        try {
            // false: structures in already generated chunks are still returned. A thrown lookup
            // counts as no target, so the shorter retry distance applies.
            return level.findNearestMapStructure(RemainsStructures.where(where), from, SEARCH, false);
        } catch (RuntimeException e) {
            // a failed lookup must not take the whole tick down
            return null;
        }
    }

    /** What the chronicle asks of this reader, as a place — or nothing. */
    public static @Nullable GlobalPos task(ServerPlayer p) {
        var s = Social.of(p);
        String dim = p.level().dimension().location().toString();
        // A seat step wins over quests; the seat is taken to lie in the reader's current
        // dimension.
        if (s.step == Standing.Step.SEAT && s.seat != null) {
            return GlobalPos.of(p.level().dimension(), s.seat);
        }
        BlockPos best = null;
        double d = Double.MAX_VALUE;
        for (var q : s.quests) {
            // Quests of other dimensions, compared as id strings, and stage 2 quests are left out.
            if (!q.dim.equals(dim) || q.stage == 2) {
                continue;
            }
            // Stage 1, or a quest without a target, points home; otherwise at the target.
            BlockPos at = q.stage == 1 || q.target == null ? q.home : q.target;
            if (q.type == Quest.Type.SLAY && q.stage != 1) {
                // SLAY quests get no compass target until stage 1.
                continue;
            }
            // A main quest always wins; otherwise the nearest one.
            double dd = q.main ? -1 : at.distSqr(p.blockPosition());
            // Among several main quests the first listed keeps it, since -1 is not below -1; other
            // quests compare squared distances.
            if (dd < d) {
                d = dd;
                best = at;
            }
        }
        return best == null ? null : GlobalPos.of(p.level().dimension(), best);
    }

    /** Set — or, when there is nothing to ask, remove — the lodestone on every chronicle this reader carries. */
    private static void stamp(ServerPlayer p, @Nullable GlobalPos target) {
        var inv = p.getInventory();
        // Only the main inventory and the offhand are stamped.
        for (List<ItemStack> list : List.of(inv.items, inv.offhand)) {
            for (ItemStack st : list) {
                if (!st.is(RemainsBlocks.CHRONICLE.get())
                        || Objects.equals(st.get(RemainsComponents.TARGET.get()), target)) {
                    continue; // nothing to change
                }
                if (target == null) {
                    st.remove(RemainsComponents.TARGET.get());
                } else {
                    st.set(RemainsComponents.TARGET.get(), target);
                }
            }
        }
    }

    private static void arrive(ServerLevel level, ServerPlayer p, BlockPos target, Stories.Found f) {
        // Arrival is horizontal only; height is ignored. 40 blocks means dx² + dz² up to 1600.
        int dx = p.getBlockX() - target.getX(), dz = p.getBlockZ() - target.getZ();
        if (dx * dx + dz * dz > ARRIVE * (double) ARRIVE) {
            return;
        }
        // Searches the 3 by 3 chunks around the target's chunk, 48 blocks square.
        int cx = target.getX() >> 4, cz = target.getZ() >> 4;
        String id = f.id().toString();
        int part = f.part() + 1; // progress keys on 1-based parts
        // If a corpse nearby already carries this page there is nothing to do; otherwise the
        // page goes to the page-less corpse nearest the target, preferring ones this reader
        // has not searched.
        dev.jonas.remains.CorpseBlockEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) {
                    return; // try again once the chunks around the target are loaded
                }
                for (var be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof dev.jonas.remains.CorpseBlockEntity body)) {
                        continue;
                    }
                    if (body.hasPage()) {
                        // Matches on story id and 1-based part; any page-holding corpse is
                        // otherwise left as it is.
                        if (id.equals(body.pageStory()) && body.pagePart() == part) {
                            return;
                        }
                    } else {
                        // The million outweighs any distance within these chunks in a
                        // 384-block-tall world (31² + 31² + 383² is about 149,000), so an
                        // unsearched corpse wins whenever there is one.
                        double d = body.getBlockPos().distSqr(target)
                                + (body.searchedBy(p.getUUID()) ? 1_000_000 : 0);
                        if (d < bestD) {
                            bestD = d;
                            best = body;
                        }
                    }
                }
            }
        }
        RandomSource rnd = level.getRandom();
        // An existing page-less corpse gets the page; otherwise a fresh bones corpse is placed,
        // and the page is written only if placement succeeded.
        if (best != null) {
            Stories.write(level, best.getBlockPos(), f, rnd);
            return;
        }
        BlockPos spot = spot(level, target, rnd, f.get().where());
        if (spot != null
                && dev.jonas.remains.Corpses.place(level, spot, Direction.from2DDataValue(rnd.nextInt(4)),
                        dev.jonas.remains.CorpseStage.BONES, dev.jonas.remains.CauseOfDeath.UNKNOWN,
                        dev.jonas.remains.Mount.FLOOR, rnd, null)) {
            Stories.write(level, spot, f, rnd);
        }
    }

    /** Leaf locations whose bodies are placed underground rather than on the surface. */
    private static final java.util.Set<String> DEEP = java.util.Set.of("mine", "cave", "deep_dark");

    private static @Nullable BlockPos spot(ServerLevel level, BlockPos target, RandomSource rnd, String where) {
        boolean deep = DEEP.contains(where);
        // Up to 64 random columns within ±8 blocks of the target (nextInt(17) - 8 is -8 to 8);
        // null if none fits.
        for (int t = 0; t < 64; t++) {
            int x = target.getX() + rnd.nextInt(17) - 8, z = target.getZ() + rnd.nextInt(17) - 8;
            if (!deep) {
                // The heightmap position is the first free block above ground, leaves not
                // counting, so bodies are not set on canopies.
                BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                if (fits(level, top)) {
                    return top;
                }
            } else {
                // Scan downward from below sea level for a spot with no view of the sky.
                int lo = level.getMinBuildHeight() + 6;
                // With min height -64 and sea level 63, lo is -58 and hi is 40, scanning y 40 down
                // to -57. When hi is not above lo, nothing is tried.
                int hi = Math.min(level.getSeaLevel() - 8, 40);
                for (int y = hi; y > lo; y--) {
                    BlockPos at = new BlockPos(x, y, z);
                    if (fits(level, at) && !level.canSeeSky(at)) {
                        return at;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A body fits where the block is replaceable and not liquid, the block below has a sturdy top
     * and is not water, and the block above is air: two free blocks over solid ground.
     */
    private static boolean fits(ServerLevel level, BlockPos at) {
        BlockState here = level.getBlockState(at), below = level.getBlockState(at.below());
        return (here.isAir() || here.canBeReplaced()) && !here.liquid()
                && below.isFaceSturdy(level, at.below(), Direction.UP) && !below.is(Blocks.WATER)
                && level.getBlockState(at.above()).isAir();
    }
}
