package dev.jonas.opus.forge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.jonas.opus.forge.common.world.BiomeModifier;
import dev.jonas.opus.forge.common.world.ModifiableBiomeInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1299;
import net.minecraft.class_1959;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.LoggerFactory;

public final class BiomeMods {

  /**
   * Codecs for the non-built-in modifier types, keyed by the id parsed from the JSON "type"
   * string; registering the same id twice keeps only the later codec.
   */
  private static final Map<class_2960, Codec<? extends BiomeModifier>> CODECS = new HashMap<>();

  private BiomeMods() {
  }

  public static void codec(final class_2960 id, final Codec<? extends BiomeModifier> codec) {
    CODECS.put(id, codec);
  }

  /**
   * Stays null until a registry setup view contains class_7924.field_41236; phase decodes with
   * whatever value this holds when its callback first runs.
   */
  private static class_7225.class_7874 lookup;

  public static void init(final String modid) {
    // Each qualifying setup rebuilds the lookup from every registry in that view, so a later setup
    // overwrites it, but a modifier already decoded in phase keeps its first result.
    DynamicRegistrySetupCallback.EVENT.register(view -> {
      if (view.getOptional(class_7924.field_41236).isPresent()) {
        lookup = class_7225.class_7874.method_46761(view.stream().map(r -> r.method_46771()));
      }
    });
    // orElseThrow makes init fail with NoSuchElementException when no mod with this id is loaded.
    final ModContainer mod = FabricLoader.getInstance().getModContainer(modid).orElseThrow();
    for (final Path root : mod.getRootPaths()) {
      final Path data = root.resolve("data");
      if (!Files.isDirectory(data)) continue;
      try (final Stream<Path> spaces = Files.list(data)) {
        for (final Path ns : spaces.toList()) {
          final Path dir = ns.resolve("forge/biome_modifier");
          if (!Files.isDirectory(dir)) continue;
          try (final Stream<Path> fs = Files.walk(dir)) {
            for (final Path f : fs.filter(p -> p.toString().endsWith(".json")).toList()) {
              // Example: dir/sub/ores.json gives "sub/ores"; backslashes become slashes, and
              // replace removes every ".json" in the path, not just the suffix.
              final String name = dir.relativize(f).toString().replace('\\', '/').replace(".json", "");
              // Any "/" left in the folder name is stripped so it can serve as the namespace.
              final class_2960 id = new class_2960(ns.getFileName().toString().replace("/", ""), name);
              // Only RuntimeException is logged and skipped here, so one bad file doesn't stop the
              // rest; an IOException from readString instead reaches the outer catch and aborts
              // init.
              try {
                add(id, JsonParser.parseString(Files.readString(f)).getAsJsonObject());
              } catch (final RuntimeException e) {
                LoggerFactory.getLogger(modid).error("biome modifier {} not applied", id, e);
              }
            }
          }
        }
      } catch (final IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Accepts an array of ids matched by key, a single "#"-prefixed string for a tag (e.g.
   * "#ns:path" selects tag ns:path), or a single id.
   */
  private static Predicate<BiomeSelectionContext> biomes(final JsonElement e) {
    if (e.isJsonArray()) {
      final List<class_5321<class_1959>> keys = e.getAsJsonArray().asList().stream()
        .map(p -> class_5321.method_29179(class_7924.field_41236, new class_2960(p.getAsString()))).toList();
      return BiomeSelectors.includeByKey(keys);
    }
    final String s = e.getAsString();
    if (s.startsWith("#")) return BiomeSelectors.tag(class_6862.method_40092(class_7924.field_41236, new class_2960(s.substring(1))));
    return BiomeSelectors.includeByKey(class_5321.method_29179(class_7924.field_41236, new class_2960(s)));
  }

  /**
   * Lets a field hold one element or an array: "a" becomes [a], and ["a","b"] is used as is.
   */
  private static List<JsonElement> list(final JsonElement e) {
    return e.isJsonArray() ? e.getAsJsonArray().asList() : List.of(e);
  }

  private static void add(final class_2960 id, final JsonObject j) {
    // A missing "type" makes j.get return null and throws NullPointerException, which init logs as
    // not applied.
    final String type = j.get("type").getAsString();
    switch (type) {
      case "forge:add_features" -> {
        // The step name is upper-cased to match an enum constant, so "some_step" is looked up as
        // SOME_STEP; an unknown name throws IllegalArgumentException.
        final class_2893.class_2895 step = class_2893.class_2895.valueOf(j.get("step").getAsString().toUpperCase(Locale.ROOT));
        for (final JsonElement f : list(j.get("features"))) {
          // One addFeature call per feature id, with the biome selector rebuilt from "biomes" each
          // time.
          BiomeModifications.addFeature(biomes(j.get("biomes")), step, class_5321.method_29179(class_7924.field_41245, new class_2960(f.getAsString())));
        }
      }
      case "forge:add_spawns" -> {
        for (final JsonElement e : list(j.get("spawners"))) {
          final JsonObject s = e.getAsJsonObject();
          final class_1299<?> type2 = class_7923.field_41177.method_10223(new class_2960(s.get("type").getAsString()));
          // The spawn group comes from type2.method_5891(); if an entry lacks weight, minCount or
          // maxCount it throws, but spawns already added for earlier entries in the array stay.
          BiomeModifications.addSpawn(biomes(j.get("biomes")), type2.method_5891(), type2, s.get("weight").getAsInt(), s.get("minCount").getAsInt(), s.get("maxCount").getAsInt());
        }
      }
      case "forge:remove_spawns" -> {
        final List<String> names = list(j.get("entity_types")).stream().map(JsonElement::getAsString).toList();
        // Runs in Fabric's REMOVALS phase and drops every spawn entry whose entity type id string,
        // such as "ns:path", appears in names.
        BiomeModifications.create(id).add(ModificationPhase.REMOVALS, biomes(j.get("biomes")),
          (sel, ctx) -> ctx.getSpawnSettings().removeSpawns((group, entry) -> names.contains(class_7923.field_41177.method_10221(entry.field_9389).toString())));
      }
      default -> {
        // The whole type string is parsed as the key, so a codec registered under ns:path matches
        // "type": "ns:path".
        final Codec<? extends BiomeModifier> codec = CODECS.get(new class_2960(type));
        if (codec == null) throw new IllegalStateException("unknown biome modifier type " + type);
        // One-slot holder shared by the four phase callbacks, so the JSON is decoded once and the
        // same modifier instance sees every phase and every biome.
        final BiomeModifier[] made = new BiomeModifier[1];
        final BiomeModification mod = BiomeModifications.create(id);
        phase(mod, ModificationPhase.ADDITIONS, BiomeModifier.Phase.ADD, codec, j, made);
        phase(mod, ModificationPhase.REMOVALS, BiomeModifier.Phase.REMOVE, codec, j, made);
        phase(mod, ModificationPhase.REPLACEMENTS, BiomeModifier.Phase.MODIFY, codec, j, made);
        phase(mod, ModificationPhase.POST_PROCESSING, BiomeModifier.Phase.AFTER_EVERYTHING, codec, j, made);
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void phase(final BiomeModification mod, final ModificationPhase fabric, final BiomeModifier.Phase phase,
                             final Codec<? extends BiomeModifier> codec, final JsonObject j, final BiomeModifier[] made) {
    // The selector accepts every biome; the decoded modifier decides inside modify what to change.
    mod.add(fabric, sel -> true, (sel, ctx) -> {
      // Parsed lazily so the registry lookup captured at setup is available; shared by all phases.
      if (made[0] == null) {
        // getOrThrow raises at modification time rather than during init, so a decode error here
        // is not caught and logged by init.
        made[0] = (BiomeModifier) ((Codec) codec).parse(class_6903.method_46632(JsonOps.INSTANCE, lookup), j).getOrThrow(false, error -> {});
      }
      made[0].modify(sel.getBiomeRegistryEntry(), phase, new ModifiableBiomeInfo.BiomeInfo.Builder(ctx));
    });
  }
}
