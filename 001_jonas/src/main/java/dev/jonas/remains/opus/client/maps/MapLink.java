package dev.jonas.remains.opus.client.maps;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.ClientPlayerNetworkEvent;
import dev.jonas.opus.neo.neoforge.client.event.ClientTickEvent;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusClientConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7924;

/**
 * Hands the atlas to whichever map mods are installed, so Opus's places land on
 * the maps the player already reads. Each map gets the same list, filtered by
 * the player's map settings; a map that fails is dropped.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class MapLink {

    private MapLink() {
    }

    /** A place this client may know about. */
    public record Mark(String group, String id, String label, int colour,
                       class_5321<class_1937> dim, class_2338 pos) {

        /** Tasks and homes are drawn as beacons. */
        public boolean beacon() {
            return group.equals("task") || group.equals("home");
        }
    }

    interface Target {
        String name();

        void show(List<MapLink.Mark> marks);
    }

    /**
     * Null until first use, then built once. Entries are only ever removed, when they fail.
     */
    private static List<Target> targets;

    private static List<Target> targets() {
        if (targets == null) {
            targets = new ArrayList<>();
            // Created lazily, only for the map mods that are loaded.
            ModList mods = ModList.get();
            if (mods.isLoaded("journeymap")) targets.add(new JourneyMapLink());
            if (mods.isLoaded("ftbchunks")) targets.add(new FtbChunksLink());
            if (mods.isLoaded("xaerominimap") || mods.isLoaded("xaerominimapfair"))
                targets.add(new XaeroLink());
        }
        return targets;
    }

    /** The maps this client will hand places to, by name. */
    public static List<String> names() {
        List<String> out = new ArrayList<>();
        for (Target t : targets()) out.add(t.name());
        return out;
    }

    /**
     * The last list received, kept so it can be shown again after a dimension change.
     */
    private static List<Mark> marks = List.of();
    /**
     * The dimension at the last show, or null when no level was loaded.
     */
    private static class_5321<class_1937> shownIn;

    public static void receive(class_2499 list) {
        List<Mark> in = new ArrayList<>();
        class_638 level = class_310.method_1551().field_1687;
        for (class_2520 t : list) {
            // Every entry must be a compound tag; any other type fails the cast.
            class_2487 c = (class_2487) t;
            // Groups are filtered on arrival, so a settings change only applies to the next list
            // received.
            if (!wanted(c.method_68564("group", ""))) continue;
            // The label is parsed as JSON text. Without a level, or when parsing yields null, the
            // mark falls back to its id.
            class_2561 label = level == null ? null
                    : V11.fromJson(c.method_68564("label", ""), level.method_30349());
            // Missing keys default to empty strings, colour 0 and position 0,0,0.
            in.add(new Mark(c.method_68564("group", ""), c.method_68564("id", ""),
                    label == null ? c.method_68564("id", "") : label.getString(),
                    c.method_68083("colour", 0),
                    class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(c.method_68564("dim", ""))),
                    new class_2338(c.method_68083("x", 0), c.method_68083("y", 0), c.method_68083("z", 0))));
        }
        // Replaces the list whole. An empty list is still shown, so the maps clear their old
        // waypoints.
        marks = in;
        show();
    }

    /**
     * Which groups the player has switched on. Graves ("dead") are never shown.
     */
    private static boolean wanted(String group) {
        return switch (group) {
            case "task" -> OpusClientConfig.MAP_TASK.get();
            case "home", "seat" -> OpusClientConfig.MAP_SEATS.get();
            case "dead" -> false;
            default -> OpusClientConfig.MAP_PLACES.get();
        };
    }

    private static void show() {
        class_638 level = class_310.method_1551().field_1687;
        shownIn = level == null ? null : level.method_27983();
        // Uses an iterator so a failing target can be removed mid-loop.
        Iterator<Target> it = targets().iterator();
        while (it.hasNext()) {
            Target t = it.next();
            try {
                t.show(marks);
            } catch (Throwable e) {
                // A failing map is dropped; the others keep the atlas.
                Opus.LOG.warn("Opus: could not hand the atlas to {}, leaving it out", t.name(), e);
                // The target stays out for the rest of the session; the list is never rebuilt.
                it.remove();
            }
        }
    }

    /** Every 40 ticks, hands the marks over again if the dimension changed since the last show. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        class_638 level = class_310.method_1551().field_1687;
        // Checks only every 40 ticks, and only while there are marks to show.
        if (level == null || marks.isEmpty() || level.method_75260() % 40L != 0) return;
        // Dimension keys are compared by reference.
        if (level.method_27983() != shownIn) show();
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut _e) {
        // Forgets the marks but keeps the targets. Waypoints already handed over are left as they
        // are.
        marks = List.of();
        shownIn = null;
    }
}
