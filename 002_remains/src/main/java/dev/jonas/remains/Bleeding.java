package dev.jonas.remains;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.class_12279;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5198;
import net.minecraft.class_5819;

/**
 * Bleeding: wounds leave the world painted.
 *
 * <p>Slashes flick a few jets outward ({@link #spray}) that splatter the wall or floor they strike,
 * bodies drip where they stand ({@link #drip}) and leave a pool where they lie ({@link #left}).
 */
public final class Bleeding {

	private Bleeding() {
	}

	/** Are gore smears painted at all? Default on. */
	public static final class_12279<Boolean> SMEARS = GameRuleBuilder
			.forBoolean(true)
			.category(class_5198.field_24100)
			.buildAndRegister(class_2960.method_60655("remains", "blood_smears"));

	/** Loads this class so {@link #SMEARS} registers. */
	public static void register() {
	}

	/** Are gore smears painted here? */
	public static boolean smears(class_1937 level) {
		return RemainsConfig.bloodSmears(level);
	}

	/** Does this death leave anything to collect? */
	public static boolean bleeds(CauseOfDeath cause, Race race) {
		// A death bleeds only when all three hold: its pool is blood, the race has a colour, and
		// its bleed is strictly above 0.3.
		return cause.pool() == CauseOfDeath.Pool.BLOOD
				&& BloodColour.of(race) != null
				&& cause.bleed() > 0.3f;
	}

	/** Paints a wound's spray: a handful of jets flung along {@code dir} that splatter the wall or
		floor they reach. */
	public static void spray(class_3218 level, class_243 wound, class_243 dir, float force, CauseOfDeath cause, BloodColour colour, class_5819 rnd) {
		// A direction this short cannot be normalised, so the spray paints nothing.
		if (dir.method_1027() < 1.0e-6) return;
		// One to three jets: a forceful slash or beheading gives 3, and a weak non-slash wound
		// gives 1.
		int jets = 1 + (force > 0.1f ? 1 : 0) + (cause == CauseOfDeath.SLASHED || cause == CauseOfDeath.BEHEADED ? 1 : 0);
		// Only the horizontal heading is kept; each jet gets its own lift below.
		class_243 flat = new class_243(dir.field_1352, 0, dir.field_1350).method_1029();
		for (int i = 0; i < jets; i++) {
			// Each jet is skipped about one time in five, so a spray can leave no mark at all.
			if (rnd.method_43057() > 0.8f) continue; // the odd drop misses
			// Jitter of up to ±0.35 on x and z and a lift of 0.15 to 0.4, applied before
			// normalising.
			class_243 d = flat.method_1031((rnd.method_43058() - 0.5) * 0.7, 0.15 + rnd.method_43058() * 0.25, (rnd.method_43058() - 0.5) * 0.7)
					.method_1029();
			// Reach runs from 1.2 to 2.6 blocks.
			double reach = 1.2 + rnd.method_43058() * 1.4;
			class_3965 hit = level.method_17742(new class_3959(wound, wound.method_1019(d.method_1021(reach)),
					class_3959.class_3960.field_17558, class_3959.class_242.field_1347, class_3726.method_16194()));
			// Only a side face becomes a wall mark; a hit on a top or bottom face falls through to
			// the floor branch.
			if (hit.method_17783() == class_239.class_240.field_1332 && hit.method_17780().method_10166().method_10179()) {
				// The mark goes in the cell in front of the struck face, not inside the block.
				class_2338 p = hit.method_17777().method_10093(hit.method_17780());
				wall(level, p, hit.method_17780(), BloodBlock.SPRAY, colour);
			} else {
				// A miss ends in mid-air at full reach; floor() then searches downward from there.
				class_243 end = hit.method_17783() == class_239.class_240.field_1332 ? hit.method_17784() : wound.method_1019(d.method_1021(reach));
				class_2338 p = class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350);
				// The marking points along the jet's horizontal heading.
				double facing = Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
				floor(level, p, class_2350.method_10150(facing), rnd.method_43056() ? BloodBlock.SPLASH : BloodBlock.DROPS, colour);
			}
		}
	}

	/** Bleeds a few drops under the feet. */
	public static void drip(class_3218 level, class_2338 feet, BloodColour colour, class_5819 rnd) {
		if (colour == null) return;
		BloodTrail.drops(level, class_243.method_24955(feet).method_1031(0, 0.05, 0), colour, rnd);
	}

	/** Leaves a pool where a body lies, set back a little against the way it faces. */
	public static void left(class_3218 level, class_2338 where, class_2350 facing, BloodColour colour) {
		// Nothing is painted when smears are off or the race has no blood.
		if (!smears(level) || colour == null) return;
		class_243 along = class_243.method_24954(facing.method_62675());
		// The pool sits 0.35 back against the facing and 0.05 up from the cell's base.
		BloodTrail.pool(level, class_243.method_24955(where).method_1031(0, 0.05, 0).method_1020(along.method_1021(0.35)),
				along, colour, level.field_9229);
	}

	/** Paints a floor marking in the first air cell from {@code p} down to 3 below it that can hold
		one; anything solid or wet on the way stops it. */
	private static void floor(class_3218 level, class_2338 p, class_2350 facing, int kind, BloodColour colour) {
		if (!Brutality.blood(level)) return;
		// This checks four cells: p and the three below it.
		for (int dy = 0; dy >= -3; dy--) {
			class_2338 q = p.method_10086(dy);
			class_2680 here = level.method_8320(q);
			if (!here.method_26215()) {
				if (dy == 0 && here.method_26204() instanceof BloodBlock) return; // already wet here
				// Passes down through dry replaceable blocks; stops at solid or fluid-filled ones.
				if (!here.method_45474() || !here.method_26227().method_15769()) return;
				continue;
			}
			class_2680 st = RemainsBlocks.BLOOD.get().method_9564()
					.method_11657(BloodBlock.field_11177, facing).method_11657(BloodBlock.KIND, kind).method_11657(BloodBlock.COLOUR, colour);
			// Air that cannot hold the marking sends the search one cell lower.
			if (st.method_26184(level, q)) {
				level.method_8652(q, st, 3);
				return;
			}
		}
	}

	/** Marks a wall hit on its face. */
	private static void wall(class_3218 level, class_2338 p, class_2350 out, int kind, BloodColour colour) {
		if (!Brutality.blood(level)) return;
		// Never overwrites a block; wall marks go only into air.
		if (!level.method_8320(p).method_26215()) return;
		class_2680 st = RemainsBlocks.BLOOD.get().method_9564()
				.method_11657(BloodBlock.WALL, true).method_11657(BloodBlock.field_11177, out)
				.method_11657(BloodBlock.KIND, kind).method_11657(BloodBlock.COLOUR, colour);
		if (st.method_26184(level, p)) level.method_8652(p, st, 3);
	}
}
