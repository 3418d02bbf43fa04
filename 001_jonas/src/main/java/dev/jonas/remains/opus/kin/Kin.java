package dev.jonas.remains.opus.kin;

import com.mojang.serialization.Codec;

import dev.jonas.remains.Race;
import dev.jonas.remains.opus.living.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_2487;

/**
 * A folk's people: its {@link Race}, which of the race's {@link #looks} it wears, whether it was
 * chosen and welcomed, and its chosen {@link #parts}, four bits per {@link Axis}.
 */
public record Kin(Race race, int look, boolean chosen, boolean welcomed, int parts) {

    /** The default: a human on the plain look, nothing chosen. */
    public static final Kin NONE = new Kin(Race.HUMAN, 0, false, false, 0);

    /** Welcomed follows chosen; no parts picked. */
    public Kin(Race race, int look, boolean chosen) {
        // The short form sets welcomed equal to chosen and picks no parts, so a chosen kin starts
        // welcomed and an unchosen one does not.
        this(race, look, chosen, chosen, 0);
    }

    /**
     * One variable part of a race's look. A shape part changes the model, the others are colour
     * keys.
     */
    public record Axis(String key, int options, boolean shape) { }

    /**
     * Axis order is the packing order: axis i owns bits 4i to 4i+3 of parts. Reordering or
     * inserting axes changes the meaning of stored parts. More than eight axes would not fit in an
     * int, and options above 16 cannot be stored.
     */
    public static List<Axis> axes(Race r) {
        return switch (r) {
            case ORC -> List.of(
                new Axis("skin", 4, false), new Axis("tusk", 4, true),
                new Axis("paint", 4, false), new Axis("hair", 3, false),
                new Axis("knot", 2, true));
            case ELF -> List.of(
                new Axis("skin", 4, false), new Axis("hair", 5, false),
                new Axis("hairdo", 2, true), new Axis("hood", 2, true),
                new Axis("eyes", 4, false));
            case DWARF -> List.of(
                new Axis("skin", 3, false), new Axis("beard", 5, false),
                new Axis("form", 4, true), new Axis("head", 2, true));
            default -> List.of();
        };
    }

    /** This person's choice for axis {@code i}, 0 past the race's axes. */
    public int part(int i) {
        var a = axes(race);
        // A stored nibble at or above the axis's options wraps back into range. For example, hair
        // with 3 options stored as 5 reads as 2, so stored parts are never checked elsewhere.
        return i < a.size() ? Math.floorMod(parts >> (4 * i) & 0xF, a.get(i).options()) : 0;
    }

    /** {@code parts} with axis {@code i} set to {@code v}. */
    public static int with(int parts, int i, int v) {
        // Clears the four bits of axis i, then ORs in v's low four bits. Setting axis 2 to 3 on 0
        // gives 0x300 (768). A v above 15 wraps, so 17 stores as 1.
        return parts & ~(0xF << (4 * i)) | (v & 0xF) << (4 * i);
    }

    /** Whether this is a non-human on the plain look, built from its parts. */
    public boolean own() {
        return look == 0 && race != Race.HUMAN;
    }

    /** The model id for the chosen shape parts. */
    private String shape() {
        // Shape choices are appended as bare digits in axis order, so an orc with tusk 2 and knot
        // 1 ends in "_21". A shape axis with more than 10 options would make ids ambiguous.
        var b = new StringBuilder("kin_").append(race.method_15434()).append('_');
        var a = axes(race);
        for (int i = 0; i < a.size(); i++) if (a.get(i).shape()) b.append(part(i));
        return b.toString();
    }

    /** The colour keys of the chosen colour parts, those on option 0 left out. */
    public List<String> colours() {
        var out = new ArrayList<String>();
        var a = axes(race);
        // Each key is the axis key plus the option, such as "paint2". Option 0 adds nothing.
        for (int i = 0; i < a.size(); i++) if (!a.get(i).shape() && part(i) > 0) out.add(a.get(i).key() + part(i));
        return out;
    }

    /** Every model id the shape parts can combine to, over all playable races. */
    public static List<String> shapes() {
        var out = new ArrayList<String>();
        for (var r : PLAYABLE) {
            var a = axes(r);
            var shaped = new ArrayList<Integer>();
            for (int i = 0; i < a.size(); i++) if (a.get(i).shape()) shaped.add(i);
            if (shaped.isEmpty()) continue;
            int n = 1;
            for (int i : shaped) n *= a.get(i).options();
            // n is the product of the shape axes' options: orcs 4×2 = 8 ids, elves 2×2 = 4,
            // dwarves 4×2 = 8, humans none.
            for (int c = 0; c < n; c++) {
                int parts = 0, rest = c;
                // For an orc, c = 5 gives knot 5 % 2 = 1, leaving 2, then tusk 2 % 4 = 2, so the
                // id ends "_21". Each combination is produced once.
                for (int k = shaped.size() - 1; k >= 0; k--) {   // mixed base, last axis fastest
                    int i = shaped.get(k);
                    parts = with(parts, i, rest % a.get(i).options());
                    rest /= a.get(i).options();
                }
                out.add(new Kin(r, 0, true, true, parts).shape());
            }
        }
        return out;
    }

