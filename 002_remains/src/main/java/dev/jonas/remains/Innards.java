package dev.jonas.remains;

import java.util.Locale;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * What an entity is made of inside, which decides how it bursts when it dies. Classification is by
 * entity type tags — {@code remains:innards/ice}, {@code /fire}, {@code /chitin}, {@code /dust},
 * {@code /spirit} and {@code /plant} — with flesh as the default.
 */
public enum Innards {
    // Ordinals are sent to clients in Gore.Burst
    FLESH, ICE, FIRE, CHITIN, DUST, SPIRIT, PLANT;

    /** The entity type tag that classes an entity as this kind */
    public class_6862<class_1299<?>> tag() {
        // The path is the lower-case constant name, so renaming a constant changes which tag it
        // reads.
        return class_6862.method_40092(class_7924.field_41266,
                class_2960.method_60655("remains", "innards/" + name().toLowerCase(Locale.ROOT)));
    }

    /** The first kind whose tag the entity's type carries, flesh when none does */
    public static Innards of(final class_1309 entity) {
        // Declaration order decides ties: a type tagged both ice and fire is ICE. Reordering
        // constants also changes the ordinals sent in Gore.Burst.
        for (final var kind : values()) {
            // FLESH is skipped because it is the fallback and needs no tag.
            if (kind != FLESH && entity.method_5864().method_20210(kind.tag())) {
                return kind;
            }
        }
        return FLESH;
    }

    /** Whether this kind bleeds as well */
    public boolean wet() {
        // Flesh, chitin and plant bleed as well as bursting.
        return this == FLESH || this == CHITIN || this == PLANT;
    }

    /** A living body's bulk for sizing effects, from its hitbox */
    public static float body(final class_1309 entity) {
        return body(entity.method_17681(), entity.method_17682());
    }

    /** Bulk from hitbox width and height, clamped to 0.25 to 3.5 */
    public static float body(final float width, final float height) {
        // Example: width 0.6, height 1.8 gives sqrt(0.36 * 1.8 / 0.7) ≈ 0.96.
        return class_3532.method_15363((float) Math.sqrt(width * width * height / 0.7f), 0.25f, 3.5f);
    }
}
