/*
 * Builds a walled trading compound around an origin. build takes its facing from Grand.facing,
 * grades the ground, paves a square forecourt and cuts a path along j = 0. It then raises the wall
 * and gate, adds the sub-buildings and props, and finally places people. Each private builder
 * draws through a Plan that carries the level, the random source, an anchor and a facing.
 * Sub-buildings get a new Plan anchored at p.at(...) with their own facing, so their i and j
 * offsets are local to that anchor. All steps share one rnd, so reordering calls changes which
 * random values each part receives.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.compat.Compat;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_3749;
import net.minecraft.class_3867;
import net.minecraft.class_5281;
import net.minecraft.class_5556;
import net.minecraft.class_5819;

/** The guild compound: walls, a gate with towers, warehouses, a counting house and a caravan yard. */
final class GuildCompound {
    /**
     * Half-width of the paved square: the forecourt spans -HALF..HALF on both axes (77 cells
     * across), the wall ring sits at HALF + 1 = 39, and most other offsets in the file are written
     * relative to it.
     */
    static final int HALF = 38;

    private GuildCompound() {
    }

    /**
     * Order matters here. Grading comes before any block is placed, the forecourt is laid before
     * the path that overwrites its centre row, the wall precedes the buildings, and people come
     * last so they are placed among finished structures.
     */
    static void build(class_5281 level, class_5819 rnd, class_2338 origin) {
        // The same dir becomes the compound Plan's facing and is handed on unchanged to the hall,
        // tower, fountain, well and two of the wagons, so those line up with the compound itself.
        class_2350 dir = Grand.facing(level, rnd, origin, "guild_hall");
        // The value passed here, HALF + 6 = 44, exceeds the farthest offset used later (gate
        // towers reach HALF + 2 = 40, the gate banners HALF + 2 = 40), so every placement falls
        // inside it.
        Scenes.grade(level, origin, HALF + 6, 7, true);
        Plan p = new Plan(level, rnd, origin, dir);

        // Cobbled forecourt.
        for (int i = -HALF; i <= HALF; i++) {
            for (int j = -HALF; j <= HALF; j++) {
                // One draw per cell picks the paving. The nested tests split k into four bands:
                // below 4, 4 to 5, 6 to 7, and 8 or more, so the first block takes the widest
                // band.
                int k = rnd.method_43048(9);
                p.set(i, -1, j, (k < 4 ? class_2246.field_10445 : k < 6 ? class_2246.field_10115
                        : k < 8 ? class_2246.field_10056 : class_2246.field_10255).method_9564());
            }
        }
        // The path runs from -37 to 37 along j = 0 at y = -1, one cell short of each end. It must
        // follow the paving loop because it overwrites those same cells.
        for (int i = -HALF + 1; i < HALF; i++) {
            p.set(i, -1, 0, class_2246.field_10093);
        }

        wall(p);
        // Five warehouses at i = 30, 18, 6, -6 and -18 along j = 29, each facing p.left(). Because
        // k runs 0 to 4, the trim index k % 3 cycles 0, 1, 2, 0, 1.
        for (int k = 0; k < 5; k++) {
            warehouse(new Plan(level, rnd, p.at(30 - k * 12, 0, 29), p.left()), k);
        }
        caravanYard(p);
        // The weigh house, counting house and both BarrowCity houses use p.right, the hall uses
        // dir itself, and the crane uses p.left(). Note that right is a field while left() and
        // back() are calls.
        weighHouse(new Plan(level, rnd, p.at(26, 0, -14), p.right));
        crane(new Plan(level, rnd, p.at(13, 0, 7), p.left()));
        // The hall is anchored at (-24, 0, 0) with the compound's own facing, and people() places
        // "master_voss" at height 4 over that same anchor column.
        hall(new Plan(level, rnd, p.at(-24, 0, 0), dir));
        countingHouse(new Plan(level, rnd, p.at(-14, 0, -26), p.right));
        // BarrowCity.house takes three trailing ints; hall passes its hd and hw into the first two
        // slots, so here 5 and 4 fill those same positions.
        BarrowCity.house(new Plan(level, rnd, p.at(4, 0, -28), p.right), 5, 4, 3);

        // Forecourt: garden, wagons, stacked crates and stalls.
        Outskirts.garden(p, 14, -30, 3, 4, class_2246.field_10020, class_2246.field_10291);
        // The fruit tree at (6, -18) and the bench three cells further along i at (9, -18) form a
        // pair.
        Outskirts.fruitTree(p, 6, -18);
        Outskirts.bench(p, 9, -18, p.left());
        Villages.wagon(new Plan(level, rnd, p.at(8, 0, -6), dir));
        Villages.wagon(new Plan(level, rnd, p.at(-4, 0, 8), dir));
        Villages.wagon(new Plan(level, rnd, p.at(2, 0, -8), p.right));
        // Crate stacks at i = 24, 12, 0 and -12 on the row j = 21, just beyond the caravan yard's
        // fence line.
        for (int k = 0; k < 4; k++) {
            Outskirts.crates(p, 24 - k * 12, 21);
        }
        // One entry per stall, indexed by the loop's k from 0 to 3, so the array length must match
        // the stall count.
        class_2248[] cloth = {class_2246.field_10314, class_2246.field_10514,
                class_2246.field_10490, class_2246.field_10446};
        for (int k = 0; k < 4; k++) {
            // k / 2 is integer division, giving a trace of k=0 → (32, -7, right), k=1 → (32, 5,
            // left), k=2 → (25, -7, right), k=3 → (25, 5, left): two pairs with opposite facings
            // on either side of the j = 0 path.
            Villages.stall(new Plan(level, rnd, p.at(32 - k / 2 * 7, 0, k % 2 == 0 ? -7 : 5),
                    k % 2 == 0 ? p.right : p.left()), cloth[k]);
        }
        tower(new Plan(level, rnd, p.at(-14, 0, 13), dir));
        Landmarks.fountain(new Plan(level, rnd, p.at(-8, 0, -3), dir), 3);

        BarrowCity.house(new Plan(level, rnd, p.at(24, 0, -28), p.right), 4, 4, 3);

        // A row of trees along the street, each with a bench.
        for (int i = -10; i <= HALF - 8; i += 8) {
            Outskirts.tree(p, i, -9, class_2246.field_10431, class_2246.field_10503);
            Outskirts.bench(p, i + 2, -9, p.right);
        }
        Villages.animals(level, rnd, p.at(28, 0, 0), 4, class_1299.field_6139, 2);
        // HALF - 34 puts the well at i = 4 on the central path.
        Villages.well(new Plan(level, rnd, p.at(HALF - 34, 0, 0), dir));

        // s mirrors the lamp rows to j = -5 and j = 5 (HALF - 33). The inner loop gives i = -30,
        // -18, -6, 6, 18, 30, so twelve lamps in total.
        for (int s = -1; s <= 1; s += 2) {
            for (int i = -HALF + 8; i <= HALF - 8; i += 12) {
                Outskirts.lamp(p, i, s * (HALF - 33), class_2246.field_10020);
            }
        }

        people(p);
    }

