/*
 * Draws the current player four times in equal columns, each copy a further quarter turn about Y,
 * with a label above each column. It overwrites the player's stored body, head and look angles
 * with fixed values before drawing, then restores the saved values in a finally block. That way
 * the live player keeps its pose even if a draw throws. Nothing is drawn beyond the super call
 * when there is no player.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.Gui;
import dev.jonas.opus.neo.client.GuiFigure;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A turntable screen: the player from all four facings at once. */
public class Turntable extends class_437 {

    public Turntable() {
        super(class_2561.method_43470("turntable"));
    }

    public boolean method_25421() { return false; }

    public void method_25420(class_332 g, int mouseX, int mouseY, float partial) {
        g.method_25294(0, 0, field_22789, field_22790, 0xFF2A2E36);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        super.method_25394(g, mouseX, mouseY, partial);
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return;

        String[] names = {"front", "right", "back", "left"};
        int cell = field_22789 / 4;
        // The figure is bounded by the smaller of 38% of a column and 36% of field_22790; for 400
        // by 300 that is min(38, 108) = 38.
        float scale = Math.min(cell * 0.38f, field_22790 * 0.36f);
        // Saved before any change so the finally block can put them back.
        float body = p.field_6283, bodyO = p.field_6220, head = p.field_6241, headO = p.field_6259;
        float yRot = p.method_36454(), xRot = p.method_36455();
        try {
            p.field_6220 = p.field_6283 = p.field_6259 = p.field_6241 = 180f;
            p.method_36456(180f);
            p.method_36457(0f);
            for (int i = 0; i < 4; i++) {
                float x = cell * i + cell / 2f;
                float y = field_22790 * 0.86f;
                Quaternionf turn = new Quaternionf()
                        .rotateZ((float) Math.PI)
                        .rotateY((float) Math.toRadians(90 * i));
                GuiFigure.entity(g, x, y, scale, new Vector3f(0, 0, 0), turn, null, p);
                Gui.drawCenteredString(g, field_22793, names[i], (int) x, 8, 0xE0E0E0);
            }
        } finally {
            p.field_6283 = body;
            p.field_6220 = bodyO;
            p.field_6241 = head;
            p.field_6259 = headO;
            p.method_36456(yRot);
            p.method_36457(xRot);
        }
    }
}
