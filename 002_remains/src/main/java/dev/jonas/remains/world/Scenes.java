package dev.jonas.remains.world;

import dev.jonas.remains.BloodBlock;
import dev.jonas.remains.BloodColour;
import dev.jonas.remains.BloodTrail;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Peoples;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsHooks;
import dev.jonas.remains.outfit.Outfits;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2310;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2510;
import net.minecraft.class_2544;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2745;
import net.minecraft.class_2756;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6012;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "deprecation"})
public final class Scenes {
	private Scenes() {}

	// ---- clearance ----________

	public static boolean clear(class_5281 world, class_2338 p) {
		class_2680 s = world.method_8320(p);
		return s.method_45474() && world.method_8316(p).method_15772() == class_3612.field_15906;
	}

	/// first spot at or below `from` that is clear and has a block solid on top under it, looking at most `search` blocks down; null at the bottom of the world.
	@Nullable
	public static class_2338 ground(class_5281 world, class_2338 from, int search) {
		var p = from.method_25503();
		for (int up = 0; up < search; up++) {
			class_2338 down = p.method_10074();
			var below = world.method_8320(down);
			// The spot is tested before stepping down, so `from` itself is tried first. With
			// search 3 the spots tried are from, from-1 and from-2; a search of 0 or less returns
			// null.
			if (clear(world, p) && below.method_26206(world, down, class_2350.field_11036)) return p.method_10062();
			p.method_10098(class_2350.field_11033);
			// This check comes after each step, so the loop never reads below the bottom of the
			// world.
			if (world.method_31606(p)) return null;
		}
		return null;
	}

	/// spot a body can lie on at the motion-blocking top of a column: the block below solid on top and not a tree, no fluid at the spot.
	/// in dimensions with a ceiling the floor is searched instead.
	@Nullable
	public static class_2338 surface(class_5281 world, int x, int z) {
		if (world.method_8597().comp_643()) return floor(world, x, z);
		// The heightmap gives the y just above the top motion-blocking block, so the spot is open
		// and the block tested is the one just under it.
		int h = world.method_8624(class_2902.class_2903.field_13203, x, z);
		var at = new class_2338(x, h, z);
		var under = world.method_8320(at.method_10074());
		if (!under.method_26206(world, at.method_10074(), class_2350.field_11036)) return null;
		// Tree tops pass the solid-on-top test, so they are rejected here by tag.
		if (under.method_26164(class_3481.field_15475) || under.method_26164(class_3481.field_15471) || under.method_26164(class_3481.field_15503)) return null;
		if (world.method_8316(at).method_15772() != class_3612.field_15906) return null;
		return at;
	}

	/// floor under a ceiling: with an anchor height set ([Scenes#anchor]) the nearest standable spot within six blocks of it,
	/// otherwise the first standable spot scanning down from y 100.
	@Nullable
	private static class_2338 floor(class_5281 world, int x, int z) {
		var p = new class_2338.class_2339(x, 100, z);
		Integer anchor = ANCHOR.get();
		if (anchor != null)
			for (int sway = 0; sway <= 6; sway++)
				for (int y : sway == 0 ? new int[]{anchor} : new int[]{anchor + sway, anchor - sway}) {
					p.method_33098(y);
					if (standable(world, p)) return p.method_10062();
				}
		else // no anchor: the first floor going down
			for (int y = 100; y > world.method_31607() + 30; y--) {
				p.method_33098(y);
				if (standable(world, p)) return p.method_10062();
			}
		return null;
	}

	/// two blocks of air over a dry block that is solid on top.
	private static boolean standable(class_5281 world, class_2338 p) {
		var at = world.method_8320(p);
		var up = world.method_8320(p.method_10084());
		var below = world.method_8320(p.method_10074());
		return at.method_26215() && up.method_26215()
				&& below.method_26206(world, p.method_10074(), class_2350.field_11036)
				&& below.method_26227().method_15769() && !below.method_27852(class_2246.field_10092);
	}

