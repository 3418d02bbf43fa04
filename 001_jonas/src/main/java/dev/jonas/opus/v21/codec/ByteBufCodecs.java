/*
 * Builds StreamCodec constants and factories over raw ByteBufs. Fixed-width primitives call the
 * ByteBuf read and write methods directly. Variable-length numbers, strings, byte arrays and
 * compound tags go through friendly, which views the buffer as a class_2540 so its methods can be
 * used. The collection codecs write a count prefix followed by each element and read them back in
 * the same order.
 */
package dev.jonas.opus.v21.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.class_2487;
import net.minecraft.class_2540;

/** Namespaced mirror of modern {@code ByteBufCodecs} for this version's networking. */
public final class ByteBufCodecs {
	private ByteBufCodecs() {}

	// views a plain ByteBuf as a FriendlyByteBuf, reusing it if it already is one
	private static class_2540 friendly(ByteBuf buf) {
		// A buffer that already is a class_2540 is reused; any other buffer gets a new wrapper on
		// each call.
		return buf instanceof class_2540 f ? f : new class_2540(buf);
	}

	public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of((b, v) -> b.writeBoolean(v), ByteBuf::readBoolean);
	public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
	public static final StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
	public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of((b, v) -> b.writeInt(v), ByteBuf::readInt);
	/**
	 * Unlike INT, this codec delegates to the class_2540 methods, so it uses that class's number
	 * encoding instead of four fixed bytes.
	 */
	public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> friendly(b).method_10804(v), b -> friendly(b).method_10816());
	public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((b, v) -> friendly(b).method_10791(v), b -> friendly(b).method_10792());
	public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of((b, v) -> b.writeLong(v), ByteBuf::readLong);
	public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of((b, v) -> b.writeFloat(v), ByteBuf::readFloat);
	public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of((b, v) -> b.writeDouble(v), ByteBuf::readDouble);
	public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, v) -> friendly(b).method_10814(v),
		b -> friendly(b).method_19772());

	public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
		// The same max is passed to both the writer and the reader, so both sides enforce one
		// length bound.
		return StreamCodec.of((b, v) -> friendly(b).method_10788(v, max), b -> friendly(b).method_10800(max));
	}

	public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> friendly(b).method_10813(v),
		b -> friendly(b).method_10795());
	public static final StreamCodec<ByteBuf, class_2487> COMPOUND_TAG = StreamCodec.of((b, v) -> friendly(b).method_10794(v),
		b -> friendly(b).method_10798());

	@SuppressWarnings("unchecked")
	public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
		// Returns an operation that turns an element codec into a codec for an ArrayList whose
		// count may not exceed maxSize.
		return codec -> collection(ArrayList::new, codec, maxSize);
	}

	public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
		return codec -> collection(ArrayList::new, codec);
	}

	public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
		// Integer.MAX_VALUE as the cap means no count is rejected on the encode side.
		return collection(factory, element, Integer.MAX_VALUE);
	}

	private static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element, int maxSize) {
		return StreamCodec.of(
			(b, values) -> {
				// The size is checked before anything is written, so an oversized collection
				// leaves the buffer untouched.
				if (values.size() > maxSize) {
					throw new EncoderException(values.size() + " elements exceeded max size of: " + maxSize);
				}
				// The count prefix comes first, and the elements follow in the collection's
				// iteration order.
				friendly(b).method_10804(values.size());
				for (V value : values) {
					element.encode(b, value);
				}
			},
			b -> {
				int size = friendly(b).method_10816();
				// A negative count is rejected as well as one above maxSize, before any allocation
				// happens.
				if (size < 0 || size > maxSize) {
					throw new DecoderException(size + " elements exceeded max size of: " + maxSize);
				}
				// The initial capacity is capped, so a declared count of 1,000,000 allocates room
				// for 65536 and lets the collection grow as elements actually decode.
				C result = factory.apply(Math.min(size, 65536));
				for (int i = 0; i < size; i++) {
					result.add(element.decode(b));
				}
				return result;
			}
		);
	}
}
