package dev.jonas.remains.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BannerPatterns;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The banners of the mod's factions: one design per faction, built from vanilla patterns and a
 * few of the mod's own, usable both as an item and as a placed block.
 */
public final class Banners {
	private Banners() {}

	public enum Faction {
		BARROW("barrow", DyeColor.RED),
		TUSK("tusk", DyeColor.BLACK),
		ELVES("elves", DyeColor.GREEN),
		GUILD("guild", DyeColor.BLUE);

		/**
		 * Forms the item's translation key, item.remains.banner.<key>.
		 */
		public final String key;
		/** The base colour of the banner. */
		public final DyeColor cloth;

		Faction(String key, DyeColor cloth) {
			this.key = key;
			this.cloth = cloth;
		}
	}

	/** A pattern key in this mod's namespace. */
	private static ResourceKey<BannerPattern> own(String name) {
		return ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.fromNamespaceAndPath("remains", name));
	}

	/**
	 * A faction's pattern layers over its cloth.  Patterns missing from the registry are skipped.
	 */
	public static BannerPatternLayers layers(HolderLookup.Provider registries, Faction f) {
		// Throws when the provider has no banner pattern registry.
		var look = registries.lookupOrThrow(Registries.BANNER_PATTERN);
		BannerPatternLayers.Builder b = new BannerPatternLayers.Builder();
		switch (f) {
			// addIfRegistered drops an absent pattern, so a missing mod pattern leaves only the
			// vanilla layer. Layers are drawn in the order added.
			case BARROW -> b.addIfRegistered(look, BannerPatterns.BORDER, DyeColor.YELLOW)
				.addIfRegistered(look, own("barrow_tower"), DyeColor.YELLOW);
			case TUSK -> b.addIfRegistered(look, BannerPatterns.GRADIENT_UP, DyeColor.RED)
				.addIfRegistered(look, own("tusks"), DyeColor.WHITE);
			case ELVES -> b.addIfRegistered(look, BannerPatterns.CURLY_BORDER, DyeColor.LIME)
				.addIfRegistered(look, own("leaf"), DyeColor.WHITE);
			case GUILD -> b.addIfRegistered(look, BannerPatterns.STRIPE_BOTTOM, DyeColor.CYAN)
				.addIfRegistered(look, own("gull"), DyeColor.WHITE);
		}
		return b.build();
	}

	/** The faction's banner as an item, with its patterns and name. */
	public static ItemStack item(HolderLookup.Provider registries, Faction f) {
		ItemStack st = new ItemStack(BannerBlock.byColor(f.cloth).asItem());
		st.set(DataComponents.BANNER_PATTERNS, layers(registries, f));
		st.set(DataComponents.ITEM_NAME, Component.translatable("item.remains.banner." + f.key));
		// Keeps the pattern list out of the tooltip.
		st.set(DataComponents.HIDE_ADDITIONAL_TOOLTIP, Unit.INSTANCE);
		return st;
	}

	/** Stands a banner and writes the faction's pattern into its block entity. */
	public static void stand(LevelAccessor level, BlockPos pos, Faction f, int rotation) {
		level.setBlock(pos, BannerBlock.byColor(f.cloth).defaultBlockState()
			.setValue(BlockStateProperties.ROTATION_16, rotation & 15), 2);
		// If no banner block entity is found, the banner stands plain.
		if (level.getBlockEntity(pos) instanceof BannerBlockEntity be)
			be.fromItem(item(level.registryAccess(), f), f.cloth);
	}
}
