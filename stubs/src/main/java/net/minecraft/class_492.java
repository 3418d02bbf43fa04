// Stand-in for net.minecraft.client.gui.screens.inventory.MerchantScreen: the merchant's first seven offers as buttons beside the payment and result slots; choosing one moves its payment in.
package net.minecraft;

public class class_492 extends class_465<class_1728> {
	private static final class_2960 VILLAGER = class_2960.method_60656("textures/gui/container/villager.png");
	private final class_493[] buttons = new class_493[7];
	public class_492(class_1728 menu, class_1661 inventory, class_2561 title) {
		super(menu, inventory, title);
		field_2792 = 276;
		field_25269 = 107;
	}
	@Override protected void method_25426() {
		super.method_25426();
		for (int i = 0; i < buttons.length; i++) buttons[i] = method_37063(new class_493(field_2776 + 5, field_2800 + 18 + i * 20, i));
	}
	/** The chosen offer is the menu's hint and its payment is moved in; the menu is the server's own here, so this is also the select-trade packet's work. */
	private void choose(int i) { field_2797.method_20215(i); field_2797.method_7650(i); }
	@Override public void method_25394(class_332 g, int mx, int my, float partial) {
		for (class_493 b : buttons) b.field_22764 = b.index < field_2797.method_17438().size();
		super.method_25394(g, mx, my, partial);
	}
	/** Where the middle of the menu's slot i lies on the screen, as "x,y". */
	public String slotCentre(int i) { class_1735 s = field_2797.field_7761.get(i); return (field_2776 + s.field_7873 + 8) + "," + (field_2800 + s.field_7872 + 8); }
	@Override protected void method_2389(class_332 g, float partial, int mx, int my) { g.method_25290(class_10799.field_56883, VILLAGER, field_2776, field_2800, 0, 0, field_2792, field_2779, 512, 256); }

	/** The button of one offer. */
	public class class_493 extends class_4185 {
		final int index;
		class_493(int x, int y, int index) { super(x, y, 88, 20, class_2561.method_43473(), b -> choose(index), field_40754); this.index = index; }
		public class_1914 offer() { return field_2797.method_17438().get(index); }
	}
}
