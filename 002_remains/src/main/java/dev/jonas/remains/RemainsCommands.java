/*
 * Builds one Brigadier command tree under the literal "remains", gated by a single permission
 * check at its root. Its branches lay out test rows of corpses, inspect and edit bodies, drive
 * drag tests, report farms and settings, and scan an area for misplaced blocks. register builds
 * the tree, and most executes lambdas read their arguments from the CommandContext before handing
 * off to a handler here or to Drag, PlayerCorpses, FarmWatch or Corpses. The layout handlers share
 * one pattern: take the source's facing, step a few blocks ahead, space bodies sideways, drop each
 * to the ground with down, place it through Corpses.place, then mark its block entity preserved
 * and sync it. Handlers report through the source and return counts, so the integer result carries
 * information such as bodies laid or problems found.
 */
package dev.jonas.remains;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.jonas.remains.neo.Nbt;
import dev.jonas.opus.neo.neoforge.event.RegisterCommandsEvent;
import dev.jonas.remains.outfit.Outfits;

import javax.annotation.Nullable;

import net.minecraft.class_12099;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2262;
import net.minecraft.class_2310;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2510;
import net.minecraft.class_2544;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2568;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_5321;
import net.minecraft.class_6862;

/**
 * {@code /remains ...} command tree, registered through the RegisterCommandsEvent shim.
 *
 * <p>Among them, two inspectors for the catalogues:
 * <ul>
 *   <li>{@code /remains stages [outfit]} — one row of corpses, one per {@link CorpseStage},
 *       all with an unknown cause.</li>
 *   <li>{@code /remains causes [outfit]} — one row, one per {@link CauseOfDeath}, all at
 *       {@link CorpseStage#FRESH}.</li>
 * </ul>
 * Rows start 4 blocks ahead of the source and run sideways, 3 blocks apart.
 */
public final class RemainsCommands {

	/**
	 * Holds only static members; the private constructor keeps it from being instantiated.
	 */
	private RemainsCommands() {
	}

	/** Suggests the world's outfit-pack names; filtered against whatever's typed so far. */
	private static final SuggestionProvider<class_2168> OUTFITS =
			(ctx, b) -> class_2172.method_9270(Outfits.names(), b);

    /** Suggests corpse-pose tags from the live registry. */
    private static final SuggestionProvider<class_2168> POSE_TAGS =
            (ctx, b) -> class_2172.method_9270(
                    registry(ctx.getSource())
                            .map(r -> r.method_46755().map(t -> t.comp_327()).toList())
                            .orElse(java.util.List.of()), b);

    /** Every registered pose id, for {@code /remains place}. */
    private static final SuggestionProvider<class_2168> POSE_NAMES =
            (ctx, b) -> class_2172.method_9270(
                    registry(ctx.getSource()).map(class_2378::method_10235).orElse(java.util.Set.of()), b);

    /**
     * Looks the pose registry up through the source's method_30497 and returns an Optional that is
     * empty when CorpsePose.REGISTRY is absent. POSE_TAGS, POSE_NAMES and place all fall back to
     * an empty collection in that case rather than failing.
     */
    private static java.util.Optional<class_2378<CorpsePose>> registry(class_2168 src) {
        return src.method_30497().method_46759(CorpsePose.REGISTRY);
    }

	/**
	 * Turns the given class_3542 values into their method_15434 names once, when the tree is
	 * built, and the returned lambda reuses that fixed list on every request. It serves the stage,
	 * cause and present-race arguments.
	 */
	private static SuggestionProvider<class_2168> of(class_3542[] values) {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (class_3542 v : values) {
			names.add(v.method_15434());
		}
		return (ctx, b) -> class_2172.method_9265(names, b);
	}

