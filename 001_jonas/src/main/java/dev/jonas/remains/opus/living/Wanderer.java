package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.EntityJoinLevelEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.gear.HeistTalk;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Lines;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Texts;
import dev.jonas.remains.opus.social.Titles;
import dev.jonas.remains.opus.vfx.Portal;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5250;
import net.minecraft.class_6025;

/**
 * Vaskar the wandering wizard: visits a player through a portal, talks, gives a book, may lend coin and asks for favours.
 */
public final class Wanderer {

    private Wanderer() {
    }

    // The wizard's role on Folk.
    public static final class_2960 ROLE = class_2960.method_60655("remains", "wanderer");

    private static final String TAG = "remains_wanderer";
    private static final String NEXT = "remains_wiz_next";
    private static final String MET = "remains_wiz_met";
    private static final String SPURNED = "remains_wiz_spurned";
    private static final String TOLD = "remains_wiz_told";
    public static final String LOAN_ASKED = "remains_wiz_loan_asked";  // the loan has been taken
    public static final String DEBT = "remains_wiz_debt";              // you owe him the loan
    public static final int LOAN = 500;                                // coins lent

    // At most this many general tips are handed out.
    private static final int USEFUL_ANY = 10;

    // Ticks before the first call, the wait after a skipped call, and the base gap between visits.
    private static final int FIRST = 600;
    private static final int EVERY = 18000;
    private static final int GAP = 24000;

    // Ticks a hero must be trapped in the vault before he comes to the rescue.
    private static final int TRAPPED_WAIT = 400;
    private static final String TRAPPED = "opus_vault_trapped";
    private static final String RESCUE_NEXT = "opus_vault_rescue_next";
    private static final String RESCUED = "opus_vault_rescued";
    /**
     * 72000 ticks, an hour at 20 ticks a second.
     */
    private static final long CROSS_AGAIN = 72000L;
    private static final String CROSS_AT = "remains_wiz_cross_at";
    // While sulking, a due favour or debt does not call him early.
    private static final String SULK_UNTIL = "remains_wiz_sulk_until";
    private static final String LOAN_OFFERS = "remains_wiz_loan_offers";

    // How long he stays away after being spurned.
    private static final int SULK = 72000;

    private static final int VOICE = 30;
    private static final int[] INTRO = {0, 116, 252, 460, 630, 730, 866, 972};  // ticks of the intro lines
    private static final int INTRO_END = 1200;
    private static final int STAY = 1800;              // a general visit ends on his own

    // His light: the colour of his portals and motes.
    private static final int CRYSTAL = 0x8AD8FF;

    private static final int POISON = 20 * 90;   // what striking him before the gift earns

    /**
     * One visit in progress, keyed by the wizard's UUID.
     */
    private static final class Visit {
        final UUID player;
        final boolean intro;       // first meeting: the intro lines, the gift, the loan
        final boolean returning;   // came back after a spurning
        int age;
        int lastTalk = -1;
        boolean talked;            // spoke with the player at least once
        int leaveAt = -1;          // age he leaves; -1 while he still means to stay
        boolean tipped;            // the tip was given this visit
        boolean gifted;            // the book has been handed over (intro only)
        boolean huff;              // offended; only waits to leave
        boolean struck;            // the player has hit him once
        boolean collecting;        // he came to collect a favour or debt
        int defended = -1000;      // age of the last "defend" line; a line per fight, not per swing
        int shielded = -1000;      // age of the last shield
        @Nullable Portal door;     // the return portal, once he has decided to leave
        @Nullable Portal entry;    // the portal he arrived through; closed once he is clear of it
        int doorAt;                // age the return portal was drawn
        boolean rescue;            // came to free a trapped hero from the vault
        @Nullable Portal exit;     // the portal out of the vault for the hero
        int exitOpen = -1;         // age the exit first stood open
        int quietUntil;            // age before which he neither offers the loan nor leaves

        Visit(UUID player, boolean intro, boolean returning) {
            this.player = player;
            this.intro = intro;
            this.returning = returning;
        }
    }

    private static final Map<UUID, Visit> VISITS = new ConcurrentHashMap<>();
    /**
     * The level of each wizard by UUID, to find him again each tick.
     */
    private static final Map<UUID, class_3218> WHERE = new ConcurrentHashMap<>();

    /**
     * A portal being drawn; he steps out once it is open.
     */
    private record Arrival(UUID player, class_3218 level, class_2338 at, float yaw, boolean first, boolean returning, Portal door, boolean rescue) {
    }

    /**
     * Portals still opening; an entry is removed when he steps out or the player is gone.
     */
    private static final List<Arrival> ARRIVALS = new ArrayList<>();

