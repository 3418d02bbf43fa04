package dev.jonas.opus.v21.component;

import dev.jonas.opus.forge.server.ServerLifecycleHooks;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_5455;
import net.minecraft.class_8053;

/**
 * Reads a stack's armour trim, resolving it against the live registry access.
 */
final class Trims {
	private Trims() {}

	/**
	 * Null both when no registry access is available and when the stack has no trim.
	 */
	static class_8053 of(class_1799 stack) {
		var lookup = registries();
		return lookup == null ? null : class_8053.method_48428(lookup, stack).orElse(null);
	}

	private static class_5455 registries() {
		var server = ServerLifecycleHooks.getCurrentServer();
		// A running server's registries take precedence over the client's.
		if (server != null) {
			return server.method_30611();
		}
		// no server: fall back to the client level, looked up reflectively
		// since the client classes only exist on a client
		try {
			var mc = Class.forName("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
			var level = mc.getClass().getField("level").get(mc);
			// A client with no loaded level gives null.
			return level == null ? null : ((class_1937) level).method_30349();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}
}
