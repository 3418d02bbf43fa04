package dev.jonas.opus.neo.client;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

/**
 * Data keys opus stashes into fabric render states.
 */
public final class Keys {

    private Keys() {}

    /** The entity behind a render state. */
    public static final RenderStateDataKey<class_1297> ENTITY = RenderStateDataKey.create(() -> "remains:entity");

    /** An opaque snapshot attached to a render state. */
    public static final RenderStateDataKey<Object> SNAP = RenderStateDataKey.create(() -> "remains:snap");

    /** The state's entity, or {@code null} when the state carries none. */
    @Nullable
    public static class_1297 entity(Object fabricState) {
        // Anything that is not a FabricRenderState yields null, and callers skip drawing on null.
        return fabricState instanceof FabricRenderState s ? s.getData(ENTITY) : null;
    }
}