    // ---- Walls and gate -------------------------------------------------

    private static void wall(Plan p) {
        // The ring lies one cell outside the paved square, so the wall never overwrites forecourt
        // paving.
        int half = HALF + 1;
        for (int i = -half; i <= half; i++) {
            for (int j = -half; j <= half; j++) {
                // The first test skips every cell not on the ring. The second leaves a five-cell
                // gap at i = half for |j| ≤ 2, which becomes the gate. For example, (39, 1) is
                // skipped, while (39, 3) and (-39, 1) are walled.
                if ((Math.abs(i) != half && Math.abs(j) != half) || (i == half && Math.abs(j) <= 2)) {
                    continue;
                }
                Scenes.footing(p.level, p.at(i, 0, j), class_2246.field_10445.method_9564(), 6);
                // The bottom course is one fixed block; y 1 to 5 draw a fresh BarrowCity.stone per
                // cell, so the face varies block by block.
                for (int y = 0; y < 6; y++) {
                    p.set(i, y, j, y == 0 ? class_2246.field_10445.method_9564()
                            : BarrowCity.stone(p.rnd));
                }
                // The cap course at y 6 alternates between two blocks by the parity of i + j, so
                // neighbours along the ring always differ.
                p.set(i, 6, j, ((i + j) & 1) == 0 ? class_2246.field_10252 : class_2246.field_10131);
            }
        }
        // Guard rooms flanking the gate.
        for (int s = -1; s <= 1; s += 2) {
            for (int i = half - 3; i <= half; i++) {
                for (int j = 3; j <= 6; j++) {
                    for (int y = 0; y < 9; y++) {
                        boolean edge = i == half - 3 || i == half || j == 3 || j == 6;
                        p.set(i, y, s * j, edge ? BarrowCity.stone(p.rnd)
                                : y == 4 ? class_2246.field_9975.method_9564() : class_2246.field_10124.method_9564());
                    }
                }
            }
            p.set(half - 3, 0, s * 5, class_2246.field_10124);
            p.set(half - 3, 1, s * 5, class_2246.field_10124);
            Banners.stand(p.level, p.at(half + 1, 0, s * 4), Banners.Faction.GUILD,
                    p.front.method_10161() * 4);
        }
        // Gatehouse arch on the +X wall.
        for (int j = -2; j <= 2; j++) {
            for (int y = 5; y < 9; y++) {
                p.set(half, y, j, BarrowCity.stone(p.rnd));
            }
            p.set(half, 4, j, class_2246.field_10392.method_9564()
                    .method_11657(class_2741.field_12481, p.back())
                    .method_11657(class_2741.field_12518, class_2760.field_12619));
        }
        // This sits one cell outside the wall at (40, 6, 0), centred over the gate and facing
        // p.front.
        p.set(half + 1, 6, 0, class_2246.field_10067.method_9564()
                .method_11657(class_2741.field_12481, p.front));
        // The towers are raised after the arch. Their footprints start at j = ±2, the outer
        // columns of the gate gap.
        for (int s = -1; s <= 1; s += 2) {
            gateTower(p, s);
        }
        // The gate: an iron portcullis.
        for (int j = -2; j <= 2; j++) {
            for (int y = 0; y <= 3; y++) {
                // Extras.portcullis is told the axis of p.right and whether this is the bottom row
                // (y == 0). It may return null, in which case that cell is left as it was. This
                // loop runs after gateTower, so its grille states are placed last at j -2..2, y
                // 0..3.
                class_2680 grille = Extras.portcullis(p.right.method_10166(),
                        y == 0, true);
                if (grille != null) {
                    p.set(half, y, j, grille);
                }
            }
        }
        // The columns at j = ±3, y 0 to 3, are set to field_10056 on both sides of the gate.
        for (int s = -1; s <= 1; s += 2) {
            for (int y = 0; y <= 3; y++) {
                p.set(half, y, s * 3, class_2246.field_10056);
            }
        }
    }

