/*
 * Rewrites a settlement after a war outcome. `apply` is the entry point. `ready` and `loaded` gate
 * it: every chunk around the place must be loaded, and no player may be within reach plus 32
 * blocks of the centre. `apply` removes folk that fell, spawns a garrison listed by `garrison`,
 * wrecks the place with `ruin` on a sack, and repaints or strips banners. It then wipes older
 * corpses and blood with `clear` and lays new corpses through `dead`, which finds spots with
 * `ground` and `settle` and adds `blood`. The event, quiet, owner, founder, loser and winner
 * fields of the hold decide which steps run, and `reach` sets the radius every step scans.
 */
package dev.jonas.remains.opus.war;

import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.remains.BloodBlock;
import dev.jonas.remains.BloodColour;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.world.Settle;
import dev.jonas.remains.opus.world.SettlementFeature;
import dev.jonas.remains.world.Banners;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2215;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2546;
import net.minecraft.class_2573;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

/**
 * The town changes hands: its fallen folk are gone, a new garrison moves in,
 * banners are swapped, corpses fit the sides that fought there, and a
 * sacking knocks holes in the place.
 */
final class Takeover {

    private Takeover() {}

    /**
     * Half-width in blocks of the square that every scan covers, keyed by settlement kind; any
     * unlisted kind gets 15. Kinds at 16 or more (war_camp, dwarf_hold, dwarf_mine, farm_hamlet)
     * count as big: `garrison` gives them an extra head and `apply` gives them two extra corpses.
     */
    static int reach(String kind) {
        return switch (kind) {
            case "war_camp" -> 16;
            case "elf_camp", "trading_post" -> 13;
            case "elf_shrine" -> 10;
            case "dwarf_hold", "dwarf_mine" -> 20;
            case "farm_hamlet" -> 22;
            default -> 15;
        };
    }

    /** The area is loaded and every player is standing off from the settlement. */
    static boolean ready(class_3218 level, WarMap.Hold h) {
        if (!loaded(level, h)) return false;
        int r = reach(h.kind);
        // With no players in the level the loop never runs, so the check comes down to `loaded`
        // alone.
        for (class_3222 p : level.method_18456()) {
            // Squared distances are compared so no square root is needed; with reach 15, any
            // player closer than 47 blocks holds the change back.
            if (p.method_24515().method_10262(h.pos) < (double) (r + 32) * (r + 32)) {
                return false;
            }
        }
        return true;
    }

    /** The town's own chunks, with a margin around them, are loaded. */
    static boolean loaded(class_3218 level, WarMap.Hold h) {
        // Adds a 14-block margin to the reach. With reach 15 the margin makes 29, so a centre at
        // x=0 spans chunk columns -2 through 1, since -29 and 29 fall in those chunks.
        int r = reach(h.kind) + 14;
        class_1923 a = new class_1923(h.pos.method_10069(-r, 0, -r));
        class_1923 b = new class_1923(h.pos.method_10069(r, 0, r));
        for (int x = a.field_9181; x <= b.field_9181; x++) {
            for (int z = a.field_9180; z <= b.field_9180; z++) {
                // Every chunk in the range must pass both checks, and the first one that fails
                // ends the scan with false.
                if (!level.method_8393(x, z) || !level.method_37116(class_1923.method_8331(x, z))) return false;
            }
        }
        return true;
    }

