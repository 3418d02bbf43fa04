package dev.jonas.remains.social;

import dev.jonas.remains.Edition;
import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Merchant screens for {@link Folk}: buy/sell offers keyed by her trade role,
 * or by her faction when the role has none. Folk outside trade, farm and herd
 * jobs only deal once the player has enough reputation with their faction.
 * Bandits do not trade at all.
 */
public final class Trades {
  private Trades() {}

  /** She sells `what` for `price` copper. A non-null `currency` prices the
   * offer in `price` of that item instead, with no discount applied. */
  private record Sell(ItemStack what, int price, @Nullable Item currency) {
    Sell(ItemStack what, int price) { this(what, price, null); }
  }

  /** She buys `count` `what` and pays `pays` copper. A non-null `currency`
   * makes this an item-for-item barter paid in that item. */
  private record Buy(Item what, int count, int pays, @Nullable Item currency) {
    Buy(Item what, int count, int pays) { this(what, count, pays, null); }
  }

  /** Can this folk be traded with, by this player right now? */
  public static boolean trades(Folk f, ServerPlayer p) {
    // Folk with no role, stranded folk and unique folk never trade, whatever their job.
    if (!Edition.living() || f.role() == null || f.stranded() != null || f.unique()) return false;
    // Traders, farmers and herders deal from first contact.
    Role.Job job = f.job();
    // These jobs skip the reputation and stock checks entirely.
    if (job == Role.Job.TRADE || job == Role.Job.FARM || job == Role.Job.HERD) return true;
    // Everyone else needs reputation 10 with their faction, and that faction
    // must have wares to sell.
    return Social.of(p).rep(f.faction()) >= 10 && !wares(f.faction()).isEmpty();
  }

  /** Faction-flavored stock. */
  private static List<Sell> wares(Faction f) {
    return switch (f) {
      case FREE -> List.of(
          new Sell(of(Items.TORCH, 12), 5),
          new Sell(of(Items.MAP, 1), 20),
          new Sell(of(Items.COMPASS, 1), 30),
          new Sell(of(Items.LEAD, 1), 15));
      case VILLAGE -> List.of(
          new Sell(of(Items.BREAD, 3), 5),
          new Sell(of(Items.APPLE, 3), 4));
      case BARROW -> List.of(
          new Sell(of(Items.BREAD, 3), 5),
          new Sell(of(Items.ARROW, 12), 9),
          new Sell(of(Items.IRON_INGOT, 1), 16),
          new Sell(of(Items.SHIELD, 1), 55),
          new Sell(of(Items.CHAINMAIL_CHESTPLATE, 1), 90));
      case TUSK -> List.of(
          new Sell(of(Items.LEATHER, 3), 9),
          new Sell(of(Items.COOKED_BEEF, 3), 8),
          new Sell(of(Items.BONE, 8), 4),
          new Sell(of(Items.IRON_AXE, 1), 45),
          new Sell(of(Items.SADDLE, 1), 80));
      case ELVES -> List.of(
          new Sell(of(Items.ARROW, 16), 8),
          new Sell(of(Items.BOW, 1), 30),
          new Sell(of(Items.SWEET_BERRIES, 8), 4),
          new Sell(of(Items.HONEY_BOTTLE, 2), 8),
          new Sell(of(Items.LAPIS_LAZULI, 4), 12));
      case GUILD -> List.of(
          new Sell(of(Items.PAPER, 8), 4),
          new Sell(of(Items.BOOK, 1), 10),
          new Sell(of(Items.IRON_INGOT, 1), 14));
      case HERDERS -> List.of(
          new Sell(of(Items.WHITE_WOOL, 4), 6),
          new Sell(of(Items.LEATHER, 2), 8));
      case ASHEN -> List.of(
          new Sell(of(Items.MAGMA_CREAM, 2), 1, Items.GOLD_INGOT),
          new Sell(of(Items.BLAZE_POWDER, 2), 1, Items.GOLD_INGOT),
          new Sell(of(Items.QUARTZ, 12), 1, Items.GOLD_INGOT),
          new Sell(of(Items.FIRE_CHARGE, 3), 1, Items.GOLD_INGOT),
          new Sell(of(Items.OBSIDIAN, 2), 1, Items.GOLD_INGOT));
      case VOIDBORN -> List.of(
          new Sell(of(Items.ENDER_PEARL, 2), 3, Items.GOLD_INGOT),
          new Sell(of(Items.CHORUS_FRUIT, 8), 1, Items.GOLD_INGOT),
          new Sell(of(Items.END_ROD, 4), 2, Items.GOLD_INGOT),
          new Sell(of(Items.SHULKER_SHELL, 1), 12, Items.GOLD_INGOT));
      // Bandits sell nothing.
      case BANDIT -> List.of();
    };
  }

