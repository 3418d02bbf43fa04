/*
 * Maps races and roles to looks, each kept as an integer index into one flat name array. That
 * array is assembled once from a base list followed by the race groups in a fixed order, so each
 * look's index depends on everything placed before it. of turns a race and role into a look name
 * and then searches for that name's index, name turns an index back into a name, and fallback
 * hands back a name directly from a variant. Index 0 is the empty name and stands for no look,
 * while reach derives a width offset from a look's race prefix.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.remains.Race;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2960;

/**
 * The look catalogue: every look's name, indexed by its position in {@link #NAMES}, and
 * {@link #of}, which picks a look for a race and role.
 */
public final class Looks {
    private Looks() {}

    /** The dwarf looks; {@link #fallback} draws from the first five. */
    private static final String[] MOUNTAIN = {
            "dwarf_miner", "dwarf_warrior", "dwarf_ironbreaker",
            "dwarf_runesmith", "dwarf_thane", "dwarf_king",
    };

    /**
     * Ashen looks; in NAMES they follow the six dwarf looks, starting at index 22.
     */
    private static final String[] ASHEN = {
            "ashen_warrior", "ashen_pyromancer", "ashen_warlord",
            "ashen_ember_king", "ashen_miner", "ashen_smith", "ashen_general",
    };

    /**
     * Appended after the ashen group, so human_wizard sits at index 29 rather than among the base
     * human looks at 10 to 15.
     */
    private static final String[] LATER = {"human_wizard"};

    /**
     * Mixed general and commoner looks, placed at indices 30 to 34.
     */
    private static final String[] GENERALS = {
            "orc_general", "elf_general", "human_general", "human_beggar", "human_noble",
    };

    /** The voidborn looks. */
    private static final String[] VOID = {
            "voidborn_sentinel", "voidborn_seer", "voidborn_starwalker", "voidborn_echo",
            "voidborn_elder", "voidborn_general",
    };

    /** The underjoker's look. */
    private static final String[] JESTER = {"human_jester"};

    /**
     * Builds the flat list: the base array first, then the dwarf, ashen, later and general groups,
     * dwarf_general, the voidborn group, the ghost and the jester. Inserting anywhere but the end
     * shifts every later index, including the dwarf block that fallback reads at a fixed offset.
     */
    private static String[] names(String[] base) {
        List<String> all = new ArrayList<>(Arrays.asList(base));
        all.addAll(Arrays.asList(MOUNTAIN));
        all.addAll(Arrays.asList(ASHEN));
        all.addAll(Arrays.asList(LATER));
        all.addAll(Arrays.asList(GENERALS));
        // With the groups as they stand, dwarf_general lands at index 35, just after human_noble.
        if (MOUNTAIN.length > 0) all.add("dwarf_general");
        all.addAll(Arrays.asList(VOID));
        all.add("dwarf_king_ghost");
        all.addAll(Arrays.asList(JESTER));
        return all.toArray(String[]::new);
    }

    /**
     * The base holds 16 entries: index 0 the empty name, then orc at 1 to 4, elf at 5 to 9 and
     * human at 10 to 15. The dwarf block therefore starts at 16, and with every appended group the
     * array has 44 entries.
     */
    public static final String[] NAMES = names(
            new String[]{
                    "",
                    "orc_warrior", "orc_shaman", "orc_warlord", "orc_grukk",
                    "elf_ranger", "elf_warden", "elf_druid", "elf_captain", "elf_aelwen",
                    "human_farmer", "human_barrow_soldier", "human_bandit", "human_court_mage",
                    "human_lord_barrow", "human_master_voss",
            });

    /** A look's name; "" for index 0 or an index out of range. */
    public static String name(int i) {
        // Index 0 is rejected together with negatives and indices past the end, so 0, -3 and 44
        // all give "".
        return i <= 0 || i >= NAMES.length ? "" : NAMES[i];
    }

    /** The body width offset of a look, by its race prefix; a leading "kin_" is ignored. */
    public static float reach(String look) {
        // Only one leading kin_ is stripped, so kin_orc_warrior gives 7, and a prefix with no
        // branch, such as human_, gives 0.
        if (look.startsWith("kin_")) look = look.substring(4);
        if (look.startsWith("orc_")) return 7f;
        if (look.startsWith("elf_")) return 3f;
        if (look.startsWith("dwarf_")) return -1f;
        if (look.startsWith("ashen_")) return 1f;
        if (look.startsWith("voidborn_")) return 1f;
        return 0f;
    }

    private static int index(String name) {
        // The search starts at 1, so the empty name at 0 is never matched; any name not found, ""
        // included, yields 0, the no-look index.
        for (int i = 1; i < NAMES.length; i++) if (NAMES[i].equals(name)) return i;
        return 0;
    }

    /**
     * Which look a folk of {@code race} wears, role by role. {@code variant} picks among the
     * alternatives some roles have. 0 when no look matches.
     */
    public static int of(Race race, @Nullable class_2960 roleId) {
        // With variant 0, the variant-dependent roles take their first choice: undead_orc gives
        // orc_warrior, undead_human gives human_farmer and void_seer gives voidborn_seer.
        return of(race, roleId, 0);
    }

