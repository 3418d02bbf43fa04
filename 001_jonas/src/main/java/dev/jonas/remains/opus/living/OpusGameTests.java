/*
 * Game tests that each build a small scene in the empty template room, drive one of the mod's
 * systems through its static entry points, and assert the outcome. Players come from player(h),
 * which gives each call a fresh profile placed one block into the room. Folk come from
 * FolkEggItem.spawn with a role id from role(). Several tests set up state by writing the
 * persistent-data keys that the systems read, such as remains_wiz_debt. Tests that need time to
 * pass wait with runAfterDelay and succeed inside that callback; the rest succeed at their end.
 */
package dev.jonas.remains.opus.living;

import com.mojang.authlib.GameProfile;

import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.opus.beast.Brann;
import dev.jonas.remains.opus.chronicle.Remark;
import dev.jonas.remains.opus.gear.Aurum;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Grudges;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.QuestGen;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.social.Trades;
import dev.jonas.remains.opus.world.WorldVersion;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The mod's own checks of its systems.
 * Each builds the scene it needs in an empty room, runs the system by hand and
 * asserts the outcome. Success is declared by calling succeed() (possibly
 * inside runAfterDelay).
 */
@GameTestHolder("opus")
@PrefixGameTestTemplate(false)
public final class OpusGameTests {

    /**
     * Template shared by every test; with prefixing turned off on the class, the name is used as
     * written, without the class name in front.
     */
    private static final String EMPTY = "gametest/empty";
    /**
     * Counts players made across every test in the run so each profile name differs: the first
     * call gives tester1, the next tester2, and so on.
     */
    private static int players;

    /**
     * Only static tests live here, so no instance is ever made.
     */
    private OpusGameTests() {
    }

    /** A fake player of our own, standing in the room one block in. */
    private static ServerPlayer player(final GameTestHelper h) {
        // A random UUID per call keeps two players asked for in one test, such as killer and
        // other, from being the same entity.
        final GameProfile profile = new GameProfile(UUID.randomUUID(), "tester" + (++players));
        final ServerPlayer p = FakePlayerFactory.get(h.getLevel(), profile);
        // absolutePos turns the room-relative (1, 1, 1) into world coordinates; the 0.5 offsets
        // below stand the player in the middle of that block.
        final BlockPos at = h.absolutePos(new BlockPos(1, 1, 1));
        p.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return p;
    }

    /**
     * Builds role ids in the remains namespace, so role("bandit") gives remains:bandit.
     */
    private static ResourceLocation role(final String path) {
        return ResourceLocation.fromNamespaceAndPath("remains", path);
    }