	/// scans the column down for floors and rates each by the share of its disc (sampled every second block) that is floor with `height` clearable blocks above.
	///
	/// `share` is the least share a floor needs; the best floor reaching it wins, null if none does.
	@Nullable
	public static class_2338 openFloor(class_5281 world, int x, int z, int radius, int height, float share) {
		class_2338 best = null;
		// Starting at share makes share the minimum. Because of >=, a lower floor with an equal
		// share replaces a higher one, since the scan goes down.
		float bestShare = share;
		var p = new class_2338.class_2339(x, 0, z);
		for (int y = 110; y > world.method_31607() + 30; y--) {
			// A candidate y needs a clearable block at y, resting on a non-clearable block at y-1
			// that floorable accepts.
			if (!clearable(world.method_8320(p.method_10103(x, y, z))) || clearable(world.method_8320(p.method_10103(x, y - 1, z))) || !floorable(world, x, y - 1, z))
				continue;
			int all = 0, good = 0;
			// Samples step by 2 inside the disc. With radius 4 that is 13 points: the centre,
			// eight on the axes and four at (±2, ±2).
			for (int dx = -radius; dx <= radius; dx += 2)
				for (int dz = -radius; dz <= radius; dz += 2) {
					if (dx * dx + dz * dz > radius * radius) continue;
					all++;
					if (!floorable(world, x + dx, y - 1, z + dz)) continue;
					boolean open = true;
					for (int h = 0; h < height && open; h++)
						open = clearable(world.method_8320(p.method_10103(x + dx, y + h, z + dz)));
					if (open) good++;
				}
			// The centre always counts, so all is at least 1 for a radius of 0 or more.
			float f = all == 0 ? 0 : (float) good / all;
			if (f >= bestShare) {
				bestShare = f;
				best = new class_2338(x, y, z);
			}
			// Together with the loop's own decrement, the next candidate is three blocks lower.
			y -= 2; // skip the blocks just under this floor
		}
		return best;
	}

	/// what a carved space may remove: nothing holding fluid; air, replaceable blocks, trees, vines and similar cover.
	private static boolean clearable(class_2680 s) {
		// A block holding fluid is never clearable, even when it is also replaceable.
		if (!s.method_26227().method_15769()) return false;
		return s.method_26215() || s.method_45474() || s.method_26164(class_3481.field_15475) || s.method_26164(class_3481.field_21954)
				|| s.method_27852(class_2246.field_22122)
				|| s.method_26164(class_3481.field_15503) // leaves
				|| s.method_27852(class_2246.field_22123) || s.method_27852(class_2246.field_22124) // hanging vines
				|| s.method_27852(class_2246.field_23078) || s.method_27852(class_2246.field_23079) // climbing vines
				|| s.method_26164(class_3481.field_21952);
	}

	/// looks down at most nine blocks past clearable ones; the first other block is the floor if it is solid on top.
	private static boolean floorable(class_5281 world, int x, int y, int z) {
		var p = new class_2338.class_2339(x, y, z);
		// Checks y down to y-8.
		for (int d = 0; d < 9; d++) {
			var s = world.method_8320(p.method_33098(y - d));
			if (!s.method_26227().method_15769() || s.method_27852(class_2246.field_10092)) return false; // never a floor
			if (clearable(s)) continue; // would be carved away
			return s.method_26206(world, p, class_2350.field_11036); // first real block: does it hold
		}
		// Nine clearable blocks in a row mean there is no floor.
		return false;
	}

	// ---- caves & terrain ----________

