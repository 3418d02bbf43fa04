package dev.jonas.opus.neo.neoforge.registries;

import com.mojang.serialization.MapCodec;

import dev.jonas.opus.neo.BiomeMods;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.attachment.AttachmentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9331;

/** Collects entries for one registry and registers them later. {@code register(name, supplier)} only
 *  records the supplier and returns a {@link DeferredHolder}; {@link #register(IEventBus)} queues the
 *  register, and {@link #registerAll()} builds and registers every queued entry. */
public class DeferredRegister<T> {
    /** Registers for these registries run first, in this order; all others follow. */
    private static final List<class_5321<? extends class_2378<?>>> ORDER = List.of(
            NeoForgeRegistries.ATTACHMENT_TYPES,
            class_7924.field_49659,        // data components
            class_7924.field_41225,
            class_7924.field_41254,        // block
            class_7924.field_41266,
            class_7924.field_41255,
            class_7924.field_41197,        // item
            class_7924.field_41207,
            class_7924.field_41210);
    /**
     * Shared by every register. register(IEventBus) fills it and registerAll() empties it.
     */
    private static final List<DeferredRegister<?>> QUEUED = new ArrayList<>();

    private final class_5321<? extends class_2378<T>> registry;
    private final String modid;

    /** A holder plus the supplier that produces its value. */
    private record Entry<T>(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> make) {}

    private final List<Entry<T>> entries = new ArrayList<>();
    /**
     * Set when registerNow starts and never reset. After that, add() refuses new entries.
     */
    private boolean done;

    protected DeferredRegister(class_5321<? extends class_2378<T>> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(class_5321<? extends class_2378<T>> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /** Create from a live {@link class_2378} (its key is taken). */
    public static <T> DeferredRegister<T> create(class_2378<T> registry, String modid) {
        return new DeferredRegister<>(registry.method_46765(), modid);
    }

    /** A register for blocks whose {@code register} returns a {@link DeferredBlock}. */
    public static Blocks createBlocks(String modid) {
        return new Blocks(modid);
    }

    /** A register for items whose {@code register} returns a {@link DeferredItem}. */
    public static Items createItems(String modid) {
        return new Items(modid);
    }

    /** A register for data-component types; the registry argument is ignored. */
    public static DataComponents createDataComponents(class_5321<? extends class_2378<class_9331<?>>> registry, String modid) {
        return new DataComponents(modid);
    }

    /** A register for data-component types. */
    public static DataComponents createDataComponents(String modid) {
        return new DataComponents(modid);
    }

    public class_5321<? extends class_2378<T>> getRegistryKey() {
        return registry;
    }

    /** No-op. */
    public void addAlias(class_2960 from, class_2960 to) {
    }

    public String getNamespace() {
        return modid;
    }

    protected class_5321<T> key(String name) {
        // The id is this register's modid plus the given name. For example, modid foo and name bar
        // give foo:bar in this register's registry.
        return class_5321.method_29179(registry, class_2960.method_60655(modid, name));
    }

    /** Records an entry; throws once this register has already run. */
    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> make) {
        // An entry added after registerNow would never be built or bound, so it is rejected.
        if (done) throw new IllegalStateException("too late to register " + holder.getId());
        entries.add(new Entry<T>(holder, make));
        return holder;
    }

    /** Records an entry under {@code name} and returns its holder. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> make) {
        return add(DeferredHolder.create(key(name)), make);
    }

    /** Like {@link #register(String, Supplier)}, but the factory receives the entry's id. */
    public <I extends T> DeferredHolder<T, I> register(String name, Function<class_2960, ? extends I> make) {
        // The id is fixed now, but the factory itself runs only during registerAll().
        class_2960 id = class_2960.method_60655(modid, name);
        return register(name, () -> make.apply(id));
    }

    /** Queues this register for {@link #registerAll()}; the bus is not used. */
    public void register(IEventBus bus) {
        // contains uses equals, which is identity here, so queueing the same register twice has no
        // effect.
        if (!QUEUED.contains(this)) {
            QUEUED.add(this);
        }
    }

    /** The recorded holders, in declaration order. */
    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        // Returns a new unmodifiable list. Its holders may still be unbound.
        return entries.stream().<DeferredHolder<T, ? extends T>>map(e -> e.holder()).toList();
    }

    /** Runs every queued registration, then clears the queue. */
    public static void registerAll() {
        // Registries listed in ORDER first, in that order; all others after them.
        List<DeferredRegister<?>> all = new ArrayList<>(QUEUED);
        // Blocks sort before items, so item suppliers can safely call a block holder's get().
        // Every unlisted registry shares the key ORDER.size() (9 here) and comes last. List.sort
        // is stable, so registers with equal keys keep their queue order.
        all.sort(Comparator.comparingInt(r -> {
            int i = ORDER.indexOf(r.registry);
            return i < 0 ? ORDER.size() : i;
        }));
        for (DeferredRegister<?> r : all) r.registerNow();
        // Cleared only after every register has run. If one throws, the queue stays as it was.
        QUEUED.clear();
    }

