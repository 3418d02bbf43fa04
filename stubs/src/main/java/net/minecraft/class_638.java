// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the level as the client sees it. Made over a server level (single player), its block, entity, time, weather and light reads go to that level.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class class_638 extends class_1937 {
	private final class_1937 source;
	public class_638(class_5321<class_1937> dimension) { super(dimension, true); source = null; }
	public class_638(class_3218 server) { super(server.method_27983(), true); source = server; }
	public class_1937 source() { return source; }
	@Override public class_5455 method_30349() { return source != null ? source.method_30349() : super.method_30349(); }
	@Override public class_2680 method_8320(class_2338 p) { return source != null ? source.method_8320(p) : super.method_8320(p); }
	@Override public class_2586 method_8321(class_2338 p) { return source != null ? source.method_8321(p) : super.method_8321(p); }
	@Override public int method_8624(class_2902.class_2903 type, int x, int z) { return source != null ? source.method_8624(type, x, z) : super.method_8624(type, x, z); }
	@Override public long method_8510() { return source != null ? source.method_8510() : super.method_8510(); }
	@Override public long method_75260() { return source != null ? source.method_75260() : super.method_75260(); }
	@Override public long method_8532() { return source != null ? source.method_8532() : super.method_8532(); }
	@Override public boolean method_8419() { return source != null ? source.method_8419() : super.method_8419(); }
	@Override public float method_8430(float pt) { return source != null ? source.method_8430(pt) : super.method_8430(pt); }
	@Override public int method_8314(class_1944 layer, class_2338 p) { return source != null ? source.method_8314(layer, p) : super.method_8314(layer, p); }
	@Override public class_1928 method_64395() { return source != null ? source.method_64395() : super.method_64395(); }
	@Override public class_1297 method_8469(int id) { return source != null ? source.method_8469(id) : super.method_8469(id); }
	@Override public class_1657 method_18470(UUID id) { return source != null ? source.method_18470(id) : super.method_18470(id); }
	/** The source level's entities and those added to this level only (the client's own player). */
	@Override public Iterable<class_1297> allEntities() {
		if (source == null) return super.allEntities();
		List<class_1297> all = new ArrayList<>();
		source.allEntities().forEach(all::add);
		super.allEntities().forEach(all::add);
		return all;
	}
	@Override public <T extends class_1297> void method_47575(class_5575<class_1297, T> test, class_238 box, Predicate<? super T> pred, List<? super T> out, int max) {
		if (source != null) source.method_47575(test, box, pred, out, max); else super.method_47575(test, box, pred, out, max);
	}
	@Override public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> test) { return source != null ? source.method_8333(except, box, test) : super.method_8333(except, box, test); }
	/** A particle seen by the client: made by the client's particle engine. */
	@Override public void method_8406(class_2394 particle, double x, double y, double z, double dx, double dy, double dz) { class_310.method_1551().field_1713.method_3056(particle, x, y, z, dx, dy, dz); }
	@Override protected void onAdded(class_1297 e) { net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this); }
	@Override protected void onRemoved(class_1297 e) { net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, this); }
	/** Ticks the entities this level holds itself (the local player); the mirrored server entities tick on the server. */
	public void tickOwn() { for (class_1297 e : super.allEntities()) if (!e.method_31481()) method_18646(e); }
	/** The entities the client draws. */
	public Iterable<class_1297> method_18112() { return allEntities(); }
	/** The players as client players (a server player has no client form here, so only client players are listed). */
	public List<class_742> method_18456() { List<class_742> l = new ArrayList<>(); for (class_1297 e : allEntities()) if (e instanceof class_742 p) l.add(p); return l; }
	/** The blocks' display ticks about a point, as the game's client does each tick: 667 times a block picked at random within 16 blocks and one within 32 get their animateTick. */
	public void animateTick(int x, int y, int z) {
		class_5819 r = class_5819.method_43047();
		for (int i = 0; i < 1334; i++) {
			int range = i % 2 == 0 ? 16 : 32;
			class_2338 p = new class_2338(x + r.method_43048(range) - r.method_43048(range), y + r.method_43048(range) - r.method_43048(range), z + r.method_43048(range) - r.method_43048(range));
			class_2680 s = method_8320(p);
			s.method_26204().method_9496(s, this, p, r);
		}
	}
	/** Ticks one entity that rides nothing. */
	public void method_18646(class_1297 e) { e.method_5773(); }
}
