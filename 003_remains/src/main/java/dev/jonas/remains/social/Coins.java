/*
 * turns coin items into a copper total and back, with gold worth 100 and silver 10. held sums the
 * worth of the main inventory and offhand, pay clears every coin slot and hands the change back
 * through give, and give and text break an amount into the fewest gold, silver and copper.
 */
package dev.jonas.remains.social;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Coins {
	public static final int SILVER = 10;
	public static final int GOLD = 100;

	private Coins() {}

	public static int value(Item i) {
		if (i == SocialItems.GOLD.get()) {
			return GOLD;
		}
		if (i == SocialItems.SILVER.get()) {
			return SILVER;
		}
		if (i == SocialItems.COPPER.get()) {
			return 1;
		}
		return 0;
	}

	/**
	 * armor slots are not counted. e.g. 2 gold, 3 silver and 4 copper give 200 + 30 + 4 = 234.
	 */
	public static int held(Player player) {
		int sum = 0;
		for (ItemStack st : player.getInventory().items) {
			sum += value(st.getItem()) * st.getCount();
		}
		for (ItemStack st : player.getInventory().offhand) {
			sum += value(st.getItem()) * st.getCount();
		}
		return sum;
	}

	// takes every coin and hands back the change.
	public static boolean pay(Player player, int copper) {
		if (copper <= 0) {
			return true;
		}
		// on false nothing has been touched. on true every coin is gone and the rest comes back as
		// fresh coins.
		int have = held(player);
		if (have < copper) {
			return false;
		}
		for (NonNullList<ItemStack> slots : List.of(player.getInventory().items, player.getInventory().offhand)) {
			for (int i = 0; i < slots.size(); i++) {
				if (value(slots.get(i).getItem()) > 0) {
					slots.set(i, ItemStack.EMPTY);
				}
			}
		}
		// e.g. have 234 and price 57: the 177 left comes back as 1 gold, 7 silver and 7 copper.
		give(player, have - copper);
		return true;
	}

	public static void give(Player player, int copper) {
		if (copper <= 0) {
			return;
		}
		int g = copper / GOLD;
		int s = copper % GOLD / SILVER;
		int c = copper % SILVER;
		add(player, new ItemStack(SocialItems.GOLD.get(), g));
		add(player, new ItemStack(SocialItems.SILVER.get(), s));
		add(player, new ItemStack(SocialItems.COPPER.get(), c));
	}

	/**
	 * split takes at most one stack's worth off st, so the loop ends once st is empty. a zero
	 * count, like s = 0, never enters it. Inventory.add shrinks part by what it stored, and
	 * whatever is left is dropped at the player.
	 */
	private static void add(Player player, ItemStack st) {
		while (!st.isEmpty()) {
			ItemStack part = st.split(Math.min(st.getCount(), st.getMaxStackSize()));
			player.getInventory().add(part);
			if (!part.isEmpty()) {
				player.drop(part, false);
			}
		}
	}

	/**
	 * e.g. 105 appends the gold and copper keys with 1 and 5 and a comma between them. 0 gives
	 * coin.remains.none instead.
	 */
	public static MutableComponent text(int copper) {
		int g = copper / GOLD;
		int s = copper % GOLD / SILVER;
		int c = copper % SILVER;
		MutableComponent out = Component.empty();
		boolean any = false;
		for (int[] part : new int[][] {{g, 0}, {s, 1}, {c, 2}}) {
			if (part[0] == 0) {
				continue;
			}
			if (any) {
				out.append(", ");
			}
			out.append(Component.translatable("coin.remains." + (part[1] == 0 ? "gold" : part[1] == 1 ? "silver" : "copper"), part[0]));
			any = true;
		}
		return any ? out : Component.translatable("coin.remains.none");
	}
}
