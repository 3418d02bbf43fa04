package dev.jonas.opus.neo.neoforge.common;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_6862;

/**
 * Partial set of common ({@code c} namespace) tags used for compatibility between mods, like names for ores.
 */
public final class Tags {
    /**
     * Every key here uses namespace "c", e.g. Items.INGOTS_IRON is c:ingots/iron.
     */
    private Tags() {}

    /**
     * Tags for {@link class_2248}.
     */
    public static final class Blocks {

        /**
         * All ores
         */
        public static final class_6862<class_2248> ORES = class_6862.method_40092(net.minecraft.class_7924.field_41254, net.minecraft.class_2960.method_60655("c", "ores"));

        /**
         * Blocks.ORES and Items.ORES share the id c:ores but belong to different registries, so
         * they name different tags.
         */
        private Blocks() {}
    }

    /**
     * Tags for {@link class_1299}.
     */
    public static final class EntityTypes {
        /**
         * Boss entities
         */
        public static final class_6862<class_1299<?>> BOSSES = class_6862.method_40092(net.minecraft.class_7924.field_41266, net.minecraft.class_2960.method_60655("c", "bosses"));

        private EntityTypes() {}
    }

    /**
     * Tags for {@link class_1792}.
     */
    public static final class Items {

        /**
         * Raw material items
         */
        public static final class_6862<class_1792> RAW_MATERIALS = item("raw_materials");

        /**
         * All ores in item form
         */
        public static final class_6862<class_1792> ORES = item("ores");
        /**
         * All gems
         */
        public static final class_6862<class_1792> GEMS = item("gems");
        /**
         * All ingots
         */
        public static final class_6862<class_1792> INGOTS = item("ingots");
        /**
         * Individual gems
         */
        public static final class_6862<class_1792> GEMS_DIAMOND = item("gems/diamond");
        /**
         * Nested ids use a slash: this is c:gems/emerald, while GEMS is c:gems.
         */
        public static final class_6862<class_1792> GEMS_EMERALD = item("gems/emerald");
        /**
         * Individual ingots
         */
        public static final class_6862<class_1792> INGOTS_GOLD = item("ingots/gold");
        /**
         * The doc comment above INGOTS_GOLD also covers this constant and INGOTS_NETHERITE.
         */
        public static final class_6862<class_1792> INGOTS_IRON = item("ingots/iron");
        public static final class_6862<class_1792> INGOTS_NETHERITE = item("ingots/netherite");

        /**
         * The path is used unchanged, so "gems/diamond" yields c:gems/diamond.
         */
        private static class_6862<class_1792> item(String path) {
            // The first argument fixes which registry the tag belongs to. It must match the
            // element type, which is why Biomes.tag uses a different registry key.
            return class_6862.method_40092(net.minecraft.class_7924.field_41197, net.minecraft.class_2960.method_60655("c", path));
        }

        private Items() {}
    }

    /**
     * Tags for {@link class_1959}.
     */
    public static final class Biomes {

        /*
         * Desert biomes
         */
        public static final class_6862<class_1959> IS_DESERT = tag("is_desert");
        /*
         * Badlands biomes
         */
        public static final class_6862<class_1959> IS_BADLANDS = tag("is_badlands");
        /*
         * Snowy biomes
         */
        public static final class_6862<class_1959> IS_SNOWY = tag("is_snowy");
        /*
         * Deep ocean biomes
         */
        public static final class_6862<class_1959> IS_DEEP_OCEAN = tag("is_deep_ocean");
        /*
         * Ocean biomes
         */
        public static final class_6862<class_1959> IS_OCEAN = tag("is_ocean");
        /*
         * Swamp biomes
         */
        public static final class_6862<class_1959> IS_SWAMP = tag("is_swamp");
        /*
         * Savanna biomes
         */
        public static final class_6862<class_1959> IS_SAVANNA = tag("is_savanna");
        /*
         * Mountain biomes
         */
        public static final class_6862<class_1959> IS_MOUNTAIN = tag("is_mountain");

        /**
         * The descriptions above are plain block comments, not Javadoc, so they never show in
         * generated docs. "is_desert" yields c:is_desert.
         */
        private static class_6862<class_1959> tag(String id) {
            return class_6862.method_40092(net.minecraft.class_7924.field_41236, net.minecraft.class_2960.method_60655("c", id));
        }

        private Biomes() {}
    }
}