    /** Key of the entry whose value is being built; set only while its supplier runs. */
    public static final ThreadLocal<class_5321<?>> MAKING = new ThreadLocal<>();

    private void registerNow() {
        // Set before the loop, so a supplier that calls add() gets IllegalStateException instead
        // of changing the list mid-iteration.
        done = true;
        for (Entry<T> e : entries) {
            class_2960 id = e.holder().getId();
            // Lets code running inside the supplier learn which key is being built.
            MAKING.set(class_5321.method_29179(registry, id));
            T value;
            try {
                value = e.make().get();
            } finally {
                // Removed even when the supplier throws, so no stale key remains on this thread.
                MAKING.remove();
            }
            // The registry key is compared by identity against these constants.
            if (registry == NeoForgeRegistries.ATTACHMENT_TYPES) {
                // Attachment types are bound to their id rather than put into a vanilla registry.
                ((AttachmentType) value).bind(id);
            } else if (registry == NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS) {
                // Biome modifier codecs are handed to BiomeMods under their id.
                BiomeMods.codec(id, (MapCodec) value);
            } else {
                // An unknown registry key fails here, before the value is stored anywhere.
                class_2378<T> reg = (class_2378<T>) class_7923.field_41167.method_29107(registry);
                if (reg == null) throw new IllegalStateException("no registry " + registry.method_29177());
                // The holder is bound only after this call succeeds, so a failed registration
                // leaves it unbound.
                class_2378.method_10230(reg, id, value);
            }
            ((DeferredHolder<T, T>) e.holder()).value = value;
        }
    }

    /** {@link DeferredRegister} for blocks — {@link #register} returns a {@link DeferredBlock}. */
    public static class Blocks extends DeferredRegister<class_2248> {
        protected Blocks(String modid) {
            super(class_7924.field_41254, modid);
        }

        @Override
        public <B extends class_2248> DeferredBlock<B> register(String name, Supplier<? extends B> make) {
            // Records an entry the same way as the base class but returns a DeferredBlock.
            return add(new DeferredBlock<>(key(name)), make);
        }

        /** Builds the block from the given properties with this entry's key set, then registers it. */
        public <B extends class_2248> DeferredBlock<B> registerBlock(String name,
                Function<class_4970.class_2251, ? extends B> make, class_4970.class_2251 props) {
            // The properties receive this entry's key only when the supplier runs during
            // registerAll().
            return register(name, () -> make.apply(props.method_63500(key(name))));
        }
    }

    /** {@link DeferredRegister} for items — {@link #register} returns a {@link DeferredItem}. */
    public static class Items extends DeferredRegister<class_1792> {
        protected Items(String modid) {
            super(class_7924.field_41197, modid);
        }

        @Override
        public <I extends class_1792> DeferredItem<I> register(String name, Supplier<? extends I> make) {
            return add(new DeferredItem<>(key(name)), make);
        }

        /** A block item for {@code block}, registered under {@code name} with default properties. */
        public DeferredItem<class_1747> registerSimpleBlockItem(String name, Supplier<? extends class_2248> block) {
            // block.get() runs inside the supplier. Blocks register before items, so the block is
            // bound by then.
            return register(name, () -> new class_1747(block.get(), new class_1792.class_1793()));
        }

        /** A plain item with default properties. */
        public DeferredItem<class_1792> registerSimpleItem(String name) {
            // Each call creates its own default properties.
            return register(name, () -> new class_1792(new class_1792.class_1793()));
        }

        /** A plain item built with the given properties. */
        public DeferredItem<class_1792> registerSimpleItem(String name, class_1792.class_1793 props) {
            // The given props object is captured as is and used when the supplier runs.
            return register(name, () -> new class_1792(props));
        }

        /** A block item for {@code block}, registered under the block's path. */
        public <B extends class_2248> DeferredItem<class_1747> registerSimpleBlockItem(DeferredHolder<class_2248, B> block,
                class_1792.class_1793 props) {
            // Uses only the block's path, under this register's modid. For example, block
            // other:bar becomes item modid:bar.
            return register(block.getId().method_12832(), () -> new class_1747(block.get(), props));
        }

        /** {@code registerSimpleBlockItem(block)} with default item properties. */
        public <B extends class_2248> DeferredItem<class_1747> registerSimpleBlockItem(DeferredHolder<class_2248, B> block) {
            return registerSimpleBlockItem(block, new class_1792.class_1793());
        }
    }

    /** {@link DeferredRegister} for data-component types — {@link #registerComponentType} builds one
     *  from a configured builder and registers it. */
    public static class DataComponents extends DeferredRegister<class_9331<?>> {
        protected DataComponents(String modid) {
            // The data-component key comes right after attachment types in ORDER, so these entries
            // are built before blocks and items.
            super(class_7924.field_49659, modid);
        }

        public <D> DeferredHolder<class_9331<?>, class_9331<D>> registerComponentType(String name,
                UnaryOperator<class_9331.class_9332<D>> builder) {
            // The operator receives a new builder and must return the builder to be built.
            return register(name, () -> builder.apply(class_9331.method_57873()).method_57880());
        }
    }
}
