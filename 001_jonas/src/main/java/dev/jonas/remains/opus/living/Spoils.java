package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

/** Items dropped as spoils, and the loot rules that drop them. */
public final class Spoils {
	private Spoils() {}

	/**
	 * Registered under the "opus" namespace, not "remains".
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("opus");

	public static final DeferredItem<class_1792> GRAVE_COIN = ITEMS.registerSimpleItem("grave_coin");

	public static void register(IEventBus bus) {
		ITEMS.register(bus);
	}

	/** A risen killed by a player sometimes drops a few grave coins. */
	static void risenLoot(Undead undead, class_3218 level, boolean byPlayer) {
		// Only kills by a player can drop coins.
		if (!byPlayer) return;
		class_5819 random = undead.method_59922();
		// There is a 40% chance of a drop, and it holds 1 to 3 coins.
		if (random.method_43057() < 0.4F) {
			undead.method_5775((class_3218) undead.method_73183(), new class_1799(GRAVE_COIN.get(), 1 + random.method_43048(3)));
		}
	}
}
