package dev.jonas.opus.v21.codec;

/** Encoder taking the value first and the buffer second. */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
	/**
	 * Argument order is the reverse of StreamEncoder: value first, then the target.
	 */
	void encode(T value, O object);
}
