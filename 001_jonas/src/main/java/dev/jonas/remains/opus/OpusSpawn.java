/*
 * Builds the Brigadier trees for the spawn, goto and help commands and runs each branch. Spawn
 * branches look up the target, loop up to the requested count, and place each entity at a fresh
 * position from ahead; other branches hand the work to Ambush, Roaming, Wanderer or PlaceMap.
 * Every branch funnels its count and message through done, which picks the reply channel from the
 * count and returns the count as the command result. goto and spawn map both walk PlaceMap.PLACES,
 * matching by name.
 */
package dev.jonas.remains.opus;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.living.Ambush;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.Roaming;
import dev.jonas.remains.opus.living.Roles;
import dev.jonas.remains.opus.living.Wanderer;
import dev.jonas.remains.opus.social.PlaceMap;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2338;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_7923;

/**
 * The spawn, goto and help commands: folk and beasts, a party sent off, the stagecraft
 * (caravan, ambush, the Wanderer, a map).
 */
final class OpusSpawn {
    private OpusSpawn() {}

    /** Entity ids in the opus or bestiary namespaces, apart from folk, that count as mobs. */
    private static List<class_2960> beasts() {
        // Takes every key of the registry, keeps the "opus" and "bestiary" namespaces, drops any
        // id whose path is "folk" and any that isMob rejects, and sorts so suggestions list in a
        // stable order.
        return class_7923.field_41177.method_10235().stream()
                .filter(id -> id.method_12836().equals("opus") || id.method_12836().equals("bestiary"))
                .filter(id -> !id.method_12832().equals("folk") && isMob(id))
                .sorted()
                .toList();
    }

    /** Any entity type outside the misc spawn group, plus brann. */
    private static boolean isMob(class_2960 id) {
        // The type is compared against one spawn group, class_1311.field_17715; an id whose path
        // is "brann" passes even when its type is in that group.
        class_1299<?> t = class_7923.field_41177.method_63535(id);
        return t.method_5891() != class_1311.field_17715 || id.method_12832().equals("brann");
    }

    /**
     * Brigadier enforces the count bounds before the handlers run: 1 to 32 for folk, 1 to 16 for
     * beasts, and leaving the count off runs with 1. Role and type suggestions are only hints; any
     * id can be typed and is checked in folk or beast.
     */
    static LiteralArgumentBuilder<class_2168> spawn() {
        return class_2170.<class_2168>method_9247("spawn")
                .then(class_2170.<class_2168>method_9247("folk")
                        .then(class_2170.<class_2960>method_9244("role", class_2232.method_9441())
                                .suggests((c, b) -> class_2172.method_9270(Roles.all().keySet(), b))
                                .executes(c -> folk(c, class_2232.method_9443(c, "role"), 1))
                                .then(class_2170.<Integer>method_9244("count", IntegerArgumentType.integer(1, 32))
                                        .executes(c -> folk(c, class_2232.method_9443(c, "role"),
                                                IntegerArgumentType.getInteger(c, "count"))))))
                .then(class_2170.<class_2168>method_9247("beast")
                        .then(class_2170.<class_2960>method_9244("type", class_2232.method_9441())
                                .suggests((c, b) -> class_2172.method_9270(beasts(), b))
                                .executes(c -> beast(c, class_2232.method_9443(c, "type"), 1))
                                .then(class_2170.<Integer>method_9244("count", IntegerArgumentType.integer(1, 16))
                                        .executes(c -> beast(c, class_2232.method_9443(c, "type"),
                                                IntegerArgumentType.getInteger(c, "count"))))))
                .then(class_2170.<class_2168>method_9247("party")
                        .then(class_2170.<String>method_9244("kind", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(Roaming.kinds(), b))
                                .executes(c -> {
                                    // The party sets off from the block holding the source's
                                    // position; the kind string goes to Roaming.send unchecked,
                                    // and the number it returns is both the reply and the command
                                    // result.
                                    int n = Roaming.send(c.getSource().method_9225(),
                                            class_2338.method_49638(c.getSource().method_9222()),
                                            StringArgumentType.getString(c, "kind"), null);
                                    return done(c, n, n + " set off");
                                })))
                .then(class_2170.<class_2168>method_9247("caravan").executes(c -> {
                    // A result of 0 selects the "no road" text, so done sends it down the second
                    // path.
                    int n = Ambush.caravan(c.getSource().method_9225(), c.getSource().method_9207(), null);
                    return done(c, n, n > 0 ? "a caravan of " + n + " coming down the road" : "no road near for a caravan");
                }))
                .then(class_2170.<class_2168>method_9247("ambush")
                        .executes(c -> ambush(c, true))
                        .then(class_2170.<class_2168>method_9247("natural").executes(c -> ambush(c, false))))
                .then(class_2170.<class_2168>method_9247("wanderer").executes(c -> wanderer(c, false))
                        .then(class_2170.<class_2168>method_9247("intro").executes(c -> wanderer(c, true))))
                .then(class_2170.<class_2168>method_9247("map")
                        .then(class_2170.<String>method_9244("place", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(PlaceMap.PLACES.stream()
                                        .map(PlaceMap.Place::name), b))
                                .executes(c -> map(c, StringArgumentType.getString(c, "place"))))
                        .then(class_2170.<class_2168>method_9247("all").executes(c -> map(c, "all"))));
    }

