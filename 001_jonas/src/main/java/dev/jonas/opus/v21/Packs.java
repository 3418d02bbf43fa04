package dev.jonas.opus.v21;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_5352;

// Built-in pack registration backed by Fabric's ResourceManagerHelper.
public final class Packs {
  private Packs() {}

  // Registers a built-in resource pack bundled in the owning mod's jar. A leading
  // "resourcepacks/" is stripped from the path, since Fabric looks packs up under that folder.
  // Only the id, name and activation flag are used.
  public static void add(
      Object event,
      class_2960 path,
      class_3264 type,
      class_2561 name,
      class_5352 source,
      boolean always,
      class_3288.class_3289 pos) {
    // opus:resourcepacks/opus_over becomes opus:opus_over; other paths pass through unchanged.
    class_2960 pack = path.method_12832().startsWith("resourcepacks/")
        ? new class_2960(path.method_12836(), path.method_12832().substring("resourcepacks/".length()))
        : path;
    // The owning mod is found by the original id's namespace; orElseThrow fails when no mod has
    // that id. type, source and pos are ignored, and always chooses ALWAYS_ENABLED over
    // DEFAULT_ENABLED.
    ResourceManagerHelper.registerBuiltinResourcePack(
        pack,
        FabricLoader.getInstance()
            .getModContainer(path.method_12836())
            .orElseThrow(),
        name,
        always
            ? ResourcePackActivationType.ALWAYS_ENABLED
            : ResourcePackActivationType.DEFAULT_ENABLED);
  }
}
