package dev.jonas.remains.opus.chronicle;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.attachment.AttachmentType;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.NeoForgeRegistries;
import dev.jonas.remains.Brutality;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.Hints;
import dev.jonas.remains.Mount;
import dev.jonas.remains.RemainsConfig;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusItems;
import dev.jonas.remains.opus.boss.Boss;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Uniques;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.social.Texts;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1542;
import net.minecraft.class_179;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

/**
 * The player's chronicle: corpse discovery and looting progress, the book
 * itself, and the snapshot sent to the chronicle screen.
 */
public final class Chronicle {
    private Chronicle() {}

    /**
     * Both attachment types are registered under the "opus" namespace.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "opus");

    /**
     * Copied on death, so discovery and looting counts survive a respawn.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Progress>> PROGRESS =
            ATTACHMENTS.register("progress", () -> AttachmentType.builder(Progress::new)
                    .serialize(Progress.CODEC).copyOnDeath().build());

    /**
     * Copied on death like the progress, so the atlas survives a respawn.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Atlas>> ATLAS =
            ATTACHMENTS.register("atlas", () -> AttachmentType.serializable(Atlas::new)
                    .copyOnDeath().build());

    public static final DeferredRegister<class_179<?>> TRIGGERS =
            DeferredRegister.create(class_7924.field_47498, "opus");

    public static final DeferredHolder<class_179<?>, ProgressTrigger> TRIGGER =
            TRIGGERS.register("progress", ProgressTrigger::new);

    public static final DeferredHolder<class_179<?>, Journey> JOURNEY =
            TRIGGERS.register("journey", Journey::new);

    public static void register(IEventBus bus) {
        Opus.alias(ATTACHMENTS);
        ATTACHMENTS.register(bus);
        Opus.alias(TRIGGERS);
        TRIGGERS.register(bus);
    }

    public static Progress of(class_3222 player) {
        return Attach.get(player, PROGRESS);
    }

    /**
     * Every counter change goes through here: the attachment is written back, then the progress
     * trigger fires with the new counts.
     */
    private static void changed(class_3222 player, Progress progress) {
        Attach.set(player, PROGRESS, progress);
        TRIGGER.get().trigger(player, progress);
    }

    /** How far the eye reaches for a corpse, in blocks. */
    private static final int SIGHT = 8;

