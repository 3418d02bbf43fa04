/*
 * A holder that cannot be instantiated, whose armor texture lookup always returns the caller's def
 * unchanged, ignoring entity, armor, slot and type.
 */
package dev.jonas.remains.forge.client;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;

public final class ForgeHooksClient {

	private ForgeHooksClient() {
	}

	public static String getArmorTexture(class_1297 entity, class_1799 armor, String def, class_1304 slot, String type) {
		return def;
	}
}
