/*
 * Describes a role as data: its faction, fighting style, job between fights, stats, clothing,
 * spells, and optional title, name and fallback role. CODEC decodes it, the two enums read from
 * and write to lowercase names, and outfit wraps the clothing lists into an Outfit.
 */
package dev.jonas.remains.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.outfit.Outfit;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * A role as data: its faction, fighting style, job, stats, clothing, spells
 * and optional title, name and fallback role.
 */
public record Role(
        Faction faction,
        Combat combat,
        Job job,
        float health, float speed, float damage,
        List<Outfit.Wearer> people,
        List<Outfit.Entry> entries,
        List<Spell> spells,
        Optional<String> title,
        Optional<String> name,
        boolean unique,
        Optional<ResourceLocation> fallback
) {

    /**
     * Only faction is required. A role given just a faction decodes as melee with no job, 20
     * health, 0.3 speed, 1 damage, empty lists and unique false. Out-of-range stats fail decoding,
     * so health 0 or speed 1.5 is rejected. Fields must stay in the record's constructor order,
     * because apply hands them to Role::new in that order.
     */
    public static final Codec<Role> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    Faction.CODEC.fieldOf("faction").forGetter(Role::faction),
                    Combat.CODEC.optionalFieldOf("combat", Combat.MELEE).forGetter(Role::combat),
                    Job.CODEC.optionalFieldOf("job", Job.NONE).forGetter(Role::job),
                    Codec.floatRange(1, 1024).optionalFieldOf("health", 20f).forGetter(Role::health),
                    Codec.floatRange(0.05f, 1f).optionalFieldOf("speed", 0.3f).forGetter(Role::speed),
                    Codec.floatRange(0, 40).optionalFieldOf("damage", 1f).forGetter(Role::damage),
                    Outfit.Wearer.CODEC.listOf().optionalFieldOf("people", List.of()).forGetter(Role::people),
                    Outfit.Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(Role::entries),
                    Spell.CODEC.listOf().optionalFieldOf("spells", List.of()).forGetter(Role::spells),
                    Codec.STRING.optionalFieldOf("title").forGetter(Role::title),
                    Codec.STRING.optionalFieldOf("name").forGetter(Role::name),
                    Codec.BOOL.optionalFieldOf("unique", false).forGetter(Role::unique),
                    ResourceLocation.CODEC.optionalFieldOf("fallback").forGetter(Role::fallback)
            ).apply(i, Role::new));

    /**
     * The codec matches each constant by its serialized name, so data must use the lowercase
     * strings given here.
     */
    public enum Combat implements StringRepresentable {
        MELEE("melee"), RANGED("ranged"), SPELL("spell"), NONE("none");
        public static final Codec<Combat> CODEC =
                StringRepresentable.fromEnum(Combat::values);
        private final String name;
        Combat(String n) { name = n; }
        @Override public String getSerializedName() { return name; }
    }

    /** What a role does between fights. */
    public enum Job implements StringRepresentable {
        /**
         * NONE is what CODEC supplies when a role leaves out "job".
         */
        NONE("none"), FARM("farm"), GUARD("guard"), WATCH("watch"), HERD("herd"),
        TRADE("trade"), CAMP("camp");
        public static final Codec<Job> CODEC =
                StringRepresentable.fromEnum(Job::values);
        private final String name;
        Job(String n) { name = n; }
        @Override public String getSerializedName() { return name; }
    }

    /** The role's clothing as an Outfit. */
    public Outfit outfit() {
        // Builds a new Outfit on each call from the role's own lists, with the third component
        // left empty.
        return new Outfit(people, entries, Optional.empty());
    }
}
