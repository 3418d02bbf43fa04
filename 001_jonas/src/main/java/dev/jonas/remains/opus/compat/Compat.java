package dev.jonas.remains.opus.compat;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.fml.ModList;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_6025;
import net.minecraft.class_7923;

/**
 * Optional mods Remains integrates with, keyed by mod id. Callers only ask whether a mod is
 * installed and look up its items through here.
 */
public enum Compat {
    CREATE("create"),
    FARMERS_DELIGHT("farmersdelight"),

    WAYSTONES("waystones"),
    BACKPACKS("sophisticatedbackpacks"),
    SUPPLEMENTARIES("supplementaries"),

    ARS("ars_nouveau"),
    IRONS("irons_spellbooks"),
    MEKANISM("mekanism"),
    AE2("ae2"),

    // maps
    XAERO_MINIMAP("xaerominimap"),
    XAERO_WORLDMAP("xaeroworldmap"),
    JOURNEYMAP("journeymap"),
    ;

    public final String id;
    private Boolean here;

    Compat(String id) {
        this.id = id;
    }

    /** Is the mod present. Checked once, then cached. */
    public boolean here() {
        // A null mod list counts as absent, and that false is cached too, so a call made before
        // the mod list exists keeps reporting the mod missing. Concurrent first calls may each
        // compute the value.
        if (here == null) here = ModList.get() != null && ModList.get().isLoaded(id);
        return here;
    }

    /** "Is this a thing, and what is it" in a single step. Null if the mod is absent or no such item. */
    public @Nullable class_1799 stack(String path, int count) {
        if (!here()) return null;
        var it = class_7923.field_41178.method_63535(class_2960.method_60655(id, path));
        // A lookup that yields field_8162 means no item is registered under that path, so it maps
        // to null instead of a stack.
        return it == class_1802.field_8162 ? null : new class_1799(it, count);
    }

    public @Nullable class_1792 item(String path) {
        var s = stack(path, 1);
        return s == null ? null : s.method_7909();
    }

    /** The owner UUID of a tamed or otherwise owned entity, if it has one. Players have none. */
    public static @Nullable UUID owner(@Nullable class_1297 e) {
        if (e == null || e instanceof class_1657) return null;
        // The interface path is tried first; reflection is only the fallback.
        if (e instanceof class_6025 owned) return V11.ownerUuid(owned);
        // entities that do not implement the interface may still expose getOwnerUUID;
        // look it up reflectively, cached per class, and treat any failure as no owner
        var found = OWNER.computeIfAbsent(e.getClass(), c -> {
            try {
                var m = c.getMethod("getOwnerUUID");
                // Only a public getOwnerUUID returning UUID counts, so the cast below never sees
                // another type.
                return m.getReturnType() == UUID.class ? java.util.Optional.of(m) : java.util.Optional.empty();
            } catch (NoSuchMethodException ignored) {
                return java.util.Optional.empty();
            }
        });
        if (found.isEmpty()) return null;
        try {
            return (UUID) found.get().invoke(e);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * One entry per entity class, including misses, so each class is inspected once; entries are
     * never removed.
     */
    private static final java.util.Map<Class<?>, java.util.Optional<java.lang.reflect.Method>> OWNER
        = new java.util.concurrent.ConcurrentHashMap<>();
}
