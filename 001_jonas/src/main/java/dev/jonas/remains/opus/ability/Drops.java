/*
 * Wires five item right-click powers and one passive offhand effect into the event bus. register()
 * pairs each item with an Abilities entry and a cast action, then adds two listeners. use()
 * matches the clicked stack against the registered items and runs the action only on the server.
 * The wait goes on the item only when the action returns true. Each action spawns its visuals at
 * once and hands a per-tick lambda to Casts.run, which keeps moving or reshaping them until the
 * lambda returns true.
 */
package dev.jonas.remains.opus.ability;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerInteractEvent;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.beast.BeastFx;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.opus.vfx.SpellBolt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4770;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/* RIGHT CLICKS */
public final class Drops {
	/**
	 * Static holder only; nothing creates an instance.
	 */
	private Drops() {}

	/**
	 * WAIT is the default wait in ticks for four of the powers, and HIT is the frost colour shared
	 * by the hit effects.
	 */
	private static final int WAIT = 400, HIT = 0xdff6ff;

	/**
	 * The registered ability with the positive tick count that use() applies after a successful
	 * cast.
	 */
	private record Use(Abilities.Ability ability, int ticks) {}

	/**
	 * Filled in register order, so use() tries items in that order and the first matching entry
	 * wins.
	 */
	private static final List<Use> USES = new ArrayList<>();

	/**
	 * The wait is handed to Abilities.add negated, while Use keeps the positive value for the
	 * post-cast wait; the action is keyed by the same id string.
	 */
	private static void add(String id, Supplier<? extends class_1792> item, int wait, int colour, Abilities.Action a) {
		USES.add(new Use(Abilities.add(id, Abilities.Key.USE, item, -wait, colour, null), wait));
		// ACTIONS is declared below USES, but add runs only from register(), after both static
		// fields exist.
		ACTIONS.put(id, a);
	}

	private static final Map<String, Abilities.Action> ACTIONS = new HashMap<>();

	/**
	 * Must run once: a second call would append duplicate uses and register each listener a second
	 * time.
	 */
	static void register() {
		add("frost_breath", Beasts.COLOSSUS_HEART, WAIT, HIT, Drops::frostBreath);
		add("deep_sight", Beasts.DEEP_EYE, WAIT, 0x4ab8c8, Drops::deepSight);
		// Ink has a short 20-tick wait because each throw also uses up one item.
		add("ink_throw", Beasts.DEEP_INK, 20, 0x6a3a8a, Drops::inkThrow);
		add("ember_orbs", Beasts.EMBER_CORE, WAIT, 0xff8a2a, Drops::emberOrbs);
		add("sand_teeth", Beasts.SAND_MAW_TOOTH, WAIT, 0xd8bc84, Drops::sandTeeth);
		// use handles right-clicks with an item; warm runs after each player tick.
		NeoForge.EVENT_BUS.addListener(Drops::use);
		NeoForge.EVENT_BUS.addListener(Drops::warm);
	}

	private static void use(PlayerInteractEvent.RightClickItem e) {
		class_1799 s = e.getItemStack();
		var p = e.getEntity();
		// Returns after the first item match, so one click casts at most one power.
		for (var u : USES) {
			if (!s.method_31574(u.ability().item().get())) continue;
			// While the item is still waiting, the method returns before cancelling, so the click
			// passes on to normal item handling.
			if (p.method_7357().method_7904(V11.stack(s.method_7909()))) return;
			// Cancelled on both sides with a fixed result, so the item's own use does not run
			// alongside the power.
			e.setCanceled(true);
			e.setCancellationResult(class_1269.field_5812);
			// The action runs only with these two level and player types, and an action that
			// returns false leaves the item free to use again at once.
			if (p instanceof class_3222 sp && p.method_73183() instanceof class_3218 l
					&& ACTIONS.get(u.ability().id()).cast(l, sp, s))
				p.method_7357().method_62835(V11.stack(s.method_7909()), u.ticks());
			return;
		}
	}

	/* THE EMBER'S HEAT */

