package dev.jonas.remains.world;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;

/**
 * A structure built once into memory and then pasted chunk by chunk.
 *
 * <p>The builder runs against a proxy of the real level that records every block it sets
 * instead of placing it, and answers reads from those records first, falling back to the real
 * level.  Block entities are saved as tags and restored when the blocks are pasted.  Plans are
 * cached by key for a limited time.
 */
final class Blueprint {
	private static final Map<Long, Blueprint> MADE = new ConcurrentHashMap<>();
	/** A plan is dropped after this, so the cache has a life rather than growing for a world. */
	private static final long KEEP_MS = 20 * 60_000;

	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	/** For each column, one above the highest block the plan has set there. */
	private final Map<Long, Integer> topByColumn = new HashMap<>();
	/** Block entities created for planned blocks, until they are saved to {@link #saved}. */
	private final Map<BlockPos, BlockEntity> entities = new HashMap<>();
	private final Map<BlockPos, CompoundTag> saved = new HashMap<>();
	private final long made = System.currentTimeMillis();

	private static long columnKey(int x, int z) {
		// z is masked so a negative value cannot sign-extend over x: x 1 and z -1 give
		// 0x00000001FFFFFFFF.
		return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
	}

	static long key(ChunkPos home, long salt) {
		return home.toLong() * 31 + salt;
	}

	static Blueprint get(long key) {
		Blueprint b = MADE.get(key);
		// An expired plan is removed on read; callers get null and must rebuild.
		if (b != null && System.currentTimeMillis() - b.made > KEEP_MS) {
			MADE.remove(key);
			return null;
		}
		return b;
	}

	static Blueprint make(long key, WorldGenLevel real, Consumer<WorldGenLevel> builder) {
		Blueprint b = new Blueprint();
		// The proxy implements only WorldGenLevel.
		var paper = (WorldGenLevel) Proxy.newProxyInstance(Blueprint.class.getClassLoader(),
			new Class[] {WorldGenLevel.class}, b.new Paper(real));
		builder.accept(paper);
		HolderLookup.Provider reg = real.registryAccess();
		// Saved only after the builder finishes, so contents it wrote are kept.
		for (var e : b.entities.entrySet())
			b.saved.put(e.getKey(), e.getValue().saveWithFullMetadata(reg));
		// Only the saved tags are kept; the live block entities are not needed after this.
		b.entities.clear();
		// The sweep runs only above 256 plans and removes only expired ones, so fresh plans can
		// push the map past 256.
		if (MADE.size() > 256)
			MADE.entrySet().removeIf(x -> System.currentTimeMillis() - x.getValue().made > KEEP_MS);
		MADE.put(key, b);
		return b;
	}

	/** Lays the planned blocks that fall inside the box, restoring their block entities. */
	void paste(WorldGenLevel level, BoundingBox box) {
		HolderLookup.Provider reg = level.registryAccess();
		for (var e : blocks.entrySet()) {
			BlockPos p = e.getKey();
			// Each call lays only the part inside its box, so one plan serves every chunk it
			// touches.
			if (!box.isInside(p)) continue;
			level.setBlock(p, e.getValue(), Block.UPDATE_CLIENTS);
			CompoundTag tag = saved.get(p);
			if (tag != null) {
				BlockEntity be = level.getBlockEntity(p);
				// A tag is dropped if the pasted block has no block entity.
				if (be != null) be.loadWithComponents(tag, reg);
			}
		}
	}

	boolean isEmpty() {
		return blocks.isEmpty();
	}

	private final class Paper implements InvocationHandler {
		private final WorldGenLevel real;

		Paper(WorldGenLevel real) {
			this.real = real;
		}

		private BlockState state(BlockPos p) {
			BlockState s = blocks.get(p);
			return s != null ? s : real.getBlockState(p);
		}

