/*
 * Exposes the static method_20637 of class_1317, so other code can call it with an entity type, a
 * class_9168, a class_2902.class_2903 and a predicate typed to the same T.
 */
package dev.jonas.opus.neo.mixin;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1317;
import net.minecraft.class_2902;
import net.minecraft.class_9168;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1317.class)
public interface SpawnPlacementsAccess {
    @Invoker("method_20637")
    static <T extends class_1308> void register(class_1299<T> type, class_9168 where, class_2902.class_2903 height, class_1317.class_4306<T> predicate) {
        // Mixin replaces this placeholder with a call to method_20637, so the AssertionError is
        // reached only if the invoker is not applied.
        throw new AssertionError();
    }
}
