package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.v11.PickaxeItem;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Role;

import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_3532;
import net.minecraft.class_630;
import net.minecraft.class_7923;
import net.minecraft.class_9362;

/**
 * Attack and ready-stance poses for folk. The swing style follows from the
 * held item, the race and the faction. Each swing runs through four stops on
 * the attack clock: wind-up, strike, hold and recovery.
 */
final class Blows {

    enum Style {
      /** Overhead slash, alternating forehand and backhand. */
      SLASH,
      /** One handed chop, arm straight, blade first. */
      CHOP,
      /** Heavy overhead blow, two handed unless a shield is carried. */
      CLEAVE,
      /** Wide sideways sweep. */
      SWEEP,
      /** Stab and pull back, eyes level, off hand reaching. */
      THRUST,
      /** Bare-handed jab, the other fist kept up in guard. */
      PUNCH,
      /** Wide roundhouse swing. */
      HAYMAKER,
      /** Two handed raking strike for unarmed ashen and voidborn. */
      CLAW,
      /** Not fighting: a working swing. */
      WORK,
      /** Polearms: wide swings, every third blow a flat sweep. */
      GLAIVE
    }

    /** Whether the held item is a polearm, judged by its registry name. */
    static boolean polearm(final class_1799 held) {
      // An empty stack returns before the registry lookup.
      if (held.method_7960()) return false;
      final String name =
          class_7923.field_41178.method_10221(held.method_7909()).method_12832();
      // Matches on substrings, so any item whose registry name contains one of these words counts
      // as a polearm.
      return name.contains("glaive") || name.contains("halberd")
          || name.contains("spear") || name.contains("pike");
    }

    /** Picks the swing style for the folk's current blow. */
    static Style style(final Folk folk) {
      // Anything that is not fighting gets the working swing, whatever is in hand.
      if (!folk.method_6510()) return Style.WORK;
      final class_1799 held = folk.method_6047();
      final int n = folk.blows;
      final Race race = folk.race();
      // The empty hand is checked first, so the item tests below always see a stack.
      if (held.method_7960()) {
        return switch (race) {
          case ORC -> Style.HAYMAKER;
          case VOIDBORN, ASHEN -> Style.CLAW;
          default -> Style.PUNCH;
        };
      }
      // The checks run in a fixed order: this item type, then polearms, then axes, then race. An
      // item matching several gets the first style.
      if (held.method_7909() instanceof class_1835) return Style.THRUST;
      if (polearm(held)) return Style.GLAIVE;
      if (V11.isAxe(held)) {
        return (race == Race.ORC || race == Race.DWARF) ? Style.CLEAVE : Style.CHOP;
      }
      if (race == Race.ASHEN) {
        if (folk.heavyAshen()) {
          return held.method_7909() instanceof PickaxeItem
              || held.method_7909() instanceof class_9362
              ? Style.CHOP : Style.CLEAVE; // picks and maces chop, everything else cleaves
        }
        // n % 3 == 2 picks blows 2, 5, 8 and so on: every third blow.
        return n % 3 == 2 ? Style.CLEAVE : Style.SWEEP;
      }
      return switch (race) {
        case ELF, ASHEN -> Style.SWEEP;
        case VOIDBORN -> Style.THRUST;
        case DWARF -> Style.CHOP;
        case ORC -> (n % 3 == 2) ? Style.HAYMAKER : Style.CHOP;
        case HUMAN -> switch (folk.styleFaction()) {
          case BANDIT -> (n % 3 == 2) ? Style.SLASH : Style.THRUST;
          case GUILD -> Style.THRUST;
          default -> (n % 3 == 2) ? Style.THRUST : Style.SLASH;
        };
      };
    }

    private Blows() {}

    /**
     * The stroke on the attack clock: {@code phase} names the stop and
     * {@code u} the eased progress through it. The strike lasts 0.14 of the
     * swing after the wind-up, and the struck pose holds until halfway.
     */
    private static final class Arc {
      final int phase;
      final float u;

