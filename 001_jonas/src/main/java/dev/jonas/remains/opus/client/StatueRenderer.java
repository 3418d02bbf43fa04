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

/** Draws the item offered at a dwarf statue, turned to the statue's facing and lit from the block above. */
public class StatueRenderer extends LegacyBER<DwarfWork.Statue.Offering> {

  public StatueRenderer(class_5614.class_5615 context) {}

  @Override
  public void render(DwarfWork.Statue.Offering be, float partial, class_4587 stack, class_4597 buffer, int light, int overlay) {
    // The world is needed below for the light lookup, so nothing is drawn without one.
    if (be.item.method_7960() || be.method_10997() == null) return;
    stack.method_22903();
    // Rotate about the block centre.
    stack.method_22904(0.5, 0, 0.5);
    // The facing's horizontal angle in degrees is subtracted from 180, so an angle of 90 gives a
    // 90-degree turn.
    stack.method_22907(class_7833.field_40716.rotationDegrees(180f - be.method_11010().method_11654(DwarfWork.Statue.field_11177).method_10144()));
    // Applied after the turn, so 1.1075 up and 5/16 back are relative to the statue's facing.
    stack.method_22904(0, 0.715 + 0.3925, -5f / 16f);
    // Scaling last keeps the offsets above in block units.
    stack.method_22905(0.45f, 0.45f, 0.45f);
    // Light is sampled at the block above the statue rather than using the passed-in value.
    var glow = class_761.method_23794(be.method_10997(), be.method_11016().method_10084());
    ItemDraw.renderStatic(be.item, class_811.field_4319, glow, class_4608.field_21444, stack, buffer, be.method_10997(), 0);
    stack.method_22909();
  }
}
