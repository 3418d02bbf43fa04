package dev.jonas.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.jonas.remains.RemainsBlocks;
import java.util.List;
import net.fabricmc.loader.impl.launch.Session;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import org.junit.jupiter.api.Test;
import snownee.jade.standin.Jade;

/** R18: JEI shows the corpse's info page, Jade describes a body looked at, Distant Horizons draws blood without colour. */
class RemainsCompatTest {
	@Test
	void jeiJadeAndDistantHorizonsHearRemains() {
		Session s = Client.ready();
		s.run("hold remains:corpse");
		s.run("key U");
		String page = s.run("screen");
		Client.close(s);
		s.run("hold minecraft:air");
		assertTrue(page.contains("UsesScreen") && page.contains("\n  jei.remains.corpse\n"), page);

		class_2338 at = new class_2338(4010, 64, 0);
		s.run("setblock 4010 64 0 remains:corpse");
		class_2680 state = s.overworld().method_8320(at);
		List<String> lines = Jade.blockTooltip(state.method_26204(), state, s.overworld().method_8321(at), s.player()).stream().map(class_2561::getString).toList();
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("gui.remains.cause.")), lines::toString);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("gui.remains.stage.")), lines::toString);
		s.run("setblock 4010 64 0 minecraft:air");
	}

	@Test
	void distantHorizonsDrawsBloodWithoutColour() {
		Session s = Client.ready();
		s.run("tp @s 4010 64 40");
		s.tick(1);                                                     // the client follows the player there
		s.run("setblock 4013 64 41 remains:blood");
		String frame = s.run("frame");
		s.run("setblock 4013 64 41 minecraft:air");
		assertTrue(frame.lines().anyMatch(l -> l.startsWith("[Distant Horizons] far chunk 250 2 drawn with remains:blood[") && l.contains(" as #00000000")), frame);
	}
}
