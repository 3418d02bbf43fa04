/*
 * Builds four large lair layouts: a walled circular court with towers, side halls and a domed
 * throne hall; a solid mound cut with a nave, side alcoves and a vaulted sanctum; a hollow stepped
 * pyramid over a stair down to seven chambers ringed round a bowl; and a colonnade and dome over a
 * sloping passage into an ellipsoid filled with water. Each public builder makes a Plan from the
 * level, the shared random source, an origin and a facing, then sets cells through plan.set in
 * passes: bulk terrain first, then carved spaces, then fittings, loot placed through Scenes, and
 * finally occupants through Grand.folk or Beasts.den. Later passes target cells that earlier
 * passes already set, so the order of steps inside a builder matters. The private helpers pick,
 * disc, hallOf, throne and tunnel work on a Plan passed in, and hallOf and throne get their own
 * sub-plans anchored with plan.at.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/** Beast lairs: the Ashen Fortress, the Frozen Cathedral, the Sand Maw Grotto, the Sunken Temple. */
final class Lairs {
    private Lairs() {}

    /** Picks one of the given blocks at random. */
    private static class_2680 pick(class_5819 rnd, class_2248... blocks) {
        // The index comes from rnd.method_43048 with the array length as bound, so each argument
        // fills one slot; callers list a block twice to give it two slots in the draw.
        return blocks[rnd.method_43048(blocks.length)].method_9564();
    }

    /** Fills a disc of radius r at the given y with state. */
    private static void disc(Plan plan, int ci, int cj, int y, int r, class_2680 state) {
        // Scans the bounding square of side 2r+1 on the single layer y.
        for (int i = -r; i <= r; i++) {
            for (int j = -r; j <= r; j++) {
                // The limit r*r + 1 rounds the rim out slightly: for r = 3 it is 10, so offsets
                // (3, 1) and (2, 2) are filled but (3, 2), at 13, is not.
                if (i * i + j * j <= r * r + 1) plan.set(ci + i, y, cj + j, state);
            }
        }
    }

    // ====================================================================
    // THE ASHEN FORTRESS — an Ember King citadel.
    // Outer wall → inner court → keep → throne hall → the Ember King himself.
    // ====================================================================

    static void emberFortress(class_5281 level, class_5819 rnd, class_2338 origin) {
        // The facing is built from rnd.method_43048(4), and the nested plans below take their
        // directions from this plan, so the whole fortress turns with it.
        class_2350 dir = class_2350.method_10139(rnd.method_43048(4));
        Plan plan = new Plan(level, rnd, origin, dir);
        final int rad = 34;

        // The bowl: cleared above, bedded beneath.
        for (int i = -rad - 14; i <= rad + 14; i++) {
            for (int j = -rad - 14; j <= rad + 14; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > rad + 14) continue;
                // The cast applies to max(...) before the doubling, so the ceiling drops in steps
                // of two beyond the wall: dd = 40 gives 6, top = 34 - 12 = 22, and the rim at dd =
                // 48 keeps top = 6, while everything inside rad keeps 34.
                int top = 34 - (int) Math.max(0, dd - rad) * 2;
                for (int y = 0; y <= top; y++) plan.set(i, y, j, class_2246.field_10124);
                for (int y = -6; y <= -1; y++) plan.set(i, y, j, class_2246.field_10164);
                plan.set(i, -7, j, class_2246.field_22091);
            }
        }
        // Paved court.
        for (int i = -rad; i <= rad; i++) {
            for (int j = -rad; j <= rad; j++) {
                if (i * i + j * j > rad * rad) continue;
                // (i + j & 3) parses as ((i + j) & 3), so the patterned block lands where i + j is
                // a multiple of four, negatives included (i = -1, j = -3 gives -4 & 3 = 0); other
                // cells draw from three blocks.
                plan.set(i, -1, j, (i + j & 3) == 0 ? class_2246.field_23874.method_9564()
                        : pick(rnd, class_2246.field_23873, class_2246.field_23869, class_2246.field_23151));
                plan.set(i, -2, j, class_2246.field_23869);
                // Java's % keeps the sign, but any multiple of six, such as -6 or 30, still gives
                // 0, so these support columns from y -7 to -3 form a six-cell grid on both sides
                // of the centre.
                if (i % 6 == 0 && j % 6 == 0) {
                    for (int y = -7; y <= -3; y++) plan.set(i, y, j, class_2246.field_22091);
                }
            }
        }

        // Circular walls of the bastion.
        for (int i = -rad - 1; i <= rad + 1; i++) {
            for (int j = -rad - 1; j <= rad + 1; j++) {
                double dd = Math.sqrt(i * i + j * j);
                // Only cells whose distance lies within 0.6 of rad become wall, so it is a thin
                // ring; its eight courses come from a weighted pick, and the cap at y 8 alternates
                // by the parity of i + j.
                if (Math.abs(dd - rad) > 0.6) continue;
                if (i > 0 && Math.abs(j) <= 2) continue; // the gate
                for (int y = 0; y < 8; y++) {
                    plan.set(i, y, j, pick(rnd, class_2246.field_23874, class_2246.field_23874,
                            class_2246.field_23875, class_2246.field_23880));
                }
                plan.set(i, 8, j, (i + j & 1) == 0 ? class_2246.field_23879 : class_2246.field_23877);
            }
        }
        // Towers with braziers.
        for (int k = 0; k < 8; k++) {
            // The pi/8 offset sets the eight towers 22.5 degrees either side of each axis, so none
            // stands on the +i axis where the gate is; the first lands at round(34 cos 22.5°) =
            // 31, round(34 sin 22.5°) = 13.
            double a = Math.PI * 2 * k / 8 + Math.PI / 8;
            int ci = (int) Math.round(Math.cos(a) * rad);
            int cj = (int) Math.round(Math.sin(a) * rad);
            for (int y = 0; y < 14; y++) {
                // Each course is a disc of radius 3; courses with y % 5 == 4, that is y 4 and 9,
                // take a second block.
                disc(plan, ci, cj, y, 3, y == 13 ? class_2246.field_23874.method_9564()
                        : y % 5 == 4 ? class_2246.field_23880.method_9564()
                        : class_2246.field_23874.method_9564());
            }
            // The brazier sits at y 14, directly on the top course laid at y 13.
            plan.set(ci, 14, cj, OpusBlocks.BRAZIER.get());
        }

