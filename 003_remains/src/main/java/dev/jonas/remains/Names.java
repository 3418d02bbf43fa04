/*
 * Builds a random display name for a Person from fixed word tables, one set per race. roll asks
 * the race whether the person's variant is female and then joins random picks. Humans get a given
 * name and a family name. Elves, orcs and ashen get a start syllable, a gendered ending and a
 * trailing word. Voidborn get only the two syllables. Every pick uses the one RandomSource, so a
 * seeded source gives repeatable names.
 */
package dev.jonas.remains;

import net.minecraft.util.RandomSource;

/**
 * Random name generation per race, drawn from the given random source.
 */
public final class Names {
    private Names() {}

    // ---------------------------------------------------------------- tables

    // HUMAN — given names by gender, plus a family name
    private static final String[] HUMAN_M = {"Aldric", "Bram", "Cedric", "Doran", "Edric", "Falk", "Garrick", "Hale", "Ivo", "Jory", "Kellan", "Lothar", "Merrick", "Niall", "Osric", "Perrin", "Roderick", "Stellan", "Tobin", "Ulric", "Wendel", "Wystan", "Anselm", "Corwin", "Dietmar", "Emeric", "Gunther", "Tomas", "Matthis", "Berengar"};
    private static final String[] HUMAN_F = {"Adela", "Brenna", "Cressa", "Dagny", "Elsbeth", "Freya", "Greta", "Hild", "Isolde", "Jorunn", "Kathrin", "Liesel", "Maren", "Nell", "Odette", "Petra", "Rowena", "Sigrun", "Tamsin", "Ulla", "Wenna", "Ysolde", "Agnes", "Mechthild"};
    /**
     * Family names are shared by both genders; only the given name depends on the female flag.
     */
    private static final String[] HUMAN_FAMILY = {"Ashford", "Barrow", "Cole", "Dunmere", "Fenwick", "Grayling", "Hollis", "Kettle", "Lark", "Marsh", "Oakes", "Pike", "Quarry", "Reed", "Stonebrook", "Thatcher", "Underhill", "Vane", "Wick", "Holt", "Brandt", "Voss", "Kessler", "Amsel", "Mercer", "Fletcher", "Cooper", "Hagen"};

    // ELF — start syllable, gendered ending, house name
    private static final String[] ELF_START = {"Ae", "Cae", "Ith", "Syl", "Lor", "Fae", "Eru", "Tha", "Nim", "Vae", "Ela", "Ili", "Mae", "Gala", "Ser"};
    /**
     * An elf given name is a start syllable joined directly to an ending with no space, so
     * ELF_START and ELF_M give 15 × 10 = 150 male given names.
     */
    private static final String[] ELF_M = {"lion", "adir", "rin", "thil", "las", "dan", "ric", "vion", "nor", "mar"};
    private static final String[] ELF_F = {"riel", "wen", "ra", "lith", "anna", "niel", "sse", "wyn", "ria", "thiel"};
    private static final String[] ELF_HOUSE = {"Sunleaf", "Mistvale", "Starbrook", "Ashbough", "Moonwhisper", "Dawnreed", "Thornveil", "Silverfern", "Duskwater", "Windsong", "Greymantle", "Oakshade", "Frostpetal", "Nightbloom"};

    // ORC — start syllable, gendered ending, epithet
    private static final String[] ORC_START = {"Gr", "Kr", "Th", "Ug", "Mog", "Zug", "Dur", "Rag", "Brak", "Gor", "Nar", "Ush", "Skar", "Vol", "Grom"};
    private static final String[] ORC_M = {"ash", "uk", "ak", "gul", "rok", "nar", "ug", "dush", "zag", "mok"};
    private static final String[] ORC_F = {"asha", "ka", "ra", "gha", "ush", "ruk", "za", "mora"};
    private static final String[] ORC_EPITHET = {"Bonegnaw", "Ironjaw", "Ashmaw", "Skullsplitter", "Redhand", "Tuskbreaker", "Gutripper", "Blackfang", "Stonefist", "Half-Ear", "Ravenfeeder", "Oathless", "Grimtooth", "the Red"};

    // ASHEN — start syllable, gendered ending, epithet
    private static final String[] ASH_START = {"Kha", "Vor", "Zyr", "Mal", "Ish", "Dra", "Ser", "Ul"};
    private static final String[] ASH_M = {"gorth", "zul", "keth", "rax", "mor", "thar"};
    private static final String[] ASH_F = {"ssa", "veth", "ira", "zah", "neth", "ra"};
    private static final String[] ASH_EPITHET = {"Cinderborn", "of the Ash", "Emberhand", "Slagheart", "the Burning", "Soot-Eye", "Coalbrow"};

    // VOIDBORN — start syllable and gendered ending only
    private static final String[] VOID_START = {"Ae", "Ith", "Ny", "Ore", "Qua", "Sae", "Vel", "Xy"};
    private static final String[] VOID_M = {"lorn", "vesh", "rion", "thar", "mael", "ssir"};
    private static final String[] VOID_F = {"ria", "lyss", "nae", "vire", "sael", "thys"};

    // --------------------------------------------------------------- roll

    public static String roll(Person who, RandomSource rnd) {
        // Gender comes from the race's variant mask, not from these tables, so changing which
        // variants are female changes which ending table is used.
        boolean f = who.race().female(who.variant());
        // The switch expression has no default branch; because it covers every Race constant,
        // adding a race without a case here stops compilation.
        return switch (who.race()) {
            // String concatenation is evaluated left to right, so the given name takes the first
            // random draw and the family name takes the second.
            case HUMAN -> pick(f ? HUMAN_F : HUMAN_M, rnd) + " " + pick(HUMAN_FAMILY, rnd);
            case ELF -> pick(ELF_START, rnd) + pick(f ? ELF_F : ELF_M, rnd) + " " + pick(ELF_HOUSE, rnd);
            case ORC -> pick(ORC_START, rnd) + pick(f ? ORC_F : ORC_M, rnd) + " " + pick(ORC_EPITHET, rnd);
            case ASHEN -> pick(ASH_START, rnd) + pick(f ? ASH_F : ASH_M, rnd) + " " + pick(ASH_EPITHET, rnd);
            // Voidborn names take only two draws and have no space or second word.
            case VOIDBORN -> pick(VOID_START, rnd) + pick(f ? VOID_F : VOID_M, rnd);
        };
    }

    private static String pick(String[] from, RandomSource rnd) {
        // nextInt(length) returns 0 to length minus 1, so every entry is equally likely; each
        // table here is non-empty.
        return from[rnd.nextInt(from.length)];
    }
}