    /**
     * Once the king is dead and the succession is hurried, a regent takes the
     * seat; only the killer loses standing with the Dwarves.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void successionAfterThreeDays(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        final ServerPlayer killer = player(h);
        final ServerPlayer other = player(h);
        final BlockPos seat = h.absolutePos(new BlockPos(3, 1, 3));
        final dev.jonas.remains.opus.living.Folk king = FolkEggItem.spawn(level, seat, role("dwarf_king"));
        if (king == null) {
            h.fail("no king");
            return;
        }
        // Baselines are read before the kill so the later comparisons measure only what the death
        // changed.
        final int before = Social.of(killer).rep(Faction.DWARVES);
        final int otherBefore = Social.of(other).rep(Faction.DWARVES);
        // Float.MAX_VALUE damage kills the king whatever his health or armour, and credits the
        // death to killer through the player-attack source.
        king.hurt(level.damageSources().playerAttack(killer), Float.MAX_VALUE);
        // Waiting 20 ticks gives the death time to be handled before succession is forced; the
        // test succeeds inside this callback.
        h.runAfterDelay(20L, () -> {
            // hurry returns how many seats were filled, so at least one must be counted for the
            // dead king's seat.
            final int crowned = Succession.hurry(level.getServer());
            h.assertTrue(crowned >= 1, "nobody took the seat");
            // Looks for any regent within 64 blocks of the seat rather than at the exact spot,
            // since the new ruler need not stand where the king died.
            final boolean regent = !level.getEntitiesOfClass(dev.jonas.remains.opus.living.Folk.class,
                    new AABB(seat).inflate(64), Succession::regent).isEmpty();
            h.assertTrue(regent, "no regent near the seat");
            h.assertTrue(Social.of(killer).rep(Faction.DWARVES) < before, "the killer is not distrusted");
            // The bystander may drop by at most one point, so a small side effect still passes
            // while a penalty like the killer's does not.
            h.assertTrue(Social.of(other).rep(Faction.DWARVES) >= otherBefore - 1,
                    "the other player is distrusted too");
            h.succeed();
        });
    }

    /** Two players can escort one caravan, and both are paid when it arrives. */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void caravanTwoEscorts(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        final ServerPlayer a = player(h);
        final ServerPlayer b = player(h);
        final BlockPos at = h.absolutePos(new BlockPos(3, 1, 3));
        // Sends a guild_caravan from the spot toward a point 120 blocks east; the returned count
        // must be positive for a leader to exist.
        final int n = Roaming.sendFrom(level, at, "guild_caravan", at.offset(120, 0, 0));
        h.assertTrue(n > 0, "no caravan set off");
        // The leader is the first folk within 16 blocks that Escort::leads accepts; the test
        // cannot go on without one.
        final dev.jonas.remains.opus.living.Folk lead = level.getEntitiesOfClass(
                dev.jonas.remains.opus.living.Folk.class, new AABB(at).inflate(16),
                Escort::leads).stream().findFirst().orElse(null);
        if (lead == null) {
            h.fail("no caravan leader");
            return;
        }
        // One seeded Random is shared by both accepts and both ticks, so every run draws the same
        // values in the same order.
        final java.util.Random r = new java.util.Random(1);
        Escort.accept(a, lead, r);
        Escort.accept(b, lead, r);
        // Coin counts are taken after both players accepted, so the check below sees only what the
        // arrival paid.
        final int heldA = Coins.held(a);
        final int heldB = Coins.held(b);
        // The test clears the leader's destination and expects the ticks that follow to treat the
        // caravan as arrived, paying each escort and ending the escort.
        lead.setDestination(null);
        Escort.tick(a, level, r);
        Escort.tick(b, level, r);
        h.assertTrue(Coins.held(a) > heldA && Coins.held(b) > heldB, "not both escorts were paid");
        h.assertFalse(Escort.escorting(a) || Escort.escorting(b), "an escort did not end");
        h.succeed();
    }

    /** Two players' vault debts are kept apart. */
    @GameTest(template = EMPTY)
    public static void vaultDebtsApart(final GameTestHelper h) {
        final ServerPlayer a = player(h);
        final ServerPlayer b = player(h);
        // Each ask adds two bars to the asker alone: a asks twice and owes 4, b asks once and owes
        // 2.
        VaultDebt.ask(a);
        VaultDebt.ask(a);
        VaultDebt.ask(b);
        h.assertTrue(VaultDebt.bars(a) == 4 && VaultDebt.bars(b) == 2, "the bars owed are wrong");
        // a settles; b's two bars must still be owed after.
        a.getInventory().add(new ItemStack(Aurum.INGOT.get(), 4));
        h.assertTrue(VaultDebt.give(a), "a could not pay");
        h.assertFalse(VaultDebt.owed(a), "a still owes");
        h.assertTrue(VaultDebt.owed(b), "b's debt went with a's");
        h.succeed();
    }

