/*
 * Describes a tool tier through six accessors and turns one into item properties. Both sword and
 * tool start from common, which sets uses and enchantment value and chooses how repair is set.
 * Each then attaches a class_9424 rule list under field_50077 and a class_10590 under field_55878.
 * AxeItem, PickaxeItem and SwordItem call these builders from their constructors.
 */
package dev.jonas.opus.neo.v11;

import java.util.List;

import net.minecraft.class_10590;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_3481;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_9424;
import net.minecraft.class_9890;

public interface Tier {
    int getUses();

    float getSpeed();

    float getAttackDamageBonus();

    int getEnchantmentValue();

    class_6862<class_2248> getIncorrectBlocksForDrops();

    class_6885<class_1792> repairItems();

    static class_1792.class_1793 sword(Tier tier, class_1792.class_1793 properties) {
        // Sword rules ignore the tier's speed: the single block class_2246.field_10343 gets 15.0f
        // and the field_44469 tag gets 1.5f. The rule list is followed by 1.0f, 2 and false, and
        // class_10590 gets 1.
        return common(tier, properties)
                .method_57349(class_9334.field_50077, new class_9424(
                        List.of(
                                class_9424.class_9425.method_58431(
                                        class_6885.method_40246(new class_6880[]{class_2246.field_10343.method_40142()}),
                                        15.0f
                                ),
                                class_9424.class_9425.method_58434(
                                        class_7923.method_62715((class_2378) class_7923.field_41175).method_46735(class_3481.field_44469),
                                        1.5f
                                )
                        ),
                        1.0f,
                        2,
                        false
                )).method_57349(class_9334.field_55878, new class_10590(1));
    }

    static class_1792.class_1793 tool(Tier tier, class_1792.class_1793 properties, class_6862<class_2248> mines, float disableBlocking) {
        // Tool rules come from the tier. The first rule covers getIncorrectBlocksForDrops() with
        // no speed, and the second gives the mines tag the tier's getSpeed(). class_10590 gets 2
        // and the caller's disableBlocking.
        return common(tier, properties)
                .method_57349(class_9334.field_50077, new class_9424(
                        List.of(
                                class_9424.class_9425.method_58427(
                                        class_7923.method_62715((class_2378) class_7923.field_41175).method_46735(tier.getIncorrectBlocksForDrops())
                                ),
                                class_9424.class_9425.method_58431(
                                        class_7923.method_62715((class_2378) class_7923.field_41175).method_46735(mines),
                                        tier.getSpeed()
                                )
                        ),
                        1.0f,
                        1,
                        true
                )).method_57349(class_9334.field_55878, new class_10590(2, disableBlocking));
    }

    private static class_1792.class_1793 common(Tier tier, class_1792.class_1793 properties) {
        // These calls are made for their effect on properties; their result is discarded, and
        // properties itself is returned below.
        properties.method_7895(tier.getUses()).method_61649(tier.getEnchantmentValue());

        // A Tiers value sets repair from its material's comp_2935() tag through method_61647 and
        // never calls repairItems(); any other Tier gets a class_9890 built from repairItems().
        if (tier instanceof Tiers tiers) {
            return properties.method_61647(tiers.material.comp_2935());
        } else {
            return properties.method_57349(class_9334.field_53696, new class_9890(tier.repairItems()));
        }
    }
}
