package dev.jonas.opus.neo.neoforge.registries;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_5321;

/** A {@link DeferredHolder} for an item that is itself item-like. */
public class DeferredItem<I extends class_1792> extends DeferredHolder<class_1792, I> implements class_1935 {
    protected DeferredItem(class_5321<class_1792> key) {
        super(key);
    }

    /** The registered item. */
    @Override
    public class_1792 method_8389() {
        // Throws until the item is registered.
        return get();
    }

    /** A 1-count {@link class_1799} of this item. */
    public class_1799 toStack() {
        // The cast selects the item-like constructor. It throws if the item is not registered yet.
        return new class_1799((class_1935) get());
    }

    /** A {@link class_1799} of {@code count} of this item. */
    public class_1799 toStack(int count) {
        // count is passed on without any check here.
        return new class_1799((class_1935) get(), count);
    }
}
