/*
 * an advancement criterion that is met when a player's Progress reaches a stat threshold or
 * contains a finished story; trigger hands each instance's met check to the base class along with
 * the player.
 */
package dev.jonas.remains.chronicle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public class ProgressTrigger extends SimpleCriterionTrigger<ProgressTrigger.Instance> {

  public record Instance(Optional<ContextAwarePredicate> player, String stat, int min)
      implements SimpleCriterionTrigger.SimpleInstance {
    public static final Codec<Instance> CODEC =
        RecordCodecBuilder.create(
            i ->
                i.group(
                        EntityPredicate.ADVANCEMENT_CODEC
                            .optionalFieldOf("player")
                            .forGetter(Instance::player),
                        Codec.STRING.fieldOf("stat").forGetter(Instance::stat),
                        Codec.INT.optionalFieldOf("min", 1).forGetter(Instance::min))
                    .apply(i, Instance::new));

    /**
     * a stat of the form story:<id> ignores min and checks the finished set, substring(6) dropping
     * the six-character prefix, so story:miner looks for miner; any other stat compares its value
     * to min, which defaults to 1.
     */
    boolean met(Progress p) {
      if (stat.startsWith("story:")) return p.finished.contains(stat.substring(6));
      return p.get(Progress.Stat.byKey(stat)) >= min;
    }
  }

  public Codec<Instance> codec() {
    return Instance.CODEC;
  }

  public void trigger(ServerPlayer player, Progress progress) {
    trigger(player, i -> i.met(progress));
  }
}
