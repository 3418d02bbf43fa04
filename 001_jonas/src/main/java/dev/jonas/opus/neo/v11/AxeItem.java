/*
 * Builds an axe item from a Tier, using the tag class_3481.field_33713 and a disableBlocking value
 * of 5.0f. Its method_7884 calls are forwarded to one shared class_1743.
 */
package dev.jonas.opus.neo.v11;

import net.minecraft.class_1269;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9285;
import net.minecraft.class_9886;

public class AxeItem extends class_1792 {
    private static class_1743 logic;

    public AxeItem(Tier tier, class_1792.class_1793 properties) {
        super(Tier.tool(tier, properties, class_3481.field_33713, 5.0f));
    }

    // Block interaction is delegated to a lazily built vanilla axe.
    @Override
    public class_1269 method_7884(class_1838 ctx) {
        // The class_1743 is static, so every AxeItem shares it, and it is created on the first
        // call. It always uses class_9886.field_52587, the material that Tiers.IRON wraps,
        // whatever this item's tier is, and its properties get the key opus:axe_logic through
        // method_63686.
        if (logic == null) logic = new class_1743(class_9886.field_52587, 0.0f, 0.0f, new class_1792.class_1793()
                .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("opus", "axe_logic"))));

        return logic.method_7884(ctx);
    }

    public static class_9285 createAttributes(Tier tier, float damage, float speed) {
        return PickaxeItem.attributes(damage + tier.getAttackDamageBonus(), speed);
    }
}
