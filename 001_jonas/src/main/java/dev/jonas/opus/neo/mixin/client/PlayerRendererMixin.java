package dev.jonas.opus.neo.mixin.client;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.client.Recorder;
import dev.jonas.opus.neo.neoforge.client.event.RenderLivingEvent;
import dev.jonas.opus.neo.neoforge.client.event.RenderPlayerEvent;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_10042;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires the living and player pre-render events before a living entity's render, so a listener can
 * draw extra geometry or cancel the vanilla draw.
 *
 * <p>The live entity and partial tick are captured when the render state is extracted; everything the
 * listener emits is held in a {@link Recorder} and flushed in one pass.
 */
@Mixin(class_922.class)
public abstract class PlayerRendererMixin {

    /** The LIVE {@link class_1309} behind each frame's snapshot state, captured at extraction. */
    private static final Map<class_10042, class_1309> opus$players = new WeakHashMap<>();

    /** The partial tick each state was extracted at, keyed by its own instance - no shared slot. */
    private static final Map<class_10042, Float> opus$ticks = new WeakHashMap<>();

    @Inject(
            method =
                    "method_62355(Lnet/minecraft/class_1309;Lnet/minecraft/class_10042;F)V",
            at = @At("TAIL"))
    private void opus$note(class_1309 e, class_10042 state, float pt, CallbackInfo ci) {
        // The weak keys are the state instances, so an entry lives only as long as its state. A
        // reused state is overwritten with the newest entity and tick.
        opus$players.put(state, e);
        opus$ticks.put(state, pt);
    }

    /** Snapshots of the eight body/head angle fields, for exact restore. */
    private static float[] opus$turn(class_1309 e) {
        return new float[] {
            e.field_6283, e.field_6220, e.field_6241, e.field_6259,
            e.method_36454(), e.field_5982, e.method_36455(), e.field_6004
        };
    }

    private static void opus$turn(class_1309 e, float[] v) {
        e.field_6283 = v[0];
        e.field_6220 = v[1];
        e.field_6241 = v[2];
        e.field_6259 = v[3];
        e.method_36456(v[4]);
        e.field_5982 = v[5];
        e.method_36457(v[6]);
        e.field_6004 = v[7];
    }

    /** The whole {@code render} body; skipped when a listener cancels either event. */
    @Inject(
            method =
                    "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("HEAD"),
            cancellable = true)
    private void opus$pre(class_10042 state, class_4587 pose, class_11659 collector, class_12075 camera, CallbackInfo ci) {
        class_1309 e = opus$players.get(state);
        // States that never passed through opus$note fire no events and draw as vanilla.
        if (e == null) {
            return;
        }

        // The partial tick the state was extracted at.
        float pt = opus$ticks.getOrDefault(state, 1.0F);

        var buf = new Recorder(collector, camera);
        // Taken before the overwrite, so the exact prior values can be put back afterwards.
        float[] now = opus$turn(e);
        // While the events run, the live entity's body and head angles follow the render state:
        // body yaw, body yaw plus head turn, and pitch.
        float head = state.field_53446 + state.field_53447;
        // The order must match opus$turn(e): two body fields, four head fields (including the yaw
        // setter and field_5982), then two pitch fields. Example: a body yaw of 30 and a head turn
        // of 15 put 45 in all four head slots.
        opus$turn(e, new float[] {state.field_53446, state.field_53446, head, head, head, head,
            state.field_53448, state.field_53448});
        // A cancelled living event skips the player event, and either cancel skips the vanilla
        // render.
        boolean cancel =
                Bus.INSTANCE.post(new RenderLivingEvent.Pre<>(e, pt, pose, buf, state.field_61820)).isCanceled();

        // Player renderers drawing a player also fire the player event.
        if (!cancel && (Object) this instanceof class_1007 && e instanceof class_1657 p) {
            cancel = Bus.INSTANCE
                    .post(new RenderPlayerEvent.Pre(p, pt, pose, buf, state.field_61820))
                    .isCanceled();
        }
        buf.flush();

        // Restore the live body so the recorded geometry (already in `pose`) is the only trace left.
        opus$turn(e, now);

        // Cancelling comes after the restore, so the entity's angles are back whether or not the
        // render is skipped.
        if (cancel) {
            ci.cancel();
        }
    }
}
