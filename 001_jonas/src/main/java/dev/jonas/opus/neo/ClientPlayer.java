package dev.jonas.opus.neo;

import dev.jonas.opus.forge.api.distmarker.Dist;
import dev.jonas.opus.forge.fml.DistExecutor;

import net.minecraft.class_1657;
import net.minecraft.class_310;

public final class ClientPlayer {
  private ClientPlayer() {}

  /**
   * The supplier of a supplier keeps the class_310 lookup inside a lambda that is built only when
   * the dist check passes.
   */
  public static class_1657 get() {
    return DistExecutor.unsafeCallWhenOn(
        Dist.CLIENT, () -> () -> class_310.method_1551().field_1724);
  }
}
