package dev.jonas.remains.opus.world.grand;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.FluidState;

/**
 * Rydder op omkring store strukturer i Nether: fjerner svampe, størkner lava og
 * fjerner løse, svævende klumper.
 */
public class NetherSprings extends Feature<NoneFeatureConfiguration> {
    private static final int OWN = 20;
    private static final int UP = 90;

    public NetherSprings() { super(NoneFeatureConfiguration.CODEC); }

    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        // Runs only in the Nether; elsewhere nothing is changed.
        if (level.getLevel().dimension() != Level.NETHER) return false;
        ChunkPos cp = new ChunkPos(ctx.origin());
        int base = Integer.MAX_VALUE;
        // Laveste faste højde blandt strukturerne i denne chunk.
        for (Map.Entry<Structure, LongSet> e : level.getChunk(cp.x, cp.z).getAllReferences().entrySet()) {
            Structure s = e.getKey();
            if (e.getValue().isEmpty() || !(s instanceof GrandStructure g) || g.fixedY.isEmpty()) continue;
            base = Math.min(base, g.fixedY.get());
        }
        // No GrandStructure with a fixed height references this chunk, so nothing is changed.
        if (base == Integer.MAX_VALUE) return false;

        boolean any = false;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos n = new BlockPos.MutableBlockPos();
        // Capped two below the build limit so every y scanned stays inside the world.
        int top = Math.min(level.getMaxBuildHeight() - 2, base + 90);

        // 1) Fjern svampe i chunken og i nabochunks, der selv har en stor struktur.
        for (int x = cp.getMinBlockX() - 16; x <= cp.getMaxBlockX() + 16; x++)
            for (int z = cp.getMinBlockZ() - 16; z <= cp.getMaxBlockZ() + 16; z++) {
                // Neighbour columns are cleared only where that chunk itself references a
                // GrandStructure.
                boolean own = (x >> 4) == cp.x && (z >> 4) == cp.z;
                if (!own && !level.getChunk(x >> 4, z >> 4).getAllReferences().entrySet().stream()
                        .anyMatch(e -> !e.getValue().isEmpty() && e.getKey() instanceof GrandStructure)) continue;
                for (int y = base - 20; y <= top; y++) {
                    if (fungus(level.getBlockState(p.set(x, y, z)))) {
                        // UPDATE_CLIENTS only notifies clients; no neighbour updates are
                        // triggered.
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        any = true;
                    }
                }
            }

        // 2) Lavakilder med luft ved siden af eller under bliver til blackstone.
        for (int x = cp.getMinBlockX(); x <= cp.getMaxBlockX(); x++)
            for (int z = cp.getMinBlockZ(); z <= cp.getMaxBlockZ(); z++)
                for (int y = base + 20; y <= top; y++) {
                    // Only from 20 above the base. Lava nearer the structure is left as it is.
                    FluidState f = level.getFluidState(p.set(x, y, z));
                    if (!f.is(FluidTags.LAVA) || !f.isSource()) continue;
                    boolean open = false;
                    for (Direction d : Direction.values())
                        if (d != Direction.UP && level.getBlockState(n.setWithOffset(p, d)).isAir()) { open = true; }
                    if (open) {
                        level.setBlock(p, Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        any = true;
                    }
                }

        // 3) Fjern løse klumper, der ikke hviler på noget fast.
        any |= islands(level, cp.getMinBlockX() - 8, Math.max(level.getMinBuildHeight() + 1, base - 14), cp.getMinBlockZ() - 8,
                32, 66, 32);
        return any;
    }

    /**
     * Finder sammenhængende grupper af løse blokke i kassen og fjerner dem, der hverken
     * rører en fast blok eller kassens kant.
     */
    private static boolean islands(WorldGenLevel level, int x0, int y0, int z0, int dx, int dy, int dz) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // 0 = luft, 1 = løs, 2 = fast
        byte[] kind = new byte[dx * dy * dz];
        // Flat index (x * dy + y) * dz + z. For the 32 × 66 × 32 box that is 67584 entries.
        for (int x = 0; x < dx; x++) for (int y = 0; y < dy; y++) for (int z = 0; z < dz; z++) {
            BlockState s = level.getBlockState(p.set(x0 + x, y0 + y, z0 + z));
            kind[(x * dy + y) * dz + z] = (byte) (s.isAir() ? 0 : loose(s) ? 1 : 2);
        }
        boolean[] seen = new boolean[kind.length];
        ArrayDeque<Integer> q = new ArrayDeque<>();
        List<Integer> group = new ArrayList<>();
        boolean any = false;
        for (int start = 0; start < kind.length; start++) {
            // Only loose blocks start a group. Solid blocks are still walked into, and reaching
            // one marks the group as held.
            if (kind[start] != 1 || seen[start]) continue;
            group.clear();
            q.add(start); seen[start] = true;
            boolean held = false;
            while (!q.isEmpty()) {
                int i = q.poll();
                int z = i % dz, y = (i / dz) % dy, x = i / dz / dy;
                group.add(i);
                // Touching the box edge counts as held, since the group may continue outside the
                // box.
                if (kind[i] == 2 || x == 0 || y == 0 || z == 0 || x == dx - 1 || y == dy - 1 || z == dz - 1) held = true;
                // All 26 neighbours are used, so diagonal contact is enough to connect blocks.
                for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) for (int c = -1; c <= 1; c++) {
                    int nx = x + a, ny = y + b, nz = z + c;
                    if (nx < 0 || ny < 0 || nz < 0 || nx >= dx || ny >= dy || nz >= dz) continue;
                    int n = (nx * dy + ny) * dz + nz;
                    if (kind[n] != 0 && !seen[n]) { seen[n] = true; q.add(n); }
                }
                // Meget store grupper regnes som fastholdte.
                if (group.size() > 4000) held = true;
            }
            if (held) continue;
            // Decodes the flat index back to world coordinates, the inverse of the layout used
            // when filling kind.
            for (int i : group) level.setBlock(p.set(x0 + i / dz / dy, y0 + (i / dz) % dy, z0 + i % dz),
                    Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            any = true;
        }
        return any;
    }

    private static boolean loose(BlockState s) {
        return s.is(Blocks.NETHERRACK) || s.is(Blocks.SOUL_SAND) || s.is(Blocks.SOUL_SOIL) || s.is(Blocks.MAGMA_BLOCK)
                || s.is(Blocks.GRAVEL) || s.is(Blocks.GLOWSTONE) || s.is(Blocks.NETHER_QUARTZ_ORE)
                || s.is(Blocks.NETHER_GOLD_ORE) || s.is(Blocks.CRIMSON_NYLIUM) || s.is(Blocks.WARPED_NYLIUM)
                || s.is(Blocks.BASALT) || s.is(Blocks.BLACKSTONE) || s.is(Blocks.BONE_BLOCK)
                || s.is(Blocks.SHROOMLIGHT)
                // Udskiftelige blokke uden væske, fx planter.
                || fungus(s) || (s.canBeReplaced() && s.getFluidState().isEmpty() && !s.isAir());
    }

    private static boolean fungus(BlockState s) {
        return s.is(BlockTags.CRIMSON_STEMS) || s.is(BlockTags.WARPED_STEMS) || s.is(Blocks.NETHER_WART_BLOCK)
                || s.is(Blocks.WARPED_WART_BLOCK) || s.is(Blocks.WEEPING_VINES) || s.is(Blocks.WEEPING_VINES_PLANT)
                || s.is(Blocks.TWISTING_VINES) || s.is(Blocks.TWISTING_VINES_PLANT);
    }
}
