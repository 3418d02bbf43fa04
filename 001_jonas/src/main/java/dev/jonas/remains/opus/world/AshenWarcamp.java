package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;
import dev.jonas.skarrn.beasts.Animals;
import dev.jonas.skarrn.beasts.EmberBoar;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2680;
import net.minecraft.class_3716;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_3865;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/** The Ashen Warcamp: a palisaded camp with two gates, a pavilion, a drum tower, rows of tents, a training ring,
 *  a mess, a boar pen, cages and a forge. Coordinates are relative to the given centre. */
final class AshenWarcamp {

    /** Half-size of the nominal bounds; the palisade runs along it. */
    static final int R = 34;
    /** Distance from the centre to the outer end of the roads. */
    static final int GATE = 37;

    private AshenWarcamp() {
    }

    static void build(class_5281 level, class_5819 rnd, class_2338 origin) {
        class_2350 front = Grand.facing(level, rnd, origin, "ashen_warcamp");
        Plan p = new Plan(level, rnd, origin, front);
        ground(p);
        clear(p);
        streets(p);
        palisade(p);
        gate(p, true);
        gate(p, false);
        pavilion(p);
        drumTower(p);

        // Four rows of three tents, alternating cloth
        for (int k = 0; k < 3; k++) {
            int ci = -25 + 9 * k;
            tent(p, ci, -28, true, k % 2 == 0 ? class_2246.field_10146 : class_2246.field_10314);
            tent(p, ci, -19, true, k % 2 == 0 ? class_2246.field_10314 : class_2246.field_10146);
            int ce = -13 + 9 * k;
            tent(p, ce, 19, false, k % 2 == 0 ? class_2246.field_10314 : class_2246.field_10146);
            tent(p, ce, 28, false, k % 2 == 0 ? class_2246.field_10146 : class_2246.field_10314);
        }

        ring(p);
        kitchen(p);
        pen(p);
        cages(p);
        forge(p);
        // Both lamp passes run last because they place a post only where cells 1 to 3 (and 4 for
        // lamps) are still open. Anything built after them could land on a post.
        lamps(p);
        streetLamps(p);

        // The camp's inhabitants
        Grand.folk(level, rnd, p.at(-22, 1, 0), "ashen_general", 5);
        Grand.folk(level, rnd, p.at(-14, 1, 4), "ashen_warlord", 8);
        for (int k = 0; k < 4; k++) {
            // k % 2 and k / 2 give the points (-3, -3), (0, -3), (-3, 3) and (0, 3), all inside
            // the training ring centred on (-1, 0).
            Grand.folk(level, rnd, p.at(-3 + 3 * (k % 2), 1, -3 + 6 * (k / 2)), "ashen_warrior", 7);
        }
        Grand.folk(level, rnd, p.at(33, 1, -3), "ashen_warrior", 4); // by the front gate
        Grand.folk(level, rnd, p.at(33, 1, 3), "ashen_warrior", 4); // by the front gate
        Grand.folk(level, rnd, p.at(-3, 1, -33), "ashen_warrior", 4); // by the side gate
        Grand.folk(level, rnd, p.at(-17, 1, 15), "ashen_pyromancer", 6); // by the drum tower
        Grand.folk(level, rnd, p.at(20, 1, 0), "ashen_pyromancer", 6); // by the forge
        Grand.folk(level, rnd, p.at(19, 1, -3), "ashen_miner", 5); // at the forge

        // This is set only around the check and cleared straight after, so it does not carry over
        // to later builds.
        Lights.noSky = true;
        // Each name precedes a point inside that place, for example "pen" and (12, 1, -22). The
        // first point, (37, 1, 0), is the outer end of the front road.
        Lights.check(p, "ashen_warcamp",
                -37, 38, -1, 12, -38, 37,
                new int[]{37, 1, 0}, "pavilion",
                new int[]{-22, 1, 0}, "ring",
                new int[]{-1, 1, 0}, "tentW",
                new int[]{-25, 1, -27}, "tentE",
                new int[]{-13, 1, 27}, "pen",
                new int[]{12, 1, -22}, "cages",
                new int[]{20, 1, 22}, "forge",
                new int[]{20, 1, 0}, "kitchen",
                new int[]{-13, 1, -6}, "sidegate",
                new int[]{0, 1, -37});
        Lights.noSky = false;
    }

