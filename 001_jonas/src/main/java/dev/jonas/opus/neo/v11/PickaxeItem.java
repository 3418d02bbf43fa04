/*
 * Builds a pickaxe item from a Tier, using the tag class_3481.field_33715 and a disableBlocking
 * value of 0.0f. It also holds the attribute builder that AxeItem and SwordItem reuse.
 */
package dev.jonas.opus.neo.v11;

import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_3481;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

public class PickaxeItem extends class_1792 {
    public PickaxeItem(Tier tier, class_1792.class_1793 properties) {
        super(Tier.tool(tier, properties, class_3481.field_33715, 0.0f));
    }

    public static class_9285 createAttributes(Tier tier, float damage, float speed) {
        // Adds the tier's attack bonus first, so a damage of 1.0f with a bonus of 2.0f stores
        // 3.0f.
        return attributes(damage + tier.getAttackDamageBonus(), speed);
    }

    static class_9285 attributes(float damage, float speed) {
        // Adds two modifiers, damage then speed, both with operation field_6328 in slot group
        // field_49217; speed is passed through unchanged.
        return class_9285.method_57480()
                .method_57487(class_5134.field_23721, new class_1322(class_1792.field_8006, damage, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723, new class_1322(class_1792.field_8001, speed, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57486();
    }
}
