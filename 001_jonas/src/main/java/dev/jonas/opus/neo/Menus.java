package dev.jonas.opus.neo;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_3908;
import net.minecraft.class_9129;

/** Helpers for container menu lifecycle. */
public final class Menus {
	private Menus() {}

	/**
	 * Open a container for a player. The MenuProvider is wrapped in an {@link ExtendedScreenHandlerFactory}
	 * whose screen opening data is the bytes written by {@code data}.
	 */
	public static void open(net.minecraft.class_3222 player, class_3908 provider, java.util.function.Consumer<class_9129> data) {
		// The data is written and drained into a byte array once, at open time. The same array is
		// returned for every getScreenOpeningData call.
		class_9129 buf = new class_9129(io.netty.buffer.Unpooled.buffer(), player.method_56673());
		data.accept(buf);
		byte[] bytes = new byte[buf.readableBytes()];
		buf.method_52979(bytes);
		player.method_17355(new ExtendedScreenHandlerFactory<byte[]>() {
			@Override public byte[] getScreenOpeningData(net.minecraft.class_3222 p) { return bytes; }
			// The title and menu come from the wrapped provider.
			@Override public net.minecraft.class_2561 method_5476() { return provider.method_5476(); }
			@Override public net.minecraft.class_1703 createMenu(int id, net.minecraft.class_1661 inv, net.minecraft.class_1657 p) {
				return provider.createMenu(id, inv, p);
			}
		});
	}
}
