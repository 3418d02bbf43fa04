// Stand-in for net.minecraft.world.item.BlockItem: places its block where it is used, loading the item's block entity data into it.
package net.minecraft;

public class class_1747 extends class_1792 {
	private final class_2248 block;
	public class_1747(class_2248 block, class_1792.class_1793 p) { super(p); this.block = block; }
	public class_2248 method_7711() { return block; }
	@Override public class_1269 method_7884(class_1838 ctx) { return method_7712(new class_1750(ctx)); }
	/** Places the block at the context position if it can be replaced there; uses one item. */
	public class_1269 method_7712(class_1750 ctx) {
		if (!ctx.method_7716()) return class_1269.field_5814;
		class_1937 l = ctx.method_8045();
		class_2338 pos = ctx.method_8037();
		class_1799 stack = ctx.method_8041();
		class_2680 st = method_7707(ctx);
		// The stack's block state properties are set on the placed state (updateBlockStateFromTag).
		if (st != null) st = stack.method_57824(class_9334.field_49623, class_9275.field_49284).method_57415(st);
		if (st == null || !l.method_8652(pos, st, 11)) return class_1269.field_5814;
		loadData(l, pos, stack);
		st.method_26204().method_9567(l, pos, st, ctx.method_8036(), stack);
		stack.method_57008(1, ctx.method_8036());
		return class_1269.field_5812;
	}
	protected class_2680 method_7707(class_1750 ctx) { class_2680 s = block.method_9605(ctx); return s; }
	/** The item's block entity data, merged into what the placed block entity holds, as the game does before setPlacedBy (updateCustomBlockEntityTag). */
	private static void loadData(class_1937 l, class_2338 pos, class_1799 stack) {
		class_11580<class_2591<?>> data = stack.method_58694(class_9334.field_49611);
		class_2586 be = l.method_8321(pos);
		if (data == null || be == null || be.method_11017() != data.method_72541()) return;
		class_2487 t = be.method_58692(l.method_30349());
		t.method_10543(data.method_72540());
		be.method_58691(class_11352.method_71417(class_8942.field_60348, l.method_30349(), t));
		be.method_5431();
	}
	/** Writes what the output holds, without id and position, as the stack's block entity data component. */
	public static void method_57338(class_1799 st, class_2591<?> type, class_11362 out) {
		class_2487 t = out.method_71475();
		for (String k : new String[] {"id", "x", "y", "z"}) t.method_10551(k);
		if (t.method_33133()) st.method_57381(class_9334.field_49611);
		else st.method_57379(class_9334.field_49611, new class_11580<>(type, t));
	}
}