	// an ember core in the offhand thaws its holder
	private static void warm(PlayerTickEvent.Post e) {
		// In Drops::use the action is looked up by u.ability().id(), which has to equal the id
		// string add used as the ACTIONS key, or the lookup finds nothing.
		var p = e.getEntity();
		// Skips the side where method_8608 holds, and skips players whose value is already 0, so
		// nothing is written without need.
		if (p.method_73183().method_8608() || p.method_32312() == 0) return;
		class_1799 off = p.method_6079();
		// Resets the value to 0 on every tick the core stays in the offhand.
		if (off.method_31574(Beasts.EMBER_CORE.get())) p.method_32317(0);
	}

	/**
	 * Traces a line of length reach from the eyes along the look vector and returns where it
	 * stops; emberOrbs aims its bolts this way with reach 30.
	 */
	private static class_243 aim(class_3218 l, class_1657 p, double reach) {
		return l.method_17742(new class_3959(p.method_33571(),
				p.method_33571().method_1019(p.method_5720().method_1021(reach)),
				class_3959.class_3960.field_17558,
				class_3959.class_242.field_1348, p)).method_17784();
	}

	/**
	 * Counts a point as solid when the block holding it has a non-empty shape; flying shapes use
	 * this to know they have struck a block.
	 */
	private static boolean solid(class_3218 l, class_243 at) {
		class_2338 b = class_2338.method_49638(at);
		return !l.method_8320(b).method_26220(l, b).method_1110();
	}

	/**
	 * Rotates the +Z axis onto d, so shapes scaled longest on Z point along their flight.
	 */
	private static Quaternionf along(class_243 d) {
		return new Quaternionf().rotationTo(0, 0, 1, (float) d.field_1352, (float) d.field_1351, (float) d.field_1350);
	}

	/**
	 * Four small ice shards that pop up, tumble, fall and shrink away.
	 */
	private static void shatter(class_3218 l, class_243 at) {
		// Each shard gets its own random spin, size and launch velocity, so the four scatter
		// apart.
		for (int i = 0; i < 4; i++) {
			PowerShape c = PowerShape.spawn(l, PowerShape.Kind.SHARD, at, HIT, 14);
			if (c == null) continue;
			// Held in one-element arrays because the tick lambda must change them and may capture
			// only effectively final locals; the lift starts at 0.12 to 0.22 upward.
			class_243[] v = { new class_243(l.field_9229.method_43059() * 0.12, 0.12 + l.field_9229.method_43058() * 0.1,
					l.field_9229.method_43059() * 0.12) };
			class_243[] pos = { at };
			float r0 = l.field_9229.method_43057() * 6;
			float size = 0.1f + l.field_9229.method_43057() * 0.08f;
			Casts.run(l, t -> {
				pos[0] = pos[0].method_1019(v[0]);
				// Gravity of 0.05 a tick: a 0.17 lift turns into a fall after four ticks.
				v[0] = v[0].method_1031(0, -0.05, 0);
				// Length shrinks with age, times 1 - t/14, clamped at 0.2: half length at t=7, the
				// floor from t=12.
				c.to(pos[0]).pose(new Quaternionf().rotationXYZ(r0 + t * 0.6f, r0 * 0.7f + t * 0.4f, 0),
						new Vector3f(size, size, size * 2.4f * Math.max(0.2f, 1 - t / 14f)));
				// Ends at t=13, inside the shard's 14-tick lifetime.
				return t >= 13;
			});
		}
	}

