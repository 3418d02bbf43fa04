/*
 * Supplies the day-phase clock tests, random position searches around a spot, and three Goals that
 * give a Folk its daily cycle: Sleep at night, Gather at dusk (or by day for camp jobs), and Work
 * by day for other jobs. Every goal needs a home and a calm folk both to start and to go on, so a
 * fight, a recent hit or water ends it and the mob AI can pick another. The position searches
 * sample random columns and test collision shapes, so they can fail and return null. Sleep keeps a
 * static bed claim table that all its instances share.
 */
package dev.jonas.remains.living;

import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The daily loop, as goals that slot into the generic mob AI: sleeping at night, gathering in
 * the evening and working by day. Every place is chosen around the resident's home.
 */
public final class Routine {
    private Routine() {
    }

    /** Time of day in ticks, 0 to 23999. */
    public static long time(Level level) {
        // floorMod keeps the result in 0..23999 for any day count and for negative day time, e.g.
        // 50000 gives 2000 and -1 gives 23999.
        return Math.floorMod(level.getDayTime(), 24000);
    }

    public static boolean day(Level level) {
        long t = time(level);
        // Day wraps past midnight: 23500..23999 and 0..11499 both count. Together with evening
        // (11500..12999) and night (13000..23499), every tick falls in exactly one phase.
        return t < 11500 || t >= 23500;
    }

    /** Dusk, between day and night. */
    public static boolean evening(Level level) {
        long t = time(level);
        return t >= 11500 && t < 13000;
    }

    public static boolean night(Level level) {
        long t = time(level);
        return t >= 13000 && t < 23500;
    }

    private static boolean calm(Folk f) {
        // Calm means no target, no hit from a mob in the last 200 ticks (10 seconds), and not in
        // water.
        return f.getTarget() == null
                && f.getLastHurtByMobTimestamp() + 200 < f.tickCount
                && !f.isInWater();
    }

