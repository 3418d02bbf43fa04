package dev.jonas.remains;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * This class contains all the needed tools to make a sun "burner" corpse setup work!
 */
public final class SunBurn {

	private SunBurn() {
	}

	/** Burns in sun */
	public static final class_6862<class_1299<?>> BURNS = class_6862.method_40092(class_7924.field_41266,
			class_2960.method_60655("remains", "burns_in_sun"));

	public static final int STEP = 5;

	// Waiting ticks (only in the dark)
	private static final int WAIT = 100;

	// Is this a corpse from a burning mob with sun burn enabled?
	public static boolean burns(CorpseBlockEntity be) {
		// Sun burn is off for players' corpses, preserved corpses, and when the configured tick
		// count is zero or negative.
		if (!be.isMob() || be.preserved() || RemainsConfig.sunBurnTicks() <= 0) {
			return false;
		}
		// An unknown mob id gives an empty Optional, so such a corpse never burns.
		return class_1299.method_5898(be.mobKind()).map(t -> t.method_20210(BURNS)).orElse(false);
	}

	// Clearly in the sun's light? (reads the block above)
	private static boolean shining(class_2680 state, class_3218 level, class_2338 pos, CorpseBlockEntity be) {
		class_2338 up = pos.method_10084();
		// Needs all of these: daytime, open sky right above, no rain on the block above, not
		// waterlogged, and gear slot 2 empty.
		return level.method_8530() && level.method_8311(up)
				&& !level.method_8520(up) && !state.method_11654(CorpseBlock.WATERLOGGED)
				&& be.gear(2).method_7960();
	}

	/**
	 * One step of the sun burn.
	 *
	 * @param block  burner block
	 * @param state  current blockstate
	 * @param level  world
	 * @param pos    position
	 * @param be     its block entity
	 */
	public static void step(CorpseBlock block, class_2680 state, class_3218 level, class_2338 pos, CorpseBlockEntity be) {
		// A corpse that no longer qualifies loses its flames on clients, and no tick is scheduled,
		// so the burn loop ends here.
		if (!burns(be)) {
			if (be.burning()) {
				be.setBurning(false);
				be.sync();
			}
			return;
		}
		if (!shining(state, level, pos, be)) {
			if (be.burning()) {
				be.setBurning(false);
				be.sync();
			}
			// In shade, only a corpse with some burn progress keeps polling every WAIT ticks; an
			// untouched one is not rescheduled.
			if (be.burn() > 0) {
				level.method_64310(pos, block, WAIT); // Check back again later
			}
			return;
		}
		// Light it up!
		boolean started = !be.burning();
		// No remains, no -- gone up in flames!
		if (be.burnMore(STEP, RemainsConfig.sunBurnTicks())) {
			goneUp(level, pos, state, be);
			return;
		}
		be.setBurning(true);
		// Only sync on the state change or the flicker window, otherwise just mark as changed
		if (!started && be.burn() % 40 >= STEP) {
			be.method_5431();
		} else {
			be.sync();
		}
		if (started) {
			// "Firecharge use"
			level.method_8396(null, pos, class_3417.field_14993, class_3419.field_15245, 0.6f, 0.9f);
		}
		// STEP is both the delay to the next step and the amount passed to burnMore, so changing
		// it changes the burn speed and the sync window.
		level.method_64310(pos, block, STEP); // Smaller = quicker burn
	}

	// All flamed up
	private static void goneUp(class_3218 level, class_2338 pos, class_2680 state, CorpseBlockEntity be) {
		CorpseBlock.middle(state, pos);
		level.method_8396(null, pos, class_3417.field_15102, class_3419.field_15245, 0.7f, 0.7f);
		level.method_8396(null, pos, class_3417.field_21872, class_3419.field_15245, 0.7f, 0.6f);
		// The block is removed only after the sounds have played at its position.
		level.method_8650(pos, false);
	}

	/**
	 * Client side fire crackle while a corpse burns.
	 */
	public static void clientTick(class_1937 level, class_2338 pos, class_2680 state, CorpseBlockEntity be) {
		if (!be.burning()) {
			return;
		}
		float p = be.burned(level.method_75260());
		MobCorpses.boneKind(be.mobKind());
		class_5819 rnd = level.method_8409();
		class_243 c = CorpseBlock.middle(state, pos);
		class_2350 head = state.method_11654(CorpseBlock.field_11177);
		double ax = head.method_10148(), az = head.method_10165();
		// Flame strength over the course of the burn
		double flame = class_3532.method_15350(Math.sin(p * Math.PI) * 1.15d, 0d, 1d);
		// Fire crackle (assume local)
		if (rnd.method_43048(22) == 0) {
			level.method_8486(c.field_1352, c.field_1351, c.field_1350, class_3417.field_14993, class_3419.field_15245,
					0.25f + 0.35f * (float) flame, 0.8f + rnd.method_43057() * 0.4f, false);
		}
	}
}
