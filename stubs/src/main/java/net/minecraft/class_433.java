// Stand-in for net.minecraft.client.gui.screens.PauseScreen: the pause menu, with its Options button (the others are not stood in).
package net.minecraft;

public class class_433 extends class_437 {
	private final boolean showMenu;
	public class_433(boolean showMenu) { super(class_2561.method_43471(showMenu ? "menu.game" : "menu.paused")); this.showMenu = showMenu; }
	public boolean method_53558() { return showMenu; }
	@Override protected void method_25426() { if (showMenu) method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), b -> field_22787.method_1507(new class_446(this, field_22787.field_1690))).method_46434(field_22789 / 2 - 102, field_22790 / 4 + 56, 98, 20).method_46431()); }
	public void method_25419() { super.method_25419(); field_22787.unpause(); }
}