    /** A standing place (air, floor, open) around a spot, for where one sits or keeps watch. */
    @Nullable
    static BlockPos spot(Folk f, BlockPos around, int r) {
        Level level = f.level();
        // Up to 16 random columns inside a (2r+1)-wide square, e.g. offsets -3..3 on each axis for
        // r=3. Each column is scanned from 3 above to 3 below, so the highest fitting height wins,
        // and null comes back when all 16 miss.
        for (int t = 0; t < 16; t++) {
            BlockPos p = around.offset(f.getRandom().nextInt(2 * r + 1) - r, 0, f.getRandom().nextInt(2 * r + 1) - r);
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos q = p.above(dy);
                // Fits when the block and the one above it have no collision (room for a two-tall
                // mob), the block below has any collision at all (a slab counts), and there is no
                // fluid.
                if (level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                        && level.getBlockState(q.above()).getCollisionShape(level, q.above()).isEmpty()
                        && !level.getBlockState(q.below()).getCollisionShape(level, q.below()).isEmpty()
                        && level.getFluidState(q).isEmpty()) {
                    return q;
                }
            }
        }
        return null;
    }

    /**
     * A place to lie down in the open: the given spot first, then random spots around it. A
     * place with open ground on all eight sides is preferred, then one with the four straight
     * sides open.
     */
    @Nullable
    public static BlockPos lieDown(Folk f, BlockPos around, int r) {
        // The strict test with all eight neighbours runs its full 24 samples first and only then
        // the four-side test, so a miss costs up to 48 sampled columns.
        for (int ring : new int[]{8, 4}) {
            BlockPos q = lieDown(f, around, r, ring);
            if (q != null) {
                return q;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos lieDown(Folk f, BlockPos around, int r, int ring) {
        Level level = f.level();
        // Heights are tried from the sample's own level outward, so the nearest fitting level
        // wins.
        int[] order = {0, -1, 1, -2, 2};
        // The four straight neighbours come first and the diagonals last; this order is what makes
        // ring 4 test only the straight sides and ring 8 test all of them.
        int[][] round = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int t = 0; t < 24; t++) {
            // The first try is the given spot itself, so a caller passing the folk's own position
            // gets it whenever it fits.
            BlockPos p = t == 0 ? around
                    : around.offset(f.getRandom().nextInt(2 * r + 1) - r, 0, f.getRandom().nextInt(2 * r + 1) - r);
            for (int dy : order) {
                BlockPos q = p.above(dy);
                if (!ground(level, q)) {
                    continue;
                }
                boolean room = true;
                for (int k = 0; k < ring && room; k++) {
                    room = ground(level, q.offset(round[k][0], 0, round[k][1]));
                }
                if (room) {
                    return q;
                }
            }
        }
        return null;
    }

    private static boolean ground(Level level, BlockPos q) {
        if (!open(level, q)) {
            return false;
        }
        BlockState under = level.getBlockState(q.below());
        // Stricter than spot: it needs a full collision block underneath and also refuses hay
        // blocks, campfires and leaves as the floor.
        return under.isCollisionShapeFullBlock(level, q.below())
                && !under.is(net.minecraft.world.level.block.Blocks.HAY_BLOCK)
                && !under.is(net.minecraft.tags.BlockTags.CAMPFIRES)
                && !under.is(net.minecraft.tags.BlockTags.LEAVES);
    }

    private static boolean open(Level level, BlockPos q) {
        // Two blocks of clearance with no fluid, and the spot itself may not be a campfire.
        return level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                && level.getBlockState(q.above()).getCollisionShape(level, q.above()).isEmpty()
                && level.getFluidState(q).isEmpty()
                && !level.getBlockState(q).is(net.minecraft.tags.BlockTags.CAMPFIRES);
    }

    private static boolean near(Folk f, BlockPos p, double d) {
        // Compares squared distances to the block's bottom centre, e.g. d=1.8 means within 1.8
        // blocks of (x+0.5, y, z+0.5).
        return f.position().distanceToSqr(Vec3.atBottomCenterOf(p)) < d * d;
    }

    /** Night: find a bed near home, or open ground, and sleep there. */
    public static class Sleep extends Goal {
        /**
         * The dimension is part of the key, so the same coordinates in different dimensions are
         * different beds.
         */
        private record Bed(ResourceKey<Level> dim, BlockPos pos) {
        }

        /** Beds claimed by a folk; nobody takes a bed another living folk has claimed. */
        private static final Map<Bed, UUID> CLAIMED = new ConcurrentHashMap<>();
        private final Folk folk;
        @Nullable
        private BlockPos bed;
        /**
         * True only for a bed block claimed in CLAIMED, and false for open ground from lieDown. It
         * sets the arrival distance and the sleepAt mode, and whether stop releases a claim.
         */
        private boolean real;
        /**
         * Ticks spent heading for the bed while awake. canContinueToUse gives up at 600 unless the
         * folk is already asleep.
         */
        private int tries;

        /**
         * A claim held by nobody or by the asking folk never blocks. A claimant that getEntity
         * does not find as a living Folk in this level loses its claim here. The two-argument
         * remove deletes only while the entry still holds that UUID, so a newer claim survives.
         */
        private static boolean taken(ServerLevel level, BlockPos bed, Folk asking) {
            UUID who = CLAIMED.get(new Bed(level.dimension(), bed));
            if (who == null || who.equals(asking.getUUID())) {
                return false;
            }
            Entity e = level.getEntity(who);
            if (e instanceof Folk f && f.isAlive()) {
                return true;
            }
            CLAIMED.remove(new Bed(level.dimension(), bed), who);
            return false;
        }

        public Sleep(Folk folk) {
            this.folk = folk;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Folk on night watch never sleep. The 1-in-20 roll on each check spreads bedtimes
            // over the start of night.
            return folk.home() != null && night(folk.level()) && !folk.nightWatch()
                    && calm(folk) && folk.getRandom().nextInt(20) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // A null bed ends the goal at once when start found neither a bed nor open ground.
            return night(folk.level()) && calm(folk)
                    && (folk.isSleeping() || tries < 600) && bed != null;
        }

        @Override
        public void start() {
            if (folk.getRandom().nextFloat() < 0.3F) {
                Speech.say(folk, "night", Speech.Gesture.STRETCH, false);
            }
            tries = 0;
            real = false;
            bed = null;
            if (folk.level() instanceof ServerLevel server) {
                // Among HOME points within homeRange of home, picks the one closest to home that
                // is a bed, not flagged occupied, and not claimed by another living folk.
                // Occupancy ANY ignores POI tickets, so only the OCCUPIED state and CLAIMED
                // decide.
                Optional<BlockPos> b = server.getPoiManager().findClosest(
                        h -> h.is(PoiTypes.HOME),
                        p -> {
                            BlockState s = server.getBlockState(p);
                            return s.getBlock() instanceof BedBlock
                                    && !s.getValue(BedBlock.OCCUPIED)
                                    && !taken(server, p, folk);
                        },
                        folk.home(), folk.homeRange(), PoiManager.Occupancy.ANY);
                if (b.isPresent()) {
                    // The claim is recorded at once, so another folk starting Sleep afterwards
                    // skips this bed.
                    CLAIMED.put(new Bed(server.dimension(), b.get()), folk.getUUID());
                    bed = b.get();
                    real = true;
                }
            }
            // Within 8 blocks of home it searches radius 3 around its own position, otherwise
            // around home. lieDown may still return null, and then the goal ends.
            if (bed == null) {
                // No free bed: lie down on open ground, around here if already near home,
                // otherwise around home.
                bed = lieDown(folk, near(folk, folk.home(), 8) ? folk.blockPosition() : folk.home(), 3);
            }
            // Clears any sitting left over from Gather before walking.
            folk.setSitting(false);
        }

        @Override
        public void tick() {
            // Once asleep, tick does nothing, so tries stops counting and the folk stays down
            // until night ends or it is disturbed.
            if (bed == null || folk.isSleeping()) {
                return;
            }
            tries++;
            // A real bed counts as reached from 1.8 blocks, but open ground needs 1.2.
            if (near(folk, bed, real ? 1.8 : 1.2)) {
                folk.getNavigation().stop();
                folk.sleepAt(bed, real);
            } else if (tries % 20 == 1) {
                folk.walkTo(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, 0.7);
            }
        }

        @Override
        public void stop() {
            // wake runs on every stop, even if the folk never fell asleep.
            folk.wake();
            if (real && bed != null && folk.level() instanceof ServerLevel server) {
                // Releases the claim only while this folk still holds it.
                CLAIMED.remove(new Bed(server.dimension(), bed), folk.getUUID());
            }
            bed = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /** Evening (and camp days): go to a spot near home and sit there for a while. */
    public static class Gather extends Goal {
        private final Folk folk;
        @Nullable
        private BlockPos seat;
        /**
         * Remaining sitting ticks. It only counts down while seated, so the walk there does not
         * use it up.
         */
        private int time;

        public Gather(Folk folk) {
            this.folk = folk;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            if (folk.home() == null || !calm(folk)) {
                return false;
            }
            if (evening(folk.level())) {
                // At dusk each check has a 1-in-40 chance. By day only camp folk can gather, at 1
                // in 900.
                return folk.getRandom().nextInt(40) == 0;
            }
            return day(folk.level()) && folk.job() == Role.Job.CAMP
                    && folk.getRandom().nextInt(900) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Only night ends a sit early. A folk seated at dusk or by day stays until time runs
            // out, it is disturbed, or night starts and Sleep can take over.
            return seat != null && time > 0 && calm(folk) && !night(folk.level());
        }

        @Override
        public void start() {
            seat = spot(folk, folk.home(), 3);
            // Sits for 400 to 1199 ticks.
            time = 400 + folk.getRandom().nextInt(800);
        }

        @Override
        public void tick() {
            if (seat == null) {
                return;
            }
            // Until seated, it walks toward the seat each tick and sits once within 1 block.
            if (!folk.isSitting()) {
                if (near(folk, seat, 1.0)) {
                    folk.getNavigation().stop();
                    folk.setSitting(true);
                } else {
                    folk.walkTo(seat.getX() + 0.5, seat.getY(), seat.getZ() + 0.5, 0.6);
                }
                return;
            }
            time--;
            var p = folk.level().getNearestPlayer(folk, 6);
            // With a player within 6 blocks it looks at the player on about a third of ticks and
            // at home otherwise, so its gaze keeps shifting.
            if (p != null && folk.getRandom().nextInt(3) == 0) {
                folk.getLookControl().setLookAt(p);
            } else {
                folk.getLookControl().setLookAt(Vec3.atCenterOf(folk.home()));
            }
        }

        @Override
        public void stop() {
            folk.setSitting(false);
            seat = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Day work, by the role's job: farming, guard patrols, keeping watch, herding and trading.
     */
    public static class Work extends Goal {
        private final Folk folk;
        @Nullable
        private BlockPos target;
        /**
         * Shared by the job helpers in different ways. farm counts it up to 30 as a harvest delay.
         * patrol, herd and idleNear count it down as a pause, and watch counts it down as hold
         * time. start resets it to 0.
         */
        private int wait;
        /**
         * Shift length of 1200 to 2399 ticks, counted down every tick in tick.
         */
        private int timeout;
        /**
         * Never reset, so each new shift carries on around the patrol ring from the last waypoint.
         */
        private int patrol;
        private final java.util.List<BlockPos> crops = new java.util.ArrayList<>();
        /**
         * Tick of the last crop scan. The low start makes the first farm call scan, and the list
         * then persists across shifts.
         */
        private int cropsAt = -99999;

        public Work(Folk folk) {
            this.folk = folk;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            var job = folk.job();
            return folk.home() != null && day(folk.level()) && calm(folk)
                    && job != Role.Job.NONE && job != Role.Job.CAMP && folk.getRandom().nextInt(10) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return day(folk.level()) && calm(folk) && timeout > 0;
        }

        @Override
        public void start() {
            target = null;
            wait = 0;
            // A shift, not the whole day.
            timeout = 1200 + folk.getRandom().nextInt(1200);
        }

        @Override
        public void stop() {
            folk.getNavigation().stop();
            target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            timeout--;
            switch (folk.job()) {
                case FARM -> farm();
                case GUARD -> patrol();
                case WATCH -> watch();
                case HERD -> herd();
                case TRADE -> trade();
                default -> {
                }
            }
        }

        /**
         * Returns true and stops moving once within close, otherwise issues the walk again on
         * every call.
         */
        private boolean go(BlockPos p, double speed, double close) {
            if (near(folk, p, close)) {
                folk.getNavigation().stop();
                return true;
            }
            folk.walkTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, speed);
            return false;
        }

        private void scanCrops() {
            crops.clear();
            cropsAt = folk.tickCount;
            BlockPos h = folk.home();
            // Radius is capped at 14 with a height of ±3, so at most 29×7×29 = 5887 blocks.
            // immutable is needed because betweenClosed reuses one mutable position.
            int r = Math.min(14, folk.homeRange());
            for (BlockPos p : BlockPos.betweenClosed(h.offset(-r, -3, -r), h.offset(r, 3, r))) {
                if (folk.level().getBlockState(p).getBlock() instanceof CropBlock) {
                    crops.add(p.immutable());
                }
            }
        }

        private void farm() {
            if (folk.tickCount - cropsAt > 1200) {
                scanCrops();
            }
            if (crops.isEmpty()) {
                idleNear(folk.home(), 6);
                return;
            }
            // Re-picks when there is no target or the block stopped being a crop, since the list
            // can be up to 1200 ticks old.
            if (target == null || !(folk.level().getBlockState(target).getBlock() instanceof CropBlock)) {
                // Try a few random picks for a ripe crop, else settle for any crop.
                target = null;
                // Eight random picks, which can repeat. The fallback may be unripe, and then the
                // folk walks there, waits and swings without harvesting.
                for (int t = 0; t < 8 && target == null; t++) {
                    BlockPos p = crops.get(folk.getRandom().nextInt(crops.size()));
                    BlockState s = folk.level().getBlockState(p);
                    if (s.getBlock() instanceof CropBlock c && c.isMaxAge(s)) {
                        target = p;
                    }
                }
                if (target == null) {
                    target = crops.get(folk.getRandom().nextInt(crops.size()));
                }
                wait = 0;
            }
            if (!go(target, 0.6, 1.8)) {
                return;
            }
            folk.getLookControl().setLookAt(Vec3.atCenterOf(target));
            // After arriving it looks at the crop for 30 ticks before acting.
            if (++wait < 30) {
                return;
            }
            BlockState s = folk.level().getBlockState(target);
            if (s.getBlock() instanceof CropBlock c) {
                folk.swing(InteractionHand.MAIN_HAND);
                if (c.isMaxAge(s)) {
                    // Resets the crop to age 0 with flag 3 (neighbour update and client sync)
                    // instead of breaking it, so it regrows in place and no drops spawn. Instead,
                    // 1 or 2 items go into the folk's pocket.
                    folk.level().setBlock(target, c.getStateForAge(0), 3);
                    folk.level().playSound(null, target, SoundEvents.CROP_BREAK, SoundSource.NEUTRAL, 0.8F, 1.0F);
                    // Only these four crop blocks give an item; any other CropBlock is reset with
                    // no yield.
                    Item crop = s.is(Blocks.WHEAT) ? Items.WHEAT
                            : s.is(Blocks.CARROTS) ? Items.CARROT
                            : s.is(Blocks.POTATOES) ? Items.POTATO
                            : s.is(Blocks.BEETROOTS) ? Items.BEETROOT : null;
                    if (crop != null) {
                        folk.pocket(new ItemStack(crop, 1 + folk.getRandom().nextInt(2)));
                    }
                }
            }
            // The target is cleared after every visit, harvested or not, so the next tick picks
            // again.
            target = null;
        }

        private void patrol() {
            if (wait > 0) {
                wait--;
                // During a pause it looks outward from home at head height whenever wait hits a
                // multiple of 40.
                if (wait % 40 == 0) {
                    Vec3 out = folk.position().subtract(Vec3.atCenterOf(folk.home())).normalize().scale(8);
                    folk.getLookControl().setLookAt(folk.position().add(out).add(0, 1.5, 0));
                }
                return;
            }
            if (target == null) {
                // Waypoints sit 45° apart on a ring of 60% of homeRange, at least 4. For example,
                // homeRange 20 gives r=12, and patrol index 2 gives a=π/2 and the offset (0, 0,
                // 12).
                int r = Math.max(4, (int) (folk.homeRange() * 0.6));
                double a = Math.PI / 4 * (patrol++ % 8);
                BlockPos ring = folk.home().offset((int) Math.round(Math.cos(a) * r), 0,
                        (int) Math.round(Math.sin(a) * r));
                target = spot(folk, ring, 1);
                // The index has already advanced, so after the 40-tick wait the next waypoint on
                // the ring is tried instead.
                if (target == null) {
                    wait = 40;
                    return;
                }
            }
            if (go(target, 0.55, 1.5)) {
                target = null;
                // Pauses for 60 to 139 ticks at each reached waypoint.
                wait = 60 + folk.getRandom().nextInt(80);
            }
        }

        private void watch() {
            if (target == null) {
                // The spot is at a random angle on a ring of 75% of homeRange, at least 4. The int
                // casts truncate toward zero, unlike patrol's rounding.
                int r = Math.max(4, (int) (folk.homeRange() * 0.75));
                double a = folk.getRandom().nextDouble() * Math.PI * 2;
                target = spot(folk, folk.home().offset((int) (Math.cos(a) * r), 0, (int) (Math.sin(a) * r)), 2);
                // Hold time of 400 to 799 ticks, set when choosing. It only counts down after
                // arrival, and a null spot just retries on the next tick.
                wait = 400 + folk.getRandom().nextInt(400);
                if (target == null) {
                    return;
                }
            }
            if (!go(target, 0.6, 1.2)) {
                return;
            }
            // Arrived: look out, away from home, and hold.
            Vec3 out = folk.position().subtract(Vec3.atCenterOf(folk.home())).normalize().scale(12);
            folk.getLookControl().setLookAt(folk.position().add(out).add(0, 1.6, 0));
            if (--wait <= 0) {
                target = null;
            }
        }

        private void herd() {
            if (wait > 0) {
                wait--;
                return;
            }
            // Searches a box grown by homeRange around the folk's current position, not around
            // home.
            java.util.List<net.minecraft.world.entity.animal.Animal> beasts = folk.level().getEntitiesOfClass(
                    net.minecraft.world.entity.animal.Animal.class,
                    folk.getBoundingBox().inflate(folk.homeRange()), a -> a.isAlive());
            if (beasts.isEmpty()) {
                idleNear(folk.home(), 6);
                return;
            }
            Animal a = beasts.get(folk.getRandom().nextInt(beasts.size()));
            // Only walks when farther than 3 blocks away (9 squared).
            if (folk.distanceToSqr(a) > 9) {
                folk.walkTo(a, 0.55);
            }
            folk.getLookControl().setLookAt(a);
            // Picks a new animal only every 80 to 159 ticks.
            wait = 80 + folk.getRandom().nextInt(80);
        }

        private void trade() {
            // Stand near home; look at a player who comes close.
            if (!near(folk, folk.home(), 3.5)) {
                // go stops at 3 blocks, inside the 3.5 check, so the folk does not flip between
                // walking home and standing.
                go(folk.home(), 0.5, 3.0);
                return;
            }
            var p = folk.level().getNearestPlayer(folk, 8);
            if (p != null) {
                folk.getNavigation().stop();
                folk.getLookControl().setLookAt(p);
            } else {
                // With no player within 8 blocks it wanders within 3 of home. A spot at a corner
                // can lie past 3.5, and then the next tick walks it back.
                idleNear(folk.home(), 3);
            }
        }

        private void idleNear(BlockPos around, int r) {
            if (wait > 0) {
                wait--;
                return;
            }
            BlockPos p = spot(folk, around, r);
            if (p != null) {
                folk.walkTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0.5);
            }
            // The pause is set even when no spot was found, so the next try comes 100 to 199 ticks
            // later.
            wait = 100 + folk.getRandom().nextInt(100);
        }
    }
}