        // The road out through the gate.
        for (int i = rad; i <= rad + 14; i++) {
            for (int j = -2; j <= 2; j++) {
                // The road runs 14 cells out along +i from the wall radius, five wide through the
                // gate gap of |j| <= 2; its two edge lanes get a kerb at y 0, and every fourth i
                // gets columns down to y -7.
                plan.set(i, -1, j, Math.abs(j) == 2 ? class_2246.field_23874 : class_2246.field_23873);
                if (Math.abs(j) == 2) plan.set(i, 0, j, class_2246.field_23879);
                if (i % 4 == 0) for (int y = -7; y <= -2; y++) plan.set(i, y, j, class_2246.field_22091);
            }
        }
        // Twin flankers at the gate, each lit on top, with a brazier inside.
        for (int s = -1; s <= 1; s += 2) {
            // Each flanker is a column of radius-2 discs centred at j = ±4, so it covers j from 2
            // to 6 and its inner edge lines up with the sides of the gate gap.
            for (int y = 0; y < 12; y++) disc(plan, rad, s * 4, y, 2, class_2246.field_23874.method_9564());
            // The cap at y 12 has class_3922.field_17352 set true; each side's brazier goes
            // outside the ring at i = rad + 3, j = ±3.
            plan.set(rad, 12, s * 4, class_2246.field_23860.method_9564().method_11657(class_3922.field_17352, true));
            plan.set(rad + 3, 1, s * 3, OpusBlocks.BRAZIER.get());
        }
        // An overhead bridge tying the twin flankers.
        for (int j = -2; j <= 2; j++)
            for (int y = 6; y < 9; y++) plan.set(rad, y, j, class_2246.field_23874);

        // Keep buildings on both sides: a forge each, and barracks or pens behind.
        for (int k = 0; k < 2; k++) {
            // k = 0 gives the -j side (s = -1) and k = 1 the +j side; each side gets a 7-5-7 forge
            // at i = 10, j = ±20 and a smaller 6-4-6 hall behind it at i = -8, j = ±22, barracks
            // on -j and pens on +j.
            int s = k == 0 ? -1 : 1;
            // The sub-plan's direction flips with s, plan.left() for +j and plan.right for -j, so
            // the two sides face opposite ways, and hallOf opens each door on its own local +i
            // face.
            hallOf(new Plan(level, rnd, plan.at(10, 0, s * 20), s > 0 ? plan.left() : plan.right),
                    7, 5, 7, "forge");
            hallOf(new Plan(level, rnd, plan.at(-8, 0, s * 22), s > 0 ? plan.left() : plan.right),
                    6, 4, 6, k == 0 ? "barracks" : "pens");
        }
        // Effigies in front of the forebuildings.
        for (int k = 0; k < 4; k++) {
            // Four effigies at i = 20 with j = -6, -2, 2 and 6, each on a plan facing plan.back().
            Villages.dummy(new Plan(level, rnd, plan.at(20, 0, -6 + k * 4), plan.back()));
        }

        // A ring around the throne hall, and the path across it.
        int ti = -16;
        // ti and tr are shared by the ring, the path, the throne call and the placing of its
        // occupants below.
        int tr = 12;
        {
            for (int i = -tr - 3; i <= tr + 3; i++) {
                for (int j = -tr - 3; j <= tr + 3; j++) {
                    double dd = Math.sqrt(i * i + j * j);
                    // Keeps only the band tr < dd <= tr + 3, a ring from distance 12 to 15 around
                    // i = ti, laid two layers deep at y -1 and -2.
                    if (dd > tr + 3 || dd <= tr) continue;
                    plan.set(ti + i, -1, j, class_2246.field_10164);
                    plan.set(ti + i, -2, j, class_2246.field_10164);
                }
            }
            // Path cells run from ti + 11 to ti + 16, that is i = -5 to 0, three wide, crossing
            // the ring on the +i side where throne leaves its doorway open.
            for (int i = tr - 1; i <= tr + 4; i++)
                for (int j = -1; j <= 1; j++) plan.set(ti + i, -1, j, class_2246.field_23874);
        }

