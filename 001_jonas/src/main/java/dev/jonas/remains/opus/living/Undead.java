package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.opus.MobConfig;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1266;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1569;
import net.minecraft.class_1588;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

/**
 * A risen folk: a zombie or, one time in three, a skeleton. It burns in sunlight unless its
 * helmet shields it, spawns naturally only at night in the overworld, and never sleeps.
 */
public class Undead extends Folk implements class_1569 {
	public Undead(class_1299<? extends class_1314> type, class_1937 level) {
		super(type, level);
		field_6194 = 6;     // experience dropped on death
	}

	/** The roles an undead can take. */
	static final String[] ROLES = {"undead_human", "undead_orc", "undead_elf", "undead_dwarf"};

	@Override
	public boolean risen() {
		return true;
	}

	/** Whether this undead is a skeleton rather than a zombie; synced to clients. */
	private static final class_2940<Boolean> BONES =
		class_2945.method_12791(Undead.class, class_2943.field_13323);
	/**
	 * Set once the skeleton flag comes from a save or has been rolled, so pick() never rolls it
	 * again.
	 */
	private boolean bonesKnown;

	@Override
	protected void method_5693(class_2945.class_9222 b) {
		super.method_5693(b);
		b.method_56912(BONES, false);
	}

	/** True when this undead is a skeleton. */
	public boolean skeleton() {
		return field_6011.method_12789(BONES);
	}

	/** Stores the skeleton flag so it is not rolled again after a reload. */
	@Override
	protected void method_5652(class_11372 output) {
		super.method_5652(output);
		class_2487 tag = new class_2487();
		saveTo(tag);
		Nbt.put(output, tag);
	}

	private void saveTo(class_2487 tag) {
		tag.method_10556("Bones", skeleton());
	}

	@Override
	protected void method_5749(class_11368 input) {
		super.method_5749(input);
		loadFrom(Nbt.tag(input));
	}

	private void loadFrom(class_2487 tag) {
		// A save without the key leaves the flag unknown, so it is rolled on the next pick().
		if (tag.method_10545("Bones")) {
			field_6011.method_12778(BONES, tag.method_68566("Bones", false));
			bonesKnown = true;
		}
	}

	/** Skeletons leave bones, zombies a bloated corpse. */
	@Override
	protected CorpseStage deadStage() {
		return skeleton() ? CorpseStage.BONES : CorpseStage.BLOATED;
	}

	/** Name suffix for the body type. */
	public String suffix() {
		return skeleton() ? "_skeleton" : "_zombie";
	}

	/**
	 * Never in peaceful. Natural and chunk-generation spawns also need the overworld, a role
	 * the config allows and darkness; any other spawn only the usual mob rules.
	 */
	public static boolean canSpawn(class_1299<Undead> type, class_5425 level, class_3730 reason, class_2338 pos, class_5819 rnd) {
		if (level.method_8407() == class_1267.field_5801) return false;

		// All other spawn reasons skip the dimension, role and darkness checks.
		if (reason != class_3730.field_16459 && reason != class_3730.field_16472) {
			return method_20636(type, level, reason, pos, rnd);
		}
		// Natural spawns also fail when the config allows no role at all.
		return level.method_8410().method_27983() == class_1937.field_25179
			&& !roles().isEmpty()                   // no role allowed by the config
			&& class_1588.method_20679(level, pos, rnd)
			&& method_20636(type, level, reason, pos, rnd);
	}

	/** The roles the config lets spawn. */
	static List<String> roles() {
		List<String> out = new ArrayList<>();
		for (String r : ROLES) if (MobConfig.roleSpawns(class_2960.method_60655("remains", r))) out.add(r);
		return out;
	}

	/** Spawn data carrying the rolled role, so a group spawned together shares it. */
	private record Pack(String role) implements class_1315 {}

