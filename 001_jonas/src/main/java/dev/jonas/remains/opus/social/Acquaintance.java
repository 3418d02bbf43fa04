package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.Persist;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;

import javax.annotation.Nullable;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * What a npc remember per player. Talking again bumps {@code talks}.
 * Tagged to the npc, not stored anywhere else.
 */
public final class Acquaintance {
    private static final String TAG = "remains_known";

    public final int talks;
    public final long last;
    /** The tier the player stood at when they last met, or null. */
    @Nullable public final Rep tier;
    /** The oath they heard the player swear last, or null. */
    @Nullable public final Faction oath;
    /** Whether the player already told this NPC their name. */
    public final boolean toldName;

    private Acquaintance(class_2487 t) {
        this.talks = t.method_68083("n", 0);
        this.last = t.method_68080("t", 0);
        // The tier is stored as a Rep ordinal. floorMod wraps a stored ordinal that is out of
        // range back into Rep's values instead of throwing.
        this.tier = t.method_10545("tier")
                ? Rep.values()[Math.floorMod(t.method_68083("tier", 0), Rep.values().length)]
                : null;
        Faction o = null;
        // An empty oath string means no oath. Otherwise the faction is found by its serialized
        // name, and if several match, the last one wins.
        if (!t.method_68564("oath", "").isEmpty()) {
            for (Faction f : Faction.values()) {
                if (f.method_15434().equals(t.method_68564("oath", ""))) {
                    o = f;
                }
            }
        }
        this.oath = o;
        this.toldName = t.method_68566("who", false);
    }

    private static class_2487 tag(Folk f, class_3222 p) {
        class_2487 all = Persist.of(f).method_68568(TAG);
        // Each player's entry is keyed by the string form of their UUID.
        return all.method_68568(p.method_5667().toString());
    }

    /**
     * Writes both levels back, so edits made to a compound from tag are stored by this call.
     */
    private static void put(Folk f, class_3222 p, class_2487 t) {
        class_2487 all = Persist.of(f).method_68568(TAG);
        all.method_10566(p.method_5667().toString(), t);
        Persist.of(f).method_10566(TAG, all);
    }

    public static Acquaintance of(Folk f, class_3222 p) {
        return new Acquaintance(tag(f, p));
    }

    /** Counts another meeting and remembers the tier and oath that applied. */
    public static void met(Folk f, class_3222 p, Standing s) {
        class_2487 t = tag(f, p);
        t.method_10569("n", t.method_68083("n", 0) + 1);
        t.method_10544("t", p.method_51469().method_75260());
        t.method_10569("tier", s.tier(f.faction()).ordinal());
        // An empty string stands for no oath, matching the check in the constructor.
        t.method_10582("oath", s.oath == null ? "" : s.oath.method_15434());
        put(f, p, t);
    }

    public static void toldName(Folk f, class_3222 p) {
        class_2487 t = tag(f, p);
        t.method_10556("who", true);
        put(f, p, t);
    }
}
