/*
 * Tells the Roads API where roads may end and what ground they must leave alone. Each settlement
 * kind in TARGETS and each nether site gets a rule that is run per placement context and yields a
 * Place with a reserved radius, a name key and, where a facing can be found, a gate cell that the
 * road meets. Nothing takes effect until register runs. register also adds the PLACES grid, a
 * surface predicate for above-ground remains structures, and the crowded test. crowded reads the
 * level's structure-set registry and the Roads API's roads and sites to turn away scenes that
 * stand too close.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.world.grand.NearSpawn;
import dev.jonas.remains.world.RemainsStructure;
import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.PlaceRule;
import dev.jonas.roads.api.RoadsApi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7059;
import net.minecraft.class_7924;

/** Registers with the Roads API: the places that terminate roads, the ground they reserve, and the
crowding test for remains scenes. */
final class OpusRoads {

    private OpusRoads() {
    }

    /**
     * Structure set whose entries are registered as an avoided grid, and whose own scenes are
     * exempt from the crowding test.
     */
    static final class_2960 PLACES = class_2960.method_60655("remains", "places");

    /** Settlement kinds that terminate roads, with reserved-ground sizes. */
    private static final Map<String, Integer> TARGETS = Map.ofEntries(
            Map.entry("farm_hamlet", 22), Map.entry("hamlet", 17),
            Map.entry("herder_camp", 15), Map.entry("trading_post", 13),
            Map.entry("lumber_camp", 15), Map.entry("war_camp", 16),
            Map.entry("elf_camp", 12), Map.entry("barrow_outpost", 15),
            Map.entry("castle", 17), Map.entry("dwarf_forge", 15),
            Map.entry("dwarf_hold", 19), Map.entry("dwarf_mine", 15),
            Map.entry("barrow_keep", 57), Map.entry("tusk_stronghold", 52),
            Map.entry("elf_grove", 46), Map.entry("guild_hall", 44),
            Map.entry("dwarf_palace", 5));

    /** Identifiers of the remains scenes that must stand near a road but not on it. */
    private static final Set<String> ROADSIDE = Set.of(
            "remains:gallows", "opus:crosses_human", "opus:crosses_orc", "opus:skirmish_dead");

    /** Capital kinds, registered as grand places. */
    private static final Set<String> CAPITALS = Set.of(
            "barrow_keep", "tusk_stronghold", "elf_grove", "guild_hall", "dwarf_palace");

    static void register() {
        for (final var e : TARGETS.entrySet()) {
            final String kind = e.getKey();
            // The rule captures this map entry and runs later, once per context c. Capitals are
            // flagged grand, and the place's radius is the entry's reserved size.
            RoadsApi.registerPlace(class_2960.method_60655("opus", kind), c -> {
                Place p = Place.of(e.getValue()).grand(CAPITALS.contains(kind)).named("road.remains." + kind);
                if (kind.equals("dwarf_palace")) {  // the road walks straight up to the hall's front doors
                    // GreatHall.plan may return null; the palace then keeps a gateless place
                    // rather than failing.
                    final GreatHall.Layout hall = GreatHall.plan(c.generator(), c.randomState(), c.level(), c.chunk());
                    if (hall == null) return p;
                    final class_2338 dr = hall.door();
                    return p.gate(new Place.Gate(dr.method_10263(), dr.method_10264(), dr.method_10260(), hall.front()));
                }
                if (!Fronts.faced(kind)) return p;  // kinds without a front get no gate
                final class_2350 face = Fronts.face(kind, c.surface(), c.x(), c.z());
                if (face == null) return p;  // no front found
                // the road meets the settlement at the gate cell, not the centre
                final int gx = c.x() + face.method_10148() * Fronts.gate(kind), gz = c.z() + face.method_10165() * Fronts.gate(kind);
                return p.gate(new Place.Gate(gx, c.floor().applyAsInt(gx, gz), gz, face));
            });
        }
        nether();
        // Every entry of the PLACES set becomes a place that only reserves a radius of 13, with no
        // road ending there.
        RoadsApi.registerGrid(PLACES, c -> Place.avoid(13), false);
        // Hands crowded to RemainsStructure so each scene placement is checked against roads and
        // sites.
        RemainsStructure.crowding(OpusRoads::crowded);
        RoadsApi.registerSurfaceBiome(s -> s instanceof RemainsStructure r && !r.underground());
    }

