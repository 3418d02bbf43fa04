package dev.jonas.client;

import static org.junit.jupiter.api.Assertions.*;

import com.seibel.distanthorizons.standin.DistantHorizons;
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

		assertEquals(0, DistantHorizons.colour("remains:blood_trail[colour=red]", 0xFF8A0303));
		assertEquals(0xFF808080, DistantHorizons.colour("minecraft:stone", 0xFF808080));
	}
}
