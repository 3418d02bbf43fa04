/*
 * Player event tied to a class_1703 container. Open and Close are concrete subclasses that share
 * the same constructor and accessor and differ only by type, which lets listeners tell the two
 * moments apart.
 */
package dev.jonas.opus.forge.event.entity.player;

import net.minecraft.class_1657;
import net.minecraft.class_1703;

public abstract class PlayerContainerEvent extends PlayerEvent {

    private final class_1703 container;

    protected PlayerContainerEvent(class_1657 player, class_1703 container) {
        super(player);
        this.container = container;
    }

    public class_1703 getContainer() {
        return container;
    }

    public static class Open extends PlayerContainerEvent {

        public Open(class_1657 player, class_1703 container) {
            super(player, container);
        }
    }

    public static class Close extends PlayerContainerEvent {

        public Close(class_1657 player, class_1703 container) {
            super(player, container);
        }
    }
}
