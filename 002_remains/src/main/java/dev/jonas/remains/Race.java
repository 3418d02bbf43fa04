package dev.jonas.remains;

import com.mojang.serialization.Codec;

import java.util.Arrays;

import net.minecraft.class_3542;

/** The peoples a corpse may belong to: how many variants each has, its body
 *  scale, and which variants are female. */
public enum Race implements class_3542 {
    /**
     * Ordinals are data: Person.STREAM_CODEC sends them, and byId and Person.step walk them, so
     * reordering or inserting races changes those results.
     */
    HUMAN("human", 12, 1.0f, 1.0f, 1.0f, 2448),
    ELF("elf", 8, 0.95f, 1.05f, 0.95f, 0b000011011000),
    ORC("orc", 8, 1.12f, 1.08f, 1.14f, 0b000000010000),
    ASHEN("ashen", 4, 1.06f, 1.04f, 1.06f, 0b001010),
    VOIDBORN("voidborn", 4, 0.90f, 1.15f, 0.90f, 0b001010),
    DWARF("dwarf", 5, 1.1f, 0.85f, 1.1f, 0);

	/**
	 * Serialized by name, so renaming a race breaks saved data while reordering does not.
	 */
	public static final Codec<Race> CODEC = class_3542.method_28140(Race::values);
	private final String name;
	private final int variants;
	private final float width;
	private final float height;
	private final float depth;
	/** One bit per variant: set means the variant is female. */
	private final int women;

	public static final boolean DWARVES = true;

	Race(String name, int variants, float width, float height, float depth, int women) {
		this.women = women;
		this.name = name;
		this.variants = variants;
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	public int variants() {
		return variants;
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	public float depth() {
		return depth;
	}

	/**
	 * Reads bit number variant of women: HUMAN's 2448 is 0b100110010000, so variants 4, 7, 8 and
	 * 11 are female, and DWARF's 0 makes every variant male.
	 */
	public boolean female(int variant) {
		return (women >> variant & 1) != 0;
	}

	/** Whether this race uses the slim build. */
	public boolean slim() {
		return this == ELF || this == VOIDBORN;
	}

	@Override
	public String method_15434() {
		return name;
	}

	/**
	 * Every race but HUMAN needs a living world; DWARVES then gates dwarves alone.
	 */
	public boolean isPresent() {
		if (this != HUMAN) {
            if (!RemainsHooks.living()) {
                return false;
            }
        }
		if (this == DWARF && !DWARVES) {
            return false;
        }
		return true;
	}

    /** The races present in this world. */
	public static Race[] present() {
		return Arrays.stream(values()).filter(Race::isPresent).toArray(Race[]::new);
	}

    /** The race with this serialized name, or HUMAN if none matches. */
	public static Race byName(String s) {
		for (Race r : values()) {
            if (r.name.equals(s)) {
                return r;
            }
        }
		return HUMAN;
	}

	public static Race byId(int id) {
		Race[] all = values();                                   // ids wrap around in both directions
		// e.g. -1 gives DWARF and 6 gives HUMAN.
		return all[Math.floorMod(id, all.length)];
	}
}
