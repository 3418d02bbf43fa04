/*
 * Particle options carrying a colour, a size and two extra floats a and b. Type builds its map
 * codec and stream codec as instance fields whose constructors capture that same Type, so every
 * decoded option points back at the type that decoded it. The map codec treats a and b as optional
 * with a default of 0, while the stream codec always sends all four values in the order colour,
 * size, a, b. The of helpers build options bound to the type without going through a codec.
 */
package dev.jonas.remains.vfx;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Options for a glowing particle: its colour, size and two extra values
 * {@code a} and {@code b}, which default to zero.
 */
public record Glow(ParticleType<Glow> type, int colour, float size, float a, float b) implements ParticleOptions {

    @Override public ParticleType<Glow> getType() { return type; }

    public static final class Type extends ParticleType<Glow> {
        /**
         * The lambda captures this, so each Type instance yields options bound to itself rather
         * than to some shared type.
         */
        private final MapCodec<Glow> codec = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("colour").forGetter(Glow::colour),
                Codec.FLOAT.fieldOf("size").forGetter(Glow::size),
                Codec.FLOAT.optionalFieldOf("a", 0f).forGetter(Glow::a),
                Codec.FLOAT.optionalFieldOf("b", 0f).forGetter(Glow::b)
        ).apply(i, (c, s, x, y) -> new Glow(this, c, s, x, y)));
        /**
         * The order of fields here is the wire order; encoder and decoder share this one
         * definition.
         */
        private final StreamCodec<RegistryFriendlyByteBuf, Glow> stream = StreamCodec.composite(
                ByteBufCodecs.INT, Glow::colour,
                ByteBufCodecs.FLOAT, Glow::size,
                ByteBufCodecs.FLOAT, Glow::a,
                ByteBufCodecs.FLOAT, Glow::b,
                (c, s, x, y) -> new Glow(this, c, s, x, y)
        );

        /** Overrides the particle limiter. */
        public Type() { super(true); }

        @Override public MapCodec<Glow> codec() { return codec; }
        @Override public StreamCodec<? super RegistryFriendlyByteBuf, Glow> streamCodec() { return stream; }

        /**
         * Same as the four-argument form with a and b at 0, matching the map codec's defaults.
         */
        public Glow of(int colour, float size) { return new Glow(this, colour, size, 0f, 0f); }
        public Glow of(int colour, float size, float a, float b) { return new Glow(this, colour, size, a, b); }
    }
}
