package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1263;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_3708;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5544;
import net.minecraft.class_5556;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

/**
 * Free-standing outpost builders: a bandit hideout, a barrow outpost, a lumber camp, an
 * elf shrine and an ashen forge.
 */
final class Outposts {
	private Outposts() {
	}

	/**
	 * Every id built here uses the "remains" namespace.
	 */
	private static class_2960 id(String path) {
		return class_2960.method_60655("remains", path);
	}

	private static final class_2960 CAMP_HUMAN = id("chests/camp_human");
	private static final class_2960 CAMP_ELF = id("chests/camp_elf");
	private static final class_2960 CARAVAN = id("chests/caravan");

	/**
	 * Bandit hideout: a broken palisade ring open toward the front, tents around a central
	 * fire, a loot pile, dummies, a lookout, a cage with a captive and a starved body, and
	 * wagons, graves, trees and a stash outside the ring. Returns the centre.
	 */
	static class_2338 banditHideout(class_5281 level, class_5819 rnd, class_2338 origin, class_2350 d) {
		Scenes.grade(level, origin, 11, 5);
		Plan p = new Plan(level, rnd, origin, d);
		// Palisade ring of log stakes topped with fences, with gaps and a gate road to the front.
		for (int x = -8; x <= 8; x++) {
			for (int z = -8; z <= 8; z++) {
				double r = Math.sqrt(x * x + z * z);
				// Keeps cells whose distance is within half a block of 8. (8, 0), (7, 4) at 8.06
				// and (6, 6) at 8.49 are all on the ring.
				if (Math.abs(r - 8) > 0.5)
					continue;
				double along = x * d.method_10148() + z * d.method_10165();
				// along is the offset toward d, and across is the absolute offset to its side.
				// across ≤ 1.5 on the front half leaves a gap three cells wide (across -1..1).
				double across = Math.abs(x * d.method_10170().method_10148()
						+ z * d.method_10170().method_10165());
				if (along > 0 && across <= 1.5)
					continue; // open gate road
				// Drops about one stake in six to break the ring.
				if (rnd.method_43048(6) == 0)
					continue;
				class_2338 g = SettlementFeature.at(level, origin, origin.method_10069(x, 0, z));
				// Stakes are 1 to 3 high, with the cap one cell above the top stake.
				int h = 1 + rnd.method_43048(3);
				for (int i = 0; i < h; i++) {
					Scenes.put(level, g.method_10086(i), class_2246.field_10037.method_9564());
				}
				Scenes.put(level, g.method_10086(h), class_2246.field_10020.method_9564());
			}
		}
		// Gateposts either side of the gap.
		for (int side = -1; side <= 1; side += 2) {
			for (int h = 0; h <= 3; h++) {
				p.set(8, h, side * 2, class_2246.field_10436);
			}
		}
		p.set(8, 0, -1, class_2246.field_10291.method_9564()
				.method_11657(class_2349.field_11177, p.right)
				.method_11657(class_2349.field_11026, true));
		// Outcrop outside the ring.
		Landmarks.outcrop(Outskirts.on(p, -14, 0, d));
		// Central fire pit.
		Villages.firePit(p, 0, 0, true, class_2246.field_10037);
		// Frame over the fire.
		p.set(0, 0, -1, class_2246.field_10020);
		p.set(0, 0, 1, class_2246.field_10020);
		p.set(0, 1, -1, class_2246.field_10020);
		p.set(0, 1, 1, class_2246.field_10020);
		p.set(0, 1, 0, class_2246.field_23985.method_9564()
				.method_11657(class_2741.field_12496, p.right.method_10166()));
		class_2680[] cloth = { class_2246.field_10113.method_9564(), class_2246.field_10423.method_9564(),
				class_2246.field_10170.method_9564(), class_2246.field_10514.method_9564() };
		// Tents stand 5 blocks out to the right, left and back of d, each facing back toward the
		// fire. The front, where the gate road runs, gets none.
		var camps = new class_2350[] { d.method_10170(), d.method_10160(), d.method_10153() };
		for (var c : camps) {
			class_2338 tp = SettlementFeature.at(level, origin, origin.method_10079(c, 5));
			Villages.tent(level, tp, c.method_10153(), cloth[rnd.method_43048(cloth.length)]);
		}
		Villages.wagon(new Plan(level, rnd, p.at(4, 0, 4), d.method_10170()));
		// Loot pile: caravan loot and a chest with loose blocks beside and on top.
		Plan heap = new Plan(level, rnd, p.at(-3, 0, 5), d);
		Scenes.container(level, rnd, heap.at(0, 0, 0),
				Plan.facing(class_2246.field_16328, class_2350.field_11036), CARAVAN);
		Scenes.container(level, rnd, heap.at(0, 0, 1),
				class_2246.field_10034.method_9564().method_11657(class_2281.field_10768, d),
				CAMP_HUMAN);
		heap.loose(1, 0, 0, class_2246.field_10359.method_9564());
		heap.loose(0, 1, 0, class_2246.field_10473.method_9564());
		// Training dummies.
		Villages.dummy(new Plan(level, rnd, p.at(5, 0, -4), d.method_10153()));
		Villages.dummy(new Plan(level, rnd, p.at(5, 0, -2), d.method_10153()));
		Villages.butt(new Plan(level, rnd, p.at(2, 0, -6), p.right));
		// Lookout tower.
		lookout(new Plan(level, rnd, p.at(-5, 0, -5), d));
		// Barred cage holding a captive, with a starved body outside it.
		Plan cage = new Plan(level, rnd, p.at(-4, 0, 3), d);
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				cage.set(x, -1, z, class_2246.field_9975);
				for (int h = 0; h <= 1; h++) {
					// The outer ring of the 3x3 gets bars and the middle is air, two cells high,
					// with a floor below and a cover at height 2.
					cage.set(x, h, z, (Math.abs(x) == 1 || Math.abs(z) == 1)
							? class_2246.field_10576.method_9564() : class_2246.field_10124.method_9564());
				}
				cage.set(x, 2, z, class_2246.field_10071);
			}
		}
		SettlementFeature.captive(level, rnd, cage.at(0, 0, 0));
		Scenes.body(level, rnd, SettlementFeature.at(level, origin, cage.at(0, 0, -3)), d,
				CorpseStage.BONES, CauseOfDeath.STARVED, Mount.FLOOR,
				id("merchant"), null, "", 0f);
		// Loose timber about the camp.
		p.loose(-2, 0, -2, class_2246.field_10166.method_9564()
				.method_11657(class_2741.field_12496, p.front.method_10166()));
		// Keep these spots free of logs.
		for (int[] g : new int[][] { { -3, 0 }, { -3, 1 }, { 0, -3 } }) {
			// Only cells holding that particular block are cleared; anything else there is left
			// alone.
			if (p.get(g[0], 0, g[1]).method_27852(class_2246.field_10037))
				p.set(g[0], 0, g[1], class_2246.field_10124);
		}
		p.loose(3, 0, -7, class_2246.field_10037.method_9564());
		for (int z = -6; z <= -5; z++) {
			p.loose(3, 0, z, Plan.log(class_2246.field_10037, p.right.method_10166()));
		}
		// The upright is raised only where its base was placed.
		if (p.loose(0, 0, -9, class_2246.field_10037.method_9564())) {
			p.set(0, 1, -9, class_2246.field_10037);
			p.set(0, 2, -9, class_2246.field_10037);
			p.set(0, 3, -9, class_2246.field_10020);
		}
		// Trample the ground around the camp.
		Scenes.trample(level, origin, 7);
		// Wagon outside the ring with cargo scattered around it.
		Villages.wagon(Outskirts.on(p, 14, -6, p.right));
		// Five pieces land within x 12..16 and z -10..-5. Even i gives three of the first kind and
		// odd i two of the second.
		for (int i = 0; i < 5; i++) {
			p.loose(12 + rnd.method_43048(5), 0, -10 + rnd.method_43048(6),
					(i % 2 == 0 ? class_2246.field_16328 : class_2246.field_9975).method_9564());
		}
		Outskirts.graves(p, 13, 9, 3, d);
		// Stash outside the ring: bales and chests in a checker pattern under a cover.
		Plan tarp = Outskirts.on(p, -11, 6, d);
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// (x + z) & 1 is 0 on the corners and the centre (five cells) and 1 on the four
				// edge middles. & stays correct for negative offsets, where % would give -1. The
				// centre is replaced afterwards by the caravan container.
				if (((x + z) & 1) == 0)
					tarp.set(x, 0, z, Plan.facing(class_2246.field_16328, class_2350.field_11036));
				else
					Scenes.container(tarp.level, tarp.rnd, tarp.at(x, 0, z),
							class_2246.field_10034.method_9564(), ResourceIds.CAMP_HUMAN);
				tarp.set(x, 1, z, class_2246.field_10473);
			}
		}
		// The centre of the stash holds caravan loot.
		Scenes.container(level, rnd, tarp.at(0, 0, 0),
				Plan.facing(class_2246.field_16328, class_2350.field_11036), CARAVAN);
		// Trees and bushes ringing the camp.
		for (int i = 0; i < 12; i++) {
			// Each of the twelve 30-degree slots is jittered by up to 18 degrees (0.6 of a slot).
			// The radius is 16 to 19.
			double ang = Math.PI * 2 * (i + rnd.method_43057() * 0.6) / 12;
			int x = (int) Math.round(Math.cos(ang) * (16 + rnd.method_43048(4)));
			int z = (int) Math.round(Math.sin(ang) * (16 + rnd.method_43048(4)));
			if (x > 10 && Math.abs(z) < 4)
				continue; // keep the gate road
			// i = 0, 3, 6 and 9 are bushes; the other trees alternate kind by parity.
			if (i % 3 == 0)
				Outskirts.bush(p, x, z, class_2246.field_10503);
			else
				Outskirts.tree(p, x, z, i % 2 == 0 ? class_2246.field_10431 : class_2246.field_10010,
						i % 2 == 0 ? class_2246.field_10503 : class_2246.field_10035);
		}
		for (int i = 0; i < 3; i++) {
			// Stumps go at (-14, -13), (-9, -12) and (-4, -11).
			Outskirts.stump(p, -14 + i * 5, -13 + i, class_2246.field_10431);
		}
		Outskirts.boulder(p, -16, -4);
		return origin;
	}

	/** Lookout: corner posts, a railed platform at height 3 and a ladder up the side. */
	private static void lookout(Plan t) {
		for (int x = 0; x <= 1; x++) {
			for (int z = 0; z <= 1; z++) {
				for (int h = 0; h <= 2; h++) {
					// Posts stand at the four corners (±1, ±1), heights 0..2, under the platform
					// at height 3.
					t.set(x * 2 - 1, h, z * 2 - 1, class_2246.field_10020);
				}
			}
		}
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				t.set(x, 3, z, class_2246.field_9975);
				if (Math.abs(x) == 1 || Math.abs(z) == 1) {
					t.set(x, 4, z, class_2246.field_10020);
				}
			}
		}
		for (int h = 0; h <= 4; h++) {
			// This column backs the ladder placed at x = -2.
			t.set(-3, h, 0, class_2246.field_10037);
		}
		for (int h = 0; h <= 4; h++) {
			t.set(-2, h, 0, class_2246.field_9983.method_9564()
					.method_11657(class_2399.field_11253, t.front));
		}
		t.set(-1, 3, 0, class_2246.field_9975);
		// Clears the rail cell at the top of the ladder. It must come after the rail loop above,
		// which sets this cell.
		t.set(-1, 4, 0, class_2246.field_10124);
		t.set(1, 4, 1, class_2246.field_16541);
	}

	/**
	 * Barrow outpost: a stone tower, a lean-to shed, a fenced animal pen, a walled yard with
	 * a portcullis gate, banners on the drive and props outside. Returns the tower's base.
	 */
	static class_2338 barrowOutpost(class_5281 level, class_5819 rnd, class_2338 origin, class_2350 d) {
		Scenes.grade(level, origin, 14, 5);
		Plan p = new Plan(level, rnd, origin, d);
		// Tower.
		class_2338 heart = tower(new Plan(level, rnd, p.at(-3, 0, -3), d));
		// Lean-to shed with a stair roof sloping across its depth.
		Plan s = new Plan(level, rnd, p.at(-2, 0, 5), d);
		for (int x = -2; x <= 2; x++) {
			for (int z = -1; z <= 1; z++) {
				// Eave height is 2, 3 and 4 for z = -1, 0 and 1, so the stair roof steps up across
				// the shed's depth.
				int eave = 3 + z;
				for (int h = 0; h < eave; h++) {
					// Clears the whole column under the roof before the walls are written, so only
					// the cells chosen below end up solid.
					s.set(x, h, z, class_2246.field_10124);
				}
				s.set(x, -1, z, class_2246.field_10253);
				boolean end = Math.abs(x) == 2;
				if (end && z == -1) {
					for (int h = 0; h < eave; h++) {
						s.set(x, h, z, class_2246.field_10037);
					}
				} else if (z == 1 || end) {
					for (int h = 0; h < eave; h++) {
						s.set(x, h, z, h == 0 ? class_2246.field_10445
								: (end && z == 1 ? class_2246.field_10037 : class_2246.field_9975));
					}
				}
				s.set(x, eave, z, Plan.stair(class_2246.field_10569, s.right, false));
			}
		}
		s.set(-1, 0, 0, class_2246.field_10359);
		s.set(-1, 1, 0, class_2246.field_10359);
		s.set(1, 0, 0, class_2246.field_27097.method_9564()
				.method_11657(class_5556.field_27206, 3));
		s.set(0, 0, 1, class_2246.field_10291.method_9564()
				.method_11657(class_2349.field_11177, s.left()));
		s.set(0, 1, 1, class_2246.field_10124);
		// Fenced pen beside the shed, with a gate and animals.
		Plan pad = new Plan(level, rnd, p.at(-2, 0, 5)
				.method_10079(d.method_10160(), 4), d);
		for (int x = -3; x <= 3; x++) {
			for (int z = -2; z <= 2; z++) {
				// Only the rim of the 7x5 pen is fenced, and the gate takes (3, 0).
				if (Math.abs(x) != 3 && Math.abs(z) != 2)
					continue;
				if (x == 3 && z == 0)
					pad.loose(x, 0, z, class_2246.field_10291.method_9564()
							.method_11657(class_2349.field_11177, pad.front));
				else
					pad.loose(x, 0, z, class_2246.field_10020.method_9564());
			}
		}
		Villages.animals(level, rnd, pad.o, 1, class_1299.field_6139, 2);
		// Dummy: a post with a body and a head.
		Plan dummy = new Plan(level, rnd, p.at(3, 0, 1), d);
		if (dummy.loose(0, 0, 0, class_2246.field_10020.method_9564())) {
			dummy.set(0, 1, 0, class_2246.field_10359);
			dummy.set(0, 2, 0, Plan.facing(class_2246.field_10147, d));
		}
		// Fire pit.
		Villages.firePit(p, 3, -3, rnd.method_43056(), null);
		// Banners flanking the drive.
		for (int side = -1; side <= 1; side += 2) {
			class_2338 fl = p.at(8, 0, side * 2);
			// Needs the spot and the cell above it clear; otherwise no banner is placed.
			if (Scenes.clear(level, fl) && Scenes.clear(level, fl.method_10084())) {
				Banners.stand(level, fl, Banners.Faction.BARROW, d.method_10161() * 4);
			}
		}
		Scenes.path(level, rnd, p.at(0, 0, -3), p.at(9, 0, 0));
		// Yard wall.
		Landmarks.wall(p, -12, -12, -12, 12, true);
		Landmarks.wall(p, -12, -12, 3, -12, true);
		// Carved after the wall along x = -12 is laid, so this two-wide, three-high opening is not
		// filled back in.
		for (int z = -1; z <= 0; z++) for (int h = 0; h <= 2; h++) p.set(-12, h, z, class_2246.field_10124); // gap in the back wall
		Landmarks.wall(p, -12, 12, 10, 12, true);
		Landmarks.wall(p, 10, -12, 10, -3, true);
		Landmarks.wall(p, 10, 1, 10, 12, false);
		// Gateway with a portcullis.
		for (int z = -1; z <= 0; z++) {
			for (int h = 0; h <= 2; h++) {
				var grille = Extras.portcullis(p.right.method_10166(), h == 0, false);
				// Falls back to air wherever Extras.portcullis returns null.
				p.set(10, h, z, grille != null ? grille : class_2246.field_10124.method_9564());
			}
			p.set(10, 3, z, class_2246.field_10056);
			p.set(10, 4, z, z == 0 ? class_2246.field_10131 : class_2246.field_10065);
		}
		Landmarks.wall(p, 4, -12, 10, -12, false);
		// Stacked props along the back of the yard.
		for (int z = -6; z <= 6; z += 6) {
			// Props go at z = -6, 0 and 6.
			p.loose(-9, 0, z, class_2246.field_10359.method_9564());
			p.loose(-9, 1, z, class_2246.field_22422.method_9564());
		}
		// Dummy, garden, well, hay and crates about the yard.
		Villages.dummy(Outskirts.on(p, -6, 9, d));
		Outskirts.garden(p, 9, -11, 2, 3, class_2246.field_10020, class_2246.field_10291);
		Villages.well(Outskirts.on(p, 5, -6, d));
		Outskirts.hay(p, -4, 12);
		Outskirts.crates(p, 1, -8);
		// Beacon on a platform outside, plus a tree and a boulder.
		Plan beacon = Outskirts.on(p, -17, -16, d);
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				beacon.set(x, 0, z, ((x == 0 && z == 0) ? class_2246.field_10515 : class_2246.field_10445)
						.method_9564());
			}
		}
		beacon.set(0, 1, 0, class_2246.field_10359);
		Outskirts.tree(p, 17, 17, class_2246.field_10431, class_2246.field_10503);
		Outskirts.boulder(p, 15, -17);
		return heart;
	}

	/**
	 * Stone tower with a ground-floor cell, an upper room, a corner ladder, crenellations and
	 * a banner on the crown. Returns the centre of its base.
	 */
	private static class_2338 tower(Plan t) {
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				boolean wall = Math.abs(x) == 2 || Math.abs(z) == 2;
				t.set(x, -1, z, class_2246.field_10056);
				Scenes.footing(t.level, t.at(x, -1, z),
						class_2246.field_10445.method_9564(), 5); // footing down any slope
				for (int h = 0; h <= 8; h++) {
					if (wall) {
						// In the base course, one block in three is the first kind. Elsewhere, one
						// block in seven is the second kind.
						t.set(x, h, z, h == 0 && t.rnd.method_43048(3) == 0 ? class_2246.field_10065.method_9564()
								: (t.rnd.method_43048(7) == 0 ? class_2246.field_10416.method_9564()
										: class_2246.field_10056.method_9564()));
					} else {
						// Interior cells are air except for the floors at heights 4 and 8.
						t.set(x, h, z, h == 4 || h == 8 ? class_2246.field_9975 : class_2246.field_10124);
					}
				}
				// The corners also have an even x + z; the merlon loop below overwrites them.
				if (wall && ((x + z) & 1) == 0)
					t.set(x, 9, z, class_2246.field_10252); // crenel caps
			}
		}
		// Corner merlons.
		for (int x = -2; x <= 2; x += 4) {
			for (int z = -2; z <= 2; z += 4) {
				t.set(x, 9, z, class_2246.field_10056);
			}
		}
		// Entrance on the front side.
		t.door(2, 0, 0, t.front, class_2246.field_10521);
		// Slit windows.
		for (int h = 5; h <= 6; h++) {
			t.set(2, h, 0, class_2246.field_10576);
			t.set(-2, h, 0, class_2246.field_10576);
			t.set(0, h, 2, class_2246.field_10576);
			t.set(0, h, -2, class_2246.field_10576);
		}
		t.set(0, 1, 2, class_2246.field_10576);
		t.set(0, 1, -2, class_2246.field_10576);
		// Ladder up the corner.
		for (int h = 0; h <= 8; h++) {
			// This loop runs after the wall loop, so in this corner the ladder replaces the floor
			// cells at heights 4 and 8. That leaves a way up through both floors.
			t.set(-1, h, -1, class_2246.field_9983.method_9564()
					.method_11657(class_2399.field_11253, t.front));
		}
		// Ground-floor cell.
		t.bed(0, 0, 1, t.back(), class_2246.field_10069);
		t.set(1, 0, -1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
		// The first stack holds 16 to 32.
		t.stock(1, 0, -1, new class_1799[] { new class_1799(class_1802.field_8107, 16 + t.rnd.method_43048(17)),
				new class_1799(class_1802.field_8229, 3),
				new class_1799(class_1802.field_8102) });
		t.set(1, 0, 1, class_2246.field_9980);
		t.set(0, 3, 0, class_2246.field_16541.method_9564()
				.method_11657(class_3749.field_16545, true));
		// Upper room.
		Scenes.container(t.level, t.rnd, t.at(1, 5, 1),
				class_2246.field_10034.method_9564().method_11657(
						class_2281.field_10768, t.left()), CAMP_HUMAN);
		t.bed(0, 5, -1, t.front, class_2246.field_10069);
		t.set(0, 7, 0, class_2246.field_16541.method_9564()
				.method_11657(class_3749.field_16545, true));
		// Banner on the crown.
		class_2338 top = t.at(1, 9, 1);
		Banners.stand(t.level, top, Banners.Faction.BARROW, t.front.method_10161() * 4);
		return t.at(0, 0, 0);
	}

	/**
	 * Elf shrine: a ring of standing stones around a central basin, a small tree, an altar,
	 * offerings, a ring of leaf-crowned pillars and an arch over the approach.
	 */
	static class_2338 elfShrine(class_5281 level, class_5819 rnd, class_2338 origin, class_2350 d) {
		Scenes.grade(level, origin, 8, 4);
		Plan p = new Plan(level, rnd, origin, d);
		// Patchy ground cover over the clearing.
		for (int x = -5; x <= 5; x++) {
			for (int z = -5; z <= 5; z++) {
				// x² + z² ≤ 22 is a disc of radius about 4.7. (4, 2) and (3, 3) are inside, while
				// (4, 3) and (5, 0) are outside, so the ±5 ends of the loop never place anything.
				if (x * x + z * z > 22) continue;
				if (rnd.method_43048(3) > 0) p.set(x, -1, z, class_2246.field_28681);
				if (rnd.method_43048(5) == 0 && p.get(x, 0, z).method_26215())
					p.set(x, 0, z, class_2246.field_28680);
			}
		}
		// Ring of standing stones, some toppled, the rest capped with a light.
		for (int i = 0; i < 8; i++) {
			// Eight stones sit 45 degrees apart at radius 6, turned in quarter steps by d.
			// Diagonal spots round 4.24 down to 4, as in (4, 4).
			double ang = Math.PI * 2 * i / 8 + d.method_10161() * Math.PI / 2;
			class_2338 t = SettlementFeature.at(level, origin,
					origin.method_10069((int) Math.round(Math.cos(ang) * 6), 0, (int) Math.round(Math.sin(ang) * 6)));
			if (rnd.method_43048(5) == 0) {
				Scenes.put(level, t, class_2246.field_10065.method_9564());
				// A toppled stone's second piece lies one cell away, in the horizontal direction
				// picked by i % 4.
				Scenes.put(level, t.method_10093(class_2350.method_10139(i % 4)), class_2246.field_10024.method_9564());
			} else {
				// Standing stones are 2 to 4 high. Only height 4 gets the first cap; the rest
				// split evenly between the other two caps.
				int h = 2 + rnd.method_43048(3);
				for (int y = 0; y < h; y++) Scenes.put(level, t.method_10086(y),
						rnd.method_43048(3) == 0 ? class_2246.field_9989.method_9564() : class_2246.field_10065.method_9564());
				Scenes.put(level, t.method_10086(h), h >= 4 ? class_2246.field_16541.method_9564()
						: (rnd.method_43056() ? class_2246.field_10552.method_9564()
								: class_2246.field_27100.method_9564().method_11657(
										class_5544.field_27174, 1 + rnd.method_43048(3))
										.method_11657(class_5544.field_27175, true)));
			}
		}
		// Central basin.
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				p.set(x, -1, z, class_2246.field_10382);
				p.set(x, -2, z, class_2246.field_37576);
				if (rnd.method_43048(4) == 0)
					p.set(x, 0, z, class_2246.field_10588);
				else
					p.set(x, 0, z, class_2246.field_10124);
			}
		}
		// Rim around the basin.
		for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++)
			if (Math.abs(x) == 2 || Math.abs(z) == 2)
				p.set(x, -1, z, class_2246.field_9989);
		// Small tree beside the basin.
		{
			Plan tree = new Plan(level, rnd, p.at(-3, 0, 0), d);
			for (int h = 0; h <= 3; h++) tree.set(0, h, 0, class_2246.field_10511);
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					for (int h = 3; h <= 5; h++) {
						// Leaf layers are diamonds: radius 2 at h = 3, radius 3 at h = 4 and
						// radius 1 at h = 5. The trunk ends at h = 3, so only that layer leaves
						// its centre cell to the trunk.
						int r = Math.abs(x) + Math.abs(z) + (h == 5 ? 2 : h == 3 ? 1 : 0);
						if (r > 3 || (x == 0 && z == 0 && h < 4)) continue;
						tree.set(x, h, z, (rnd.method_43048(3) == 0 ? class_2246.field_28673 : class_2246.field_28674)
								.method_9564().method_11657(
										class_2397.field_11200, true));
					}
				}
			}
		}
		Plan altar = new Plan(level, rnd, p.at(3, 0, 0), d);
		altar.set(0, 0, 0, class_2246.field_10093);
		altar.set(0, 1, 0, class_2246.field_27113.method_9564()
				.method_11657(class_5544.field_27174, 3)
				.method_11657(class_5544.field_27175, true));
		// Offerings on the ground cover.
		class_2680[] offer = { class_2246.field_10548.method_9564(), class_2246.field_10226.method_9564(),
				class_2246.field_10086.method_9564(), class_2246.field_10573.method_9564() };
		for (int i = 0; i < 10; i++) {
			int x = rnd.method_43048(9) - 4, z = rnd.method_43048(9) - 4;
			// Offsets span -4..4; the 5x5 of basin and rim is skipped.
			if (Math.abs(x) <= 2 && Math.abs(z) <= 2) continue;
			class_2338 at = p.at(x, 0, z);
			// Offerings go only where the block below is the ground cover from the first loop, so
			// that loop must run first. The spot itself must also be clear.
			if (Scenes.clear(level, at) && level.method_8320(at.method_10074()).method_27852(class_2246.field_28681))
				Scenes.put(level, at, offer[rnd.method_43048(offer.length)]);
		}
		Scenes.container(level, rnd, p.at(3, 0, 2), Plan.facing(class_2246.field_16328,
				class_2350.field_11036).method_11657(class_3708.field_16320, class_2350.field_11036), CAMP_ELF);
		// Elven banner.
		class_2338 fl = p.at(5, 0, 2);
		if (Scenes.clear(level, fl) && Scenes.clear(level, fl.method_10084()))
			Banners.stand(level, fl, Banners.Faction.ELVES, d.method_10161() * 4);
		// Stepping stones on the approach + lamps.
		for (int i = 6; i <= 18; i += 2) {
			// (i / 4) % 2 gives side offsets 1, 0, 0, 1, 1, 0, 0 for i = 6..18, so the stones
			// zig-zag in pairs.
			class_2338 g = Outskirts.ground(p, i, (i / 4) % 2 == 0 ? 0 : 1).method_10074();
			if (level.method_8320(g).method_27852(class_2246.field_10219) || level.method_8320(g).method_27852(class_2246.field_10566))
				Scenes.put(level, g, (rnd.method_43056() ? class_2246.field_10065 : class_2246.field_9989).method_9564());
		}
		for (int side = -1; side <= 1; side += 2) Outskirts.lamp(p, 9, side * 3, class_2246.field_10299);
		// Standing trees ringing the clearing, leaving the approach open.
		for (int i = 0; i < 12; i++) {
			double a = Math.PI * 2 * (i + rnd.method_43057() * 0.5) / 12;
			int x = (int) Math.round(Math.cos(a) * (13 + rnd.method_43048(6)));
			int z = (int) Math.round(Math.sin(a) * (13 + rnd.method_43048(6)));
			// Trees land 13 to 18 out, and each slot is jittered by up to 15 degrees.
			if (x > 6 && Math.abs(z) < 4) continue;
			boolean birch = rnd.method_43048(3) > 0;
			Outskirts.tree(p, x, z, birch ? class_2246.field_10511 : class_2246.field_10431,
					birch ? class_2246.field_10539 : class_2246.field_10503);
		}
		// Short stones scattered outside the clearing.
		for (int i = 0; i < 5; i++) {
			class_2338 ws = Outskirts.ground(p, rnd.method_43048(31) - 15, rnd.method_43048(31) - 15);
			// A squared distance under 100 means within 10 blocks; those spots are skipped.
			if (ws.method_10262(origin) < 100 || !Scenes.clear(level, ws)) continue;
			// The loop bound is redrawn on every pass. The first pass always runs, the second runs
			// only when that draw is 1, and a third can never run, so each stone is one or two
			// blocks high at even odds.
			for (int h = 0; h < 1 + rnd.method_43048(2); h++)
				Scenes.put(level, ws.method_10086(h), class_2246.field_9989.method_9564());
		}
		for (int i = 0; i < 8; i++)
			Outskirts.bush(p, rnd.method_43048(33) - 16, rnd.method_43048(33) - 16, class_2246.field_28674);
		// Ring of pillars, each crowned with leaves.
		for (int i = 0; i < 10; i++) {
			double a = Math.PI * 2 * i / 10 + 0.15;
			int x = (int) Math.round(Math.cos(a) * 13);
			int z = (int) Math.round(Math.sin(a) * 13);
			// With the 0.15 offset, only i = 0 lands in this box (about 13, 2), so nine pillars
			// are built.
			if (x > 10 && Math.abs(z) < 4) continue; // keep the approach open
			Plan col = Outskirts.on(p, x, z, d);
			for (int h = 0; h <= 5; h++) col.set(0, h, 0, h == 0 || h == 5 ? class_2246.field_10552 : class_2246.field_27114);
			class_2680 crown = class_2246.field_28674.method_9564()
					.method_11657(class_2397.field_11200, true);
			for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) col.set(ox, 6, oz, crown);
			col.set(0, 7, 0, crown);
		}
		// Scattered along the approach.
		for (int i = 9; i <= 18; i += 2) p.loose(i, 0, rnd.method_43048(3) - 1,
				class_2246.field_10131.method_9564());
		// Arch over the approach, hung with vines.
		for (int h = 0; h <= 7; h++) {
			for (int s = -1; s <= 1; s += 2) {
				// The half-width is 3 up to h = 4, then 2.3, 1.6 and 0.9 for h = 5..7, which round
				// to 2, 2 and 1. The sides narrow to a point that the cap row at h = 8 closes.
				double w = 3 - Math.max(0, h - 4) * 0.7;
				int z = (int) Math.round(s * w);
				p.set(8, h, z, h % 3 == 0 ? class_2246.field_10552 : class_2246.field_27114);
				if (h <= 4 && rnd.method_43048(3) == 0)
					p.set(9, h, z, class_2246.field_10597.method_9564()
							.method_11657(class_2541.field_11696, true)
							.method_11657(class_2541.field_11702, false));
			}
		}
		for (int z = -1; z <= 1; z++) p.set(8, 8, z, class_2246.field_27114);
		p.set(8, 7, 0, class_2246.field_23985);
		p.set(8, 6, 0, class_2246.field_16541
				.method_9564().method_11657(class_3749.field_16545, true));
		// Figure standing behind the shrine.
		for (int h = 0; h <= 4; h++) {
			p.set(-7, h, 0, h == 0 ? class_2246.field_10552.method_9564()
					: (h == 4 ? class_2246.field_27114.method_9564() : class_2246.field_9978.method_9564()));
		}
		p.set(-7, 2, 1, class_2246.field_10237); p.set(-7, 2, -1, class_2246.field_10237);
		p.set(-6, 0, 0, class_2246.field_27100.method_9564()
				.method_11657(class_5544.field_27174, 3)
				.method_11657(class_5544.field_27175, true));
		return p.at(2, 0, 0);
	}

	/**
	 * Ashen forge: a walled smithy with a sunken hearth, workstations and a stocked barrel,
	 * a tall chimney, scrap and heaps outside, and lit posts around it.
	 */
	static class_2338 ashenForge(class_5281 level, class_5819 rnd, class_2338 origin, class_2350 d) {
		Plan p = new Plan(level, rnd, origin, d);
		// Floor with footing, cleared above.
		for (int x = -5; x <= 5; x++) {
			for (int z = -5; z <= 5; z++) {
				// (x + z) & 3 is 0 on every fourth diagonal, negatives included; x + z = -4 also
				// gives 0.
				p.set(x, -1, z, ((x + z) & 3) == 0 ? class_2246.field_23880 : class_2246.field_23874);
				Scenes.footing(level, p.at(x, -1, z),
						class_2246.field_22091.method_9564(), 8); // footing down any slope
				// No grading is done for this structure, so this clears six layers over the whole
				// 11x11 floor.
				for (int h = 0; h <= 5; h++) p.set(x, h, z, class_2246.field_10124);
			}
		}
		// Walls, roof and front corner pillars.
		for (int x = -4; x <= 2; x++) {
			for (int z = -3; z <= 3; z++) {
				boolean back = x == -4, side = Math.abs(z) == 3, front = x == 2;
				for (int h = 0; h <= 3; h++) {
					// The front corner cells also count as side cells, and the pillar check below
					// then overwrites them.
					if (back || side) p.set(x, h, z, h == 3 ? class_2246.field_23876 : class_2246.field_23869);
				}
				if (front && Math.abs(z) == 3) {
					for (int h = 0; h <= 3; h++) p.set(x, h, z, class_2246.field_23151);
				}
				p.set(x, 4, z, (Math.abs(z) == 3 || x == -4 || x == 2) ? class_2246.field_23874 : class_2246.field_23862);
			}
		}
		// Hearth sunk into the floor along the back wall.
		for (int z = -2; z <= 2; z++) {
			p.set(-3, -1, z, class_2246.field_10164);
			p.set(-3, -2, z, class_2246.field_23869);
		}
		p.set(-3, 0, -2, class_2246.field_23985);
		// Workstations.
		p.set(-1, 0, -1, Plan.facing(class_2246.field_10535, p.right));
		p.set(-1, 0, 1, Plan.facing(class_2246.field_10105, p.right));
		p.set(-3, 0, 2, Plan.facing(class_2246.field_16333, p.front).method_11657(
				class_2741.field_12548, true));
		p.set(-3, 1, 2, Plan.facing(class_2246.field_16333, p.front).method_11657(
				class_2741.field_12548, true));
		p.set(-3, 0, -2, Plan.facing(class_2246.field_16333, p.front).method_11657(
				class_2741.field_12548, true));
		p.set(0, 0, 2, class_2246.field_27098);
		p.set(1, 0, -2, Plan.facing(class_2246.field_16329, p.front));
		for (int z = -2; z <= 2; z += 2) {
			p.set(-1, 3, z, class_2246.field_23985);
			p.set(-1, 2, z, class_2246.field_22110.method_9564()
					.method_11657(class_3749.field_16545, true));
		}
		// Stocked barrel.
		p.set(1, 0, 2, Plan.facing(class_2246.field_16328, class_2350.field_11036));
		// The second and third stacks hold 2..5 and 1..3. The last holds 1 one time in eight and
		// otherwise 0, which makes it an empty stack.
		p.stock(1, 0, 2, new class_1799[] { new class_1799(class_1802.field_8845),
				new class_1799(class_1802.field_8695, 2 + rnd.method_43048(4)),
				new class_1799(class_1802.field_8620, 1 + rnd.method_43048(3)),
				new class_1799(class_1802.field_22021, rnd.method_43048(8) == 0 ? 1 : 0) });
		// Loose scrap out front.
		for (int i = 0; i < 6; i++) {
			// Scrap falls in x 3..4 and z -3..3, just past the open front at x = 2.
			int x = 3 + rnd.method_43048(2), z = rnd.method_43048(7) - 3;
			var slag = rnd.method_43056() ? class_2246.field_23077 : class_2246.field_10213;
			p.loose(x, 0, z, slag.method_9564());
		}
		// Lit fire outside.
		p.set(4, 0, -3, class_2246.field_23860
				.method_9564().method_11657(class_3922.field_17352, true));
		// A few blocks set into the ground outside.
		for (int i = 0; i < 4; i++) p.set(3 + rnd.method_43048(3), -1, -5 + rnd.method_43048(4), class_2246.field_10092);
		// Stepped heaps to either side.
		for (int i = 0; i < 4; i++) {
			int x = -8 + rnd.method_43048(5);
			// The first two heaps go to the negative side and the last two to the positive side,
			// each 7 to 9 out, with x in -8..-4.
			int z = (i < 2 ? -1 : 1) * (7 + rnd.method_43048(3));
			for (int y = 0; y < 3; y++) {
				// Layers shrink from 5x5 to 3x3 to a single cell. Each cell is placed three times
				// in four.
				for (int dx = -2 + y; dx <= 2 - y; dx++) {
					for (int dz = -2 + y; dz <= 2 - y; dz++) {
						if (rnd.method_43048(4) > 0) p.loose(x + dx, y, z + dz, (rnd.method_43048(4) == 0
								? class_2246.field_10092 : (rnd.method_43056() ? class_2246.field_23869
										: class_2246.field_22091)).method_9564());
					}
				}
			}
		}
		// Lit posts to either side.
		for (int ord : new int[] { -1, 1 }) {
			var rim = p.at(-1, 0, ord * 8);
			// A post is skipped entirely when its base cell is not clear.
			if (!Scenes.clear(level, rim)) continue;
			for (int hgt = 0; hgt <= 3; hgt++) Scenes.put(level, rim.method_10086(hgt), class_2246.field_23151.method_9564());
			Scenes.put(level, rim.method_10086(4), class_2246.field_23860.method_9564()
					.method_11657(class_3922.field_17352, true));
		}
		// Lit posts in front.
		for (int s = -1; s <= 1; s += 2) {
			// Front posts are three high with the fire on top, one lower than the side posts.
			var ob = p.at(9, 0, s * 4);
			if (!Scenes.clear(level, ob)) continue;
			for (int ho = 0; ho <= 2; ho++) Scenes.put(level, ob.method_10086(ho), class_2246.field_22091.method_9564());
			Scenes.put(level, ob.method_10086(3), class_2246.field_23860.method_9564()
					.method_11657(class_3922.field_17352, true));
		}
		// Chimney: a hollow stack, wider at the base.
		for (int y = 0; y <= 15; y++) {
			// The stack is 5x5 for y = 0..5 and 3x3 from y = 6 up to 15.
			int r = y < 6 ? 2 : 1;
			for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
				boolean edge = Math.abs(x) == r || Math.abs(z) == r;
				// Up to y = 4 only the shell is written and the inside is left as found. Above
				// that, the inside is cleared, so the stack is hollow up to the signal fire.
				if (y <= 4 && !edge) continue;
				// Every fifth course (y = 4, 9 and 14) uses the banding block.
				p.set(-6 + x, y, z, edge ? (y % 5 == 4
						? class_2246.field_23880 : class_2246.field_23874).method_9564()
						: class_2246.field_10124.method_9564());
			}
		}
		p.set(-6, 0, 0, class_2246.field_10164);
		p.set(-5, 3, 0, class_2246.field_23874);
		// This cell is in the back wall's top course and replaces it.
		p.set(-4, 3, 0, class_2246.field_10164);
		// Signal fire on top of the chimney.
		p.set(-6, 15, 0, class_2246.field_17350.method_9564()
				.method_11657(class_3922.field_17352, true)
				.method_11657(class_3922.field_17353, true));
		for (int z = -1; z <= 1; z++) {
			for (int y = 0; y <= 2; y++) p.set(-5, y, z, class_2246.field_23874);
		}
		// Rimmed basin out front.
		for (int x = 4; x <= 6; x++) {
			for (int z = 1; z <= 3; z++) {
				boolean rim = x == 4 || x == 6 || z == 1 || z == 3;
				// Only the centre (5, 2) of the 3x3 is sunk and left open above; the eight outer
				// cells form the rim.
				p.set(x, -1, z, rim ? class_2246.field_23880 : class_2246.field_10164);
				p.set(x, 0, z, rim ? class_2246.field_23879.method_9564() : class_2246.field_10124.method_9564());
			}
		}
		return p.at(-1, 0, 0);
	}

	/**
	 * Lumber camp built from the local wood: a cottage, log piles, a felled trunk, a saw pit,
	 * a loaded cart, a tool barrel, a shed, stumps and trees, drying rows and a sawmill.
	 * Returns the cottage door.
	 */
	static class_2338 lumberCamp(class_5281 level, class_5819 rnd, class_2338 origin, class_2350 d) {
		// Sample nearby trees to pick the log type.
		class_2248 log = class_2246.field_10431;
		// Runs before Scenes.grade, so it samples the ground as found. It checks up to 40 spots
		// within 12 blocks, four cells up from each. If nothing matches, the default set above
		// stays, and the labelled break leaves both loops at the first match.
		scan: for (int i = 0; i < 40; i++) {
			class_2338 s = SettlementFeature.at(level, origin, origin.method_10069(rnd.method_43048(25) - 12, 0, rnd.method_43048(25) - 12));
			for (int y = 0; y < 4; y++) {
				class_2680 st = level.method_8320(s.method_10086(y));
				// The first block in the tag that is not the excluded block wins.
				if (st.method_26164(class_3481.field_15475) && !st.method_27852(class_2246.field_37546)) {
					log = st.method_26204();
					break scan;
				}
			}
		}
		Scenes.grade(level, origin, 12, 4);
		Plan p = new Plan(level, rnd, origin, d);
		var door = Villages.cottage(new Plan(level, rnd, p.at(-6, 0, 0), d));
		Villages.firePit(p, 3, 4, true, log);
		// Log piles.
		class_2350.class_2351 along = p.front.method_10166();
		for (int pile = 0; pile < 2; pile++) {
			// The piles sit at z = -8 and z = -10.
			int z = -8 - pile * 2;
			for (int x = -2; x <= 3; x++) {
				// Upper layers are stacked only where the base log was placed.
				if (p.loose(x, 0, z, Plan.log(log, along))) {
					// The second layer covers x = -2..2. The third covers x = -1..1 at even odds.
					if (x < 3)
						p.loose(x, 1, z, Plan.log(log, along));
					if (x > -2 && x < 2 && rnd.method_43056())
						p.loose(x, 2, z, Plan.log(log, along));
				}
			}
		}
		// Loose logs scattered around the camp.
		for (int i = 0; i < 7; i++) {
			double a = rnd.method_43058() * Math.PI * 2;
			// Logs land 7 to 10 blocks from the origin.
			double r = 7 + rnd.method_43058() * 3;
			class_2338 s = SettlementFeature.at(level, origin,
					origin.method_10069((int) Math.round(Math.cos(a) * r), 0, (int) Math.round(Math.sin(a) * r)));
			if (Scenes.clear(level, s) && !level.method_8320(s.method_10074()).method_45474())
				Scenes.put(level, s,
						(rnd.method_43056() ? log : strippedOf(log)).method_9564());
		}
		// Felled trunk with its crown of leaves.
		Plan fell = new Plan(level, rnd, p.at(6, 0, -3), d.method_10170());
		// The trunk runs i = 0..5 along fell's front, and the leaves start just past it at x = 6.
		for (int i = 0; i < 6; i++) {
			fell.loose(i, 0, 0, Plan.log(log, fell.front.method_10166()));
		}
		class_2248 leaves = leavesOf(log);
		for (int x = 6; x <= 8; x++)
			for (int z = -1; z <= 1; z++)
				for (int h = 0; h <= 1; h++) {
					// At h = 1 only z = 0 or x = 7 passes, which gives a plus shape over the 3x3
					// lower layer. Each cell is placed three times in four.
					if (rnd.method_43048(4) > 0 && (h != 1 || (Math.abs(z) != 1 || x == 7)))
						fell.loose(x, h, z, leaves.method_9564().method_11657(class_2397.field_11200, true));
				}
		// Saw pit: a dug trench with stripped logs across it.
		Plan pit = new Plan(level, rnd, p.at(3, 0, -3), d);
		for (int x = -1; x <= 1; x++) {
			pit.set(x, -1, 0, class_2246.field_10124);
			pit.set(x, -2, 0, class_2246.field_10253);
		}
		// Logs cover x = -1 and 0 of the three-long trench; x = 1 is left open.
		pit.set(0, 0, 0, Plan.log(strippedOf(log), pit.front.method_10166()));
		pit.set(-1, 0, 0, Plan.log(strippedOf(log), pit.front.method_10166()));
		pit.set(2, 0, 0, Plan.facing(class_2246.field_16335, pit.back()));
		pit.set(2, -1, 0, class_2246.field_10253);
		// Cart loaded with logs.
		Plan cart = new Plan(level, rnd, p.at(4, 0, 7), d);
		for (int x = -1; x <= 1; x++) {
			for (int z = 0; z <= 1; z++) {
				for (int h = 0; h <= 2; h++)
					cart.set(x, h, z, class_2246.field_10124);
				cart.set(x, 0, z, class_2246.field_10071.method_9564()
						.method_11657(class_2482.field_11501, class_2771.field_12679));
				cart.set(x, 1, z, Plan.log(log, cart.front.method_10166()));
			}
		}
		for (int x = -1; x <= 1; x += 2) {
			Scenes.put(level, cart.at(x, 0, -1), Plan.shutter(class_2246.field_10246, cart.left()));
			Scenes.put(level, cart.at(x, 0, 2), Plan.shutter(class_2246.field_10246, cart.right));
		}
		// Cart shafts.
		cart.set(2, 0, 0, class_2246.field_10020);
		cart.set(2, 0, 1, class_2246.field_10020);
		p.loose(1, 0, 1, strippedOf(log).method_9564());
		// Tool barrel beside the cottage door.
		Scenes.put(level, door.method_10079(d.method_10170(), 2),
				Plan.facing(class_2246.field_16328, class_2350.field_11036));
		// The guard makes sure the block entity is an inventory before slots are set. Slot 9 needs
		// one with at least ten slots.
		if (level.method_8321(door.method_10079(d.method_10170(), 2)) instanceof class_1263 c) {
			c.method_5447(0, new class_1799(class_1802.field_8475));
			c.method_5447(4, new class_1799(class_1802.field_8062));
			// This stack holds 2 to 4.
			c.method_5447(9, new class_1799(class_1802.field_8229, 2 + rnd.method_43048(3)));
		}
		Scenes.path(level, rnd, door, p.at(3, 0, 4));
		Scenes.path(level, rnd, p.at(3, 0, 4), p.at(10, 0, 6));
		// Shed at the rear.
		Villages.shed(Outskirts.on(p, 4, -12, d.method_10160()));
		// Untouched glade beyond the ring: standing timber and stumps.
		for (int i = 0; i < 14; i++) {
			int x = rnd.method_43048(33) - 16, z = rnd.method_43048(33) - 16;
			// Stumps land in -16..16 on both axes, but never within 10 blocks of the centre.
			if (x * x + z * z < 100)
				continue; // keep the camp clear
			Outskirts.stump(p, x, z, log);
		}
		for (int i = 0; i < 10; i++) {
			double a = Math.PI * 2 * (i + rnd.method_43057() * 0.5) / 10;
			Outskirts.tree(p, (int) Math.round(Math.cos(a) * 19), (int) Math.round(Math.sin(a) * 19), log, leavesOf(log));
		}
		// Sawn logs stacked in rows.
		for (int row = 0; row < 3; row++) {
			for (int h = 0; h <= 1; h++) {
				for (int x = 0; x < 4; x++) {
					class_2338 g = Outskirts.ground(p, 11 + x, 9 + row * 2);
					// The top layer skips x = 3, so each row has 4 logs below and 3 above. Rows
					// sit at z = 9, 11 and 13.
					if (h == 1 && x == 3) continue;
					if (Scenes.clear(level, g.method_10086(h))) Scenes.put(level, g.method_10086(h), Plan.log(log, p.front.method_10166()));
				}
			}
		}
		// Garden.
		Outskirts.garden(p, -14, -8, 2, 2, class_2246.field_10020, class_2246.field_10291);
		// Washing line and outhouse.
		Outskirts.washing(p, -15, 4);
		Outskirts.outhouse(p, -16, 11, d);
		// Sawmill.
		Landmarks.sawmill(Outskirts.on(p, 2, 11, d), log);
		return door;
	}

	/** Matching stripped log, falling back to a default when none is registered. */
	private static class_2248 strippedOf(class_2248 log) {
		var key = class_7923.field_41175.method_10221(log);
		// For example, a path of oak_log looks up stripped_oak_log in the same namespace.
		class_2248 b = class_7923.field_41175.method_63535(key.method_45136("stripped_" + key.method_12832()));
		// The comparison catches an id the registry lacks, such as a stripped log passed in again.
		return b == class_2246.field_10124 ? class_2246.field_10519 : b;
	}

	/** Leaves matching the log's wood, or a default when there are none. */
	private static class_2248 leavesOf(class_2248 log) {
		var key = class_7923.field_41175.method_10221(log);
		// For example, oak_log becomes oak_leaves, and every "_log" in the path is replaced. A
		// path without "_log" is unchanged, so the lookup returns the log itself, which fails the
		// leaves check and takes the default.
		class_2248 b = class_7923.field_41175.method_63535(key.method_45136(key.method_12832().replace("_log", "_leaves")));
		return b instanceof class_2397 ? b : class_2246.field_10503;
	}
}
