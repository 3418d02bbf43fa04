package dev.jonas.remains.opus.social;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.jonas.opus.neo.v11.SimpleJsonResourceReloadListener;
import dev.jonas.remains.opus.living.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trade sheets, data-driven: JSON files under {@code opus/trades}, replaced as a whole on every reload. A sheet names
 * the roles and peoples it applies to and what is sold and bought. Role ids are matched by path.
 */
public final class TradeData extends SimpleJsonResourceReloadListener {
    private static final Logger LOG = LoggerFactory.getLogger("remains");

    /**
     * One trade line: the stack, its price, an optional currency item, the standing required, the stock and a kind.
     */
    public record Entry(class_1799 what, int price, @Nullable class_1792 currency, int minStanding, int stock, String kind) {
    }

    /** The roles and peoples a sheet applies to, whether it replaces, and what is sold and bought. */
    public record Sheet(List<String> roles, List<Faction> peoples, boolean replace,
                        List<Entry> sells, List<Entry> buys) {
        /**
         * Either a role match or a people match is enough. Roles are stored without namespace, so
         * callers must pass the path alone.
         */
        boolean fits(String role, Faction f) {
            return roles.contains(role) || peoples.contains(f);
        }
    }

    /**
     * The list is swapped whole on reload, never edited in place. Readers see either the old
     * catalogue or the new one.
     */
    private static volatile List<Sheet> loaded = List.of();

    public TradeData() {
        super(new Gson(), "opus/trades");
    }

    /** The sheets that apply to this role or people. */
    public static List<Sheet> of(String role, Faction f) {
        List<Sheet> out = new ArrayList<>();
        for (Sheet s : loaded)
            if (s.fits(role, f))
                out.add(s);
        return out;
    }

    public static List<Sheet> all() {
        // Returns the live list itself. After a reload it is unmodifiable; after testSheets it is
        // whatever list was passed in.
        return loaded;
    }

    /** In-memory install for tests. */
    public static void testSheets(@Nullable List<Sheet> sheets) {
        // Null clears all sheets. Trades.forget() follows every install, as it does on reload.
        loaded = sheets == null ? List.of() : sheets;
        Trades.forget();
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> files, class_3300 manager, class_3695 profiler) {
        List<Sheet> out = new ArrayList<>();
        // TreeMap: deterministic loading order, so the same pack set yields the same catalogue everywhere.
        for (Map.Entry<class_2960, JsonElement> file : new TreeMap<>(files).entrySet()) {
            try {
                out.add(sheet(file.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                LOG.error("trade sheet {} is broken: {}", file.getKey(), ex.toString());
            }
        }
        loaded = List.copyOf(out);
        Trades.forget();
        if (!out.isEmpty())
            LOG.info("{} trade sheets loaded", out.size());
    }

    public static Sheet sheet(JsonObject json) {
        List<String> roles = new ArrayList<>();
        // A missing roles or peoples array means an empty list, so that side never matches.
        if (json.has("roles"))
            for (JsonElement role : json.getAsJsonArray("roles"))
                roles.add(path(role.getAsString()));
        List<Faction> peoples = new ArrayList<>();
        if (json.has("peoples"))
            for (JsonElement element : json.getAsJsonArray("peoples")) {
                Faction f = faction(element.getAsString());
                // An unknown people fails the whole sheet, not just that entry.
                if (f == null)
                    throw new IllegalArgumentException("no people called " + element.getAsString());
                peoples.add(f);
            }
        // replace defaults to false. Sells read their price from "price" and buys from "pays".
        return new Sheet(roles, peoples, json.has("replace") && json.get("replace").getAsBoolean(),
                entries(json.getAsJsonArray("sells"), "price"), entries(json.getAsJsonArray("buys"), "pays"));
    }

    private static List<Entry> entries(@Nullable JsonArray elements, String priceKey) {
        List<Entry> out = new ArrayList<>();
        if (elements == null)
            return out;
        for (JsonElement el : elements) {
            JsonObject obj = el.getAsJsonObject();
            // A missing item or price key throws, which voids the whole sheet.
            class_1792 item = item(obj.get("item").getAsString());
            if (item == null)
                continue; // unknown item id: skip the entry, keep the sheet
            int count = obj.has("count") ? obj.get("count").getAsInt() : 1;
            class_1792 currency = obj.has("currency") ? item(obj.get("currency").getAsString()) : null;
            if (obj.has("currency") && currency == null)
                continue; // a named currency that does not exist voids the entry
            // Count is raised to at least 1 and price to at least 0. With no min_standing, any
            // standing qualifies; stock defaults to 0 and kind to an empty string.
            out.add(new Entry(new class_1799(item, Math.max(1, count)), Math.max(0, obj.get(priceKey).getAsInt()),
                    currency,
                    obj.has("min_standing") ? obj.get("min_standing").getAsInt() : Integer.MIN_VALUE,
                    obj.has("stock") ? obj.get("stock").getAsInt() : 0,
                    obj.has("kind") ? obj.get("kind").getAsString() : ""));
        }
        return out;
    }

    @Nullable
    private static class_1792 item(String id) {
        // An id that cannot be parsed, or is not registered, yields null.
        class_2960 location = class_2960.method_12829(id);
        if (location == null || !class_7923.field_41178.method_10250(location))
            return null;
        class_1792 found = class_7923.field_41178.method_63535(location);
        return found == class_1802.field_8162 ? null : found; // air is not a ware
    }

    /** Strips the namespace, so role ids match by path alone. */
    private static String path(String role) {
        // "minecraft:farmer" becomes "farmer", and "farmer" stays as it is.
        int colon = role.indexOf(':');
        return colon < 0 ? role : role.substring(colon + 1);
    }

    @Nullable
    private static Faction faction(String name) {
        // Matches the exact method_15434() id or the enum name in any case; the first people in
        // declaration order wins.
        for (Faction f : Faction.values())
            if (f.method_15434().equals(name) || f.name().equalsIgnoreCase(name))
                return f;
        return null;
    }
}
