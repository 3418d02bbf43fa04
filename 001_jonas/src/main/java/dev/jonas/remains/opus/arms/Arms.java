/*
 * Defines the mod's weapon items and registers them under the "opus" namespace. Static fields
 * initialise in textual order: first the register and ALL, then six tiers, then each weapon
 * through blade, axe or bow, which register a supplier and append the handle to ALL. The suppliers
 * call props and stats only later, when the register builds the items. Callers must invoke
 * register once with the mod bus, which also hooks Flight's arrow listeners, and describe gives
 * every weapon class its tooltip line.
 */
package dev.jonas.remains.opus.arms;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.common.SimpleTier;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.v11.Tier;
import dev.jonas.remains.opus.Opus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1856;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

public final class Arms {
    private Arms() {}

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("opus");

    /**
     * Every weapon handle passes through add, so this holds them all in declaration order; it must
     * be declared before the item fields, or add would run against a null list.
     */
    public static final List<DeferredItem<? extends class_1792>> ALL = new ArrayList<>();

    /**
     * Arguments are uses, speed, enchant value and the items accepted for mending; TUSK and
     * DWARVEN accept either of two.
     */
    private static final Tier BARROW  = tier(300, 6.5f, 14, class_1802.field_8620);
    private static final Tier ELVEN   = tier(280, 7.0f, 20, class_1802.field_27063);
    private static final Tier TUSK    = tier(260, 6.0f, 8, class_1802.field_8620, class_1802.field_8606);
    private static final Tier DWARVEN  = tier(480, 7.0f, 12, class_1802.field_8620, class_1802.field_8695);
    private static final Tier ASHEN   = tier(620, 8.0f, 10, class_1802.field_8695);
    private static final Tier VOIDBORN = tier(560, 8.0f, 22, class_1802.field_8634);

    /**
     * Arguments are id, tier, damage, attack speed, reach bonus, knockback bonus, edge and rarity.
     */
    public static final DeferredItem<Blade> LONGSWORD = blade("barrow_longsword", BARROW, 7.0f, 1.6f, 0.0f, 0.0f, Edge.NONE, class_1814.field_8906);
    public static final DeferredItem<Blade> HALBERD = blade("barrow_halberd", BARROW, 9.0f, 0.9f, 1.0f, 0.0f, Edge.NONE, class_1814.field_8906);
    public static final DeferredItem<Blade> MACE = blade("barrow_mace", BARROW, 7.0f, 1.1f, 0.0f, 0.0f, Edge.PIERCE, class_1814.field_8906);
    public static final DeferredItem<Blade> GUILD_DAGGER = blade("guild_dagger", BARROW, 5.0f, 2.2f, 0.0f, 0.0f, Edge.PIERCE, class_1814.field_8907);

    public static final DeferredItem<Blade> LEAFBLADE = blade("elven_leafblade", ELVEN, 5.0f, 2.0f, 0.0f, 0.0f, Edge.NONE, class_1814.field_8906);
    public static final DeferredItem<Blade> GLAIVE = blade("elven_glaive", ELVEN, 6.0f, 1.4f, 1.0f, 0.0f, Edge.NONE, class_1814.field_8906);
    /**
     * Arguments are id, uses, draw ticks, arrow speed, arrow damage and spread multipliers,
     * straight flight and rarity; with a draw of 30, holding for 30 ticks counts as a full
     * twenty-tick pull.
     */
    public static final DeferredItem<Bow> LONGBOW = bow("elven_longbow", 420, 30, 1.25f, 1.1f, 1.0f, false, class_1814.field_8906);

    public static final DeferredItem<Axe> CLEAVER = axe("tusk_cleaver", TUSK, 9.0f, 0.9f, Edge.NONE, class_1814.field_8906);
    public static final DeferredItem<Blade> BONECRUSHER = blade("tusk_bonecrusher", TUSK, 8.0f, 0.9f, 0.0f, 1.2f, Edge.BLUNT, class_1814.field_8906);
    public static final DeferredItem<Bow> SHORTBOW = bow("tusk_shortbow", 300, 12, 0.9f, 0.9f, 1.5f, false, class_1814.field_8906);

    public static final DeferredItem<Blade> WARHAMMER = blade("dwarven_warhammer", DWARVEN, 10.0f, 0.7f, 0.0f, 0.5f, Edge.QUAKE, class_1814.field_8907);
    public static final DeferredItem<Axe> RUNEAXE = axe("dwarven_runeaxe", DWARVEN, 8.0f, 1.0f, Edge.burn(3), class_1814.field_8907);
    /**
     * Built inline because no helper fits: 1.6 multiplies each arrow's base damage, and the item
     * gets only uses and rarity, with no tier or attribute stats.
     */
    public static final DeferredItem<Crossbow> CROSSBOW = add(ITEMS.register("dwarven_crossbow", () ->
            new Crossbow(1.6f, new class_1792.class_1793().method_7895(520).method_7894(class_1814.field_8907))));

