package dev.jonas.remains.forge.registries;

import dev.jonas.remains.forge.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Drop-in for {@code DeferredRegister} over vanilla registries: {@link RegistryObject}
 * handles are filled on one sorted vanilla pass ({@link #registerAll}).
 */
public final class DeferredRegister<T> {
    /** Registries flushed first, in this order; any other registry comes after them. */
    private static final List<class_5321<? extends class_2378<?>>> ORDER = List.of(
        class_7924.field_41225,
        class_7924.field_41254,
        class_7924.field_41266,
        class_7924.field_41255,
        class_7924.field_41197,
        class_7924.field_41265,
        class_7924.field_41207,
        class_7924.field_41210);

    private record Entry<T>(RegistryObject<T> holder, Supplier<? extends T> make) {}

    /** All registers waiting for the single vanilla flush. */
    private static final List<DeferredRegister<?>> QUEUED = new ArrayList<>();

    private final class_5321<? extends class_2378<T>> registry;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();

    private DeferredRegister(class_5321<? extends class_2378<T>> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(class_5321<? extends class_2378<T>> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    /** Records the supplier (it runs later, in {@link #registerAll}); returns the handle. */
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> make) {
        // The entry id is modid:name.
        class_5321<T> key = class_5321.method_29179(registry, new class_2960(modid, name));
        RegistryObject<T> holder = new RegistryObject<>(key);
        entries.add(new Entry<>(holder, make));
        return (RegistryObject<I>) holder;
    }

    /** Takes Forge's signature; queues this register for the vanilla flush. */
    public void register(IEventBus bus) {
        // Uses identity, so calling this twice queues the register once.
        if (!QUEUED.contains(this)) QUEUED.add(this);
    }

    public Collection<RegistryObject<T>> getEntries() {
        // Returns an unmodifiable snapshot of the handles registered so far.
        return entries.stream().map(Entry::holder).toList();
    }

    /** Sorted vanilla pass filling the {@link RegistryObject} handles, in {@code ORDER}'s
     *  registry order with unlisted registries last. */
    public static void registerAll() {
        List<DeferredRegister<?>> all = new ArrayList<>(QUEUED);
        all.sort(java.util.Comparator.comparingInt(r -> {
            // Unlisted registries get ORDER.size(), which is 8 here, so they sort after every
            // listed one. List.sort is stable, so registers for the same registry keep their queue
            // order.
            int i = ORDER.indexOf(r.registry);
            return i < 0 ? ORDER.size() : i;
        }));
        for (DeferredRegister<?> r : all) r.registerNow();
        // The queue is cleared only after every register has flushed. Registers queued later need
        // another registerAll call.
        QUEUED.clear();
    }

    @SuppressWarnings("unchecked")
    private void registerNow() {
        class_2378<T> reg = (class_2378<T>) class_7923.field_41167.method_29107(registry);
        // The key must name a registry in the root registry, or the flush stops here.
        if (reg == null) throw new IllegalStateException("no registry " + registry.method_29177());
        for (Entry<T> e : entries) {
            // Each supplier runs exactly once, here, in the order it was registered.
            T value = e.make().get();
            class_2378.method_10230(reg, e.holder().getId(), value);
            // The handle is filled only after vanilla registration succeeds, so get() throws until
            // then.
            e.holder().value = value;
        }
    }
}
