package dev.jonas.remains.opus.war;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * A faction's war leader: a brave seated as general, who strengthens the
 * faction's drive while active and leaves it faltering for a while after
 * he falls. A fallen seat stays empty until the search time has passed.
 */
final class Generals {

    static final String TAG = "opus_general";
    static final long NEXT = 240_000L;  // ten days from a fall before a new general can be seated
    static final long FALTER = 120_000L;

    private Generals() {}

    static final class General {

        String name = "";
        boolean active;
        /**
         * Starting at -NEXT lets a new record pass the NEXT wait from time zero, so its first
         * general can be seated without a fall.
         */
        long fellAt = -NEXT;

        class_2487 save() {
            class_2487 c = new class_2487();
            c.method_10582("Name", name);
            c.method_10556("Active", active);
            c.method_10544("FellAt", fellAt);
            return c;
        }

        static General load(class_2487 c) {
            General g = new General();
            g.name = c.method_68564("Name", "");
            g.active = c.method_68566("Active", false);
            g.fellAt = c.method_68080("FellAt", 0L);
            return g;
        }
    }

    /** The folk-role that goes by General among this faction's lineages. */
    @Nullable
    static String role(Faction f) {
        return switch (f) {
            case BARROW -> "barrow_general";
            case TUSK -> "tusk_general";
            case ELVES -> "elf_general";
            case DWARVES -> "dwarf_general";
            default -> null;
        };
    }

    /** A day of the heart: seat a new general, or find no fit leader this time. */
    static void turn(WarMap war, class_5819 rnd, long now) {
        for (Faction f : Faction.values()) {
            // Factions with no general role never get a record.
            if (role(f) == null) continue;
            General g = war.generals.computeIfAbsent(f, k -> new General());
            // A faction with no heart entry counts as ruled. Only a heart of at least 1 allows
            // seating.
            boolean ruled = war.heart.getOrDefault(f, 1F) >= 1.0F;
            if (!g.active && ruled && OpusConfig.on(OpusConfig.GENERALS)
                    && now - g.fellAt >= NEXT && rnd.method_43057() < 0.15F) {
                g.active = true;
                // The empty name makes lead() take the first brave's own name for the new general.
                g.name = "";
                war.method_80();
            }
        }
    }

    /** @return whether this faction currently holds a live general. */
    static boolean leads(WarMap war, Faction f) {
        General g = war.generals.get(f);
        return g != null && g.active;
    }

    /** the general's half of the heart's sway: generaled drive builds, a seatless one falters */
    static double drive(WarMap war, Faction f, long now) {
        General g = war.generals.get(f);
        if (g == null) return 1.0;  // no general record for this faction
        if (g.active) return 1.3;
        // The drop to 0.9 lasts FALTER after a fall. With a fall at 100,000, it still applies at
        // 200,000 and ends by 220,000.
        return now - g.fellAt < FALTER ? 0.9 : 1.0;
    }

    /** Seats a chosen brave: named on the first leading, renamed to the general's name afterwards. */
    static void lead(WarMap war, Faction f, Folk lead) {
        General g = war.generals.get(f);
        if (g == null) return;
        if (g.name.isEmpty()) {
            g.name = lead.given();
        } else {
            lead.rename(g.name, true);
        }
        lead.method_5780(TAG);
        lead.method_5971();
        // A duration of -1 keeps these effects without end, with no particles shown.
        lead.method_6092(new class_1293(
                V11.effect(class_1294.field_5914), -1, 2, true, false));
        lead.method_6092(new class_1293(
                V11.effect(class_1294.field_5907), -1, 0, true, false));
        // Restores the brave to full health on taking the seat.
        lead.method_6033(lead.method_6063());
        war.method_80();
    }

    /** A general has fallen: tell every near player, and start the long search. */
    static void fell(class_3218 level, Folk f) {
        WarMap war = WarMap.get(level.method_8503());
        // Folk with no role data or faction hold no general, so nothing happens.
        Faction side = f.roleData() == null ? null : f.roleData().faction();
        General g = side == null ? null : war.generals.get(side);
        if (g == null) return;
        g.active = false;
        g.fellAt = level.method_75260();
        war.method_80();
        class_2561 msg = class_2561.method_43469(
                "message.opus.war.general_fell", new Object[]{f.method_5476()})
                .method_27692(class_124.field_1065);
        for (class_3222 p : level.method_18456()) {
            // This is distance squared, so 65,536 reaches players within 256 blocks.
            if (p.method_5858(f) < 65_536.0) p.method_7353(msg, false);
        }
        RemainsMod.LOG.info("war: general {} of {} fell", g.name, side);
    }

    /** A march day's risk: an active general may fall. */
    static void risk(WarMap war, Faction f, class_5819 rnd, long now) {
        General g = war.generals.get(f);
        // A 10% chance each march day.
        if (g != null && g.active && rnd.method_43057() < 0.10F) {
            g.active = false;
            g.fellAt = now;
            war.method_80();
        }
    }
}
