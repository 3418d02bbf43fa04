/*
 * Adds a field to class_3222 that is set from comp_266 of each class_2803 passed to method_14213.
 * The field is exposed through Hooks.Language, which the mixin makes the player implement.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Hooks;

import net.minecraft.class_2803;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stores the client locale from the options packet. */
@Mixin(class_3222.class)
public abstract class ServerPlayerLanguageMixin implements Hooks.Language {
    @Unique
    private String opus$lang;

    @Inject(method = "method_14213(Lnet/minecraft/class_2803;)V", at = @At("HEAD"))
    private void opus$options(class_2803 packet, CallbackInfo ci) {
        // Captured at HEAD, before the original method runs; each call overwrites the previous
        // value.
        opus$lang = packet.comp_266();
    }

    @Override
    public String opus$language() {
        return opus$lang;
    }
}