	/**
	 * Five ice shards fanned out from the eyes; each breaks on a foe, a block
	 * or after 18 ticks, hurting, freezing and slowing what it hits.
	 */
	private static boolean iceFan(class_3218 l, class_3222 p, class_1799 s) {
		// Starts just below the eyes so shards do not fill the view.
		class_243 o = p.method_33571().method_1023(0, 0.2, 0);
		for (int k = -2; k <= 2; k++) {
			// Yaw offsets of -22, -11, 0, 11 and 22 degrees fan the five shards, each moving 1.3
			// blocks a tick, about 23 blocks over 18 ticks.
			class_243 v = class_243.method_1030(p.method_36455(), p.method_36454() + k * 11).method_1021(1.3);
			// Lifetime 30 outlasts the longest flight, so the lambda's own removal ends each
			// shard.
			PowerShape b = PowerShape.spawn(l, PowerShape.Kind.SHARD, o, 0xbfe8ff, 30);
			if (b == null) continue;
			b.pose(along(v), new Vector3f(0.42f, 0.42f, 1.4f));
			class_243[] pos = { o };
			Casts.run(l, t -> {
				pos[0] = pos[0].method_1019(v);
				b.to(pos[0]);
				// The frost trail is dropped half a step behind the tip.
				BeastFx.one(l, BeastFx.FROST, HIT, 0.7f, pos[0].method_1020(v.method_1021(0.5)), class_243.field_1353);
				if (t % 2 == 0) BeastFx.one(l, BeastFx.SPARK, 0xffffff, 0.35f, pos[0], v.method_1021(-0.05));
				// A small box of 0.6 around the tip; one shard can strike several foes at once.
				List<class_1309> hit = Casts.foes(p, new class_238(pos[0], pos[0]).method_1014(0.6));
				// Keeps flying only while it hits nothing, is in open space and is younger than 18
				// ticks; any of the three ends it.
				if (hit.isEmpty() && !solid(l, pos[0]) && t < 18) return false;
				for (class_1309 x : hit) {
					Casts.hurt(l, p, x, 4, HIT);
					// Takes the larger of the foe's value and method_32315()+100, so a shard never
					// lowers it.
					x.method_32317(Math.max(x.method_32312(), x.method_32315() + 100));
					x.method_6092(new class_1293(V11.effect(class_1294.field_5909), 80, 2));
				}
				BeastFx.burst(l, BeastFx.SHARD, HIT, 1f, pos[0], 8, 0.2, 0.15, 0.1);
				// Pieces spawn slightly back along the path, so they do not start inside the block
				// struck.
				shatter(l, pos[0].method_1020(v.method_1021(0.4)));
				l.method_8396(null, class_2338.method_49638(pos[0]), class_3417.field_15081, class_3419.field_15248,
						0.5f, 1.6f);
				// The shape is removed by hand; then returning true stops the lambda.
				b.method_31472();
				return true;
			});
		}
		// Both launch sounds play once for the whole fan, not once per shard.
		l.method_8396(null, p.method_24515(), class_3417.field_27853, class_3419.field_15248, 1f, 1.4f);
		l.method_8396(null, p.method_24515(), class_3417.field_43154, class_3419.field_15248, 0.8f, 1.6f);
		return true;
	}

