package dev.jonas.remains.opus.world;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3922;
import net.minecraft.class_7923;

/** Lookups of optional blocks in the opus namespace, with fallbacks where they are absent. */
final class Extras {

    private Extras() {}

    @Nullable
    static class_2248 block(String path) {
        // The lookup runs again on every call; a path not registered under "opus" gives null.
        return class_7923.field_41175.method_17966(class_2960.method_60655("opus", path)).orElse(null);
    }

    /** Sets a property by name if the state carries it and the value parses; otherwise the state is unchanged. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class_2680 with(class_2680 s, String name, String value) {
        // A null result here means the block has no property of that name.
        class_2769<?> p = s.method_26204().method_9595().method_11663(name);
        if (p == null) return s;
        Optional<?> v = p.method_11900(value);
        // The value type is known only at run time, hence the raw casts. A value that fails to
        // parse leaves the state as it was.
        return v.isPresent() ? (class_2680) s.method_11657((class_2769) p, (Comparable) v.get()) : s;
    }

    /** The chimney block for a material, else the plain chimney; null when neither exists. */
    @Nullable
    static class_2680 chimney(String material) {
        // For example, "stone" tries "stone_chimney", then "chimney"; an empty material tries only
        // "chimney".
        class_2248 b = block(material.isEmpty() ? "chimney" : material + "_chimney");
        if (b == null && !material.isEmpty()) b = block("chimney");
        return b == null ? null : b.method_9564();
    }

    /** A chimney's crown: the chimney's top variant, or a fallback block state. */
    static class_2680 chimneyTop(String material) {
        class_2680 c = chimney(material);
        if (c != null) return with(c, "top", "true");
        return class_2246.field_17350.method_9564()
                .method_11657(class_3922.field_17352, true)
                .method_11657(class_3922.field_17353, false);
    }

    /** A chimney's shaft: the chimney block, or the given masonry. */
    static class_2680 chimneyShaft(String material, class_2680 masonry) {
        class_2680 c = chimney(material);
        // If no chimney block exists, the masonry is returned unchanged.
        return c != null ? with(c, "top", "false") : masonry;
    }

    /** A portcullis along the given axis; null when the block is absent. */
    @Nullable
    static class_2680 portcullis(class_2350.class_2351 axis,
                                 boolean bottom, boolean raised) {
        class_2248 b = block("portcullis");
        if (b == null) return null;
        // Each property is set independently, so a block lacking one still gets the others.
        class_2680 s = with(b.method_9564(), "axis", axis.method_10174());
        s = with(s, "bottom", String.valueOf(bottom));
        return with(s, "raised", String.valueOf(raised));
    }
}
