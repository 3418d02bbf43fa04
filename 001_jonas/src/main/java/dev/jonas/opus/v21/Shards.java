package dev.jonas.opus.v21;

import net.minecraft.class_4668;

/**
 * Opus's replacement for the static {@code RenderStateShard} constants a renderer references.
 * The values below are the vanilla {@code RenderStateShard} constants of the same name.
 */
public final class Shards extends class_4668 {
	// subclassed only to reach the shard constants; never instantiated
	private Shards() {
		// Exists only to satisfy the superclass constructor; the name and the two no-op actions
		// are never used, since no instance is created.
		super("opus_shards", () -> {}, () -> {});
	}

	/**
	 * Each constant is the very object held by the inherited field, not a copy, so identity
	 * comparisons against the inherited values still match.
	 */
	public static final class_4668.class_4671 NO_CULL = class_4668.field_21345;
	public static final class_4668.class_4671 CULL = class_4668.field_21344;
	public static final class_4668.class_4686 COLOR_WRITE = class_4668.field_21350;
	public static final class_4668.class_4686 COLOR_DEPTH_WRITE = class_4668.field_21349;
	public static final class_4668.class_4686 DEPTH_WRITE = class_4668.field_21351;
	public static final class_4668.class_5942 RENDERTYPE_LIGHTNING_SHADER = class_4668.field_29429;
	public static final class_4668.class_5942 POSITION_COLOR_SHADER = class_4668.field_29442;
	public static final class_4668.class_5942 RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = class_4668.field_29407;
	public static final class_4668.class_5942 RENDERTYPE_EYES_SHADER = class_4668.field_29414;
	public static final class_4668.class_5942 POSITION_COLOR_TEX_SHADER = class_4668.field_29439;
	public static final class_4668.class_5942 RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = class_4668.field_38344;
	public static final class_4668.class_4685 LIGHTNING_TRANSPARENCY = class_4668.field_21367;
	/** common transparency mode for translucent overlays. */
	public static final class_4668.class_4685 TRANSLUCENT_TRANSPARENCY = class_4668.field_21370;
	/** additive blending used by glow/eye effects. */
	public static final class_4668.class_4685 ADDITIVE_TRANSPARENCY = class_4668.field_21366;
	public static final class_4668.class_4685 NO_TRANSPARENCY = class_4668.field_21364;
	public static final class_4668.class_4676 LIGHTMAP = class_4668.field_21383;
	/** light-independent geometry disables the lightmap to stay fullbright. */
	public static final class_4668.class_4676 NO_LIGHTMAP = class_4668.field_21384;
	public static final class_4668.class_4679 OVERLAY = class_4668.field_21385;
	public static final class_4668.class_4672 LEQUAL_DEPTH_TEST = class_4668.field_21348;
	public static final class_4668.class_4672 NO_DEPTH_TEST = class_4668.field_21346;
	public static final class_4668.class_4675 VIEW_OFFSET_Z_LAYERING = class_4668.field_22241;
	public static final class_4668.class_4678 TRANSLUCENT_TARGET = class_4668.field_25280;
	public static final class_4668.class_4678 WEATHER_TARGET = class_4668.field_25282;
	public static final class_4668.class_4678 MAIN_TARGET = class_4668.field_21358;
}
