package dev.jonas.remains.forge;

import dev.jonas.remains.forge.api.distmarker.Dist;
import dev.jonas.remains.forge.eventbus.api.Event;
import dev.jonas.remains.forge.eventbus.api.EventPriority;
import dev.jonas.remains.forge.eventbus.api.IEventBus;
import dev.jonas.remains.forge.eventbus.api.SubscribeEvent;
import dev.jonas.remains.forge.fml.common.Mod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's own event bus: listener priority plus the {@code receiveCanceled} flag on canceled events.
 * Listeners are kept per event class and re-sorted by priority whenever one is added.
 */
public final class Bus implements IEventBus {
	/**
	 * The single shared bus; the private constructor keeps every listener in this one map.
	 */
	public static final Bus INSTANCE = new Bus();

	private static final Logger LOG = LoggerFactory.getLogger("remains");

	/**
	 * One registered listener: its priority, whether it also receives already-canceled events, and the wrapped
	 * call.
	 */
	private record Listener(EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
	}

	/** The listeners of each event class, kept sorted by priority. */
	private final Map<Class<?>, List<Listener>> listeners = new HashMap<>();

	private Bus() {
	}

	@Override
	public <T extends Event> void addListener(Consumer<T> listener) {
		addListener(EventPriority.NORMAL, listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener) {
		// TypeResolver reads the event class from the Consumer's type argument; an erased lambda
		// resolves to Unknown and is rejected below.
		Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());

		if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
			throw new IllegalArgumentException("cannot tell the event type of " + listener);

		add((Class<T>) type, priority, receiveCanceled, listener);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
		add(type, priority, receiveCanceled, listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
		Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());

		if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
			throw new IllegalArgumentException("cannot tell the event type of " + listener);

		add((Class<T>) type, priority, listener);
	}

	private synchronized <T extends Event> void add(Class<T> type, EventPriority priority, Consumer<T> listener) {
		add(type, priority, false, listener);
	}

	@SuppressWarnings("unchecked")
	private synchronized <T extends Event> void add(Class<T> type, EventPriority priority, boolean receiveCanceled, Consumer<T> listener) {
		// Copy-on-write so a post iterating the list is safe from a concurrent add; re-sorted after each insert.
		List<Listener> list = listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
		list.add(new Listener(priority, receiveCanceled, (Consumer<Event>) (Consumer<?>) listener));
		// Order follows the declaration order of the EventPriority constants. The sort is stable,
		// so listeners of equal priority keep the order they were added in.
		list.sort(Comparator.comparing(Listener::priority));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void register(Object target) {
		// A Class target registers only its static handlers; an instance registers both its static
		// and its instance handlers.
		Class<?> c = target instanceof Class<?> k ? k : target.getClass();

		// Only methods declared on this class itself are scanned; inherited handlers are not
		// registered.
		for (Method m : c.getDeclaredMethods()) {
			SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);

			if (s == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
				continue;

			boolean isStatic = Modifier.isStatic(m.getModifiers());

			if (!isStatic && target instanceof Class<?>)
				continue;

			m.setAccessible(true);
			Object on = isStatic ? null : target;
			add((Class<Event>) m.getParameterTypes()[0], s.priority(), s.receiveCanceled(), e -> {
				try {
					m.invoke(on, e);
				} catch (InvocationTargetException ex) {
					// Unwrap the reflective wrapper so the listener's own exception surfaces.
					Throwable cause = ex.getCause();

					if (cause instanceof RuntimeException runtime)
						throw runtime;

					if (ex.getCause() instanceof Error error)
						throw error;

					// Checked exceptions cannot pass through a Consumer, so they are wrapped.
					throw new RuntimeException(ex.getCause());
				} catch (IllegalAccessException ex) {
					throw new RuntimeException(ex);
				}
			});
		}
	}

	public void subscribe(Class<?> c, boolean client) {
		Mod.EventBusSubscriber annotation = c.getAnnotation(Mod.EventBusSubscriber.class);

		if (annotation != null) {
			boolean forClient = Arrays.asList(annotation.value()).contains(Dist.CLIENT);
			boolean forServer = Arrays.asList(annotation.value()).contains(Dist.DEDICATED_SERVER);

			// A class registers on each side it lists; a class listing both registers on both,
			// and one listing neither never registers.
			if (client ? forClient : forServer)
				register(c);
		}

		// Nested classes are searched whether or not the outer class was registered.
		for (Class<?> inner : c.getDeclaredClasses())
			subscribe(inner, client);
	}

	@Override
	public boolean post(Event event) {
		// Listeners of the concrete class run first, then those of each superclass up to Event, so
		// priority only orders listeners within one class.
		for (Class<?> c = event.getClass(); c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
			List<Listener> list = listeners.get(c);
			if (list == null) continue;

			// Walk in priority order; a canceled event skips listeners that did not ask to receive it.
			for (Listener l : list) {
				if (l.receiveCanceled() || !event.isCanceled()) {
					try {
						l.call().accept(event);
					} catch (RuntimeException | Error ex) {
						LOG.error("Remains: a listener for {} failed", event.getClass().getName(), ex);
						// Rethrown after logging, so later listeners are not called and post does
						// not return.
						throw ex;
					}
				}
			}
		}

		return event.isCanceled();
	}

	public <T extends Event> T fire(T event) {
		post(event);
		return event;
	}
}
