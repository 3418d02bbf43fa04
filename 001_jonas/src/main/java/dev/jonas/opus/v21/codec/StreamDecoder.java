/*
 * Reads one value of type T from a buffer of type I.
 */
package dev.jonas.opus.v21.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
	T decode(I buf);
}