    /** Signed edge metric: negative inside the camp, positive beyond a wavy line a little outside the palisade. */
    private static double edge(int i, int j) {
        double o = EmberFortress.oct(i, j);
        // The two wobble terms add at most 1.3 + 0.9 = 2.2, so e = 0 falls between oct = R + 1.8
        // and R + 6.2. At the palisade band (oct up to R + 0.5), e is at most 34.5 - 38 + 2.2 =
        // -1.3, so the palisade always lies inside.
        return o - (R + 4) + Math.sin(i * 0.7 + j * 0.3) * 1.3 + Math.cos(j * 0.6 - i * 0.2) * 0.9;
    }

    /** Clears the space above the camp, lowering the cleared height beyond the edge. */
    private static void clear(Plan p) {
        for (int i = -60; i <= 60; i++) {
            for (int j = -60; j <= 60; j++) {
                double e = edge(i, j);
                if (e > 14) {
                    continue;
                }
                // The full height of 16 applies where e < -2. Past that the ceiling drops 1.6 per
                // unit of e: e = 3 gives 16 - 8 = 8, and from e = 8 on, top is 0 or less, so
                // nothing is cleared.
                int top = e < -2 ? 16 : 16 - (int) ((e + 2) * 1.6);
                for (int h = 1; h <= top; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
            }
        }
    }

    /** Fills the ground under the camp, with a mixed surface layer inside and a feathered skirt at the edge. */
    private static void ground(Plan p) {
        for (int i = -(R + 10); i <= R + 10; i++) {
            for (int j = -(R + 10); j <= R + 10; j++) {
                double e = edge(i, j);
                if (e > 4) {
                    continue;
                }
                for (int h = -12; h <= 0; h++) {
                    // Past the line, the fill starts lower the farther out the cell is, so the
                    // ground tapers off. For example, e = 0.5 fills from h = -1 down, e = 2 from h
                    // = -4 and e = 4 from h = -8.
                    if (e > 0 && h > -(int) (e * 2)) {
                        continue; // feathered skirt
                    }
                    int k = p.rnd.method_43048(10);
                    class_2680 s = (k < 6 ? class_2246.field_22091 : k < 8 ? class_2246.field_23869 : class_2246.field_10515)
                            .method_9564();
                    // Only cells with e <= -1 get the top mix at h = 0. The band between -1 and 0
                    // keeps the base mix on top. The same k, drawn per block, picks from both
                    // mixes: the base split is 6/2/2 in 10 and the top split is 5/2/2/1.
                    if (h == 0 && e <= -1) {
                        s = (k < 5 ? class_2246.field_22090 : k < 7 ? class_2246.field_10255 : k < 9 ? class_2246.field_22091 : class_2246.field_23869)
                                .method_9564();
                    }
                    p.set(i, h, j, s);
                }
            }
        }
    }

    /** The main avenue out to the front gate, a cross lane, and a short lane to the side gate. */
    private static void streets(Plan p) {
        for (int i = -15; i <= GATE; i++) {
            for (int j = -2; j <= 2; j++) {
                // The avenue is five blocks wide (j = -2 to 2), with edging at |j| = 2, and runs
                // from i = -15 out to GATE.
                p.set(i, 0, j, Math.abs(j) == 2 ? class_2246.field_23151.method_9564() : AshenFoundry.pave(p.rnd));
            }
        }
        for (int j = -(GATE); j <= 13; j++) {
            for (int i = 10; i <= 12; i++) {
                // Edging runs along i = 10 and 12 only where |j| > 2, so the crossing with the
                // avenue stays paved.
                p.set(i, 0, j, Math.abs(i - 11) == 1 && Math.abs(j) > 2 ? class_2246.field_23151.method_9564() : AshenFoundry.pave(p.rnd));
            }
        }
        for (int j = -GATE; j <= -10; j++) {
            for (int i = -1; i <= 1; i++) {
                p.set(i, 0, j, AshenFoundry.pave(p.rnd));
            }
        }
    }

    /** The palisade: log posts of varying height with a finial, around the octagonal perimeter but the gate gaps. */
    private static void palisade(Plan p) {
        for (int i = -(R + 1); i <= R + 1; i++) {
            for (int j = -(R + 1); j <= R + 1; j++) {
                double o = EmberFortress.oct(i, j);
                if (o < R - 0.5 || o > R + 0.5) {
                    continue;
                }
                // Leave the gap for the front gate.
                if (i >= R - 1 && Math.abs(j) <= 2) {
                    continue;
                }
                // -R + 1 = -33; this leaves the same five-wide gap for the side gate.
                if (j <= -R + 1 && Math.abs(i) <= 2) {
                    continue; // the side gate
                }
                // floorMod keeps the result in 0..2 for negative coordinates, where % would go
                // negative. Posts are 4 to 6 blocks high, with the finial one above.
                int hh = 4 + Math.floorMod(i * 7 + j * 13, 3);
                for (int h = 1; h <= hh; h++) {
                    p.set(i, h, j, Plan.log(class_2246.field_22091, class_2350.class_2351.field_11052));
                }
                p.set(i, hh + 1, j, Math.floorMod(i * 3 + j * 5, 3) == 0
                        ? class_2246.field_16541 : class_2246.field_23879);
            }
        }
    }

    /** A gate: two hollow piers either side of an open passage with a lintel above. */
    private static void gate(Plan p, boolean front) {
        for (int s = -1; s <= 1; s += 2) {
            for (int a = 0; a <= 2; a++) {
                for (int b = 3; b <= 5; b++) {
                    // The front gate's piers cover i = 33 to 35 at j = ±3 to ±5. The side gate
                    // mirrors this, with i = ±3 to ±5 at j = -35 to -33. Only the outer ring of
                    // each 3 × 3 pier is solid.
                    int i = front ? 33 + a : s * b;
                    int j = front ? s * b : -35 + a;
                    boolean wall = a == 0 || a == 2 || b == 3 || b == 5;
                    for (int h = 1; h <= 8; h++) {
                        p.set(i, h, j, wall ? (h == 1 ? class_2246.field_23869.method_9564()
                                : AshenFoundry.brick(p.rnd)) : class_2246.field_10124.method_9564());
                    }
                    p.set(i, 9, j, AshenFoundry.pave(p.rnd));
                    if (wall && ((a + b) & 1) == 0) {
                        p.set(i, 10, j, class_2246.field_23879);
                    }
                }
            }
        }
        // A lit post on top of each pier.
        for (int s = -1; s <= 1; s += 2) {
            // The centre of each pier is hollow and has no battlement at h = 10, so the post fits
            // there.
            int i = front ? 34 : s * 4;
            int j = front ? s * 4 : -34;
            p.set(i, 10, j, class_2246.field_23151);
            p.set(i, 11, j, AshenFoundry.lit(class_2246.field_17350));
        }
        // The gate passage: the lintel above, the opening cleared, the threshold paved.
        for (int k = -2; k <= 2; k++) {
            int i = front ? 34 : k;
            int j = front ? k : -34;
            p.set(i, 6, j, Plan.log(class_2246.field_23151, front ? AshenFoundry.axisJ(p) : p.front.method_10166()));
            p.set(i, 7, j, k == 0 ? class_2246.field_23880.method_9564() : class_2246.field_23874.method_9564());
            for (int h = 1; h <= 5; h++) {
                p.set(i, h, j, class_2246.field_10124);
            }
            p.set(i, 0, j, AshenFoundry.pave(p.rnd));
        }
        // Cloth on either side of the passage.
        for (int s = -1; s <= 1; s += 2) {
            for (int h = 4; h <= 5; h++) {
                int bi = front ? 35 : s * 2;
                int bj = front ? s * 2 : -35;
                p.set(bi, h, bj, h == 4 ? class_2246.field_10146 : class_2246.field_10314);
            }
        }
        int i = front ? 35 : 0;
        int j = front ? 0 : -35;
        p.set(i, 5, j, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        // Paves from the passage out to GATE, over the road end laid earlier.
        for (int a = 34; a <= 37; a++) {
            for (int k = -2; k <= 2; k++) {
                p.set(front ? a : k, 0, front ? k : -a, AshenFoundry.pave(p.rnd));
            }
        }
    }

    /** The war pavilion: a long peaked cloth hall on posts, with a table, chests and a bed inside. */
    private static void pavilion(Plan p) {
        int i0 = -28;
        int i1 = -16;
        int j0 = -8;
        int j1 = 8;
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                p.set(i, 0, j, ((i + j) & 3) == 0 ? class_2246.field_23880.method_9564() : class_2246.field_23873.method_9564());
                int off = Math.abs(j);
                // The roof drops one block for each step off the spine, from 9 down to 1 at |j| =
                // 8.
                int h = 9 - off; // peaked roof centred on the spine
                boolean edge = off == j1;
                class_2248 cloth = off == 0 ? class_2246.field_10146 : (off % 3 == 0 ? class_2246.field_10146 : class_2246.field_10314);
                p.set(i, Math.max(1, h), j, cloth);
                if (edge) {
                    p.set(i, 1, j, cloth);
                }
                // The end walls are filled with cloth, except for the doorway at i1.
                boolean end = i == i0 || i == i1;
                for (int g = 1; g < h; g++) {
                    // The doorway is 5 wide and 4 high at i1 = -16, facing the avenue, which
                    // starts at i = -15.
                    boolean door = i == i1 && off <= 2 && g <= 4; // the doorway
                    p.set(i, g, j, end && !door ? cloth.method_9564() : class_2246.field_10124.method_9564());
                }
            }
        }
        // Roof posts along the spine.
        for (int i = i0; i <= i1; i += 4) {
            for (int h = 1; h <= 8; h++) {
                p.set(i, h, 0, Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052));
            }
        }
        // Between the posts, a hanging fitting with a lantern beneath.
        for (int i = i0 + 2; i < i1; i += 4) {
            for (int h = 6; h <= 8; h++) {
                p.set(i, h, 0, class_2246.field_23985);
            }
            p.set(i, 5, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        }
        // The table at the far end, with a seat and fittings on it.
        for (int j = -2; j <= 2; j++) {
            p.set(i0 + 1, 1, j, class_2246.field_23862);
        }
        p.set(i0 + 1, 2, 0, Plan.stair(class_2246.field_23861, p.front, false));
        p.set(i0 + 1, 2, -1, class_2246.field_23880);
        p.set(i0 + 1, 2, 1, class_2246.field_23880);
        // A lit post on each side of the table.
        for (int s = -1; s <= 1; s += 2) {
            p.set(i0 + 2, 1, s * 4, class_2246.field_23151);
            p.set(i0 + 2, 2, s * 4, AshenFoundry.lit(class_2246.field_17350));
        }
        // A group of fittings in the middle, and the open spine filled in around it.
        p.set(-21, 1, -1, class_2246.field_16336);
        p.set(-21, 1, 0, class_2246.field_23874);
        p.set(-21, 1, 1, class_2246.field_16336);
        // This runs after the posts and the centre fittings, so it fills only the spine cells
        // still open between them.
        for (int i = -24; i <= -17; i++) {
            if (p.get(i, 1, 0).method_26215()) {
                p.set(i, 1, 0, class_2246.field_10536);
            }
        }
        // The two chests: treasure and camp loot.
        Scenes.container(p.level, p.rnd, p.at(i0 + 1, 1, -5), Plan.facing(class_2246.field_10034, p.front),
                ResourceIds.TREASURE);
        Scenes.container(p.level, p.rnd, p.at(i0 + 1, 1, 5), Plan.facing(class_2246.field_10034, p.front),
                ResourceIds.CAMP_ORC);
        p.bed(-18, 1, -6, p.left(), class_2246.field_10069);
        // A pole with a cloth flag above each end wall.
        for (int i : new int[]{i0, i1}) {
            for (int h = 10; h <= 15; h++) {
                p.set(i, h, 0, class_2246.field_22132);
            }
            for (int h = 13; h <= 15; h++) {
                p.set(i, h, 1, h == 14 ? class_2246.field_10146 : class_2246.field_10314);
                p.set(i, h, 2, h == 14 ? class_2246.field_10146 : class_2246.field_10314);
            }
        }
    }