    public static void register() {
        NeoForge.EVENT_BUS.addListener(Wanderer::playerTick);
        NeoForge.EVENT_BUS.addListener(Wanderer::serverTick);
        NeoForge.EVENT_BUS.addListener(Wanderer::struck);
        NeoForge.EVENT_BUS.addListener(Wanderer::spareNeeded);
        Portal.register();

        // Carry the wizard's and the vault's player data over a death.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> {
            // Only deaths; other clones are left alone.
            if (!e.isWasDeath()) return;
            var from = Persist.of(e.getOriginal());
            var to = Persist.of(e.getEntity());
            // Copies only this mod's keys that the new data lacks.
            for (String k : from.method_10541())
                if ((k.startsWith("remains_") || k.startsWith("opus_")) && !to.method_10545(k))
                    to.method_10566(k, from.method_10580(k).method_10707());
        });

        // A wizard saved to disk is dropped on load; visits are not restored.
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            // Visits live only in memory, so a wizard saved with the world would stand without
            // one.
            if (e.loadedFromDisk() && e.getEntity().method_5752().contains(TAG))
                e.setCanceled(true);
        });
    }

    public static boolean is(Folk f) {
        return f.role() != null && f.role().equals(ROLE);
    }

    /** Live state of the wizard for a player, for debugging. */
    public static String debug(class_3222 p) {
        var level = p.method_51469();
        var d = Persist.of(p);
        long now = level.method_75260();
        boolean visiting = VISITS.values().stream().anyMatch(v -> v.player.equals(p.method_5667()));
        boolean arriving = ARRIVALS.stream().anyMatch(a -> a.player.equals(p.method_5667()));
        // Hostiles within 12 blocks.
        int enemies = level.method_8390(class_1308.class, p.method_5829().method_1014(12.0),
                m -> m instanceof net.minecraft.class_1569).size();
        String visit = VISITS.entrySet().stream().filter(en -> en.getValue().player.equals(p.method_5667())).findFirst()
                .map(en -> {
                    var v = en.getValue();
                    var f = WHERE.get(en.getKey()) == null ? null : WHERE.get(en.getKey()).method_66347(en.getKey())
                            instanceof Folk x ? x : null;
                    return " age " + v.age + " leaveAt " + v.leaveAt + " door " + (v.door != null)
                        + " entry " + (v.entry != null) + " talked " + v.talked + " lastTalk " + v.lastTalk
                        + " partner " + (f != null && f.talkPartner() != null)
                        + " target " + (f != null && f.method_5968() != null);
                }).orElse("");
        return "next in " + (d.method_68080(NEXT, 0L) - now) + visit
            + " favour due " + Favour.due(p) + " pending " + Favour.pending(p) + " armed " + Favour.armed(p)
            + " kind " + Favour.kind(p) + " met " + d.method_68566(MET, false) + " visiting "
            + visiting + " arriving " + arriving + " hurt " + (p.field_6012 - p.method_6117()) + " enemies "
            + enemies + " spot " + spot(level, p) + " dim " + level.method_27983().method_29177();
    }

    /** Call him now, and let a pending cross warning count as not yet given. */
    public static void summon(class_3222 p) {
        Persist.of(p).method_10544(NEXT, p.method_51469().method_75260());
        // Removing CROSS_AT makes a pending cross warning a reason to come.
        Persist.of(p).method_10551(CROSS_AT);
    }

    /** Call him now; with intro, as a first meeting again. Config and an ongoing visit still apply. */
    public static void callNow(class_3222 p, boolean intro) {
        Persist.of(p).method_10544(NEXT, p.method_51469().method_75260());
        // Without MET the next call is a first meeting.
        if (intro) Persist.of(p).method_10551(MET);
    }

    public static boolean canCome(class_3222 p) {
        return OpusConfig.on(Persist.of(p).method_68566(MET, false)
                ? OpusConfig.VASKAR_VISITS : OpusConfig.VASKAR_MEETING);
    }

    /** Whether he is visiting or arriving for this player. */
    public static boolean busy(class_3222 p) {
        return VISITS.values().stream().anyMatch(v -> v.player.equals(p.method_5667()))
            || ARRIVALS.stream().anyMatch(a -> a.player.equals(p.method_5667()));
    }

    public static void crossAsked(class_3222 p) {
        var d = Persist.of(p);
        d.method_10544(CROSS_AT, p.method_51469().method_75260());
    }

    private static void playerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof class_3222 p) || p.method_7325() || !p.method_5805()) return;
        // Runs once every 100 ticks per player; adding the per-player number spreads players over
        // different ticks, so the counts and waits below move in steps of 100.
        if ((p.field_6012 + p.method_5628()) % 100 != 0) return;
        var level = p.method_51469();
        var d = Persist.of(p);
        long now = level.method_75260();
        if (!d.method_10545(NEXT)) d.method_10544(NEXT, now + FIRST); // the first call comes soon
        // A due favour or debt calls him now, unless he is sulking.
        boolean sulking = now < d.method_68080(SULK_UNTIL, 0L);
        // Only pulls NEXT forward to now; a later NEXT is never pushed back here.
        if (Favour.tick(p) && d.method_68080(NEXT, 0L) > now && !sulking) d.method_10544(NEXT, now);
        VaultDebt.tick(p);
        if (VaultDebt.collecting(p) && d.method_68080(NEXT, 0L) > now && !sulking)
            d.method_10544(NEXT, now);
        // A hero trapped in the vault for a while gets a rescue visit inside it.
        if (Heist.trapped(p)) {
            // Adds 100 because this code runs only every 100 ticks, so t counts trapped ticks:
            // after four checks t reaches TRAPPED_WAIT (400).
            int t = d.method_68083(TRAPPED, 0) + 100;
            d.method_10569(TRAPPED, t);
            boolean busy = VISITS.values().stream().anyMatch(v -> v.player.equals(p.method_5667()))
                || ARRIVALS.stream().anyMatch(a -> a.player.equals(p.method_5667()));
            if (t >= TRAPPED_WAIT && now >= d.method_68080(RESCUE_NEXT, 0L) && !busy) {
                var at = Heist.inside(p);
                if (at != null) {
                    // RESCUE_NEXT is set before he appears, so rescues come at most once every
                    // 6000 ticks even if this one fails.
                    d.method_10544(RESCUE_NEXT, now + 6000L);
                    appear(level, p, at, false, false, true);
                }
            }
            // Returning here keeps TRAPPED from being cleared below and keeps normal visits from
            // starting while the hero is trapped.
            return; // while trapped, only the rescue comes
        }
        // Once out of the vault the trapped count starts again from zero next time.
        d.method_10551(TRAPPED);
        // Regular visits come only in the dimension compared here; NEXT is left as it is, so he is
        // still due when the player comes back.
        if (now < d.method_68080(NEXT, 0L) || level.method_27983() != net.minecraft.class_1937.field_25179) return;
        for (Visit v : VISITS.values()) if (v.player.equals(p.method_5667())) return; // one at a time, never two
        for (Arrival a : ARRIVALS) if (a.player.equals(p.method_5667())) return;
        // Never summon him into a fight: not after recent damage, not with hostiles close or targeting the player.
        int sinceHurt = p.field_6012 - p.method_6117();
        // A negative difference is not taken as recent damage; 25 is a squared distance, so
        // hostiles within 5 blocks count even if not targeting the player.
        if ((sinceHurt >= 0 && sinceHurt < 200)
            || !level.method_8390(class_1308.class, p.method_5829().method_1014(16.0),
                m -> m instanceof net.minecraft.class_1569 && (m.method_5968() == p || m.method_5858(p) < 25)).isEmpty())
            return;
        var spot = spot(level, p);
        // With no spot NEXT stays due, so the next 100-tick check tries again.
        if (spot == null) return;
        boolean first = !d.method_68566(MET, false);
        // Read before SPURNED is cleared below, so the greeting still knows he was spurned.
        boolean returning = d.method_68566(SPURNED, false);
        if (!OpusConfig.on(first ? OpusConfig.VASKAR_MEETING : OpusConfig.VASKAR_VISITS)) {
            // A meeting switched off counts as had when visits are on, so visits can still come.
            if (first && OpusConfig.on(OpusConfig.VASKAR_VISITS)) d.method_10556(MET, true);
            d.method_10544(NEXT, now + EVERY);
            return;
        }
        // Later visits need a reason; without one he checks again later.
        if (!first && !reason(p, now)) { d.method_10544(NEXT, now + EVERY / 2); return; }
        d.method_10551(SPURNED);
        // The next call is set when he arrives, not when he leaves: 24000 ticks plus a random
        // spread below 12000.
        d.method_10544(NEXT, now + GAP + level.field_9229.method_43048(12000));
        appear(level, p, spot, first, returning);
    }

    /** Open ground a few blocks ahead of the player, or a free water column if no ground is found. */
    @Nullable
    private static class_2338 spot(class_3218 level, class_3222 p) {
        var look = p.method_5720();
        // atan2(z, x) to match the cos/sin use below.
        double yaw = Math.atan2(look.field_1350, look.field_1352);
        for (int tries = 0; tries < 24; tries++) {
            // Within 0.7 radians either way of the look and 4 to just under 7 blocks away.
            double a = yaw + (level.field_9229.method_43058() - 0.5) * 1.4;
            double r = 4 + level.field_9229.method_43058() * 3;
            int x = (int) Math.floor(p.method_23317() + Math.cos(a) * r);
            int z = (int) Math.floor(p.method_23321() + Math.sin(a) * r);
            // Scans from 3 above to 4 below, so the highest usable cell in the column wins.
            for (int dy = 3; dy >= -4; dy--) {
                var at = new class_2338(x, p.method_31478() + dy, z);
                // Solid floor, two free blocks above it, and no fluid at the feet.
                if (level.method_8320(at.method_10074()).method_26206(level, at.method_10074(), net.minecraft.class_2350.field_11036)
                    && level.method_8320(at).method_26220(level, at).method_1110()
                    && level.method_8320(at.method_10084()).method_26220(level, at.method_10084()).method_1110()
                    && level.method_8316(at).method_15769())
                    return at;
            }
        }
        // No ground: stand on a fluid surface with air above it.
        for (int tries = 0; tries < 12; tries++) {
            double a = yaw + (level.field_9229.method_43058() - 0.5) * 1.4;
            double r = 4 + level.field_9229.method_43058() * 3;
            int x = (int) Math.floor(p.method_23317() + Math.cos(a) * r);
            int z = (int) Math.floor(p.method_23321() + Math.sin(a) * r);
            for (int dy = 3; dy >= -4; dy--) {
                var at = new class_2338(x, p.method_31478() + dy, z);
                // Fluid below and two free cells above, so he stands on the surface.
                if (!level.method_8316(at.method_10074()).method_15769()
                    && level.method_8320(at).method_26215()
                    && level.method_8320(at.method_10084()).method_26215())
                    return at;
            }
        }
        // Null after 36 failed tries; the caller waits for the next check.
        return null;
    }

    /**
     * He walks on water: held at the surface, with a ring and motes of light under his feet.
     */
    private static void disc(class_3218 level, Folk f, Visit v) {
        // Wet when the feet are in fluid, or the block below is fluid without a collision shape.
        var feet = f.method_24515();
        boolean wet = !level.method_8316(feet).method_15769()
            || (!level.method_8316(feet.method_10074()).method_15769()
                 && level.method_8320(feet.method_10074()).method_26220(level, feet.method_10074()).method_1110());
        if (!wet) {
            // Back on land he gets gravity again.
            if (f.method_5740()) f.method_5875(false);
            return;
        }
        // Find the surface and hold him just on top of it, without gravity or vertical motion.
        var top = feet;
        // Climbs to the first cell without fluid, stopping at the build height.
        while (!level.method_8316(top).method_15769() && top.method_10264() < level.method_31600())
            top = top.method_10084();
        double y = top.method_10264() + 0.05;
        f.method_5875(true);
        f.method_5646();
        var d = f.method_18798();
        f.method_18800(d.field_1352, 0, d.field_1350);
        // Drift of 0.02 or less is left alone.
        if (Math.abs(f.method_23318() - y) > 0.02) f.method_5814(f.method_23317(), y, f.method_23321());
        if (v.age % 3 == 0) Vfx.ring(level, OpusParticles.RING.get().of(CRYSTAL, 0.85f, 1.35f, 6), f.method_23317(), y - 0.02, f.method_23321());
        // Six motes 60° apart, turning 0.35 radians per tick, every second tick.
        if (v.age % 2 == 0) {
            double a = v.age * 0.35;
            for (int k = 0; k < 6; k++) {
                double b = a + k * Math.PI / 3;
                level.method_65096(OpusParticles.MOTE.get().of(CRYSTAL, 0.06f), f.method_23317() + Math.cos(b) * 0.75,
                    y + 0.02, f.method_23321() + Math.sin(b) * 0.75, 1, 0, 0, 0, 0);
            }
        }
    }

    private static void appear(class_3218 level, class_3222 p, class_2338 at, boolean first, boolean returning) {
        appear(level, p, at, first, returning, false);
    }

    private static void appear(class_3218 level, class_3222 p, class_2338 at, boolean first, boolean returning, boolean rescue) {
        double dx = p.method_23317() - (at.method_10263() + 0.5), dz = p.method_23321() - (at.method_10260() + 0.5);
        // Yaw from the portal cell's centre toward the player.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz)); // facing the player
        var door = Portal.draw(level, net.minecraft.class_243.method_24955(at), yaw, CRYSTAL);
        ARRIVALS.add(new Arrival(p.method_5667(), level, at, yaw, first, returning, door, rescue));
    }

    /** The portal is open: spawn him in it and start the visit. */
    private static void stepOut(Arrival a, class_3222 p) {
        var level = a.level();
        var at = a.at();
        var f = OpusEntities.FOLK.get().method_5883(level, class_3730.field_16471);
        if (f == null) return;
        f.setRole(ROLE);
        // Step out a little behind the portal's feet if that cell is supported and free, else at its feet.
        var exit = a.door().feet().method_1020(a.door().facing().method_1021(0.9));
        var host = net.minecraft.class_2338.method_49638(exit);
        if (!level.method_8320(host.method_10074()).method_26206(level, host.method_10074(), net.minecraft.class_2350.field_11036)
            || !level.method_8320(host).method_26220(level, host).method_1110()
            || !level.method_8320(host.method_10084()).method_26220(level, host.method_10084()).method_1110())
            exit = a.door().feet();
        f.method_5808(exit.field_1352, exit.field_1351, exit.field_1350, a.yaw(), 0);
        f.method_5847(a.yaw());
        // This tag lets the join listener drop a saved wizard on load.
        f.method_5780(TAG);
        f.method_5943(level, level.method_8404(at), class_3730.field_16467, null);
        if (!level.method_8649(f)) return; // spawn refused
        f.arrived();
        level.method_8396(null, f.method_24515(), OpusSounds.WIZARD_APPEAR.get(), class_3419.field_15254, 1.2f, 1f);
        // He walks clear of the portal.
        var out = a.door().feet().method_1019(a.door().facing().method_1021(2.5));
        // 2.5 blocks out along the facing, past the 1.4 that closes the arrival portal.
        f.walkTo(out.field_1352, out.field_1351, out.field_1350, 0.6);
        var visit = new Visit(p.method_5667(), a.first(), a.returning());
        visit.rescue = a.rescue();
        visit.entry = a.door();
        // The visit is recorded only after the spawn is accepted.
        VISITS.put(f.method_5667(), visit);
        WHERE.put(f.method_5667(), level);
        // MET is set only once he actually stands in the world.
        if (a.first()) Persist.of(p).method_10556(MET, true);
        // A pending cross warning counts as given once he has come.
        else if (!a.rescue() && HeistTalk.tip(p) != null) crossAsked(p);
    }

    /** The puff that marks arrival and departure. */
    private static void puff(class_3218 level, Folk f, boolean in) {
        var c = f.method_5829().method_1005();
        level.method_65096(OpusParticles.MOTE.get().of(CRYSTAL, 0.12f), c.field_1352, c.field_1351, c.field_1350, 40, 0.5, 0.9, 0.5, 0.06);
        level.method_65096(in ? net.minecraft.class_2398.field_11207 : net.minecraft.class_2398.field_11237,
            c.field_1352, c.field_1351, c.field_1350, in ? 16 : 24, 0.4, 0.8, 0.4, 0.04);
        level.method_65096(net.minecraft.class_2398.field_11203, c.field_1352, f.method_23318() + 0.2, c.field_1350, 20, 0.5, 0.1, 0.5, 0.02);
        level.method_8396(null, f.method_24515(), (in ? OpusSounds.WIZARD_APPEAR : OpusSounds.WIZARD_VANISH).get(), class_3419.field_15254, 1.2f, 1f);
    }

    private static void serverTick(ServerTickEvent.Post e) {
        // Arriving portals: drop them if the player left, step him out once they are open.
        var it = ARRIVALS.iterator();
        while (it.hasNext()) {
            var a = it.next();
            var p = a.level().method_8503().method_3760().method_14602(a.player());
            // The player left or changed level: the portal closes at once and nobody steps out.
            if (p == null || p.method_51469() != a.level()) {
                a.door().close(0);
                it.remove();
                continue;
            }
            // Keeps waiting until the portal is open.
            if (!a.door().open()) continue;
            it.remove();
            stepOut(a, p);
        }
        var vit = VISITS.entrySet().iterator();
        while (vit.hasNext()) {
            var en = vit.next();
            var level = WHERE.get(en.getKey());
            var f = level == null ? null : level.method_66347(en.getKey()) instanceof Folk x ? x : null;
            // A wizard dead or unloaded drops his visit without settling the vault portal.
            if (f == null || !f.method_5805()) {
                vit.remove();
                WHERE.remove(en.getKey());
                continue;
            }
            if (!visit(level, f, en.getValue())) {
                // When the visit ends, settle the player's vault portal where he left.
                var owner = level.method_8503().method_3760().method_14602(en.getValue().player);
                if (owner != null) {
                    if (Heist.portalTalk(owner, false)) Heist.giveUpPortal(owner, f.method_73189());
                    else Heist.relightPortal(owner, f.method_73189());
                }
                vit.remove();
                WHERE.remove(en.getKey());
            }
        }
    }

    /**
     * One tick of a visit. Returns false when he has finished with you.
     */
    private static boolean visit(class_3218 level, Folk f, Visit v) {
        // Age rises first, so the first tick is age 1 and each fixed-age step below fires once.
        v.age++;
        disc(level, f, v);
        var p = level.method_8503().method_3760().method_14602(v.player);
        // Gone when you are: logged out, in another dimension or far away.
        if (p == null || p.method_51469() != level || p.method_5858(f) > 48.0 * 48.0) {
            // Removing MET and setting NEXT to now + FIRST makes him come again 600 ticks later as
            // a first meeting.
            if (p != null && v.intro && !v.gifted) {
                // A first meeting cut short before the gift does not count; he comes again soon.
                Persist.of(p).method_10551(MET);
                Persist.of(p).method_10544(NEXT, level.method_75260() + FIRST);
            }
            vanish(level, f, null);
            return false;
        }
        if (f.method_6113()) f.wake(); // a wizard does not sleep through your visit
        // Close the arrival portal once he is clear of it.
        if (v.entry != null) {
            var rel = f.method_73189().method_1020(v.entry.feet());
            // The arrival portal closes once he is 1.4 blocks past it along its facing, or after
            // 120 ticks whatever happens.
            if (rel.method_1026(v.entry.facing()) > 1.4 || v.age > 120) {
                v.entry.close(4);
                v.entry = null;
            }
        }
        // Offended: he stands still, watches the player and waits to leave.
        if (v.huff) {
            f.method_5980(null);
            f.method_5942().method_6340();
            f.method_5988().method_35111(p);
            if (v.age >= v.leaveAt) {
                vanish(level, f, null);
                return false;
            }
            return true;
        }
        boolean fighting = f.method_5968() != null;
        // A fight cancels a departure in progress.
        if (fighting && v.door != null) {
            v.door.close(0);
            v.door = null;
            v.leaveAt = -1;
            f.setCasting(null);
        }
        // Beaten down, he vanishes offended and stays away a while.
        if (f.method_6032() < f.method_6063() * 0.35f) {
            var d = Persist.of(p);
            d.method_10544(NEXT, level.method_75260() + SULK);
            d.method_10544(SULK_UNTIL, level.method_75260() + SULK);
            d.method_10556(SPURNED, true);
            level.method_8396(null, f.method_24515(), class_3417.field_19153, class_3419.field_15254, 1.2f, 0.6f);
            vanish(level, f, Lines.pick("wiz.spurned", new Random(f.method_5628() ^ level.method_75260())));
            return false;
        }
        // Otherwise he keeps near the player and looks at him.
        if (!fighting && v.door == null && v.entry == null) {
            // Follows every 20 ticks; 25.0 is squared, so he walks only when more than 5 blocks
            // away.
            if (v.age % 20 == 0) {
                f.setHome(p.method_24515(), 4);
                if (f.method_5858(p) > 25.0) f.walkTo(p, 0.7);
                else f.method_5942().method_6340();
            }
            if (f.talkPartner() == null) f.method_5988().method_35111(p);
        }
        var r = new Random(f.method_5667().getLeastSignificantBits() ^ v.age);
        // Rescue visits skip collecting, the intro and the tip.
        if (v.rescue) return rescueVisit(level, f, p, v, r);
        // Collecting: approach, account, thanks, depart.
        if (!v.intro && (v.collecting || Favour.collecting(p) || VaultDebt.collecting(p))) {
            // Latched, so the visit stays a collection after the favour or debt is settled at age
            // 110.
            v.collecting = true;
            f.method_5988().method_35111(p);
            if (v.age == 25) Speech.speak(f, Lines.pick("wiz.favour.collect", r), Speech.Gesture.POINT, true);
            if (v.age == 70) f.setCasting(Spell.ARC);
            if (v.age == 110) {
                f.setCasting(null);
                level.method_8396(null, f.method_24515(), OpusSounds.WIZARD_CAST.get(), class_3419.field_15254, 1.4f, 0.7f);
                Speech.speak(f, Favour.collecting(p) ? Favour.collect(level, f, p, r)
                    : VaultDebt.collecting(p) ? VaultDebt.collect(p, r)
                    : Lines.pick("wiz.favour.thanks", r), Speech.Gesture.POINT, true);
                // Collection timeline: line at 25, casting at 70, settle at 110, gone at 370
                // without a return portal.
                v.leaveAt = v.age + 260;
            }
            if (v.leaveAt >= 0 && v.age >= v.leaveAt) {
                vanish(level, f, null);
                return false;
            }
            return true;
        }
        if (v.intro) {
            // Intro lines fall at ages 30, 146, 282, 490, 660, 760, 896 and 1002; only as many as
            // the line set holds are spoken.
            for (int i = 0; i < INTRO.length; i++)
                if (v.age == 30 + INTRO[i] && i < Lines.count("wiz.intro"))
                    Speech.speak(f, class_2561.method_43471("talk.remains.wiz.intro." + i),
                        i == 0 ? Speech.Gesture.WAVE : i == 3 ? Speech.Gesture.POINT
                            : i == 7 ? Speech.Gesture.CHEER : Speech.Gesture.NOD, false);
            // 1200 is INTRO_END.
            if (v.age == 1200 && !v.gifted) {
                v.gifted = true;
                boolean had = Chronicle.carries(p);
                if (!had) Chronicle.ensureBook(p);
                Speech.speak(f, Lines.pick(had ? "wiz.gift.have" : "wiz.gift", r), Speech.Gesture.POINT, false);
            }
            // The loan is offered after the gift, unless it was taken before.
            if (v.age == 1320 && !Persist.of(p).method_68566(LOAN_ASKED, false) && f.talkPartner() == null)
                Speech.speak(f, Lines.pick("wiz.loan.offer", r), Speech.Gesture.POINT, false);
        } else {
            // A greeting first, then the tip.
            if (v.age == 25)
                Speech.speak(f, Lines.pick(v.returning ? "wiz.return" : "wiz.appear", r), Speech.Gesture.WAVE, false);
            // Waits for the first tick at 140 or later when he is not in conversation; the tip
            // then buys 360 ticks of quiet.
            if (v.age >= 140 && !v.tipped && f.talkPartner() == null) {
                Speech.speak(f, tip(p, r), Speech.Gesture.POINT, false);
                v.quietUntil = v.age + 360;
            }
            // On later visits the loan is offered once, after the tip has had its quiet.
            if (v.age == Math.max(260, v.quietUntil) && f.talkPartner() == null
                && !Persist.of(p).method_68566(LOAN_ASKED, false)
                && Persist.of(p).method_68083(LOAN_OFFERS, 0) < 1) {
                // Counted before speaking, so the loan is offered at most once across all later
                // visits.
                Persist.of(p).method_10569(LOAN_OFFERS, Persist.of(p).method_68083(LOAN_OFFERS, 0) + 1);
                Speech.speak(f, Lines.pick("wiz.loan.offer", r), Speech.Gesture.POINT, false);
            }
        }
        boolean speaking = f.talkPartner() != null;
        if (speaking) {
            v.talked = true;
            v.lastTalk = v.age;
        }
        // An intro visit lasts up to 3000 ticks, a later one 1800.
        int stay = v.intro ? INTRO_END + 1800 : STAY;
        // Talking to him cancels a departure in progress.
        if (speaking && v.leaveAt >= 0 && !v.collecting) {
            if (v.door != null) {
                v.door.close(0);
                v.door = null;
                f.setCasting(null);
            }
            v.leaveAt = -1;
        }
        // He leaves a while after the last talk, or once his stay is over.
        if (v.leaveAt < 0 && !fighting && f.talkPartner() == null && v.age >= v.quietUntil
            && (!v.intro || v.gifted)
            && ((v.talked && v.age - v.lastTalk > 100) || v.age > stay)) {
            Speech.speak(f, Lines.pick("wiz.leave", r), Speech.Gesture.WAVE, false);
            // The farewell comes 60 ticks before the portal is drawn.
            v.leaveAt = v.age + 60;
        }
        if (v.leaveAt >= 0 && v.age >= v.leaveAt && !fighting)
            return leave(level, f, p, v, r);
        return true;
    }

    private static boolean rescueVisit(class_3218 level, Folk f, class_3222 p, Visit v, Random r) {
        if (v.age == 25) Speech.speak(f, Lines.pick("wiz.vault.offer", r, 2), Speech.Gesture.POINT, false);
        if (v.leaveAt >= 0 && v.age >= v.leaveAt) {
            vanish(level, f, null);
            return false;
        }
        if (v.exit != null) {
            f.method_5988().method_35111(p);
            if (!v.exit.open()) return true;
            if (v.exitOpen < 0) v.exitOpen = v.age;

            // Move the hero out once he steps into the exit, or when the exit has stood open long enough.
            if (p.method_73189().method_1022(v.exit.feet()) < 1.4 || v.age - v.exitOpen > 300) {
                var out = Heist.outside(level);
                // With no place outside it tries again next tick.
                if (out == null) return true;
                level.method_65096(OpusParticles.MOTE.get().of(CRYSTAL, 0.10f), p.method_23317(), p.method_23318() + 1, p.method_23321(), 30, 0.3, 0.7, 0.3, 0.05);
                V11.teleport(p, level, out.method_10263() + 0.5, out.method_10264(), out.method_10260() + 0.5, p.method_36454(), p.method_36455());
                level.method_8396(null, out, OpusSounds.WIZARD_APPEAR.get(), class_3419.field_15254, 1.0f, 1.2f);
                // Clearing TRAPPED stops the rescue counter from carrying over.
                Persist.of(p).method_10551(TRAPPED);
                v.exit.close(10);
                vanish(level, f, null);
                return false;
            }
            return true;
        }
        // Without an answer he leaves after a while.
        if (v.age > 2400 && f.talkPartner() == null) {
            vanish(level, f, Lines.pick("wiz.vault.no", r));
            return false;
        }
        return true;
    }

    /** Whether he is here to rescue this player and still waits for an answer. */
    public static boolean rescuing(class_3222 p) {
        // True only before an exit is drawn and while no departure is set.
        return VISITS.values().stream().anyMatch(v -> v.player.equals(p.method_5667()) && v.rescue && v.exit == null && v.leaveAt < 0);
    }

    /**
     * The player's answer to the rescue offer: on yes the debt is asked and an exit portal is drawn beside the player.
     */
    public static class_5250 rescue(class_3222 p, Folk f, boolean yes) {
        var r = new Random(p.method_5667().getLeastSignificantBits() ^ p.method_51469().method_75260());
        var v = VISITS.get(f.method_5667());
        // Not this wizard's rescue visit: the answer is a refusal and nothing changes.
        if (v == null || !v.rescue) return Lines.pick("wiz.vault.no", r);
        if (!yes) {
            // A no gives him 60 ticks before rescueVisit lets him vanish.
            v.leaveAt = v.age + 60;
            return Lines.pick("wiz.vault.no", r);
        }
        // The debt is asked before the exit is drawn.
        VaultDebt.ask(p);
        Persist.of(p).method_10556(RESCUED, true);
        var level = p.method_51469();
        var toward = f.method_73189().method_1020(p.method_73189()).method_18805(1, 0, 1);
        // Player and wizard on the same spot: the player's horizontal look is used instead.
        if (toward.method_1027() < 1.0e-4) toward = p.method_5720().method_18805(1, 0, 1);
        toward = toward.method_1029();
        // 2.5 blocks from the player toward him, centred on a block.
        var feet = new net.minecraft.class_243(Math.floor(p.method_23317() + toward.field_1352 * 2.5) + 0.5,
            p.method_23318(), Math.floor(p.method_23321() + toward.field_1350 * 2.5) + 0.5);
        float yaw = (float) Math.toDegrees(Math.atan2(-toward.field_1352, toward.field_1350));
        v.exit = Portal.draw(level, feet, yaw, CRYSTAL, f);
        return Lines.pick("wiz.vault.yes", r);
    }

    private static boolean leave(class_3218 level, Folk f, class_3222 p, Visit v, Random r) {
        if (v.door == null) {
            // Draw the return portal a little away from the player.
            var away = f.method_73189().method_1020(p.method_73189()).method_18805(1, 0, 1);
            // Standing on the player's spot: his own horizontal look is used.
            if (away.method_1027() < 1.0e-4) away = f.method_5720().method_18805(1, 0, 1);
            // Turns up to 0.7 radians either way from straight away.
            double turn = (r.nextDouble() - 0.5) * 1.4; // anywhere within a wide wedge of "away from you"
            away = away.method_1029();
            away = new net.minecraft.class_243(away.field_1352 * Math.cos(turn) - away.field_1350 * Math.sin(turn), 0,
                away.field_1352 * Math.sin(turn) + away.field_1350 * Math.cos(turn));
            // The portal stands 2.2 blocks from him.
            var feet = f.method_73189().method_1019(away.method_1021(2.2));
            float yaw = (float) Math.toDegrees(Math.atan2(-away.field_1352, away.field_1350));
            v.door = Portal.draw(level, feet, yaw, CRYSTAL, f);
            v.doorAt = v.age;
            f.method_5942().method_6340();
            f.setCasting(Spell.ARC);
            Speech.speak(f, Lines.pick("wiz.portal", r), Speech.Gesture.NONE, false);
            return true;
        }
        var door = v.door.centre();
        var toDoor = new net.minecraft.class_243(door.field_1352, f.method_23318(), door.field_1350);
        if (!v.door.open()) {
            // Stand and wait for the portal to open.
            f.method_5942().method_6340();
            f.method_5988().method_20248(door.field_1352, door.field_1351, door.field_1350);
            return true;
        }
        // Walk through the open portal.
        f.setCasting(null);
        var beyond = v.door.feet().method_1019(v.door.facing().method_1021(1.5));
        if (v.age % 10 == 0) f.walkTo(beyond.field_1352, beyond.field_1351, beyond.field_1350, 0.6);
        // Distance past the portal's feet along its facing; above 0.2 he is through.
        double through = f.method_73189().method_1020(v.door.feet()).method_1026(v.door.facing());
        // Once he is through, or the portal has stood long enough, close it and remove him.
        if (through > 0.2 || v.age - v.doorAt > 220) {
            v.door.close(6);
            level.method_65096(OpusParticles.MOTE.get().of(CRYSTAL, 0.10f), f.method_23317(), f.method_23318() + 1, f.method_23321(), 20, 0.3, 0.7, 0.3, 0.04);
            level.method_8396(null, f.method_24515(), OpusSounds.WIZARD_VANISH.get(), class_3419.field_15254, 0.8f, 1.2f);
            // Removed without the puff; the portal's own motes and sound mark it.
            f.method_31472();
            return false;
        }
        return true;
    }

    /**
     * Damage to the wizard: shielded against others, taken as an insult from his player.
     */
    private static void struck(LivingIncomingDamageEvent e) {
        if (!(e.getEntity() instanceof Folk f) || !is(f) || !(f.method_73183() instanceof class_3218 level)) return;
        var v = VISITS.get(f.method_5667());
        if (v == null) return;
        if (v.huff) {            // offended: he takes no more damage
            e.setCanceled(true);
            return;
        }
        var r = new Random(f.method_5628() ^ level.method_75260());
        var by = e.getSource().method_5529();
        // Damage with no attacking entity is cancelled whole.
        if (by == null) {
            e.setCanceled(true);
            shield(level, f, v);
            return;
        }
        // The player's own pets do not hurt him, and are called off.
        if (by instanceof class_6025 minion && v.player.equals(V11.ownerUuid(minion))) {
            e.setCanceled(true);
            shield(level, f, v);
            if (by instanceof class_1308 mob) mob.method_5980(null);
            return;
        }
        // Others cannot bring him below his retreat threshold.
        boolean mine = by instanceof class_3222 pp && pp.method_5667().equals(v.player);
        // Uses the same quarter of the damage applied below, against a floor of 35% of max health.
        if (!mine && f.method_6032() - e.getAmount() * 0.25f < f.method_6063() * 0.35f) {
            e.setCanceled(true);
            shield(level, f, v);
            f.method_6033(f.method_6063() * 0.35f);
            return;
        }
        // Anyone but his player only does a quarter of the damage.
        if (!(by instanceof class_3222 pp0) || !pp0.method_5667().equals(v.player)) {
            shield(level, f, v);
            e.setAmount(e.getAmount() * 0.25f);
        }
        // Blows from his own player are always cancelled; they change his mood, not his health.
        if (by instanceof class_3222 p && p.method_5667().equals(v.player)) {
            // Before the gift a blow ends the first meeting; later the first blow is answered with a hex.
            if (v.intro && !v.gifted) {
                e.setCanceled(true);
                huff(level, f, v, p, r);
            } else {
                e.setCanceled(true);
                // The first blow after the gift earns a hex; the second in the same visit ends it.
                if (!v.struck) {
                    v.struck = true;
                    Speech.speak(f, Lines.pick("wiz.struck", r), Speech.Gesture.NONE, false);
                    Spell.HEX.cast(f, p);
                } else {
                    // Twice in one visit: he leaves offended and stays away.
                    var d = Persist.of(p);
                    d.method_10544(NEXT, level.method_75260() + SULK);
                    d.method_10544(SULK_UNTIL, level.method_75260() + SULK);
                    d.method_10556(SPURNED, true);
                    v.huff = true;
                    v.leaveAt = v.age + 40;
                    Speech.speak(f, Lines.pick("wiz.spurned", r), Speech.Gesture.NONE, true);
                }
                f.method_5980(null);
            }
        } else if (by instanceof class_1309 mob && mob != f) {
            // At most one defend line per 200 ticks of visit age.
            if (v.age - v.defended > 200) {
                v.defended = v.age;
                Speech.speak(f, Lines.pick("wiz.defend", r), Speech.Gesture.NONE, false);
            }
            // Needed folk are spared rather than fought.
            if (mob instanceof Folk x && needed(x)) spare(level, f, x, v);
            else if (f.method_5968() == null && !(mob instanceof class_1657 bystander
                && (bystander.method_68878() || bystander.method_7325())))
                f.method_5980(mob);
        }
    }

    /** Folk he must not harm: part of a heist, unique, hired, or in a conversation. */
    static boolean needed(Folk x) {
        return Heist.who(x) != null || x.unique() || x.hiredBy() != null || x.talkPartner() != null;
    }

    /** The wizard's own attacks never land on needed folk; he spares them instead. */
    private static void spareNeeded(LivingIncomingDamageEvent e) {
        // Only for folk that are not wizards, hit by a wizard.
        if (!(e.getEntity() instanceof Folk x) || is(x) || !(x.method_73183() instanceof class_3218 level)) return;
        if (!(e.getSource().method_5529() instanceof Folk f) || !is(f) || !needed(x)) return;
        e.setCanceled(true);
        var v = VISITS.get(f.method_5667());
        if (v != null) spare(level, f, x, v);
    }

    private static void spare(class_3218 level, Folk f, Folk x, Visit v) {
        f.method_5980(null);
        f.setCasting(null);
        if (x.method_5968() == f) x.method_5980(null);
        x.method_6092(new class_1293(V11.effect(class_1294.field_5907), 100, 4, false, false));
        x.method_6092(new class_1293(V11.effect(class_1294.field_5909), 100, 3, false, false));
        var c = x.method_73189().method_1031(0, x.method_17682() * 0.5, 0);
        for (int i = 0; i < 60; i++) {
            double a = level.field_9229.method_43058() * Math.PI * 2, b = Math.acos(2 * level.field_9229.method_43058() - 1);
            var q = c.method_1031(Math.sin(b) * Math.cos(a) * 1.3, Math.cos(b) * 1.3, Math.sin(b) * Math.sin(a) * 1.3);
            level.method_65096(OpusParticles.MOTE.get().of(CRYSTAL, 0.07f), q.field_1352, q.field_1351, q.field_1350, 1, 0, 0, 0, 0);
        }
        level.method_8396(null, x.method_24515(), class_3417.field_43154, class_3419.field_15254, 1.0f, 1.2f);
        // Already leaving within 60 ticks: no second line and no new huff.
        if (v.leaveAt >= 0 && v.leaveAt <= v.age + 60) return;
        Speech.speak(f, Lines.pick("wiz.spare", new Random(f.method_5628() ^ level.method_75260())), Speech.Gesture.NONE, true);
        v.huff = true;      // he leaves offended
        v.leaveAt = v.age + 50;
        // A shorter wait than a spurning.
        var p = level.method_8503().method_3760().method_14602(v.player);
        // 6000 ticks, far shorter than SULK, and neither SULK_UNTIL nor SPURNED is set.
        if (p != null) Persist.of(p).method_10544(NEXT, level.method_75260() + 6000);
    }

    // A protective sphere, at most once every 60 ticks.
    private static void shield(class_3218 level, Folk f, Visit v) {
        // At most one shield every 60 ticks of visit age; damage is still cut or cancelled by the
        // caller.
        if (v.age - v.shielded < 60) return;
        v.shielded = v.age;
        f.method_6092(new class_1293(V11.effect(class_1294.field_5918), 200, 0, false, false));
        f.method_5646();
        var c = f.method_73189().method_1031(0, f.method_17682() * 0.5, 0);
        for (int i = 0; i < 60; i++) {
            double a = level.field_9229.method_43058() * Math.PI * 2, b = Math.acos(2 * level.field_9229.method_43058() - 1);
            var q = c.method_1031(Math.sin(b) * Math.cos(a) * 1.3, Math.cos(b) * 1.3, Math.sin(b) * Math.sin(a) * 1.3);
            level.method_65096(OpusParticles.MOTE.get().of(CRYSTAL, 0.07f), q.field_1352, q.field_1351, q.field_1350, 1, 0, 0, 0, 0);
        }
        level.method_8396(null, f.method_24515(), class_3417.field_43154, class_3419.field_15254, 1.0f, 1.4f);
    }

    private static void huff(class_3218 level, Folk f, Visit v, class_3222 p, Random r) {
        v.huff = true;
        // Marked gifted so a later departure does not reset MET as if the meeting never happened.
        v.gifted = true;    // the book is thrown instead of handed over
        v.leaveAt = v.age + 70;
        f.method_5980(null);
        f.setCasting(null);
        // The book is thrown at the player.
        Chronicle.throwBook(p, f.method_73189().method_1031(0, 1.2, 0));
        Speech.speak(f, Lines.pick("wiz.insult", r), Speech.Gesture.POINT, true);
        // POISON is 1800 ticks, 90 seconds at 20 ticks a second.
        p.method_37222(new class_1293(V11.effect(class_1294.field_5899), POISON, 0), f);
        var hand = Spell.hands(f);
        var chest = p.method_73189().method_1031(0, p.method_17682() * 0.6, 0);
        for (int i = 0; i < 8; i++)
            Vfx.fly(level, i % 2 == 0 ? 0x6AC040 : 0x9AE060, 0.08f, hand, chest, 6 + i);
        level.method_8396(null, f.method_24515(), class_3417.field_15067, class_3419.field_15254, 1.0f, 0.8f);
        level.method_8396(null, p.method_24515(), class_3417.field_19153, class_3419.field_15254, 1.0f, 0.7f);
        // SPURNED makes the next visit use the returning greeting.
        Persist.of(p).method_10556(SPURNED, true);
    }

    /**
     * A cast sometimes draws a line, the spell's own or a general one.
     */
    static void quip(Folk f, Spell s) {
        // A line for one cast in three.
        if (f.method_59922().method_43048(3) != 0) return;
        var r = new Random(f.method_5628() ^ f.field_6012);
        String own = "wiz.cast." + s.method_15434();
        // The spell's own lines, when present, are used half the time.
        var c = Lines.has(own) && r.nextBoolean() ? Lines.pick(own, r) : Lines.pick("wiz.cast", r);
        if (c != null) Speech.speak(f, c, Speech.Gesture.NONE, false);
    }

    private static void vanish(class_3218 level, Folk f, @Nullable class_5250 last) {
        if (last != null) Speech.speak(f, last, Speech.Gesture.CHEER, true);
        puff(level, f, false);
        f.method_31472();
    }

    // A tip and the key under which it is remembered as told; an empty key is not remembered.
    private record Tip(String key, class_5250 text) {
    }

    /** Whether a later visit has something worth coming for. */
    private static boolean reason(class_3222 p, long now) {
        if (Favour.due(p) || Favour.collecting(p) || VaultDebt.collecting(p)) return true;
        if (HeistTalk.tip(p) != null) {
            long at = Persist.of(p).method_68080(CROSS_AT, 0L);
            // A zero CROSS_AT means the warning was never given; otherwise it is repeated only
            // after CROSS_AGAIN ticks.
            if (at == 0 || now - at >= CROSS_AGAIN) return true;
        }
        // General "any." tips and keyless tips never justify a visit on their own; the cross
        // warning is left out here because it was weighed above with its own wait.
        return !Favour.pending(p)
            && useful(p, false) instanceof Tip t && !t.key().isEmpty() && !t.key().startsWith("any.");
    }

    @Nullable private static Tip useful(class_3222 p) { return useful(p, true); }

    @Nullable
    private static Tip useful(class_3222 p, boolean withCross) {
        var r = new Random(p.method_5667().getLeastSignificantBits() ^ p.method_51469().method_75260());
        var cross = withCross ? HeistTalk.tip(p) : null;
        // The cross warning has an empty key, so it is never stored as told and can come again.
        if (cross != null) return new Tip("", cross);
        // An empty text with an empty key: a favour due or pending blocks every other tip.
        if (Favour.due(p) || Favour.pending(p)) return new Tip("", class_2561.method_43473()); // a favour takes the visit
        var told = told(p);
        var oaths = Titles.of(p);
        if (!oaths.earned.isEmpty() && !told.contains("titles")) {
            // Name the first earned title.
            var t = Titles.get(oaths.earned.iterator().next());
            var line = t == null ? null : Lines.pick("wiz.tip.titles", r, Titles.styled(t));
            if (line != null) return new Tip("titles", line);
        }
        var want = Social.of(p);
        // The key includes the oath, so a new oath at the same step counts as untold.
        String step = "step." + want.step.name() + (want.oath == null ? "" : "." + want.oath.method_15434());
        if (!told.contains(step)) {
            var line = switch (want.step) {
                case MEET -> Lines.pick("wiz.tip.meet", r);
                case TRUST -> Lines.pick("wiz.tip.trust", r);
                case SWEAR -> Lines.pick("wiz.tip.swear", r, Texts.group(Social.best(want)));
                case PROVE -> want.oath == null ? null : Lines.pick("wiz.tip.prove", r, Texts.acc(want.oath));
                case SEAT -> want.oath == null ? null : Lines.pick("wiz.tip.seat", r, Texts.dat(want.oath));
                case LAST -> want.oath == null ? null : Lines.pick("wiz.tip.last", r, Texts.acc(want.oath));
                case HERO -> want.oath == null ? null : Lines.pick("wiz.tip.hero", r, Texts.dat(want.oath));
            };
            if (line != null) return new Tip(step, line);
        }
        // The book, or the ring once the book is carried.
        String book = Chronicle.carries(p) ? "ring" : "book";
        if (!told.contains(book)) {
            var line = Lines.pick("wiz.tip." + book, r);
            if (line != null) return new Tip(book, line);
        }
        int n = Math.min(USEFUL_ANY, Lines.count("wiz.tip.any"));
        var left = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) if (!told.contains("any." + i)) left.add(i);
        // Null once all general tips up to the cap are told.
        if (left.isEmpty()) return null;
        int i = left.get(r.nextInt(left.size()));
        return new Tip("any." + i, class_2561.method_43471("talk.remains.wiz.tip.any." + i));
    }

    private static Set<String> told(class_3222 p) {
        var out = new HashSet<String>();
        for (var t : Persist.of(p).method_68569(TOLD)) out.add(t.method_68658().orElse(""));
        return out;
    }

    /** The visit's tip: a favour, a cross warning, a reminder or a useful hint, remembered as told. */
    public static class_5250 tip(class_3222 p, Random r) {
        // Marks every visit for this player as tipped before choosing, so the tip is not given
        // twice even if the text comes from a favour.
        for (Visit v : VISITS.values()) if (v.player.equals(p.method_5667())) v.tipped = true;
        if (Favour.due(p)) return Favour.ask(p, r);
        var cross = HeistTalk.tip(p);
        if (cross != null) return cross;
        if (Favour.pending(p)) return Favour.remind(p, r);
        var t = useful(p);
        // The book tip hands the book over and swaps in the gift line.
        if (t != null && t.key().equals("book")) {
            Chronicle.ensureBook(p);
            t = new Tip("book", Lines.pick("wiz.gift", r));
        }
        if (t != null) {
            // Only non-empty keys are remembered, so cross warnings and favour lines are not
            // stored.
            if (!t.key().isEmpty()) {
                var list = Persist.of(p).method_68569(TOLD);
                list.add(net.minecraft.class_2519.method_23256(t.key()));
                Persist.of(p).method_10566(TOLD, list);
            }
            return t.text();
        }
        // Fallback when nothing useful is left; "..." if no general line is found either.
        class_5250 c = Lines.pick("wiz.tip.any", r);
        return c != null ? c : class_2561.method_43470("...");
    }

    /**
     * Hand over the loan and record the debt.
     */
    public static void lend(class_3222 p) {
        // LOAN_ASKED stays set, so the offer is never made again.
        Persist.of(p).method_10556(LOAN_ASKED, true);
        Persist.of(p).method_10556(DEBT, true);
        Coins.give(p, LOAN);
        p.method_7353(Texts.word("msg.debt").method_27692(net.minecraft.class_124.field_1065), false);
    }

    /** Whether the player still owes him the loan. */
    public static boolean owes(class_3222 p) {
        return Persist.of(p).method_68566(DEBT, false);
    }
}