    /**
     * Changes the hands and looks of the place. {@code event} is what happened
     * to the town: 0 taken, 1 held, 2 sacked, 3 settled again.
     *
     * <p>Where the place fell, the dead lie where its folk stood and around
     * the centre. Where a wall held, the attackers' dead lie near the centre
     * and in small groups outside the walls.
     */
    static void apply(class_3218 level, WarMap.Hold h) {
        class_5819 rnd = level.field_9229;
        int r = reach(h.kind);
        // The box is one block at the centre, grown by r on both horizontal axes and then extended
        // 28 blocks up and 16 down, so the folk search reaches further above the centre than below
        // it.
        class_238 box = new class_238(h.pos)
                .method_1009(r, 0, r).method_1012(0, 28, 0).method_1012(0, -16, 0);
        // Event 0 sets both flags, 1 sets neither, 2 only fell and 3 only lived. A held town
        // therefore loses no folk and gets no new garrison.
        boolean fell = h.event == 0 || h.event == 2;
        boolean lived = h.event == 0 || h.event == 3;

        // Folk that fell here are removed; their spots become corpse spots.
        List<class_2338> where = new ArrayList<>();
        if (fell && !h.quiet)
            for (Folk f : level.method_8390(Folk.class, box,
                    f -> !f.roamer() && !f.captive())) {
                Faction side = f.roleData() == null ? null : f.roleData().faction();
                // On a taking, the new owner's own folk stay; on a sack, folk of every side within
                // the box are removed.
                if (side == h.owner && h.event == 0) continue;
                // Folk whose home lies elsewhere are left alone.
                if (f.home() != null && f.home().method_19455(h.pos) > r * 2) continue;
                where.add(f.method_24515());
                // The position was saved just before removal, so `dead` can lay a corpse exactly
                // where each one stood.
                f.method_31472();
            }

        int garrison = 0;
        if (lived) {
            List<class_2960> roles = garrison(level, h, rnd);
            // A quiet change to a new owner only tops the defenders up to two.
            if (h.quiet && h.owner != h.founder) {
                int have = Armies.defenders(level, h, r);
                // Max and min keep the sublist bounds legal. If two or more defenders are already
                // there, nobody spawns; with one defender and five roles, only the first role
                // spawns.
                roles = roles.subList(0, Math.max(0, Math.min(roles.size(), 2 - have)));
            }
            for (class_2960 role : roles) {
                // Spawn spots lie within two thirds of the reach, which is 10 blocks for reach 15.
                // A missing spot or a failed spawn skips that head, so `garrison` counts only
                // members that actually appeared.
                class_2338 at = ground(level, h.pos, r * 2 / 3, rnd);
                if (at == null) continue;
                Folk f = FolkEggItem.spawn(level, at, role);
                if (f == null) continue;
                f.setHome(h.pos, r);
                garrison++;
            }
        }

        // The sack runs before corpses are laid, so `ground` and `settle` look for spots on the
        // wrecked layout.
        if (h.event == 2) ruin(level, h, r, rnd);
        // A held town keeps its banners and a sack tears them all down. Taking or resettling
        // repaints them for the owner, but `banner` returns null for owners without a banner,
        // which also removes them.
        int banners = h.event == 1 ? 0
                : banners(level, h, r, rnd, h.event == 2 ? null : banner(h.owner));
        // Old corpses and blood go before new ones are placed, so repeated takeovers do not pile
        // up remains.
        if (!h.quiet) clear(level, h, r);
        int dead = 0;
        if (OpusConfig.WAR_CORPSES.get() && h.loser != null && !h.quiet) {
            if (fell) {
                // Besides the saved spots, 2 to 4 more corpses are sought within three quarters of
                // the reach, and 2 more for big places, so reach 20 gives 4 to 6.
                dead = dead(level, h, h.loser, h.pos, r * 3 / 4, where, 2 + rnd.method_43048(3) + (r >= 16 ? 2 : 0), rnd);
            } else if (h.event == 1) {
                // A held wall leaves 1 to 3 attackers within half the reach of the centre.
                dead = dead(level, h, h.loser, h.pos, r / 2, List.of(), 1 + rnd.method_43048(3), rnd);
                // Dead outside the walls as well.
                int n = 3 + rnd.method_43048(4);
                for (int i = 0; i < n; i++) {
                    double a = rnd.method_43058() * Math.PI * 2;
                    // Each outer corpse lies 3 to 11 blocks past the reach at a random angle. The
                    // int casts cut the offsets toward zero, and each spot is searched with a
                    // spread of 2.
                    int d = r + 3 + rnd.method_43048(9);
                    class_2338 out = h.pos.method_10069((int) (Math.cos(a) * d), 0, (int) (Math.sin(a) * d));
                    dead += dead(level, h, h.loser, out, 2, List.of(), 1, rnd);
                }
            }
        }
        if (OpusConfig.WAR_CORPSES.get() && h.winner != null && h.winner != h.loser && !h.quiet && dead > 0) {
            // The winner loses a share of what the loser lost.
            int fallen = h.event == 1 ? Math.max(1, dead / 4) : Math.max(1, dead / 3);
            dead += dead(level, h, h.winner, h.pos, r * 3 / 4, List.of(), fallen, rnd);
        }
        // The label array is indexed by event, so any event outside 0 to 3 throws here after all
        // the world changes are done.
        RemainsMod.LOG.info("war: {} at {} {} {} ({} living there, {} banners, {} dead of {} and {})",
                h.kind, h.pos, new String[]{"taken by", "held by", "sacked, founded by",
                        "settled again by"}[h.event], h.owner, garrison, banners, dead,
                h.loser, h.winner);
    }