	/* FROST BREATH COLOSSUS_HEART, RIGHT CLICK */
	/**
	 * A two-second jet of frost from the eyes; foes in the cone are put out,
	 * frozen and slowed.
	 */
	private static boolean frostBreath(class_3218 l, class_3222 p, class_1799 s) {
		// Low pitch 0.5 for the start of the breath.
		l.method_8396(null, p.method_24515(), class_3417.field_27848,
				class_3419.field_15248, 1.4f, 0.5f);
		// Origin and look vector are read again each tick, so the jet follows the caster as he
		// turns.
		Casts.run(l, t -> {
			// Stops early if the caster is no longer alive.
			if (!p.method_5805()) return true;
			class_243 o = p.method_33571().method_1023(0, 0.15, 0);
			class_243 look = p.method_5720();
			BeastFx.jet(l, BeastFx.FROST, HIT, 1.2f, o.method_1019(look.method_1021(0.4)), look, 6, 0.55, 0.16);
			// Shard bits run every third tick on top of the steady frost jet.
			if (t % 3 == 0)
				BeastFx.jet(l, BeastFx.SHARD, HIT, 0.7f, o.method_1019(look.method_1021(0.4)), look, 2, 0.7, 0.10);
			// Foes are checked every second tick within 6.5 blocks.
			if (t % 2 == 0) for (var x : Casts.foes(p, o, 6.5)) {
				class_243 to = x.method_73189().method_1031(0, x.method_17682() * 0.5, 0).method_1020(o);
				// A dot product of at least 0.85 keeps a cone of about 32 degrees around the look
				// vector, measured to each foe's middle height.
				if (to.method_1029().method_1026(look) < 0.85) continue;
				x.method_5646();
				// Adds 10 per pass but stops at method_32315()+140, so a long breath builds up to
				// a cap.
				x.method_32317(Math.min(x.method_32315() + 140,
						x.method_32312() + 10));
				x.method_6092(new class_1293(
						V11.effect(class_1294.field_5909), 40, 2));
				// Inside the every-second-tick block, damage lands only on ticks that are also
				// multiples of 10, so about five hits of 1.5 over 40 ticks.
				if (t % 10 == 0) Casts.hurt(l, p, x, 1.5f, HIT);
			}
			// frost reaches the blocks ahead too: fire goes out,
			// still water open to the air freezes for a while
			for (int d = 2; d <= 6; d++) {
				// Samples points 2 to 6 blocks along the look vector.
				class_2338 b = class_2338.method_49638(o.method_1019(look.method_1021(d)));
				// Checks each sampled block and the one below it, so fire and water at foot level
				// are caught.
				for (class_2338 q : new class_2338[] { b, b.method_10074() }) {
					class_2680 st = l.method_8320(q);
					// A fire-type block is removed outright.
					if (st.method_26204() instanceof class_4770)
						l.method_8650(q, false);
					else if (st.method_27852(class_2246.field_10382) && st.method_26227().method_15771()
							&& l.method_8320(q.method_10084()).method_26215() && p.method_36971(l, q)) {
						// Water turns to ice only if it is a source, the block above is empty and
						// p.method_36971 allows the change.
						l.method_8501(q, class_2246.field_10110.method_9564());
						// Schedules a tick for the new block 60 to 120 ticks later; what that tick
						// does is up to the block.
						l.method_64310(q, class_2246.field_10110,
								class_3532.method_15395(l.field_9229, 60, 120));
					}
				}
			}
			// Forty ticks, two seconds at 20 ticks a second.
			return t >= 40;
		});
		return true;
	}

	/* DEEP SIGHT DEEP_EYE, RIGHT CLICK */
	/**
	 * Everything living within 32 blocks glows; in water the caster also gets
	 * night vision and conduit power.
	 */
	private static boolean deepSight(class_3218 l, class_3222 p, class_1799 s) {
		// everything nearby glows
		for (var x : l.method_8390(class_1309.class, p.method_5829().method_1014(32),
				x -> x != p && x.method_5805()))
			x.method_6092(new class_1293(
					V11.effect(class_1294.field_5912), 200, 0, false, false));
		// clear sight in water
		if (p.method_5799() || p.method_5869()) {
			// The water effects run 240 and 200 ticks, and the glow on nearby creatures runs 200.
			p.method_6092(new class_1293(
					V11.effect(class_1294.field_5925), 240, 0, false, false));
			p.method_6092(new class_1293(
					V11.effect(class_1294.field_5927), 200, 0, false, false));
		}
		// The ring is anchored once at the cast position and does not follow the caster.
		class_243 o = p.method_33571().method_1019(p.method_5720().method_1021(0.8));
		Casts.run(l, t -> {
			// a widening ring of spray before the eyes
			double r = 0.2 + t * 0.12;
			// Ten points 36 degrees apart, turning 0.2 radians a tick; the radius grows from 0.2
			// to 1.4 by t=10.
			for (int k = 0; k < 10; k++) {
				double a = k * Math.PI / 5 + t * 0.2;
				// A horizontal vector at right angles to the look, so the ring stands upright
				// facing the caster.
				class_243 side = new class_243(-p.method_5720().field_1350, 0, p.method_5720().field_1352).method_1029();
				class_243 at = o.method_1019(side.method_1021(Math.cos(a) * r)).method_1031(0, Math.sin(a) * r, 0);
				BeastFx.one(l, BeastFx.SPRAY, 0x4ab8c8, 0.7f, at, class_243.field_1353);
			}
			return t >= 10;
		});
		l.method_8396(null, p.method_24515(), class_3417.field_15155, class_3419.field_15248, 1f, 0.5f);
		l.method_8396(null, p.method_24515(), class_3417.field_14700,
				class_3419.field_15248, 0.7f, 1.2f);
		return true;
	}

