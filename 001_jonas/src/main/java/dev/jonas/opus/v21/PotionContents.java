package dev.jonas.opus.v21;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1842;
import net.minecraft.class_1844;

// Modern PotionContents, reduced to what the era needs: a filled item stack.
public final class PotionContents {
  private PotionContents() {}

  public static class_1799 createItemStack(class_1792 item, class_1842 potion) {
    // Builds a fresh one-item stack and returns the result of method_8061 applied to it with the
    // potion.
    return class_1844.method_8061(new class_1799(item), potion);
  }
}
