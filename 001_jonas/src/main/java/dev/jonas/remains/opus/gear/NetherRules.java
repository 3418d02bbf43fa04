package dev.jonas.remains.opus.gear;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.fml.event.lifecycle.FMLCommonSetupEvent;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.common.damagesource.DamageContainer;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.class_12279;
import net.minecraft.class_124;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5198;
import net.minecraft.class_6862;

/**
 * Game rule {@code opus:nether_rules}. When on, two things follow:
 * <ol>
 * <li><b>Arms strike flat.</b> A player's blow against the Ashen is blunted to
 * {@link #BLUNT}. A {@code #opus:nether_arms} weapon lands true.
 * <li><b>Ward comes off.</b> A player hit by the Ashen takes extra scorch damage,
 * scaled by difficulty and by how many worn slots lack a ward, and is told so once.
 * </ol>
 *
 * <p>Off = classic Nether.
 */
public final class NetherRules {
    private NetherRules() {
    }

    /** Items tagged {@code opus:nether_ward}. */
    public static final class_6862<class_1792> WARD = Ext.tagItem(
            class_2960.method_60655("opus", "nether_ward"));

    /** Weapons that are not blunted against the Ashen. */
    public static final class_6862<class_1792> ARMS = Ext.tagItem(
            class_2960.method_60655("opus", "nether_arms"));

    /**
     * Its length, 4, is the denominator in extra(), so adding or removing a slot changes every
     * scorch amount.
     */
    private static final class_1304[] WORN = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    /** Multiplier on a player's damage against the Ashen. */
    public static final float BLUNT = 0.7F;

    /** The game rule; null until registered at common setup. */
    private static class_12279<Boolean> rule;

    /** Players who have been told about the scorch since they logged in. */
    private static final Set<UUID> told = new HashSet<>();

    static void register(IEventBus bus) {
        // The rule is created inside enqueued setup work, so it stays null until then and on()
        // treats that window as on.
        bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> rule = GameRuleBuilder.forBoolean(true)
                .category(class_5198.field_24095)
                .buildAndRegister(class_2960.method_60655("opus", "nether_rules"))));
        NeoForge.EVENT_BUS.addListener(NetherRules::burn);
        NeoForge.EVENT_BUS.addListener(NetherRules::blunt);
        // Forgetting a player on logout lets the scorch notice show again after the next login.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> told.remove(event.getEntity().method_5667()));
    }

    /** {@code false} only when the world runs with nether_rules turned off. */
    private static boolean on(class_1937 level) {
        // Treated as on until the rule is registered, and for any level that is not a class_3218,
        // so only a server level with the rule set false turns this off.
        return rule == null || !(level instanceof class_3218 server) || server.method_64395().method_76185(rule);
    }

    /** Scorch damage for a player with no ward at all, by difficulty. */
    public static float scorch(class_1267 difficulty) {
        // The switch has no default, so every difficulty needs a case here. field_5801 gives 0, so
        // burn() stops before particles or notice.
        return switch (difficulty) {
            case field_5801 -> 0.0F;
            case field_5805 -> 6.0F;
            case field_5802 -> 10.0F;
            case field_5807 -> 13.0F;
        };
    }

    /** How many worn slots hold a ward. */
    public static int wards(class_1309 entity) {
        int count = 0;
        for (class_1304 slot : WORN) {
            if (Aurum.wards(entity.method_6118(slot))) count++;
        }
        return count;
    }

    /** Adds the scorch to an Ashen hit on a player, unless the hit did no damage or was blocked. */
    private static void burn(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        if (!ashen(event.getSource().method_5529())) return;
        DamageContainer container = event.getContainer();
        // Hits that did nothing, or were partly or fully blocked, get no scorch.
        if (container.getOriginalDamage() <= 0.0F || container.getBlockedDamage() > 0.0F) return;
        if (!on(player.method_51469())) return;
        float extra = extra(player, event.getSource().method_5529());
        // With no extra damage there are no particles or notice, and the player is not marked as
        // told.
        if (extra <= 0.0F) return;
        event.setNewDamage(event.getNewDamage() + extra);
        player.method_51469().method_65096(class_2398.field_22246,
                player.method_23317(), player.method_23318() + 1.0D, player.method_23321(), 8, 0.3D, 0.5D, 0.3D, 0.02D);
        // add() returns false if the player is already in the set, so the notice goes out once per
        // login.
        if (!NetherRules.told.add(player.method_5667())) return;
        V11.tell(player, class_2561.method_43471("message.opus.nether_scorch")
                .method_27692(class_124.field_1065));
    }

    /** The scorch an attacker adds to a hit on a player (or zero). */
    public static float extra(class_1657 p, @Nullable class_1297 by) {
        if (!ashen(by)) return 0.0F;
        int wards = wards(p);
        // Every worn slot warded means no scorch at all.
        if (wards >= WORN.length) return 0.0F;
        // Scales linearly by unwarded slots: at scorch 10 with 1 of 4 slots warded, 10 * 3 / 4 =
        // 7.5.
        return scorch(p.method_73183().method_8407()) * (WORN.length - wards) / WORN.length;
    }

    private static boolean ashen(@Nullable class_1297 entity) {
        return entity instanceof Folk folk && folk.faction() == Faction.ASHEN;
    }

    /** The blunting: a player's hit on an Ashen, server side, unless the weapon is in {@link #ARMS}. */
    private static void blunt(LivingIncomingDamageEvent event) {
        class_1309 hit = event.getEntity();
        // Player targets and non-Ashen targets are never blunted.
        if (hit instanceof class_1657 || hit.method_73183().method_8608() || !ashen(hit)) return;
        if (!(event.getSource().method_5529() instanceof class_1657) || !on(hit.method_73183())) return;
        class_1799 weapon = event.getSource().method_60948();
        // A null weapon stack is blunted like any untagged weapon.
        if (weapon != null && weapon.method_31573(ARMS)) return;
        // A 10-point hit becomes 10 * 0.7 = 7.
        event.setAmount(event.getAmount() * BLUNT);
    }
}
