package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Mount;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.Castle;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1299;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3708;
import net.minecraft.class_3749;
import net.minecraft.class_3867;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * Each builder takes the level, the random source, the centre c and a facing d that points toward
 * the front or gate, and returns an anchor position near the centre.
 */
final class Capitals {

    /**
     * Ids use the "remains" namespace with the given path. For example, loot("chests/camp_orc")
     * gives remains:chests/camp_orc.
     */
    private static class_2960 loot(String path) {
        return class_2960.method_60655("remains", path);
    }

    private Capitals() {}

    /** A random stone-brick variant, weighted toward the plain one. */
    private static class_2680 stone(class_5819 rnd) {
        // r is 0..9: 0 to 5 gives the first block (6 in 10), 6 and 7 the second (2 in 10), and 8
        // and 9 the third (2 in 10).
        int r = rnd.method_43048(10);
        return (r < 6 ? class_2246.field_10056 : r < 8 ? class_2246.field_10065 : class_2246.field_10416).method_9564();
    }

    /**
     * Keeps p's x and z and replaces only the height.
     */
    private static class_2338 y(class_2338 p, int y) {
        return new class_2338(p.method_10263(), y, p.method_10260());
    }

    // -------------------------------------------------- barrow keep --

    /**
     * The barrow keep is a plain {@link Castle}, with animals penned in its
     * stable.
     */
    static class_2338 barrowKeep(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        // The castle's heart is returned as this settlement's anchor.
        Castle.Built castle = Castle.build(level, rnd, c, d, false, Banners.Faction.BARROW);
        Villages.animals(level, rnd, castle.stable(), 1, class_1299.field_6139, 2);
        return castle.heart();
    }

    // -------------------------------------------- tusk stronghold --

    /**
     * The tusk stronghold: a round palisade open at the gate, tents in the
     * courtyard, the warlord's hall and throne toward the back, captive cages
     * on either side, and a yard of towers, dummies and skull posts around it.
     */
    static class_2338 tuskStronghold(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        // d points from c toward the front or gate, and a runs across it. All offsets below are
        // (along d, along a).
        class_2350 a = d.method_10170();
        // The palisade radius is 14. Grading and trampling cover r + 1 = 15 so every post has
        // prepared ground.
        int r = 14;
        Scenes.grade(level, c, r + 1, 5);
        Scenes.trample(level, c, r + 1);

        // The palisade: a ring of capped log posts, broken by the front gate,
        // with fires and banners flanking the gate.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // One-block ring: keeps cells whose distance is within 0.5 of r, that is 13.5 to
                // 14.5. (14,0) at 14 and (10,10) at 14.14 are kept; (10,9) at 13.45 is not.
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (Math.abs(dist - r) > 0.5) continue;
                // along is the offset toward d (positive at the front), and across is the unsigned
                // offset sideways. The gap is the front cells with across ≤ 2, five wide.
                double along = dx * d.method_10148() + dz * d.method_10165();
                double across = Math.abs(dx * a.method_10148() + dz * a.method_10165());
                if (along > 0 && across <= 2) continue;             // the gate
                class_2338 g = SettlementFeature.at(level, c, c.method_10069(dx, 0, dz));
                // Posts are 3 or 4 logs, plus the cap on top.
                int hgt = 3 + rnd.method_43048(2);    // uneven post heights
                for (int k = 0; k < hgt; k++) Scenes.put(level, g.method_10086(k), class_2246.field_10010.method_9564());
                Scenes.put(level, g.method_10086(hgt), class_2246.field_10132.method_9564());
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            class_2338 fire = SettlementFeature.at(level, c, c.method_10079(a, side * 5));
            SettlementFeature.fire(level, fire, d, true);
            // r - 2 = 12 toward the gate and 3 across, just beside the gate gap inside the wall.
            class_2338 f = SettlementFeature.at(level, c, c.method_10079(d, r - 2).method_10079(a, side * 3));
            // Both the foot and the block above must be free, or that banner is skipped.
            if (Scenes.clear(level, f) && Scenes.clear(level, f.method_10084())) {
                Banners.stand(level, f, Banners.Faction.TUSK, d.method_10161() * 4);
            }
        }

        // Tents around the courtyard, kept clear of the gate and the hall.
        class_2680[] cloths = {class_2246.field_10146.method_9564(), class_2246.field_10113.method_9564()};
        for (int k = 0; k < 6; k++) {
            // Six tents 60° apart, turned 0.4 rad, at radius 9.
            double ang = Math.PI * 2 * k / 6 + 0.4;
            class_2338 at = c.method_10069((int) Math.round(Math.cos(ang) * 9), 0, (int) Math.round(Math.sin(ang) * 9));
            // method_10262 returns squared distance here, so 16 and 25 mean 4 and 5 blocks. The
            // first spot is 9 toward the gate; the second is 8 behind, by the hall at 9 behind.
            // Skipped tents are not moved, so fewer than six may appear.
            if (at.method_10262(c.method_10079(d, 9)) < 16 || at.method_10262(c.method_10079(d, -8)) < 25) continue;
            // The tent opens along the horizontal direction nearest the vector to c. at is 9 out,
            // so that vector is never zero.
            class_2350 open = net.minecraft.class_2350.method_10147(c.method_10263() - at.method_10263(), 0, c.method_10260() - at.method_10260());
            SettlementFeature.tent(level, SettlementFeature.at(level, c, at), open, cloths[rnd.method_43048(2)]);
        }

