package dev.jonas.remains.client;

import dev.jonas.remains.Animals;
import dev.jonas.remains.BloodBlock;
import dev.jonas.remains.BloodColour;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsMod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.class_12249;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/**
 * The blood pool around a corpse: the spill is simulated on a local height grid around the body, flowing
 * toward lower neighbours and over drops, and drawn as translucent quads on the ground.
 */
public final class BloodPool {
	/** Cells per side of the grid, and the cell size in blocks. */
	private static final int N = 40;
	private static final float CELL = 0.125f;
	/** World offset of cell (0, 0). */
	private static final float ORIGIN = -2f;
	/** Height step beyond which a neighbour counts as a wall or a drop. */
	private static final float LEDGE = 0.3f;
	/** Simulation step ceiling. */
	private static final int MAX_STEPS = 1400;

	/** Texture of the pool surface. */
	private static final class_2960 FILM = class_2960.method_60655("remains", "textures/entity/corpse/pool/film.png");
	/**
	 * Weak keys: a pool goes away once its block entity is no longer referenced elsewhere.
	 */
	private static final Map<CorpseBlockEntity, BloodPool> POOLS = new WeakHashMap<>();
	private static long refillAt;
	/** Simulation steps still allowed in the current 4 ms window. */
	private static int stepsLeft;
	/** Pools that may still be created in the current 4 ms window. */
	private static int newLeft;

	/**
	 * The budgets are shared by all pools and refill once more than 4 ms have passed since the
	 * last refill. A pool that finds them empty waits for a later frame.
	 */
	private static void refill() {
		long now = System.nanoTime();
		if (now - refillAt > 4_000_000L) {
			refillAt = now;
			stepsLeft = FRAME_STEPS;
			newLeft = FRAME_NEW;
		}
	}
	/**
	 * These are compile-time constants, so using them in refill() above is fine: 120 steps and 3
	 * new pools per window.
	 */
	private static final int FRAME_STEPS = 120, FRAME_NEW = 3;
	private static final double SEEN = 40.0; // blocks: past this the pool is not drawn

	private final long key;
	/** Ground height per cell relative to the corpse block, in blocks (NaN: no surface). */
	private final float[] h = new float[N * N];
	/** Depth per cell that stays behind and does not flow. */
	private final float[] film = new float[N * N];

	/** Hash of the surrounding terrain when the grid was built. */
	private final long print;
	/**
	 * Double buffer: a step reads only f and writes next, then the two are swapped, so the order
	 * cells are visited in does not bias the flow.
	 */
	private float[] f = new float[N * N], next = new float[N * N];
	/** Amount that has flowed off each cell over a drop, 4 faces per column: +x,-x,+z,-z. */
	private final float[] run = new float[N * N * 4];
	/** Height the runlet leaving each face runs down to. */
	private final float[] runBottom = new float[N * N * 4];
	private final int[] sources;
	private final float[] share;
	/** Total amount the corpse bleeds out. */
	private final float total;
	private final boolean flows;
	private float given;
	/**
	 * Empty box (min > max) until the first source is filled.
	 */
	private int minX = N, maxX = -1, minZ = N, maxZ = -1;
	private int steps;
	private boolean settled, catchingUp;

	/**
	 * Seven floats per vertex and four vertices per quad.
	 */
	private float[] quads = new float[0]; // x y z r g b a
	private int quadFloats;
	private int builtSteps = -1;
	private float builtR, builtG, builtB, builtA;

	private final class_2350 wall; // the wall the spill runs down, or null
	/** Where the wall streak sits, and the heights it runs between. */
	private final float wallX, wallZ, wallTop, wallBottom;

