/*
 * Identifies a person by race and variant index and keeps that index within the race's count.
 * Provides save and network codecs, random creation, and stepping through every variant of every
 * race in enum order.
 */
package dev.jonas.remains;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;

public record Person(Race race, int variant) {

    public static final Person DEFAULT = new Person(Race.HUMAN, 0);

    public static final Codec<Person> CODEC = RecordCodecBuilder.create(i -> i.group(
            Race.CODEC.optionalFieldOf("race", Race.HUMAN).forGetter(Person::race),
            Codec.INT.optionalFieldOf("variant", 0).forGetter(Person::variant)
    ).apply(i, Person::new));

    public static final StreamCodec<ByteBuf, Person> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, p -> p.race().ordinal(),
            ByteBufCodecs.VAR_INT, Person::variant,
            (r, v) -> new Person(Race.byId(r), v)
    );

    public Person {
        // floorMod keeps the index in 0 to variants minus 1 for any input. For example, ELF with 9
        // becomes 1, and ELF with -1 becomes 7.
        variant = Math.floorMod(variant, race.variants());
    }

    public static Person random(Race race, RandomSource rnd) {
        return new Person(race, rnd.nextInt(race.variants()));
    }

    /** Walks the whole roster, race by race. */
    public Person step(int by) {
        // Overflow carries into the following races and underflow into earlier ones, wrapping
        // around the roster. HUMAN 10 stepped by 5 gives 15; 15 minus 12 is ELF 3. HUMAN 0 stepped
        // by -1 moves to VOIDBORN as variant 3.
        int v = variant + by;
        Race r = race;
        while (v >= r.variants()) {
            v -= r.variants();
            r = Race.byId(r.ordinal() + 1);
        }
        while (v < 0) {
            r = Race.byId(r.ordinal() - 1);
            v += r.variants();
        }
        return new Person(r, v);
    }

    /** Translation key for this race and variant. */
    public String langKey() {
        return "person.remains." + race.getSerializedName() + "." + variant;
    }
}
