package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.Ext;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusConfig;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1007;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_3879;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;
import net.minecraft.class_970;

/**
 * The player's armour layer with people's own fitted armour: pieces that
 * RaceArmour draws for the "human" race are skipped by the game's armour
 * rendering through {@code getArmorModelHook}.
 */
public class ManArmour
        extends class_970<class_742, class_591<class_742>, class_572<class_742>> {
    /**
     * Slots RaceArmour drew during the current render call; the hook leaves these to RaceArmour.
     */
    private EnumSet<class_1304> drawn = EnumSet.noneOf(class_1304.class);

    private ManArmour(class_1007 r, class_5617.class_5618 ctx, boolean slim) {
        // The slim flag picks the slim pair of inner and outer armour layers.
        super((class_3883) r,
              new class_572(ctx.method_32167(slim ? class_5602.field_27582 : class_5602.field_27579)),
              new class_572(ctx.method_32167(slim ? class_5602.field_27583 : class_5602.field_27580)),
              ctx.method_48481());
    }

    /**
     * Replaces the game's armour layer on the player renderer with this one, once.
     */
    static void install(class_1007 r, class_5617.class_5618 ctx, boolean slim) {
        try {
            // The layer list is private on the living entity renderer, so it is reached by
            // reflection.
            Field f = Ext.field(class_922.class, "layers");
            f.setAccessible(true);
            List<class_3887> layers = (List<class_3887>) f.get(r);
            for (int i = 0; i < layers.size(); i++) {
                // Already installed: calling again changes nothing.
                if (layers.get(i) instanceof ManArmour) return;
                // Exact class match, so a subclass of the game's layer, such as another mod's
                // layer, is left in place.
                if (layers.get(i).getClass() == class_970.class) {
                    layers.set(i, new ManArmour(r, ctx, slim));
                    return;
                }
            }
            Opus.LOG.info("The player's armour layer is not the game's own (another mod's?): "
                                  + "men keep the game's armour");
        }
        catch (ReflectiveOperationException | RuntimeException ex) {
            // On failure this only logs, and the player keeps the game's armour layer.
            Opus.LOG.warn("Could not put a man's own armour on the player renderer", ex);
        }
    }

    @Override
    public void method_17157(class_4587 pose, class_4597 buf, int light, class_742 p,
                             float walk, float walkAmount, float partialTicks, float age, float yaw, float pitch) {
        // A fresh set each call, so a slot drawn for one player is not skipped for the next.
        drawn = EnumSet.noneOf(class_1304.class);
        // With the option off the set stays empty and the game draws every piece.
        if (OpusConfig.PEOPLE_ARMOUR.get()) for (class_1304 slot : RaceArmour.WORN) {
            class_1799 stack = p.method_6118(slot);
            // Remember the slots whose fitted armour was drawn here.
            if (!stack.method_7960() &&
                    RaceArmour.render(pose, buf, light, (class_572<?>) method_17165(), "human", slot, stack))
                drawn.add(slot);
        }
        // The game draws the remaining pieces; drawn slots get an empty model from the hook.
        super.method_17157(pose, buf, light, p, walk, walkAmount, partialTicks, age, yaw, pitch);
    }

    protected class_3879 getArmorModelHook(class_742 p, class_1799 st, class_1304 slot, class_572<class_742> model) {
        // Returning the layer's own model leaves the game's drawing unchanged for that slot.
        return drawn.contains(slot) ? FittedArmor.NOTHING : model;
    }
}
