package dev.jonas.opus.v21;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2540;

/**
 * First-party {@code RegistryFriendlyByteBuf}: a {@code FriendlyByteBuf} handed
 * to {@code StreamCodec}-based networking payloads. No registry access is
 * stored here.
 */
public class RegistryFriendlyByteBuf extends class_2540 {

	public RegistryFriendlyByteBuf(ByteBuf source) {
		super(source);
	}

	/** Returns the buffer itself if it already is one, else wraps it. */
	public static RegistryFriendlyByteBuf of(class_2540 buf) {
		// Reusing an existing instance avoids stacking a new wrapper on each call; any other
		// buffer gets a fresh wrapper.
		return buf instanceof RegistryFriendlyByteBuf r ? r : new RegistryFriendlyByteBuf(buf);
	}
}
