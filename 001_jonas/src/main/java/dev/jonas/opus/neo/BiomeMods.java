/*
 * Reads biome modifier json files from a mod's data folders and turns each one into a Fabric biome
 * modification. The three built-in types (adding features, adding spawns and removing spawns) map
 * directly onto Fabric calls. Any other type needs a codec registered through codec() before
 * init() reads the files. Its json is kept as is and decoded only inside the modification
 * callbacks, against the registry lookup that the setup listener from init() captures. The codec
 * map, the lookup and the list of parse slots are static and shared by every mod that uses this
 * class.
 */
package dev.jonas.opus.neo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import dev.jonas.opus.neo.neoforge.common.world.BiomeModifier;
import dev.jonas.opus.neo.neoforge.common.world.ModifiableBiomeInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.biome.v1.BiomeModification;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.biome.v1.ModificationPhase;
import net.fabricmc.fabric.api.event.registry.DynamicRegistrySetupCallback;
import net.fabricmc.fabric.api.event.registry.DynamicRegistryView;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1299;
import net.minecraft.class_1959;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_6796;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.LoggerFactory;

/** Loads NeoForge biome modifier json (`neoforge/biome_modifier`) from a mod's resources. */
public final class BiomeMods {
    /**
     * Maps a modifier type id to its codec. Registering the same id twice keeps the later codec,
     * because put replaces the earlier one.
     */
    private static final Map<class_2960, MapCodec<? extends BiomeModifier>> CODECS = new HashMap<>();
    /**
     * Stays null until a registry setup that includes the biome registry has run. Codec-based
     * modifiers decode against whatever value it holds at the moment their first callback fires.
     */
    private static class_7225.class_7874 lookup;
    /**
     * Holds one single-element array per codec-based modifier. The setup listener empties every
     * slot so that the next callback decodes the modifier again.
     */
    private static final List<BiomeModifier[]> PARSED = new ArrayList<>();

    /** Registers a mod biome modifier type codec. */
    public static void codec(class_2960 id, MapCodec<? extends BiomeModifier> codec) {
        CODECS.put(id, codec);
    }

    private BiomeMods() {}

