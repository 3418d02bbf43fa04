/*
 * Registers two command trees on the RegisterCommandsEvent's dispatcher: a /titles tree open to
 * every player for listing and wearing earned titles, and an /opus tree gated by V11.perm at level
 * 2 whose branches call straight into the game systems to spawn folk, teleport, force boss moves,
 * spells, quests and dialogue, and rewrite reputation or persisted favour data. Most branches read
 * the source's level, position, entity or player from the CommandContext, act once, and answer
 * with a feedback line. On success they return 1 or a count; on failure they send an error and
 * return 0. The shared helpers pick their target by squared distance inside a box around the
 * source, and around and free place spawned folk on open ground. The class keeps no state of its
 * own; it writes into shared statics such as BossFight.test and Favour.DEBUG and into player data
 * through Attach and Persist.
 */
package dev.jonas.remains.opus;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.event.RegisterCommandsEvent;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsCommands;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.boss.BossFight;
import dev.jonas.remains.opus.boss.Move;
import dev.jonas.remains.opus.chronicle.Atlas;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.kin.Kin;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Ambush;
import dev.jonas.remains.opus.living.CastGoal;
import dev.jonas.remains.opus.living.Escort;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Favour;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.Roaming;
import dev.jonas.remains.opus.living.Roles;
import dev.jonas.remains.opus.living.Speech;
import dev.jonas.remains.opus.living.Spell;
import dev.jonas.remains.opus.living.Succession;
import dev.jonas.remains.opus.living.Uniques;
import dev.jonas.remains.opus.living.Wanderer;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Personality;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.QuestGen;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.social.Talker;
import dev.jonas.remains.opus.social.Texts;
import dev.jonas.remains.opus.social.Titles;
import dev.jonas.remains.opus.social.Trades;
import dev.jonas.remains.opus.world.GreatHall;
import dev.jonas.remains.opus.world.Routes;
import dev.jonas.remains.opus.world.grand.NearSpawn;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2257;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4135;
import net.minecraft.class_7923;

/** Admin and debug commands under /opus, which needs permission level 2, and the player's own /titles.
 *
 *  /titles                     list titles
 *  /titles wear <id>|none      wear one, or take it off
 *  /opus note                  send a sample favour note
 *  /opus road                  nearest road and trading post
 *  /opus escort join|raid|arrive  try the caravan escort
 *  /opus succession            settle the seats now
 *  /opus folk <role> [n]       spawn n folk of a role around you
 *  /opus party <kind>          send a roaming party off
 *  /opus kin choose|rite|home|<race> [look] [parts]
 *  /opus wizard [intro]        make the Wanderer call at once
 *  /opus why                   debug state of the nearest folk
 *  /opus captive               build a cell in front of you with a captive
 *  /opus battle <a> <b> [n]    two sides, face to face
 *  /opus folkanim <what>       act out for all folk nearby
 *  /opus turntable             send the turntable packet
 *  /opus pastime <kind>        force a pastime on folk nearby
 *  /opus chronicle [section]   open your chronicle
 *  /opus rep <faction> <value> direct standing change
 *  /opus bosstest              toggle boss test mode
 *  /opus arrows <n>            set the arrow count
 *  /opus bossmove <move>       force a boss move, or phaseN
 *  /opus cast <spell>          the nearest folk casts */
public final class OpusCommands {
    /**
     * Everything here is static, so the class is never instantiated.
     */
    private OpusCommands() {}

    /** Reads a resource location argument. */
    private static class_2960 id(CommandContext<class_2168> c, String arg) {
        // Every role and id argument in this class is read through this one wrapper, so they all
        // parse the same way.
        return RemainsCommands.id(c, arg);
    }

