/*
 * Builds single landmark structures (windmill, sawmill, walls, wagon rings, pavilion, tree
 * platform, animal fold, fountain, inn, rock outcrop, covered wagon) into a Plan, writing blocks
 * on the plan's local (i, h, j) grid through set, loose, door and the Plan helpers. Orientation
 * comes from the plan's front/back/left/right directions. Most builders first clear a volume, then
 * lay floors, shells and roofs, then fittings, so a later write to the same cell replaces an
 * earlier one. Some steps write straight into the plan's level through Scenes, or delegate to
 * Villages, Outskirts and BarrowCity. The class has no fields; all randomness comes from the
 * plan's rnd.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_3481;

/*
 * Einzelne Landmarken-Bauten für Städte, Weiler und Lager.
 */
final class Landmarks {
    /**
     * Private constructor: the class holds only static builders and is never instantiated.
     */
    private Landmarks() {
    }

    /**
     * Windmühle: gestufter Turm mit Dach, Tür an der Vorderseite, Leiter innen
     * und einem vierflügeligen Flügelkreuz vor der Vorderwand.
     */
    static void windmill(Plan m) {
        // Prepares the 7 by 7 footprint (-3..3 on both axes): a footing below each cell, a base
        // layer at h -1, then clears h 0..16 so the tower, roof and sail hub start in empty space.
        for (int i = -3; i <= 3; i++) {
            for (int j = -3; j <= 3; j++) {
                Scenes.footing(m.level, m.at(i, -1, j), class_2246.field_10445.method_9564(), 5);
                m.set(i, -1, j, class_2246.field_10445);
                for (int h = 0; h <= 16; h++) {
                    m.set(i, h, j, class_2246.field_10124);
                }
            }
        }
        for (int h = 0; h <= 12; h++) {
            // Tower radius by height: 3 for h 0..1, 2 for h 2..11 (both middle branches give 2), 1
            // for h 12. This steps from a 7-wide plinth to a 5-wide shaft to a 3-wide cap.
            int r = h < 2 ? 3 : h < 8 ? 2 : h < 12 ? 2 : 1;
            for (int i = -r; i <= r; i++) {
                for (int j = -r; j <= r; j++) {
                    // Shell cells have either offset at the radius; corners need both, so a corner
                    // is always an edge too.
                    boolean edge = Math.abs(i) == r || Math.abs(j) == r;
                    boolean corner = Math.abs(i) == r && Math.abs(j) == r;
                    // Interior cells are cleared. Shell cells get the base block below h 2 and the
                    // corner block on corners above that. On the faces there is a band wherever h
                    // % 4 == 1, which with h >= 2 means h 5 and 9; the plain wall block fills the
                    // rest.
                    class_2680 s = !edge ? class_2246.field_10124.method_9564()
                            : h < 2 ? class_2246.field_10445.method_9564()
                                    : corner ? class_2246.field_10436.method_9564()
                                            : h % 4 == 1 ? class_2246.field_9975.method_9564()
                                                    : class_2246.field_10148.method_9564();
                    m.set(i, h, j, s);
                }
            }
        }
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                // Pyramid roof: y = 13 + (2 - Chebyshev distance), so the ring at distance 2 sits
                // at y 13, distance 1 at 14 and the centre at 15. Ring-2 cells become stairs
                // turned by the dominant axis and its sign; inner cells get a full block.
                int y = 13 + (2 - Math.max(Math.abs(i), Math.abs(j)));
                m.set(i, y, j, Math.abs(i) == 2 || Math.abs(j) == 2
                        ? Plan.stair(class_2246.field_10616,
                                Math.abs(i) >= Math.abs(j) ? (i > 0 ? m.back() : m.front)
                                        : (j > 0 ? m.left() : m.right),
                                false)
                        : class_2246.field_10075.method_9564());
            }
        }

        // Tür
        for (int h = 0; h <= 1; h++)
            m.set(3, h, 0, class_2246.field_10124);
        // The two cells at i = 3 are cleared first because they lie in the radius-3 plinth wall at
        // h 0..1; the door then goes into that gap.
        m.door(3, 0, 0, m.front, class_2246.field_10521);
        m.set(2, 6, 0, class_2246.field_10285);
        // Column at i = -1 stands inside the shaft for every h 0..10, since the radius is 2 up to
        // h 11.
        for (int h = 0; h <= 10; h++)
            m.set(-1, h, 0, class_2246.field_9983.method_9564().method_11657(class_2741.field_12481,
                    m.front));
        m.set(0, 1, 1, class_2246.field_16328);
        m.set(1, 0, -1, class_2246.field_10359);
        // vierflügeliges Flügelkreuz mit Nabe auf Höhe hy
        int hy = 10;
        // hi = 3 puts the sail plane one block outside the shaft face (i = 2 at h 10), so the arms
        // hang in front of the wall.
        int hi = 3;
        // Hub log lies along the front axis, the axis the sails turn around.
        m.set(hi, hy, 0, Plan.log(class_2246.field_10519, m.front.method_10166()));
        // Arms run 7 cells in four directions within the i = 3 plane: from h 3 to h 17 vertically
        // and from j -7 to 7 horizontally.
        for (int k = 1; k <= 7; k++) {
            m.set(hi, hy + k, 0, class_2246.field_10020);
            m.set(hi, hy - k, 0, class_2246.field_10020);
            m.set(hi, hy, k, class_2246.field_10020);
            m.set(hi, hy, -k, class_2246.field_10020);
            // From k = 2 outward each arm gets a 2-wide sail. The side changes per arm (up: +j,
            // down: -j, right: below, left: above), so the cross has rotational rather than mirror
            // symmetry.
            if (k >= 2)
                for (int w = 1; w <= 2; w++) {
                    m.set(hi, hy + k, w, class_2246.field_10446);
                    m.set(hi, hy - k, -w, class_2246.field_10446);
                    m.set(hi, hy - w, k, class_2246.field_10446);
                    m.set(hi, hy + w, -k, class_2246.field_10446);
                }
        }
        // unter dem unteren Flügel freiräumen
        for (int h = 2; h < hy - 7; h++)
            m.set(hi, h, 0, class_2246.field_10124);
        // The two placements at i = 4 sit outside the tower on either side of the door line.
        m.set(4, 0, 1, class_2246.field_16328);
        m.set(4, 0, -1, class_2246.field_10359);
    }

    /**
     * Sägemühle: Becken mit Wasserrad, dahinter ein offener Schuppen mit
     * Eckpfosten, Rückwand, Pultdach und Werkbank.
     */
    static void sawmill(Plan s, class_2248 log) {
        // Becken
        for (int i = -5; i <= 5; i++) {
            // The basin's search box is i -5..5, j 4..9, in front of the shed.
            for (int j = 4; j <= 9; j++) {
                // Ellipse centred at i -1, j 7 with half-axes 4.5 and 2.6. For example (3, 7)
                // gives 4/4.5 = 0.89 and is kept, while (4, 7) gives 5/4.5 = 1.11 and is dropped
                // unless it falls in the race.
                double r = Math.hypot((i + 1) / 4.5, (j - 7) / 2.6);
                // The race keeps every cell with j 4..5 and |i| <= 4, so the pool reaches the
                // wheel row at wj = 5 across its full width.
                boolean race = j <= 5 && Math.abs(i) <= 4; // Kanal am Rad
                if (r > 1.0 && !race)
                    continue;
                // Each kept cell gets a fill layer at -1, a bed at -2, and free space up to h 7
                // for the wheel.
                s.set(i, -1, j, class_2246.field_10382);
                s.set(i, -2, j, class_2246.field_10255);
                for (int h = 0; h <= 7; h++)
                    s.set(i, h, j, class_2246.field_10124);
            }
        }
        // Wasserrad im Becken
        int wi = 0;
        int wj = 5;
        // 24 steps of 15 degrees around a rim of radius 3 centred at (wi, 2, wj). dy runs from -1
        // to 5, so the lowest rim cells sit in the basin's fill layer. Rounding maps several steps
        // to the same cell; the last write wins.
        for (int a = 0; a < 24; a++) {
            double t = a * Math.PI * 2.0 / 24;
            // Radkranz, jede dritte Stelle mit Schaufel
            int di = (int) Math.round(Math.cos(t) * 3);
            int dy = (int) Math.round(Math.sin(t) * 3) + 2;
            s.set(wi + di, dy, wj, class_2246.field_9975);
            // Every third step (8 in all) adds a paddle at radius 4, reaching h -2 to 6, with
            // facing front and a boolean property set.
            if (a % 3 == 0) {
                int di2 = (int) Math.round(Math.cos(t) * 4);
                int dy2 = (int) Math.round(Math.sin(t) * 4) + 2;
                s.set(wi + di2, dy2, wj,
                        class_2246.field_10323.method_9564()
                                .method_11657(class_2741.field_12481, s.front)
                                .method_11657(class_2741.field_12537, true));
            }
        }
        // Speichen und Achse
        for (int k = -2; k <= 2; k++) {
            s.set(wi + k, 2, wj, class_2246.field_10020);
            s.set(wi, 2 + k, wj, class_2246.field_10020);
        }
        // Written after the spokes so the hub cell ends as a log on the right axis; the next line
        // adds the axle one cell toward the shed.
        s.set(wi, 2, wj, Plan.log(class_2246.field_10436, s.right.method_10166()));
        s.set(wi, 2, wj - 1, Plan.log(class_2246.field_10436, s.right.method_10166()));

        // Shed footprint i -4..4, j -3..3 lies entirely below the basin's j 4, so the shed
        // clearing leaves the pool and wheel intact.
        for (int i = -4; i <= 4; i++)
            for (int j = -3; j <= 3; j++) {
                s.set(i, -1, j, class_2246.field_9975);
                for (int h = 0; h <= 5; h++)
                    s.set(i, h, j, class_2246.field_10124);
                // Eckpfosten
                boolean post = Math.abs(i) == 4 && Math.abs(j) == 3;
                // Posts occupy only the four corners and rise from h 0 to 3.
                if (post)
                    for (int h = 0; h <= 3; h++)
                        s.set(i, h, j, log);
                // Rückwand
                if (j == 3 && !post && Math.abs(i) != 0)
                    for (int h = 0; h <= 3; h++)
                        s.set(i, h, j, h == 0 ? class_2246.field_10445 : class_2246.field_9975);
                // Dach
                s.set(i, 4 - (j < 0 ? 1 : 0), j,
                        j == 0 ? class_2246.field_10071.method_9564()
                                : Plan.stair(class_2246.field_10569, j < 0 ? s.left() : s.right, false));
            }
        // Werkbank: obere Stufen mit liegendem Stamm
        for (int i = -2; i <= 2; i++) {
            // Bench top: a row of half-height blocks at h 0 carrying class_2771.field_12679, then
            // a log along the front axis at h 1. The centre log is then replaced by the block set
            // at (0, 1, 0).
            s.set(i, 0, 0, class_2246.field_10071.method_9564().method_11657(
                    class_2741.field_12485, class_2771.field_12679));
            s.set(i, 1, 0, Plan.log(log, s.front.method_10166()));
        }
        s.set(0, 1, 0, class_2246.field_16335);
        s.set(3, 0, 1, class_2246.field_10102);
        s.set(3, 0, -2, class_2246.field_9980);
        s.set(-3, 0, -2, class_2246.field_16328);
        // Hung under the roof at h 3 with its boolean property set.
        s.set(0, 3, 0, class_2246.field_16541.method_9564()
                .method_11657(class_2741.field_16561, true));
        // i steps -3, 0, 3: three two-high stacks ahead of the shed at j -6, placed with loose
        // instead of set.
        for (int i = -3; i <= 3; i += 3)
            for (int h = 0; h <= 1; h++)
                s.loose(i, h, -6, (h == 0 ? class_2246.field_9975 : class_2246.field_10071).method_9564());
    }

    /**
     * Mauer zwischen zwei Punkten mit Fundament und wechselnder Krone;
     * optional mit Türmen an beiden Enden.
     */
    static void wall(Plan p, int i0, int j0, int i1, int j1, boolean turrets) {
        // n is the Chebyshev length, so the wall gets one cell per step along the longer axis.
        int n = Math.max(Math.abs(i1 - i0), Math.abs(j1 - j0));
        for (int k = 0; k <= n; k++) {
            // Integer interpolation truncates toward zero. Example: (0,0) to (6,3), n = 6: k = 1
            // gives j = 3/6 = 0, k = 2 gives j = 1, so diagonal walls step. Math.max(1, n) avoids
            // division by zero when both ends coincide, leaving a single cell at k = 0.
            int i = i0 + (i1 - i0) * k / Math.max(1, n);
            int j = j0 + (j1 - j0) * k / Math.max(1, n);
            Scenes.footing(p.level, p.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
            // Fixed course at h 0, random stone from BarrowCity.stone for h 1..3, and a crown at h
            // 4 that alternates two blocks by k parity.
            for (int h = 0; h <= 3; h++)
                p.set(i, h, j, h == 0 ? class_2246.field_10065.method_9564() : BarrowCity.stone(p.rnd));
            p.set(i, 4, j, k % 2 == 0 ? class_2246.field_10056.method_9564() : class_2246.field_10131.method_9564());
        }
        // Each turret is a 3 by 3 column h 0..7 centred on an end point, written after the wall so
        // it replaces the end cells.
        if (turrets)
            for (int[] t : new int[][] { { i0, j0 }, { i1, j1 } })
                for (int i = -1; i <= 1; i++)
                    for (int j = -1; j <= 1; j++)
                        for (int h = 0; h <= 7; h++) {
                            // At h 7 only the four corners and the centre pass; the edge midpoints
                            // are skipped, leaving gaps between the corner merlons.
                            boolean top = h == 7;
                            // oberste Lage nur an den Ecken und in der Mitte
                            if (top && !(i != 0 && j != 0) && !(i == 0 && j == 0))
                                continue;
                            // The centre column is cleared at h 6 and 7, leaving a recess inside
                            // the ring of corner stones.
                            if (i == 0 && j == 0 && h >= 6)
                                p.set(t[0], h, t[1], class_2246.field_10124);
                            else
                                p.set(t[0] + i, h, t[1] + j, h == 6 && i == 0 && j == 0
                                        ? class_2246.field_10056.method_9564()
                                        : BarrowCity.stone(p.rnd));
                        }
    }

    /** Wagenring: Wagen im Kreis, mit Feuerstellen zwischen den Wagen. */
    static void wagonRing(Plan p, int r, int count, double skip) {
        for (int k = 0; k < count; k++) {
            // Wagons are spread evenly, offset by 0.3 rad so no wagon lands exactly on angle 0.
            double a = Math.PI * 2 * k / count + 0.3;
            // Lücke um den Winkel 0
            if (Math.abs(Math.atan2(Math.sin(a), Math.cos(a))) < skip)
                continue;
            int i = (int) Math.round(Math.cos(a) * r);
            int j = (int) Math.round(Math.sin(a) * r);
            // Each wagon gets a sub-plan at its ring point, turned a quarter turn from the radius
            // so it lies along the circle.
            Plan w = Outskirts.on(p, i, j, BarrowCity.dir(p, a + Math.PI / 2));
            Villages.wagon(w);
            // The test comes after the skip, so skipped even slots get no fire pit. Pits sit 4
            // cells further in and 0.2 rad ahead of their wagon.
            if (k % 2 == 0) // Feuerstelle bei jedem zweiten Wagen
            {
                int fi = (int) Math.round(Math.cos(a + 0.2) * (r - 4));
                int fj = (int) Math.round(Math.sin(a + 0.2) * (r - 4));
                Villages.firePit(p, fi, fj, true, class_2246.field_10037);
            }
        }
    }

    /**
     * Pavillon: Boden, Pfosten, gestreiftes Zeltdach mit First, eine
     * geschlossene Seitenwand, Tische, Truhe und Laterne.
     */
    static void pavilion(Plan t, class_2248 stripe) {
        // With L 3 and W 2 the cleared box is i -4..4, j -4..4, h 0..6, and the floor is i -3..3,
        // j -2..2.
        int L = 3;
        int W = 2;
        for (int i = -L - 1; i <= L + 1; i++)
            for (int j = -W - 2; j <= W + 2; j++)
                for (int h = 0; h <= 6; h++)
                    t.set(i, h, j, class_2246.field_10124);
        for (int i = -L; i <= L; i++)
            for (int j = -W; j <= W; j++)
                t.set(i, -1, j, class_2246.field_28681);
        // At each end (i = ±3): short posts at j ±3 for h 0..1, and a tall centre post at j 0 for
        // h 0..4 that supports the ridge.
        for (int i : new int[] { -L, L }) {
            for (int j : new int[] { -W - 1, W + 1 }) {
                for (int h = 0; h <= 1; h++)
                    t.set(i, h, j, class_2246.field_10299);
            }
            for (int h = 0; h <= 4; h++)
                t.set(i, h, 0, class_2246.field_10299);
        }
        // Dach: gestreifte Bahnen
        for (int i = -L - 1; i <= L + 1; i++)
            for (int j = -W - 1; j <= W + 1; j++) {
                // Roof height falls with |j|: 5 at j 0, 4 at ±1, 3 at ±2, 2 at ±3. floorMod keeps
                // the stripe alternation right for negative i, where i % 2 would give -1.
                int h = 2 + (W + 1 - Math.abs(j));
                t.set(i, h, j, Math.floorMod(i, 2) == 0 ? class_2246.field_10446 : stripe);
            }
        // Dachfirst
        for (int i = -L - 1; i <= L + 1; i++)
            t.set(i, 6, 0, class_2246.field_10257);
        // geschlossene Giebelwand
        for (int j = -W; j <= W; j++)
            for (int h = 0; h < 2 + (W + 1 - Math.abs(j)); h++)
                t.set(-L - 1, h, j, class_2246.field_10446);

        // i takes -2, 0, 2: two different pieces face each other on the long sides at j -2 and j
        // 2.
        for (int i = -L + 1; i <= L - 1; i += 2) {
            t.set(i, 0, -W, class_2246.field_10338);
            t.set(i, 0, W, class_2246.field_28680);
        }
        // The container at the closed end is filled from ResourceIds.CAMP_HUMAN via
        // Scenes.container.
        Scenes.container(t.level, t.rnd, t.at(-L, 0, 0), Plan.facing(class_2246.field_10034, t.front),
                ResourceIds.CAMP_HUMAN);
        // Hung at h 4 under the ridge with its boolean property set.
        t.set(0, 4, 0, class_2246.field_16541.method_9564()
                .method_11657(class_2741.field_16561, true));
        t.set(L + 1, 0, W + 1, class_2246.field_10128);
    }

    /**
     * Baumplattform: Stamm bis zum Boden verlängert, runde Plattform mit
     * Rand, Blätterdach darüber und Leiter nach oben.
     */
    static void flet(Plan f) {
        // Stamm nach unten bis auf festen Grund verlängern
        for (int[] c : new int[][] { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } }) {
            // Each of the four trunk columns walks down from h -1, at most 24 cells. Any cell that
            // is empty, replaceable, has fluid or is in tag class_3481.field_15503 is filled; the
            // first cell failing all of these stops the walk.
            class_2338.class_2339 q = f.at(c[0], -1, c[1]).method_25503();
            for (int d = 0; d < 24; d++) {
                class_2680 b = f.level.method_8320(q);
                if (!b.method_26215() && !b.method_45474() && b.method_26227().method_15769()
                        && !b.method_26164(class_3481.field_15503))
                    break;
                // Written through Scenes.put into the level at the absolute position q, not
                // through the plan.
                Scenes.put(f.level, q, class_2246.field_10431.method_9564());
                q.method_10098(class_2350.field_11033);
            }
        }
        // Stamm
        for (int h = 0; h <= 12; h++) {
            // The 2 by 2 trunk runs h 0..8; only column (0, 0) continues to h 12, so the trunk
            // narrows above the platform.
            f.set(0, h, 0, class_2246.field_10431);
            if (h < 9)
                for (int[] c2 : new int[][] { { 1, 0 }, { 0, 1 }, { 1, 1 } })
                    f.set(c2[0], h, c2[1], class_2246.field_10431);
        }
        // Plattform mit Rand
        for (int i = -3; i <= 4; i++)
            for (int j = -3; j <= 4; j++) {
                // Distances are taken from (0.5, 0.5), the centre of the 2 by 2 trunk, which makes
                // the disc symmetric around it.
                double r = Math.hypot(i - 0.5, j - 0.5);
                if (r > 4.0)
                    continue;
                // The floor is only placed where the cell is empty, so trunk cells at h 8 survive.
                if (f.get(i, 8, j).method_26215())
                    f.set(i, 8, j, class_2246.field_10148);
                // Rim cells are the outer band, 3.2 < r <= 4.0, one level above the floor.
                if (r > 3.2)
                    f.set(i, 9, j, class_2246.field_10299);
                // Blätterdach, nach oben enger
                for (int h = 11; h <= 14; h++) {
                    // The canopy limit shrinks by 0.6 per level: radius under 5.1 at h 11, 4.5 at
                    // h 12, 3.9 at h 13, 3.3 at h 14. The r > 4 skip above caps h 11 and 12 at
                    // 4.0.
                    double rr = Math.hypot(i - 0.5, j - 0.5) + (h - 12) * 0.6;
                    if (rr < 4.5 && f.get(i, h, j).method_26215())
                        f.set(i, h, j,
                                class_2246.field_10503.method_9564()
                                        .method_11657(class_2741.field_12514, true));
                }
            }
        // Leiter am Stamm, Durchgang im Rand
        for (int h = 0; h <= 8; h++)
            f.set(-1, h, 0, class_2246.field_9983.method_9564()
                    .method_11657(class_2741.field_12481, f.back()));
        // The column at i -1 includes h 8, so it replaces that platform cell and forms a hatch; h
        // 9 above it is kept empty.
        f.set(-1, 9, 0, class_2246.field_10124);
        f.set(2, 9, 2, class_2246.field_16541);
        f.set(2, 9, -1, class_2246.field_22422);
    }

    /**
     * Tierkoppel: runde Einfriedung mit Tor nach vorn, Futterstelle an der
     * Rückseite, Trog in der Mitte und einigen Tieren.
     */
    static void fold(Plan f, int r, class_1299<? extends class_1308> beast, int n) {
        // Einfriedung mit Tor nach vorn
        for (int i = -r - 1; i <= r + 1; i++)
            for (int j = -r - 1; j <= r + 1; j++) {
                // Ring cells lie within 0.55 of radius r. Example r 5: (5,0) and (4,3) have d 5
                // and are kept; (3,3) has d 4.24 and is dropped.
                double d = Math.hypot(i, j);
                if (Math.abs(d - r) > 0.55)
                    continue;
                // On the +i side the ring cells with |j| <= 1 get no fence; only j 0 gets a gate,
                // placed with loose and facing front.
                if (i > 0 && Math.abs(j) <= 1) // Tor
                {
                    if (j == 0) {
                        f.loose(i, 0, j, class_2246.field_10291.method_9564()
                                .method_11657(class_2741.field_12481, f.front));
                    }
                    continue;
                }
                Scenes.footing(f.level, f.at(i, -1, j), class_2246.field_10445.method_9564(), 3);
                // Each fence cell gets a footing and two courses; the block for each course is
                // picked at random from f.rnd.
                f.set(i, 0, j,
                        f.rnd.method_43048(3) == 0 ? class_2246.field_9989 : class_2246.field_10445);
                f.set(i, 1, j,
                        f.rnd.method_43048(4) == 0 ? class_2246.field_9990 : class_2246.field_10625);
            }
        // Futterstelle mit Vordach an der Rückseite
        for (int j = -2; j <= 2; j++) {
            // Feeder row at the back inside the ring, i = -r + 1, j -2..2. Stairs at h 2 over it
            // and at h 1 one cell further in make a sloping canopy.
            f.set(-r + 1, 0, j, class_2246.field_10359);
            f.set(-r + 1, 2, j, Plan.stair(class_2246.field_10569, f.back(), false));
            f.set(-r + 2, 1, j, Plan.stair(class_2246.field_10569, f.back(), false));
        }
        // j takes only -2 and 2: two supports at the canopy ends.
        for (int j = -2; j <= 2; j += 4)
            f.set(-r + 2, 0, j, class_2246.field_10020);
        f.set(0, 0, 0, class_2246.field_27097.method_9564()
                .method_11657(class_2741.field_12513, 3));
        // Animals are spawned around the plan origin f.o through Villages.animals.
        Villages.animals(f.level, f.rnd, f.o, 2, beast, n);
    }

    /**
     * Brunnen: rundes Becken mit Rand, Säule mit Schale in der Mitte und
     * Bänke mit Lampen auf allen vier Seiten.
     */
    static void fountain(Plan f, int r) {
        for (int i = -r - 1; i <= r + 1; i++)
            for (int j = -r - 1; j <= r + 1; j++) {
                // Cells out to d = r + 1.5 inside the square of half-width r + 1. At h -1, d > r +
                // 0.5 is paving, r - 0.5 < d <= r + 0.5 is the rim band, and the rest is the inner
                // fill. Example r 3: (3,0) and (2,2) (d 2.83) are rim, (2,1) (d 2.24) is inside.
                double d = Math.hypot(i, j);
                if (d > r + 1.5)
                    continue;
                f.set(i, -2, j, class_2246.field_10056);
                f.set(i, -1, j, d > r + 0.5 ? class_2246.field_10093
                        : d > r - 0.5 ? class_2246.field_10056 : class_2246.field_10382);
                for (int h = 0; h <= 3; h++)
                    f.set(i, h, j, class_2246.field_10124);
                // Only rim-band cells get a block at h 0, giving the basin its raised edge.
                if (d > r - 0.5 && d <= r + 0.5)
                    f.set(i, 0, j, class_2246.field_10252);
            }
        // Säule in der Mitte
        for (int h = 0; h <= 2; h++)
            f.set(0, h, 0, class_2246.field_10552);
        // Schale oben
        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++)
                if (i != 0 || j != 0)
                    f.set(i, 3, j, class_2246.field_10131);
        // The bowl centre at h 3 sits on the column (h 0..2) and carries integer property value 3.
        f.set(0, 3, 0, class_2246.field_27097.method_9564()
                .method_11657(class_2741.field_12513, 3));
        // Bänke an allen vier Seiten + Leuchten
        for (int k = 0; k < 4; k++) {
            // For each k, d's two offset components push the bench r + 3 cells out. The lamp swaps
            // the components to move two cells sideways of the bench. The bench is turned by
            // d.method_10153().
            class_2350 d = class_2350.method_10139(k);
            Outskirts.bench(f, d.method_10148() * (r + 3), d.method_10165() * (r + 3), d.method_10153());
            Outskirts.lamp(f, d.method_10148() * (r + 3) + d.method_10165() * 2,
                    d.method_10165() * (r + 3) + d.method_10148() * 2, class_2246.field_10020);
        }
    }

    /**
     * Gasthaus: Haus mit überdachtem Anbau an der Seite und einem Hof mit
     * Pultdach, Trog und Tieren.
     */
    static void inn(Plan b) {
        // The inn's main body comes from BarrowCity.house; everything below is added beside it at
        // i 7..8 and j 7..9.
        BarrowCity.house(b, 6, 5, 2);
        // überdachter Anbau
        for (int j = -5; j <= 5; j++) {
            b.set(7, -1, j, class_2246.field_9975);
            b.set(8, -1, j, class_2246.field_9975);
            b.set(8, 3, j, class_2246.field_10071);
            b.set(7, 3, j, class_2246.field_10071);
            // |j| % 5 == 0 holds for j -5, 0 and 5: three posts along the outer edge of the annex
            // at i 8.
            if (Math.abs(j) % 5 == 0)
                for (int h = 0; h <= 2; h++)
                    b.set(8, h, j, class_2246.field_10436);
        }
        // Sitze
        b.set(8, 0, -3, Plan.stair(class_2246.field_10569, b.back(), false));
        b.set(8, 0, 3, Plan.stair(class_2246.field_10569, b.back(), false));
        // hängende Laternen
        b.set(8, 2, -2, class_2246.field_16541.method_9564()
                .method_11657(class_2741.field_16561, true));
        b.set(8, 2, 2, class_2246.field_16541.method_9564()
                .method_11657(class_2741.field_16561, true));
        b.set(7, 0, -4, class_2246.field_16328);
        b.set(7, 0, 4, class_2246.field_16328);
        // Hof mit niedriger Mauer und Pultdach
        for (int i = -4; i <= 4; i++)
            for (int j = 7; j <= 9; j++) {
                b.set(i, -1, j, class_2246.field_10253);
                for (int h = 0; h <= 3; h++)
                    b.set(i, h, j, class_2246.field_10124);
                if (j == 9 || Math.abs(i) == 4)
                    for (int h = 0; h <= 1; h++)
                        b.set(i, h, j, h == 0 ? class_2246.field_10445 : class_2246.field_9975);
                // Roof height 3 - (j - 7) / 2 with integer division: 3 at j 7 and 8, 2 at j 9,
                // sloping toward the low back wall.
                b.set(i, 3 - (j - 7) / 2,
                        j, Plan.stair(class_2246.field_10569, b.left(), false));
                // Posts at the front corners (j 7, i ±4) are written last and replace the low wall
                // there.
                if (j == 7 && Math.abs(i) == 4)
                    for (int h = 0; h <= 2; h++)
                        b.set(i, h, j, class_2246.field_10020);
            }
        b.set(-2, 0, 8, class_2246.field_10359);
        b.set(1, 0, 8, class_2246.field_27097.method_9564()
                .method_11657(class_2741.field_12513, 3));
        // Animals are spawned around yard cell (0, 0, 8) through Villages.animals.
        Villages.animals(b.level, b.rnd, b.at(0, 0, 8), 1, class_1299.field_6139, 2);
    }

    /**
     * Felsnase: elliptische Felskuppe mit ausgehöhltem Unterstand an der
     * Vorderseite und einer Aussichtsplattform samt Leiter oben.
     */
    static void outcrop(Plan o) {
        // Kuppe: Ellipse, Höhe nach Abstand zur Mitte
        for (int i = -7; i <= 7; i++)
            for (int j = -6; j <= 6; j++) {
                // Ellipse with half-axes 7 (i) and 6 (j). Height is round(9 * sqrt(1 - r^2)): 9 at
                // the centre, 5 at r 0.8 (9 * 0.6 = 5.4).
                double r = Math.hypot(i / 7.0, j / 6.0);
                if (r > 1.0)
                    continue;
                int top = (int) Math.round(9 * Math.sqrt(1 - r * r));
                Scenes.footing(o.level, o.at(i, -1, j), class_2246.field_10340.method_9564(), 4);
                for (int h = 0; h <= top; h++) {
                    // Each cell draws k from 0..9. The top cell uses its own block for k < 5;
                    // otherwise k 0..1, 2 and 3 pick three other blocks and 4..9 the default.
                    int k = o.rnd.method_43048(10);
                    o.set(i, h, j, (h == top && k < 5 ? class_2246.field_28681
                            : k < 2 ? class_2246.field_10115
                                    : k < 3 ? class_2246.field_10445
                                            : k < 4 ? class_2246.field_9989 : class_2246.field_10340)
                            .method_9564());
                }
            }
        // ausgehöhlter Unterstand
        for (int i = 0; i <= 8; i++)
            for (int j = -3; j <= 3; j++)
                for (int h = 0; h <= 3; h++) {
                    // The upper corners of the cut (h 3, |j| 3) are kept, so the opening has
                    // chamfered edges. i runs to 8, past the ellipse's 7, so the shelter opens
                    // through the front.
                    if (h == 3 && Math.abs(j) == 3)
                        continue;
                    o.set(i, h, j, class_2246.field_10124);
                }
        for (int j = -3; j <= 3; j++)
            o.set(0, -1, j, class_2246.field_10253);
        // The container faces right and is filled from ResourceIds.CAMP_HUMAN.
        Scenes.container(o.level, o.rnd, o.at(1, 0, -3),
                class_2246.field_10034.method_9564()
                        .method_11657(class_2741.field_12481, o.right),
                ResourceIds.CAMP_HUMAN);
        o.set(1, 0, 3, class_2246.field_16328);
        o.set(2, 0, 3, class_2246.field_16328);
        o.set(1, 1, 3, class_2246.field_16328);

        o.set(1, 0, 0, class_2246.field_10536);
        o.set(1, 0, 1, class_2246.field_10536);
        o.set(2, 0, -2, class_2246.field_10105);
        o.set(3, 3, 0, class_2246.field_16541.method_9564()
                .method_11657(class_2741.field_16561, true));
        // Plattform auf der Kuppe
        int top = 9;
        for (int i = -2; i <= 2; i++)
            for (int j = -2; j <= 2; j++) {
                o.set(i - 2, top + 1, j, class_2246.field_9975); // Boden
                if (Math.abs(i) == 2 || Math.abs(j) == 2)
                    o.set(i - 2, top + 2, j, class_2246.field_10020); // Brüstung
            }

        // Leiter an der Rückseite, Steg zur Plattform
        for (int h = 0; h <= top + 1; h++)
            o.set(-8, h, 0, class_2246.field_9983.method_9564()
                    .method_11657(class_2741.field_12481, o.back()));
        o.set(-4, top + 2, 0, class_2246.field_10124);
        for (int i = -5; i >= -7; i--)
            o.set(i, top + 1, 0, class_2246.field_9975);
    }

    /**
     * Planwagen: Boden aus Stufen, Räder, Plane über Bögen, Rückwand je nach
     * Variante k, Laterne, Deichsel und Truhe innen.
     */
    static void caravan(Plan w, int k) {
        int L = 3;
        // The bed spans i -3..3 and j -1..1: cleared up to h 4, with half-height floor blocks at h
        // 0 carrying class_2771.field_12679.
        for (int i = -L; i <= L; i++)
            for (int j = -1; j <= 1; j++) {
                for (int y = 0; y <= 4; y++)
                    w.set(i, y, j, class_2246.field_10124);
                w.set(i, 0, j, class_2246.field_10071.method_9564()
                        .method_11657(class_2741.field_12485, class_2771.field_12679));
            }
        // Räder
        for (int i : new int[] { -L + 1, L - 1 })
            for (int s = -1; s <= 1; s += 2) {
                w.set(i, 0, s * 2, Plan.shutter(class_2246.field_10246, s > 0 ? w.right : w.left()));
            }
        // Plane; Rückwand je nach Variante
        class_2680 canvas = class_2246.field_10446.method_9564();
        // k parity picks the end-wall block. A negative odd k gives -1 here, so it takes the
        // second block like positive odd k.
        class_2680 end = (k % 2 == 0 ? class_2246.field_10514 : class_2246.field_10446)
                .method_9564();
        // Canvas spans i -2..3. On the sides at h 1..2 and on the ridge at h 4, even i gets hoop
        // blocks instead of canvas; -2 % 2 is 0, so hoops fall at i -2, 0 and 2.
        for (int i = -L + 1; i <= L; i++) {
            for (int s = -1; s <= 1; s += 2)
                for (int y = 1; y <= 2; y++)
                    w.set(i, y, s, i % 2 == 0 ? class_2246.field_10020.method_9564() : canvas);
            w.set(i, 3, 0, canvas);
            for (int s = -1; s <= 1; s += 2)
                w.set(i, 3, s, canvas);
            w.set(i, 4, 0, i % 2 == 0 ? class_2246.field_10071.method_9564() : canvas);
        }
        // Written after the canvas loop so the end block replaces the side cells at i -2; i -3
        // stays open as a rear step.
        for (int s = -1; s <= 1; s += 2)
            for (int y = 1; y <= 2; y++)
                w.set(-L + 1, y, s, end);
        // A hanging piece at the open back (h 2) with its support above at h 3.
        w.set(-L, 2, 0, class_2246.field_16541.method_9564()
                .method_11657(class_2741.field_16561, true));
        w.set(-L, 3, 0, class_2246.field_10020);
        // Kutschbock
        w.set(L, 1, 0, Plan.stair(class_2246.field_10569, w.back(), false));
        // The two pieces flanking the seat replace the canvas side cells at i 3, h 1; they carry
        // property value class_2760.field_12619.
        w.set(L, 1, -1, class_2246.field_10323.method_9564()
                .method_11657(class_2741.field_12518, class_2760.field_12619));
        w.set(L, 1, 1, class_2246.field_10323.method_9564()
                .method_11657(class_2741.field_12518, class_2760.field_12619));
        // Deichsel
        for (int i = L + 1; i <= L + 3; i++)
            for (int s = -1; s <= 1; s += 2)
                w.set(i, 0, s, class_2246.field_10020);
        w.set(-1, 1, 0, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        w.set(0, 1, 0, class_2246.field_10359);
        // Truhe innen
        Scenes.container(w.level, w.rnd, w.at(1, 1, 0), Plan.facing(class_2246.field_10034, w.right),
                ResourceIds.CARAVAN);
    }
}
