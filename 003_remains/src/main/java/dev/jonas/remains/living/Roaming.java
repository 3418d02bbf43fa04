package dev.jonas.remains.living;

import dev.jonas.remains.Edition;
import dev.jonas.remains.RemainsMod;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Parties of folk that now and then set off across the map near a player,
 * heading for a structure, another place, or just onward on patrol.
 */
public final class Roaming {
    private Roaming() {}

    /**
     * A party check runs every 400 ticks, 20 seconds at 20 ticks per second. Each player then has
     * a 15% chance of drawing a party.
     */
    private static final int EVERY = 400;
    private static final float CHANCE = 0.15f;
    /**
     * No new party is sent while this many roaming folk are already within 160 blocks of the
     * player.
     */
    private static final int MAX_NEAR = 12;

    /** The goesTo of parties that keep wandering on instead of heading somewhere. */
    static final String PATROL = "patrol";

    /**
     * min and max are inclusive. weight is relative to the sum over all parties. mounted is each
     * member's chance of a mount, and the leader rides whenever it is above zero.
     */
    private record Member(String role, int min, int max) {}
    private record Party(String key, String leader, List<Member> members, String goesTo, int weight, float mounted) {}

    /**
     * The weights sum to 38, so tusk_warband is drawn 5 times in 38. Every weight must stay
     * positive for pick() to work.
     */
    private static final List<Party> PARTIES = List.of(
            new Party("tusk_warband", "tusk_warlord", List.of(
                    new Member("tusk_raider", 2, 4), new Member("tusk_hunter", 0, 2), new Member("tusk_shaman", 0, 1)), "raid/tusk", 5, 0.30f),
            new Party("barrow_patrol", "barrow_commander", List.of(
                    new Member("barrow_soldier", 2, 3), new Member("barrow_archer", 1, 2), new Member("barrow_mage", 0, 1)), "raid/barrow", 5, 0.25f),
            new Party("bandits", "bandit", List.of(
                    new Member("bandit", 1, 3), new Member("bandit_archer", 1, 2)), "raid/bandit", 4, 0.30f),
            new Party("guild_caravan", "guild_guard", List.of(
                    new Member("merchant", 1, 2), new Member("guild_guard", 1, 2), new Member("guild_alchemist", 0, 1)), "trade", 3, 0.50f),
            new Party("adventurers", "adventurer", List.of(
                    new Member("adventurer", 1, 3)), "adventure", 4, 0.25f),
            new Party("elf_hunters", "elf_warden", List.of(
                    new Member("elf_ranger", 2, 3), new Member("elf_druid", 0, 1)), "raid/elves", 3, 0.00f),
            // mounted patrols
            new Party("barrow_riders", "barrow_commander", List.of(
                    new Member("barrow_knight", 2, 3)), PATROL, 4, 1.0f),
            new Party("tusk_riders", "tusk_warlord", List.of(
                    new Member("tusk_raider", 2, 4)), PATROL, 4, 1.0f),
            // patrols mostly on foot
            new Party("tusk_foot", "tusk_warrior", List.of(
                    new Member("tusk_raider", 2, 3), new Member("tusk_hunter", 1, 2)), PATROL, 3, 0.0f),
            new Party("barrow_column", "barrow_knight", List.of(
                    new Member("barrow_soldier", 3, 5), new Member("barrow_archer", 1, 2)), PATROL, 3, 0.2f));

    public static void register() {
        NeoForge.EVENT_BUS.addListener(Roaming::tick);
    }

    private static void tick(ServerTickEvent.Post e) {
        // Only ticks that are multiples of EVERY, only the Living edition, and only the overworld.
        if (e.getServer().getTickCount() % EVERY != 0 || !Edition.living()) return;
        ServerLevel level = e.getServer().overworld();
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        for (ServerPlayer p : level.players()) {
            // Spectators never draw a party, and each player rolls separately.
            if (p.isSpectator() || level.random.nextFloat() >= CHANCE) continue;
            int near = level.getEntitiesOfClass(Folk.class, p.getBoundingBox().inflate(160), Folk::roamer).size();
            if (near >= MAX_NEAR) continue;
            // The party is sent toward the player, so it starts some distance out rather than at
            // their feet.
            send(level, p.blockPosition(), pick(level.random), p);
        }
    }

