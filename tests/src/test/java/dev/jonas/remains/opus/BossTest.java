package dev.jonas.remains.opus;

import static org.junit.jupiter.api.Assertions.*;

import dev.jonas.remains.opus.boss.BossFight;
import dev.jonas.remains.opus.client.Telegraphs;
import dev.jonas.remains.opus.living.Folk;

import net.fabricmc.loader.impl.launch.Session;
import net.minecraft.class_1259;

import org.junit.jupiter.api.Test;

/** O2: a lord is a boss with a fight; /opus bosstest toggles the test mode and /opus bossmove forces its phases and moves; its bar shows the phase; a move's ground telegraph reaches the player's screen. */
class BossTest {
	@Test
	void bossmoveForcesThePhaseAndAMoveOfTheNearestLord() {
		Session s = Here.at(2200, 2000);
		// Test mode forgets which lords the world already holds, so this one is a boss and not its stand-by.
		assertTrue(s.run("opus bosstest").contains("boss test mode on"));
		assertTrue(BossFight.test);
		assertTrue(s.run("opus bossmove slam").contains("no boss within 48 blocks"));
		s.run("opus spawn folk remains:lord_barrow");
		Folk lord = Here.folk(2200, 2000, 8).get(0);
		// Out of test mode the fight watches its players again.
		assertTrue(s.run("opus bosstest").contains("boss test mode off"));
		assertNotNull(lord.fight());
		assertEquals(1, lord.fight().phase());
		String phase = s.run("opus bossmove phase2");
		assertEquals(2, lord.fight().phase());
		assertTrue(phase.contains("boss.remains.barrow.phase2"), phase);
		// Engaged, the lord's bar shows to the player near, in the colour of its phase.
		s.run("opus bossmove phase3");
		s.tick(20);
		assertEquals(3, lord.fight().phase());
		assertTrue(lord.bossBar().method_14092().contains(s.player()));
		assertEquals(class_1259.class_1260.field_5783, lord.bossBar().method_5420());
		s.run("opus bossmove slam");
		assertTrue(lord.fight().busy());
		s.tick(2);
		assertFalse(telegraphs().isEmpty());
		Here.clear(2200, 2000, 48);
	}

	@Test
	void theKingsChainHammerHooksThePlayerAndHaulsHimIn() {
		Session s = Here.at(2200, 2100);
		s.run("opus bosstest"); // kept on to the end: no parley holds the king's move
		s.run("opus spawn folk remains:dwarf_king");
		Folk king = Here.folk(2200, 2100, 8).get(0);
		s.run("tp @s " + (int) king.method_23317() + " 64 " + ((int) king.method_23321() + 8));
		s.run("opus bossmove chain_hammer");
		double nearest = s.player().method_5739(king);
		for (int i = 0; i < 40; i++) { s.tick(1); nearest = Math.min(nearest, s.player().method_5739(king)); }
		assertTrue(nearest < 5, "came no nearer than " + nearest);
		s.player().method_6033(s.player().method_6063());
		s.run("opus bosstest");
		Here.clear(2200, 2100, 48);
	}

	@Test
	void theEmberKingsBreathLandsMoreThanTwoOfItsSixTicks() {
		Session s = Here.at(2200, 2200);
		s.run("opus bosstest");
		s.run("opus spawn folk remains:ember_king");
		Folk king = Here.folk(2200, 2200, 8).get(0);
		s.run("tp @s " + (int) king.method_23317() + " 64 " + ((int) king.method_23321() + 4));
		s.run("opus bossmove fire_breath");
		// Health is given back each tick, so each drop of a breath's 2.5 (a burn deals 1, a glowing patch 2) is one hit.
		int hits = 0;
		for (int i = 0; i < 50; i++) {
			s.tick(1);
			if (s.player().method_6063() - s.player().method_6032() >= 2.5F) hits++;
			s.player().method_6033(s.player().method_6063());
		}
		s.player().method_5646();
		s.run("opus bosstest");
		Here.clear(2200, 2200, 48);
		assertTrue(hits > 2, "only " + hits + " breath ticks landed");
	}

	/** The telegraphs the client shows (kept private by the renderer). */
	private static java.util.List<?> telegraphs() {
		try {
			var f = Telegraphs.class.getDeclaredField("ACTIVE");
			f.setAccessible(true);
			return (java.util.List<?>) f.get(null);
		} catch (ReflectiveOperationException e) { throw new AssertionError(e); }
	}
}
