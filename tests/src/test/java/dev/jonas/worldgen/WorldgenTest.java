/*
 * Each test starts a session, moves the player with commands, then reads the generated world to
 * check what worldgen and the mod's commands built. The three helpers form a chain: structure
 * resolves a registry entry from a namespace and path, locate searches for that structure from a
 * position, and start finds the generated start for it in one chunk. Tests that look at blocks
 * first teleport or tick, so that the chunks exist before start or the block scan reads them.
 */
package dev.jonas.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import dev.jonas.roads.api.RoadsApi;

import net.fabricmc.loader.impl.launch.Session;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3449;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

/** R13 (scenes and their bodies placed by worldgen, /remains locate), O11 (settlements, grand structures, /opus goto, fast locate). */
class WorldgenTest {
	static class_6880<class_3195> structure(class_3218 w, String ns, String path) {
		// Throws if the registry has no such id, so a misspelt structure name fails the test at
		// once.
		return w.method_30349().method_30530(class_7924.field_41246).method_10223(class_2960.method_60655(ns, path)).orElseThrow();
	}

	/** The start of that structure in that chunk, once generated. */
	static class_3449 start(class_3218 w, class_6880<class_3195> s, class_1923 chunk) {
		// Compares the structure by identity and the start by its chunk, and fails with an
		// AssertionError when the chunk has not generated that start yet.
		return w.method_27056().starts().stream().filter(st -> st.method_16656() == s.comp_349() && st.method_34000().equals(chunk))
			.findFirst().orElseThrow(() -> new AssertionError("no start of " + s + " at " + chunk));
	}

	static class_2338 locate(class_3218 w, class_6880<class_3195> s, class_2338 from) {
		// Passes 100 and false to the generator's search and keeps only the first part of the
		// returned pair, the position; a failed search is not handled here.
		return w.method_14178().method_12129().method_12103(w, class_6885.method_40246(s), from, 100, false).getFirst();
	}