  /** Faction-flavored wants: what the faction's folk buy from the player. */
  private static List<Buy> wants(Faction f) {
    return switch (f) {
      case FREE -> List.of(
          new Buy(Items.ROTTEN_FLESH, 16, 2),
          new Buy(Items.IRON_INGOT, 1, 7));
      case VILLAGE -> List.of();
      case BARROW -> List.of(
          new Buy(Items.IRON_INGOT, 2, 12),
          new Buy(Items.LEATHER, 4, 7),
          new Buy(Items.COAL, 8, 4));
      case TUSK -> List.of(
          new Buy(Items.GOLD_INGOT, 1, 14),
          new Buy(Items.IRON_INGOT, 2, 12),
          new Buy(Items.PORKCHOP, 6, 5));
      case ELVES -> List.of(
          new Buy(Items.BONE, 8, 3),
          new Buy(Items.AMETHYST_SHARD, 2, 6),
          new Buy(Items.STRING, 6, 4));
      case GUILD -> List.of();
      case HERDERS -> List.of();
      case ASHEN -> List.of(new Buy(Items.GOLD_INGOT, 1, 0, Items.NETHERITE_SCRAP));
      case VOIDBORN -> List.of();
      case BANDIT -> List.of();
    };
  }

  private static ItemStack of(Item item, int n) {
    return new ItemStack(item, n);
  }

  private static ItemStack potion(Holder<Potion> intent) {
    // This builds a plain drinkable potion stack carrying the given potion contents.
    return PotionContents.createItemStack(Items.POTION, intent);
  }

  /** Per-trade-role stock: what this folk specifically sells. Roles without
   * a list carry none. */
  private static List<Sell> sells(String role) {
    return switch (role) {
      case "master_voss" -> {
        // The merchant list is copied before the extras are added, so the three extra items show
        // after the merchant's own wares.
        var l = new ArrayList<>(sells("merchant"));
        l.add(new Sell(of(Items.NAME_TAG, 1), 120));
        l.add(new Sell(of(Items.GOLDEN_APPLE, 1), 150));
        l.add(new Sell(of(Items.DIAMOND, 1), 180));
        yield l;
      }
      case "merchant" -> new ArrayList<>(List.of(
          new Sell(of(Items.BREAD, 4), 6),
          new Sell(of(Items.COOKED_BEEF, 2), 8),
          new Sell(of(Items.ARROW, 16), 10),
          new Sell(of(Items.TORCH, 8), 4),
          new Sell(of(Items.IRON_INGOT, 1), 14),
          new Sell(of(Items.SHIELD, 1), 50),
          new Sell(of(Items.IRON_SWORD, 1), 70),
          new Sell(of(Items.LEATHER_CHESTPLATE, 1), 30),
          new Sell(of(Items.BUCKET, 1), 22),
          new Sell(of(Items.LEAD, 1), 18),
          new Sell(of(Items.SADDLE, 1), 90),
          new Sell(of(Items.MAP, 1), 25)));
      case "farmer" -> List.of(
          new Sell(of(Items.BREAD, 3), 5),
          new Sell(of(Items.BAKED_POTATO, 4), 5),
          new Sell(of(Items.PUMPKIN_PIE, 1), 4),
          new Sell(of(Items.APPLE, 3), 4),
          new Sell(of(Items.COOKED_CHICKEN, 2), 6),
          new Sell(of(Items.CAKE, 1), 18));
      case "orc_herder" -> List.of(
          new Sell(of(Items.WHITE_WOOL, 4), 6),
          new Sell(of(Items.COOKED_MUTTON, 2), 6),
          new Sell(of(Items.LEATHER, 2), 8),
          new Sell(of(Items.MILK_BUCKET, 1), 12));
      case "guild_alchemist" -> List.of(
          new Sell(potion(Potions.HEALING), 40),
          new Sell(potion(Potions.SWIFTNESS), 45),
          new Sell(potion(Potions.FIRE_RESISTANCE), 55),
          new Sell(potion(Potions.REGENERATION), 70),
          new Sell(potion(Potions.STRENGTH), 80),
          new Sell(potion(Potions.NIGHT_VISION), 40));
      default -> List.of();
    };
  }