	/* INK THROW DEEP_INK, RIGHT CLICK */
	/*
	 * A thrown blob of ink that bursts into a blinding cloud when it reaches a
	 * foe, hits a block or has flown for 60 ticks.
	 */
	private static boolean inkThrow(class_3218 l, class_3222 p, class_1799 s) {
		// The blob starts just below the eyes.
		class_243[] pos = { p.method_33571().method_1023(0, 0.1, 0) };
		// The caster's own motion is added, so a throw while running carries further.
		class_243[] v = { p.method_5720().method_1021(1.2).method_1019(p.method_18798()) };
		// the blob stretches along its flight
		PowerShape b = PowerShape.spawn(l, PowerShape.Kind.BLOB, pos[0], 0x6a2a88, 62);
		// Posed before the first tick so it does not appear with a default shape.
		if (b != null) b.pose(new Quaternionf(), new Vector3f(0.42f));
		// One item is used up per throw unless the player's field_7477 flag is set.
		if (!p.method_31549().field_7477) s.method_7934(1);
		l.method_8396(null, p.method_24515(), class_3417.field_14873, class_3419.field_15248, 0.8f, 0.5f);
		Casts.run(l, t -> {
			pos[0] = pos[0].method_1019(v[0]);
			// Gravity 0.05 and a 0.99 drag on each tick.
			v[0] = v[0].method_1031(0, -0.05, 0).method_1021(0.99);
			if (b != null) {
				// Stretch grows with speed: at 1.2 blocks a tick st is 1.42, giving 0.35 across
				// and 0.60 long, so the volume stays that of a 0.42 cube.
				float st = 1 + (float) v[0].method_1033() * 0.35f;
				b.to(pos[0]).pose(along(v[0]).rotateZ(t * 0.3f),
						new Vector3f(0.42f / (float) Math.sqrt(st), 0.42f / (float) Math.sqrt(st), 0.42f * st));
			}
			BeastFx.one(l, BeastFx.INK, 0x1a0a1e, 0.8f, pos[0], class_243.field_1353);
			// Same three ways to end as the ice shards: a foe within 0.6, a solid block, or 60
			// ticks of flight.
			if (Casts.foes(p, new class_238(pos[0], pos[0]).method_1014(0.6)).isEmpty() && !solid(l, pos[0])
					&& t < 60) return false;
			// The blob's lifetime of 62 covers the 60-tick flight, so it may already be gone; this
			// removal is for earlier hits.
			if (b != null) b.method_31472();
			// The cloud bursts wherever the blob ended, radius 3.5.
			inkCloud(l, p, pos[0], 3.5);
			return true;
		});
		return true;
	}

	/** The ink cloud, open to callers outside this package. */
	public static void inkCloudFor(class_3218 l, class_1657 p, class_243 c, double r) {
		// Forwards unchanged to inkCloud.
		inkCloud(l, p, c, r);
	}

	/**
	 * Blinds and slows every living thing within r of c, except the caster and
	 * players he may not harm; mobs hunting the caster lose their target.
	 */
	static void inkCloud(class_3218 l, class_1657 p, class_243 c, double r) {
		// The box is inflated by r, then cut to a sphere by the squared-distance test.
		for (var m : l.method_8390(class_1309.class, new class_238(c, c).method_1014(r),
				x -> x != p && x.method_5805() && x.method_5707(c) < r * r)) {
			// Players p.method_7256 rejects are skipped as allies.
			if (m instanceof class_1657 o && !p.method_7256(o)) continue; // an ally
			// 100 ticks of the first effect and 80 ticks of slowness at amplifier 1.
			m.method_6092(new class_1293(V11.effect(class_1294.field_5919), 5 * 20));
			m.method_6092(new class_1293(V11.effect(class_1294.field_5909), 4 * 20, 1));
			// Players also get Beasts.INKED for 100 ticks; other creatures do not.
			if (m instanceof class_1657 bp)
				bp.method_6092(new class_1293(V11.effect(Beasts.INKED), 5 * 20));
			// Only mobs whose target is the caster are cleared; mobs chasing others keep hunting.
			if (m instanceof class_1308 mob && mob.method_5968() == p) mob.method_5980(null);
		}
		// Visuals and sound run even when no one was caught.
		BeastFx.burst(l, BeastFx.INK, 0x1a0a1e, 1.5f, c, 40, r * 0.8, 0.06, 0.04);
		l.method_8396(null, class_2338.method_49638(c), class_3417.field_15121, class_3419.field_15248,
				1.2f, 0.6f);
	}