    /** Rolls one person's parts, each axis uniform. Deterministic per {@code rnd}. */
    public static int random(Race r, Random rnd) {
        int parts = 0;
        var a = axes(r);
        // One nextInt per axis, in axis order, so the same seed gives the same parts only while
        // the axes stay unchanged.
        for (int i = 0; i < a.size(); i++) parts = with(parts, i, rnd.nextInt(a.get(i).options()));
        return parts;
    }

    /** The races a folk can be, human first. */
    public static final Race[] PLAYABLE = {Race.HUMAN, Race.ORC, Race.ELF, Race.DWARF};

    /**
     * Every decoded Kin goes through load, so race and look are brought into range. Parts are not
     * clamped here; part reduces them on read.
     */
    public static final Codec<Kin> CODEC = class_2487.field_25128.xmap(Kin::load, Kin::save);

    public class_2487 save() {
        var t = new class_2487();
        t.method_10582("Race", race.method_15434());
        t.method_10569("Look", look);
        t.method_10556("Chosen", chosen);
        t.method_10556("Welcomed", welcomed);
        t.method_10569("Parts", parts);
        return t;
    }

    public static Kin load(class_2487 t) {
        var r = Race.byName(t.method_68564("Race", ""));
        // an unknown or unplayable race comes back as human
        if (!playable(r)) r = Race.HUMAN;
        // Look is wrapped into 0 to looks(r) - 1, so a human always loads on look 0. The max
        // guards the modulus against zero.
        return new Kin(r, Math.floorMod(t.method_68083("Look", 0), Math.max(1, looks(r))),
            t.method_68566("Chosen", false), t.method_68566("Welcomed", false),
            t.method_68083("Parts", 0));
    }

    /** Whether a folk can be this race, one of {@link #PLAYABLE}. */
    public static boolean playable(Race r) {
        for (var p : PLAYABLE) if (p == r) return true;
        return false;
    }

    /** Whether this is a human. */
    public boolean vanilla() {
        return race == Race.HUMAN;
    }

    /** A race's designed looks, in look order after the plain one. */
    private static String[] designed(Race r) {
        return switch (r) {
            case ORC -> new String[] {"orc_warrior", "orc_shaman", "orc_warlord"};
            case ELF -> new String[] {"elf_ranger", "elf_warden", "elf_druid", "elf_captain"};
            case DWARF -> new String[] {"dwarf_miner", "dwarf_warrior", "dwarf_ironbreaker",
                "dwarf_runesmith", "dwarf_thane"};
            default -> new String[0];
        };
    }

    /** Real looks: plain (0), the designed ones, then the race's variants. */
    public static int looks(Race r) {
        // For example, a dwarf has 1 plain look, 5 designed looks and r.variants() variants after
        // them.
        return r == Race.HUMAN ? 1 : 1 + designed(r).length + r.variants();
    }

    /** The designed look this folk wears, the shape id for an own look, null otherwise. */
    @Nullable
    public String design() {
        if (own()) return shape();
        var d = designed(race);
        // Look 1 maps to d[0]. Looks past the designed ones, the variants, give null.
        return look >= 1 && look - 1 < d.length ? d[look - 1] : null;
    }

    /** The race variant this look wears, -1 for humans and for looks before the variants. */
    public int painted() {
        int n = 1 + designed(race).length;
        // For an orc, n = 4, so look 4 is variant 0 and look 5 is variant 1.
        return race != Race.HUMAN && look >= n ? look - n : -1;
    }

    /** The race that a faction's people are, null for the mixed or undead. */
    @Nullable
    public static Race people(Faction f) {
        // This switch lists every faction and has no default, so a new faction value has to be
        // added here.
        return switch (f) {
            case TUSK, HERDERS -> Race.ORC;
            case ELVES -> Race.ELF;
            case DWARVES -> Race.DWARF;
            case BARROW, VILLAGE, GUILD, BANDIT -> Race.HUMAN;
            case ASHEN -> Race.ASHEN;
            case VOIDBORN -> Race.VOIDBORN;
            case FREE, UNDEAD -> null;
        };
    }

    /** The faction a race calls home, null if none. */
    @Nullable
    public static Faction home(Race r) {
        return switch (r) {
            case ORC -> Faction.TUSK;
            case ELF -> Faction.ELVES;
            case DWARF -> Faction.DWARVES;
            default -> null;
        };
    }

    /** A race's starting standing with a faction, negative wary, positive in their favour. */
    public static int startRep(Race r, Faction f) {
        // Standings are not symmetric between races, and humans and any unlisted pair start at 0.
        return switch (r) {
            case ORC -> switch (f) {
                case TUSK -> 15;
                case HERDERS -> 10;
                case ELVES, DWARVES, BARROW -> -5;
                case VILLAGE -> -5;
                default -> 0;
            };
            case ELF -> switch (f) {
                case TUSK -> -15;
                case HERDERS -> 5;
                case ELVES -> 15;
                default -> 0;
            };
            case DWARF -> switch (f) {
                case TUSK -> -15;
                case DWARVES -> 15;
                case BARROW -> 5;
                default -> 0;
            };
            default -> 0;
        };
    }
}
