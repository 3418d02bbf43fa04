package dev.jonas.opus.neo.mixin.client;

import dev.jonas.opus.neo.client.Recorder;
import dev.jonas.opus.neo.client.legacy.HumanoidModel;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.client.RaceArmour;

import java.util.EnumSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws worn armour on players through {@link RaceArmour} when enabled in the config, and skips the
 * vanilla armour pass for every slot it drew.
 */
@Mixin(class_970.class)
public abstract class ManArmourMixin {

    /** One legacy humanoid view per vanilla model root, dropped once the root is gone. */
    @Unique
    private static final Map<class_630, HumanoidModel<?>> opus$views = new WeakHashMap<>();

    /** Which slots this frame actually drew, so the vanilla skip-pass cancels exactly those - and no others. */
    @Unique
    private EnumSet<class_1304> opus$drawn = EnumSet.noneOf(class_1304.class);

    @Inject(
            method =
                    "method_17157(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10034;FF)V",
            at = @At("HEAD"))
    private void opus$manCut(
            class_4587 pose,
            class_11659 collector,
            int light,
            class_10034 state,
            float yaw,
            float pitch,
            CallbackInfo ci) {
        // The set is reset on every call, before any early return, so slots drawn for a previous
        // entity can never cancel vanilla pieces on this one.
        opus$drawn = EnumSet.noneOf(class_1304.class);
        // Non-class_10055 states and a disabled config leave the set empty, so vanilla draws every
        // slot.
        if (!((Object) state instanceof class_10055) || !OpusConfig.PEOPLE_ARMOUR.get()) {
            return;
        }
        // The layer carries the real humanoid model its own vanilla passes draw from - fall back to
        // vanilla rather than draw nothing if it isn't one.
        if (!(((class_3887<?, ?>) (Object) this).method_17165() instanceof class_572 vm)) {
            return;
        }

        vm.method_17087(state);
        // Keyed on the root, so one view is built per root and reused across frames. The weak keys
        // drop it once the root is collected.
        var body = opus$views.computeIfAbsent(vm.method_63512(), r -> new HumanoidModel<>(r));
        // Set on every call, because the cached view is shared by every entity drawn through this
        // root.
        body.crouching = state.field_53410;

        var buf = new Recorder(collector, null);
        // Mirror vanilla's per-slot item choice; slots the race armour didn't draw are left to vanilla
        // and not recorded, so its skip-pass leaves them alone.
        for (var slot : RaceArmour.WORN) {
            // Every slot other than field_6169, field_6174 and field_6172 reads field_53420.
            var st =
                    switch (slot) {
                        case field_6169 -> state.field_55309;
                        case field_6174 -> state.field_53418;
                        case field_6172 -> state.field_53419;
                        default -> state.field_53420;
                    };
            // A slot counts as drawn only when RaceArmour.render returns true. Null or empty
            // stacks are never passed to it and stay with vanilla.
            if (st != null && !st.method_7960() && RaceArmour.render(pose, buf, light, body, "human", slot, st)) {
                opus$drawn.add(slot);
            }
        }
        // A single flush after the loop, so every slot's geometry goes out in one pass.
        buf.flush();
    }

    @Inject(method = "method_4169", at = @At("HEAD"), cancellable = true)
    private void opus$skipCut(
            class_4587 pose,
            class_11659 collector,
            class_1799 stack,
            class_1304 slot,
            int light,
            class_10034 state,
            CallbackInfo ci) {
        // Reads the set left by the last opus$manCut on this layer instance. Slots absent from it
        // draw as vanilla.
        if (opus$drawn.contains(slot)) {
            ci.cancel();
        }
    }
}