    /**
     * Called with the registration event and registers both trees on its dispatcher. An optional
     * trailing argument is built as a nested .then whose own .executes reads every earlier
     * argument again, as count does under folk and battle.
     */
    public static void register(RegisterCommandsEvent e) {
        // /titles carries no requires clause, so unlike /opus it needs no permission level.
        e.getDispatcher().register(class_2170.method_9247("titles")
                .executes(c -> { class_3222 p = c.getSource().method_9207();
                    // Each line Titles.list returns is sent to the executing player as its own
                    // message.
                    for (class_2561 line : Titles.list(p)) V11.tell(p, line); return 1; })
                .then(class_2170.method_9247("wear").then(class_2170.method_9244("title", StringArgumentType.word())
                        .suggests((c, b) -> { class_1297 ent = c.getSource().method_9228();
                            // Suggestions are offered only when the source entity is a player: the
                            // word none first, then every key in that player's earned set. Any
                            // other source gets an empty suggestion list.
                            if (ent instanceof class_3222 pl) { b.suggest("none"); for (String k : Titles.of(pl).earned) b.suggest(k); } return b.buildFuture(); })
                        .executes(c -> { class_3222 p = c.getSource().method_9207();
                            String k = StringArgumentType.getString(c, "title");
                            // The word none becomes the empty string, which is what Titles.wear
                            // receives to take a title off; any other word is passed through as a
                            // title key.
                            boolean ok = Titles.wear(p, k.equals("none") ? "" : k);
                            // The message key follows from ok and the word: a successful none
                            // gives taken_off, any other success gives now_worn, and a failure
                            // gives not_earned. Only a successful wear of a real title shows
                            // Titles.styled; every other case echoes the typed word as literal
                            // text.
                            V11.tell(p, class_2561.method_43469(ok ? (k.equals("none") ? "title.opus.taken_off" : "title.opus.now_worn") : "title.opus.not_earned",
                                    ok && !k.equals("none") ? Titles.styled(Titles.get(k)) : class_2561.method_43470(k)));
                            // The result is 1 only when Titles.wear accepted the change.
                            return ok ? 1 : 0; }))));
        // The requirement sits on the root literal, so it guards every /opus branch below,
        // including the three OpusSpawn subtrees.
        e.getDispatcher().register(class_2170.method_9247("opus").requires(s -> V11.perm(s, 2))
                .then(OpusSpawn.spawn())
                .then(OpusSpawn.help())
                .then(OpusSpawn.go())
                .then(class_2170.method_9247("note").executes(c -> {
                    // Sends a sample note to the executing player, built from the cursed favour
                    // text key and coloured with class_124.field_1064.
                    OpusNetwork.Note.send(c.getSource().method_9207(),
                            Texts.word("msg.favour.cursed.0").method_27692(class_124.field_1064));
                    return 1; }))
                .then(class_2170.method_9247("road").executes(c -> {
                    class_3218 lvl = c.getSource().method_9225();
                    class_2338 at = class_2338.method_49638(c.getSource().method_9222());
                    // The road search reaches 256 around the source block and yields an x, y, z
                    // triple or null. The trading_post search reaches 16, and only a found post
                    // gets its own road search, reaching 128.
                    double[] r = Routes.nearest(lvl, at, 256, 0);
                    class_2338 post = Routes.nearestPlace(lvl, at, "trading_post", 16);
                    double[] rp = post == null ? null : Routes.nearest(lvl, post, 128, 0);
                    // Coordinates are cast to int for display, and the road at the post shows only
                    // x and z. A null post prints as null through string concatenation.
                    String msg = "road " + (r == null ? "none" : (int) r[0] + "," + (int) r[1] + "," + (int) r[2])
                            + " post " + post + " road at post "
                            + (rp == null ? "none" : (int) rp[0] + "," + (int) rp[2]);
                    // The same text goes to the server log and to the source, so it can be read
                    // back after running from the console.
                    RemainsMod.LOG.info(msg);
                    c.getSource().method_9226(() -> class_2561.method_43470(msg), false);
                    return 1; }))
                .then(class_2170.method_9247("escort")
                        .then(class_2170.method_9247("join").executes(c -> escort(c, 0)))
                        .then(class_2170.method_9247("raid").executes(c -> escort(c, 1)))
                        .then(class_2170.method_9247("arrive").executes(c -> escort(c, 2))))
                .then(class_2170.method_9247("succession").executes(c -> {
                    // Succession.hurry returns how many seats it filled; that count is both shown
                    // and returned.
                    int n = Succession.hurry(c.getSource().method_9211());
                    c.getSource().method_9226(() -> class_2561.method_43470(n + " seat(s) taken"), false);
                    return n; }))
                .then(class_2170.method_9247("folk")
                        .then(class_2170.method_9244("role", class_2232.method_9441())
                                .suggests((c, b) -> class_2172.method_9270(Roles.all().keySet(), b))
                                .executes(c -> folk(c, id(c, "role"), 1))
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 32))
                                        .executes(c -> folk(c, id(c, "role"), IntegerArgumentType.getInteger(c, "count"))))))
                .then(class_2170.method_9247("party")
                        .then(class_2170.method_9244("kind", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(Roaming.kinds(), b))
                                .executes(c -> { int n = Roaming.send(c.getSource().method_9225(),
                                        class_2338.method_49638(c.getSource().method_9222()), StringArgumentType.getString(c, "kind"), null);
                                    // Passes true as the second argument of method_9226, as folk
                                    // and battle do, where most other branches pass false.
                                    c.getSource().method_9226(() -> class_2561.method_43470(n + " set off"), true);
                                    return n; })))
                .then(class_2170.method_9247("bosstest").executes(c -> {
                    // Flips the static flag shared through BossFight, so the mode holds across the
                    // whole server until the command is run again.
                    BossFight.test = !BossFight.test;
                    boolean on = BossFight.test;
                    // Uniques.forget runs on the level only when the flag turns on, never when it
                    // turns off.
                    if (on) Uniques.forget(c.getSource().method_9225());
                    c.getSource().method_9226(() -> class_2561.method_43470("boss test mode " + (on ? "on" : "off")), false);
                    return 1; }))
                .then(class_2170.method_9247("folkanim")
                        .then(class_2170.method_9244("what", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(List.of(
                                        "stance", "calm", "swing", "hurt", "sit", "hire", "home"), b))
                                // everyone near you, not just the nearest
                                .executes(c -> folkAnim(c, StringArgumentType.getString(c, "what")))))
                .then(class_2170.method_9247("arrows")
                        .then(class_2170.method_9244("n", IntegerArgumentType.integer(0, 30))
                                .executes(c -> {
                                    class_3222 who = c.getSource().method_9207();
                                    // The count is set through method_6097 and read back through
                                    // method_6022 for the reply, so the message shows the value
                                    // actually stored.
                                    who.method_6097(IntegerArgumentType.getInteger(c, "n"));
                                    c.getSource().method_9226(() -> class_2561.method_43470("arrows " + who.method_6022()), false);
                                    return 1;
                                })))
                .then(class_2170.method_9247("turntable").executes(c -> {
                    // Sends a fresh Kins.Turntable packet to the executing player only.
                    PacketDistributor.sendToPlayer(c.getSource().method_9207(), new Kins.Turntable());
                    return 1; }))
                .then(class_2170.method_9247("pastime")
                        .then(class_2170.method_9244("kind", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(
                                        List.of("drill", "spar", "archery", "eat", "sharpen", "meditate", "juggle"), b))
                                .executes(c -> {
                                    // none sits at index 0, so the suggested words map to 1
                                    // through 7; for example spar gives 2. A word not in the list
                                    // gives -1.
                                    int k = List.of("none", "drill", "spar", "archery",
                                            "eat", "sharpen", "meditate", "juggle").indexOf(StringArgumentType.getString(c, "kind"));
                                    // Takes every living folk in a box of sizes 32, 16 and 32
                                    // built around the source position by method_30048.
                                    List<Folk> near = c.getSource().method_9225().method_8390(Folk.class,
                                            class_238.method_30048(c.getSource().method_9222(), 32.0, 16.0, 32.0), f -> f.method_5805());
                                    for (Folk f : near) {
                                        // no home: give one where it stands first
                                        if (f.home() == null) f.setHome(f.method_24515(), 12);
                                        // Math.max turns both none (0) and an unknown word (-1)
                                        // into 1, the first pastime in the list.
                                        f.forcePastime = Math.max(1, k);
                                    }
                                    // The reply prints the raw index k, so an unknown word shows
                                    // as -1 even though the folk got 1.
                                    c.getSource().method_9226(() -> class_2561.method_43470(near.size() + " to " + k), false);
                                    // Returns the number of folk changed, which is 0 when nobody
                                    // stands in the box.
                                    return near.size();
                                })))
                .then(class_2170.method_9247("kin")
                        .then(class_2170.method_9247("choose").executes(c -> {
                            // Runs Kins.reset on the executing player and always returns 1.
                            Kins.reset(c.getSource().method_9207());
                            return 1; }))
                        .then(class_2170.method_9247("rite").executes(c -> {
                            class_3222 p = c.getSource().method_9207();
                            // Kin.home maps the player's race to a faction. A null faction ends
                            // the command with 0 and no message.
                            Faction home = Kin.home(Kins.race(p));
                            if (home == null) return 0;
                            // The rite is held at the player's current block position.
                            Kins.rite(p, home, p.method_24515());
                            return 1;
                        }))
                        .then(class_2170.method_9247("home").executes(c -> {
                            class_3222 p = c.getSource().method_9207();
                            // A null target means the player has no first errand, and that case is
                            // reported as an error.
                            class_2338 to = Kins.homeTarget(p);
                            if (to == null) {
                                c.getSource().method_9213(class_2561.method_43470("no first errand"));
                                return 0;
                            }
                            // load the chunk first so the heightmap is real
                            p.method_51469().method_8497(to.method_10263() >> 4, to.method_10260() >> 4);
                            // The heightmap lookup keeps only the x and z of to and supplies its
                            // own y.
                            class_2338 top = p.method_51469().method_8598(
                                    class_2902.class_2903.field_13203, to);
                            // Lands one block above that height, centred on the block by the 0.5
                            // offsets on x and z.
                            p.method_5859(top.method_10263() + 0.5, top.method_10264() + 1, top.method_10260() + 0.5);
                            c.getSource().method_9226(() -> class_2561.method_43470(
                                    "home errand at " + to.method_23854()), false);
                            return 1;
                        }))
                        .then(class_2170.method_9244("race", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(
                                        Arrays.stream(Kin.PLAYABLE).map(Race::method_15434), b))
                                .executes(c -> kin(c, 0))
                                .then(class_2170.method_9244("look", IntegerArgumentType.integer(0))
                                        .executes(c -> kin(c, IntegerArgumentType.getInteger(c, "look")))
                                        .then(class_2170.method_9244("parts", StringArgumentType.word())
                                                .executes(c -> kin(c, IntegerArgumentType.getInteger(c, "look")))))))
                .then(class_2170.method_9247("wizard").executes(c -> {
                    // Passing false makes the plain call and passing true, under intro, makes the
                    // second-meeting call; both go to the executing player.
                    Wanderer.callNow(c.getSource().method_9207(), false);
                    c.getSource().method_9226(() -> class_2561.method_43470("the Wanderer is on his way"), false);
                    return 1; })
                        .then(class_2170.method_9247("intro").executes(c -> {
                            Wanderer.callNow(c.getSource().method_9207(), true);
                            c.getSource().method_9226(() -> class_2561.method_43470("the Wanderer is on his way, to meet you again"), false);
                            return 1; })))
                .then(class_2170.method_9247("why").executes(c -> {
                    // Only folk within 16 of the source count. When none is there, the command
                    // ends with 0 and no message.
                    Folk f = nearestFolk(c);
                    if (f == null) return 0;
                    String st = f.debugState();
                    // The state string is logged together with the folk's name and also echoed to
                    // the source.
                    RemainsMod.LOG.info("why {}: {}", f.method_5477().getString(), st);
                    c.getSource().method_9226(() -> class_2561.method_43470(st), false);
                    return 1; }))
                .then(class_2170.method_9247("captive").executes(c -> {
                    class_3218 level = c.getSource().method_9225();
                    // method_5735 gives the direction the player faces, and the cell centre is
                    // placed 3 blocks that way from the source block.
                    class_2350 d = c.getSource().method_9207().method_5735();
                    class_2338 at = class_2338.method_49638(c.getSource().method_9222()).method_10079(d, 3);
                    // Covers a 3 by 3 footprint around at: layer -1 is the floor, layers 0 and 1
                    // are the walls, and layer 2 is the roof.
                    for (int i = -1; i <= 1; i++)
                        for (int j = -1; j <= 1; j++) {
                            level.method_8501(at.method_10069(i, -1, j), class_2246.field_9975.method_9564());
                            // At layers 0 and 1, the centre column gets class_2246.field_10124
                            // while its eight neighbours get field_10576.
                            for (int h = 0; h <= 1; h++)
                                level.method_8501(at.method_10069(i, h, j),
                                        i == 0 && j == 0 ? class_2246.field_10124.method_9564() : class_2246.field_10576.method_9564());
                            level.method_8501(at.method_10069(i, 2, j), class_2246.field_10071.method_9564());
                        }
                    // The cell is finished before GreatHall.captive runs at its centre.
                    GreatHall.captive(level, at);
                    c.getSource().method_9226(() -> class_2561.method_43470("a captive at " + at.method_23854()), false);
                    return 1; }))
                .then(class_2170.method_9247("palace")
                        .then(class_2170.method_9244("where", StringArgumentType.word())
                                .executes(c -> GreatHall.visit(c.getSource(), StringArgumentType.getString(c, "where")))))
                .then(class_2170.method_9247("seat")
                        .then(class_2170.method_9244("set", class_2232.method_9441()).executes(c -> {
                            // NearSpawn.where is asked about the id argument named set. An empty
                            // Optional is reported as not one of a kind, and the command still
                            // returns 1.
                            Optional<class_2338> at = NearSpawn.where(c.getSource().method_9225(), class_2232.method_9443(c, "set"));
                            c.getSource().method_9226(() -> class_2561.method_43470(at.map(p -> "at " + p.method_23854()).orElse("not one of a kind")), false);
                            return 1; })))
                .then(class_2170.method_9247("atlas").executes(c -> {
                    class_3222 p = c.getSource().method_9207();
                    // Prints the debug text of the player's atlas for the key Atlas.mapKey derives
                    // for that player.
                    String d = Atlas.of(p).debug(Atlas.mapKey(p));
                    c.getSource().method_9226(() -> class_2561.method_43470("atlas: " + d), false);
                    return 1; }))
                .then(class_2170.method_9247("bossmove")
                        .then(class_2170.method_9244("move", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(Arrays.stream(Move.values())
                                        .map(m -> m.name().toLowerCase(Locale.ROOT)), b))
                                .executes(c -> bossMove(c, StringArgumentType.getString(c, "move")))))
                .then(class_2170.method_9247("battle")
                        .then(class_2170.method_9244("a", class_2232.method_9441())
                                .suggests((c, b) -> class_2172.method_9270(Roles.all().keySet(), b))
                                .then(class_2170.method_9244("b", class_2232.method_9441())
                                        .suggests((c, b) -> class_2172.method_9270(Roles.all().keySet(), b))
                                        .executes(c -> battle(c, id(c, "a"), id(c, "b"), 4))
                                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 16))
                                                .executes(c -> battle(c, id(c, "a"), id(c, "b"),
                                                        IntegerArgumentType.getInteger(c, "count")))))))
                .then(class_2170.method_9247("cast")
                        .then(class_2170.method_9244("spell", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(Arrays.stream(Spell.values())
                                        .map(Spell::method_15434), b))
                                .executes(c -> cast(c, StringArgumentType.getString(c, "spell")))))
                .then(class_2170.method_9247("say")
                        .then(class_2170.method_9244("topic", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(List.of(
                                        "greet", "chatter", "reply", "battle", "threat", "hurt", "flee",
                                        "victory", "night", "who", "news", "bye"), b))
                                .executes(c -> say(c, StringArgumentType.getString(c, "topic"), "none"))
                                .then(class_2170.method_9244("gesture", StringArgumentType.word())
                                        .suggests((c, b) -> class_2172.method_9264(Arrays.stream(Speech.Gesture.values())
                                                .map(g -> g.name().toLowerCase(Locale.ROOT)), b))
                                        .executes(c -> say(c, StringArgumentType.getString(c, "topic"),
                                                StringArgumentType.getString(c, "gesture"))))))
                .then(class_2170.method_9247("quest")
                        .then(class_2170.method_9244("kind", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(Arrays.stream(Quest.Type.values())
                                        .map(t -> t.name().toLowerCase(Locale.ROOT)), b))
                                .executes(c -> {
                                    class_3222 p = c.getSource().method_9207();
                                    // The quest-giver is the folk nearest the source within 16;
                                    // with none nearby, the command returns 0 silently.
                                    Folk f = nearestFolk(c);
                                    if (f == null) return 0;
                                    // Quest.Type.valueOf throws IllegalArgumentException for a
                                    // word that names no constant, after upper-casing with the
                                    // root locale.
                                    Quest.Type t = Quest.Type.valueOf(StringArgumentType.getString(c, "kind")
                                            .toUpperCase(Locale.ROOT));
                                    // log the failure before rethrowing it
                                    Quest q;
                                    // Any runtime failure inside QuestGen.forced is logged with
                                    // the quest type and its stack trace, then rethrown unchanged.
                                    try { q = QuestGen.forced(p.method_51469(), f, t); }
                                    catch (RuntimeException ex) { RemainsMod.LOG.error("quest {} failed", t, ex); throw ex; }
                                    // A null quest means the generator found no fit at this place.
                                    // It is logged at info level, reported to the source, and
                                    // returned as 0.
                                    if (q == null) { RemainsMod.LOG.info("quest {}: does not fit here", t);
                                        c.getSource().method_9213(class_2561.method_43470("That kind of task does not fit here")); return 0; }
                                    // The quest is appended to the player's Standing, and the
                                    // Standing is then written back with Attach.set, the same
                                    // pattern rep uses below.
                                    Standing s = Social.of(p);
                                    s.quests.add(q);
                                    Attach.set(p, Social.STANDING, s);
                                    // The pitch is shaped by the quest-giver's Personality. The
                                    // target position, when the quest has one, is shown to the
                                    // source as well.
                                    V11.tell(p, Texts.pitch(p.method_51469(), q, Personality.of(f)));
                                    if (q.target != null) c.getSource().method_9226(
                                            () -> class_2561.method_43470("target " + q.target.method_23854()), false);
                                    return 1;
                                })))
                .then(class_2170.method_9247("questgo").executes(c -> {
                    class_3222 p = c.getSource().method_9207();
                    Standing s = Social.of(p);
                    if (s.quests.isEmpty()) return 0;
                    // Uses the newest quest, the last in the list. Stage 1 or a missing target
                    // sends the player to the quest's home; any other stage sends them to the
                    // target.
                    Quest q = s.quests.get(s.quests.size() - 1);
                    class_2338 at = q.stage == 1 || q.target == null ? q.home : q.target;
                    // The player is placed at y 200 over the centre of that column.
                    p.method_5859(at.method_10263() + 0.5, 200.0, at.method_10260() + 0.5); return 1; }))
                .then(class_2170.method_9247("questhome").executes(c -> {
                    class_3222 p = c.getSource().method_9207();
                    Standing s = Social.of(p);
                    if (s.quests.isEmpty()) return 0;
                    class_2338 at = s.quests.get(s.quests.size() - 1).home;
                    // Folk within 48 whose hiredBy equals the player's UUID are moved as well,
                    // landing one block further along x than the player.
                    for (Folk f : p.method_51469().method_8390(Folk.class, p.method_5829().method_1014(48.0),
                            f -> p.method_5667().equals(f.hiredBy())))
                        f.method_5859(at.method_10263() + 1.5, 200.0, at.method_10260() + 0.5);
                    p.method_5859(at.method_10263() + 0.5, 200.0, at.method_10260() + 0.5);
                    c.getSource().method_9226(() -> class_2561.method_43470("home " + at.method_23854()), false);
                    return 1; }))
                .then(class_2170.method_9247("offers").executes(c -> {
                    class_3222 p = c.getSource().method_9207();
                    Folk f = nearestFolk(c);
                    if (f == null) return 0;
                    // Each offer is logged as its first cost, an optional second cost and its
                    // result, each as a count and a registry id. An empty second cost is left out
                    // of the line.
                    class_1916 offers = Trades.offers(f, p);
                    for (class_1914 o : offers)
                        RemainsMod.LOG.info("OFFER {}: {} {}{} -> {} {}", f.role(),
                                o.method_19272().method_7947(), class_7923.field_41178.method_10221(o.method_19272().method_7909()),
                                o.method_8247().method_7960() ? "" : (" + " + o.method_8247().method_7947() + " " + class_7923.field_41178.method_10221(o.method_8247().method_7909())),
                                o.method_8250().method_7947(), class_7923.field_41178.method_10221(o.method_8250().method_7909()));
                    // The reply and the command result both give the number of offers.
                    c.getSource().method_9226(() -> class_2561.method_43470(offers.size() + " offers"), false);
                    return offers.size(); }))
                .then(class_2170.method_9247("chronicle").executes(c -> chronicle(c, ""))
                        .then(class_2170.method_9244("section", StringArgumentType.string())
                                .executes(c -> chronicle(c, StringArgumentType.getString(c, "section")))))
                .then(class_2170.method_9247("rep")
                        .then(class_2170.method_9244("side", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(Arrays.stream(Faction.values())
                                        .map(Faction::method_15434), b))
                                .then(class_2170.method_9244("value", IntegerArgumentType.integer(-100, 100))
                                        .executes(c -> {
                                            class_3222 p = c.getSource().method_9207();
                                            // Texts.faction resolves the typed name. A null result
                                            // ends with 0 and changes nothing.
                                            Faction f = Texts.faction(StringArgumentType.getString(c, "side"));
                                            if (f == null) return 0;
                                            Standing s = Social.of(p);
                                            // The argument type limits the value to the range -100
                                            // through 100.
                                            s.setRep(f, IntegerArgumentType.getInteger(c, "value"));
                                            // The Standing is written back before Social.step
                                            // runs, so the step sees the new value.
                                            Attach.set(p, Social.STANDING, s);
                                            // re-run the promotion check
                                            Social.step(p, s);
                                            return 1;
                                        }))))
                .then(class_2170.method_9247("talkany").executes(c -> talkAny(c, -2))
                        .then(class_2170.method_9244("choice", IntegerArgumentType.integer(-1, 400))
                                .executes(c -> talkAny(c, IntegerArgumentType.getInteger(c, "choice")))))
                .then(class_2170.method_9247("findblock")
                        .then(class_2170.method_9244("block", class_2257.method_9653(e.getBuildContext()))
                                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 128))
                                        .executes(c -> findBlock(c, class_2257
                                                .method_9655(c, "block").method_9494().method_26204(), IntegerArgumentType.getInteger(c, "radius"), false))
                                        .then(class_2170.method_9247("go")
                                                .executes(c -> findBlock(c, class_2257
                                                        .method_9655(c, "block").method_9494().method_26204(), IntegerArgumentType.getInteger(c, "radius"), true))))))
                .then(class_2170.method_9247("skarrnmap").executes(c -> {
                    // trace the clearing search from here
                    Favour.DEBUG = new StringBuilder();
                    // Favour.DEBUG is set to a fresh buffer just before the clearing search, then
                    // read and set back to null right after it.
                    class_2338 at = Favour.clearing(c.getSource().method_9225(), class_2338.method_49638(c.getSource().method_9222()));
                    String trace = Favour.DEBUG.toString(); Favour.DEBUG = null;
                    // The reply keeps at most the first 600 characters of the trace; a null
                    // clearing prints as none.
                    c.getSource().method_9226(() -> class_2561.method_43470("skarrn clearing " + (at == null ? "none" : at.method_23854())
                            + " | " + trace.substring(0, Math.min(600, trace.length()))), false);
                    return 1; }))
                .then(class_2170.method_9247("favour")
                        .then(class_2170.method_9247("owed").executes(c -> {
                            // in debt, loan already asked, no favour and no curse
                            class_3222 p = c.getSource().method_9207();
                            // Each write calls Persist.of again for the same player, and the
                            // command sends no reply.
                            Persist.of(p).method_10556("remains_wiz_debt", true);
                            Persist.of(p).method_10556("remains_wiz_loan_asked", true);
                            Persist.of(p).method_10569("remains_wiz_favour", 0);
                            Persist.of(p).method_10569("remains_wiz_curse", 0);
                            return 1; }))
                        .then(class_2170.method_9247("expire").then(class_2170.method_9244("curse", IntegerArgumentType.integer(0, 3)).executes(c -> {
                            class_3222 p = c.getSource().method_9207();
                            // Puts the player in debt with favour 1 and the chosen curse level,
                            // which the argument limits to 0 through 3.
                            Persist.of(p).method_10556("remains_wiz_debt", true);
                            Persist.of(p).method_10569("remains_wiz_favour", 1);
                            Persist.of(p).method_10569("remains_wiz_curse", IntegerArgumentType.getInteger(c, "curse"));
                            // remains_wiz_favour_at is set 72000 below the level's current
                            // method_75260 value, so it reads as that far in the past.
                            Persist.of(p).method_10544("remains_wiz_favour_at", p.method_51469().method_75260() - 72000L);
                            return 1; }))))
                .then(class_2170.method_9247("talk").executes(c -> talk(c, -2))
                        .then(class_2170.method_9244("choice", IntegerArgumentType.integer(-1, 1000))
                                .executes(c -> talk(c, IntegerArgumentType.getInteger(c, "choice")))))
                .then(class_2170.method_9247("sleepers")
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                        .executes(c -> sleepers(c,
                                                IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "z")))))));
    }

    /** /opus sleepers X Z: how many folk near a spot are asleep, awake or asleep off a bed, and
     *  how many beds hold more than one sleeper. */
    private static int sleepers(CommandContext<class_2168> c, int x, int z) {
        class_3218 level = c.getSource().method_9225();
        Map<class_2338, Integer> beds = new HashMap<>();
        int asleep = 0, awake = 0, ground = 0;
        // The box spans 40 on either side of x and z and the level's whole height from
        // method_31607 to method_31600; for example, x 100 covers 60 to 140.
        for (Folk f : level.method_18467(Folk.class, new class_238(x - 40, level.method_31607(), z - 40, x + 40, level.method_31600(), z + 40))) {
            // Folk for which method_6113 is false count as awake and are not examined further.
            if (!f.method_6113()) { awake++; continue; }
            asleep++;
            // The sleeping position comes from method_18398 when present, and otherwise from the
            // block at the folk's feet.
            class_2338 b = f.method_18398().orElse(f.method_24515());
            // When the block there is not a class_2244, the sleeper counts among the asleep and
            // also among those on the ground, and takes no bed entry.
            if (!(level.method_8320(b).method_26204() instanceof class_2244)) { ground++; continue; }
            beds.merge(b, 1, Integer::sum);   // two asleep on one block is two sleepers
        }
        // Only beds with a count above 1 are counted. For example, three folk on one bed and one
        // alone on another give shared 1.
        long shared = beds.values().stream().filter(n -> n > 1).count();
        // Copies into new locals because the feedback lambda may capture only effectively final
        // variables.
        int a = asleep, w = awake, g = ground;
        c.getSource().method_9226(() -> class_2561.method_43470(a + " asleep (" + g + " on the ground), " + w
                + " awake, " + shared + " beds with more than one"), false);
        // The result is the number of shared beds, not the number of sleepers.
        return (int) shared;
    }

    /** /opus kin <race> [look] [parts]: become a specific kindred. An unplayable race falls back to
     *  human, look wraps around the race's looks, and parts are hex nibbles in slot order; without
     *  parts the current design is kept for the same race. */
    private static int kin(CommandContext<class_2168> c, int look) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        // The race word comes from the argument, and look is passed in by the caller. All three
        // forms of /opus kin, with or without look and parts, end up here.
        Race r = Race.byName(StringArgumentType.getString(c, "race"));
        // Any race that Kin.playable rejects becomes Race.HUMAN, including whatever byName returns
        // for an unknown word.
        if (!Kin.playable(r)) r = Race.HUMAN;
        Kin was = Kins.of(p);
        int parts = 0;
        try {   // parts as hex nibbles, one per slot
            // When the command was typed without parts, getString throws IllegalArgumentException,
            // which sends control to the catch below.
            String digits = StringArgumentType.getString(c, "parts");
            for (int i = 0; i < digits.length(); i++)
                parts = Kin.with(parts, i, Character.digit(digits.charAt(i), 16));
        } catch (IllegalArgumentException none) {
            // The old parts are kept only when the new race matches the old one; a change of race
            // without parts starts from 0.
            parts = was.race() == r ? was.parts() : 0;   // no parts given: keep the design
        }
        // floorMod wraps look into the race's range, so with 4 looks a look of 5 gives 1 and a
        // look of -1 gives 3.
        Kin k = new Kin(r, Math.floorMod(look, Kin.looks(r)), true, true, parts);
        // The third argument is the negation of welcomed() on the kin from before the change.
        Kins.set(p, k, !was.welcomed());
        // design may be null, and in that case the reply shows the painted skin value instead.
        final String design = k.design();
        c.getSource().method_9226(() -> class_2561.method_43470("kin " + k.race().method_15434() + " look " + k.look()
                + " (" + (design != null ? design : "skin " + k.painted()) + ")"), false);
        return 1;
    }

    /**
     * Applies one action to every folk in a box grown 16 around the source position and counts
     * them. When the source entity is a player, it is the hirer for hire and the attacker for
     * hurt; any other source leaves hire doing nothing and makes hurt use the source from
     * method_48830. An unknown word is reported on the first folk met and returns 0. With no folk
     * nearby, the loop never runs and the reply shows 0.
     */
    private static int folkAnim(CommandContext<class_2168> c, String what) {
        class_3218 level = c.getSource().method_9225();
        class_243 at = c.getSource().method_9222();
        class_1297 by = c.getSource().method_9228();
        int n = 0;
        for (Folk f : level.method_18467(Folk.class, new class_238(at, at).method_1014(16.0))) {
            switch (what) {
                case "stance" -> f.method_19540(true);
                case "calm" -> f.method_19540(false);
                case "swing" -> f.method_23667(class_1268.field_5808, true);
                case "home" -> f.setHome(f.method_24515(), 12);
                case "hire" -> { if (by instanceof class_1657 p) f.hire(p.method_5667()); }
                case "sit" -> { f.method_5977(true); f.setSitting(true); }
                case "hurt" -> level.method_48760(f,
                        by instanceof class_1657 p
                                ? f.method_48923().method_48802(p) : f.method_48923().method_48830());
                default -> { c.getSource().method_9213(class_2561.method_43470("stance, calm, swing or hurt")); return 0; }
            }
            n++;
        }
        // A final copy, because the feedback lambda cannot capture n while it is still being
        // changed.
        final int count = n;
        c.getSource().method_9226(() -> class_2561.method_43470(what + ": " + count), false);
        return n;
    }

    /**
     * Picks the folk nearest the source, by squared distance within 48, whose fight() is non-null.
     * A name starting with phase forces the phase numbered by the rest, so phase2 calls
     * forcePhase(2); phase alone or a non-numeric tail throws NumberFormatException. Any other
     * name must match a Move constant when upper-cased, or valueOf throws.
     */
    private static int bossMove(CommandContext<class_2168> c, String name) {
        class_3218 level = c.getSource().method_9225();
        class_243 at = c.getSource().method_9222();
        Folk boss = null;
        for (Folk f : level.method_8390(Folk.class, new class_238(at, at).method_1014(48.0), f -> f.fight() != null))
            if (boss == null || f.method_5707(at) < boss.method_5707(at)) boss = f;
        // When no folk with a fight stands within 48, the command ends with an error before the
        // name is parsed.
        if (boss == null) { c.getSource().method_9213(class_2561.method_43470("no boss within 48 blocks")); return 0; }
        if (name.startsWith("phase")) {
            boss.fight().forcePhase(Integer.parseInt(name.substring(5)));
            return 1;
        }
        // The aim is the source entity when it is a class_1309; otherwise it is what method_18460
        // finds within 48 of the boss.
        class_1309 t = c.getSource().method_9228() instanceof class_1309 le
                ? le : level.method_18460(boss, 48.0);
        if (t == null) { c.getSource().method_9213(class_2561.method_43470("nobody to aim at")); return 0; }
        boss.fight().force(Move.valueOf(name.toUpperCase(Locale.ROOT)), t);
        return 1;
    }

    /**
     * what selects the action: 0 joins the escort, 1 raids the caravan, and any other value clears
     * the leader's destination, which the arrive branch reaches with 2. Leaders are living roamers
     * in party guild_caravan with no leader of their own, within 96 of the player.
     */
    private static int escort(CommandContext<class_2168> c, int what) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        List<Folk> leads = p.method_51469().method_8390(Folk.class, p.method_5829().method_1014(96.0),
                f -> f.method_5805() && f.roamer() && "guild_caravan".equals(f.party()) && f.leader() == null);
        if (leads.isEmpty()) { c.getSource().method_9213(class_2561.method_43470("no caravan leader near")); return 0; }
        // The first match in the list is used, which need not be the nearest one.
        Folk lead = leads.get(0);
        switch (what) {
            // A new Random is created for each join rather than taken from the level.
            case 0 -> Escort.accept(p, lead, new Random());
            case 1 -> Ambush.raid(p.method_51469(), lead, null);
            default -> lead.setDestination(null);
        }
        c.getSource().method_9226(() -> class_2561.method_43470("escort " + what + " with " + lead.method_5477().getString()
                + " at " + lead.method_24515().method_23854() + " escorting " + Escort.escorting(p)), false);
        return 1;
    }

    /**
     * Spawns count folk of one role, 1 to 32 and 1 by default, each at its own random spot within
     * 3 of the source block. An unknown role stops before anything spawns, and the count is both
     * echoed to the source and returned.
     */
    private static int folk(CommandContext<class_2168> c, class_2960 role, int count) {
        // validate the role up front
        if (Roles.get(role) == null) {
            c.getSource().method_9213(class_2561.method_43470("No such role: " + role));
            return 0;
        }
        class_2338 at = class_2338.method_49638(c.getSource().method_9222());
        class_3218 level = c.getSource().method_9225();
        // Each folk is placed by its own call to around, so two may land in the same column.
        for (int i = 0; i < count; i++)
            FolkEggItem.spawn(level, around(level, at, 3), role);
        c.getSource().method_9226(() -> class_2561.method_43470(count + " x " + role), true);
        return count;
    }

    /** Open the player's own chronicle, jumping to the named section when one is given. */
    private static int chronicle(CommandContext<class_2168> c, String section) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        // The jump key is added to the snapshot only for a non-empty section, so the bare command
        // opens without it.
        class_2487 data = Chronicle.snapshot(p);
        if (!section.isEmpty()) data.method_10582("jump", section);
        // The whole snapshot travels to that player in one OpenChronicle packet.
        PacketDistributor.sendToPlayer(p, new OpusNetwork.OpenChronicle(data));
        return 1;
    }

    /**
     * Returns the living folk nearest the source position within a box grown by 16 on each side,
     * compared by squared distance, or null when there is none. why, quest, offers, say and talk
     * pick their folk through this method, and cast repeats the same search inline.
     */
    @Nullable
    private static Folk nearestFolk(CommandContext<class_2168> c) {
        class_243 at = c.getSource().method_9222();
        return c.getSource().method_9225().method_8390(Folk.class,
                        new class_238(at, at).method_1014(16.0), class_1297::method_5805).stream()
                .min(Comparator.comparingDouble(f -> f.method_5707(at))).orElse(null);
    }

    /**
     * Makes the nearest folk speak on a topic with an optional gesture. The bare form passes the
     * word none as the gesture.
     */
    private static int say(CommandContext<class_2168> c, String topic, String gesture) {
        Folk f = nearestFolk(c);
        if (f == null) { c.getSource().method_9213(class_2561.method_43470("Nobody near to say it")); return 0; }
        Speech.Gesture g = Speech.Gesture.NONE;
        // Gestures match their names ignoring case, and any word that matches none of them keeps
        // Gesture.NONE.
        for (Speech.Gesture x : Speech.Gesture.values()) if (x.name().equalsIgnoreCase(gesture)) g = x;
        // Speech.say receives the folk's given name, or its display name when given() is empty.
        Object arg = f.given().isEmpty() ? f.method_5477().getString() : f.given();
        // A false result from Speech.say is reported with the faction name and returns 0.
        if (!Speech.say(f, topic, g, true, arg)) {
            c.getSource().method_9213(class_2561.method_43470(f.faction().method_15434() + " have nothing to say to " + topic));
            return 0;
        }
        return 1;
    }

    private static int talkAny(CommandContext<class_2168> c, int choice) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        // Finds the nearest living entity within 16 of the player for which Talker.of is non-null,
        // with the player passed to method_8333 as the entity to leave out.
        class_1297 who = c.getSource().method_9225().method_8333(p, p.method_5829().method_1014(16.0),
                        x -> Talker.of(x) != null && x.method_5805()).stream()
                .min(Comparator.comparingDouble(x -> x.method_5858(p))).orElse(null);
        if (who == null) { c.getSource().method_9213(class_2561.method_43470("Nobody near to talk to")); return 0; }
        // -2 lies outside the argument's range of -1 to 400, so it can only come from the bare
        // talkany form, which triggers method_5688 with hand field_5808. Every other value goes to
        // the talker's answer.
        if (choice == -2) who.method_5688(p, class_1268.field_5808);
        else Talker.of(who).answer(p, choice);
        c.getSource().method_9226(() -> class_2561.method_43470("talking to " + who.method_5477().getString()), false);
        return 1;
    }

    /**
     * Counts every block of the given type in a square of side 2r+1 around the source, so r 1
     * scans 9 columns. Each column is scanned from method_31607 up to just below method_31600.
     * With go, the source entity is moved onto the nearest match, at that block's own y and
     * centred by 0.5 on x and z. A source without an entity, or a search with no match, moves
     * nothing.
     */
    private static int findBlock(CommandContext<class_2168> c, class_2248 block, int r, boolean go) {
        class_3218 level = c.getSource().method_9225();
        class_2338 at = class_2338.method_49638(c.getSource().method_9222());
        class_2338 best = null;
        int n = 0;
        // method_10097 walks every position between the two corners, which share the source's y.
        for (class_2338 q : class_2338.method_10097(at.method_10069(-r, 0, -r), at.method_10069(r, 0, r))) {
            // Columns for which method_22340 is false are skipped and add nothing to the count.
            if (!level.method_22340(q)) continue;
            for (int y = level.method_31607(); y < level.method_31600(); y++) {
                class_2338 b = new class_2338(q.method_10263(), y, q.method_10260());
                if (level.method_8320(b).method_27852(block)) {
                    n++;
                    // Nearness is by squared distance to the source block, and the strict
                    // comparison keeps the first match found on a tie.
                    if (best == null || b.method_10262(at) < best.method_10262(at)) best = b;
                }
            }
        }
        // Copies into finals for the feedback lambda, which may capture only effectively final
        // locals.
        final class_2338 fb = best;
        final int fn = n;
        c.getSource().method_9226(() -> class_2561.method_43470("findblock " + fn
                + (fb == null ? "" : " nearest " + fb.method_23854())), false);
        // go: move the source entity onto the nearest one found
        if (go && fb != null && c.getSource().method_9228() != null)
            c.getSource().method_9228().method_5859(fb.method_10263() + 0.5, fb.method_10264(), fb.method_10260() + 0.5);
        // Returns the number found, whether or not go moved anything.
        return n;
    }

    private static int talk(CommandContext<class_2168> c, int choice) throws CommandSyntaxException {
        class_3222 p = c.getSource().method_9207();
        Folk f = nearestFolk(c);
        if (f == null) { c.getSource().method_9213(class_2561.method_43470("Nobody near to talk to")); return 0; }
        // -2 lies outside this argument's range of -1 to 1000, so it marks the bare talk form and
        // triggers method_5688 with hand field_5808. Any other value goes to the folk's answer.
        if (choice == -2) f.method_5688(p, class_1268.field_5808);
        else f.answer(p, choice);
        return 1;
    }

    /**
     * The caster is the living folk nearest the source within 16. An aid spell targets the caster.
     * Any other spell first tries the first living creature within 2 of the source that is neither
     * folk nor player, then the caster's method_5968, which may be null.
     */
    private static int cast(CommandContext<class_2168> c, String name) {
        Spell spell = null;
        // Names must match method_15434 exactly, unlike the case-blind gesture match in say.
        for (Spell s : Spell.values()) if (s.method_15434().equals(name)) spell = s;
        if (spell == null) { c.getSource().method_9213(class_2561.method_43470("No such spell: " + name)); return 0; }
        class_3218 level = c.getSource().method_9225();
        class_243 at = c.getSource().method_9222();
        class_238 box = new class_238(at, at).method_1014(16.0);
        Folk caster = level.method_8390(Folk.class, box, class_1297::method_5805).stream()
                .min(Comparator.comparingDouble(f -> f.method_5707(at))).orElse(null);
        if (caster == null) { c.getSource().method_9213(class_2561.method_43470("Nobody near to cast it")); return 0; }
        // an aid spell goes on the caster; otherwise whatever stands at your feet, else the caster's target
        class_1309 target = spell.aid ? caster
                : level.method_8390(class_1309.class, new class_238(at, at).method_1014(2.0),
                        e -> e.method_5805() && !(e instanceof Folk) && !(e instanceof class_1657))
                        .stream().findFirst().orElse(caster.method_5968());
        // Last fallback: the living non-player nearest the caster within 16, excluding the caster
        // itself but allowing other folk.
        if (target == null) target = level.method_8390(class_1309.class, caster.method_5829().method_1014(16.0),
                e -> e.method_5805() && e != caster && !(e instanceof class_1657))
                .stream().min(Comparator.comparingDouble(e -> e.method_5858(caster))).orElse(null);
        if (target == null) { c.getSource().method_9213(class_2561.method_43470("Nobody to cast it at")); return 0; }
        // let the caster's own cast goal deliver it when it has one
        CastGoal goal = caster.field_6201.method_35115().stream().map(class_4135::method_19058)
                .filter(g -> g instanceof CastGoal).map(g -> (CastGoal) g).findFirst().orElse(null);
        // The goal is the first CastGoal found among the unwrapped entries of the caster's goal
        // selector. Without one, the spell's prepare runs with its windup and its result feeds
        // cast at once.
        if (goal != null) {
            // The caster's target is set unless the spell is an aid and the caster already has a
            // target. An aid spell on a caster with no target therefore points the caster at
            // itself.
            if (!spell.aid || caster.method_5968() == null) caster.method_5980(target);
            goal.force(spell, target);
        } else {
            // no cast goal: prepare and cast directly
            spell.cast(caster, target, spell.prepare(caster, target, spell.windup));
        }
        final Spell cast = spell;
        c.getSource().method_9226(() -> class_2561.method_43470(caster.method_5477().getString() + " casts " + cast.method_15434()), false);
        return 1;
    }

    /**
     * Spawns count folk of each role, 1 to 16 and 4 by default, and returns twice count.
     */
    private static int battle(CommandContext<class_2168> c, class_2960 a, class_2960 b, int count) {
        // validate both roles up front
        if (Roles.get(a) == null || Roles.get(b) == null) {
            c.getSource().method_9213(class_2561.method_43470("Unknown role"));
            return 0;
        }
        class_2338 at = class_2338.method_49638(c.getSource().method_9222());
        class_3218 level = c.getSource().method_9225();
        // the two sides face each other across the way you look
        class_2350 d = c.getSource().method_9228() != null ? c.getSource().method_9228().method_5735() : class_2350.field_11043;
        class_2350 side = d.method_10170();
        for (int i = 0; i < count; i++) {
            // Both groups stand 6 ahead along d, one 8 to one side and one 8 to the other, so
            // their centres are 16 apart, each folk scattered within 2 by around.
            FolkEggItem.spawn(level, around(level, at.method_10079(d, 6).method_10079(side, -8), 2), a);
            FolkEggItem.spawn(level, around(level, at.method_10079(d, 6).method_10079(side, 8), 2), b);
        }
        c.getSource().method_9226(() -> class_2561.method_43470(count + " x " + a + "  vs  " + count + " x " + b), true);
        // Each pass adds one folk to each side, so a count of 4 gives 8 in all.
        return count * 2;
    }

    /**
     * Picks a random column within r of at on x and z using the level's shared random field_9229.
     */
    private static class_2338 around(class_3218 level, class_2338 at, int r) {
        // method_43048(2r+1) yields 0 to 2r, and subtracting r centres it, so r 3 spreads over -3
        // to 3.
        int x = at.method_10263() + level.field_9229.method_43048(2 * r + 1) - r;
        int z = at.method_10260() + level.field_9229.method_43048(2 * r + 1) - r;
        // The heightmap lookup discards the y of at; only the x and z of the random column matter.
        class_2338 p = level.method_8598(class_2902.class_2903.field_13203, new class_2338(x, at.method_10264(), z));
        // climb out of anything solid, at most 12 blocks
        for (int i = 0; i < 12 && (!free(level, p) || !free(level, p.method_10084())); i++) p = p.method_10084();
        // Before returning, the position has stepped up one block at a time while it or the block
        // above has collision, for at most 12 steps, so it can still be blocked after the twelfth.
        return p;
    }

    /**
     * True when the block state at p has an empty collision shape, as method_1110 reports on the
     * shape that method_26220 gives.
     */
    private static boolean free(class_3218 level, class_2338 p) {
        return level.method_8320(p).method_26220(level, p).method_1110();
    }
}