    /** Reads the {@code neoforge/biome_modifier} json from this mod's resources and applies it. */
    public static void init(String modid) {
        // Registered before any file is read, and it fires on each dynamic registry setup rather
        // than only once.
        DynamicRegistrySetupCallback.EVENT.register((DynamicRegistryView view) -> {
            if (view.getOptional(class_7924.field_41236).isPresent()) {
                // Rebuilt on every registry setup that has this registry, so a later setup
                // replaces the lookup the deferred codec parse in phase() will use and drops
                // the modifiers parsed against the previous one.
                lookup = class_7225.class_7874.method_46761(view.stream().map(r -> r));
                PARSED.forEach(slot -> slot[0] = null);
            }
        });

        // An unknown modid throws NoSuchElementException here, before any file is scanned.
        final ModContainer mod = FabricLoader.getInstance().getModContainer(modid).orElseThrow();
        // Each root path of the mod is scanned, and a root without a data folder is skipped.
        for (Path root : mod.getRootPaths()) {
            final Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            // Each direct child of data is treated as a namespace folder.
            try (Stream<Path> spaces = Files.list(data)) {
                for (Path ns : spaces.toList()) {
                    final Path dir = ns.resolve("neoforge/biome_modifier");
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    // The walk is recursive, so files in subfolders keep their relative path in
                    // the id.
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                            // For example, dir/ores/copper.json gives the name "ores/copper".
                            // Backslashes become slashes so the id path is the same on every file
                            // system.
                            final String name = dir.relativize(file).toString().replace('\\', '/').replace(".json", "");
                            // Every slash is removed from the folder name, so only the bare
                            // namespace goes into the id.
                            final class_2960 id = class_2960.method_60655(ns.getFileName().toString().replace("/", ""), name);
                            try {
                                add(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                            } catch (RuntimeException e) {
                                // a modifier that fails to load is logged and skipped
                                LoggerFactory.getLogger(modid).error("biome modifier {} not applied", id, e);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A listing or walking failure aborts the whole init, whereas a failure in a
                // single file is only logged.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A json array selects each biome key it lists. A string starting with "#" selects a biome
     * tag, so "#minecraft:is_forest" becomes the tag minecraft:is_forest. Any other string selects
     * one biome key.
     */
    private static Predicate<BiomeSelectionContext> biomes(JsonElement e) {
        if (e.isJsonArray()) {
            final List<class_5321<class_1959>> keys = e.getAsJsonArray().asList().stream()
                .map(element -> class_5321.method_29179(class_7924.field_41236, class_2960.method_60654(element.getAsString())))
                .toList();
            return BiomeSelectors.includeByKey(keys);
        }

        final String text = e.getAsString();
        if (text.startsWith("#")) {
            return BiomeSelectors.tag(class_6862.method_40092(class_7924.field_41236, class_2960.method_60654(text.substring(1))));
        }
        return BiomeSelectors.includeByKey(class_5321.method_29179(class_7924.field_41236, class_2960.method_60654(text)));
    }

    /**
     * Lets a field be written either as a single value or as an array.
     */
    private static List<JsonElement> list(JsonElement e) {
        return e.isJsonArray() ? e.getAsJsonArray().asList() : List.of(e);
    }

    private static void add(class_2960 id, JsonObject json) {
        // A missing "type" field throws a NullPointerException, which init() catches and logs like
        // any other failure.
        final String type = json.get("type").getAsString();
        switch (type) {
            case "neoforge:add_features" -> {
                // The step is matched by its serialized name, in any case; an unknown name throws
                // IllegalArgumentException.
                final String name = json.get("step").getAsString().toLowerCase(Locale.ROOT);
                final class_2893.class_2895 step = java.util.Arrays.stream(class_2893.class_2895.values()).filter(d -> d.method_15434().equals(name))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("unknown step " + name));
                // Each feature becomes its own addFeature call, all with the same biome selector
                // and step.
                for (JsonElement feature : list(json.get("features"))) {
                    final class_5321<class_6796> key = class_5321.method_29179(class_7924.field_41245,
                        class_2960.method_60654(feature.getAsString()));
                    BiomeModifications.addFeature(biomes(json.get("biomes")), step, key);
                }
            }
            case "neoforge:add_spawns" -> {
                for (JsonElement spawnerElement : list(json.get("spawners"))) {
                    final JsonObject spawner = spawnerElement.getAsJsonObject();
                    // The spawn group is taken from the entity type itself and is never read from
                    // the json.
                    final class_1299<?> entityType = class_7923.field_41177.method_63535(class_2960.method_60654(spawner.get("type").getAsString()));
                    BiomeModifications.addSpawn(biomes(json.get("biomes")), entityType.method_5891(), entityType,
                        spawner.get("weight").getAsInt(), spawner.get("minCount").getAsInt(), spawner.get("maxCount").getAsInt());
                }
            }
            case "neoforge:remove_spawns" -> {
                // Entity type ids are compared as strings against the registry id's text form, so
                // the json must give the full "namespace:path" id.
                final List<String> names = list(json.get("entity_types")).stream().map(JsonElement::getAsString).toList();
                // Runs in the removals phase, under a modification named after the file's id.
                BiomeModifications.create(id).add(ModificationPhase.REMOVALS, biomes(json.get("biomes")),
                    (sel, ctx) -> ctx.getSpawnSettings().removeSpawns((c, d) -> names.contains(class_7923.field_41177.method_10221(d.comp_3488()).toString())));
            }
            default -> {
                // The type string is read as an id to find the codec registered under it.
                final MapCodec<? extends BiomeModifier> codec = CODECS.get(class_2960.method_60654(type));
                if (codec == null) {
                    throw new IllegalStateException("unknown biome modifier type " + type);
                }
                // One slot shared by all four phases, so the modifier is parsed at most once per
                // registry setup and every phase sees the same instance.
                final BiomeModifier[] made = new BiomeModifier[1];
                PARSED.add(made);
                // A single modification per file carries the callbacks for all four phases.
                final BiomeModification mod = BiomeModifications.create(id);
                phase(mod, ModificationPhase.ADDITIONS, BiomeModifier.Phase.ADD, codec, json, made);
                phase(mod, ModificationPhase.REMOVALS, BiomeModifier.Phase.REMOVE, codec, json, made);
                phase(mod, ModificationPhase.REPLACEMENTS, BiomeModifier.Phase.MODIFY, codec, json, made);
                phase(mod, ModificationPhase.POST_PROCESSING, BiomeModifier.Phase.AFTER_EVERYTHING, codec, json, made);
            }
        }
    }

    /**
     * Adds a callback that matches every biome, so the decoded modifier chooses its own biomes
     * from the entry and phase it is given.
     */
    private static void phase(BiomeModification mod, ModificationPhase fabric, BiomeModifier.Phase phase,
        MapCodec<? extends BiomeModifier> codec, JsonObject json, BiomeModifier[] made) {
        mod.add(fabric, sel -> true, (sel, ctx) -> {
            // The json is decoded lazily on the first callback, so it uses the lookup from the
            // latest registry setup. A decode failure throws from getOrThrow inside the Fabric
            // callback, and nothing here catches it.
            if (made[0] == null) {
                made[0] = codec.codec().parse(class_6903.method_46632(JsonOps.INSTANCE, lookup), json).getOrThrow();
            }
            // The builder wraps the Fabric modification context, so the modifier's changes are
            // applied through it.
            made[0].modify(sel.getBiomeRegistryEntry(), phase, new ModifiableBiomeInfo.BiomeInfo.Builder(ctx));
        });
    }
}
