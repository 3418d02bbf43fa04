package dev.jonas.opus.v21;

import net.minecraft.class_332;

// Modern LayeredDraw surface: only the Layer callback used for registered GUI layers.
public final class LayeredDraw {
  private LayeredDraw() {}

  /** GUI layer callback. */
  @FunctionalInterface
  public interface Layer {
    /**
     * The partial tick comes from tracker.getGameTimeDeltaPartialTick.
     */
    void render(class_332 graphics, DeltaTracker tracker);
  }
}
