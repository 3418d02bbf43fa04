/*
 * Draws a pedestal's stored item above the block, bobbing and turning with time from the level
 * plus the partial tick. Nothing is drawn when the item is empty or the block entity has no level.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.ItemDraw;
import dev.jonas.opus.neo.client.LegacyBER;
import dev.jonas.remains.opus.works.DwarfWork;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_811;

/** Draws a pedestal's item floating and turning above it. */
public class PedestalRenderer extends LegacyBER<DwarfWork.Pedestal.Shown> {
    /**
     * The context is not used, and the renderer holds no state.
     */
    public PedestalRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void render(DwarfWork.Pedestal.Shown be, float pt, class_4587 ps, class_4597 buf, int light, int overlay) {
        if (be.item.method_7960() || be.method_10997() == null) return;
        // The partial tick is added so the motion stays smooth between ticks: the bob repeats
        // every 32π (about 100) units of t and the spin turns 1.5 degrees per unit.
        float t = be.method_10997().method_75260() + pt;
        ps.method_22903();
        // Centres on the block and lifts to 1.2, swinging 0.04 above and below that height.
        ps.method_22904(0.5, 1.2 + Math.sin(t / 16.0) * 0.04, 0.5);
        ps.method_22907(class_7833.field_40716.rotationDegrees(t * 1.5f));
        ps.method_22905(0.6f, 0.6f, 0.6f);
        // Light sampled from the block above the pedestal.
        int lit = class_761.method_23794(be.method_10997(),
                be.method_11016().method_10084());
        ItemDraw.renderStatic(be.item, class_811.field_4319, lit, class_4608.field_21444, ps, buf,
                be.method_10997(), 0);
        ps.method_22909();
    }
}
