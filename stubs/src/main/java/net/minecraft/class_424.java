// Stand-in for net.minecraft.client.gui.screens.GenericMessageScreen: a screen showing one message.
package net.minecraft;

public class class_424 extends class_437 {
	public class_424(class_2561 message) { super(message); }
	@Override public void method_25394(class_332 g, int mx, int my, float pt) {
		super.method_25394(g, mx, my, pt);
		g.method_27534(field_22793, field_22785, field_22789 / 2, 70, 0xFFFFFFFF);
	}
	public boolean method_25422() { return false; }
}
