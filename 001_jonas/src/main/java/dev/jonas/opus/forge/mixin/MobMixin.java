/*
 * Runs at the start of method_5943 on class_1308 and writes the name() of its class_3730 argument
 * into the tag that Persist.of returns for that entity, under the key remains:spawn_type. It
 * cancels nothing, so the original method always continues with the same arguments.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Persist;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_2487;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Records the spawn type on every mob's persistent data. */
@Mixin(class_1308.class)
public abstract class MobMixin {
    @Inject(
        method = "method_5943(Lnet/minecraft/class_5425;Lnet/minecraft/class_1266;Lnet/minecraft/class_3730;" +
            "Lnet/minecraft/class_1315;Lnet/minecraft/class_2487;)Lnet/minecraft/class_1315;",
        at = @At("HEAD")
    )
    private void opus$spawnType(class_5425 level, class_1266 difficulty, class_3730 type, class_1315 data,
        class_2487 tag, CallbackInfoReturnable<class_1315> cir) {
        // The cast through Object compiles because the mixin class is not a class_1308 subtype at
        // compile time; at runtime this is the target instance.
        Persist.of((class_1308) (Object) this).method_10582("remains:spawn_type", type.name());
    }
}
