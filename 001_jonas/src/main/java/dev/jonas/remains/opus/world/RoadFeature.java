/*
 * Carves road networks into overworld terrain during world generation, one chunk at a time. It
 * skips chunks whose surface-structure references are non-empty and chunks with no nearby edges.
 * For each column it finds the nearest live spine sample and builds by that sample's mode: paving
 * and shoulder blending on ground, a deck with rails and piers on bridges, or a lined passage in
 * tunnels. After the columns, it adds roadside posts and tries one signpost per edge end node.
 * Walls and rails placed along the way go into a shared joins list, and their shapes are
 * recomputed only after every block is down. Material choices come from seeded hashes of world
 * coordinates.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.world.Roads.Edge;
import dev.jonas.remains.opus.world.Roads.Net;
import dev.jonas.remains.opus.world.Roads.Node;
import dev.jonas.remains.opus.world.Roads.Style;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Builds the {@link Roads} network into the terrain chunk by chunk: paved
 * surfaces with kerbs and blended shoulders, slabs for half-block heights,
 * bridges, tunnels, lamps, gate posts, milestones and junction signposts.
 * Joined walls and rails have their shapes updated at the end.
 */
public class RoadFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Takes no configuration: every input comes from the road network held by Roads and from the
     * world seed.
     */
    public RoadFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /**
     * Farthest distance past the road's edge, in blocks, at which a column is still changed;
     * shoulder also divides by it, so the blend factor runs from 0 at the road edge to 1 at the
     * outer rim.
     */
    private static final float SHOULDER = 2.5f;

    /** A surface material with its half-block partner slab and pick weight. */
    private record Mat(Block full, Block slab, int weight) {}

    /** Road and kerb materials of one style. */
    private record Palette(Mat[] road, Mat[] kerb) {}

    private static Mat m(Block full, Block slab, int w) {
        return new Mat(full, slab, w);
    }

    /**
     * Surface palettes by biome style; ROYAL replaces the style palette wherever a sample's royal
     * flag is set, and a null kerb array (FOREST) means no kerb band is laid.
     */
    private static final java.util.Map<Style, Palette> PALETTES = new java.util.EnumMap<>(Style.class);
    /**
     * Road weights sum to 100, so each weight is a percentage; the single smooth stone entry makes
     * the royal kerb uniform.
     */
    private static final Palette ROYAL = new Palette(new Mat[]{
            m(Blocks.STONE_BRICKS, Blocks.STONE_BRICK_SLAB, 40),
            m(Blocks.POLISHED_ANDESITE, Blocks.POLISHED_ANDESITE_SLAB, 25),
            m(Blocks.ANDESITE, Blocks.ANDESITE_SLAB, 13),
            m(Blocks.CRACKED_STONE_BRICKS, Blocks.STONE_BRICK_SLAB, 12),
            m(Blocks.MOSSY_STONE_BRICKS, Blocks.MOSSY_STONE_BRICK_SLAB, 10)},
            new Mat[]{m(Blocks.SMOOTH_STONE, Blocks.SMOOTH_STONE_SLAB, 1)});

    static {
        // One kerb set shared by the TEMPERATE, SNOW and STONE palettes.
        Mat[] stoneKerb = {
                m(Blocks.STONE_BRICKS, Blocks.STONE_BRICK_SLAB, 60),
                m(Blocks.CRACKED_STONE_BRICKS, Blocks.STONE_BRICK_SLAB, 20),
                m(Blocks.MOSSY_STONE_BRICKS, Blocks.MOSSY_STONE_BRICK_SLAB, 20)};
        // Loose materials with no slab of their own, such as dirt path or gravel, borrow a stone
        // slab for half-block steps.
        PALETTES.put(Style.TEMPERATE, new Palette(new Mat[]{
                m(Blocks.COBBLESTONE, Blocks.COBBLESTONE_SLAB, 30),
                m(Blocks.DIRT_PATH, Blocks.COBBLESTONE_SLAB, 24),
                m(Blocks.ANDESITE, Blocks.ANDESITE_SLAB, 14),
                m(Blocks.GRAVEL, Blocks.COBBLESTONE_SLAB, 12),
                m(Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_COBBLESTONE_SLAB, 10),
                m(Blocks.COARSE_DIRT, Blocks.COBBLESTONE_SLAB, 6),
                m(Blocks.STONE, Blocks.STONE_SLAB, 4)}, stoneKerb));
        PALETTES.put(Style.FOREST, new Palette(new Mat[]{
                m(Blocks.DIRT_PATH, Blocks.MOSSY_COBBLESTONE_SLAB, 40),
                m(Blocks.COARSE_DIRT, Blocks.COBBLESTONE_SLAB, 22),
                m(Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_COBBLESTONE_SLAB, 14),
                m(Blocks.GRAVEL, Blocks.COBBLESTONE_SLAB, 10),
                m(Blocks.COBBLESTONE, Blocks.COBBLESTONE_SLAB, 8),
                m(Blocks.ROOTED_DIRT, Blocks.MOSSY_COBBLESTONE_SLAB, 6)}, null));
        PALETTES.put(Style.DESERT, new Palette(new Mat[]{
                m(Blocks.SANDSTONE, Blocks.SANDSTONE_SLAB, 35),
                m(Blocks.SMOOTH_SANDSTONE, Blocks.SMOOTH_SANDSTONE_SLAB, 35),
                m(Blocks.CUT_SANDSTONE, Blocks.CUT_SANDSTONE_SLAB, 20),
                m(Blocks.SAND, Blocks.SANDSTONE_SLAB, 10)},
                new Mat[]{m(Blocks.CUT_SANDSTONE, Blocks.CUT_SANDSTONE_SLAB, 80),
                        m(Blocks.CHISELED_SANDSTONE, Blocks.SANDSTONE_SLAB, 20)}));
        PALETTES.put(Style.BADLANDS, new Palette(new Mat[]{
                m(Blocks.RED_SANDSTONE, Blocks.RED_SANDSTONE_SLAB, 35),
                m(Blocks.SMOOTH_RED_SANDSTONE, Blocks.SMOOTH_RED_SANDSTONE_SLAB, 35),
                m(Blocks.CUT_RED_SANDSTONE, Blocks.CUT_RED_SANDSTONE_SLAB, 20),
                m(Blocks.COARSE_DIRT, Blocks.RED_SANDSTONE_SLAB, 10)},
                new Mat[]{m(Blocks.CUT_RED_SANDSTONE, Blocks.CUT_RED_SANDSTONE_SLAB, 80),
                        m(Blocks.CHISELED_RED_SANDSTONE, Blocks.RED_SANDSTONE_SLAB, 20)}));
        PALETTES.put(Style.SNOW, new Palette(new Mat[]{
                m(Blocks.COBBLESTONE, Blocks.COBBLESTONE_SLAB, 30),
                m(Blocks.STONE_BRICKS, Blocks.STONE_BRICK_SLAB, 25),
                m(Blocks.ANDESITE, Blocks.ANDESITE_SLAB, 15),
                m(Blocks.GRAVEL, Blocks.COBBLESTONE_SLAB, 15),
                m(Blocks.DIORITE, Blocks.DIORITE_SLAB, 15)}, stoneKerb));
        PALETTES.put(Style.STONE, new Palette(new Mat[]{
                m(Blocks.STONE, Blocks.STONE_SLAB, 25),
                m(Blocks.ANDESITE, Blocks.ANDESITE_SLAB, 20),
                m(Blocks.COBBLESTONE, Blocks.COBBLESTONE_SLAB, 20),
                m(Blocks.STONE_BRICKS, Blocks.STONE_BRICK_SLAB, 20),
                m(Blocks.TUFF, Blocks.TUFF_SLAB, 15)}, stoneKerb));
        PALETTES.put(Style.SWAMP, new Palette(new Mat[]{
                m(Blocks.PACKED_MUD, Blocks.MUD_BRICK_SLAB, 40),
                m(Blocks.MUD_BRICKS, Blocks.MUD_BRICK_SLAB, 30),
                m(Blocks.COARSE_DIRT, Blocks.MUD_BRICK_SLAB, 15),
                m(Blocks.DIRT_PATH, Blocks.MUD_BRICK_SLAB, 15)},
                new Mat[]{m(Blocks.MUD_BRICKS, Blocks.MUD_BRICK_SLAB, 1)}));
        PALETTES.put(Style.JUNGLE, new Palette(new Mat[]{
                m(Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_COBBLESTONE_SLAB, 30),
                m(Blocks.MOSSY_STONE_BRICKS, Blocks.MOSSY_STONE_BRICK_SLAB, 25),
                m(Blocks.DIRT_PATH, Blocks.MOSSY_COBBLESTONE_SLAB, 25),
                m(Blocks.COBBLESTONE, Blocks.COBBLESTONE_SLAB, 10),
                m(Blocks.COARSE_DIRT, Blocks.MOSSY_COBBLESTONE_SLAB, 10)},
                new Mat[]{m(Blocks.MOSSY_STONE_BRICKS, Blocks.MOSSY_STONE_BRICK_SLAB, 1)}));
        PALETTES.put(Style.SAVANNA, new Palette(new Mat[]{
                m(Blocks.COARSE_DIRT, Blocks.MUD_BRICK_SLAB, 35),
                m(Blocks.DIRT_PATH, Blocks.MUD_BRICK_SLAB, 25),
                m(Blocks.PACKED_MUD, Blocks.MUD_BRICK_SLAB, 25),
                m(Blocks.MUD_BRICKS, Blocks.MUD_BRICK_SLAB, 15)},
                new Mat[]{m(Blocks.MUD_BRICKS, Blocks.MUD_BRICK_SLAB, 1)}));
    }

    /** Bridge material set: deck, half deck, railing, pier, beam. */
    private record Span(BlockState deck, BlockState slab, BlockState rail, BlockState pier, Block beam) {}

    /**
     * Masonry bridge sets; span picks one of these when the sample is flagged stone.
     */
    private static final Span STONE = new Span(Blocks.STONE_BRICKS.defaultBlockState(),
            Blocks.STONE_BRICK_SLAB.defaultBlockState(), Blocks.STONE_BRICK_WALL.defaultBlockState(),
            Blocks.STONE_BRICKS.defaultBlockState(), Blocks.STONE_BRICKS);
    private static final Span SANDSTONE = new Span(Blocks.SMOOTH_SANDSTONE.defaultBlockState(),
            Blocks.SMOOTH_SANDSTONE_SLAB.defaultBlockState(), Blocks.SANDSTONE_WALL.defaultBlockState(),
            Blocks.CUT_SANDSTONE.defaultBlockState(), Blocks.CUT_SANDSTONE);
    private static final Span RED_SANDSTONE = new Span(Blocks.SMOOTH_RED_SANDSTONE.defaultBlockState(),
            Blocks.SMOOTH_RED_SANDSTONE_SLAB.defaultBlockState(), Blocks.RED_SANDSTONE_WALL.defaultBlockState(),
            Blocks.CUT_RED_SANDSTONE.defaultBlockState(), Blocks.CUT_RED_SANDSTONE);

    /**
     * Planks make the deck, the matching slab the half deck, the fence the railing, the log the
     * piers, and the stripped log the cross beam.
     */
    private static Span wood(Block planks, Block slab, Block fence, Block log, Block stripped) {
        return new Span(planks.defaultBlockState(), slab.defaultBlockState(), fence.defaultBlockState(),
                log.defaultBlockState(), stripped);
    }

    private static final Span OAK = wood(Blocks.OAK_PLANKS, Blocks.OAK_SLAB, Blocks.OAK_FENCE,
            Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG);
    private static final Span SPRUCE = wood(Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_SLAB, Blocks.SPRUCE_FENCE,
            Blocks.SPRUCE_LOG, Blocks.STRIPPED_SPRUCE_LOG);
    private static final Span MANGROVE = wood(Blocks.MANGROVE_PLANKS, Blocks.MANGROVE_SLAB, Blocks.MANGROVE_FENCE,
            Blocks.MANGROVE_LOG, Blocks.STRIPPED_MANGROVE_LOG);
    private static final Span JUNGLE = wood(Blocks.JUNGLE_PLANKS, Blocks.JUNGLE_SLAB, Blocks.JUNGLE_FENCE,
            Blocks.JUNGLE_LOG, Blocks.STRIPPED_JUNGLE_LOG);
    private static final Span ACACIA = wood(Blocks.ACACIA_PLANKS, Blocks.ACACIA_SLAB, Blocks.ACACIA_FENCE,
            Blocks.ACACIA_LOG, Blocks.STRIPPED_ACACIA_LOG);

    /**
     * Stone samples get sandstone or red sandstone in DESERT and BADLANDS and stone bricks
     * elsewhere; wooden samples pick a wood by style, and TEMPERATE, DESERT and BADLANDS fall
     * through to oak.
     */
    private static Span span(Edge e, int k) {
        Style st = e.style[k];
        if (e.stone[k]) return st == Style.DESERT ? SANDSTONE
                : st == Style.BADLANDS ? RED_SANDSTONE : STONE;
        return switch (st) {
            case FOREST, SNOW, STONE -> SPRUCE;
            case SWAMP -> MANGROVE;
            case JUNGLE -> JUNGLE;
            case SAVANNA -> ACACIA;
            default -> OAK;
        };
    }

    /** Jittered tunnel-wall lining for the biome's host rock. */
    private static BlockState lining(Style st, int roll) {
        // In sandstone styles, one roll in five gives the cut variant; otherwise roll % 10 splits
        // 60/20/20, so roll 17 gives 7 and cracked stone bricks.
        if (st == Style.DESERT)
            return (roll % 5 == 0 ? Blocks.CUT_SANDSTONE : Blocks.SANDSTONE).defaultBlockState();
        if (st == Style.BADLANDS)
            return (roll % 5 == 0 ? Blocks.CUT_RED_SANDSTONE : Blocks.RED_SANDSTONE).defaultBlockState();
        int r = roll % 10;
        return (r < 6 ? Blocks.STONE_BRICKS : r < 8 ? Blocks.CRACKED_STONE_BRICKS : Blocks.MOSSY_STONE_BRICKS)
                .defaultBlockState();
    }

    /**
     * Post base wall for gate and lamp posts, matched to the style's stone.
     */
    private static Block wall(Style st) {
        return switch (st) {
            case FOREST, JUNGLE -> Blocks.MOSSY_STONE_BRICK_WALL;
            case SWAMP, SAVANNA -> Blocks.MUD_BRICK_WALL;
            case DESERT -> Blocks.SANDSTONE_WALL;
            case BADLANDS -> Blocks.RED_SANDSTONE_WALL;
            default -> Blocks.STONE_BRICK_WALL;
        };
    }

    /**
     * Fence used for the shaft of gate and lamp posts above the wall base.
     */
    private static Block fence(Style st) {
        return switch (st) {
            case SWAMP -> Blocks.MANGROVE_FENCE;
            case JUNGLE -> Blocks.JUNGLE_FENCE;
            case SAVANNA, DESERT, BADLANDS -> Blocks.ACACIA_FENCE;
            case TEMPERATE -> Blocks.DARK_OAK_FENCE;
            default -> Blocks.SPRUCE_FENCE;
        };
    }

    /**
     * Block standing alone as a milestone far from places.
     */
    private static Block milestone(Style st) {
        return switch (st) {
            case DESERT -> Blocks.CHISELED_SANDSTONE;
            case BADLANDS -> Blocks.CHISELED_RED_SANDSTONE;
            default -> Blocks.CHISELED_STONE_BRICKS;
        };
    }

    /** Nearest live spine sample to a point: the edge, its sample, the
     *  distance to it, and that distance minus the road's half width. */
    private record Hit(Edge e, int k, float d, float inside) {}

    /**
     * Each edge is first rejected by its bounding box widened by reach, then each live sample by
     * an 8 + reach square. The closest sample per edge wins by squared distance, and edges compete
     * on inside, not raw distance: at 3 blocks from a half-width-2 spine (inside 1) and 4 from a
     * half-width-4 spine (inside 0), the wider road wins. Returns null when no live sample passes
     * the filters.
     */
    private static Hit nearest(List<Edge> edges, float cx, float cz, float reach) {
        Hit best = null;
        for (Edge e : edges) {
            if (cx < e.minX - reach || cx > e.maxX + reach
                    || cz < e.minZ - reach || cz > e.maxZ + reach) continue;
            int bk = -1;
            float bd = Float.MAX_VALUE;
            for (int k = 0; k < e.n; k++) {
                if (!e.live[k]) continue;
                float dx = e.x[k] - cx;
                float dz = e.z[k] - cz;
                if (dx > 8 + reach || dx < -8 - reach
                        || dz > 8 + reach || dz < -8 - reach) continue;
                float d = dx * dx + dz * dz;
                if (d < bd) {
                    bd = d;
                    bk = k;
                }
            }
            // No live sample of this edge lies within the square around the point.
            if (bk < 0) continue;
            float d = (float) Math.sqrt(bd);
            float inside = d - e.hw[bk];
            if (best == null || inside < best.inside()) best = new Hit(e, bk, d, inside);
        }
        return best;
    }

    /**
     * Runs once per chunk; returns false when nothing was built, so the furnishing, signpost and
     * join passes only run after at least one column was changed.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        // Roads exist only in the overworld, and only once Roads holds a network for this level.
        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        Net net = Roads.net(level.getLevel());
        if (net == null) return false;
        ChunkPos cp = new ChunkPos(ctx.origin());
        // Skip chunks that reference any surface structure.
        if (crowded(level, cp)) return false;
        List<Edge> edges = net.near(cp);
        if (edges.isEmpty()) return false;
        List<Node> nodes = net.nodesNear(cp);
        long seed = level.getSeed();
        // Walls and rails collected by every pass below, reshaped together at the very end.
        List<BlockPos> joins = new ArrayList<>();
        boolean any = false;
        int x0 = cp.getMinBlockX(), z0 = cp.getMinBlockZ();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (int x = x0; x < x0 + 16; x++) for (int z = z0; z < z0 + 16; z++) {
            // Distances are measured from the column centre, hence the 0.5 offsets.
            Hit h = nearest(edges, x + 0.5f, z + 0.5f, 0);
            if (h == null || h.inside() > SHOULDER) continue;
            if (inPlace(nodes, x, z, 1)) continue; // leave the place's own area alone
            any = true;
            Edge e = h.e();
            int k = h.k();
            // Spine height is kept to half blocks: s = 64.3 doubles to 128.6, rounds to 129,
            // giving y = 64 with a half step, while s = 64.8 gives 130, so y = 65 and no slab. The
            // walking surface is y, or y + 0.5 when half.
            int doubled = Math.round(e.s[k] * 2f);
            int y = doubled >> 1;
            boolean half = (doubled & 1) == 1;
            // Mode 1 builds a bridge and 2 a tunnel; any other value is treated as ground road.
            switch (e.mode[k]) {
                case 1 -> bridge(level, p, x, z, y, half, e, k, h, joins);
                case 2 -> tunnel(level, seed, p, x, z, y, half, e, k, h);
                default -> {
                    if (h.inside() <= 0) {
                        pave(level, seed, p, x, z, y, half, e, k, h);
                        // With a half step the slab fills y, so clearing starts one block higher.
                        clearAbove(level, p, x, z, half ? y + 1 : y, y + 5);
                    } else shoulder(level, p, x, z, doubled / 2f, h.inside(), e.style[k]);
                }
            }
        }
        // Nothing built here, so posts and signs are not attempted either.
        if (!any) return false;

        furnish(level, seed, cp, edges, nodes, joins);
        // One signpost attempt per edge end node.
        java.util.Set<Long> posts = new java.util.HashSet<>();
        for (Edge e : edges) for (Node n : new Node[]{e.a, e.b}) {
            // Packs the node's grid i into the high 32 bits and j into the low 32, so a node
            // shared by several edges is tried once per chunk.
            if (posts.add(((long) n.i() << 32) ^ (n.j() & 0xffffffffL)))
                signpost(level, net, cp, n, joins);
        }
        // Update the shapes of placed walls and rails to their neighbours.
        for (BlockPos j : joins) {
            // Shapes are computed only now, so each wall or rail sees every block placed in this
            // chunk, whichever order they were set in.
            BlockState s = level.getBlockState(j);
            BlockState joined = Block.updateFromNeighbourShapes(s, level, j);
            if (joined != s) level.setBlock(j, joined, Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /**
     * True when any structure whose generation step is SURFACE_STRUCTURES has a non-empty
     * reference in this chunk.
     */
    private static boolean crowded(WorldGenLevel level, ChunkPos cp) {
        for (var r : level.getChunk(cp.x, cp.z).getAllReferences().entrySet()) {
            if (r.getValue().isEmpty()) continue;
            if (r.getKey().step() == GenerationStep.Decoration.SURFACE_STRUCTURES) return true;
        }
        return false;
    }

    /**
     * A node with positive avoid marks a place; margin shrinks the radius when positive and widens
     * it when negative, so with avoid 10 paving stops inside 9 blocks while posts keep out to 11.
     */
    private static boolean inPlace(List<Node> nodes, int x, int z, int margin) {
        for (Node n : nodes) {
            if (n.avoid() > 0 && Roads.dist(x + 0.5f, z + 0.5f, n.x(), n.z()) < n.avoid() - margin) return true;
        }
        return false;
    }

    // ---- placement helpers

    private static void set(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int y, int z, BlockState s) {
        // Mutates the shared cursor p, so callers must not rely on p's earlier position after
        // calling this.
        level.setBlock(p.set(x, y, z), s, Block.UPDATE_CLIENTS);
    }

    /**
     * Leaves and logs block motion but are not treated as ground, so tree canopies never count as
     * the surface.
     */
    private static boolean ground(BlockState s) {
        return s.blocksMotion() && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS);
    }

    /** Height just above the first ground block found scanning down from `from`. */
    private static int groundAt(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int z, int from) {
        // Scans at most 64 blocks and stops above the minimum build height; when nothing is found
        // it returns from - 64.
        for (int y = from; y > from - 64 && y > level.getMinBuildHeight(); y--)
            if (ground(level.getBlockState(p.set(x, y, z)))) return y + 1;
        return from - 64;
    }

    /** Clear everything from `from` up to the headroom `to` (or further up to
     *  the ground above, at most 14 blocks), then any tree trunk above that,
     *  and a replaceable non-water block resting on top. */
    private static void clearAbove(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int z, int from, int to) {
        // Scanning down from 12 above the headroom finds an overhead hill if there is one, else
        // the road surface itself. For y = 64 and a plain step, pavement at 63 gives g = 64 and
        // top = 69, so 64 to 68 are cleared; a hill topping out at 74 gives g = 75 and top = 76,
        // capped at from + 14.
        int g = groundAt(level, p, x, z, to + 12);
        int top = Math.min(Math.max(to, g + 1), from + 14);
        for (int y = from; y < top; y++) {
            BlockState s = level.getBlockState(p.set(x, y, z));
            if (s.isAir()) continue;
            set(level, p, x, y, z, Blocks.AIR.defaultBlockState());
        }
        for (int y = top; y < top + 32; y++) { // walk canopy trunks out of the throat
            if (!level.getBlockState(p.set(x, y, z)).is(BlockTags.LOGS)) break;
            set(level, p, x, y, z, Blocks.AIR.defaultBlockState());
        }
        // Removes a lone replaceable block left on top of the cut, but never water.
        BlockState over = level.getBlockState(p.set(x, top, z));
        if (!over.isAir() && over.canBeReplaced() && !over.getFluidState().is(FluidTags.WATER))
            set(level, p, x, top, z, Blocks.AIR.defaultBlockState());
    }

    /** Stable patch noise blended with per-column jitter, so bands read as
     *  worn patches rather than striping. */
    private static Mat pick(Mat[] mats, long seed, int x, int z, int salt) {
        // The coarse hash is shared by a 3 by 3 block cell; when it falls below 60 on the percent
        // scale it is used for the whole cell, making patches, otherwise a per-column hash with a
        // separate salt adds speckle.
        int coarse = Roads.hash(seed, Math.floorDiv(x, 3), Math.floorDiv(z, 3), salt);
        int roll = coarse % 100 < 60 ? coarse : Roads.hash(seed, x, z, salt + 1);
        // Weighted choice: with ROYAL's weights and r = 50, subtracting 40 leaves 10, subtracting
        // 25 goes negative, so polished andesite is chosen.
        int total = 0;
        for (Mat m : mats) total += m.weight();
        int r = roll % total;
        for (Mat m : mats) {
            r -= m.weight();
            if (r < 0) return m;
        }
        return mats[0];
    }

    private static void pave(WorldGenLevel level, long seed, BlockPos.MutableBlockPos p, int x, int z, int y,
                             boolean half, Edge e, int k, Hit h) {
        // Royal samples take the royal palette whatever their style.
        Palette pal = e.royal[k] ? ROYAL : PALETTES.get(e.style[k]);
        // The kerb is the outermost block of paving (inside above -1), only when the palette has
        // one and the half width is at least 2, so narrow roads are paved edge to edge; different
        // salts keep kerb and road picks independent.
        boolean kerb = pal.kerb() != null && h.inside() > -1f && e.hw[k] >= 2f;
        Mat m = kerb ? pick(pal.kerb(), seed, x, z, 31) : pick(pal.road(), seed, x, z, 37);
        BlockState full = m.full().defaultBlockState();
        // Under a half-block step, loose surfaces are replaced by a stone base.
        BlockState under = e.style[k] == Style.DESERT ? Blocks.SANDSTONE.defaultBlockState()
                : e.style[k] == Style.BADLANDS ? Blocks.RED_SANDSTONE.defaultBlockState()
                : Blocks.COBBLESTONE.defaultBlockState();
        // With a half step the slab sits at y over a full block; otherwise the surface block is at
        // y - 1, and the walking height is y in both cases.
        if (half) {
            set(level, p, x, y, z, m.slab().defaultBlockState());
            set(level, p, x, y - 1, z, full.is(Blocks.SAND) || full.is(Blocks.GRAVEL) || full.is(Blocks.DIRT_PATH)
                    ? under : full);
        } else set(level, p, x, y - 1, z, full);
        // Fills from under the surface block downward so the road does not rest on air or loose
        // sand.
        fill(level, p, x, z, y - 2, e.style[k]);
    }

    /**
     * Writes earth downward for at most 12 blocks, stopping at the first ground block that is not
     * sand, gravel or red sand, so loose material under a road is replaced rather than left to
     * fall.
     */
    private static void fill(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int z, int from, Style st) {
        BlockState earth = (st == Style.DESERT ? Blocks.SANDSTONE
                : st == Style.BADLANDS ? Blocks.TERRACOTTA
                : st == Style.STONE || st == Style.SNOW ? Blocks.STONE : Blocks.DIRT).defaultBlockState();
        for (int y = from; y > from - 12; y--) {
            BlockState s = level.getBlockState(p.set(x, y, z));
            if (ground(s) && !s.is(Blocks.SAND) && !s.is(Blocks.GRAVEL) && !s.is(Blocks.RED_SAND)) return;
            set(level, p, x, y, z, earth);
        }
    }

    /** Blend the ground beside the road from the road height back to the
     *  natural ground across the shoulder: fill up where the ground is lower,
     *  cut down where it is higher. Differences above 6 blocks are left. */
    private static void shoulder(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int z,
                                 float walk, float out, Style st) {
        // Natural ground height is found by scanning from 14 above the road height down.
        int g = groundAt(level, p, x, z, (int) walk + 14);
        if (level.getFluidState(p.set(x, g, z)).is(FluidTags.WATER)) return; // banks stop at shore
        // Blend factor: a column 1.25 past the edge has t = 0.5, so with road height 64 and ground
        // 68 the target is 66.
        float t = out / SHOULDER;
        int target = Math.round(walk + (g - walk) * t);
        // Equal heights need no work, and gaps over 6 blocks are kept as cliffs or drops.
        if (target == g || Math.abs(target - g) > 6) return;
        BlockState top = level.getBlockState(p.set(x, g - 1, z));
        // A surface that is not a full block, or a log, is replaced by the style's natural ground.
        if (!top.isCollisionShapeFullBlock(level, p) || top.is(BlockTags.LOGS)) top = natural(st);
        // Grass, podzol and mycelium go only on the new top; the body beneath is dirt.
        BlockState earth = top.is(Blocks.GRASS_BLOCK) || top.is(Blocks.PODZOL) || top.is(Blocks.MYCELIUM)
                ? Blocks.DIRT.defaultBlockState() : top;
        // Fill example: road 70, ground 66, t = 0.5 gives target 68, so 65 and 66 become earth and
        // 67 the surface block.
        if (target > g) {
            // Fill: raise the ground to the target, clear plants above.
            for (int y = g - 1; y < target - 1; y++) set(level, p, x, y, z, earth);
            set(level, p, x, target - 1, z, top);
            for (int y = target; y < target + 2; y++) {
                BlockState s = level.getBlockState(p.set(x, y, z));
                if (!s.isAir() && s.canBeReplaced()) set(level, p, x, y, z, Blocks.AIR.defaultBlockState());
            }
        } else {
            // Cut: remove the ground down to the target and resurface it.
            for (int y = target; y < g + 2; y++) {
                BlockState s = level.getBlockState(p.set(x, y, z));
                // Below the old ground every block goes; at and above it only replaceable blocks
                // such as plants are removed.
                if (!s.isAir() && (y < g || s.canBeReplaced()))
                    set(level, p, x, y, z, Blocks.AIR.defaultBlockState());
            }
            set(level, p, x, target - 1, z, top);
        }
    }

    private static BlockState natural(Style st) {
        return (st == Style.DESERT ? Blocks.SAND
                : st == Style.BADLANDS ? Blocks.RED_SAND
                : st == Style.STONE ? Blocks.STONE
                : st == Style.SNOW ? Blocks.SNOW_BLOCK : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    /** Horizontal axis across the road at sample k. */
    private static Direction.Axis across(Edge e, int k) {
        // Uses the neighbours on either side, clamped at the ends; a spine that runs mostly along
        // X makes Z the axis across it.
        int a = Math.max(0, k - 1), b = Math.min(e.n - 1, k + 1);
        return Math.abs(e.x[b] - e.x[a]) >= Math.abs(e.z[b] - e.z[a])
                ? Direction.Axis.Z : Direction.Axis.X;
    }

    private static void bridge(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int z, int y,
                               boolean half, Edge e, int k, Hit h, List<BlockPos> joins) {
        // Piers and beams fall on every eighth sample. Inside at most 0 is deck, 0 to 1 is the
        // railed edge, and columns beyond that up to the shoulder get no blocks.
        Span sp = span(e, k);
        boolean pier = k % 8 == 4;
        if (h.inside() <= 0) {
            // The deck, with headroom above and a cross beam under it at pier
            // samples where nothing solid is below.
            set(level, p, x, y - 1, z, sp.deck());
            // The half-deck slab sits on top of the full deck block.
            if (half) set(level, p, x, y, z, sp.slab());
            clearAbove(level, p, x, z, half ? y + 1 : y, y + 5);
            // A beam is set only where the space under the deck is not ground, oriented across the
            // road when the block has an axis.
            if (pier) {
                BlockState below = level.getBlockState(p.set(x, y - 2, z));
                if (!ground(below)) {
                    BlockState beam = sp.beam().defaultBlockState();
                    if (beam.hasProperty(RotatedPillarBlock.AXIS))
                        beam = beam.setValue(RotatedPillarBlock.AXIS, across(e, k));
                    set(level, p, x, y - 2, z, beam);
                }
            }
        } else if (h.inside() <= 1) {
            set(level, p, x, y - 1, z, sp.deck());
            set(level, p, x, y, z, sp.rail());
            joins.add(new BlockPos(x, y, z)); // rail shapes are updated at the end
            clearAbove(level, p, x, z, y + 1, y + 4); // headroom above the rail
            // Standing lanterns top the rail every 16 samples.
            if (k % 16 == 4)
                set(level, p, x, y + 1, z, Blocks.LANTERN.defaultBlockState()
                        .setValue(LanternBlock.HANGING, false));
            if (pier) {
                // Piers down to solid ground, at most 64 blocks.
                for (int yy = y - 2; yy > y - 66 && yy > level.getMinBuildHeight(); yy--) {
                    BlockState s = level.getBlockState(p.set(x, yy, z));
                    if (ground(s)) break;
                    set(level, p, x, yy, z, sp.pier());
                }
            }
        }
    }

    private static void tunnel(WorldGenLevel level, long seed, BlockPos.MutableBlockPos p, int x, int z, int y,
                               boolean half, Edge e, int k, Hit h) {
        // Headroom is four blocks above the floor, one more when the floor is a slab.
        int ceil = y + 4 + (half ? 1 : 0);
        // One roll per column keeps the ceiling lining steady for a given seed.
        int roll = Roads.hash(seed, x, z, 53);
        if (h.inside() <= 0) {
            pave(level, seed, p, x, z, y, half, e, k, h);
            for (int yy = half ? y + 1 : y; yy < ceil; yy++)
                set(level, p, x, yy, z, Blocks.AIR.defaultBlockState());
            set(level, p, x, ceil, z, lining(e.style[k], roll));
            // Lanterns hang only over the centre line, within 0.8 of the spine, every tenth
            // sample.
            if (h.d() < 0.8f && k % 10 == 5)
                set(level, p, x, ceil - 1, z, Blocks.LANTERN.defaultBlockState()
                        .setValue(LanternBlock.HANGING, true));
        } else if (h.inside() <= 1) {
            // Tunnel walls: jittered lining from below the floor up to the ceiling.
            for (int yy = y - 1; yy <= ceil; yy++) {
                // Mixing yy into the hash varies the lining block by block up the wall.
                BlockState s = lining(e.style[k], Roads.hash(seed, x, yy * 31 + z, 59));
                set(level, p, x, yy, z, s);
            }
        }
    }

    /** Gate posts on both sides where a road leaves a place, lamp posts on
     *  alternating sides near places, and milestones further out. */
    private static void furnish(WorldGenLevel level, long seed, ChunkPos cp, List<Edge> edges,
                                List<Node> nodes, List<BlockPos> joins) {
        // Skips the first and last samples because the tangent uses both neighbours, and skips
        // bridge and tunnel samples.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (Edge e : edges) for (int k = 1; k < e.n - 1; k++) {
            if (!e.live[k] || e.mode[k] != 0) continue;
            // A gate marks a sample within 2.5 of a place whose neighbour on either side is not
            // live, where the road meets the place's edge.
            boolean gate = e.toPlace[k] < 2.5f && (!e.live[k - 1] || !e.live[k + 1]);
            // Lamps stand every 14 samples within 60 of a place, milestones every 112 samples
            // beyond it.
            boolean lamp = !gate && e.toPlace[k] < 60f && k % 14 == 7;
            boolean mile = e.toPlace[k] >= 60f && k % 112 == 56;
            if (!gate && !lamp && !mile) continue;
            float tx = e.x[k + 1] - e.x[k - 1];
            float tz = e.z[k + 1] - e.z[k - 1];
            float tl = (float) Math.sqrt(tx * tx + tz * tz);
            if (tl == 0) continue;
            // Gates get a post on both sides; a lamp's side alternates by k / 14, so k = 7 is side
            // 1 and k = 21 is side -1.
            int[] sides = gate ? new int[]{1, -1} : new int[]{k / 14 % 2 == 0 ? 1 : -1};
            for (int side : sides) {
                float off = e.hw[k] + 1.6f;
                // Offsets along the unit normal (-tz, tx) by the half width plus 1.6; a road
                // heading +X with side 1 puts the post on the +Z side.
                int x = (int) Math.floor(e.x[k] - tz / tl * side * off);
                int z = (int) Math.floor(e.z[k] + tx / tl * side * off);
                // Only the chunk containing the spot builds the post, so neighbouring chunks never
                // place it twice.
                if (x < cp.getMinBlockX() || x > cp.getMaxBlockX()
                        || z < cp.getMinBlockZ() || z > cp.getMaxBlockZ()) continue;
                // Keep posts off any road surface.
                Hit h = nearest(edges, x + 0.5f, z + 0.5f, 0);
                if (h != null && h.inside() < 0.4f) continue;
                if (inPlace(nodes, x, z, -1)) continue; // posts stand clear of places
                int g = groundAt(level, p, x, z, Math.round(e.s[k]) + 10);
                if (level.getFluidState(p.set(x, g, z)).is(FluidTags.WATER)) continue;
                if (Math.abs(g - e.s[k]) > 3) continue; // the far side at a cut: skip, don't float
                Style st = e.style[k];
                if (mile) {
                    set(level, p, x, g, z, milestone(st).defaultBlockState());
                    continue;
                }
                set(level, p, x, g, z, wall(st).defaultBlockState());
                joins.add(new BlockPos(x, g, z)); // wall shape is updated at the end
                // Gate posts stand one block taller than lamp posts.
                int top = g + (gate ? 3 : 2);
                for (int y = g + 1; y <= top; y++) set(level, p, x, y, z, fence(st).defaultBlockState());
                set(level, p, x, top + 1, z, Blocks.LANTERN.defaultBlockState()
                        .setValue(LanternBlock.HANGING, false));
            }
        }
    }

    /**
     * A signpost at a junction of three or more roads: a spruce log post with a
     * lantern and up to two wall signs per side, one for each road leading to a
     * settled node, naming the destination and the rounded road length with an
     * arrow.
     */
    private static void signpost(WorldGenLevel level, Net net, ChunkPos cp, Node n, List<BlockPos> joins) {
        // Places get no signpost; only unsettled junctions do.
        if (n.avoid() > 0) return;
        List<Edge> roads = new ArrayList<>();
        for (int[] c : net.incident(n.i(), n.j())) {
            Edge e = net.edge(c[0], c[1], c[2]);
            // The incident triple can resolve to no edge, and endAt confirms the edge really ends
            // at this node.
            if (e != null && e.endAt(n) >= 0) roads.add(e);
        }
        if (roads.size() < 3) return; // signage belongs at junctions proper
        List<Edge> signed = new ArrayList<>();
        // Only roads whose far end is a settled node are signed.
        for (Edge e : roads) if (other(e, n).settled()) signed.add(e);
        if (signed.isEmpty()) return;

        // Stand the post on the first ring spot, out from the junction,
        // that keeps clear of the roads.
        int start = Roads.hash(net.seed, n.i(), n.j(), 61) % 16;
        int px = 0, pz = 0;
        boolean found = false;
        outer:
        for (int r = 4; r <= 10; r++) for (int a = 0; a < 16; a++) {
            double ang = (start + a) * Math.PI / 8.0;
            px = n.x() + (int) Math.round(Math.cos(ang) * r);
            pz = n.z() + (int) Math.round(Math.sin(ang) * r);
            Hit h = nearest(roads, px + 0.5f, pz + 0.5f, 4);
            if (h == null || h.inside() >= 1.6f) { found = true; break outer; }
        }
        if (!found || px < cp.getMinBlockX() || px > cp.getMaxBlockX()
                || pz < cp.getMinBlockZ() || pz > cp.getMaxBlockZ()) return;

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Ground is searched from 12 above the node's recorded ground height.
        int g = groundAt(level, p, px, pz, n.ground() + 12);
        if (level.getFluidState(p.set(px, g, pz)).is(FluidTags.WATER)) return;
        // Three spruce logs from g to g + 2, with a standing lantern on top.
        for (int y = g; y < g + 3; y++) set(level, p, px, y, pz, Blocks.SPRUCE_LOG.defaultBlockState());
        set(level, p, px, g + 3, pz, Blocks.LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, false));

        // Each sign hangs on a post side beside the road's direction, the
        // less used of the two, at most two signs per side.
        Map<Direction, Integer> used = new EnumMap<>(Direction.class);
        for (Edge e : signed) {
            int end = e.endAt(n);
            // The sample 20 in from this node's end, clamped to the edge, gives the direction the
            // road leaves the junction.
            int k = end == 0 ? Math.min(e.n - 1, 20) : Math.max(0, e.n - 21);
            Direction d = Direction.getNearest(e.x[k] - n.x(), 0.0F, e.z[k] - n.z());
            // The sign goes on a post face beside the road direction, the clockwise one unless the
            // counterclockwise face has fewer signs.
            Direction f = used.getOrDefault(d.getClockWise(), 0) <= used.getOrDefault(d.getCounterClockWise(), 0)
                    ? d.getClockWise() : d.getCounterClockWise();
            int slot = used.getOrDefault(f, 0);
            // Slots 0 and 1 put signs at g + 2 and g + 1; a third road on the same face is not
            // signed.
            if (slot >= 2) continue;
            used.put(f, slot + 1);
            // The arrow points right or left depending on which side the road lies.
            boolean right = d == f.getOpposite().getClockWise();
            Node to = other(e, n);
            // Road length in samples, rounded to tens, at least 10.
            int blocks = Math.max(10, Math.round(e.n / 10f) * 10);
            Component dist = Component.translatable("road.remains.distance", blocks);
            Component arrow = right
                    ? Component.empty().append(dist).append(" \u2192")
                    : Component.literal("\u2190 ").append(dist);
            // The sign sits one block out from the post on face f and faces f; its first two lines
            // come from the destination node's kind.
            sign(level, new BlockPos(px, g + 2 - slot, pz).relative(f), f,
                    Component.translatable("road.remains." + to.kind() + ".1"),
                    Component.translatable("road.remains." + to.kind() + ".2"),
                    arrow);
        }
    }

    /**
     * Compares grid coordinates rather than object identity: returns b when a is at n's cell,
     * otherwise a.
     */
    private static Node other(Edge e, Node n) {
        return e.a.i() == n.i() && e.a.j() == n.j() ? e.b : e.a;
    }

    /** A waxed spruce wall sign facing {@code facing} with up to four front
     *  text lines. */
    private static void sign(WorldGenLevel level, BlockPos pos, Direction facing, Component... lines) {
        // The block is placed first so its block entity exists; without one the text is not
        // applied.
        level.setBlock(pos, Blocks.SPRUCE_WALL_SIGN.defaultBlockState()
                .setValue(WallSignBlock.FACING, facing), Block.UPDATE_CLIENTS);
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return;
        SignText text = new SignText();
        // Lines past the fourth are ignored.
        for (int i = 0; i < Math.min(4, lines.length); i++) text = text.setMessage(i, lines[i]);
        CompoundTag tag = new CompoundTag();
        // If encoding fails, front_text is left out and only the waxed flag is loaded.
        SignText.DIRECT_CODEC.encodeStart(NbtOps.INSTANCE, text)
                .result().ifPresent(t -> tag.put("front_text", t));
        tag.putBoolean("is_waxed", true);
        be.loadCustomOnly(tag, level.registryAccess());
    }
}
