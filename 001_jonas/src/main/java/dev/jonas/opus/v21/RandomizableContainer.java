package dev.jonas.opus.v21;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2621;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5819;

// Sets a block entity's loot table; accepts either a registry key or a plain id.
public final class RandomizableContainer {
  private RandomizableContainer() {}

  public static void setBlockEntityLootTable(
      class_1922 level, class_5819 random, class_2338 pos, Object lootTable) {
    // Registry keys are reduced to their location id; any type other than a key or class_2960
    // throws ClassCastException.
    class_2960 loot =
        lootTable instanceof class_5321<?> key ? key.method_29177() : (class_2960) lootTable;
    class_2621.method_11287(level, random, pos, loot);
  }
}