  /** Per-trade-role wants (the merchant's buy side). */
  private static List<Buy> buys(String role) {
    return switch (role) {
      // This role buys exactly what the merchant buys.
      case "master_voss" -> buys("merchant");
      case "merchant" -> List.of(
          new Buy(Items.WHEAT, 20, 6),
          new Buy(Items.IRON_INGOT, 1, 7),
          new Buy(Items.GOLD_INGOT, 1, 12),
          new Buy(Items.DIAMOND, 1, 90),
          new Buy(Items.EMERALD, 1, 15),
          new Buy(Items.LEATHER, 4, 8),
          new Buy(Items.BONE, 16, 4),
          new Buy(Items.STRING, 8, 4),
          new Buy(Items.GUNPOWDER, 4, 6),
          new Buy(Items.ROTTEN_FLESH, 16, 2));
      case "farmer" -> List.of(
          new Buy(Items.WHEAT, 16, 5),
          new Buy(Items.CARROT, 12, 5),
          new Buy(Items.POTATO, 12, 5),
          new Buy(Items.BEETROOT, 12, 5),
          new Buy(Items.EGG, 12, 4));
      case "orc_herder" -> List.of(new Buy(Items.WHEAT, 20, 6));
      case "guild_alchemist" -> List.of(
          new Buy(Items.GLOWSTONE_DUST, 4, 6),
          new Buy(Items.REDSTONE, 8, 5),
          new Buy(Items.SPIDER_EYE, 2, 5),
          new Buy(Items.NETHER_WART, 4, 8),
          new Buy(Items.BLAZE_POWDER, 1, 8));
      default -> List.of();
    };
  }

  /** Reputation discount: Friend 5%, Honored 10% off sells (and raises buys);
   * negative reputation costs 15%. A guild oath adds 20%, or 30% with guild
   * reputation of 80 or more. */
  private static float discount(Folk f, ServerPlayer p) {
    var s = Social.of(p);
    int r = s.rep(f.faction());
    // The thresholds are checked from highest to lowest, so Honored wins over Friend. The result
    // before the oath bonus is one of -0.15, 0, 0.05 or 0.10.
    float d = r >= Rep.HONORED.from ? 0.10f : r >= Rep.FRIEND.from ? 0.05f : r < 0 ? -0.15f : 0f;
    // The oath bonus applies to folk of every faction, not only guild folk. The largest total is
    // 0.10 + 0.30 = 0.40, which makes sells cost 60% of list price.
    if (s.oath == Faction.GUILD) d += s.rep(Faction.GUILD) >= 80 ? 0.30f : 0.20f;
    return d;
  }

  /** Build this folk's offers: her wares at a discount, plus what she buys
   *  from the player. Role lists win; faction lists fill in when the role
   *  has none. */
  public static MerchantOffers offers(Folk f, ServerPlayer p) {
    var out = new MerchantOffers();
    var role = f.role();
    if (role == null) return out;
    float d = discount(f, p);
    var sells = sells(role.getPath());
    var buys = buys(role.getPath());
    // The faction lists are used only when the role has neither sells nor buys. A role that has
    // one list still gets nothing from the other faction list.
    if (sells.isEmpty() && buys.isEmpty()) { sells = wares(f.faction()); buys = wants(f.faction()); }
    for (var sell : sells) {
      if (sell.currency() != null) {
        // Priced in the named item: no coins, no discount.
        out.add(new MerchantOffer(new ItemCost(sell.currency(), sell.price()),
            Optional.empty(), sell.what().copy(), 9999, 0, 0f));
        continue;
      }
      // Math.round rounds halves up. A 90 list price at -0.15 becomes 103.5, rounded to 104, which
      // cost() charges as 1 gold and 1 silver. The floor of 1 keeps every coin offer from being
      // free.
      int price = Math.max(1, Math.round(sell.price() * (1f - d)));
      var cost = cost(price);
      out.add(new MerchantOffer(cost.price(), cost.change(), sell.what().copy(), 9999, 0, 0f));
    }
    for (var bid : buys) {
      if (bid.currency() != null) {
        // Item-for-item barter: eight of the item for one of the currency.
        out.add(new MerchantOffer(new ItemCost(bid.what(), 8),
            Optional.empty(), new ItemStack(bid.currency(), 1), 9999, 0, 0f));
        continue;
      }
      // The same d raises what she pays, so bad reputation lowers it. For example, 12 at -0.15
      // becomes 10.2, rounded to 10. The floor of 1 means she always pays something.
      int pays = Math.max(1, Math.round(bid.pays() * (1f + d)));
      out.add(new MerchantOffer(new ItemCost(bid.what(), bid.count()),
          Optional.empty(), coins(pays), 9999, 0, 0f));
    }
    return out;
  }

