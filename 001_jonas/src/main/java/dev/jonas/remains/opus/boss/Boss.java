package dev.jonas.remains.opus.boss;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * The boss builds: each has a role id, a colour, a roar and its list of moves.
 */
public enum Boss {

    BARROW("lord_barrow", 0xFFC24A,
            class_3417.field_17266.comp_349(), 1.0f, List.of(Move.LUNGE, Move.SWEEP, Move.CLEAVE, Move.VOLLEY, Move.SHIELD_BASH, Move.THREE_CUTS)),
    GRUKK("chief_grukk", 0xE0402A,
            class_3417.field_14733, 0.8f, List.of(Move.SLAM, Move.CHARGE, Move.CHOP, Move.LEAP, Move.WHIRLWIND, Move.BOULDER)),
    AELWEN("elf_queen", 0x7CF06A,
            class_3417.field_43154, 0.7f, List.of(Move.ROOT_FIELD, Move.THORNS, Move.MOONBEAM, Move.MOONFALL, Move.VINE_LASH, Move.SPIRIT_STAGS, Move.BLOSSOM, Move.STAFF_SWEEP)),
    VOSS("master_voss", 0xB8B8D8,
            class_3417.field_15058, 0.8f, List.of(Move.KNIVES, Move.STAB, Move.COIN_BOMBS, Move.VANISH, Move.BACKSTAB, Move.FLURRY)),
    EMBER_KING("ember_king", 0xFF6A14,
            class_3417.field_14991, 0.6f, List.of(Move.FLAME_WHIP, Move.ERUPTION, Move.EMBER_RAIN, Move.METEOR, Move.FIRE_BREATH, Move.FIRE_LINE, Move.CHANDELIER)),
    HIGH_SEER("high_seer", 0xC070FF,
            class_3417.field_14671, 1.4f, List.of(Move.VOID_VOLLEY, Move.SHARD_NOVA, Move.GRAVITY, Move.RIFT_STEP, Move.RIFT_CROSS, Move.SINGULARITY, Move.MIRROR)),
    DWARF_KING("dwarf_king", 0xE8A33A,
            class_3417.field_38075, 1.3f, List.of(Move.HAMMERFALL, Move.STONE_WALL, Move.CHAIN_HAMMER, Move.ROCKFALL));

    /** The role path this build is matched by. */
    public final String role;

    /** The build's colour. */
    public final int colour;

    /** The roar sound and its pitch. */
    public final class_3414 roar;
    /**
     * Spans 0.6 to 1.4 across the builds.
     */
    public final float roarPitch;

    /** The build's moves, in order. */
    public final List<Move> moves;

    Boss(String role, int colour, class_3414 roar, float roarPitch, List<Move> moves) {
        this.role = role;
        this.colour = colour;
        this.roar = roar;
        this.roarPitch = roarPitch;
        // Each list is a List.of literal, so the moves cannot be changed later.
        this.moves = moves;
    }

    /** The build wearing this role, if any. */
    @Nullable
    public static Boss of(@Nullable class_2960 role) {
        // A null role yields null rather than throwing.
        if (role == null) return null;
        // Only method_12832() of the role is compared. Were two builds to share a role string, the
        // one declared first would win.
        for (Boss boss : values()) if (boss.role.equals(role.method_12832())) return boss;
        return null;
    }

    /** The lower-case name of the constant. */
    public String key() {
        // Locale.ROOT keeps the result stable everywhere; under a Turkish default, "HIGH_SEER"
        // would otherwise lower-case with a dotless i.
        return name().toLowerCase(Locale.ROOT);
    }
}
