package dev.jonas.opus.neo.neoforge.registries;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_5321;

/** A {@link DeferredHolder} for a block that is itself item-like. */
public class DeferredBlock<B extends class_2248> extends DeferredHolder<class_2248, B> implements class_1935 {
    protected DeferredBlock(class_5321<class_2248> key) {
        super(key);
    }

    /** The block's item form. */
    @Override
    public class_1792 method_8389() {
        // Resolves through get(), so it throws until the block is registered.
        return get().method_8389();
    }

    /**
     * The stack is built from this holder as an item-like. Like method_8389, it needs the block
     * registered.
     */
    public class_1799 toStack() {
        return new class_1799(this);
    }
}
