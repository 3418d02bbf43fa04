/*
 * Writes one value of type T into a buffer of type O.
 */
package dev.jonas.opus.v21.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
	void encode(O buf, T value);
}
