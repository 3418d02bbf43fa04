package dev.jonas.opus.v21;

import dev.jonas.opus.forge.event.level.ExplosionEvent;

import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_5362;

// One-shot "survivor predicate" for a blast. The predicate rides a ThreadLocal set immediately
// before the explosion call and is consumed at the Detonate event.
public final class Blasts {
  private static final ThreadLocal<Predicate<class_1297>> NEXT = new ThreadLocal<>();

  private Blasts() {}

  /**
   * The predicate belongs to the calling thread, so the explosion must detonate on that same
   * thread before another sparing call replaces it.
   */
  public static class_5362 sparing(Predicate<class_1297> hurt) {
    NEXT.set(hurt);
    return new class_5362();
  }

  public static void detonate(ExplosionEvent.Detonate e) {
    Predicate<class_1297> hurt = NEXT.get();
    // Blasts not set up through sparing keep all their affected entities.
    if (hurt == null) return;
    NEXT.remove();
    // Only entities for which hurt returns true remain affected.
    e.getAffectedEntities().removeIf(x -> !hurt.test(x));
  }
}