	/// carves a round room `height` (plus eight) high; the four-block rim beyond `radius` only loses non-replaceable clearable blocks.
	/// inside the radius the floor is filled down to the first solid block with the rock found below.
	public static void clearCave(class_5281 world, class_2338 c, int radius, int height) {
		var p = new class_2338.class_2339();
		int grown = radius + 4;
		for (int dx = -grown; dx <= grown; dx++)
			for (int dz = -grown; dz <= grown; dz++) {
				int d2 = dx * dx + dz * dz;
				if (d2 > grown * grown) continue;
				final int x = c.method_10263() + dx, z = c.method_10260() + dz;
				// Layers from c.y up to c.y+height+7.
				for (int up = 0; up < height + 8; up++) {
					var s = world.method_8320(p.method_10103(x, c.method_10264() + up, z));
					// Air is skipped. In the rim, replaceable blocks stay as well, so only trees,
					// leaves and vines go there.
					if (s.method_26215() || !clearable(s) || (d2 > radius * radius && s.method_45474())) continue;
					put(world, p, class_2246.field_10124.method_9564());
					// a cut vine is removed along its whole length
					if (s.method_27852(class_2246.field_22123) || s.method_27852(class_2246.field_22124)) vine(world, x, c.method_10264() + up, z, -1, class_2246.field_22123, class_2246.field_22124);
					// Climbing vines are followed upward (+1), hanging ones downward (-1).
					if (s.method_27852(class_2246.field_23078) || s.method_27852(class_2246.field_23079)) vine(world, x, c.method_10264() + up, z, +1, class_2246.field_23078, class_2246.field_23079);
				}
				if (d2 > radius * radius) continue; // only the room floors
				// Used when no dry, non-clearable block lies within nine blocks below.
				var rock = class_2246.field_10515.method_9564();
				for (int d = 1; d <= 9; d++) {
					var s = world.method_8320(p.method_10103(x, c.method_10264() - d, z));
					if (!clearable(s) && s.method_26227().method_15769()) {
						// The excluded block is never copied into the fill; another block stands
						// in for it.
						rock = s.method_27852(class_2246.field_10092) ? class_2246.field_23869.method_9564() : s;
						break;
					}
				}
				// Starts just under the room and stops at the first non-clearable block, so gaps
				// are plugged with the rock found below.
				for (int d = 1; d <= 9; d++) {
					var s = world.method_8320(p.method_10103(x, c.method_10264() - d, z));
					if (!clearable(s)) break; // reached the real floor
					put(world, p, rock);
				}
			}
	}

	/// clears the rest of a vine from the block after (x, y, z), going `step` each time, at most 32 blocks.
	private static void vine(class_5281 world, int x, int y, int z, int step, class_2248 tip, class_2248 plant) {
		// Starts one step past the given block, which the caller has already removed.
		var p = new class_2338.class_2339(x, y + step, z);
		for (int i = 0; i < 32; i++) {
			var s = world.method_8320(p);
			if (!s.method_27852(tip) && !s.method_27852(plant)) break;
			put(world, p, class_2246.field_10124.method_9564());
			p.method_10100(0, step, 0);
		}
	}

	/// whether the ground around `mid`, sampled every second block in a square, lies within `tolerance` of its height.
	public static boolean level(class_5281 world, class_2338 mid, int radius, int tolerance) {
		// Samples a square, not a disc; radius 4 gives 25 columns.
		for (int dx = -radius; dx <= radius; dx += 2)
			for (int dz = -radius; dz <= radius; dz += 2) {
				final int x = mid.method_10263() + dx, z = mid.method_10260() + dz;
				// Under a ceiling this is the floor search, so the result follows the anchor.
				var s = surface(world, x, z);
				// no surface: only a log top still passes
				if (s == null) {
					var top = new class_2338(x, world.method_8624(class_2902.class_2903.field_13203, x, z), z);
					if (!world.method_8320(top.method_10074()).method_26164(class_3481.field_15475)) return false;
				} else if (Math.abs(s.method_10264() - mid.method_10264()) > tolerance) return false;
			}
		return true;
	}

	// ---- setblock ----________

	/// sets a block without neighbour updates. replacing half of a replaceable two-block plant removes the other half too;
	/// blocks that join their neighbours are queued for [Scenes#settle].
	public static void put(class_5281 world, class_2338 pos, class_2680 state) {
		var was = world.method_8320(pos);
		// Only replaceable two-block plants. The other half is removed only if it is the same
		// block, so no lone half remains.
		if (was.method_28498(class_2741.field_12533) && was.method_45474()) {
			class_2338 other = was.method_11654(class_2741.field_12533) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
			if (world.method_8320(other).method_27852(was.method_26204())) world.method_8652(other, class_2246.field_10124.method_9564(), 2);
		}
		world.method_8652(pos, state, 2);
		// The queue is per thread. begin must run before a batch and settle after it, or the queue
		// keeps growing.
		if (connects(state)) SETTLE.get().add(pos.method_10062());
	}