    /**
     * With the wizard's debt owed and a weapon at hand, the favour asked is
     * the Skarrn's antler, the only kind there is.
     */
    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void favourIsTheSkarrn(final GameTestHelper h) {
        final ServerPlayer p = player(h);
        // The debt flag and a sword in the inventory are the two things Favour.due is checked
        // against just below.
        p.getPersistentData().putBoolean("remains_wiz_debt", true);
        p.getInventory().add(new ItemStack(Items.DIAMOND_SWORD));
        h.assertTrue(Favour.due(p), "the favour is not due when armed and owing");
        // The list must equal exactly ["antler"]; an extra or different kind fails and is printed
        // in the message.
        h.assertTrue(Favour.kinds().equals(List.of("antler")),
                "more than the Skarrn to choose from: " + Favour.kinds());
        // The seeded Random makes the pick repeatable, though with a single kind the choice is
        // fixed anyway.
        Favour.ask(p, new java.util.Random(1));
        h.assertFalse(Favour.choosing(p), "still choosing after being asked");
        h.assertTrue(Favour.kind(p).equals("antler"), "not the antler: " + Favour.kind(p));
        h.assertTrue(Favour.pending(p), "the favour ended on asking");
        // An older debt of the scale kind becomes the antler.
        final ServerPlayer q = player(h);
        // q is given a debt already under way (favour set to 1) of the retired scale kind, and one
        // tick must turn its kind into antler.
        q.getPersistentData().putBoolean("remains_wiz_debt", true);
        q.getPersistentData().putInt("remains_wiz_favour", 1);
        q.getPersistentData().putString("remains_wiz_favour_kind", "scale");
        Favour.tick(q);
        h.assertTrue(Favour.kind(q).equals("antler"), "an old scale debt is still the scale");
        h.succeed();
    }

