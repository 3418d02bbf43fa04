/*
 * Holds one shape of a chosen kind and colour whose rotation and scale the server sets through
 * synced data and the client blends between ticks. spawn sets the kind, colour, life and position;
 * pose and to then re-aim or move it. Each client tick shifts the current rotation and scale into
 * rotO and scaleO before reading the synced values, so a renderer can blend from old to new; the
 * server only counts life down and removes the shape at zero.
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

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * One solid of the Mother's, posed by a synced rotation and scale that the client
 * blends tick to tick. Never saved.
 */
public class PowerShape extends class_1297 {
    public enum Kind { SHARD, FANG, FUNNEL, WHIRL, BEAM, BLOB, PANE }

    /**
     * The kind travels as its ordinal byte; the defaults are kind 0, white, unit scale and
     * identity rotation.
     */
    private static final class_2940<Byte> KIND = class_2945.method_12791(PowerShape.class, class_2943.field_13319);
    private static final class_2940<Integer> COLOUR = class_2945.method_12791(PowerShape.class, class_2943.field_13327);
    private static final class_2940<Vector3fc> SCALE = class_2945.method_12791(PowerShape.class, class_2943.field_42237);
    private static final class_2940<Quaternionfc> ROT = class_2945.method_12791(PowerShape.class, class_2943.field_42235);

    private int life = 100;
    /** The previous tick's attitude - the renderer blends from it to the new, so a
     *  fast orbit reads as rotation and not as replacement. */
    public final Quaternionf rotO = new Quaternionf(), rot = new Quaternionf();
    public final Vector3f scaleO = new Vector3f(), scale = new Vector3f();
    /**
     * False until the first client tick has read the synced pose.
     */
    private boolean seen;

    public PowerShape(class_1299<?> t, class_1937 l) {
        super(t, l);
        this.field_5960 = true;
    }

    public static PowerShape spawn(class_3218 l, Kind kind, class_243 at, int colour, int life) {
        PowerShape s = Abilities.POWER_SHAPE.get().method_5883(l, class_3730.field_16471);
        if (s == null) return null;
        s.field_6011.method_12778(KIND, (byte) kind.ordinal());
        s.field_6011.method_12778(COLOUR, colour);
        s.life = life;
        s.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
        l.method_8649(s);
        return s;
    }

    /**
     * Wraps the stored byte into range: a byte of 9 gives 9 % 7 = 2, which is FUNNEL.
     */
    public Kind kind() { return Kind.values()[this.field_6011.method_12789(KIND) % Kind.values().length]; }
    public int colour() { return this.field_6011.method_12789(COLOUR); }

    public PowerShape pose(Quaternionf r, Vector3f s) {
        // Copies r and s before syncing, so callers may keep changing their own objects
        // afterwards.
        this.field_6011.method_12778(ROT, new Quaternionf(r));
        this.field_6011.method_12778(SCALE, new Vector3f(s));
        return this;
    }

    /**
     * Moves without easing and resets yaw and pitch to 0.
     */
    public PowerShape to(class_243 at) { method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0); return this; }

    public void life(int ticks) { this.life = ticks; }

    @Override protected void method_5693(class_2945.class_9222 b) {
        b.method_56912(KIND, (byte) 0);
        b.method_56912(COLOUR, 0xFFFFFF);
        b.method_56912(SCALE, new Vector3f(1));
        b.method_56912(ROT, new Quaternionf());
    }

    @Override
    public void method_5773() {
        this.field_6014 = method_23317(); this.field_6036 = method_23318(); this.field_5969 = method_23321();
        super.method_5773();
        // Client side: the synced pose is read here, not on the server.
        if (method_73183().method_8608()) {
            rotO.set(rot); scaleO.set(scale);
            this.rot.set(this.field_6011.method_12789(ROT));
            this.scale.set(this.field_6011.method_12789(SCALE));
            // On the first tick the old values are made equal to the new, so the shape does not
            // blend in from identity rotation and unit scale.
            if (!seen) { rotO.set(rot); scaleO.set(scale); seen = true; }
            return;
        }
        // Server side, pre-decrement: a life of 1 is removed on the first tick.
        if (--life <= 0) method_31472();
    }

    @Override public boolean method_31746() { return false; }
    @Override protected void method_5749(class_11368 in) { load(Nbt.tag(in)); }
    @Override protected void method_5652(class_11372 out) { class_2487 t = new class_2487(); save(t); Nbt.put(out, t); }

    private void load(class_2487 tag) {
        
}
    private void save(class_2487 tag) {
        
}
    @Override public boolean method_64397(class_3218 level, class_1282 source, float amount) { return false; }
}
