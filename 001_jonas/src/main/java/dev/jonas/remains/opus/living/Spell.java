/*
 * Holds every art the Folk can use, each constant carrying its colour, windup, cooldown, aid flag
 * and reach, and runs each art on the server side. aidFor and mark decide who an art goes to and
 * where it will land. prepare plays the windup cue and returns the mark, and that mark is later
 * handed to cast, or to fizzle when the casting fails. cast dispatches on the constant: the
 * simpler arts are drawn here, the rest go to GeneralArts. Private helpers share the particle
 * sprays, the bolts sent to nearby players as OpusNetwork.Zap, random relocation and ground
 * finding, and prepare, fizzle and cast do nothing unless the caster's level is a class_3218.
 */
package dev.jonas.remains.opus.living;

import com.mojang.serialization.Codec;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.boss.Area;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.vfx.BoneSpike;
import dev.jonas.remains.opus.vfx.Echo;
import dev.jonas.remains.opus.vfx.Glow;
import dev.jonas.remains.opus.vfx.Roots;
import dev.jonas.remains.opus.vfx.SpellBolt;
import dev.jonas.remains.opus.vfx.Vfx;
import dev.jonas.remains.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10691;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_9381;

/**
 * Every art the Folk know.
 */
public enum Spell implements class_3542 {
	/**
	 * Arguments run name, colour, windup, cooldown, aid, reach. BLINK has the smallest reach (3)
	 * and VOLLEY_CALL the largest (22). Several arts share a colour, such as RIFT_STEP,
	 * GRAVITY_PULL and SHARD_WARD at 0xC070FF, so colour alone does not identify an art.
	 */
	FIRE_BOLT("fire_bolt", 0xFF7A20, 20, 60, false, 16), BONE_SPIKES("bone_spikes", 0xE8E0C8, 24, 90, false, 12), ROOTS("roots", 0x5AA040, 20, 100, false, 14), POTION("potion", 0x8A40C0, 16, 70, false, 12), EMBER_STORM("ember_storm", 0xFF4A10, 30, 110, false, 16), VOID_BOLT("void_bolt", 0xC060FF, 20, 80, false, 16), HEAL("heal", 0xFF8AA8, 20, 100, true, 12), WARD("ward", 0x9AC8FF, 24, 300, true, 10), FRENZY("frenzy", 0xE03020, 24, 300, true, 10), BLINK("blink", 0xB060F0, 8, 120, true, 3), SLAM("slam", 0xB89A6A, 14, 120, false, 4.5), RALLY("rally", 0xFFD040, 20, 400, true, 12), SMOKE("smoke", 0x505058, 10, 240, false, 5), ARC("arc", 0x8AD8FF, 16, 90, false, 12), GUST("gust", 0xE8F4FF, 10, 140, false, 4), STARFALL("starfall", 0xC8B8FF, 28, 170, false, 16), HEX("hex", 0x9AE060, 18, 220, false, 10), NOVA("nova", 0xE8E0FF, 8, 140, false, 6), VOLLEY_CALL("volley_call", 0xE8C060, 18, 260, false, 22), BULWARK("bulwark", 0xE8C060, 10, 400, true, 6), LEAP_SLAM("leap_slam", 0xB89A6A, 14, 220, false, 10), BLOODLUST("bloodlust", 0xC0201A, 12, 400, true, 6), ARROW_STORM("arrow_storm", 0x9AF0C8, 20, 260, false, 20), GLADE_STEP("glade_step", 0x7CF06A, 10, 200, false, 12), THORN_WARD("thorn_ward", 0x6AB040, 16, 320, true, 10), STONE_RUNE("stone_rune", 0x9AA4B4, 12, 360, true, 6), EMBER_BANNER("ember_banner", 0xFF6A14, 16, 360, true, 12), MAGMA_CLEAVE("magma_cleave", 0xFF6A14, 14, 160, false, 4), RIFT_STEP("rift_step", 0xC070FF, 10, 200, false, 12), GRAVITY_PULL("gravity_pull", 0xC070FF, 14, 220, false, 14), SHARD_WARD("shard_ward", 0xC070FF, 12, 360, true, 6);

	/**
	 * Built over values() with method_28140, so constants are encoded by the string method_15434
	 * returns. Changing a name string changes what encoded data refers to.
	 */
	public static final Codec<Spell> CODEC = class_3542.method_28140(Spell::values);
	/**
	 * Lowercase id returned by method_15434. For every constant it equals name().toLowerCase(),
	 * which is what the telemetry key in cast uses instead.
	 */
	private final String name;
	/** The art's colour: the flash, the flight and the burst. */
	public final int colour;
	/** Windup before the release. */
	public final int windup;
	/**
	 * Set per constant, from 60 for FIRE_BOLT up to 400 for RALLY, BULWARK and BLOODLUST; nothing
	 * in this enum reads it.
	 */
	public final int cooldown;
	/** Cast on an ally or the caster itself rather than at a foe. */
	public final boolean aid;
	/** How close the target has to be for the art to be let go. */
	public final double reach;

	Spell(String name, int colour, int windup, int cooldown, boolean aid, double reach) {
		this.name = name;
		this.colour = colour;
		this.windup = windup;
		this.cooldown = cooldown;
		this.aid = aid;
		this.reach = reach;
	}

	/** What the arms do for this art. */
	public Pose pose() {
		// Named groups take a fixed pose, and every other art falls back on its aid flag:
		// FIRE_BOLT (aid false) gives BOLT, while HEAL and BLINK (aid true) give AID.
		return switch (this) {
			case BONE_SPIKES, ROOTS, SLAM, LEAP_SLAM, STONE_RUNE -> Pose.GROUND;
			case EMBER_STORM, STARFALL, VOLLEY_CALL, ARROW_STORM, EMBER_BANNER -> Pose.SKY;
			case GUST, NOVA, SMOKE, MAGMA_CLEAVE, GRAVITY_PULL -> Pose.PUSH;
			default -> aid ? Pose.AID : Pose.BOLT;
		};
	}

	/** The arm shape of a cast. */
	public enum Pose {
		BOLT, GROUND, SKY, AID, PUSH
	}

	@Override
	public String method_15434() {
		// Returns the lowercase id, which the codec above keys on.
		return name;
	}

