/*
 * Leaves a short-lived marker entity that copies another entity's position and yaw. It records
 * that entity's numeric id in synced data, where of() can read it. leave() builds the marker and
 * adds it to the level. The tick handler removes it on the server once its tick counter passes
 * LIFE.
 */
package dev.jonas.remains.opus.vfx;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.living.OpusEntities;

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

/** An afterimage left where an entity stood: for a few ticks it keeps that entity's position and
 * yaw, then it is removed. */
public class Echo extends class_1297 {
    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        return false;
    }



    /**
     * Holds the echoed entity's id; the default of -1 means no entity has been set.
     */
    private static final class_2940<Integer> OF = class_2945.method_12791(Echo.class, class_2943.field_13327);

    /** Ticks it lingers. */
    public static final int LIFE = 7;

    public Echo(class_1299<? extends Echo> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
    }

    public static void leave(class_3218 level, class_1297 who) {
        Echo e = new Echo(OpusEntities.ECHO.get(), level);
        // Pitch is set to 0 whatever the source entity's pitch is.
        e.method_5808(who.method_23317(), who.method_23318(), who.method_23321(), who.method_36454(), 0f);
        e.field_6011.method_12778(OF, who.method_5628());
        level.method_8649(e);
    }

    /** The id of the body being echoed, or -1. */
    public int of() {
        return field_6011.method_12789(OF);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(OF, -1);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Removal happens only when the level is not client-side, on the first tick the counter
        // exceeds LIFE, which is 8.
        if (!method_73183().method_8608() && field_6012 > LIFE) {
            method_31472();
        }
    }

    @Override
    public boolean method_5863() {
        return false;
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
