/*
 * Keeps each player's faction standing, sworn oath, quests and recruits in a Standing attachment,
 * and drives them from three game-bus listeners that register adds. Most standing changes go
 * through rep, which applies heist locks and kin adjustment, spills onto opposed factions, saves,
 * reports the change and may advance the chronicle chain through step. The death listener settles
 * quests for every player in the level and then charges the credited killer. The tick listener
 * runs once a second per player: it refreshes oath gifts, advances quests by position, spawns
 * quest targets on approach and retries seat searches. Code reads a Standing with of, changes it,
 * then writes it back with save.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.attachment.AttachmentType;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.NeoForgeRegistries;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Hints;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.compat.Compat;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.gear.Wards;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Escort;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.opus.living.Role;
import dev.jonas.remains.opus.living.Speech;
import dev.jonas.remains.opus.living.Spoils;
import dev.jonas.remains.opus.world.Locate;
import dev.jonas.remains.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7924;
import net.minecraft.class_8111;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Faction reputation — persistent, earned, lived in. */
public final class Social {
    private Social() {}

    /**
     * Attachment types live in the "opus" namespace; register aliases and attaches this register
     * before the attachment can be used.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "opus");
    /**
     * Standing::new supplies a fresh value for players without one, Standing.CODEC persists it,
     * and copyOnDeath carries standing, oath and quests over to the respawned player.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Standing>> STANDING =
            ATTACHMENTS.register("standing",
                    () -> AttachmentType.builder(Standing::new)
                            .serialize(Standing.CODEC).copyOnDeath().build());

    /**
     * The passed bus receives only the deferred registers; the tick, death and damage listeners go
     * on NeoForge's game bus.
     */
    public static void register(IEventBus bus) {
        Opus.alias(ATTACHMENTS); ATTACHMENTS.register(bus);
        SocialItems.register(bus); Spoils.register(bus);
        NeoForge.EVENT_BUS.addListener(Social::tick);
        NeoForge.EVENT_BUS.addListener(Social::death);
        NeoForge.EVENT_BUS.addListener(Social::damage);
        Theft.register();
    }

    /**
     * Reads the attachment; every public entry point here starts from this value.
     */
    public static Standing of(class_1657 p) { return Attach.get(p, STANDING); }

    /**
     * Writes the Standing back; methods that change a Standing call this before returning or
     * before calling into rep.
     */
    private static void save(class_1657 p, Standing s) { Attach.set(p, STANDING, s); }

    /**
     * Changes standing with f by delta, after the heist lock and Kins.gain have had their say.
     * With spill, each faction whose Personality.base toward f is -2 or lower moves the other way:
     * a loss of 9 gives them +3, a gain of 8 costs them 2, and any nonzero change moves them at
     * least 1. It then saves, sends a message on a tier change or a change of 3 or more, runs step
     * on a tier change, and always tells Wards the old and new tier.
     */
    public static void rep(class_3222 p, Faction f, int delta, boolean spill) {
        // A zero change returns before any lookup, save or message.
        if (delta == 0) return;
        // No gains with a faction while a heist locks it.
        if (delta > 0 && Heist.locked(p, f)) return;
        // Kin may adjust the change.
        delta = Kins.gain(p, delta);
        Standing s = of(p);
        // The tier is taken before the change so it can be compared with the tier afterwards.
        Rep before = s.tier(f);
        s.setRep(f, s.rep(f) + delta);
        // Changes spill inversely onto the factions that strongly oppose this one.
        if (spill) for (Faction o : Faction.values()) {
            if (o == f) continue;
            // Only strong opposition spills; a base of -1 or above leaves that faction untouched.
            if (Personality.base(o, f) <= -2) {
                // Integer division rounds toward zero, so the max keeps small changes from
                // vanishing: -2 gives +1 (2/3 is 0), and +3 gives -1 (3/4 is 0).
                int d = delta < 0 ? Math.max(1, -delta / 3) : -Math.max(1, delta / 4);
                s.setRep(o, s.rep(o) + d);
            }
        }
        // Crossing the recruit threshold (lower for the sworn faction) gives a hint.
        int bar = s.oath == f ? 25 : 50;
        // Fires only on the gain that crosses the bar. With bar 50, standing 45 and delta 10 give
        // 55, and 55 - 10 = 45 is below the bar, so the hint is given; a later +5 from 55 does not
        // repeat it.
        if (delta > 0 && s.rep(f) >= bar && s.rep(f) - delta < bar)
            Hints.give(p, "recruit");
        // Saved before step and Wards run, because both read standing through the player again.
        save(p, s);
        Rep after = s.tier(f);
        // The message shows the new tier name and the signed delta, green for a gain and red for a
        // loss.
        if (after != before || Math.abs(delta) >= 3)
            p.method_7353(Texts.word("msg.rep", Texts.side(f), after.text(),
                    class_2561.method_43470((delta > 0 ? "+" : "") + delta))
                    .method_27692(delta > 0 ? class_124.field_1060 : class_124.field_1061), true);
        if (after != before) step(p, s);   // a tier change may advance the chronicle step
        // Called for every nonzero change that gets past the early returns, whether or not the
        // tier moved.
        Wards.honoured(p, f, before, after);
    }

    /** Does this faction now treat this player as an enemy on sight? */
    public static boolean hostile(Folk f, class_1657 p) {
        // A heist parley keeps them peaceful.
        if (Heist.parley(f, p)) return false;
        // An arms dealer serves everyone; the whole point is business.
        if (f.role() != null && f.role().method_12832().equals("arms_dealer")) return false;
        // The checks run in a fixed order, and an earlier one wins. A standing of -30 or less
        // makes even the sworn faction hostile, because that test comes before the oath test. A
        // player sworn to a faction that side is hostile to, with standing 20 here, is attacked;
        // at 25 they are not.
        Standing s = of(p); Faction side = f.faction();
        // Undead are hostile regardless of standing, oath or kin.
        if (side == Faction.UNDEAD) return true;
        int r = s.rep(side);
        if (r <= -30) return true;
        // The player's own sworn faction stays peaceful above -30, even if kin would be
        // recognised.
        if (s.oath == side) return false;
        // Kin recognition is checked only after the oath test, so it never turns the sworn faction
        // against the player.
        if (Kins.recognised(f, p)) return true;
        // Sworn to a rival faction without enough standing here.
        if (s.oath != null && side.hostile(s.oath) && r < 25) return true;
        // Factions hostile to players by default need some standing.
        if (side.hostileToPlayers()) return r < 10;
        // Reached only by factions that do not default to hostility and had no other reason to
        // attack.
        return false;
    }

    // -- Oath gifts -----------------------------------------------------------

    private static final class_2960 GIFT = class_2960.method_60655("remains", "oath_gift");