    /**
     * Weighted draw. With a total of 38, k = 12 passes tusk_warband (7 left) and barrow_patrol (2
     * left), then lands on bandits (-2). The fallback is reached only if the weights do not add
     * up.
     */
    private static Party pick(RandomSource rnd) {
        int total = PARTIES.stream().mapToInt(Party::weight).sum();
        int k = rnd.nextInt(total);
        for (Party p : PARTIES) {
            if ((k -= p.weight()) < 0) return p;
        }
        return PARTIES.get(0);
    }

    /** The keys of all parties that can be sent. */
    public static List<String> kinds() {
        return PARTIES.stream().map(Party::key).toList();
    }

    /**
     * An unknown kind spawns nothing and returns 0.
     */
    public static int send(ServerLevel level, BlockPos around, String kind, @Nullable ServerPlayer near) {
        for (Party p : PARTIES) if (p.key().equals(kind)) return send(level, around, p, near);
        return 0;
    }

    /**
     * Spawn a whole party on the road.
     *
     * @param near the player it is sent toward, or null to start close to {@code around}
     * @return how many folk were spawned
     */
    private static int send(ServerLevel level, BlockPos around, Party party, @Nullable ServerPlayer near) {
        RandomSource rnd = level.random;

        // a point on dry land with room to stand
        BlockPos start = null;
        // Up to 10 tries. With a player the radius is 56 to 87 blocks, without one it is 12.
        for (int t = 0; t < 10 && start == null; t++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            // Some distance out from a player; close by when there is none.
            double r = near == null ? 12 : 56 + rnd.nextInt(32);
            int x = around.getX() + (int) (Math.cos(a) * r);
            int z = around.getZ() + (int) (Math.sin(a) * r);
            // Unloaded columns are skipped rather than read.
            if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue;
            BlockPos g = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // Rejects water or other fluid at the surface block or just under it.
            if (!level.getFluidState(g).isEmpty() || !level.getFluidState(g.below()).isEmpty()) continue;
            BlockPos open = open(level, g);
            if (open != null) start = open;
        }
        // No usable spot after 10 tries means no party at all.
        if (start == null) return 0;

        // where it is walking to: the nearest such place, or straight on
        // across the ground if none is found
        BlockPos to = party.goesTo().equals(PATROL) ? onward(level, start)
                : destination(level, start, party.goesTo());
        // With no destination the party heads through around and on to 200 blocks from its start.
        // Sent toward a player 70 blocks out, it ends about 130 blocks past them.
        if (to == null) {
            Vec3 across = Vec3.atCenterOf(around).subtract(Vec3.atCenterOf(start)).normalize().scale(200);
            to = BlockPos.containing(Vec3.atCenterOf(start).add(across));
        }

        Folk lead = FolkEggItem.spawn(level, start, role(party.leader()));
        // Without a leader no members are spawned.
        if (lead == null) return 0;
        // Party and leader data are set before refreshGoals so that the goals are chosen with them
        // in place.
        lead.setRoamer(party.key(), to);
        lead.refreshGoals();
        if (party.mounted() > 0) Mounts.mount(level, lead);

        int n = 1;
        for (Member m : party.members()) {
            // Inclusive range. A member of 2 to 4 gets 2 + nextInt(3). If max is below min,
            // nextInt throws.
            int count = m.min() + rnd.nextInt(m.max() - m.min() + 1);
            for (int i = 0; i < count; i++) {
                // Each member lands within 2 blocks of start on either axis, or at start itself
                // when there is no room there.
                BlockPos at = open(level, level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        start.offset(rnd.nextInt(5) - 2, 0, rnd.nextInt(5) - 2)));
                Folk f = FolkEggItem.spawn(level, at == null ? start : at, role(m.role()));
                // Failed spawns are not counted in n.
                if (f == null) continue;
                f.setRoamer(party.key(), to);
                f.setLeader(lead.getUUID());
                f.refreshGoals();
                if (rnd.nextFloat() < party.mounted()) Mounts.mount(level, f);
                n++;
            }
        }
        RemainsMod.LOG.debug("a {} of {} set off from {} for {}", party.key(), n, start, to);
        return n;
    }

    /** The first spot at p or up to 13 blocks above it with two blocks of clear room. */
    @Nullable
    private static BlockPos open(ServerLevel level, BlockPos p) {
        // Checks p and the 13 blocks above it. The floor under the spot is not checked.
        for (int i = 0; i < 14; i++, p = p.above()) {
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) continue;
            if (!level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) continue;
            return p;
        }
        return null;
    }

    /** A random point 110 to 199 blocks away, at the same height. */
    static BlockPos onward(Level level, BlockPos from) {
        RandomSource rnd = level.random;
        double a = rnd.nextDouble() * Math.PI * 2;
        // The radius is 110 to 199 blocks and the height is kept. Travel re-reads the ground
        // height at each step.
        double r = 110 + rnd.nextInt(90);
        return new BlockPos(from.getX() + (int) (Math.cos(a) * r), from.getY(), from.getZ() + (int) (Math.sin(a) * r));
    }

    /**
     * Unknown keys count as not patrolling.
     */
    static boolean patrols(String key) {
        for (Party p : PARTIES) if (p.key().equals(key)) return p.goesTo().equals(PATROL);
        return false;
    }

    private static ResourceLocation role(String path) {
        return ResourceLocation.fromNamespaceAndPath("remains", path);
    }

    @Nullable
    private static BlockPos destination(ServerLevel level, BlockPos from, String tag) {
        try {
            // The search radius is 24 chunks. Any runtime failure in the lookup counts as no
            // destination, and send() then falls back to heading straight on.
            return level.findNearestMapStructure(
                    TagKey.create(Registries.STRUCTURE,
                            ResourceLocation.fromNamespaceAndPath("remains", tag)),
                    from, 24, false);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Walking to the destination, breaking gait now and then so a party can
     * catch up.
     */
    public static class Travel extends Goal {
        private final Folk folk;
        /** How many checks in a row it barely moved, for spotting someone stuck on a fence. */
        private int stuck;
        private Vec3 last = Vec3.ZERO;

        public Travel(Folk folk) {
            this.folk = folk;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return folk.destination() != null && folk.getTarget() == null;
        }

        // Timed against tickCount, so it runs every tick
        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            BlockPos to = folk.destination();
            if (to == null) return;
            Vec3 here = folk.position();
            Vec3 there = Vec3.atBottomCenterOf(to);
            // Distance on the flat only; the destination's height is ignored.
            double flat = Math.sqrt((there.x - here.x) * (there.x - here.x)
                    + (there.z - here.z) * (there.z - here.z));
            // Within 10 blocks on the flat, patrols pick a fresh point ahead and other parties
            // settle.
            if (flat < 10) {
                if (patrols(folk.party())) folk.setDestination(onward(folk.level(), folk.blockPosition()));
                else arrive(folk, to);
                return;
            }

            // Break gait every so often so a party can catch up.
            if (folk.tickCount % 200 < 30) {
                // Idle for 30 of every 200 ticks, 1.5 seconds in every 10, so stragglers can close
                // up.
                folk.getNavigation().stop();
                return;
            }

            // Every 60 ticks, count whether it barely moved since the last check.
            if (folk.tickCount % 60 == 0) {
                // Moved less than one block since the last check. More than 3 such checks in a
                // row, over 180 ticks, counts as stuck.
                stuck = here.distanceToSqr(last) < 1.0 ? stuck + 1 : 0;
                last = here;
            }
            if (folk.getNavigation().isDone()) {
                // Walks in legs of at most 20 blocks and only starts a new leg once the last one
                // is done. When stuck, the leg is turned by a random angle in radians with a
                // spread of 1.2.
                Vec3 step = there.subtract(here).normalize().scale(Math.min(20, flat));
                if (stuck > 3) step = step.yRot((float) (folk.getRandom().nextGaussian() * 1.2));
                BlockPos p = folk.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.containing(here.add(step)));
                // Mounted folk ask for more speed.
                folk.walkTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
                        folk.isPassenger() ? 1.1 : 0.75);
            }
        }
    }

    /**
     * Following the party lead: the band moves as a body, not as a crowd of
     * runners bumping into each other.
     */
    public static class Follow extends Goal {
        private final Folk folk;
        private int lost;

        public Follow(Folk folk) {
            this.folk = folk;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Nullable
        private Folk leader() {
            UUID id = folk.leader();
            if (id == null || !(folk.level() instanceof ServerLevel level)) return null;
            Entity e = level.getEntity(id);
            return e instanceof Folk f && f.isAlive() ? f : null;
        }

        @Override
        public boolean canUse() {
            // Fighting, or having no leader set, stops following.
            if (folk.getTarget() != null || folk.leader() == null) return false;
            Folk l = leader();
            if (l == null) {
                // lost counts canUse calls in a row where the leader is unloaded or dead. After
                // 100 the follower drops the leader.
                if (++lost > 100) takeOver();
                return false;
            }
            lost = 0;
            // Starts beyond 6 blocks but keeps going until within 1.5 blocks of its slot (2.25
            // squared), so it does not flicker on and off at the edge.
            return folk.distanceToSqr(l) > 36;   // more than six blocks away
        }

        @Override
        public boolean canContinueToUse() {
            Folk l = leader();
            return l != null && folk.getTarget() == null && folk.distanceToSqr(slot(l)) > 2.25;
        }

        @Override
        public void tick() {
            Folk l = leader();
            if (l != null) folk.walkTo(slot(l).x, l.getY(), slot(l).z, 1.0);
        }

        /** A spot behind the leader, stable per member so a party holds its shape. */
        private Vec3 slot(Folk l) {
            // k is 0 to 7. The angle offset runs from -1.33 to +1.33 radians and the distance is
            // 2.5, 3.7 or 4.9 blocks. With k = 0 the slot is 2.5 blocks out at -1.33 radians.
            int k = Math.floorMod(folk.getUUID().hashCode(), 8);
            double a = Math.toRadians(l.getYRot()) + (k - 3.5) * 0.38;
            double r = 2.5 + (k % 3) * 1.2;
            // (sin, -cos) of the leader's yaw points opposite its facing, so slots fan out behind
            // it.
            return new Vec3(l.getX() + Math.sin(a) * r, l.getY(), l.getZ() - Math.cos(a) * r);
        }

        /** The leader has been gone too long: stop following and pick goals anew. */
        private void takeOver() {
            folk.setLeader(null);
            folk.refreshGoals();
        }
    }

    /**
     * A party that reached its destination settles there; a raiding party
     * also warns the players nearby.
     */
    static void arrive(Folk leader, BlockPos to) {
        Level level = leader.level();
        // Any roaming folk of the same party key within 32 blocks settles too, even from another
        // band of that kind.
        List<Folk> party = new ArrayList<>(level.getEntitiesOfClass(Folk.class,
                leader.getBoundingBox().inflate(32),
                f -> f.roamer() && f.party().equals(leader.party())));
        for (Folk f : party) {
            f.setLeader(null);
            f.settleAt(to, 20);
        }
        leader.settleAt(to, 20);

        // Only these four party kinds warn players. The others settle silently.
        if (level instanceof ServerLevel server
                && leader.party().matches("tusk_warband|barrow_patrol|bandits|elf_hunters")) {
            // Only players within 128 blocks are told.
            for (ServerPlayer p : server.players()) {
                // 128 squared, so players within 128 blocks of the destination are told.
                if (p.distanceToSqr(Vec3.atCenterOf(to)) < 128 * 128) {
                    p.displayClientMessage(Component.translatable(
                            "message.remains.raid", Component.translatable("party.remains." + leader.party()))
                            .withStyle(ChatFormatting.RED), false);
                }
            }
        }
    }
}
