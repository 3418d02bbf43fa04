/*
 * Builds the sand maw grotto through a Plan that works in a local frame set by the chosen facing:
 * i runs along it, with negative values reaching back into the butte and positive ones out over
 * the approach, j runs sideways, and y is height from the origin. build picks the facing, then
 * runs butte, facade, hall, pit, descent and dunes in that fixed order. The butte first lays solid
 * rock and air, and each later stage carves into or overwrites what earlier ones left, so
 * reordering them changes which blocks survive where parts overlap. Stages that need randomness
 * all draw from the one Plan's rnd, and several share the banded rock() palette, so block choices
 * also depend on call order.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2429;
import net.minecraft.class_2537;
import net.minecraft.class_2538;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6544;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Sand Maw Grotto: a banded butte with a carved facade, a pillared hall with four side chambers,
 * a spiral descent behind a trapped corridor, and a sunken pit holding the sand maw's den.
 */
final class SandGrotto {
    private SandGrotto() {
    }

    /**
     * BUTTE_I is the i of the butte's front face: butte stops its column loop there and facade
     * starts from it as fi. BUTTE_H is the top height of the inner tier, before tier steps and
     * notches are subtracted.
     */
    static final int BUTTE_I = -6, BUTTE_H = 34;
    /**
     * PIT is the pit floor height, PR the horizontal dome radius, PH the dome height above the
     * floor, and PIT_CI the i of the pit centre, which sits on j = 0. With PIT_CI = -68 and PR =
     * 20, the dome edge on the entrance side is at i = -48, where the descent's exit tunnel
     * arrives.
     */
    static final int PIT = -26, PR = 20, PH = 16, PIT_CI = -68;

    /** Rock for a given height, in layers two blocks thick repeating every twelve. */
    private static class_2680 rock(class_5819 r, int y) {
        // Integer division truncates toward zero, so y = -1, 0 and 1 all give band 0, while
        // elsewhere each band covers two heights; floorMod keeps negative quotients in 0..5.
        // Example: y = 7 gives 7 / 2 = 3, band 3; y = -5 gives -2, and floorMod(-2, 6) = 4 shares
        // its state with band 1.
        int band = Math.floorMod(y / 2, 6);
        class_2680 state;
        switch (band) {
            case 0:
                state = class_2246.field_10344.method_9564();
                break;
            case 1:
            case 4:
                state = class_2246.field_9979.method_9564();
                break;
            case 2:
                // Only band 2 consumes a random value, so how many heights fall in this band
                // shifts every later draw on the same rnd.
                state = r.method_43048(3) == 0 ? class_2246.field_10184.method_9564()
                        : class_2246.field_10483.method_9564();
                break;
            case 3:
                state = class_2246.field_10415.method_9564();
                break;
            // Band 5 is the only case that reaches default.
            default:
                state = class_2246.field_10467.method_9564();
                break;
        }
        return state;
    }

    /**
     * Descent runs after pit, so its exit tunnel cuts through the pit's rock shell. Hall runs
     * after facade, so its front wall is laid over the doorway and then re-opened. Pit runs after
     * butte, so the dome and light shafts are hollowed out of the butte's rock.
     */
    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        // The facing from Grand.facing goes through inDesert, which may turn it toward
        // desert-tagged biomes; d then fixes the Plan's frame for every stage.
        class_2350 d = inDesert(level, c, Grand.facing(level, rnd, c, "sand_maw_grotto"));
        Plan p = new Plan(level, rnd, c, d);
        butte(p);
        facade(p);
        hall(p);
        pit(p);
        descent(p);
        dunes(p);

        // Hands Lights.check the structure name, six bounds, and then local (i, y, j) points with
        // string labels between them. The points follow the route from the hall down the spiral
        // stair to the pit floor; "pit" and "pitmid" share one point, and the last point has no
        // label after it.
        Lights.check(p, "sand_maw_grotto",
                -110, 30, -40, 40, -45, 45,
                new int[]{14, 1, 0}, "hall",
                new int[]{-12, 1, 0}, "chamber",
                new int[]{-16, 1, -14}, "stairtop",
                new int[]{-35, 1, 0}, "k3",
                new int[]{-45, -2, 3}, "k8",
                new int[]{-42, -7, -3}, "k13",
                new int[]{-44, -12, 3}, "k18",
                new int[]{-42, -17, -3}, "k23",
                new int[]{-43, -22, 3}, "k26",
                new int[]{-46, -25, -1}, "exit",
                new int[]{-50, -26, 0}, "pit",
                new int[]{-50, -26, 0}, "pitmid",
                new int[]{-62, -26, 0}, "tunnel",
                new int[]{-98, -26, 0});

