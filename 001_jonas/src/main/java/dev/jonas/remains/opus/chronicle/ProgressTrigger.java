/*
 * Defines a criterion met once a named Progress stat reaches an inclusive minimum. The trigger
 * method passes the player's current Progress to every listening instance, and only the instances
 * whose met check passes fire.
 */
package dev.jonas.remains.opus.chronicle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_2048;
import net.minecraft.class_3222;
import net.minecraft.class_4558;
import net.minecraft.class_5258;

/**
 * Criterion met once a named progress stat reaches its minimum.
 */
public class ProgressTrigger extends class_4558<ProgressTrigger.Instance> {
	@Override
	public Codec<Instance> method_54937() { return Instance.CODEC; }

	public record Instance(Optional<class_5258> player, String stat, int min) implements class_4558.class_8788 {
		public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
				class_2048.field_47250.optionalFieldOf("player").forGetter(Instance::comp_2029),
				Codec.STRING.fieldOf("stat").forGetter(Instance::stat),
				Codec.INT.optionalFieldOf("min", 1).forGetter(Instance::min)
		).apply(i, Instance::new));

		/** True when the named stat has reached the minimum. */
		boolean met(Progress p) { return p.get(Progress.Stat.byKey(stat)) >= min; }

		@Override public Optional<class_5258> comp_2029() { return player; }
	}

	public void trigger(class_3222 player, Progress progress) {
		// This is evaluated against the progress given here, so callers should pass the values as
		// they are after the update.
		method_22510(player, inst -> inst.met(progress));
	}
}
