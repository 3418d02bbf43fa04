package dev.jonas.remains.opus.world;

import dev.jonas.roads.api.RoadsApi;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/**
 * Thin re-exports of the {@code roads} API.
 */
public final class Routes {
    private Routes() {}

    /** The route between two points as given by the roads API. */
    public static List<class_2338> route(class_3218 level, class_2338 from, class_2338 to) {
        return RoadsApi.route(level, from, to);
    }

    /** The nearest road to {@code at} within {@code reach}, or {@code null}. */
    @Nullable
    public static double[] nearest(class_3218 level, class_2338 at, int reach, int fromPlaces) {
        // reach and fromPlaces are passed straight through, and the returned array comes back as
        // the roads API gives it.
        return RoadsApi.nearestRoad(level, at, reach, fromPlaces);
    }

    /** The nearest place of the given kind in the {@code opus} namespace, or {@code null}. */
    @Nullable
    public static class_2338 nearestPlace(class_3218 level, class_2338 from, String kind, int rings) {
        // This looks up in the opus namespace, not the remains namespace of ResourceIds, so kind
        // is only a path.
        return RoadsApi.nearestPlace(level, from, class_2960.method_60655("opus", kind), rings);
    }
}
