package dev.jonas.opus.neo.mixin.client;

import net.minecraft.class_10201;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to the renderer dispatcher's private fields. */
@Mixin(class_898.class)
public interface EntityRenderDispatcherAccess {

    /** The dispatcher's equipment asset field. */
    @Accessor("field_55290")
    class_10201 opus$equipment();
}
