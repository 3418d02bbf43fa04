/*
 * Defines tag keys for blocks, entity types, biomes and items, grouped into nested holder classes.
 * Every key is built through class_6862.method_40092 with a class_2960 in the "c" namespace. The
 * path strings here, not the constant names, decide which tag is matched. Each nested class
 * creates its constants when it is first loaded.
 */
package dev.jonas.opus.forge.common;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** Minimal {@code net.minecraftforge.common.Tags} shim covering tags referenced by the mod. */
public final class Tags {

    private Tags() {}

    /**
     * Shared helper that pairs the given registry key with the "c" namespace and id. The type
     * parameter ties the returned key's element type to that registry.
     */
    private static <T> class_6862<T> c(class_5321<? extends class_2378<T>> reg, String id) {
        return class_6862.method_40092(reg, new class_2960("c", id));
    }

    public static final class Blocks {
        public static final class_6862<class_2248> ORES = c(class_7924.field_41254, "ores");
        private Blocks() {}
    }

    public static final class EntityTypes {
        public static final class_6862<class_1299<?>> BOSSES = c(class_7924.field_41266, "bosses");
        private EntityTypes() {}
    }

    public static final class Biomes {
        public static final class_6862<class_1959> IS_DESERT = c(class_7924.field_41236, "desert");
        public static final class_6862<class_1959> IS_SNOWY = c(class_7924.field_41236, "snowy");
        public static final class_6862<class_1959> IS_SWAMP = c(class_7924.field_41236, "swamp");
        public static final class_6862<class_1959> IS_MOUNTAIN = c(class_7924.field_41236, "mountain");
        private Biomes() {}
    }

    public static final class Items {
        /**
         * Same as the outer helper, but with the item registry key fixed.
         */
        private static class_6862<class_1792> item(String id) {
            return class_6862.method_40092(class_7924.field_41197, new class_2960("c", id));
        }

        public static final class_6862<class_1792> RAW_MATERIALS = item("raw_materials");
        public static final class_6862<class_1792> ORES = item("ores");
        public static final class_6862<class_1792> GEMS = item("gems");
        public static final class_6862<class_1792> INGOTS = item("ingots");

        /**
         * These paths are plural names rather than the constant suffix; for example, GEMS_DIAMOND
         * resolves to the path "diamonds" in the "c" namespace.
         */
        public static final class_6862<class_1792> GEMS_DIAMOND = item("diamonds");
        public static final class_6862<class_1792> GEMS_EMERALD = item("emeralds");
        public static final class_6862<class_1792> INGOTS_GOLD = item("gold_ingots");
        public static final class_6862<class_1792> INGOTS_IRON = item("iron_ingots");
        public static final class_6862<class_1792> INGOTS_NETHERITE = item("netherite_ingots");

        private Items() {}
    }
}
