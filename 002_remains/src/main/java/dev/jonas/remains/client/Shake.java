package dev.jonas.remains.client;

import dev.jonas.remains.RemainsClientConfig;
import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.ViewportEvent;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/** Client-side camera shake that fades with the player's distance from its
 *  source and over its duration. */
@EventBusSubscriber(modid = "remains", value = Dist.CLIENT)
public final class Shake {
    private Shake() {}

    // The running shake: its peak strength and the game times it starts and ends at.
    private static float strength;
    /**
     * Game times in ticks. A shake is over once now reaches until.
     */
    private static long until, from;

    /** Starts a shake at the given point, scaled down by the player's distance from it. */
    public static void add(double x, double y, double z, float power, float radius, int ticks) {
        var mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        double d = mc.field_1724.method_73189().method_1022(new class_243(x, y, z));
        if (d > radius) return;
        // Linear falloff. With radius 16 at distance 4: power * 0.75. At the edge it reaches 0.
        power *= ((float) (1.0 - d / radius));

        // A new shake only replaces a running one if it is stronger.
        long now = mc.field_1687.method_75260();
        // Compared against the running shake's decayed strength, not its peak.
        if (now < until && power <= currentStrength(now)) return;
        strength = Math.min(1.5F, power);
        from = now;
        // Lasts at least 4 ticks.
        until = now + Math.max(4, ticks);
    }

    private static float currentStrength(long now) {
        if (now >= until || now < from) return 0;
        // t runs 0..1 over the shake. The max avoids dividing by zero. Halfway through, strength *
        // 0.25 remains.
        float t = (float) (now - from) / Math.max(1, until - from);
        return strength * (1 - t) * (1 - t);  // a hard first impact that settles
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || !RemainsClientConfig.shake()) return;

        long now = mc.field_1687.method_75260();
        float s = currentStrength(now);
        // Too weak to notice, so the camera is left untouched.
        if (s <= 0.001F) return;

        // Layered sines at different rates, so the motion does not visibly repeat.
        float t = (float) (now + e.getPartialTick());
        e.setPitch(e.getPitch() + s * 1.6F * (class_3532.method_15374(t * 2.9F) + 0.5F * class_3532.method_15374(t * 5.3F)));
        e.setYaw(e.getYaw() + s * 1.2F * (class_3532.method_15374(t * 3.7F + 1.3F) + 0.4F * class_3532.method_15374(t * 6.1F)));
        e.setRoll(e.getRoll() + s * 1.1F * class_3532.method_15374(t * 4.3F + 2.1F));
    }
}
