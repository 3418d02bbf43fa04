/*
 * Base for a player's interaction events, holding the hand, a position, a face that may be null
 * and a mutable cancellation result. The level and the held item are not stored; they are read
 * from the player each time they are asked for. The three subclasses fill the position
 * differently: RightClickItem takes it from the player, RightClickBlock from the hit and
 * EntityInteract from the target.
 */
package dev.jonas.opus.forge.event.entity.player;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3965;

public abstract class PlayerInteractEvent extends PlayerEvent {

    private final class_1268 hand;

    private final class_2338 pos;
    private final class_2350 face;

    /**
     * Holds class_1269.field_5811 until a listener calls setCancellationResult.
     */
    private class_1269 result = class_1269.field_5811;

    protected PlayerInteractEvent(class_1657 player, class_1268 hand, class_2338 pos, class_2350 face) {
        super(player);

        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public class_1268 getHand() {
        return hand;
    }

    public class_2338 getPos() {
        return pos;
    }

    public class_2350 getFace() {
        return face;
    }

    public class_1937 getLevel() {
        return getEntity().method_37908();
    }

    /**
     * Looks up the stored hand at call time, so it returns what that hand holds now, not what it
     * held when the event was built.
     */
    public class_1799 getItemStack() {
        return getEntity().method_5998(hand);
    }

    public class_1269 getCancellationResult() {
        return result;
    }

    public void setCancellationResult(class_1269 result) {
        this.result = result;
    }


    public static class RightClickItem extends PlayerInteractEvent {

        public RightClickItem(class_1657 player, class_1268 hand) {
            // Passes null for the face, so getFace returns null for this event.
            super(player, hand, player.method_24515(), null);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent {

        private final class_3965 hit;

        public RightClickBlock(class_1657 player, class_1268 hand, class_3965 hit) {
            super(player, hand, hit.method_17777(), hit.method_17780());
            this.hit = hit;
        }

        public class_3965 getHitVec() {
            return hit;
        }
    }

    public static class EntityInteract extends PlayerInteractEvent {

        private final class_1297 target;

        public EntityInteract(class_1657 player, class_1268 hand, class_1297 target) {
            // The position comes from the target's method_24515, not the player's, and the face is
            // null.
            super(player, hand, target.method_24515(), null);
            this.target = target;
        }

        public class_1297 getTarget() {
            return target;
        }
    }
}