    private static void gateTower(Plan p, int s) {
        // The footprint covers i 35..40 and jj 2..8 (6 × 7), mirrored to negative j when s = -1.
        // With H = 15, inner floors fall where y % 5 == 4, at 4, 9 and 14.
        int i0 = HALF - 3, i1 = HALF + 2, j0 = 2, j1 = 8, H = 15;
        for (int i = i0; i <= i1; i++) {
            for (int jj = j0; jj <= j1; jj++) {
                // jj stays positive for all edge and centre tests, so one formula serves both
                // mirrored towers; only the placed coordinate carries the sign.
                int j = s * jj;
                boolean edge = i == i0 || i == i1 || jj == j0 || jj == j1;
                Scenes.footing(p.level, p.at(i, -1, j), class_2246.field_10445.method_9564(), 6);
                p.set(i, -1, j, class_2246.field_10056);
                for (int y = 0; y <= H; y++) {
                    // Slits open on edge cells at y 3, 8 and 13, in the middle column of each face
                    // ((35 + 40) / 2 = 37, or jj = 5). They are suppressed on the inner face i0
                    // below y 5, which keeps the wall solid above the door at (35, 0..1, ±5).
                    boolean slit = edge && y % 5 == 3
                            && (i == (i0 + i1) / 2 || jj == (j0 + j1) / 2) && !(i == i0 && y < 5);
                    class_2680 b = edge ? (slit ? class_2246.field_10124.method_9564()
                            : y == 0 || y == H ? class_2246.field_10056.method_9564()
                            : BarrowCity.stone(p.rnd)) : (y % 5 == 4 ? class_2246.field_9975.method_9564()
                            : class_2246.field_10124.method_9564());
                    p.set(i, y, j, b);
                }
                // Because no floor falls on y = 15 (15 % 5 == 0), this pass turns the interior of
                // the top layer into a roof deck while the edges keep field_10056.
                p.set(i, H, j, edge ? class_2246.field_10056 : class_2246.field_9975);
                if (edge) {
                    // On the edge ring at H + 1 the parity of i + jj alternates field_10252 with
                    // field_10124; interior cells at that height get field_10124.
                    p.set(i, H + 1, j, ((i + jj) & 1) == 0 ? class_2246.field_10252
                            : class_2246.field_10124);
                } else {
                    p.set(i, H + 1, j, class_2246.field_10124);
                }
            }
        }
        // Door, ladder and lanterns.
        int dj = s * ((j0 + j1) / 2);
        p.set(i0, 0, dj, class_2246.field_10124);
        p.set(i0, 1, dj, class_2246.field_10124);
        p.door(i0, 0, dj, p.back(), class_2246.field_10521);
        p.set(i0, 2, dj, Plan.log(class_2246.field_10436, p.right.method_10166()));
        // The ladder runs at jj = 7, one cell inside the far edge, and at i0 + 1, just inside the
        // door face. Its rungs are placed for y 0 to 14.
        int lj = s * (j1 - 1);
        for (int y = 0; y < H; y++) {
            // Cut the ladder through each floor.
            if (y % 5 == 4) {
                p.set(i0 + 1, y, lj, class_2246.field_10124);
            }
            p.set(i0 + 1, y, lj, class_2246.field_9983.method_9564()
                    .method_11657(class_2399.field_11253, p.front));
        }
        // The cell above the ladder's top at y 15 is set to field_10124, the same block the
        // interior cells at H + 1 get.
        p.set(i0 + 1, H, lj, class_2246.field_10124);
        // Lanterns at i = 38, jj = 5 hang at y 3 and 8, one in each of the two lower storeys.
        p.set(i0 + 3, 3, s * 5, class_2246.field_16541.method_9564()
                .method_11657(class_3749.field_16545, true));
        p.set(i0 + 3, 8, s * 5, class_2246.field_16541.method_9564()
                .method_11657(class_3749.field_16545, true));
        // The banner stands on the roof deck at (37, 16, ±5), centred on the tower.
        Banners.stand(p.level, p.at((i0 + i1) / 2, H + 1, s * 5), Banners.Faction.GUILD,
                p.front.method_10161() * 4);
    }

    // ---- Warehouse ------------------------------------------------------

