/*
 * Experience drop event that keeps the constructor amount both as a fixed original and as a
 * mutable dropped value. The two stay equal until setDroppedExperience is called, and the
 * attacking player may be null.
 */
package dev.jonas.opus.forge.event.entity.living;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.jetbrains.annotations.Nullable;

public class LivingExperienceDropEvent extends LivingEvent {

    private final @Nullable class_1657 attackingPlayer;

    private final int original;
    private int dropped;

    public LivingExperienceDropEvent(class_1309 entity, @Nullable class_1657 attackingPlayer, int original) {
        super(entity);

        this.attackingPlayer = attackingPlayer;
        this.dropped = original;
        this.original = original;
    }

    public int getDroppedExperience() {
        return dropped;
    }

    /**
     * No bounds are checked, so any int is stored as given, zero and negative values included.
     */
    public void setDroppedExperience(int amount) {
        dropped = amount;
    }

    public int getOriginalExperience() {
        return original;
    }

    public @Nullable class_1657 getAttackingPlayer() {
        return attackingPlayer;
    }
}