    /**
     * No item can be bought at one stall and sold at another for as much or
     * more, and the Guild's money changers trade coin evenly.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void noMoneyLoops(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        final ServerPlayer p = player(h);
        final Standing s = Social.of(p);
        for (final Faction f : Faction.values()) {
            // Standing 100 with every people plus a Guild oath, stored back as the player's
            // STANDING data, so the stalls read these values when building their offers.
            s.setRep(f, 100);
        }
        s.oath = Faction.GUILD;
        p.setData(Social.STANDING, s);
        // Lowest price paid per item bought, highest price got per item sold.
        final Map<Item, Float> cheapest = new HashMap<>();
        final Map<Item, Float> dearest = new HashMap<>();
        int exchanges = 0;
        // Each role is spawned on the same spot and discarded after its offers are read, so only
        // one stall stands there at a time.
        for (final String r : List.of("merchant", "master_voss", "guild_alchemist", "farmer", "orc_herder",
                "guild_engineer", "dwarf_engineer", "dwarf_miner", "elf_ranger", "barrow_soldier", "tusk_raider",
                "bandit")) {
            final dev.jonas.remains.opus.living.Folk f = FolkEggItem.spawn(level,
                    h.absolutePos(new BlockPos(4, 1, 4)), role(r));
            if (f == null) {
                continue;
            }
            for (final MerchantOffer o : Trades.offers(f, p)) {
                // Prices are in coins: Coins.value of an item times the count. Goods with no coin
                // value count as 0, and that is how the branches below tell money from goods.
                final int costA = Coins.value(o.getBaseCostA().getItem()) * o.getBaseCostA().getCount();
                final int costB = Coins.value(o.getCostB().getItem()) * o.getCostB().getCount();
                final int pays = Coins.value(o.getResult().getItem()) * o.getResult().getCount();
                // A money exchange has coin on both sides and must balance: 1 item worth 100 for
                // 10 items worth 10 gives 100 + 0 == 100.
                if (pays > 0 && Coins.value(o.getBaseCostA().getItem()) > 0) {
                    h.assertTrue(costA + costB == pays,
                            "uneven exchange: " + o.getBaseCostA() + " + " + o.getCostB() + " -> " + o.getResult());
                    exchanges++;
                }
                // The stall sells goods for coin; the per-item price is kept at its lowest. For 5
                // items at 15 coins, 15 / 5 = 3.0 is stored unless a cheaper 3 or less is already
                // there.
                if (costA + costB > 0 && pays == 0 && o.getResult().getCount() > 0) {
                    cheapest.merge(o.getResult().getItem(), (float) (costA + costB) / o.getResult().getCount(),
                            Math::min);
                }
                // The stall buys goods (costA has no coin value) for coin; the per-item pay is
                // kept at its highest, so 4 items for 8 coins stores 2.0.
                if (pays > 0 && costA == 0 && o.getBaseCostA().getCount() > 0) {
                    dearest.merge(o.getBaseCostA().getItem(), (float) pays / o.getBaseCostA().getCount(),
                            Math::max);
                }
            }
            f.discard();
        }
        // Lower bounds on distinct items sold and bought, and on exchanges, make sure the
        // comparison ran over a real spread of offers and did not pass on nearly empty maps.
        h.assertTrue(cheapest.size() > 10 && dearest.size() > 5,
                "too few offers seen: " + cheapest.size() + " sold, " + dearest.size() + " bought");
        h.assertTrue(exchanges >= 8, "the Guild's merchants should change money: " + exchanges);
        final StringBuilder loops = new StringBuilder();
        for (final Map.Entry<Item, Float> e : dearest.entrySet()) {
            final Float buy = cheapest.get(e.getKey());
            // A loop exists when a stall pays at least what another charges for the same item:
            // buying at 3.0 and selling at 3.0 is flagged, because the test allows no equal-price
            // round trip either.
            if (buy != null && e.getValue() >= buy) {
                loops.append(e.getKey()).append(" bought ").append(buy).append(" sold ").append(e.getValue())
                        .append("; ");
            }
        }
        h.assertTrue(loops.isEmpty(), "money loops: " + loops);
        h.succeed();
    }

    /**
     * Each people has its grudge beast, Brann buys the lobe, and the alchemist
     * and merchant deal in the beasts' goods and maps to their lairs.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void bestiaryBountiesAndTrades(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        // Map.of pairs each of five peoples with the beast id expected among its grudges, read in
        // the remains namespace.
        for (final Map.Entry<Faction, String> e : Map.of(Faction.GUILD, "sand_maw", Faction.VILLAGE, "deep_mother",
                Faction.DWARVES, "ember_heart", Faction.HERDERS, "trap_crown", Faction.ELVES, "skarrn").entrySet()) {
            h.assertTrue(Grudges.available(e.getKey())
                    .contains(ResourceLocation.fromNamespaceAndPath("remains", e.getValue())),
                    "no grudge " + e.getValue() + " for " + e.getKey());
        }
        h.assertTrue(Brann.buys(Beasts.CROWN_LOBE.get()), "Brann does not buy the lobe");
        final ServerPlayer p = player(h);
        final Standing s = Social.of(p);
        for (final Faction f : Faction.values()) {
            s.setRep(f, 100);
        }
        p.setData(Social.STANDING, s);
        // bought gathers what the stalls take in (costA items); maps gathers the place tag from
        // any offer whose result carries custom data.
        final Set<Item> bought = new HashSet<>();
        final Set<String> maps = new HashSet<>();
        for (final String r : List.of("guild_alchemist", "merchant")) {
            final dev.jonas.remains.opus.living.Folk f = FolkEggItem.spawn(level,
                    h.absolutePos(new BlockPos(4, 1, 4)), role(r));
            h.assertTrue(f != null, "no " + r);
            for (final MerchantOffer o : Trades.offers(f, p)) {
                bought.add(o.getBaseCostA().getItem());
                final CustomData d = o.getResult().get(DataComponents.CUSTOM_DATA);
                if (d != null) {
                    // getString gives an empty string when place is missing, so results with
                    // custom data but no place add "" without breaking the check.
                    maps.add(d.copyTag().getString("place"));
                }
            }
            f.discard();
        }
        // Nectar and ink must be among the items either stall takes, and the two lair names must
        // be among the places on their offers.
        h.assertTrue(bought.contains(Beasts.CROWN_NECTAR.get()) && bought.contains(Beasts.DEEP_INK.get()),
                "the alchemist does not buy nectar and ink");
        h.assertTrue(maps.contains("trap_crown_hollow") && maps.contains("burnt_clearing"),
                "no maps to the new lairs: " + maps);
        h.succeed();
    }

    /** Gaining standing with Barrow lowers it only with the peoples hostile to Barrow. */
    @GameTest(template = EMPTY)
    public static void repPerPeople(final GameTestHelper h) {
        final ServerPlayer p = player(h);
        // Records standing with every people first, so each can be compared after the single
        // Barrow change.
        final EnumMap<Faction, Integer> before = new EnumMap<>(Faction.class);
        for (final Faction f : Faction.values()) {
            before.put(f, Social.of(p).rep(f));
        }
        // Barrow's enemies think less of the player; everyone else stays put.
        Social.rep(p, Faction.BARROW, 12, true);
        h.assertTrue(Social.of(p).rep(Faction.BARROW) > before.get(Faction.BARROW), "no gain with Barrow");
        for (final Faction other : Faction.values()) {
            if (other == Faction.BARROW) {
                continue;
            }
            final int now = Social.of(p).rep(other);
            // A people counts as Barrow's enemy when its base attitude toward Barrow is -2 or
            // lower; those must drop, and every other people must stay exactly where it was.
            final boolean enemy = dev.jonas.remains.opus.social.Personality.base(other, Faction.BARROW) <= -2;
            if (enemy) {
                h.assertTrue(now < before.get(other), other + " should think less of a friend of Barrow");
            } else {
                h.assertTrue(now == before.get(other), other + " moved though it does not care about Barrow");
            }
        }
        h.succeed();
    }

