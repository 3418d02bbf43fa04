/*
 * Tool tier backed by a record: each overridden method returns the record component of the
 * matching name, except the one returning a fixed number and the one reading the repair supplier.
 */
package dev.jonas.opus.v21;

import java.util.function.Supplier;

import net.minecraft.class_1832;
import net.minecraft.class_1856;
import net.minecraft.class_2248;
import net.minecraft.class_6862;

/**
 * Record-backed tool tier. The level is constant.
 */
public record SimpleTier(class_6862<class_2248> incorrect, int getUses, float getSpeed, float getAttackDamageBonus, int getEnchantmentValue,
						 Supplier<class_1856> repair) implements class_1832 {
	@Override
	public int method_8024() {
		// Fixed at 2 for every instance; the record has no component for it.
		return 2;
	}

	@Override
	public class_1856 method_8023() {
		// The supplier is invoked on every call and its result is not cached here.
		return repair.get();
	}

	@Override
	public int method_8025() {
		return getUses;
	}

	@Override
	public float method_8027() {
		return getSpeed;
	}

	@Override
	public float method_8028() {
		return getAttackDamageBonus;
	}

	@Override
	public int method_8026() {
		return getEnchantmentValue;
	}
}