	@Test
	void r13ScenesAreLocatedAndBuiltWithTheirDead() {
		Session s = Session.start();
		class_3218 w = s.overworld();
		s.run("tp @s 1000 64 -3000");
		assertTrue(s.run("remains locate camp").contains("commands.remains.locate.found"));
		var camp = structure(w, "remains", "camp");
		// Searches from the same point the command was run from, so it should reach the camp the
		// command just reported.
		class_2338 at = locate(w, camp, new class_2338(1000, 64, -3000));
		s.run("tp @s " + at.method_10263() + " 64 " + at.method_10260());
		// Sixty ticks let the chunks around the camp generate before its start is looked up.
		s.tick(60);
		var box = start(w, camp, new class_1923(at)).method_14969();
		boolean fire = false, dead = false;
		// Scans only the layer at y 64 across the start's bounding box, and both flags must turn
		// true somewhere in that layer.
		for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415(), 64, box.method_35417()), new class_2338(box.method_35418(), 64, box.method_35420()))) {
			fire |= w.method_8320(p).method_27852(class_2246.field_17350);
			dead |= w.method_8320(p).method_26204() instanceof dev.jonas.remains.CorpseBlock;
		}
		assertTrue(fire && dead, "campfire " + fire + ", body " + dead);
	}

	@Test
	void r13ShipwreckAndHangingTreeFindTheirGroundAndTownsAreKeptClear() {
		Session s = Session.start();
		class_3218 w = s.overworld();
		s.run("tp @s 4008 64 -3992");
		s.tick(1);
		// Puts sand under the player's column so the shipwreck has a block at y 63 to stand on.
		s.run("setblock 4008 63 -3992 minecraft:sand");
		assertTrue(s.run("place feature remains:scene_shipwreck").contains("Placed feature"));
		s.run("tp @s 4100 64 -3992");
		// The two leaf blocks sit three blocks either side of x 4100, four above the player's y.
		s.run("setblock 4103 67 -3992 minecraft:oak_leaves");
		s.run("setblock 4097 67 -3992 minecraft:oak_leaves");
		assertTrue(s.run("place feature remains:scene_hanging_tree").contains("Placed feature"));
		// A remains scene whose own cell would start it within six chunks of a village does not start.
		var state = w.method_14178().method_46642();
		var villages = state.method_46697().stream().filter(h -> h.method_40230().orElseThrow().method_29177().toString().equals("minecraft:villages")).findFirst().orElseThrow();
		// Both structure sets are found by their registry key, and each placement is cast to the
		// same placement type so their chunks can be compared.
		var scenes = (net.minecraft.class_6872) state.method_46697().stream().filter(h -> h.method_40230().orElseThrow().method_29177().toString().equals("remains:remains")).findFirst().orElseThrow().comp_349().comp_511();
		var town = (net.minecraft.class_6872) villages.comp_349().comp_511();
		class_1923 near = null;
		// Walks a 41 by 41 grid with a step of 36, from -720 to 720 on each axis, and stops at the
		// first scene chunk whose village candidate, computed from that same chunk, lies within
		// six chunks on both axes.
		for (int i = -20; i <= 20 && near == null; i++) for (int j = -20; j <= 20 && near == null; j++) {
			class_1923 c = scenes.method_40169(w.method_8412(), i * 36, j * 36), v = town.method_40169(w.method_8412(), c.field_9181, c.field_9180);
			if (Math.abs(c.field_9181 - v.field_9181) <= 6 && Math.abs(c.field_9180 - v.field_9180) <= 6) near = c;
		}
		assertNotNull(near, "a scene's chunk near a village");
		assertTrue(dev.jonas.remains.world.Towns.tooNear(state, scenes, near.field_9181, near.field_9180));
		// For that chunk the Towns check reports too near, and the scene placement refuses to
		// start there.
		assertFalse(scenes.method_41639(state, near.field_9181, near.field_9180));
	}

	@Test
	void o11AshenWatchIsBuilt() {
		Session s = Session.start();
		s.run("tp @s 5000 64 -5000");
		String out = s.run("place structure opus:ashen_watch");
		assertTrue(out.contains("Generated structure"), out);
		// Removes the folk the structure spawned within 96 blocks of the player.
		s.run("kill @e[type=opus:folk,distance=..96]");
		s.run("tp @s 1000 64 -3000");
	}

	@Test
	void o11AshenWatchStairClimbsToTheTopFloor() {
		Session s = Session.start();
		class_3218 w = s.overworld();
		s.run("tp @s 5000 64 -4000");
		assertTrue(s.run("place structure opus:ashen_watch").contains("Generated structure"));
		s.run("kill @e[type=opus:folk,distance=..96]");
		// The start is read from the chunk that holds the point where the structure was placed.
		var box = start(w, structure(w, "opus", "ashen_watch"), new class_1923(new class_2338(5000, 64, -4000))).method_14969();
		// Each slab step is one block above the last, so a climber jumps from it and needs three clear blocks over it.
		// The tower's hanging lanterns each hang from a block.
		int steps = 0, lanterns = 0;
		// Unlike the camp test, this scan covers the whole box, every height included.
		for (class_2338 p : class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()), new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
			// Only lanterns with the hanging property set are counted, and each needs a non-air
			// block directly above it.
			if (w.method_8320(p).method_27852(class_2246.field_16541) && w.method_8320(p).method_11654(net.minecraft.class_3749.field_16545)) {
				lanterns++;
				assertFalse(w.method_8320(p.method_10084()).method_26215(), "nothing over the hanging lantern at " + p);
			}
			if (!w.method_8320(p).method_27852(class_2246.field_23862)) continue;
			steps++;
			// A step passes only if all three blocks above it are air.
			for (int h = 1; h <= 3; h++) assertTrue(w.method_8320(p.method_10086(h)).method_26215(), "head room over the step at " + p);
		}
		assertTrue(steps > 24, steps + " steps");
		assertTrue(lanterns > 0, "no hanging lantern in the tower");
		s.run("tp @s 1000 64 -3000");
	}

	@Test
	void o11TuskFortressKeepsItsInnerWallWholeAndItsLonghouseOpen() {
		Session s = Session.start();
		class_3218 w = s.overworld();
		s.run("tp @s 6000 64 6000");
		String out = s.run("place structure opus:tusk_fortress");
		assertTrue(out.contains("Generated structure"), out);
		// A chain hangs from the inner gate's lintel, 28 out along the front.
		dev.jonas.remains.world.Plan p = null;
		// Tries each horizontal facing and keeps the one whose plan finds the chain at 28 along
		// and 5 up, which fixes the fortress's orientation.
		for (var d : net.minecraft.class_2350.class_2353.field_11062) {
			var q = new dev.jonas.remains.world.Plan(w, null, new class_2338(6008, 64, 6008), d);
			if (q.get(28, 5, 0).method_27852(class_2246.field_23985)) p = q;
		}
		assertNotNull(p, "the fortress centre");
		// Beside the longhouse's back the inner palisade stands, and its door opens past the pit's tiers.
		for (int z = -7; z <= 7; z += 14) assertTrue(p.get(-27, 1, z).method_27852(class_2246.field_10010), "palisade at " + z);
		// The door is two air blocks in a row, at 4 and 5 along the plan's axis.
		assertTrue(p.get(4, 1, 0).method_26215() && p.get(5, 1, 0).method_26215(), "longhouse door");
		s.run("kill @e[type=opus:folk,distance=..96]");
	}

	@Test
	void o11SettlementsAndGrandPlacesAreFoundAndBuilt() {
		Session s = Session.start();
		class_3218 w = s.overworld();
		s.run("tp @s 2000 64 0");
		String went = s.run("opus goto trading_post");
		assertTrue(went.contains("trading_post at 2360, 64, 296"), went);
		s.tick(3);
		var post = structure(w, "opus", "trading_post");
		start(w, post, new class_1923(new class_2338(2360, 64, 296)));
		// The fast locate, started near but not at the post, must land in the same chunk that goto
		// reported.
		assertEquals(new class_1923(new class_2338(2360, 64, 296)), new class_1923(locate(w, post, new class_2338(2300, 64, 300))), "fast locate");
		// The roads API, given the structure's key and 1, must return the exact position, not only
		// the chunk.
		assertEquals(new class_2338(2360, 64, 296), RoadsApi.nearestPlace(w, new class_2338(2300, 64, 300), post.method_40230().orElseThrow().method_29177(), 1));
		// The entity box spans 30 blocks either side of the post's x and z.
		assertFalse(w.method_8333(null, new net.minecraft.class_238(2330, 60, 266, 2390, 80, 326), e -> e instanceof dev.jonas.remains.opus.living.Folk).isEmpty(), "folk live there");
		assertTrue(s.run("opus goto ashen_hold").contains("ashen_hold at"));
		class_3218 nether = s.server().method_3847(class_1937.field_25180);
		// The hold is in the Nether, so goto moves the player to that dimension.
		assertSame(nether, s.player().method_51469());
		s.tick(2);
		assertTrue(nether.method_27056().starts().stream().anyMatch(st -> st.method_16656() == structure(nether, "opus", "ashen_hold").comp_349()));
		s.tick(20);
		assertTrue(s.run("frame").contains("item opus:ashen_emberblade"), "the client, gone with the player, draws the hold's folk");
		// Going back to the trading post returns the player to the overworld.
		s.run("opus goto trading_post");
		assertSame(w, s.player().method_51469());
	}
}