    public static final DeferredItem<Blade> EMBERBLADE = blade("ashen_emberblade", ASHEN, 7.0f, 1.6f, 0.0f, 0.0f, Edge.burn(4), class_1814.field_8903);
    public static final DeferredItem<Blade> SLAGMAUL = blade("ashen_slagmaul", ASHEN, 10.0f, 0.7f, 0.0f, 0.5f, Edge.QUAKE_BURN, class_1814.field_8903);
    public static final DeferredItem<Axe> MAGMA_CLEAVER = axe("ashen_magma_cleaver", ASHEN, 9.0f, 0.9f, Edge.burn(3), class_1814.field_8903);

    public static final DeferredItem<Blade> SHARDBLADE = blade("void_shardblade", VOIDBORN, 7.0f, 1.8f, 0.0f, 0.0f, Edge.WEAKEN, class_1814.field_8903);
    public static final DeferredItem<Blade> REAPER = blade("void_reaper", VOIDBORN, 8.0f, 1.1f, 1.0f, 0.0f, Edge.LIFT, class_1814.field_8903);
    /**
     * Spread 0.0 multiplies launch inaccuracy to nothing, and straight makes Bow tag each arrow
     * for Flight's gravity-free flight.
     */
    public static final DeferredItem<Bow> VOIDBOW = bow("void_bow", 500, 20, 1.4f, 1.0f, 0.0f, true, class_1814.field_8903);

    public static void register(IEventBus bus) {
        Opus.alias(ITEMS);
        ITEMS.register(bus);
        Flight.register();
    }

    /**
     * The translation key is the item's method_7876 string plus ".desc", and the line is styled
     * with two formatting values.
     */
    static void describe(class_1792 weapon, List<class_2561> lines) {
        lines.add(class_2561.method_43471(weapon.method_7876() + ".desc")
                .method_27695(class_124.field_1080, class_124.field_1056));
    }

    private static <T extends class_1792> DeferredItem<T> add(DeferredItem<T> item) {
        ALL.add(item);
        return item;
    }

    /**
     * The mend array is turned into an ingredient only when the supplier is called; the fourth
     * argument is 0.0f for every tier.
     */
    private static Tier tier(int uses, float speed, int enchant, class_1792... mend) {
        return new SimpleTier(class_3481.field_49927, uses, speed, 0.0f, enchant,
                () -> class_1856.method_8091(mend));
    }

    private static class_1792.class_1793 props(class_1814 rarity, Tier tier) {
        class_1792.class_1793 props = new class_1792.class_1793().method_7894(rarity);
        // Only ASHEN gets the extra method_24359 setting; the check compares references, so a
        // separate tier with equal numbers would not.
        return tier == ASHEN ? props.method_24359() : props;
    }

    private static DeferredItem<Blade> blade(String id, Tier tier, float damage, float speed, float reach, float knock, Edge edge, class_1814 rarity) {
        DeferredItem<Blade> item = ITEMS.register(id,
                () -> new Blade(tier, edge, props(rarity, tier)
                        .method_57348(stats(damage, speed, reach, knock))));
        return add(item);
    }

    private static DeferredItem<Axe> axe(String id, Tier tier, float damage, float speed, Edge edge, class_1814 rarity) {
        DeferredItem<Axe> item = ITEMS.register(id,
                () -> new Axe(tier, edge, props(rarity, tier)
                        .method_57348(stats(damage, speed, 0.0f, 0.0f))));
        return add(item);
    }

    private static DeferredItem<Bow> bow(String id, int uses, int draw, float velocity, float damage, float spread, boolean straight, class_1814 rarity) {
        DeferredItem<Bow> item = ITEMS.register(id,
                () -> new Bow(draw, velocity, damage, spread, straight,
                        new class_1792.class_1793().method_7895(uses).method_7894(rarity)));
        return add(item);
    }

    /**
     * These ids are read only inside stats, which runs from the item suppliers after class setup;
     * calling stats from a field initialiser would see them null.
     */
    private static final class_2960 DAMAGE = class_2960.method_60656("base_attack_damage");
    private static final class_2960 SPEED  = class_2960.method_60656("base_attack_speed");
    private static final class_2960 REACH  = class_2960.method_60655("opus", "weapon_reach");
    private static final class_2960 KNOCK  = class_2960.method_60655("opus", "weapon_knockback");

    /**
     * Damage and speed are stored as damage - 1 and speed - 4, so LONGSWORD's 7.0 and 1.6 become
     * +6.0 and -2.4; reach and knock are added unchanged, and a zero adds no entry.
     */
    private static class_9285 stats(float damage, float speed, float reach, float knock) {
        class_9285.class_9286 builder = class_9285.method_57480()
                .method_57487(class_5134.field_23721, new class_1322(DAMAGE, damage - 1.0f, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723, new class_1322(SPEED, speed - 4.0f, class_1322.class_1323.field_6328), class_9274.field_49217);
        if (reach != 0.0f) {
            builder.method_57487(class_5134.field_47759, new class_1322(REACH, reach, class_1322.class_1323.field_6328), class_9274.field_49217);
        }

        if (knock != 0.0f) {
            builder.method_57487(class_5134.field_23722, new class_1322(KNOCK, knock, class_1322.class_1323.field_6328), class_9274.field_49217);
        }

        return builder.method_57486();
    }
}
