// Stand-in for net.minecraft.client.gui.screens.inventory.ContainerScreen: the screen over a chest menu, its height from the chest's rows.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
	private static final class_2960 CHEST = class_2960.method_60656("textures/gui/container/generic_54.png");
	private final int rows;
	public class_476(class_1707 menu, class_1661 inventory, class_2561 title) {
		super(menu, inventory, title);
		rows = menu.method_7629().method_5439() / 9;
		field_2779 = 114 + rows * 18;
		field_25270 = field_2779 - 94;
	}
	@Override protected void method_2389(class_332 g, float partial, int mx, int my) {
		g.method_25290(class_10799.field_56883, CHEST, field_2776, field_2800, 0, 0, field_2792, rows * 18 + 17, 256, 256);
		g.method_25290(class_10799.field_56883, CHEST, field_2776, field_2800 + rows * 18 + 17, 0, 126, field_2792, 96, 256, 256);
	}
}
