/*
 * Lists six tool tiers, each wrapping one class_9886 and reading every Tier accessor straight from
 * that object's components. Adding a tier therefore only needs a new constant with its class_9886.
 */
package dev.jonas.opus.neo.v11;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_6862;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_9886;

public enum Tiers implements Tier {
    WOOD(class_9886.field_52585),
    STONE(class_9886.field_52586),
    IRON(class_9886.field_52587),
    DIAMOND(class_9886.field_52588),
    GOLD(class_9886.field_52589),
    NETHERITE(class_9886.field_52590);

    public final class_9886 material;

    Tiers(class_9886 material) {
        this.material = material;
    }

    @Override
    public float getSpeed() {
        return material.comp_2932();
    }

    @Override
    public int getUses() {
        return material.comp_2931();
    }

    @Override
    public float getAttackDamageBonus() {
        return material.comp_2933();
    }

    @Override
    public int getEnchantmentValue() {
        return material.comp_2934();
    }

    @Override
    public class_6862<class_2248> getIncorrectBlocksForDrops() {
        return material.comp_2930();
    }

    @Override
    public class_6885<class_1792> repairItems() {
        // Resolves the comp_2935() tag through class_7923.field_41178, although Tier.common skips
        // this for Tiers and passes the tag directly.
        return class_7923.field_41178.method_46735(material.comp_2935());
    }
}