    /** The drum tower: a square tower with corner logs, crenellations and fittings on the roof. */
    private static void drumTower(Plan p) {
        int ci = -24;
        int cj = 15;
        for (int i = ci - 2; i <= ci + 2; i++) {
            for (int j = cj - 2; j <= cj + 2; j++) {
                boolean wall = Math.abs(i - ci) == 2 || Math.abs(j - cj) == 2;
                boolean corner = Math.abs(i - ci) == 2 && Math.abs(j - cj) == 2;
                for (int h = 1; h <= 9; h++) {
                    // The door is on the +i side, three blocks high.
                    boolean door = i == ci + 2 && j == cj && h <= 3;
                    p.set(i, h, j, wall && !door
                            ? (corner ? Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052) : AshenFoundry.brick(p.rnd))
                            : class_2246.field_10124.method_9564());
                }
                p.set(i, 10, j, AshenFoundry.pave(p.rnd));
                if (wall && ((i + j) & 1) == 0) {
                    p.set(i, 11, j, class_2246.field_23879);
                }
                p.set(i, 0, j, AshenFoundry.pave(p.rnd));
            }
        }
        // Ladder to the roof, and the fittings on top.
        for (int h = 1; h <= 10; h++) {
            p.set(ci - 1, h, cj, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, p.front));
        }
        // The ladder is first placed up to h = 10, replacing the roof there. Opening that cell
        // afterwards lets the ladder lead through the roof.
        p.set(ci - 1, 10, cj, class_2246.field_10124); // hatch into the roof
        p.set(ci + 1, 11, cj - 1, class_2246.field_10179);
        p.set(ci + 1, 11, cj + 1, class_2246.field_10179);
        p.set(ci + 1, 12, cj - 1, class_2246.field_10473);
        p.set(ci + 1, 12, cj + 1, class_2246.field_10473);
        p.set(ci, 11, cj, class_2246.field_10576);
        p.set(ci, 12, cj, AshenFoundry.lit(class_2246.field_17350));
        p.set(ci + 1, 3, cj, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        p.set(ci, 1, cj, class_2246.field_16328);
    }

    /** A small peaked tent with a pole at its open end, a bed, and a chest or barrel-like fitting. */
    private static void tent(Plan p, int ci, int cj, boolean west, class_2248 cloth) {
        // For example, a west tent at cj = -28 spans j = -31 to -26. Its closed back is at -31,
        // its pole at -25, and its bed and chest at -30.
        int dir = west ? 1 : -1; // the open end lies toward +j for west tents, -j for east tents
        int i = ci;
        for (int a = -3; a <= 2; a++) {
            int j = cj + a * dir;
            boolean back = a == -3;
            boolean front = a == 2;
            for (int o = -2; o <= 2; o++) {
                int i2 = i + o;
                // The ridge is 4 high at the centre and 2 at the sides. Cells under the roof are
                // cleared, except in the back row, where they are filled with cloth.
                int h = 4 - Math.abs(o);
                p.set(i2, 0, j, class_2246.field_22090);
                p.set(i2, Math.max(1, h), j, Math.abs(o) == 2 ? cloth : (o == 0 ? class_2246.field_10146 : cloth));
                for (int g = 1; g < h; g++) {
                    p.set(i2, g, j, back ? cloth.method_9564() : class_2246.field_10124.method_9564());
                }
            }
            if (back || front) {
                p.set(i, 5, j, class_2246.field_22132);
            }
        }
        p.set(i, 3, cj, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        // The pole, the bed, and a chest or fitting beside it.
        int fj = cj + 3 * dir;
        for (int h = 1; h <= 4; h++) {
            p.set(i, h, fj, class_2246.field_22132);
        }
        p.set(i, 5, fj, class_2246.field_16541);
        p.bed(i - 1, 1, cj - 2 * dir, west ? p.right : p.left(), class_2246.field_10461);
        if (p.rnd.method_43056()) {
            Scenes.container(p.level, p.rnd, p.at(i + 1, 1, cj - 2 * dir),
                    Plan.facing(class_2246.field_10034, west ? p.right : p.left()), ResourceIds.CAMP_ORC);
        } else {
            p.set(i + 1, 1, cj - 2 * dir, class_2246.field_16328);
        }
    }

    /** The training ring: a walled circle with four openings, dummies and lit posts. */
    private static void ring(Plan p) {
        int ci = -1;
        int r = 9;
        for (int i = ci - r - 1; i <= ci + r + 1; i++) {
            for (int j = -r - 1; j <= r + 1; j++) {
                double d = Math.hypot(i - ci, j);
                if (d > r + 0.5) {
                    continue;
                }
                p.set(i, 0, j, d < r - 0.5 ? class_2246.field_22090 : class_2246.field_23874);
                // Any cell within one block of either axis through the centre stays open, which
                // leaves four openings, each three blocks wide.
                boolean gap = Math.abs(i - ci) <= 1 || Math.abs(j) <= 1; // the four tracks in
                if (d >= r - 0.5 && !gap) {
                    p.set(i, 1, j, class_2246.field_23879);
                }
            }
        }
        // Three dummies standing in the ring.
        for (int[] o : new int[][]{{ci - 5, -4}, {ci - 5, 4}, {ci + 5, 0}}) {
            dummy(p, o[0], o[1]);
        }
        for (int k = 0; k < 8; k++) {
            double a = 2 * Math.PI * (k + 0.5) / 8;
            // The angles are offset by half a step (22.5°, 67.5°, ...), so no post lands in the
            // four axis openings. The radius r - 1.5 = 7.5 keeps the posts inside the wall: k = 0
            // rounds 6.93 and 2.87 to the cell (ci + 7, 3).
            int i = ci + (int) Math.round(Math.cos(a) * (r - 1.5));
            int j = (int) Math.round(Math.sin(a) * (r - 1.5));
            p.set(i, 1, j, class_2246.field_23151);
            p.set(i, 2, j, AshenFoundry.lit(class_2246.field_17350));
        }
        // Two fittings at the east side of the ring.
        p.set(ci + r - 2, 1, -6, class_2246.field_16337);
        p.set(ci + r - 2, 1, 6, class_2246.field_16328);
    }

    /** An equipped armour stand, turned away from the front direction. */
    private static void dummy(Plan p, int i, int j) {
        class_1531 a = class_1299.field_6131.method_5883(p.level.method_8410(), class_3730.field_16471);
        // If the stand cannot be created, no dummy is placed.
        if (a == null) {
            return;
        }
        class_2338 at = p.at(i, 1, j);
        a.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, p.front.method_10153().method_10144(), 0.0F);
        a.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8862));
        a.method_5673(class_1304.field_6174,
                new class_1799(p.rnd.method_43056() ? class_1802.field_8873 : class_1802.field_8678));
        p.level.method_8649(a);
    }

    /** The mess: two fire pits and the stores around them. */
    private static void kitchen(Plan p) {
        // Two fire pits.
        for (int[] o : new int[][]{{-14, -8}, {-12, -4}}) {
            p.set(o[0], 0, o[1], class_2246.field_23874);
            p.set(o[0], 1, o[1], AshenFoundry.lit(class_2246.field_17350));
        }
        p.set(-15, 1, -4, class_2246.field_16334.method_9564()
                .method_11657(class_3716.field_11104, p.right)
                .method_11657(class_3716.field_11105, true));
        p.set(-11, 1, -9, class_2246.field_10593);
        p.set(-16, 1, -8, class_2246.field_16328);
        // This must come after the container is placed on the same cell. method_43048(n) yields 0
        // to n - 1, so the stacks hold 3 to 8 and 2 to 5 items.
        p.stock(-16, 1, -8, new class_1799[]{
                new class_1799(class_1802.field_8261, 3 + p.rnd.method_43048(6)),
                new class_1799(class_1802.field_21987, 2 + p.rnd.method_43048(4))});
        p.set(-10, 1, -6, class_2246.field_16328);
    }

    /** The boar pen: a fenced enclosure with a gate, bedding, and three ember boars. */
    private static void pen(Plan p) {
        int i0 = 5;
        int i1 = 20;
        int j0 = -30;
        int j1 = -15;
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                boolean fence = i == i0 || i == i1 || j == j0 || j == j1;
                // The two-block gate in the j1 fence lies on the cross lane (i = 10 to 12).
                boolean gateGap = j == j1 && i >= 11 && i <= 12;
                p.set(i, 0, j, p.rnd.method_43048(4) == 0 ? class_2246.field_22090 : class_2246.field_22120);
                if (fence && !gateGap) {
                    p.set(i, 1, j, class_2246.field_22132);
                } else if (gateGap) {
                    p.set(i, 1, j, class_2246.field_22096.method_9564().method_11657(class_2349.field_11177, p.right));
                } else if (p.rnd.method_43048(9) == 0) {
                    p.set(i, 1, j, class_2246.field_22121);
                }
            }
        }
        // Bedding along the j0 fence.
        for (int i = i0 + 2; i <= i0 + 5; i++) {
            p.set(i, 1, j0 + 1, class_2246.field_17563);
        }
        // The corner posts overwrite the fence there and carry a lantern at h = 3.
        for (int[] o : new int[][]{{i0, j0}, {i0, j1}, {i1, j0}, {i1, j1}}) {
            p.set(o[0], 1, o[1], class_2246.field_23151);
            p.set(o[0], 2, o[1], class_2246.field_23151);
            p.set(o[0], 3, o[1], class_2246.field_16541);
        }
        // The boars.
        for (int k = 0; k < 3; k++) {
            EmberBoar pig = (EmberBoar) Animals.EMBER_BOAR.get().method_5883(p.level.method_8410(), class_3730.field_16471);
            // A boar that cannot be created is skipped. The others still go to i = 9, 13 and 17
            // and j = -25, -22 and -25.
            if (pig == null) {
                continue;
            }
            class_2338 at = p.at(i0 + 4 + 4 * k, 1, j0 + 5 + 3 * (k % 2));
            pig.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, p.rnd.method_43057() * 360.0F, 0.0F);
            pig.method_5971();
            // An exception from this initialisation is dropped, and the boar is still added to the
            // level.
            try {
                pig.method_5943(p.level, p.level.method_8404(at), class_3730.field_16474, null);
            } catch (RuntimeException ignored) {
            }
            p.level.method_8649(pig);
        }
    }

    /** Three cages, each holding a starved body. */
    private static void cages(Plan p) {
        for (int k = 0; k < 3; k++) {
            // ci works out to 16 for k = 0 and 24 for k = 1, but k = 2 would give 16 again, so it
            // is moved to 18 below. The cages are staggered along j at cj = 17, 22 and 27, each
            // spanning ci ± 2 and cj ± 2.
            int ci = 16 + 4 * (k % 2) * 2;
            int cj = 17 + 5 * k;
            if (k == 2) {
                ci = 18;
            }
            for (int i = ci - 2; i <= ci + 2; i++) {
                for (int j = cj - 2; j <= cj + 2; j++) {
                    boolean wall = Math.abs(i - ci) == 2 || Math.abs(j - cj) == 2;
                    p.set(i, 0, j, class_2246.field_23873);
                    for (int h = 1; h <= 3; h++) {
                        p.set(i, h, j, wall ? class_2246.field_10576.method_9564() : class_2246.field_10124.method_9564());
                    }
                    p.set(i, 4, j, wall ? class_2246.field_23874.method_9564() : class_2246.field_23862.method_9564());
                }
            }
            p.set(ci - 1, 3, cj - 1, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
            // A starved body mounted on the wall.
            Scenes.body(p.level, p.rnd, p.at(ci, 1, cj), p.left(),
                    CorpseStage.TATTERED, CauseOfDeath.STARVED,
                    Mount.WALL, null, null, "ashen", 0.5F);
            p.set(ci + 1, 3, cj + 1, class_2246.field_23985);
        }
        // A lit post beside the cages.
        p.set(24, 1, 15, class_2246.field_23151);
        p.set(24, 2, 15, AshenFoundry.lit(class_2246.field_17350));
    }

    /** The forge: a roofed, open-sided workshop on posts. */
    private static void forge(Plan p) {
        int i0 = 15;
        int i1 = 25;
        int j0 = -9;
        int j1 = 8;
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                p.set(i, 0, j, AshenFoundry.pave(p.rnd));
                p.set(i, 5, j, class_2246.field_23862); // roofed
                // (j0 + j1) / 2 truncates toward zero, so (-9 + 8) / 2 = 0. The posts stand at j =
                // -9, 0 and 8 along both sides i0 and i1.
                boolean post = (i == i0 || i == i1) && (j == j0 || j == j1 || j == (j0 + j1) / 2);
                if (post) {
                    for (int h = 1; h <= 4; h++) {
                        p.set(i, h, j, Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052));
                    }
                }
            }
        }
        // The smithing fittings.
        p.set(20, 1, -6, class_2246.field_23151);
        p.set(20, 1, -5, class_2246.field_27098);
        p.set(19, 1, -5, class_2246.field_16333.method_9564()
                .method_11657(class_3865.field_11104, p.right)
                .method_11657(class_3865.field_11105, true));
        p.set(20, 1, -3, Plan.facing(class_2246.field_10535, p.front));
        p.set(22, 1, -3, class_2246.field_16329);
        p.set(18, 1, 2, class_2246.field_16337);
        // Storage along the back, and a chest.
        for (int j = 3; j <= 7; j++) {
            p.set(24, 1, j, class_2246.field_16328);
        }
        Scenes.container(p.level, p.rnd, p.at(16, 1, 7), Plan.facing(class_2246.field_10034, p.back()),
                ResourceIds.CAMP_ORC);
        for (int i = i0 + 2; i < i1; i += 4) {
            for (int j = j0 + 3; j < j1; j += 5) {
                p.set(i, 4, j, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
            }
        }
    }

    /** Lamp posts along the main avenue and the cross lane. */
    private static void streetLamps(Plan p) {
        // Posts go at j = ±3, one block outside the avenue edging. post skips any spot already
        // built on, for example inside the ring wall.
        for (int i = -14; i <= 31; i += 6) {
            for (int s = -1; s <= 1; s += 2) {
                post(p, i, s * 3);
            }
        }
        // j runs -31, -25, ..., 11. The stop at -1 is skipped where the lane crosses the avenue.
        // Posts at i = 9 and 13 flank the three-wide lane.
        for (int j = -(GATE - 6); j <= 13; j += 6) {
            if (Math.abs(j) > 3) {
                post(p, 9, j);
                post(p, 13, j);
            }
        }
    }

    private static void post(Plan p, int i, int j) {
        if (!p.get(i, 1, j).method_26215() || !p.get(i, 2, j).method_26215() || !p.get(i, 3, j).method_26215()) {
            return;
        }
        p.set(i, 1, j, class_2246.field_23879);
        p.set(i, 2, j, class_2246.field_23879);
        p.set(i, 3, j, class_2246.field_16541);
    }

    /** Lamp posts on a grid over open, solid ground inside the camp. */
    private static void lamps(Plan p) {
        for (int i = -(R + 2); i <= R + 2; i++) {
            for (int j = -(R + 2); j <= R + 2; j++) {
                // Only i and j in ..., -3, 2, 7, ..., 32 pass this check.
                if (Math.floorMod(i, 5) != 2 || Math.floorMod(j, 5) != 2) {
                    continue;
                }
                // This keeps grid posts off the strip just inside the palisade.
                if (edge(i, j) > -2) {
                    continue;
                }
                if (!p.get(i, 0, j).method_51366() || !p.get(i, 1, j).method_26215()
                        || !p.get(i, 2, j).method_26215() || !p.get(i, 3, j).method_26215()) {
                    continue;
                }
                if (!p.get(i, 4, j).method_26215()) {
                    continue; // something overhead
                }
                if (Math.abs(j) <= 3 && i >= -16) {
                    continue; // not on the central avenue
                }
                if (i >= 9 && i <= 13) {
                    continue; // the cross lane
                }
                // This measures the distance from the ring centre (-1, 0). The limit of 10.5
                // leaves one block beyond the wall's outer radius of 9.5.
                if (Math.hypot(i + 1, j) <= 10.5) {
                    continue; // inside the training ring
                }
                p.set(i, 1, j, class_2246.field_22132);
                p.set(i, 2, j, class_2246.field_22132);
                p.set(i, 3, j, class_2246.field_16541);
            }
        }
    }
}
