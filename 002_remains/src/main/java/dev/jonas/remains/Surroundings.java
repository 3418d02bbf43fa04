package dev.jonas.remains;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_8111;

/**
 * Sometimes a death is obviously not the same as a randomly rolled cause of death...
 */
public final class Surroundings {

	private Surroundings() {
	}

	// Search radius for a sculk catalyst
	private static final int CATALYST = 8;

	/**
	 * CauseOfDeath from the surroundings and damage sources.
	 *
	 * @param level  world
	 * @param at     death position
	 * @param s      source
	 * @param cause  the cause so far
	 * @return what really happened
	 */
	public static CauseOfDeath of(class_3218 level, class_2338 at, class_1282 s, CauseOfDeath cause) {
		// Doesn't get better than this
		if (cause == CauseOfDeath.BURNT) {
			// BURNT is never replaced by anything the surroundings suggest.
			return cause;
		}
		// A damage type or attacker match always wins over the random webbed roll and the catalyst
		// search below.
		if (s.method_49708(class_8111.field_42333) || s.method_5529() != null && s.method_5529().method_5864() == class_1299.field_38095) {
			return CauseOfDeath.SCULKED;
		}
		// Only a 60% chance from the level's random, so the same death can end up either way.
		if (s.method_5529() != null && (s.method_5529().method_5864() == class_1299.field_6079
				|| s.method_5529().method_5864() == class_1299.field_6084)
				&& level.method_8409().method_43057() < 0.6f) {
			return CauseOfDeath.WEBBED;
		}
		if (catalyst(level, at)) {
			return CauseOfDeath.SCULKED;
		}
		return cause;
	}

	// Sculk below (unless at or under y 0) and a sculk catalyst nearby -> sculk infestation
	private static boolean catalyst(class_3218 level, class_2338 at) {
		// At y 0 or lower the block below is not checked, so only the catalyst search decides.
		if (at.method_10264() > 0 && !level.method_8320(at.method_10074()).method_27852(class_2246.field_37568)) {
			return false;
		}
		// Scans a 17×17×17 cube (4913 blocks) and stops at the first match.
		for (class_2338 p : class_2338.method_10097(at.method_10069(-CATALYST, -CATALYST, -CATALYST),
				at.method_10069(CATALYST, CATALYST, CATALYST))) {
			if (level.method_8320(p).method_27852(class_2246.field_37570)) {
				return true;
			}
		}
		return false;
	}
}