    /** Bonuses granted by the sworn faction; stronger at 80 standing or more. */
    private static void gifts(class_3222 p, Standing s) {
        // Runs every second from tick. Each attribute is set on every call, to its bonus or to 0,
        // so swearing to another faction or losing the oath removes old modifiers on the next run.
        // full means standing of at least 80 with the sworn faction, e.g. Barrow gives +2 at 79
        // and +4 at 80 on the first attribute.
        Faction o = s.oath; boolean full = o != null && s.rep(o) >= 80;
        set(p, class_5134.field_23724, o == Faction.BARROW ? (full ? 4 : 2) : 0);
        set(p, class_5134.field_23725, o == Faction.BARROW ? (full ? 2 : 1) : 0);
        set(p, class_5134.field_23716, o == Faction.VILLAGE ? (full ? 8 : 4) : 0);
        set(p, class_5134.field_23721, o == Faction.TUSK ? (full ? 2 : 1) : 0);
        // Effects are not removed when the oath changes; they simply stop being refreshed and run
        // out within 80 ticks.
        if (o == Faction.ASHEN) effect(p, class_1294.field_5918, 0);
        // The Elven bonus applies only while the biome at the player's position is in the
        // field_36517 tag.
        if (o == Faction.ELVES && p.method_51469().method_23753(p.method_24515())
                .method_40220(class_6908.field_36517)) effect(p, class_1294.field_5904, full ? 1 : 0);
        // The Herders bonus needs the player to be below maximum health and the tick count to be
        // more than 200 past the value method_6117 returns.
        if (o == Faction.HERDERS && p.field_6012 - p.method_6117() > 200
                && p.method_6032() < p.method_6063())
            effect(p, class_1294.field_5924, full ? 1 : 0);
        // The Voidborn bonus applies only while field_6017 exceeds 6 and method_24828 reports
        // false.
        if (o == Faction.VOIDBORN && p.field_6017 > 6.0 && !p.method_24828()) effect(p, class_1294.field_5906, 0);
        // The Dwarven bonus applies while the block above the player's position fails the
        // method_8311 check.
        if (o == Faction.DWARVES && !p.method_51469().method_8311(p.method_24515().method_10084()))
            effect(p, class_1294.field_5917, full ? 1 : 0);
    }

    /**
     * Keeps at most one GIFT-keyed modifier on the attribute and makes repeated calls cheap when
     * nothing changed.
     */
    private static void set(class_3222 p, class_6880<class_1320> attr, double amount) {
        class_1324 i = p.method_5996(attr);
        // A player without this attribute is skipped.
        if (i == null) return;
        class_1322 have = i.method_6199(GIFT);
        // Zero means no bonus: an existing modifier is removed and nothing is added.
        if (amount == 0) { if (have != null) i.method_6200(GIFT); return; }
        // The amounts are small whole numbers, so exact comparison is enough to detect an
        // unchanged bonus and skip the remove and add.
        if (have != null && have.comp_2449() == amount) return;
        // Removing first is needed because the same id cannot hold two modifiers at once.
        i.method_6200(GIFT);
        // The modifier uses the field_6328 operation with the flat amount passed in.
        i.method_26837(new class_1322(GIFT, amount, class_1322.class_1323.field_6328));
    }

    /**
     * Reapplies the effect for 80 ticks when it is missing, has under 40 ticks left, or has a
     * lower amplifier. With gifts running every 20 ticks the effect is topped up long before it
     * runs out. The flags passed are true, false, true.
     */
    private static void effect(class_3222 p, class_6880<class_1291> e, int amp) {
        class_1293 have = p.method_6112(e);
        if (have == null || have.method_5584() < 40 || have.method_5578() < amp)
            p.method_6092(new class_1293(V11.effect(e), 80, amp, true, false, true));
    }

    // -- Combat ---------------------------------------------------------------

    private static void damage(LivingIncomingDamageEvent e) {
        // Three independent rules follow: Elven arrow bonus, the sworn player's own protection and
        // defenders, and the standing cost of hitting friendly folk.
        class_1309 hurt = e.getEntity();
        // The Elven oath strengthens the sworn player's arrows.
        if (e.getSource().method_5526() instanceof class_1665
                && e.getSource().method_5529() instanceof class_3222 shot) {
            // Applies when the direct source is a class_1665 and the credited attacker is a server
            // player sworn to the Elves: 6 damage becomes 7.2, or 8.1 at standing 80 or more.
            Standing ss = of(shot);
            if (ss.oath == Faction.ELVES) e.setAmount(e.getAmount()
                    * (ss.rep(Faction.ELVES) >= 80 ? 1.35F : 1.2F));
        }
        if (hurt instanceof class_3222 p) {
            // The pearl rule needs the field_42345 damage type, an amount of exactly 5 and an
            // active cooldown on the pearl item; all three must hold to cancel. For the Barrow
            // rule, only living folk within 16 blocks that are Barrow, have no current target and
            // are not the attacker themselves are set on the attacker. Barrow folk attacking a
            // sworn player are never targeted this way.
            Standing s = of(p);
            // The Voidborn oath spares the damage of an ender pearl landing.
            if (s.oath == Faction.VOIDBORN && e.getSource().method_49708(class_8111.field_42345)
                    && e.getAmount() == 5.0F && p.method_7357().method_7904(V11.stack(class_1802.field_8634)))
                e.setCanceled(true);
            // Idle Barrow folk nearby turn on any non-player that attacks their sworn.
            if (s.oath == Faction.BARROW && e.getSource().method_5529() instanceof class_1309 att
                    && !(att instanceof class_1657)) for (Folk f : p.method_51469().method_8390(Folk.class,
                            p.method_5829().method_1014(16.0),
                            x -> x.method_5805() && x.faction() == Faction.BARROW
                                    && x.method_5968() == null && x != att))
                if (!(att instanceof Folk af && af.faction() == Faction.BARROW)) f.method_5980(att);
        }
        // Hitting a friendly, unhired folk costs standing, at most once every 100 ticks.
        if (hurt instanceof Folk f && e.getSource().method_5529() instanceof class_3222 p
                && !f.isEnemy(p) && f.hiredBy() == null
                && (p.field_6012 - lastBlame(p) > 100 || lastBlame(p) > p.field_6012)) {
            // The stamp is the player's own tick count. lastBlame returns -1000 when nothing is
            // stored, so the first hit always counts. After that, hits within 100 ticks of the
            // last stamp cost nothing; a stamp ahead of the tick count, which restarts at zero
            // when the player rejoins or respawns, counts as long past.
            Persist.of(p).method_10569("remains_blame", p.field_6012);
            // Three points of standing without spill; the blame stamp written just above limits
            // this to one charge per 100 ticks.
            rep(p, f.faction(), -3, false);
        }
    }

    private static int lastBlame(class_3222 p) {
        // -1000 is far enough below any tick count that the first blame check always passes.
        return Persist.of(p).method_10545("remains_blame") ? Persist.of(p).method_68083("remains_blame", 0) : -1_000;
    }

    /** The player credited with a death: the killer, a hireling's employer or a pet's owner. */
    @Nullable
    private static class_3222 credit(@Nullable class_1297 e) {
        // Checked in order: the player themself, then a hiring player, then a compat owner.
        // Hireling and pet owners are credited only when they are found in the same server level
        // as that entity; otherwise the death has no credited player.
        if (e instanceof class_3222 p) return p;
        if (e instanceof Folk f && f.hiredBy() != null
                && f.method_73183() instanceof class_3218 lv
                && lv.method_18470(f.hiredBy()) instanceof class_3222 p) return p;
        // Compat pets answer to their owners.
        UUID master = Compat.owner(e);
        if (master != null && e.method_73183() instanceof class_3218 lv
                && lv.method_18470(master) instanceof class_3222 p) return p;
        return null;
    }

