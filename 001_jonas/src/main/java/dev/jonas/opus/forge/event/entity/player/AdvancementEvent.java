/*
 * Player event that also carries a class_161 advancement fixed at construction.
 * AdvancementEarnEvent is the concrete subclass and adds no state of its own.
 */
package dev.jonas.opus.forge.event.entity.player;

import net.minecraft.class_161;
import net.minecraft.class_1657;

public abstract class AdvancementEvent extends PlayerEvent {

    private final class_161 advancement;

    protected AdvancementEvent(class_1657 player, class_161 advancement) {
        super(player);
        this.advancement = advancement;
    }

    public class_161 getAdvancement() {
        return advancement;
    }


    public static class AdvancementEarnEvent extends AdvancementEvent {

        public AdvancementEarnEvent(class_1657 player, class_161 advancement) {
            super(player, advancement);
        }
    }
}