	/* EMBER ORBS EMBER_CORE, RIGHT CLICK */
	/**
	 * Three embers circle before the caster, then fly off one after another
	 * as fire bolts at where he looks.
	 */
	private static boolean emberOrbs(class_3218 l, class_3222 p, class_1799 s) {
		l.method_8396(null, p.method_24515(), class_3417.field_14991, class_3419.field_15248, 1f, 0.8f);
		// Each orb keeps its own state and lambda; a failed spawn just leaves fewer orbs.
		for (int k = 0; k < 3; k++) {
			// Lifetime 80 outlasts the latest release at tick 24.
			PowerOrb b = PowerOrb.spawn(l, p.method_33571(), 0xff8a2a, 0.22f, 80);
			if (b == null) continue;
			// Release ticks are 14, 19 and 24, so the bolts leave one after another.
			int k0 = k, fire = 14 + k * 5;
			class_243[] pos = { null };
			class_243[] v = { null };
			Set<class_1309> hit = new HashSet<>();
			Casts.run(l, t -> {
				if (t < fire) {
					// circle before the caster until released
					class_243 hand = p.method_33571().method_1019(p.method_5720().method_1021(0.7)).method_1031(0, -0.35, 0);
					// Phases 120 degrees apart on a 0.45 circle, turning 0.6 radians a tick.
					double a = t * 0.6 + k0 * Math.PI * 2 / 3;
					class_243 side = new class_243(-p.method_5720().field_1350, 0, p.method_5720().field_1352).method_1029();
					// pos[0] is set here on each circling tick, so the bolt launches from the
					// orb's last place.
					pos[0] = hand.method_1019(side.method_1021(Math.cos(a) * 0.45)).method_1031(0, Math.sin(a) * 0.45, 0);
					b.method_5814(pos[0].field_1352, pos[0].field_1351, pos[0].field_1350);
					if (t % 2 == 0) BeastFx.one(l, BeastFx.FLAME, 0xff8a2a, 0.6f, pos[0],
							new class_243(0, 0.02, 0));
					return false;
				}
				if (t == fire) {
					// The aim point is traced again at release, so each bolt heads where the
					// caster looks at that moment.
					SpellBolt.shootAt(l, p, SpellBolt.Kind.FIRE, 0xff8a2a, pos[0], aim(l, p, 30), 1.4f, 7f);
					l.method_8396(null, p.method_24515(), class_3417.field_14970,
							class_3419.field_15248, 0.8f, 1.2f);
					l.method_65096(OpusParticles.FLASH.get().of(0xff8a2a, 0.5f, 1.4f, 3f),
							pos[0].field_1352, pos[0].field_1351, pos[0].field_1350, 1, 0, 0, 0, 0);
					// The orb is removed as its bolt leaves.
					b.method_31472();
					return true;
				}
				return true;
			});
		}
		return true;
	}