    // -- Death has consequences (and bounties collect themselves) -------------

    /** Unique grudges count anywhere; others only near the quest's home. */
    private static boolean grudgeInRange(Quest q, class_1309 dead) {
        // Grudges.find returning null means the item names no grudge, and the kill never counts.
        // Non-unique grudges count only within 96 blocks of the quest's home.
        Grudge g = Grudges.find(q.item);
        return g != null && (g.unique() || dead.method_24515().method_19771(q.home, 96.0));
    }

    /**
     * First settles quests for every player in the level, then applies the credited killer's
     * consequences.
     */
    private static void death(LivingDeathEvent e) {
        // Only server-side deaths count; clients never reach the quest logic.
        if (!(e.getEntity().method_73183() instanceof class_3218)) return;
        class_3218 level = (class_3218) e.getEntity().method_73183();
        class_1309 dead = e.getEntity();
        // May be null; the per-player loop still runs, but the killer-only branches and
        // consequences are skipped.
        class_3222 p = credit(e.getSource().method_5529());
        // Any death may settle quests of any player in this level.
        for (class_3222 any : level.method_18456()) {
            Standing s = of(any); boolean changed = false;
            // Each open quest takes at most one branch. Bounty targets and defend raiders count
            // whoever killed them; slay, hunt and grudge counts need this player to be the
            // credited killer.
            for (Quest q : s.quests) {
                if (!q.open()) continue;
                if (q.type == Quest.Type.BOUNTY && dead.method_5667().equals(q.targetId)) {
                    back(any, q); changed = true;
                } else if (q.type == Quest.Type.DEFEND && q.raiders.remove(dead.method_5667())) {
                    if (q.raiders.isEmpty() && q.spawned) back(any, q);
                    changed = true;
                } else if (any == p && q.type == Quest.Type.SLAY && dead instanceof Folk f
                        && f.faction().method_15434().equals(q.enemy)) {
                    // Counts folk whose faction key matches the quest's enemy; progress sends the
                    // quest back when the count reaches need.
                    q.have++; progress(any, q); changed = true;
                } else if (any == p && q.type == Quest.Type.HUNT && dead instanceof class_1569
                        && !(dead instanceof Folk)
                        && dead.method_24515().method_19771(q.home, 96.0)) {
                    // Hunts count class_1569 creatures other than folk, killed within 96 blocks of
                    // the quest's home.
                    q.have++; progress(any, q); changed = true;
                } else if (any == p && q.type == Quest.Type.GRUDGE && Grudges.matches(q.item, dead) && grudgeInRange(q, dead)) {
                    q.have++; progress(any, q); changed = true;
                } else if (q.type == Quest.Type.RESCUE
                        && dead.method_5667().equals(q.targetId)) {
                    // A rescue fails if its target dies, whoever killed it.
                    fail(any, q); changed = true;
                }
            }
            // Side quests die with their giver; main quests survive.
            if (dead instanceof Folk giver
                    && s.quests.removeIf(q -> !q.main && q.stage != 2 && dead.method_5667().equals(q.giver))) {
                // Quests already at stage 2 are left alone; the message names the giver by given
                // name, or by display name when none is set.
                changed = true;
                any.method_7353(Texts.word("msg.gone",
                        giver.given().isEmpty() ? giver.method_5477().getString() : giver.given())
                        .method_27692(class_124.field_1061), false);
            }
            // A dead hireling leaves the player's recruits.
            if (dead instanceof Folk hired
                    && (any.method_5667().equals(hired.hiredBy()) && s.recruits.remove(dead.method_5667()))) {
                // Only the hiring player's recruit list changes, and only if the dead folk was
                // listed there.
                changed = true;
            }
            // Each player's Standing is written only when one of their quests or recruits changed.
            if (changed) save(any, s);
        }
        if (p == null) return;
        // Everything below applies only to the credited killer.
        Standing s = of(p);
        // Killing folk costs standing with their faction; own hirelings and risen dead excepted.
        if (dead instanceof Folk f) {
            // Returning here also skips the Tusk reward below for killing one's own hireling.
            if (f.hiredBy() != null && f.hiredBy().equals(p.method_5667())) return;
            // Risen dead carry no standing cost.
            if (f.risen()) return;
            Role r = f.roleData();
            // Unique folk cost most, titled folk more than commoners.
            int loss = f.unique() ? 40
                    : (r != null && r.title().isPresent() ? 15 : 8);
            // The oath is cleared and saved before rep runs, so rep uses the unsworn recruit bar
            // and step sees no oath, which unwinds the chain.
            if (s.oath == f.faction()) {
                s.oath = null; save(p, s);
                p.method_7353(Texts.word("oath.renounced").method_27692(class_124.field_1079), false);
                loss += 20;
            }
            rep(p, f.faction(), -loss, true);
            // Killing a unique folk of the main bounty's enemy faction completes it.
            for (Quest q : of(p).quests) if (q.main && q.open() && q.type == Quest.Type.BOUNTY
                    && f.unique() && f.faction().method_15434().equals(q.enemy)) {
                back(p, q); save(p, of(p));
            }
        }
        // The Tusk oath rewards kills with a short burst of strength and speed.
        if ((s.oath == Faction.TUSK && dead instanceof class_1569)
                || (s.oath == Faction.TUSK && dead instanceof Folk)) {
            // Both effects last 120 ticks at amplifier 0 with all three flags true.
            p.method_6092(new class_1293(V11.effect(class_1294.field_5910), 120, 0, true, true, true));
            p.method_6092(new class_1293(V11.effect(class_1294.field_5904), 120, 0, true, true, true));
        }
    }

    /**
     * Below need it only reports, for example "2 / 5"; at or above need the quest goes back to the
     * giver.
     */
    private static void progress(class_3222 p, Quest q) {
        if (q.have >= q.need) back(p, q);
        else p.method_7353(Texts.word("msg.progress", Texts.summary(p.method_51469(), q), q.have, q.need)
                .method_27692(class_124.field_1054), true);
    }

