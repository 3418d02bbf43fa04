/*
 * Base for events that pair a class_1309 entity with a class_1293 effect instance stored at
 * construction; Applicable is a concrete subclass that adds nothing.
 */
package dev.jonas.opus.forge.event.entity.living;

import net.minecraft.class_1293;
import net.minecraft.class_1309;

public abstract class MobEffectEvent extends LivingEvent {

    private final class_1293 effect;

    protected MobEffectEvent(class_1309 entity, class_1293 effect) {
        super(entity);
        this.effect = effect;
    }

    public class_1293 getEffectInstance() {
        return effect;
    }

    public static class Applicable extends MobEffectEvent {

        public Applicable(class_1309 entity, class_1293 effect) {
            super(entity, effect);
        }
    }


}