	private static boolean connects(class_2680 s) {
		return s.method_26204() instanceof class_2281 || s.method_26204() instanceof class_2310 || s.method_26204() instanceof class_2544 || s.method_26204() instanceof class_2510;
	}

	public static void begin() {
		// Drops positions left on this thread from an earlier batch.
		SETTLE.get().clear();
	}

	/// joins the queued blocks to their neighbours; single chests turn to face open space instead.
	public static void settle(class_5281 world) {
		for (class_2338 p : SETTLE.get()) {
			var s = world.method_8320(p);
			if (s.method_26204() instanceof class_2281) {
				// Only single chests are turned; joined chests keep their facing.
				if (s.method_11654(class_2281.field_10770) != class_2745.field_12569) continue;
				var turned = s.method_11657(class_2281.field_10768, open(world, p, s));
				// Writes only when the state changed.
				if (turned != s) world.method_8652(p, turned, 2);
				continue;
			}
			var joined = class_2248.method_9510(s, world, p);
			if (joined != s) world.method_8652(p, joined, 2);
		}
		SETTLE.get().clear();
	}

	// ---- devices ----________

	/// the horizontal facing with the most room in front of the chest, preferring something behind it and, on ties, its current facing.
	private static class_2350 open(class_5281 world, class_2338 p, class_2680 chest) {
		class_2350 was = chest.method_11654(class_2281.field_10768);
		class_2350 best = was;
		// MIN_VALUE makes the first direction always set best.
		int bestScore = Integer.MIN_VALUE;
		for (class_2350 d : class_2350.class_2353.field_11062) {
			class_2338 front = p.method_10093(d), back = p.method_10093(d.method_10153());
			int score = 0;
			// The maximum score is 8. Open in front and above with the back blocked scores 7, plus
			// 1 if it is the current facing.
			if (passable(world, front)) score += 4;     // room in front
			if (passable(world, front.method_10084())) score += 2; // room above that too
			if (!passable(world, back)) score += 1;      // backed against something
			if (d == was) score += 1;                 // ties keep the placed facing
			// Strict > keeps the earliest direction in iteration order when scores tie.
			if (score > bestScore) {
				bestScore = score;
				best = d;
			}
		}
		return best;
	}

	private static boolean passable(class_5281 world, class_2338 p) {
		// Room means an empty collision shape, so blocks without collision count as open.
		return world.method_8320(p).method_26220(world, p).method_1110();
	}

	// ---- scenes ----________

