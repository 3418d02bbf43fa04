/*
 * Narrows LivingEntityRenderer to class_1308 entities, passing the context, model and shadow
 * radius straight through.
 */
package dev.jonas.opus.neo.client.legacy;

import net.minecraft.class_1308;
import net.minecraft.class_5617;

public abstract class MobRenderer<T extends class_1308, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(class_5617.class_5618 ctx, M model, float shadowRadius) {
        super(ctx, model, shadowRadius);
    }
}
