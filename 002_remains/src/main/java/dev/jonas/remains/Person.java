package dev.jonas.remains;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_5819;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** What a corpse is: a race plus a variant within it. */
public record Person(Race race, int variant) {
    public static final Person DEFAULT = new Person(Race.HUMAN, 0);

    /** The persistent form: race name and variant, each optional. */
    public static final Codec<Person> CODEC = RecordCodecBuilder.create(i -> i.group(
            Race.CODEC.optionalFieldOf("race", Race.HUMAN).forGetter(Person::race),
            Codec.INT.optionalFieldOf("variant", 0).forGetter(Person::variant))
        .apply(i, Person::new));

    /**
     * Race travels as its ordinal and is rebuilt through byId, so both sides need the same Race
     * order; an out-of-range ordinal wraps rather than failing.
     */
    public static final class_9139<ByteBuf, Person> STREAM_CODEC = class_9139.method_56435(
        class_9135.field_48550, p -> p.race().ordinal(),
        class_9135.field_48550, Person::variant,
        (r, v) -> new Person(Race.byId(r), v));

    /**
     * e.g. a HUMAN with variant -1 becomes 11, and 13 becomes 1; values from either codec pass
     * through here as well.
     */
    public Person {
        // Wrap out-of-range variants into the race's range.
        variant = Math.floorMod(variant, race.variants());
    }

    public static Person random(Race race, class_5819 rnd) {
        return new Person(race, rnd.method_43048(race.variants()));
    }

    /** Steps through the variants within the race, then on to the
     *  neighbouring race, wrapping both ways. */
    public Person step(int by) {
        // e.g. HUMAN 11 step(1) gives ELF 0, and HUMAN 0 step(-1) wraps back to DWARF 4; the loops
        // also handle steps that pass more than one race.
        int v = variant + by;
        Race r = race;
        while (v >= r.variants()) { v -= r.variants(); r = Race.byId(r.ordinal() + 1); }
        while (v < 0) { r = Race.byId(r.ordinal() - 1); v += r.variants(); }
        return new Person(r, v);
    }

    public String langKey() {
        return "person.remains." + race.method_15434() + "." + variant;
    }
}