	/// tramples the camp: removes replaceable plants on the surface and the block above it in a disc, leaving blood alone.
	public static void trample(class_5281 world, class_2338 mid, int radius) {
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++) {
				// The +1 rounds the disc out a little: with radius 3, (3, 1) is included since 10
				// ≤ 10.
				if (dx * dx + dz * dz > radius * radius + 1) continue;
				var s = surface(world, mid.method_10263() + dx, mid.method_10260() + dz);
				if (s == null) continue;
				for (class_2338 p : new class_2338[]{s, s.method_10084()}) {
					var st = world.method_8320(p);
					if (st.method_26215() || !st.method_45474() || !st.method_26227().method_15769()) continue;
					// Blood and one other block survive trampling.
					if (st.method_27852(RemainsBlocks.BLOOD.get()) || st.method_27852(class_2246.field_10477)) continue;
					put(world, p, class_2246.field_10124.method_9564());
				}
			}
	}

	/// levels the ground to `mid`'s height: flat within `radius`, easing back to the natural ground over `blend` more blocks,
	/// and clears what stands above it.
	public static void grade(class_5281 world, class_2338 mid, int radius, int blend) {
		grade(world, mid, radius, blend, false);
	}

	public static void grade(class_5281 world, class_2338 mid, int radius, int blend, boolean square) {
		// Under a ceiling no grading is done at all.
		if (world.method_8597().comp_643()) return;
		int y0 = mid.method_10264();
		int outer = radius + blend;
		for (int dx = -outer; dx <= outer; dx++)
			for (int dz = -outer; dz <= outer; dz++) {
				double r = square ? Math.max(Math.abs(dx), Math.abs(dz)) : Math.sqrt(dx * dx + dz * dz);
				// The +0.5 lets columns just past outer still count.
				if (r > outer + 0.5) continue;
				int x = mid.method_10263() + dx, z = mid.method_10260() + dz;
				int g = natural(world, x, z);
				// A column with no ground found, or ground more than 12 blocks off, is skipped.
				if (g == Integer.MIN_VALUE || Math.abs(g - y0) > 12) continue; // cliff: leave it
				double t = r <= radius ? 0 : (r - radius) / blend;
				t = t * t * (3 - 2 * t); // smoothstep from the flat interior to the natural ground
				// Example: y0 64, g 70, radius 5, blend 4, r 7 gives t 0.5, smoothed 0.5, so the
				// target is 67.
				int target = (int) Math.round(y0 + (g - y0) * t);
				var p = new class_2338.class_2339(x, g - 1, z); // the top ground block
				var top = world.method_8320(p);
				// A top block not in the list is replaced by a default top block.
				if (!top.method_26164(class_3481.field_29822) && !top.method_26164(class_3481.field_15466) && !top.method_27852(class_2246.field_10491)
						&& !top.method_26164(class_3481.field_25806) && !top.method_27852(class_2246.field_10255))
					top = class_2246.field_10219.method_9564();
				var fill = top.method_26164(class_3481.field_15466) ? top : top.method_26164(class_3481.field_25806) ? top : class_2246.field_10566.method_9564();
				if (target > g) {
					// Raising fills g-1 to target-2 and puts the top at target-1, so the old top
					// ends up under fill.
					for (int y = g - 1; y < target - 1; y++)
						put(world, p.method_33098(y), fill);
					put(world, p.method_33098(target - 1), top);
				} else if (target < g) {
					// Lowering sets air from target to g-1, then puts the new top at target-1.
					for (int y = target; y < g; y++) put(world, p.method_33098(y), class_2246.field_10124.method_9564());
					put(world, p.method_33098(target - 1), top);
				}
				for (int y = target; y < target + (r <= radius ? 16 : 3); y++) {
					var s = world.method_8320(p.method_33098(y));
					// inside the radius trees and plants go, in the blend ring only replaceable plants
					if (s.method_26215() && r > radius) continue;
					if (!s.method_26227().method_15769()) continue; // leave fluids
					boolean tree = s.method_26164(class_3481.field_15475) || s.method_26164(class_3481.field_15503);
					if (r <= radius ? (s.method_26215() || tree || s.method_45474()) : s.method_45474())
						put(world, p.method_33098(y), class_2246.field_10124.method_9564());
				}
			}
	}

	/// first ground in a column below trees and plants, starting from the surface heightmap; MIN_VALUE under fluid or if none is found within 40 blocks.
	private static int natural(class_5281 world, int x, int z) {
		// The result is the y just above the ground block; grade relies on the ground top being at
		// result-1.
		var p = new class_2338.class_2339(x, world.method_8624(class_2902.class_2903.field_13197, x, z), z);
		for (int i = 0; i < 40; i++) {
			var below = world.method_8320(p.method_10074());
			// Logs, leaves and dry replaceable blocks are passed through.
			if (below.method_26164(class_3481.field_15475) || below.method_26164(class_3481.field_15503) || below.method_45474() && below.method_26227().method_15769())
				p.method_10098(class_2350.field_11033);
			else if (!below.method_26227().method_15769()) return Integer.MIN_VALUE; // fluid: no ground here
			else return p.method_10264();
		}
		return Integer.MIN_VALUE;
	}

	/// removes blocks around `mid` that can no longer stay where they are; path blocks turn back to dirt instead.
	public static void tidy(class_5281 world, class_2338 mid, int radius) {
		var p = new class_2338.class_2339();
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++)
				for (int y = mid.method_10264() - 8; y <= mid.method_10264() + 24; y++) {
					p.method_10103(mid.method_10263() + dx, y, mid.method_10260() + dz);
					var s = world.method_8320(p);
					if (s.method_26215() || !s.method_26227().method_15769()) continue;
					// Writes directly rather than through put, so nothing is queued for settle and
					// the two-block plant rule does not apply.
					if (s.method_27852(class_2246.field_10194)) { if (!s.method_26184(world, p)) world.method_8652(p, class_2246.field_10566.method_9564(), 2); }
					else if (!s.method_26184(world, p)) world.method_8652(p, class_2246.field_10124.method_9564(), 2);
				}
	}

	/// clears trees in a disc, up to twenty blocks above the natural ground.
	public static void clearTrees(class_5281 world, class_2338 mid, int radius) {
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++) {
				if (dx * dx + dz * dz > radius * radius) continue;
				int x = mid.method_10263() + dx, z = mid.method_10260() + dz;
				int g = natural(world, x, z);
				if (g == Integer.MIN_VALUE) continue;
				var p = new class_2338.class_2339(x, g, z);
				for (int y = g; y < g + 20; y++) {
					var s = world.method_8320(p.method_33098(y));
					if (s.method_26164(class_3481.field_15475) || s.method_26164(class_3481.field_15503) || s.method_27852(class_2246.field_10597))
						put(world, p, class_2246.field_10124.method_9564());
				}
			}
	}

	/// lays a rough trail of path blocks over grass and dirt from `from` towards `to`, at most 80 steps, now and then two wide.
	public static void path(class_5281 world, class_5819 rnd, class_2338 from, class_2338 to) {
		int x = from.method_10263(), z = from.method_10260();
		int guard = 0;
		// The guard caps the path at 80 steps, so a far target is not reached.
		while ((x != to.method_10263() || z != to.method_10260()) && guard++ < 80) {
			int dx = Integer.signum(to.method_10263() - x);
			int dz = Integer.signum(to.method_10260() - z);
			// mostly along the longer distance, sometimes the other way
			if (dx != 0 && (dz == 0 || (Math.abs(to.method_10263() - x) > Math.abs(to.method_10260() - z)) ^ (rnd.method_43048(5) == 0))) x += dx;
			else z += dz;
			for (int w = 0; w < 2; w++) {
				// The second block sits at +1 x when the path has a z component, otherwise at +1
				// z.
				int px = x + (w == 1 && dz != 0 ? 1 : 0);
				int pz = z + (w == 1 && dx != 0 && dz == 0 ? 1 : 0);
				// The second block is laid two times in three.
				if (w == 1 && rnd.method_43048(3) == 0) continue;
				// Heightmap minus one is the top block of the column.
				int y = world.method_8624(class_2902.class_2903.field_13203, px, pz) - 1;
				var g = new class_2338(px, y, pz);
				var s = world.method_8320(g);
				if (!s.method_27852(class_2246.field_10219) && !s.method_27852(class_2246.field_10566) && !s.method_27852(class_2246.field_10253)) continue;
				var up = world.method_8320(g.method_10084());
				// The block above must be air or a dry replaceable block; the latter is removed
				// first.
				if (!up.method_26215() && !(up.method_45474() && up.method_26227().method_15769())) continue;
				if (!up.method_26215()) put(world, g.method_10084(), class_2246.field_10124.method_9564());
				// One block in seven gets the other surface block.
				put(world, g, rnd.method_43048(7) == 0 ? class_2246.field_10253.method_9564() : class_2246.field_10194.method_9564());
			}
		}
	}

	/// fills down from below `top` with `fill` through open, dry space, at most `depth` blocks.
	public static void footing(class_5281 world, class_2338 top, class_2680 fill, int depth) {
		var p = top.method_10074().method_25503();
		// Goes down while the spot is clear or has no collision and no fluid. Stops at the first
		// solid or wet block, or after depth blocks.
		for (int i = 0; i < depth && (clear(world, p)
				|| world.method_8320(p).method_26220(world, p).method_1110() && world.method_8316(p).method_15769()); i++) {
			put(world, p, fill);
			p.method_10098(class_2350.field_11033);
		}
	}

	public static <T> T pick(class_6012<T> list, class_5819 rnd, T fallback) {
		// Returns fallback when the weighted list yields nothing.
		return list.method_34992(rnd).orElse(fallback);
	}

	/// places a corpse; true if one was placed.
	public static boolean body(class_5281 world, class_5819 rnd, class_2338 pos, class_2350 facing, CorpseStage stage,
			CauseOfDeath cause, Mount mount, @Nullable class_2960 outfit, @Nullable class_2960 pose, String where, float story) {
		return lay(world, rnd, pos, facing, stage, cause, mount, outfit, pose, where, story) > 0;
	}

	/// places a corpse and, with chance `story`, has its story told: NONE if nothing was placed, BODY for the corpse alone, TOLD with a story.
	public static int lay(class_5281 world, class_5819 rnd, class_2338 pos, class_2350 facing, CorpseStage stage,
			CauseOfDeath cause, Mount mount, @Nullable class_2960 outfit, @Nullable class_2960 pose, String where, float story) {
		// Outfits that fail humanOk are placed only where Peoples.others holds.
		if (outfit != null && !Outfits.get(outfit).humanOk() && !Peoples.others(world)) return NONE;
		boolean ok = pose == null ? Corpses.place(world, pos, facing, stage, cause, mount, rnd, outfit)
				: Corpses.place(world, pos, facing, stage, cause, mount, rnd, outfit, pose);
		if (!ok) return NONE;
		// Through short-circuiting, rnd is drawn only when story is above 0 and stories are on,
		// and tell runs only after the roll passes. TOLD needs tell to return true.
		return story > 0 && RemainsHooks.story() && rnd.method_43057() < story && RemainsHooks.get().tell(world, pos, where, rnd) ? TOLD : BODY;
	}

	public static String nameAt(class_5281 world, class_2338 pos) {
		// Returns an empty string when no corpse entity is there.
		return world.method_8321(pos) instanceof CorpseBlockEntity be ? be.name() : "";
	}

	/// a blood stain on the floor at `pos`; false if it cannot go there.
	public static boolean stain(class_5281 world, class_2338 pos, class_2350 facing, int kind) {
		// A spot holding a corpse is refused even if it counts as clear.
		if (!clear(world, pos) || world.method_8320(pos).method_27852(RemainsBlocks.CORPSE.get())) return false;
		var st = RemainsBlocks.BLOOD.get().method_9564().method_11657(BloodBlock.field_11177, facing).method_11657(BloodBlock.KIND, kind);
		// The blood block's own placement rule decides last.
		if (!st.method_26184(world, pos)) return false;
		put(world, pos, st);
		return true;
	}

	/// a blood stain on a wall, facing `out` from it; false if it cannot go there.
	public static boolean wallStain(class_5281 world, class_2338 pos, class_2350 out, int kind) {
		if (!clear(world, pos) || world.method_8320(pos).method_27852(RemainsBlocks.CORPSE.get())) return false;
		var st = RemainsBlocks.BLOOD.get().method_9564().method_11657(BloodBlock.WALL, true).method_11657(BloodBlock.field_11177, out).method_11657(BloodBlock.KIND, kind);
		if (!st.method_26184(world, pos)) return false;
		put(world, pos, st);
		return true;
	}

	/// with chance `chance`, spatters blood around a bleeding corpse: a few stains, sometimes a trail ending at the feet, sometimes marks on walls beside it.
	public static void bloodAround(class_5281 world, class_5819 rnd, class_2338 head, class_2350 facing,
			CorpseStage stage, CauseOfDeath cause, float chance) {
		// Stages marked bare and causes without a blood pool never bleed.
		if (chance <= 0 || stage.bare() || cause.pool() != CauseOfDeath.Pool.BLOOD) return;
		if (rnd.method_43057() >= chance) return;
		var feet = head.method_10093(facing.method_10153());
		// Places 1 to 3 stains at offsets -2 to 2 around the head, skipping the head and feet
		// spots.
		int n = 1 + rnd.method_43048(3);
		for (int i = 0; i < n; i++) {
			var p = head.method_10069(rnd.method_43048(5) - 2, 0, rnd.method_43048(5) - 2);
			if (p.equals(head) || p.equals(feet)) continue;
			// The search starts one block higher, so spots p+1, p and p-1 are tried.
			var g = ground(world, p.method_10084(), 3);
			// Kind is 1 with chance 1/3, otherwise 0 or 3 equally.
			if (g != null) stain(world, g, class_2350.method_10139(rnd.method_43048(4)), rnd.method_43048(3) == 0 ? 1 : rnd.method_43056() ? 0 : 3);
		}
		if (rnd.method_43057() < 0.45F) {
			// a trail coming in to the feet, bowed a little to one side
			double ang = Math.toRadians(facing.method_10153().method_10144() + 90.0F) + (rnd.method_43058() - 0.5) * 2.4;
			// Length 3 to 6. The trail starts len blocks from the feet and ends on them.
			int len = 3 + rnd.method_43048(4);
			var end = class_243.method_24955(feet);
			List<class_243> path = new ArrayList<>();
			double x = end.field_1352 + Math.cos(ang) * len, z = end.field_1350 + Math.sin(ang) * len;
			for (int k = 0; k <= len; k++) {
				double f = (double) k / len;
				// The bow is sin(f·π), zero at both ends and largest mid-trail, at most ±0.8
				// blocks.
				double side = Math.sin(f * Math.PI) * (rnd.method_43058() - 0.5) * 1.6;
				double px = class_3532.method_16436(f, x, end.field_1352) - Math.sin(ang) * side;
				double pz = class_3532.method_16436(f, z, end.field_1350) + Math.cos(ang) * side;
				var g = ground(world, class_2338.method_49637(px, end.field_1351 + 1.0, pz), 3);
				// Gaps before the first point are skipped; a gap after it ends the trail.
				if (g != null) path.add(new class_243(px, g.method_10264() + 0.05, pz));
				else if (!path.isEmpty()) break;
			}
			// BloodTrail needs at least two points.
			if (path.size() >= 2) BloodTrail.scene(world, path, BloodColour.RED, 0.6F + rnd.method_43057() * 0.6F, rnd);
		}
		for (class_2350 d : class_2350.class_2353.field_11062) {
			// Each horizontal side gets a 35% chance.
			if (rnd.method_43057() > 0.35F) continue;
			for (class_2338 base : new class_2338[]{head, feet}) {
				var wall = base.method_10093(d);
				var p = rnd.method_43056() ? base : base.method_10084();
				// Needs a wall face solid toward the body. Head is tried before feet, stopping at
				// the first stain placed.
				if (world.method_8320(wall).method_26206(world, wall, d.method_10153()) && wallStain(world, p, d.method_10153(), rnd.method_43048(4))) break;
			}
		}
	}

	public static void sign(class_5281 world, class_2338 pos, class_2350 toward, class_2680 kind, class_2561... lines) {}

	/// places a container and gives it a loot table.
	public static void container(class_5281 world, class_5819 rnd, class_2338 pos, class_2680 state, class_2960 table) {
		put(world, pos, state);
		class_8934.method_54868(world, rnd, pos, class_5321.method_29179(class_7924.field_50079, table));
	}

	/// a randomly turned skull on solid ground, if the spot is clear.
	public static void skull(class_5281 world, class_5819 rnd, class_2338 pos) {
		if (!clear(world, pos) || !world.method_8320(pos.method_10074()).method_26206(world, pos.method_10074(), class_2350.field_11036)) return;
		// Rotation is one of 16 values, 0 to 15.
		put(world, pos, class_2246.field_10481.method_9564().method_11657(class_2741.field_12532, rnd.method_43048(16)));
	}

	// Per thread, so separate threads keep separate queues.
	private static final ThreadLocal<List<class_2338>> SETTLE = ThreadLocal.withInitial(ArrayList::new);

	// Results of lay.
	public static final int NONE = 0, BODY = 1, TOLD = 2;

	private static final boolean SIGNS = false;

	// When unset, floor searches scan down from y 100.
	private static final ThreadLocal<Integer> ANCHOR = new ThreadLocal<>();

	/// sets the height this thread's floor search starts around, or clears it with null.
	public static void anchor(@Nullable Integer y) {
		// Clear with null after use; otherwise the height stays set for later searches on this
		// thread.
		if (y == null) ANCHOR.remove();
		else ANCHOR.set(y);
	}
}
