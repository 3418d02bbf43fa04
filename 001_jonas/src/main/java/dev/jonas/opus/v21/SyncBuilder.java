package dev.jonas.opus.v21;

import net.minecraft.class_2940;
import net.minecraft.class_2945;

/**
 * Tracked-data builder: {@code define} registers each key with its default
 * value directly on the entity's data.
 */
public final class SyncBuilder {
	private final class_2945 data;

	public SyncBuilder(class_2945 data) {
		this.data = data;
	}

	/**
	 * Registers right away instead of collecting, and returns this so definitions can chain.
	 */
	public <T> SyncBuilder define(class_2940<T> key, T value) {
		data.method_12784(key, value);
		return this;
	}
}