	private BloodPool(long key, class_1937 level, CorpseBlockEntity be, float total, float thick) {
		this.key = key;
		this.total = total;
		this.flows = true;
		class_2338 pos = be.method_11016();
		// The seed comes from the packed position, so a rebuild at the same spot gives the same
		// film.
		Random rnd = new Random(pos.method_10063() * 31L + 7L);

		// Bodies not on the floor pool on the floor below them.
		int mid = 0;
		// Scan down at most 32 blocks. Fluid stops the scan and leaves mid at 0. mid is the count
		// of empty blocks above the first solid one.
		if (be.method_11010().method_11654(CorpseBlock.MOUNT) != Mount.FLOOR) {
			for (int k = 1; k <= 32; k++) {
				class_2338 q = pos.method_10087(k);
				class_2680 st = level.method_8320(q);
				if (!st.method_26227().method_15769()) {
					break;
				}
				if (!st.method_26220(level, q).method_1110()) {
					mid = Math.max(0, k - 1);
					break;
				}
			}
		}
		class_2338 floor = pos.method_10087(mid);

		this.print = groundPrint(level, be);
		for (int i = 0; i < N * N; i++) {
			int cx = i % N, cz = i / N;
			float x = ORIGIN + (cx + 0.5f) * CELL, z = ORIGIN + (cz + 0.5f) * CELL;
			h[i] = ground(level, floor, x, z) - mid;
			// The film depth is 0.0035 to 0.0125 times thick. The product of two uniforms skews it
			// toward thin. With frost's thick of 5 it is 0.0175 to 0.0625.
			film[i] = (0.0035f + rnd.nextFloat() * rnd.nextFloat() * 0.009f) * thick;
		}

		class_2680 state = be.method_11010();
		Mount mount = state.method_11654(CorpseBlock.MOUNT);
		class_2350 head = state.method_11654(CorpseBlock.field_11177);
		CorpsePose pose = be.resolvePose();

		List<Integer> src = new ArrayList<>();
		List<Float> amt = new ArrayList<>();
		class_2350 w = null;
		float wx = 0, wz = 0, wt = 0, wb = 0;
		if (mount == Mount.FLOOR) {
			// Sources lie along the body, skipping cells that are more than a ledge above where it lies.
			float yaw = (float) Math.toRadians(CorpseRenderer.yawOf(head) + be.skew());
			float hx = 0.5f + be.offX(), hz = 0.5f + be.offZ();
			float reach = pose.reach();
			// Animals use the length of their model.
			if (be.isMob() && Animals.is(be.mobKind())) {
				// The sign of the pose's reach is kept, so an animal's sources lie on the same
				// side of the body as the pose's would.
				reach = Math.copySign(Animals.build(be.mobKind()).length() / 16f, reach);
			}
			int own = cell(hx, hz);
			float lying = (own >= 0 && !Float.isNaN(h[own])) ? h[own] : 0f;
			for (int k = 0; k < 5; k++) {
				// The samples lie at 0.2, 0.35, 0.5, 0.65 and 0.8 of the reach. Their shares 0.11,
				// 0.22, 0.34, 0.22 and 0.11 are renormalised below after any are skipped.
				float along = reach * (0.2f + 0.15f * k);
				float x = hx + along * class_3532.method_15374(yaw);
				float z = hz + along * class_3532.method_15362(yaw);
				int c = cell(x, z);
				if (c < 0 || Float.isNaN(h[c]) || h[c] > lying + LEDGE) {
					continue;
				}
				src.add(c);
				// The middle of the body gets the largest share.
				amt.add(k == 2 ? 0.34f : (k == 1 || k == 3 ? 0.22f : 0.11f));
			}
		} else {
			float x = 0.5f, z = 0.5f;
			if (mount == Mount.WALL) {
				// The block behind the head is tried first. The first one with a sturdy face
				// toward the corpse is the wall.
				for (class_2350 d : new class_2350[]{ head.method_10153(), head }) {
					class_2338 p = pos.method_10093(d);
					if (level.method_8320(p).method_26206(level, p, d.method_10153())) {
						w = d;
						break;
					}
				}
				// The spill starts at the wall the body hangs on.
				if (w != null) {
					x += w.method_10148() * 0.40f;
					z += w.method_10165() * 0.40f;
					// At 0.495 the streak sits just inside the cell, next to the wall face.
					wx = 0.5f + w.method_10148() * 0.495f;
					wz = 0.5f + w.method_10165() * 0.495f;
					wt = 0.9f;
				}
			}
			int c = cell(x, z);
			if (c >= 0 && !Float.isNaN(h[c])) {
				src.add(c);
				amt.add(1f);
				wb = h[c];
			} else {
				w = null; // no ground below: no wall streak either
			}
		}
		if (src.isEmpty() && mount == Mount.FLOOR) { // fall back to the cell under the body
			int own = cell(0.5f + be.offX(), 0.5f + be.offZ());
			if (own >= 0 && !Float.isNaN(h[own])) {
				src.add(own);
				amt.add(1f);
			}
		}
		this.sources = src.stream().mapToInt(Integer::intValue).toArray();
		this.share = new float[amt.size()];
		float sum = 0;
		for (float a : amt) {
			sum += a;
		}
		for (int i = 0; i < share.length; i++) {
			// With no sources, share is empty and step() adds nothing, so the pool never shows.
			// The max only guards the division.
			share[i] = amt.get(i) / Math.max(sum, 1e-6f);
		}

		if (Boolean.getBoolean("remains.pooldebug")) { // dumps the height map
			StringBuilder sb = new StringBuilder("pool at " + pos + " mount " + mount + " head " + head
					+ " wall " + w + " reach " + pose.reach() + " off " + be.offX() + "," + be.offZ()
					+ " sources " + src + "\n");
			for (int cz = 0; cz < N; cz++) {
				for (int cx = 0; cx < N; cx++) {
					float v = h[cx + cz * N];
					sb.append(Float.isNaN(v) ? " ." : (v > 0.9f ? " #" : String.format("%2d", Math.round(v * 8f))));
				}
				sb.append('\n');
			}
			RemainsMod.LOG.info(sb.toString());
		}

		this.wall = w;
		this.wallX = wx;
		this.wallZ = wz;
		this.wallTop = wt;
		this.wallBottom = wb;
	}

