package dev.jonas.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.OpusEntities;
import java.util.List;
import mezz.jei.standin.Jei;
import net.fabricmc.loader.impl.launch.Session;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import org.junit.jupiter.api.Test;

/** O15: JEI tells folk eggs apart by role; Jade shows a folk's faction, computed on the server side. */
class OpusCompatTest {
	@Test
	void jeiSubtypesAndJadeFolkTooltip() {
		Session s = Client.ready();
		var egg = OpusEntities.FOLK_EGG.get();
		assertEquals("remains:farmer", Jei.subtype(egg, FolkEggItem.of(OpusEntities.EGGS.stream().filter(e -> e.role().equals("farmer")).findFirst().orElseThrow())));
		assertEquals("remains:merchant", Jei.subtype(egg, FolkEggItem.of(OpusEntities.EGGS.stream().filter(e -> e.role().equals("merchant")).findFirst().orElseThrow())));
		assertNull(Jei.subtype(egg, new class_1799(egg)), "an unbound egg has no subtype");

		s.run("tp @s 4020 64 0");
		s.run("opus spawn folk remains:farmer");
		List<Folk> folk = s.overworld().method_8390(Folk.class, new class_238(4004, 56, -16, 4036, 72, 16), f -> true);
		assertFalse(folk.isEmpty());
		Folk f = folk.get(0);
		s.run("tp " + f.method_5628() + " 4020.5 64 2.5");
		s.run("tp @s 4020.5 64 0.5 0 0");                              // facing the folk: Jade's overlay tells of it
		String frame = s.run("frame");
		assertTrue(frame.contains("\n  hud jade:tooltip: " + f.method_5476().getString() + " | talk.remains.group."), "the faction line: " + frame);
		folk.forEach(x -> x.method_5650(net.minecraft.class_1297.class_5529.field_26999));
		s.tick(1);
	}
}
