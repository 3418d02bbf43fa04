/*
 * Strike effects that Blade and Axe run on every hit: fire for burn seconds, timed effects for
 * weaken and lift, and an area quake that damages, may ignite and knocks back hostile neighbours.
 * Blade also reads bonus for pierce and blunt to block sweeping. Nothing happens unless the
 * attacker's world is a class_3218, and for player attackers the quake is limited by the item
 * cooldown.
 */
package dev.jonas.remains.opus.arms;

import dev.jonas.opus.neo.V11;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6025;

/**
 * What a strike leaves behind, shared by the blades and axes: burning, effects on the target and
 * the quake that hits hostiles around it.
 */
public record Edge(int burn, boolean blunt, boolean pierce, boolean quake, boolean weaken, boolean lift) {
    public static final Edge NONE = new Edge(0, false, false, false, false, false);
    public static final Edge BLUNT = new Edge(0, true, false, false, false, false);
    /**
     * PIERCE, QUAKE and QUAKE_BURN also set blunt, so blades with them cannot sweep; burn(n) edges
     * never set it.
     */
    public static final Edge PIERCE = new Edge(0, true, true, false, false, false);
    public static final Edge QUAKE = new Edge(0, true, false, true, false, false);
    public static final Edge QUAKE_BURN = new Edge(3, true, false, true, false, false);
    public static final Edge WEAKEN = new Edge(0, false, false, false, true, false);
    public static final Edge LIFT = new Edge(0, false, false, false, false, true);
    private static final int QUAKE_COOLDOWN = 20;
    private static final double QUAKE_RADIUS = 2.5;

    public static Edge burn(int seconds) {
        return new Edge(seconds, false, false, false, false, false);
    }

    /** Pierce adds a quarter of the target's armor to the hit. */
    float bonus(class_1297 target) {
        // Armor 8 gives 2.0; a non-living target or a non-pierce edge gives 0.0.
        return this.pierce && target instanceof class_1309 living
                ? living.method_6096() * 0.25f : 0.0f;
    }

    void struck(class_1799 stack, class_1309 target, class_1309 attacker) {
        // The particle and sound calls below need this world, so off it the hit applies no edge
        // effects at all.
        if (! (attacker.method_73183() instanceof class_3218 level)) {
            return;
        }

        if (this.burn > 0) {
            target.method_5639(this.burn);
        }

        if (this.weaken) {
            // Weaken lasts 60 ticks at amplifier 0 and lift 15 ticks at amplifier 1, each with the
            // attacker as source.
            target.method_37222(new class_1293(V11.effect(class_1294.field_5911), 60, 0), attacker);
        }

        if (this.lift) {
            target.method_37222(new class_1293(V11.effect(class_1294.field_5902), 15, 1), attacker);
        }

        // A player is skipped while the item is cooling down and starts a fresh 20-tick cooldown
        // here; other attackers have no cooldown, so each of their hits quakes.
        if (this.quake && !(attacker instanceof class_1657 player && player.method_7357().method_7904(V11.stack(stack.method_7909())))) {
            if (attacker instanceof class_1657 player) {
                player.method_7357().method_62835(V11.stack(stack.method_7909()), QUAKE_COOLDOWN);
            }

            // Ground particles take the block under the target and are skipped when method_26215
            // holds for it.
            class_2680 ground = level.method_8320(target.method_24515().method_10074());
            if (! ground.method_26215()) {
                level.method_65096(new class_2388(class_2398.field_11217, ground),
                        target.method_23317(), target.method_23318() + 0.1, target.method_23321(), 40, 1.0, 0.05, 1.0, 0.15);
            }

            if (this.burn > 0) {
                level.method_65096(class_2398.field_11239, target.method_23317(), target.method_23318() + 0.2,
                        target.method_23321(), 8, 1.0, 0.1, 1.0, 0.0);
            }
            level.method_8396(null, target.method_24515(), class_3417.field_49785, class_3419.field_15248, 1.0f, 0.8f);
            // Each hostile in range takes a flat 4.0, whatever the weapon's damage.
            float stagger = 4.0f;

            class_1282 source = attacker instanceof class_1657 player
                    ? level.method_48963().method_48802(player)
                    : level.method_48963().method_48812(attacker);

            // Hits the hostiles around the target, sparing the target and the attacker themselves.
            for (class_1309 near : level.method_18467(class_1309.class, target.method_5829().method_1009(QUAKE_RADIUS, 0.5, QUAKE_RADIUS))) {
                // The searched box is the target's box grown by 2.5 sideways and 0.5 vertically.
                if (near == target || near == attacker || !after(near, attacker)) {
                    continue;
                }

                near.method_64420(source, stagger);
                if (this.burn > 0) {
                    near.method_5639(this.burn);
                }
                // Strength 0.6, using the horizontal offset from the neighbour to the attacker.
                near.method_6005(0.6, attacker.method_23317() - near.method_23317(), attacker.method_23321() - near.method_23321());
            }
        }
    }

    /**
     * Whether a nearby entity counts as hostile to the attacker: its own pets never, mobs targeting
     * it always, otherwise monsters when the attacker is not one.
     */
    private static boolean after(class_1309 near, class_1309 attacker) {
        // The pet check comes first, so a pet targeting its own owner is still spared.
        if (near instanceof class_6025 owned && owned.method_35057() == attacker) {
            return false;
        }
        if (near instanceof class_1308 mob && mob.method_5968() == attacker) {
            return true;
        }
        // A monster attacker only quakes mobs that target it.
        return near instanceof class_1569 && !(attacker instanceof class_1569);
    }
}