    /** The roles to spawn as the new garrison, one entry per head. */
    static List<class_2960> garrison(
            class_3218 level, WarMap.Hold h, class_5819 rnd) {
        // Used when the founder returns: the place is re-peopled from the configured settlement
        // feature named by its kind in the opus namespace. If that feature is missing or has
        // another config type, the faction table below is used instead.
        List<class_2960> out = new ArrayList<>();
        if (h.owner == h.founder) {
            // The founder gets the residents its settlement feature lists.
            class_2975<?, ?> feature = level.method_30349().method_30530(class_7924.field_41239)
                    .method_63535(class_2960.method_60655("opus", h.kind));
            if (feature != null
                    && feature.comp_333() instanceof SettlementFeature.Config c) {
                for (SettlementFeature.Resident res : c.residents()) {
                    // Residents tied to a mod are skipped unless that mod is loaded.
                    if (res.mod().isPresent()
                            && !ModList.get().isLoaded(res.mod().get())) continue;
                    // Count is min through max inclusive; min 1 and max 3 give 1 plus nextInt(3),
                    // which is 1 to 3. When max is not above min, exactly min are added.
                    int n = res.min() + (res.max() > res.min() ? rnd.method_43048(res.max() - res.min() + 1) : 0);
                    for (int i = 0; i < n; i++) out.add(res.role());
                }
                return out;
            }
        }
        // Otherwise a fixed muster per faction; big places get one more of
        // the first role, and a barrow commander.
        boolean big = reach(h.kind) >= 16;
        // Each row holds role, minimum and maximum as strings. A big barrow place gets exactly one
        // commander, a small one gets 0 or 1. Factions not listed get an empty table and so no
        // garrison.
        String[][] g = switch (h.owner) {
            case BARROW -> new String[][]{{"barrow_soldier", "2", "3"}, {"barrow_archer", "1", "2"},
                    {"barrow_commander", big ? "1" : "0", "1"}};
            case TUSK -> new String[][]{{"tusk_raider", "2", "3"}, {"tusk_warrior", "1", "1"},
                    {"tusk_hunter", "0", "1"}, {"tusk_shaman", "0", "1"}};
            case ELVES -> new String[][]{{"elf_ranger", "2", "3"}, {"elf_warden", "1", "1"},
                    {"elf_druid", "0", "1"}};
            case DWARVES -> new String[][]{{"dwarf_warrior", "2", "3"}, {"dwarf_ironbreaker", "1", "1"},
                    {"dwarf_runesmith", "0", "1"}};
            case BANDIT -> new String[][]{{"bandit", "2", "3"}, {"bandit_archer", "1", "2"}};
            case GUILD -> new String[][]{{"guild_guard", "2", "2"}, {"merchant", "1", "1"}};
            case VILLAGE -> new String[][]{{"farmer", "2", "3"}, {"barrow_soldier", "0", "1"}};
            case HERDERS -> new String[][]{{"orc_herder", "2", "3"}, {"herder_shaman", "0", "1"}};
            default -> new String[0][];
        };
        for (String[] m : g) {
            int lo = Integer.parseInt(m[1]);
            int hi = Integer.parseInt(m[2]);
            // The m == g[0] identity test gives the extra head to the first row only; a big tusk
            // place gets 3 to 4 raiders.
            int n = lo + (hi > lo ? rnd.method_43048(hi - lo + 1) : 0)
                    + (big && m == g[0] ? 1 : 0);
            for (int i = 0; i < n; i++)
                out.add(class_2960.method_60655("remains", m[0]));
        }
        return out;
    }

