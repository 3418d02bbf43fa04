package dev.jonas.remains.opus.vfx;

import dev.jonas.opus.neo.Nbt;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

/** The visible body of a {@link Portal}: synced render state for the drawn frame and the sheet
 * inside it. It has no behaviour of its own — {@link Portal} owns it and sets its state. On the
 * server it removes itself after 2400 ticks. */
public class Doorway extends class_1297 {
    /**
     * Every hit is reported as not taken.
     */
    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        return false;
    }



    private static final class_2940<Float> DRAWN = class_2945.method_12791(Doorway.class, class_2943.field_13320);
    private static final class_2940<Float> SHEET = class_2945.method_12791(Doorway.class, class_2943.field_13320);
    private static final class_2940<Float> WIDTH = class_2945.method_12791(Doorway.class, class_2943.field_13320);
    private static final class_2940<Integer> COLOUR = class_2945.method_12791(Doorway.class, class_2943.field_13327);

    public Doorway(class_1299<? extends Doorway> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
    }

    /**
     * Portal calls this on every tick. Each value is written only when it differs, so unchanged
     * entries are left alone. The boxed getter result unboxes against the primitive, so these
     * compare values, not references.
     */
    void set(float drawn, float sheet, float width, int colour) {
        if (field_6011.method_12789(DRAWN) != drawn) {
            field_6011.method_12778(DRAWN, drawn);
        }
        if (field_6011.method_12789(SHEET) != sheet) {
            field_6011.method_12778(SHEET, sheet);
        }
        if (field_6011.method_12789(WIDTH) != width) {
            field_6011.method_12778(WIDTH, width);
        }
        if (field_6011.method_12789(COLOUR) != colour) {
            field_6011.method_12778(COLOUR, colour);
        }
    }

    /** How much of the outline is drawn in, 0..1. */
    public float drawn() {
        return field_6011.method_12789(DRAWN);
    }

    /** How much of the dark sheet inside has formed, 0..1. */
    public float sheet() {
        return field_6011.method_12789(SHEET);
    }

    /** How wide the door currently is, relative to its full width. */
    public float width() {
        return field_6011.method_12789(WIDTH);
    }

    public int colour() {
        return field_6011.method_12789(COLOUR);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(DRAWN, 0f);
        builder.method_56912(SHEET, 0f);
        // Full width and white until Portal sets real state.
        builder.method_56912(WIDTH, 1f);
        builder.method_56912(COLOUR, 0xFFFFFF);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Removal is server-side only. 2400 ticks outlasts a Portal's self-closing life of 60 + 16
        // + 1200 + 14 = 1290 ticks, so this catches a body that no Portal is ticking any more.
        if (!method_73183().method_8608() && field_6012 > 2400) {
            method_31472();
        }
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5640(double distanceSq) {
        // Drawn only within 96 blocks; the squared distance is compared with 96² so no square root
        // is needed.
        return distanceSq < 96.0 * 96.0;
    }

    

    @Override
    protected void method_5749(class_11368 input) {
        loadFrom(Nbt.tag(input));
    }

    private void loadFrom(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_11372 output) {
        class_2487 tag = new class_2487();
        saveTo(tag);
        Nbt.put(output, tag);
    }

    private void saveTo(class_2487 tag) {
    }
}
