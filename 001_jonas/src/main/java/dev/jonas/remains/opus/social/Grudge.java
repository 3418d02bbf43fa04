package dev.jonas.remains.opus.social;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.opus.living.Faction;

import net.minecraft.class_2960;

/**
 * A standing feud of a faction against one specific mob, provided by the mod named in
 * {@code mod}. Data-driven, loaded from {@code remains/grudges}.
 */
public record Grudge(Faction faction, String mod, class_2960 entity, boolean unique) {
    /**
     * The unique field defaults to true when it is absent. The entity is the registry id of the
     * mob type that matches compares against.
     */
    public static final Codec<Grudge> CODEC = RecordCodecBuilder.create(i -> i.group(
            Faction.CODEC.fieldOf("faction").forGetter(Grudge::faction),
            Codec.STRING.fieldOf("mod").forGetter(Grudge::mod),
            class_2960.field_25139.fieldOf("entity").forGetter(Grudge::entity),
            Codec.BOOL.optionalFieldOf("unique", true).forGetter(Grudge::unique)
    ).apply(i, Grudge::new));
}
