/*
 * An invoker interface on class_1317: Mixin makes its static register call method_20637 with a
 * class_1299 type, a class_1319 value, a class_2903 value and a class_4306 predicate. Other code
 * can then reach that method through this interface.
 */
package dev.jonas.opus.forge.mixin;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1317;
import net.minecraft.class_2902;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes {@code SpawnPlacements.register} through an invoker. */
@Mixin(class_1317.class)
public interface SpawnPlacementsAccess {
    @Invoker("method_20637")
    static <T extends class_1308> void register(class_1299<T> type, class_1317.class_1319 where,
        class_2902.class_2903 height, class_1317.class_4306<T> predicate) {
        // The body runs only if the invoker was never applied, in which case the call fails with
        // AssertionError.
        throw new AssertionError();
    }
}
