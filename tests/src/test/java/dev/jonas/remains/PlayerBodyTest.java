package dev.jonas.remains;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.fabricmc.loader.impl.launch.Session;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;

/** R1: a player's death leaves a body block holding what they carried. */
class PlayerBodyTest {
	@Test
	void aPlayerKilledAtTheConsoleLeavesABodyWithTheirItems() {
		Session s = Session.start();
		Bodies.clear(1000, 1000, 4);
		s.run("tp @s 1000 64 1000");
		s.run("give @s minecraft:iron_sword");
		assertTrue(s.run("kill @s").contains("own_body"));
		List<CorpseBlockEntity> bodies = List.of();
		for (int i = 0; i < 200 && bodies.isEmpty(); i++) { // a falling body lies down where it lands
			s.tick(1);
			bodies = Bodies.near(1000, 64, 1000, 6).stream().filter(CorpseBlockEntity::isPlayer).toList();
		}
		s.run("respawn");
		assertEquals(1, bodies.size(), () -> "bodies about: " + Bodies.near(1000, 64, 1000, 12).stream().map(b -> b.method_11016().method_23854() + (b.isPlayer() ? " player" : "")).toList());
		CorpseBlockEntity be = bodies.get(0);
		assertEquals(s.player().method_5667(), be.owner());
		assertTrue(Bodies.holds(be, class_1802.field_8371), be.everything().toString());
	}
}