	private static long groundPrint(class_1937 level, CorpseBlockEntity be) {
		class_2338 pos = be.method_11016();
		int mid = 0;
		if (be.method_11010().method_11654(CorpseBlock.MOUNT) != Mount.FLOOR) {
			for (int k = 1; k <= 32; k++) {
				class_2338 q = pos.method_10087(k);
				if (!level.method_8320(q).method_26220(level, q).method_1110()) {
					mid = k - 1;
					break;
				}
			}
		}
		// Seeded with the drop, then one solid-or-fluid bit per block over 5x5x5 blocks. The
		// result is only compared for equality.
		long h = mid * 1_000_003L;
		class_2338.class_2339 q = new class_2338.class_2339();
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				for (int dy = 1; dy >= -3; dy--) {
					q.method_10103(pos.method_10263() + dx, pos.method_10264() - mid + dy, pos.method_10260() + dz);
					class_2680 st = level.method_8320(q);
					boolean solid = !st.method_26220(level, q).method_1110() || !st.method_26227().method_15769();
					h = h * 31 + (solid ? 1 : 0);
				}
			}
		}
		return h;
	}

	private static int cell(float x, float z) {
		// Math.floor, not a cast, so points left of or behind ORIGIN map off the grid. For
		// example, x = -2.05 gives -0.4, which floors to -1; a cast would give cell 0.
		int cx = (int) Math.floor((x - ORIGIN) / CELL), cz = (int) Math.floor((z - ORIGIN) / CELL);
		return (cx < 0 || cz < 0 || cx >= N || cz >= N) ? -1 : cx + cz * N;
	}

	/** Top surface under the given point, relative to pos, probing from one block above down to three below;
	 *  NaN where there is fluid or no surface. */
	private static float ground(class_1937 level, class_2338 pos, float x, float z) {
		int bx = class_3532.method_15375(x), bz = class_3532.method_15375(z);
		double lx = x - bx, lz = z - bz;
		for (int dy = 1; dy >= -3; dy--) {
			class_2338 p = pos.method_10069(bx, dy, bz);
			class_2680 st = level.method_8320(p);
			if (!st.method_26227().method_15769()) {
				return Float.NaN; // open water
			}
			if (st.method_26204() instanceof CorpseBlock || st.method_26204() instanceof BloodBlock) {
				continue; // corpses and blood are not ground
			}
			class_265 shape = st.method_26220(level, p);
			if (shape.method_1110()) {
				continue;
			}
			// The highest box of the shape over this point.
			double top = -1.0;
			class_238 under = null;
			for (class_238 b : shape.method_1090()) {
				if (lx >= b.field_1323 && lx <= b.field_1320 && lz >= b.field_1321 && lz <= b.field_1324
						&& b.field_1325 > top) {
					top = b.field_1325;
					under = b;
				}
			}
			// No box of the shape covers this point, so keep probing lower.
			if (top < 0) {
				continue;
			}
			// A box in the layer above counts only over a non-empty block at floor level. It then
			// lies 1 + top above the floor.
			if (dy == 1 && top > 0) {
				// Something above the floor level counts only if there is solid ground right under it.
				class_2338 below = pos.method_10069(bx, 0, bz);
				if (!level.method_8320(below).method_26220(level, below).method_1110()) {
					return 1f + (float) top;
				}
				continue;
			}
			// A narrow box can't hold blood. It is reported 1.5 above its layer, which is more
			// than a ledge above ground-level neighbours, so flow treats it as a wall.
			if (under.field_1320 - under.field_1323 < 0.74 || under.field_1324 - under.field_1321 < 0.74) {
				return dy + 1.5f; // too narrow to hold blood
			}
			return dy + (float) top;
		}
		return Float.NaN;
	}

	private void step(float want) {
		// Only the increase since the last call is added, so the total given tracks want and never
		// goes back.
		if (given < want) {
			float add = want - given;
			given = want;
			for (int k = 0; k < sources.length; k++) {
				int c = sources[k];
				f[c] += add * share[k];
				minX = Math.min(minX, c % N);
				maxX = Math.max(maxX, c % N);
				minZ = Math.min(minZ, c / N);
				maxZ = Math.max(maxZ, c / N);
			}
		}
		if (!flows) {
			return;
		}
		System.arraycopy(f, 0, next, 0, f.length);
		float moved = 0;
		int[] dx = { 1, -1, 0, 0 }, dz = { 0, 0, 1, -1 };
		float[] out = new float[4]; // per-neighbour outflow this step
		// Only the bounding box of wet cells plus one cell is scanned. The box only grows.
		int x0 = Math.max(0, minX - 1), x1 = Math.min(N - 1, maxX + 1);
		int z0 = Math.max(0, minZ - 1), z1 = Math.min(N - 1, maxZ + 1);
		for (int cz = z0; cz <= z1; cz++) {
			for (int cx = x0; cx <= x1; cx++) {
				int i = cx + cz * N;
				float spare = f[i] - film[i]; // the film does not flow
				if (spare <= 1e-6f || Float.isNaN(h[i])) {
					continue;
				}
				float level = h[i] + f[i]; // surface height
				Arrays.fill(out, 0f);
				float sum = 0;
				for (int d = 0; d < 4; d++) {
					int nx = cx + dx[d], nz = cz + dz[d];
					if (nx < 0 || nz < 0 || nx >= N || nz >= N) {
						continue;
					}
					int j = nx + nz * N;
					if (Float.isNaN(h[j])) {
						out[d] = spare * 0.3f; // no ground there: runs off
					} else if (h[j] > h[i] + LEDGE) {
						continue; // too high to flow up
					} else if (h[j] < h[i] - LEDGE) {
						out[d] = spare * 0.3f; // falls over the drop
					} else {
						float drop = level - (h[j] + f[j]);
						if (drop > 0) {
							// For example, a surface 0.01 higher than the neighbour's sends 0.002.
							out[d] = drop * 0.2f; // levels out toward the lower surface
						}
					}
					sum += out[d];
				}
				if (sum <= 0) {
					continue;
				}
				// Never move more than the cell has to spare.
				float k = sum > spare ? spare / sum : 1f;
				for (int d = 0; d < 4; d++) {
					if (out[d] <= 0) {
						continue;
					}
					float o = out[d] * k;
					int j = cx + dx[d] + (cz + dz[d]) * N;
					next[i] -= o;
					moved += o;
					// Flow over a drop is drawn as a runlet down to the lower ground.
					if (Float.isNaN(h[j]) || h[j] < h[i] - LEDGE) {
						run[i * 4 + d] += o;
						// Without ground below, the runlet is drawn 0.7 down. The last flow over a
						// face sets its bottom.
						runBottom[i * 4 + d] = Float.isNaN(h[j]) ? h[i] - 0.7f : h[j];
					}
					// Flow into a cell without ground is lost.
					if (!Float.isNaN(h[j])) {
						next[j] += o;
						int nx = cx + dx[d], nz = cz + dz[d];
						minX = Math.min(minX, nx);
						maxX = Math.max(maxX, nx);
						minZ = Math.min(minZ, nz);
						maxZ = Math.max(maxZ, nz);
					}
				}
			}
		}
		float[] t = f;
		f = next;
		next = t;
		// Settled needs both no movement and 99.9% of the total given. Once settled, a pool never
		// steps again.
		if (moved < 1e-6f && given >= total * 0.999f) {
			settled = true;
		}
	}

	/** Amount bled out after the given number of ticks, easing exponentially toward the total. */
	private float bled(long ticks) {
		// For example, after 220 ticks 63% has bled, and after 660 ticks 95%.
		return total * (1f - (float) Math.exp(-ticks / 220.0));
	}

	/** Advance to age `ticks`. Returns whether the pool should be drawn. */
	private boolean advance(long ticks) {
		if (settled) {
			return true;
		}
		// The first call on an old corpse pours the full total in at once and then returns false
		// until the pool settles or reaches MAX_STEPS, so a half-spread pool is never drawn.
		if (steps == 0 && ticks > MAX_STEPS) {
			catchingUp = true; // first look at an old corpse: run straight to the settled pool
		}
		if (catchingUp) {
			while (steps < MAX_STEPS && !settled && stepsLeft > 0) {
				steps++;
				stepsLeft--;
				step(total);
			}
			if (steps >= MAX_STEPS) {
				settled = true;
			}
			return settled;
		}
		// Two steps per tick, and at most 40 per call. steps / 2 is the age in ticks, so the
		// amount given follows bled(). For example, step 440 feeds bled(220), about 63% of the
		// total.
		int target = (int) Math.min(MAX_STEPS, ticks * 2); // two steps per tick
		int budget = 40;
		while (steps < target && budget-- > 0 && stepsLeft > 0 && !settled) {
			steps++;
			stepsLeft--;
			step(bled(steps / 2));
		}
		return true;
	}

	public static void render(CorpseBlockEntity be, class_4587 pose, class_4597 buf, int light,
			CorpseStage stage, CauseOfDeath cause) {
		class_1937 level = be.method_10997();
		// blood() 2 draws no pool, and 1 gives 0.55 of the amount.
		if (level == null || be.blood() == 2 || cause.pool() == CauseOfDeath.Pool.NONE) {
			return;
		}
		float amount = be.blood() == 1 ? 0.55f : 1f;
		float thick = 1f;
		Race race = be.person().race();
		float r, g, b, a;
		switch (cause.pool()) {
			case FROST -> {
				a = 0.85f * amount;
				r = 0.85f;
				g = 0.93f;
				b = 1.0f;
				thick = 5f;
			}
			case BILE -> {
				a = Math.min(1f, (0.25f + stage.blood()) * cause.bleed() * amount);
				r = 0.55f;
				g = 0.6f;
				b = 0.25f;
			}
			default -> {
				float fresh = stage.blood() * cause.bleed() * amount;
				// Alpha never drops below 0.8 of the bleed, so old blood stays visible.
				a = Math.max(fresh, 0.8f * cause.bleed() * amount);
				// Fresher blood is brighter.
				float wet = Math.min(1f, fresh * 1.4f);
				r = 0.33f + 0.17f * wet;
				g = 0.07f + 0.02f * (1f - wet);
				b = 0.06f;
				BloodColour c = be.isMob() ? BloodColour.ofKind(be.mobKind())
						: race == Race.ASHEN ? BloodColour.SLAG
						: race == Race.VOIDBORN ? BloodColour.VIOLET : null;
				if (c == BloodColour.RED) {
					c = null; // red keeps the default colour
				}
				if (c != null) {
					r = c.r;
					g = c.g;
					b = c.b;
				}
			}
		}
		if (a <= 0.02f) {
			return;
		}
		a = Math.min(1f, a);

		class_2680 state = be.method_11010();
		Mount mount = state.method_11654(CorpseBlock.MOUNT);
		// The pool is rebuilt whenever any of these change.
		long key = be.method_11016().method_10063() * 1_000_003L + be.blood() * 101 + mount.ordinal() * 7
				+ state.method_11654(CorpseBlock.field_11177).ordinal() * 13
				+ (long) (be.offX() * 1000) * 7919 + (long) (be.offZ() * 1000) * 17 + (long) be.skew() * 131
				+ cause.ordinal() * 3;

		class_243 eye = class_310.method_1551().field_1773.method_19418().method_71156();
		// The squared distance is compared, so 40 blocks is 1600.
		if (eye.method_1025(be.method_11016().method_46558()) > SEEN * SEEN) {
			return;
		}

		refill();
		BloodPool p = POOLS.get(be);
		// Every 20 ticks, rebuild if the ground around the pool has changed.
		if (p != null && (level.method_75260() + be.method_11016().method_10063()) % 20 == 0
				&& groundPrint(level, be) != p.print) {
			// Dropping the pool makes the code below build a new one, which also waits on the
			// creation budget. Adding the packed position to the game time staggers the check
			// across corpses.
			p = null;
		}
		if (p == null || p.key != key) {
			if (newLeft <= 0) {
				return; // wait for the next window
			}
			newLeft--;
			// For example, amount 1 and bleed 1 give 1.2, and frost multiplies by 1.5.
			float total = 1.2f * amount * Math.min(1.6f, cause.bleed())
					* (thick > 1f ? 1.5f : 1f);
			// Bigger mobs bleed more.
			if (be.isMob()) {
				// Width times height over 1.08, clamped to 0.2..2, scales the total.
				total *= class_1299.method_5898(be.mobKind())
						.map(t -> class_3532.method_15363(t.method_17685() * t.method_17686() / 1.08f, 0.2f, 2f))
						.orElse(1f);
			}
			p = new BloodPool(key, level, be, total, thick);
			POOLS.put(be, p);
		}
		// Only fresh corpses with a known death time grow the pool over time; any other corpse
		// gets an age far past MAX_STEPS so it goes straight to the settled pool. Long.MAX_VALUE /
		// 4 keeps ticks * 2 in advance() from overflowing.
		long ago = stage == CorpseStage.FRESH && be.since() > 0 ? level.method_75260() - be.since() : Long.MAX_VALUE / 4;
		if (!p.advance(Math.max(0, ago))) {
			return;
		}
		p.draw(pose, buf, light, r, g, b, a);
	}

	private void draw(class_4587 pose, class_4597 buf, int light, float r, float g, float b, float a) {
		// Quads are rebuilt only when the simulation stepped or the colour changed. builtSteps
		// starts at -1 so the first draw always builds.
		boolean wet = steps != builtSteps || r != builtR || g != builtG || b != builtB || a != builtA;
		if (wet) {
			quadFloats = 0;
			build(r, g, b, a);
			builtSteps = steps;
			builtR = r;
			builtG = g;
			builtB = b;
			builtA = a;
		}
		if (quadFloats == 0) {
			return;
		}

		class_4588 vc = buf.method_73477(class_12249.method_76000(FILM));
		class_4587.class_4665 m = pose.method_23760();
		final float[] q = quads;
		for (int k = 0; k < quadFloats; k += 7) {
			vc.method_56824(m, q[k], q[k + 1], q[k + 2]).method_22915(q[k + 3], q[k + 4], q[k + 5], q[k + 6])
					.method_22913(q[k] * 0.5f, q[k + 2] * 0.5f) // tiles in world units
					.method_22922(class_4608.field_21444).method_60803(light).method_60831(m, 0f, 1f, 0f);
		}
	}

	private void build(float r, float g, float b, float a) {
		for (int i = 0; i < N * N; i++) {
			// The same threshold where cover() reaches zero.
			if (f[i] < 0.0015f || Float.isNaN(h[i])) {
				continue; // too thin to show
			}
			int cx = i % N, cz = i / N;
			float x0 = ORIGIN + cx * CELL, z0 = ORIGIN + cz * CELL;
			float x1 = x0 + CELL, z1 = z0 + CELL, y = h[i] + 0.02f;
			float c00 = corner(cx, cz, i), c10 = corner(cx + 1, cz, i);
			float c11 = corner(cx + 1, cz + 1, i), c01 = corner(cx, cz + 1, i);
			// Deeper cells are drawn darker.
			float deep = Math.min(1f, 0.6f + f[i] * 25f);
			float rr = r * (1.15f - 0.30f * deep);
			float gg = g * (1.15f - 0.30f * deep);
			float bb = b * (1.15f - 0.30f * deep);
			put(rr, gg, bb, a * c00, x0, y, z0);
			put(rr, gg, bb, a * c01, x0, y, z1);
			put(rr, gg, bb, a * c11, x1, y, z1);
			put(rr, gg, bb, a * c10, x1, y, z0);
		}
		// Runlets down the drops the blood has flowed over.
		int[] dx = { 1, -1, 0, 0 }, dz = { 0, 0, 1, -1 };
		for (int i = 0; i < N * N; i++) {
			for (int d = 0; d < 4; d++) {
				float amt = run[i * 4 + d];
				if (amt < 0.003f) {
					continue;
				}
				int cx = i % N, cz = i / N;
				float ex = ORIGIN + (cx + 0.5f + dx[d] * 0.5f) * CELL;
				float ez = ORIGIN + (cz + 0.5f + dz[d] * 0.5f) * CELL;
				float top = h[i] + 0.012f;
				float bottom = runBottom[i * 4 + d];
				// For example, amt 0.05 gives alpha a * 0.95 and a half-width of 0.05.
				float wa = a * Math.min(1f, 0.35f + amt * 12f);
				float half = 0.0625f * Math.min(1f, 0.4f + amt * 8f);
				// Perpendicular half-extent (one component is always 0, so no normalize needed).
				float px = dx[d] == 0 ? half : 0f, pz = dz[d] == 0 ? half : 0f;
				// A small offset out from the face keeps the runlet off the cell edge.
				float ox = dx[d] * 0.004f, oz = dz[d] * 0.004f;
				put(r, g, b, wa, ex - px + ox, top, ez - pz + oz); // source top
				put(r, g, b, wa, ex + px + ox, top, ez + pz + oz);
				// Narrower and fainter at the bottom.
				put(r, g, b, wa * 0.25f, ex + px * 0.4f + ox, bottom, ez + pz * 0.4f + oz);
				put(r, g, b, wa * 0.25f, ex - px * 0.4f + ox, bottom, ez - pz * 0.4f + oz);
			}
		}
		// Streaks appear only after 5% of the total has bled.
		if (wall != null && given > total * 0.05f) {
			// Streaks down the wall, growing with the amount bled so far.
			float k = Math.min(1f, given / total);
			float bottom = class_3532.method_16439(k, wallTop, wallBottom + 0.012f);
			// Along the wall, and a small step out from it.
			float ax = wall.method_10148() == 0 ? 1f : 0f, az = wall.method_10165() == 0 ? 1f : 0f;
			float ox = -wall.method_10148() * 0.006f, oz = -wall.method_10165() * 0.006f;
			// Seeded from the key so the streak layout stays the same each time the quads are
			// rebuilt.
			Random trickle = new Random(key);
			float top = wallTop + 4f / 16f;
			quadV(r * 0.8f, g, b, a * 0.85f, wallX + ox, wallZ + oz, ax, az,
					-0.2f, 0.2f, wallTop - 0.15f, top, 0.70f); // splash where the streaks start
			int runs = 3 + trickle.nextInt(3);
			for (int s = 0; s < runs; s++) {
				float at = (trickle.nextFloat() - 0.5f) * 0.34f; // lateral start
				float len = s == 0 ? 1f : 0.25f + trickle.nextFloat() * 0.75f;
				float w = s == 0 ? 0.06f : 0.025f + trickle.nextFloat() * 0.025f;
				float bot = class_3532.method_16439(len, wallTop, bottom);
				float sx = wallX + ox + ax * at, sz = wallZ + oz + az * at;
				put(r * 0.8f, g, b, a * 0.9f, sx - ax * w, wallTop, sz - az * w);
				put(r * 0.8f, g, b, a * 0.9f, sx + ax * w, wallTop, sz + az * w);
				put(r * 0.8f, g, b, a * (s == 0 ? 0.75f : 0.35f), sx + ax * w * 0.45f, bot, sz + az * w * 0.45f);
				put(r * 0.8f, g, b, a * (s == 0 ? 0.75f : 0.35f), sx - ax * w * 0.45f, bot, sz - az * w * 0.45f);
			}
		}
	}

	/** A vertical quad from (x, z), spanning [lo, hi] along (ax, az) and [y0, y1] vertically, narrower and
	 *  fainter at y1. */
	private void quadV(
			float r, float g, float b, float a, float x, float z, float ax, float az,
			float lo, float hi, float y0, float y1, float fade) {
		put(r, g, b, a * fade, x + ax * lo, y0, z + az * lo);
		put(r, g, b, a * fade, x + ax * hi, y0, z + az * hi);
		put(r, g, b, a * 0.4f, x + ax * hi * 0.7f, y1, z + az * hi * 0.7f);
		put(r, g, b, a * 0.4f, x + ax * lo * 0.7f, y1, z + az * lo * 0.7f);
	}

	/** Coverage of one column (0..1). */
	private float cover(int j) {
		// Coverage is 0 at depth 0.0015 and full at 0.0075.
		return class_3532.method_15363((f[j] - 0.0015f) / 0.006f, 0f, 1f);
	}

	/** Coverage at a grid corner: the average over its four columns. Columns off the grid, without ground, or
	 *  at a different height than the owning cell count as half the owner's coverage. */
	private float corner(int vx, int vz, int self) {
		float sum = 0;
		for (int ox = -1; ox <= 0; ox++) {
			for (int oz = -1; oz <= 0; oz++) {
				int cx = vx + ox, cz = vz + oz;
				int j = cx + cz * N;
				boolean level = cx >= 0 && cz >= 0 && cx < N && cz < N
						&& !Float.isNaN(h[j]) && Math.abs(h[j] - h[self]) <= 0.05f;
				sum += level ? cover(j) : cover(self) * 0.5f;
			}
		}
		return sum / 4;
	}

	private void put(float r, float g, float b, float a, float x, float y, float z) {
		if (quadFloats + 7 > quads.length) {
			// Capacity doubles, starting at 256 floats.
			quads = Arrays.copyOf(quads, Math.max(256, quads.length * 2));
		}
		final float[] q = quads;
		int k = quadFloats;
		q[k] = x;
		q[k + 1] = y;
		q[k + 2] = z;
		q[k + 3] = r;
		q[k + 4] = g;
		q[k + 5] = b;
		q[k + 6] = a;
		quadFloats = k + 7;
	}
}
