package dev.jonas.opus.v21;

/**
 * Tick-rate facade that always reports a normally running, unfrozen
 * 20 ticks per second; {@code setTickRate} has no effect.
 */
public final class TickRate {
	private static final TickRate INSTANCE = new TickRate();

	private TickRate() {}

	/**
	 * The argument is ignored; every server or level gets the same shared instance.
	 */
	public static TickRate of(Object serverOrLevel) {
		return INSTANCE;
	}

	public boolean runsNormally() {
		return true;
	}

	public boolean isFrozen() {
		return false;
	}

	public float tickrate() {
		return 20;
	}

	/**
	 * The rate is discarded, so tickrate() keeps returning 20.
	 */
	public void setTickRate(float rate) {}
}