        // The Ember King's throne.
        throne(new Plan(level, rnd, plan.at(ti, 0, 0), dir), tr);
        // The throne plan is centred at (ti, 0, 0) with the same direction dir, so its doorway on
        // local +i faces the court. ti - 8 = -24 is local i = -8, the front row of the top dais
        // step at y 2, so the ember king stands at y 3 on it, one cell in front of the seat at
        // local -9.
        Grand.folk(level, rnd, plan.at(ti - 8, 3, 0), "ember_king", 5);
        // The two lieutenants stand at ti + 2, three cells either side of the runner on j = 0.
        Grand.folk(level, rnd, plan.at(ti + 2, 0, 3), "ashen_warlord", 6);
        Grand.folk(level, rnd, plan.at(ti + 2, 0, -3), "ashen_pyromancer", 6);
        // Ten guards on a circle of radius 14 around (8, 0); k % 3 == 0 holds for k = 0, 3, 6 and
        // 9, so there are four pyromancers and six warriors.
        for (int k = 0; k < 10; k++) { // a ring of guards in the court
            double a = Math.PI * 2 * k / 10;
            Grand.folk(level, rnd, plan.at((int) Math.round(8 + Math.cos(a) * 14), 0,
                    (int) Math.round(Math.sin(a) * 14)), k % 3 == 0 ? "ashen_pyromancer" : "ashen_warrior", 10);
        }
        for (int s = -1; s <= 1; s += 2) {
            // At i = rad - 2 = 32, j = ±2, just inside the gate gap.
            Grand.folk(level, rnd, plan.at(rad - 2, 0, s * 2), "ashen_warrior", 4); // the gatehouse picket
        }
    }

    /** Interiors for the keep's flanking buildings (plan is at the centre, door on the +i side). */
    private static void hallOf(Plan hall, int halfDepth, int halfWidth, int height, String use) {
        // Builds a box of (2*halfDepth+1) by (2*halfWidth+1) cells from y 0 to height: y == height
        // is the roof, border cells are walls, and the rest is cleared. In the walls, courses
        // where y % 4 == 2 (y 2 and 6) swap in another block where (i + j) % 3 == 0, which Java's
        // signed % still meets for negative multiples of three.
        for (int i = -halfDepth; i <= halfDepth; i++) {
            for (int j = -halfWidth; j <= halfWidth; j++) {
                boolean edge = Math.abs(i) == halfDepth || Math.abs(j) == halfWidth;
                for (int y = 0; y <= height; y++) {
                    hall.set(i, y, j, y == height ? class_2246.field_23874.method_9564()
                            : edge ? (y % 4 == 2 && (i + j) % 3 == 0 ? class_2246.field_10576.method_9564()
                            : class_2246.field_23874.method_9564()) : class_2246.field_10124.method_9564());
                }
            }
        }
        // The door is opened after the walls, three wide (j -1 to 1) and three high at i =
        // halfDepth, the +i face.
        for (int j = -1; j <= 1; j++) for (int y = 0; y < 3; y++) hall.set(halfDepth, y, j, class_2246.field_10124);
        // Any use other than "forge" or "barracks" falls through to the pens layout.
        switch (use) {
            case "forge" -> {
                // Lines the row just inside the back wall, i = -halfDepth + 1, with one block at y
                // -1 and another at y 0 across the interior width.
                for (int j = -halfWidth + 1; j <= halfWidth - 1; j++) {
                    hall.set(-halfDepth + 1, -1, j, class_2246.field_10164);
                    hall.set(-halfDepth + 1, 0, j, class_2246.field_10576);
                }
                // For the forge's halfDepth of 7 this steps i = -4, -1, 2 and 5, with a pair at j
                // = -2 and j = 2 facing hall.right, the +2 one with class_2741.field_12548 set
                // true.
                for (int i = -halfDepth + 3; i <= halfDepth - 2; i += 3) {
                    hall.set(i, 0, -2, Plan.facing(class_2246.field_10535, hall.right));
                    hall.set(i, 0, 2, Plan.facing(class_2246.field_16333, hall.right)
                            .method_11657(class_2741.field_12548, true));
                }
                // The two corners beside the door hold a single block on the -j side and, through
                // Scenes.container with ResourceIds.CAMP_ORC, a container on the +j side facing
                // hall.back().
                hall.set(halfDepth - 1, 0, -halfWidth + 1, class_2246.field_16329);
                Scenes.container(hall.level, hall.rnd, hall.at(halfDepth - 1, 0, halfWidth - 1),
                        Plan.facing(class_2246.field_10034, hall.back()), ResourceIds.CAMP_ORC);
            }
            case "barracks" -> {
                // For the barracks' halfDepth of 6, i runs -5, -3, -1, 1, 3: five beds along each
                // long wall at j = -3 and 3, ten in all, given hall.left() and hall.right.
                for (int i = -halfDepth + 1; i <= halfDepth - 2; i += 2) {
                    hall.bed(i, 0, -halfWidth + 1, hall.left(), class_2246.field_10069);
                    hall.bed(i, 0, halfWidth - 1, hall.right, class_2246.field_10461);
                }
                hall.set(0, 0, 0, OpusBlocks.BRAZIER.get());
            }
            default -> { // pens
                // For halfDepth 6 the stalls start at i = -5, -2, 1 and 4; each is a pair of
                // cells, i and i + 1, three high at j = ±(halfWidth - 2) = ±2, leaving a centre
                // aisle where the lit block stands.
                for (int i = -halfDepth + 1; i <= halfDepth - 2; i += 3) {
                    for (int s = -1; s <= 1; s += 2) {
                        for (int y = 0; y < 3; y++) hall.set(i, y, s * (halfWidth - 2), class_2246.field_10576);
                        for (int y = 0; y < 3; y++) hall.set(i + 1, y, s * (halfWidth - 2), class_2246.field_10576);
                    }
                }
                hall.set(0, 0, 0, class_2246.field_23860.method_9564().method_11657(class_3922.field_17352, true));
            }
        }
        // After the use-specific pass, a chandelier hangs one under the roof at the centre, and a
        // sconce facing hall.right sits at y 2 in the corner by the door on the -j side.
        hall.set(0, height - 1, 0, OpusBlocks.CHANDELIER.get());
        hall.set(halfDepth - 1, 2, -halfWidth + 1, OpusBlocks.SCONCE.get().method_9564()
                .method_11657(class_2741.field_12481, hall.right));
    }

    /** The Ember King's domed throne hall: a stepped dais, flanking columns, braziers and a chest. */
    private static void throne(Plan plan, int r) {
        // Scans the disc of radius r + 0.4; each cell gets a floor at y -1, whose block changes in
        // bands where (int) dd is a multiple of three (0, 3, 6, 9, 12), and a column up to a dome
        // height h.
        for (int i = -r; i <= r; i++) {
            for (int j = -r; j <= r; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > r + 0.4) continue;
                plan.set(i, -1, j, (int) dd % 3 == 0 ? class_2246.field_23880
                        : class_2246.field_23874);
                // h follows a quarter ellipse from 16 at the centre to 10 at the rim: for r = 12
                // at dd = 7.2, sqrt(1 - 0.36) = 0.8, and 6 * 0.8 = 4.8 rounds to 5, so h = 15.
                int h = 10 + (int) Math.round(6 * Math.sqrt(Math.max(0, 1 - (dd / r) * (dd / r))));
                for (int y = 0; y <= h; y++) {
                    // Cells beyond r - 1 form the wall, solid except a doorway where i > 0, |j| <=
                    // 1 and y < 4; inside it, only y == h is set solid as the roof, and the rest
                    // is cleared.
                    plan.set(i, y, j, dd > r - 1 && (i <= 0 || Math.abs(j) > 1 || y >= 4)
                            ? class_2246.field_23874.method_9564()
                            : y == h ? class_2246.field_23874.method_9564() : class_2246.field_10124.method_9564());
                }
            }
        }
        // Stepped dais at the back of the hall.
        for (int step = 0; step < 3; step++) {
            // Each step is shorter and narrower than the one below; for r = 12, step 0 covers i
            // -10 to -6 with j ±5, step 1 covers i -10 to -7 with j ±4, and step 2 covers i -10 to
            // -8 with j ±3.
            for (int i = -r + 2; i <= -r + 6 - step; i++)
                for (int j = -5 + step; j <= 5 - step; j++) plan.set(i, step, j, class_2246.field_23874);
        }
        // The seat on the dais, its back rising behind it.
        plan.set(-r + 3, 3, 0, Plan.stair(class_2246.field_23878, plan.front, false));
        for (int y = 3; y <= 7; y++) plan.set(-r + 2, y, 0, y == 7 ? class_2246.field_10205 : class_2246.field_23880);
        // Armrests, flanking columns and braziers along the hall.
        for (int s = -1; s <= 1; s += 2) {
            // Armrests at j = ±1 beside the seat; then each side gets a two-deep pillar at j = ±6
            // behind the dais from y 0 to 9, the rearmost one at -r + 1 rising to y 10.
            plan.set(-r + 3, 3, s, class_2246.field_23879);
            plan.set(-r + 3, 4, s, class_2246.field_22110);
            for (int y = 0; y <= 9; y++) {
                plan.set(-r + 1, y, s * 6, class_2246.field_10164);
                plan.set(-r + 2, y, s * 6, class_2246.field_10576);
            }
            plan.set(-r + 1, 10, s * 6, class_2246.field_10164);
            // Three braziers per side at j = ±7, along i = -4, 2 and 8 for r = 12.
            for (int k = 0; k < 3; k++) plan.set(-r + 8 + k * 6, 0, s * 7, OpusBlocks.BRAZIER.get());
        }
        // A runner down the middle of the hall.
        for (int i = -r + 8; i <= r - 2; i++) plan.set(i, -1, 0, class_2246.field_9986);
        // The runner just above resets the floor at y -1 on j = 0 from i = -4 to 10 for r = 12;
        // the chandelier hangs at y 9, well under the dome's peak of 16.
        plan.set(0, 9, 0, OpusBlocks.CHANDELIER.get());
        // The treasure container stands on the top dais step at local (-10, 3, -2), beside the
        // seat back, facing plan.front.
        Scenes.container(plan.level, plan.rnd, plan.at(-r + 2, 3, -2),
                Plan.facing(class_2246.field_10034, plan.front), ResourceIds.TREASURE);
    }

    // ====================================================================
    // THE FROZEN CATHEDRAL — the Ice Colossus bound in glacier ice: a nave
    // under ice beams, armoured kin entombed along it, and the Colossus's
    // vault at the far end.
    // ====================================================================

    static void glacierHall(class_5281 level, class_5819 rnd, class_2338 origin) {
        // The facing comes from Grand.facing with this lair's own key, not from a direct random
        // draw.
        class_2350 dir = Grand.facing(level, rnd, origin, "ice_colossus_hall");
        Plan plan = new Plan(level, rnd, origin, dir);

        // The glacier massif.
        for (int i = -46; i <= 46; i++) {
            // Fills a disc of radius 46 from y -22 up to a surface top; the nave, alcoves and
            // sanctum are later carved out of this mass, so it has to come first.
            for (int j = -46; j <= 46; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > 46) continue;
                // top is 16 * (1 - (dd/46)^1.6) plus a ripple of at most ±2: at dd = 23, 0.5^1.6
                // is about 0.33, which gives about 10.7, rounded to 11.
                int top = (int) Math.round(16 * (1 - Math.pow(dd / 46, 1.6)))
                        + (int) Math.round(Math.sin(i * 0.3) * Math.cos(j * 0.25) * 2);
                for (int y = -22; y <= top; y++) {
                    // The top two layers (y > top - 2) get one block; everything beneath is a
                    // weighted pick with the first block listed twice.
                    plan.set(i, y, j, y > top - 2 ? class_2246.field_10491.method_9564()
                            : pick(rnd, class_2246.field_10225, class_2246.field_10225, class_2246.field_10384,
                            class_2246.field_10491));
                }
            }
        }
        // The nave, carved out of the ice.
        for (int i = -10; i <= 46; i++) {
            for (int j = -5; j <= 5; j++) {
                // The nave's half-width w swings between 1 and 5: at i = 10, sin(1.5) is nearly 1,
                // so w = 5; at i = 31, sin(4.65) is nearly -1, so w = 1. The j loop stops at ±5,
                // the largest w.
                int w = 3 + (int) Math.round(2 * Math.sin(i * 0.15));
                if (Math.abs(j) > w) continue;
                // Clears y -16 to 16 and lays the floor at y -17, the level the alcoves, stair
                // foot and sanctum all reuse.
                for (int y = -16; y <= 16; y++) plan.set(i, y, j, class_2246.field_10124);
                plan.set(i, -17, j, class_2246.field_10491);
            }
        }
        // The great ice flight: a stair down from the rim to the nave floor.
        for (int k = 0; k < 30; k++) {
            // y drops one per step and is clamped at -16; since 13 - 29 = -16, the last of the 30
            // steps, at i = 17, lands exactly on the nave floor.
            int y = Math.max(-16, 13 - k);
            for (int j = -1; j <= 1; j++) {
                // Each step, three wide on j -1 to 1, gets a support block under it and three
                // cleared cells of headroom above.
                plan.set(46 - k, y - 1, j, class_2246.field_10225);
                plan.set(46 - k, y, j, Plan.stair(class_2246.field_37556.method_9564()
                        .method_27852(class_2246.field_37556) ? class_2246.field_10392 : class_2246.field_10392,
                        plan.front, false));
                for (int h = 1; h <= 3; h++) plan.set(46 - k, y + h, j, class_2246.field_10124); // headroom
            }
        }
        // Ice beams across the nave.
        for (int i = 4; i <= 40; i += 12) {
            // Beams at i = 4, 16, 28 and 40 span j -7 to 7 at y 4, so they run past the nave's
            // widest half-width of 5 into the ice; the layer at y 5 is cleared over |j| <= 5.
            for (int j = -7; j <= 7; j++) {
                plan.set(i, 4, j, class_2246.field_10384);
                if (Math.abs(j) <= 5) plan.set(i, 5, j, j != -5 && j != 5 ? class_2246.field_10124
                        : class_2246.field_10124);
            }
        }
        // Ice-entombed kin in alcoves on alternating sides, every other one with a chest.
        for (int k = 0; k < 6; k++) {
            // The alcoves are carved five deep (|j| from 5 to 9), opened through to the nave from
            // |j| = 2, clear of the stair's lanes, and four high from the nave floor.
            int i = 0 + k * 7;
            // Alcoves sit at i = 0, 7, ..., 35; even k gives s = 1, so they alternate sides
            // starting on +j.
            int s = k % 2 == 0 ? 1 : -1;
            for (int a = -3; a <= 4; a++) {
                for (int b = -2; b <= 2; b++) {
                    for (int y = -16; y <= -13; y++) plan.set(i + b, y, s * (5 + a), class_2246.field_10124);
                }
            }
            // The bier is two blocks high at |j| = 8, near the back of the alcove, with the body
            // laid in front of it at |j| = 7.
            plan.set(i, -16, s * 8, class_2246.field_10295);
            plan.set(i, -15, s * 8, class_2246.field_10295); // the ice bier
            Scenes.body(level, rnd, plan.at(i, -16, s * 7), plan.front,
                    CorpseStage.FRESH, CauseOfDeath.FROZEN, Mount.FLOOR,
                    ResourceIds.id("barrow_knight"), null, "", 0.0F);
            // Even k always has s = 1, so all three treasure containers, for k = 0, 2 and 4, land
            // on the +j side at i + 1 beside the bier, and the plan.left() branch is the one
            // taken.
            if (k % 2 == 0) {
                Scenes.container(level, rnd, plan.at(i + 1, -16, s * 8),
                        Plan.facing(class_2246.field_10034, s > 0 ? plan.left() : plan.right), ResourceIds.TREASURE);
            }
            // Each alcove gets a light at |j| = 6, y -14, with class_2741.field_12538 set to 10.
            plan.set(i - 1, -14, s * 6, class_2246.field_31037.method_9564()
                    .method_11657(class_2741.field_12538, 10));
        }
        // The sanctum: a domed vault, the Colossus's bed.
        int hi = -8;
        // hi = -8 is the sanctum's +i end; it reaches back to hi - 26 = -34 and overlaps the nave,
        // which starts at i = -10, so the two spaces join.
        for (int i = hi - 26; i <= hi; i++) {
            for (int j = -14; j <= 14; j++) {
                // The height depends only on j, which gives a barrel vault: roof = 16 at j = 0 and
                // 4 at j = ±14, and at j = 7, sqrt(0.75) ≈ 0.87 gives 10.4, so 14.
                int roof = 4 + (int) Math.round(12 * Math.sqrt(Math.max(0, 1 - (j / 14.0) * (j / 14.0))));
                for (int y = -16; y <= -16 + roof; y++) plan.set(i, y, j, class_2246.field_10124);
                // The floor stays at y -17 like the nave, patterned where (i + j) % 4 == 0.
                plan.set(i, -17, j, (i + j) % 4 == 0 ? class_2246.field_10384 : class_2246.field_10225);
                // Every sixth i from hi (-8, -14, ..., -32) adds a rib one above the cleared
                // height.
                if ((i - hi) % 6 == 0) plan.set(i, -16 + roof + 1, j, class_2246.field_10384); // fluting
            }
        }
        // Sanctum columns.
        for (int i = hi - 24; i <= hi; i += 6) {
            // Columns at i = -32, -26, -20, -14 and -8 and j = ±10 stand from y -16 to -6; the
            // vault at j = 10 is cleared to y -4, so they stop short of it.
            for (int s = -1; s <= 1; s += 2) {
                for (int y = -16; y <= -6; y++) {
                    plan.set(i, y, s * 10, y == -6 ? class_2246.field_10384 : class_2246.field_10225);
                }
            }
        }
        // A pool in the sanctum, and a ring around the dais.
        Villages.pool(new Plan(level, rnd, plan.at(hi - 8, -16, 6), dir), 3);
        // The pool's plan is centred at (-16, -16, 6); the five-block line at y -17, j = 3, from i
        // = -18 to -14, runs three cells nearer the centre line.
        for (int k = 0; k < 5; k++) plan.set(hi - 8 + k - 2, -17, 3, class_2246.field_10092);
        // The dais ring is 24 points on a circle of radius 7 around (hi - 18, 0) = (-26, 0); every
        // third point (8 in all) takes another block, and every second point (12) gets a second
        // layer at y -15.
        for (int a = 0; a < 24; a++) {
            double ang = Math.PI * 2 * a / 24;
            int i = hi - 18 + (int) Math.round(Math.cos(ang) * 7);
            int j = (int) Math.round(Math.sin(ang) * 7);
            plan.set(i, -16, j, a % 3 == 0 ? class_2246.field_10166 : class_2246.field_10225);
            if (a % 2 == 0) plan.set(i, -15, j, class_2246.field_10225);
        }
        // Clutter scattered about the dais.
        for (int k = 0; k < 10; k++) {
            // Ten scattered pieces around the dais centre, each offset by rnd.method_43048(9) - 4
            // on both axes.
            plan.set(hi - 18 + rnd.method_43048(9) - 4, -16, rnd.method_43048(9) - 4,
                    pick(rnd, class_2246.field_10205, class_2246.field_33510, class_2246.field_10166));
        }
        // Lights along the vault.
        for (int k = 0; k < 6; k++) {
            // Six lights at i = -14, -18, ..., -34 and y -12, alternating j = -8 and 8, with
            // class_2741.field_12538 set to 12.
            plan.set(hi - 6 - k * 4, -12, k % 2 == 0 ? -8 : 8, class_2246.field_31037.method_9564()
                    .method_11657(class_2741.field_12538, 12));
        }
        // The treasure sits at the dais centre, inside the ring.
        Scenes.container(level, rnd, plan.at(hi - 18, -16, 0),
                Plan.facing(class_2246.field_10034, plan.front), ResourceIds.TREASURE);

        // The den is at (hi - 9, -16, 0) = (-17, -16, 0), at the nave end of the sanctum beside
        // the pool.
        Beasts.den(level, "ice_colossus", plan.at(hi - 9, -16, 0));
    }

    // ====================================================================
    // THE SAND MAW GROTTO — a buried lair under a hollow pyramid: ring
    // chambers linked by tunnels, the Sand Maw at the heart.
    // ====================================================================

    static void sandGrotto(class_5281 level, class_5819 rnd, class_2338 origin) {
        class_2350 dir = Grand.facing(level, rnd, origin, "sand_maw_grotto");
        Plan plan = new Plan(level, rnd, origin, dir);

        // A hollow stepped pyramid over the entrance.
        for (int y = 0; y < 10; y++) {
            // Layer y has half-size r = 11 - y, from 11 at the base to 2 at the top, and is set at
            // y - 3, so the pyramid spans local y -3 to 6 with its lowest three layers below the
            // origin.
            int r = 11 - y;
            for (int i = -r; i <= r; i++) {
                for (int j = -r; j <= r; j++) {
                    // Only each layer's border ring and the whole top layer (y == 9) are solid,
                    // with the block changing every third layer; the inside is cleared, which
                    // hollows the pyramid.
                    boolean shell = Math.abs(i) == r || Math.abs(j) == r || y == 9;
                    plan.set(i, y - 3, j, shell ? (y % 3 == 0 ? class_2246.field_10361 : class_2246.field_9979).method_9564()
                            : class_2246.field_10124.method_9564());
                }
            }
        }
        // A broken-open top.
        for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++) for (int y = 4; y <= 7; y++)
            if (rnd.method_43048(3) > 0) plan.set(i, y, j, class_2246.field_10124);

        // The doorway, with pillars beside it.
        for (int y = -3; y < 1; y++) for (int j = -1; j <= 1; j++) for (int i = 8; i <= 11; i++) plan.set(i, y, j, class_2246.field_10124);
        // The doorway just above spans i 8 to 11, j -1 to 1 and y -3 to 0, cutting through the
        // rings of layers 0 to 3, whose half-sizes run from 11 down to 8. The pillars stand at i =
        // 12, j = ±2, just outside the base ring, from y -3 to 2.
        for (int s = -1; s <= 1; s += 2) for (int y = -3; y < 3; y++) plan.set(12, y, s * 2, class_2246.field_10292);
        // Stairs down from the pyramid floor.
        for (int k = 0; k < 20; k++) {
            // Step k sits at i = 6 - k with its stair at y -3 - k, that is y = i - 9, over a base
            // at i - 10; k = 19 ends at i = -13 with the stair at y -22 and its base at -23, the
            // chamber level y0, inside the heart's bowl.
            for (int j = -1; j <= 1; j++) {
                plan.set(6 - k, -4 - k, j, class_2246.field_10467);
                plan.set(6 - k, -3 - k, j, Plan.stair(class_2246.field_10142, plan.front, false));
                for (int h = 1; h <= 3; h++) plan.set(6 - k, -3 - k + h, j, class_2246.field_10124);
            }
        }

        // Seven chambers on a ring around the heart, linked by carved tunnels.
        int y0 = -23;
        // All chambers, tunnels and the heart share the floor level y0.
        int[][] rooms = new int[7][];
        for (int k = 0; k < 7; k++) {
            // The chambers sit on a ring of radius 22 around the heart at (-14, 0), starting at
            // angle pi, so room 0 is at (-36, 0).
            double a = Math.PI * 2 * k / 7 + Math.PI;
            rooms[k] = new int[]{(int) Math.round(-14 + Math.cos(a) * 22), (int) Math.round(Math.sin(a) * 22)};
            int r = 6;
            for (int i = -r; i <= r; i++) {
                for (int j = -r; j <= r; j++) {
                    for (int y = -1; y <= 6; y++) {
                        // The (y - 2) term is weighted by 1.5, which flattens each chamber: cells
                        // within 6 are cleared, except a floor at y0 - 1, and cells out to 7.5
                        // become a shell from a weighted pick.
                        double dd = Math.sqrt(i * i + j * j + (y - 2) * (y - 2) * 1.5);
                        if (dd <= r) plan.set(rooms[k][0] + i, y0 + y, rooms[k][1] + j,
                                y == -1 ? class_2246.field_10467.method_9564() : class_2246.field_10124.method_9564());
                        else if (dd <= r + 1.5) plan.set(rooms[k][0] + i, y0 + y, rooms[k][1] + j,
                                pick(rnd, class_2246.field_9979, class_2246.field_9979, class_2246.field_10361,
                                class_2246.field_10415));
                    }
                }
            }
            // A chandelier hangs near each chamber's ceiling at y0 + 5.
            plan.set(rooms[k][0], y0 + 5, rooms[k][1], OpusBlocks.CHANDELIER.get());
        }
        // Connecting tunnels between the rooms.
        for (int k = 0; k < 7; k++) tunnel(plan, rooms[k], rooms[(k + 1) % 7], y0);
        // And one from the heart to the first chamber.
        tunnel(plan, new int[]{-14, 0}, rooms[0], y0);

        // Room dressings and finds.
        for (int k = 0; k < 7; k++) {
            // Dressings cycle by k % 4 over the seven rooms: rooms 0 and 4 get traps and treasure,
            // 1 and 5 a body, 2 and 6 a shrine, and only room 3 the scattered finds.
            int ci = rooms[k][0], cj = rooms[k][1];
            switch (k % 4) {
                case 0 -> {
                    // Five spike traps across the row cj - 2, with the treasure container on the
                    // far side at cj + 3.
                    for (int i = -2; i <= 2; i++) plan.set(ci + i, y0, cj - 2, OpusBlocks.SPIKE_TRAP.get());
                    Scenes.container(level, rnd, plan.at(ci, y0, cj + 3),
                            Plan.facing(class_2246.field_10034, plan.front), ResourceIds.TREASURE);
                    plan.set(ci - 1, y0, cj + 3, class_2246.field_10205);
                }
                case 1 -> {
                    // Bones of a merchant, laid through Scenes.body with CauseOfDeath.UNKNOWN and
                    // Mount.FLOOR, one cell +i of the centre.
                    Scenes.body(level, rnd, plan.at(ci + 1, y0, cj), plan.front,
                            CorpseStage.BONES, CauseOfDeath.UNKNOWN, Mount.FLOOR,
                            ResourceIds.id("merchant"), null, "", 0.0F);
                    plan.set(ci - 2, y0, cj, class_2246.field_42752);
                    plan.set(ci - 2, y0, cj + 1, class_2246.field_42752);
                }
                case 2 -> { // the shrine chamber for the Sand Maw worship
                    // A four-high column at ci - 3 with a rune stone on top at y0 + 4, and a
                    // brazier at the chamber's centre.
                    for (int y = 0; y < 4; y++) plan.set(ci - 3, y0 + y, cj, class_2246.field_10292);
                    plan.set(ci - 3, y0 + 4, cj, OpusBlocks.RUNE_STONE.get());
                    plan.set(ci, y0, cj, OpusBlocks.BRAZIER.get());
                }
                default -> { // scattered finds
                    for (int a = 0; a < 6; a++) {
                        // Six finds within two cells of the centre, each offset by
                        // rnd.method_43048(5) - 2; two draws may hit the same cell.
                        plan.set(ci + rnd.method_43048(5) - 2, y0, cj + rnd.method_43048(5) - 2,
                                pick(rnd, class_2246.field_10166, class_2246.field_42728, class_2246.field_10428));
                    }
                }
            }
        }

        // The heart: a great bowl with the Sand Maw rising from it.
        int pi = -14;
        // The bowl is a disc of radius 9 around (-14, 0), cleared from y0 to y0 + 9 over a floor
        // at y0 - 1, with a bed at y0 - 2 and a rim at y0 for 8 < dd <= 9.
        for (int i = -9; i <= 9; i++) {
            for (int j = -9; j <= 9; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > 9) continue;
                for (int y = -1; y <= 9; y++) {
                    int si = pi + i, sy = y0 + y;
                    // The steps of the descending stair and the blocks beneath them are kept.
                    if (Math.abs(j) <= 1 && si >= -13 && si <= 6 && (sy == si - 9 || sy == si - 10)) continue;
                    plan.set(pi + i, y0 + y, j, y <= -1 ? class_2246.field_10102.method_9564()
                            : class_2246.field_10124.method_9564());
                }
                plan.set(pi + i, y0 - 2, j, class_2246.field_9979);
                // The rim goes on the y0 cells that the column loop just cleared, only in the band
                // 8 < dd <= 9.
                if (dd > 8) plan.set(pi + i, y0, j, class_2246.field_10292);
            }
        }
        // Eight braziers at radius 8 around the heart, at y0 + 1.
        for (int k = 0; k < 8; k++) { // the maw's altar ring of braziers
            double a = Math.PI * 2 * k / 8;
            plan.set((int) Math.round(pi + Math.cos(a) * 8), y0 + 1, (int) Math.round(Math.sin(a) * 8), OpusBlocks.BRAZIER.get());
        }
        // The den is at the heart's centre, on the bowl floor level y0 - 1.
        Beasts.den(level, "sand_maw", plan.at(pi, y0 - 1, 0));
    }

    /** A carved round tunnel between chambers, winding sideways on a sine. */
    private static void tunnel(Plan plan, int[] a, int[] b, int y0) {
        // Walks the straight line from a to b in half-cell steps up to len; the callers pass
        // distinct endpoints.
        double dx = b[0] - a[0], dz = b[1] - a[1];
        double len = Math.sqrt(dx * dx + dz * dz);
        for (double s = 0; s <= len; s += 0.5) {
            double t = s / len;
            int ci = (int) Math.round(a[0] + dx * t);
            int cj = (int) Math.round(a[1] + dz * t);
            // wob shifts the tube sideways in j only, over one full sine period from a to b, and
            // Math.round makes it uneven: t = 0.25 gives round(1.5) = 2, and t = 0.75 gives
            // round(-1.5) = -1.
            int wob = (int) Math.round(Math.sin(t * Math.PI * 2) * 1.5);
            for (int i = -2; i <= 2; i++) {
                for (int j = -2; j <= 2; j++) {
                    for (int y = 0; y <= 4; y++) {
                        // Each step carves a ball of radius 2.4 centred at y0 + 2, so the tube
                        // spans y0 to y0 + 4 and stays level along its whole length.
                        double dd = Math.sqrt(i * i + j * j + (y - 2) * (y - 2));
                        if (dd <= 2.4) plan.set(ci + i, y0 + y + wob * 0, cj + j + wob, class_2246.field_10124);
                    }
                }
            }
            // A three-cell floor strip along i at y0 - 1, under the tube's shifted centre.
            plan.set(ci, y0 - 1, cj + wob, class_2246.field_10467);
            plan.set(ci + 1, y0 - 1, cj + wob, class_2246.field_10467);
            plan.set(ci - 1, y0 - 1, cj + wob, class_2246.field_10467);
        }
    }

    // ====================================================================
    // THE SUNKEN TEMPLE — a drowned shrine on the seabed, a passage down
    // from it to the Deep Mother's pool.
    // ====================================================================

    static void sunkenTemple(class_5281 level, class_5819 rnd, class_2338 origin) {
        // The facing comes straight from rnd.method_43048(4), as in the fortress.
        class_2350 dir = class_2350.method_10139(rnd.method_43048(4));
        Plan plan = new Plan(level, rnd, origin, dir);
        // One water state is reused by the hall, the passage and the pool.
        final class_2680 water = class_2246.field_10382.method_9564();

        // The colonnade on the reef.
        for (int i = 10; i <= 34; i += 4) {
            // Seven pairs of columns at i = 10, 14, ..., 34 and j = ±5; each is 3 +
            // rnd.method_43048(5) tall, and only columns taller than 5 get a distinct top block.
            for (int s = -1; s <= 1; s += 2) {
                int h = 3 + rnd.method_43048(5);
                for (int y = 0; y < h; y++) {
                    plan.set(i, y, s * 5, y == h - 1 && h > 5 ? class_2246.field_10552.method_9564()
                            : pick(rnd, class_2246.field_10006, class_2246.field_10006, class_2246.field_10065));
                }
                // method_43056() decides, column by column, whether a block goes beside it at j =
                // ±6.
                if (rnd.method_43056()) plan.set(i + 1, 0, s * 6, class_2246.field_10236);
            }
        }
        for (int i = 10; i <= 34; i++)
            for (int j = -3; j <= 3; j++)
                plan.set(i, -1, j, pick(rnd, class_2246.field_10006, class_2246.field_10297, class_2246.field_10255));
        // Coral choices for the 60 attempts, each taking i from rnd.method_43048(30) - 15 and j
        // from rnd.method_43048(40) - 20.
        class_2248[] coral = {class_2246.field_10629, class_2246.field_10309, class_2246.field_10516,
                class_2246.field_10464, class_2246.field_10000};
        for (int k = 0; k < 60; k++) {
            int i = rnd.method_43048(30) - 15, j = rnd.method_43048(40) - 20;
            // Skips attempts with |j| < 4 and i > -14, keeping a seven-wide lane along j = 0 free
            // of coral.
            if (Math.abs(j) < 4 && i > -14) continue;
            plan.set(i, 0, j, coral[rnd.method_43048(coral.length)]);
            // On a method_43056() draw a second block goes on top at y 1.
            if (rnd.method_43056()) plan.set(i, 1, j, class_2246.field_10463);
        }

        // The sunken hall: a flooded dome, partly fallen in.
        int rad = 12;
        // The hall is a square of half-size 12 centred at i = -18, so it spans i -30 to -6.
        for (int i = -rad; i <= rad; i++) {
            for (int j = -rad; j <= rad; j++) {
                boolean edge = Math.abs(i) == rad || Math.abs(j) == rad;
                // The floor alternates by the parity of i + j; Java's -1 % 2 is -1, not 0, so odd
                // sums still get the second block.
                plan.set(i - 18, -1, j, (i + j) % 2 == 0 ? class_2246.field_10297 : class_2246.field_10006);
                // Every column is filled with water from y 0 to 16 before the piers and the dome,
                // which set some of those cells again.
                for (int y = 0; y <= 16; y++) plan.set(i - 18, y, j, water);
                // On the border, piers stand where |i| or |j| is a multiple of three; Math.abs
                // keeps the test even on both sides, and the piers are eight high with another
                // block at y 8.
                if (edge && (Math.abs(i) % 3 == 0 || Math.abs(j) % 3 == 0)) {
                    for (int y = 0; y < 9; y++) plan.set(i - 18, y, j, y == 8 ? class_2246.field_10552 : class_2246.field_10006);
                }
                double dd = Math.sqrt(i * i + j * j);
                // The dome falls from 16 at the centre to 9 at the rim; only cells with local i <
                // 4 (i < -14 in the plan) can get a roof block, and only when rnd.method_43048(5)
                // is above 0, leaving the +i part open and the rest patchy.
                int dome = 9 + (int) Math.round(7 * Math.sqrt(Math.max(0, 1 - (dd / rad) * (dd / rad))));
                if (dd <= rad && i < 4 && rnd.method_43048(5) > 0) plan.set(i - 18, dome, j, class_2246.field_10006);
            }
        }
        for (int k = 0; k < 20; k++) { // furnishings
            // Twenty pieces around the hall's centre, with offsets rnd.method_43048(17) - 8 on
            // each axis.
            plan.set(-18 + rnd.method_43048(17) - 8, 0, rnd.method_43048(17) - 8,
                    pick(rnd, class_2246.field_10006, class_2246.field_10236, class_2246.field_10552));
        }
        for (int k = 0; k < 8; k++) { // a ring around the hall's centre
            double a = Math.PI * 2 * k / 8;
            // Eight blocks on a circle of radius 8 around (-18, 0).
            plan.set((int) Math.round(-18 + Math.cos(a) * 8), 0, (int) Math.round(Math.sin(a) * 8), class_2246.field_10174);
        }
        // The altar and the temple relic.
        plan.set(-28, 0, 0, class_2246.field_10552);
        // The altar at i = -28 is ten cells from the hall's centre on its -i side; the block above
        // it and the container two cells over in j both have class_2741.field_12508 set true.
        plan.set(-28, 1, 0, class_2246.field_10502.method_9564()
                .method_11657(class_2741.field_12508, true));
        Scenes.container(level, rnd, plan.at(-28, 0, 2),
                class_2246.field_10034.method_9564().method_11657(class_2741.field_12508, true), ResourceIds.TREASURE);

        // The approach: a sloping passage down to the pool.
        for (int k = 0; k < 24; k++) {
            // The passage drops one block per k but moves one cell in i only every second k
            // (integer k / 2): k = 23 puts the floor at i = -43, y -24, with water from -23 to
            // -20. It runs on j 2 to 4, off the centre line.
            for (int j = -1; j <= 1; j++) {
                plan.set(-32 - k / 2, -k - 1, j + 3, class_2246.field_10297);
                for (int h = 0; h <= 3; h++) plan.set(-32 - k / 2, -k + h, j + 3, water);
            }
        }

        // The Deep Mother's pool: a huge water lens inside a shell.
        for (int i = -60; i <= -38; i++) {
            for (int j = -14; j <= 14; j++) {
                for (int y = -30; y <= -18; y++) {
                    // An ellipsoid around (-49, -24, 0) with semi-axes 11 in i, 14 in j and 6 in
                    // y, which the loop bounds match exactly; dd <= 1 is water and 1 < dd <= 1.15
                    // is a shell from a pick. The passage end at i = -43, j = 3, y = -23 gives dd
                    // ≈ 0.61, so it opens inside the pool.
                    double dd = Math.sqrt(Math.pow((i + 49) / 11.0, 2) + Math.pow(j / 14.0, 2)
                            + Math.pow((y + 24) / 6.0, 2));
                    if (dd <= 1) plan.set(i, y, j, water);
                    else if (dd <= 1.15) plan.set(i, y, j, pick(rnd, class_2246.field_10297, class_2246.field_10135,
                            class_2246.field_37568));
                }
            }
        }
        // Ten pieces at y -29 around (-49, 0), with offsets rnd.method_43048(17) - 8 in i and
        // rnd.method_43048(21) - 10 in j.
        for (int k = 0; k < 10; k++) // scattered across the pool floor
            plan.set(-49 + rnd.method_43048(17) - 8, -29, rnd.method_43048(21) - 10,
                    pick(rnd, class_2246.field_10174, class_2246.field_10174, class_2246.field_10166));

        // The den is at (-49, -26, 0), two below the ellipsoid's centre.
        Beasts.den(level, "deep_mother", plan.at(-49, -26, 0));
    }
}