  /** A copper price as vanilla trade costs: gold from 100 up (remainder
   * rounded up to silver), silver from 10 up (remainder in copper). */
  private record Cost(ItemCost price, Optional<ItemCost> change) {}

  private static Cost cost(int copper) {
    if (copper >= 100) {
      // Gold covers whole hundreds and any remainder rounds up to the next silver, so the player
      // may pay a little more than the copper price. For example, 155 gives 1 gold and (55 + 9) /
      // 10 = 6 silver, a total of 160, while 200 gives 2 gold and no change.
      int g = copper / 100, s = (copper % 100 + 9) / 10;
      return new Cost(new ItemCost(SocialItems.GOLD.get(), g),
          s > 0 ? Optional.of(new ItemCost(SocialItems.SILVER.get(), s))
              : Optional.empty());
    }
    if (copper >= 10) {
      // In this range the amount is exact: 37 becomes 3 silver and 7 copper.
      int s = copper / 10, c = copper % 10;
      return new Cost(new ItemCost(SocialItems.SILVER.get(), s),
          c > 0 ? Optional.of(new ItemCost(SocialItems.COPPER.get(), c))
              : Optional.empty());
    }
    return new Cost(new ItemCost(SocialItems.COPPER.get(), copper), Optional.empty());
  }

  /** Gold for whole hundreds, else silver from 10 up (remainder dropped), else copper. */
  private static ItemStack coins(int copper) {
    // Gold is paid only for whole hundreds, so 250 pays 25 silver and 300 pays 3 gold. Below that,
    // 95 pays 9 silver and the 5 copper is lost.
    if (copper >= 100 && copper % 100 == 0) return new ItemStack(SocialItems.GOLD.get(), copper / 100);
    if (copper >= 10) return new ItemStack(SocialItems.SILVER.get(), copper / 10);
    return new ItemStack(SocialItems.COPPER.get(), copper);
  }

  /** Open {@code folk}'s barter screen to {@code player}. */
  public static void open(Folk folk, ServerPlayer player, MerchantOffers offers) {
    var deal = new Deal(folk, offers);
    // The trading player is set before the screen opens, so getTradingPlayer is not null while the
    // menu is in use.
    deal.setTradingPlayer(player);
    folk.keepTalking(player); // eye contact while she deals
    deal.openTradingScreen(player, folk.getDisplayName(), 0);
  }

  /** A thin {@link Merchant} over her static offer list. */
  private static final class Deal implements Merchant {
    private final Folk folk;
    private MerchantOffers offers;
    @Nullable private Player player;

    Deal(Folk folk, MerchantOffers offers) { this.folk = folk; this.offers = offers; }

    @Override public void setTradingPlayer(@Nullable Player p) { player = p; }
    @Nullable @Override public Player getTradingPlayer() { return player; }
    @Override public MerchantOffers getOffers() { return offers; }
    @Override public void overrideOffers(MerchantOffers offers) { this.offers = offers; }
    @Override
    public void notifyTrade(MerchantOffer offer) {
      // This counts the trade against the offer's 9999 use cap. No xp or level progress follows
      // from it.
      offer.increaseUses();
      folk.playSound(SoundEvents.VILLAGER_YES, 0.4f, 1.2f);
    }
    @Override public void notifyTradeUpdated(ItemStack item) {}
    @Override public int getVillagerXp() { return 0; }
    @Override public void overrideXp(int xp) {}
    @Override public boolean showProgressBar() { return false; }
    @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
    @Override public boolean isClientSide() { return folk.level().isClientSide; }
  }
}