    /** Counts the corpses this player can see, each once. Polled from the
     *  player tick. */
    public static void look(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 eye = player.method_33571();
        Progress progress = of(player);
        boolean any = false;
        // The scan box spans SIGHT blocks either side of the player. The arithmetic shift floors
        // for negative coordinates, so x = -3 gives chunks -11 >> 4 = -1 to 5 >> 4 = 0.
        int cx0 = (player.method_31477() - SIGHT) >> 4;
        int cx1 = (player.method_31477() + SIGHT) >> 4;
        int cz0 = (player.method_31479() - SIGHT) >> 4;
        int cz1 = (player.method_31479() + SIGHT) >> 4;
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                class_2818 chunk = level.method_14178().method_21730(cx, cz);
                // A null chunk is passed over.
                if (chunk == null) continue;
                for (class_2586 be : chunk.method_12214().values()) {
                    if (!(be instanceof CorpseBlockEntity body)) continue;
                    // Seen is kept per player UUID on the body itself, so each body counts once
                    // per player.
                    if (body.seenBy(player.method_5667())) continue;
                    // Aim at the block's centre.
                    class_243 at = class_243.method_24953(body.method_11016());
                    // Squared distances avoid a root: 8 * 8 = 64. This trims the square chunk box
                    // to a sphere of radius SIGHT around the eye.
                    if (at.method_1025(eye) > SIGHT * (double) SIGHT) continue;
                    // "Saw" means a clear line between the eye and the body.
                    // The raycast may stop at the body itself; anything else
                    // in between refuses.
                    class_3965 hit = level.method_17742(new class_3959(eye, at,
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348, player));
                    // A miss means nothing lay between the eye and the body.
                    if (hit.method_17783() != class_239.class_240.field_1333
                            && !hit.method_17777().equals(body.method_11016())) continue;
                    // Marked on the body, so later polls skip it.
                    body.markSeen(player.method_5667());
                    // Counted in place; the attachment is written once after the whole scan.
                    progress.discovered++;
                    // First sight of a body: hint that the dead can be
                    // searched, and that mounted bodies can be cut down.
                    if (RemainsConfig.searchable()) Hints.give(player, "search");
                    if (body.method_11010().method_11654(CorpseBlock.MOUNT) != Mount.FLOOR
                            && Brutality.mounts(level)
                            && RemainsConfig.searchable())
                        Hints.give(player, "cut_down");
                    any = true;
                }
            }
        }
        // Saved and triggered only when something new was seen, so there is at most one trigger
        // per poll.
        if (any) changed(player, progress);
    }

    /** Searched with nothing taken: the body is counted as looted. */
    public static void searchedOnly(class_3222 player, CorpseBlockEntity body) {
        Progress progress = of(player);
        progress.looted++;
        if (body.wealthy()) progress.wealthy++;
        changed(player, progress);
    }

    /** Something was taken off a body: the first search by this player counts
     *  the body, and the taken items are added up. */
    public static void took(class_3222 player, CorpseBlockEntity body, class_1799 taken, int count) {
        Progress progress = of(player);
        // Only when markSearched returns true does the body count as looted.
        if (body.markSearched(player.method_5667())) {
            progress.looted++;
            if (body.wealthy()) {
                progress.wealthy++;
                // Said once per player, the first time this body is searched.
                player.method_7353(class_2561.method_43471("message.remains.wealthy")
                        .method_27692(class_124.field_1065), false);
            }
        }
        // Items add up on every take, including later searches of a body already counted.
        progress.items += count;
        changed(player, progress);
    }

    /** Whether the player carries a chronicle in the inventory or off hand. */
    public static boolean carries(class_3222 player) {
        for (class_1799 stack : player.method_31548().method_67533())
            if (stack.method_31574(OpusItems.CHRONICLE.get())) return true;
        // The off hand is wrapped in a list to match the inventory loop. Armour slots are not
        // checked.
        for (class_1799 stack : List.of(player.method_6079()))
            if (stack.method_31574(OpusItems.CHRONICLE.get())) return true;
        return false;
    }

    /** Gives the chronicle once per player: into the inventory if there is
     *  room, otherwise dropped. */
    public static void ensureBook(class_3222 player) {
        Progress progress = of(player);
        if (progress.book) return;
        // The flag is set before the book is handed over, so a dropped book still counts as given.
        progress.book = true;
        class_1799 chronicle = new class_1799(OpusItems.CHRONICLE.get());
        // When the inventory has no room for the book, it is dropped at the player instead.
        if (!player.method_31548().method_7394(chronicle)) {
            player.method_7328(chronicle, false);
        }
        player.method_7353(class_2561.method_43471("message.remains.chronicle_given")
                .method_27692(class_124.field_1077), false);
        changed(player, progress);
    }

    /** Gives the chronicle once per player as an item entity thrown from
     *  {@code from} toward the player. Returns false if it was already given. */
    public static boolean throwBook(class_3222 player, class_243 from) {
        Progress progress = of(player);
        if (progress.book) return false;
        progress.book = true;
        class_1542 book = new class_1542(player.method_51469(), from.field_1352,
                from.field_1351, from.field_1350,
                new class_1799(OpusItems.CHRONICLE.get()));
        // A horizontal heading from the throw point toward the player, with its height zeroed.
        class_243 toward = player.method_73189().method_1020(from)
                .method_18805(1, 0, 1);
        // Below a squared length of 1e-4 (about 0.01 blocks), normalising would be unstable, so
        // the tiny vector is kept as is.
        if (toward.method_1027() > 1.0e-4) {
            toward = toward.method_1029().method_1021(0.18);
        }
        // The book moves at 0.18 blocks per tick across and 0.25 up, so it arcs toward the player.
        book.method_18800(toward.field_1352, 0.25, toward.field_1350);
        // A pickup delay of 20 ticks, which is one second.
        book.method_6982(20);
        player.method_51469().method_8649(book);
        changed(player, progress);
        return true;
    }

    // ---------------------------------------------------------------------
    // The snapshot

    /** The player's standing, quests and reputations for the screen. */
    private static class_2487 social(class_3222 player) {
        class_5455 registries = player.method_56673();
        Standing standing = Social.of(player);
        class_2487 tag = new class_2487();
        // All strings are pre-rendered JSON: the screen never knows what faction,
        // tier, or quest means.
        tag.method_10582("step",
                V11.toJson(Social.stepText(standing), registries));
        var questTags = new class_2499();
        for (Quest quest : standing.quests) {
            // Stage 2 quests are finished and never shown; stage 1 means on the way back.
            if (quest.stage == 2) continue;
            class_2487 entry = new class_2487();
            entry.method_10582("text",
                    V11.toJson(Texts.summary(player.method_51469(), quest), registries));
            // Who gave the quest, and for which side.
            Faction giverFaction =
                    Texts.faction(quest.faction);
            // A giver with no known faction shows "?" as its side.
            entry.method_10582("by", V11.toJson(Texts.word("qs.by", quest.giverName,
                    giverFaction == null ? class_2561.method_43470("?")
                            : Texts.side(giverFaction)), registries));
            entry.method_10556("main", quest.main);
            entry.method_10556("cancel",
                    Social.cancelable(quest));
            entry.method_10556("back", quest.stage == 1);
            entry.method_10566("id", Nbt.uuid(quest.id));
            entry.method_10582("key", Guide.key(quest));
            entry.method_10556("tracked",
                    Guide.key(quest).equals(standing.tracked));
            // "opus:nowhere" marks a quest bound to no dimension.
            entry.method_10556("far",
                    !quest.dim.equals("opus:nowhere"));
            questTags.add(entry);
        }
        tag.method_10566("quests", questTags);
        // An empty string, not a missing key, means no oath.
        tag.method_10582("oath", standing.oath == null
                ? "" : V11.toJson(Texts.side(standing.oath), registries));
        tag.method_10582("coins",
                V11.toJson(Coins.text(Coins.held(player)), registries));
        var reps = new class_2499();
        // The undead get no reputation row.
        for (Faction faction : Faction.values()) {
            if (faction == Faction.UNDEAD) continue;
            class_2487 entry = new class_2487();
            entry.method_10582("text", V11.toJson(Texts.word("tier", Texts.side(faction),
                    standing.tier(faction).text()), registries));
            entry.method_10569("value", standing.rep(faction));
            entry.method_10582("side", faction.method_15434());
            reps.add(entry);
        }
        tag.method_10566("reps", reps);
        // Machine copy of the oath's side for the screen's own tinting.
        if (standing.oath != null)
            tag.method_10582("oath_side", standing.oath.method_15434());
        tag.method_10569("hero", standing.step == Standing.Step.HERO ? 1 : 0);
        tag.method_10582("race", Kins.of(player).race().method_15434());
        // The step as a number, so thresholds never live in the screen.
        tag.method_10569("step_i", standing.step.ordinal());
        // The seat stays marked across dimensions; the key names the dimension
        // and the spot.
        if (standing.seat != null && standing.oath != null) {
            tag.method_10582("seat_dim",
                    Social.seatDim(standing.oath).method_29177().toString());
            tag.method_10569("sx", standing.seat.method_10263());
            tag.method_10569("sz", standing.seat.method_10260());
        }
        // The text for whatever the guide ring currently points at.
        if (Guide.toSeat(player)) {
            tag.method_10582("ring", V11.toJson(Social.stepText(standing), registries));
        } else {
            Quest rq = Guide.taskQuest(player);
            if (rq != null) tag.method_10582("ring",
                    V11.toJson(Texts.summary(player.method_51469(), rq), registries));
        }
        return tag;
    }

    public static class_2487 snapshot(class_3222 player) {
        Progress progress = of(player);
        class_2487 out = new class_2487();
        out.method_10569("discovered", progress.discovered);
        out.method_10569("looted", progress.looted);
        out.method_10569("items", progress.items);
        out.method_10569("wealthy", progress.wealthy);
        out.method_10566("social", social(player));
        out.method_10566("advs", Journey.snapshot(player));
        // Which bosses are dead in this world.
        Set<String> dead = new HashSet<>();
        for (Boss boss : Boss.values())
            if (Uniques.isDead(
                    player.method_51469(), class_2960.method_60655("remains", boss.role)))
                dead.add(boss.role);
        // Surveyed first, so the map snapshot includes the player's current surroundings.
        Atlas.survey(player);
        Atlas atlas = Atlas.of(player);
        class_2487 map = atlas.snapshot(player, dead);
        // The sworn side's seat, marked on the map when in this dimension.
        Standing standing = Social.of(player);
        // hx, hz and hside appear only when the seat lies in the player's current dimension.
        if (standing.seat != null && standing.oath != null
                && Social.seatDim(standing.oath)
                        == player.method_51469().method_27983()) {
            map.method_10569("hx", standing.seat.method_10263());
            map.method_10569("hz", standing.seat.method_10260());
            map.method_10582("hside", standing.oath.method_15434());
        }
        out.method_10566("atlas", map);
        // Per-ruler state on the Atlas: dead, and whether the seat was found.
        var rulers = new class_2499();
        for (Boss boss : Boss.values()) {
            class_2487 ruler = new class_2487();
            ruler.method_10582("role", boss.role);
            ruler.method_10556("dead", dead.contains(boss.role));
            ruler.method_10556("found", atlas.foundSeat(boss.role));
            rulers.add(ruler);
        }
        out.method_10566("rulers", rulers);
        return out;
    }
}
