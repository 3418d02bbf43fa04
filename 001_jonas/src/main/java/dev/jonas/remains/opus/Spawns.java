/*
 * Keeps config handles for each mob's spawning, keyed by mob name in definition order, and
 * registers one biome modifier codec as "mob_spawns". define fills ALL while the config spec is
 * being built. At the MODIFY phase, once MobConfig.SPEC has loaded, the modifier strips each
 * configured mob's existing spawn entries from the biome. It then re-adds the mob from the first
 * biome line that matches, using that line's own numbers or the mob's defaults. register(bus)
 * attaches the codec register to the bus.
 */
package dev.jonas.remains.opus;

import com.mojang.serialization.MapCodec;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.common.world.BiomeModifier;
import dev.jonas.opus.neo.neoforge.common.world.ModifiableBiomeInfo;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.NeoForgeRegistries;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5483;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config-driven mob spawns: each mob gets its weight, group size and biomes
 * from the config, applied through one biome modifier.
 */
public final class Spawns {

    private Spawns() {
    }

    /**
     * Holds live config handles rather than values, so every modify call reads the loaded config
     * instead of the defaults passed to define.
     */
    private record Setting(ModConfigSpec.BooleanValue spawning, ModConfigSpec.IntValue weight,
                           ModConfigSpec.IntValue min, ModConfigSpec.IntValue max,
                           ModConfigSpec.ConfigValue<List<? extends String>> biomes) {
    }

    /**
     * A LinkedHashMap keeps definition order; defining the same key twice replaces the earlier
     * settings.
     */
    private static final Map<String, Setting> ALL = new LinkedHashMap<>();
    /**
     * Prefix for the option translation keys; for example, T + "weight" gives
     * "opus.configuration.mobs.weight".
     */
    private static final String T = "opus.configuration.mobs.";

    /**
     * Defines the spawn settings of the mob registered as {@code opus:<key>}.
     */
    static void define(ModConfigSpec.Builder b, String key, ModConfigSpec.BooleanValue spawning,
                       int weight, int min, int max, String... biomes) {
        // Weight is allowed from 0 to 1000; minGroup and maxGroup are each checked only against 1
        // to 32, and a max below min is raised at spawn time.
        var w = b.comment("How often they come against the others of their kind in a biome (a zombie has 100, a cow 8). 0 for never.")
                .translation(T + "weight")
                .defineInRange("weight", weight, 0, 1000);
        var lo = b.comment("Smallest group.")
                .translation(T + "minGroup")
                .defineInRange("minGroup", min, 1, 32);
        var hi = b.comment("Largest group (never below minGroup).")
                .translation(T + "maxGroup")
                .defineInRange("maxGroup", max, 1, 32);
        // An empty list is accepted and any string passes validation; lines are only parsed later,
        // in modify, so a malformed line simply matches nothing.
        var in = b.comment("Where they come: a biome (minecraft:desert) or a tag (#minecraft:is_overworld). An entry with numbers",
                        "after it (minecraft:nether_wastes 5 1 2) has its own weight and group there; the rest take the ones above.")
                .translation(T + "biomes")
                .defineListAllowEmpty("biomes", List.of(biomes), () -> "", o -> o instanceof String);
        ALL.put(key, new Setting(spawning, w, lo, hi, in));
    }

    private static boolean in(class_6880<class_1959> biome, String where) {
        // A leading '#' selects a biome tag lookup; otherwise the biome must have exactly that id.
        // A null id makes the entry match nothing instead of throwing.
        var id = class_2960.method_12829(where.startsWith("#") ? where.substring(1) : where);
        if (id == null) return false;
        return where.startsWith("#") ? biome.method_40220(class_6862.method_40092(class_7924.field_41236, id))
                : biome.method_40226(id);
    }

    /**
     * Negative numbers clamp to 0 and non-numbers fall back: "-3" gives 0, "x" gives or.
     */
    private static int number(String s, int or) {
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return or;
        }
    }

    /**
     * Removes each configured mob from the biome's spawners, then adds it back
     * where the first matching biome entry says.
     */
    public record Modifier() implements BiomeModifier {
        /**
         * A unit codec carries no fields; everything the modifier uses comes from ALL and the
         * config.
         */
        public static final MapCodec<Modifier> CODEC = MapCodec.unit(Modifier::new);

        @Override
        public void modify(class_6880<class_1959> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            // In other phases, or before the spec loads, the biome is left untouched, including
            // any existing entries for these mobs.
            if (phase != Phase.MODIFY || !MobConfig.SPEC.isLoaded()) return;
            var spawns = builder.getMobSpawnSettings();
            for (var entry : ALL.entrySet()) {
                class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_60655("opus", entry.getKey()));
                class_1311 category = type.method_5891();
                // Removes every existing entry for this mob type in its category, whatever added
                // it, so the config becomes the only source of this mob's spawns.
                spawns.getSpawner(category).removeIf(d -> d.comp_3488() == type);
                var s = entry.getValue();
                // A disabled mob, or one with weight 0, stays removed from the biome.
                if (!s.spawning().get() || s.weight().get() <= 0) continue;
                for (String line : s.biomes().get()) {
                    String[] f = line.trim().split("\\s+");
                    if (f[0].isEmpty() || !in(biome, f[0])) continue;
                    // Own numbers need at least four tokens; "minecraft:nether_wastes 5 1 2" gives
                    // weight 5 and group 1 to 2, while two or three tokens fall back to the
                    // defaults.
                    boolean own = f.length >= 4;
                    int weight = own ? number(f[1], s.weight().get()) : s.weight().get();
                    // A group of "0" becomes 1, because min is raised to at least 1.
                    int min = Math.max(1, own ? number(f[2], s.min().get()) : s.min().get());
                    int max = own ? number(f[3], s.max().get()) : s.max().get();
                    // A matching line with weight 0 adds nothing, yet the break still ends the
                    // search, so later lines cannot add this mob to the biome.
                    if (weight > 0)
                        spawns.addSpawn(category, weight, new class_5483.class_1964(type, min, Math.max(min, max)));
                    break;
                }
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "opus");

    static {
        // Runs at class initialisation, so the codec is in the register before register(bus) hands
        // it to the bus.
        MODIFIERS.register("mob_spawns", () -> Modifier.CODEC);
    }

    static void register(IEventBus bus) {
        MODIFIERS.register(bus);
    }
}
