package dev.jonas.remains.mixin;

import dev.jonas.remains.RemainsConfig;

import net.minecraft.class_1923;
import net.minecraft.class_2919;
import net.minecraft.class_5820;
import net.minecraft.class_6872;
import net.minecraft.class_6873;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Haeufigkeit der eigenen Strukturen: {@code spacing} des Random-Spread-Placement
 * wird mit 1/sqrt(Haeufigkeit) skaliert, {@code separation} im selben
 * Verhaeltnis mitgezogen. Der Kandidat je Zelle wird aus Seed, Zelle und Salt bestimmt.
 */
@Mixin(class_6872.class)
public abstract class RandomSpreadMixin {

    @Shadow @Final private int field_37772; // spacing
    @Shadow @Final private int field_37773; // separation
    @Shadow @Final private class_6873 field_37774; // spread type

    @Inject(method = "method_40169(JII)Lnet/minecraft/class_1923;",
            at = @At("HEAD"), cancellable = true)
    private void remains$frequency(long seed, int x, int z,
                                   CallbackInfoReturnable<class_1923> cir) {
        double f = RemainsConfig.placesFrequency();
        // A frequency of exactly 1 leaves all placements on vanilla behaviour.
        if (f == 1.0) return;
        // Nur die eigenen Platzierungen anfassen, erkannt am Salt.
        int salt = ((StructurePlacementAccessor) this).remains$salt();
        // Placements with a foreign salt keep vanilla spacing.
        if (!RemainsConfig.ourPlacement(salt)) return;
        // Skalierter Abstand, mindestens 2; Abstand zum Rand hoechstens spacing - 1.
        int sp = Math.max(2, (int) Math.round(field_37772 / Math.sqrt(f)));
        int se = Math.min(sp - 1, (int) Math.round((double) (field_37773 * sp) / field_37772));
        // floorDiv puts negative coordinates in the right cell: x = -1 lands in cell -1, not 0.
        int i = Math.floorDiv(x, sp), j = Math.floorDiv(z, sp);
        // The random is reseeded from seed, cell and salt, so the same inputs always yield the
        // same candidate.
        class_2919 r = new class_2919(new class_5820(0L));
        r.method_12665(seed, i, j, salt);
        int k = sp - se;
        // x draws from the random before z. Swapping the order would move every structure.
        cir.setReturnValue(new class_1923(i * sp + field_37774.method_40173(r, k),
                j * sp + field_37774.method_40173(r, k)));
    }
}
