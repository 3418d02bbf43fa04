package dev.jonas.remains;

import java.util.Optional;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4538;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;

import org.jetbrains.annotations.Nullable;

/**
 * Corpse poses by mount.
 *
 * <p>Every pose a spawn path may choose sits in one of three tags, one per
 * mount; a random member of the mount's tag is picked.
 */
public final class Poses {
    private Poses() {
    }

    /** Poses for corpses on the floor. */
    public static final class_6862<CorpsePose> FLOOR = tag("floor");
    /** Poses for corpses on a wall. */
    public static final class_6862<CorpsePose> WALL = tag("wall");
    /** Poses for corpses on the ceiling. */
    public static final class_6862<CorpsePose> CEILING = tag("ceiling");

    /** The tag a mount draws from. */
    public static class_6862<CorpsePose> of(Mount mount) {
        // Any mount other than WALL and CEILING draws floor poses.
        return switch (mount) {
            case WALL -> WALL;
            case CEILING -> CEILING;
            default -> FLOOR;
        };
    }

    /**
     * Tag ids sit in the remains namespace, e.g. "remains:wall"; their members come from data, so
     * a tag may be empty or unbound.
     */
    public static class_6862<CorpsePose> tag(String path) {
        return class_6862.method_40092(CorpsePose.REGISTRY, class_2960.method_60655("remains", path));
    }

    private static Optional<class_2378<CorpsePose>> registry(@Nullable class_5455 access) {
        return access == null ? Optional.empty() : access.method_46759(CorpsePose.REGISTRY);
    }

    /** The pose an id names, or {@link CorpsePose#FALLBACK} without a level,
     *  an id, or a registry entry. */
    public static CorpsePose get(@Nullable class_4538 level, @Nullable class_2960 id) {
        if (level == null || id == null) {
            return CorpsePose.FALLBACK;
        }

        // A missing entry empties the Optional, so an unknown id also ends at FALLBACK.
        return registry(level.method_30349())
            .map(r -> r.method_29107(class_5321.method_29179(CorpsePose.REGISTRY, id)))
            .orElse(CorpsePose.FALLBACK);
    }

    /** A uniformly random pose from a tag, or null without access or members. */
    @Nullable
    public static class_2960 pick(@Nullable class_5455 access, class_6862<CorpsePose> tag, class_5819 rnd) {
        Optional<class_2378<CorpsePose>> reg = registry(access);

        if (reg.isEmpty()) {
            return null;
        }

        Optional<class_6885.class_6888<CorpsePose>> set = reg.get().method_46733(tag);
        // An empty tag is refused because a random index needs at least one member.
        if (set.isEmpty() || set.get().method_40247() == 0) {
            return null;
        }

        class_6880<CorpsePose> holder = set.get().method_40240(rnd.method_43048(set.get().method_40247()));

        // A holder without a registry key yields null, the same as no pick.
        return holder.method_40230().map(class_5321::method_29177).orElse(null);
    }
}