	/** Who this aid art goes to: an ally in need, or the caster for its own arts. Null: nothing to cast it on. */
	public class_1309 aidFor(Folk caster) {
		// Self-buffs fire only when the caster has a target within 6 blocks (36 is 6 squared) and
		// its own health is under 60% of its maximum. With a maximum of 20, health 11 qualifies
		// (11 < 12) and health 12 does not.
		if (this == BULWARK || this == BLOODLUST) {
			var t = caster.method_5968();
			return t != null && caster.method_5858(t) < 36 && caster.method_6032() < caster.method_6063() * 0.6f ? caster : null;
		}
		// Here the target must be within 5 blocks (25 = 5²), and health plays no part.
		if (this == STONE_RUNE || this == SHARD_WARD) {
			var t = caster.method_5968();
			return t != null && caster.method_5858(t) < 25 ? caster : null;
		}
		// These two need a target within 12 blocks (144 = 12²).
		if (this == THORN_WARD || this == EMBER_BANNER) {
			var t = caster.method_5968();
			return t != null && caster.method_5858(t) < 144 ? caster : null;
		}
		// BLINK goes off only with a target closer than 3 blocks (9 = 3²); cast then moves the
		// caster away from it.
		if (this == BLINK) {
			var t = caster.method_5968();
			return t != null && caster.method_5858(t) < 9 ? caster : null;
		}
		// Living Folk of the caster's faction in its box grown by 12. The caster is a living Folk
		// of its own faction inside that box, so it is always in the list and can be chosen by the
		// cases below.
		List<Folk> side = caster.method_73183().method_8390(Folk.class, caster.method_5829().method_1014(12),
				f -> f.method_5805() && f.faction() == caster.faction());
		return switch (this) {
			// Among allies under 60% health, picks the lowest health fraction: an ally at 5/20
			// (0.25) beats one at 10/20 (0.5). Null if every ally is at or above 60%.
			case HEAL -> side.stream().filter(f -> f.method_6032() < f.method_6063() * 0.6f)
					.min((a, b) -> Float.compare(a.method_6032() / a.method_6063(), b.method_6032() / b.method_6063())).orElse(null);
			// First ally that has a target and lacks field_5907, the effect WARD itself applies,
			// so a warded ally is not picked again while the effect lasts.
			case WARD -> side.stream().filter(f -> f.method_5968() != null && !f.method_6059(V11.effect(class_1294.field_5907)))
					.findFirst().orElse(null);
			// Both arts test field_5910, which FRENZY and RALLY both apply in cast, so either one
			// blocks the other from being chosen for that ally.
			case FRENZY, RALLY -> side.stream().filter(f -> f.method_5968() != null && !f.method_6059(V11.effect(class_1294.field_5910)))
					.findFirst().orElse(null);
			// Every other art, including all non-aid arts, has no aid target here.
			default -> null;
		};
	}

	/** Where an art leaves its caster: just in front of the body, at chest height. */
	static class_243 hands(class_1309 caster) {
		// Uses the body yaw in field_6283. The offset (-sin, +cos) × 0.45 puts the point 0.45
		// along +z at yaw 0 and along -x at yaw 90.
		double yaw = Math.toRadians(caster.field_6283);
		// The height factor 0.72 puts the point about 1.3 above the feet for a body 1.8 tall.
		return new class_243(caster.method_23317() - Math.sin(yaw) * 0.45, caster.method_23318() + caster.method_17682() * 0.72,
				caster.method_23321() + Math.cos(yaw) * 0.45);
	}

	/** The area where an art will land, for the windup. Null: no mark. */
	public Area mark(Folk caster, class_1309 at) {
		// Target-centred areas sit at its feet; the caster-centred ones below ignore it.
		class_243 feet = at.method_73189();
		return switch (this) {
			case ROOTS -> Area.circle(feet, 1.6f);
			case EMBER_STORM, STARFALL -> Area.circle(feet, 2.6f);
			// The same yaw convention as hands (atan2(-dx, dz)), so the line points from the
			// caster toward the foe.
			case BONE_SPIKES -> {
				double dx = at.method_23317() - caster.method_23317(), dz = at.method_23321() - caster.method_23321();
				float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
				// Length is the flat distance plus 2.2, capped at 13.2, and width is 1.2. A foe 5
				// away gives 7.2; one 12 away would give 14.2 and is capped. cast undoes the +2.2
				// when it rebuilds the line from the mark.
				yield Area.line(caster.method_73189(), yaw, (float) Math.min(13.2, Math.sqrt(dx * dx + dz * dz) + 2.2), 1.2f);
			}
			// The radius 4.5 matches SLAM's reach and the half-width of the box SLAM strikes in
			// cast.
			case SLAM -> Area.circle(caster.method_73189(), 4.5f);
			case GUST -> Area.circle(caster.method_73189(), 4f);
			case NOVA -> Area.circle(caster.method_73189(), 6f);
			default -> null;
		};
	}

	/**
	 * The start of the windup: a sound as the caster braces for it, and the mark of where it will land,
	 * where there is one.
	 */
	public Area prepare(Folk caster, class_1309 at, int ticks) {
		// Client side: no sound and no mark.
		if (!(caster.method_73183() instanceof class_3218 level)) return null;
		// ARC, GUST, STARFALL and HEX are the only arts with no case, so they take the default and
		// wind up silently. Sounds held in a wrapper are unwrapped with comp_349.
		class_3414 cue = switch (this) {
			case FIRE_BOLT, EMBER_STORM -> class_3417.field_14734;
			case BONE_SPIKES -> class_3417.field_14908;
			case ROOTS -> class_3417.field_21879;
			case POTION -> class_3417.field_14978;
			case VOID_BOLT -> class_3417.field_15019;
			case HEAL, WARD, FRENZY, RALLY -> class_3417.field_43154;
			case BLINK -> class_3417.field_14738;
			case SLAM -> class_3417.field_14937;
			case SMOKE -> class_3417.field_17483;
			case NOVA -> class_3417.field_14703;
			case VOLLEY_CALL, ARROW_STORM -> class_3417.field_14860.comp_349();
			case BULWARK, STONE_RUNE -> class_3417.field_14862.comp_349();
			case LEAP_SLAM, BLOODLUST -> class_3417.field_14929;
			case GLADE_STEP, RIFT_STEP -> class_3417.field_14738;
			case THORN_WARD -> class_3417.field_17616;
			case EMBER_BANNER, MAGMA_CLEAVE -> class_3417.field_14734;
			case GRAVITY_PULL, SHARD_WARD -> class_3417.field_15019;
			default -> null;
		};
		// Skipped for a Wanderer caster. Aid arts play at volume 0.7; pitch is 0.7 for SLAM, 0.8
		// for aid arts and 1 otherwise, so HEAL plays at 0.7 volume and 0.8 pitch.
		if (cue != null && !Wanderer.is(caster))
			level.method_8396(null, caster.method_24515(), cue, class_3419.field_15251,
					aid ? 0.7f : 1f, this == SLAM ? 0.7f : (aid ? 0.8f : 1f));
		// The mark is computed even when the cue was skipped, so a silent Wanderer still shows
		// where its art will land.
		return mark(caster, at);
	}

