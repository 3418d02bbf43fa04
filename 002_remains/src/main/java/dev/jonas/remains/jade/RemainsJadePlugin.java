/*
 * Adds a Jade tooltip to corpse blocks. Jade calls it on the client for the block the player looks
 * at. The corpse block entity supplies the name, mob kind and preserved flag. Cause of death and
 * decay stage come from the block state's CAUSE and STAGE properties, whose value names are
 * appended to translation keys. Lines are added in a fixed order: name, mob kind, cause, stage,
 * preserved.
 */
package dev.jonas.remains.jade;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;

import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** Jade tooltip for a corpse: its name, the mob kind if it is a mob, how it died, its decay stage and whether it is preserved. */
@WailaPlugin
public class RemainsJadePlugin implements IWailaPlugin {
    /**
     * Id that Jade uses for this provider; getUid returns it.
     */
    private static final class_2960 UID = class_2960.method_60655("remains", "corpse");

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Registered against CorpseBlock, so the provider only runs for blocks of that class.
        registration.registerBlockComponent(new IBlockComponentProvider() {
            @Override
            public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
                // Any other block entity, or none at all, adds no lines.
                if (!(accessor.getBlockEntity() instanceof CorpseBlockEntity be)) return;
                // The empty check keeps a blank line out of the tooltip when the name is flagged
                // as shown but unset.
                if (be.showName() && !be.name().isEmpty()) {
                    tooltip.add(class_2561.method_43470(be.name()).method_27692(class_124.field_1065));
                }
                if (be.isMob()) {
                    // The mob kind is looked up by its stored id; when no entity type matches, the
                    // Optional is empty and the line is skipped.
                    class_1299.method_5898(be.mobKind()).ifPresent(type ->
                            tooltip.add(type.method_5897().method_27661().method_27692(class_124.field_1068)));
                }
                class_2680 state = accessor.getBlockState();
                // The key ends in the property value's serialized name, so a cause named x gives
                // "gui.remains.cause.x"; the stage line below builds its key the same way.
                tooltip.add(class_2561.method_43471("gui.remains.cause." + state.method_11654(CorpseBlock.CAUSE).method_15434())
                        .method_27692(class_124.field_1080));
                tooltip.add(class_2561.method_43471("gui.remains.stage." + state.method_11654(CorpseBlock.STAGE).method_15434())
                        .method_27692(class_124.field_1063));
                // Only waxed corpses get the preserved line.
                if (be.waxed()) {
                    tooltip.add(class_2561.method_43471("gui.remains.preserved").method_27692(class_124.field_1054));
                }
            }

            @Override
            public class_2960 getUid() {
                return UID;
            }
        }, CorpseBlock.class);
    }
}
