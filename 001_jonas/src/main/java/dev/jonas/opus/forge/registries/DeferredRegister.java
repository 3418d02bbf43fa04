package dev.jonas.opus.forge.registries;

import dev.jonas.opus.forge.eventbus.api.IEventBus;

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

public final class DeferredRegister<T> {
    // Registries realised first, in this order; registers for any other registry follow.
    private static final List<class_5321<? extends class_2378<?>>> ORDER = List.of(
        class_7924.field_41225,
        class_7924.field_41254,
        class_7924.field_41266,
        class_7924.field_41255,
        class_7924.field_41197,
        class_7924.field_41265,
        class_7924.field_41207,
        class_7924.field_41210);

    /**
     * Shared by every instance; registerAll drains it.
     */
    private static final List<DeferredRegister<?>> QUEUED = new ArrayList<>();

    private final class_5321<? extends class_2378<T>> registry;
    private final String modid;
    private record Entry<T>(RegistryObject<T> holder, Supplier<? extends T> make) {}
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

    /** {@code make} is not called here; it runs when {@link #registerAll} realises the entries. */
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> make) {
        // The entry key is modid:name inside this register's registry.
        var key = class_5321.method_29179(registry, new class_2960(modid, name));
        var holder = new RegistryObject<T>(key);
        entries.add(new Entry<T>(holder, (Supplier<? extends T>) make));
        return (RegistryObject<I>) holder;
    }

    /** Defer to {@link #registerAll}; a Forge mod passes its bus, the Fabric shim ignores it. */
    public void register(IEventBus bus) {
        // Queuing the same instance twice leaves one entry.
        if (!QUEUED.contains(this)) QUEUED.add(this);
    }

    public Collection<RegistryObject<T>> getEntries() {
        return entries.stream().map(Entry::holder).toList();
    }

    /**
     * Realise every queued register: those for registries in {@code ORDER} first, in that order, the
     * rest after them; registers for the same position keep their queue order.
     */
    public static void registerAll() {
        var all = new ArrayList<>(QUEUED);
        // Example: a register for field_41254 sorts as 1, one for a registry not in ORDER as 8,
        // after all eight listed ones.
        all.sort(Comparator.comparingInt(r -> {
            var i = ORDER.indexOf(r.registry);
            return i < 0 ? ORDER.size() : i;
        }));
        for (var r : all) r.registerNow();
        // If a registerNow throws, this is not reached and QUEUED still holds registers already
        // realised.
        QUEUED.clear();
    }

    // vanilla's registry for the key, null if there is none
    @SuppressWarnings("unchecked")
    private void registerNow() {
        var reg = (class_2378<T>) class_7923.field_41167.method_29107(registry);
        if (reg == null) throw new IllegalStateException("no registry " + registry.method_29177());
        for (var e : entries) {
            // make runs here in entry order; a holder's value is set only after its vanilla
            // register call, so make can read earlier entries but get on a later one throws.
            var value = e.make().get();
            class_2378.method_10230(reg, e.holder().getId(), value);
            e.holder().value = value;
        }
    }
}
