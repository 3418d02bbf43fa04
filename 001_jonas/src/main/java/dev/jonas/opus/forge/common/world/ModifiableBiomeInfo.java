package dev.jonas.opus.forge.common.world;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModificationContext;
import net.minecraft.class_1311;
import net.minecraft.class_5483;

/**
 * Minimal stand-in for {@code net.minecraftforge.common.world.ModifiableBiomeInfo}: the
 * builder-style view over a biome that a {@link BiomeModifier} mutates, backed by
 * Fabric's {@link BiomeModificationContext}.
 */
public final class ModifiableBiomeInfo {

    private ModifiableBiomeInfo() {}

    /** Holder of the biome builder. */
    public static final class BiomeInfo {
        private BiomeInfo() {}

        /** Builder view over a biome's properties. */
        public static final class Builder {
            private final BiomeModificationContext ctx;

            public Builder(BiomeModificationContext ctx) {
                this.ctx = ctx;
            }

            /** The mutable spawn settings surface. */
            public Spawns getMobSpawnSettings() {
                // Each call makes a new wrapper, but every wrapper uses the same spawn settings
                // context.
                return new Spawns(ctx.getSpawnSettings());
            }
        }
    }

    /** Mutable spawn settings: add/remove spawns. */
    public record Spawns(BiomeModificationContext.SpawnSettingsContext ctx) {

        /**
         * Goes straight to the context and returns this so calls can be chained.
         */
        public Spawns addSpawn(class_1311 category, class_5483.class_1964 data) {
            ctx.addSpawn(category, data);
            return this;
        }

        /**
         * Empty view of the category's spawns whose {@code removeIf} removes the
         * matching spawns of that category from the biome.
         */
        public List<class_5483.class_1964> getSpawner(class_1311 category) {
            // Reads always see an empty list: size is 0 and get throws for any index. add and the
            // other mutators keep AbstractList's default of throwing
            // UnsupportedOperationException. Only removeIf reaches the biome.
            return new AbstractList<>() {
                @Override
                public class_5483.class_1964 get(int i) {
                    throw new IndexOutOfBoundsException(i);
                }

                @Override
                public int size() {
                    return 0;
                }

                @Override
                public boolean removeIf(Predicate<? super class_5483.class_1964> filter) {
                    // The default removeIf would scan this empty list and remove nothing, so the
                    // override sends the removal to the context instead. The category is compared
                    // by identity.
                    return ctx.removeSpawns((c, d) -> c == category && filter.test(d));
                }
            };
        }
    }
}