    /** A three-storey warehouse; k picks the trim colour. */
    private static void warehouse(Plan w, int k) {
        // The warehouse is 11 × 9 (hd = 5, hw = 4) with three storeys of height F = 4. Floors sit
        // at f * F - 1, so at y 3 and 7 above the base at y -1.
        int hd = 5, hw = 4, F = 4;
        class_2248[] paint = {class_2246.field_37577, class_2246.field_40294, class_2246.field_10148};
        class_2248 trim = paint[k % 3];
        for (int f = 0; f < 3; f++) {
            for (int i = -hd; i <= hd; i++) {
                for (int j = -hw; j <= hw; j++) {
                    boolean edge = Math.abs(i) == hd || Math.abs(j) == hw;
                    boolean corner = Math.abs(i) == hd && Math.abs(j) == hw;
                    // Only the ground storey lays the base and footing. Upper storeys lay a full
                    // floor layer, edges included, at y 3 and 7.
                    if (f == 0) {
                        w.set(i, -1, j, edge ? class_2246.field_10056 : class_2246.field_9975);
                        Scenes.footing(w.level, w.at(i, -1, j), class_2246.field_10445.method_9564(), 5);
                    } else {
                        w.set(i, f * F - 1, j, class_2246.field_9975);
                    }
                    // Storey 1 stops one short (y 4..6) because storey 2 lays its floor at y 7.
                    // Storey 0 writes up to y 3, but storey 1's floor at y 3 is written
                    // afterwards, so running f in increasing order lets each floor layer override
                    // the wall course below it.
                    for (int h = 0; h < F - (f > 0 && f < 2 ? 1 : 0); h++) {
                        int y = f * F + h;
                        // Upper-storey walls place field_10037 posts where the coordinate along
                        // the wall is a multiple of 3: |j| on the end walls, |i| on the long
                        // walls. For example, on j = 4 posts stand at i = -3, 0 and 3. Between
                        // posts, the front end i = hd takes trim and every other wall takes
                        // field_9975.
                        class_2680 s = !edge ? class_2246.field_10124.method_9564()
                                : corner ? class_2246.field_10037.method_9564()
                                : (f == 0 ? class_2246.field_10056.method_9564()
                                : (Math.abs(i) == hd ? Math.abs(j) : Math.abs(i)) % 3 == 0
                                ? class_2246.field_10037.method_9564()
                                : i == hd ? trim.method_9564() : class_2246.field_9975.method_9564());
                        w.set(i, y, j, s);
                    }
                }
            }
        }
        // Front door and loading shutters per floor, hoist beam above.
        for (int f = 0; f < 3; f++) {
            // Each storey opens two cells on the front wall at j = 0. The ground storey gets a
            // door there; upper storeys get a shutter in the lower opened cell.
            for (int y = f * F; y < f * F + 2; y++) {
                w.set(hd, y, 0, class_2246.field_10124);
            }
            if (f == 0) {
                w.door(hd, 0, 0, w.front, class_2246.field_10521);
            } else {
                w.set(hd, f * F, 0, Plan.shutter(class_2246.field_10323, w.front));
            }
        }
        // The hoist beam sticks two cells out of the front wall at y 12. A chain hangs from y 11
        // down to 5 at i = 7, ending in the block placed at y 4.
        for (int i = hd; i <= hd + 2; i++) {
            w.set(i, 3 * F, 0, Plan.log(class_2246.field_10037, w.front.method_10166()));
        }
        for (int y = 3 * F - 1; y >= F + 1; y--) {
            w.set(hd + 2, y, 0, class_2246.field_23985);
        }
        w.set(hd + 2, F, 0, class_2246.field_16328.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11036));
        // Roof: pitched, ridge along the length.
        int top = 3 * F;
        for (int i = -hd - 1; i <= hd + 1; i++) {
            for (int j = -hw - 1; j <= hw + 1; j++) {
                // The height falls by one per cell from the ridge: j = 0 gives 17, j = ±5 gives
                // 12. The roof overhangs one cell past the walls on every side.
                int y = top + (hw + 1 - Math.abs(j));
                // The ridge row at j = 0 is a single block. Every other row is a stair turned left
                // or right by the sign of j, so both slopes face outward.
                w.set(i, y, j, j == 0 ? class_2246.field_10075.method_9564()
                        : Plan.stair(class_2246.field_10616, j > 0 ? w.left() : w.right, false));
                // These are gable fills. On the end walls, for |j| < hw, each column runs from the
                // roof base at 12 up to just under the roof cell (for j = 0, y 12..16); the front
                // gable uses the trim.
                if (Math.abs(i) == hd && Math.abs(j) < hw) {
                    for (int g = top; g < y; g++) {
                        w.set(i, g, j, i == hd ? trim : class_2246.field_9975);
                    }
                }
            }
        }
        // Stock along the side walls, ladders between floors, a lantern per floor.
        for (int f = 0; f < 3; f++) {
            // Stock lines sit at j = ±3 for i = -4..3. Java's % keeps the sign, so for i + f = -3
            // the result is 0 and the first block is chosen, while -4 gives -1 and the second. The
            // extra layer at y + 1 appears only where i + j is even, which means odd i, since j =
            // ±3.
            for (int i = -hd + 1; i < hd - 1; i++) {
                for (int j : new int[]{-hw + 1, hw - 1}) {
                    w.set(i, f * F, j, (i + f) % 3 == 0 ? class_2246.field_10359.method_9564()
                            : class_2246.field_16328.method_9564()
                            .method_11657(class_2741.field_12525, class_2350.field_11036));
                    if (((i + j) & 1) == 0) {
                        w.set(i, f * F + 1, j, class_2246.field_16328.method_9564()
                                .method_11657(class_2741.field_12525, class_2350.field_11036));
                    }
                }
            }
            // Ladders exist only from storeys 0 and 1. Together they span y 0..7 at (-4, y, 0),
            // passing through the floor layers at 3 and 7 to reach the top storey.
            if (f < 2) {
                for (int y = f * F; y < f * F + F; y++) {
                    w.set(-hd + 1, y, 0, class_2246.field_9983.method_9564()
                            .method_11657(class_2399.field_11253, w.front));
                }
            }
            // Each storey's lantern hangs at its centre at y 2, 6 and 10. Its field_16545 property
            // is true on the lower two storeys and false on the top.
            w.set(0, f * F + 2, 0, class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, f < 2));
        }
        // A stocked chest by the side wall.
        Scenes.container(w.level, w.rnd, w.at(1, 0, -hw + 1),
                Plan.facing(class_2246.field_10034, w.right), ResourceIds.CARAVAN);
        // At i = 1, j = -3, i + j = -2 is even, so the stock loop stacked a second block here.
        // This clears it.
        w.set(1, 1, -hw + 1, class_2246.field_10124);
    }

    // ---- Caravan yard ---------------------------------------------------

    private static void caravanYard(Plan p) {
        // Mixed stone and gravel ground, cleared above.
        for (int i = -2; i <= 24; i++) {
            for (int j = 9; j <= HALF - 18; j++) {
                p.set(i, -1, j, (p.rnd.method_43048(4) == 0 ? class_2246.field_10253
                        : p.rnd.method_43048(3) == 0 ? class_2246.field_10255
                        : class_2246.field_10445).method_9564());
                for (int y = 0; y <= 4; y++) {
                    p.set(i, y, j, class_2246.field_10124);
                }
            }
        }
        // Three caravans in a row.
        for (int k = 0; k < 3; k++) {
            // Caravans stand at i = 2, 10 and 18 on j = 16, all facing p.front. k is passed
            // through so each caravan can vary.
            Landmarks.caravan(new Plan(p.level, p.rnd, p.at(2 + k * 8, 0, 16), p.front), k);
        }
        // Fence along the yard edge with a post every five blocks.
        for (int i = 0; i <= HALF - 18; i++) {
            if (i % 5 == 0) {
                p.set(i, 0, 10, class_2246.field_10037);
                p.set(i, 1, 10, class_2246.field_10020);
            } else {
                p.set(i, 1, 10, class_2246.field_10020);
            }
            if (i % 5 != 0) {
                p.set(i, 0, 10, class_2246.field_10124);
            }
        }
        // Four copies of the same state at i 6..9 sit on j = 11, just inside the fence, each with
        // field_27206 set to 3.
        for (int i = 6; i <= 9; i++) {
            p.set(i, 0, 11, class_2246.field_27097.method_9564()
                    .method_11657(class_5556.field_27206, 3));
        }
        Villages.animals(p.level, p.rnd, p.at(12, 0, 12), 2, class_1299.field_6139, 3);
        // Crate stacks and hay bales.
        for (int k = 0; k < 4; k++) {
            // HALF - 16 = 22, so crate stacks sit at i = 22 on j = 11, 14, 17 and 20, along the
            // yard's inner end.
            Outskirts.crates(p, HALF - 16, 11 + k * 3);
        }
        // HALF - 19 = 19. Three field_10359 blocks form a small stepped pile at (0, 0), (0, 1) and
        // (1, 0) in the yard's far corner row.
        p.set(0, 0, HALF - 19, class_2246.field_10359);
        p.set(0, 1, HALF - 19, class_2246.field_10359);
        p.set(1, 0, HALF - 19, class_2246.field_10359);
    }

    // ---- Bell tower -----------------------------------------------------

    private static void tower(Plan t) {
        // The tower is 7 × 7 (r = 3) and 22 high. Interior floors fall where y % 6 == 0 and y > 0,
        // at 6, 12 and 18.
        int r = 3, H = 22;
        for (int i = -r; i <= r; i++) {
            for (int j = -r; j <= r; j++) {
                boolean edge = Math.abs(i) == r || Math.abs(j) == r;
                Scenes.footing(t.level, t.at(i, -1, j), class_2246.field_10445.method_9564(), 5);
                t.set(i, -1, j, class_2246.field_10056);
                for (int y = 0; y <= H; y++) {
                    // Slits open in the middle column of each face at y 4, 10, 16 and 22. The
                    // belfry test opens a three-wide gap on every face for y 19..21. The cell
                    // behind the ladder, (-3, y, 0), keeps its slit rows filled so the ladder
                    // always has a backing wall.
                    boolean slit = edge && (i == 0 || j == 0) && y % 6 == 4;
                    boolean belfry = edge && y >= H - 3 && y < H && (Math.abs(i) <= 1 || Math.abs(j) <= 1);
                    boolean ladderWall = i == -r && j == 0;
                    t.set(i, y, j, !edge ? (y % 6 == 0 && y > 0 ? class_2246.field_9975.method_9564()
                            : class_2246.field_10124.method_9564())
                            : belfry ? class_2246.field_10124.method_9564()
                            : slit && !ladderWall ? class_2246.field_10285.method_9564()
                            : y < 3 ? class_2246.field_10056.method_9564()
                            : (y % 5 == 0 ? class_2246.field_37557 : class_2246.field_10104).method_9564());
                }
            }
        }
        for (int k = 0; k <= r + 4; k++) {
            // The spire narrows every two layers: k 0–1 give rr 4, k 2–3 give 3, k 4–5 give 2, k
            // 6–7 give 1. Only ring cells are placed, at y 23..30, and the first rings overhang
            // the walls by one.
            int rr = Math.max(0, r + 1 - k / 2);
            for (int i = -rr; i <= rr; i++) {
                for (int j = -rr; j <= rr; j++) {
                    if (Math.abs(i) == rr || Math.abs(j) == rr) {
                        t.set(i, H + 1 + k, j, class_2246.field_28896);
                    }
                }
            }
        }
        // H + r + 6 = 31 caps the spire one layer above its last ring at y 30.
        t.set(0, H + r + 6, 0, class_2246.field_27171);
        // Two crossing beams at y 22 run along each axis through the centre. The j loop skips 0
        // because the first beam already placed that cell.
        for (int i = -r; i <= r; i++) {
            t.set(i, H, 0, Plan.log(class_2246.field_10037, t.front.method_10166()));
        }
        for (int j = -r; j <= r; j++) {
            if (j != 0) {
                t.set(0, H, j, Plan.log(class_2246.field_10037, t.right.method_10166()));
            }
        }
        // This hangs directly under the crossing at y 21, inside the belfry opening.
        t.set(0, H - 1, 0, class_2246.field_16332.method_9564()
                .method_11657(class_2741.field_17104, class_3867.field_17099));
        for (int y = 0; y <= 1; y++) {
            t.set(r, y, 0, class_2246.field_10124);
        }
        t.door(r, 0, 0, t.front, class_2246.field_10521);
        // The ladder at (-2, y, 0) climbs from 0 to 18, the third floor. At floor heights 6, 12
        // and 18 the rung replaces the interior floor cell.
        for (int y = 0; y <= H - 4; y++) {
            if (y % 6 == 0 && y > 0) {
                t.set(-r + 1, y, 0, class_2246.field_10124);
            }
            t.set(-r + 1, y, 0, class_2246.field_9983.method_9564()
                    .method_11657(class_2399.field_11253, t.front));
        }
        t.set(0, 5, 0, class_2246.field_16541.method_9564()
                .method_11657(class_3749.field_16545, true));
    }

    // ---- Weigh house ------------------------------------------------------

    /** The weigh house with its scale. */
    private static void weighHouse(Plan w) {
        // The weigh house is 9 × 11 (hd = 4, hw = 5) with walls 6 high. The y 5 course is a log
        // band laid along each wall's own direction.
        int hd = 4, hw = 5;
        for (int i = -hd; i <= hd; i++) {
            for (int j = -hw; j <= hw; j++) {
                boolean edge = Math.abs(i) == hd || Math.abs(j) == hw;
                boolean corner = Math.abs(i) == hd && Math.abs(j) == hw;
                Scenes.footing(w.level, w.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
                w.set(i, -1, j, edge ? class_2246.field_10056
                        : ((i + j) & 1) == 0 ? class_2246.field_10093 : class_2246.field_10360);
                for (int y = 0; y < 6; y++) {
                    class_2680 b = !edge ? class_2246.field_10124.method_9564()
                            : corner ? class_2246.field_10056.method_9564()
                            : y == 5 ? Plan.log(class_2246.field_10436, Math.abs(i) == hd
                            ? w.right.method_10166() : w.front.method_10166())
                            : (y == 2 && (Math.abs(i) == hd ? Math.abs(j) % 3 == 1 : Math.abs(i) % 3 == 1))
                            ? class_2246.field_10285.method_9564()
                            : BarrowCity.stone(w.rnd);
                    w.set(i, y, j, b);
                }
            }
        }
        for (int i = -hd - 1; i <= hd + 1; i++) {
            for (int j = -hw - 1; j <= hw + 1; j++) {
                // Unlike the warehouse, this roof pitches across i. Height is 6 + (5 - |i|), so
                // the ridge at i = 0 is at 11 and the eaves at |i| = 5 are at 6.
                int y = 6 + (hd + 1 - Math.abs(i));
                w.set(i, y, j, i == 0 ? class_2246.field_10075.method_9564()
                        : Plan.stair(class_2246.field_10616, i > 0 ? w.back() : w.front, false));
                // Gable fills go on the side walls |j| = hw, from y 6 up to just under the roof
                // cell.
                if (Math.abs(j) == hw && Math.abs(i) < hd + 1) {
                    for (int gy = 6; gy < y; gy++) {
                        w.set(i, gy, j, class_2246.field_9975);
                    }
                }
            }
        }
        // Wide front opening under a log lintel, lanterns on posts outside.
        for (int j = -2; j <= 2; j++) {
            for (int y = 0; y < 4; y++) {
                w.set(hd, y, j, Math.abs(j) == 2 ? class_2246.field_10436.method_9564()
                        : y == 3 ? Plan.log(class_2246.field_10436, w.right.method_10166())
                        : class_2246.field_10124.method_9564());
            }
        }
        for (int s = -1; s <= 1; s += 2) {
            w.set(hd + 1, 2, s * 3, class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, false));
            w.set(hd + 1, 1, s * 3, class_2246.field_10020);
            w.set(hd + 1, 0, s * 3, class_2246.field_10020);
        }
        // The scale: a post, a cross beam, chains and slab pans.
        for (int y = 0; y < 4; y++) {
            w.set(0, y, 0, class_2246.field_10244);
        }
        for (int j = -3; j <= 3; j++) {
            w.set(0, 4, j, Plan.log(class_2246.field_10010, w.right.method_10166()));
        }
        for (int s = -1; s <= 1; s += 2) {
            w.set(0, 3, s * 3, class_2246.field_23985);
            w.set(0, 2, s * 3, class_2246.field_10136.method_9564()
                    .method_11657(class_2741.field_12485, class_2771.field_12679));
        }
        w.set(1, 0, 2, class_2246.field_10085);
        w.set(1, 0, -2, class_2246.field_10535.method_9564()
                .method_11657(class_2741.field_12481, w.right));
        // The furnishings on the back wall at i = -3 are fixed cells that use the offsets around j
        // = -1..-2 and the stair at i = -2.
        w.set(-hd + 1, 0, -2, class_2246.field_10071.method_9564()
                .method_11657(class_2741.field_12485, class_2771.field_12679));
        w.set(-hd + 1, 0, -1, class_2246.field_10071.method_9564()
                .method_11657(class_2741.field_12485, class_2771.field_12679));
        w.set(-hd + 1, 1, -2, class_2246.field_27099.method_9564()
                .method_11657(class_2741.field_12548, true));
        w.set(-hd + 2, 0, -2, Plan.stair(class_2246.field_10569, w.back(), false));
        w.set(-hd + 1, 1, -1, Plan.facing(class_2246.field_16330, w.front));
        for (int j = -4; j <= -3; j++) {
            for (int y = 0; y <= 2; y++) {
                w.set(-hd + 1, y, j, class_2246.field_10504);
            }
        }
        Scenes.container(w.level, w.rnd, w.at(-hd + 1, 0, 3),
                Plan.facing(class_2246.field_10034, w.front), ResourceIds.CARAVAN);
        // The mapping j == 3 ? 4 : j writes j = 2, 4, 4, so j = 3 is skipped and the chest just
        // placed at (-3, 0, 3) stays in place.
        for (int j = 2; j <= 4; j++) {
            w.set(-hd + 1, 0, j == 3 ? 4 : j, class_2246.field_10359);
        }
        w.set(2, 0, 4, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        w.set(2, 0, -4, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        w.set(2, 1, -4, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        // The chandelier hangs at y 5, the top wall course, where interior cells are empty.
        w.set(0, 5, 2, OpusBlocks.CHANDELIER.get());
    }

    // ---- Crane ----------------------------------------------------------

    /** A loading crane: post, jib, chain and hook. */
    private static void crane(Plan w) {
        // The post occupies y 0..8. The jib at y 9 runs five cells out along the front axis. The
        // upside-down stairs at (1, 8), (2, 7) and (3, 6) brace the jib against the post.
        for (int y = 0; y < 9; y++) {
            w.set(0, y, 0, class_2246.field_10037);
        }
        for (int i = 0; i <= 5; i++) {
            w.set(i, 9, 0, Plan.log(class_2246.field_10037, w.front.method_10166()));
        }
        for (int k = 1; k <= 3; k++) {
            w.set(k, 9 - k, 0, Plan.stair(class_2246.field_10569, w.back(), true));
        }
        // The chain hangs from the jib's tip at i = 5, y 8 down to 3. The block at y 2 is the
        // hook.
        for (int y = 8; y >= 3; y--) {
            w.set(5, y, 0, class_2246.field_23985);
        }
        w.set(5, 2, 0, class_2246.field_16328.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11036));
        // Foot of the crane.
        w.set(-1, 0, 0, class_2246.field_10037);
        w.set(-1, 1, 0, class_2246.field_16337.method_9564());
    }

    // ---- Great hall -----------------------------------------------------

    private static void hall(Plan h) {
        int hd = 7, hw = 8;
        // BarrowCity.house builds the shell first. Everything below is furnishing placed over it.
        BarrowCity.house(h, hd, hw, 3);
        // A row of slabs and barrels across the hall.
        for (int j = -6; j <= 6; j += 3) {
            h.set(2, 0, j, class_2246.field_10071.method_9564()
                    .method_11657(class_2741.field_12485, class_2771.field_12679));
            h.set(2, 0, j + 1, class_2246.field_16328.method_9564()
                    .method_11657(class_2741.field_12525, h.front));
        }
        // The y 4 row along i -4..4 puts a slab at j = 0 between stairs facing right at j = -1 and
        // left at j = 1. The stair at (-5, 4, 0) closes the row's back end.
        for (int i = -4; i <= 4; i++) {
            h.set(i, 4, 0, class_2246.field_10500.method_9564()
                    .method_11657(class_2741.field_12485, class_2771.field_12679));
            h.set(i, 4, -1, Plan.stair(class_2246.field_10616, h.right, false));
            h.set(i, 4, 1, Plan.stair(class_2246.field_10616, h.left(), false));
        }
        h.set(-5, 4, 0, Plan.stair(class_2246.field_10616, h.front, false));
        h.set(-6, 5, 0, class_2246.field_10067.method_9564()
                .method_11657(class_2741.field_12481, h.front));
        // The chandelier at y 6 has a chain above it at y 7.
        h.set(0, 6, 0, OpusBlocks.CHANDELIER.get());
        h.set(0, 7, 0, class_2246.field_23985);
        for (int s = -1; s <= 1; s += 2) {
            // Banner stands sit at i = 9, two cells beyond the hall's hd = 7, at j = ±4.
            Banners.stand(h.level, h.at(9, 0, s * 4), Banners.Faction.GUILD, h.front.method_10161() * 4);
        }
    }

    // ---- Counting house ---------------------------------------------------

    private static void countingHouse(Plan h) {
        BarrowCity.house(h, 5, 5, 2);
        // Lecterns along one wall, bookshelves along the other.
        for (int i = -3; i <= 2; i += 2) {
            h.set(i, 0, 3, Plan.facing(class_2246.field_16330, h.left()));
            h.set(i, 0, -3, class_2246.field_10504);
            h.set(i, 1, -3, class_2246.field_10504);
        }
        // This fills a 3 × 3, two-layer block at i -4..-2, j -1..1, with its centre bottom cell
        // (-3, 0, 0) set to a different state.
        for (int i = -4; i <= -2; i++) {
            for (int j = -1; j <= 1; j++) {
                h.set(i, 0, j, j == 0 && i == -3 ? class_2246.field_10034.method_9564()
                        : class_2246.field_10085.method_9564());
                h.set(i, 1, j, class_2246.field_10085);
            }
        }
        // Because this comes after the fill loop, the loop's plain state at (-3, 0, 0) is replaced
        // by a container with ResourceIds.TREASURE.
        Scenes.container(h.level, h.rnd, h.at(-3, 0, 0),
                Plan.facing(class_2246.field_10034, h.front), ResourceIds.TREASURE);
        // The pair at (-1, 0, 0) and (-1, 1, 0) both face back; the upper one also sets
        // field_12533, giving a two-high entry piece in line with the chest.
        h.set(-1, 0, 0, class_2246.field_9973.method_9564()
                .method_11657(class_2741.field_12481, h.back()));
        h.set(-1, 1, 0, class_2246.field_9973.method_9564()
                .method_11657(class_2741.field_12481, h.back())
                .method_11657(class_2741.field_12533, class_2756.field_12609));
        h.set(-1, 1, 1, class_2246.field_10085);
        // Clear the way to the chest; a lever beside the door.
        h.set(-2, 0, 0, class_2246.field_10124);
        h.set(-2, 1, 0, class_2246.field_10124);
        h.set(-3, 1, 0, class_2246.field_10124);
        h.set(0, 1, 1, class_2246.field_10363.method_9564()
                .method_11657(class_2741.field_12481, h.front)
                .method_11657(class_2741.field_12555, class_2738.field_12471));
    }

    // ---- People ---------------------------------------------------------

    private static void people(Plan p) {
        class_5281 level = p.level;
        class_5819 rnd = p.rnd;
        // Positions are in the compound's frame. "master_voss" stands at height 4 over the hall's
        // anchor column; the guard and alchemist stand at i = -20, in front of it.
        Grand.folk(level, rnd, p.at(-24, 4, -4), "master_voss", 4);
        Grand.folk(level, rnd, p.at(-20, 0, 2), "guild_guard", 6);
        Grand.folk(level, rnd, p.at(-20, 0, -2), "guild_alchemist", 6);
        // The engineer is placed only when Compat.CREATE.here() is true; otherwise the compound
        // has no engineer.
        if (Compat.CREATE.here()) {
            Grand.folk(level, rnd, p.at(-16, 0, 4), "guild_engineer", 8);
        }
        for (int s = -1; s <= 1; s += 2) {
            // One guard on each side of the gate at (35, 0, ±2), inside the wall.
            Grand.folk(level, rnd, p.at(HALF - 3, 0, s * 2), "guild_guard", 4);
        }
        for (int k = 0; k < 6; k++) {
            // Merchants stand at i = 20, 13, 6, -1, -8 and -15, alternating between j = 10 and j =
            // -10.
            Grand.folk(level, rnd, p.at(20 - k * 7, 0, (k % 2 == 0 ? 1 : -1) * 10), "merchant", 10);
        }
        for (int k = 0; k < 4; k++) {
            // At j = 20, the yard's far edge, i = -10 and 10 get guards while i = 0 and 20 get
            // farmers.
            Grand.folk(level, rnd, p.at(-10 + k * 10, 0, HALF - 18), k % 2 == 0 ? "guild_guard" : "farmer", 10);
        }
    }
}
