// Stand-in for net.minecraft.world.entity.animal.Fox: an animal that crouches.
package net.minecraft;

public class class_4019 extends class_1429 {
	private boolean crouching;
	public class_4019(class_1299<? extends class_4019> type, class_1937 level) { super(type, level); }
	public void method_18297(boolean c) { crouching = c; }
	@Override public boolean method_18276() { return crouching; }
}
