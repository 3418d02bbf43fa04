/*
 * Provides stream codecs for UUIDs, block positions and global positions. Each codec views the
 * ByteBuf as a class_2540 and pairs one of its write methods with the matching read method.
 */
package dev.jonas.opus.v21.codec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_4208;

/** Stream codecs for UUIDs, block positions and global positions. */
public final class Extra {
	private Extra() {}

	/**
	 * Does the same as ByteBufCodecs.friendly: it reuses a class_2540 and wraps any other buffer.
	 */
	private static class_2540 friendly(io.netty.buffer.ByteBuf buf) {
		return buf instanceof class_2540 f ? f : new class_2540(buf);
	}

	/**
	 * These nested classes only group the codecs, so callers write Extra.UUIDUtil.STREAM_CODEC and
	 * similar names.
	 */
	public static final class UUIDUtil {
		public static final StreamCodec<io.netty.buffer.ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
			(b, v) -> friendly(b).method_10797(v), b -> friendly(b).method_10790());
	}

	public static final class BlockPos {
		public static final StreamCodec<io.netty.buffer.ByteBuf, class_2338> STREAM_CODEC = StreamCodec.of(
			(b, v) -> friendly(b).method_10807(v), b -> friendly(b).method_10811());
	}

	public static final class GlobalPos {
		public static final StreamCodec<io.netty.buffer.ByteBuf, class_4208> STREAM_CODEC = StreamCodec.of(
			(b, v) -> friendly(b).method_44113(v), b -> friendly(b).method_44117());
	}
}