    /**
     * n above 0 goes to method_9226 with the flag true; 0 or less goes to method_9213. The
     * returned n becomes the command's result, so a handler that made nothing returns 0.
     */
    private static int done(CommandContext<class_2168> c, int n, String what) {
        if (n > 0) c.getSource().method_9226(() -> class_2561.method_43470(what), true);
        else c.getSource().method_9213(class_2561.method_43470(what));
        return n;
    }

    /**
     * Four blocks ahead of the source, jittered by spread, dropped to the surface unless the surface
     * lies more than three blocks above.
     */
    private static class_2338 ahead(CommandContext<class_2168> c, int spread) {
        // Each call draws new random numbers, so repeated calls in a spawn loop scatter entities
        // rather than stacking them.
        class_3218 level = c.getSource().method_9225();
        class_241 look = c.getSource().method_9210();
        // The offset is 4 blocks along the look yaw, -sin on one axis and cos on the other: yaw 0
        // gives (0, +4) and yaw 90 gives (-4, 0). Each axis then gets (random - 0.5) * spread, so
        // spread 4 jitters by up to 2 blocks either way; the vertical axis is not moved.
        double yaw = Math.toRadians(look.field_1342);
        class_243 at = c.getSource().method_9222()
                .method_1031(-Math.sin(yaw) * 4 + (level.field_9229.method_43058() - 0.5) * spread, 0,
                        Math.cos(yaw) * 4 + (level.field_9229.method_43058() - 0.5) * spread);
        class_2338 p = class_2338.method_49638(at);
        // g is the heightmap position above p's column. If g lies more than 3 above p, p is kept:
        // with p at 64 and g at 70, 70 > 67 keeps 64, while g at 66 gives 66. A g below p is
        // always taken, so a source in the air places on the ground.
        class_2338 g = level.method_8598(class_2902.class_2903.field_13203, p);
        return g.method_10264() > p.method_10264() + 3 ? p : g;
    }

    private static int folk(CommandContext<class_2168> c, class_2960 role, int count) {
        // An unknown role returns 0 before any spawn is tried.
        if (Roles.get(role) == null) return done(c, 0, "No such role: " + role);
        int made = 0;
        for (int i = 0; i < count; i++)
            if (FolkEggItem.spawn(c.getSource().method_9225(), ahead(c, 4), role) != null) made++;
        return done(c, made, made + " x " + role);
    }

    /** Any creature by entity id; the ones spawned are made persistent. */
    private static int beast(CommandContext<class_2168> c, class_2960 id, int count) {
        // The id is checked for presence first, so an unknown id replies with an error and returns
        // 0 instead of reaching method_63535.
        if (!class_7923.field_41177.method_10250(id))
            return done(c, 0, "No such creature: " + id);
        class_1299<?> type = class_7923.field_41177.method_63535(id);
        int made = 0;
        for (int i = 0; i < count; i++) {
            // Each attempt gets its own ahead position with spread 6, wider than the 4 used for
            // folk.
            class_1297 e = type.method_47821(c.getSource().method_9225(), ahead(c, 6),
                    class_3730.field_16462);
            // method_5971 is only called on class_1308 instances; a spawned entity of another kind
            // still counts but is left as it is.
            if (e instanceof class_1308 m) m.method_5971();
            if (e != null) made++;
        }
        return done(c, made, made + " x " + id);
    }

