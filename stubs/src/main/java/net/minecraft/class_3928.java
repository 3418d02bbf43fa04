// Stand-in for net.minecraft.client.gui.screens.LevelLoadingScreen: shown while a level loads; keeps its progress and draws it as a percentage.
package net.minecraft;

public class class_3928 extends class_437 {
	private float smoothedProgress;
	public class_3928() { super(class_2561.method_43471("connect.joining")); }
	public void setProgress(float p) { smoothedProgress = p; }
	@Override public void method_25394(class_332 g, int mx, int my, float pt) {
		super.method_25394(g, mx, my, pt);
		g.method_27534(field_22793, class_2561.method_43470(Math.round(class_3532.method_15363(smoothedProgress, 0, 1) * 100) + "%"), field_22789 / 2, field_22790 / 2 - 30, 0xFFFFFFFF);
	}
	public boolean method_25422() { return false; }
}
