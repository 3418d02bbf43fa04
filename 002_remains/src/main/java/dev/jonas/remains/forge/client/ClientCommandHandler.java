/*
 * A holder that cannot be instantiated, whose runCommand ignores its input and always returns
 * false.
 */
package dev.jonas.remains.forge.client;

public final class ClientCommandHandler {

	private ClientCommandHandler() {
	}

	public static boolean runCommand(String command) {
		return false;
	}
}
