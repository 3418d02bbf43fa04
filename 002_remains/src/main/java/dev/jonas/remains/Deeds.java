package dev.jonas.remains;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

/** Awards the advancements that exist only because you did something. */
public final class Deeds {

    private Deeds() {}

    private static final Set<CauseOfDeath> CORONER = EnumSet.of(
            CauseOfDeath.UNKNOWN, CauseOfDeath.PIERCED, CauseOfDeath.CRUSHED,
            CauseOfDeath.STARVED, CauseOfDeath.MAULED, CauseOfDeath.DROWNED,
            CauseOfDeath.SLASHED, CauseOfDeath.BURNT);

    public static void done(class_3222 p, String deed) {
        award(p, deed, "done");
    }

    /** Searching a body is its own deed; some causes of death also count toward the coroner advancement. */
    public static void searched(class_3222 p, CauseOfDeath cause) {
        award(p, "search", "done");
        if (CORONER.contains(cause)) {
            // The criterion is named by the cause's method_15434 value. Causes outside CORONER
            // award nothing here.
            award(p, "coroner", cause.method_15434());
        }
    }

    // Does nothing when there is no server or the advancement is not loaded.
    private static void award(class_3222 p, String id, String criterion) {
        // With no server, nothing is looked up or awarded.
        if (p.method_51469().method_8503() == null) {
            return;
        }
        class_8779 a = p.method_51469().method_8503().method_3851()
                .method_12896(class_2960.method_60655("remains", "deeds/" + id));
        if (a != null) {
            p.method_14236().method_12878(a, criterion);
        }
    }
}
