// Stand-in for the Accessories mod's death hook: a dying entity drops what it wears with its equipment, unless the game keeps inventories.
package io.wispforest.accessories.mixin;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import java.util.List;
import net.minecraft.class_1263;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_3218;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
abstract class LivingEntityMixin {
    @Inject(method = "method_16080", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_16078()V"))
    private void accessories$drop(class_3218 level, class_1282 source, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        AccessoriesCapability cap = AccessoriesCapability.get(self);
        if (cap == null || level.method_64395().method_8355(class_1928.field_19389)) return;
        for (AccessoriesContainer c : cap.getContainers().values())
            for (class_1263 slots : List.of(c.getAccessories(), c.getCosmeticAccessories())) {
                for (int i = 0; i < slots.method_5439(); i++) {
                    class_1799 st = slots.method_5441(i);
                    if (!st.method_7960()) self.method_5775(level, st);
                }
                slots.method_5431();
            }
    }
}