      /**
       * Stops on the clock t: wind-up until windup, strike for the next 0.14, hold until 0.5,
       * recovery after that. With impact 0.30, windup is 0.23, the strike runs 0.23 to 0.37, the
       * hold 0.37 to 0.5, and recovery 0.5 to 1. Once windup reaches 0.36 the hold stop is empty.
       */
      Arc(float t, float windup) {
        final float hold = windup + 0.14f;
        final float follow = 0.5f;
        if (t < windup) {
          phase = 0;
          u = ease(t / windup);
        } else if (t < hold) {
          phase = 1;
          u = ease((t - windup) / (hold - windup));
        } else if (t < follow) {
          phase = 2;
          u = 1f;
        } else {
          phase = 3;
          u = ease((t - follow) / (1f - follow));
        }
      }

      /** Goes from rest to the wound-up pose, strikes to the struck pose, holds it, then returns to rest. */
      float k(final float rest, final float wound, final float struck) {
        // Rest is whatever the field holds on entry, so recovery eases back to the pose that was
        // set before strike ran. Wind-up and recovery both end exactly on their target, since
        // ease(1) is 1.
        return switch (phase) {
          case 0 -> class_3532.method_16439(u, rest, wound);
          case 1 -> class_3532.method_16439(u, wound, struck);
          case 2 -> struck;
          default -> class_3532.method_16439(u, struck, rest);
        };
      }

      /** No wind-up: the field stays put, then strikes. */
      float hit(final float rest, final float struck) {
        // Passing rest as the wound pose keeps the field still through the wind-up, then moves it
        // only on the strike.
        return k(rest, rest, struck);
      }
    }