        // The sand maw's den sits at the centre of the pit floor.
        Beasts.den(level, "sand_maw", p.at(PIT_CI, PIT, 0));
    }

    /**
     * Biome tag key with the id opus:has_sand_maw_grotto in registry field_41236; inDesert counts
     * the probe points whose biome carries it.
     */
    private static final class_6862<class_1959> DESERT =
            class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("opus", "has_sand_maw_grotto"));

    /**
     * Picks the facing whose probe points behind the entrance fall most often in the desert tag;
     * the wanted facing wins ties and is kept if sampling fails.
     */
    private static class_2350 inDesert(class_5281 level, class_2338 c, class_2350 wanted) {
        // Any RuntimeException while reaching the generator or sampling biomes falls through to
        // the catch below, which returns wanted unchanged rather than stopping the build.
        try {
            class_1966 src = level.method_8410().method_14178().method_12129().method_12098();
            class_6544.class_6552 sampler = level.method_8410().method_14178().method_41248().method_42371();
            class_2350 best = wanted;
            int most = -1;
            // Scores the four facings from method_10139, starting at wanted's own index (k = 0)
            // and stepping through the next indices modulo 4, so wanted is always scored first.
            for (int k = 0; k < 4; k++) {
                class_2350 d = class_2350.method_10139((wanted.method_10161() + k) % 4);
                int n = 0;
                // There are twelve probes per facing: four distances back along d (-10 to -100)
                // times three sideways offsets (-36, 0, 36) along d.method_10170(). n counts the
                // hits, from 0 to 12.
                for (int i : new int[]{-10, -40, -70, -100})
                    for (int j : new int[]{-36, 0, 36}) {
                        class_2338 q = c.method_10079(d, i).method_10079(d.method_10170(), j);
                        // x and z are shifted right by 2 to get the quarter-resolution biome
                        // coordinates that method_38109 takes. Every probe uses c's height, so
                        // only the horizontal position varies.
                        if (src.method_38109(q.method_10263() >> 2, c.method_10264() >> 2, q.method_10260() >> 2, sampler)
                                .method_40220(DESERT)) n++;
                    }
                // Because the test is strictly greater and most starts at -1, wanted is taken even
                // with zero hits and is replaced only by a strictly higher count. With counts 8,
                // 10, 10, 9 the second facing wins, and the tied third does not.
                if (n > most) {
                    most = n;
                    best = d;
                }
            }
            return best;
        } catch (RuntimeException e) {
            return wanted;
        }
    }

    // ===== The butte =========================================================================================

    private static void butte(Plan p) {
        // A wobbly oval of banded rock with stepped tiers and notches in its top, widening out
        // towards the entrance edge.
        for (int i = -102; i <= BUTTE_I; i++)
            for (int j = -40; j <= 40; j++) {
                // This is the angle around the oval's centre at i = -54, used both for the wobble
                // of the outline and for the notches in the top.
                double ang = Math.atan2(j, i - -54);
                // The two sine terms move the outline by at most 0.19 either way, giving five
                // broad lobes and eleven smaller ones.
                double wob = 1 + 0.12 * Math.sin(ang * 5 + 1.3) + 0.07 * Math.sin(ang * 11);
                double u = (i - -54) / 48.0, v = j / 38.0;
                // e is the distance from the centre in units of the radii (48 along i, 38 along
                // j), divided by the wobble; e <= 1 is inside the outline. At i = -6, j = 0 it is
                // 1 / wob, which would drop the column wherever wob < 1, but columns at i >= -9
                // skip this test and use the width check below.
                double e = Math.sqrt(u * u + v * v) / wob;
                // Rows behind i = -9 are kept only inside the oval; the four rows from i = -9 to
                // -6 ignore it.
                if (e > 1 && i < -9) continue;
                // In the front rows the width tapers toward the face: |j| may reach 24 at i = -6,
                // 26 at -7, 28 at -8 and 30 at -9.
                if (i >= -9 && Math.abs(j) > 24 + (-6 - i) * 2) continue;
                // There are three tiers by normalized distance: e < 0.75 reaches BUTTE_H = 34, the
                // middle ring 29, and the outer ring 24.
                int step = e < 0.75 ? 0 : e < 0.88 ? 5 : 10;
                // Where |sin(9 ang)| exceeds 0.93 the top drops a further 6. Over one turn that
                // happens at eighteen narrow spots, so a notched middle-ring column tops out at
                // 23.
                int top = BUTTE_H - step - (Math.abs(Math.sin(ang * 9)) > 0.93 ? 6 : 0);
                // Each column is filled solid from y = -40 to its top and cleared up to y = 40, so
                // later stages carve from a known state whatever the terrain held.
                for (int y = -40; y <= top; y++)
                    p.set(i, y, j, rock(p.rnd, y));
                for (int y = top + 1; y <= 40; y++)
                    p.set(i, y, j, class_2246.field_10124);
                // When method_43048(5) returns 0 the top block becomes field_10102; when
                // method_43048(40) returns 0, field_10428 is added above the top.
                if (p.rnd.method_43048(5) == 0) p.set(i, top, j, class_2246.field_10102);
                if (p.rnd.method_43048(40) == 0) p.set(i, top + 1, j, class_2246.field_10428);
            }
        // Sand banked against the front wall, left open in the middle of the first row.
        for (int j = -30; j <= 30; j++)
            for (int k = 0; k < 3; k++) {
                // Three rows step down outward from the face: i = -5 is filled to y 2, i = -4 to y
                // 1, and i = -3 at y 0 only, across |j| <= 30. The i = -5 row is left out for |j|
                // <= 18.
                if (Math.abs(j) <= 18 && k == 0) continue;
                for (int y = 0; y <= 2 - k; y++) p.set(-5 + k, y, j, class_2246.field_10102);
            }
        // The approach: a level sand apron filled underneath and cleared above.
        for (int j = -12; j <= 12; j++)
            for (int k = 0; k <= 8; k++) {
                // The apron covers i = -5 to 3 and |j| <= 12. Because it runs after the banked
                // sand, its clearing of y 1 to 3 cuts a path through the banks within that width.
                int i = -5 + k;
                p.set(i, 0, j, class_2246.field_10102);
                // Fills downward with field_9979 until it meets a block that Settle.solid accepts,
                // at most twelve levels, so the apron never hangs over a gap shallower than that.
                for (int y = -1; y >= -12 && !Settle.solid(p.get(i, y, j)); y--)
                    p.set(i, y, j, class_2246.field_9979);
                for (int y = 1; y <= 3; y++) if (!p.get(i, y, j).method_26215()) p.set(i, y, j, class_2246.field_10124);
            }
    }

    // ===== The facade ========================================================================================

    private static void facade(Plan p) {
        // fi is the face plane (BUTTE_I = -6). Features sit at fi minus a depth: fi - 2 is the
        // back wall and fi - 4 the back of the side recesses.
        int fi = BUTTE_I;
        // Clear the face two blocks deep and back it with a flat wall.
        for (int j = -11; j <= 11; j++)
            for (int y = 0; y <= 28; y++)
                for (int di = 0; di <= 1; di++) p.set(fi - di, y, j, class_2246.field_10124);
        // The back wall at fi - 2 spans |j| <= 11 up to y 28; the doorway loop further down cuts
        // through it.
        for (int j = -11; j <= 11; j++)
            for (int y = 0; y <= 28; y++)
                p.set(fi - 2, y, j, class_2246.field_10483);
        // The threshold and the columns standing on it.
        for (int j = -10; j <= 10; j++) {
            p.set(fi, 0, j, class_2246.field_10518);
            p.set(fi - 1, 0, j, class_2246.field_10518);
        }
        // Columns stand at j = ±3, ±6 and ±9, with j = 0 skipped to keep the doorway axis free.
        // Each uses one block at y 1 and y 11 and another for the shaft between.
        for (int j = -9; j <= 9; j += 3) {
            if (Math.abs(j) == 0) continue;
            for (int y = 1; y <= 11; y++)
                p.set(fi, y, j, y == 1 ? class_2246.field_10117.method_9564()
                        : y == 11 ? class_2246.field_10117.method_9564() : class_2246.field_10413.method_9564());
        }
        for (int j = -10; j <= 10; j++) {
            p.set(fi, 12, j, class_2246.field_10518);
            // Even |j| gives field_10117 and odd |j| field_10518, alternating every block along
            // the frieze at y 13.
            p.set(fi, 13, j, Math.abs(j) % 2 == 0 ? class_2246.field_10117 : class_2246.field_10518);
            // A row of field_10624 projects one block out at fi + 1 along y 13, with field_12485
            // set to field_12679.
            p.set(fi + 1, 13, j, class_2246.field_10624.method_9564()
                    .method_11657(class_2741.field_12485, class_2771.field_12679));
        }
        // A stepped pediment, its top edge turned outward on each side.
        for (int j = -6; j <= 6; j++) {
            // Height falls one per block from the centre and only half of it is built. j = 0 gives
            // h = 6, stacking y 14 to 17; |j| = 3 gives h = 3, stacking y 14 to 15; |j| = 6 gives
            // y 14 only. Each stack's top turns to p.left() on the positive side and to p.right on
            // the negative side.
            int h = 6 - Math.abs(j);
            for (int y = 14; y <= 14 + h / 2; y++)
                p.set(fi, y, j, y == 14 + h / 2
                        ? class_2246.field_10420.method_9564()
                        .method_11657(class_2741.field_12481, j > 0 ? p.left() : p.right)
                        : class_2246.field_10483.method_9564());
        }
        // Runs once for k = -1 and once for k = 1, mirroring the upper pilasters at j = ±3 and ±9
        // (y 18 to 25) and the sloping roof line.
        for (int k = -1; k <= 1; k += 2) {
            for (int y = 18; y <= 25; y++) p.set(fi, y, k * 3, class_2246.field_10413);
            for (int y = 18; y <= 25; y++) p.set(fi, y, k * 9, class_2246.field_10413);
            // The roof line over j = 7 to 10 rises in half steps because (10 - j) / 2 truncates: j
            // = 10 and 9 sit at y 26, and j = 8 and 7 at y 25.
            for (int j = 7; j <= 10; j++)
                p.set(fi, 26 - (10 - j) / 2, k * j, class_2246.field_10420.method_9564()
                        .method_11657(class_2741.field_12481, k > 0 ? p.left() : p.right));
        }
        for (int j = -3; j <= 3; j++) {
            // Rows at y 17 and y 26 over |j| <= 3 frame the upper panel. The y 17 row replaces the
            // pediment tip left at j = 0.
            p.set(fi, 17, j, class_2246.field_10518);
            p.set(fi, 26, j, class_2246.field_10518);
        }
        // The crown above the upper panel.
        for (int j = -2; j <= 2; j++) p.set(fi, 27, j, class_2246.field_10624);
        p.set(fi, 28, 0, class_2246.field_10117);
        p.set(fi, 29, 0, class_2246.field_42752);
        // Fills the column one block behind the face at j = 0, y 18 to 25. The face itself stays
        // open there, so this closes the gap between the face and the back wall on the centre
        // line.
        for (int y = 18; y <= 25; y++) p.set(fi - 1, y, 0, class_2246.field_10483);
        // The main doorway into the hall.
        for (int j = -1; j <= 1; j++)
            for (int y = 1; y <= 7; y++) for (int di = 2; di <= 4; di++)
                p.set(fi - di, y, j, class_2246.field_10124);
        // The doorway is three wide and seven high, cut from fi - 2 to fi - 4 through the back
        // wall into the rock. This row at y 8 is one block wider than the opening on each side.
        for (int j = -2; j <= 2; j++)
            p.set(fi - 2, 8, j, class_2246.field_10292);
        // Two side recesses, each with a blind door, a ledge and a banner.
        for (int s = -1; s <= 1; s += 2) {
            // Recess centres at j = ±17 lie beyond the face clearing (|j| <= 11), so each recess
            // is cut fresh into butte rock: nine wide, four deep (fi to fi - 3), with its own wall
            // at fi - 4.
            int gj = s * 17;
            for (int dj = -4; dj <= 4; dj++)
                for (int y = 0; y <= 13; y++)
                    for (int di = 0; di <= 3; di++) p.set(fi - di, y, gj + dj, class_2246.field_10124);
            for (int dj = -4; dj <= 4; dj++)
                for (int y = 0; y <= 13; y++) p.set(fi - 4, y, gj + dj, class_2246.field_10483);
            for (int dj = -3; dj <= 3; dj++)
                for (int di = 0; di <= 3; di++) p.set(fi - di, 0, gj + dj, class_2246.field_10361);
            // The blind door panel at fi - 3 is five wide and nine high, edged with field_10361 at
            // |dj| = 2. The next loop sets a three-wide, seven-high layer in front of it at fi -
            // 2.
            for (int y = 1; y <= 9; y++)
                for (int dj = -2; dj <= 2; dj++)
                    p.set(fi - 3, y, gj + dj, Math.abs(dj) == 2 ? class_2246.field_10361.method_9564()
                            : class_2246.field_10467.method_9564());
            for (int y = 1; y <= 7; y++)
                for (int dj = -1; dj <= 1; dj++)
                    p.set(fi - 2, y, gj + dj, class_2246.field_10467);
            // The jambs at dj = ±1 are three blocks on the face plane, then at y 4 one block on
            // the face and one just behind it.
            for (int dj : new int[]{-1, 1}) {
                for (int y = 1; y <= 3; y++) p.set(fi, y, gj + dj, class_2246.field_9979);
                p.set(fi - 1, 4, gj + dj, class_2246.field_9979);
                p.set(fi, 4, gj + dj, class_2246.field_10007);
            }
            // y 8 and 9 continue the inner layer and y 10 caps it with field_10292. y 11 to 13
            // then rise as a single centre column, with field_10624 on each side at y 11.
            for (int y = 8; y <= 10; y++)
                for (int dj = -1; dj <= 1; dj++)
                    p.set(fi - 2, y, gj + dj, y == 10 ? class_2246.field_10292.method_9564()
                            : class_2246.field_10467.method_9564());
            p.set(fi - 1, 8, gj, class_2246.field_10630);
            p.set(fi - 1, 9, gj, class_2246.field_10292);
            for (int y = 11; y <= 13; y++) p.set(fi - 2, y, gj, class_2246.field_10518);
            p.set(fi - 2, 11, gj - 1, class_2246.field_10624);
            p.set(fi - 2, 11, gj + 1, class_2246.field_10624);
        }
    }

    // ===== The hall ==========================================================================================

    static final int HI0 = -10, HI1 = -32, HW = 9, HH = 10;
    /**
     * SI is the i of the spiral shaft's centre on j = 0, and SR the outer radius of the stair
     * ring. The open ring reaches r <= SR + 0.5, and the rock lining extends one block beyond it.
     */
    static final int SI = -43, SR = 5;

    /**
     * The hall spans i from HI0 = -10 back to HI1 = -32 and j within ±HW = ±9, with the ceiling at
     * HH = 10. Its walls stand one block beyond each bound.
     */
    private static void hall(Plan p) {
        // The nave: a patterned floor with a central aisle, open to a ceiling HH high.
        for (int i = HI1; i <= HI0; i++)
            for (int j = -HW; j <= HW; j++) {
                boolean aisle = Math.abs(j) <= 2, border = Math.abs(j) == 3;
                // i % 2 and (i + j) % 2 give -1 or 0 for negative values, so comparing to 0 still
                // picks the even ones: aisle rows alternate along i, and the side floor forms a
                // checkerboard.
                p.set(i, 0, j, aisle ? (i % 2 == 0 ? class_2246.field_10518 : class_2246.field_10483)
                        .method_9564() : border ? class_2246.field_10328.method_9564()
                        : (i + j) % 2 == 0 ? class_2246.field_10467.method_9564()
                        : class_2246.field_10361.method_9564());
                for (int y = 1; y < HH; y++) p.set(i, y, j, class_2246.field_10124);
                // Where method_43048(14) returns 0 the ceiling block is field_10096 instead of
                // field_10409.
                p.set(i, HH, j, p.rnd.method_43048(14) == 0 ? class_2246.field_10096.method_9564()
                        : class_2246.field_10409.method_9564());
            }
        // Side walls at j = ±10 run from HI1 - 1 to HI0 + 1 so they meet the end walls. Their
        // pattern index is i, so the band pattern runs along the hall.
        for (int i = HI1 - 1; i <= HI0 + 1; i++)
            for (int s = -1; s <= 1; s += 2)
                wallPaint(p, i, s * (HW + 1), i);
        for (int j = -HW; j <= HW; j++) {
            // The front wall at HI0 + 1 = -9 is laid over the facade doorway; the passage loop
            // just after re-opens it from y 1 to 5. The back wall at HI1 - 1 is where the arch is
            // cut later in this method.
            wallPaint(p, HI0 + 1, j, j);
            wallPaint(p, HI1 - 1, j, j);
        }
        // The passage from the facade doorway into the hall.
        for (int i = -7; i >= -10; i--)
            for (int j = -1; j <= 1; j++)
                for (int y = 1; y <= 5; y++) p.set(i, y, j, class_2246.field_10124);
        // Two rows of four cross-shaped pillars, each with a brazier beside it.
        for (int k = 0; k < 4; k++) {
            // Pillar centres are ci = -14, -19, -24, -29 and cj = ±6.
            for (int s = -1; s <= 1; s += 2) {
                int ci = -14 - k * 5;
                int cj = s * 6;
                for (int di = -1; di <= 1; di++)
                    for (int dj = -1; dj <= 1; dj++)
                        for (int y = 1; y < HH; y++) {
                            // The 3x3 footprint is full at y 1 and from y 7 to 9, and a
                            // plus-shaped cross from y 2 to 6. The height picks the block, so y 4
                            // and 5 form a band on the cross.
                            if (di == 0 || dj == 0 || y <= 1 || y >= 7) p.set(ci + di, y, cj + dj,
                                    y == 1 ? class_2246.field_10292.method_9564()
                                            : y == 4 || y == 5 ? (di != 0 && dj != 0
                                            ? class_2246.field_10467 : class_2246.field_10184).method_9564()
                                            : y == 7 ? class_2246.field_10235.method_9564()
                                            : y == 8 ? class_2246.field_10014.method_9564()
                                            : y == 9 ? class_2246.field_10361.method_9564()
                                            : class_2246.field_10467.method_9564());
                        }
                // Four blocks two out from the centre at y 9 widen the top into a cross.
                p.set(ci + 2, 9, cj, class_2246.field_10361);
                p.set(ci - 2, 9, cj, class_2246.field_10361);
                p.set(ci, 9, cj + 2, class_2246.field_10361);
                p.set(ci, 9, cj - 2, class_2246.field_10361);
                // The brazier sits two blocks back from the pillar at j = ±3, between the pillar
                // row and the aisle border.
                Lights.brazier(p, ci - 2, 1, s * 3, class_2246.field_10361.method_9564());
            }
        }
        // Chambers k = 0..3 get centres i = -16, -16, -26, -26 (k / 2 picks the pair) and
        // alternate sides -1, 1, -1, 1. So k 0 and 2 open off the negative-j wall, and k 1 and 3
        // off the positive one.
        for (int k = 0; k < 4; k++)
            chamber(p, HI0 - 6 - (k / 2) * 10, k % 2 == 0 ? -1 : 1, k);
        // A spike trap across the aisle before the back wall.
        for (int j = -1; j <= 1; j++) {
            // The trap row is at i = -30, two rows inside the back wall.
            p.set(HI1 + 2, 0, j, class_2246.field_10361);
            p.set(HI1 + 2, 1, j, OpusBlocks.SPIKE_TRAP.get());
        }
        // The round arch in the back wall leading on to the descent, with crystals hanging in it.
        int wi = HI1 - 1;
        // Rings are measured around j = 0, y = 3.5: r < 3.2 is the opening, then three bands out
        // to 6.8; cells beyond keep the wall. Example: j = 0, y = 0 gives r = 3.5, the first band,
        // and j = 0, y = 9 gives 5.5, the second band.
        for (int j = -8; j <= 8; j++)
            for (int y = 0; y <= 9; y++) {
                double r = Math.hypot(j, y - 3.5);
                class_2680 b = r < 3.2 ? class_2246.field_10124.method_9564()
                        : r < 4.4 ? class_2246.field_10328.method_9564()
                        : r < 5.6 ? class_2246.field_10184.method_9564()
                        : r < 6.8 ? class_2246.field_10518.method_9564() : null;
                if (b == null) continue;
                if (r < 3.2) {
                    // The opening is cleared five deep, i = -33 to -37, and only from y 1 up, so
                    // the floor stays. This joins the descent corridor, which starts at i = -33.
                    if (y >= 1) for (int d = 0; d <= 4; d++) p.set(wi - d, y, j, class_2246.field_10124);
                } else {
                    p.set(wi, y, j, b);
                    // Only the first band also gets field_10415 one block forward at wi + 1,
                    // inside the hall.
                    if (r < 4.4 && y >= 1) p.set(wi + 1, y, j, class_2246.field_10415);
                }
            }
        // Fourteen candidates lie on a circle of radius 2.6 in the opening; each is placed only on
        // air under a block that passes method_51366. Example: k = 0 gives j = 3, y = round(3.5) =
        // 4, r = 3.04 (air). The cell above has r = 3.35, a band block, so a crystal facing
        // field_11033 is placed.
        for (int k = 0; k < 14; k++) {
            double a = k * Math.PI * 2 / 14;
            int j = (int) Math.round(Math.cos(a) * 2.6);
            int y = (int) Math.round(3.5 + Math.sin(a) * 2.6);
            if (y > 2 && p.get(wi, y, j).method_26215() && p.get(wi, y + 1, j).method_51366())
                p.set(wi, y, j, class_2246.field_28048.method_9564()
                        .method_11657(class_2741.field_28062, class_2350.field_11033));
        }
        // Sconces go at i = -11, -16, -21, -26 and -31, one block inside each side wall, skipped
        // where that cell is no longer air.
        for (int i = -11; i >= HI1 + 1; i -= 5)
            for (int s = -1; s <= 1; s += 2) {
                if (p.get(i, 6, s * 9).method_26215()) Lights.sconce(p, i, 6, s * 9);
            }
        // These sit on the hall side of the arch at wi + 1 = -32, one pair on each flank.
        p.set(wi + 1, 7, -5, class_2246.field_10117);
        p.set(wi + 1, 7, 5, class_2246.field_10117);
        Lights.sconce(p, wi + 1, 4, -6);
        Lights.sconce(p, wi + 1, 4, 6);
    }

    /** One wall column: a plinth, a patterned band at heights 3-4, a trim line and a cap line. */
    private static void wallPaint(Plan p, int i, int j, int k) {
        // Covers heights 0 to HH; y 2, 6, 7, 9 and 10 fall through to the default block.
        for (int y = 0; y <= HH; y++) {
            class_2680 b;
            if (y <= 1) b = class_2246.field_10361.method_9564();
            else if (y == 3 || y == 4) {
                // The pattern repeats every six along k: m = 0 and m = 3 put one marker block in
                // both rows, and any other m puts one block at y 3 and another at y 4. Example: k
                // = -7 gives m = 5, an ordinary column.
                int m = Math.floorMod(k, 6);
                b = (m == 0 ? class_2246.field_10280 : m == 3 ? class_2246.field_10345
                        : y == 3 ? class_2246.field_10143 : class_2246.field_10184).method_9564();
            } else if (y == 5) b = class_2246.field_10328.method_9564();
            else if (y == 8) b = class_2246.field_10292.method_9564();
            else b = class_2246.field_10467.method_9564();
            p.set(i, y, j, b);
        }
    }

    /**
     * ci is the room's i centre, side the wall it opens from (-1 or 1), and k its index. j0 = side
     * * 10 is the hall wall, and cj = side * 14 the room centre.
     */
    private static void chamber(Plan p, int ci, int side, int k) {
        int j0 = side * 10, cj = side * 14;
        // A small room cut into the rock beside the hall.
        for (int i = ci - 3; i <= ci + 3; i++)
            for (int j = cj - 3; j <= cj + 3; j++) {
                // The 7x7 area (j 11 to 17 on the positive side) is refilled with banded rock up
                // to y 6 before the 5x5 room is hollowed. This gives the room a full shell
                // whatever the butte left there.
                for (int y = 0; y <= 6; y++) p.set(i, y, j, rock(p.rnd, y));
                if (Math.abs(i - ci) <= 2 && Math.abs(j - cj) <= 2) {
                    p.set(i, 0, j, class_2246.field_10467);
                    for (int y = 1; y <= 4; y++) p.set(i, y, j, class_2246.field_10124);
                    p.set(i, 5, j, class_2246.field_10409);
                }
            }
        // The passage from the hall wall into the room.
        for (int j = Math.min(j0, cj - side * 2); j <= Math.max(j0, cj - side * 2); j++)
            for (int i = ci - 1; i <= ci + 1; i++) {
                // The passage runs from j0 to cj - 2 * side (j 10 to 12 for side 1), three wide
                // and three high. It replaces the hall's wall column at j0, since chambers are
                // built after the walls.
                for (int y = 1; y <= 3; y++) p.set(i, y, j, class_2246.field_10124);
                p.set(i, 0, j, class_2246.field_10467);
            }
        // Lintel over the passage, a patterned back wall and a slab bench in front of it.
        for (int i = ci - 2; i <= ci + 2; i++) p.set(i, 4, j0, class_2246.field_10292);
        // The back wall at cj + 3 * side alternates two blocks by (i + y) parity, at heights 2 and
        // 3.
        for (int i = ci - 2; i <= ci + 2; i++)
            for (int y = 2; y <= 3; y++)
                p.set(i, y, cj + side * 3, (i + y) % 2 == 0 ? class_2246.field_10345 : class_2246.field_10280);
        // The bench row lies at cj + 2 * side, y 1, with field_12485 set to field_12679. The body
        // is placed one block above it, at y 2.
        for (int i = ci - 2; i <= ci + 2; i++)
            p.set(i, 1, cj + side * 2, class_2246.field_10007.method_9564()
                    .method_11657(class_2741.field_12485, class_2771.field_12679));
        p.set(ci - 2, 2, cj + side * 2, class_2246.field_10292);
        // A mummified merchant on the bench, with candles and sconces around.
        Scenes.body(p.level, p.rnd, p.at(ci, 2, cj + side * 2), p.front,
                CorpseStage.BONES, CauseOfDeath.MUMMIFIED,
                Mount.FLOOR, ResourceIds.id("merchant"),
                null, "sand_maw", 0.5f);
        p.set(ci + 2, 1, cj - side, class_2246.field_42752);
        p.set(ci + 2, 1, cj, class_2246.field_42752);
        p.set(ci - 2, 1, cj - side, class_2246.field_42752);
        Lights.sconce(p, ci + 2, 3, cj + side * 2);
        Lights.sconce(p, ci - 2, 3, cj - side);
        // Only k = 3, the room at i = -26 on the positive side, gets a container, at (ci + 1, 1,
        // cj + side) facing p.left().
        if (k == 3) {
            Scenes.container(p.level, p.rnd, p.at(ci + 1, 1, cj + side),
                    class_2246.field_10034.method_9564().method_11657(class_2741.field_12481,
                            side > 0 ? p.left() : p.right), ResourceIds.TREASURE);
        }
        // The first chamber's doorway is trapped.
        if (k == 0) {
            // In the k = 0 room, the doorway row on the hall wall line j0 gets a fresh floor block
            // with a trap above it, after the passage has been cleared.
            for (int i = ci - 1; i <= ci + 1; i++) {
                p.set(i, 0, j0, class_2246.field_10467);
                p.set(i, 1, j0, OpusBlocks.SPIKE_TRAP.get());
            }
        }
    }

    // ===== The descent =======================================================================================

    private static void descent(Plan p) {
        // k runs from 0 to depth inclusive, so 27 wedges are built from y 0 down to y = -26. That
        // equals PIT, so the last wedge lands at the pit floor level.
        int depth = 26; // number of steps in the spiral stair
        // The shaft: an open ring around a solid core, lined with rock.
        for (int i = -49; i <= -37; i++)
            for (int j = -6; j <= 6; j++) {
                // The box i -49..-37, j -6..6 is SI ± 6. Cells within SR + 0.5 = 5.5 are opened
                // except the core (r < 1.6, the 3x3 round the centre), and the ring out to 6.5 is
                // relined with rock from y PIT - 1 to 5.
                double r = Math.hypot(i - SI, j);
                for (int y = PIT - 1; y <= 5; y++) {
                    if (r <= SR + 0.5) p.set(i, y, j, r < 1.6 ? class_2246.field_10361.method_9564()
                            : class_2246.field_10124.method_9564());
                    else if (r <= SR + 1.5) p.set(i, y, j, rock(p.rnd, y));
                }
            }
        // The corridor from the hall arch to the shaft, with flame grates, a spike trap and a dart trap.
        for (int i = -33; i >= -39; i--)
            for (int j = -1; j <= 1; j++) {
                // The corridor is cut after the shaft pass, so at i = -37, where the lining
                // crosses the axis (r = 6), it breaks through into the shaft.
                for (int y = 1; y <= 4; y++) p.set(i, y, j, class_2246.field_10124);
                p.set(i, 0, j, class_2246.field_10518);
            }
        for (int i = -34; i >= -39; i--)
            for (int s = -1; s <= 1; s += 2) {
                p.set(i, 0, s * 2, class_2246.field_10361);
                for (int y = 1; y <= 4; y++) p.set(i, y, s * 2, y == 3 ? class_2246.field_10292.method_9564()
                        : class_2246.field_10467.method_9564());
                p.set(i, 5, s * 2, class_2246.field_10361);
            }
        for (int i = -34; i >= -39; i--)
            for (int j = -1; j <= 1; j++) p.set(i, 5, j, class_2246.field_10361);
        // Going in from the arch: flame grates at i = -34 and -35, the tripwire at -37 (dartTrap),
        // and spikes on a fresh floor block at -38.
        for (int j = -1; j <= 1; j++) {
            p.set(-34, 1, j, OpusBlocks.FLAME_GRATE.get());
            p.set(-35, 1, j, OpusBlocks.FLAME_GRATE.get());
            p.set(-38, 0, j, class_2246.field_10361);
            p.set(-38, 1, j, OpusBlocks.SPIKE_TRAP.get());
        }
        dartTrap(p, -37);
        // The stair: one wedge per step winding down around the core, with a sconce every fourth step.
        double turn = 2 * Math.PI * 2.5 / depth; // 2.5 turns
        // Step k covers angles from a0 = k * turn to a0 + turn + 0.05, with turn about 0.604
        // radians, across radii 1.6 to 5.5. Each step puts field_9979 one block under itself.
        for (int k = 0; k <= depth; k++) {
            double a0 = k * turn;
            int y = -k;
            for (int i = SI - 5; i <= SI + 5; i++)
                for (int j = -SR; j <= SR; j++) {
                    double r = Math.hypot(i - SI, j);
                    if (r < 1.6 || r > SR + 0.5) continue;
                    double a = Math.atan2(j, i - SI);
                    // Angle past the step's start, wrapped into [0, 2 pi) in thousandths.
                    double t = Math.floorMod((long) Math.floor((a - a0) * 1000), Math.round(2000 * Math.PI)) / 1000.0;
                    if (t <= turn + 0.05) {
                        // Steps alternate between two blocks by the parity of k.
                        p.set(i, y, j, k % 2 == 0 ? class_2246.field_10361 : class_2246.field_10467);
                        p.set(i, y - 1, j, class_2246.field_9979);
                    }
                }
            // k = 2, 6, ..., 26 gets a sconce, seven in all, two above the step at radius 2 and
            // the middle of its arc.
            if (k % 4 == 2) {
                double a = a0 + turn / 2;
                Lights.sconce(p, SI + (int) Math.round(Math.cos(a) * 2), y + 2,
                        (int) Math.round(Math.sin(a) * 2));
            }
        }
        // The floor at the bottom of the shaft.
        for (int i = SI - 5; i <= SI + 5; i++)
            for (int j = -SR; j <= SR; j++) {
                double r = Math.hypot(i - SI, j);
                // This floor at PIT - 1 replaces the support under the lowest wedge. Core cells
                // get field_10292, and the rest field_10361.
                if (r <= SR + 0.5)
                    p.set(i, PIT - 1, j, r < 1.6 ? class_2246.field_10292 : class_2246.field_10361);
            }
        // The shaft lining: a patterned band every six blocks and small candle niches in between.
        for (int y = PIT + 2; y <= 3; y++) {
            // Bands fall at y = -24, -18, -12, -6 and 0; niche rows at y = -21, -15, -9, -3 and 3.
            boolean band = Math.floorMod(y, 6) == 0;
            for (int i = -49; i <= -37; i++)
                for (int j = -6; j <= 6; j++) {
                    double r = Math.hypot(i - SI, j);
                    if (r <= SR + 0.5 || r > SR + 1.5) continue;
                    if (band) p.set(i, y, j, Math.floorMod(i + j, 2) == 0 ? class_2246.field_10280
                            : class_2246.field_10235);
                    else if (Math.floorMod(y, 6) == 3 && Math.floorMod(i * 3 + j * 5, 7) == 0
                            && p.get(i, y, j).method_51367()) {
                        // (ni, nj) is the outward step along whichever axis has the larger offset
                        // from the centre. Example: i = -49, j = 0 lies in the lining (r = 6), and
                        // 3i + 5j = -147 is a multiple of 7, so it qualifies. That gives ni = -1,
                        // nj = 0, and the backing block goes at i = -50.
                        int ni = (int) Math.signum(i - SI), nj = (int) Math.signum(j);
                        if (Math.abs(i - SI) >= Math.abs(j)) nj = 0;
                        else ni = 0;
                        // Each niche places field_42752 in the lining cell, field_10361 below it,
                        // field_10467 outward behind it, and a field_18890 state above it.
                        p.set(i, y, j, class_2246.field_42752);
                        p.set(i, y - 1, j, class_2246.field_10361);
                        p.set(i + ni, y, j + nj, class_2246.field_10467);
                        p.set(i, y + 1, j, class_2246.field_18890.method_9564()
                                .method_11657(class_2741.field_12485, class_2771.field_12679));
                    }
                }
        }
        // Rings in the core every four blocks.
        for (int y = PIT; y <= 5; y += 4)
            for (int i = SI - 1; i <= SI + 1; i++)
                for (int j = -1; j <= 1; j++)
                    if (Math.hypot(i - SI, j) < 1.6) p.set(i, y, j, class_2246.field_10292);
        // The exit from the shaft bottom towards the pit.
        for (int i = -48; i >= -51; i--)
            for (int j = -2; j <= 2; j++) {
                // The exit covers i -48 to -51, |j| <= 2, five high from PIT. It is cut after
                // pit() built its shell, so it opens the shaft lining on the -i side straight onto
                // the paving at the pit edge.
                for (int y = PIT; y <= PIT + 4; y++) p.set(i, y, j, class_2246.field_10124);
                p.set(i, PIT - 1, j, class_2246.field_10361);
            }
    }

    private static void dartTrap(Plan p, int i) {
        // A tripwire across the corridor with two dispensers on each side.
        var hook = class_2246.field_10348.method_9564().method_11657(class_2537.field_11669, true);
        // Hooks at j = -1 and 1 face p.right and p.left() respectively, both with field_11669
        // true. The wire between them has field_11683 true and its connections set toward both
        // facings.
        p.set(i, 1, -1, hook.method_11657(class_2537.field_11666, p.right));
        p.set(i, 1, 1, hook.method_11657(class_2537.field_11666, p.left()));
        p.set(i, 1, 0, class_2246.field_10589.method_9564()
                .method_11657(class_2538.field_11683, true)
                .method_11657(class_2429.field_11329.get(p.right), true)
                .method_11657(class_2429.field_11329.get(p.left()), true));
        // On each side a field_10292 block sits in the wall at the wire's row, with containers at
        // i - 1 and i + 1 (-38 and -36). The negative side faces p.right and the positive side
        // p.left(), the same split as the hooks, and all draw from chests/dart_trap.
        for (int s = -1; s <= 1; s += 2) {
            p.set(i, 1, s * 2, class_2246.field_10292);
            for (int di = -1; di <= 1; di += 2) {
                var at = p.at(i + di, 1, s * 2);
                Scenes.container(p.level, p.rnd, at,
                        class_2246.field_10200.method_9564().method_11657(class_2315.field_10918,
                                s < 0 ? p.right : p.left()), ResourceIds.id("chests/dart_trap"));
            }
        }
    }

    // ===== The pit ===========================================================================================

    private static void pit(Plan p) {
        // j gets no offset, so the pit is centred on j = 0.
        int ci = PIT_CI, y0 = PIT;
        // The dome: air above the floor, sand below it, a shell of rock with grooves running round.
        for (int i = -PR - 3; i <= PR + 3; i++)
            for (int j = -PR - 3; j <= PR + 3; j++)
                for (int y = -6; y <= PH + 3; y++) {
                    // dd is the distance normalized by PR across and PH up. Below the floor y is
                    // clamped to 0, so the fill under the floor is a cylinder of radius PR, six
                    // deep.
                    double dd = Math.sqrt(Math.pow(i / (double) PR, 2) + Math.pow(j / (double) PR, 2)
                            + Math.pow(Math.max(0, y) / (double) PH, 2));
                    double ang = Math.atan2(j, i);
                    // Groove rows are where y plus a wobble of up to ±2 is a multiple of 4; there
                    // the air limit moves out to 1.07. Example at ang = 0, y = 4: i = 20 gives dd
                    // about 1.031, which becomes air, and i = 21 gives about 1.079, which becomes
                    // a field_10483 shell.
                    boolean groove = Math.floorMod(y + (int) Math.round(1.5 * Math.sin(ang * 2)), 4) == 0;
                    double edge = groove ? 1.07 : 1.0;
                    if (dd <= edge && y >= 0) p.set(ci + i, y0 + y, j, class_2246.field_10124);
                    else if (dd <= 1.0 && y < 0) p.set(ci + i, y0 + y, j, class_2246.field_10102);
                    else if (dd <= 1.15) {
                        // Cells with dd above 1.15 are left untouched.
                        p.set(ci + i, y0 + y, j, groove ? class_2246.field_10483.method_9564()
                                : rock(p.rnd, y0 + y));
                    }
                }
        // Rock columns with flared caps, each with a brazier on the side facing the centre.
        int[][] hood = {{8, -9, 2, 9}, {-12, 4, 3, 11}, {11, 8, 2, 7}, {-2, -13, 2, 6}, {-14, -8, 2, 8}};
        // Each entry is {i offset from ci, j, radius, top height}; columns start at y = -6 inside
        // the sand.
        for (int[] h : hood) {
            int hi = ci + h[0], hj = h[1], r = h[2], top = h[3];
            for (int y = -6; y <= top; y++) {
                // From top - 1 up, the radius flares to r + 1.6; below that it narrows by up to
                // 0.6 at mid-height. Example for the first entry (r 2, top 9): y 4 gives 1.4, and
                // y 8 and 9 give 3.6. Rock uses height y0 + y + 2, so its bands sit two blocks off
                // the walls' bands.
                double rr = y >= top - 1 ? r + 1.6 : r - 0.6 * Math.sin(Math.PI * Math.max(0, y) / Math.max(1, top - 1));
                for (int di = -r - 2; di <= r + 2; di++)
                    for (int dj = -r - 2; dj <= r + 2; dj++)
                        if (di * di + dj * dj <= rr * rr + 0.5)
                            p.set(hi + di, y0 + y, hj + dj, y >= top - 1 ? class_2246.field_10483
                                    .method_9564() : rock(p.rnd, y0 + y + 2));
            }
            // a points from the column back to the pit centre, and the brazier sits r + 2 out
            // along it at floor height. Example for the first entry: hi - ci = 8, hj = -9 gives a
            // about 2.30, cos -0.66, sin 0.75. At distance 4 that is i offset -3 and j +3 from the
            // column.
            double a = Math.atan2(-hj, -(hi - ci));
            int sx = hi + (int) Math.round(Math.cos(a) * (r + 2)), sz = hj + (int) Math.round(Math.sin(a) * (r + 2));
            Lights.brazier(p, sx, y0, sz, class_2246.field_10361.method_9564());
        }
        // A winding spine across the floor with ribs climbing off both sides.
        for (int jj = -16; jj <= 15; jj++) {
            // The spine runs j from -16 to 15, its i shifted by round(3 sin(jj / 6)) around ci -
            // 4, and its blocks take the axis of p.right.
            int si = ci - 4 + (int) Math.round(3 * Math.sin(jj / 6.0));
            p.set(si, y0, jj, class_2246.field_10166.method_9564()
                    .method_11657(class_2741.field_12496, p.right.method_10166()));
            // Ribs sit at every third jj from -12 to 15. len is 5 at jj = 0 and 4 at jj = 15.
            if (jj % 3 == 0 && jj >= -13) {
                int len = 3 + (int) Math.round(2 * Math.cos(jj / 12.0));
                for (int s = -1; s <= 1; s += 2)
                    for (int k = 1; k <= len; k++) {
                        // Rib step k climbs outward: k = 1 at (1, 0), 2 at (2, 1), 3 at (2, 2), 4
                        // at (3, 3), 5 at (3, 4), mirrored by s. Ribs fill air only.
                        int di = s * (k <= 2 ? k : 2 + (k - 2) / 2);
                        int dy = k <= 1 ? 0 : k - 1;
                        if (p.get(si + di, y0 + dy, jj).method_26215())
                            p.set(si + di, y0 + dy, jj, class_2246.field_10166);
                    }
            }
        }
        // The skull at the end of the spine, with crystals for eyes.
        int ski = ci - 4 + (int) Math.round(3 * Math.sin(16 / 6.0));
        // The skull continues the spine at j = 16, where round(3 sin(16 / 6)) = round(1.37) = 1,
        // so ski = ci - 3 = -71.
        int skj = 16;
        for (int di = -3; di <= 3; di++)
            for (int y = -1; y <= 4; y++)
                for (int dj = 0; dj <= 3; dj++) {
                    // The skull is a half disc of radius 3.4 centred 1.5 above the floor, four
                    // deep from j = 16 to 19. On the first slice its inner part (r < 2) is left as
                    // air.
                    double r = Math.hypot(di, y - 1.5);
                    if (r > 3.4) continue;
                    p.set(ski + di, y0 + y, skj + dj, r < 2 && dj == 0 ? class_2246.field_10124.method_9564()
                            : class_2246.field_10166.method_9564());
                }
        // Two crystals hang at y0 + 3, one each side of the centre, one block before the skull at
        // j = 15, facing field_11033.
        for (int di = -1; di <= 1; di += 2)
            p.set(ski + di, y0 + 3, skj - 1, class_2246.field_28048.method_9564()
                    .method_11657(class_2741.field_28062, class_2350.field_11033));
        // Paving where the descent tunnel enters the pit.
        for (int i = ci + PR - 4; i <= ci + PR; i++)
            for (int j = -3; j <= 3; j++) p.set(i, y0 - 1, j, class_2246.field_10361);
        // Three wagons with clutter scattered around them.
        for (int k = 0; k < 3; k++) {
            // Three wagons stand 15 from the centre, a third of a turn apart starting at 2.2
            // radians. Each gets its own Plan one below the floor, facing method_10139(k + 1).
            double a = Math.PI * 2 * k / 3 + 2.2;
            int ii = ci + (int) Math.round(Math.cos(a) * 15), jj = (int) Math.round(Math.sin(a) * 15);
            Villages.wagon(new Plan(p.level, p.rnd, p.at(ii, y0 - 1, jj), class_2350.method_10139(k + 1)));
            // There are six tries within ±3 of each wagon, each placing only on air; the switch
            // picks one of five blocks.
            for (int c = 0; c < 6; c++) {
                int di = p.rnd.method_43048(7) - 3, dj = p.rnd.method_43048(7) - 3;
                if (p.get(ii + di, y0, jj + dj).method_26215())
                    p.set(ii + di, y0, jj + dj, switch (p.rnd.method_43048(5)) {
                        case 0 -> class_2246.field_16328; case 1 -> class_2246.field_10536; case 2 -> class_2246.field_9977;
                        case 3 -> class_2246.field_10166; default -> class_2246.field_42752;
                    });
            }
        }
        // Scattered debris on the sand floor, and a treasure chest.
        for (int k = 0; k < 14; k++) {
            // Offsets run from -17 to 17, since method_43048(35) gives 0 to 34. A block is placed
            // only on air over field_10102 from the dome pass, so paving and column footprints are
            // skipped.
            int ii = ci + p.rnd.method_43048(35) - PR + 3, jj = p.rnd.method_43048(35) - PR + 3;
            if (p.get(ii, y0, jj).method_26215() && p.get(ii, y0 - 1, jj).method_27852(class_2246.field_10102))
                p.set(ii, y0, jj, k % 2 == 0 ? class_2246.field_10166 : class_2246.field_10428);
        }
        // The chest stands at i = ci - PR + 5 = -83, on the side away from the tunnel.
        Scenes.container(p.level, p.rnd, p.at(ci - PR + 5, y0, 3), class_2246.field_10034.method_9564(),
                ResourceIds.TREASURE);
        // Small crop plots on two rings, only where there is headroom.
        for (int k = 0; k < 9; k++) {
            // Nine plots are spaced 2π/9 apart; even k use radius 9 and odd k radius 15.
            double a = Math.PI * 2 * k / 9 + 0.4;
            double r = k % 2 == 0 ? 9.0 : 15.0;
            int ii = ci + (int) Math.round(Math.cos(a) * r), jj = (int) Math.round(Math.sin(a) * r);
            // A plot needs three air cells from the floor up, so it is skipped where columns,
            // wagons or clutter already stand.
            if (!p.get(ii, y0, jj).method_26215() || !p.get(ii, y0 + 1, jj).method_26215()
                    || !p.get(ii, y0 + 2, jj).method_26215()) continue;
            p.set(ii, y0 - 1, jj, class_2246.field_10436);
            p.set(ii, y0, jj, class_2246.field_10020);
            p.set(ii, y0 + 1, jj, class_2246.field_10020);
            p.set(ii, y0 + 2, jj, class_2246.field_10246);
        }
        // Five winding burrows leading outward from the pit edge.
        for (int k = 0; k < 5; k++) {
            // Five burrows are spaced a fifth of a turn apart. t runs from 18, inside the dome
            // edge at PR = 20, to 34, past the shell at about 23, so each starts in the pit and
            // runs out through the rock.
            double a = Math.PI * 2 * k / 5 + 0.6;
            for (int t = 18; t <= 34; t++) {
                // bend swings the direction by up to 0.12 radians as t advances.
                double bend = a + Math.sin(t / 4.0) * 0.12;
                int ii = ci + (int) Math.round(Math.cos(bend) * t), jj = (int) Math.round(Math.sin(bend) * t);
                // A rough ball of radius √6, centred two above the floor, is cleared at each step,
                // and field_10102 is laid under the centre line.
                for (int di = -2; di <= 2; di++)
                    for (int dj = -2; dj <= 2; dj++)
                        for (int y = 0; y <= 4; y++)
                            if (di * di + dj * dj + (y - 2) * (y - 2) <= 6)
                                p.set(ii + di, y0 + y, jj + dj, class_2246.field_10124);
                p.set(ii, y0 - 1, jj, class_2246.field_10102);
            }
        }
        // A ring of posts, kept clear of the tunnel mouth; every third one short, with a trail beside it.
        for (int k = 0; k < 10; k++) {
            // Ten posts stand 17 out, spaced a tenth of a turn apart. k = 0 lands at i offset 17,
            // j = 2 and is skipped by the tunnel-mouth test, since |2| <= 4 and -51 > ci + PR - 8
            // = -56.
            double a = Math.PI * 2 * k / 10 + 0.1;
            int ii = ci + (int) Math.round(Math.cos(a) * 17), jj = (int) Math.round(Math.sin(a) * 17);
            if (Math.abs(jj) <= 4 && ii > ci + PR - 8) continue;
            // k % 3 == 0 gives height 2; otherwise the height is 4 + (7k mod 5), so k = 1 gives 6,
            // k = 2 gives 8 and k = 4 gives 7.
            int h = k % 3 == 0 ? 2 : 4 + k * 7 % 5;
            if (!p.get(ii, y0, jj).method_26215()) continue;
            p.set(ii, y0 - 1, jj, class_2246.field_10361);
            for (int y = 0; y < h; y++)
                p.set(ii, y0 + y, jj, y == 0 ? class_2246.field_10292.method_9564()
                        : y == h - 1 ? class_2246.field_10117.method_9564()
                        : class_2246.field_10467.method_9564());
            // Short posts (k = 3, 6 and 9, since k = 0 is skipped) get four field_10262 blocks
            // along the tangent, each placed only on air over a non-air block.
            if (k % 3 == 0) {
                double fa = a + Math.PI / 2;
                for (int t = 1; t <= 4; t++) {
                    int fi = ii + (int) Math.round(Math.cos(fa) * t), fj = jj + (int) Math.round(Math.sin(fa) * t);
                    if (p.get(fi, y0, fj).method_26215() && !p.get(fi, y0 - 1, fj).method_26215())
                        p.set(fi, y0, fj, class_2246.field_10262.method_9564());
                }
            }
        }
        // A ringed disc set into the sand floor.
        for (int i = -4; i <= 4; i++)
            for (int j = -4; j <= 4; j++) {
                // The disc is centred six toward the tunnel from the pit centre, and only cells
                // still holding field_10102 are changed. r above 3.5 and above 2.5 form two rings,
                // and the middle is set back to field_10102.
                double r = Math.hypot(i, j);
                if (r > 4.5 || !p.get(ci + 6 + i, y0 - 1, j).method_27852(class_2246.field_10102)) continue;
                p.set(ci + 6 + i, y0 - 1, j, r > 3.5 ? class_2246.field_10117
                        : r > 2.5 ? class_2246.field_10518 : class_2246.field_10102);
                // Outer-ring markers go where 5i + 3j is a multiple of 4, on air only.
                if (r > 3.5 && Math.floorMod(i * 5 + j * 3, 4) == 0 && p.get(ci + 6 + i, y0, j).method_26215())
                    p.set(ci + 6 + i, y0, j, class_2246.field_10166);
            }
        // Light shafts from the dome up through the butte.
        for (var sh : new int[][]{{5, 4, 2}, {-9, -8, 1}, {-3, 11, 1}})
            for (int y = PH - 3; y <= PH + 48; y++)
                for (int i = -sh[2] - 1; i <= sh[2] + 1; i++)
                    for (int j = -sh[2] - 1; j <= sh[2] + 1; j++)
                        if (i * i + j * j <= sh[2] * sh[2] + 2) p.set(ci + sh[0] + i, y0 + y, sh[1] + j, class_2246.field_10124);
        // Twelve sconces round the wall, each at the last open block before rock going outward.
        for (int k = 0; k < 12; k++) {
            // Twelve rays, a twelfth of a turn apart, run at four above the floor from r = 16 in
            // half steps until they hit a non-air block; the sconce goes at the last air cell. If
            // the first probe is already blocked, ii and jj keep their start values and the sconce
            // goes at (ci, y0 + 4, 0).
            double a = Math.PI * 2 * k / 12 + 0.25;
            int ii = ci, jj = 0;
            for (double r = PR - 4; r < PR + 4; r += 0.5) {
                int ni = ci + (int) Math.round(Math.cos(a) * r), nj = (int) Math.round(Math.sin(a) * r);
                if (p.get(ni, y0 + 4, nj).method_26215()) { ii = ni; jj = nj; } else break;
            }
            Lights.sconce(p, ii, y0 + 4, jj);
        }
    }

    /** The dunes in front of the butte: scattered sand and dry bushes, and two rows of posts. */
    private static void dunes(Plan p) {
        // Forty tries cover i from -4 to 35 and j from -40 to 39. Tries with |j| <= 3 are skipped,
        // so the approach's centre line stays open.
        for (int k = 0; k < 40; k++) {
            int i = p.rnd.method_43048(40) - 4, j = p.rnd.method_43048(80) - 40;
            if (Math.abs(j) <= 3) continue;
            var g = Outskirts.ground(p, i, j);
            // A try places only if Scenes.clear passes at the ground spot and Settle.solid accepts
            // the block below. Every fourth try places field_10428 and the others field_10102,
            // with a second layer when method_43056 returns true.
            if (Scenes.clear(p.level, g) && Settle.solid(p.level.method_8320(g.method_10074()))) {
                Scenes.put(p.level, g, (k % 4 == 0 ? class_2246.field_10428 : class_2246.field_10102).method_9564());
                if (k % 4 != 0 && p.rnd.method_43056()) Scenes.put(p.level, g.method_10084(), class_2246.field_10102.method_9564());
            }
        }
        // Two rows of six posts stand at j = ±6, at i = 6 to 31 every five blocks, each 2 to 6
        // tall with field_10292 on top.
        for (int k = 0; k < 6; k++)
            for (int s = -1; s <= 1; s += 2) {
                var g = Outskirts.ground(p, 6 + k * 5, s * 6);
                int h = 2 + p.rnd.method_43048(5);
                for (int y = 0; y < h; y++) Scenes.put(p.level, g.method_10086(y),
                        (y == h - 1 ? class_2246.field_10292 : class_2246.field_10630).method_9564());
            }
    }
}
