package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusItems;
import dev.jonas.remains.opus.beast.Smithy;
import dev.jonas.remains.opus.compat.Compat;
import dev.jonas.remains.opus.world.Routes;
import dev.jonas.skarrn.world.grand.NearSpawn;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1806;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_21;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6885;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * A map that leads to a named place. Using it turns it into a real map item centred on
 * the place, with a marker on it.
 */
public final class PlaceMap extends class_1792 {
    /** A place a map can lead to, and the dimension it lies in (the overworld unless given). */
    public record Place(String name, String where, int price, class_5321<class_1937> dim) {
        /**
         * Places built without a dimension lie in the dimension held by class_1937.field_25179.
         */
        Place(String name, String where, int price) {
            this(name, where, price, class_1937.field_25179);
        }
    }

    /** Every place a map can lead to. */
    public static final List<Place> PLACES = List.of(
        new Place("barrow_keep", "opus:barrow_keep", 150),
        new Place("tusk_stronghold", "opus:tusk_stronghold", 150),
        new Place("elf_grove", "opus:elf_grove", 150),
        new Place("guild_hall", "opus:guild_hall", 120),
        new Place("dwarf_palace", "opus:dwarf_palace", 180),
        new Place("ice_colossus_hall", "bestiary:ice_colossus_hall", 250),
        new Place("sand_maw_grotto", "bestiary:sand_maw_grotto", 250),
        new Place("deep_mother_temple", "bestiary:deep_mother_temple", 250),
        new Place("trap_crown_hollow", "bestiary:trap_crown_hollow", 250),
        new Place("burnt_clearing", "bestiary:burnt_clearing", 200),
        new Place("trading_post", "#opus:trading_post", 40),
        new Place("brann_smithy", "smithy", 200),
        new Place("ashen_hold", "opus:ashen_hold", 250, class_1937.field_25180),
        new Place("void_city", "@opus:void_city", 300, class_1937.field_25181));