	@Override
	@Nullable
	public class_1315 method_5943(class_5425 level, class_1266 difficulty, class_3730 reason, @Nullable class_1315 data) {
		// A role is rolled only for an undead that has none yet. A Pack handed in from an earlier
		// member supplies its role, so the group shares it.
		if (role() == null) data = new Pack(pick(data instanceof Pack p ? p.role() : null));
		// The parent always gets null, never the Pack.
		super.method_5943(level, difficulty, reason, null);
		// The Pack is returned so the next member of the same group reuses the role.
		return data;
	}

	/**
	 * Sets the role, rolling one of the allowed roles when none is given, and rolls once
	 * whether this is a skeleton.
	 */
	private String pick(@Nullable String r) {
		List<String> all = roles();
		// If the config allows no role, the first role is used so the undead is never left without
		// one.
		if (r == null) r = all.isEmpty() ? ROLES[0] : all.get(field_5974.method_43048(all.size()));
		setRole(class_2960.method_60655("remains", r));
		// There is a one-in-three chance of a skeleton, decided only once.
		if (!bonesKnown) field_6011.method_12778(BONES, field_5974.method_43048(3) == 0);
		bonesKnown = true;
		return r;
	}

	/** On the server, an undead that came without a role gets one here. */
	@Override
	public void method_5773() {
		// The role is filled in on the server side only, for undead that arrived without one.
		if (!method_73183().method_8608() && role() == null) pick(null);
		super.method_5773();
	}

	/**
	 * Burns in sunlight when bare-headed. A damageable helmet wears down instead and drops
	 * off broken once used up.
	 */
	@Override
	public void method_6007() {
		super.method_6007();
		// Nothing happens while dead or when the sun does not burn here.
		if (!method_5805() || !V11.sunBurns(this)) return;

		class_1799 head = method_6118(class_1304.field_6169);
		if (head.method_7960()) {
			// A bare head catches fire for 8 seconds, re-applied each tick while in the sun.
			method_5639(8.0F);
			return;
		}
		if (head.method_7963()) {
			// Wear is 0 or 1 per tick, about one point every two ticks. A helmet with 100
			// durability lasts roughly 200 ticks of sunlight.
			head.method_7974(head.method_7919() + field_5974.method_43048(2));
			if (head.method_7919() >= head.method_7936()) {
				// Once used up, the break is reported for the head slot and the slot is emptied,
				// so the next tick in the sun burns.
				method_20235(head.method_7909(), class_1304.field_6169);
				method_5673(class_1304.field_6169, class_1799.field_8037);
			}
		}
	}

	// The undead never sleep or doze.
	@Override
	public void sleepAt(class_2338 pos, boolean bed) {}

	@Override
	public void doze(class_2338 spot, class_2350 out) {}

	@Override
	public boolean method_5974(double distance) {
		return true;
	}

	@Override
	public boolean method_17326() {
		return method_5947();
	}

	protected boolean shouldDespawnInPeaceful() {
		return true;
	}

	// ---- sounds --------------------------------------------------------------

	@Override
	@Nullable
	protected class_3414 method_5994() {
		return method_6113() ? null : skeleton() ? class_3417.field_15200 : class_3417.field_15174;
	}

	@Override
	protected class_3414 method_6011(class_1282 source) {
		return skeleton() ? class_3417.field_15069 : class_3417.field_15088;
	}

	@Override
	protected class_3414 method_6002() {
		return skeleton() ? class_3417.field_14877 : class_3417.field_14930;
	}

	/** Twice the default delay between ambient sounds. */
	@Override
	public int method_5970() {
		return 160;
	}

	/** Player kills may also drop grave coins. */
	@Override
	protected void method_6099(class_3218 level, class_1282 source, boolean byPlayer) {
		super.method_6099(level, source, byPlayer);
		// Grave coins are rolled after the usual drops.
		dev.jonas.remains.opus.living.Spoils.risenLoot(this, level, byPlayer);
	}
}