    /** Road places for the nether sites. */
    private static void nether() {
        RoadsApi.registerPlace(class_2960.method_60655("opus", "ashen_mine"),
                c -> Place.of(24).named("road.remains.ashen_mine")
                        .at(c.floor().applyAsInt(c.x(), c.z()) + 1));
        RoadsApi.registerPlace(class_2960.method_60655("opus", "ashen_watch"),
                c -> seaGate(c, "ashen_watch", 37, 1, 12));
        // The hold borrows the ember_fortress shore entry. Its gate is 94 out and 5 above the
        // floor, with an 80 radius, and it is marked grand.
        RoadsApi.registerPlace(class_2960.method_60655("opus", "ashen_hold"),
                c -> seaGate(c, "ember_fortress", 94, 5, 80).grand(true));
        RoadsApi.registerPlace(class_2960.method_60655("opus", "ashen_foundry"),
                c -> landGate(c, "ashen_foundry", 27, 26));
        RoadsApi.registerPlace(class_2960.method_60655("opus", "ashen_warcamp"),
                c -> landGate(c, "ashen_warcamp", 37, 33));
        RoadsApi.registerPlace(class_2960.method_60655("opus", "ashen_temple"),
                c -> landGate(c, "ashen_temple", 31, 26));
        // Sites for the hold are listed by its own NearSpawn placement. The list is empty when the
        // level is unknown, the set is missing or the placement is another type.
        RoadsApi.registerSites(class_2960.method_60655("opus", "ashen_hold"),
                s -> {
                    final class_3218 l = NearSpawn.levelOf(s);
                    if (l == null) return List.of();
                    final class_7059 set = l.method_30349().method_30530(class_7924.field_41248)
                            .method_29107(class_5321.method_29179(class_7924.field_41248,
                                    class_2960.method_60655("opus", "ashen_hold")));
                    return set != null && set.comp_511() instanceof NearSpawn ns
                            ? ns.all(s) : List.of();
                });
    }

    /** A land site whose gate sits on the Fronts compass. */
    private static Place landGate(final PlaceRule.Context c, final String kind, final int out, final int radius) {
        final int y = c.floor().applyAsInt(c.x(), c.z());
        class_2350 face = Fronts.face(kind, c.surface(), c.x(), c.z());
        // With no front, the gate still gets a fixed direction, so land sites always receive a
        // gate.
        if (face == null) face = class_2350.field_11043;
        return Place.of(radius).named("road.remains." + kind).gate(new Place.Gate(
                c.x() + face.method_10148() * out, y + 1, c.z() + face.method_10165() * out, face));
    }

    /** A coastal site whose gate steps out toward the shore, {@code up} above the floor. */
    private static Place seaGate(final PlaceRule.Context c, final String kind, final int out, final int up, final int radius) {
        final int y = c.floor().applyAsInt(c.x(), c.z());
        // Kinds with a NETHER_SHORES entry face the shore found from its two values; any other
        // kind uses a fixed direction.
        final class_2350 face = Grand.NETHER_SHORES.containsKey(kind)
                ? Fronts.shore(c.generator(), c.randomState(), c.level(), c.x(), c.z(),
                Grand.NETHER_SHORES.get(kind)[0],
                Grand.NETHER_SHORES.get(kind)[1])
                : class_2350.field_11043;
        return Place.of(radius).named("road.remains." + kind).gate(new Place.Gate(
                c.x() + face.method_10148() * out, y + up, c.z() + face.method_10165() * out, face));
    }

    /** Whether a remains scene would crowd a road or a registered site. */
    static boolean crowded(final class_3195.class_7149 c, final class_3195 scene) {
        final class_3218 level = RoadsApi.level(c.comp_562());
        // With no level or no PLACES set, nothing counts as crowded, so placement goes ahead.
        if (level == null) return false;
        final class_7059 set = level.method_30349().method_30530(class_7924.field_41248)
                .method_29107(class_5321.method_29179(class_7924.field_41248, PLACES));
        if (set == null) return false;
        // A scene that is itself part of the PLACES set is never crowded.
        for (final class_7059.class_7060 e : set.comp_510()) {
            if (e.comp_512().comp_349() == scene) return false;
        }
        final float cx = c.comp_568().method_33940(), cz = c.comp_568().method_33942();
        // Relic sites stand roadside; keep them clear of the line itself.
        final class_2960 id = level.method_30349().method_30530(class_7924.field_41246).method_10221(scene);
        // Roadside scenes need a road nearby but not underfoot. The scene is rejected when the
        // search returns no road, or when the nearest road point is under 11 blocks away
        // horizontally.
        if (id != null && ROADSIDE.contains(id.toString())) {
            final double[] r = RoadsApi.nearestRoad(level, new class_2338((int) cx, 64, (int) cz), 40, 30);
            if (r == null || dist(cx, cz, (float) r[0], (float) r[2]) < 11) return true;
        }
        // Stand 30 off every site's avoid zone and its gate.
        for (final RoadsApi.Site s : RoadsApi.sitesNear(level, c.comp_568(), 100.0F)) {
            if (s.avoid() <= 0) continue;
            if (dist(cx, cz, s.x(), s.z()) < s.avoid() + 30
                    || (s.gate() != null && dist(cx, cz, s.gate().x(), s.gate().z()) < 30))
                return true;
        }
        return false;
    }

    /**
     * Horizontal Euclidean distance on x and z; height plays no part.
     */
    private static float dist(final float ax, final float az, final float bx, final float bz) {
        final float dx = bx - ax, dz = bz - az;
        return (float) Math.sqrt(dx * dx + dz * dz);
    }
}