    /**
     * Picks a look name with a switch on race and then on role, and resolves it to an index. Each
     * race branch has a default, so an unknown or null role still yields that race's basic look;
     * only a race with no branch gives "" and hence 0.
     */
    public static int of(Race race, @Nullable class_2960 roleId, int variant) {
        // A null role id becomes the empty role, which no case names, so it falls to the default
        // arm.
        String role = roleId == null ? "" : roleId.method_12832();
        String look = switch (race) {
            case ORC -> switch (role) {
                case "tusk_general" -> "orc_general";
                case "tusk_warlord" -> "orc_warlord";
                case "tusk_shaman", "herder_shaman" -> "orc_shaman";
                case "chief_grukk" -> "orc_grukk";
                // This uses %, not floorMod, so variant -1 gives -1, which is not 0; it therefore
                // picks orc_warlord like any odd variant, as the elf and dwarf undead arms do too.
                case "undead_orc" -> variant % 2 == 0 ? "orc_warrior" : "orc_warlord";
                default -> "orc_warrior";
            };
            case ELF -> switch (role) {
                case "elf_queen" -> "elf_aelwen";
                case "elf_captain" -> "elf_captain";
                case "elf_general" -> "elf_general";
                case "elf_druid" -> "elf_druid";
                case "elf_warden" -> "elf_warden";
                case "undead_elf" -> variant % 2 == 0 ? "elf_ranger" : "elf_warden";
                default -> "elf_ranger";
            };
            case HUMAN -> switch (role) {
                case "barrow_knight", "barrow_commander", "barrow_soldier",
                        "barrow_archer", "guild_guard" -> "human_barrow_soldier";
                case "bandit", "bandit_archer" -> "human_bandit";
                case "barrow_mage", "guild_alchemist" -> "human_court_mage";
                case "lord_barrow" -> "human_lord_barrow";
                case "master_voss", "voss_double" -> "human_master_voss";
                case "wanderer" -> "human_wizard";
                case "barrow_general" -> "human_general";
                case "beggar" -> "human_beggar";
                case "noble" -> "human_noble";
                case "underjoker" -> "human_jester";
                case "informant", "elster" -> "human_bandit";
                // the undead wear one of four plain human looks
                case "undead_human" -> new String[]{
                        "human_farmer", "human_barrow_soldier", "human_bandit", "human_beggar"}[Math.floorMod(variant, 4)];
                default -> "human_farmer";
            };
            case DWARF -> switch (role) {
                case "dwarf_warrior" -> "dwarf_warrior";
                case "dwarf_ironbreaker" -> "dwarf_ironbreaker";
                case "dwarf_runesmith" -> "dwarf_runesmith";
                case "dwarf_thane" -> "dwarf_thane";
                case "dwarf_king" -> "dwarf_king";
                case "dwarf_general" -> "dwarf_general";
                case "dwarf_ancestor" -> "dwarf_king_ghost";
                case "nal" -> "dwarf_ironbreaker";
                case "undead_dwarf" -> variant % 2 == 0 ? "dwarf_miner" : "dwarf_warrior";
                default -> "dwarf_miner";
            };
            case ASHEN -> switch (role) {
                case "ember_king" -> "ashen_ember_king";
                case "ashen_warlord" -> "ashen_warlord";
                case "ashen_pyromancer" -> "ashen_pyromancer";
                case "ashen_miner" -> "ashen_miner";
                case "ember_smith" -> "ashen_smith";
                case "ashen_general" -> "ashen_general";
                default -> "ashen_warrior";
            };
            case VOIDBORN -> switch (role) {
                case "high_seer", "void_elder" -> "voidborn_elder";
                case "void_general" -> "voidborn_general";
                // Only variant 3 exactly gives the echo look; 7 or -1 stays voidborn_seer.
                case "void_seer" -> variant == 3 ? "voidborn_echo" : "voidborn_seer";
                // Sentinels and any other unlisted voidborn role take starwalker only at variant
                // 2.
                default -> variant == 2 ? "voidborn_starwalker" : "voidborn_sentinel";
            };
            default -> "";
        };
        String lookName = look;
        // For example, ORC with role tusk_general gives orc_general, found at index 30.
        return index(lookName);
    }

    /**
     * Unlike of, returns a look name rather than an index, chosen from race and variant alone with
     * no role.
     */
    public static String fallback(Race race, int variant) {
        return switch (race) {
            // The dwarf block begins right after the 16 base entries, so variant 7 gives 16 + 2,
            // dwarf_ironbreaker, and -1 gives 16 + 4, dwarf_thane.
            case DWARF -> NAMES[16 + Math.floorMod(variant, 5)];   // one of the first five dwarf looks
            case ASHEN -> variant == 1 ? "ashen_pyromancer"
                     : variant == 2 ? "ashen_warlord" : "ashen_warrior";
            // floorMod spreads any variant over four looks; voidborn_elder and voidborn_general
            // never come from here.
            case VOIDBORN -> new String[]{"voidborn_sentinel", "voidborn_seer",
                     "voidborn_starwalker", "voidborn_echo"}[Math.floorMod(variant, 4)];
            case HUMAN -> "human_farmer";
            // Elf and orc match exact values, so variant 1 or 6 gives elf_druid while 11 gives
            // elf_ranger.
            case ELF -> variant == 1 || variant == 6 ? "elf_druid"
                     : variant == 2 ? "elf_warden" : "elf_ranger";
            case ORC -> variant == 2 ? "orc_shaman"
                     : variant == 6 ? "orc_warlord" : "orc_warrior";
            default -> "";
        };
    }
}