    /** Poses the model for a blow at attack progress {@code t}. */
    static void strike(
        final FolkModel m,
        final Folk folk,
        final float t,
        final boolean right) {
      final Style style = style(folk);
      // s mirrors every sideways rotation for a left-handed pose. A is the weapon arm and O the
      // other.
      final float s = right ? 1f : -1f;
      final class_630 A = right ? m.rightArm : m.leftArm;
      final class_630 O = right ? m.leftArm : m.rightArm;
      final class_630 LL = right ? m.leftLeg : m.rightLeg;
      final class_630 RL = right ? m.rightLeg : m.leftLeg;
      final boolean shield =
          folk.method_6079().method_7909() instanceof class_1819;
      // Odd blow counts take the backhand or the reversed direction in the styles that alternate.
      final boolean back = (folk.blows & 1) == 1; // alternating hands, alternating edges
      final Race race = folk.race();
      // The strike stop starts 0.07 before folk.impact() and ends 0.07 after it, so the blow lands
      // midway through the strike.
      final Arc arc = new Arc(t, folk.impact() - 0.07f);
      float twist = 0f; // shoulders open through the stroke and come back in the follow

      switch (style) {
        case SLASH -> {
          // overhead slash, forehand and backhand alternating
          if (!back) {
            A.field_3654 = arc.k(A.field_3654, -2.6f, -0.7f);
            A.field_3675 = arc.k(A.field_3675, s * 0.5f, -s * 0.7f);
            A.field_3674 = arc.k(A.field_3674, s * 0.25f, -s * 0.1f);
            twist = arc.k(0f, s * 0.3f, -s * 0.35f);
          } else {
            A.field_3654 = arc.k(A.field_3654, -1.9f, -1.0f);
            A.field_3675 = arc.k(A.field_3675, -s * 0.9f, s * 0.8f);
            A.field_3674 = arc.k(A.field_3674, -s * 0.1f, s * 0.35f);
            twist = arc.k(0f, -s * 0.35f, s * 0.25f);
          }
          balance(arc, O, s, shield);
          legs(m, arc, LL, RL, -0.35f, 0.3f);
          m.head.field_3654 = arc.hit(m.head.field_3654, m.head.field_3654 + 0.12f); // head swings with the blade
        }
        case CHOP -> {
          // arm straight, wrist leading: the blade reads cleanly
          A.field_3654 = arc.k(A.field_3654, -3.0f, -0.35f);
          A.field_3675 = arc.k(A.field_3675, 0f, -s * 0.15f);
          A.field_3674 = arc.k(A.field_3674, s * 0.1f, 0f);
          twist = arc.k(0f, s * 0.15f, -s * 0.2f);
          if (!shield) {
            O.field_3654 = arc.k(O.field_3654, -1.0f, -0.3f); // off hand trails along
            O.field_3674 = arc.k(O.field_3674, O.field_3674, -s * 0.3f);
          } else {
            balance(arc, O, s, true);
          }
          legs(m, arc, LL, RL, -0.4f, 0.35f);
          m.head.field_3654 =
              arc.k(m.head.field_3654, m.head.field_3654 - 0.1f, m.head.field_3654 + 0.25f);
        }
        case CLEAVE -> {
          // the whole of the folk behind the blow: shoulders loaded, blow down through
          A.field_3654 = arc.k(A.field_3654, -2.9f, -0.5f);
          A.field_3675 = arc.k(A.field_3675, -s * 0.25f, -s * 0.35f);
          A.field_3674 = arc.k(A.field_3674, 0f, 0f);
          if (!shield) {
            O.field_3654 = arc.k(O.field_3654, -2.7f, -0.6f); // two handed on the haft
            O.field_3675 = arc.k(O.field_3675, s * 0.35f, s * 0.55f);
            O.field_3674 = arc.k(O.field_3674, 0f, 0f);
          } else {
            balance(arc, O, s, true);
          }
          twist = arc.k(0f, s * 0.1f, -s * 0.15f);
          legs(m, arc, LL, RL, -0.5f, 0.4f);
          if (!m.riding) {
            // Only on foot: these roll values would otherwise fight the riding pose.
            m.rightLeg.field_3674 = arc.k(m.rightLeg.field_3674, 0.1f, 0.12f); // planted to take the jarring
            m.leftLeg.field_3674 = arc.k(m.leftLeg.field_3674, -0.1f, -0.12f);
          }
          m.head.field_3654 =
              arc.k(m.head.field_3654, m.head.field_3654 - 0.2f, m.head.field_3654 + 0.35f);
        }
        case SWEEP -> {
          // low, wide arc; the direction alternates with each blow
          final float v = back ? -s : s;
          // A smaller negative pitch keeps the arm lower, so ashen sweep closer to the ground.
          final float skim = (race == Race.ASHEN) ? -0.35f : -0.6f; // ashen sweep lower
          A.field_3654 = arc.k(A.field_3654, -0.75f, skim);
          A.field_3675 = arc.k(A.field_3675, v * 1.25f, -v * 1.2f);
          A.field_3674 = arc.k(A.field_3674, v * 0.2f, -v * 0.1f);
          twist = arc.k(0f, v * 0.45f, -v * 0.55f);
          if (!shield) {
            O.field_3654 = arc.k(O.field_3654, -0.9f, -0.3f);
            O.field_3675 = arc.k(O.field_3675, s * 0.3f, 0f);
            O.field_3674 = arc.k(O.field_3674, O.field_3674, -s * 0.7f);
          } else {
            balance(arc, O, s, true);
          }
          legs(m, arc, LL, RL, -0.25f, 0.2f);
        }
        case THRUST -> {
          // the level point goes out and back; the off hand braces the mark
          A.field_3654 = arc.k(A.field_3654, 0.45f, -0.3f);
          A.field_3675 = arc.k(A.field_3675, s * 0.3f, -s * 0.05f);
          A.field_3674 = arc.k(A.field_3674, 0f, 0f);
          twist = arc.k(0f, s * 0.35f, -s * 0.3f);
          if (!shield) {
            O.field_3654 = arc.k(O.field_3654, -0.8f, 0.25f); // reaching up the shaft
            O.field_3674 = arc.k(O.field_3674, O.field_3674, -s * 0.3f);
          } else {
            balance(arc, O, s, true);
          }
          legs(m, arc, RL, LL, -0.6f, 0.45f);
          m.head.field_3654 = arc.hit(m.head.field_3654, m.head.field_3654 + 0.05f); // eyes on the point
        }
        case PUNCH -> {
          // the lead fist snaps out, the rear cocks; speed over force
          final class_630 lead = back ? O : A;
          final class_630 rear = back ? A : O;
          final float r = back ? -s : s;
          final float cock = m.reach(rear, -1.05f, (rear == m.rightArm ? -1f : 1f) * 1.2f);
          // The rear fist is held at its cocked pose through both wind-up and strike, since wound
          // and struck are the same value.
          rear.field_3654 = arc.k(rear.field_3654, -1.05f, -1.05f);
          rear.field_3675 = arc.k(rear.field_3675, cock, cock);
          lead.field_3654 = arc.k(lead.field_3654, -0.8f, -1.55f);
          lead.field_3675 = arc.k(lead.field_3675, -r * 0.3f, -r * 0.1f);
          twist = arc.k(0f, r * 0.2f, -r * 0.4f);
          legs(m, arc, back ? RL : LL, back ? LL : RL, -0.25f, 0.2f);
        }
        case HAYMAKER -> {
          // winding up behind the body, the whole back loading the blow
          A.field_3654 = arc.k(A.field_3654, -1.3f, -1.5f);
          A.field_3675 = arc.k(A.field_3675, s * 0.4f, -s * 0.9f);
          A.field_3674 = arc.k(A.field_3674, s * 1.0f, s * 0.2f);
          twist = arc.k(0f, s * 0.5f, -s * 0.6f);
          if (!shield) {
            O.field_3654 = arc.k(O.field_3654, -0.6f, -0.9f);
            O.field_3674 = arc.k(O.field_3674, -s * 0.5f, -s * 0.3f);
          }
          legs(m, arc, LL, RL, -0.4f, 0.35f);
          m.head.field_3654 =
              arc.hit(m.head.field_3654, m.head.field_3654 + 0.15f);
        }
        case CLAW -> {
          // raking across body: the off hand follows a beat behind
          A.field_3654 = arc.k(A.field_3654, -2.5f, -0.4f);
          A.field_3675 = arc.k(A.field_3675, 0f, -s * 0.4f);
          A.field_3674 = arc.k(A.field_3674, s * 0.5f, -s * 0.2f);
          // A second clock for the off hand: 0.08 later than t, with its own fixed wind-up of 0.2
          // that ignores folk.impact(). The max keeps it at the start of its wind-up until t
          // passes 0.08.
          final Arc late = new Arc(Math.max(0f, t - 0.08f), 0.2f);
          O.field_3654 = late.k(O.field_3654, -2.3f, -0.5f);
          O.field_3675 = late.k(O.field_3675, 0f, s * 0.4f);
          O.field_3674 = late.k(O.field_3674, -s * 0.5f, s * 0.2f);
          twist = arc.k(0f, s * 0.15f, -s * 0.15f);
          m.head.field_3654 =
              arc.k(m.head.field_3654, m.head.field_3654 - 0.15f, m.head.field_3654 + 0.2f);
        }
        case GLAIVE -> {
          // the haft does the reach, the head does the work; every third blow is the sweep
          if ((folk.blows % 3) == 2) {
            A.field_3654 = arc.k(A.field_3654, 0.25f, -1.45f); // the whole glaive whipped flat, edge leading
            A.field_3675 =
                arc.k(A.field_3675, s * 0.35f, m.reach(A, -1.45f, -s * 0.50f)); // horizontal, pulled off-body
            O.field_3654 = arc.k(O.field_3654, -0.5f, -1.5f);
            O.field_3675 =
                arc.k(O.field_3675, s * 0.55f, m.reach(O, -1.50f, s * 0.70f));
            twist = arc.k(0f, s * 0.45f, -s * 0.15f);
            legs(m, arc, RL, LL, -0.75f, 0.55f); // swing and brace into it
            m.head.field_3654 = arc.hit(m.head.field_3654, m.head.field_3654 + 0.08f);
          } else {
            final float v = back ? -s : s;
            A.field_3654 = arc.k(A.field_3654, -2.3f, -0.55f); // raised high, then brought down across
            A.field_3675 = arc.k(A.field_3675, v * 0.9f, -v * 0.95f);
            A.field_3674 = arc.k(A.field_3674, v * 0.2f, -v * 0.1f);
            O.field_3654 = arc.k(O.field_3654, -1.9f, -0.75f); // hand up the haft
            O.field_3675 = arc.k(O.field_3675, v * 0.55f, -v * 0.45f);
            O.field_3674 = arc.k(O.field_3674, 0f, 0f);
            twist = arc.k(0f, v * 0.6f, -v * 0.75f);
            legs(m, arc, LL, RL, -0.55f, 0.45f);
            m.head.field_3654 =
                arc.k(m.head.field_3654, m.head.field_3654 - 0.1f, m.head.field_3654 + 0.18f);
          }
        }
        case WORK -> {
          // not fighting: a working swing, shallower for farmers
          final boolean farm = folk.styleJob() == Role.Job.FARM;
          A.field_3654 = arc.k(A.field_3654, farm ? -0.6f : -1.4f, farm ? -0.3f : -0.85f);
          A.field_3675 = arc.k(A.field_3675, -s * 0.1f, -s * 0.25f);
          m.head.field_3654 =
              arc.k(m.head.field_3654, m.head.field_3654 + 0.25f, m.head.field_3654 + (farm ? 0.6f : 0.35f));
        }
      }
      // turn the torso and arms with the twist
      m.body.field_3675 += twist;
      A.field_3675 += twist;
      // With a shield the off arm keeps its raised guard yaw, so the turn is not added to it.
      if (!shield) O.field_3675 += twist * 0.5f; // the off hand trails the open
    }

