/*
 * Describes a coloured light particle as a record of its type, an int colour, a size and two
 * floats a and b. The nested Type builds two codecs: a map codec for parsed or saved data and a
 * stream codec for the network. Both rebuild values bound to that same Type instance, and the of()
 * helpers do the same in code.
 */
package dev.jonas.remains.opus.vfx;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Particle options for a patch of coloured light: its {@code colour}, its {@code size}, and two
 * extra parameters {@code a} and {@code b}. */
public record Glow(class_2396<Glow> type, int colour, float size, float a, float b) implements class_2394 {

    public static final class Type extends class_2396<Glow> {
        /**
         * The lambda captures this, so every decoded value points back to the Type that decoded
         * it. If a or b is absent, it reads as 0.
         */
        private final MapCodec<Glow> codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("colour").forGetter(Glow::colour),
                Codec.FLOAT.fieldOf("size").forGetter(Glow::size),
                Codec.FLOAT.optionalFieldOf("a", 0f).forGetter(Glow::a),
                Codec.FLOAT.optionalFieldOf("b", 0f).forGetter(Glow::b))
                .apply(instance, (colour, size, a, b) -> new Glow(this, colour, size, a, b)));
        /** Size and the extra parameters go over the wire as floats, not packed bytes. */
        private final class_9139<class_9129, Glow> stream = class_9139.method_56905(
                class_9135.field_49675, Glow::colour,
                class_9135.field_48552, Glow::size,
                class_9135.field_48552, Glow::a,
                class_9135.field_48552, Glow::b,
                (colour, size, a, b) -> new Glow(this, colour, size, a, b));

        public Type() {
            super(true);
        }

        @Override
        public MapCodec<Glow> method_29138() {
            return this.codec;
        }

        @Override
        public class_9139<? super class_9129, Glow> method_56179() {
            return this.stream;
        }

        /**
         * Shorthand that leaves a and b at 0, matching the codec's defaults for absent fields.
         */
        public Glow of(int colour, float size) {
            return new Glow(this, colour, size, 0f, 0f);
        }

        public Glow of(int colour, float size, float a, float b) {
            return new Glow(this, colour, size, a, b);
        }
    }

    /**
     * Returns the Type stored in the record, which the codecs and of() set to the Type that built
     * the value.
     */
    @Override
    public class_2396<Glow> method_10295() {
        return this.type;
    }
}
