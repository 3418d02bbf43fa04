package dev.jonas.opus.neo;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2703;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/** Neoforge extension methods, as free functions. */
public final class Ext {
    private Ext() {}

    public static void refreshDisplayName(class_1657 player) {
    }

    /** Updates a player's entry in the tab list. */
    public static void refreshTabListName(class_1657 player) {
        // Only acts for a class_3222 whose level has a non-null server; for any other player
        // nothing is sent.
        if (player instanceof class_3222 serverPlayer && serverPlayer.method_51469().method_8503() != null) {
            serverPlayer.method_51469().method_8503().method_3760().method_14581(
                new class_2703(EnumSet.of(class_2703.class_5893.field_29139), List.of(serverPlayer)));
        }
    }

    /** Whether the entity is not removed and is the one its level holds under its id. */
    public static boolean isAddedToLevel(class_1297 entity) {
        // Compares by identity, so a different entity stored under the same id does not count.
        return !entity.method_31481() && entity.method_73183().method_8469(entity.method_5628()) == entity;
    }

    /** The stack's attribute modifiers component, or the default when it has none. */
    public static class_9285 getAttributeModifiers(class_1799 stack) {
        // Never returns null; a stack without the component gives class_9285.field_49326.
        return stack.method_58695(class_9334.field_49636, class_9285.field_49326);
    }

    public static class_6862<class_1792> tagItem(class_2960 id) {
        return class_6862.method_40092(class_7924.field_41197, id);
    }

    public static class_6862<class_2248> tagBlock(class_2960 id) {
        return class_6862.method_40092(class_7924.field_41254, id);
    }

    public static class_6862<class_1299<?>> tagEntityType(class_2960 id) {
        return class_6862.method_40092(class_7924.field_41266, id);
    }

    public static class_6862<class_1959> tagBiome(class_2960 id) {
        return class_6862.method_40092(class_7924.field_41236, id);
    }

    /**
     * Keys are the names callers pass; values are tried only after the plain name fails.
     */
    private static final Map<String, String> FIELDS = Map.of(
        "url", "field_2371",
        "progressListener", "field_17406",
        "progress", "field_2542",
        "layers", "field_4738",
        "cubes", "field_3663",
        "children", "field_3661",
        "biomeSource", "field_40901"
    );

    /** A declared field by name, falling back to its intermediary name for a few known fields. */
    public static Field field(Class<?> c, String name) throws NoSuchFieldException {
        try {
            // getDeclaredField does not search superclasses, so the field must be declared on c
            // itself.
            return c.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            // Only the seven names in FIELDS have a fallback. Any other missing name rethrows the
            // first exception, e.g. "url" retries as "field_2371".
            final String other = FIELDS.get(name);
            if (other == null) {
                throw e;
            }
            return c.getDeclaredField(other);
        }
    }
}
