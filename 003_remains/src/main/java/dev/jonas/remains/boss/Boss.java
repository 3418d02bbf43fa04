/*
 * Each constant bundles a ruler role path, a colour, a roar sound with its pitch and an ordered
 * list of four moves. of maps a role id to its constant, and key gives the lowercased constant
 * name.
 */
package dev.jonas.remains.boss;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * The arena bosses. {@link #role} is the ruler role each boss is bound to.
 * Everything boss-specific (role, colour, roar, the moveset) is data.
 */
public enum Boss {
    BARROW("lord_barrow", 0xFFC24A, SoundEvents.RAID_HORN.value(), 1.0f,
            List.of(Move.LUNGE, Move.SWEEP, Move.CLEAVE, Move.VOLLEY)),
    GRUKK("chief_grukk", 0xE0402A, SoundEvents.RAVAGER_ROAR, 0.8f,
            List.of(Move.SLAM, Move.CHARGE, Move.CHOP, Move.LEAP)),
    AELWEN("elf_queen", 0x7CF06A, SoundEvents.AMETHYST_BLOCK_RESONATE, 0.7f,
            List.of(Move.ROOT_FIELD, Move.THORNS, Move.MOONBEAM, Move.MOONFALL)),
    VOSS("master_voss", 0xB8B8D8, SoundEvents.EVOKER_PREPARE_WOLOLO, 0.8f,
            List.of(Move.KNIVES, Move.STAB, Move.COIN_BOMBS, Move.VANISH)),
    EMBER_KING("ember_king", 0xFF6A14, SoundEvents.BLAZE_AMBIENT, 0.6f,
            List.of(Move.FLAME_WHIP, Move.ERUPTION, Move.EMBER_RAIN, Move.METEOR)),
    HIGH_SEER("high_seer", 0xC070FF, SoundEvents.ENDER_DRAGON_GROWL, 1.4f,
            List.of(Move.VOID_VOLLEY, Move.SHARD_NOVA, Move.GRAVITY, Move.RIFT_STEP));

    /**
     * Only the path of a ResourceLocation is compared against this in of, so ids with the same
     * path in different namespaces resolve to the same boss.
     */
    public final String role;
    /** 0xRRGGBB. */
    public final int colour;
    public final SoundEvent roar;
    public final float roarPitch;
    /**
     * List.of makes each moveset unmodifiable.
     */
    public final List<Move> moves;

    Boss(String role, int colour, SoundEvent roar, float roarPitch, List<Move> moves) {
        this.role = role;
        this.colour = colour;
        this.roar = roar;
        this.roarPitch = roarPitch;
        this.moves = moves;
    }

    /** The boss whose role matches the path of {@code role}, or null. */
    @Nullable
    public static Boss of(@Nullable ResourceLocation role) {
        if (role == null) return null;
        // The scan returns the first matching constant; for example, any id with path elf_queen
        // gives AELWEN.
        for (Boss b : values()) {
            if (b.role.equals(role.getPath())) return b;
        }
        return null;
    }

    /**
     * Locale.ROOT keeps the lowercasing locale-independent. BARROW gives barrow, not its role
     * lord_barrow.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
