/*
 * Paints blood as a thin block that is either a floor marking or a splatter on a wall, with its
 * look held in the facing, WALL, KIND and COLOUR state properties. Each state rests on one
 * supporting block worked out by on(): the block below, or the wall behind. When that support
 * goes, a scheduled tick turns the marking into a falling block that later lands or dissolves.
 * Random ticks remove markings under rain or when the config roll allows.
 */
package dev.jonas.remains;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10225;
import net.minecraft.class_1540;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5688;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * A pool of spilled blood: a flat {@link #KIND marking} painted onto the floor, or — when
 * {@link #WALL} is set — a splatter on the horizontal wall face its facing names.
 * Unsupported markings fall; rain and age wash them away.
 */
public class BloodBlock extends class_2383 implements class_5688 {

	public static final MapCodec<BloodBlock> CODEC = method_54094(BloodBlock::new);

	/** Painted on a wall rather than lying on the floor. */
	public static final class_2746 WALL = class_2746.method_11825("wall");
	/** Which marking, read as one of the floor or wall kinds below. */
	public static final class_2758 KIND = class_2758.method_11867("kind", 0, 3);

	/**
	 * Set by the spray and pool code from the bleeder's colour; placement here never sets it, so
	 * placed markings keep the default RED.
	 */
	public static final class_2754<BloodColour> COLOUR = class_2754.method_11850("colour", BloodColour.class);

	/** Floor marking kinds. */
	public static final int SPLASH = 0;
	public static final int DROPS = 1;
	public static final int DRAG = 2;
	public static final int SMEAR = 3;
	/** Wall marking kinds. */
	public static final int RUN = 0;
	public static final int HAND = 1;
	public static final int SPRAY = 2;
	public static final int DRIPS = 3;

	private static final class_265 FLOOR = class_2248.method_9541(0, 0, 0, 16, 0.5, 16);
	/**
	 * Indexed by a direction's horizontal index, so only the four horizontal facings have shapes;
	 * a wall marking is only ever built with a horizontal facing.
	 */
	private static final class_265[] ON_WALL = new class_265[4];
	static {
		// a half-pixel sheet against the supporting face
		ON_WALL[class_2350.field_11043.method_10161()] = class_2248.method_9541(0, 0, 15.5, 16, 16, 16);
		ON_WALL[class_2350.field_11035.method_10161()] = class_2248.method_9541(0, 0, 0, 16, 16, 0.5);
		ON_WALL[class_2350.field_11039.method_10161()] = class_2248.method_9541(15.5, 0, 0, 16, 16, 16);
		ON_WALL[class_2350.field_11034.method_10161()] = class_2248.method_9541(0, 0, 0, 0.5, 16, 16);
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		// While blood is switched off the block still exists but is drawn with the invisible
		// render type.
		return Brutality.blood(null) ? super.method_9604(state) : class_2464.field_11455;
	}

	public BloodBlock(class_4970.class_2251 props) {
		super(props);
		// Default is a red floor SPLASH facing north; callers override what they need with further
		// with-calls.
		method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043)
				.method_11657(WALL, false).method_11657(KIND, SPLASH).method_11657(COLOUR, BloodColour.RED));
	}

	@Override
	protected MapCodec<BloodBlock> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		// All four properties must be registered here, or the with-calls in the constructor and
		// elsewhere would fail for properties the state does not have.
		builder.method_11667(field_11177, WALL, KIND, COLOUR);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
		return state.method_11654(WALL) ? ON_WALL[state.method_11654(field_11177).method_10161()] : FLOOR;
	}

	private static class_2338 on(class_2680 state, class_2338 pos) {
		// A wall marking facing north sits against the south edge of its cell, so its support is
		// the block to the south.
		return state.method_11654(WALL) ? pos.method_10093(state.method_11654(field_11177).method_10153()) : pos.method_10074();
	}

	@Override
	protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
		class_2338 at = on(state, pos);
		// Floor markings need a solid top face below; wall markings need the support's face that
		// points back toward this cell.
		class_2350 face = state.method_11654(WALL) ? state.method_11654(field_11177) : class_2350.field_11036;
		return level.method_8320(at).method_26206(level, at, face);
	}

	@Override
	protected class_2680 method_9559(class_2680 state, class_4538 level, class_10225 ticks, class_2338 pos,
									 class_2350 dir, class_2338 otherPos, class_2680 other, class_5819 rnd) {
		// Only a change to the support block matters; any other neighbour leaves the marking
		// alone.
		if (otherPos.equals(on(state, pos)) && !method_9558(state, level, pos)) {
			// detach a tick later, outside this neighbour update
			ticks.method_64310(pos, this, 1);
		}
		return state;
	}

	@Override
	protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
		if (method_9558(state, level, pos)) return; // supported again
		class_2680 floor = state.method_11657(WALL, false)
				.method_11657(KIND, state.method_11654(WALL) ? SPLASH : state.method_11654(KIND));
		class_1540 entity = class_1540.method_40005(level, pos, floor);
		entity.field_7193 = false; // blood doesn't leave souvenirs
	}

	@Override
	public void method_10127(class_1937 level, class_2338 pos, class_2680 state, class_2680 replaced, class_1540 entity) {
		// If the landing spot has no support, the marking is removed instead of hanging in the
		// air.
		if (!state.method_26184(level, pos)) level.method_8650(pos, false); // no floor below: dissolve
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 ctx) {
		class_2338 pos = ctx.method_8037();
		// Bits 7 and 8 of the position hash give a kind from 0 to 3, so the same spot always gets
		// the same marking.
		int kind = (int) (class_3532.method_15389(pos) >>> 7 & 3L);
		class_2350 face = ctx.method_8038();
		// A click on a horizontal face tries a wall marking first, then falls back to a floor
		// marking that follows the player's facing; returning null refuses the placement.
		if (face.method_10166().method_10179()) {
			class_2680 wall = method_9564().method_11657(WALL, true)
					.method_11657(field_11177, face).method_11657(KIND, kind);
			if (wall.method_26184(ctx.method_8045(), pos)) return wall;
		}
		class_2680 floor = method_9564()
				.method_11657(field_11177, ctx.method_8042()).method_11657(KIND, kind);
		return floor.method_26184(ctx.method_8045(), pos) ? floor : null;
	}

	@Override
	protected boolean method_9542(class_2680 state) {
		return true; // random ticks wash the blood away
	}

	/** Is rain falling on this block or the one above it? */
	public static boolean rained(class_1937 level, class_2338 pos) {
		return level.method_8520(pos) || level.method_8520(pos.method_10084());
	}

	@Override
	protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
		// Rain on this block or the one above removes it at once; otherwise the config decides by
		// a random roll.
		if (rained(level, pos) || RemainsConfig.bloodGoes(level, rnd)) {
			level.method_8650(pos, false);
		}
	}
}
