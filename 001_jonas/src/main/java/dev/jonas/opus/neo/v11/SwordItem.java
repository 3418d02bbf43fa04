package dev.jonas.opus.neo.v11;

import net.minecraft.class_1792;
import net.minecraft.class_9285;

public class SwordItem extends class_1792 {
    public SwordItem(Tier tier, class_1792.class_1793 properties) {
        // Uses Tier.sword, whose rules do not depend on the tier's mined-block tags.
        super(Tier.sword(tier, properties));
    }

    public static class_9285 createAttributes(Tier tier, float damage, float speed) {
        // Same modifier layout as the tool classes, with the tier's attack bonus added to damage.
        return PickaxeItem.attributes(damage + tier.getAttackDamageBonus(), speed);
    }
}
