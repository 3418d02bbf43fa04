/*
 * Keeps at most one shake in static fields. add starts or replaces it based on the player's
 * distance, currentStrength fades it by game time, and camera adds it to the view angles every
 * frame while the client config allows.
 */
package dev.jonas.remains.client;

import dev.jonas.remains.RemainsClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side screen shake around a point: a player inside the radius is
 * jolted in proportion to how close to the centre they stand. A stronger
 * shake replaces a weaker running one, and strength fades quadratically
 * over its duration.
 */
@EventBusSubscriber(modid = "remains", value = Dist.CLIENT)
public final class Shake {

    private Shake() {
    }

    /**
     * until starts at 0, so no shake runs before the first add.
     */
    private static float strength;
    private static long until;
    private static long from;

    public static void add(double x, double y, double z, float power, float radius, int ticks) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        final double d = mc.player.position().distanceTo(new Vec3(x, y, z));
        if (d > radius) {
            return;
        }
        // Linear falloff: power 1 with radius 10, felt 4 blocks away, gives 0.6.
        final float s = power * (float) (1.0 - d / radius);
        final long now = mc.level.getGameTime();
        // A new shake is dropped only while one is running and it is no stronger than what remains
        // of it.
        if (now < until && s <= currentStrength(now)) {
            return;
        }
        strength = Math.min(1.5F, s);
        from = now;
        // The shake lasts at least 4 ticks.
        until = now + Math.max(4, ticks);
    }

    private static float currentStrength(long now) {
        if (now >= until) {
            return 0;
        }
        // t is the elapsed fraction. A 10-tick shake of strength 1 is down to 0.25 after 5 ticks.
        final float t = (float) (now - from) / Math.max(1, until - from);
        return strength * (1 - t) * (1 - t);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !RemainsClientConfig.shake()) {
            return;
        }
        final long now = mc.level.getGameTime();
        final float s = currentStrength(now);
        if (s <= 0.001F) {
            return;
        }
        // The partial tick smooths motion between ticks, and sums of sines at unrelated rates make
        // the wobble irregular.
        final float t = (float) (now + e.getPartialTick());
        e.setPitch(e.getPitch() + s * 1.6F * (Mth.sin(t * 2.9F) + 0.5F * Mth.sin(t * 5.3F)));
        e.setYaw(e.getYaw() + s * 1.2F * (Mth.sin(t * 3.7F + 1.3F) + 0.4F * Mth.sin(t * 6.1F)));
        e.setRoll(e.getRoll() + s * 1.1F * Mth.sin(t * 4.3F + 2.1F));
    }
}
