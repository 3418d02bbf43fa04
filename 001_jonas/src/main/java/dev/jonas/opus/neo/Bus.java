/*
 * Holds one process-wide event bus that stores listeners per exact event class in priority order.
 * post() walks from the event's own class up through its superclasses that are still Events,
 * running each class's listeners in turn. Listeners come from lambdas whose event type is resolved
 * from the Consumer's type argument, from an explicit class, or from @SubscribeEvent methods found
 * by reflection in register(). Every path ends in the synchronized add(), and each per-class list
 * is copy-on-write.
 */
package dev.jonas.opus.neo;

import dev.jonas.opus.neo.bus.api.Event;
import dev.jonas.opus.neo.bus.api.EventPriority;
import dev.jonas.opus.neo.bus.api.ICancellableEvent;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A single process-wide event bus for neoforge-style listeners. */
public final class Bus implements IEventBus {
    /**
     * The private constructor makes this the only instance.
     */
    public static final Bus INSTANCE = new Bus();

    private static final Logger LOG = LoggerFactory.getLogger("opus");

    private record Listener(EventPriority priority, Consumer<Event> call) {}

    /**
     * The key is the exact event class, and superclass matching happens only in post() and
     * listens().
     */
    private final Map<Class<?>, List<Listener>> listeners = new HashMap<>();

    private Bus() {}

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // Reads the Consumer type argument from the listener's class. When it cannot be resolved,
        // TypeResolver returns Unknown, and the listener is rejected.
        final Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("cannot tell the event type of " + listener);
        }
        add((Class) type, priority, (Consumer) listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        add(type, EventPriority.NORMAL, listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private synchronized <T extends Event> void add(Class<T> type, EventPriority priority, Consumer<T> listener) {
        final List<Listener> list = listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>());
        list.add(new Listener(priority, (Consumer) listener));
        // Sorts by the order in which EventPriority constants are declared. The sort is stable, so
        // listeners with equal priority keep their registration order.
        list.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void register(Object target) {
        // A Class target contributes only its static handlers, while an instance contributes both
        // its static and its instance handlers.
        final Class<?> c = target instanceof Class<?> cls ? cls : target.getClass();
        // Only methods declared by the class itself are scanned, not inherited ones.
        for (Method method : c.getDeclaredMethods()) {
            final SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || method.getParameterCount() != 1
                || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            final boolean isStatic = Modifier.isStatic(method.getModifiers());
            if (!isStatic && target instanceof Class) {
                continue; // an instance method needs an instance
            }
            // Lets private handler methods be invoked.
            method.setAccessible(true);
            final Object on = isStatic ? null : target;
            add((Class<Event>) method.getParameterTypes()[0], annotation.priority(), e -> {
                try {
                    method.invoke(on, e);
                } catch (InvocationTargetException ex) {
                    // rethrow the actual failure
                    if (ex.getCause() instanceof RuntimeException runtime) {
                        throw runtime;
                    } else if (ex.getCause() instanceof Error error) {
                        throw error;
                    }
                    // A checked cause is wrapped, since Consumer cannot throw it.
                    throw new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException(ex);
                }
            });
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        // a listener for a superclass sees the event too
        for (Class<?> c = event.getClass(); c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            final List<Listener> list = listeners.get(c);
            if (list == null) {
                continue;
            }
            for (Listener listener : list) {
                // Cancellation is checked before each listener. A cancelled event therefore skips
                // all later listeners, including those for its superclasses, and an event
                // cancelled before the post runs none at all.
                if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                    return event;
                }
                try {
                    listener.call().accept(event);
                } catch (RuntimeException | Error ex) {
                    // The failure is logged and then rethrown, so the remaining listeners do not
                    // run.
                    LOG.error("Remains: a listener for {} failed", event.getClass().getName(), ex);
                    throw ex;
                }
            }
        }
        return event;
    }

    /**
     * Entries are created only when a listener is added and are never removed, so a key found
     * anywhere in the class chain means that at least one listener would see this event type.
     */
    public boolean listens(Class<? extends Event> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            if (listeners.containsKey(c)) {
                return true;
            }
        }
        return false;
    }
}
