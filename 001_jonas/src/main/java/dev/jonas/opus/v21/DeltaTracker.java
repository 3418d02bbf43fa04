package dev.jonas.opus.v21;

// Minimal DeltaTracker stand-in: only the partial tick is carried; the other deltas are 1.
public interface DeltaTracker {
  float getGameTimeDeltaPartialTick(boolean frozen);

  /**
   * Both tick deltas are fixed at 1 whatever the frame timing.
   */
  default float getGameTimeDeltaTicks() {
    return 1.0F;
  }

  default float getRealtimeDeltaTicks() {
    return 1.0F;
  }

  // Wraps a fixed partial tick, ignoring the frozen flag.
  static DeltaTracker of(float partial) {
    // The frozen flag is ignored, so frozen and unfrozen reads return the same partial tick.
    return frozen -> partial;
  }
}