    /**
     * Stage 1 marks the quest as ready to hand in. No save happens here; every caller saves the
     * Standing afterwards.
     */
    public static void back(class_3222 p, Quest q) {
        q.stage = 1;
        p.method_7353(Texts.word("msg.back", q.giverName)
                .method_27692(class_124.field_1065), false);
        // The sound plays at the player's position, heard by everyone nearby.
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14793.comp_349(),
                class_3419.field_15248, 0.7F, 1.4F);
    }

    /** Marks a quest failed and costs a little standing with its faction. */
    public static void fail(class_3222 p, Quest q) {
        // Stage 2 means ended; failed quests stay in the list until finish or abandon prunes
        // stage-2 entries.
        q.stage = 2;
        Telemetry.count("opus.quest_failed." + q.type.name().toLowerCase());
        p.method_7353(Texts.word("msg.failed", Texts.summary(p.method_51469(), q))
                .method_27692(class_124.field_1061), false);
        Faction f = Texts.faction(q.faction);
        // A faction key that Texts.faction cannot resolve costs no standing.
        if (f != null) rep(p, f, -3, false);
    }

    public static void finish(class_3222 p, Quest q) {
        // Pays the reward, counts the quest for its faction, drops every ended quest and, for a
        // main quest, sets the chain to HERO with +25 standing. It saves before calling rep
        // because rep reads the Standing again and saves its own result.
        Standing s = of(p); q.stage = 2;
        Telemetry.count("opus.quest_done." + q.type.name().toLowerCase());
        Telemetry.first("opus.quest_done");
        Faction f = Texts.faction(q.faction);
        // The Guild oath raises quest pay.
        int pay = s.oath == Faction.GUILD
                ? Math.round(q.reward * (s.rep(Faction.GUILD) >= 80 ? 1.5F : 1.25F))
                : q.reward;
        Coins.give(p, pay);
        p.method_7353(Texts.word("msg.done", Texts.summary(p.method_51469(), q))
                .method_27692(class_124.field_1060), false);
        p.method_7353(Texts.word("msg.paid", Coins.text(pay))
                .method_27692(class_124.field_1065), false);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14709,
                class_3419.field_15248, 0.6F, 1.3F);
        // doneSinceOath counts only quests for the sworn faction; step's PROVE stage needs 3 of
        // them.
        if (f != null) { s.done.merge(f, 1, Integer::sum); if (s.oath == f) s.doneSinceOath++; }
        // Removes this quest and any failed ones left at stage 2.
        s.quests.removeIf(x -> x.stage == 2);   // finished quests are dropped
        // Finishing a main quest completes the chain.
        if (q.main) {
            // HERO falls under step's default branch, so no later step call changes it.
            s.step = Standing.Step.HERO;
            // This +25 bypasses rep, so it has no spill and no message of its own.
            if (f != null) s.setRep(f, s.rep(f) + 25);
            p.method_7353(Texts.word("msg.step",
                    Texts.word("step.hero", Texts.dat(f == null ? Faction.FREE : f)))
                    .method_27692(class_124.field_1076), false);
        }
        save(p, s);
        // The quest's own standing reward comes last, with spill, and may advance the chain
        // through step.
        if (f != null) rep(p, f, q.rep, true);
    }

    // -- The chronicle's chain ------------------------------------------------

    public static void step(class_3222 p, Standing s) {
        // Moves the chain at most one stage per call. step runs on tier changes and every 100
        // ticks, so stages can pass one after another over successive calls. Any change is saved,
        // announced and given a sound.
        Standing.Step was = s.step;
        switch (s.step) {
            case TRUST -> {
                // Any swearable faction whose standing reaches the kin-adjusted oath threshold
                // moves the chain to SWEAR.
                for (Faction f : Faction.values()) if (Rep.swornTo(f)
                        && s.rep(f) >= Kins.oath(p, f)) s.step = Standing.Step.SWEAR;
            }
            case SWEAR -> { if (s.oath != null) s.step = Standing.Step.PROVE; }
            case PROVE -> {
                if (s.oath == null) s.step = Standing.Step.TRUST;
                else if (s.doneSinceOath >= 3 && s.rep(s.oath) >= 50) {
                    // Needs three quests finished since swearing and standing 50 with the sworn
                    // faction; the seat is searched for right away and may be null.
                    s.step = Standing.Step.SEAT; s.seat = seat(p.method_51469(), p.method_24515(), s.oath);
                    // The stamp is what tick's retry of the seat search measures its 6000-tick
                    // wait from.
                    s.seatTried = p.field_6012;
                }
            }
            // Losing the oath at SEAT or LAST drops main quests and the seat and goes back to
            // TRUST.
            case SEAT, LAST -> { if (s.oath == null) { s.step = Standing.Step.TRUST; s.seat = null;
                s.quests.removeIf(q -> q.main); } }     // losing the oath unwinds the chain
            // MEET and HERO never change here.
            default -> { }
        }
        if (s.step != was) { save(p, s);
            p.method_7353(Texts.word("msg.step", stepText(s)).method_27692(class_124.field_1076), false);
            p.method_51469().method_8396(null, p.method_24515(), class_3417.field_15195, class_3419.field_15248, 0.5F, 1.1F); }
    }

    /**
     * Names the sworn faction, or the best swearable one when unsworn; PROVE shows progress capped
     * at 3.
     */
    public static class_2561 stepText(Standing s) {
        Faction o = s.oath != null ? s.oath : best(s);
        return switch (s.step) {
            case TRUST -> Texts.word("step.trust");
            case SWEAR -> Texts.word("step.swear", Texts.dat(o));
            case PROVE -> Texts.word("step.prove", Texts.acc(o), Math.min(3, s.doneSinceOath));
            case SEAT -> Texts.word("step.seat", Texts.dat(o));
            case LAST -> Texts.word("step.last", Texts.dat(o));
            case MEET -> Texts.word("step.meet");
            case HERO -> Texts.word("step.hero", Texts.dat(o));
        };
    }

    /**
     * Starts from VILLAGE even if VILLAGE is not swearable, and replaces it only on strictly
     * higher standing, so ties keep the earlier faction.
     */
    public static Faction best(Standing s) {
        Faction out = Faction.VILLAGE;
        for (Faction f : Faction.values()) if (Rep.swornTo(f) && s.rep(f) > s.rep(out)) out = f;
        return out;
    }

    // -- The faction's seat ---------------------------------------------------

    /** The dimension a faction's seat is searched in: Ashen in the Nether, Voidborn in the End. */
    public static class_5321<class_1937> seatDim(Faction f) {
        // Every faction other than Ashen and Voidborn uses field_25179.
        return f == Faction.ASHEN ? class_1937.field_25180
                : f == Faction.VOIDBORN ? class_1937.field_25181 : class_1937.field_25179;
    }

    /** The nearest seat structure of the faction, or null if none is found. */
    @Nullable
    public static class_2338 seat(class_3218 here, class_2338 from, Faction f) {
        // Returns null when the server has no level for that dimension or the lookup throws.
        class_3218 level = here.method_8503().method_3847(seatDim(f));
        if (level == null) return null;
        // Example: from x = 800, z = -12 in another dimension, an Ashen search starts at (100, 64,
        // -1); integer division rounds toward zero. Other factions search from the origin, since
        // positions elsewhere do not map.
        if (level != here) from = f == Faction.ASHEN
                ? new class_2338(from.method_10263() / 8, 64, from.method_10260() / 8)   // Nether scale
                : class_2338.field_10980;                                              // otherwise search from the origin
        try {
            // Searches the structure tag "remains:seat/<faction key>" within a radius of 80.
            return Locate.nearest(level, class_6862.method_40092(class_7924.field_41246,
                    class_2960.method_60655("remains", "seat/" + f.method_15434())),
                    from, 80);
        } catch (RuntimeException none) { return null; }
    }

    /**
     * Names the faction whose champion the final main quest targets; unlisted factions get
     * bandits.
     */
    public static Faction lastEnemy(Faction f) {
        return switch (f) {
            case ELVES, VILLAGE, BARROW -> Faction.TUSK;
            case HERDERS -> Faction.BARROW;
            case TUSK -> Faction.BARROW;
            case ASHEN -> Faction.VOIDBORN;
            case VOIDBORN -> Faction.ASHEN;
            case GUILD -> Faction.BANDIT;
            case DWARVES -> Faction.TUSK;
            default -> Faction.BANDIT;
        };
    }

    // -- Per-second upkeep ----------------------------------------------------

    private static void tick(PlayerTickEvent.Post e) {
        // Runs at ticks where the player's count leaves 7 when divided by 20, once a second. The
        // 100- and 200-tick checks below also test for 7, so they fall on these same ticks; e.g.
        // tick 207 passes all three.
        if (!(e.getEntity() instanceof class_3222 p) || p.field_6012 % 20 != 7) return;
        Standing s = of(p);
        gifts(p, s);
        Coins.absorb(p);
        class_3218 level = p.method_51469();
        boolean changed = false;
        // Iterates a copy because out can call finish, which removes quests from the list.
        for (Quest q : new ArrayList<>(s.quests)) {
            // Only quests in the player's current dimension.
            if (!q.open() || !q.dim.equals(level.method_27983().method_29177().toString())) continue;
            // Any quest that changed sets changed so the Standing is saved once at the end.
            changed |= out(level, p, q);
        }
        // A letter carried to a target with no living folk left around is left there.
        for (Quest q : new ArrayList<>(s.quests)) if (q.open() && q.type == Quest.Type.DELIVER
                && q.target != null && q.dim.equals(level.method_27983().method_29177().toString())
                && p.method_24515().method_19771(q.target, 12.0)
                && carries(p, SocialItems.LETTER.get(), q.id)
                && level.method_8390(Folk.class, new class_238(q.target).method_1014(64.0),
                    class_1309::method_5805).isEmpty()) {
            // Only letters tagged with this quest's id are taken.
            take(p, SocialItems.LETTER.get(), q.id);
            p.method_7353(Texts.word("msg.letter_left", q.giverName).method_27692(class_124.field_1065), false);
            // finish removes the quest, so later loops here skip it.
            finish(p, q); changed = true; }
        // Carrying the keepsake from the body sends the missing-person quest back.
        for (Quest q : new ArrayList<>(s.quests)) if (q.open() && q.type == Quest.Type.MISSING
                && carries(p, SocialItems.KEEPSAKE.get(), q.id)) { back(p, q); changed = true; }
        // Forget loaded recruits that died or left the player's service.
        if (!s.recruits.isEmpty() && p.field_6012 % 200 == 7) {
            int before = s.recruits.size();
            s.recruits.removeIf(u -> { class_1297 x = level.method_66347(u);
                return x != null && (!x.method_5805() || !(x instanceof Folk f) || !p.method_5667().equals(f.hiredBy())); });
            changed |= s.recruits.size() != before; }
        // Retry a failed seat search now and then.
        if (s.step == Standing.Step.SEAT && s.seat == null && s.oath != null
                && p.field_6012 - s.seatTried > 6_000) {
            s.seatTried = p.field_6012;
            s.seat = seat(level, p.method_24515(), s.oath);
            changed |= s.seat != null;
        }
        if (changed) save(p, s);
        // step runs every 100 ticks, even if nothing above changed, because step saves itself.
        if (p.field_6012 % 100 == 7) step(p, s);
    }

    /**
     * Scans every inventory slot for a stack of this item tagged with this quest's id.
     */
    public static boolean carries(class_1657 p, class_1792 item, UUID quest) {
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 st = p.method_31548().method_5438(i);
            if (st.method_31574(item) && quest.equals(questOf(st))) return true;
        }
        return false;
    }

    /**
     * Returns the quest id stored under "remains_quest" in the stack's field_49628 component, or
     * null when either is missing.
     */
    @Nullable
    public static UUID questOf(class_1799 st) {
        class_9279 d = st.method_58694(class_9334.field_49628);
        if (d == null) return null;
        class_2487 t = d.method_57461();
        return t.method_10545("remains_quest") ? Nbt.uuid(t.method_10580("remains_quest")) : null;
    }

    /**
     * Empties every matching slot, not just the first.
     */
    public static void take(class_1657 p, class_1792 item, UUID quest) {
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 st = p.method_31548().method_5438(i);
            if (st.method_31574(item) && quest.equals(questOf(st)))
                p.method_31548().method_5447(i, class_1799.field_8037);
        }
    }

    /**
     * Builds a single item stamped with the quest id, a custom name and one lore line; the lore is
     * copied before it is styled.
     */
    public static class_1799 tagged(class_1792 item, Quest q,
                                    class_2561 name,
                                    class_2561 lore) {
        class_1799 st = new class_1799(item);
        class_2487 t = new class_2487();
        t.method_10566("remains_quest", Nbt.uuid(q.id));
        st.method_57379(class_9334.field_49628,
                class_9279.method_57456(t));
        st.method_57379(class_9334.field_50239, name);
        st.method_57379(class_9334.field_49632,
                new class_9290(List.of(
                        lore.method_27661().method_27692(class_124.field_1080))));
        return st;
    }

    /** Advances a quest by where the player is; true if the quest changed. */
    private static boolean out(class_3218 level, class_3222 p, Quest q) {
        // Advances one quest by the player's position and reports whether anything in the quest
        // changed.
        switch (q.type) {
            case MISSING, BOUNTY, RESCUE -> {
                // Until the player comes within 48 blocks of the target, nothing spawns. After
                // spawning, only the rescue-home check runs.
                if (q.spawned || q.target == null || !near(p, q.target, 48)) {
                    // A rescued folk that reached home completes the rescue.
                    if (q.type == Quest.Type.RESCUE && q.spawned && q.targetId != null
                            && level.method_66347(q.targetId) instanceof Folk f
                            && flat(f.method_24515(), q.home) < 144.0
                            && Math.abs(f.method_23318() - level.method_8624(class_2902.class_2903.field_13203,
                                    q.home.method_10263(), q.home.method_10260())) < 12) {
                        // The line is picked with a Random seeded from the quest, so the same
                        // quest always speaks the same line.
                        f.release(); Speech.speak(f,
                                Lines.pick("rescue.home", new Random(q.seed)),
                                Speech.Gesture.CHEER, false);
                        finish(p, q); return true;
                    }
                    return false;
                }
                // Rescue first tries to reuse a captive near a bandit hideout, then spawns a
                // stranded civilian.
                boolean ok = switch (q.type) {
                    case MISSING -> body(level, q);
                    case BOUNTY -> outlaws(level, q);
                    default -> hostage(level, q) || stranded(level, q);   // a held captive, or a stranded civilian
                };
                // spawned is set only on success, so a failed placement is tried again on the next
                // tick run.
                if (ok) q.spawned = true;
                return ok;
            }
            case SCOUT -> {
                // Scouting only needs the player within 28 blocks of the target.
                if (q.target != null && near(p, q.target, 28)) { back(p, q); return true; }
            }
            case DEFEND -> {
                // The raid spawns once the player is within 40 blocks of home; if no raider could
                // be placed it tries again later.
                if (!q.spawned && near(p, q.home, 40)) {
                    if (!raid(level, q)) return false;   // no raiders could be placed
                    q.spawned = true;
                    return true;
                }
                // A lookup returns null for raiders that are unloaded as well as removed, so this
                // reset also fires when they are out of loaded range.
                if (q.spawned && !q.raiders.isEmpty() && near(p, q.home, 40)
                        && q.raiders.stream().allMatch(u -> level.method_66347(u) == null)) {
                    // All raiders are gone without being killed: reset so the raid spawns again.
                    q.raiders.clear(); q.spawned = false;
                    return true;
                }
            }
            default -> { }
        }
        return false;
    }

    /**
     * Squared horizontal distance; callers compare it with a squared radius, e.g. 144 for 12
     * blocks.
     */
    private static double flat(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263(), dz = a.method_10260() - b.method_10260();
        return dx * dx + dz * dz;
    }

    /**
     * Compares squared horizontal distance from the player to the block's corner: d = 48 accepts
     * under 2304.
     */
    private static boolean near(class_1657 p, class_2338 at, int d) {
        double dx = p.method_23317() - at.method_10263(), dz = p.method_23321() - at.method_10260();
        return dx * dx + dz * dz < d * d;
    }

    /** A settled column near {@code near}: clear air over something solid and dry. */
    @Nullable
    private static class_2338 ground(class_3218 level, class_2338 near, class_5819 rnd, int spread) {
        // Tries 24 random columns; spread 6 gives x and z offsets from -6 to 6. A hit needs two
        // empty blocks over a block with a sturdy top face and no fluid. Returns null when all
        // tries fail.
        for (int t = 0; t < 24; t++) {
            int x = near.method_10263() + rnd.method_43048(2 * spread + 1) - spread, z = near.method_10260() + rnd.method_43048(2 * spread + 1) - spread;
            // Ceilinged dimensions have no useful heightmap; scan down instead.
            class_2338 top = level.method_8597().comp_643()
                    ? floor(level, x, z) : level.method_8598(class_2902.class_2903.field_13203, new class_2338(x, 0, z));
            // A null floor scan skips this try.
            if (top == null) continue;
            if (level.method_8320(top).method_26215() && level.method_8320(top.method_10084()).method_26215()
                    && level.method_8320(top.method_10074()).method_26206(level, top.method_10074(), class_2350.field_11036)
                    && level.method_8316(top.method_10074()).method_15769()) return top;
        }
        return null;
    }

    @Nullable
    private static class_2338 floor(class_3218 level, int x, int z) {
        // Scans from y = 100 down to 31 above the minimum height and returns the first empty
        // two-block gap over a sturdy top; unlike ground it does not check fluid.
        for (int y = 100; y > level.method_31607() + 30; y--) {
            class_2338 p = new class_2338(x, y, z);
            if (level.method_8320(p).method_26215() && level.method_8320(p.method_10084()).method_26215()
                    && level.method_8320(p.method_10074()).method_26206(level, p.method_10074(), class_2350.field_11036)) return p;
        }
        return null;
    }

    /**
     * Only these six factions have an outfit; any other faction's corpse is placed without one.
     */
    private static final Map<Faction, String> OUTFIT = Map.of(
            Faction.VILLAGE, "villager_folk", Faction.BARROW, "soldier",
            Faction.GUILD, "merchant", Faction.ELVES, "elf_ranger",
            Faction.TUSK, "orc_raider", Faction.HERDERS, "wanderer");

    /**
     * Places a bloated corpse at a settled spot near the target, with a random horizontal facing
     * and one of four causes. It then sets the person and name and puts the quest's keepsake into
     * the corpse's slot 6. Returns false only when no ground or corpse placement succeeds.
     */
    private static boolean body(class_3218 level, Quest q) {
        class_2338 at = ground(level, q.target, level.field_9229, 6);
        if (at == null) return false;
        Faction f = Texts.faction(q.faction);
        String outfit = f == null ? null : OUTFIT.get(f);
        CauseOfDeath[] causes = { CauseOfDeath.MAULED, CauseOfDeath.SLASHED,
                CauseOfDeath.PIERCED, CauseOfDeath.UNKNOWN };
        if (!Corpses.place(level, at, class_2350.method_10139(level.field_9229.method_43048(4)),
                CorpseStage.BLOATED, causes[level.field_9229.method_43048(causes.length)], Mount.FLOOR,
                level.field_9229, outfit == null ? null
                        : class_2960.method_60655("remains", outfit))) return false;
        if (level.method_8321(at) instanceof CorpseBlockEntity be) {
            if (q.race >= 0) be.setPerson(new Person(Race.values()[q.race], q.variant));
            be.setName(q.targetName);
            class_1799 keep = tagged(SocialItems.KEEPSAKE.get(), q,
                    Texts.word("item.keepsake", q.targetName),
                    Texts.word("item.keepsake.lore", q.giverName));
            be.put(6, keep);
            be.sync();
        }
        return true;
    }

    /** Side quests can always be abandoned; main quests only heist and homecoming ones,
     *  except favours and vault debts. */
    public static boolean cancelable(Quest q) {
        // Favours and vault debts are checked before the heist prefix, so they stay locked even
        // though their place starts with "heist:".
        if (!q.main) return true;
        if (q.place.equals("heist:favour") || q.place.equals("heist:vault_debt")) return false;
        return q.place.startsWith("heist:") || q.place.equals("kin:home");
    }

    /** Abandons a cancelable open quest; false if there is none with this id. */
    public static boolean abandon(class_3222 p, UUID id) {
        // If several open quests share the id, the last one in the list is used.
        Standing s = of(p);
        Quest q = null;
        for (Quest x : s.quests) if (x.id.equals(id) && x.stage != 2 && cancelable(x)) q = x;
        if (q == null) return false;
        // Main quests are handed to their own system and cost no standing.
        if (q.main) {
            if (q.place.startsWith("heist:")) Heist.drop(p, q.item);
            else if (q.place.equals("kin:home")) Kins.dropHomecoming(p);
            // Standing is read again because Heist.drop and Kins.dropHomecoming may have changed
            // and saved it.
            s = of(p); s.quests.removeIf(x -> x.id.equals(id));
            save(p, s);
            p.method_7353(Texts.word("msg.abandoned",
                    Texts.summary(p.method_51469(), q)).method_27692(class_124.field_1080), false);
            return true;
        }
        if (q.place.equals("escort:caravan")) Escort.giveUp(p);
        // Side quests end at stage 2 and are pruned before the standing cost.
        q.stage = 2;
        Telemetry.count("opus.quest_abandoned." + q.type.name().toLowerCase());
        s.quests.removeIf(x -> x.stage == 2); save(p, s);
        // A stranded rescue target is released, so it stops following the player.
        if (q.targetId != null && p.method_51469().method_66347(q.targetId) instanceof Folk f && f.stranded() != null) f.release();
        Faction side = Texts.faction(q.faction);
        if (side != null) rep(p, side, -3, false);
        take(p, SocialItems.LETTER.get(), q.id);   // the letter goes with it
        p.method_7353(Texts.word("msg.abandoned", Texts.summary(p.method_51469(), q))
                .method_27692(class_124.field_1080), false);
        return true;
    }

    // -- Walking them home ----------------------------------------------------

    /** Frees a captive and opens (or resumes) a rescue quest to walk them home. */
    public static void free(class_3222 p, Folk f) {
        // Reuses an open rescue for this folk or makes a new one, frees it from its bars, hires it
        // to the player and shows the way home.
        class_3218 level = p.method_51469();
        Standing s = of(p);
        Quest q = null;
        for (Quest x : s.quests)
            if (x.type == Quest.Type.RESCUE && x.open() && f.method_5667().equals(x.targetId)) q = x;
        boolean fresh = q == null;
        if (fresh) {
            // New job.
            Faction side = f.faction();
            // Looks for the faction's home within 48 blocks, then a village, then falls back to
            // world spawn with an empty place.
            QuestGen.Found home = QuestGen.place(level, f.method_24515(), "home/" + side.method_15434(),
                    level.field_9229, 48);
            if (home == null) home = QuestGen.place(level, f.method_24515(), "home/village",
                    level.field_9229, 48);   // fall back to a village
            class_2338 to = home == null ? V11.spawn(level) : home.pos();
            q = new Quest(); q.type = Quest.Type.RESCUE;
            // The seed comes from the folk's UUID, so the home line picked later is stable for
            // that folk.
            q.seed = f.method_5667().getLeastSignificantBits(); q.made = level.method_75260();
            q.faction = side.method_15434(); q.giver = f.method_5667();
            q.giverName = f.given().isEmpty() ? f.method_5477().getString() : f.given();
            q.targetName = q.giverName; q.home = to; q.target = f.method_24515();
            q.targetId = f.method_5667();
            q.place = home == null ? "" : home.kind();
            q.dim = level.method_27983().method_29177().toString(); q.spawned = true;
            // The reward ranges from 80 to 119.
            q.reward = 80 + level.field_9229.method_43048(40);
            q.rep = 10;
            // Saved before the captive is changed, so the quest exists even if later steps fail.
            s.quests.add(q); save(p, s);
            Chronicle.ensureBook(p);
        }
        // Break the bars between the captive and the player.
        class_2350 toward = class_2350.method_10142(
                p.method_23317() - f.method_23317(), 0, p.method_23321() - f.method_23321());
        // A vertical nearest direction, e.g. with the player straight above the captive, falls
        // back to field_11043.
        if (toward.method_10166().method_10178()) toward = class_2350.field_11043;
        // Bars are broken at foot and head height on the side facing the player.
        for (int h = 0; h <= 1; h++) {
            class_2338 bar = f.method_24515().method_10093(toward).method_10086(h);
            if (level.method_8320(bar).method_27852(class_2246.field_10576))
                level.method_22352(bar, false);
        }
        // Order matters: the captive flag is cleared, the folk is stranded on this quest, then
        // hired and given order 0.
        f.setCaptive(false, null);
        f.strand(q.id, f.method_24515());
        f.hire(p.method_5667());
        f.order(0, null);
        wayHome(p, q, fresh);
    }

    /** Shows the way home again for an ongoing rescue of this folk. */
    public static void wayHome(class_3222 p, Folk f) {
        // Reshows the route for every open rescue of this folk.
        for (Quest q : of(p).quests)
            if (q.type == Quest.Type.RESCUE && q.open() && f.method_5667().equals(q.targetId))
                wayHome(p, q, false);
    }

    private static void wayHome(class_3222 p, Quest q, boolean fresh) {
        class_5250 where = Texts.summary(p.method_51469(), q);
        // Title timings are 5, 70 and 15 ticks; the title is empty and the subtitle carries the
        // route summary.
        p.field_13987.method_14364(new class_5905(5, 70, 15));   // fade in, hold, fade out
        p.field_13987.method_14364(new class_5904(class_2561.method_43473()));
        p.field_13987.method_14364(new class_5903(
                where.method_27661().method_27692(class_124.field_1054)));
        // New rescues get the accepted wording; repeats show just the route.
        p.method_7353((fresh ? Texts.word("msg.accepted", where) : where)
                .method_27692(class_124.field_1054), false);
    }

    /** Whether the rescue target is loaded, free and following a player. */
    public static boolean escorting(class_3218 level, Quest q) {
        // False when the target is not loaded in this level.
        return q.type == Quest.Type.RESCUE && q.open() && q.spawned && q.targetId != null
                && level.method_66347(q.targetId) instanceof Folk f && !f.captive() && f.hiredBy() != null;
    }

    /**
     * Returns the first living captive within r blocks horizontally and 24 vertically that no
     * quest has stranded yet.
     */
    @Nullable
    private static Folk captiveNear(class_3218 level, class_2338 at, int r) {
        for (Folk f : level.method_8390(Folk.class, new class_238(at).method_1009(r, 24.0, r),
                x -> x.method_5805() && x.captive() && x.stranded() == null)) return f;
        return null;
    }

    /**
     * Only bandit hideouts hold captives. The captive keeps its bars and captive flag, so free
     * must be called to start the walk home.
     */
    private static boolean hostage(class_3218 level, Quest q) {
        if (!q.place.equals("bandit_hideout")) return false;
        Folk c = captiveNear(level, q.target, 32);
        if (c == null) return false;
        // A negative race keeps the captive's own look.
        if (q.race >= 0) c.setPerson(new Person(Race.values()[q.race], q.variant));
        c.rename(q.targetName, false);
        c.strand(q.id, c.method_24515());
        c.setCaptive(true, c.method_24515());
        q.targetId = c.method_5667();
        return true;
    }

    /** A named, wounded civilian of the quest's faction near the target. */
    private static boolean stranded(class_3218 level, Quest q) {
        // Spawns a new civilian of the quest's faction at a settled spot, named as the target and
        // with 35% of its maximum health. Both position and faction must be found.
        class_2338 at = ground(level, q.target, level.field_9229, 6);
        Faction f = Texts.faction(q.faction);
        if (at == null || f == null) return false;
        class_2960 role = civilian(f);
        Folk folk = OpusEntities.FOLK.get()
                .method_5883(level, class_3730.field_16471);
        if (folk == null) return false;
        folk.setRole(role);
        // Role and position are set before method_5943 runs; the yaw is copied into the body and
        // head fields just below.
        folk.method_5808(at.method_10263() + .5, at.method_10264(), at.method_10260() + .5, level.field_9229.method_43057() * 360F, 0F);   // random facing, body and head included
        folk.field_6220 = folk.method_36454(); folk.field_6283 = folk.method_36454(); folk.field_6259 = folk.method_36454(); folk.field_6241 = folk.method_36454();
        folk.method_5943(level, level.method_8404(at),
                class_3730.field_16467, null);
        if (q.race >= 0) folk.setPerson(new Person(Race.values()[q.race], q.variant));
        folk.rename(q.targetName, false);
        folk.strand(q.id, at);
        folk.method_6033(folk.method_6063() * 0.35F);   // starts wounded
        level.method_8649(folk);
        q.targetId = folk.method_5667();
        return true;
    }

    /**
     * Factions without a listed role get "farmer".
     */
    private static class_2960 civilian(Faction f) {
        String r = switch (f) {
            case BARROW -> "barrow_soldier"; case ELVES -> "elf_ranger"; case GUILD -> "merchant";
            case TUSK -> "tusk_hunter"; case HERDERS -> "orc_herder"; case ASHEN -> "ashen_warrior";
            case VOIDBORN -> "void_seer"; case DWARVES -> "dwarf_miner"; default -> "farmer";
        };
        return class_2960.method_60655("remains", r);
    }

    /**
     * Spawns a named leader with boosted health and two or three guards near the target. It
     * returns true once the leader is placed, even if no guard finds ground.
     */
    private static boolean outlaws(class_3218 level, Quest q) {
        class_2338 at = ground(level, q.target, level.field_9229, 5);
        if (at == null) return false;
        // A "champion:" place names the faction whose champion leads the band; otherwise bandits.
        boolean champ = q.place.startsWith("champion:");
        // substring(9) skips the nine characters of "champion:"; an unknown key falls back to
        // bandits.
        Faction side = champ ? Texts.faction(q.place.substring(9)) : Faction.BANDIT;
        if (side == null) side = Faction.BANDIT;
        List<class_2960> roles = QuestGen.fighters(side);
        if (roles.isEmpty()) return false;
        class_2960 leaderRole = champ ? champion(side)
                : class_2960.method_60655("remains", "bandit");
        Folk leader = spawn(level, leaderRole, at, at, 8);
        if (leader == null) return false;
        // Champions keep their role's own look; only bandit leaders take the quest's person.
        if (q.race >= 0 && !champ) leader.setPerson(new Person(Race.values()[q.race], q.variant));
        leader.method_5665(Texts.outlaw(q));
        // Leaders are tougher than their guards, champions more so.
        class_1324 hp = leader.method_5996(class_5134.field_23716);
        // Multiplies the health attribute's base value, e.g. 20 becomes 44 for a champion or 32
        // for a bandit leader, then heals to the new maximum.
        if (hp != null) hp.method_6192(hp.method_6201() * (champ ? 2.2 : 1.6));
        leader.method_6033(leader.method_6063());
        q.targetId = leader.method_5667();
        int guards = champ ? 3 : 2;
        for (int i = 0; i < guards; i++) {
            class_2338 g = ground(level, at, level.field_9229, 4);
            // Guards without ground are skipped.
            if (g != null) spawn(level, roles.get(level.field_9229.method_43048(roles.size())), g, at, 8);
        }
        return true;
    }

    /** The role that leads a faction's champion band. */
    private static class_2960 champion(Faction f) {
        // Factions without a champion role lead with a bandit.
        String r = switch (f) {
            case BARROW -> "barrow_commander";
            case TUSK -> "tusk_warlord";
            case ASHEN -> "ashen_warlord";
            case VOIDBORN -> "void_elder";
            case DWARVES -> "dwarf_thane";
            default -> "bandit";
        };
        return class_2960.method_60655("remains", r);
    }

    /**
     * Spawns a folk of the role facing a random direction, tied to home within range blocks; null
     * if the entity cannot be created.
     */
    @Nullable
    private static Folk spawn(class_3218 level, class_2960 role,
                              class_2338 at, class_2338 home, int range) {
        Folk folk = OpusEntities.FOLK.get()
                .method_5883(level, class_3730.field_16471);
        if (folk == null) return null;
        folk.setRole(role);
        folk.method_5808(at.method_10263() + .5, at.method_10264(), at.method_10260() + .5, level.field_9229.method_43057() * 360F, 0F);   // random facing, body and head included
        folk.field_6220 = folk.method_36454(); folk.field_6283 = folk.method_36454(); folk.field_6259 = folk.method_36454(); folk.field_6241 = folk.method_36454();
        folk.setHome(home, range);
        folk.method_5943(level, level.method_8404(at),
                class_3730.field_16467, null);
        level.method_8649(folk);
        return folk;
    }

    /** Spawns up to {@code q.need} raiders about 44 blocks from home; true if any were placed. */
    private static boolean raid(class_3218 level, Quest q) {
        // Picks a random angle and starts 44 blocks from home; the cast truncates, so an angle of
        // π/4 gives an offset of (31, 0, 31). Each raider tries ground within 5 blocks, and
        // failures are skipped. It can place fewer than need, and true means at least one raider
        // was placed.
        Faction enemy = Texts.faction(q.enemy);
        if (enemy == null) return false;
        List<class_2960> roles = QuestGen.fighters(enemy);
        if (roles.isEmpty()) return false;
        double a = level.field_9229.method_43058() * Math.PI * 2;
        class_2338 from = q.home.method_10069((int) (Math.cos(a) * 44), 0, (int) (Math.sin(a) * 44));
        for (int i = 0; i < q.need; i++) {
            class_2338 at = ground(level, from, level.field_9229, 5);
            if (at == null) continue;
            Folk f = OpusEntities.FOLK.get()
                    .method_5883(level, class_3730.field_16471);
            if (f == null) continue;
            f.setRole(roles.get(level.field_9229.method_43048(roles.size())));
            f.method_5808(at.method_10263() + .5, at.method_10264(), at.method_10260() + .5, 0F, 0F);
            f.method_5943(level, level.method_8404(at),
                    class_3730.field_16467, null);
            // Raiders march on home; their UUIDs are what the death listener removes as they fall.
            f.setRoamer("raid", q.home);   // march on the quest's home
            f.refreshGoals();
            level.method_8649(f);
            q.raiders.add(f.method_5667());
        }
        return !q.raiders.isEmpty();
    }

    // -- The last step --------------------------------------------------------

    /** Builds the final main quest: a bounty on the champion of the oath faction's chief enemy. */
    @Nullable
    public static Quest last(class_3218 level, class_3222 p, Folk giver, Faction oath) {
        // Searches the structure tag "remains:enemy/<oath key>" within 80 of the player, then
        // wilds 300 to 500 blocks out; null if both fail. The quest is returned but not added to
        // the player's standing.
        Faction enemy = lastEnemy(oath);
        class_2338 at = null;
        try {
            at = Locate.nearest(level, class_6862.method_40092(class_7924.field_41246,
                    class_2960.method_60655("remains", "enemy/" + oath.method_15434())), p.method_24515(), 80);
        } catch (RuntimeException ignored) { /* fall back to the wilds below */ }
        if (at == null) at = QuestGen.wild(level, p.method_24515(), level.field_9229, 300, 500);
        if (at == null) return null;   // nowhere found — the arc simply waits
        Quest q = new Quest(); q.type = Quest.Type.BOUNTY; q.main = true;
        q.seed = level.field_9229.method_43055(); q.made = level.method_75260();
        q.faction = oath.method_15434(); q.giver = giver.method_5667();
        q.giverName = giver.given().isEmpty() ? giver.method_5477().getString() : giver.given();
        q.home = giver.method_24515(); q.dim = level.method_27983().method_29177().toString();
        q.target = at; q.enemy = enemy.method_15434();
        // outlaws reads this place to spawn the enemy's champion band when the player arrives.
        q.place = "champion:" + enemy.method_15434();   // the contract names and fields its champion
        Person who = Person.random(Texts.race(enemy), level.field_9229);
        q.race = who.race().ordinal(); q.variant = who.variant(); q.female = who.race().female(who.variant());
        // Only the first word of the rolled name is kept.
        q.targetName = Names.roll(who, level.field_9229).split(" ")[0];
        q.reward = 500;
        q.rep = 15;
        return q;
    }
}