    /** Open ground near the centre, standing on a sturdy top face. */
    static @Nullable class_2338 ground(class_3218 level, class_2338 mid, int spread, class_5819 rnd) {
        // Up to 16 random columns are tried. Each column first tries the centre's own height, then
        // the heightmap's top position for that column. The method returns null if all 16 fail.
        for (int t = 0; t < 16; t++) {
            // nextInt(2 * spread + 1) - spread gives offsets from -spread to spread; a spread of
            // 10 gives -10 through 10.
            int x = mid.method_10263() + rnd.method_43048(2 * spread + 1) - spread;
            int z = mid.method_10260() + rnd.method_43048(2 * spread + 1) - spread;
            for (class_2338 p : new class_2338[]{new class_2338(x, mid.method_10264(), z),
                    level.method_8598(class_2902.class_2903.field_13203,
                            new class_2338(x, 0, z))}) {
                // Candidates more than 12 blocks above or below the centre are skipped, which
                // keeps spots off roofs and out of pits far from the floor.
                if (Math.abs(p.method_10264() - mid.method_10264()) > 12) continue;
                if (open(level, p) && open(level, p.method_10084())
                        && level.method_8320(p.method_10074()).method_26206(level, p.method_10074(), class_2350.field_11036)
                        && level.method_8316(p).method_15769()) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * A cell counts as open when it has an empty collision shape and holds no fluid, so any water
     * or lava closes it.
     */
    private static boolean open(class_3218 level, class_2338 p) {
        class_2680 s = level.method_8320(p);
        return s.method_26220(level, p).method_1110() && s.method_26227().method_15769();
    }

    /**
     * Village shares the barrow banner. Bandits, herders and any other faction get null, which
     * `banners` treats as removal.
     */
    private static @Nullable Banners.Faction banner(Faction f) {
        return switch (f) {
            case BARROW, VILLAGE -> Banners.Faction.BARROW;
            case TUSK -> Banners.Faction.TUSK;
            case ELVES -> Banners.Faction.ELVES;
            case DWARVES -> Banners.Faction.DWARVES;
            case GUILD -> Banners.Faction.GUILD;
            default -> null;
        };
    }

    /** Repaints the banners around the place, or removes them when {@code to} is null. */
    private static int banners(class_3218 level, WarMap.Hold h, int r, class_5819 rnd, @Nullable Banners.Faction to) {
        // Banner positions are gathered first and changed afterwards, so no chunk's block-entity
        // map is altered while it is being iterated.
        List<class_2338> found = new ArrayList<>();
        class_1923 a = new class_1923(h.pos.method_10069(-r, 0, -r));
        class_1923 b = new class_1923(h.pos.method_10069(r, 0, r));
        for (int x = a.field_9181; x <= b.field_9181; x++) {
            for (int z = a.field_9180; z <= b.field_9180; z++) {
                for (class_2586 be : level.method_8497(x, z).method_12214().values()) {
                    // Chunks stick out past the square, so each block entity is filtered again by
                    // the exact reach on both axes.
                    if (be instanceof class_2573
                            && Math.abs(be.method_11016().method_10263() - h.pos.method_10263()) <= r
                            && Math.abs(be.method_11016().method_10260() - h.pos.method_10260()) <= r) {
                        found.add(be.method_11016());
                    }
                }
            }
        }
        int n = 0;
        for (class_2338 p : found) {
            class_2680 s = level.method_8320(p);
            if (to == null) {
                // Removal replaces the block with air.
                level.method_8652(p, class_2246.field_10124.method_9564(), 3);
            } else if (s.method_26204() instanceof class_2546) {
                // Wall banners keep their facing and standing banners keep their rotation. A
                // banner block entity on some other block is skipped and not counted.
                Banners.wall(level, p, to, s.method_11654(class_2741.field_12481));
            } else if (s.method_26204() instanceof class_2215) {
                Banners.stand(level, p, to, s.method_11654(class_2741.field_12532));
            } else {
                continue;
            }
            n++;
        }
        // A new owner of a place without banners plants one.
        if (found.isEmpty() && to != null && h.owner != h.founder && h.event == 0) {
            // A new banner is planted only on a taking by someone other than the founder. It goes
            // within max(3, r/3) of the centre, which is 5 blocks for reach 15, at a random
            // rotation from 0 to 15.
            class_2338 at = ground(level, h.pos, Math.max(3, r / 3), rnd);
            if (at != null) {
                Banners.stand(level, at, to, rnd.method_43048(16));
                n++;
            }
        }
        return n;
    }

    /**
     * Barrow, bandit, guild, village and any other unlisted faction die as humans.
     */
    static Race race(Faction f) {
        return switch (f) {
            case TUSK, HERDERS -> Race.ORC;
            case ELVES -> Race.ELF;
            case DWARVES -> Race.DWARF;
            case ASHEN -> Race.ASHEN; case VOIDBORN -> Race.VOIDBORN;
            default -> Race.HUMAN;
        };
    }

    /**
     * Null means the corpse is placed with no outfit, which happens for any faction not listed.
     */
    private static @Nullable String outfit(Faction f, class_5819 rnd) {
        return switch (f) {
            case BARROW -> rnd.method_43056() ? "soldier" : "battle_soldier";
            case TUSK -> rnd.method_43056() ? "orc_raider" : "orc_warrior";
            case ELVES -> rnd.method_43056() ? "elf_ranger" : "elf_warden";
            case DWARVES -> rnd.method_43056() ? "dwarf_warrior" : "dwarf_miner";
            case BANDIT -> "wanderer";
            case GUILD -> rnd.method_43056() ? "merchant" : "caravan_guard";
            case VILLAGE -> "villager_folk";
            case HERDERS -> "wanderer";
            default -> null;
        };
    }

    /** How far a corpse has rotted after the given number of ticks. */
    static CorpseStage stage(long ticksAgo) {
        // A day is 24000 ticks. For example, 36000 ticks is 1.5 days, so the corpse is bloated; 12
        // days or more leaves bones.
        double days = ticksAgo / 24000.0;
        return days < 0.5 ? CorpseStage.FRESH : days < 2 ? CorpseStage.BLOATED
                : days < 5 ? CorpseStage.OPENED : days < 12 ? CorpseStage.TATTERED
                : CorpseStage.BONES;
    }

    private static int dead(class_3218 level, WarMap.Hold h, Faction side, class_2338 mid,
                            int spread, List<class_2338> fell, int more, class_5819 rnd) {
        Race race = race(side);
        // Corpse age runs from h.takenAt, so the dead look as old as the event, however late the
        // place is rewritten.
        CorpseStage stage = stage(level.method_75260() - h.takenAt);
        // Elven holders leave mostly arrow wounds.
        CauseOfDeath[] causes = h.owner == Faction.ELVES
                ? new CauseOfDeath[]{CauseOfDeath.PIERCED, CauseOfDeath.PIERCED, CauseOfDeath.SLASHED}
                : new CauseOfDeath[]{CauseOfDeath.SLASHED, CauseOfDeath.SLASHED, CauseOfDeath.PIERCED,
                CauseOfDeath.CRUSHED, CauseOfDeath.BEHEADED};
        // Saved folk spots come first, then up to `more` ground spots.
        List<class_2338> spots = new ArrayList<>(fell);
        for (int i = 0; i < more; i++) {
            class_2338 g = ground(level, mid, spread, rnd);
            if (g != null) spots.add(g);
        }
        int n = 0;
        for (class_2338 p : spots) {
            // Placed corpses are capped at 9 plus `more`. With 14 saved spots and more=3, at most
            // 12 corpses are placed.
            if (n >= 9 + more) break;
            class_2338 at = settle(level, p);
            if (at == null) continue;
            String o = outfit(side, rnd);
            CauseOfDeath cause = causes[rnd.method_43048(causes.length)];
            // A failed placement is skipped without counting, so the total returned is only
            // corpses actually placed.
            if (!Corpses.place(level, at, class_2350.method_10139(rnd.method_43048(4)),
                    stage, cause, Mount.FLOOR, rnd,
                    o == null ? null : class_2960.method_60655("remains", o))) continue;
            // A random person is attached only when the placed block holds a corpse block entity,
            // and then it is synced.
            if (level.method_8321(at) instanceof CorpseBlockEntity be) {
                be.setPerson(Person.random(race, rnd));
                be.sync();
            }
            n++;
            // Blood is added only for stages up to opened.
            if (stage.ordinal() <= CorpseStage.OPENED.ordinal()) blood(level, at, race, rnd);
        }
        return n;
    }

    /** A sack tears out part of the timber above the floor, the doors and
     *  some fittings, puts out campfires, and lets what is left settle. */
    private static void ruin(class_3218 level, WarMap.Hold h, int r, class_5819 rnd) {
        class_2338.class_2339 m = new class_2338.class_2339();
        List<class_2338> cells = new ArrayList<>();
        int floor = h.pos.method_10264();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // The sack touches from 3 below to 22 above the floor, across the full reach
                // square.
                for (int y = -3; y <= 22; y++) {
                    m.method_10103(h.pos.method_10263() + x, floor + y, h.pos.method_10260() + z);
                    class_2680 s = level.method_8320(m);
                    if (s.method_26215()) continue;
                    // Part of the timber above the floor falls away.
                    class_2680 to = null;
                    boolean timber = s.method_26164(class_3481.field_15471)
                            || s.method_26164(class_3481.field_15475)
                            || s.method_26164(class_3481.field_15502)
                            || s.method_26164(class_3481.field_15468)
                            || s.method_26164(class_3481.field_15481)
                            || s.method_27852(class_2246.field_10359);
                    // The tests form an else-if chain. Timber 3 or more blocks above the floor
                    // falls with chance 0.35, and timber that survives the roll still goes through
                    // the tests below.
                    if (timber && y >= 3 && rnd.method_43057() < 0.35f)
                        to = class_2246.field_10124.method_9564();
                    else if (s.method_26204() instanceof class_2323)
                        to = class_2246.field_10124.method_9564();
                    else if (s.method_26204() instanceof class_3749
                            || s.method_27852(class_2246.field_10336)
                            || s.method_27852(class_2246.field_10099))
                        to = class_2246.field_10124.method_9564();
                    else if (s.method_26204() instanceof class_3922
                            && s.method_11654(class_3922.field_17352))
                        to = s.method_11657(class_3922.field_17352, false);
                    else if (s.method_26204() instanceof class_2302
                            && rnd.method_43057() < 0.6f)
                        to = class_2246.field_10124.method_9564();
                    else if (s.method_26164(class_3481.field_15490) && rnd.method_43057() < 0.5f)
                        to = class_2246.field_10124.method_9564();
                    if (to != null) level.method_8652(m, to, 18);
                    else cells.add(m.method_10062());
                }
            }
        }
        Settle.over(cells, level::method_8320,
                (p, s) -> level.method_8652(p, s, 2));
    }

    private static void clear(class_3218 level, WarMap.Hold h, int r) {
        // Corpses and blood from an earlier takeover are cleared, leaving
        // whatever fluid they held.
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // The vertical window here, 6 below to 12 above, differs from both the folk box
                // and the sack range.
                for (int y = -6; y <= 12; y++) {
                    m.method_10103(h.pos.method_10263() + x, h.pos.method_10264() + y, h.pos.method_10260() + z);
                    class_2680 s = level.method_8320(m);
                    if (s.method_27852((class_2248) RemainsBlocks.CORPSE.get())
                            || s.method_27852((class_2248) RemainsBlocks.BLOOD.get())) {
                        // A waterlogged corpse or blood block leaves its water, and a dry one
                        // leaves air.
                        level.method_8652(m, s.method_26227().method_15759(), 2);
                    }
                }
            }
        }
    }

    private static @Nullable class_2338 settle(class_3218 level, class_2338 p) {
        int i = 0;
        // The spot drops through at most 4 open cells. Above a six-deep pit it stops short and
        // fails the floor test below.
        while (i < 4 && open(level, p.method_10074())) { p = p.method_10074(); i++; }
        if (!open(level, p)) return null;
        if (!level.method_8320(p.method_10074()).method_26206(level, p.method_10074(), class_2350.field_11036)) return null;
        // The final test requires air, which is stricter than open: a non-solid block such as a
        // plant still rejects the spot.
        return level.method_8320(p).method_26215() ? p : null;
    }

    private static void blood(class_3218 level, class_2338 at, Race race, class_5819 rnd) {
        BloodColour colour = BloodColour.of(race);
        // One or two puddles are tried on the corpse's own level, at a random offset of up to one
        // block on each axis. The zero offset lands on the corpse itself, which is not air, so it
        // is skipped.
        int k = 1 + rnd.method_43048(2);
        for (int i = 0; i < k; i++) {
            class_2338 p = at.method_10069(rnd.method_43048(3) - 1, 0, rnd.method_43048(3) - 1);
            if (!level.method_8320(p).method_26215()) continue;
            class_2680 st = RemainsBlocks.BLOOD.get().method_9564()
                    .method_11657(BloodBlock.field_11177, class_2350.method_10139(rnd.method_43048(4)))
                    .method_11657(BloodBlock.KIND, rnd.method_43056() ? 0 : 1)
                    .method_11657(BloodBlock.COLOUR, colour);
            // A puddle is placed only where the blood state reports it can stand; otherwise that
            // try is dropped.
            if (st.method_26184(level, p)) level.method_8652(p, st, 2);
        }
    }
}
