package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.world.Scenes;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3215;
import net.minecraft.class_3730;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * The grand-scene dispatcher. Each grand kind maps to a procedural builder, and every build runs inside the
 * same {@link Scenes#begin() scope} before being settled.
 */
public final class Grand {
    private Grand() {
    }

    /**
     * Casts give each method reference its target type. Map.ofEntries rejects duplicate keys when
     * the class loads.
     */
    private static final Map<String, Builder> BUILDERS = Map.ofEntries(
            Map.entry("barrow_city", (Builder) BarrowCity::build),
            Map.entry("tusk_fortress", (Builder) TuskFortress::build),
            Map.entry("elf_haven", (Builder) ElfHaven::build),
            Map.entry("guild_compound", (Builder) GuildCompound::build),
            Map.entry("void_city", (Builder) VoidCity::build),
            Map.entry("end_observatory", (Builder) EndPlaces::observatory),
            Map.entry("end_wreck", (Builder) EndPlaces::wreck),
            Map.entry("ember_fortress", (Builder) EmberFortress::build),
            Map.entry("ashen_mine", (Builder) AshenMine::build),
            Map.entry("ashen_watch", (Builder) AshenWatch::build),
            Map.entry("ashen_foundry", (Builder) AshenFoundry::build),
            Map.entry("ashen_warcamp", (Builder) AshenWarcamp::build),
            Map.entry("ashen_temple", (Builder) AshenTemple::build),
            Map.entry("glacier_hall", (Builder) GlacierHall::build),
            Map.entry("sand_grotto", (Builder) SandGrotto::build),
            Map.entry("sunken_temple", (Builder) SunkenTemple::build));

    public static boolean known(String name) {
        return BUILDERS.containsKey(name);
    }

    /** Build the named grand scene at {@code pos} inside a scene scope, then settle it. Unknown names do nothing. */
    public static void build(String name, class_5281 level, class_5819 rnd, class_2338 pos) {
        Builder builder = BUILDERS.get(name);
        // Unknown names return before a scope is opened, so begin and settle stay paired.
        if (builder == null)
            return;
        Scenes.begin();
        builder.build(level, rnd, pos);
        Scenes.settle(level);
    }

    /** Fixed shore parameters for the Nether grands, passed to {@link Fronts#shore}. */
    static final Map<String, int[]> NETHER_SHORES = Map.of(
            "ashen_watch", new int[] { 37, 140 },
            "ember_fortress", new int[] { 72, 190 });

    /**
     * The front face of a grand. The {@code OPUS_FACE} environment variable forces a horizontal direction;
     * Nether grands face their fixed shore; others are read from the surface, falling back to a random
     * horizontal direction.
     */
    static class_2350 facing(class_5281 level, class_5819 rnd, class_2338 pos, String kind) {
        // A non-numeric value makes parseInt throw here; it is not caught.
        String forced = System.getenv("OPUS_FACE");
        if (forced != null)
            return class_2350.method_10139(Integer.parseInt(forced));
        int[] shore = NETHER_SHORES.get(kind);
        // The shore path has no fallback, so exceptions from it reach the caller.
        if (shore != null) {
            class_3215 src = level.method_8410().method_14178();
            return Fronts.shore(src.method_12129(), src.method_41248(), level, pos.method_10263(), pos.method_10260(),
                    shore[0], shore[1]);
        }
        // Any runtime failure in the surface read falls back to a random face.
        try {
            class_2350 face = Fronts.face(kind, Fronts.surface(level.method_8410().method_14178().method_12129(),
                    level.method_8410().method_14178().method_41248(), level),
                    pos.method_10263(), pos.method_10260());
            if (face != null)
                return face;
        } catch (RuntimeException ignored) {
        }
        // The bound of 4 yields 0 to 3, one of the horizontal directions.
        return class_2350.method_10139(rnd.method_43048(4));
    }

    static Folk folk(class_5281 level, class_5819 rnd, class_2338 at, String role, int range) {
        // The snapped spot is used for both the spawn position and the home.
        at = stand(level, at);
        Folk folk = OpusEntities.FOLK.get().method_5883(level.method_8410(), class_3730.field_16471);
        // Creation can fail, so callers must handle a null folk.
        if (folk == null)
            return null;
        folk.setRole(class_2960.method_60655("remains", role));
        folk.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5,
                rnd.method_43057() * 360.0F, 0.0F);
        // The random yaw is copied into every rotation field so they all agree at spawn.
        float yaw = folk.method_36454();
        folk.field_6220 = yaw;
        folk.field_6283 = yaw;
        folk.field_6259 = yaw;
        folk.field_6241 = yaw;
        folk.setHome(at, range);
        // Initialization runs after positioning; failures are ignored and the folk is spawned regardless.
        try {
            folk.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
        } catch (RuntimeException ignored) {
        }
        level.method_30771(folk);
        return folk;
    }

    /** Snap an anchor to open, standable ground near it, searching outward in rings up to 3 blocks. */
    static class_2338 stand(class_5281 level, class_2338 at) {
        // Rings are square shells: r=0 is the anchor alone, then 8, 16 and 24 columns, 49 in all.
        // Each column tries the anchor's height, then one block lower.
        for (int r = 0; r <= 3; r++)
            for (int x = -r; x <= r; x++)
                for (int z = -r; z <= r; z++)
                    if (Math.max(Math.abs(x), Math.abs(z)) != r)
                        continue;
                    else
                        for (int y = 0; y >= -1; y--) {
                            class_2338 p = at.method_10069(x, y, z);
                            // A spot needs two clear blocks for the body and a solid top face on
                            // the block beneath.
                            if (Scenes.clear(level, p) && Scenes.clear(level, p.method_10084())
                                    && level.method_8320(p.method_10074())
                                    .method_26206(level, p.method_10074(), class_2350.field_11036))
                                return p;
                        }
        // When no spot within 3 blocks qualifies, the unchanged anchor is used.
        return at;
    }

    interface Builder {
        void build(class_5281 level, class_5819 rnd, class_2338 pos);
    }
}
