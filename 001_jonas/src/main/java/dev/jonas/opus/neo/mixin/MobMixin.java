/*
 * Writes the spawn type's enum name as a string into the entity's persistent data at the head of
 * the mob's initialize method, before any of its own logic runs.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Persist;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Records the mob's spawn type in its persistent data when it is initialized. */
@Mixin(class_1308.class)
public abstract class MobMixin {
    @Inject(method = "method_5943", at = @At("HEAD"))
    private void opus$spawnType(class_5425 level, class_1266 difficulty, class_3730 type, class_1315 data,
                                CallbackInfoReturnable<class_1315> cir) {
        // The stored value is the constant's name, so a reader must look it up by name; a repeat
        // call overwrites the same key.
        Persist.of((class_1308) (Object) this).method_10582("remains:spawn_type", type.name());
    }
}
