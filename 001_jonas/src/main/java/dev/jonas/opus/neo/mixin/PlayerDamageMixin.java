/*
 * Routes the float damage argument of class_1657.method_6074 through the event bus right after
 * method_6036 returns and its result is stored, so LivingDamageEvent.Pre listeners can replace the
 * amount that the rest of the method uses.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDamageEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1657.class)
public abstract class PlayerDamageMixin {
    @ModifyVariable(method = "method_6074",
            at = @At(value = "INVOKE_ASSIGN", target = "Lnet/minecraft/class_1657;method_6036(Lnet/minecraft/class_1282;F)F"),
            argsOnly = true)
    private float opus$afterArmour(float amount, class_3218 level, class_1282 source, float original) {
        // Whatever getNewDamage returns becomes the argument's new value; the original parameter
        // only matches the target's signature and is never read.
        return Bus.INSTANCE.post(new LivingDamageEvent.Pre((class_1657) (Object) this, source, amount)).getNewDamage();
    }
}
