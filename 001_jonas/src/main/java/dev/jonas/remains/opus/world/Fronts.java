package dev.jonas.remains.opus.world;

import dev.jonas.remains.world.RemainsStructure;

import java.util.function.IntBinaryOperator;

import javax.annotation.Nullable;

import net.minecraft.class_2350;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_4966;
import net.minecraft.class_5539;
import net.minecraft.class_7138;

/**
 * Siting for the faced places: picking which way a place's front turns, from the
 * generator's surface heights around it.
 */
final class Fronts {

    private Fronts() {}

    // ---------------------------------------------------------------------
    // Gate size per kind; zero for kinds without a faced front
    static int gate(String kind) {
        // Only these three kinds have a gate; faced() is true for them alone.
        return switch (kind) {
            case "dwarf_hold", "dwarf_mine" -> 19;
            case "dwarf_forge" -> 15;
            default -> 0;
        };
    }

    static boolean faced(String kind) { return gate(kind) > 0; }

    /** Generation-time surface height at x,z. */
    static IntBinaryOperator surface(class_2794 gen, class_7138 rs, class_5539 h) {
        return (x, z) -> gen.method_16397(x, z, class_2902.class_2903.field_13194, h, rs);
    }

    /**
     * The direction a structure's front faces, picked from the ground around it. The
     * fallback bearing is derived from the coordinates, so the same spot always gives the
     * same way. Null for kinds not handled here.
     */
    @Nullable
    static class_2350 face(String kind, IntBinaryOperator h, int x, int z) {
        // >> 4 floors, and floorMod keeps the index in 0..3 for negatives. For example, (16, 0)
        // gives 496 >> 4 = 31, which maps to 3, and (-1, 0) gives -2, which maps to 2.
        class_2350 fallback = class_2350.method_10139(Math.floorMod((x * 31 + z * 17) >> 4, 4));
        return switch (kind) {
            case "dwarf_forge" -> downhill(h, x, z, 12, fallback);
            case "dwarf_hold" -> intoHill(h, x, z, 11, 0, 40, fallback);
            case "dwarf_mine" -> intoHill(h, x, z, 13, 7, 30, fallback);
            // These kinds always get a bearing but have gate 0, so faced() is false for them.
            case "ashen_foundry", "ashen_warcamp", "ashen_temple" -> fallback;
            default -> null;
        };
    }

    /** The horizontal bearing whose ground r blocks out is lowest; the fallback unless another is strictly lower. */
    static class_2350 downhill(IntBinaryOperator h, int x, int z, int r, class_2350 fallback) {
        class_2350 best = fallback;
        int low = h.applyAsInt(x + fallback.method_10148() * r, z + fallback.method_10165() * r) + 1;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            // Height is sampled r blocks out. For example, r = 12 east of x = 100 samples x = 112.
            int y = h.applyAsInt(x + d.method_10148() * r, z + d.method_10165() * r);
            if (y < low) { low = y; best = d; }
        }
        return best;
    }

    /**
     * Bearing toward the highest rise, as measured by {@link RemainsStructure.Rise}, among the
     * bearings whose rise is at most {@code most}. Falls back to {@link #downhill} when none qualifies.
     */
    static class_2350 intoHill(IntBinaryOperator h, int x, int z, int front, int back, int most,
                               class_2350 fallback) {
        RemainsStructure.Rise r = new RemainsStructure.Rise(front, back, 0, most);
        class_2350 best = null;
        int high = Integer.MIN_VALUE;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            int up = r.of(h::applyAsInt, x, z, d);
            // Bearings rising more than most are excluded, and ties keep the bearing scanned
            // first. If every bearing is excluded, the result comes from downhill at a fixed
            // radius of 12, whatever front was given.
            if (up <= most && up > high) { high = up; best = d; }
        }
        return best != null ? best : downhill(h, x, z, 12, fallback);
    }

    /**
     * Bearing toward the nearest land: steps out along each cardinal from {@code from} to
     * {@code to} in steps of six, looking in y 31..40 for a non-air block without fluid, and
     * faces the closest hit. Keeps a coordinate-derived bearing when no land is found.
     */
    static class_2350 shore(class_2794 gen, class_7138 rs, class_5539 h,
                            int x, int z, int from, int to) {
        // This is the same coordinate-derived bearing that face() uses.
        class_2350 best = class_2350.method_10139(Math.floorMod((x * 31 + z * 17) >> 4, 4));
        int bestAt = Integer.MAX_VALUE;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            // The r < bestAt bound stops each bearing at its first hit and restricts later
            // bearings to nearer points. For example, with from = 6 and to = 30, a hit at 18
            // leaves later bearings probing only 6 and 12, so a tie goes to the earlier bearing.
            for (int r = from; r <= to && r < bestAt; r += 6) {
                class_4966 col = gen.method_26261(x + d.method_10148() * r, z + d.method_10165() * r, h, rs);
                boolean land = false;
                for (int y = 31; y <= 40 && !land; y++) {
                    land = !col.method_32892(y).method_26215()
                            && col.method_32892(y).method_26227().method_15769();
                }
                if (land) { bestAt = r; best = d; }
            }
        }
        return best;
    }
}
