package dev.jonas.remains.world;

import net.minecraft.class_10712;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1936;
import net.minecraft.class_2215;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2573;
import net.minecraft.class_2582;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7446;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9307;
import net.minecraft.class_9334;

/**
 * Faction banners, built from a vanilla pattern layer and one of this mod's own.
 *
 * <p>{@link #item} returns the banner as an item stack; {@link #wall} and {@link #stand} place it in
 * the world with the same patterns and name.
 */
public final class Banners {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Banners() {}

    /** The factions, and the cloth each flies. */
    public enum Faction {
        BARROW("barrow", class_1767.field_7964),
        TUSK("tusk", class_1767.field_7963),
        ELVES("elves", class_1767.field_7942),
        GUILD("guild", class_1767.field_7966),
        DWARVES("dwarves", class_1767.field_7957);

        /** Item-name stem. */
        public final String key;
        /** Base colour of the banner; the patterns are decided in {@link #layers}. */
        public final class_1767 cloth;

        Faction(String key, class_1767 cloth) {
            this.key = key;
            this.cloth = cloth;
        }
    }

    /** A banner pattern key in this mod's namespace. */
    private static class_5321<class_2582> own(String name) {
        // The name must match a banner pattern registered under the "remains" namespace, or
        // resolving it in layers fails.
        return class_5321.method_29179(class_7924.field_41252, class_2960.method_60655("remains", name));
    }

    /** A banner pattern key of opus, the add-on whose dwarves fly this banner. */
    private static class_5321<class_2582> opus(String name) {
        return class_5321.method_29179(class_7924.field_41252, class_2960.method_60655("opus", name));
    }

    /**
     * Two layers per faction: a vanilla pattern, then one of this mod's own on top.
     */
    public static class_9307 layers(class_7225.class_7874 registries, Faction f) {
        // Patterns resolve through the registries the caller passes, so item stacks and placed
        // banners must use the same registry set.
        class_7225.class_7226<class_2582> lookup = registries.method_46762(class_7924.field_41252);
        class_9307.class_3750 b = new class_9307.class_3750();
        // A Faction constant without a case here gets a banner with no pattern layers at all.
        switch (f) {
            case BARROW -> b.method_58124(lookup, class_7446.field_39140, class_1767.field_7947)
                    .method_58124(lookup, own("barrow_tower"), class_1767.field_7947);
            case TUSK -> b.method_58124(lookup, class_7446.field_39143, class_1767.field_7964)
                    .method_58124(lookup, own("tusks"), class_1767.field_7952);
            case ELVES -> b.method_58124(lookup, class_7446.field_39141, class_1767.field_7961)
                    .method_58124(lookup, own("leaf"), class_1767.field_7952);
            case GUILD -> b.method_58124(lookup, class_7446.field_39156, class_1767.field_7955)
                    .method_58124(lookup, own("gull"), class_1767.field_7952);
            case DWARVES -> b.method_58124(lookup, opus("dwarf_mountain"), class_1767.field_7944)
                    .method_58124(lookup, opus("dwarf_hammer"), class_1767.field_7947);
        }
        // Layers paint in the order they were added, so the mod's pattern always lies over the
        // vanilla one.
        return b.method_57573();
    }

    /**
     * A banner item with the faction's patterns and name; the patterns are hidden from the tooltip.
     */
    public static class_1799 item(class_7225.class_7874 registries, Faction f) {
        class_1799 s = new class_1799(class_2215.method_9398(f.cloth).method_8389());
        s.method_57379(class_9334.field_49619, layers(registries, f));
        s.method_57379(class_9334.field_50239, class_2561.method_43471("item.remains.banner." + f.key));
        s.method_57379(class_9334.field_56400, class_10712.field_56318
                .method_67215(class_9334.field_49619, true));
        return s;
    }

    /** A wall banner, facing {@code face}. */
    public static void wall(class_1936 level, class_2338 pos, Faction f, class_2350 face) {
        // The block id is the colour's name plus "_wall_banner" in the default namespace; a colour
        // named "red" looks up "red_wall_banner".
        class_2680 s = class_7923.field_41175.method_63535(class_2960.method_60656(f.cloth.method_7792() + "_wall_banner"))
                .method_9564().method_11657(class_2741.field_12481, face);
        // Flag 2 alone, without 1, so neighbouring blocks are not updated by this placement.
        level.method_8652(pos, s, 2);
        // The block entity exists only after the state is set, so this must follow the placement;
        // when no banner entity is found, the banner keeps plain cloth and no name.
        if (level.method_8321(pos) instanceof class_2573 e) e.method_58683(item(level.method_30349(), f));
    }

    /** A free-standing banner; {@code rotation} runs over the sixteen compass points. */
    public static void stand(class_1936 level, class_2338 pos, Faction f, int rotation) {
        level.method_8652(pos,
                class_2215.method_9398(f.cloth).method_9564()
                        .method_11657(class_2741.field_12532, rotation & 15),
                2);
        if (level.method_8321(pos) instanceof class_2573 e) e.method_58683(item(level.method_30349(), f));
    }
}
