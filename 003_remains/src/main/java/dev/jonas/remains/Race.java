/*
 * Lists the races with a variant count, three size factors and a per-variant female mask. The
 * constant order is the order Person.step walks, and each constant's ordinal is what Person's
 * network codec sends.
 */
package dev.jonas.remains;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum Race implements StringRepresentable {

    //                    name        vars width height depth  women-bitmask
    HUMAN            ("human",      12,  1.00f, 1.00f, 1.00f,  0b100110010000),
    /**
     * In each mask, bit n marks variant n as female. For ELF, female(3) shifts 0b11011000 right by
     * 3 to 0b11011, whose low bit is 1.
     */
    ELF              ("elf",         8,  0.95f, 1.05f, 0.95f,  0b11011000),
    ORC              ("orc",         8,  1.12f, 1.08f, 1.14f,  0b00010000),
    ASHEN            ("ashen",       4,  1.06f, 1.04f, 1.06f,  0b1010),
    VOIDBORN         ("voidborn",    4,  0.90f, 1.15f, 0.90f,  0b1010),
    ;

    public static final Codec<Race> CODEC = StringRepresentable.fromEnum(Race::values);

    private final String name;
    private final int variants;
    private final float width, height, depth;
    /** Bit n is set when variant n is female. */
    private final int women;

    Race(String name, int variants, float width, float height, float depth, int women) {
        this.name = name;
        this.variants = variants;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.women = women;
    }

    public int variants() { return variants; }
    public float width() { return width; }
    public float height() { return height; }
    public float depth() { return depth; }

    /** Whether the given variant is female. */
    public boolean female(int variant) { return (women >> variant & 1) != 0; }

    /** True for elves and voidborn. */
    public boolean slim() { return this == ELF || this == VOIDBORN; }

    @Override
    public String getSerializedName() { return name; }

    /**
     * Unknown or null names fall back to HUMAN rather than failing.
     */
    public static Race byName(String s) {
        for (var r : values()) if (r.name.equals(s)) return r;
        return HUMAN;
    }

    public static Race byId(int id) {
        var all = values();
        // floorMod wraps any id into range, so byId(5) is HUMAN and byId(-1) is VOIDBORN.
        return all[Math.floorMod(id, all.length)];
    }
}
