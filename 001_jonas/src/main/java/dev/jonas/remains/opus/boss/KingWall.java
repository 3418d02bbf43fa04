/*
 * Runs a temporary stone wall or pylon entity for the King. raise places it, sets its lifetime and
 * fall callback, and adds it to the level. pylon reuses raise with a 24000-tick life and sets the
 * synced STYLE to PYLON, which makes stones() return PYLON_STONES. Each tick on the server counts
 * age, shows rising bursts early on, and calls fall once age reaches life. Each hit adds synced
 * cracks, and fall is called at six or more; fall returns early once the entity is removed.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.living.Folk;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** A short-lived wall of stone the King raises. */
public class KingWall extends class_1297 {
	/**
	 * Synced crack count, starting at 0, raised by each accepted hit.
	 */
	private static final class_2940<Integer> CRACKS =
			class_2945.method_12791(KingWall.class, class_2943.field_13327);
	/** 0 = rock wall, 1 = pylon. */
	private static final class_2940<Integer> STYLE =
			class_2945.method_12791(KingWall.class, class_2943.field_13327);

	public static final int ROCK = 0, PYLON = 1;
	public static final class_2680[] PYLON_STONES = {class_2246.field_22423.method_9564(),
			class_2246.field_10505.method_9564(), class_2246.field_27159.method_9564()};

	/** Ticks to rise from the ground. */
	public static final int RISE = 8;
	public static final class_2680[] STONES = {class_2246.field_29031.method_9564(),
			class_2246.field_28888.method_9564(), class_2246.field_27165.method_9564()};

	/**
	 * Default lifetime in ticks for walls built through the constructor alone; raise overwrites
	 * it.
	 */
	private int life = 160;
	/**
	 * Counted by this class's tick and compared with RISE and life.
	 */
	private int age;
	/**
	 * No-op default so fall can run the callback without a null check.
	 */
	private Runnable onFall = () -> {
	};

	public KingWall(class_1299<? extends KingWall> type, class_1937 level) {
		super(type, level);
	}

	/** Raise a wall that runs {@code onFall} when it crashes. */
	public static KingWall raise(class_3218 level, double x, double y, double z, float yaw, int life,
			Runnable onFall) {
		var w = new KingWall(King.WALL.get(), level);
		w.method_5808(x, y, z, yaw, 0);
		w.life = life;
		w.onFall = onFall;
		level.method_8649(w);
		return w;
	}

	@Override protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(CRACKS, 0);
		builder.method_56912(STYLE, ROCK);
	}

	public int style() { return field_6011.method_12789(STYLE); }

	public class_2680[] stones() { return style() == PYLON ? PYLON_STONES : STONES; }

	/** Raise a pylon: it shatters when it runs out, or is shattered. */
	public static KingWall pylon(class_3218 level, double x, double y, double z, Runnable onFall) {
		var w = raise(level, x, y, z, 0, 24000, onFall);
		// Set after raise has added the wall, so stones() returns PYLON_STONES from then on.
		w.field_6011.method_12778(STYLE, PYLON);
		return w;
	}

	public int cracks() { return field_6011.method_12789(CRACKS); }

	/** 0..1 as the wall climbs out of the earth. */
	public float risen(float partial) {
		// With RISE 8, tick 4 and partial 0.5 give 4.5 / 8 = 0.5625; from tick 8 on it stays at 1.
		return Math.min(1f, (field_6012 + partial) / (float) RISE);
	}

	@Override public void method_5773() {
		super.method_5773();
		age++;
		// Off the server only the base tick runs; age still counts.
		if (!(method_73183() instanceof class_3218 level)) return;
		// age is already incremented here, so bursts show at ages 2, 4 and 6 only.
		if (age < RISE && age % 2 == 0) {
			level.method_65096(new class_2388(class_2398.field_11217, stones()[0]),
					method_23317(), method_23318() + 0.1, method_23321(), 6, 0.4, 0.05, 0.4, 0.1);
		}
		// Uses >= so a life at or below the current age makes the wall fall on this tick.
		if (age >= life) fall(level);
	}

	public void fall(class_3218 level) {
		// Both tick and damage can call fall, so a removed wall neither repeats the effects nor
		// reruns onFall.
		if (method_31481()) return;
		// Three bursts, one per stone, at 0.5, 1.5 and 2.5 blocks up.
		for (int i = 0; i < 3; i++) {
			level.method_65096(new class_2388(class_2398.field_11217, stones()[i]),
					method_23317(), method_23318() + 0.5 + i, method_23321(), 18, 0.35, 0.35, 0.35, 0.1);
		}
		level.method_8396(null, method_24515(), class_3417.field_28973, class_3419.field_15251,
				1.2f, 0.7f);
		method_31472();
		// Runs after removal, so the callback already sees the wall as removed.
		onFall.run();
	}

	@Override public boolean method_64397(class_3218 world, class_1282 source, float amount) {
		if (!(method_73183() instanceof class_3218 level) || method_31481()) return false;
		// Folk already in a fight can't break it.
		if (source.method_5529() instanceof Folk f && f.fight() != null) return false;
		// Heavy blows add two cracks instead of one.
		int c = cracks() + (amount >= 7f ? 2 : 1);
		// A fresh wall falls after six light hits, or after three hits of 7 or more; a wall with 4
		// cracks falls to a hit of 7.
		field_6011.method_12778(CRACKS, c);
		level.method_65096(new class_2388(class_2398.field_11217, stones()[1]),
				method_23317(), method_23318() + 1.5, method_23321(), 10, 0.3, 0.6, 0.3, 0.1);
		level.method_8396(null, method_24515(), class_3417.field_28975, class_3419.field_15251,
				1.2f, 0.8f);
		// Six or more cracks bring it down at once.
		if (c >= 6) fall(level);
		return true;
	}

	@Override public boolean method_5863() { return !method_31481(); }
	@Override public boolean method_30948(class_1297 other) { return true; }
	@Override public boolean method_5810() { return false; }
	@Override public boolean method_31746() { return false; }

	@Override protected void method_5749(class_11368 input) {
		loadTag(Nbt.tag(input));
	}

	private void loadTag(class_2487 tag) { }

	@Override protected void method_5652(class_11372 output) {
		class_2487 tag = new class_2487();
		saveTag(tag);
		Nbt.put(output, tag);
	}

	private void saveTag(class_2487 tag) { }
}
