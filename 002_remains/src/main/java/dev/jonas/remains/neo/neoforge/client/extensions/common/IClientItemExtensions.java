package dev.jonas.remains.neo.neoforge.client.extensions.common;

import dev.jonas.opus.neo.client.legacy.HumanoidModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_756;
import net.minecraft.class_9282;

/**
 * Minimal counterpart of NeoForge's {@code net.neoforged.neoforge.client.extensions.common.IClientItemExtensions}.
 *
 * <p>{@link #getCustomRenderer()} supplies a {@link class_756} for an item; the
 * dye-color members keep neutral defaults.
 */
public interface IClientItemExtensions {

	/** Stateless default used by {@link #of(class_1799)} on the Fabric side. */
	IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

	/** The extensions registered per item through opus' or remains' RegisterClientExtensionsEvent. */
	Map<class_1792, IClientItemExtensions> BY_ITEM = new HashMap<>();

	/**
	 * Mirrors the NeoForge static lookup: the extensions registered for the stack's item, else
	 * {@link #DEFAULT}.
	 *
	 * @param stack an item stack
	 * @return the item's extensions
	 */
	static IClientItemExtensions of(class_1799 stack) {
		return BY_ITEM.getOrDefault(stack.method_7909(), DEFAULT);
	}

	/**
	 * @return the custom renderer for the item, or {@code null} if none
	 */
	default class_756 getCustomRenderer() {
		// Any extension passed to registerItem must override this. The registered renderer calls
		// the result without a null check.
		return null;
	}

	/**
	 * Global dye tint for the given stack when no per-layer tint applies
	 *
	 * @param stack the stack being rendered
	 * @return an ARGB color
	 */
	default int getDefaultDyeColor(class_1799 stack) {
		// Every stack without its own value gets the same fallback argument. Override to vary it
		// per item.
		return class_9282.method_57470(stack, -6265536);
	}

	/**
	 * Color to multiply a dyable layer's texture by
	 *
	 * @param stack         the stack being rendered
	 * @param entity        the entity wearing/holding the item
	 * @param layer         the item's render layer being tinted
	 * @param layerIndex    the index of that layer
	 * @param dyeTintColor  the default tint for the stack
	 * @return an ARGB tint color
	 */
	default int getArmorLayerTintColor(class_1799 stack, class_1309 entity, class_1741.class_9196 layer, int layerIndex, int dyeTintColor) {
		// Only layers for which method_56692 returns true receive the stack's dye tint.
		return layer.method_56692() ? dyeTintColor : -1; // white == no tint
	}

	/**
	 * The armour model to draw for the stack worn in the slot; the default keeps the original.
	 */
	default HumanoidModel<?> getHumanoidArmorModel(class_1309 entity, class_1799 stack, class_1304 slot, HumanoidModel<?> original) {
		return original;
	}

	/**
	 * Moves the first-person hand for the held stack; true means the extension placed it and the
	 * game's own transform is skipped.
	 */
	default boolean applyForgeHandTransform(class_4587 pose, class_746 player, class_1306 arm, class_1799 stack,
			float partialTick, float equipProcess, float swingProcess) {
		return false;
	}
}
