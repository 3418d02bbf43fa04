// Stand-in for net.minecraft.world.item.component.BlockItemStateProperties: block state properties a stack places with.
package net.minecraft;

import java.util.Map;

public record class_9275(Map<String, String> comp_2381) {
	public static final class_9275 field_49284 = new class_9275(Map.of());
	public <T extends Comparable<T>> class_9275 method_57420(class_2769<T> p, T v) { java.util.HashMap<String, String> m = new java.util.HashMap<>(comp_2381); m.put(p.method_11899(), p.method_11901(v)); return new class_9275(Map.copyOf(m)); }
	public <T extends Comparable<T>> T method_57418(class_2769<T> p) { String v = comp_2381.get(p.method_11899()); return v == null ? null : p.method_11900(v).orElse(null); }
	/** The state with each named property it has set to the value kept here. */
	public class_2680 method_57415(class_2680 st) {
		for (Map.Entry<String, String> e : comp_2381.entrySet()) { class_2769<?> p = st.method_26204().method_9595().method_11663(e.getKey()); if (p != null) st = with(st, p, e.getValue()); }
		return st;
	}
	private static <T extends Comparable<T>> class_2680 with(class_2680 s, class_2769<T> p, String v) { return p.method_11900(v).map(x -> s.method_11657(p, x)).orElse(s); }
	public boolean method_57414() { return comp_2381.isEmpty(); }
}
