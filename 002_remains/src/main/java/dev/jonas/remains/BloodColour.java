package dev.jonas.remains;

import javax.annotation.Nullable;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3542;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * What an entity's blood runs. Which colour is read off the mob's {@code remains:blood/*}
 * entity-type tags; anything not tagged otherwise bleeds {@link #RED}.
 */
public enum BloodColour implements class_3542 {
	/** Ordinary living flesh. */
	RED("red", 0.33f, 0.07f, 0.06f),
	/** Violet. */
	VIOLET("violet", 0.36f, 0.16f, 0.52f),
	/** Near-black slag. */
	SLAG("slag", 0.20f, 0.14f, 0.12f),
	/** Green. */
	GREEN("green", 0.24f, 0.36f, 0.10f);

	/**
	 * This name is also the tag suffix, e.g. "violet" gives remains:blood/violet.
	 */
	private final String name;

	/** Colour components, 0-1. */
	public final float r;
	public final float g;
	public final float b;

	BloodColour(String name, float r, float g, float b) {
		this.name = name;
		this.r = r;
		this.g = g;
		this.b = b;
	}

	@Override
	public String method_15434() {
		return name;
	}

	/** The tag that routes an entity type here. */
	public class_6862<class_1299<?>> tag() {
		return class_6862.method_40092(class_7924.field_41266, class_2960.method_60655("remains", "blood/" + name));
	}

	/** Entity types that bleed nothing at all; checked before the colour tags. */
	public static final class_6862<class_1299<?>> NONE = class_6862.method_40092(class_7924.field_41266,
			class_2960.method_60655("remains", "blood/none"));

	/** The racial default; colours other than red only while {@link RemainsHooks#living()} holds. */
	@Nullable
	public static BloodColour of(Race race) {
		BloodColour c = switch (race) {
			case VOIDBORN -> VIOLET;
			case ASHEN -> SLAG;
			default -> RED;
		};
		// A non-red race colour becomes null, meaning no blood, rather than falling back to red.
		return c == RED || RemainsHooks.living() ? c : null;
	}

	/** The colour of a mob by type id. Ids that no longer resolve bleed red. */
	@Nullable
	public static BloodColour ofKind(String kind) {
		// An id that no longer resolves bleeds red.
		class_1299<?> type = class_1299.method_5898(kind).orElse(null);
		if (type == null) return RED;
		// NONE wins over any colour tag the same type also carries.
		if (type.method_20210(NONE)) return null;
		// RED's tag is never checked; the first match wins in declaration order: violet, slag,
		// green.
		for (BloodColour c : values())
			if (c != RED && type.method_20210(c.tag())) return c;
		return RED;
	}

	/** A living thing's colour, by the same tags and the same red fallback. */
	@Nullable
	public static BloodColour of(class_1309 entity) {
		if (entity.method_5864().method_20210(NONE)) return null;
		for (BloodColour c : values())
			if (c != RED && entity.method_5864().method_20210(c.tag())) return c;
		return RED;
	}
}