    private static int ambush(CommandContext<class_2168> c, boolean force) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        // spared is read before Ambush.ambush runs and is always false when force is set, so only
        // the "natural" branch can add "who let you by".
        boolean spared = Ambush.spared(p) && !force;
        int n = Ambush.ambush(c.getSource().method_9225(), p, null, force);
        return done(c, n, n + " bandits in wait" + (spared ? ", who let you by" : ""));
    }

    private static int wanderer(CommandContext<class_2168> c, boolean intro) throws CommandSyntaxException {
        // The result is always 1, whatever callNow does.
        Wanderer.callNow(c.getSource().method_9207(), intro);
        return done(c, 1, "the Wanderer is on his way");
    }

    private static int map(CommandContext<class_2168> c, String name) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        int n = 0;
        for (PlaceMap.Place place : PlaceMap.PLACES) {
            // "all" matches every place; any other name only matches places with that exact name.
            if (!name.equals("all") && !place.name().equals(name)) continue;
            class_1799 st = PlaceMap.of(place);
            // A fresh map stack is made for each match; when method_7394 returns false the same
            // stack goes to method_7328 instead.
            if (!p.method_31548().method_7394(st)) p.method_7328(st, false);
            // n counts matched places, not stacks stored, so an unknown name leaves n at 0 and
            // selects the "No such place" text.
            n++;
        }
        return done(c, n, n > 0 ? n + " map(s)" : "No such place: " + name);
    }

    /** Teleports the player to the surface at a named place. */
    static LiteralArgumentBuilder<class_2168> go() {
        return class_2170.<class_2168>method_9247("goto")
                .then(class_2170.<String>method_9244("place", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9264(PlaceMap.PLACES.stream()
                                .map(PlaceMap.Place::name), b))
                        .executes(c -> {
                    class_3222 p = c.getSource().method_9207();
                    String name = StringArgumentType.getString(c, "place");
                    // The first place with a matching name wins; the loop returns from inside, so
                    // later places are never looked at.
                    for (PlaceMap.Place place : PlaceMap.PLACES) {
                        if (!place.name().equals(name)) continue;
                        // The place's dimension is resolved on the server; a null level ends with
                        // a 0 result naming the dimension id.
                        class_3218 level = c.getSource().method_9211().method_3847(place.dim());
                        if (level == null)
                            return done(c, 0, "no such world: " + place.dim().method_29177());
                        // PlaceMap.where gets the player's current block position, and a null
                        // result ends the command with 0.
                        class_2338 at = PlaceMap.where(level, place, p.method_24515());
                        if (at == null) return done(c, 0, "nowhere to be found: " + name);
                        level.method_22350(at);
                        // The heightmap lookup at at gives the landing block, and the teleport
                        // adds 0.5 on the two horizontal axes to land at the block centre while
                        // keeping the player's two rotation values.
                        class_2338 g = level.method_8598(class_2902.class_2903.field_13203, at);
                        V11.teleport(p, level, g.method_10263() + 0.5, g.method_10264(), g.method_10260() + 0.5,
                                p.method_36454(), p.method_36455());
                        return done(c, 1, name + " at " + g.method_23854());
                    }
                    // Reached only when no place name matched.
                    return done(c, 0, "No such place: " + name);
                }));
    }

    /** Sends one help line per entry of {@link #HELP}. */
    static LiteralArgumentBuilder<class_2168> help() {
        // HELP is read when the command runs, not when the tree is built, so its later declaration
        // in the class causes no static-order problem. Each entry becomes one translated line
        // under the key "opus.help." plus the entry, and the command result is HELP.size(), 19
        // with the list as it stands.
        return class_2170.<class_2168>method_9247("help").executes(c -> {
            for (String k : HELP) c.getSource().method_9226(
                    () -> class_2561.method_43471("opus.help." + k), false);
            return HELP.size();
        });
    }

    /** One help line per entry, lang keys {@code opus.help.<name>}. */
    static final List<String> HELP = List.of(
            "head", "spawn_folk", "spawn_beast", "spawn_party",
            "spawn_caravan", "spawn_ambush", "spawn_wanderer", "spawn_map",
            "goto", "captive", "palace", "rep", "quest", "talk",
            "chronicle", "kin", "favour", "bosstest", "atlas");
}
