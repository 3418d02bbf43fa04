package dev.jonas.opus.neo;

import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Reflective dispatch to methods that mods override. The method is resolved by name and
 * {@link Method#getParameterCount()} at runtime, and cached per class via {@link ClassValue}.
 */
public final class Overrides {
	private Overrides() {}

	/**
	 * Each lookup is defined by a name and a parameter count only, for example getBlockPathType
	 * with 4 arguments. Parameter types are never checked.
	 */
	public static final Lookup PATH_TYPE = new Lookup("getBlockPathType", 4);
	public static final Lookup PERFORM = new Lookup("canPerformAction", 2);
	public static final Lookup ARMOR_MODEL = new Lookup("getArmorModelHook", 4);

	/** Per-class resolved method {@code name} with {@code params} args; empty if the class doesn't declare/inherit it. */
	public static final class Lookup extends ClassValue<Optional<Method>> {
		private final String name;
		private final int params;

		private Lookup(String name, int params) {
			this.name = name;
			this.params = params;
		}

		@Override
		protected Optional<Method> computeValue(Class<?> type) {
			// The search walks from the runtime class up to, but not into, Object, so the most
			// derived declaration wins. Within one class, getDeclaredMethods has no defined order,
			// so same-name methods with equal counts are not ranked.
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && m.getParameterCount() == params && !m.isBridge()) {
						// This lets non-public declarations be invoked.
						m.setAccessible(true);
						return Optional.of(m);
					}
				}
			}
			return Optional.empty();
		}

		/** Invoke the resolved method on {@code on}, or return {@code null} if none / it threw. */
		public Object call(Object on, Object... args) {
			// ClassValue caches the result per class, including an empty one, so each class is
			// scanned only once.
			Optional<Method> m = get(on.getClass());
			if (m.isEmpty()) return null;
			try {
				return m.get().invoke(on, args);
			} catch (ReflectiveOperationException | RuntimeException e) {
				return null;
			}
		}
	}
}