		private boolean set(BlockPos p, BlockState s) {
			// Callers may pass a mutable position, which would change this map key after
			// insertion.
			p = p.immutable();
			blocks.put(p, s);
			// The top only grows; planned air raises it too, which height handles because air
			// never counts.
			topByColumn.merge(columnKey(p.getX(), p.getZ()), p.getY() + 1, Math::max);
			// Replacing a block first drops its old block entity, so a chest overwritten by stone
			// leaves none behind.
			entities.remove(p);
			if (s.getBlock() instanceof EntityBlock eb) {
				BlockEntity be = eb.newBlockEntity(p, s);
				if (be != null) entities.put(p, be);
			}
			return true;
		}

		private int height(Heightmap.Types type, int x, int z) {
			int y = real.getHeight(type, x, z);
			// MIN_VALUE lets an unplanned column fall back to the real height.
			int top = Math.max(y, topByColumn.getOrDefault(columnKey(x, z), Integer.MIN_VALUE));
			// Walk down from the higher of the real and planned tops to the first block the
			// heightmap counts, seeing planned blocks over real ones.
			Predicate<BlockState> counts = type.isOpaque();
			BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, top, z);
			int min = real.getMinBuildHeight();
			while (m.getY() > min) {
				m.setY(m.getY() - 1);
				if (counts.test(state(m))) return m.getY() + 1;
			}
			return min;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			int n = args == null ? 0 : args.length;
			switch (name) {
				case "setBlock" -> {
					if (n >= 3 && args[0] instanceof BlockPos p && args[1] instanceof BlockState s)
						return set(p, s);
				}
				case "removeBlock", "destroyBlock" -> {
					if (n >= 1 && args[0] instanceof BlockPos p) return set(p, Blocks.AIR.defaultBlockState());
				}
				case "getBlockState" -> {
					if (n == 1 && args[0] instanceof BlockPos p) return state(p);
				}
				case "getFluidState" -> {
					if (n == 1 && args[0] instanceof BlockPos p) {
						BlockState s = blocks.get(p);
						return s != null ? s.getFluidState() : real.getFluidState(p);
					}
				}
				case "getBlockEntity" -> {
					if (n == 1 && args[0] instanceof BlockPos p) {
						// A planned position answers only with the planned block entity, even when
						// that is null, never the real one.
						if (blocks.containsKey(p)) return entities.get(p);
						return real.getBlockEntity(p);
					}
				}
				case "isEmptyBlock" -> {
					if (n == 1 && args[0] instanceof BlockPos p) return state(p).isAir();
				}
				case "isStateAtPosition" -> {
					if (n == 2 && args[0] instanceof BlockPos p && args[1] instanceof Predicate<?> test) {
						@SuppressWarnings("unchecked")
						Predicate<BlockState> t = (Predicate<BlockState>) test;
						return t.test(state(p));
					}
				}
				case "isFluidAtPosition" -> {
					if (n == 2 && args[0] instanceof BlockPos p && args[1] instanceof Predicate<?> test) {
						@SuppressWarnings("unchecked")
						Predicate<FluidState> t = (Predicate<FluidState>) test;
						BlockState s = blocks.get(p);
						return t.test(s != null ? s.getFluidState() : real.getFluidState(p));
					}
				}
				case "getHeight" -> {
					if (n == 3 && args[0] instanceof Heightmap.Types type)
						return height(type, (Integer) args[1], (Integer) args[2]);
				}
				case "hashCode" -> {
					// Identity semantics, so the proxy equals only itself.
					return System.identityHashCode(proxy);
				}
				case "equals" -> {
					return proxy == args[0];
				}
				case "toString" -> {
					return "Blueprint over " + real;
				}
				default -> {
				}
			}
			// Anything not caught above, other writes included, reaches the real level directly.
			try {
				return method.invoke(real, args);
			} catch (InvocationTargetException e) {
				// Unwrapped so callers see the real level's exception, not the reflection wrapper.
				throw e.getCause();
			}
		}
	}
}
