package dev.jonas.remains.opus.chronicle;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.opus.living.Uniques;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.social.Texts;
import dev.jonas.remains.opus.war.GeneralTalk;
import dev.jonas.remains.opus.war.War;
import dev.jonas.remains.opus.war.WarMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

/**
 * Sends a player holding the book their map marks: atlas places, the war target, nearby armies,
 * their home seat and the current task. A new list is sent only when it has changed.
 */
public final class MapMarks {
	private MapMarks() {}

	/**
	 * Last sent marks per player UUID, stored as their hash. An entry stays until forget is
	 * called.
	 */
	private static final Map<java.util.UUID, Integer> SENT = new java.util.HashMap<>();

	public static void tick(class_3222 p) {
		if (!Chronicle.of(p).book) return;
		class_2499 marks = build(p);
		// put stores the new hash before the comparison. The first tick finds null and always
		// sends.
		java.lang.Integer was = SENT.put(p.method_5667(), marks.hashCode());
		// Comparing Integer with int unboxes, so this compares values.
		if (was != null && was == marks.hashCode()) return;
		PacketDistributor.sendToPlayer(p, new OpusNetwork.MapMarks(marks));
	}

	/** Drops the remembered marks, so the next tick sends them again. */
	public static void forget(class_3222 p) {
		SENT.remove(p.method_5667());
	}

	private static class_2499 build(class_3222 p) {
		class_5455 reg = p.method_56673(); // labels are component JSON, never raw strings
		class_2499 out = new class_2499();
		// Seats whose ruler is dead are drawn grey.
		Set<String> deadRulers = new HashSet<>();
		for (var e : Atlas.RULERS.entrySet())
			if (Uniques.isDead(p.method_51469(), class_2960.method_60655("remains", e.getValue()))) deadRulers.add(e.getKey());
		for (Atlas.Place pl : Atlas.of(p).places()) {
			boolean seat = Atlas.RULERS.containsKey(pl.kind());
			// A y of Integer.MIN_VALUE stands for an unrecorded height, so the surface is looked
			// up instead.
			int y = pl.y() != Integer.MIN_VALUE ? pl.y() : ground(p, pl.dim(), pl.x(), pl.z());
			WarMap.Hold war = War.onMap(p.method_51469(), pl.dim(), pl.x(), pl.z());
			class_2561 name = war == null ? Atlas.name(pl.kind()) : Atlas.name(pl.kind()).method_27661().method_27693(" - ").method_10852(War.held(war));
			// An active war takes precedence over the grey dead-ruler colour, which takes
			// precedence over the kind's own colour.
			int colour = war != null ? War.colour(war)
					: seat && deadRulers.contains(pl.kind()) ? 0x8A8A8A
					: Atlas.colour(pl.kind());
			// The id is kind plus column, e.g. "ruin@120,-40", so two places of one kind stay
			// distinct.
			out.add(mark(seat ? "seat" : Atlas.isDead(pl.kind()) ? "dead" : "place",
					pl.kind() + "@" + pl.x() + "," + pl.z(), V11.toJson(name, reg), colour, pl.dim(), pl.x(), y, pl.z()));
		}
		// The general's current target, in the overworld.
		class_2338 aim = GeneralTalk.target(p);
		if (aim != null) {
			// The war target is always placed in the overworld, whatever dimension the player is
			// in.
			String ow = p.method_51469().method_8503().method_30002().method_27983().method_29177().toString();
			out.add(mark("task", "war_target",
					V11.toJson(class_2561.method_43471("talk.remains.general.target"), reg), 0xC83A2A,
					ow, aim.method_10263(), ground(p, ow, aim.method_10263(), aim.method_10260()), aim.method_10260()));
		}
		String overworld = p.method_51469().method_8503().method_30002().method_27983().method_29177().toString();
		// Armies within 512 blocks of the player.
		for (War.ArmyMark a : War.armies(p.method_51469(), p.method_24515(), 512)) {
			out.add(mark("army", "army@" + a.to().method_10263() + "," + a.to().method_10260(),
					V11.toJson(a.label(), reg), a.side().colour & 0xFFFFFF, overworld,
					a.at().method_10263(), ground(p, overworld, a.at().method_10263(), a.at().method_10260()), a.at().method_10260()));
		}
		Standing s = Social.of(p);
		// A home mark needs both a seat and an oath; its dimension comes from the oath.
		if (s.seat != null && s.oath != null) {
			String dim = Social.seatDim(s.oath).method_29177().toString();
			out.add(mark("home", "home", V11.toJson(class_2561.method_43469("gui.remains.map.home",
					new Object[]{Texts.side(s.oath)}), reg), 0xD8A830, dim,
					s.seat.method_10263(), s.seat.method_10264(), s.seat.method_10260()));
		}
		// The current task, labelled with its quest unless it leads to the seat.
		class_4208 task = Guide.task(p);
		if (task != null) {
			Quest q = Guide.taskQuest(p);
			class_2561 what = !Guide.toSeat(p) && q != null ? Texts.summary(p.method_51469(), q)
					: class_2561.method_43471("gui.remains.atlas.task");
			out.add(mark("task", "task", V11.toJson(what, reg), 0x3FAE2A,
					task.comp_2207().method_29177().toString(), task.comp_2208().method_10263(),
					task.comp_2208().method_10264(), task.comp_2208().method_10260()));
		}
		return out;
	}

	private static class_2487 mark(String group, String id, String label, int colour, String dim, int x, int y, int z) {
		class_2487 t = new class_2487();
		t.method_10582("group", group);
		t.method_10582("id", id);
		t.method_10582("label", label);
		t.method_10569("colour", colour);
		t.method_10582("dim", dim);
		t.method_10569("x", x); t.method_10569("y", y); t.method_10569("z", z);
		return t;
	}

	/** The surface height at a column; 64 for an unknown dimension, sea level where the chunk is not loaded. */
	private static int ground(class_3222 p, String dim, int x, int z) {
		// dim is parsed as a dimension id; an unknown dimension resolves to null.
		class_3218 level = p.method_51469().method_8503().method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dim)));
		if (level == null) return 64;
		// Only query the heightmap where the chunk is already loaded.
		if (level.method_14178().method_21730(x >> 4, z >> 4) == null) return level.method_8615();
		return level.method_8624(class_2902.class_2903.field_13202, x, z);
	}
}