	/* SAND TEETH SAND_MAW_TOOTH, RIGHT CLICK */
	/**
	 * Seven sand fangs burst up one after another in a line ahead of the
	 * caster; each foe is bitten and shoved at most once.
	 */
	private static boolean sandTeeth(class_3218 l, class_3222 p, class_1799 s) {
		// Casts.flat gives the facing direction that spaces the fangs and sets the shove.
		class_243 dir = Casts.flat(p);
		// Shared by all seven fangs, so a foe standing where two fangs overlap is bitten only
		// once.
		Set<class_1309> hit = new HashSet<>();
		l.method_8396(null, p.method_24515(), class_3417.field_14733, class_3419.field_15248, 0.5f, 1.5f);
		for (int k = 0; k < 7; k++) {
			// Fangs stand at 1.6, 2.9 and on up to 9.4 blocks, each set on the floor found by
			// Casts.floor.
			class_243 at = Casts.floor(l, p.method_73189().method_1019(dir.method_1021(1.6 + k * 1.3)));
			// Two ticks between fangs, so the line ripples outward.
			int delay = k * 2;
			// each fang erupts on its own yaw:
			float yaw = (float) Math.atan2(dir.field_1352, dir.field_1350) + (l.field_9229.method_43057() - 0.5f) * 0.6f;
			float lean = (l.field_9229.method_43057() - 0.5f) * 0.3f;
			// Heights run 1.2 to 1.7 and widths 0.9 to 1.2.
			float h = 1.2f + l.field_9229.method_43057() * 0.5f;
			float w = 0.9f + l.field_9229.method_43057() * 0.3f;
			var rot = new Quaternionf().rotationYXZ(yaw, lean, 0);
			// Set 0.25 into the ground so the base does not float.
			var foot = at.method_1023(0, 0.25, 0);
			// Lifetime includes the delay, so later fangs live long enough for their own 30 ticks.
			PowerShape fang = PowerShape.spawn(l, PowerShape.Kind.FANG, foot, 0xd8bc84, 44 + delay);
			if (fang == null) continue;
			// Starts almost flat, a 0.01 height, hidden until its rise.
			fang.pose(rot, new Vector3f(w * 0.4f, 0.01f, w * 0.4f));
			Casts.run(l, t -> {
				// rise over three ticks, overshooting until the last
				if (t > delay && t <= delay + 3) {
					float g = (t - delay) / 3f;
					// For h=1.5 the three rise ticks give 0.56, 1.12 and then exactly 1.5.
					fang.pose(rot, new Vector3f(w, h * g * (t == delay + 3 ? 1 : 1.12f), w));
				}
				// The bite lands on the first rise tick, in a box 1.1 wide and 1.8 tall around the
				// fang.
				if (t == delay + 1) {
					for (var x : Casts.foes(p, new class_238(at, at).method_1009(1.1, 1.8, 1.1)))
						if (hit.add(x)) {
							Casts.hurt(l, p, x, 8, HIT);
							Casts.shove(x, dir.method_1021(0.2), 0.95);
						}
					BeastFx.burst(l, BeastFx.SAND, 0xd8bc84, 1.1f, at.method_1031(0, 0.3, 0), 10, 0.4, 0.08, 0.12);
					BeastFx.burst(l, BeastFx.DUST, 0xc9a66b, 1.4f, at.method_1031(0, 0.2, 0), 6, 0.5, 0.04, 0.05);
					// Debris is given the ground below the fang from Casts.ground.
					Weapons.debris(l, at.method_1031(0, 0.2, 0), Casts.ground(l, at), 3, 0.12, 0.4);
					l.method_8396(null, class_2338.method_49638(at), class_3417.field_28033,
							class_3419.field_15248, 1f, 0.6f);
				}
				// SETTLE: the sand takes it back, quick
				if (t > delay + 22 && t <= delay + 30) {
					// Over eight ticks g falls from 0.875 to 0; the width shrinks only to 60
					// percent while the height reaches zero.
					float g = 1 - (t - delay - 22) / 8f;
					fang.pose(rot, new Vector3f(w * (0.6f + 0.4f * g), h * g, w * (0.6f + 0.4f * g)));
					if (t == delay + 23)
						BeastFx.burst(l, BeastFx.SAND, 0xd8bc84, 0.9f, at.method_1031(0, 0.2, 0), 5, 0.3, 0.04, 0.05);
				}
				if (t >= delay + 30) fang.method_31472();
				// The fang is removed and the lambda ends on the same tick.
				return t >= delay + 30;
			});
		}
		// Always reports success, so the wait starts even if no fang spawned.
		return true;
	}
}
