package dev.jonas.remains;

import static org.junit.jupiter.api.Assertions.*;

import net.fabricmc.loader.impl.launch.Session;
import net.minecraft.class_1802;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

/** R5: items used on a body: honeycomb waxes it, an arrow pins it, a shovel buries it in a grave, a name tag names it, silk touch takes it whole. */
class BodyItemsTest {
	@Test
	void waxPinAndBury() {
		Session s = Session.start();
		class_3218 level = s.overworld();
		CorpseBlockEntity be = Bodies.lay(1000, 2100, 2, "fresh unknown");
		s.run("hold minecraft:honeycomb");
		s.run("useon 1000 64 2103");
		assertFalse(be.waxed(), "a preserved body takes no wax");
		be.setPreserved(false);
		s.run("useon 1000 64 2103");
		assertTrue(be.waxed() && be.preserved());
		assertTrue(s.player().method_6047().method_7960(), "the honeycomb was used up");

		s.run("hold minecraft:arrow 2");
		s.run("useon 1000 64 2103");
		assertTrue(be.pinned());
		assertEquals(class_1802.field_8107, be.gear(CorpseBlockEntity.PIN).method_7909());
		assertEquals(1, s.player().method_6047().method_7947());

		s.run("hold minecraft:iron_shovel");
		String out = s.run("useon 1000 64 2103");
		assertInstanceOf(GraveBlock.class, level.method_8320(be.method_11016()).method_26204(), out);
	}

	/** R5: a named name tag names the body; silk touch in survival takes it whole, name and all. */
	@Test
	void nameTagAndSilkTouch() {
		Session s = Session.start();
		class_3218 level = s.overworld();
		CorpseBlockEntity be = Bodies.lay(1000, 2800, 2, "fresh unknown");
		s.run("hold minecraft:name_tag");
		s.player().method_6047().method_57379(net.minecraft.class_9334.field_49631, net.minecraft.class_2561.method_43470("Bob"));
		s.run("useon 1000 64 2803");
		assertEquals("Bob", be.name());
		assertTrue(be.showName() && s.player().method_6047().method_7960(), "the tag was used up");
		s.run("hold minecraft:iron_pickaxe");
		s.player().method_6047().method_7978(level.method_30349().method_30530(net.minecraft.class_7924.field_41265).method_46746(net.minecraft.class_1893.field_9099).orElseThrow(), 1);
		s.run("hit 1000 64 2803");
		s.tick(2);
		var drops = level.method_18467(net.minecraft.class_1542.class, new net.minecraft.class_238(997, 62, 2800, 1004, 68, 2807));
		assertTrue(drops.stream().anyMatch(d -> "Bob".equals(d.method_6983().method_58694(RemainsComponents.NAME.get()))), "the body as an item: " + drops);
		drops.forEach(d -> d.method_31472());
		s.run("hold minecraft:air");
	}
}
