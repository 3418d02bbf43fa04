package dev.jonas.remains;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_4284;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Names from the supporter list, given to npcs and corpses, each used at most
 * once per world.
 */
public final class SupporterNames {

    public static final String PREF = "supporter_names";

    private SupporterNames() {}

    /** One name of the list. */
    public record Entry(String name, String tier, String people, String status) {

        /** Higher tiers rank higher; unknown tiers rank 0. */
        public int rank() {
            return switch (tier) {
                case "captain" -> 2;
                case "peoples" -> 1;
                case "general" -> 3;
                default -> 0;
            };
        }

        /** Whether this name may go to the given race. */
        public boolean fits(Race race) {
            return people.equals("any") || people.equals(race.method_15434());
        }
    }

    private static List<Entry> all;

    /** Test hook: a list without the json behind it. */
    public static synchronized void testNames(@Nullable List<Entry> names) {
        all = names;
    }

    /** The names from the jar, read once. Only npc and corpse entries are kept. */
    public static synchronized List<Entry> all() {
        if (all != null) {
            return all;
        }
        List<Entry> out = new ArrayList<>();
        // The first list that is read without error wins; the remains list is tried first.
        for (String path : new String[] {"/data/remains/supporter_names.json",
                "/data/opus/supporter_names.json"}) {
            try (InputStream in = SupporterNames.class.getResourceAsStream(path)) {
                if (in == null) {
                    continue;
                }
                JsonObject j = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
                // Names are trimmed. Empty names are dropped, and of two equal names only the
                // first is kept.
                for (JsonElement e : j.getAsJsonArray("names")) {
                    JsonObject o = e.getAsJsonObject();
                    String status = o.has("status") ? o.get("status").getAsString() : "";
                    if (!status.equals("npc") && !status.equals("corpse")) {
                        continue;
                    }
                    Entry en = new Entry(o.get("name").getAsString().trim(),
                        o.has("tier") ? o.get("tier").getAsString() : "wanderer",
                        o.has("people") ? o.get("people").getAsString() : "any",
                        status);
                    if (!en.name().isEmpty() && out.stream().noneMatch(x -> x.name().equals(en.name()))) {
                        out.add(en);
                    }
                }
                // Stop after the first file that was read to the end.
                break;
            } catch (Exception ex) {
                RemainsMod.LOG.warn("supporter names in {} could not be read", path, ex);
            }
        }
        all = out;
        return out;
    }

    /**
     * A name still unused in this world that fits, or null.
     * With {@code topRank} only names of the highest free rank are drawn from.
     */
    @Nullable
    public static synchronized String take(@Nullable MinecraftServer server,
            Predicate<Entry> fits, boolean topRank, class_5819 rnd) {
        if (server == null || !VaskarPrefs.on(PREF) || all().isEmpty()) {
            return null;
        }
        Used used = Used.of(server);
        List<Entry> free = new ArrayList<>();
        for (Entry e : all()) {
            if (!used.names.contains(e.name()) && fits.test(e)) {
                free.add(e);
            }
        }
        if (free.isEmpty()) {
            return null;
        }
        Entry pick;
        if (topRank) {
            // Example: free names ranked 0, 2 and 2 mean the draw is only between the two of rank
            // 2.
            int top = free.stream().mapToInt(Entry::rank).max().orElse(0);
            List<Entry> best = free.stream().filter(e -> e.rank() == top).toList();
            pick = best.get(rnd.method_43048(best.size()));
        } else {
            pick = free.get(rnd.method_43048(free.size()));
        }
        // Recorded as used and marked for saving, so the name is never given out again in this
        // world.
        used.names.add(pick.name());
        used.method_80();
        return pick.name();
    }

    /** The names this world has already given out, saved with the world. */
    static final class Used extends class_18 {

        final Set<String> names = new HashSet<>();

        static Used of(MinecraftServer server) {
            return server.method_30002().method_17983().method_17924(TYPE);
        }

        /**
         * Renaming this id would lose the record of names already given out.
         */
        private static final class_10741<Used> TYPE = new class_10741("vaskar_supporter_names",
            Used::new,
            class_2487.field_25128.xmap(t -> load(t, null), u -> u.save(new class_2487(), null)),
            class_4284.field_45077);

        static Used load(class_2487 t, class_7225.class_7874 reg) {
            Used u = new Used();
            for (class_2520 s : t.method_68569("Names")) {
                s.method_68658().ifPresent(u.names::add);
            }
            return u;
        }

        /**
         * Writes into the given tag and returns it. Set order is not kept.
         */
        public class_2487 save(class_2487 t, class_7225.class_7874 reg) {
            class_2499 l = new class_2499();
            for (String n : names) {
                l.add(class_2519.method_23256(n));
            }
            t.method_10566("Names", l);
            return t;
        }
    }
}
