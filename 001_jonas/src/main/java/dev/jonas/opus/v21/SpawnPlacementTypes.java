/*
 * Gives four existing class_1317.class_1319 constants readable names, so callers refer to them
 * through this class rather than the field names.
 */
package dev.jonas.opus.v21;

import net.minecraft.class_1317;

/**
 * Spawn-placement constants, referenced as
 * {@code SpawnPlacementTypes.ON_GROUND} etc.
 */
public final class SpawnPlacementTypes {
	/**
	 * Holds constants only, so instances are never needed.
	 */
	private SpawnPlacementTypes() {}

	public static final class_1317.class_1319 ON_GROUND = class_1317.class_1319.field_6317;
	public static final class_1317.class_1319 IN_WATER = class_1317.class_1319.field_6318;
	public static final class_1317.class_1319 IN_LAVA = class_1317.class_1319.field_23221;
	public static final class_1317.class_1319 NO_RESTRICTIONS = class_1317.class_1319.field_19350;
}
