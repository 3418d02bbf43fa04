package dev.jonas.remains;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	/** Starts the host in a fresh folder, as a player would, types the lines and returns what it printed once it printed {@code until} (the web calls run on their own threads), or after half a minute. */
	private static String host(String until, String lines, String... props) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow()));
		for (String a : ManagementFactory.getRuntimeMXBean().getInputArguments()) if (a.startsWith("-javaagent:")) cmd.add(a);
		cmd.addAll(List.of(props));
		cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.Launcher"));
		Process p = new ProcessBuilder(cmd).directory(Files.createTempDirectory("remains-host").toFile()).redirectErrorStream(true).start();
		StringBuffer out = new StringBuffer();
		Thread reader = new Thread(() -> p.inputReader(StandardCharsets.UTF_8).lines().forEach(l -> out.append(l).append('\n')));
		reader.start();
		try (var in = p.outputWriter()) {
			in.write(lines); in.flush(); Thread.sleep(3000);
			for (int i = 0; i < 300 && out.indexOf(until) < 0; i++) Thread.sleep(100);
			in.write("quit\n");
		} catch (java.io.IOException e) { /* the host ended before its input did: what it printed tells why */ }
		p.waitFor();
		reader.join();
		return out.toString();
	}
}
