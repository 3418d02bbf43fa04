/*
 * Supplies a tab-list name for class_3222.method_14206 only when the method would return null,
 * taking it from a posted PlayerEvent.TabListNameFormat.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class TabNameMixin {
    @Inject(method = "method_14206", at = @At("RETURN"), cancellable = true)
    private void opus$tab(CallbackInfoReturnable<class_2561> cir) {
        // A non-null return skips posting entirely, so listeners never see or replace an existing
        // name.
        if (cir.getReturnValue() != null) return;
        class_2561 c = Bus.INSTANCE.post(new PlayerEvent.TabListNameFormat((class_3222) (Object) this)).getDisplayName();
        // If listeners also leave getDisplayName null, the null return stands.
        if (c != null) cir.setReturnValue(c);
    }
}