        // The warlord's hall toward the back: a hide hall with a gabled roof
        // over a log ridge.
        class_2338 chief = SettlementFeature.at(level, c, c.method_10079(d, -9));
        Plan ct = new Plan(level, rnd, chief, d);
        for (int i = -3; i <= 2; i++) {
            for (int j = -4; j <= 4; j++) {
                // Roof height by |j| = 0..4 is 5, 4, 3, 2, 2. The +1 at |j| = 4 keeps the outer
                // wall at 2 instead of dropping to 1.
                int top = 5 - Math.abs(j) + (Math.abs(j) == 4 ? 1 : 0);  // skin drapes the gable
                ct.set(i, -1, j, class_2246.field_37556);
                Scenes.footing(level, ct.at(i, -1, j), class_2246.field_10566.method_9564(), 3);
                for (int k = 0; k <= 5; k++) {
                    // Hide goes on the roof cell (k == top), on the side walls |j| == 4 up to top,
                    // and on the back wall i == -3 up to top.
                    boolean skin = (k == top) || (Math.abs(j) == 4 && k <= top) || (i == -3 && k <= top);
                    // The front row i == 2 stays open under the roof, except for its two corner
                    // columns.
                    boolean open = (i == 2 && Math.abs(j) < 4 && k < top);      // open front
                    // On side and back walls, layer 1 gets a single band block. Every other hide
                    // cell alternates the two cloths by the parity of |j| + i.
                    class_2680 hide = k == 1 && (Math.abs(j) == 4 || i == -3)
                            ? class_2246.field_10314.method_9564()
                            : ((Math.abs(j) + i) & 1) == 0
                            ? class_2246.field_10146.method_9564() : class_2246.field_10113.method_9564();
                    // Cells at or under the roof that are not hide are set to air, hollowing the
                    // hall. Cells above the roof line keep whatever is already there.
                    ct.set(i, k, j, skin && !open ? hide
                            : k > top ? (ct.get(i, k, j).method_26215() ? class_2246.field_10124.method_9564() : ct.get(i, k, j)) : class_2246.field_10124.method_9564());
                }
            }
        }
        // The ridge runs i = -4..3, one past each end of the hall (-3..2). At height 5 it
        // overwrites the j == 0 roof cell, laid along d's axis.
        for (int i = -4; i <= 3; i++) ct.set(i, 5, 0, Plan.log(class_2246.field_10010, d.method_10166()));  // the ridge
        for (int s = -1; s <= 1; s += 2) {
            // At |j| = 4 the roof is only 2 high, so these front corner posts rise two blocks
            // above the hide at k 3 and 4.
            for (int k = 0; k <= 4; k++) ct.set(2, k, s * 4, class_2246.field_10010);               // gable posts
        }
        for (int j = -3; j <= 3; j += 2) {
            ct.set(-2, 2, j, class_2246.field_10481.method_9564().method_11657(class_2741.field_12532, Villages.skullFacing(d)));
        }
        for (int j = -3; j <= -1; j++) ct.set(-2, 0, j, class_2246.field_10473);
        ct.set(0, 0, 3, class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, true));   // warm hearth

        // The warlord's throne in front of the hall: a stair seat on a low
        // step, framed by posts, with a skull above and lit campfires beside.
        class_2338 seat = chief.method_10079(d, 4);
        Plan th = new Plan(level, rnd, seat, d);
        for (int j = -2; j <= 2; j++) for (int i = -1; i <= 1; i++) {
            th.set(i, -1, j, class_2246.field_23874);
            if (i == 1 && Math.abs(j) <= 1) th.set(i, -1, j, class_2246.field_23874);
        }
        th.set(0, 0, 0, Plan.stair(class_2246.field_23878, d.method_10153(), false));
        th.set(-1, 0, 0, class_2246.field_10166);
        th.set(-1, 1, 0, class_2246.field_10166);
        th.set(-1, 2, 0, class_2246.field_10481.method_9564().method_11657(class_2741.field_12532, Villages.skullFacing(d)));
        for (int s = -1; s <= 1; s += 2) {
            th.set(0, 0, s, Plan.log(class_2246.field_10166, d.method_10166()));
            // The frame steps (i, k) = (-1,1), (-1,2), (0,3), (1,4), leaning forward over the seat
            // as it rises.
            th.set(-1, 1, s, class_2246.field_10166);
            th.set(-1, 2, s, class_2246.field_10166);
            th.set(0, 3, s, class_2246.field_10166);
            th.set(1, 4, s, class_2246.field_10166);
            th.set(1, 0, s * 2, class_2246.field_10625);
            th.set(1, 1, s * 2, class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, true));
        }

        // Curved bone tusks rising on either side of the gate.
        for (int s = -1; s <= 1; s += 2) {
            // Three blocks across is just outside the gate gap, which spans across ≤ 2.
            class_2338 base = SettlementFeature.at(level, c, c.method_10079(d, r).method_10079(a, s * 3));
            // Pairs are {sideways shift, height}. The shift is multiplied by s, so a negative q[0]
            // moves toward the gate's centre. The tips end 1 block off centre, down from 3 at the
            // base, and lean over the gateway.
            int[][] arc = {{0,0},{0,1},{0,2},{0,3},{-1,4},{-1,5},{-2,6}};
            for (int[] q : arc) Scenes.put(level, base.method_10079(a, s * q[0]).method_10086(q[1]), class_2246.field_10166.method_9564());
        }

        // The warlord's chest beside the hall.
        Scenes.container(level, rnd, chief.method_10079(a, 2), class_2246.field_10034.method_9564().method_11657(class_2281.field_10768, d), loot("corpse/pouch_treasure"));

        // Captive cages on either side of the courtyard, sometimes holding a
        // starved human or elf.
        for (int side = -1; side <= 1; side += 2) {
            // Cages are 4 toward the gate and 9 to either side.
            class_2338 cage = SettlementFeature.at(level, c, c.method_10079(d, 4).method_10079(a, side * 9));
            for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
                class_2338 col = cage.method_10079(d, i).method_10079(a, j);
                // On the 3×3 footprint the eight outer columns get two-high bars and the centre is
                // cleared. All nine get a top at height 2.
                boolean edge = i != 0 || j != 0;
                for (int k = 0; k < 2; k++) Scenes.put(level, col.method_10086(k), edge ? class_2246.field_10132.method_9564() : class_2246.field_10124.method_9564());
                Scenes.put(level, col.method_10086(2), class_2246.field_10500.method_9564());
            }
            // Each cage has a one-in-two chance of a corpse with one of four facings. A second
            // coin picks the loot table.
            if (rnd.method_43056()) Corpses.place(level, cage, net.minecraft.class_2350.method_10139(rnd.method_43048(4)),
                    CorpseStage.TATTERED, CauseOfDeath.STARVED, Mount.FLOOR, rnd,
                    loot(rnd.method_43056() ? "captive_human" : "captive_elf"));
        }

        // A round fenced pen in the courtyard, open toward the gate.
        Plan p = new Plan(level, rnd, c, d);
        for (int i = -3; i <= 3; i++) for (int j = -3; j <= 3; j++) {
            double dd = Math.sqrt(i * i + j * j);
            if (dd > 3.4) continue;
            // i + 2 centres the pen two blocks toward the gate from c.
            class_2338 g = Outskirts.ground(p, i + 2, j);
            // One floor block in four uses the first block, the rest the second.
            Scenes.put(level, g.method_10074(), (rnd.method_43048(4) == 0 ? class_2246.field_10253 : class_2246.field_10102).method_9564());
            // The fence takes the ring with 2.6 < dd ≤ 3.4, for example (3,0), (3,1) and (2,2).
            // Cell (3,0) is left open as the entrance.
            if (dd <= 2.6 || (i == 3 && j == 0)) continue;
            Scenes.put(level, g, class_2246.field_10132.method_9564());
        }
        // Two watchtowers, training dummies and a butt toward the gate, and a
        // weapon rack and forge toward the back.
        Villages.watchtower(new Plan(level, rnd, Outskirts.ground(p, 6, -10), d), class_2246.field_10132, class_2246.field_10075, Banners.Faction.TUSK);
        Villages.watchtower(new Plan(level, rnd, Outskirts.ground(p, 6, 10), d), class_2246.field_10132, class_2246.field_10075, Banners.Faction.TUSK);
        for (int s = -1; s <= 1; s += 2) {                              // a dummy each side, at the first spot that fits
            for (int j = 4; j <= 6; j++) {
                // Villages.dummy's result ends the search. Each side tries j = 4, 5, 6 at i = 10
                // and stops at the first true. If none returns true, that side gets no dummy.
                if (Villages.dummy(Outskirts.on(p, 10, s * j, d.method_10153()))) break;
            }
        }
        // Preference order: j = 7 first, then 6, 8, 5. Each j tries both sides, and i runs from 11
        // down to 9. break search leaves all three loops after the first placed butt, so at most
        // one is placed.
        search:
        for (int j : new int[]{7, 6, 8, 5}) {                           // a single butt, at the first spot that fits
            for (int s = -1; s <= 1; s += 2) {
                for (int i = 11; i >= 9; i--) if (Villages.butt(Outskirts.on(p, i, s * j, p.back()))) break search;
            }
        }
        Villages.rack(Outskirts.on(p, -4, -11, d), class_2246.field_10132);          // weapon rack near the hall
        Plan forge = Outskirts.on(p, -3, 11, d);
        forge.set(0, 0, 0, class_2246.field_27098);
        forge.set(1, 0, 0, Plan.facing(class_2246.field_10105, p.right));
        forge.set(-1, 0, 0, class_2246.field_10381);
        forge.set(0, 0, -1, Plan.facing(class_2246.field_16337, p.right)
                .method_11657(class_2741.field_12555, class_2738.field_12475));
        for (int s = -1; s <= 1; s += 2) forge.level.method_8652(Outskirts.ground(p, r - 3, s * 4), class_2246.field_10179.method_9564(), 2);
        for (int k = 0; k < 3; k++) for (int s = -1; s <= 1; s += 2) {             // skulls on posts along the approach
            // Posts stand at i = 16, 18, 20 with j = ±4, ±5, ±6. They start two past the wall and
            // widen outward along the approach.
            class_2338 g = Outskirts.ground(p, r + 2 + k * 2, s * (4 + k));
            if (Scenes.clear(level, g) && Scenes.clear(level, g.method_10084()) && Scenes.clear(level, g.method_10086(2))) {
                Scenes.put(level, g, class_2246.field_10132.method_9564());
                Scenes.put(level, g.method_10084(), class_2246.field_10132.method_9564());
                Scenes.put(level, g.method_10086(2), (rnd.method_43048(3) == 0 ? class_2246.field_10241 : class_2246.field_10481).method_9564().method_11657(class_2741.field_12532, Villages.skullFacing(d)));
            }
        }
        for (int k = 0; k < 12; k++) {
            int i = rnd.method_43048(41) - 20, j = rnd.method_43048(41) - 20;
            // Picks closer than r + 2 = 16 are dropped, so patches stay outside the wall.
            if (i * i + j * j < (r + 2) * (r + 2)) continue;
            for (int e = 0; e < 5; e++) {                          // trampled patches outside the wall
                class_2338 g = Outskirts.ground(p, i + rnd.method_43048(3) - 1, j + rnd.method_43048(3) - 1).method_10074();
                // Only blocks of the one kind tested are replaced, so other ground is left as it
                // is.
                if (level.method_8320(g).method_27852(class_2246.field_10219)) Scenes.put(level, g, (rnd.method_43048(3) == 0 ? class_2246.field_10520 : class_2246.field_10253).method_9564());
            }
        }
        // Stumps and a boulder to break the open ground.
        for (int k = 0; k < 4; k++) {
            // Stumps at (-18,-10), (-18,11), (18,-12) and (18,13).
            Outskirts.stump(p, (k < 2 ? -1 : 1) * 18, ((k % 2 == 0) ? -1 : 1) * (10 + k), class_2246.field_10010);
        }
        Outskirts.boulder(p, -19, 2);
        // One block in front of the throne seat, along d.
        return seat.method_10093(d);
    }

    // ----------------------------------------------- elf grove --

    /**
     * The elves' grove: a moss plaza ringed by trees around a central fire,
     * a canopied pavilion with a bed behind it, tents facing the fire, and
     * the tall heart tree further back. Trees, a pool, tents, lamps and
     * flowers fill the ground around the clearing.
     */
    static class_2338 elfGrove(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        class_2350 a = d.method_10170();
        Scenes.grade(level, c, 12, 5);
        Scenes.trample(level, c, 12);
        // Moss over most of the plaza's grass.
        for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++) {
            // A disc of radius 9 (dx² + dz² ≤ 81). About one cell in three is skipped at random.
            if (dx * dx + dz * dz > 81 || rnd.method_43048(3) == 0) continue;
            // surface can be null, so that case is checked before use.
            class_2338 g = Scenes.surface(level, c.method_10263() + dx, c.method_10260() + dz);
            if (g != null && level.method_8320(g.method_10074()).method_27852(class_2246.field_10219)) {
                Scenes.put(level, g.method_10074(), class_2246.field_28681.method_9564());
            }
        }
        // A ring of eight trees, birch and oak in turn, each with its own
        // small leafy crown.
        for (int k = 0; k < 8; k++) {
            double ang = Math.PI * 2 * k / 8;
            // Eight trees 45° apart at radius 11. For example, k = 1 rounds 7.78 to (8,8).
            class_2338 base = SettlementFeature.at(level, c, c.method_10069((int) Math.round(Math.cos(ang) * 11), 0, (int) Math.round(Math.sin(ang) * 11)));
            int hgt = 8 + rnd.method_43048(4);
            class_2680 log = (k % 2 == 0 ? class_2246.field_10511 : class_2246.field_10431).method_9564();
            class_2680 leaf = (k % 2 == 0 ? class_2246.field_10539 : class_2246.field_10503).method_9564().method_11657(class_2397.field_11200, true);
            for (int y = 0; y < hgt; y++) Scenes.put(level, base.method_10086(y), log);
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Crown cells satisfy |dx| + |dz| + |dy| ≤ 3 around the trunk top at hgt - 1.
                    // The centre column is skipped for dy ≤ 0 so the trunk's top blocks stay.
                    if (Math.abs(dx) + Math.abs(dz) + Math.abs(dy) > 3 || (dx == 0 && dz == 0 && dy < 1)) continue;
                    class_2338 p = base.method_10069(dx, hgt - 1 + dy, dz);
                    // Leaves go only into air, so neighbouring trunks and crowns are kept.
                    if (level.method_8320(p).method_26215()) Scenes.put(level, p, leaf);
                }
            }
        }
        // Six short posts of alternating height around the fire.
        for (int k = 0; k < 6; k++) {
            double ang = Math.PI * 2 * k / 6;
            class_2338 g = SettlementFeature.at(level, c, c.method_10069((int) Math.round(Math.cos(ang) * 5), 0, (int) Math.round(Math.sin(ang) * 5)));
            // Heights alternate: 2 for even k, 3 for odd.
            for (int y = 0; y < 2 + (k & 1); y++) Scenes.put(level, g.method_10086(y), class_2246.field_9989.method_9564());
        }
        SettlementFeature.fire(level, c, d, true);                      // fire at the centre
        // The pavilion behind the fire: corner posts under a canopy.
        class_2338 pav = SettlementFeature.at(level, c, c.method_10079(d, -8));
        for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++) {
            class_2338 col = pav.method_10079(d, i).method_10079(a, j);
            boolean post = Math.abs(i) == 2 && Math.abs(j) == 2;
            // Corner posts are 3 high. Every other column of the 5×5 is cleared 3 high, so the bed
            // and seat placed later land in open space.
            for (int k = 0; k < 3; k++) Scenes.put(level, col.method_10086(k), post ? class_2246.field_10299.method_9564() : class_2246.field_10124.method_9564());
            // The canopy: top slabs around the rim, a raised centre above,
            // and blossom hanging off the eaves.
            boolean rim = Math.abs(i) == 2 || Math.abs(j) == 2;
            // At height 3 the rim gets top slabs and the inner 3×3 gets full blocks. At height 4
            // the centre is full and the other eight inner cells are slabs.
            Scenes.put(level, col.method_10086(3), rim
                    ? class_2246.field_10257.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679)
                    : class_2246.field_10148.method_9564());
            if (!rim) Scenes.put(level, col.method_10086(4), (i == 0 && j == 0 ? class_2246.field_10148 : class_2246.field_10257).method_9564());
            // About two rim cells in three grow blossom. It is pushed one block outward across the
            // rim edge, and corners use the d edge.
            if (rim && rnd.method_43048(3) > 0) {       // blossom on the eave
                class_2338 out = col.method_10086(3).method_10093(Math.abs(i) == 2 ? (i > 0 ? d : d.method_10153()) : (j > 0 ? a : a.method_10153()));
                if (level.method_8320(out).method_26215()) Scenes.put(level, out, class_2246.field_28674.method_9564().method_11657(class_2397.field_11200, true));
            }
            Scenes.put(level, col.method_10074(), class_2246.field_28681.method_9564());
        }
        // The foot is at (1 along d, 1 along a). The head is one step back, and both halves are
        // set directly on the level.
        class_2338 foot = pav.method_10079(a, 1).method_10079(d, 1);
        class_2680 qb = class_2246.field_10120.method_9564().method_11657(class_2244.field_11177, d.method_10153());
        level.method_8652(foot, qb.method_11657(class_2244.field_9967, class_2742.field_12557), 2);              // the bed's foot
        level.method_8652(foot.method_10093(d.method_10153()), qb.method_11657(class_2244.field_9967,              // and its head
                class_2742.field_12560), 2);
        // Tents facing the fire, kept clear of the pavilion.
        for (int k = 0; k < 3; k++) {
            // Angles are 22.5°, 67.5° and 112.5°, turned half a circle when d's horizontal index
            // is odd. The radius is 7.
            double ang = Math.PI * 2 * (k + 0.5) / 8 + (d.method_10161() & 1) * Math.PI;
            class_2338 t = SettlementFeature.at(level, c, c.method_10069((int) Math.round(Math.cos(ang) * 7), 0, (int) Math.round(Math.sin(ang) * 7)));
            class_2350 toFire = net.minecraft.class_2350.method_10147(c.method_10263() - t.method_10263(), 0, c.method_10260() - t.method_10260());
            // Tents within 6 of the pavilion by method_19455 are dropped, not moved.
            if (t.method_19455(pav) > 6) SettlementFeature.tent(level, t, toFire, class_2246.field_10170.method_9564());
        }
        // A stair seat flanked by upright posts topped with blossom.
        Scenes.put(level, pav.method_10079(d, -1),
                class_2246.field_10408.method_9564().method_11657(class_2510.field_11571, d.method_10153()));
        for (int s = -1; s <= 1; s += 2) {
            Scenes.put(level, pav.method_10079(d, -1).method_10079(a, s),
                    net.minecraft.class_2246.field_10366.method_9564().method_11657(net.minecraft.class_2741.field_12496,
                            net.minecraft.class_2350.class_2351.field_11052));
            Scenes.put(level, pav.method_10079(d, -1).method_10079(a, s).method_10084(),
                    net.minecraft.class_2246.field_28674.method_9564().method_11657(net.minecraft.class_2397.field_11200, true));
        }
        // One more post behind the seat, topped with blossom.
        Scenes.put(level, pav.method_10079(d, -2).method_10084(), net.minecraft.class_2246.field_10366.method_9564());
        Scenes.put(level, pav.method_10079(d, -2).method_10086(2),
                net.minecraft.class_2246.field_28674.method_9564().method_11657(net.minecraft.class_2397.field_11200, true));

        // ---------------- the heart tree --------------------
        // A tall two-by-two trunk behind the pavilion, with roots and a
        // broad crown.
        class_2338 heartTree = SettlementFeature.at(level, c, c.method_10079(d, -14));
        // Height 13 to 15, against 8 to 11 for the ring trees.
        int th = 13 + rnd.method_43048(3);                      // far above the other trees
        for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
            Scenes.footing(level, heartTree.method_10069(dx, 0, dz), class_2246.field_10566.method_9564(), 4);
            for (int y = 0; y < th; y++) Scenes.put(level, heartTree.method_10069(dx, y, dz), class_2246.field_10010.method_9564());
        }
        for (net.minecraft.class_2350 r : net.minecraft.class_2350.class_2353.field_11062) {   // roots
            for (int k = 1; k <= 3; k++) {
                // The trunk covers offsets 0 and 1, so a root starts at 1 + k on the positive side
                // and -k on the negative side. The other axis is 0 or 1 at random. For example,
                // the +x root at k = 1 is dx = 2.
                class_2338 g = heartTree.method_10069(
                        r.method_10148() > 0 ? 1 + k : r.method_10148() < 0 ? -k : rnd.method_43048(2), 0,
                        r.method_10165() > 0 ? 1 + k : r.method_10165() < 0 ? -k : rnd.method_43048(2));
                class_2338 p = SettlementFeature.at(level, c, g);
                if (Scenes.clear(level, p)) Scenes.put(level, p,
                        class_2246.field_10010.method_9564().method_11657(net.minecraft.class_2741.field_12496,
                                r.method_10166()));
            }
        }
        class_2680 heartLeaf = net.minecraft.class_2246.field_10035.method_9564().method_11657(net.minecraft.class_2397.field_11200, true);
        class_2680 bloom = net.minecraft.class_2246.field_28674.method_9564().method_11657(net.minecraft.class_2397.field_11200, true);
        for (int dy = -3; dy <= 2; dy++) {
            // Crown layers around the top (trunk top is th - 1): radius 5 for dy -3 and -2, 6 for
            // -1 and 0, 3 for 1, and 2 for 2.
            int rad = dy <= -2 ? 5 : dy <= 0 ? 6 : 4 - dy;
            for (int dx = -rad; dx <= rad + 1; dx++) for (int dz = -rad; dz <= rad + 1; dz++) {
                // The range -rad..rad+1 and the 0.5 shifts centre each layer on the 2×2 trunk.
                // About one cell in nine is left out, and leaves go only into air.
                double dd = Math.sqrt((dx - 0.5) * (dx - 0.5) + (dz - 0.5) * (dz - 0.5));
                if (dd > rad + 0.3 || rnd.method_43048(9) == 0) continue;
                class_2338 q = heartTree.method_10069(dx, th + dy, dz);
                if (level.method_8320(q).method_26215()) {
                    Scenes.put(level, q, rnd.method_43048(5) == 0 ? bloom : heartLeaf);
                }
            }
        }
        // Lanterns hang beneath the crown.
        for (int k = 0; k < 4; k++) {
            // Offsets -4 and 5 are each 4.5 from the trunk centre. Height th - 4 is one under the
            // lowest crown layer, and the leaf set above gives the lantern something to hang from.
            class_2338 hang = heartTree.method_10069(k < 2 ? -4 : 5, th - 4, k % 2 == 0 ? -4 : 5);
            if (level.method_8320(hang).method_26215()) {
                Scenes.put(level, hang.method_10084(), heartLeaf);
                level.method_8652(hang, class_2246.field_16541.method_9564()
                        .method_11657(class_3749.field_16545, true), 2);
            }
        }
        // Under the canopy at height 3, in the pavilion's middle.
        level.method_8652(pav.method_10086(2),
                net.minecraft.class_2246.field_16541.method_9564().method_11657(net.minecraft.class_3749.field_16545, true), 2);
        // The grove's banner stands in front of the fire.
        class_2338 flag = SettlementFeature.at(level, c, c.method_10079(d, 3));
        if (Scenes.clear(level, flag) && Scenes.clear(level, flag.method_10084())) {
            Banners.stand(level, flag, Banners.Faction.ELVES, d.method_10161() * 4);
        }

        // A scatter of wildflowers on the moss.
        net.minecraft.class_2680[] flowers = {
                net.minecraft.class_2246.field_9995.method_9564(),
                net.minecraft.class_2246.field_10548.method_9564(),
                net.minecraft.class_2246.field_10226.method_9564(),
                net.minecraft.class_2246.field_10573.method_9564(),
                net.minecraft.class_2246.field_10554.method_9564() };
        for (int k = 0; k < 22; k++) {
            class_2338 g = Scenes.surface(level, c.method_10263() + rnd.method_43048(19) - 9, c.method_10260() + rnd.method_43048(19) - 9);
            if (g == null || !Scenes.clear(level, g)) continue;
            // Flowers need the plaza block beneath, so they fall only where the moss above was
            // laid.
            if (level.method_8320(g.method_10074()).method_27852(net.minecraft.class_2246.field_28681)) Scenes.put(level, g, flowers[rnd.method_43048(flowers.length)]);
        }

        // A ring of birch and oak trees around the clearing.
        Plan p = new Plan(level, rnd, c, d);
        for (int k = 0; k < 12; k++) {
            double ang = Math.PI * 2 * (k + 0.5) / 12;
            // Twelve trees 30° apart, offset by 15°, at radius 18. Eight of the twelve (k % 3 !=
            // 0) use the first kind.
            int i = (int) Math.round(Math.cos(ang) * 18), j = (int) Math.round(Math.sin(ang) * 18);
            boolean birch = k % 3 != 0;
            Outskirts.tree(p, i, j, birch ? net.minecraft.class_2246.field_10511 : net.minecraft.class_2246.field_10431, birch ? net.minecraft.class_2246.field_10539 : net.minecraft.class_2246.field_10503);
        }
        // A pool beside the grove, with a lantern on a post at either end.
        Plan well = Outskirts.on(p, 11, 10, d);
        Villages.pool(well, 2);
        for (int s = -1; s <= 1; s += 2) {
            well.loose(0, 0, s * 4, class_2246.field_10059.method_9564());
            well.loose(0, 1, s * 4, class_2246.field_22110.method_9564());
        }
        // Two outlying tents.
        for (int s = -1; s <= 1; s += 2) {
            class_2338 t = Outskirts.ground(p, -3, s * 15);
            SettlementFeature.tent(level, t, s > 0 ? a.method_10153() : a, class_2246.field_10170.method_9564());
        }
        for (int k = 0; k < 4; k++) Outskirts.lamp(p, k < 2 ? 14 : -14, (k % 2 == 0 ? -1 : 1) * 6, class_2246.field_10299);
        for (int k = 0; k < 16; k++) {
            // i from -14 to -11 and j from -5 to 5. k % 3 cycles the three plant kinds.
            class_2338 g = Outskirts.ground(p, -14 + rnd.method_43048(4), rnd.method_43048(11) - 5);
            if (Scenes.clear(level, g) && level.method_8320(g.method_10074()).method_27852(class_2246.field_10219))
                Scenes.put(level, g, (k % 3 == 0 ? class_2246.field_16999 : k % 3 == 1 ? class_2246.field_10112 : class_2246.field_10548).method_9564());
        }
        // Azalea bushes scattered around the grove.
        for (int k = 0; k < 8; k++) Outskirts.bush(p, rnd.method_43048(37) - 18, rnd.method_43048(37) - 18, class_2246.field_28673);
        return pav;
    }

    // ----------------------------------------------- guild hall --

    /**
     * The trade capital around the guild hall: a gabled stone hall with
     * buttressed flanks, a chimney at the back, a covered porch and belfry
     * over the door, and a square around it with stalls, sheds, wagons,
     * lamps, crates, a signpost, a hedge, a bench and trees.
     */
    static class_2338 guildHall(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        class_2350 a = d.method_10170();
        // Half sizes: the hall spans i -8..8 (17 deep) and j -7..7 (15 wide). Walls are 6 high.
        int hd = 8, hw = 7, hh = 6;
        // Every hall block is pinned to y0 through y(), not to ground found per column, so the
        // grading must run first.
        int y0 = c.method_10264();
        Scenes.grade(level, c, 13, 6);
        Scenes.trample(level, c, 12);
        // The floor under the hall.
        SettlementFeature.floor(level, c, d, hd, hw, y0,
                class_2246.field_9975.method_9564());
        // ------------------------------------------ the great hall --
        for (int i = -hd; i <= hd; i++) for (int j = -hw; j <= hw; j++) {
            class_2338 col = y(c.method_10079(d, i).method_10079(a, j), y0);
            boolean edge = Math.abs(i) == hd || Math.abs(j) == hw;
            boolean corner = Math.abs(i) == hd && Math.abs(j) == hw;
            for (int k = 0; k < hh; k++) {
                if (edge) {
                    // The doorway is in the front wall i == hd, three wide and three high.
                    boolean door = i == hd && Math.abs(j) <= 1 && k < 3;
                    // Windows go at layer 2 on every other edge cell by (i + j) parity.
                    boolean window = k == 2 && !corner && !door && ((i + j) & 1) == 0;
                    net.minecraft.class_2680 wall = corner ? class_2246.field_10037.method_9564()
                            : k < 2 ? class_2246.field_10056.method_9564() : class_2246.field_9975.method_9564();
                    Scenes.put(level, col.method_10086(k),
                            door ? class_2246.field_10124.method_9564() : window ? class_2246.field_10285.method_9564() : wall);
                }
            }
        }
        // Gabled stair roof with a ridge down the middle and filled gable ends.
        for (int i = -hd - 1; i <= hd + 1; i++) for (int j = -hw - 1; j <= hw + 1; j++) {
            class_2338 col = y(c.method_10079(d, i).method_10079(a, j), y0);
            int k = Math.abs(j);
            // rh = hh + hw - |j|: 13 at the ridge, 6 at j = ±7, and 5 at j = ±8. The outer row
            // overhangs the walls' top layer, and i runs one past each end.
            int rh = hh + (hw + 1 - k) - 1;
            if (j == 0) {
                Scenes.put(level, col.method_10086(rh), class_2246.field_10075.method_9564());   // ridge
                Scenes.put(level, col.method_10086(rh + 1), class_2246.field_10500.method_9564());
            } else {
                Scenes.put(level, col.method_10086(rh),
                        class_2246.field_10616.method_9564().method_11657(class_2510.field_11571, j < 0 ? a : a.method_10153()));
            }
            // Gable fill goes from hh up to rh - 1. At j = 0 that is layers 6 to 12; at j = 6 it
            // is layer 6 only.
            if (Math.abs(i) == hd && k < hw) for (int g = hh; g < rh; g++)
                Scenes.put(level, col.method_10086(g), class_2246.field_9975.method_9564());   // gable end
        }
        // Buttresses down both flanks.
        for (int i = -hd + 2; i <= hd - 2; i += 4) for (int s = -1; s <= 1; s += 2) {
            class_2338 b0 = y(c.method_10079(d, i).method_10079(a, s * (hw + 1)), y0);
            for (int k = 0; k < 3; k++) Scenes.put(level, b0.method_10086(k), class_2246.field_10056.method_9564());
            Scenes.put(level, b0.method_10086(3), class_2246.field_10392.method_9564().method_11657(net.minecraft.class_2510.field_11571,
                    s > 0 ? a.method_10153() : a));
            Scenes.footing(level, b0, class_2246.field_10445.method_9564(), 6);
        }
        // Chimney up the back wall.
        for (int k = 0; k < hh + hw + 3; k++) Scenes.put(level, y(c.method_10079(d, -hd - 1).method_10079(a, -3), y0 + k), class_2246.field_10104.method_9564());
        Scenes.put(level, y(c.method_10079(d, -hd - 1).method_10079(a, -3), y0 + hh + hw + 3), Extras.chimneyTop(""));
        // Covered porch across the front: paving, posts at the outer
        // corners and a flat roof.
        for (int j = -2; j <= 2; j++) {
            // The porch covers i 9..11 and j -2..2, with corner posts at i = 11 and a flat top at
            // height 3, level with the doorway's top.
            for (int i = hd + 1; i <= hd + 3; i++) {
                class_2338 q = y(c.method_10079(d, i).method_10079(a, j), y0);
                Scenes.put(level, q.method_10074(), (Math.abs(j) == 2 ? class_2246.field_10056 : class_2246.field_10093).method_9564());
                Scenes.footing(level, q.method_10074(), class_2246.field_10445.method_9564(), 5);
                if (i == hd + 3 && Math.abs(j) == 2) for (int k = 0; k < 3; k++)
                    Scenes.put(level, q.method_10086(k), class_2246.field_10037.method_9564());
                Scenes.put(level, q.method_10086(3), class_2246.field_10500.method_9564());
            }
        }
        // Guild belfry over the doorway.
        class_2338 bell = y(c.method_10079(d, hd), y0 + hh + hw + 1);
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
            class_2338 q = bell.method_10079(d, i).method_10079(a, j);
            boolean post = Math.abs(i) == 1 && Math.abs(j) == 1;
            for (int k = 0; k <= 3; k++) Scenes.put(level, q.method_10086(k),
                    k == 0 ? class_2246.field_9975.method_9564()
                            : post ? class_2246.field_10037.method_9564() : class_2246.field_10124.method_9564());
            Scenes.put(level, q.method_10086(4), class_2246.field_10500.method_9564());
        }
        // These two go after the loop, which clears the belfry's inside.
        Scenes.put(level, bell.method_10086(5), class_2246.field_27171.method_9564());
        Scenes.put(level, bell.method_10086(3), class_2246.field_16332.method_9564()
                .method_11657(class_2741.field_17104, class_3867.field_17099).method_11657(class_2741.field_12481, d));
        // A runner down the middle of the hall floor, wherever it is open.
        for (int i = -hd + 2; i <= hd - 2; i++) for (int j = -1; j <= 1; j++)
            if (level.method_8320(y(c.method_10079(d, i).method_10079(a, j), y0)).method_26215())
                Scenes.put(level, y(c.method_10079(d, i).method_10079(a, j), y0),
                        j == 0 ? class_2246.field_10043.method_9564()
                                : class_2246.field_10290.method_9564());

        // A row of barrels across the front of the hall, leaving the aisle open.
        for (int j = -hw + 1; j < hw; j++) {
            // Skips the three-wide aisle in line with the doorway.
            if (Math.abs(j) <= 1) continue;
            Scenes.put(level, y(c.method_10079(d, hd - 4).method_10079(a, j), y0),
                    class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036));
        }
        // The back row: two chests in the middle, other storage along the rest.
        for (int j = -hw + 1; j < hw; j++) {
            class_2338 v = y(c.method_10079(d, -hd + 1).method_10079(a, j), y0);
            // The two chests go at j = ±1. j = 0 and the rest get storage, one in three of the
            // first kind.
            if (Math.abs(j) == 1) Scenes.container(level, rnd, v,
                    net.minecraft.class_2246.field_10034.method_9564().method_11657(net.minecraft.class_2281.field_10768, d), loot("corpse/pouch_treasure"));
            else Scenes.put(level, v, (rnd.method_43048(3) == 0
                    ? net.minecraft.class_2246.field_10205 : net.minecraft.class_2246.field_16328).method_9564());
        }
        Scenes.put(level, y(c.method_10079(d, -hd + 3).method_10079(a, 2), y0), net.minecraft.class_2246.field_16330.method_9564());
        Scenes.put(level, y(c.method_10079(d, -hd + 3).method_10079(a, -2), y0), net.minecraft.class_2246.field_16336.method_9564());
        // Chandeliers hung from the roof down the hall spine.
        for (int i : new int[]{-5, -1, 3}) {
            // Hangers fill heights 6 to 12, up to just under the ridge at 13. The chandelier hangs
            // at 5. The i values are all inside the gable ends at ±8.
            for (int k = hh; k < hh + hw; k++) level.method_8652(y(c.method_10079(d, i), y0 + k), net.minecraft.class_2246.field_23985.method_9564(), 2);
            level.method_8652(y(c.method_10079(d, i), y0 + hh - 1), OpusBlocks.CHANDELIER.get().method_9564(), 2);
        }
        // Wall fixtures along the side walls, where the space is free.
        for (int i = -hd + 2; i <= hd - 2; i += 4) for (int s = -1; s <= 1; s += 2) {
            // Fixtures sit at i = -6, -2, 2 and 6, one block inside each side wall at height 3,
            // and only where the space is air.
            class_2338 w = y(c.method_10079(d, i).method_10079(a, s * (hw - 1)), y0 + 3);
            if (level.method_8320(w).method_26215())
                level.method_8652(w, net.minecraft.class_2246.field_10067.method_9564()
                        .method_11657(net.minecraft.class_2741.field_12481, s > 0 ? a.method_10153() : a), 2);
        }
        // Banners in front of the porch.
        for (int s = -1; s <= 1; s += 2) {
            // Banners stand two out from the front wall, one block beyond the porch's sides.
            class_2338 f = SettlementFeature.at(level, c, c.method_10079(d, hd + 2).method_10079(a, s * 3));
            if (Scenes.clear(level, f) && Scenes.clear(level, f.method_10084()))
                Banners.stand(level, f, Banners.Faction.GUILD, d.method_10161() * 4);
        }

        // ---------------------------------------------- the square --
        Plan p = new Plan(level, rnd, c, d);
        // Market stalls on either side of the approach.
        net.minecraft.class_2248[] awn = {class_2246.field_10514, class_2246.field_10446, class_2246.field_10294};
        for (int s = -1; s <= 1; s += 2) {
            // Stalls stand at (15, ±8) facing back toward the hall. Each gets one of three awning
            // blocks.
            Villages.stall(Outskirts.on(p, 15, s * 8, d.method_10153()), awn[rnd.method_43048(awn.length)]);
        }
        // Sheds on either side of the hall and wagons about the square.
        Villages.shed(Outskirts.on(p, -2, -15, a));
        Villages.shed(Outskirts.on(p, -2, 15, a.method_10153()));
        Villages.wagon(Outskirts.on(p, 12, -16, d));
        Villages.wagon(Outskirts.on(p, -14, 9, a));
        // A cart out on the approach.
        Outskirts.cart(p, 18, 15, d.method_10153());
        // Lamps in front of the hall.
        for (int s = -1; s <= 1; s += 2) Outskirts.lamp(p, 11, s * 3, class_2246.field_10020);
        // Crates and a signpost.
        Outskirts.crates(p, -11, -4);
        Outskirts.crates(p, 10, 10);
        Outskirts.signpost(p, 20, -3, d, class_2561.method_43471("sign.remains.guild_post.1"),
                class_2561.method_43473(), class_2561.method_43471("sign.remains.guild_post.2"),
                class_2561.method_43473());
        // A hedge behind the hall.
        for (int j = -6; j <= 6; j++) Outskirts.bush(p, -13, j, class_2246.field_10503);
        // A bench and fruit trees behind the hall.
        Outskirts.bench(p, -11, -1, d);
        Outskirts.fruitTree(p, -17, -6);
        Outskirts.fruitTree(p, -17, 6);
        // Two trees at the outer corners.
        Outskirts.tree(p, 19, 19, class_2246.field_10431, class_2246.field_10503);
        Outskirts.tree(p, -19, -18, class_2246.field_10431, class_2246.field_10503);
        // One block behind c at floor height, inside the hall.
        return y(c.method_10079(d, -1), y0);
    }

    // ------------------------------------------------ ashen hold --

    /**
     * The ashen hold: a soul campfire ringed by round stone huts, a broken
     * ring of rough columns open at the gate, a small forge, skull posts,
     * a stepped dais with the chief's seat behind the fire, and a shrine
     * and loot barrel near the centre.
     */
    static class_2338 ashenHold(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        // A soul campfire burns at the heart.
        Scenes.put(level, c, class_2246.field_23860.method_9564().method_11657(class_3922.field_17352, true));
        for (int k = 0; k < 5; k++) {
            // Five huts 72° apart, turned 0.5 rad per horizontal index of d, plus up to 0.3 rad of
            // jitter. The radius is 8.
            double ang = Math.PI * 2 * k / 5 + d.method_10161() * 0.5 + rnd.method_43058() * 0.3;
            class_2338 hut = SettlementFeature.at(level, c, c.method_10069((int) Math.round(Math.cos(ang) * 8), 0, (int) Math.round(Math.sin(ang) * 8)));
            // Squared distances: 20 is about 4.5 blocks from the gate spot, and 30 is about 5.5
            // from the dais 8 behind. Rejected huts are not moved.
            if (hut.method_10262(c.method_10079(d, 8)) < 20 || hut.method_10262(c.method_10079(d, -8)) < 30) continue;
            // A round hut with its doorway toward the fire and a hanging lantern.
            class_2350 door = net.minecraft.class_2350.method_10147(c.method_10263() - hut.method_10263(), 0, c.method_10260() - hut.method_10260());
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // Radius 2.6 keeps the 5×5 minus its corners, which are 2.83 out. Wall is r > 1.5,
                // so (1,1) at 1.41 is inside.
                if (r > 2.6) continue;
                class_2338 col = hut.method_10069(dx, 0, dz);
                Scenes.put(level, col.method_10074(), class_2246.field_23873.method_9564());
                boolean wall = r > 1.5;
                // The gap is the ring cell straight toward the fire, two out.
                boolean gap = wall && dx == door.method_10148() * 2 && dz == door.method_10165() * 2;
                for (int y = 0; y < 3; y++) {
                    net.minecraft.class_2680 st =
                            wall && !gap ? (rnd.method_43048(8) == 0 ? class_2246.field_23880 : class_2246.field_23869).method_9564()
                            : class_2246.field_10124.method_9564();
                    // Keeps a block over the gap, so the doorway is two high.
                    if (gap && y == 2) st = class_2246.field_23869.method_9564();
                    Scenes.put(level, col.method_10086(y), st);
                }
                Scenes.put(level, col.method_10086(3), r < 1.5 ? class_2246.field_23869.method_9564() : class_2246.field_23872.method_9564());
                if (r < 0.5) Scenes.put(level, col.method_10086(4), class_2246.field_23865.method_9564());
            }
            // The lantern is set last so the hut loop does not replace it.
            level.method_8652(hut.method_10086(2), class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true), 2);
        }
        for (int k = 0; k < 6; k++) {                            // a few ground blocks replaced around the fire
            class_2338 g = Scenes.surface(level, c.method_10263() + rnd.method_43048(13) - 6, c.method_10260() + rnd.method_43048(13) - 6);
            // Skipping c keeps the block under the campfire.
            if (g != null && !g.equals(c)) Scenes.put(level, g.method_10074(), class_2246.field_10092.method_9564());
        }
        Plan p = new Plan(level, rnd, c, d);
        // A broken ring of rough columns around the hold.
        for (int k = 0; k < 40; k++) {
            double ang = Math.PI * 2 * k / 40;
            int i = (int) Math.round(Math.cos(ang) * 12), j = (int) Math.round(Math.sin(ang) * 12);
            // Forty posts 9° apart at radius 12. Front cells with i > 9 and |j| ≤ 2 are left out
            // for the gate, and one in five is dropped to break the ring.
            if (i > 9 && Math.abs(j) <= 2) continue;   // the gate approach
            if (rnd.method_43048(5) == 0) continue;
            class_2338 g = Outskirts.ground(p, i, j);
            int h = 2 + rnd.method_43048(3);
            for (int y = 0; y < h; y++) Scenes.put(level, g.method_10086(y),
                    (y == h - 1 && rnd.method_43056() ? class_2246.field_23151 : class_2246.field_22091).method_9564());
        }
        // Gate pillars topped with soul campfires.
        for (int s = -1; s <= 1; s += 2) {
            // Three across, just outside the five-wide gate gap.
            class_2338 g = Outskirts.ground(p, 12, s * 3);
            for (int y = 0; y < 6; y++) Scenes.put(level, g.method_10086(y), class_2246.field_23874.method_9564());
            Scenes.put(level, g.method_10086(6),
                    class_2246.field_23860.method_9564().method_11657(class_3922.field_17352, true));
        }
        // A small forge.
        Plan forge = Outskirts.on(p, 3, -6, d);
        forge.set(0, 0, 0, class_2246.field_16333.method_9564().method_11657(class_2741.field_12481, d));
        forge.set(0, 0, 1, Plan.facing(class_2246.field_10535, d.method_10170()));
        forge.set(0, 0, -1, class_2246.field_27098);
        forge.set(-1, 0, 0, class_2246.field_23880);
        // Skulls on bone posts to one side of the camp.
        for (int k = 0; k < 4; k++) {
            class_2338 g = Outskirts.ground(p, -5 - k % 2, 5 + k);
            if (Scenes.clear(level, g)) {
                Scenes.put(level, g, class_2246.field_10166.method_9564());
                Scenes.put(level, g.method_10084(), class_2246.field_10177.method_9564().method_11657(class_2741.field_12532, Villages.skullFacing(d)));
            }
        }
        // The chief's dais behind the fire: three stepped tiers with stair
        // edges at the front, a seat on top, and a tall post to either side
        // crowned with a small cross of blocks.
        Plan dais = new Plan(level, rnd, SettlementFeature.at(level, c, c.method_10079(d, -8)), d);
        // Tiers span i -3..3, -2..2, -1..1 and j -4..4, -3..3, -2..2 at heights 0, 1 and 2. Only
        // the bottom tier gets a footing.
        for (int step = 0; step < 3; step++) for (int i = -3 + step; i <= 3 - step; i++)
            for (int j = -4 + step; j <= 4 - step; j++) {
                if (step == 0) Scenes.footing(level, dais.at(i, -1, j), class_2246.field_22091.method_9564(), 6);
                // The front row of tiers 1 and 2 becomes stairs. The bottom tier's front stays
                // full blocks.
                boolean edge = i == 3 - step;
                dais.set(i, step, j, edge && step > 0 ? Plan.stair(class_2246.field_23878, d.method_10153(), false)
                        : ((i + j) & 3) == 0 ? class_2246.field_23880.method_9564() : class_2246.field_23874.method_9564());
                for (int k = step + 1; k <= 5; k++) {             // clear plants and the like above the tier
                    if (dais.get(i, k, j).method_45474()) dais.set(i, k, j, class_2246.field_10124);
                }
            }
        // The seat sits on the top tier, which is at height 2.
        dais.set(-1, 3, 0, Plan.stair(class_2246.field_23878, d.method_10153(), false));   // the seat
        for (int k = 3; k <= 6; k++) dais.set(-2, k, 0, k == 6 ? class_2246.field_10205 : class_2246.field_23880);   // the seat back
        for (int s = -1; s <= 1; s += 2) {
            dais.set(-1, 3, s, class_2246.field_23879);            // armrests with lanterns
            dais.set(-1, 4, s, class_2246.field_22110);
            // Posts at j = ±6 stand two outside the widest tier. The cross at height 7 is the
            // centre, its four neighbours, and one more block on top.
            for (int k = 0; k <= 6; k++) dais.set(-1, k, s * 6, class_2246.field_23151);   // tall side posts
            dais.set(-1, 7, s * 6, class_2246.field_10164);
            dais.set(0, 7, s * 6, class_2246.field_23874);
            dais.set(-2, 7, s * 6, class_2246.field_23874);
            dais.set(-1, 7, s * 5, class_2246.field_23874);
            dais.set(-1, 7, s * 7, class_2246.field_23874);
            dais.set(-1, 8, s * 6, class_2246.field_23879);
        }
        // A small shrine in front of the fire: a block topped with a skull.
        class_2338 shrine = SettlementFeature.at(level, c, c.method_10079(d, 4));
        Scenes.put(level, shrine, class_2246.field_22423.method_9564());
        Scenes.put(level, shrine.method_10084(), class_2246.field_10481.method_9564().method_11657(class_2741.field_12532, 0));
        // A loot barrel before the dais.
        Scenes.container(level, rnd, SettlementFeature.at(level, c, c.method_10079(d, -3)),
                class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036),
                loot("chests/camp_orc"));
        // One block in front of the fire along d.
        return c.method_10079(d, 1);
    }

    // ----------------------------------------------- void spire --
    /**
     * The void spire: a tall banded tower on a checkered plaza, with a spiral
     * climb and central column inside, a small room on the upper floor, a
     * floating gem above its tip, floating rings around it, sloped buttresses,
     * a gateway and stone ring at the front, three small outlying huts with
     * paths, pillars, a few plants and a chest in the tower's base.
     */
    static class_2338 voidSpire(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        int y0 = c.method_10264();
        // The checkered plaza.
        for (int dx = -12; dx <= 12; dx++) for (int dz = -12; dz <= 12; dz++) {
            // The plaza is a disc of radius 12, checkered by the parity of dx + dz.
            if (dx * dx + dz * dz > 144) continue;
            class_2338 g = SettlementFeature.at(level, c, c.method_10069(dx, 0, dz));
            Scenes.put(level, g.method_10074(), ((dx + dz) & 1) == 0
                    ? class_2246.field_10286.method_9564() : class_2246.field_10462.method_9564());
        }
        // ------------------------------------------ the tower shaft --
        // A chamfered shaft, radius 4 at the foot, narrowing to 3 and then 2,
        // with banded walls, windows every seven blocks and two floors.
        int hgt = 46;
        for (int y = 0; y <= hgt; y++) {
            // Radius by height: 4 for y 0 to 17, 3 for y 18 to 31, 2 for y 32 to 46.
            int r = y < 18 ? 4 : y < 32 ? 3 : 2;
            for (int dx = -r - 1; dx <= r + 1; dx++) for (int dz = -r - 1; dz <= r + 1; dz++) {
                // o is an octagonal distance: the larger of the square distance and the diagonal
                // distance divided by 1.42, so the shaft has chamfered corners. For r = 4: (4,2)
                // gives max(4, 4.23) = 4.23 and is kept; (4,3) gives 4.93 and is dropped; (3,3)
                // gives 4.23 and is kept.
                double o = Math.max(Math.max(Math.abs(dx), Math.abs(dz)), (Math.abs(dx) + Math.abs(dz)) / 1.42);
                // A cell is kept up to r + 0.3 and counts as wall above r - 0.8. For r = 4 the
                // wall is o in (3.2, 4.3], so (3,0) at o = 3 is interior.
                if (o > r + 0.3) continue;
                class_2338 q = new class_2338(c.method_10263() + dx, y0 + y, c.method_10260() + dz);
                boolean wall = o > r - 0.8;
                // The doorway is cut through the first three layers wherever the projection on d
                // is at least r - 1 and the sideways offset is at most 1. That makes it three
                // wide, and it also clears the floor cells just inside the front wall.
                boolean door = y < 3 && (dx * d.method_10148() + dz * d.method_10165()) >= r - 1
                        && Math.abs(dx * d.method_10165() - dz * d.method_10148()) <= 1;
                // Windows fall on y = 4, 11, 18, 25, 32, 39 and 46, one on each axis cell of the
                // wall.
                boolean window = wall && y % 7 == 4 && (dx == 0 || dz == 0);
                // Only y 0 and 28 get an interior floor. The spiral ends at 28 through an opening
                // in that floor, and the room sits on 28.
                boolean floor = !wall && (y == 0 || y == 28);
                net.minecraft.class_2680 b = door ? class_2246.field_10124.method_9564()
                        : window ? class_2246.field_10399.method_9564()
                        : wall ? ((y % 9 == 8 ? class_2246.field_10462 : y % 9 == 0 ? class_2246.field_10505
                                : class_2246.field_10286).method_9564())
                        : floor ? class_2246.field_10286.method_9564() : class_2246.field_10124.method_9564();
                Scenes.put(level, q, b);
            }
            // Ledges of top slabs jutting one block past the wall where the
            // shaft narrows.
            if (y == 17 || y == 31) {
                for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) {
                    double o = Math.max(Math.max(Math.abs(dx), Math.abs(dz)), (Math.abs(dx) + Math.abs(dz)) / 1.42);
                    int rr = y == 17 ? 4 : 3;
                    if (o > rr + 0.3 && o <= rr + 1.3) Scenes.put(level,
                            new class_2338(c.method_10263() + dx, y0 + y, c.method_10260() + dz),
                            class_2246.field_10175.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679));
                }
            }
        }
        // A spiral of steps winding up inside the shaft, with a rod hanging
        // above every sixth step.
        for (int y = 1; y < 29; y++) {
            // Each step turns 0.5 rad, so a full turn takes about 12.6 steps. The radius is 2.6,
            // and 2.0 from y 16, whose jump already reaches the narrower shaft at 18. Each step
            // block goes one below q, so q is where one stands.
            double a = y * 0.5;
            double sr = y < 16 ? 2.6 : 2.0;
            int dx = (int) Math.round(Math.cos(a) * sr), dz = (int) Math.round(Math.sin(a) * sr);
            class_2338 q = new class_2338(c.method_10263() + dx, y0 + y, c.method_10260() + dz);
            Scenes.put(level, q.method_10074(), class_2246.field_10286.method_9564());
            // The last three steps open the upper floor above them.
            if (y >= 26) Scenes.put(level, q.method_10086(28 - y), class_2246.field_10124.method_9564());
            // Rods hang at y = 3, 9, 15, 21 and 27, two above the standing spot.
            if (y % 6 == 3) Scenes.put(level, q.method_10086(2), class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        }
        // The jump from the step at (2, 1) to the one at (1, 2) passes the corner at (1, 1).
        Scenes.put(level, new class_2338(c.method_10263() + 1, y0 + 28, c.method_10260() + 1), class_2246.field_10124.method_9564());
        // The central column up to the upper floor.
        for (int y = 0; y <= 27; y++) {
            Scenes.put(level, new class_2338(c.method_10263(), y0 + y, c.method_10260()), class_2246.field_10505.method_9564());
        }
        // A small room on the upper floor.
        class_2338 room = new class_2338(c.method_10263(), y0 + 29, c.method_10260());
        Scenes.put(level, room.method_10069(1, 0, 0), class_2246.field_16330.method_9564());
        Scenes.put(level, room.method_10069(-1, 0, 1), class_2246.field_10443.method_9564());
        Scenes.put(level, room.method_10069(0, 0, -1), class_2246.field_22423.method_9564());
        Scenes.put(level, room.method_10069(0, 2, 0), net.minecraft.class_2246.field_10455.method_9564().method_11657(net.minecraft.class_2741.field_12525, net.minecraft.class_2350.field_11033));
        // The spire's tip above the shaft, ending in rods.
        for (int y = hgt + 1; y <= hgt + 7; y++) {
            Scenes.put(level, new class_2338(c.method_10263(), y0 + y, c.method_10260()),
                    y < hgt + 4 ? class_2246.field_10505.method_9564() : class_2246.field_10455.method_9564());
        }
        // A gem floating above the tip, with rods pointing out of it.
        class_2338 gem = new class_2338(c.method_10263(), y0 + hgt + 10, c.method_10260());
        for (int dx = -1; dx <= 1; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -1; dz <= 1; dz++) {
            // The cutoff |dx| + |dz| + 0.7|dy| ≤ 1.5 gives a plus of five at dy = 0 and only the
            // centre column at dy = ±1 and ±2. Side cells there score 1.7, and dy = ±2 scores 1.4.
            // The result is a five-tall column with four arms at its middle.
            if (Math.abs(dx) + Math.abs(dz) + Math.abs(dy) * 0.7 > 1.5) continue;
            Scenes.put(level, gem.method_10069(dx, dy, dz),
                    dx == 0 && dz == 0 && dy == 0 ? class_2246.field_22423.method_9564() : class_2246.field_10399.method_9564());
        }
        for (net.minecraft.class_2350 f : net.minecraft.class_2350.values()) {
            if (f == net.minecraft.class_2350.field_11033) continue;
            // Up rods sit at distance 3, just past the column's top at +2. Side rods sit at 2,
            // just past the arms at 1. No rod points down.
            Scenes.put(level, gem.method_10079(f, f == net.minecraft.class_2350.field_11036 ? 3 : 2),
                    net.minecraft.class_2246.field_10455.method_9564().method_11657(net.minecraft.class_2741.field_12525, f));
        }
        // -------------------------------------------- the void ring --
        // Three floating rings around the spire at different heights.
        int[][] rings = {{22, 8}, {34, 6}, {42, 5}};
        for (int[] rg : rings) for (int k = 0; k < rg[1] * 8; k++) {
            double a = Math.PI * 2 * k / (rg[1] * 8);
            // sin(3a + height) > 0.8 is true over three arcs per turn, so each ring has three
            // gaps. Adding the height shifts the gaps from ring to ring.
            if (Math.sin(a * 3 + rg[0]) > 0.8) continue;   // gaps in the ring
            class_2338 q = new class_2338(c.method_10263() + (int) Math.round(Math.cos(a) * rg[1]),
                    y0 + rg[0], c.method_10260() + (int) Math.round(Math.sin(a) * rg[1]));
            // Every third sample uses the second block, and every sixth gets a downward rod under
            // it.
            Scenes.put(level, q, (k % 3 == 0 ? class_2246.field_10064 : class_2246.field_10175).method_9564());
            if (k % 6 == 0) Scenes.put(level, q.method_10074(), net.minecraft.class_2246.field_10455.method_9564()
                    .method_11657(net.minecraft.class_2741.field_12525, net.minecraft.class_2350.field_11033));
        }
        // Sloped buttresses on the three sides away from the door.
        for (net.minecraft.class_2350 f : net.minecraft.class_2350.class_2353.field_11062) {
            if (f == d) continue;                            // keep the front open
            // A buttress runs from 5 to 10 blocks out, just past the foot wall at o ≤ 4.3. Its
            // height falls from 9 blocks (y 0 to 8) to 4 (y 0 to 3), capped by a stair facing the
            // tower. It is placed from c's height, not from ground found per column.
            for (int t = 0; t < 6; t++) for (int y = 0; y <= 8 - t; y++) {
                Scenes.put(level, c.method_10079(f, 5 + t).method_10086(y),
                        y == 8 - t ? net.minecraft.class_2246.field_9992.method_9564().method_11657(net.minecraft.class_2510.field_11571, f.method_10153())
                                : class_2246.field_10505.method_9564());
            }
        }
        // A gateway before the door, and a ring of stone around the spot
        // in front of it.
        for (int y = 0; y <= 4; y++) for (int s = -2; s <= 2; s += 4)
            Scenes.put(level, c.method_10079(d, 5).method_10079(d.method_10170(), s).method_10086(y), class_2246.field_10505.method_9564());
        // A five-wide lintel at height 5, over posts two to either side.
        for (int s = -2; s <= 2; s++)
            Scenes.put(level, c.method_10079(d, 5).method_10079(d.method_10170(), s).method_10086(5), class_2246.field_10462.method_9564());
        class_2338 stand = SettlementFeature.at(level, c, c.method_10079(d, 5));
        for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) {
            double rr = Math.sqrt(dx * dx + dz * dz);
            // Only the ring with rr from 4 to 5 and the single centre cell (rr < 0.8, only (0,0))
            // are kept.
            if (Math.abs(rr - 4.5) > 0.5 && rr >= 0.8) continue;
            class_2338 q = SettlementFeature.at(level, c, stand.method_10069(dx, 0, dz)).method_10074();
            // Ring cells use the first block except where (3dx + 5dz) & 3 is 0, about one in four.
            // Those cells and the centre use the second block.
            Scenes.put(level, q, ((dx * 3 + dz * 5) & 3) != 0 && rr >= 0.8
                    ? class_2246.field_10540.method_9564() : class_2246.field_22423.method_9564());
        }
        // ----------------------------------------- outlying huts --
        new Plan(level, rnd, c, d);
        // Three small huts out past the plaza, each with a doorway and a
        // path toward the spire.
        for (int k = 0; k < 3; k++) {
            // Huts are 120° apart, offset by 60° plus a quarter turn per horizontal index of d, at
            // radius 16. That puts them outside the radius-12 plaza.
            double ang = Math.PI * 2 * k / 3 + Math.PI / 3 + d.method_10161() * Math.PI / 2;
            class_2338 at = SettlementFeature.at(level, c, c.method_10069((int) Math.round(Math.cos(ang) * 16), 0, (int) Math.round(Math.sin(ang) * 16)));
            class_2350 door = class_2350.method_10147(c.method_10263() - at.method_10263(), 0, c.method_10260() - at.method_10260());
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                class_2338 col = at.method_10069(dx, 0, dz);
                Scenes.footing(level, col, class_2246.field_10471.method_9564(), 6);
                Scenes.put(level, col.method_10074(), class_2246.field_10462.method_9564());
                boolean mid = dx == 0 && dz == 0;
                // door has one component of ±1 and the other 0, so the gap is the middle cell of
                // the edge facing the spire. It is open for y 0 and 1, and y 2 stays wall as a
                // lintel.
                boolean gap = dx == door.method_10148() && dz == door.method_10165();
                for (int y = 0; y < 3; y++) {
                    Scenes.put(level, col.method_10086(y), !mid && (!gap || y >= 2)
                            ? (Math.abs(dx) + Math.abs(dz) == 2 ? class_2246.field_10505 : class_2246.field_10462).method_9564()
                            : class_2246.field_10124.method_9564());
                }
                Scenes.put(level, col.method_10086(3), class_2246.field_10175.method_9564());
            }
            Scenes.put(level, at.method_10086(2),
                    class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
            Scenes.put(level, at.method_10086(4), class_2246.field_10455.method_9564());
            for (int t = 2; t < 12; t++) {                   // the path, only inside the plaza
                class_2338 g = SettlementFeature.at(level, c, at.method_10079(door, t));
                // Squared distance below 169 means within 13 blocks. For a hut 16 out on an axis,
                // t = 2 and 3 land 14 and 13 out and are skipped, so the path runs from 12 out in
                // to 5 out.
                if (g.method_10262(c) < 169) Scenes.put(level, g.method_10074(), class_2246.field_10462.method_9564());
            }
        }
        // Six short pillars with rods on top around the tower.
        for (int k = 0; k < 6; k++) {
            double ang = Math.PI * 2 * k / 6;
            class_2338 g = SettlementFeature.at(level, c, c.method_10069((int) Math.round(Math.cos(ang) * 9), 0, (int) Math.round(Math.sin(ang) * 9)));
            for (int y = 0; y < 3; y++) Scenes.put(level, g.method_10086(y), class_2246.field_10540.method_9564());
            Scenes.put(level, g.method_10086(3), class_2246.field_10455.method_9564());
        }
        // A few plants on bare end stone around the plaza.
        for (int k = 0; k < 5; k++) {
            class_2338 g = SettlementFeature.at(level, c, c.method_10069(rnd.method_43048(15) - 7, 0, rnd.method_43048(15) - 7));
            // A square distance of at most 16 (4 blocks) is inside the shaft's foot, so those
            // picks are dropped.
            if (g.method_10262(c) <= 16 || !Scenes.clear(level, g) || level.method_8320(g.method_10074()).method_27852(class_2246.field_10462)) continue;
            if (!level.method_8320(g.method_10074()).method_27852(class_2246.field_10471)) continue;
            Scenes.put(level, g, class_2246.field_10528.method_9564());
        }
        // A chest in the tower's base.
        Scenes.container(level, rnd, new class_2338(c.method_10263() + 1, y0, c.method_10260() + 1),
                net.minecraft.class_2246.field_10034.method_9564().method_11657(net.minecraft.class_2281.field_10768, d), loot("corpse/pouch_treasure"));
        return SettlementFeature.at(level, c, c.method_10079(d, 5));  // in front of the door
    }
}
