/*
 * Target-change event that stores the passed target twice: once as a fixed original and once as a
 * new target that listeners can replace.
 */
package dev.jonas.opus.forge.event.entity.living;

import net.minecraft.class_1309;

public class LivingChangeTargetEvent extends LivingEvent {

    private final class_1309 original;
    private class_1309 target;

    public LivingChangeTargetEvent(class_1309 entity, class_1309 target) {
        super(entity);

        this.original = target;
        this.target = target;
    }

    public class_1309 getOriginalTarget() {
        return original;
    }

    public class_1309 getNewTarget() {
        return target;
    }

    /**
     * Only the new target changes; getOriginalTarget keeps returning the value given to the
     * constructor.
     */
    public void setNewTarget(class_1309 target) {
        this.target = target;
    }
}
