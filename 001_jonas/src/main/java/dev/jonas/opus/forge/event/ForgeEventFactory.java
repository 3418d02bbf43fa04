package dev.jonas.opus.forge.event;

import net.minecraft.class_1297;
import net.minecraft.class_1429;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_1937;

/** Minimal {@code net.minecraftforge.event.ForgeEventFactory} shim. */
public final class ForgeEventFactory {

    private ForgeEventFactory() {}

    /** Vanilla-equivalent: griefing is permitted unless the gamerule forbids it. */
    public static boolean getMobGriefingEvent(class_1937 level, class_1297 entity) {
        // The entity argument is ignored; the result depends only on the level's gamerule.
        return level.method_8450().method_8355(class_1928.field_19388);
    }

    /**
     * Fired when an animal is tamed. This shim always returns {@code false} (does not cancel).
     */
    public static boolean onAnimalTame(class_1429 animal, class_1657 tamer) {
        // Always false, so taming always proceeds.
        return false;
    }
}
