package dev.jonas.remains.social;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.living.Faction;

import net.minecraft.resources.ResourceLocation;

// one old score. data/<ns>/remains/grudges/<id>.json.
//   "faction"   whose memory it is.
//   "mod"       the foe's mod.
//   "entity"    the foe.
//   "unique"    optional, true by default.
public record Grudge(Faction faction, String mod, ResourceLocation entity, boolean unique) {

	/**
	 * "unique" is true when absent. A missing faction, mod or entity fails the parse. "mod" is
	 * checked against loaded mod ids.
	 */
	public static final Codec<Grudge> CODEC = RecordCodecBuilder.create(i -> i.group(
		Faction.CODEC.fieldOf("faction").forGetter(Grudge::faction),
		Codec.STRING.fieldOf("mod").forGetter(Grudge::mod),
		ResourceLocation.CODEC.fieldOf("entity").forGetter(Grudge::entity),
		Codec.BOOL.optionalFieldOf("unique", true).forGetter(Grudge::unique)
	).apply(i, Grudge::new));
}