    /** Off-hand pose during a blow: shield raised, or held out for balance. */
    private static void balance(
        final Arc arc, final class_630 O, final float s,
        final boolean shield) {
      if (shield) {
        O.field_3654 = arc.k(O.field_3654, -1.0f, -1.0f);
        O.field_3675 = arc.k(O.field_3675, s * 0.5f, s * 0.5f);
      } else {
        O.field_3654 = arc.k(O.field_3654, -0.6f, -0.2f);
        O.field_3674 = arc.k(O.field_3674, -s * 0.3f, -s * 0.45f);
      }
    }

    private static void legs(
        final FolkModel m,
        final Arc arc,
        final class_630 lead,
        final class_630 rear,
        final float drive,
        final float plant) {
      // When riding, neither leg is touched.
      if (m.riding) return; // legs stay on the mount
      lead.field_3654 = arc.hit(lead.field_3654, drive); // lead drives and holds into the ground
      rear.field_3654 = arc.hit(rear.field_3654, plant);
    }

    /** Ready stance between blows, by weapon, race and faction. */
    static void stance(
        final FolkModel m,
        final Folk folk,
        final float age,
        final float speed,
        final boolean right) {
      final float s = right ? 1f : -1f;
      final class_630 A = right ? m.rightArm : m.leftArm;
      final class_630 O = right ? m.leftArm : m.rightArm;
      final class_630 LL = right ? m.leftLeg : m.rightLeg;
      final class_630 RL = right ? m.rightLeg : m.leftLeg;
      final class_1799 held = folk.method_6047();
      // A held item of this type returns before any stance field is written.
      if (held.method_7909() instanceof class_1753) return; // bows keep their own pose
      // The two-handed haft stance needs an empty off hand. A polearm carried with something in
      // the off hand falls through to the race stance.
      if (polearm(held) && folk.method_6079().method_7960()) {
        // two hands on the haft, rocked in ready: stick forward, hands high and apart
        final float rock = class_3532.method_15374(age * 0.12f) * 0.05f;
        A.field_3654 = -0.8f + rock;
        A.field_3675 = m.reach(A, -0.8f, -s * 0.35f); // hand and elbow cross the chest to the haft side
        O.field_3654 = -1.0f - rock;
        O.field_3675 = m.reach(O, -1.0f, s * 0.60f); // choked well up toward the blade end
        O.field_3674 = 0f;
        m.head.field_3654 += 0.05f; // eyes on the point
        // idle is 1 when standing still and 0 from speed 1/6 upward. For example, speed 0.1 gives
        // 0.6, so idle is 0.4.
        final float idle = 1f - class_3532.method_15363(speed * 6f, 0f, 1f);
        lead(LL, RL, idle, -0.3f, 0.2f); // feet split, weight forward
        footwork(m, folk, age, idle, 0.05f);
        return;
      }
      final boolean shield =
          folk.method_6079().method_7909() instanceof class_1819;
      final boolean empty = folk.method_6079().method_7960();
      final float rest = class_3532.method_15374(age * 0.12f) * 0.05f; // breathing guard
      final float idle = 1f - class_3532.method_15363(speed * 6f, 0f, 1f);
      final Race race = folk.race();
      final Faction side = folk.styleFaction();
      // Unarmed orcs, ashen and voidborn skip the fists-up guard and take their race stance below.
      if (held.method_7960() && race != Race.ORC && race != Race.ASHEN && race != Race.VOIDBORN) {
        final float lean = class_3532.method_15374(age * 0.25f) * 0.06f; // fists up, bobbing
        A.field_3654 = -0.95f + lean;
        A.field_3675 = m.reach(A, -0.95f, s * -1.20f);
        if (!shield) {
          O.field_3654 = -1.05f - lean;
          O.field_3675 = m.reach(O, -1.05f, s * 1.20f);
        }
        m.head.field_3654 += 0.10f;
        footwork(m, folk, age, idle, 0.06f);
        return;
      }
      // Arm angles here are set outright, replacing the incoming pose. Head, body and leg changes
      // are added onto it.
      switch (race) {
        case ORC -> {
          // hunched, weapon high, rocking on the feet
          A.field_3654 = -0.85f + rest * 1.5f;
          A.field_3675 = -s * 0.10f;
          A.field_3674 = s * 0.35f;
          if (!shield) {
            O.field_3654 = -0.70f - rest;
            O.field_3674 = -s * 0.45f;
          }
          m.head.field_3654 += 0.18f;
          if (idle > 0f) {
            m.rightLeg.field_3674 += 0.12f * idle;
            m.leftLeg.field_3674 -= 0.12f * idle;
          }
          m.body.field_3675 += class_3532.method_15374(age * 0.10f) * 0.08f;
        }
        case ASHEN -> {
          // arms hang loose and the body sways
          final float sway = class_3532.method_15374(age * 0.06f + folk.method_5628());
          A.field_3654 = -0.6f + rest;
          A.field_3675 = 0f;
          A.field_3674 = s * 0.5f;
          if (!shield) {
            O.field_3654 = -0.6f - rest;
            O.field_3675 = 0f;
            O.field_3674 = -s * 0.5f;
          }
          m.head.field_3654 += 0.12f;
          m.body.field_3675 += sway * 0.12f;
        }
        case VOIDBORN -> {
          // weapon low, off hand up to ward
          A.field_3654 = -0.45f + rest * 0.5f;
          A.field_3675 = -s * 0.05f;
          if (!shield) {
            O.field_3654 = -1.15f; // barred, warding
            O.field_3675 = s * 0.20f + class_3532.method_15374(age * 0.07f) * 0.20f;
            O.field_3674 = -s * 0.15f;
          }
          m.head.field_3674 += class_3532.method_15374(age * 0.05f) * 0.15f;
        }
        case DWARF -> {
          // weapon up by the shoulder, feet wide
          A.field_3654 = -1.90f + rest;
          A.field_3675 = s * 0.15f;
          A.field_3674 = s * 0.35f;
          if (!shield) {
            O.field_3654 = -1.10f;
            O.field_3675 = s * 0.45f;
          }
          m.head.field_3654 += 0.10f;
          if (idle > 0f) {
            m.rightLeg.field_3674 += 0.15f * idle;
            m.leftLeg.field_3674 -= 0.15f * idle;
          }
          lead(LL, RL, idle, -0.15f, 0.10f);
        }
        case ELF -> {
          // blade low and steady, light on the feet
          A.field_3654 = -0.85f + rest;
          A.field_3675 = s * 0.08f;
          A.field_3674 = s * 0.06f;
          if (empty) {
            O.field_3654 = -0.35f;
            O.field_3674 = -s * 0.55f;
            O.field_3675 = 0f;
          }
          m.head.field_3654 -= 0.05f; // eyes forward, never down
          lead(LL, RL, idle, -0.20f, 0.15f);
          footwork(m, folk, age, idle, 0.04f);
        }
        case HUMAN -> {
          switch (side) {
            // Every faction not listed below takes the soldier guard.
            default -> { // skilled soldier: guard up, elbows in
              A.field_3654 = -1.05f + rest;
              A.field_3675 = -s * 0.25f;
              m.head.field_3654 -= 0.08f;
              lead(LL, RL, idle, -0.15f, 0.10f);
            }
            case GUILD -> { // low guard, main foot forward
              A.field_3654 = -0.55f + rest;
              A.field_3675 = -s * 0.10f;
              if (empty) {
                O.field_3654 = 0.10f;
                O.field_3674 = -s * 0.5f;
              }
              lead(RL, LL, idle, -0.25f, 0.15f);
            }
            case VILLAGE, HERDERS, FREE -> {
              // weapon held up and forward, a little unsteady
              A.field_3654 = -1.20f + class_3532.method_15374(age * 0.9f) * 0.03f;
              A.field_3675 = -s * 0.25f;
              if (empty) O.field_3654 = -0.55f;
              m.head.field_3654 += 0.05f;
            }
            case BANDIT -> { // crouched, edging around
              A.field_3654 = -0.70f + rest;
              A.field_3675 = -s * 0.35f;
              if (empty) {
                O.field_3654 = -0.60f;
                O.field_3674 = -s * 0.40f;
              }
              m.head.field_3654 += 0.15f; // scanning under the brow
              m.body.field_3675 += class_3532.method_15374(age * 0.18f + folk.method_5628()) * 0.10f;
              footwork(m, folk, age, idle, 0.07f);
            }
          }
        }
      }
    }

