/*
 * Keeps remains data in an item stack's tag and reads it back. A Person is stored through its
 * codec under one key, and a name string under another. A corpse stage and a cause of death are
 * stored as block-state properties in a nested compound. One lore line can also be written.
 * Readers return null when the tag, key or parsed value is absent, and writers replace what is
 * under their key.
 */
package dev.jonas.remains;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2519;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/** Reads and writes the remains data kept in an item stack's NBT. */
public final class ItemData {
    private ItemData() {}

    /**
     * PERSON and NAME are top-level keys of the stack's tag, while STATE names a nested compound.
     */
    private static final String PERSON = "RemainsPerson";
    private static final String NAME = "RemainsName";
    /** The compound holding the block state properties the item places with. */
    private static final String STATE = "BlockStateTag";

    /**
     * Null when the stack has no tag, the key is missing or not a compound, or the codec fails to
     * parse it; parse errors are dropped, not reported.
     */
    @Nullable
    public static Person person(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        // 10 is the compound tag type
        if (tag == null || !tag.method_10573(PERSON, 10)) return null;
        return Person.CODEC.parse(class_2509.field_11560, tag.method_10580(PERSON)).result().orElse(null);
    }

    /** {@link #person} with a fallback. */
    public static Person personOr(class_1799 stack, Person fallback) {
        Person p = person(stack);
        // A stored person that fails to parse also yields the fallback, since person returns null
        // then.
        return p == null ? fallback : p;
    }

    /**
     * If encoding fails nothing is written, so an earlier value under the key stays; on success it
     * is replaced.
     */
    public static void setPerson(class_1799 stack, Person who) {
        Person.CODEC.encodeStart(class_2509.field_11560, who).result()
                .ifPresent(t -> stack.method_7948().method_10566(PERSON, t));
    }

    /**
     * A value under the name key that is of another tag type reads as null rather than being
     * converted.
     */
    @Nullable
    public static String name(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        // 8 is the string tag type
        return tag != null && tag.method_10573(NAME, 8) ? tag.method_10558(NAME) : null;
    }

    public static void setName(class_1799 stack, String name) {
        stack.method_7948().method_10582(NAME, name);
    }

    /**
     * Each property is written under its own property name as its serialized value, which is what
     * stage and cause parse back; other entries in the compound are kept.
     */
    public static void setState(class_1799 stack, CorpseStage stage, CauseOfDeath cause) {
        class_2487 st = stack.method_7911(STATE);
        st.method_10582(CorpseBlock.STAGE.method_11899(), stage.method_15434());
        st.method_10582(CorpseBlock.CAUSE.method_11899(), cause.method_15434());
    }

    /**
     * Null when the compound is absent or its stored string is not a value STAGE accepts.
     */
    @Nullable
    public static CorpseStage stage(class_1799 stack) {
        class_2487 st = stack.method_7941(STATE);
        return st == null ? null : CorpseBlock.STAGE.method_11900(st.method_10558(CorpseBlock.STAGE.method_11899())).orElse(null);
    }

    @Nullable
    public static CauseOfDeath cause(class_1799 stack) {
        class_2487 st = stack.method_7941(STATE);
        return st == null ? null : CorpseBlock.CAUSE.method_11900(st.method_10558(CorpseBlock.CAUSE.method_11899())).orElse(null);
    }

    /**
     * Replaces the whole Lore list with a single entry, so any earlier lore lines are lost.
     */
    public static void setLore(class_1799 stack, class_2561 line) {
        class_2499 lore = new class_2499();
        lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(line)));
        stack.method_7911("display").method_10566("Lore", lore);
    }

    /** The stack's {@code BlockEntityTag} compound, or null if it has none. */
    @Nullable
    public static class_2487 held(class_1799 stack) {
        return stack.method_7941("BlockEntityTag");
    }
}