	/**
	 * Every branch hangs off the "remains" literal, so the requires check applies to all of them.
	 * A branch built through withOutfit accepts both the bare form and a form with a trailing
	 * outfit id, and the same Run handles both. On an error, handlers report through method_9213
	 * and return 0.
	 */
	public static void register(RegisterCommandsEvent e) {
		// The bare people form passes null, so people lays out every present race, while the race
		// form resolves the typed word with Race.byName. The bare poses form passes Poses.FLOOR as
		// the tag; with an id it builds a tag key in CorpsePose.REGISTRY. locate suggests from
		// locatable each time it is typed. find takes only a block id plus x and z, because its
		// vertical range is fixed inside find.
		e.getDispatcher().register(class_2170.method_9247("remains")
                .requires(s -> s.method_75037().hasPermission(class_12099.field_63210))
                .then(withOutfit(class_2170.method_9247("stages"), c -> row(c, Row.STAGES, null)))
                .then(withOutfit(class_2170.method_9247("causes"), c -> row(c, Row.CAUSES, null)))
                .then(class_2170.method_9247("people").executes(c -> people(c, null))
                        .then(withOutfit(arg("race", StringArgumentType.word(),
                                        of(Race.present())),
                                c -> people(c, Race.byName(word(c, "race"))))))
                .then(class_2170.method_9247("poses").executes(c -> row(c, Row.POSES, Poses.FLOOR))
                                .then(withOutfit(
                                        arg("tag", class_2232.method_9441(), POSE_TAGS),
                                        c -> row(c, Row.POSES, class_6862.method_40092(
                                                CorpsePose.REGISTRY, id(c, "tag"))))))
                .then(class_2170.method_9247("locate")
                        .then(class_2170.method_9244("what", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(
                                        locatable(c.getSource()), b))
                                .executes(c -> locate(c, StringArgumentType.getString(c, "what")))))
                .then(class_2170.method_9247("find")
                        .then(class_2170.method_9244("block", class_2232.method_9441())
                                .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                                        .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                                .executes(c -> find(c,
                                                        id(c, "block"),
                                                        IntegerArgumentType.getInteger(c, "x"),
                                                        IntegerArgumentType.getInteger(c, "z")))))))
                .then(class_2170.method_9247("drag") // toggle: lets go when dragging, otherwise lifts the nearest body
                        .executes(c -> {
                            class_3222 sp = c.getSource().method_9207();
                            // While sp is already dragging, this run only lets go and ends; it
                            // never picks up a new body in the same run.
                            if (Drag.dragging(sp)) {
                                Drag.letGo(sp);
                                return 1;
                            }
                            // Scans every q from at offset by (-4,-2,-4) to (4,2,4), that is four
                            // blocks sideways and two up or down, and keeps the CorpseBlock
                            // nearest to at by method_10262. Because the test is a strict <, a tie
                            // keeps the one found first.
                            class_2338 at = sp.method_24515();
                            class_2338 best = null;
                            for (class_2338 q : class_2338.method_10097(
                                    at.method_10069(-4, -2, -4), at.method_10069(4, 2, 4))) {
                                if (sp.method_51469().method_8320(q).method_26204()
                                        instanceof CorpseBlock) {
                                    if (best == null || q.method_10262(at)
                                            < best.method_10262(at)) {
                                        best = q.method_10062();
                                    }
                                }
                            }
                            // FallingBody.lift can still refuse the nearest body. In that case the
                            // command falls through to the same error as when no body was found,
                            // and returns 0.
                            if (best != null && FallingBody.lift(sp, best)) {
                                return 1;
                            }
                            c.getSource().method_9213(
                                    class_2561.method_43470("no body on the ground within 4 blocks"));
                            return 0;
                        }))
                .then(class_2170.method_9247("playerbody")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(c -> {
                                    // PlayerCorpses.test gets a callback that sends each message
                                    // with the flag true, whereas the playerbodyinfo forms below
                                    // pass false. The void form differs only by the extra true
                                    // argument.
                                    class_2168 src = c.getSource();
                                    class_2338 p = class_2262.method_9696(c, "pos");
                                    PlayerCorpses.test(src.method_9225(), p, msg ->
                                            src.method_9226(() -> class_2561.method_43470(msg), true));
                                    return 1;
                                })
                                .then(class_2170.method_9247("void")
                                        .executes(c -> {
                                            class_2168 src = c.getSource();
                                            class_2338 p = class_2262.method_9696(c, "pos");
                                            PlayerCorpses.test(src.method_9225(), p, true, msg ->
                                                    src.method_9226(() -> class_2561.method_43470(msg), true));
                                            return 1;
                                        }))))
                .then(class_2170.method_9247("playerbodyinfo")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(c -> {
                                    class_2168 src = c.getSource();
                                    class_2338 p = class_2262.method_9696(c, "pos");
                                    // info is called with false here and with true in the restore
                                    // form. Both stream their text through the same kind of
                                    // callback.
                                    PlayerCorpses.info(src.method_9225(), p, false, msg ->
                                            src.method_9226(() -> class_2561.method_43470(msg), false));
                                    return 1;
                                })
                                .then(class_2170.method_9247("silk")
                                        .executes(c -> {
                                            class_2168 src = c.getSource();
                                            class_2338 p = class_2262.method_9696(c, "pos");
                                            PlayerCorpses.silkTest(src.method_9225(), p, msg ->
                                                    src.method_9226(() -> class_2561.method_43470(msg), false));
                                            return 1;
                                        }))
                                .then(class_2170.method_9247("tick")
                                        .executes(c -> {
                                            class_2168 src = c.getSource();
                                            class_2338 p = class_2262.method_9696(c, "pos");
                                            // Gives each CorpseBlock, BloodBlock or
                                            // BloodTrailBlock in the box p±(6,4,6) up to four
                                            // method_26199 calls, using the level's method_8409.
                                            // The inner loop stops once the block at q is no
                                            // longer the same state object st, so a tick that
                                            // changes the block ends that block's turn. Example: a
                                            // corpse whose state changes on the second call adds 2
                                            // to n.
                                            int n = 0;
                                            for (class_2338 q : class_2338.method_10097(
                                                    p.method_10069(-6, -4, -6), p.method_10069(6, 4, 6))) {
                                                class_2680 st = src.method_9225().method_8320(q);
                                                if (st.method_26204() instanceof CorpseBlock
                                                        || st.method_26204() instanceof BloodBlock
                                                        || st.method_26204() instanceof BloodTrailBlock) {
                                                    for (int k = 0;
                                                            k < 4 && src.method_9225().method_8320(q) == st;
                                                            k++) {
                                                        st.method_26199(src.method_9225(), q.method_10062(),
                                                                src.method_9225().method_8409());
                                                        n++;
                                                    }
                                                }
                                            }
                                            // ticks copies n because a lambda may only capture
                                            // effectively final locals. The copies named k, n, at,
                                            // b, a, bb and bs elsewhere exist for the same reason.
                                            int ticks = n;
                                            src.method_9226(() -> class_2561.method_43470(
                                                    "random ticks given: " + ticks), false);
                                            return 1;
                                        }))
                                .then(class_2170.method_9247("restore")
                                        .executes(c -> {
                                            class_2168 src = c.getSource();
                                            class_2338 p = class_2262.method_9696(c, "pos");
                                            PlayerCorpses.info(src.method_9225(), p, true, msg ->
                                                    src.method_9226(() -> class_2561.method_43470(msg), false));
                                            return 1;
                                        }))))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .then(arg("stage", StringArgumentType.word(),
                                                of(CorpseStage.values()))
                                        .executes(c -> set(c, false))
                                        .then(arg("cause", StringArgumentType.word(),
                                                        of(CauseOfDeath.values()))
                                                .executes(c -> set(c, true))))))
                .then(class_2170.method_9247("setting")
                        .executes(RemainsCommands::settingList)
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(
                                        dev.jonas.remains.Settings.ALL.stream()
                                                .filter(d -> d.where()
                                                        == dev.jonas.remains.Settings.Where.WORLD)
                                                .map(dev.jonas.remains.Settings.Def::id), b))
                                .executes(c -> settingShow(c, StringArgumentType.getString(c, "name")))
                                .then(class_2170.method_9244("value", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // Looks up the name typed so far with Settings.find.
                                            // An unknown name offers no values rather than
                                            // failing, and settingSet checks the value again when
                                            // the command runs.
                                            dev.jonas.remains.Settings.Def d =
                                                    dev.jonas.remains.Settings.find(
                                                            StringArgumentType.getString(c, "name"));
                                            return class_2172.method_9265(
                                                    d == null ? java.util.List.of() : d.options(), b);
                                        })
                                        .executes(c -> settingSet(c,
                                                StringArgumentType.getString(c, "name"),
                                                StringArgumentType.getString(c, "value"))))))
                .then(class_2170.method_9247("dragtest")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(c -> {
                                    class_2168 src = c.getSource();
                                    class_2338 p = class_2262.method_9696(c, "pos");
                                    // Drag.test reports progress through the callback and returns
                                    // whether it found a body at p. The 40 sits in the position
                                    // where the path form passes its ticks argument.
                                    boolean ok = dev.jonas.remains.Drag.test(src.method_9225(), p,
                                            40, msg -> src.method_9226(
                                                    () -> class_2561.method_43470(msg), true));
                                    if (!ok) {
                                        src.method_9213(class_2561.method_43470(
                                                "no body to drag there"));
                                    }
                                    return ok ? 1 : 0;
                                })
                                .then(class_2170.method_9247("nail")
                                        .executes(c -> {
                                            class_2168 src = c.getSource();
                                            class_2338 p =
                                                    class_2262.method_9696(c, "pos");
                                            // nailNext is a static field, set here before the test
                                            // runs. It is set whether or not the test then finds a
                                            // body. This form also passes 25 where the bare form
                                            // passes 40.
                                            dev.jonas.remains.Drag.nailNext = true;
                                            boolean ok = dev.jonas.remains.Drag.test(
                                                    src.method_9225(), p, 25,
                                                    msg -> src.method_9226(
                                                            () -> class_2561.method_43470(msg),
                                                            true));
                                            if (!ok) {
                                                src.method_9213(class_2561.method_43470(
                                                        "no body to drag there"));
                                            }
                                            return ok ? 1 : 0;
                                        }))
                                .then(class_2170.method_9247("lag")
                                        .executes(c -> {
                                            class_2168 src = c.getSource();
                                            class_2338 p = class_2262.method_9696(c, "pos");
                                            // Identical to the bare dragtest except for the
                                            // trailing true; the path form passes false in that
                                            // position.
                                            boolean ok = dev.jonas.remains.Drag.test(src.method_9225(), p,
                                                    40,
                                                    msg -> src.method_9226(() -> class_2561.method_43470(msg), true),
                                                    true);
                                            if (!ok) {
                                                src.method_9213(class_2561.method_43470(
                                                        "no body to drag there"));
                                            }
                                            return ok ? 1 : 0;
                                        }))
                                .then(class_2170.method_9247("path")
                                        .then(class_2170.method_9244("angle", DoubleArgumentType.doubleArg(-180, 180))
                                        .then(class_2170.method_9244("speed", DoubleArgumentType.doubleArg(0, 0.5))
                                        .then(class_2170.method_9244("turn", DoubleArgumentType.doubleArg(-20, 20))
                                        .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 1200))
                                                .executes(c -> {
                                                    class_2168 src = c.getSource();
                                                    class_2338 p = class_2262.method_9696(c, "pos");
                                                    // Brigadier rejects angle outside -180..180, speed
                                                    // outside 0..0.5, turn outside -20..20 and ticks
                                                    // outside 1..1200 before this runs, so Drag.test
                                                    // only receives values in those ranges.
                                                    boolean ok = dev.jonas.remains.Drag.test(src.method_9225(), p,
                                                            IntegerArgumentType.getInteger(c, "ticks"),
                                                            msg -> src.method_9226(() -> class_2561.method_43470(msg), true),
                                                            false,
                                                            DoubleArgumentType.getDouble(c, "angle"),
                                                            DoubleArgumentType.getDouble(c, "speed"),
                                                            DoubleArgumentType.getDouble(c, "turn"));
                                                    if (!ok) {
                                                        src.method_9213(class_2561.method_43470("no body to drag there"));
                                                        return 0;
                                                    }
                                                    return 1;
                                                }))))))))
                .then(class_2170.method_9247("farms")
                        .executes(c -> farms(c, 48))
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(8, 256))
                                .executes(c -> farms(c,
                                        IntegerArgumentType.getInteger(c, "radius"))))
                        .then(class_2170.method_9247("clear").executes(c -> farmsClear(c, 48))
                                .then(class_2170.method_9247("all").executes(c -> farmsClear(c, -1))))
                        .then(class_2170.method_9247("mark")
                                .executes(c -> {
                                    // method_49638 turns the source's exact position into the
                                    // block position that is marked. The same conversion gives the
                                    // centre that farms and farmsClear use.
                                    FarmWatch.mark(
                                            c.getSource().method_9225(),
                                            class_2338.method_49638(c.getSource().method_9222()));
                                    c.getSource().method_9226(
                                            () -> class_2561.method_43470("marked as a farm"), false);
                                    return 1;
                                })))
                .then(class_2170.method_9247("cut")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(c -> {
                                    class_2338 p = class_2262.method_9696(c, "pos");
                                    // Runs CorpseBlock.cutDown on p exactly as given. Unlike set,
                                    // it does not search nearby blocks, and it returns 1 whatever
                                    // is there.
                                    dev.jonas.remains.CorpseBlock.cutDown(
                                            c.getSource().method_9225(), p);
                                    return 1;
                                })))
                .then(class_2170.method_9247("check")
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                        .executes(c -> check(c,
                                                IntegerArgumentType.getInteger(c, "x"),
                                                IntegerArgumentType.getInteger(c, "z"))))))
                .then(class_2170.method_9247("joins")
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                        .executes(c -> joins(c,
                                                IntegerArgumentType.getInteger(c, "x"),
                                                IntegerArgumentType.getInteger(c, "z"))))))
                .then(class_2170.method_9247("nearby")
                        .executes(c -> nearby(c, 48))
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(4, 256))
                                .executes(c -> nearby(c,
                                        IntegerArgumentType.getInteger(c, "radius")))))
                .then(class_2170.method_9247("dragonbones")
                        // Lay the dragon skeleton 8 blocks ahead, turned to the source's facing.
                        .executes(c -> {
                            class_2168 src = c.getSource();
                            // Steps 8 along the facing that method_10150 derives from field_1342,
                            // then passes field_1342 + 90 degrees converted to radians. Example: 0
                            // gives about 1.571, and 90 gives about 3.142.
                            dev.jonas.remains.DragonBones.lay(src.method_9225(),
                                    class_2338.method_49638(src.method_9222()).method_10079(
                                            class_2350.method_10150(src.method_9210().field_1342), 8),
                                    (float) Math.toRadians(src.method_9210().field_1342 + 90),
                                    src.method_9225().method_8409());
                            return 1;
                        }))
                .then(class_2170.method_9247("mobstages")
                        .then(class_2170.method_9244("kind", class_2232.method_9441())
                                .executes(c -> mobStages(c, CauseOfDeath.UNKNOWN))
                                .then(arg("cause", StringArgumentType.word(), of(CauseOfDeath.values()))
                                        .executes(c -> mobStages(c,
                                                CauseOfDeath.byName(word(c, "cause")))))))
                .then(class_2170.method_9247("place")
                        .then(arg("stage", StringArgumentType.word(), of(CorpseStage.values()))
                                .then(withOutfit(arg("cause", StringArgumentType.word(),
                                                        of(CauseOfDeath.values())),
                                                c -> place(c, null))
                                        .then(withOutfit(arg("pose", class_2232.method_9441(), POSE_NAMES),
                                                c -> place(c, id(c, "pose")))))))
		);
	}

	// --- /remains setting ... -------------------------------------------------------
	//
	// With no name it lists every world setting and its current value; with a name it
	// shows that one; with a value it changes it.

	private static int settingList(CommandContext<class_2168> c) {
		// Lists only WORLD settings, matching what the name suggestions, settingShow and
		// settingSet accept. Each line shows the current value and the allowed options, plus a
		// note when cheats() is false.
		for (dev.jonas.remains.Settings.Def d : dev.jonas.remains.Settings.ALL) {
			if (d.where() != dev.jonas.remains.Settings.Where.WORLD)
				continue;
			// v is read before the lambda, so each line carries the value at listing time. d.get()
			// maps the source's method_9211 to that text.
			String v = d.get().apply(c.getSource().method_9211());
			c.getSource().method_9226(
					() -> class_2561.method_43470(d.id() + " = " + v + "   ("
							+ String.join(" | ", d.options()) + ")"
							+ (d.cheats() ? "" : "   [no cheats needed in the menu]")), false);
		}
		return 1;
	}

	private static int settingShow(CommandContext<class_2168> c, String name) {
		// Uses the same lookup and WORLD filter as settingSet. A setting of another Where kind
		// therefore answers "no such setting" even though Settings.find knows it.
		dev.jonas.remains.Settings.Def d = dev.jonas.remains.Settings.find(name);
		if (d == null || d.where() != dev.jonas.remains.Settings.Where.WORLD) {
			c.getSource().method_9213(class_2561.method_43470("no such setting: " + name));
			return 0;
		}
		c.getSource().method_9226(() -> class_2561.method_43470(
				d.id() + " = " + d.get().apply(c.getSource().method_9211()) + "   ("
						+ String.join(" | ", d.options()) + ")"), false);
		return 1;
	}

	private static int settingSet(CommandContext<class_2168> c, String name,
			String value) {
		dev.jonas.remains.Settings.Def d = dev.jonas.remains.Settings.find(name);
		if (d == null || d.where() != dev.jonas.remains.Settings.Where.WORLD) {
			c.getSource().method_9213(class_2561.method_43470("no such setting: " + name));
			return 0;
		}
		// The value must equal one of options() exactly. List.contains compares with
		// String.equals, so it is case-sensitive: "On" is refused when the option is "on".
		if (!d.options().contains(value)) {
			c.getSource().method_9213(class_2561.method_43470(name + " can be: "
					+ String.join(" | ", d.options())));
			return 0;
		}
		// d.set() receives the raw text. The feedback flag is true here, while the list and show
		// feedback use false.
		d.set().accept(c.getSource().method_9211(), value);
		c.getSource().method_9226(() -> class_2561.method_43470(name + " is now " + value),
				true);
		return 1;
	}

	// --- /remains set <pos> <stage> [cause] — change a body's stage or cause in place -

	/** Find the corpse at {@code pos} (or within a few blocks of it) and set its stage,
	 *  and cause when the sub-command gives one. */
	private static int set(CommandContext<class_2168> c, boolean withCause) {
		class_2168 src = c.getSource();
		class_2338 p;
		// pos is parsed inside a try because set is not declared to throw. A parse failure goes
		// back to the source as an error, and the command returns 0.
		try {
			p = class_2262.method_9696(c, "pos");
		} catch (com.mojang.brigadier.exceptions.CommandSyntaxException ex) {
			src.method_9213(class_2561.method_43470(ex.getMessage()));
			return 0;
		}
		class_2338 at = null;
		// Searches from p offset by (-3,-2,-3) to (3,2,3) for a CorpseBlock and keeps the one
		// nearest p by method_10262, so a position a block or two off still reaches the body. A
		// tie keeps the first found.
		for (class_2338 q : class_2338.method_10097(
				p.method_10069(-3, -2, -3), p.method_10069(3, 2, 3))) {
			if (src.method_9225().method_8320(q).method_26204() instanceof CorpseBlock) {
				if (at == null || q.method_10262(p) < at.method_10262(p)) {
					at = q.method_10062();
				}
			}
		}
		if (at == null) {
			src.method_9213(class_2561.method_43470("no body there"));
			return 0;
		}
		p = at;
		// Builds the new state from the block actually found, replacing STAGE, and CAUSE only on
		// the cause branch; every other property keeps its value. It is written with flag 3, like
		// the other world writes in this file.
		class_2680 st = src.method_9225().method_8320(p);
		st = st.method_11657(CorpseBlock.STAGE, CorpseStage.byName(word(c, "stage")));
		if (withCause) {
			st = st.method_11657(CorpseBlock.CAUSE, CauseOfDeath.byName(word(c, "cause")));
		}
		src.method_9225().method_8652(p, st, 3);
		return 1;
	}

	// --- /remains farms — report the watched farms around the source --------------

	private static int farms(CommandContext<class_2168> c, int radius) {
		// FarmWatch.report writes text for the radius around the source's block position: 48 by
		// default, or 8 to 256 when given. Each line is sent as its own message, and the result is
		// one less than the number of lines.
		java.util.List<String> lines =
				FarmWatch.report(c.getSource().method_9225(),
						class_2338.method_49638(c.getSource().method_9222()), radius);
		for (String l : lines) {
			c.getSource().method_9226(() -> class_2561.method_43470(l), false);
		}
		return lines.size() - 1;
	}

	private static int farmsClear(CommandContext<class_2168> c, int radius) {
		// The plain clear uses radius 48, and clear all passes -1. n is the count FarmWatch.clear
		// returns; it is shown as squares and used as the command result.
		int n = FarmWatch.clear(c.getSource().method_9225(),
				class_2338.method_49638(c.getSource().method_9222()), radius);
		c.getSource().method_9226(() -> class_2561.method_43470("forgot " + n + " squares"),
				false);
		return n;
	}

	// --- /remains check <x> <z> — what's wrong in the area ------------------------
	//
	// Reports blocks that can't survive where they are, doors with something solid in
	// front of or behind them, and beds under a solid block.

	private static int check(CommandContext<class_2168> c, int x, int z) {
		// Scans x±26 and z±26, a 53 by 53 area of columns, from one above method_31607 up to y
		// 250. count is a TreeMap, so the report lists problem kinds in alphabetical order.
		class_3218 level = c.getSource().method_9225();
		java.util.Map<String, Integer> count = new java.util.TreeMap<>();
		StringBuilder where = new StringBuilder();
		for (class_2338 p : class_2338.method_10094(
				x - 26, level.method_31607() + 1, z - 26, x + 26, 250, z + 26)) {
			class_2680 s = level.method_8320(p);
			if (s.method_26215() || !s.method_26227().method_15769()) {
				continue;
			}
			String what = null;
			// A block failing method_26184 at p is reported as floating. The message names both
			// its own id path and the id path of the block below it (method_10074).
			if (!s.method_26184(level, p)) {
				what = "floating " + net.minecraft.class_7923.field_41175.method_10221(
						s.method_26204()).method_12832() + " on "
						+ net.minecraft.class_7923.field_41175.method_10221(
						level.method_8320(p.method_10074()).method_26204()).method_12832();
			} else if (s.method_26204() instanceof class_2323
					&& s.method_11654(class_2323.field_10946) == class_2756.field_12607) {
				// For a class_2323 block whose field_10946 is class_2756.field_12607, the
				// neighbours on side f and on the opposite side are measured. front and back are
				// true when that side is clear, meaning its shape is under 0.2 on the field_11052
				// axis. The message names the block on the blocking side, and names the front
				// block when both sides block.
				class_2350 f = s.method_11654(class_2323.field_10938);
				boolean front = level.method_8320(p.method_10093(f)).method_26220(level,
						p.method_10093(f)).method_1105(class_2350.class_2351.field_11052) < 0.2;
				boolean back = level.method_8320(p.method_10093(f.method_10153()))
						.method_26220(level, p.method_10093(f.method_10153()))
						.method_1105(class_2350.class_2351.field_11052) < 0.2;
				if (!front || !back) {
					what = "door blocked by "
							+ net.minecraft.class_7923.field_41175.method_10221(
							level.method_8320(p.method_10093(front ? f.method_10153() : f))
									.method_26204()).method_12832();
				}
			} else if (s.method_26204() instanceof class_2244
					&& level.method_8320(p.method_10084()).method_26234(level, p.method_10084())) {
				// Both halves of a bed are class_2244 blocks and are tested separately, so one bed
				// can add two to this tally.
				what = "bed under a block";
			}
			if (what != null) {
				// count.merge tallies every problem, but positions are appended only while the
				// running total is at most 8. Example: with 10 problems, the first 8 positions are
				// listed and the counts still add up to 10.
				count.merge(what, 1, Integer::sum);
				if (count.values().stream().mapToInt(Integer::intValue).sum() <= 8) {
					where.append(" | ").append(what).append(" ").append(p.method_23854());
				}
			}
		}
		// The report is the TreeMap's own text, such as {bed under a block=2}, followed by the
		// listed positions. The result is the number of distinct kinds, not the number of blocks.
		String report = count.isEmpty() ? "nothing wrong" : count + where.toString();
		c.getSource().method_9226(() -> class_2561.method_43470(report), false);
		return count.size();
	}

	// --- /remains find <block> <x> <z> — where a block sits in the area ------------

	private static int find(CommandContext<class_2168> c,
			net.minecraft.class_2960 block, int x, int z) {
		class_3218 level = c.getSource().method_9225();
		// method_63535 turns the id into a block. The scan covers x±24 and z±24, from one above
		// method_31607 to one below method_31600.
		net.minecraft.class_2248 b =
				net.minecraft.class_7923.field_41175.method_63535(block);
		StringBuilder out = new StringBuilder();
		int n = 0;
		for (class_2338 p : class_2338.method_10094(
				x - 24, level.method_31607() + 1, z - 24, x + 24, level.method_31600() - 1, z + 24)) {
			class_2680 s = level.method_8320(p);
			// n++ sits after the match test, so n counts every matching block while only the first
			// 12 are written out. The message and the result use the full count. Example: 20
			// matches report 20 and list 12 positions.
			if (s.method_27852(b) && n++ < 12) {
				out.append(' ').append(p.method_23854());
				// When the block has the field_12481 property, its direction is appended. BLOCKED
				// is added when the neighbour on that side fails method_1110 on its shape.
				if (s.method_28498(net.minecraft.class_2741.field_12481)) {
					class_2350 d = s.method_11654(net.minecraft.class_2741.field_12481);
					class_2338 front = p.method_10093(d);
					boolean shut = !level.method_8320(front).method_26220(level, front).method_1110();
					out.append(' ').append(d.method_15434()).append(shut ? " BLOCKED" : "");
				}
				out.append(';');
			}
		}
		int k = n;
		c.getSource().method_9226(
				() -> class_2561.method_43470(k + " x " + block + ":" + out), false);
		return n;
	}

	// --- /remains joins <x> <z> — connecting blocks whose shape is stale, broken beds -

	private static int joins(CommandContext<class_2168> c, int x, int z) {
		// Counts two things over x±24 and z±24, from one above method_31607 to y 200. The first is
		// bed halves whose partner is wrong. The second is blocks of the three connecting kinds
		// whose stored state differs from what class_2248.method_9510 computes for them.
		class_3218 level = c.getSource().method_9225();
		int bad = 0, all = 0, beds = 0, badBeds = 0;
		StringBuilder where = new StringBuilder();
		for (class_2338 p : class_2338.method_10094(
				x - 24, level.method_31607() + 1, z - 24, x + 24, 200, z + 24)) {
			class_2680 s = level.method_8320(p);
			if (s.method_26204() instanceof class_2244) {
				// Each half must have the other half of the bed next to it.
				boolean foot = s.method_11654(class_2244.field_9967)
						== class_2742.field_12557;
				class_2350 f = s.method_11654(class_2244.field_11177);
				// A half whose field_9967 is class_2742.field_12557 looks one step along
				// field_11177, and the other half looks one step the opposite way. The half is
				// sound only if that neighbour is the same block with the other field_9967 value.
				// Each broken bed position is appended with no cap.
				class_2338 o = p.method_10093(foot ? f : f.method_10153());
				class_2680 other = level.method_8320(o);
				beds++;
				if (!other.method_27852(s.method_26204())
						|| other.method_11654(class_2244.field_9967)
								== s.method_11654(class_2244.field_9967)) {
					badBeds++;
					where.append(" BED ").append(p.method_23854());
				}
				continue;
			}
			if (!(s.method_26204() instanceof class_2310)
					&& !(s.method_26204() instanceof class_2544)
					&& !(s.method_26204() instanceof class_2510)) {
				continue;
			}
			all++;
			// The comparison uses != on the two states. bad counts every mismatch, but only the
			// first five add their position and full state text to where.
			if (net.minecraft.class_2248.method_9510(s, level, p) != s) {
				if (bad++ < 5) {
					where.append(' ').append(p.method_23854()).append(' ').append(s);
				}
			}
		}
		// The message reads bad of all not joined, then badBeds of beds bed halves broken, then
		// the positions. The result counts only unjoined blocks, not broken beds.
		int b = bad, a = all, bb = badBeds, bs = beds;
		c.getSource().method_9226(() -> class_2561.method_43470(b + " of " + a
				+ " not joined, " + bb + " of " + bs + " bed halves broken:" + where), false);
		return bad;
	}

    // --- /remains locate <what> — nearest structure, or nearest logged page / rich body -

    private static final String OPUS_PLACES = "opus";

    /** Everything locate can name: "page", "rich", and every structure in the remains
     *  and opus namespaces. */
    private static java.util.List<String> locatable(class_2168 src) {
        // Starts with the two SceneLog kinds, then adds the path of each structure id in the
        // remains or opus namespace, sorted. The namespace is dropped, so a path present in both
        // namespaces appears twice.
        java.util.List<String> out = new java.util.ArrayList<>(java.util.List.of("page", "rich"));
        src.method_30497().method_30530(net.minecraft.class_7924.field_41246)
                .method_10235().stream()
                .filter(k -> k.method_12836().equals("remains")
                        || k.method_12836().equals(OPUS_PLACES))
                .map(class_2960::method_12832)
                .sorted().forEach(out::add);
        return out;
    }

    /** A "cross_" name refers to the matching "crosses_" structure. */
    private static String structureName(String what) {
        // Example: "cross_a" becomes "crosses_a", because 6 is the length of "cross_". Any other
        // name passes through unchanged.
        return what.startsWith("cross_") ? "crosses_" + what.substring(6) : what;
    }

    /** The nearest structure of that name, searched with a radius of 100. */
    @Nullable
    private static class_2338 nearestStructure(class_2168 src, String what) {
        var reg = src.method_30497().method_30530(net.minecraft.class_7924.field_41246);
        // The remains namespace is tried first, so a name present in both namespaces resolves to
        // the remains structure. The search runs around the source's block position with 100 and
        // false, and the first part of its result is returned, or null when nothing is found.
        var holder = reg.method_10223(class_2960.method_60655("remains", structureName(what)));
        // Fall back to the opus namespace.
        if (holder.isEmpty()) holder = reg.method_10223(
                class_2960.method_60655(OPUS_PLACES, structureName(what)));
        if (holder.isEmpty()) return null;
        class_3218 level = src.method_9225();
        var found = level.method_14178().method_12129().method_12103(level,
                net.minecraft.class_6885.method_40246(holder.get()),
                class_2338.method_49638(src.method_9222()), 100, false);
        return found == null ? null : found.getFirst();
    }

    private static int locate(CommandContext<class_2168> c, String what) {
        class_2168 src = c.getSource();
        // dim is the dimension id as text. Each SceneLog entry's dim is compared against it, so
        // logged entries from other dimensions are ignored.
        String dim = src.method_9225().method_27983().method_29177().toString();
        class_243 at = src.method_9222();
        class_2338 where = null;
        // page and rich never search for structures. Any other name that matches no structure
        // falls through to the SceneLog search with that name as the kind.
        if (!what.equals("page") && !what.equals("rich")) {
            where = nearestStructure(src, what);
        }
        if (where != null) {
            // Load the chunk so its height map can be read, then aim at the surface.
            src.method_9225().method_22350(where);
            class_2338 top = src.method_9225().method_8598(
                    class_2902.class_2903.field_13203, where);
            if (src.method_9225().method_8597().comp_643()) {
                // Under a ceiling the surface is the roof: walk the column down from
                // y 100 to the first two free blocks standing on a solid one.
                for (int y = 100; y > src.method_9225().method_31607() + 30; y--) {
                    // The downward walk stops above method_31607 + 30. If no spot qualifies, top
                    // keeps the method_8598 value.
                    class_2338 p = new class_2338(where.method_10263(), y, where.method_10260());
                    if (src.method_9225().method_8320(p).method_26215()
                            && src.method_9225().method_8320(p.method_10084()).method_26215()
                            && src.method_9225().method_8320(p.method_10074()).method_51367()) {
                        top = p;
                        break;
                    }
                }
            }
            // The distance ignores height: the source's x and z are paired with top's y and
            // measured from method_24953 of top.
            return found(src, what, top,
                    net.minecraft.class_243.method_24953(top)
                            .method_1022(new net.minecraft.class_243(at.field_1352, top.method_10264(), at.field_1350)));
        }
        dev.jonas.remains.world.SceneLog.Entry best = null;
        double bestD = Double.MAX_VALUE;
        // Keeps the nearest matching entry by distance from the source's exact position. A kind
        // other than page or rich is matched only on dim and kind, with no block-entity check.
        for (dev.jonas.remains.world.SceneLog.Entry e :
                dev.jonas.remains.world.SceneLog.get(src.method_9211()).entries()) {
            // For "page" and "rich", a loaded corpse must still have its page, or still
            // be wealthy and unstripped; entries in unloaded chunks are taken as they are.
            if (e.dim().equals(dim) && e.kind().equals(what)
                    && (!(what.equals("page") || what.equals("rich"))
                        || !src.method_9225().method_8477(e.pos())
                        || src.method_9225().method_8321(e.pos())
                                instanceof dev.jonas.remains.CorpseBlockEntity b
                            && (what.equals("page") ? b.hasPage() : b.wealthy() && !b.stripped()))) {
                double d = net.minecraft.class_243.method_24953(e.pos()).method_1022(at);
                if (d < bestD) {
                    bestD = d;
                    best = e;
                }
            }
        }
        if (best == null) {
            src.method_9213(class_2561.method_43469("commands.remains.locate.none", what));
            return 0;
        }
        return found(src, what, best.pos(), bestD);
    }

    private static int found(class_2168 src, String what, class_2338 p, double bestD) {
        // The coordinates are clickable: a click runs /tp @s to one block above p, and hovering
        // shows the chat.coordinates.tooltip text. The distance is rounded, so 12.5 gives 13 and
        // 12.4 gives 12, and that number is both shown and returned.
        class_2561 coords = class_2564.method_10885(class_2561.method_43469("chat.coordinates",
                        p.method_10263(), p.method_10264(), p.method_10260()))
                .method_27694(s -> s.method_10977(class_124.field_1060)
                        .method_10958(new class_2558.class_10610(
                                "/tp @s " + p.method_10263() + " " + (p.method_10264() + 1)
                                        + " " + p.method_10260()))
                        .method_10949(new class_2568.class_10613(class_2561.method_43471("chat.coordinates.tooltip"))));
        int dist = (int) Math.round(bestD);
        src.method_9226(
                () -> class_2561.method_43469("commands.remains.locate.found", what, coords, dist), false);
        return dist;
    }

	// --- /remains nearby [radius] — corpses around the source, nearest first ------

	private static int nearby(CommandContext<class_2168> c, int radius) {
		// Collects corpse block entities within radius of the source's exact position and sorts
		// them nearest first. It reports the total, then describes at most 12 of them.
		class_2168 src = c.getSource();
		class_3218 level = src.method_9225();
		class_243 at = src.method_9222();
		java.util.List<dev.jonas.remains.CorpseBlockEntity> found = new java.util.ArrayList<>();
		// Walk only the loaded chunks the radius can touch, then only their block
		// entities, instead of sweeping every block in the area.
		int cx = (int) Math.floor(at.field_1352) >> 4, cz = (int) Math.floor(at.field_1350) >> 4;
		// r adds one chunk of margin. Radius 48 gives 48 >> 4 = 3, so r = 4 and a 9 by 9 grid of
		// chunks is read; radius 4 gives r = 1, a 3 by 3 grid.
		int r = (radius >> 4) + 1;
		for (int x = cx - r; x <= cx + r; x++) {
			for (int z = cz - r; z <= cz + r; z++) {
				// method_21730 can return null for a chunk, and such chunks are skipped, so bodies
				// in them are neither counted nor listed.
				net.minecraft.class_2818 chunk = level.method_14178().method_21730(x, z);
				if (chunk == null)
					continue;
				for (net.minecraft.class_2586 be : chunk.method_12214().values()) {
					// The chunk grid is square, but this test is a true distance from method_24953
					// of the block position. Entities in the grid corners beyond radius are
					// therefore dropped.
					if (be instanceof dev.jonas.remains.CorpseBlockEntity b
							&& net.minecraft.class_243.method_24953(b.method_11016()).method_1022(at) <= radius)
						found.add(b);
				}
			}
		}
		// The sort recomputes each distance. found.size() is reported in full even though at most
		// 12 lines follow.
		found.sort(java.util.Comparator.comparingDouble(
				b -> net.minecraft.class_243.method_24953(b.method_11016()).method_1022(at)));
		src.method_9226(() -> class_2561.method_43469("commands.remains.nearby", found.size(), radius), false);
		for (int i = 0; i < Math.min(12, found.size()); i++) {
			dev.jonas.remains.CorpseBlockEntity b = found.get(i);
			class_2680 st = b.method_11010();
			class_2338 p = b.method_11016();
			boolean book = b.hasPage();
			// Each line shows the name, or ? when it is empty. Next comes the creature type's name
			// when isMob, falling back to the raw mobKind text if method_5898 finds no type, or
			// else the race translation. Then come the stage and cause translations read from the
			// block state, the position, and the [page] and [rich] markers.
			class_2561 line = class_2561.method_43470((b.name().isEmpty() ? "?" : b.name()) + " - ")
					.method_10852(b.isMob()
							? net.minecraft.class_1299.method_5898(b.mobKind())
									.map(net.minecraft.class_1299::method_5897)
									.orElse(class_2561.method_43470(b.mobKind()))
							: class_2561.method_43471("race.remains." + b.person().race().method_15434()))
					.method_27693(", ")
					.method_10852(class_2561.method_43471(
							"gui.remains.stage." + st.method_11654(dev.jonas.remains.CorpseBlock.STAGE).method_15434()))
					.method_27693(", ")
					.method_10852(class_2561.method_43471(
							"gui.remains.cause." + st.method_11654(dev.jonas.remains.CorpseBlock.CAUSE).method_15434()))
					.method_27693(String.format(" @ %d %d %d", p.method_10263(), p.method_10264(), p.method_10260()))
					.method_27693(book ? " [page]" : "").method_27693(b.wealthy() ? " [rich]" : "");
			src.method_9226(() -> line, false);
		}
		return found.size();
	}

	/** Add the optional {@code outfit} argument (suggesting the world's outfit packs)
	 *  and wire {@code run} to both the bare branch and the branch with an outfit. */
	private static <T extends ArgumentBuilder<class_2168, T>> T withOutfit(T node,
			Run run) {
		// The node and its outfit child both call run with the same context. run tells the two
		// apart through optional(c, "outfit"), which yields null on the bare branch.
		node.executes(c -> run.go(c));
		node.then(arg("outfit", class_2232.method_9441(), OUTFITS).executes(c -> run.go(c)));
		return node;
	}

	private static RequiredArgumentBuilder<class_2168, ?> arg(String name,
			ArgumentType<?> type, SuggestionProvider<class_2168> suggest) {
		// Shorthand for an argument node that carries a suggestion provider.
		return class_2170.method_9244(name, type).suggests(suggest);
	}

	public static class_2960 id(CommandContext<class_2168> c, String name) {
		// Reads an argument parsed by class_2232.method_9441. It throws if name is not part of the
		// parsed command, so callers use it only on branches that include that argument.
		return class_2232.method_9443(c, name);
	}

	@org.jetbrains.annotations.Nullable
	private static class_2960 optional(CommandContext<class_2168> c, String name) {
		// Brigadier throws IllegalArgumentException when asked for an argument the parsed command
		// lacks. Catching it turns an absent outfit into null, and any other failure still
		// propagates.
		try {
			return class_2232.method_9443(c, name);
		} catch (IllegalArgumentException ignored) {
		}
		return null;
	}

    public static String word(CommandContext<class_2168> c, String name) {
		// Returns the word exactly as typed. Suggestions only propose values and do not restrict
		// input, so byName callers receive whatever text was entered.
		return StringArgumentType.getString(c, name);
	}

	/**
	 * withOutfit attaches this handler to both of its branches. go returns the command result and
	 * declares no checked exception.
	 */
	@FunctionalInterface
	private interface Run {
		int go(CommandContext<class_2168> c);
	}

	/** Which sweep {@link #row} lays out — one corpse per stage, per cause, or per
	 *  pose. */
    private enum Row {
        STAGES, CAUSES, POSES
    }

    /** Place one corpse with the given stage, cause and optional pose. */
    private static int place(CommandContext<class_2168> c, @org.jetbrains.annotations.Nullable class_2960 poseId) {
        // stage and cause come from the typed words; what an unknown word yields is up to each
        // byName.
        class_2168 src = c.getSource();
        class_3218 level = src.method_9225();
        CorpseStage stage = CorpseStage.byName(word(c, "stage"));
        CauseOfDeath cause = CauseOfDeath.byName(word(c, "cause"));
        class_2350 look = class_2350.method_10150(src.method_9210().field_1342);
        // A lone id after the cause is parsed as the outfit; one that names a pose and no outfit is the pose.
        class_2960 outfit = optional(c, "outfit");
        if (poseId == null && outfit != null && !Outfits.has(outfit)
                && registry(src).map(class_2378::method_10235).orElse(java.util.Set.of()).contains(outfit)) {
            poseId = outfit;
            outfit = null;
        }
        // Only a pose whose Poses.get mount is WALL makes the body wall-mounted; no pose at all
        // means FLOOR.
        Mount mount = poseId != null && Poses.get(level, poseId).mount() == Mount.WALL
                ? Mount.WALL : Mount.FLOOR;
        // 3 blocks out along the source's facing; a wall pose goes one block up.
        class_2338 p = class_2338.method_49638(src.method_9222()).method_10079(look, 3);
        if (mount == Mount.FLOOR) {
            p = down(level, p); // rest on the ground below
        } else {
            p = p.method_10084();
            class_2338 behind = p.method_10093(look); // give a wall pose something to hang on
            if (level.method_8320(behind).method_45474()) {
                level.method_8652(behind, class_2246.field_10037.method_9564(), 3);
            }
        }
        // The body faces look.method_10153(), back toward the source. When Corpses.place returns
        // false, the no_room error is sent and 0 is returned; any block already placed behind a
        // wall pose stays.
        if (!dev.jonas.remains.Corpses.place(level, p, look.method_10153(), stage, cause, mount, level.method_8409(),
                outfit)) {
            src.method_9213(class_2561.method_43471("commands.remains.no_room"));
            return 0;
        }
        // Apply the chosen pose, mark the body preserved and sync it.
        if (level.method_8321(p) instanceof dev.jonas.remains.CorpseBlockEntity be) {
            if (poseId != null) {
                // be.look applies the pose with 0 and the body's current person, so only the pose
                // changes.
                be.look(poseId, 0, be.person());
            }
            be.setPreserved(true);
            be.sync();
        }
        class_2338 at = p;
        src.method_9226(() -> class_2561.method_43469("commands.remains.laid", at.method_23854()), false);
        return 1;
    }

    // /remains mobstages <kind> [cause] — one body of the given creature per stage,
    // in a row across the source's facing.

    private static int mobStages(CommandContext<class_2168> c, CauseOfDeath cause) {
        class_2168 src = c.getSource();
        class_3218 level = src.method_9225();
        // Creates an entity of the named type only to save its data with Nbt.save; this method
        // does not add it to the level. An unknown id, or a type whose method_5883 gives null,
        // ends with an error.
        class_2960 kind = id(c, "kind");
        net.minecraft.class_1299<?> type =
                (net.minecraft.class_1299<?>) net.minecraft.class_7923.field_41177
                        .method_17966(kind).orElse(null);
        net.minecraft.class_1297 made = type == null ? null
                : type.method_5883(level, net.minecraft.class_3730.field_16462);
        if (made == null) {
            src.method_9213(class_2561.method_43470("no such creature: " + kind));
            return 0;
        }
        net.minecraft.class_2487 look = Nbt.save(made);
        // The UUID entry is removed before the data is given to the bodies, and each body receives
        // its own look.method_10553().
        look.method_10551("UUID");
        class_2350 dir = class_2350.method_10150(src.method_9210().field_1342);
        class_2350 across = dir.method_10170();
        class_2338 start = class_2338.method_49638(src.method_9222()).method_10079(dir, 4);
        int n = 0;
        for (CorpseStage stage : CorpseStage.values()) {
            // Centres the row on start with an offset of (n - length / 2) * 3 across. Example with
            // five stages: length / 2 = 2, giving offsets -6, -3, 0, 3, 6. n advances for every
            // stage, placed or not, so the result is the number of stages, not bodies laid.
            class_2338 p = down(level, start.method_10079(across, (n - CorpseStage.values().length / 2) * 3));
            n++;
            if (dev.jonas.remains.Corpses.place(level, p, dir.method_10153(), stage, cause,
                    Mount.FLOOR, level.method_8409(), null)
                    && level.method_8321(p) instanceof dev.jonas.remains.CorpseBlockEntity be) {
                be.setMob(kind.toString(), look.method_10553());
                be.setPreserved(true);
                be.sync();
            }
        }
        return n;
    }

    /**
     * Lays count bodies 3 blocks apart along across, starting 4 blocks ahead. Unlike mobStages,
     * the row is not centred and runs from start to one side. Example: six entries land at 0, 3,
     * 6, 9, 12 and 15 across.
     */
    private static int row(CommandContext<class_2168> c, Row what, @org.jetbrains.annotations.Nullable class_6862<CorpsePose> tag) {
        class_2168 src = c.getSource();
        class_3218 level = src.method_9225();
        class_243 at = src.method_9222();
        class_2350 look = class_2350.method_10150(src.method_9210().field_1342);
        class_2350 across = look.method_10170();
        class_2338 start = class_2338.method_49638(at).method_10079(look, 4);
        class_2960 outfit = optional(c, "outfit");
        // The pose sweep lays out whatever its tag holds — resolved per pose so a
        // wall pose lands against a wall.
        java.util.List<class_2960> poses = what == Row.POSES ? inTag(level, tag) : java.util.List.of();
        int count = switch (what) {
        case STAGES -> CorpseStage.values().length;
        case CAUSES -> CauseOfDeath.values().length;
        case POSES -> poses.size();
    };
        // count is 0 when the pose tag yields nothing, or when an enum is empty. The no_poses key
        // is sent in every such case.
        if (count == 0) {
            src.method_9213(class_2561.method_43471("commands.remains.no_poses"));
            return 0;
        }
        int laid = 0;
        for (int i = 0; i < count; i++) {
            // Each body varies in one dimension only. Stages take values()[i] with cause UNKNOWN,
            // causes take values()[i] at FRESH, and poses use FRESH and UNKNOWN with pose i.
            CorpseStage stage = what == Row.STAGES ? CorpseStage.values()[i] : CorpseStage.FRESH;
            CauseOfDeath cause = what == Row.CAUSES ? CauseOfDeath.values()[i] : CauseOfDeath.UNKNOWN;
            class_2960 poseId = what == Row.POSES ? poses.get(i) : null;
            Mount mount = poseId != null && Poses.get(level, poseId).mount() == Mount.WALL
                    ? Mount.WALL : Mount.FLOOR;
            class_2338 p = start.method_10079(across, i * 3);
            if (mount == Mount.FLOOR) {
                p = down(level, p);
            } else {
                p = p.method_10084();
                class_2338 behind = p.method_10093(look);
                if (level.method_8320(behind).method_45474()) {
                    level.method_8652(behind, class_2246.field_10037.method_9564(), 3);
                }
            }
            // laid counts only bodies that Corpses.place accepted, so a blocked spot leaves a gap
            // in the row instead of shifting later bodies.
            if (dev.jonas.remains.Corpses.place(level, p, look.method_10153(), stage, cause, mount,
                    level.method_8409(), outfit)) {
                if (level.method_8321(p) instanceof dev.jonas.remains.CorpseBlockEntity be) {
                    if (poseId != null) {
                        be.look(poseId, 0, be.person());
                    }
                    be.setPreserved(true);
                    be.sync();
                }
                laid++;
            }
        }
        int n = laid;
        src.method_9226(() -> class_2561.method_43469("commands.remains.laid_out", n), false);
        return laid;
    }

    /** Lay every variant of each present race (or only the given one) out on its back:
     *  variants side by side 2 blocks apart, one row per race, rows 4 blocks apart. */
    private static int people(CommandContext<class_2168> c, @org.jetbrains.annotations.Nullable Race only) {
        class_2168 src = c.getSource();
        class_3218 level = src.method_9225();
        class_2350 look = class_2350.method_10150(src.method_9210().field_1342);
        class_2350 across = look.method_10170();
        class_2338 start = class_2338.method_49638(src.method_9222()).method_10079(look, 4);
        class_2960 outfit = optional(c, "outfit");
        class_2960 onBack = class_2960.method_60655("remains", "on_back");
        int laid = 0;
        int row = 0;
        for (Race race : Race.present()) {
            if (only != null && race != only)
                continue;
            // Variant v sits v * 2 across, and each race row is row * 4 further along look, so
            // rows run away from the source. Example: variant 3 of the second laid race lands 6
            // across and 4 ahead of the first row. row advances only for races that pass the
            // filter, so a single race uses the first row.
            for (int v = 0; v < race.variants(); v++) {
                class_2338 p = down(level, start.method_10079(across, v * 2)
                        .method_10079(look, row * 4));
                if (dev.jonas.remains.Corpses.place(level, p, look.method_10153(),
                        CorpseStage.FRESH, CauseOfDeath.UNKNOWN, Mount.FLOOR, level.method_8409(), outfit)) {
                    if (level.method_8321(p) instanceof dev.jonas.remains.CorpseBlockEntity be) {
                        // Replaces whatever Corpses.place chose with the remains:on_back pose and
                        // a Person built for this race and variant.
                        be.look(onBack, 0, new Person(race, v));
                        be.setPreserved(true);
                        be.sync();
                    }
                    laid++;
                }
            }
            row++;
        }
        int n = laid;
        src.method_9226(() -> class_2561.method_43469("commands.remains.laid_out", n), false);
        return laid;
    }

    private static class_2338 down(class_3218 level, class_2338 p) {
        // Steps p down while p is above method_31607 and the block below satisfies method_26215.
        // The block at p itself is never examined, so p comes back unchanged when the block below
        // already fails that test.
        while (p.method_10264() > level.method_31607() && level.method_8320(p.method_10074()).method_26215()) {
            p = p.method_10074();
        }
        return p;
    }

    /** The poses in a tag, sorted for a stable row. Empty if the tag names nothing. */
    private static java.util.List<class_2960> inTag(class_3218 level, @org.jetbrains.annotations.Nullable class_6862<CorpsePose> tag) {
        // Returns an empty list for a null tag, a missing registry or an unknown tag, and skips
        // holders without a key from method_40230. Sorting with method_12833 keeps the row order
        // stable whatever order the tag yields.
        java.util.List<class_2960> out = new java.util.ArrayList<>();
        if (tag == null) {
            return out;
        }
        var reg = level.method_30349().method_46759(CorpsePose.REGISTRY);
        if (reg.isEmpty()) {
            return out;
        }
        var set = reg.get().method_46733(tag);
        if (set.isEmpty()) {
            return out;
        }
        for (var h : set.get()) {
            h.method_40230().map(class_5321::method_29177).ifPresent(out::add);
        }
        out.sort(class_2960::method_12833);
        return out;
    }
}
