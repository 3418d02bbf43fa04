package dev.jonas.client;

import static org.junit.jupiter.api.Assertions.*;

import com.seibel.distanthorizons.standin.DistantHorizons;
import dev.jonas.remains.RemainsBlocks;
import mezz.jei.standin.Jei;
import net.fabricmc.loader.impl.launch.Session;
import org.junit.jupiter.api.Test;

/** R18: JEI shows the corpse's info page, Jade describes a body looked at, Distant Horizons draws blood without colour. */
class RemainsCompatTest {
	@Test
	void jeiJadeAndDistantHorizonsHearRemains() {
		Session s = Client.ready();
		assertTrue(Jei.INSTANCE.info.stream().anyMatch(i -> i.ingredients().contains(RemainsBlocks.CORPSE_ITEM.get())
				&& i.lines().stream().anyMatch(l -> l.getString().equals("jei.remains.corpse"))));

		s.run("setblock 4010 64 0 remains:corpse");
		s.run("tp @s 4010.5 64 -1.5 0 40");                            // looking down at the body: Jade's overlay tells of it
		String frame = s.run("frame");
		assertTrue(frame.contains("\n  hud jade:tooltip: block.remains.corpse | gui.remains.cause."), frame);
		assertTrue(frame.contains(" | gui.remains.stage."), frame);
		s.run("setblock 4010 64 0 minecraft:air");

		assertEquals(0, DistantHorizons.colour("remains:blood_trail[colour=red]", 0xFF8A0303));
		assertEquals(0xFF808080, DistantHorizons.colour("minecraft:stone", 0xFF808080));
	}
}
