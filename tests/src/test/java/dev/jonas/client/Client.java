package dev.jonas.client;

import dev.jonas.remains.opus.client.KinScreen;
import dev.jonas.remains.opus.kin.Kins;
import net.fabricmc.loader.impl.launch.Session;
import net.minecraft.class_437;

/** The shared session with no screen open: a first kin choice the client still owes is answered (human), so it does not pop up. */
final class Client {
	private Client() {}

	static Session ready() {
		Session s = Session.start();
		s.tick(3);
		// The client reopens an owed choice once a second when no screen is open, so wait for it.
		for (int i = 0; i < 40 && !Kins.of(s.player()).chosen(); i++) {
			if (s.client().field_1755 instanceof KinScreen) s.run("click kin.opus.confirm");
			else close(s);
			s.tick(1);
		}
		s.tick(2);
		close(s);
		return s;
	}

	static class_437 screen(Session s) { return s.client().field_1755; }

	static void close(Session s) { s.client().method_1507(null); }
}