    public PlaceMap() {
        super(new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8907));
    }

    /**
     * The place is identified only by its name under "place" in custom data. A name that matches
     * no PLACES entry makes the map report "nowhere" when used.
     */
    public static class_1799 of(Place place) {
        var st = new class_1799(OpusItems.PLACE_MAP.get());
        var t = new class_2487();
        t.method_10582("place", place.name());
        st.method_57379(class_9334.field_49628, class_9279.method_57456(t));
        st.method_57379(class_9334.field_50239,
            class_2561.method_43471("item.opus.place_map." + place.name()));
        return st;
    }

    /**
     * Returns null when the stack has no custom data or its name matches no entry. A missing key
     * reads as "", which matches no place.
     */
    @Nullable
    private static Place place(class_1799 st) {
        var d = st.method_58694(class_9334.field_49628);
        if (d == null) return null;
        var name = d.method_57461().method_68564("place", "");
        for (var p : PLACES) if (p.name().equals(name)) return p;
        return null;
    }

    /**
     * Where the place is, or null. An {@code @id} is searched as a structure near
     * {@code from}, {@code smithy} is ensured near {@code from}, a {@code #id} is the nearest
     * such place on the routes, and anything else is looked up as a grand spawn.
     */
    @Nullable
    public static class_2338 where(class_3218 level, Place place, class_2338 from) {
        // An "@" id that is not a registered structure gives null rather than an exception. The
        // search uses radius 32 around from.
        if (place.where().startsWith("@")) {
            var holder = level.method_30349()
                .method_30530(class_7924.field_41246)
                .method_46746(class_5321.method_29179(class_7924.field_41246,
                    class_2960.method_60654(place.where().substring(1))));
            if (holder.isEmpty()) return null;
            var hit = level.method_14178().method_12129()
                .method_12103(level, class_6885.method_40246(holder.get()), from, 32, false);
            // The search result is a pair; its first part is the position.
            return hit == null ? null : hit.getFirst();
        }
        if (place.where().equals("smithy")) return Smithy.ensure(level, from);
        // "#id" names a kind of place on the routes; take the nearest one.
        if (place.where().startsWith("#"))
            return Routes.nearestPlace(level, from, class_2960.method_60654(place.where().substring(1)).method_12832(), 5);
        // Anything else must parse as a resource location, and its namespace picks which grand
        // spawn lookup is used.
        var set = class_2960.method_60654(place.where());
        // Bestiary places are found through their own grand spawn lookup.
        return set.method_12836().equals("bestiary")
            ? NearSpawn.where(level, set).orElse(null)
            : dev.jonas.remains.opus.world.grand.NearSpawn.where(level, set).orElse(null);
    }

    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        var held = player.method_5998(hand);
        // Only the server does the work. The client returns at once without touching the stack.
        if (!(level instanceof class_3218 sl)) return class_1269.field_5812;
        var place = place(held);
        // The dimension check comes first, so a map used in the wrong dimension is not consumed
        // and no lookup is made. The message key ends in the dimension's path.
        if (place != null && level.method_27983() != place.dim()) {
            player.method_7353(class_2561.method_43471("item.opus.place_map.elsewhere."
                + place.dim().method_29177().method_12832()), true);
            return class_1269.field_5814;
        }
        // An unknown place falls through to the "nowhere" message. From here on a non-null at
        // implies a non-null place, so place.name() below cannot fail.
        var at = place == null ? null : where(sl, place, player.method_24515());
        if (at == null) {
            player.method_7353(class_2561.method_43471("item.opus.place_map.nowhere"), true);
            return class_1269.field_5814;
        }
        RemainsMod.LOG.debug("place map {} for {} at {}", place.name(), player.method_5477().getString(), at);
        // The map is centred on the place's x and z; its height is not used.
        var map = class_1806.method_8005(sl, at.method_10263(), at.method_10260(), (byte) 2, true, true);
        class_1806.method_8002(sl, map);
        // Mark the place on the map under the id "+".
        class_22.method_110(map, at, "+", class_21.field_84);
        // The filled map keeps the same translated name as the place map it came from.
        map.method_57379(class_9334.field_50239,
            class_2561.method_43471("item.opus.place_map." + place.name()));
        // Offer a waypoint too, for players with a waypoint mod.
        waypoint(player, place, at);
        // One item is consumed only after the map exists. A failed lookup returns earlier and
        // costs nothing.
        held.method_7934(1);
        // When the inventory has no room, the map is dropped instead.
        if (!player.method_31548().method_7394(map)) player.method_7328(map, false);
        return class_1269.field_5812;
    }

    /**
     * Offer the player a clickable chat line that adds a waypoint for this place through
     * Xaero's or JourneyMap's command, when one of them is installed.
     */
    private static void waypoint(class_1657 player, Place place, class_2338 at) {
        // Turns "brann_smithy" into "Brann Smithy". Every underscore-separated part must be
        // non-empty, or charAt(0) throws.
        var name = new StringBuilder();
        for (var w : place.name().split("_"))
            name.append(name.isEmpty() ? "" : " ")
                .append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        String cmd = null;
        // Xaero's command takes precedence when both it and JourneyMap are present.
        if (Compat.XAERO_MINIMAP.here() || Compat.XAERO_WORLDMAP.here()) {
            // The first letter of the name serves as the waypoint's initials. The set name comes
            // from the dimension path with '_' turned into '-', so a path "a_b" gives
            // "Internal-a-b-waypoints".
            cmd = "/xaero_waypoint_add:" + name + ":" + name.substring(0, 1).toUpperCase()
                + ":" + at.method_10263() + ":" + at.method_10264() + ":" + at.method_10260()
                + ":6:false:0:Internal-" + place.dim().method_29177().method_12832()
                    .replace('_', '-') + "-waypoints";
        } else if (Compat.JOURNEYMAP.here()) {
            cmd = "/jm wpedit [name:\"" + name + "\", x:" + at.method_10263()
                + ", y:" + at.method_10264() + ", z:" + at.method_10260()
                + ", dim:" + place.dim().method_29177() + "]";
        }
        // With neither waypoint mod installed, no chat line is sent.
        if (cmd == null) return;
        // Effectively final copy for use inside the style lambda.
        var run = cmd;
        V11.tell(player, class_2561.method_43471("item.opus.place_map.waypoint")
            .method_27694(s -> s.method_10977(class_124.field_1075).method_30938(true)
                .method_10958(new class_2558.class_10609(run))));
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 ctx, class_10712 display,
                            Consumer<class_2561> add, class_1836 flag) {
        // Every place map shows the same single description line, whatever place it leads to.
        var lines = V11.lines(add);
        lines.add(class_2561.method_43471("item.opus.place_map.desc").method_27695(
            class_124.field_1080, class_124.field_1056));
    }
}
