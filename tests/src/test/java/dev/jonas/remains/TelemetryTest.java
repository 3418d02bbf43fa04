package dev.jonas.remains;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** R19: telemetry reaches the collector (the local web stand-in) unless turned off; the call-to-action is fetched; moments; supporter names. */
class TelemetryTest {
	@Test
	void telemetryIsSentUnlessTurnedOff() throws Exception {
		String on = host("GET /api/cta", "look\n", "-Dvaskars.telemetry.seconds=1");
		assertTrue(on.contains("[web] POST /api/session"), on);
		assertTrue(on.contains("\"combo\":[\"remains\",\"opus\"]"), on);
		assertTrue(on.contains("[web] GET /api/cta"), on);
		assertFalse(host("[look]", "look\n", "-Dvaskars.telemetry.seconds=1", "-Dvaskars.telemetry.off=true").contains("POST /api/session"));
	}

	/** A ruler's fall heard in chat is a moment: a screenshot, then a chat line whose share link opens the screenshots folder. */
	@Test
	void rulerFallIsAMomentToShare() throws Exception {
		String out = host("cta.moment.copied", "tick 5\nclick kin.opus.confirm\nopus spawn folk remains:elf_queen\ntick 3\nkill @e[type=opus:folk]\ntick 105\n"
				+ "orlens_discord moment moment_share\n");
		assertTrue(out.matches("(?s).*chat\\.remains\\.cta\\.moment\\.ruler \\[[^\n]*] chat\\.remains\\.cta\\.moment\\.share.*"), out); // the key, the ruler, the link
		assertTrue(out.contains("[open file] ./screenshots"), out);
		assertTrue(out.contains("[chat] chat.remains.cta.moment.copied"), out);
	}

	/** A new world's first plain human folk takes the supporter name from the list. */
	@Test
	void folkTakesASupporterName() throws Exception {
		assertTrue(host("why ", "opus spawn folk remains:farmer\ntick 3\nopus why\n").contains("why Mira Holt:"));
	}

	/** Starts a host in a fresh folder, as a player would: the intro's question over the title menu is answered first, then the lines are typed. */
	private static String host(String until, String lines, String... props) throws Exception {
		return dev.jonas.host.Host.run(Files.createTempDirectory("remains-host"), until, "click intro.remains.yes\n" + lines, props);
	}
}
