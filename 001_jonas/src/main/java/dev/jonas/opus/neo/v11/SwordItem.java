/*
 * Builds a sword item from a Tier through Tier.sword and reports which ItemAbility values it
 * supports.
 */
package dev.jonas.opus.neo.v11;

import dev.jonas.opus.neo.neoforge.common.ItemAbilities;
import dev.jonas.opus.neo.neoforge.common.ItemAbility;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_9285;

public class SwordItem extends class_1792 {
    public SwordItem(Tier tier, class_1792.class_1793 properties) {
        super(Tier.sword(tier, properties));
    }

    /** A sword's own abilities: it sweeps and digs. */
    public boolean canPerformAction(class_1799 stack, ItemAbility ability) {
        // Any other ability returns false, and a null ability throws NullPointerException because
        // equals is called on it.
        return ability.equals(ItemAbilities.SWORD_SWEEP) || ability.equals(ItemAbilities.SWORD_DIG);
    }

    public static class_9285 createAttributes(Tier tier, float damage, float speed) {
        // Adds the tier's attack bonus to damage, then reuses PickaxeItem's attribute builder.
        return PickaxeItem.attributes(damage + tier.getAttackDamageBonus(), speed);
    }
}
