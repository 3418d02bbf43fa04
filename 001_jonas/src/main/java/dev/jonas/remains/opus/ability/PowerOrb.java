/*
 * Spawns a glowing point with a synced colour and size, counts its life down on the server and
 * removes itself at zero. spawn writes the synced values, life and position before adding it to
 * the level, so they go out with the entity; the colour and size getters and the size setter all
 * read or write the synced data.
 */
package dev.jonas.remains.opus.ability;

import dev.jonas.opus.neo.Nbt;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

/**
 * A point of magic light with a synced colour and size. It lives for a set number
 * of ticks, takes no damage, and saves nothing.
 */
public class PowerOrb extends class_1297 {
    /**
     * Synced to clients; the defaults, white and 0.3, are set where the data is defined.
     */
    private static final class_2940<Integer> COLOUR = class_2945.method_12791(PowerOrb.class, class_2943.field_13327);
    private static final class_2940<Float> SIZE = class_2945.method_12791(PowerOrb.class, class_2943.field_13320);

    /**
     * Ticks left on the server; spawn overrides this default of 100.
     */
    private int life = 100;

    public PowerOrb(class_1299<?> t, class_1937 l) {
        super(t, l);
        this.field_5960 = true;
    }

    public static PowerOrb spawn(class_3218 l, class_243 at, int colour, float size, int life) {
        PowerOrb o = Abilities.POWER_ORB.get().method_5883(l, class_3730.field_16471);
        if (o == null) return null;
        o.field_6011.method_12778(COLOUR, colour);
        o.field_6011.method_12778(SIZE, size);
        o.life = life;
        o.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
        l.method_8649(o);
        return o;
    }

    public int colour() { return this.field_6011.method_12789(COLOUR); }
    public float size() { return this.field_6011.method_12789(SIZE); }

    public void size(float s) { this.field_6011.method_12778(SIZE, s); }

    @Override protected void method_5693(class_2945.class_9222 b) { b.method_56912(COLOUR, 0xFFFFFF); b.method_56912(SIZE, 0.3F); }

    @Override
    public void method_5773() {
        // Copies the current coordinates into the previous-position fields before the base tick
        // runs.
        this.field_6014 = method_23317(); this.field_6036 = method_23318(); this.field_5969 = method_23321();
        super.method_5773();
        // Only the server counts life down.
        if (method_73183().method_8608()) return;
        // Pre-decrement: a life of 1 is removed on the first server tick, and a life of 0 or less
        // is removed on that same first tick.
        if (--life <= 0) method_31472();
    }

    @Override public boolean method_31746() { return false; }
    @Override protected void method_5749(class_11368 in) { load(Nbt.tag(in)); }
    @Override protected void method_5652(class_11372 out) { class_2487 t = new class_2487(); save(t); Nbt.put(out, t); }

    private void load(class_2487 tag) {
        
}
    private void save(class_2487 tag) {
        
}
    /**
     * Refuses all damage.
     */
    @Override public boolean method_64397(class_3218 level, class_1282 source, float amount) { return false; }
}