	/** The casting came to nothing: a burst of shards, a hiss, and the mark cleared. */
	public void fizzle(Folk caster, Area mark) {
		if (!(caster.method_73183() instanceof class_3218 level)) return;
		// Shards in the art's own colour burst from the point the art would have left.
		Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.07f), hands(caster), 14, 0.2, 0.18);
		level.method_8396(null, caster.method_24515(), class_3417.field_15239.comp_349(), class_3419.field_15251, 0.8F, 1.4F);
		// Clears at the mark's centre, so the area shown by prepare does not linger after a failed
		// cast.
		if (mark != null) Area.clear(level, mark.at(), 0.5f);
		// Sends entity event 71 for the caster through method_8421.
		level.method_8421(caster, (byte) 71);
	}

	/**
	 * Let the art go: its effect, its particles, its sound.
	 */
	public void cast(Folk caster, class_1309 at) {
		// With no mark, every mark-dependent art takes its foe-centred branch: BONE_SPIKES aims at
		// the foe, ROOTS always holds, and EMBER_STORM and STARFALL fall on the foe.
		cast(caster, at, null);
	}

	/**
	 * Every constant has a case in the switch below. The mark should be the one prepare returned
	 * for the same art; BONE_SPIKES reads its yaw and length.
	 */
	public void cast(Folk caster, class_1309 at, Area mark) {
		if (!(caster.method_73183() instanceof class_3218 level)) return;
		// Counted before dispatch and only on the server level, under a key such as
		// "opus.spell.fire_bolt".
		Telemetry.count("opus.spell." + name().toLowerCase());
		// Computed once, whether the art uses it or not.
		class_243 hand = hands(caster);
		switch (this) {
			case FIRE_BOLT -> {
				// FIRE_BOLT and VOID_BOLT share SpellBolt.shoot and differ only in kind, colour
				// and the two trailing numbers (0.95f/6 against 0.45f/4).
				SpellBolt.shoot(level, caster, SpellBolt.Kind.FIRE, colour, hand, at, 0.95f, 6);
				release(level, hand, at, colour, OpusParticles.EMBER.get());
				sound(level, caster, class_3417.field_14970);
			}
			case BONE_SPIKES -> {
				// A line of spikes from the caster toward the foe, or along the mark where there is one.
				double dx = at.method_23317() - caster.method_23317(), dz = at.method_23321() - caster.method_23321();
				// With a mark, the line follows the mark's stored yaw and length, so a foe that
				// moved during the windup does not bend it.
				if (mark != null) {
					double yaw = Math.toRadians(mark.yaw());
					// mark.a() is the length built in mark() as distance + 2.2; subtracting 2.2
					// recovers the distance. The (-sin, cos) pair matches the atan2(-dx, dz) yaw
					// convention.
					dx = -Math.sin(yaw) * (mark.a() - 2.2);
					dz = Math.cos(yaw) * (mark.a() - 2.2);
				}
				// Held at 1 or more so the division below cannot be by zero when the foe stands
				// straight above the caster.
				double len = Math.max(1, Math.sqrt(dx * dx + dz * dz));
				// One spike per 1.1 of distance plus two more, capped at 12. A length of 5 gives 4
				// + 2 = 6 spikes reaching 6.6; a length of 13 gives 13, cut to 12.
				int n = Math.min(12, (int) (len / 1.1) + 2);
				for (int i = 1; i <= n; i++) {
					double d = 1.1 * i;
					double x = caster.method_23317() + dx / len * d, z = caster.method_23321() + dz / len * d;
					// Each spike is dropped onto solid ground found near the foe's height. The
					// value passed as i * 2 rises by 2 per spike outward, while the 5 is the same
					// for all.
					BoneSpike.place(level, caster, x, floor(level, x, at.method_23318(), z), z, i * 2, 5);
				}
				sound(level, caster, class_3417.field_14858);
			}
			case ROOTS -> {
				// Roots hold a target still on the mark; one that left it escapes, and only the ground there stirs.
				if (mark == null || mark.contains(at)) {
					// field_5911 for 50, matching the 50 passed to Roots.grow below.
					at.method_37222(new class_1293(V11.effect(class_1294.field_5911), 50, 0, false, false), caster);
					// 2 damage from a source built with the caster in both roles.
					at.method_64420(caster.method_48923().method_48815(caster, caster), 2);
					Roots.grow(level, at, 50);
					Vfx.burst(level, OpusParticles.MOTE.get().of(0x8AF060, 0.07f), at.method_73189().method_1031(0, 0.2, 0), 14, 0.7, 0.05);
					sound(level, caster, class_3417.field_28601);
					sound(level, caster, class_3417.field_43154);
				} else {
					// Block particles take their look from the block just under the mark's centre.
					level.method_65096(new class_2388(
									class_2398.field_11217,
									level.method_8320(class_2338.method_49638(mark.at()).method_10074())),
							mark.at().field_1352, mark.at().field_1351 + 0.2, mark.at().field_1350, 18, 0.8, 0.1, 0.8, 0.1);
					Vfx.burst(level, OpusParticles.MOTE.get().of(0x8AF060, 0.07f), mark.at().method_1031(0, 0.2, 0), 10, 0.7, 0.05);
					level.method_8396(null, class_2338.method_49638(mark.at()),
							class_3417.field_28601, class_3419.field_15251, 1f, 0.8f);
				}
			}
			case POTION -> {
				// One of three potions at random.
				var p = new class_10691(level, caster, new class_1799(class_1802.field_8436));
				// One in three is field_8996, and the remaining two thirds split evenly by a coin
				// flip, so each potion comes up a third of the time.
				var kind = caster.method_59922().method_43048(3) == 0
						? class_1847.field_8996
						: (caster.method_59922().method_43056() ? class_1847.field_8982
						: class_1847.field_8975);
				p.method_16940(class_1844.method_57400(class_1802.field_8436, kind));
				p.method_5814(hand.field_1352, hand.field_1351, hand.field_1350);
				// Past a moving mark, not at it
				var m = at.method_18798();
				double dx = at.method_23317() + m.field_1352 - caster.method_23317();
				// Aims 1.1 below method_23320, measured from the caster's feet.
				double dy = at.method_23320() - 1.1 - caster.method_23318();
				double dz = at.method_23321() + m.field_1350 - caster.method_23321();
				double flat = Math.sqrt(dx * dx + dz * dz);
				// Adds 0.2 of lift per unit of flat distance to arc the throw: a foe 10 away adds
				// 2 to dy. Speed is 0.75 and spread 8.
				p.method_7485(dx, dy + flat * 0.2, dz, 0.75f, 8);
				level.method_8649(p);
				// The spray takes the colour of the potion's first effect, and the art's own
				// colour if the potion has none.
				release(level, hand, at, kind.comp_349().method_8049().isEmpty()
						? colour : kind.comp_349().method_8049().get(0).method_5579().comp_349().method_5556(),
						OpusParticles.MOTE.get());
				sound(level, caster, class_3417.field_15067);
				level.method_8396(null, caster.method_24515(), class_3417.field_14978, class_3419.field_15251, 0.6f, 1.6f);
			}
			case EMBER_STORM -> {
				// On a mark, the embers fall around it; otherwise on the foe and whoever crowds it.
				if (mark != null) {
					// Four drops scattered up to 1.5 either side of the mark's centre; the break
					// ends the case so the foe-centred branch does not run as well.
					for (int i = 0; i < 4; i++)
						SpellBolt.dropAt(level, caster, colour, mark.at().method_1031((level.field_9229.method_43058() - 0.5) * 3, 0,
								(level.field_9229.method_43058() - 0.5) * 3), 5);
					Vfx.burst(level, OpusParticles.EMBER.get().of(colour, 0.08f), hand.method_1031(0, 0.8, 0), 20, 0.3, 0.12);
					sound(level, caster, class_3417.field_14970);
					break;
				}
				// Living enemies within 4 of the foe's box.
				var near = level.method_8390(class_1309.class, at.method_5829().method_1014(4),
						e -> e.method_5805() && caster.isEnemy(e));
				// The foe is added at the front only when the enemy test left it out, so it is
				// still struck.
				if (!near.contains(at)) near.add(0, at);
				// At most three entities get a drop.
				for (var e : near.subList(0, Math.min(3, near.size())))
					SpellBolt.drop(level, caster, colour, e, 5);
				Vfx.burst(level, OpusParticles.EMBER.get().of(colour, 0.08f), hand.method_1031(0, 0.8, 0), 20, 0.3, 0.12);
				sound(level, caster, class_3417.field_14970);
			}
			case VOID_BOLT -> {
				SpellBolt.shoot(level, caster, SpellBolt.Kind.VOID, colour, hand, at, 0.45f, 4);
				release(level, hand, at, colour, OpusParticles.SHARD.get());
				sound(level, caster, class_3417.field_15000);
			}
			case HEAL -> {
				// Light doesn't travel the air; it's woven straight into them where they stand.
				at.method_6025(6);
				at.method_37222(new class_1293(V11.effect(class_1294.field_5924), 80, 1, false, false), caster);
				class_243 chest = at.method_73189().method_1031(0, at.method_17682() * 0.65, 0);
				// Seven threads with delays 8, 10, … 20, each starting within 0.15 of the hand.
				for (int i = 0; i < 7; i++) // threads of it unwind from the palms, not a loosed swarm
					Vfx.fly(level, colour, 0.08f + level.field_9229.method_43057() * 0.05f,
							hand.method_1031((level.field_9229.method_43058() - 0.5) * 0.3, (level.field_9229.method_43058() - 0.5) * 0.3,
									(level.field_9229.method_43058() - 0.5) * 0.3), chest, 8 + i * 2);
				Roots.bloom(level, at, 40); // living green where it mends
				// A fountain of motes around them
				for (int i = 0; i < 18; i++) {
					// The angle steps 0.7 rad and odd motes are flipped by π, so they alternate
					// sides. Height rises 0.1 per mote up to 1.7, and the radius is 60% of the
					// width plus 0.25.
					double a = i * 0.7 + (i % 2) * Math.PI, y = i * 0.1, r = at.method_17681() * 0.6 + 0.25;
					// Every third mote (i = 0, 3, 6 …) is white. With a count of 0 the three
					// offsets act as a velocity scaled by the last argument: here a slow
					// tangential drift and 0.05 upward.
					level.method_65096(OpusParticles.MOTE.get().of(i % 3 == 0 ? 0xFFFFFF : colour, 0.07f),
							at.method_23317() + Math.cos(a) * r, at.method_23318() + y, at.method_23321() + Math.sin(a) * r,
							0, -Math.sin(a) * 0.02, 0.05, Math.cos(a) * 0.02, 1);
				}
				level.method_65096(OpusParticles.FLASH.get().of(colour, 0.6f, 1.8f, 6f),
						chest.field_1352, chest.field_1351, chest.field_1350, 1, 0, 0, 0, 0);
				sound(level, caster, class_3417.field_26980);
			}
			case WARD, FRENZY, RALLY -> {
				// Around the caster and outward: ward, fury and rally all reach every ally within range
				boolean ward = this == WARD;
				// RALLY's ring is larger (9 against 6), and its reach below is 14 against 10.
				Vfx.ring(level, OpusParticles.RING.get().of(colour, this == RALLY ? 1.2f : 0.8f,
						this == RALLY ? 9f : 6f, 18f), caster.method_23317(), caster.method_23318() + 0.06, caster.method_23321());
				// Covers every living same-faction Folk in range, the caster included, not only
				// the ally aidFor chose.
				for (var f : level.method_8390(Folk.class, caster.method_5829().method_1014(this == RALLY ? 14 : 10),
						f -> f.method_5805() && f.faction() == caster.faction())) {
					switch (this) {
						case WARD -> {
							// Applies field_5907, the same effect aidFor checks, so that ally is
							// passed over for WARD until it wears off.
							f.method_37222(new class_1293(V11.effect(class_1294.field_5907), 200, 0, false, false), caster);
							f.setWard(colour);
							if (f.method_5968() != null) Vfx.ward(level, f, f.method_5968(), colour);
							Vfx.wardAround(level, f, colour);
						}
						case FRENZY -> {
							f.method_37222(new class_1293(V11.effect(class_1294.field_5910), 160, 0, false, false), caster);
							f.method_37222(new class_1293(V11.effect(class_1294.field_5904), 160, 0, false, false), caster);
							strikeDown(level, f, colour);
						}
						default -> {
							// RALLY gives field_5910 and field_5907 for 240 and heals 4, a longer
							// and broader buff than FRENZY's 160.
							f.method_37222(new class_1293(V11.effect(class_1294.field_5910), 240, 0, false, false), caster);
							f.method_37222(new class_1293(V11.effect(class_1294.field_5907), 240, 0, false, false), caster);
							f.method_6025(4);
							strikeDown(level, f, colour);
						}
					}
				}
				// RALLY plays at volume 3; the other two use the shared jittered sound.
				if (this == RALLY) level.method_8396(null, caster.method_24515(), class_3417.field_17266.comp_349(), class_3419.field_15251, 3F , 1F);
				else sound(level, caster, ward ? class_3417.field_14545 : class_3417.field_14733);
			}
			case BLINK -> {
				// The starting point is taken before any move, since away changes the caster's
				// position.
				class_243 from = caster.method_73189();
				Echo.leave(level, caster);
				// Up to 16 tries within 8 blocks either way. On success the caster is told it
				// arrived and the rift is drawn between both ends, with the same sound at each end
				// at different pitches; on failure it stays and only the sound plays.
				if (away(caster, 16)) {
					class_243 to = caster.method_73189();
					caster.arrived();
					blink(level, from, to, colour);
					level.method_8396(null, class_2338.method_49638(from), class_3417.field_14879,
							class_3419.field_15251, 0.9f, 0.8f);
					level.method_8396(null, caster.method_24515(), class_3417.field_14879,
							class_3419.field_15251, 0.9f, 1.3f);
				} else sound(level, caster, class_3417.field_14879);
			}
			case SLAM -> {
				Vfx.ring(level, OpusParticles.RING.get().of(colour, 1f, 5.5f, 14f),
						caster.method_23317(), caster.method_23318() + 0.06, caster.method_23321());
				// Sixteen dust sprays 22.5° apart at random radii of 1.5 to 3.5, each taking its
				// look from the block half a block below the caster's feet.
				for (int k = 0; k < 16; k++) {
					double a = k * Math.PI / 8, r = 1.5 + level.field_9229.method_43058() * 2;
					var under = class_2338.method_49637(caster.method_23317() + Math.cos(a) * r,
							caster.method_23318() - 0.5, caster.method_23321() + Math.sin(a) * r);
					level.method_65096(new class_2388(
									class_2398.field_11217, level.method_8320(under)),
							under.method_10263() + 0.5, under.method_10264() + 1.1, under.method_10260() + 0.5, 6, 0.3, 0.1, 0.3, 0.15);
				}
				// The box is square, 4.5 each way, so a corner entity up to about 6.4 away (4.5 ×
				// √2) can be struck. Entities pass if they fail method_5722 and are an enemy or
				// the caster's current target.
				for (var e : level.method_8390(class_1309.class, caster.method_5829().method_1009(4.5, 1.5, 4.5),
						e -> e.method_5805() && e != caster && !caster.method_5722(e)
								&& (caster.isEnemy(e) || e == caster.method_5968()))) {
					if (!e.method_64420(caster.method_48923().method_48812(caster), 7)) continue; // no push if the hit didn't land
					// Flat unit direction away from the caster, scaled to 1.1, with 0.45 upward.
					var push = e.method_73189().method_1020(caster.method_73189()).method_18805(1, 0, 1).method_1029().method_1021(1.1);
					e.method_5762(push.field_1352, 0.45, push.field_1350);
					// field_5909 at amplifier 1 for 50.
					e.method_37222(new class_1293(V11.effect(class_1294.field_5909), 50, 1, false, false), caster);
				}
				level.method_8396(null, caster.method_24515(), class_3417.field_49924, class_3419.field_15251, 1.4f, 0.7f);
				level.method_8396(null, caster.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 0.6f, 1.2f);
				Area.shake(level, caster.method_73189(), 0.4f, 8, 8);
			}
			case SMOKE -> {
				// A cloud of smoke, and the caster slips away in it
				double cx = caster.method_23317(), cy = caster.method_23318(), cz = caster.method_23321();
				// A single particle from method_58256 with colour -1 at the caster's chest.
				level.method_65096(class_9381.method_58256(class_2398.field_17909, -1), cx, cy + 0.6, cz, 1, 0, 0, 0, 0);
				// Twenty puffs in a 1.2 ring, each given an outward velocity of 0.25, since the
				// count is 0.
				for (int k = 0; k < 20; k++) {
					double a = k * Math.PI / 10;
					level.method_65096(class_2398.field_11203,
							cx + Math.cos(a) * 1.2, cy + 0.15, cz + Math.sin(a) * 1.2, 0, Math.cos(a) * 0.25, 0.02, Math.sin(a) * 0.25, 1); // around
				}
				for (int k = 0; k < 24; k++) {
					double a = k * Math.PI / 12, r = 0.6;
					// A radial 0.22 plus a tangential 0.12 make the column swirl, and k % 3 stacks
					// the puffs at three heights 0.3 apart.
					double vx = Math.cos(a) * 0.22 - Math.sin(a) * 0.12;
					double vz = Math.sin(a) * 0.22 + Math.cos(a) * 0.12;
					level.method_65096(class_2398.field_11237,
							cx + Math.cos(a) * r, cy + 0.3 + (k % 3) * 0.3, cz + Math.sin(a) * r, 0, vx, 0.01, vz, 1);
				} // the swirling column
				level.method_65096(class_2398.field_11203,
						cx, cy + 0.8, cz, 16, 0.5, 0.5, 0.5, 0.08);
				level.method_8396(null, caster.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 0.35f, 1.8f);
				level.method_65096(class_2398.field_17430,
						caster.method_23317(), caster.method_23318() + 1.0, caster.method_23321(), 30, 1.6, 0.8, 1.6, 0.02);
				level.method_65096(class_2398.field_11237,
						caster.method_23317(), caster.method_23318() + 0.5, caster.method_23321(), 40, 1.8, 0.6, 1.8, 0.05);
				// Anyone within 5 who passes the same test as SLAM gets field_5919 for 60 and
				// field_5909 for 40.
				for (var e : level.method_8390(class_1309.class, caster.method_5829().method_1014(5),
						e -> e.method_5805() && e != caster && !caster.method_5722(e)
								&& (caster.isEnemy(e) || e == caster.method_5968()))) {
					e.method_37222(new class_1293(V11.effect(class_1294.field_5919), 60, 0, false, false), caster);
					e.method_37222(new class_1293(V11.effect(class_1294.field_5909), 40, 0, false, false), caster);
				}
				// Added with method_6092 and no source entity, unlike the other effects here.
				caster.method_6092(new class_1293(V11.effect(class_1294.field_5905), 50, 0, false, false));
				// Tries to move within 6 blocks either way; if every try fails, the caster stays
				// inside the cloud.
				away(caster, 12); // slip away under cover
				sound(level, caster, class_3417.field_15102);
			}
			case ARC -> {
				// Lightning that leaps foe to foe, up to three
				List<class_1309> struck = new ArrayList<>(List.of(at));
				var from = hand;
				class_1309 next = at;
				// Each pass zaps from the previous point to the current target's centre, so the
				// bolt goes hand → A → B → C.
				while (next != null) {
					class_243 to = next.method_5829().method_1005();
					zap(level, from, to, colour);
					// Only a class_1657 gets the shake.
					if (next instanceof class_1657)
						Area.shake(level, next.method_73189(), 0.18f, 2, 5);
					// field_5909 is applied only when the damage lands.
					if (next.method_64420(caster.method_48923().method_48815(caster, caster), 4))
						next.method_37222(new class_1293(V11.effect(class_1294.field_5909), 30, 1, false, false), caster);
					// Stops after the third target, before looking for another.
					if (struck.size() >= 3) break;
					var last = next;
					// The next link is the nearest valid entity within 5 of the last one struck;
					// null ends the loop.
					next = level.method_8390(class_1309.class, last.method_5829().method_1014(5),
							e -> e.method_5805() && e != caster && !struck.contains(e) && !caster.method_5722(e)
									&& (caster.isEnemy(e) || e == caster.method_5968())).stream()
							.min((a, b) -> Double.compare(a.method_5858(last), b.method_5858(last))).orElse(null);
					if (next != null) struck.add(next);
					from = to;
				}
				level.method_8396(null, caster.method_24515(), class_3417.field_14956, class_3419.field_15251, 0.6f, 1.7f);
				sound(level, caster, class_3417.field_26980);
			}
			case GUST -> {
				Vfx.ring(level, OpusParticles.RING.get().of(colour, 0.9f, 6f, 12f),
						caster.method_23317(), caster.method_23318() + 0.1, caster.method_23321());
				for (int k = 0; k < 12; k++) { // puffs tossed outward
					double a = k * Math.PI / 6;
					level.method_65096(class_2398.field_11204,
							caster.method_23317() + Math.cos(a) * 1.2, caster.method_23318() + 0.4, caster.method_23321() + Math.sin(a) * 1.2,
							0, Math.cos(a), 0.05, Math.sin(a), 0.5);
				}
				level.method_65096(class_2398.field_47494,
						caster.method_23317(), caster.method_23318() + 1.0, caster.method_23321(), 3, 0.8, 0.4, 0.8, 0);
				for (int k = 0; k < 8; k++) {
					double a = k * Math.PI / 4;
					level.method_65096(class_2398.field_11227,
							caster.method_23317() + Math.cos(a) * 1.6, caster.method_23318() + 1.0, caster.method_23321() + Math.sin(a) * 1.6,
							1, 0, 0, 0, 0);
				}
				level.method_65096(OpusParticles.FLASH.get().of(colour, 1.1f, 2.6f, 5f),
						caster.method_23317(), caster.method_23318() + 1.0, caster.method_23321(), 1, 0, 0, 0, 0);
				level.method_8396(null, caster.method_24515(), class_3417.field_14706, class_3419.field_15251, 0.9f, 0.7f);
				// A 5 × 2 × 5 box, with the same target test as SLAM.
				for (var e : level.method_8390(class_1309.class, caster.method_5829().method_1009(5, 2, 5),
						e -> e.method_5805() && e != caster && !caster.method_5722(e)
								&& (caster.isEnemy(e) || e == caster.method_5968()))) {
					// Pushed 1.6 flat and 0.6 up, harder than SLAM and without any damage.
					var push = e.method_73189().method_1020(caster.method_73189()).method_18805(1, 0, 1).method_1029().method_1021(1.6);
					e.method_5762(push.field_1352, 0.6, push.field_1350);
					e.field_6037 = true; // so a player flies too
					// field_5906 for 60.
					e.method_37222(new class_1293(V11.effect(class_1294.field_5906), 60, 0, false, false), caster);
				}
				sound(level, caster, class_3417.field_47195);
			}
			case STARFALL -> {
				// Like the ember storm: around the mark, or on the foe
				for (int i = 0; i < 5; i++) {
					if (mark != null)
						SpellBolt.starAt(level, caster, colour, mark.at().method_1031((level.field_9229.method_43058() - 0.5) * 4,
								0, (level.field_9229.method_43058() - 0.5) * 4), 3);
					else SpellBolt.star(level, caster, colour, at, 3);
				}
				Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.08f), hand.method_1031(0, 0.8, 0), 16, 0.3, 0.14);
				sound(level, caster, class_3417.field_43154);
			}
			case HEX -> {
				class_243 head = at.method_73189().method_1031(0, at.method_17682() + 0.2, 0);
				// Ten motes fly from a 1.2 ring above the head to a 0.35 ring turned 2 rad,
				// alternating the art's colour and 0xB070F0, with delays 6 to 15.
				for (int i = 0; i < 10; i++) { // knots of light drawn in over the head
					double a = i * Math.PI / 5;
					Vfx.fly(level, i % 2 == 0 ? colour : 0xB070F0, 0.07f,
							head.method_1031(Math.cos(a) * 1.2, 0.5, Math.sin(a) * 1.2),
							head.method_1031(Math.cos(a + 2) * 0.35, -0.1, Math.sin(a + 2) * 0.35), 6 + i);
				}
				// One of three outcomes, each equally likely. Unlike the other arts, HEX passes
				// true as the last effect flag.
				switch (caster.method_59922().method_43048(3)) {
					case 0 -> {
						at.method_37222(new class_1293(V11.effect(class_1294.field_5916), 70, 0, false, true), caster);
						at.method_37222(new class_1293(V11.effect(class_1294.field_5909), 60, 0, false, true), caster);
						// Turns the target round by 180°.
						float turn = at.method_36454() + 180;
						// A class_3222 is turned through method_14363 on its connection, so the
						// turn reaches that player's own view; other entities have body and head
						// yaw set directly.
						if (at instanceof class_3222 p)
							p.field_13987.method_14363(p.method_23317(), p.method_23318(), p.method_23321(), turn, p.method_36455());
						else {
							at.method_36456(turn);
							at.method_5847(turn);
						}
					}
					case 1 -> {
						// A short field_5902 (20 at amplifier 2) plus field_5906 for 120.
						at.method_37222(new class_1293(V11.effect(class_1294.field_5902), 20, 2, false, true), caster);
						at.method_37222(new class_1293(V11.effect(class_1294.field_5906), 120, 0, false, true), caster);
					}
					default -> {
						at.method_37222(new class_1293(V11.effect(class_1294.field_5909), 80, 1, false, true), caster);
						at.method_37222(new class_1293(V11.effect(class_1294.field_5901), 80, 0, false, true), caster);
					}
				}
				Vfx.ring(level, OpusParticles.RING.get().of(colour, 0.8f, 1.3f, 40f), // a brand
						head.field_1352, head.field_1351 + 0.5, head.field_1350);
				Vfx.ring(level, OpusParticles.RING.get().of(0xB070F0, 0.5f, 1.1f, 36f),
						head.field_1352, head.field_1351 + 0.62, head.field_1350);
				for (int k = 0; k < 8; k++) { // sigils around the bearer
					double a = k * Math.PI / 4;
					Vfx.one(level, OpusParticles.MOTE.get().of(k % 2 == 0 ? colour : 0xB070F0, 0.09f),
							head.field_1352 + Math.cos(a) * 0.55, head.field_1351 + 0.25, head.field_1350 + Math.sin(a) * 0.55);
				}
				level.method_65096(OpusParticles.FLASH.get().of(colour, 0.5f, 2f, 5f), head.field_1352, head.field_1351, head.field_1350, 1, 0, 0, 0, 0);
				level.method_8396(null, at.method_24515(), class_3417.field_15058, class_3419.field_15251, 0.9f, 1.4f);
				level.method_8396(null, at.method_24515(), class_3417.field_19153, class_3419.field_15251, 0.6f, 1.2f);
			}
			case NOVA -> {
				// A blast all around, in the colour of the caster's other arts
				int c = nova(caster);
				Vfx.ring(level, OpusParticles.RING.get().of(c, 1f, 6.5f, 12f),
						caster.method_23317(), caster.method_23318() + 0.08, caster.method_23321());
				Vfx.ring(level, OpusParticles.RING.get().of(0xFFFFFF, 0.7f, 4.5f, 9f),
						caster.method_23317(), caster.method_23318() + 1.0, caster.method_23321());
				level.method_65096(OpusParticles.FLASH.get().of(c, 1.3f, 4f, 6f),
						caster.method_23317(), caster.method_23318() + 1.0, caster.method_23321(), 1, 0, 0, 0, 0);
				Vfx.burst(level, OpusParticles.SHARD.get().of(c, 0.09f),
						caster.method_73189().method_1031(0, 1.0, 0), 28, 0.4, 0.45);
				// The squared distance under 40 (about 6.3) trims the corners of the 6 × 2 × 6
				// box. Besides enemies and the caster's target, any class_1569 that is a
				// class_1308 with a target of its own is also struck.
				for (var e : level.method_8390(class_1309.class, caster.method_5829().method_1009(6, 2, 6),
						e -> e.method_5805() && e != caster && !caster.method_5722(e) && e.method_5858(caster) < 40
								&& (caster.isEnemy(e) || e == caster.method_5968()
								|| (e instanceof class_1569 && e instanceof class_1308 m && m.method_5968() != null)))) {
					// 9 damage; entities it fails to hurt are neither pushed nor zapped.
					if (!e.method_64420(caster.method_48923().method_48815(caster, caster), 9)) continue;
					var push = e.method_73189().method_1020(caster.method_73189()).method_18805(1, 0, 1).method_1029().method_1021(1.3);
					e.method_5762(push.field_1352, 0.5, push.field_1350);
					e.field_6037 = true;
					zap(level, caster.method_73189().method_1031(0, 1.0, 0), e.method_5829().method_1005(), c);
				}
				level.method_8396(null, caster.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 0.8f, 1.5f);
				level.method_8396(null, caster.method_24515(), class_3417.field_26979, class_3419.field_15251, 1.2f, 0.6f);
				Area.shake(level, caster.method_73189(), 0.35f, 6, 10);
			}
			// The arts below run in GeneralArts. THORN_WARD and SHARD_WARD share thorns, split by
			// the flag, and GLADE_STEP and RIFT_STEP share stepBehind, each passing its own
			// colour.
			case VOLLEY_CALL -> GeneralArts.volley(level, caster, at);
			case BULWARK -> GeneralArts.bulwark(level, caster);
			case LEAP_SLAM -> GeneralArts.leap(level, caster, at);
			case BLOODLUST -> GeneralArts.bloodlust(level, caster);
			case ARROW_STORM -> GeneralArts.arrowStorm(level, caster, at);
			case GLADE_STEP, RIFT_STEP -> GeneralArts.stepBehind(level, caster, at, colour);
			case THORN_WARD -> GeneralArts.thorns(level, caster, false);
			case STONE_RUNE -> GeneralArts.stoneRune(level, caster);
			case EMBER_BANNER -> GeneralArts.emberBanner(level, caster);
			case MAGMA_CLEAVE -> GeneralArts.magmaCleave(level, caster);
			case GRAVITY_PULL -> GeneralArts.pull(level, caster, at);
			case SHARD_WARD -> GeneralArts.thorns(level, caster, true);
		}
	}

	/** A spray of particles from the hand toward the target, and a puff where it leaves. */
	private static void release(class_3218 level, class_243 hand, class_1309 at, int colour, Glow.Type core) {
		// Unit direction from the hand to the centre of the target's box.
		class_243 dir = at.method_5829().method_1005().method_1020(hand).method_1029();
		for (int i = 0; i < 8; i++) {
			// Speed along that direction is 0.12 to 0.24, with up to 0.04 of jitter per axis; the
			// count of 0 passed below makes this vector the velocity.
			class_243 v = dir.method_1021(0.12 + level.field_9229.method_43058() * 0.12)
					.method_1031((level.field_9229.method_43058() - 0.5) * 0.08, (level.field_9229.method_43058() - 0.5) * 0.08,
							(level.field_9229.method_43058() - 0.5) * 0.08);
			level.method_65096(core.of(colour, 0.05f + level.field_9229.method_43057() * 0.04f),
					hand.field_1352, hand.field_1351, hand.field_1350, 0, v.field_1352, v.field_1351, v.field_1350, 1);
		}
		// Two puffs 0.3 ahead of the hand along the same direction.
		level.method_65096(class_2398.field_11203,
				hand.field_1352 + dir.field_1352 * 0.3, hand.field_1351 + dir.field_1351 * 0.3, hand.field_1350 + dir.field_1350 * 0.3, 2, 0.05, 0.05, 0.05, 0.01);
	}

	/** The colour of the caster's first attacking art, else its first other art, else NOVA's own. */
	static int nova(Folk caster) {
		// Spells [HEAL, FIRE_BOLT] give FIRE_BOLT's 0xFF7A20, [HEAL, NOVA] gives HEAL's colour,
		// and [NOVA] alone falls through to NOVA's own.
		for (var s : caster.spells())
			if (s != NOVA && !s.aid) return s.colour;
		for (var s : caster.spells()) if (s != NOVA) return s.colour;
		return NOVA.colour;
	}

	/**
	 * Picks up to 16 random spots and returns true at the first one method_6082 accepts. With
	 * spread 16 the tries lie within 8 blocks on x and z and between 2 below and 2 above the start
	 * height (nextInt(5) - 2).
	 */
	private static boolean away(Folk caster, double spread) {
		double x0 = caster.method_23317(), y0 = caster.method_23318(), z0 = caster.method_23321();
		for (int t = 0; t < 16; t++) {
			double x = x0 + (caster.method_59922().method_43058() - 0.5) * spread;
			double z = z0 + (caster.method_59922().method_43058() - 0.5) * spread;
			if (caster.method_6082(x, y0 + caster.method_59922().method_43048(5) - 2, z, true)) return true;
		}
		return false;
	}

	/** A rift at both ends and a streak of light from one to the other. */
	private static void blink(class_3218 level, class_243 from, class_243 to, int colour) {
		// Everything here is drawn one block above the ground points passed in.
		class_243 mid = from.method_1031(0, 1, 0);
		// Twelve motes 30° apart at radius 1.3, each at a random height of up to 0.8 either way,
		// fly in toward the old spot.
		for (int i = 0; i < 12; i++) { // the seam snaps shut around the caster where it was.
			double a = i * Math.PI / 6, h = (level.field_9229.method_43058() - 0.5) * 1.6;
			Vfx.fly(level, colour, 0.07f, mid.method_1031(Math.cos(a) * 1.3, h, Math.sin(a) * 1.3),
					mid.method_1031(0, h * 0.4, 0), 6);
		}
		tear(level, from.field_1352, from.field_1351, from.field_1350, colour);

		Vec3Path:
		{
		}
		class_243 end = to.method_1031(0, 1, 0);
		// Ten motes along the path, lifted on a sine curve that peaks at 0.6 halfway, with delays
		// rising from 3 so they run toward the end.
		for (int i = 0; i < 10; i++) {
			class_243 at = mid.method_35590(end, i / 10.0).method_1031(0, Math.sin(i / 10.0 * Math.PI) * 0.6, 0);
			Vfx.fly(level, colour, 0.06f, at, end, 3 + i);
		}
		tear(level, to.field_1352, to.field_1351, to.field_1350, colour);

		// A bolt from start to end for players nearby
		PacketDistributor.sendToPlayersNear(level, null, end.field_1352, end.field_1351, end.field_1350, 64,
				new OpusNetwork.Zap(mid.field_1352, mid.field_1351, mid.field_1350, end.field_1352, end.field_1351, end.field_1350, colour, 6));
		level.method_65096(OpusParticles.FLASH.get().of(colour, 0.8f, 2f, 5f), mid.field_1352, mid.field_1351, mid.field_1350, 1, 0, 0, 0, 0);
		level.method_65096(OpusParticles.FLASH.get().of(colour, 0.9f, 2.2f, 6f), end.field_1352, end.field_1351, end.field_1350, 1, 0, 0, 0, 0);
		Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.09f), end, 16, 0.15, 0.22);
		Vfx.ring(level, OpusParticles.RING.get().of(colour, 0.6f, 2.2f, 10f), to.field_1352, to.field_1351 + 0.06, to.field_1350);
		level.method_65096(class_2398.field_23190, end.field_1352, end.field_1351, end.field_1350, 20, 0.3, 0.6, 0.3, 0.02);
	}

	/** The rift at either end: a vertical slit of colour and a burst of shards. */
	private static void tear(class_3218 level, double x, double y, double z, int colour) {
		Vfx.one(level, OpusParticles.SLIT.get().of(colour, 1.1f, 0f, 16f), x, y + 1, z);
		Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.08f), new class_243(x, y + 1, z), 8, 0.2, 0.06);
	}

	/** A bolt between two points, sent to players nearby, with sparks at both ends. */
	private static void zap(class_3218 level, class_243 from, class_243 to, int colour) {
		// Players within 64 of the struck end receive the bolt.
		PacketDistributor.sendToPlayersNear(level, null, to.field_1352, to.field_1351, to.field_1350, 64,
				new OpusNetwork.Zap(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351, to.field_1350, colour, 9));
		// Twelve sparks at the struck end and four at the start, so the hit reads stronger than
		// the source.
		level.method_65096(class_2398.field_29644, to.field_1352, to.field_1351, to.field_1350, 12, 0.25, 0.3, 0.25, 0.25);
		level.method_65096(class_2398.field_29644, from.field_1352, from.field_1351, from.field_1350, 4, 0.08, 0.08, 0.08, 0.1);
		level.method_65096(OpusParticles.FLASH.get().of(colour, 0.6f, 2.2f, 4f), to.field_1352, to.field_1351, to.field_1350, 1, 0, 0, 0, 0);
		Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.06f), to, 8, 0.2, 0.1);
	}

	/** Beams from the sky onto a buffed ally: the gift arrives from above. */
	private static void strikeDown(class_3218 level, class_1309 f, int colour) {
		class_243 head = f.method_73189().method_1031(0, f.method_17682() + 0.05, 0);
		for (int i = 0; i < 3; i++) {
			// Each beam starts at a random point 1.2 to 1.7 above the head and up to 0.6 to either
			// side.
			class_243 from = head.method_1031((level.field_9229.method_43058() - 0.5) * 1.2, 1.2 + level.field_9229.method_43058() * 0.5,
					(level.field_9229.method_43058() - 0.5) * 1.2);
			// i = 0, 1, 2 gives offsets of -0.3, 0 and +0.3 along (cos yaw, sin yaw), which runs
			// sideways to the facing used in hands, so the beams land across the shoulders.
			double side = (i - 1) * 0.3;
			class_243 to = head.method_1031(Math.cos(Math.toRadians(f.method_36454())) * side, -0.3, Math.sin(Math.toRadians(f.method_36454())) * side);
			// Only players within 48 get these beams, less than zap's 64.
			PacketDistributor.sendToPlayersNear(level, null, to.field_1352, to.field_1351, to.field_1350, 48,
					new OpusNetwork.Zap(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351, to.field_1350, colour, 4 + i));
			Vfx.fly(level, colour, 0.08f, to, f.method_73189().method_1031(0, 0.1, 0), 6 + i * 2);
		}
		level.method_65096(class_2398.field_29644, head.field_1352, head.field_1351 - 0.3, head.field_1350, 6, 0.25, 0.1, 0.25, 0.1);
	}

	/** The first open block over a sturdy top, searching down from just above a mark, for spikes that should not float. */
	private static double floor(class_3218 level, double x, double y, double z) {
		// Checks the block levels from 2 above the given height down to 3 below it. It returns the
		// first level whose block below has a sturdy top face and whose own collision shape is
		// empty. For a foe standing on ground at 64 this returns 64; if no level qualifies, the
		// given height is used.
		var p = class_2338.method_49637(x, y + 2, z);
		for (int i = 0; i < 6; i++) {
			if (level.method_8320(p.method_10074()).method_26206(level, p.method_10074(), class_2350.field_11036)
					&& level.method_8320(p).method_26220(level, p).method_1110()) return p.method_10264();
			p = p.method_10074();
		}
		return y;
	}

	private static void sound(class_3218 level, Folk caster, class_3414 s) {
		// Volume 1 and a random pitch between 0.9 and 1.1, so repeated casts do not sound
		// identical.
		level.method_8396(null, caster.method_24515(), s, class_3419.field_15251, 1F, 0.9f + caster.method_59922().method_43057() * 0.2f);
	}

	/** How large the windup glow should be: larger for SLAM. */
	public static float windupSize(Spell s) {
		// SLAM's glow is 0.14; every other art uses 0.08.
		return s == SLAM ? 0.14f : 0.08f;
	}
}
