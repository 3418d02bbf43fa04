/*
 * Describes one kind of living entity as a record decoded from data by CODEC: its faction, combat
 * style, job, base stats, outfit lists, spells, and optional title, name, uniqueness flag and
 * fallback id. Only faction must be present in the data. Every other field takes the default
 * written in the codec when it is absent. outfit() turns the people and entries lists into an
 * Outfit, and the two nested enums give combat and job their lower-case string forms.
 */
package dev.jonas.remains.opus.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.outfit.Outfit;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3542;

public record Role(
        Faction faction,
        Combat combat,
        Job job,
        float health,
        float speed,
        float damage,
        List<Outfit.Wearer> people,
        List<Outfit.Entry> entries,
        List<Spell> spells,
        Optional<String> title,
        Optional<String> name,
        boolean unique,
        Optional<class_2960> fallback
) {
    /**
     * The group order must match the record's parameter order for Role::new. For example, a file
     * with only a faction decodes to MELEE, NONE, health 20, speed 0.3, damage 1, empty lists, no
     * title, name or fallback, and unique false. A health of 0, a speed of 2 or a damage of 50
     * falls outside its floatRange and is reported as a parse error rather than clamped.
     */
    public static final Codec<Role> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Faction.CODEC.fieldOf("faction").forGetter(Role::faction),
            Combat.CODEC.optionalFieldOf("combat", Combat.MELEE).forGetter(Role::combat),
            Job.CODEC.optionalFieldOf("job", Job.NONE).forGetter(Role::job),
            Codec.floatRange(1F, 1024F).optionalFieldOf("health", 20F).forGetter(Role::health),
            Codec.floatRange(0.05F, 1F).optionalFieldOf("speed", 0.3F).forGetter(Role::speed),
            Codec.floatRange(0F, 40F).optionalFieldOf("damage", 1F).forGetter(Role::damage),

            Outfit.Wearer.CODEC.listOf().optionalFieldOf("people", List.of()).forGetter(Role::people),
            Outfit.Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(Role::entries),

            Spell.CODEC.listOf().optionalFieldOf("spells", List.of()).forGetter(Role::spells),

            Codec.STRING.optionalFieldOf("title").forGetter(Role::title),
            Codec.STRING.optionalFieldOf("name").forGetter(Role::name),
            Codec.BOOL.optionalFieldOf("unique", false).forGetter(Role::unique),
            class_2960.field_25139.optionalFieldOf("fallback").forGetter(Role::fallback)
    ).apply(instance, Role::new));

    /**
     * Builds a new Outfit on every call from people and entries, with Optional.empty() as its
     * third argument. Nothing is cached.
     */
    public Outfit outfit() {
        return new Outfit(people, entries, Optional.empty());
    }

    public enum Combat implements class_3542 {
        MELEE("melee"), RANGED("ranged"), SPELL("spell"), NONE("none");

        /**
         * Built from values(), so any constant added here is decodable without further changes.
         */
        public static final Codec<Combat> CODEC = class_3542.method_28140(Combat::values);

        private final String name;

        Combat(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    public enum Job implements class_3542 {
        NONE("none"), FARM("farm"), GUARD("guard"), WATCH("watch"), HERD("herd"), TRADE("trade"), CAMP("camp");

        /**
         * As with Combat, every constant in values() is covered.
         */
        public static final Codec<Job> CODEC = class_3542.method_28140(Job::values);

        private final String name;

        Job(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }
}
