package dev.jonas.remains;

import dev.jonas.remains.neo.Nbt;

import javax.annotation.Nullable;

import net.minecraft.class_11352;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_8942;
import net.minecraft.class_9334;

/**
 * A corpse taken off its block as a ragdoll entity. It falls, can be dragged, nailed to a wall or
 * hung from a beam, and turns back into a corpse block once it comes to rest — or spills its
 * contents as items when there is nowhere for it to lie.
 *
 * <p>The physics of the figure live in {@link Ragdoll}; this handles the entity's lifecycle.
 */
public class FallingBody extends class_1297 implements Dragged {

	/**
	 * The corpse contents with the HIDDEN keys taken out. It is set only through setBody, so those
	 * keys never reach a client.
	 */
	private static final class_2940<class_2487> BODY =
			class_2945.method_12791(FallingBody.class, Nbt.COMPOUND_SERIALIZER);
	/**
	 * The figure's shown points relative to the anchor, as raw float bits under {@code P}, with the
	 * anchor itself under {@code X}, {@code Y} and {@code Z}.
	 */
	private static final class_2940<class_2487> PARTS =
			class_2945.method_12791(FallingBody.class, Nbt.COMPOUND_SERIALIZER);
	/** The deterioration stage. */
	private static final class_2940<Integer> STAGE =
			class_2945.method_12791(FallingBody.class, class_2943.field_13327);
	/** How they died, so a beheaded body reads right before it settles into a block. */
	private static final class_2940<Integer> CAUSE =
			class_2945.method_12791(FallingBody.class, class_2943.field_13327);
	/** The head's turn, carried into the pose it lands in. */
	private static final class_2940<Float> TURN =
			class_2945.method_12791(FallingBody.class, class_2943.field_13320);
	/** The dragging player's id, {@code -1} when no one holds them. */
	private static final class_2940<Integer> HOLDER =
			class_2945.method_12791(FallingBody.class, class_2943.field_13327);
	/**
	 * How they came to be held: bit 0 whether they were lifted off a corpse block; bits 1-3 their
	 * {@link Grip}; bits 4-7 the first held point; bits 8 and up the second held point plus one,
	 * {@code 0} when one point is held.
	 */
	private static final class_2940<Integer> FLAGS =
			class_2945.method_12791(FallingBody.class, class_2943.field_13327);

	/** The lifted bit of {@link #FLAGS}. */
	private static final int LIFTED = 1;

	/** The articulated figure they fall as; {@code null} only between construction and load. */
	@Nullable private Ragdoll rag;
	/** Ticks nearly at rest — the settle that triggers the landing. */
	private int still;
	/** Ticks since it was made or last let go. */
	private int age;
	/** The point the shown parts are given relative to. */
	private class_243 anchor = class_243.field_1353;
	/** The figure's {@link #PARTS} before the latest, for the between-tick lerp on the client. */
	@Nullable
	public float[] partsO;
	/** The latest {@link #PARTS}. */
	@Nullable
	public float[] parts;
	/** The {@link #PARTS} anchor — one packet carries both, so the rig never splits. */
	public class_243 partsAnchor = class_243.field_1353;

	/**
	 * The rig stays null until drop, lift, settle or a load gives it one. A server tick that still
	 * finds it null spills the contents and discards the entity.
	 */
	public FallingBody(class_1299<? extends FallingBody> type, class_1937 level) {
		super(type, level);
	}

	/**
	 * A body that falls from standing at {@code feet}, given a push; it becomes a corpse block again
	 * where it comes to rest.
	 */
	public static FallingBody drop(class_3218 level, class_243 feet, float yaw, float pitch, float roll,
			class_243 dir, class_2487 body, CorpseStage stage, CauseOfDeath cause) {
		// The rig is built from a throwaway block entity loaded with the same contents, so the
		// figure and race match what the body tag describes.
		FallingBody falling = new FallingBody(RemainsEntities.FALLING_BODY.get(), level);
		CorpseBlockEntity tmp = new CorpseBlockEntity(class_2338.method_49638(feet), RemainsBlocks.CORPSE.get().method_9564());
		tmp.method_58691(class_11352.method_71417(class_8942.field_60348, level.method_30349(), body));
		falling.rag = Ragdoll.standing(tmp.person().race(), Ragdoll.figure(tmp, stage), feet, yaw, pitch, roll, dir, level.method_8409());
		if (cause == CauseOfDeath.BEHEADED) falling.rag.headless();
		falling.anchor = feet;
		falling.method_33574(falling.rag.middle());
		falling.setBody(body);
		falling.field_6011.method_12778(STAGE, stage.ordinal());
		falling.field_6011.method_12778(CAUSE, cause.ordinal());
		// A random head turn in [-35, 35) degrees. A roll of 0.9 gives (0.9 - 0.5) * 70 = 28.
		falling.field_6011.method_12778(TURN, (level.method_8409().method_43057() - 0.5F) * 70F);
		// Everything is set before the entity is added, so the first PARTS sent already holds real
		// points.
		falling.show();                                              // the client draws it the first frame
		level.method_8649(falling);
		return falling;
	}

	public class_2487 body() {
		return field_6011.method_12789(BODY);
	}

	/**
	 * Keys of the contents that are kept out of the synced {@link #body()}; they are held here and
	 * put back by {@link #full()}.
	 */
	private static final String[] HIDDEN = { "Stash", "Xp" };
	@Nullable private class_2487 hidden;

	public void setBody(class_2487 body) {
		class_2487 shown = body.method_10553();
		// This is reset on every call, so keys hidden from an earlier body do not carry over to
		// one that lacks them.
		hidden = null;
		for (String k : HIDDEN) {
			if (!shown.method_10545(k)) continue;
			if (hidden == null) hidden = new class_2487();
			// The HIDDEN keys are moved out of shown, and only shown is synced.
			hidden.method_10566(k, shown.method_10580(k));
			shown.method_10551(k);
		}
		field_6011.method_12778(BODY, shown);
	}

	/** {@link #body()} with the {@link #HIDDEN} keys put back. */
	public class_2487 full() {
		// With nothing hidden, this returns the synced tag itself rather than a merged one.
		if (hidden == null) return body();
		class_2487 t = body().method_10553();
		t.method_10543(hidden);
		return t;
	}

	public float turn() {
		return field_6011.method_12789(TURN);
	}

	public CorpseStage stage() {
		// floorMod wraps an out-of-range stored ordinal, negative or past the end, back into the
		// enum instead of throwing.
		return CorpseStage.values()[Math.floorMod(field_6011.method_12789(STAGE), CorpseStage.values().length)];
	}

	public CauseOfDeath cause() {
		return CauseOfDeath.values()[Math.floorMod(field_6011.method_12789(CAUSE), CauseOfDeath.values().length)];
	}

	/** The colour of the blood they leave, read off the contents once. */
	private @Nullable BloodColour colour;
	/**
	 * A separate flag is needed because the colour itself may be null, and a null cache could not
	 * tell "read" from "not read".
	 */
	private boolean colourRead;