    /** Sets the feet apart, scaled by how still the folk stands. */
    private static void lead(
        final class_630 L,
        final class_630 R,
        final float idle,
        final float driveLead,
        final float braceRear) {
      // Adds onto the current leg pitch, scaled by idle, so a moving folk keeps its walking legs.
      L.field_3654 += driveLead * idle;
      R.field_3654 += braceRear * idle;
    }

    /** A slow shift of weight between the feet while standing. */
    private static void footwork(
        final FolkModel m,
        final Folk folk,
        final float age,
        final float idle,
        final float amount) {
      // Returns when moving at or above the idle cutoff, or when riding.
      if (idle <= 0f || m.riding) return;
      // Offset per folk by folk.method_5628(). The right leg gets the offset and the left its
      // opposite.
      final float off =
          class_3532.method_15374(age * 0.2f + folk.method_5628()) * amount * idle;
      m.rightLeg.field_3654 += off;
      m.leftLeg.field_3654 -= off;
    }

    /**
     * A blow taken: the head snaps back, the torso turns away from the side
     * the blow came from, the arms come up and the legs give a half step.
     * Fades out with the hurt timer.
     */
    static void flinch(final FolkModel m, final Folk folk, final float partial) {
      if (folk.field_6235 <= 0 || folk.field_6254 <= 0) return;
      // Fraction of the hurt time left, counting down from 1 to 0. Partial smooths it between
      // ticks, and the clamp keeps it in range. The guard above also prevents dividing by zero.
      final float t = class_3532.method_15363((folk.field_6235 - partial) / (float) folk.field_6254, 0f, 1f);
      // Smoothstep of the fraction left: 1 at the moment of the hit, 0.5 at half time, 0 when the
      // timer runs out.
      final float v = t * t * (3f - 2f * t); // quick in, slow out
      float front = 1f; // blow from in front jackknifes; from behind pitches forward
      float side = 0f;
      // NaN marks a hit with no known direction. The pose then keeps front at 1 and side at 0: a
      // straight snap back.
      if (!Float.isNaN(folk.hurtFrom)) {
        // The angle between the blow's direction and the body yaw, in degrees, converted to
        // radians. A difference of 0 gives front 1 and side 0. A difference of 90 gives front 0
        // and side 1.
        final float rel =
            class_3532.method_15393(folk.hurtFrom - folk.field_6283) * 0.017453292f;
        front = class_3532.method_15362(rel);
        side = class_3532.method_15374(rel);
      }
      m.head.field_3654 -= 0.35f * v * front; // the whip: head snaps away from the arc
      m.head.field_3674 -= 0.18f * v * side;
      m.body.field_3675 -= 0.20f * v * side; // shoulders away from the stroke
      // Only blows with a positive front raise the shoulders. A negative front would otherwise
      // pull the arms down.
      m.rightArm.field_3654 += 0.30f * v * Math.max(0f, front); // shoulders shrug
      m.leftArm.field_3654 += 0.30f * v * Math.max(0f, front);
      m.rightArm.field_3674 += 0.15f * v;
      m.leftArm.field_3674 -= 0.15f * v;
      if (!m.riding) {
        m.rightLeg.field_3654 += 0.18f * v * front; // the half step back off the punch
        m.leftLeg.field_3654 -= 0.10f * v * front;
      }
    }

    /** Eased lerp: slow in, slow out - swings have weight. */
    static float ease(float x) {
      // The input is clamped to 0..1 first, so out-of-range progress cannot overshoot. For
      // example, 0.25 maps to 0.15625.
      x = class_3532.method_15363(x, 0f, 1f);
      return x * x * (3f - 2f * x);
    }
}
