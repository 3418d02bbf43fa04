package dev.jonas.remains;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3738;
import net.minecraft.class_4208;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps a player's last death location pointing at their corpse.
 */
public final class BodyCompass {

    /** Distance within which a recorded death location counts as this body's. */
    private static final double SAME = 24;

    private BodyCompass() {
    }

    /**
     * One tick later, points the owner's death location at this corpse if it is recent, near the recorded spot, or nothing is recorded.
     */
    public static void found(final class_3218 level, final class_2338 pos) {
        final MinecraftServer server = level.method_8503();
        // Runs one tick later, and the block entity is read only then. A position that no longer
        // holds a corpse with an owner is skipped.
        server.method_63588(new class_3738(server.method_3780() + 1, () -> {
            final class_2586 block = level.method_8321(pos);
            if (!(block instanceof final CorpseBlockEntity be) || be.owner() == null) {
                return;
            }
            // Owner offline: nothing to update.
            final class_3222 player = server.method_3760().method_14602(be.owner());
            if (player == null) {
                return;
            }
            final long since = be.since();
            final Optional<class_4208> now = player.method_43122();
            // Fresh means recorded less than 60 * 20 = 1200 ticks ago, one minute at 20 ticks per
            // second. A since of 0 never counts as fresh.
            final boolean fresh = since != 0 && level.method_75260() - since < 60 * 20;
            // Near needs the same dimension and a distance within SAME (24) of the recorded spot.
            final boolean near = now.isPresent() && now.get().comp_2207() == level.method_27983() && now.get().comp_2208().method_19771(pos, SAME);
            if (fresh || near || now.isEmpty()) {
                player.method_43120(Optional.of(class_4208.method_19443(level.method_27983(), pos)));
            }
        }));
    }

    /** Clears the owner's death location if it still points at this spot. */
    public static void lost(final class_3218 level, final class_2338 pos, final UUID owner) {
        final class_3222 player = level.method_8503().method_3760().method_14602(owner);
        if (player == null) {
            return;
        }
        final class_4208 here = class_4208.method_19443(level.method_27983(), pos);
        // Clears only on an exact match of both dimension and position.
        if (player.method_43122().filter(here::equals).isPresent()) {
            player.method_43120(Optional.empty());
        }
    }
}