	private @Nullable BloodColour colour() {
		if (colourRead) return colour;
		CorpseBlockEntity tmp = new CorpseBlockEntity(class_2338.field_10980, RemainsBlocks.CORPSE.get().method_9564());
		tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), body()));
		colourRead = true;
		return colour = tmp.bloodColour();
	}

	/** The kind they were, read off the contents once, the way {@link #colour()} is. */
	private @Nullable Race race;

	public Race race() {
		if (race != null) return race;
		CorpseBlockEntity tmp = new CorpseBlockEntity(class_2338.field_10980, RemainsBlocks.CORPSE.get().method_9564());
		tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), body()));
		return race = tmp.person().race();
	}

	/** The figure — rebuilt only when the stage changes. */
	private Ragdoll.Figure figure;
	private CorpseStage figureStage;

	/**
	 * The figure is cached per stage. A stage change rebuilds it from the current contents.
	 */
	private Ragdoll.Figure figure() {
		if (figure != null && figureStage == stage()) return figure;
		CorpseBlockEntity tmp = new CorpseBlockEntity(class_2338.field_10980, RemainsBlocks.CORPSE.get().method_9564());
		tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), body()));
		figureStage = stage();
		return figure = Ragdoll.figure(tmp, stage());
	}

	/**
	 * Ticks a voidborn body takes to leave. The client uses it for particles and the server for
	 * the hum and for holding off the landing.
	 */
	public static final int GLITCH = 44;

	/** Particles from the shown points while an ashen or voidborn body comes apart in its first
	 * ticks: ash and smoke, thinning out, for an ashen; portal particles for a voidborn. */
	private void dying() {
		Race r = race();
		int t = field_6012;
		if (r == Race.ASHEN && t < 70 && parts != null) {
			// Chance per try falls linearly. At tick 35 k = 0.5, so each of the two tries emits
			// about half the time, and nothing is emitted from tick 70 on.
			float k = 1 - t / 70f;
			for (int n = 0; n < 2; n++) {
				if (field_5974.method_43057() > k) continue;
				int i = field_5974.method_43048(Ragdoll.SHOWN.length);
				// parts holds three floats per shown point, so point i starts at i * 3.
				// method_5674 only accepts arrays of exactly that length.
				double px = partsAnchor.field_1352 + parts[i * 3];
				double py = partsAnchor.field_1351 + parts[i * 3 + 1];
				double pz = partsAnchor.field_1350 + parts[i * 3 + 2];
				method_73183().method_8406(field_5974.method_43057() < 0.35f ? class_2398.field_11240 : class_2398.field_11251,
						px, py, pz, 0, 0.03 + field_5974.method_43057() * 0.03, 0);
				if (field_5974.method_43057() < 0.15f * k)
					method_73183().method_8406(class_2398.field_11239, px, py, pz, 0, 0, 0);
			}
		} else if (r == Race.VOIDBORN && t < GLITCH && parts != null) {
			for (int n = 0; n < 3; n++) {
				int i = field_5974.method_43048(Ragdoll.SHOWN.length);
				double px = partsAnchor.field_1352 + parts[i * 3];
				double py = partsAnchor.field_1351 + parts[i * 3 + 1];
				double pz = partsAnchor.field_1350 + parts[i * 3 + 2];
				method_73183().method_8406(class_2398.field_11214, px, py, pz,
						(field_5974.method_43057() - 0.5) * 1.2, (field_5974.method_43057() - 0.2) * 0.8, (field_5974.method_43057() - 0.5) * 1.2);
				if (field_5974.method_43057() < 0.1f)
					method_73183().method_8406(class_2398.field_23190, px, py, pz, 0, 0.02, 0);
			}
		}
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		// These defaults are what a client sees before the first update. HOLDER -1 reads as no
		// holder in holder().
		builder.method_56912(BODY, new class_2487());
		builder.method_56912(PARTS, new class_2487());
		builder.method_56912(STAGE, 0);
		builder.method_56912(CAUSE, 0);
		builder.method_56912(TURN, 0F);
		builder.method_56912(HOLDER, -1);
		builder.method_56912(FLAGS, 0);
	}

	/** How the body is held: by two points, or by one. */
	public enum Grip {
		/**
		 * Ordinals are packed into bits 1-3 of FLAGS, so no more than eight grips fit. grip()
		 * wraps any ordinal past the end.
		 */
		NONE, SHOULDERS, SHOULDER;

		public boolean single() {
			return this == SHOULDER;
		}
	}

	public boolean lifted() {
		return (field_6011.method_12789(FLAGS) & LIFTED) != 0;
	}

	public void markLifted() {
		field_6011.method_12778(FLAGS, field_6011.method_12789(FLAGS) | LIFTED);
	}

	public Grip grip() {
		// Three bits allow 0-7, but only three grips exist. floorMod maps 3-7 back into range.
		return Grip.values()[Math.floorMod((field_6011.method_12789(FLAGS) >> 1) & 0b111, Grip.values().length)];
	}

	/** The first held point. */
	public int inRightHand() {
		// Four bits, so held points must be 0-15. ALL runs to 13.
		return (field_6011.method_12789(FLAGS) >> 4) & 0xF;
	}

	/** The second held point, or {@code -1} when only one is held. */
	public int inLeftHand() {
		// The field stores the point plus one so that 0 means "none". A stored 3 reads as point 2,
		// and a stored 0 reads as -1.
		return ((field_6011.method_12789(FLAGS) >> 8) & 0xF) - 1;
	}

	/** The player dragging them, if any. */
	@Nullable public class_1657 holder() {
		int id = field_6011.method_12789(HOLDER);
		// A negative id returns null without a lookup. An id that resolves to something other than
		// a player is also treated as no holder.
		return id < 0 ? null : method_73183().method_8469(id) instanceof class_1657 p ? p : null;
	}

	/** Which way they are hauled — eased toward the dragger's facing each tick. */
	private class_243 pull = class_243.field_1353;
	/** Where the held points were when taken, eased from toward the hands. */
	private class_243[] from = new class_243[0];
	private int holding;
	/** Half the span between the hands. */
	private double span = 0.3;
	/** Ticks over which they settle into the hands. */
	private static final int REACH_TICKS = 9;
	/** How far a body may be taken from, and how far it may be put up at. */
	private static final double TAKE_REACH = 2.3;
	private static final double PUT_REACH = 3.5;

	/**
	 * Take a corpse block up as a ragdoll in the pose it lay in ({@link Lying#points}), held by the
	 * player straight away. Fails when it is out of reach.
	 */
	public static boolean lift(class_3222 player, class_2338 pos) {
		class_3218 level = player.method_51469();
		class_2680 state = level.method_8320(pos);
		if (!(state.method_26204() instanceof CorpseBlock)
				|| !(level.method_8321(pos) instanceof CorpseBlockEntity be)) return false;
		double[][] at = Lying.points(level, pos, state, be);
		if (at == null) return false;
		class_243 feet = player.method_73189();
		class_243 neck = new class_243(at[0][0], at[0][1], at[0][2]);
		// For an animal, reach is measured to the point its kind is gripped by rather than to
		// point 0.
		if (be.isMob() && Animals.is(be.mobKind())) {
			int g = Animals.grip(be.mobKind(), state.method_11654(CorpseBlock.CAUSE) == CauseOfDeath.BEHEADED)[0];
			neck = new class_243(at[g][0], at[g][1], at[g][2]);
		}
		// Distance from the player's feet to that point, compared with TAKE_REACH (2.3).
		double reach = Math.sqrt(neck.method_1020(feet).method_37268());
		if (reach > TAKE_REACH) {
			player.method_7353(class_2561.method_43471("message.remains.drag.too_far"), true);
			return false;
		}

		CorpseStage stage = state.method_11654(CorpseBlock.STAGE);
		CauseOfDeath cause = state.method_11654(CorpseBlock.CAUSE);
		Race race = be.person().race();
		Ragdoll.Figure fig = Ragdoll.figure(be, stage);
		float weight = Drag.weight(be, stage);
		// Everything read from the block entity is taken before clearAll empties it.
		float turn = be.resolvePose().head().yaw();
		// A fresh body that bleeds leaves a pool where it lay.
		boolean pool = stage == CorpseStage.FRESH && Bleeding.bleeds(cause, race) && be.blood() != 2;
		// The contents are copied into the tag before the block entity is cleared and the block
		// removed, so they move into the body instead of staying with the block.
		class_2487 body = FallingBody.carry(be, level);
		be.clearAll();
		level.method_8650(pos, false);
		if (pool) Bleeding.left(level, pos, state.method_11654(CorpseBlock.field_11177), be.bloodColour());

		FallingBody falling = new FallingBody(RemainsEntities.FALLING_BODY.get(), level);
		falling.rag = Ragdoll.posed(race, fig, at);
		if (cause == CauseOfDeath.BEHEADED) falling.rag.headless();
		falling.anchor = new class_243(at[0][0], at[0][1], at[0][2]);
		falling.method_33574(falling.rag.middle());
		falling.setBody(body);
		falling.field_6011.method_12778(STAGE, stage.ordinal());
		falling.field_6011.method_12778(CAUSE, cause.ordinal());
		falling.field_6011.method_12778(TURN, turn);
		// A lifted body shows no dying particles and is not held back from landing while a
		// voidborn leaves.
		falling.markLifted();
		falling.show();
		level.method_8649(falling);
		if (!falling.take(player, weight)) return false;
		return true;
	}

	/**
	 * Turn a floor corpse block back into a falling body in the pose it lay in, with no one holding
	 * it; it lands again through {@link #land}.
	 */
	public static boolean settle(class_3218 level, class_2338 pos) {
		class_2680 state = level.method_8320(pos);
		if (!(state.method_26204() instanceof CorpseBlock) || state.method_11654(CorpseBlock.MOUNT) != Mount.FLOOR
				|| !(level.method_8321(pos) instanceof CorpseBlockEntity be)) return false;
		double[][] at = Lying.points(level, pos, state, be);
		if (at == null) return false;
		CorpseStage stage = state.method_11654(CorpseBlock.STAGE);
		CauseOfDeath cause = state.method_11654(CorpseBlock.CAUSE);
		Race race = be.person().race();
		Ragdoll.Figure fig = Ragdoll.figure(be, stage);
		float turn = be.resolvePose().head().yaw();
		// The settle flag is cleared before the tag is taken, so the carried contents hold it
		// cleared.
		be.setSettle(false);
		class_2487 body = FallingBody.carry(be, level);
		be.clearAll();
		level.method_8650(pos, false);

		FallingBody falling = new FallingBody(RemainsEntities.FALLING_BODY.get(), level);
		falling.rag = Ragdoll.posed(race, fig, at);
		if (cause == CauseOfDeath.BEHEADED) falling.rag.headless();
		falling.anchor = new class_243(at[0][0], at[0][1], at[0][2]);
		falling.method_33574(falling.rag.middle());
		falling.setBody(body);
		falling.field_6011.method_12778(STAGE, stage.ordinal());
		falling.field_6011.method_12778(CAUSE, cause.ordinal());
		falling.field_6011.method_12778(TURN, turn);
		// This is marked lifted like a taken body, so it skips the first-tick dying effects when
		// it lands again.
		falling.markLifted();
		falling.show();
		level.method_8649(falling);
		return true;
	}

	/** Put the body in the player's hands: choose the grip and the held points and start the drag. */
	private boolean take(class_3222 player, float weight) {
		player.method_73189();
		// The grip starts single, so unless an animal or remnant below changes it, the body is
		// held at point 0 alone.
		Grip grip = Grip.SHOULDER;

		pull = class_243.method_1030(0F, player.method_36454());
		// Half the distance between points 1 and 2. The hands sit that far to either side of the
		// midline.
		span = (rag.point(1).method_1022(rag.point(2))) / 2D;
		// One point while the grip is not yet decided; an animal or a remnant overrides it below.
		field_6011.method_12778(FLAGS, (field_6011.method_12789(FLAGS) & LIFTED) | (grip.ordinal() << 1));
		int first = 1, second = 2;
		class_243 right = hands(player)[0];
		if (rag.point(second).method_1025(right) < rag.point(first).method_1025(right)) {
			int swap = first;
			first = second;
			second = swap;
		}
		if (grip.single()) first = 0;
		// An animal is held at the points its kind names, two-handed when there are two.
		Ragdoll.Figure fig = figure();
		if (fig.animal()) {
			CorpseBlockEntity tmp = new CorpseBlockEntity(class_2338.field_10980, RemainsBlocks.CORPSE.get().method_9564());
			tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), body()));
			int[] where = Animals.grip(tmp.mobKind(), cause() == CauseOfDeath.BEHEADED);
			grip = where.length == 1 ? Grip.SHOULDER : Grip.SHOULDERS;
			// The grip is rewritten the same way, again clearing any point bits before the OR at
			// the end.
			field_6011.method_12778(FLAGS, (field_6011.method_12789(FLAGS) & LIFTED) | (grip.ordinal() << 1));
			first = where[0];
			second = where.length > 1 ? where[1] : where[0];
			// Lead with the point nearer the first hand.
			if (where.length > 1
					&& rag.point(second).method_1025(right) < rag.point(first).method_1025(right)) {
				int swap = first;
				first = second;
				second = swap;
			}
			span = rag.point(first).method_1022(rag.point(second)) / 2D;
		}
		// A remnant is held at the points its kind names, across a narrow span.
		CorpseBlockEntity tmp = new CorpseBlockEntity(class_2338.field_10980, RemainsBlocks.CORPSE.get().method_9564());
		tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), body()));
		if (tmp.isMob() && Remnants.is(tmp.mobKind())) {
			int[] where = Remnants.grip(tmp.mobKind());
			grip = where.length > 1 ? Grip.SHOULDERS : Grip.SHOULDER;
			field_6011.method_12778(FLAGS, (field_6011.method_12789(FLAGS) & LIFTED) | (grip.ordinal() << 1));
			first = where[0];
			second = where.length > 1 ? where[1] : where[0];
			// A fixed half-span, whatever the distance between the named points.
			span = 0.25;
		}
		if (grip.single()) rag.hold(first);
		else rag.hold(first, second);
		from = grip.single() ? new class_243[] { rag.point(first) } : new class_243[] { rag.point(first), rag.point(second) };
		holding = 0;
		// Packs the held points. With SHOULDERS and points 1 and 2 on a lifted body, the whole
		// field is 1 | 1 << 1 | 1 << 4 | 3 << 8 = 787.
		field_6011.method_12778(FLAGS, field_6011.method_12789(FLAGS) | (first << 4) | ((grip.single() ? 0 : second + 1) << 8));
		holder = player;
		field_6011.method_12778(HOLDER, player.method_5628());
		Drag.took(player, this, weight);
		// The scrape distance starts from here, so taking the body adds no distance.
		lastMiddle = rag.middle();
		age = 0;
		still = 0;
		// The grab.
		method_73183().method_8396(null, method_24515(), stage().bare()
				? class_3417.field_14548
				: class_3417.field_14581.comp_349(),
				class_3419.field_15248, 0.7F, 0.75F);
		if (stage() == CorpseStage.BLOATED)
			method_73183().method_8396(null, method_24515(), class_3417.field_21075, class_3419.field_15248, 0.6F, 0.6F);
		player.method_23667(class_1268.field_5808, true);
		return true;
	}

	/** The two hand targets, in front of the hauler along {@link #pull}, bobbing a little with the
	 * stride and lower while crouching. */
	private class_243[] hands(class_1657 player) {
		// pull is zero before the first drag tick, so the player's facing stands in for it.
		class_243 dir = pull.method_1027() < 1.0E-6 ? class_243.method_1030(0F, player.method_36454()) : pull;
		// The negative half of the sine is clipped to 0, so reach shortens only on half of each
		// stride. It runs from 0.5 down to 0.42.
		double stride = Math.max(0D, Math.sin(player.field_5994 * 2.4D));
		double reach = 0.5D - 0.08D * stride;
		// A crouched bearer carries it lower.
		double y = player.method_18276() ? 0.40D : 0.58D;
		class_243 mid = player.method_73189().method_1019(dir.method_1021(reach)).method_1031(0, y, 0);
		// One to each side of the heading: close together for a single point, a span apart otherwise.
		class_243 side = new class_243(dir.field_1350, 0, -dir.field_1352).method_1021(grip().single() ? 0.1D : span);
		return new class_243[] { mid.method_1020(side), mid.method_1019(side) };
	}

	/** Direction flattened to the horizon, or nothing if it has none. */
	private static class_243 flat(class_243 v) {
		class_243 f = new class_243(v.field_1352, 0, v.field_1350);
		// A vertical or zero vector has no horizontal direction and comes back as zero. Callers
		// then fall back to the facing.
		return f.method_1027() < 1.0E-6 ? class_243.field_1353 : f.method_1029();
	}

	@Override
	public void letGo(@Nullable String why) {
		if (holder != null) {
			Drag.dropped(holder);
			if (why != null) holder.method_7353(class_2561.method_43471(why), true);
		}
		holder = null;
		if (rag != null) rag.letGo();
		field_6011.method_12778(HOLDER, -1);
		// Keep only the lifted bit.
		field_6011.method_12778(FLAGS, field_6011.method_12789(FLAGS) & LIFTED);
		// age restarts at release, so the 300 and 2400 tick landing limits count from the last let
		// go.
		age = 0;
		still = 0;
	}

	/** The player currently dragging, server side. */
	private @Nullable class_3222 holder;

	/**
	 * Each tick while held: lead the held points toward the dragger's hands, and let go when the
	 * dragger can no longer hold them or gets too far from the body.
	 */
	private void dragged(class_3218 level) {
		class_3222 player = holder;
		if (player == null) return;
		// Any of these states ends the drag without a message.
		if (player.method_31481() || !player.method_5805() || player.method_51469() != level || player.method_7325()
				|| player.method_5765() || player.method_6113() || player.method_6128() || !RemainsConfig.dragging()) {
			letGo(null);
			return;
		}
		int[] held = rag.held();
		class_243 to = class_243.method_1030(0F, player.method_36454());
		// Each tick closes a quarter of the gap between the old pull and the new facing, then
		// flattens it. A dragger turning round swings the body over several ticks.
		pull = pull.method_1027() < 1.0E-6 ? to : flat(pull.method_1021(0.75).method_1019(to.method_1021(0.25)));
		// The blend can cancel to zero when the dragger faces exactly opposite. The facing is
		// taken as is then.
		if (pull.method_1027() < 1.0E-6) pull = to;
		class_243[] hands = hands(player);
		holding++;
		// Runs from 1/9 on the first tick to 1 at tick 9 and stays there.
		double t = Math.min(1D, holding / (double) REACH_TICKS);
		// Halfway, t = 0.5 gives 0.5. On the first tick, t = 1/9 gives about 0.034.
		double ease = t * t * (3 - 2 * t);                           // smoothstep: no snap to the hands
		for (int k = 0; k < held.length; k++)
			rag.lead(k, k < from.length && ease < 1D ? from[k].method_35590(hands[k], ease) : hands[k]);
		// A few ticks of grace before distance is judged.
		if (holding < REACH_TICKS + 4) {
			Drag.keep(player);
			return;
		}
		// Too far from it, it slips from the hands.
		if (player.method_73189().method_1022(rag.middle()) > RemainsConfig.dragReach() + 1.2) {
			letGo("message.remains.drag.slipped");
			return;
		}
		Drag.keep(player);
	}

	/** Whether an item can nail a body to a wall. */
	public static boolean nail(class_1799 st) {
		class_1792 item = st.method_7909();
		// A blunt item does not pin.
		if (Wounds.blunt(st)) return false;
		return st.method_31573(class_3489.field_18317) || st.method_31573(class_3489.field_42611)
				|| item instanceof class_1835
				|| st.method_31573(class_3489.field_42614)
				|| item instanceof class_1743;
	}

	@Override
	public boolean hang(class_3222 player, class_2338 beam) {
		class_3218 level = (class_3218) method_73183();
		class_2338 at = beam.method_10074();
		// A beam that can hold it, with two free cells under it.
		if (!CorpseBlock.holds(level, beam) || !level.method_8320(at).method_45474()
				|| !level.method_8320(at.method_10074()).method_45474()) {
			player.method_7353(class_2561.method_43471("message.remains.drag.no_room"), true);
			return false;
		}
		// Reach is measured from the cell under the beam to the figure's middle, against PUT_REACH
		// (3.5).
		if (class_243.method_24953(at).method_1022(rag.middle()) > PUT_REACH) {
			player.method_7353(class_2561.method_43471("message.remains.drag.too_far_up"), true);
			return false;
		}
		// The body faces back toward the player.
		class_2350 facing = class_2350.method_10150(player.method_36454()).method_10153();
		if (!putUp(level, at, facing, Mount.CEILING, class_1799.field_8037)) return false;
		level.method_8396(null, at, class_3417.field_60855, class_3419.field_15248, 1F, 0.8F);
		return true;
	}

	@Override
	public boolean nailTo(class_3222 player, class_2338 wall, class_2350 face, class_1799 with) {
		class_3218 level = (class_3218) method_73183();
		// Only a horizontal face that is sturdy on that side will take a nail.
		if (!face.method_10166().method_10179() || !level.method_8320(wall).method_26206(level, wall, face)) {
			player.method_7353(class_2561.method_43471("message.remains.drag.no_wall"), true);
			return false;
		}
		// The cell in front of the face, or the one above it when the floor there is blocked, the
		// cell above is free and the wall goes on up.
		class_2338 spot = wall.method_10093(face);
		// The cell is moved up only when all three hold: the floor in front is not replaceable,
		// the cell above is replaceable, and the wall continues sturdy one block higher.
		if (!level.method_8320(spot.method_10074()).method_45474() && level.method_8320(spot.method_10084()).method_45474()
				&& level.method_8320(wall.method_10084()).method_26206(level, wall.method_10084(), face))
			spot = spot.method_10084();
		if (!level.method_8320(spot).method_45474()) {
			player.method_7353(class_2561.method_43471("message.remains.drag.no_room"), true);
			return false;
		}
		if (class_243.method_24953(spot).method_1022(rag.middle()) > PUT_REACH) {
			player.method_7353(class_2561.method_43471("message.remains.drag.too_far_up"), true);
			return false;
		}
		// A blade sounds different going in.
		boolean blade = with.method_31573(class_3489.field_42611);
		// The nail is handed over separately. The player's stack is only reduced after the corpse
		// has taken it, so a full body costs nothing.
		if (!putUp(level, spot, face, Mount.WALL, with.method_46651(1))) {
			player.method_7353(class_2561.method_43471("message.remains.drag.full"), true);
			return false;
		}
		// The held stack shrinks by one only when this ability flag of the player is off.
		if (!player.method_31549().field_7477) with.method_7934(1);
		level.method_8396(null, spot, blade ? class_3417.field_14840 : class_3417.field_15151,
				class_3419.field_15248, 1F, 0.7F);
		level.method_8396(null, spot, class_3417.field_14808, class_3419.field_15248, 0.8F, 0.6F);
		return true;
	}

	/**
	 * Put the body up in {@code spot} as a corpse block on the given mount — shared by the beam and
	 * the wall. {@code nail}, when not empty, is placed into a free slot of the corpse in the same
	 * step.
	 *
	 * @return false, with nothing done, when there is no free slot for the nail
	 */
	private boolean putUp(class_3218 level, class_2338 spot, class_2350 facing, Mount mount, class_1799 nail) {
		// Where the nail may go, checked before anything is committed.
		CorpseBlockEntity tmp = new CorpseBlockEntity(spot, RemainsBlocks.CORPSE.get().method_9564());
		// A throwaway block entity is loaded from the full contents to find a free slot. Nothing
		// is changed if there is none.
		tmp.method_58691(class_11352.method_71417(class_8942.field_60348, level.method_30349(), full()));

		int free = -1;
		if (!nail.method_7960()) {
			// Only slots 10, 11 and 12 are tried, lowest first.
			for (int i = 0; i < 3 && free < 0; i++)
				if (tmp.gear(10 + i).method_7960()) free = 10 + i;
			if (free < 0) return false;
		}

		class_2680 state = RemainsBlocks.CORPSE.get().method_9564()
				.method_11657(CorpseBlock.field_11177, facing)
				.method_11657(CorpseBlock.STAGE, stage())
				.method_11657(CorpseBlock.CAUSE, cause())
				.method_11657(CorpseBlock.MOUNT, mount)
				.method_11657(CorpseBlock.WATERLOGGED, level.method_8316(spot).method_15772() == class_3612.field_15910);
		letGo(null);                                                 // the entity, before the block it becomes
		level.method_8652(spot, state, 3);
		if (level.method_8321(spot) instanceof CorpseBlockEntity be) {
			// full() is used so the HIDDEN keys go into the block as well.
			be.method_58691(class_11352.method_71417(class_8942.field_60348, level.method_30349(), full()));
			be.setOffset(0D, 0D);
			be.setTilt(0F);
			be.look(Poses.pick(level.method_30349(), Poses.of(mount), field_5974), Corpses.skew(mount, field_5974), be.person());
			// On a wall with ground right under it, the body is lowered and the legs set out.
			if (mount == Mount.WALL
					&& !level.method_8320(spot.method_10074()).method_26220(level, spot.method_10074()).method_1110()) {
				CorpsePose p = be.resolvePose();
				be.setCustomPose(new CorpsePose(Mount.WALL, p.roll() * 0.5F, -0.72F, p.reach(),
						p.head(), p.rightArm(), p.leftArm(),
						new CorpsePose.Limb(-84F, 0F, 7F + field_5974.method_43057() * 6F),
						new CorpsePose.Limb(-82F, 0F, -6F - field_5974.method_43057() * 6F)));
			}
			if (free >= 0) be.put(free, nail);
			// The time is stamped only for a beheaded body. Any other gets 0.
			be.setHeadFell(cause() == CauseOfDeath.BEHEADED ? level.method_75260() : 0L);
			if (cause() == CauseOfDeath.BEHEADED) {
				// Schedule a tick for when the head would reach the first solid block below.
				int depth = 1;
				while (depth < 32 && level.method_8320(spot.method_10087(depth)).method_26220(level, spot.method_10087(depth)).method_1110()) depth++;
				float from = mount == Mount.WALL ? be.resolvePose().lift() + 1.45F : 0.9F;
				level.method_64310(spot, RemainsBlocks.CORPSE.get(),
						Math.max(1, Math.round(class_3532.method_15355(Math.max(0.01F, (from + depth - 1F)) / 0.022F))));
			}
			be.method_5431();
			be.sync();
		}
		// The block is in place, so the entity stops stepping and is removed a few ticks later.
		laidDown();
		return true;
	}

	/** The figure's middle at the last tick, to measure how far it was dragged. */
	private class_243 lastMiddle = class_243.field_1353;
	/** Distance dragged since the last scrape sound. */
	private double scrape;

	/** The dragging itself: a scrape over the ground every so often, blood from a fresh body that
	 * bleeds, and cloth or armour sounds. */
	private void scraping(class_3218 level) {
		class_243 m = rag.middle();
		scrape += Math.sqrt(m.method_1020(lastMiddle).method_37268());
		lastMiddle = m;
		// The distance keeps adding up while in the air, so the scrape plays on the first grounded
		// tick past 0.8.
		if (scrape < 0.8 || !onTheGround()) return;
		scrape = 0D;
		// The step sound of what is underneath.
		class_2338 under = class_2338.method_49637(m.field_1352, rag.lowest() - 0.1, m.field_1350);
		class_2680 ground = level.method_8320(under);
		class_2498 gait = ground.method_26231();
		level.method_8396(null, under, gait.method_10594(), class_3419.field_15248,
				gait.method_10597() * 0.45F, gait.method_10599() * (0.6F + field_5974.method_43057() * 0.1F));
		if (stage() == CorpseStage.FRESH && Bleeding.bleeds(cause(), race()) && Bleeding.smears(level)
				&& field_5974.method_43057() < 0.45F) {
			BloodColour c = colour();
			if (c != null) BloodTrail.drops(level, new class_243(m.field_1352 + (field_5974.method_43058() - 0.5) * 0.5,
					rag.lowest() + 0.05, m.field_1350 + (field_5974.method_43058() - 0.5) * 0.5), c, field_5974);
		}
		if (stage().bare()) level.method_8396(null, under, class_3417.field_14548, class_3419.field_15248,
				0.35F, 0.7F + field_5974.method_43057() * 0.2F);
		else if (armoured()) level.method_8396(null, under, class_3417.field_15191.comp_349(), class_3419.field_15248,
				0.25F, 0.6F + field_5974.method_43057() * 0.2F);
	}

	/** Whether they wear armour worth hearing. Read once off the contents, like the colour. */
	private @Nullable Boolean armoured;

	/**
	 * A Boolean rather than a boolean, so null marks "not read yet".
	 */
	private boolean armoured() {
		if (armoured == null) {
			CorpseBlockEntity tmp = new CorpseBlockEntity(class_2338.field_10980, RemainsBlocks.CORPSE.get().method_9564());
			tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), body()));
			armoured = tmp.gear(3).method_57826(class_9334.field_54196);
		}
		return armoured;
	}

	/** Write the rig's current points across, for the client to draw. */
	private void show() {
		// Before a rig exists there is nothing to send, and PARTS keeps its last or default value.
		if (rag == null) return;
		class_2487 t = new class_2487();
		t.method_10549("X", anchor.field_1352);
		t.method_10549("Y", anchor.field_1351);
		t.method_10549("Z", anchor.field_1350);
		float[] f = rag.shown(anchor);
		int[] bits = new int[f.length];
		// The floats are sent as raw int bits, so the client gets exactly the same values back.
		for (int i = 0; i < f.length; i++) bits[i] = Float.floatToIntBits(f[i]);
		t.method_10539("P", bits);
		field_6011.method_12778(PARTS, t);
	}

	@Override
	public void method_5674(class_2940<?> key) {
		super.method_5674(key);
		// Only the client unpacks points. The server already has the rig.
		if (key != PARTS || !method_73183().method_8608()) return;
		class_2487 t = field_6011.method_12789(PARTS);
		int[] bits = t.method_10561("P").orElse(EMPTY);
		// A payload of the wrong size, including the empty default, is ignored, and the last
		// points stay drawn.
		if (bits.length != Ragdoll.SHOWN.length * 3) return;
		float[] f = new float[bits.length];
		for (int i = 0; i < f.length; i++) f[i] = Float.intBitsToFloat(bits[i]);
		class_243 a = new class_243(t.method_68563("X", 0D), t.method_68563("Y", 0D), t.method_68563("Z", 0D));
		// The first points, or a new anchor: start over with nothing to interpolate from.
		if (parts == null || !a.equals(partsAnchor)) {
			parts = f;
			partsO = f;
			partsAnchor = a;
		}
		// The points are only staged here. The next client tick moves them into parts after
		// shifting the old ones to partsO.
		incoming = f;
	}

	/** Fallback when no points were sent. */
	private static final int[] EMPTY = new int[0];

	/** The latest points received, taken into {@link #parts} on the next client tick. */
	@Nullable private float[] incoming;

	/** Ticks left before a laid-down body is discarded; {@code -1} while it is not laid down. */
	private int laid = -1;

	private void laidDown() {
		// The server counts 3, 2, 1, 0, so the entity is discarded on the fourth tick after this.
		// It is not stepped in between.
		laid = 3;
		method_18799(class_243.field_1353);
	}

	@Override
	public boolean method_31746() {
		// Only while it has not been laid down.
		return laid < 0 && super.method_31746();
	}

	@Override
	public void method_5773() {
		if (!method_73183().method_8608() && laid >= 0) {
			if (laid-- == 0) method_31472();
			return;
		}
		// The server steps the ragdoll; the client only takes the synced points and makes particles.
		if (method_73183().method_8608()) {
			// The shift happens every client tick. When nothing new has arrived, parts stays the
			// same and the lerp holds still.
			partsO = parts;
			if (incoming != null) parts = incoming;
			super.method_5773();
			// A lifted body has already come apart once, so it shows no dying particles.
			if (!lifted()) dying();
			return;
		}
		super.method_5773();
		// No rig means a load that could not rebuild one. full() is spilled so the HIDDEN keys are
		// not lost.
		if (rag == null) {
			// Nothing to be a body with: drop what was carried and go.
			CorpseBlockEntity tmp = new CorpseBlockEntity(method_24515(), RemainsBlocks.CORPSE.get().method_9564());
			tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), full()));
			for (class_1799 st : tmp.everything()) class_1264.method_5449(method_73183(), method_23317(), method_23318(), method_23321(), st);
			method_31472();
			return;
		}
		// age is server-side only. The client uses the entity's own tick count for its effects.
		age++;
		// A voidborn body that was not lifted hums now and then while it is leaving.
		if (!lifted() && race() == Race.VOIDBORN && age < GLITCH && field_5974.method_43048(11) == 0)
			method_73183().method_8396(null, method_24515(), class_3417.field_14879, class_3419.field_15254,
					0.5F, 1.1F + field_5974.method_43057() * 0.5F);
		// The held points are led toward the hands before the rig steps, so this tick's step
		// already follows them.
		if (holder != null) dragged((class_3218) method_73183());
		double moved = rag.tick(method_73183());
		method_33574(rag.middle());
		// The blood trail ends when it stops bleeding, and is laid while it bleeds on the ground.
		if (trail != null && !bleedsOnTheGround()) {
			trail.finish(method_73183());
			trail = null;
		} else if (bleedsOnTheGround() && onTheGround()) {
			if (trail == null)
				trail = new BloodTrail.Recorder(colour(), holder != null ? 0.3 : 1D, race().width(), field_5974);
			trail.tick(method_73183(), new class_243(method_23317(), rag.lowest() + 0.05, method_23321()), bleeding());
		}
		// Points are sent on ticks 1 and 2 whatever happens, and after that only on a tick that
		// moved more than 0.0008.
		if (moved > 0.0008 || age <= 2) show();                      // nothing to draw when nothing moved
		// Eight blocks under the world's bottom. The entity goes away here whether or not the body
		// could float back.
		if (rag.lowest() < method_73183().method_31607() - 8) {      // fell out of the world
			if (holder != null) letGo(null);
			// A player's body floats back if it can; when it cannot, the loss is logged.
			var fell = full();
			// A body with an Owner key is a player's body.
			if (fell.method_10545("Owner") && PlayerCorpses.floatOnVoid((class_3218) method_73183(), fell, stage(), cause(),
					method_23317(), method_23321(), method_36454()) == null) {
				CorpseBlockEntity tmp = new CorpseBlockEntity(method_24515(), RemainsBlocks.CORPSE.get().method_9564());
				tmp.method_58691(class_11352.method_71417(class_8942.field_60348, method_73183().method_30349(), fell));
				RemainsMod.LOG.warn("A player's body fell out of the world with nowhere to float: {} things lost", tmp.everything().size());
			}
			method_31472();
			return;
		}
		// A body in hand never settles on its own.
		if (holder != null) {
			scraping((class_3218) method_73183());
			return;
		}
		// still counts consecutive ticks with movement under 0.012. Any larger move resets it.
		still = moved < 0.012 ? still + 1 : 0;
		// A voidborn that was not lifted does not land while it is still leaving.
		boolean leaving = !lifted() && race() == Race.VOIDBORN && age < GLITCH;
		// Land once still for a few ticks, long on the ground, or simply after too long.
		if (!leaving && (still > 6 || (age > 300 && onTheGround()) || age > 2400)) land((class_3218) method_73183());
	}

	/** Whether the figure's lowest point rests on the ground rather than in the air. */
	private boolean onTheGround() {
		double low = rag.lowest();
		// Two probes, 0.08 and 0.35 below the lowest point. The first that finds a collision shape
		// decides.
		for (double down : new double[] { 0.08, 0.35 }) {
			class_2338 under = class_2338.method_49637(method_23317(), low - down, method_23321());
			class_265 shape = method_73183().method_8320(under).method_26220(method_73183(), under);
			// True when the point is within 0.3 of that shape's top. A low point at 65.2 over a
			// full block in cell 64 gives 65.2 - 65 = 0.2, so it counts as on the ground.
			if (!shape.method_1110()) return low - (under.method_10264() + shape.method_1105(class_2350.class_2351.field_11052)) < 0.3;
		}
		return false;
	}

	/** Whether they leave a trail: fresh, or bloated while dragged, not pinned, bleeding by their
	 * cause and kind, and where smearing is on. */
	private boolean bleedsOnTheGround() {
		return pinOut == null && (stage() == CorpseStage.FRESH || (stage() == CorpseStage.BLOATED && holder != null))
				&& Bleeding.bleeds(cause(), race()) && colour() != null && Bleeding.smears(method_73183());
	}

	/** How much they bleed, from how they died, dwindling with the distance the trail has gone. */
	private float bleeding() {
		// Anything past fresh, which reaches here only as bloated and dragged, bleeds a flat 0.35.
		if (stage() != CorpseStage.FRESH) return 0.35F;
		float b = class_3532.method_15363(cause().bleed() / 1.2F, 0.35F, 1.4F);
		double gone = trail == null ? 0D : trail.travelled();
		// The amount fades with distance. At 45 travelled it is about 0.37 of b, and from about
		// 62.4 on it stays at the 0.25 floor.
		return b * (float) Math.max(0.25D, Math.exp(-gone / 45D));
	}

	/** End the blood trail, if one is being laid. */
	private void smear(class_3218 level, class_2338 under) {
		if (trail != null) {
			trail.finish(level);
		}
	}

	/** The blood trail being laid while it moves over the ground. */
	private @Nullable BloodTrail.Recorder trail;

	/** The face of the wall a limb is pinned against, or {@code null} when not pinned. */
	private @Nullable class_2350 pinOut;

	/** Lay it down as a corpse block where it came to rest, or spill its contents when there is
	 * nowhere for it to lie. */
	private void land(class_3218 level) {
		// The trail is ended first, so its last segment belongs to this body and does not carry
		// into a block.
		smear(level, method_24515());
		// Pinned to a wall: settle it there if it can be.
		if (pinOut != null && rag.pinned() >= 0 && landWall(level)) { laidDown(); return; }
		double[][] p = new double[Ragdoll.SHOWN.length][];
		for (int k = 0; k < p.length; k++) {
			class_243 v = rag.point(Ragdoll.SHOWN[k]);
			p[k] = new double[] { v.field_1352, v.field_1351, v.field_1350 };
		}
		double[][] f = Ragdoll.frame(p, false);
		float[][] limbs = Ragdoll.limbs(p, f, figure().animal());
		double dh = Math.sqrt(f[1][0] * f[1][0] + f[1][2] * f[1][2]);
		// f[1] is the body's length. A body standing nearly upright has no horizontal heading, so
		// the entity's yaw is used instead.
		double yaw = dh < 1e-4 ? method_36454() : Math.toDegrees(Math.atan2(-f[1][0], -f[1][2]));
		// The asin input is clamped so rounding past 1 gives no NaN. The tilt is then held within
		// 60 degrees either way.
		float tilt = (float) class_3532.method_15350(Math.toDegrees(Math.asin(class_3532.method_15350(f[1][1], -1, 1))), -60, 60);
		// The roll is the shoulder line's angle about the body's length, measured against the
		// frame of a body lying at this yaw and tilt with no roll.
		double phi = Math.toRadians(90 + tilt);
		double yr = Math.toRadians(yaw);
		double xw = Math.cos(yr), zw = -Math.sin(yr);
		double bx = Math.cos(phi) * Math.sin(yr), by = -Math.sin(phi), bz = Math.cos(phi) * Math.cos(yr);
		float roll = (float) Math.toDegrees(Math.atan2(f[0][0] * bx + f[0][1] * by + f[0][2] * bz,
				-(f[0][0] * xw + f[0][2] * zw)));
		// The cardinal within 45 degrees of the yaw becomes the facing; the rest is the skew.
		class_2350 facing = class_2350.field_11035;
		float skew = 0F;
		// The search is in yawOf order, 0, 90, 180 and 270. A yaw of 100 picks field_11034 with a
		// skew of 10. An exact 45 goes to the earlier cardinal.
		for (class_2350 d : new class_2350[] { class_2350.field_11035, class_2350.field_11034, class_2350.field_11043, class_2350.field_11039 }) {
			float s = class_3532.method_15393((float) yaw - yawOf(d));
			if (Math.abs(s) <= 45F) { facing = d; skew = s; break; }
		}

		class_243 neck = rag.point(0);
		class_2338 spot = spot(level, class_2338.method_49637(neck.field_1352, neck.field_1351 + 0.05, neck.field_1350));
		// A player's body with no spot nearby looks straight up for one.
		class_2487 tag = full();
		// Only a player's body searches upward. Any other body spills its contents when spot finds
		// nothing.
		if (spot == null && tag.method_10545("Owner")) spot = refuge(level, class_2338.method_49637(
				neck.field_1352, neck.field_1351 + 0.05, neck.field_1350));
		if (spot != null) {
			class_2680 state = RemainsBlocks.CORPSE.get().method_9564()
					.method_11657(CorpseBlock.field_11177, facing)
					.method_11657(CorpseBlock.STAGE, stage())
					.method_11657(CorpseBlock.CAUSE, cause())
					.method_11657(CorpseBlock.MOUNT, Mount.FLOOR)
					.method_11657(CorpseBlock.WATERLOGGED, level.method_8316(spot).method_15772() == class_3612.field_15910);
			level.method_8652(spot, state, 3);
			if (level.method_8321(spot) instanceof CorpseBlockEntity be) {
				be.method_58691(class_11352.method_71417(class_8942.field_60348, level.method_30349(), tag));
				// Offset the block so the neck lies where it fell, given the kind's size.
				Race race = be.person().race();
				float reach = -1.45F;
				// n is the neck's distance along the body for the kind's height. A height of 1
				// gives 1.5, and at tilt 0 along = -1.45 + 1.5 = 0.05.
				double n = 0.30 + 1.20 * race.height();
				double along = reach + n * Math.cos(Math.toRadians(tilt));
				double hx = Math.sin(Math.toRadians(yaw)), hz = Math.cos(Math.toRadians(yaw));
				be.setOffset(neck.field_1352 - (spot.method_10263() + 0.5) - hx * along, neck.field_1350 - (spot.method_10260() + 0.5) - hz * along);
				be.setSkew(skew);
				be.setTilt(tilt);
				// The lift is measured from the real floor, looking past up to four bodies lying below.
				class_2338 floor = spot.method_10074();
				// Up to four lying bodies below are passed over, so a body lying on others is
				// lifted from the real floor.
				for (int k = 0; k < 4 && Corpses.lyingBody(level.method_8320(floor)); k++)
					floor = floor.method_10074();
				double ground = floor.method_10264() + top(level, floor);
				// The lift is held between -2 and 1.
				float lift = (float) class_3532.method_15350(neck.field_1351 - ground + n * Math.sin(Math.toRadians(tilt)), -2, 1);
				CorpsePose pose = new CorpsePose(Mount.FLOOR, roll, lift, reach,
					new CorpsePose.Limb(limbs[0][0], turn(), limbs[0][1]),
					new CorpsePose.Limb(limbs[1][0], 0F, limbs[1][1]),
					new CorpsePose.Limb(limbs[2][0], 0F, limbs[2][1]),
					new CorpsePose.Limb(limbs[3][0], 0F, limbs[3][1]),
					new CorpsePose.Limb(limbs[4][0], 0F, limbs[4][1]));
				be.setCustomPose(pose);
				be.sync();
			}
			level.method_8396(null, spot, class_3417.field_21873, class_3419.field_15245, 0.5F, 0.8F);
		} else {
			// Nowhere to lie: empty the body into the world.
			CorpseBlockEntity tmp = new CorpseBlockEntity(method_24515(), RemainsBlocks.CORPSE.get().method_9564());
			tmp.method_58691(class_11352.method_71417(class_8942.field_60348, level.method_30349(), tag));
			for (class_1799 st : tmp.everything()) class_1264.method_5449(level, method_23317(), method_23318(), method_23321(), st);
		}
		laidDown();
	}

	/** The point sets a blow pushes, in {@link Ragdoll} order. */
	private static final int[] ALL = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	/**
	 * The shoulder set hit by a blow with no reach.
	 */
	private static final int[] SHOULDERS = { 0, 1, 2, 5, 6 };

	/**
	 * Answer a blow laid on the body. A whole-body blow pushes every point and lifts it; one with no
	 * reach pushes the shoulders; otherwise the point at the blow's height takes it, and a blow
	 * carrying a pin may nail the other point of that band to a wall behind it.
	 */
	public void struck(DeathBlow hit, float height) {
		if (rag == null) return;
		class_243 v = hit.dir().method_1021(hit.force());
		if (hit.whole()) {
			// A whole-body blow also lifts by 0.6 of its force.
			rag.hit(ALL, v.method_1031(0D, hit.force() * 0.6D, 0D));
			return;
		}
		if (hit.reach() <= 0D) {
			rag.hit(SHOULDERS, v);
			return;
		}
		// The point struck, by the height the blow crossed and its side; where two stand at that
		// height, the one further back along the blow takes it and the other is the one pinned.
		int out;
		int in;
		double h = hit.height();
		// The height bands are checked from the top down, so at 0.55 or above with little side the
		// blow falls to the 0.5 band's pair.
		if (h >= 0.8D) { out = 9; in = 9; }
		else if (h >= 0.55D && hit.side() > 0.2D) { out = 2; in = 2; }
		else if (h >= 0.55D && hit.side() < -0.2D) { out = 1; in = 1; }
		else if (h >= 0.5D) {
			in = nearer(5, 6, hit.dir(), true);
			out = in == 5 ? 6 : 5;
		} else if (h >= 0.3D) {
			in = nearer(7, 8, hit.dir(), true);
			out = in == 7 ? 8 : 7;
		} else { out = 3; in = 3; }
		// A single point takes 2.5 times the blow.
		rag.hit(new int[] { in }, v.method_1021(2.5));
		// Only the other point of a pair, or a single point above the hips, can be pinned. Points
		// 3, 7 and 8 never are.
		if (hit.pin().method_7960() || out == 3 || out == 7 || out == 8) return;
		// Cast along the blow from the point; a sturdy side of a block within reach takes the pin.
		class_243 from = rag.point(out);
		class_3965 wall = method_73183().method_17742(new class_3959(from,
				from.method_1019(hit.dir().method_1021(hit.reach())), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
		if (wall.method_17783() != class_239.class_240.field_1332) return;
		class_2350 face = wall.method_17780();
		if (!face.method_10166().method_10179() || !method_73183().method_8320(wall.method_17777()).method_26206(method_73183(), wall.method_17777(), face)) return;
		// The pin point sits the point's radius plus 0.02 out from the face, so it rests just
		// clear of the wall. The point keeps its own height.
		class_243 at = wall.method_17784().method_1019(class_243.method_24954(face.method_62675()).method_1021(Ragdoll.radius(out) + 0.02));
		rag.pinTo(out, new class_243(at.field_1352, from.field_1351, at.field_1350));
		pinOut = face;
		method_73183().method_8396(null, class_2338.method_49638(at), class_3417.field_15151, class_3419.field_15254, 1F, 0.6F);
	}

	/** Of two points, the one lying further back along {@code dir} when {@code back} is set, the one
	 * further along it otherwise. */
	private int nearer(int a, int b, class_243 dir, boolean back) {
		double da = rag.point(a).method_1026(dir), db = rag.point(b).method_1026(dir);
		// With back set, the point with the smaller projection on dir wins, which means the one
		// further back along the blow.
		return da < db == back ? a : b;
	}

	/** Settle a pinned body as a wall corpse in its neck's cell, facing out from the wall it is
	 * pinned to. False when that cell is taken. */
	private boolean landWall(class_3218 level) {
		class_243 neck = rag.point(0);
		class_2338 spot = class_2338.method_49638(neck);
		class_2680 here = level.method_8320(spot);
		// The neck's cell must be replaceable and dry or in water, or the pinned landing is given
		// up.
		if (!(here.method_45474()
				&& (here.method_26227().method_15769() || here.method_26227().method_39360(class_3612.field_15910)))) return false;
		class_2350 out = pinOut;
		double[][] p = new double[Ragdoll.SHOWN.length][];
		for (int k = 0; k < p.length; k++) {
			class_243 v = rag.point(Ragdoll.SHOWN[k]);
			p[k] = new double[] { v.field_1352, v.field_1351, v.field_1350 };
		}
		// The body's frame against the wall: down from the neck to between the legs, laid flat on the
		// face; into the wall; and left across them.
		class_243 f = class_243.method_24954(out.method_62675());
		class_243 w = new class_243((p[3][0] + p[4][0]) / 2.0 - p[0][0], (p[3][1] + p[4][1]) / 2.0 - p[0][1],
				(p[3][2] + p[4][2]) / 2.0 - p[0][2]);
		// The component along the wall's normal is taken out, so the body lies flat on the face. A
		// zero result falls back to straight down.
		w = w.method_1020(f.method_1021(w.method_1026(f)));
		w = w.method_1027() < 1e-6 ? new class_243(0, -1, 0) : w.method_1029();
		class_243 inward = f.method_1021(-1);
		class_243 t = w.method_1036(inward);
		float yawT = yawOf(out) + 180F;
		class_243 fn = new class_243(Math.cos(Math.toRadians(yawT)), 0, -Math.sin(Math.toRadians(yawT)));
		class_243 up = w.method_1021(-1);
		float roll = (float) Math.toDegrees(Math.atan2(-up.method_1026(fn), up.field_1351));
		float[][] limbs = Ragdoll.limbs(p, new double[][] { { t.field_1352, t.field_1351, t.field_1350 },
				{ w.field_1352, w.field_1351, w.field_1350 }, { inward.field_1352, inward.field_1351, inward.field_1350 } }, figure().animal());
		class_2680 state = RemainsBlocks.CORPSE.get().method_9564()
			.method_11657(CorpseBlock.field_11177, out)
			.method_11657(CorpseBlock.STAGE, stage())
			.method_11657(CorpseBlock.CAUSE, cause())
			.method_11657(CorpseBlock.MOUNT, Mount.WALL)
			.method_11657(CorpseBlock.WATERLOGGED, level.method_8316(spot).method_15772() == class_3612.field_15910);
		level.method_8652(spot, state, 3);
		if (level.method_8321(spot) instanceof CorpseBlockEntity be) {
			be.method_58691(class_11352.method_71417(class_8942.field_60348, level.method_30349(), full()));
			// Place the block's pose so the neck stays where it was pinned, given the kind's size.
			double n = 0.45 + 1.05 * be.person().race().height();
			class_243 centre = class_243.method_24955(spot);
			// How far the neck stands out from the side of the cell against the wall.
			double fromWall = neck.method_1020(centre.method_1020(f.method_1021(0.5))).method_1026(f);
			// Reach and lift are each held between -2 and 1.
			float reach = (float) class_3532.method_15350(fromWall - 0.16, -2, 1);
			float lift = (float) class_3532.method_15350(neck.field_1351 - spot.method_10264() - Math.cos(Math.toRadians(roll)) * n, -2, 1);
			double across = neck.method_1020(centre).method_1026(fn) + Math.sin(Math.toRadians(roll)) * n;
			be.setOffset(fn.field_1352 * across, fn.field_1350 * across); be.setSkew(0);
			be.setCustomPose(new CorpsePose(Mount.WALL, roll, lift, reach,
				new CorpsePose.Limb(limbs[0][0], turn(), limbs[0][1]), new CorpsePose.Limb(limbs[1][0], 0F, limbs[1][1]), new CorpsePose.Limb(limbs[2][0], 0F, limbs[2][1]),
				new CorpsePose.Limb(limbs[3][0], 0F, limbs[3][1]), new CorpsePose.Limb(limbs[4][0], 0F, limbs[4][1])));
			be.sync();
		}
		return true;
	}

	/**
	 * The yaw a horizontal face looks out to.
	 */
	private static float yawOf(class_2350 d) {
        return switch (d) {
            case field_11035 -> 0F;
            case field_11034 -> 90F;
            case field_11043 -> 180F;
            case field_11039 -> 270F;
            // A vertical face gives 0.
            default -> 0F;
        };
	}

	/** The top of a floor cell's collision shape, read at its centre, capped at a full block. */
	private static double top(class_3218 level, class_2338 at) {
		class_265 shape = level.method_8320(at).method_26220(level, at);
		if (shape.method_1110()) return 0D;
		// Read at the centre first. If nothing is there, the shape's highest point is used, and
		// either is capped at 1 so taller shapes count as one block.
		double mid = shape.method_1102(class_2350.class_2351.field_11052, 0.5, 0.5);
		if (mid <= 0D) mid = shape.method_1105(class_2350.class_2351.field_11052);
		return Math.min(1D, mid);
	}

	/**
	 * A free cell to lie in with a floor under it: the one given, or the nearest around it.
	 */
	@Nullable
	private static class_2338 spot(class_3218 level, class_2338 at) {
		// Rings grow outward to 3 cells. Within a ring, heights are tried in the order 0, 1, -1,
		// 2, so a cell level with the neck wins over one below.
		for (int r = 0; r <= 3; r++)
			for (int dy : new int[] { 0, 1, -1, 2 })
				for (int dx = -r; dx <= r; dx++)
					for (int dz = -r; dz <= r; dz++) {
						// Only the edge of each square ring is checked, since the inner cells were
						// covered by smaller rings.
						if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
						class_2338 cell = at.method_10069(dx, dy, dz);
						class_2680 here = level.method_8320(cell);
						if (!here.method_45474() || !(here.method_26227().method_15769()
								|| here.method_26227().method_39360(class_3612.field_15910))) continue;
						// Lying on it, not in it: the body goes on a floor.
						if (!level.method_8320(cell.method_10074()).method_45474()) return cell;
					}
		return null;
	}

	/** How many cells up to search for a refuge. */
	private static final int SEEK = 48;

	/**
	 * For a player's body with no spot: the first free cell straight up, above the bottom of the
	 * world, with something under it. Null when there is none within {@link #SEEK} cells.
	 */
	@Nullable
	private static class_2338 refuge(class_3218 level, class_2338 at) {
		class_2338.class_2339 cell = at.method_25503();
		// At most 48 steps, stopping one below the top of the world.
		for (int k = 0; k < SEEK && cell.method_10264() < level.method_31600() - 1; k++) {
			// The bottom-most layer is skipped.
			if (cell.method_10264() > level.method_31607()) {
				class_2680 here = level.method_8320(cell);
				// A replaceable cell, dry or in water, with something under it.
				if (here.method_45474() && (here.method_26227().method_15769() || here.method_26227().method_39360(class_3612.field_15910))
						&& !level.method_8320(cell.method_10074()).method_26215()) return cell.method_10062();
			}
			cell.method_10098(class_2350.field_11036);
		}
		return null;
	}

	/** The body takes no damage. */
	@Override
	public boolean method_64397(class_3218 level, class_1282 source, float amount) {
		return false;
	}

	@Override
	public boolean method_5863() {
		return false;
	}

	@Override
	protected void method_5749(class_11368 in) {
		readTag(Nbt.tag(in));
	}

	private void readTag(class_2487 tag) {
		// Body and stage are set first, because race() and figure() below read them to rebuild the
		// rig.
		setBody(tag.method_68568("Body"));
		field_6011.method_12778(STAGE, tag.method_68083("Stage", 0));
		field_6011.method_12778(CAUSE, tag.method_68083("Cause", 0));
		field_6011.method_12778(TURN, tag.method_66563("Turn", 0F));
		anchor = new class_243(tag.method_68563("AX", 0D), tag.method_68563("AY", 0D), tag.method_68563("AZ", 0D));
		rag = Ragdoll.load(race(), figure(), tag.method_68568("Rag"));
		// Headlessness is reapplied the same way drop, lift and settle apply it.
		if (rag != null && cause() == CauseOfDeath.BEHEADED) rag.headless();
		// Only a true flag is ever written, so an absent key reads as not lifted.
		if (tag.method_68566("Lifted", false)) markLifted();
		pinOut = tag.method_10545("PinOut") ? class_2350.method_10143(tag.method_68083("PinOut", 0)) : null;
		// Anchor and rig are both set by now, so the points sent describe the loaded pose.
		show();
	}

	@Override
	protected void method_5652(class_11372 out) {
		class_2487 tag = new class_2487();
		addTag(tag);
		Nbt.put(out, tag);
	}

	private void addTag(class_2487 tag) {
		// The full contents, hidden keys included.
		tag.method_10566("Body", full());
		tag.method_10569("Stage", field_6011.method_12789(STAGE));
		tag.method_10569("Cause", field_6011.method_12789(CAUSE));
		tag.method_10548("Turn", turn());
		tag.method_10549("AX", anchor.field_1352);
		tag.method_10549("AY", anchor.field_1351);
		tag.method_10549("AZ", anchor.field_1350);
		if (rag != null) tag.method_10566("Rag", rag.save());
		if (pinOut != null) tag.method_10569("PinOut", pinOut.method_10146());
		if (lifted()) tag.method_10556("Lifted", true);
	}

	@Override
	public void method_5650(class_1297.class_5529 reason) {
		// The dragger is released before removal, so Drag's state for that player is cleared and
		// nothing keeps leading a removed body.
		if (holder != null) letGo(null);
		super.method_5650(reason);
	}

	/**
	 * A placed corpse's block entity data as a tag, for a falling body to carry.
	 */
	public static class_2487 carry(CorpseBlockEntity be, class_1937 level) {
		return be.method_58692(level.method_30349());
	}
}
