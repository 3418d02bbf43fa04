// Stand-in for net.minecraft.client.renderer.item.ItemStackRenderState: which item is shown and how; submitting it records the item in the collector (nothing is drawn).
package net.minecraft;

public class class_10444 {
	public class_1799 stack;
	public class_811 context;
	void set(class_1799 s, class_811 c) { stack = s; context = c; }
	public boolean method_65606() { return stack == null; }
	public void method_65604(class_4587 pose, class_11659 collector, int light, int overlay, int outline) { if (stack != null && !stack.method_7960()) collector.items.add(class_7923.field_41178.method_10221(stack.method_7909()).toString()); }
	public void method_65605() { stack = null; context = null; }
}
