package dev.jonas.opus.neo.neoforge.common;

/**
 * Predefined {@link ItemAbility ItemAbilities}.
 */
public final class ItemAbilities {
    /**
     * Not instantiable. Because ItemAbility is a record, new ItemAbility("sword_dig") equals
     * SWORD_DIG, so compare with equals, not ==.
     */
    private ItemAbilities() {}

    /**
     * Ability for sword sweep attacks.
     */
    public static final ItemAbility SWORD_SWEEP = new ItemAbility("sword_sweep");
    /**
     * Ability for swords digging blocks.
     */
    public static final ItemAbility SWORD_DIG = new ItemAbility("sword_dig");

    /**
     * Ability for denoting an item can be used to block incoming attacks.
     */
    public static final ItemAbility SHIELD_BLOCK = new ItemAbility("shield_block");
}
