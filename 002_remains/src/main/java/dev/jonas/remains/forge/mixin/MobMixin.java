/*
 * At the head of method_5943, records the name of the class_3730 argument's enum constant in the
 * mob's Persist compound under "remains:spawn_type".
 */
package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.forge.Persist;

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

@Mixin(class_1308.class)
public abstract class MobMixin {
    @Inject(method = "method_5943(Lnet/minecraft/class_5425;Lnet/minecraft/class_1266;" +
                    "Lnet/minecraft/class_3730;Lnet/minecraft/class_1315;Lnet/minecraft/class_2487;)" +
                    "Lnet/minecraft/class_1315;",
            at = @At("HEAD"))
    private void remains$spawnType(class_5425 level, class_1266 difficulty, class_3730 type,
                                   class_1315 data, class_2487 tag,
                                   CallbackInfoReturnable<class_1315> cir) {
        // The value comes from name(), so saved values follow the constant names; each later
        // method_5943 call on the same mob overwrites the entry.
        Persist.of((class_1308) (Object) this).method_10582("remains:spawn_type", type.name());
    }
}
