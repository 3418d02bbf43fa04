/*
 * Copies the atlas marks into Xaero's Minimap as custom waypoints. show() fetches the current
 * minimap session and does nothing without one. It empties the waypoint map stored under KEY and
 * refills it with one waypoint per mark, keyed 0, 1, 2 and so on. Each waypoint is the nested Mark
 * subclass, which keeps the mark's dimension, with a one-character symbol and the palette colour
 * chosen by nearest().
 */
package dev.jonas.remains.opus.client.maps;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.WaypointColor;

/**
 * Xaero's Minimap: temporary custom waypoints, replaced whole each time the
 * atlas is shown.
 */
final class XaeroLink implements MapLink.Target {
    /** One key for all of Opus's waypoints, cleared before each show. */
    private static final class_2960 KEY = class_2960.method_60655("opus", "atlas");

    @Override
    public String name() {
        return "Xaero's Minimap";
    }

    @Override
    public void show(List<MapLink.Mark> marks) {
        MinimapSession session = BuiltInHudModules.MINIMAP.getCurrentSession();
        if (session == null) return;
        Int2ObjectMap<Waypoint> map = session.getWorldManager().getCustomWaypoints(KEY);
        map.clear();
        int i = 0;
        for (MapLink.Mark m : marks) {
            // Tasks get "!", an empty label gets "?", and any other label its first character
            // upper-cased, so "mill" gives "M".
            String symbol = m.group().equals("task") ? "!"
                    : m.label().isEmpty() ? "?" : m.label().substring(0, 1).toUpperCase(Locale.ROOT);
            Mark w = new Mark(m.dim(), m.pos().method_10263(), m.pos().method_10264(), m.pos().method_10260(),
                    m.label(), symbol, nearest(m.colour()));
            w.setTemporary(true);
            // Keys restart at 0 on every show, which is safe because the map was just cleared.
            map.put(i++, w);
        }
    }

    /**
     * Xaero only has a fixed palette: picks the closest colour, with the
     * channel differences weighted 3:4:2.
     */
    private static WaypointColor nearest(int rgb) {
        // WHITE is returned only if the palette has no entries, since any real distance is below
        // Long.MAX_VALUE.
        WaypointColor best = WaypointColor.WHITE;
        long bestD = Long.MAX_VALUE;
        for (WaypointColor c : WaypointColor.values()) {
            int h = c.getHex();
            long dr = ((h >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            long dg = ((h >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            long db = (h & 0xFF) - (rgb & 0xFF);
            // For a target 0x3399FF and an entry with hex 0x5555FF, dr = 34, dg = -68 and db = 0,
            // so d = 34·34·3 + 68·68·4 = 21964. The entry with the smallest d wins, and the
            // earlier one wins a tie.
            long d = dr * dr * 3 + dg * dg * 4 + db * db * 2;
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    /**
     * A waypoint that counts as disabled unless the player is in its dimension.
     */
    private static final class Mark extends xaero.common.minimap.waypoints.Waypoint {
        private final class_5321<class_1937> dim;

        Mark(class_5321<class_1937> dim, int x, int y, int z, String name, String symbol,
             WaypointColor colour) {
            super(x, y, z, name, symbol, colour);
            this.dim = dim;
        }

        @Override
        public boolean isDisabled() {
            class_638 level = class_310.method_1551().field_1687;
            // Hidden when there is no level or the level's dimension key is not dim, in addition
            // to the parent's own rule.
            return super.isDisabled() || level == null || level.method_27983() != dim;
        }
    }
}
