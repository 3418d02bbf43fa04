/*
 * Hooks both ends of method_12103 on class_2794. At its head FastLocate.find is asked first;
 * unless it hands back the PASS marker, its answer goes through NearSpawn.nearest and is returned
 * at once, so the original search never runs. Otherwise the search runs, and at its return
 * NearSpawn.nearest gets the result it produced.
 */
package dev.jonas.remains.opus.mixin;

import com.mojang.datafixers.util.Pair;

import dev.jonas.remains.opus.world.grand.FastLocate;
import dev.jonas.remains.opus.world.grand.NearSpawn;

import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6880;
import net.minecraft.class_6885;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Structure location in two passes: a fast lookup that may answer before the vanilla search runs,
 * and a near-spawn adjustment of whatever result the search returns.
 */
@Mixin(class_2794.class)
public abstract class ChunkGeneratorMixin {
    @Inject(method = "method_12103", at = @At("HEAD"), cancellable = true)
    private void opus$fast(class_3218 level, class_6885<class_3195> structures,
            class_2338 from, int radius, boolean skipKnown, CallbackInfoReturnable<Pair<class_2338, class_6880<class_3195>>> cir) {
        Object r = FastLocate.find(level, structures, from, radius);
        // PASS is matched by reference; any other object counts as FastLocate's answer.
        if (r == FastLocate.PASS) return;
        cir.setReturnValue(NearSpawn.nearest(level, structures, from, FastLocate.cast(r)));
    }

    @Inject(method = "method_12103", at = @At("RETURN"), cancellable = true)
    private void opus$nearSpawn(class_3218 level, class_6885<class_3195> structures,
            class_2338 from, int radius, boolean skipKnown, CallbackInfoReturnable<Pair<class_2338, class_6880<class_3195>>> cir) {
        Pair<class_2338, class_6880<class_3195>> found = NearSpawn.nearest(level, structures, from, cir.getReturnValue());
        // Only a different object from nearest replaces the return value; if the same one comes
        // back, the search's result stands.
        if (found != cir.getReturnValue()) cir.setReturnValue(found);
    }
}
