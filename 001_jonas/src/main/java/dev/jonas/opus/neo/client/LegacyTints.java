package dev.jonas.opus.neo.client;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10401;
import net.minecraft.class_10402;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * Legacy item colours: one registered tint source type, {@code opus:legacy_color}, that
 * consults a per-item colour table.
 */
public final class LegacyTints {

    private LegacyTints() {}

    /** The {@code layer}-th colour of the stack. */
    public interface ItemColor {
        int getColor(class_1799 stack, int layer);
    }

    /**
     * Read on every tint lookup, so an entry added later takes effect at the next lookup.
     */
    public static final Map<class_1792, ItemColor> BY_ITEM =
            new ConcurrentHashMap<>();

    /** Tint from the item's registered colour, or -1 when it has none. */
    public record Tint(int layer) implements class_10401 {
        /**
         * An absent layer field decodes as 0.
         */
        public static final MapCodec<Tint> CODEC =
                Codec.INT.optionalFieldOf("layer", 0).xmap(Tint::new, Tint::layer);

        @Override
        public int method_65389(class_1799 stack,
                                @Nullable class_638 level,
                                @Nullable class_1309 owner) {
            ItemColor c = BY_ITEM.get(stack.method_7909());
            // Returns -1 for unregistered items; otherwise the table's colour for this layer.
            return c == null ? -1 : c.getColor(stack, layer);
        }

        @Override
        public MapCodec<Tint> method_65387() { return CODEC; }
    }

    /** Registers the tint source type. */
    public static void register() {
        // Registers under opus:legacy_color, so model data can name this tint source.
        class_10402.field_55235.method_65325(class_2960.method_60655("opus", "legacy_color"), Tint.CODEC);
    }
}