    /**
     * Refusing the favour curses the player with slowness; each reckoning
     * makes it heavier, and the hunt waits until the player carries something,
     * then takes it all, coins included.
     */
    @GameTest(template = EMPTY)
    public static void vaskarCurse(final GameTestHelper h) {
        final ServerPlayer p = player(h);
        p.getPersistentData().putBoolean("remains_wiz_debt", true);
        p.getInventory().add(new ItemStack(Items.DIAMOND_SWORD));
        final java.util.Random r = new java.util.Random(1);
        // ask, then choose letter, then refuse: the refusal on a chosen favour is what sets the
        // curse to level 1.
        Favour.ask(p, r);
        Favour.choose(p, "letter", r);
        Favour.refuse(p);
        h.assertTrue(Favour.level(p) == 1, "refusing did not curse");
        // A tick is needed before the curse shows as a slowness effect on the player.
        Favour.tick(p);
        h.assertTrue(p.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN), "the curse does not slow");
        final double base = p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                .getBaseValue();
        final double now = p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        // Effective speed must be at most three quarters of the base attribute value: with base
        // 0.1, anything over 0.075 fails.
        h.assertTrue(now <= base * 0.75, "the curse's slowness is not felt: speed " + now + " of " + base);
        final dev.jonas.remains.opus.living.Folk vaskar = FolkEggItem.spawn(h.getLevel(),
                h.absolutePos(new BlockPos(5, 1, 5)), null);
        // Each reckoning makes the curse one step heavier.
        Favour.collect(h.getLevel(), vaskar, p, r);
        Favour.collect(h.getLevel(), vaskar, p, r);
        h.assertTrue(Favour.level(p) == 3, "the reckonings did not make it heavier: " + Favour.level(p));
        // The sword is copied before the inventory is emptied, so the same stack can be handed
        // back later. It is still in the inventory, so the slot lookup finds it.
        final net.minecraft.world.item.ItemStack sword =
                p.getInventory().getItem(p.getInventory().findSlotMatchingItem(new ItemStack(Items.DIAMOND_SWORD)))
                        .copy();
        p.getInventory().clearContent();
        // With nothing carried, collect must mark the player hunted while the favour stays pending
        // and the player stays alive.
        Favour.collect(h.getLevel(), vaskar, p, r);
        h.assertTrue(Favour.pending(p) && Favour.hunted(p) && p.isAlive(),
                "he killed someone who carried nothing, or does not watch them");
        Favour.tick(p);
        h.assertTrue(Favour.pending(p) && p.isAlive(), "he struck while they carried nothing");
        // Coins do not buy him off, and nothing is left behind.
        p.getInventory().add(sword);
        // 1000 coins plus the sword give the hunt something to take; the first tick only leaves
        // the remains_wiz_omen mark.
        Coins.give(p, 1000);
        Favour.tick(p);
        h.assertTrue(Favour.pending(p) && p.getPersistentData().contains("remains_wiz_omen"), "no omen before he strikes");
        // Moving the omen time 100 ticks back lets the next tick act as though the wait after the
        // omen were over, without waiting in real ticks.
        p.getPersistentData().putLong("remains_wiz_omen", h.getLevel().getGameTime() - 100);
        Favour.tick(p);
        h.assertFalse(Favour.pending(p), "the hunt did not settle it");
        // Both the coins and the sword must be gone, so neither money nor gear is left with the
        // player.
        h.assertTrue(Coins.held(p) == 0 && p.getInventory().countItem(Items.DIAMOND_SWORD) == 0,
                "coins bought him off, or he left something");
        h.succeed();
    }

    /** A slain beast stalks again — after five days, no sooner. */
    @GameTest(template = EMPTY)
    public static void beastsReturnAfterFiveDays(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        final String who = "sand_maw";
        // The level data is cast to ServerLevelData so the test can move the game clock.
        final net.minecraft.world.level.storage.ServerLevelData data =
                (net.minecraft.world.level.storage.ServerLevelData) level.getLevelData();
        final long now = level.getGameTime();
        dev.jonas.remains.opus.beast.Beasts.Ledger.died(level, who);
        h.assertFalse(dev.jonas.remains.opus.beast.Beasts.Ledger.free(level, who), "free the moment it died");
        final long back = dev.jonas.remains.opus.beast.Beasts.Ledger.untilBack(level, who);
        // A day is 24000 ticks, so the wait must fall in (96000, 120000]: more than four days and
        // at most five.
        h.assertTrue(back > 24000 * 4L && back <= 24000 * 5L, "not about five days: " + back);
        // Jumps one tick past five days, reads the result, then puts the clock back before
        // asserting, so a failed check cannot leave the world's time moved.
        data.setGameTime(now + 24000 * 5L + 1);
        final boolean free = dev.jonas.remains.opus.beast.Beasts.Ledger.free(level, who);
        data.setGameTime(now);
        h.assertTrue(free, "not free after five days");
        h.succeed();
    }

    /** A world last saved by an older Opus is warned about on a newer one. */
    @GameTest(template = EMPTY)
    public static void backupWarning(final GameTestHelper h) {
        try {
            // A fresh temporary directory plays the world save, so its data folder holds only what
            // the steps below write.
            final java.nio.file.Path world = java.nio.file.Files.createTempDirectory("opus-world");
            java.nio.file.Files.createDirectories(world.resolve("data"));
            final java.nio.file.Path file = world.resolve("data/opus_version.txt");
            h.assertTrue(WorldVersion.olderThanCurrent(world) == null, "a world without Opus is warned about");
            // An empty opus_x.dat with no version file marks a world Opus has touched whose
            // version is unknown; the answer must then be "?".
            java.nio.file.Files.writeString(world.resolve("data/opus_x.dat"), "");
            h.assertTrue("?".equals(WorldVersion.olderThanCurrent(world)),
                    "an Opus world of unknown version is not warned about");
            java.nio.file.Files.writeString(file, "0.0.1");
            h.assertTrue("0.0.1".equals(WorldVersion.olderThanCurrent(world)),
                    "an older world is not warned about");
            // Writing the current version must clear the warning, so a world saved by this same
            // release returns null.
            java.nio.file.Files.writeString(file, dev.jonas.remains.opus.world.WorldVersion.current().toString());
            h.assertTrue(WorldVersion.olderThanCurrent(world) == null,
                    "the same version is warned about");
        } catch (final java.io.IOException e) {
            h.fail("temp world: " + e);
            return;
        }
        h.succeed();
    }

    /** The wizard's favour and the vault debt show up as tasks. */
    @GameTest(template = EMPTY)
    public static void debtsInTheGuide(final GameTestHelper h) {
        final ServerPlayer p = player(h);
        p.getPersistentData().putBoolean("remains_wiz_debt", true);
        p.getInventory().add(new ItemStack(Items.DIAMOND_SWORD));
        final java.util.Random r = new java.util.Random(1);
        Favour.ask(p, r);
        final Quest skarrn = Favour.task(p);
        // After ask, the task names favour_antler and reports have as 3, the three days the test
        // expects.
        h.assertTrue(skarrn != null && skarrn.item.equals("favour_antler") && skarrn.have == 3,
                "no Skarrn task with three days");
        Favour.choose(p, "letter", r);
        final Quest letter = Favour.task(p);
        // Because && binds tighter than ||, this passes when the letter task leads to the Nether,
        // or when its dim is opus:nowhere whatever its item.
        h.assertTrue(letter != null && letter.item.equals("favour_letter")
                && letter.dim.equals("minecraft:the_nether") || letter != null && letter.dim.equals("opus:nowhere"),
                "the letter's task does not lead to the Nether");
        // One ask is a debt of two bars, so the task must report need 2 and have 5.
        VaultDebt.ask(p);
        final Quest vault = VaultDebt.task(p);
        h.assertTrue(vault != null && vault.need == 2 && vault.have == 5, "no vault task with two bars and five days");
        h.succeed();
    }

    /** A gather task never pays more than the goods cost at the cheapest stall. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void gatherNeverPaysOverStallPrice(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        final StringBuilder bad = new StringBuilder();
        int seen = 0;
        for (final String r : List.of("farmer", "barrow_soldier", "merchant", "tusk_raider", "elf_ranger",
                "dwarf_miner", "orc_herder")) {
            final dev.jonas.remains.opus.living.Folk f = FolkEggItem.spawn(level,
                    h.absolutePos(new BlockPos(4, 1, 4)), role(r));
            if (f == null) {
                continue;
            }
            // Twelve forced tries per role; a try may return null, and only real quests count
            // toward seen.
            for (int i = 0; i < 12; i++) {
                final Quest q = QuestGen.forced(level, f, Quest.Type.GATHER);
                if (q == null) {
                    continue;
                }
                seen++;
                final Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(q.item));
                // cheapest gives the lowest per-item stall price, or 0 when no stall sells the
                // item, and such items are skipped. With need 4 at 3.0 each, a reward of 12 passes
                // and 13 is flagged.
                final float cheap = Trades.cheapest(item);
                if (cheap > 0.0F && q.reward > cheap * q.need) {
                    bad.append(q.item).append(" x").append(q.need).append(" pays ").append(q.reward).append("; ");
                }
            }
            f.discard();
        }
        h.assertTrue(seen > 10, "too few gather tasks made: " + seen);
        h.assertTrue(bad.isEmpty(), "pays over the stall price: " + bad);
        h.succeed();
    }

    /**
     * Striking one people breaks the peace with that people only; Nal does not
     * attack a kingslayer, and a white flag keeps the bandits back.
     */
    @GameTest(template = EMPTY)
    public static void peaceBrokenWithOnePeopleOnly(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        final ServerPlayer p = player(h);
        // Marking the player a kingslayer and tagging Nal with opus_heist_nal sets up the case
        // where Nal must stay friendly.
        final Heist.State heist = Heist.of(p);
        heist.kingslayer = true;
        final dev.jonas.remains.opus.living.Folk nal = FolkEggItem.spawn(level,
                h.absolutePos(new BlockPos(3, 1, 3)), role("nal"));
        nal.addTag("opus_heist_nal");
        final dev.jonas.remains.opus.living.Folk bandit = FolkEggItem.spawn(level,
                h.absolutePos(new BlockPos(5, 1, 3)), role("bandit"));
        final dev.jonas.remains.opus.living.Folk orc = FolkEggItem.spawn(level,
                h.absolutePos(new BlockPos(7, 1, 3)), role("tusk_raider"));
        h.assertFalse(nal.isEnemy(p), "Nal attacks the one who comes to him for the dead king's work");
        // Without the flag a bandit treats the player as an enemy; the white flag in the off hand
        // must then hold the bandits back.
        h.assertTrue(bandit.isEnemy(p), "a bandit spares a stranger without a flag");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Heist.WHITE_FLAG.get()));
        h.assertFalse(bandit.isEnemy(p), "the white flag does not hold with the bandits");
        // 1 damage is enough to count as a strike, and leaves the folk alive for the checks after.
        orc.hurt(level.damageSources().playerAttack(p), 1.0F);
        h.assertFalse(bandit.isEnemy(p), "striking an orc set the bandits on the player");
        h.assertFalse(nal.isEnemy(p), "striking an orc set Nal on the player");
        h.assertTrue(orc.isEnemy(p), "the struck orc still keeps the peace");
        // Striking the bandit comes last, after the orc checks; the test expects both the bandit
        // and Nal to turn hostile.
        bandit.hurt(level.damageSources().playerAttack(p), 1.0F);
        h.assertTrue(bandit.isEnemy(p) && nal.isEnemy(p), "striking a bandit kept the bandits' peace");
        h.succeed();
    }

    /** In deep water a rider's horse swims up and keeps its rider. */
    @GameTest(template = EMPTY, timeoutTicks = 120)
    public static void ridersMountSwims(final GameTestHelper h) {
        final ServerLevel level = h.getLevel();
        // Fills the room 7 by 7 with water six blocks deep, from y 1 to 6.
        for (int x = 1; x <= 7; x++) {
            for (int z = 1; z <= 7; z++) {
                for (int y = 1; y <= 6; y++) {
                    h.setBlock(new BlockPos(x, y, z), Blocks.WATER);
                }
            }
        }
        final BlockPos bottom = h.absolutePos(new BlockPos(4, 1, 4));
        final dev.jonas.remains.opus.living.Folk rider = FolkEggItem.spawn(level, bottom, role("bandit"));
        final Mob mount = Mounts.mount(level, rider);
        h.assertTrue(mount != null && rider.getVehicle() == mount, "no horse under the rider");
        // The mount is put back on the bottom block after mounting, so the test starts from the
        // deepest point.
        mount.moveTo(bottom.getX() + 0.5, bottom.getY(), bottom.getZ() + 0.5);
        // 100 ticks for the horse to rise, within the 120-tick timeout; it must end more than
        // three blocks up with the rider still seated.
        h.runAfterDelay(100L, () -> {
            h.assertTrue(rider.getVehicle() == mount, "the rider was thrown off in the water");
            h.assertTrue(mount.getY() > bottom.getY() + 3,
                    "the horse stays at the bottom: " + (mount.getY() - bottom.getY()));
            h.succeed();
        });
    }

    /** The remark comes due once every two hours of play, five times at most. */
    @GameTest(template = EMPTY)
    public static void askedFiveTimesAtMost(final GameTestHelper h) {
        final ServerPlayer p = player(h);
        // Play time counts in ticks, so two hours is 2 × 3600 × 20 = 144000, and 20 ticks short is
        // the one second before.
        final Stat<ResourceLocation> played = Stats.CUSTOM.get(Stats.PLAY_TIME);
        h.assertFalse(Remark.due(p), "asked at once");
        int asked = 0;
        // Eight two-hour marks are passed, and exactly five must make the remark due, so the three
        // later marks must stay silent.
        for (int i = 1; i <= 8; i++) {
            // One second short of the next two hours, then exactly on it.
            p.getStats().setValue(p, played, i * 144000 - 20);
            h.assertFalse(Remark.due(p), "asked before two hours were up");
            p.getStats().setValue(p, played, i * 144000);
            if (Remark.due(p)) {
                asked++;
            }
        }
        h.assertTrue(asked == 5, "asked " + asked + " times");
        h.succeed();
    }
}
