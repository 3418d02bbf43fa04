package dev.jonas.remains.world;

import dev.jonas.remains.BloodBlock;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Mount;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.story.Stories;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * 장면을 그리는 도구들 - 땅 찾기, 블록 놓기, 지형 고르기, 시체·핏자국·표지판 배치.
 */
public final class Scenes {
	private Scenes() {}

	/** 구조물이 들어갈 자리인가 - 교체 가능한 블록이고 유체가 아닐 때. */
	public static boolean clear(WorldGenLevel level, BlockPos pos) {
		BlockState st = level.getBlockState(pos);
		return st.canBeReplaced() && level.getFluidState(pos).getType() == Fluids.EMPTY;
	}

	/**
	 * {@code from}에서 아래로 내려가며, 비어 있고 바로 아래 블록의 윗면이 단단한 첫 자리를 찾는다.
	 * 찾지 못하거나 건설 높이를 벗어나면 {@code null}.
	 *
	 * @param search 칸 단위로 내려가며 찾을 최대 깊이
	 */
	@Nullable
	public static BlockPos ground(WorldGenLevel level, BlockPos from, int search) {
		BlockPos.MutableBlockPos p = from.mutable();
		for (int i = 0; i < search; i++) {
			BlockPos below = p.below();
			BlockState under = level.getBlockState(below);
			// 비어 있고 유체가 없으며 아래 블록 윗면이 단단하면 바닥이다.
			if (clear(level, p) && under.isFaceSturdy(level, below, Direction.UP)) {
				return p.immutable();
			}
			p.move(Direction.DOWN);
			// The check follows the move, so every cell tested lies inside the build height.
			if (level.isOutsideBuildHeight(p)) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 높이맵 기준 고체 바닥 위의 첫 빈 자리. 천장이 있는 차원에서는 {@link #floor}로 동굴 바닥을
	 * 찾는다. 아래가 단단하지 않거나, 통나무·판자·잎 위이거나, 그 자리에 유체가 있으면 {@code null}.
	 */
	@Nullable
	public static BlockPos surface(WorldGenLevel level, int x, int z) {
		if (level.dimensionType().hasCeiling()) {
			return floor(level, x, z);
		}
		int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		BlockPos at = new BlockPos(x, y, z);
		BlockState under = level.getBlockState(at.below());
		if (!under.isFaceSturdy(level, at.below(), Direction.UP)) {
			return null;
		}
		// Surfaces on logs, planks or leaves are refused so nothing is placed on trees or wooden
		// roofs.
		if (under.is(BlockTags.LOGS) || under.is(BlockTags.PLANKS) || under.is(BlockTags.LEAVES)) {
			return null;
		}
		if (level.getFluidState(at).getType() != Fluids.EMPTY) {
			return null;
		}
		return at;
	}

	/**
	 * 천장이 있는 차원의 동굴 바닥 - y=100에서 아래로 스캔해, 그 자리와 위 칸이 비어 있고 아래가
	 * 단단하며 유체나 마그마가 아닌 첫 자리다.
	 */
	@Nullable
	private static BlockPos floor(WorldGenLevel level, int x, int z) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, 100, z);
		// The scan always starts at y = 100 and stops 30 blocks above the minimum build height. It
		// returns null when no cell qualifies.
		for (int y = 100; y > level.getMinBuildHeight() + 30; y--) {
			p.setY(y);
			BlockState at = level.getBlockState(p);
			BlockState up = level.getBlockState(p.above());
			BlockState below = level.getBlockState(p.below());
			// Plain air is required here, so any plant in the cell or the one above rejects the
			// spot, unlike clear.
			if (at.isAir() && up.isAir() && below.isFaceSturdy(level, p.below(), Direction.UP)
					&& below.getFluidState().isEmpty() && !below.is(Blocks.MAGMA_BLOCK)) {
				return p.immutable();
			}
		}
		return null;
	}

	/**
	 * 반지름 안을 두 칸 간격으로 살펴, 모든 표면이 {@code mid} 높이에서 {@code tolerance}칸 안이면
	 * 평평하다고 본다.
	 */
	public static boolean level(WorldGenLevel level, BlockPos mid, int radius, int tolerance) {
		// Only every second column is sampled. With radius 4 that is 5 × 5 = 25 columns, and the
		// step always lands on +radius.
		for (int dx = -radius; dx <= radius; dx += 2) {
			for (int dz = -radius; dz <= radius; dz += 2) {
				int x = mid.getX() + dx;
				int z = mid.getZ() + dz;
				BlockPos s = surface(level, x, z);
				if (s == null) {
					// 표면이 없으면 나무 위인 경우만 넘어간다.
					BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
					// A column with no surface passes only when its heightmap top rests on a log.
					if (!level.getBlockState(top.below()).is(BlockTags.LOGS)) {
						return false;
					}
				} else if (Math.abs(s.getY() - mid.getY()) > tolerance) {
					return false;
				}
			}
		}
		return true;
	}

	/** {@code pos}에 블록을 놓는다(이웃 갱신 없이). */
	public static void put(WorldGenLevel level, BlockPos pos, BlockState state) {
		BlockState was = level.getBlockState(pos);
		// 2칸 블록(키 큰 풀 등)의 반쪽을 덮어쓸 때 남는 다른 반쪽도 치운다.
		if (was.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && was.canBeReplaced()) {
			BlockPos other = was.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
					? pos.above() : pos.below();
			if (level.getBlockState(other).is(was.getBlock())) {
				level.setBlock(other, Blocks.AIR.defaultBlockState(), 2);
			}
		}
		// Flag 2 sends the change to clients without neighbour updates, so connecting blocks keep
		// their placement shape until settle runs.
		level.setBlock(pos, state, 2);
		// 이어지는 블록은 놓을 때 모양이 갱신되지 않는다 - 기억해 두었다가 {@link #settle}에서 한 번에
		// 정리한다.
		if (connects(state)) {
			SETTLE.get().add(pos.immutable());
		}
	}

	/** 이웃에 따라 모양이나 방향이 정해지는 블록 - 상자, 울타리·철창류, 담장, 계단. */
	private static boolean connects(BlockState s) {
		return s.getBlock() instanceof ChestBlock || s.getBlock() instanceof CrossCollisionBlock
				|| s.getBlock() instanceof WallBlock || s.getBlock() instanceof StairBlock;
	}

	/**
	 * Each thread gets its own list, so scenes built on different threads never share or clear
	 * each other's pending positions. begin empties the list and settle drains it, so a scene
	 * started without begin inherits whatever an unfinished earlier scene left behind.
	 */
	private static final ThreadLocal<List<BlockPos>> SETTLE =
			ThreadLocal.withInitial(ArrayList::new);

	/** {@link #lay}의 결과 값: 실패, 시체만 놓음, 이야기까지 붙음. */
	public static final int NONE = 0;
	public static final int BODY = 1;
	public static final int TOLD = 2;

	/** 새 장면을 시작하며 정리할 블록 목록을 비운다. */
	public static void begin() {
		SETTLE.get().clear();
	}

	/**
	 * {@link #put}으로 모아 둔 블록을 정리한다 - 상자는 트인 쪽으로 돌리고, 나머지는 이웃 모양을
	 * 반영한다.
	 */
	public static void settle(WorldGenLevel level) {
		for (BlockPos p : SETTLE.get()) {
			BlockState s = level.getBlockState(p);
			if (s.getBlock() instanceof ChestBlock) {
				// setValue returns the same cached state when nothing changes, so the identity
				// check skips needless writes. Chests are turned by open instead of being reshaped
				// from neighbours.
				BlockState turned = s.setValue(ChestBlock.FACING, open(level, p, s));
				if (turned != s) level.setBlock(p, turned, 2);
				continue;
			}
			BlockState joined = Block.updateFromNeighbourShapes(s, level, p);
			if (joined != s) level.setBlock(p, joined, 2);
		}
		SETTLE.get().clear();
	}

	/**
	 * 상자가 향할 방향을 고른다 - 앞과 그 위가 트이고 뒤가 막힌 쪽에 점수를 주고, 원래 방향에 1점을
	 * 더 준다.
	 */
	private static Direction open(WorldGenLevel level, BlockPos p, BlockState chest) {
		Direction was = chest.getValue(ChestBlock.FACING);
		Direction best = was;
		// Starting from the lowest int lets the first direction win at once, and the strict
		// comparison keeps the earlier direction on ties. A blocked original front scores at most
		// 2 + 1 + 1 = 4, while a side with both front cells open scores at least 6.
		int bestScore = Integer.MIN_VALUE;
		for (Direction d : Direction.Plane.HORIZONTAL) {
			BlockPos front = p.relative(d);
			BlockPos back = p.relative(d.getOpposite());
			int score = 0;
			if (passable(level, front)) score += 4;         // 앞이 트여야 열 수 있다
			if (passable(level, front.above())) score += 2; // 앞 위 칸도 트이면 좋다
			if (!passable(level, back)) score++;            // 등은 막힌 쪽으로
			if (d == was) score++;                          // 원래 방향을 조금 우선한다
			if (score > bestScore) {
				bestScore = score;
				best = d;
			}
		}
		return best;
	}

	/** 충돌 모양이 없는 칸. */
	private static boolean passable(WorldGenLevel level, BlockPos p) {
		return level.getBlockState(p).getCollisionShape(level, p).isEmpty();
	}

	/** 반경 안 표면과 그 위 칸의 풀 같은 교체 가능한 블록을 치운다 - 피와 눈은 남긴다. */
	public static void trample(WorldGenLevel level, BlockPos mid, int radius) {
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				// The +1 widens the circle slightly. With radius 2, offset (2, 1) is included (5 ≤
				// 5) but (2, 2) is not.
				if (dx * dx + dz * dz > radius * radius + 1) continue;
				BlockPos s = surface(level, mid.getX() + dx, mid.getZ() + dz);
				if (s == null) continue;
				// s is the free cell on top of the ground, so the ground block itself is never
				// cleared.
				for (BlockPos p : new BlockPos[] {s, s.above()}) {
					BlockState st = level.getBlockState(p);
					// Blocks.SNOW is the thin snow layer. It is replaceable and would otherwise be
					// removed.
					if (st.isAir() || !st.canBeReplaced() || !st.getFluidState().isEmpty()
							|| st.is(RemainsBlocks.BLOOD.get()) || st.is(Blocks.SNOW)) {
						continue;
					}
					put(level, p, Blocks.AIR.defaultBlockState());
				}
			}
		}
	}

	/**
	 * 장면 둘레의 땅을 고른다: 안쪽 {@code radius}는 {@code mid} 높이에 맞추고, 바깥 {@code blend}칸은
	 * 부드러운 곡선으로 원래 높이에 잇는다. 원래 높이와 12칸 넘게 차이 나거나 물인 칸은 건너뛴다.
	 * 천장이 있는 차원에서는 아무것도 하지 않는다.
	 */
	public static void grade(WorldGenLevel level, BlockPos mid, int radius, int blend) {
		if (level.dimensionType().hasCeiling()) return;
		int y0 = mid.getY();
		int outer = radius + blend;
		for (int dx = -outer; dx <= outer; dx++) {
			for (int dz = -outer; dz <= outer; dz++) {
				double r = Math.sqrt(dx * dx + dz * dz);
				if (r > outer + 0.5) continue;
				int x = mid.getX() + dx;
				int z = mid.getZ() + dz;
				int g = natural(level, x, z);
				// Columns over fluid, with too deep a canopy, or more than 12 blocks from the
				// scene floor are left untouched.
				if (g == Integer.MIN_VALUE || Math.abs(g - y0) > 12) continue;

				// 안쪽은 장면 바닥에, 바깥으로 갈수록 원래 바닥에 붙인다 - smoothstep 곡선.
				double t = r <= radius ? 0 : (r - radius) / blend;
				// Smoothstep: t rises from 0 at the inner radius to 1 at the outer edge, flat at
				// both ends. With radius 4 and blend 4, r = 5 gives t = 0.25 and a weight of
				// 0.156, so for y0 = 64 and g = 72 the target is round(65.25) = 65.
				t = t * t * (3 - 2 * t);
				int target = (int) Math.round(y0 + (g - y0) * t);

				// natural returns the first free cell, so g - 1 is the topmost solid block of the
				// column.
				BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, g - 1, z);
				BlockState top = level.getBlockState(p);
				// 표면 재료는 원래 맨 위 블록을 쓰되, 흙·모래·눈·돌·자갈이 아니면 잔디로 바꾼다.
				if (!top.is(BlockTags.DIRT) && !top.is(BlockTags.SAND)
						&& !top.is(Blocks.SNOW_BLOCK) && !top.is(BlockTags.BASE_STONE_OVERWORLD)
						&& !top.is(Blocks.GRAVEL)) {
					top = Blocks.GRASS_BLOCK.defaultBlockState();
				}
				// Sand and overworld stone are filled with themselves. Everything else, including
				// grass, snow and gravel tops, is filled with dirt.
				BlockState fill = top.is(BlockTags.SAND) ? top
						: top.is(BlockTags.BASE_STONE_OVERWORLD) ? top
								: Blocks.DIRT.defaultBlockState();

				if (target > g) { // 채우기: 아래를 메우고 표면을 다시 놓는다
					// Filling overwrites the old top at g - 1 with fill and puts the surface block
					// at target - 1. With g = 64 and target = 67, fill goes to 63 to 65 and the
					// top to 66.
					for (int y = g - 1; y < target - 1; y++) {
						put(level, p.setY(y), fill);
					}
					put(level, p.setY(target - 1), top);
				} else if (target < g) { // 파기: 새 표면 위를 치운다
					// Digging empties target through g - 1 and makes target - 1 the surface. With
					// g = 64 and target = 62, cells 62 and 63 become air and 61 the top.
					for (int y = target; y < g; y++) {
						put(level, p.setY(y), Blocks.AIR.defaultBlockState());
					}
					put(level, p.setY(target - 1), top);
				}

				// 새 지면 위를 비운다 - 안쪽은 16칸까지 나무도 함께, 가장자리는 3칸까지 교체 가능한
				// 것만.
				for (int y = target; y < target + (r <= radius ? 16 : 3); y++) {
					BlockState s = level.getBlockState(p.setY(y));
					// Outside the inner radius only replaceable blocks are cleared. Inside, logs
					// and leaves go too.
					if (s.isAir() && r > radius) continue;
					if (!s.getFluidState().isEmpty()) continue;
					boolean tree = s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES);
					if (r <= radius
							? (s.isAir() || tree || s.canBeReplaced())
							: s.canBeReplaced()) {
						put(level, p.setY(y), Blocks.AIR.defaultBlockState());
					}
				}
			}
		}
	}

	/** 나무·잎과 교체 가능한 블록을 건너뛴 고체 지면 위의 높이. 유체면 Integer.MIN_VALUE. */
	private static int natural(WorldGenLevel level, int x, int z) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x,
				level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
		// At most 40 cells are walked down from the MOTION_BLOCKING height, which counts leaves. A
		// column with more logs, leaves or replaceable blocks than that is treated like fluid.
		for (int i = 0; i < 40; i++) {
			BlockState below = level.getBlockState(p.below());
			if (below.is(BlockTags.LOGS) || below.is(BlockTags.LEAVES)
					|| (below.canBeReplaced() && below.getFluidState().isEmpty())) {
				p.move(Direction.DOWN);
				continue;
			}
			if (!below.getFluidState().isEmpty()) return Integer.MIN_VALUE;
			return p.getY();
		}
		return Integer.MIN_VALUE;
	}

	/** 반경 안에서 버틸 수 없게 된 블록을 치운다 - 흙길은 흙으로 바꾸고, 나머지는 공기로. */
	public static void tidy(WorldGenLevel level, BlockPos mid, int radius) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				for (int y = mid.getY() - 8; y <= mid.getY() + 24; y++) {
					p.set(mid.getX() + dx, y, mid.getZ() + dz);
					BlockState s = level.getBlockState(p);
					if (s.isAir() || !s.getFluidState().isEmpty()) continue;
					// A dirt path that can no longer survive turns to dirt instead of air.
					// setBlock is used directly in this method, so nothing joins the settle list.
					if (s.is(Blocks.DIRT_PATH)) {
						if (!s.canSurvive(level, p)) level.setBlock(p, Blocks.DIRT.defaultBlockState(), 2);
						continue;
					}
					if (!s.canSurvive(level, p)) {
						level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
					}
				}
			}
		}
	}

	/** 반경 안 지면에서 20칸 위까지 통나무·잎·덩굴을 치운다. */
	public static void clearTrees(WorldGenLevel level, BlockPos mid, int radius) {
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				if (dx * dx + dz * dz > radius * radius) continue;
				int x = mid.getX() + dx;
				int z = mid.getZ() + dz;
				int g = natural(level, x, z);
				if (g == Integer.MIN_VALUE) continue;
				BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, g, z);
				for (int y = g; y < g + 20; y++) {
					BlockState s = level.getBlockState(p.setY(y));
					if (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
							|| s.is(Blocks.VINE)) {
						put(level, p, Blocks.AIR.defaultBlockState());
					}
				}
			}
		}
	}

	/**
	 * {@code from}에서 {@code to}까지 흙길을 낸다 - 한 번에 한 축씩, 가끔 방향을 틀며, 둘째 칸이 붙어
	 * 대개 두 칸 너비다. 잔디·흙 위에만 깔고 그 위의 풀 따위는 치운다.
	 */
	public static void path(WorldGenLevel level, RandomSource rnd, BlockPos from, BlockPos to) {
		int x = from.getX();
		int z = from.getZ();
		int guard = 0;
		// The guard ends the walk after 80 steps even if to has not been reached.
		while ((x != to.getX() || z != to.getZ()) && guard++ < 80) {
			// 대각선 대신 한 번에 한 축으로.
			int dx = Integer.signum(to.getX() - x);
			int dz = Integer.signum(to.getZ() - z);
			if (dx != 0 && (dz == 0
					|| (Math.abs(to.getX() - x) > Math.abs(to.getZ() - z)) ^ (rnd.nextInt(5) == 0))) {
				x += dx;
			} else {
				z += dz;
			}
			// 둘째 칸은 진행 방향 옆에 붙는다.
			for (int w = 0; w < 2; w++) {
				// dx and dz hold the direction from before the step. While z still differs the
				// second cell sits at x + 1, otherwise at z + 1.
				int px = x + (w == 1 && dz != 0 ? 1 : 0);
				int pz = z + (w == 1 && dx != 0 && dz == 0 ? 1 : 0);
				if (w == 1 && rnd.nextInt(3) == 0) continue;   // 둘째 칸은 가끔 빠진다
				// The heightmap gives the first free cell, so one below is the top block.
				int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz) - 1;
				BlockPos g = new BlockPos(px, y, pz);
				BlockState s = level.getBlockState(g);
				if (!s.is(Blocks.GRASS_BLOCK) && !s.is(Blocks.DIRT) && !s.is(Blocks.COARSE_DIRT)) continue;
				// 위가 비었거나 유체 없는 교체 가능한 블록일 때만.
				BlockState up = level.getBlockState(g.above());
				// A solid or fluid-holding block above stops the path at this cell, so nothing
				// solid is removed for it.
				if (!up.isAir() && (!up.canBeReplaced() || !up.getFluidState().isEmpty())) continue;
				if (!up.isAir()) put(level, g.above(), Blocks.AIR.defaultBlockState());
				// 7번에 한 번은 거친 흙.
				put(level, g, rnd.nextInt(7) == 0
						? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.DIRT_PATH.defaultBlockState());
			}
		}
	}

	/**
	 * {@code top} 아래로 빈 칸이 이어지는 동안 최대 {@code depth}칸까지 {@code fill}을 채워 구조물이
	 * 뜨지 않게 한다.
	 */
	public static void footing(WorldGenLevel level, BlockPos top, BlockState fill, int depth) {
		BlockPos.MutableBlockPos p = top.below().mutable();
		// Filling stops at the first non-clear cell or after depth cells. A depth of zero or less
		// places nothing.
		for (int i = 0; i < depth && clear(level, p); i++) {
			put(level, p, fill);
			p.move(Direction.DOWN);
		}
	}

	// ---------------------------------------------------------------------------
	// 공용 장면 헬퍼

	/** 가중치 목록에서 하나를 뽑는다. 목록이 비어 있으면 {@code fallback}. */
	public static <T> T pick(SimpleWeightedRandomList<T> list, RandomSource rnd, T fallback) {
		return list.getRandom(rnd).map(WeightedEntry.Wrapper::data).orElse(fallback);
	}

	/** 시체 하나를 놓는다 - {@link #lay}가 성공하면 {@code true}. */
	public static boolean body(WorldGenLevel level, RandomSource rnd, BlockPos pos,
			Direction facing, CorpseStage stage, CauseOfDeath cause, Mount mount,
			@Nullable ResourceLocation outfit, @Nullable ResourceLocation pose, String where, float story) {
		return lay(level, rnd, pos, facing, stage, cause, mount, outfit, pose, where, story) > 0;
	}

	/**
	 * 시체를 놓고, {@code story} 확률로 이야기를 붙인다. {@code pose}가 {@code null}이면 자세를
	 * 지정하지 않는다.
	 *
	 * @return 0 - 실패; 1 - 놓음; 2 - 이야기까지 붙음
	 */
	public static int lay(WorldGenLevel level, RandomSource rnd, BlockPos pos, Direction facing,
			CorpseStage stage, CauseOfDeath cause, Mount mount,
			@Nullable ResourceLocation outfit, @Nullable ResourceLocation pose, String where, float story) {
		boolean ok = pose == null
				? Corpses.place(level, pos, facing, stage, cause, mount, rnd, outfit)
				: Corpses.place(level, pos, facing, stage, cause, mount, rnd, outfit, pose);
		if (!ok) return 0;
		// story > 0 is tested first so a zero chance draws no random number and leaves the random
		// sequence of later placements unchanged. TOLD comes back only when Stories.tell itself
		// reports success.
		return story > 0 && rnd.nextFloat() < story && Stories.tell(level, pos, where, rnd) ? 2 : 1;
	}

	/** {@code pos}에 있는 시체의 이름. 시체가 없으면 빈 문자열. */
	public static String nameAt(WorldGenLevel level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof CorpseBlockEntity be ? be.name() : "";
	}

	/** {@code pos}에 바닥 핏자국을 놓는다. 놓였을 때만 {@code true}. */
	public static boolean stain(WorldGenLevel level, BlockPos pos, Direction facing, int kind) {
		if (!clear(level, pos) || level.getBlockState(pos).is(RemainsBlocks.CORPSE.get())) return false;
		BlockState st = RemainsBlocks.BLOOD.get().defaultBlockState()
				.setValue(BloodBlock.FACING, facing).setValue(BloodBlock.KIND, kind);
		if (!st.canSurvive(level, pos)) return false;   // 붙어 있을 수 없으면 놓지 않는다
		put(level, pos, st);
		return true;
	}

	/** {@code pos}에 {@code out} 방향을 향한 벽 핏자국을 놓는다. 놓였을 때만 {@code true}. */
	public static boolean wallStain(WorldGenLevel level, BlockPos pos, Direction out, int kind) {
		if (!clear(level, pos) || level.getBlockState(pos).is(RemainsBlocks.CORPSE.get())) return false;
		BlockState st = RemainsBlocks.BLOOD.get().defaultBlockState()
				.setValue(BloodBlock.WALL, true).setValue(BloodBlock.FACING, out)
				.setValue(BloodBlock.KIND, kind);
		if (!st.canSurvive(level, pos)) return false;
		put(level, pos, st);
		return true;
	}

	/**
	 * 피를 흘리는 사인이면 시체 둘레에 핏자국을 남긴다 - 주변 얼룩, 가끔 끌린 자국, 옆 벽의 얼룩.
	 *
	 * @param chance 핏자국이 생길 확률
	 */
	public static void bloodAround(WorldGenLevel level, RandomSource rnd, BlockPos head,
			Direction facing, CorpseStage stage, CauseOfDeath cause, float chance) {
		// Nothing is drawn from rnd when the stage is bare, the cause does not pool blood, or
		// chance is zero or less.
		if (chance <= 0 || stage.bare() || cause.pool() != CauseOfDeath.Pool.BLOOD) return;
		if (rnd.nextFloat() >= chance) return;

		BlockPos feet = head.relative(facing.getOpposite());
		// 주변 얼룩
		for (int k = 1 + rnd.nextInt(3), i = 0; i < k; i++) {
			BlockPos p = head.offset(rnd.nextInt(5) - 2, 0, rnd.nextInt(5) - 2);
			if (p.equals(head) || p.equals(feet)) continue;
			BlockPos g = ground(level, p.above(), 3);
			if (g != null) stain(level, g, Direction.from2DDataValue(rnd.nextInt(4)),
					rnd.nextInt(3) == 0 ? 1 : rnd.nextBoolean() ? 0 : 3);
		}
		// 끌린 자국 - 발이나 머리에서 한쪽으로, 끊기면 멈춘다.
		if (rnd.nextFloat() < 0.45F) {
			// Half the trails run from the feet away from the head. The rest start at the head and
			// go to either side.
			Direction from = rnd.nextBoolean() ? facing.getOpposite()
					: rnd.nextBoolean() ? facing.getClockWise() : facing.getCounterClockWise();
			BlockPos start = from == facing.getOpposite() ? feet : head;
			// Two to four cells, stopping at the first one that cannot take a stain so the trail
			// has no gaps.
			for (int k = 2 + rnd.nextInt(3), i = 1; i <= k; i++) {
				BlockPos g = ground(level, start.relative(from, i).above(), 3);
				if (g == null || !stain(level, g, from.getOpposite(), 2)) break;
			}
		}
		// 벽 얼룩 - 방향마다 머리나 발 옆의 단단한 벽에 하나까지.
		for (Direction d : Direction.Plane.HORIZONTAL) {
			if (rnd.nextFloat() > 0.35F) continue;
			for (BlockPos base : new BlockPos[] {head, feet}) {
				BlockPos wall = base.relative(d);
				// The loop ends after the first stain placed, so each direction gets at most one,
				// and the head side is tried before the feet.
				BlockPos p = rnd.nextBoolean() ? base : base.above();
				if (level.getBlockState(wall).isFaceSturdy(level, wall, d.getOpposite())
						&& wallStain(level, p, d.getOpposite(), rnd.nextInt(4))) break;
			}
		}
	}

	/** {@code pos}에 {@code toward}를 향한 표지판을 놓고 앞면에 {@code lines}를 적는다. */
	public static void sign(WorldGenLevel level, BlockPos pos, Direction toward, BlockState kind,
			Component... lines) {
		// Standing signs take the 16-step rotation, wall signs the horizontal facing. Other states
		// are used unchanged.
		BlockState st = kind.hasProperty(StandingSignBlock.ROTATION)
				? kind.setValue(StandingSignBlock.ROTATION, RotationSegment.convertToSegment(toward))
				: kind.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
						? kind.setValue(BlockStateProperties.HORIZONTAL_FACING, toward) : kind;
		put(level, pos, st);

		BlockEntity be = level.getBlockEntity(pos);
		if (be == null) return;
		SignText text = new SignText();
		// Lines past the fourth are dropped.
		for (int i = 0; i < Math.min(4, lines.length); i++) text = text.setMessage(i, lines[i]);
		CompoundTag tag = new CompoundTag();
		SignText.DIRECT_CODEC.encodeStart(NbtOps.INSTANCE, text)
				.result().ifPresent(t -> tag.put("front_text", t));
		tag.putBoolean("is_waxed", true);   // 밀랍칠해 고쳐 쓸 수 없게
		be.loadCustomOnly(tag, level.registryAccess());
	}

	/** {@code pos}에 {@code state}를 놓고 전리품 테이블 {@code table}을 정한다. */
	public static void container(WorldGenLevel level, RandomSource rnd, BlockPos pos,
			BlockState state, ResourceLocation table) {
		put(level, pos, state);
		RandomizableContainer.setBlockEntityLootTable(
				level, rnd, pos, ResourceKey.create(Registries.LOOT_TABLE, table));
	}

	/** {@code pos}가 비어 있고 아래가 단단하면 무작위 방향의 해골을 놓는다. */
	public static void skull(WorldGenLevel level, RandomSource rnd, BlockPos pos) {
		if (!clear(level, pos) || !level.getBlockState(pos.below())
				.isFaceSturdy(level, pos.below(), Direction.UP)) return;
		put(level, pos, Blocks.SKELETON_SKULL.defaultBlockState()
				.setValue(BlockStateProperties.ROTATION_16, rnd.nextInt(16)));
	}
}
