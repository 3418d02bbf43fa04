package dev.jonas.remains;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;

import org.jetbrains.annotations.Nullable;

/** Tag helpers for corpse poses. */
public final class Poses {
    private Poses() {}

    public static final TagKey<CorpsePose>
            FLOOR = tag("floor"),
            WALL = tag("wall"),
            CEILING = tag("ceiling");

    /**
     * Any mount other than WALL or CEILING uses the floor tag.
     */
    public static TagKey<CorpsePose> of(Mount mount) {
        return switch (mount) {
            case WALL -> WALL;
            case CEILING -> CEILING;
            default -> FLOOR;
        };
    }

    public static TagKey<CorpsePose> tag(String path) {
        // Every pose tag lives in the remains namespace, so tag("wall") names remains:wall.
        return TagKey.create(CorpsePose.REGISTRY, ResourceLocation.fromNamespaceAndPath("remains", path));
    }

    private static Optional<Registry<CorpsePose>> registry(@Nullable RegistryAccess access) {
        // With no access there is no registry, and callers handle that the same way as an absent
        // registry.
        return access == null ? Optional.empty() : access.registry(CorpsePose.REGISTRY);
    }

    /**
     * Resolve an id to a pose. A missing level, id, registry or registry entry
     * comes back as FALLBACK.
     */
    public static CorpsePose get(@Nullable LevelReader level, @Nullable ResourceLocation id) {
        if (level == null || id == null) return CorpsePose.FALLBACK;
        // Registry.get yields null for an unknown key, and map turns that null into an empty
        // Optional, so an unregistered id also ends in FALLBACK.
        return registry(level.registryAccess())
                .map(r -> r.get(ResourceKey.create(CorpsePose.REGISTRY, id)))
                .orElse(CorpsePose.FALLBACK);
    }

    /**
     * Pick a random pose from the tag using the given rng.
     *
     * @return null when the registry is missing or no pose is tagged.
     */
    @Nullable
    public static ResourceLocation pick(@Nullable RegistryAccess access, TagKey<CorpsePose> tag, RandomSource rnd) {
        var reg = registry(access);
        if (reg.isEmpty()) return null;
        var set = reg.get().getTag(tag);
        // The size check keeps nextInt from being called with zero, which would throw.
        if (set.isEmpty() || set.get().size() == 0) return null;
        var h = set.get().get(rnd.nextInt(set.get().size()));
        // A holder without a key also gives null.
        return h.unwrapKey().map(ResourceKey::location).orElse(null);
    }
}
