/*
 * Drives a multi-phase boss encounter for one Folk entity, with tick() called once per server
 * tick. The fight engages when a player fights the boss near its home, and resets if no player
 * stays near for long. Health thresholds move the boss into phases 2 and 3. Each phase change
 * opens with a shielded roar, then a per-boss mechanic such as adds, wards, anchors or timed
 * ground blasts. Between mechanics the boss picks weighted moves, telegraphs their areas during a
 * windup, then strikes, dashes or leaps. incoming() filters damage through the same state, goal()
 * holds the boss still while busy, and reset() undoes every arena edit and summoned add.
 */
package dev.jonas.remains.boss;

import dev.jonas.remains.RemainsParticles;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.FolkEggItem;
import dev.jonas.remains.living.Routine;
import dev.jonas.remains.living.Spell;
import dev.jonas.remains.vfx.Vfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BossFight {
    private static final double REACH = 36.0;
    /** Test switch: any target engages the fight, without the player checks. */
    public static boolean test = false;

    /**
     * The entity this fight drives; positions, randomness, health, sounds and the boss bar all
     * come from it.
     */
    private final Folk boss;
    public final Boss kind;

    /**
     * Starts at 1 and only rises through beginPhase; reset puts it back to 1.
     */
    private int phase = 1;
    /**
     * False until watch, force or forcePhase engages the fight; while false, tick returns right
     * after the player check, so no moves or mechanics run.
     */
    private boolean engaged;
    /**
     * Lets the first-tick health check in tick run only once per instance.
     */
    private boolean started;
    /** Ticks spent with no player near; long enough and the fight resets. */
    private int idle;

    /**
     * Ticks left in a phase-change roar. While above zero the boss is shielded and makes no moves;
     * reaching zero starts the phase mechanic.
     */
    private int stagger;
    /**
     * Ticks left of the daze after a charge hits a wall; incoming multiplies damage by 1.5 while
     * this is above zero.
     */
    private int stunned;
    /**
     * Move being wound up; cleared when it strikes, on a phase change and on reset.
     */
    private @Nullable Move current;
    /**
     * Ticks until the current move strikes, counted down by windupTick.
     */
    private int windupLeft;
    /** Telegraphed areas of the current move, pre-rolled. */
    private final List<Area> areas = new ArrayList<>();
    /**
     * Target fixed when the move began; strikes and spells use it even if the boss's target
     * changes during the windup.
     */
    private @Nullable LivingEntity aim;
    /**
     * Facing locked at move start. The windup keeps re-applying it so telegraphed lines and cones
     * stay true to where the strike lands.
     */
    private float aimYaw;
    /**
     * Tick count before which choose is not called, giving a pause between moves.
     */
    private int nextMoveAt;
    /**
     * Tick at which each move's rest ends; a move with no entry counts as ready at once.
     */
    private final Map<Move, Integer> ready = new EnumMap<>(Move.class);

    /**
     * Ticks of dash left; dashTick moves the boss along dashDir at dashSpeed each tick until it
     * reaches zero or a wall stops a stunning dash.
     */
    private int dash;
    private Vec3 dashDir = Vec3.ZERO;
    private double dashSpeed;
    private float dashDamage;
    private boolean dashStuns;
    /**
     * UUIDs already struck in the current dash, so each foe is hit at most once per dash;
     * startDash empties it.
     */
    private final Set<UUID> dashHit = new HashSet<>();

    /**
     * Ticks of leap left out of leapLength; leapTick places the boss on an arc from leapFrom to
     * leapTo.
     */
    private int leap;
    private int leapLength;
    private Vec3 leapFrom = Vec3.ZERO;
    private Vec3 leapTo = Vec3.ZERO;

    /**
     * UUIDs of wolves and Folk summoned by mechanics. They are counted for Voss's damage cut and
     * discarded on reset.
     */
    private final List<UUID> adds = new ArrayList<>();
    /** Temporary arena edits, restored on reset. */
    private record Placed(BlockPos pos, BlockState was) {}
    /**
     * Each block edit with the state it replaced, in the order made; reset restores them newest
     * first.
     */
    private final List<Placed> changed = new ArrayList<>();

    /**
     * Ward circles round the seat. While any remain the boss takes no damage; players remove them
     * by stepping in.
     */
    private final List<Area> wards = new ArrayList<>();
    /**
     * End rod positions feeding the High Seer shield; while any remain the boss takes no damage.
     */
    private final List<BlockPos> anchors = new ArrayList<>();

    /**
     * Ticks until the next Ember King blast. It only counts down in phases 2 and 3, and only on
     * ticks not spent staggered or stunned.
     */
    private int ringTimer;
    /**
     * Ticks until the next High Seer lift blast in phase 3.
     */
    private int liftTimer;
    /**
     * Which Ember King shape comes next. It is flipped before each blast, so starting from false
     * the first blast is the inner circle, then the outer ring, alternating.
     */
    private boolean ringInner;
    private boolean lastStand;
    /**
     * Keeps Voss's doubles to one summon per fight; reset clears it.
     */
    private boolean twins;

    public BossFight(Folk boss, Boss kind) {
        this.boss = boss;
        this.kind = kind;
    }

    public int phase() {
        return phase;
    }

    /** Mid-choreography: winding up, dashing, leaping, staggered or stunned. */
    public boolean busy() {
        return current != null || dash > 0 || leap > 0 || stagger > 0 || stunned > 0;
    }

    private Vec3 seat() {
        BlockPos h = boss.home();
        // Arena centre: the home block if set, else wherever the boss stands now, so without a
        // home the arena moves with him.
        return h != null ? Vec3.atBottomCenterOf(h) : boss.position();
    }

    /* ---------------------------------------------------------------- */
    /*  The tick                                                         */
    /* ---------------------------------------------------------------- */

    public void tick() {
        // Only the server runs the fight, and nothing runs once the boss is dead.
        if (!(boss.level() instanceof ServerLevel level) || !boss.isAlive()) return;

        if (!started) {
            started = true;
            // A boss that starts out hurt is reset to a fresh fight.
            if (boss.getHealth() < boss.getMaxHealth()) reset(level);
        }

        // Look for players once a second.
        if ((boss.tickCount + boss.getId()) % 20 == 0) watch(level);

        // Before engagement only the once-a-second player check runs.
        if (!engaged) return;

        // Phase changes at two thirds and one third of health.
        float left = boss.getHealth() / boss.getMaxHealth();
        // Phase checks wait while staggered or mid dash or leap; a windup does not block them, as
        // beginPhase drops it. The else allows one step per tick: a blow from 70% to 20% enters
        // phase 2 first, and phase 3 follows on the first tick after that 40-tick roar ends.
        if (phase == 1 && left < 0.66f && stagger == 0 && !busyStriking()) beginPhase(level, 2);
        else if (phase == 2 && left < 0.33f && stagger == 0 && !busyStriking()) beginPhase(level, 3);

        // The roar holds the boss in place. At zero the pose clears and the phase mechanic begins,
        // so the mechanic always follows the roar.
        if (stagger > 0) {
            boss.getNavigation().stop();
            if (--stagger == 0) {
                boss.setBossPose(Move.Pose.NONE, 0);
                startMechanic(level);
            }
            return;
        }

        // Crit particles every ten ticks mark the daze; the boss does nothing else until it ends.
        if (stunned > 0) {
            boss.getNavigation().stop();
            if (stunned % 10 == 0) {
                level.sendParticles(ParticleTypes.CRIT,
                        boss.getX(), boss.getY() + boss.getBbHeight() + 0.3, boss.getZ(), 4, 0.3, 0.1, 0.3, 0.05);
            }
            if (--stunned == 0) boss.setBossPose(Move.Pose.NONE, 0);
            return;
        }

        // Mechanics run before the move steps, so timed blasts and ward checks keep going through
        // a windup, dash or leap.
        mechanics(level);

        // Only one of dash, leap and windup advances per tick, in that order. A new move is chosen
        // only when all three are idle, there is a live target and the pause from the last strike
        // has passed.
        if (dash > 0) { dashTick(level); return; }
        if (leap > 0) { leapTick(level); return; }
        if (current != null) { windupTick(level); return; }

        LivingEntity t = boss.getTarget();
        if (t != null && t.isAlive() && boss.tickCount >= nextMoveAt) {
            choose(level, t);
        }
    }

    /**
     * Counts only dash and leap. A windup is left out because beginPhase simply drops it.
     */
    private boolean busyStriking() {
        return dash > 0 || leap > 0;
    }

    /** Engage when a nearby player fights the boss; reset when no player stays near for long. */
    private void watch(ServerLevel level) {
        // Players count as near when within 36 blocks of the seat or 32 of the boss; spectators,
        // creative players and dead players never count.
        Vec3 seat = seat();
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator() || p.isCreative() || !p.isAlive()) continue;
            if (p.position().distanceToSqr(seat) < 36.0 * 36.0
                    || p.distanceToSqr(boss) < 32.0 * 32.0) near.add(p);
        }
        // Fighting means the boss targets a player, or a player hurt it within the last 200 ticks.
        boolean fighting = (boss.getTarget() instanceof Player)
                || (boss.getLastHurtByMob() instanceof Player && boss.tickCount - boss.getLastHurtByMobTimestamp() < 200);
        // Test mode: any target engages the fight, and the idle reset is skipped.
        if (test) {
            fighting = boss.getTarget() != null;
            if (!engaged && fighting) {
                engaged = true;
                nextMoveAt = boss.tickCount + 20;
            }
            return;
        }

        // Engaging needs both a fight and a player near; the first move then waits 30 ticks.
        if (!engaged && fighting && !near.isEmpty()) {
            engaged = true;
            idle = 0;
            nextMoveAt = boss.tickCount + 30;
        }
        if (!engaged) return;

        if (near.isEmpty()) {
            // idle grows by 20 because watch runs once every 20 ticks, so it tracks real ticks.
            idle += 20;
            if (idle >= 200) reset(level); // alone ten seconds: the fight resets
        } else {
            idle = 0;
        }

        // The bar colour follows the phase: yellow, then red, then purple. reset sets it back to
        // yellow.
        ServerBossEvent bar = boss.bossBar();
        if (bar != null) {
            bar.setColor(phase == 1 ? BossEvent.BossBarColor.YELLOW
                    : phase == 2 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_6);
        }
    }

    private void beginPhase(ServerLevel level, int to) {
        // A move being wound up is dropped with its telegraph list. A running dash or leap is not
        // dropped, which is why tick waits for those to end before calling here.
        phase = to;
        current = null;
        areas.clear();
        stagger = 40; // roars for two seconds, shielded, before the phase mechanic starts
        boss.getNavigation().stop();
        boss.setBossPose(Move.Pose.ROAR, 40);
        level.playSound(null, boss.blockPosition(), kind.roar, SoundSource.HOSTILE, 3f, kind.roarPitch);
        Area.shake(level, boss.position(), 0.45f, 22, 30);
        Vfx.ring(level, RemainsParticles.RING.get().of(kind.colour, 1.4f, 7f, 20f),
                boss.getX(), boss.getY() + 0.06, boss.getZ());
        // The cry throws back whoever crowds him.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                boss.getBoundingBox().inflate(5), this::foe)) {
            // Horizontal direction away from the boss, scaled to 0.9, with a 0.35 lift; hurtMarked
            // makes the server send the new velocity to the client.
            Vec3 push = e.position().subtract(boss.position()).multiply(1, 0, 1).normalize().scale(0.9);
            e.push(push.x, 0.35, push.z);
            e.hurtMarked = true;
        }
        // The message key is built from the boss key and the new phase number.
        tell(level, "boss.remains." + kind.key() + ".phase" + to);
    }

    /* ---------------------------------------------------------------- */
    /*  Mechanics                                                        */
    /* ---------------------------------------------------------------- */

    private void startMechanic(ServerLevel level) {
        // Runs once per phase change, right after the roar. Each kind sets up its own shield, adds
        // or timer here, and mechanics then drives the timed parts each tick.
        switch (kind) {
            case BARROW -> {
                // Phase 2 calls three archers on a 5-block circle round the seat; any later phase
                // takes the last stand.
                if (phase == 2) call(level, "barrow_archer", 3, 5);
                else {
                    // Last stand: heals a little and gains speed and strength for a minute.
                    lastStand = true;
                    boss.heal(boss.getMaxHealth() * 0.12f);
                    boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 0, false, false));
                    boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1200, 0, false, false));
                    level.playSound(null, boss.blockPosition(), SoundEvents.GENERIC_DRINK,
                            SoundSource.HOSTILE, 1.5f, 0.8f);
                    Spell.RALLY.cast(boss, boss);
                }
            }
            case GRUKK -> {
                // Two wolves in phase 2, three in phase 3; the phase 3 buffs last 1800 ticks,
                // ninety seconds.
                openCages(level, phase == 2 ? 2 : 3);
                if (phase == 3) {
                    boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1800, 0, false, false));
                    boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1800, 0, false, false));
                }
            }
            // Four wards in phase 2, three in phase 3; all must be stepped on before the boss can
            // be hurt again.
            case AELWEN -> lightWards(level, phase == 2 ? 4 : 3);
            case VOSS -> {
                if (phase == 2) {
                    call(level, "guild_guard", 3, 6);
                } else if (!twins) {
                    twins = true;
                    call(level, "voss_double", 2, 4);
                    Spell.SMOKE.cast(boss, boss);
                }
            }
            // The first blast is marked 40 ticks after the roar ends.
            case EMBER_KING -> ringTimer = 40;
            case HIGH_SEER -> {
                // Phase 2 raises the shield anchors; phase 3 instead starts the lift blasts, the
                // first 60 ticks later.
                if (phase == 2) raiseAnchors(level);
                else liftTimer = 60;
            }
        }
    }

    private void mechanics(ServerLevel level) {
        // Nothing runs in phase 1, and only Aelwen, the Ember King and the High Seer have per-tick
        // mechanics.
        if (phase < 2) return;
        switch (kind) {
            case AELWEN -> wardTick(level);
            case EMBER_KING -> {
                // Fires only on reaching exactly zero. Each blast shows its area for 40 ticks and
                // only lands when firePending finds it due; the next follows 190 ticks later, or
                // 150 in phase 3.
                if (--ringTimer == 0) {
                    ringInner = !ringInner;
                    Vec3 c = ground(level, seat());
                    Area a = ringInner ? Area.circle(c, 5.5f) : Area.ring(c, 5.5f, 12f);
                    a.show(level, 40, kind.colour);
                    pending.add(new Pending(boss.tickCount + 40, a));
                    ringTimer = phase == 3 ? 150 : 190;
                }
                firePending(level);
            }
            case HIGH_SEER -> {
                // Anchors keep ticking into phase 3 until all are gone, so the phase 2 shield
                // carries over the phase change.
                if (phase == 2 || !anchors.isEmpty()) anchorTick(level);
                // Every 240 ticks in phase 3, an 11-block circle under the boss is marked and goes
                // off 30 ticks later.
                if (phase == 3 && --liftTimer == 0) {
                    Area a = Area.circle(ground(level, boss.position()), 11f);
                    a.show(level, 30, kind.colour);
                    pending.add(new Pending(boss.tickCount + 30, a));
                    liftTimer = 240;
                }
                firePending(level);
            }
        }
    }

    /**
     * A telegraphed blast and the tick it lands; firePending removes it once due.
     */
    private record Pending(int at, Area area) {}
    private final List<Pending> pending = new ArrayList<>();

    private void firePending(ServerLevel level) {
        // Walking backwards lets remove(i) drop a due entry without skipping entries not yet
        // visited.
        for (int i = pending.size() - 1; i >= 0; i--) {
            Pending p = pending.get(i);
            if (boss.tickCount < p.at) continue;
            pending.remove(i);
            // Only the Ember King and High Seer add entries. Ember King blasts burn for 6 and
            // ignite for four seconds; the High Seer's levitate for 36 ticks and deal 3 magic
            // damage.
            if (kind == Boss.EMBER_KING) {
                for (LivingEntity e : in(level, p.area)) {
                    e.hurt(boss.damageSources().inFire(), 6f);
                    e.igniteForSeconds(4);
                }
                flames(level, p.area, 60);
                level.playSound(null, BlockPos.containing(p.area.at()), SoundEvents.BLAZE_SHOOT,
                        SoundSource.HOSTILE, 2f, 0.6f);
            } else {
                for (LivingEntity e : in(level, p.area)) {
                    e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 36, 1, false, true), boss);
                    e.hurt(boss.damageSources().indirectMagic(boss, boss), 3f);
                }
                Vfx.ring(level, RemainsParticles.RING.get().of(kind.colour, 1.2f, 11f, 16f),
                        p.area.at().x, p.area.at().y + 0.06, p.area.at().z);
                level.playSound(null, boss.blockPosition(), SoundEvents.SHULKER_SHOOT, SoundSource.HOSTILE, 2f, 0.5f);
            }
        }
    }

    private void lightWards(ServerLevel level, int n) {
        // Wards sit evenly on a 7.5-block circle round the seat, turned by a random angle; with
        // four they stand 90 degrees apart. Each mark shows for 600 ticks, which wardTick renews.
        wards.clear();
        Vec3 c = seat();
        double turn = boss.getRandom().nextDouble() * Math.PI;
        for (int k = 0; k < n; k++) {
            double a = turn + k * Math.PI * 2 / n;
            Vec3 at = ground(level, c.add(Math.cos(a) * 7.5, 0, Math.sin(a) * 7.5));
            Area w = Area.circle(at, 1.4f);
            wards.add(w);
            w.show(level, 600, kind.colour);
        }
        tell(level, "boss.remains.aelwen.wards");
    }

    private void wardTick(ServerLevel level) {
        if (wards.isEmpty()) return;
        // Every thirty seconds the ward marks are shown again.
        boolean refresh = boss.tickCount % 600 == 0;
        // Backwards so a ward can be removed mid-loop. The break stops the player scan once this
        // ward is gone, so one step clears one ward.
        for (int i = wards.size() - 1; i >= 0; i--) {
            Area w = wards.get(i);
            if (refresh) w.show(level, 600, kind.colour);
            // Every ten ticks a particle stream flies from each ward to the boss.
            if (boss.tickCount % 10 == 0) {
                Vfx.fly(level, kind.colour, 0.09f, w.at().add(0, 0.3, 0), boss.position().add(0, boss.getBbHeight() * 0.6, 0), 10);
            }
            for (ServerPlayer p : level.players()) {
                // Any non-spectator player clears a ward by standing in it, creative players
                // included.
                if (p.isSpectator() || !w.contains(p)) continue;
                wards.remove(i);
                Area.clear(level, w.at(), w.a() + 0.3f);
                Vfx.burst(level, RemainsParticles.MOTE.get().of(kind.colour, 0.1f), w.at().add(0, 0.4, 0), 24, 0.4, 0.12);
                level.playSound(null, BlockPos.containing(w.at()), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 2f, 1.2f);
                if (wards.isEmpty()) tell(level, "boss.remains.shield_down");
                break;
            }
        }
    }

    private void raiseAnchors(ServerLevel level) {
        // End rods already in a 33 by 17 by 33 box round the seat are adopted as anchors, at most
        // six.
        anchors.clear();
        BlockPos h = BlockPos.containing(seat());
        for (BlockPos p : BlockPos.betweenClosed(h.offset(-16, -6, -16), h.offset(16, 10, 16))) {
            if (level.getBlockState(p).is(Blocks.END_ROD) && anchors.size() < 6) anchors.add(p.immutable());
        }
        // With fewer than three found, four rods are placed 8 blocks out at 45, 135, 225 and 315
        // degrees, one block higher if the ground spot is taken. They go through change, so reset
        // removes them, and rods found earlier stay in the list as well.
        if (anchors.size() < 3) {
            for (int k = 0; k < 4; k++) {
                double a = k * Math.PI / 2 + Math.PI / 4;
                BlockPos at = BlockPos.containing(ground(level, seat().add(Math.cos(a) * 8, 0, Math.sin(a) * 8)));
                if (!level.getBlockState(at).canBeReplaced()) at = at.above();
                change(level, at, Blocks.END_ROD.defaultBlockState());
                anchors.add(at);
            }
        }
        tell(level, "boss.remains.high_seer.anchors");
    }

    private void anchorTick(ServerLevel level) {
        // Runs every ten ticks. An anchor counts as broken once its block is anything but an end
        // rod; when the last goes the shield drops, which incoming sees through the empty list.
        if (anchors.isEmpty() || boss.tickCount % 10 != 0) return;
        anchors.removeIf(pos -> !level.getBlockState(pos).is(Blocks.END_ROD));
        for (BlockPos p : anchors) {
            Vfx.fly(level, kind.colour, 0.1f, Vec3.atCenterOf(p),
                    boss.position().add(0, boss.getBbHeight() * 0.6, 0), 8);
        }
        if (anchors.isEmpty()) {
            tell(level, "boss.remains.shield_down");
            level.playSound(null, boss.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 2f, 0.8f);
        }
    }

    private void openCages(ServerLevel level, int wolves) {
        // Iron bars up to 20 blocks across, 4 below and 6 above the seat are the candidate cage
        // doors.
        BlockPos h = BlockPos.containing(seat());
        List<BlockPos> bars = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(h.offset(-20, -4, -20), h.offset(20, 6, 20))) {
            if (level.getBlockState(p).is(Blocks.IRON_BARS)) bars.add(p.immutable());
        }
        // Seeded by boss id and phase, so the same boss in the same unchanged arena opens the same
        // bars for a given phase.
        Collections.shuffle(bars, new Random(boss.getId() * 31L + phase));
        List<BlockPos> doors = new ArrayList<>();
        for (BlockPos p : bars) {
            if (doors.size() >= wolves) break;
            change(level, p, Blocks.AIR.defaultBlockState());
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.IRON_BARS.defaultBlockState()),
                    p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 20, 0.3, 0.4, 0.3, 0.1);
            level.playSound(null, p, SoundEvents.CHAIN_BREAK, SoundSource.HOSTILE, 1.5f, 0.8f);
            doors.add(p);
        }
        // When too few bars exist, the remaining wolves get random spots up to 4 blocks from the
        // seat.
        while (doors.size() < wolves) {
            doors.add(BlockPos.containing(seat()).offset(boss.getRandom().nextInt(9) - 4, 0, boss.getRandom().nextInt(9) - 4));
        }
        for (BlockPos at : doors) {
            Wolf w = EntityType.WOLF.create(level);
            if (w == null) continue;
            // Find a standing spot near the opened door, else use the door itself.
            BlockPos spot = Routine.lieDown(boss, at, 2);
            BlockPos p = spot != null ? spot : at;
            w.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, boss.getRandom().nextFloat() * 360f, 0);
            // The target is read before the wolf is added; once in the level it is set on that
            // target with 1200 ticks of anger.
            LivingEntity t = boss.getTarget();
            level.addFreshEntity(w);
            if (t != null) {
                w.setTarget(t);
                w.setPersistentAngerTarget(t.getUUID());
                w.setRemainingPersistentAngerTime(1200);
            }
            // Both the health cap and current health become 16.
            w.getAttribute(Attributes.MAX_HEALTH).setBaseValue(16f);
            w.setHealth(16f);
            w.setCustomName(Component.translatable("boss.remains.grukk.beast"));
            adds.add(w.getUUID());
            level.playSound(null, p, SoundEvents.WOLF_GROWL, SoundSource.HOSTILE, 1.5f, 0.7f);
        }
        tell(level, "boss.remains.grukk.cages");
    }

    private void call(ServerLevel level, String role, int n, double radius) {
        // Each add is placed at a random angle on the given radius round the seat, then moved to a
        // standing spot within 3 blocks, or to the boss's own block if none is found. Failed
        // spawns are skipped, so fewer than n may appear.
        Vec3 c = seat();
        for (int k = 0; k < n; k++) {
            double a = boss.getRandom().nextDouble() * Math.PI * 2;
            BlockPos at = BlockPos.containing(c.add(Math.cos(a) * radius, 0, Math.sin(a) * radius));
            BlockPos ground = Routine.lieDown(boss, at, 3);
            Folk f = FolkEggItem.spawn(level, ground != null ? ground : boss.blockPosition(),
                    ResourceLocation.fromNamespaceAndPath("remains", role));
            if (f == null) continue;
            // Adds share the boss's home with a 16 range and start on his target.
            if (boss.home() != null) f.setHome(boss.home(), 16);
            f.setTarget(boss.getTarget());
            adds.add(f.getUUID());
            level.sendParticles(ParticleTypes.POOF, f.getX(), f.getY() + 1, f.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
        }
    }

    private int addsAlive(ServerLevel level) {
        // An add counts only if its UUID still resolves to a living entity in this level; unloaded
        // or discarded adds count as dead.
        int n = 0;
        for (UUID id : adds) {
            Entity e = level.getEntity(id);
            if (e instanceof LivingEntity l && l.isAlive()) n++;
        }
        return n;
    }

    /* ---------------------------------------------------------------- */
    /*  Intercepted hurt                                                 */
    /* ---------------------------------------------------------------- */

    /** How much of a blow gets through: none while shielded or staggered, less while Voss's adds live, more while stunned. */
    public float incoming(DamageSource source, float amount) {
        // Only the server filters damage. Damage tagged as bypassing invulnerability passes in
        // full, even through a shield.
        if (!(boss.level() instanceof ServerLevel level)) return amount;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;

        // Example for a 10-point blow: 0 while shielded, 3 against Voss with adds alive, 15 while
        // stunned, else 10. Shield checks come first, so a stunned boss behind wards still takes
        // nothing.
        boolean shielded = stagger > 0
                || !wards.isEmpty()
                || !anchors.isEmpty();
        if (shielded) {
            if (source.getEntity() != null) Vfx.ward(level, boss, source.getEntity(), kind.colour);
            level.playSound(null, boss.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1f, 1.3f);
            return 0;
        }

        if (kind == Boss.VOSS && phase >= 2 && addsAlive(level) > 0) {
            // About one blow in three shows the ward effect; every blow is still cut to 30%.
            if (source.getEntity() != null && boss.getRandom().nextInt(3) == 0) {
                Vfx.ward(level, boss, source.getEntity(), kind.colour);
            }
            return amount * 0.3f;
        }

        if (stunned > 0) return amount * 1.5f;
        return amount;
    }

    /* ---------------------------------------------------------------- */
    /*  Choosing                                                         */
    /* ---------------------------------------------------------------- */

    /** Forces a move against the given target. */
    public void force(Move m, LivingEntity t) {
        // Skips the player checks: marks the fight engaged and starts the move at once, ignoring
        // its phase, range and rest.
        if (!(boss.level() instanceof ServerLevel level)) return;
        engaged = true;
        boss.setTarget(t);
        begin(level, m, t);
    }

    /** Forces a change to phase 2 or 3. */
    public void forcePhase(int to) {
        if (!(boss.level() instanceof ServerLevel level)) return;
        engaged = true;
        // The target phase is clamped into 2..3: forcePhase(1) gives 2 and forcePhase(7) gives 3.
        beginPhase(level, Math.max(2, Math.min(3, to)));
    }

    private void choose(ServerLevel level, LivingEntity t) {
        // A move is a candidate when its phase is reached, the distance lies between its near and
        // far bounds, and its rest has ended. With none, the boss tries again in 10 ticks.
        double d = boss.distanceTo(t);
        int total = 0;
        List<Move> can = new ArrayList<>();
        for (Move m : kind.moves) {
            if (m.phase > phase || d < m.near || d > m.far) continue;
            if (ready.getOrDefault(m, 0) > boss.tickCount) continue;
            can.add(m);
            total += m.weight;
        }
        if (can.isEmpty()) { nextMoveAt = boss.tickCount + 10; return; }
        // Weighted pick: with weights 3 and 1, total is 4; k of 0, 1 or 2 goes below zero at the
        // first move, and k of 3 reaches 0 there and -1 at the second.
        int k = boss.getRandom().nextInt(total);
        Move pick = can.get(0);
        for (Move m : can) {
            k -= m.weight;
            if (k < 0) { pick = m; break; }
        }
        begin(level, pick, t);
    }

    private void begin(ServerLevel level, Move m, LivingEntity t) {
        current = m;
        aim = t;
        // In phase 3 windups shrink to 85% but never below 8 ticks: 20 becomes 17, and 9 becomes
        // 7, raised to 8.
        int windup = phase == 3 ? Math.max(8, (int) (m.windup * 0.85f)) : m.windup;
        windupLeft = windup;
        // The boss turns to the target once; this yaw fixes the direction of lines, cones, arrows
        // and dashes for the whole move.
        aimYaw = yawTo(boss.position(), t.position());
        boss.setYRot(aimYaw);
        boss.yBodyRot = aimYaw;
        boss.yHeadRot = aimYaw;
        boss.getNavigation().stop();
        areas.clear();

        // Areas are built on the ground under the boss or the targets, so marks and hit tests sit
        // at floor level.
        Vec3 feet = ground(level, boss.position());
        switch (m) {
            case LUNGE -> areas.add(Area.line(feet, aimYaw, 9f, 2f));
            case SWEEP -> areas.add(Area.circle(feet, 3.2f));
            case CLEAVE -> areas.add(Area.cone(feet, aimYaw, 4.2f, (float) Math.toRadians(50)));
            case VOLLEY -> {
                // One circle on the target plus five scattered within 5 blocks of it.
                areas.add(Area.circle(ground(level, t.position()), 1.8f));
                for (int i = 0; i < 5; i++) areas.add(Area.circle(ground(level, t.position().add(rnd(5), 0, rnd(5))), 1.8f));
            }
            case SLAM -> areas.add(Area.circle(feet, 4.5f));
            case CHARGE -> areas.add(Area.line(feet, aimYaw, 14f, 2.4f));
            case CHOP -> areas.add(Area.cone(feet, aimYaw, 4f, (float) Math.toRadians(35)));
            case LEAP -> areas.add(Area.circle(ground(level, t.position()), 3.5f));
            case ROOT_FIELD -> {
                for (LivingEntity e : foes(level, 16)) areas.add(Area.circle(ground(level, e.position()), 1.8f));
            }
            case THORNS -> areas.add(Area.cone(feet, aimYaw, 14f, (float) Math.toRadians(24)));
            case MOONBEAM -> {
                areas.add(Area.circle(ground(level, t.position()), 2.2f));
                // From phase 2, as many extra beams as the phase number: 1 circle in phase 1, 3 in
                // phase 2, 4 in phase 3.
                if (phase >= 2) for (int i = 0; i < phase; i++) areas.add(Area.circle(ground(level, t.position().add(rnd(6), 0, rnd(6))), 2.2f));
            }
            case MOONFALL -> areas.add(Area.ring(feet, 2.6f, 11f));
            case KNIVES -> areas.add(Area.cone(feet, aimYaw, 11f, (float) Math.toRadians(20)));
            case STAB -> areas.add(Area.line(feet, aimYaw, 6f, 1.4f));
            case COIN_BOMBS -> {
                areas.add(Area.circle(ground(level, t.position()), 1.7f));
                // One circle on the target plus 2 + phase around it: 4 in phase 1, 6 in phase 3.
                for (int i = 0; i < 2 + phase; i++) areas.add(Area.circle(ground(level, t.position().add(rnd(4.5), 0, rnd(4.5))), 1.7f));
            }
            case VANISH, RIFT_STEP -> areas.add(Area.circle(feet, 3.2f));
            case FLAME_WHIP -> areas.add(Area.cone(feet, aimYaw, 5f, (float) Math.toRadians(45)));
            case ERUPTION -> {
                // Up to four foes within 16 blocks, the aimed one first, get a circle; one more
                // lands near the target, so five at most.
                for (LivingEntity e : foes(level, 16)) {
                    if (areas.size() >= 4) break;
                    areas.add(Area.circle(ground(level, e.position()), 2f));
                }
                areas.add(Area.circle(ground(level, t.position().add(rnd(5), 0, rnd(5))), 2f));
            }
            case EMBER_RAIN -> {
                // Up to three foes are marked. The strike itself casts a spell on the aim, so
                // these circles only telegraph.
                for (LivingEntity e : foes(level, 16)) {
                    if (areas.size() >= 3) break;
                    areas.add(Area.circle(ground(level, e.position()), 1.6f));
                }
            }
            case METEOR -> areas.add(Area.circle(ground(level, t.position()), 3.8f));
            case VOID_VOLLEY -> areas.add(Area.circle(ground(level, t.position()), 1.4f));
            case SHARD_NOVA -> areas.add(Area.ring(feet, 2.2f, 8f));
            case GRAVITY -> areas.add(Area.circle(feet, 3.2f));
        }
        // Each mark lasts exactly the windup, so it vanishes as the move strikes.
        for (Area a : areas) a.show(level, windup, kind.colour);
        boss.setBossPose(m.pose, windup);
        windUpSound(level, m);
    }

    /* ---------------------------------------------------------------- */
    /*  Strikes                                                          */
    /* ---------------------------------------------------------------- */

    private void windupTick(ServerLevel level) {
        Move m = current;
        if (m == null) return;
        // Each windup tick holds the boss in place and re-applies the locked facing.
        boss.getNavigation().stop();
        boss.setYRot(aimYaw);
        boss.yBodyRot = aimYaw;
        boss.yHeadRot = aimYaw;

        if (m == Move.GRAVITY) {
            // Foes within 10 blocks are drawn in by 0.09 each tick, and those within 1 block are
            // left alone; the strike then hits the circle round his feet.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    boss.getBoundingBox().inflate(10), this::foe)) {
                Vec3 pull = boss.position().subtract(e.position()).multiply(1, 0, 1);
                if (pull.lengthSqr() < 1) continue;
                pull = pull.normalize().scale(0.09);
                e.push(pull.x, 0, pull.z);
                e.hurtMarked = true;
                if (boss.tickCount % 3 == 0) {
                    Vfx.fly(level, kind.colour, 0.06f, e.position().add(0, 1, 0),
                            boss.position().add(0, 1, 0), 6);
                }
            }
        }

        // The meteor falls: a column of flame sinking towards the mark.
        if (m == Move.METEOR && windupLeft <= 12 && !areas.isEmpty()) {
            Vec3 c = areas.get(0).at();
            // At windupLeft 12 the flames sit 14.4 blocks up, sinking 1.2 per tick to 1.2 on the
            // last tick before impact.
            double h = windupLeft * 1.2;
            level.sendParticles(ParticleTypes.FLAME, c.x, c.y + h, c.z, 12, 0.4, 0.4, 0.4, 0.02);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, c.x, c.y + h + 0.6, c.z, 4, 0.3, 0.3, 0.3, 0.01);
        }

        // The strike happens on the tick the counter reaches zero. current is cleared first, so a
        // dash or leap started by strike takes over from the next tick.
        if (--windupLeft > 0) return;
        current = null;
        strike(level, m);
        // Rest shrinks to 80% in phase 3, so a rest of 100 gives 80 ticks. The next choice comes
        // 30 to 49 ticks later, or 20 to 39 in phase 3.
        ready.put(m, boss.tickCount + (int) (m.rest * (phase == 3 ? 0.8f : 1f)));
        nextMoveAt = boss.tickCount + (phase == 3 ? 20 : 30) + boss.getRandom().nextInt(20);
        // Dash, leap and stun set their own poses, so the pose is cleared only when none of them
        // began.
        if (dash == 0 && leap == 0 && stunned == 0) boss.setBossPose(Move.Pose.NONE, 0);
    }

    private void strike(ServerLevel level, Move m) {
        // Only these four poses swing the arm.
        if (m.pose == Move.Pose.OVERHEAD || m.pose == Move.Pose.THRUST || m.pose == Move.Pose.SPIN || m.pose == Move.Pose.THROW) {
            boss.swing(InteractionHand.MAIN_HAND, true);
        }

        switch (m) {
            // 7 ticks at 1.3 per tick covers about 9 blocks, the length of the line shown.
            case LUNGE -> startDash(aimYaw, 7, 1.3, 9f, false);
            case SWEEP -> {
                hit(level, areas.get(0), 7f, 0.8f);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, boss.getX(), boss.getY() + 1, boss.getZ(), 8, 1.8, 0.1, 1.8, 0);
                level.playSound(null, boss.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.5f, 0.7f);
            }
            case CLEAVE, CHOP -> {
                hit(level, areas.get(0), m == Move.CHOP ? 10f : 9f, 0.6f);
                Vec3 f = Vec3.directionFromRotation(0, aimYaw).scale(2);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, boss.getX() + f.x, boss.getY() + 1, boss.getZ() + f.z, 3, 0.5, 0.2, 0.5, 0);
                level.playSound(null, boss.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE, 1.5f, 0.6f);
            }
            case VOLLEY -> {
                for (Area a : areas) {
                    hit(level, a, 5f, 0.1f);
                    // Each circle also gets three falling arrows scattered within its radius, on
                    // top of the 5-point area hit.
                    for (int i = 0; i < 3; i++) rainArrow(level, a.at().add(rnd(a.a()), 0, rnd(a.a())));
                }
                level.playSound(null, boss.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 2f, 0.6f);
            }
            case SLAM -> {
                hit(level, areas.get(0), 8f, 1.1f);
                crack(level, boss.position(), 4.5);
                Area.shake(level, boss.position(), 0.6f, 14, 12);
                level.playSound(null, boss.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4f, 0.8f);
            }
            case CHARGE -> {
                // 12 ticks at 1.25 per tick covers about 15 blocks; hitting a wall on the way
                // stuns the boss.
                startDash(aimYaw, 12, 1.25, 10f, true);
                level.playSound(null, boss.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.5f, 1.1f);
            }
            case LEAP -> {
                leapFrom = boss.position();
                leapTo = areas.get(0).at();
                // leap starts at leapLength, and leapTick places the boss on each following tick.
                leapLength = 14;
                leap = leapLength;
                boss.setBossPose(Move.Pose.LEAP, leapLength);
                level.playSound(null, boss.blockPosition(), SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.5f, 0.8f);
            }
            case ROOT_FIELD -> {
                for (Area a : areas) for (LivingEntity e : in(level, a)) Spell.ROOTS.cast(boss, e);
            }
            case THORNS -> {
                // Seven arrows 7 degrees apart, a fan from -21 to +21 degrees round the aimed yaw.
                for (int i = -3; i <= 3; i++) shoot(level, aimYaw + i * 7f, 2.3f, 5f, null);
                level.playSound(null, boss.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.5f, 1.3f);
            }
            case MOONBEAM -> {
                for (Area a : areas) {
                    hit(level, a, 9f, 0.3f);
                    beam(level, a.at(), a.a());
                }
                level.playSound(null, BlockPos.containing(areas.get(0).at()), SoundEvents.BEACON_POWER_SELECT,
                        SoundSource.HOSTILE, 2f, 1.6f);
            }
            case MOONFALL -> {
                hit(level, areas.get(0), 12f, 0.6f);
                Area.shake(level, boss.position(), 0.55f, 16, 12);
                for (int i = 0; i < 10; i++) {
                    double a = i * Math.PI / 5;
                    // Ten beams at 36-degree steps, 7 blocks out, ring the boss.
                    beam(level, boss.position().add(Math.cos(a) * 7, 0, Math.sin(a) * 7), 1.2f);
                }
                level.playSound(null, boss.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 3f, 0.8f);
            }
            case KNIVES -> {
                // Five poison-tipped arrows, a fan from -14 to +14 degrees.
                for (int i = -2; i <= 2; i++) shoot(level, aimYaw + i * 7f, 2.5f, 4f, Potions.POISON);
                level.playSound(null, boss.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 1.5f, 1.5f);
            }
            case STAB -> {
                startDash(aimYaw, 4, 1.5, 8f, false);
                // poisonDash must be set after startDash, which resets it to false for every other
                // dash.
                poisonDash = true;
            }
            case COIN_BOMBS -> {
                for (Area a : areas) {
                    hit(level, a, 6f, 0.5f);
                    level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.GOLD_NUGGET)),
                            a.at().x, a.at().y + 0.4, a.at().z, 24, 0.4, 0.3, 0.4, 0.25);
                    level.sendParticles(ParticleTypes.EXPLOSION, a.at().x, a.at().y + 0.5, a.at().z, 1, 0, 0, 0, 0);
                }
                level.playSound(null, BlockPos.containing(areas.get(0).at()), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.HOSTILE, 1f, 1.6f);
            }
            // Cast on the aimed target or, with none, on the boss himself.
            case VANISH -> Spell.SMOKE.cast(boss, aim != null ? aim : boss);
            case RIFT_STEP -> Spell.BLINK.cast(boss, boss);
            case FLAME_WHIP -> {
                for (LivingEntity e : in(level, areas.get(0))) {
                    e.hurt(boss.damageSources().mobAttack(boss), 8f);
                    e.igniteForSeconds(4);
                }
                flames(level, areas.get(0), 30);
                level.playSound(null, boss.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.5f, 0.7f);
            }
            case ERUPTION -> {
                for (Area a : areas) {
                    for (LivingEntity e : in(level, a)) {
                        e.hurt(boss.damageSources().inFire(), 8f);
                        e.igniteForSeconds(5);
                        e.push(0, 0.6, 0);
                        e.hurtMarked = true;
                    }
                    level.sendParticles(ParticleTypes.LAVA, a.at().x, a.at().y + 0.2, a.at().z, 14, 0.6, 0.1, 0.6, 0);
                    for (int h = 0; h < 5; h++) level.sendParticles(ParticleTypes.FLAME, a.at().x, a.at().y + h * 0.6, a.at().z, 10, 0.4, 0.2, 0.4, 0.02);
                }
                level.playSound(null, BlockPos.containing(areas.get(0).at()), SoundEvents.LAVA_POP, SoundSource.HOSTILE, 2f, 0.5f);
                Area.shake(level, areas.get(0).at(), 0.35f, 12, 8);
            }
            case EMBER_RAIN -> {
                if (aim != null) Spell.EMBER_STORM.cast(boss, aim);
            }
            case METEOR -> {
                Area a = areas.get(0);
                hit(level, a, 14f, 1.5f);
                Area.shake(level, a.at(), 1f, 26, 18);
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, a.at().x, a.at().y + 0.5, a.at().z, 1, 0, 0, 0, 0);
                flames(level, a, 40);
                crack(level, a.at(), a.a());
                level.playSound(null, BlockPos.containing(a.at()), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.HOSTILE, 3f, 0.6f);
            }
            case VOID_VOLLEY -> {
                if (aim != null) for (int i = 0; i < 3; i++) Spell.VOID_BOLT.cast(boss, aim);
            }
            case SHARD_NOVA -> {
                hit(level, areas.get(0), 8f, 0.7f);
                Vfx.ring(level, RemainsParticles.RING.get().of(kind.colour, 1.3f, 8f, 14f), boss.getX(), boss.getY() + 0.06, boss.getZ());
                Vfx.burst(level, RemainsParticles.SHARD.get().of(kind.colour, 0.12f), boss.position().add(0, 1, 0), 40, 0.4, 0.5);
                level.playSound(null, boss.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.HOSTILE, 2f, 0.6f);
            }
            case GRAVITY -> {
                hit(level, areas.get(0), 10f, 1.3f);
                Area.shake(level, boss.position(), 0.5f, 12, 10);
                Vfx.burst(level, RemainsParticles.SHARD.get().of(kind.colour, 0.1f), boss.position().add(0, 1, 0), 30, 0.3, 0.4);
                level.playSound(null, boss.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2f, 0.6f);
            }
        }
    }

    private boolean poisonDash;

    private void startDash(float yaw, int ticks, double speed, float damage, boolean stuns) {
        // The locked yaw, flattened to the ground plane.
        dashDir = Vec3.directionFromRotation(0, yaw).multiply(1, 0, 1).normalize();
        dash = ticks;
        dashSpeed = speed;
        dashDamage = damage;
        dashStuns = stuns;
        poisonDash = false;
        dashHit.clear();
    }

    private void dashTick(ServerLevel level) {
        dash--;
        // Vertical speed is kept so the boss still falls; hurtMarked sends the new velocity to
        // clients.
        boss.setDeltaMovement(dashDir.x * dashSpeed, boss.getDeltaMovement().y, dashDir.z * dashSpeed);
        boss.hurtMarked = true;
        level.sendParticles(ParticleTypes.CLOUD, boss.getX(), boss.getY() + 0.2, boss.getZ(), 2, 0.2, 0.05, 0.2, 0.01);

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                boss.getBoundingBox().inflate(0.9), this::foe)) {
            // A foe is recorded before hurt is tried, so one that refuses the damage is not tried
            // again later in the same dash.
            if (!dashHit.add(e.getUUID())) continue;
            // Knockback and poison follow only when the hurt call succeeds.
            if (!e.hurt(boss.damageSources().mobAttack(boss), dashDamage)) continue;
            e.push(dashDir.x * 1.1, 0.4, dashDir.z * 1.1);
            e.hurtMarked = true;
            if (poisonDash) e.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), boss);
        }

        // Only a stunning dash checks walls. The first tick with horizontal collision ends the
        // dash and dazes the boss for 60 ticks.
        if (dashStuns && boss.horizontalCollision) {
            dash = 0;
            stunned = 60;
            boss.setDeltaMovement(Vec3.ZERO);
            boss.setBossPose(Move.Pose.STUNNED, 60);
            level.playSound(null, boss.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.2f, 0.6f);
            Area.shake(level, boss.position(), 0.8f, 14, 14);
            crack(level, boss.position().add(dashDir), 1.5);
            tell(level, "boss.remains.grukk.dazed");
            return;
        }

        if (dash == 0) {
            // On a normal end horizontal speed drops to 20%, so the boss stops instead of sliding
            // on.
            boss.setDeltaMovement(boss.getDeltaMovement().multiply(0.2, 1, 0.2));
            boss.setBossPose(Move.Pose.NONE, 0);
        }
    }

    private void leapTick(ServerLevel level) {
        leap--;
        // t runs from 1/14 up to 1. Height is a straight line between the endpoints plus a sine
        // arc peaking at 4.5 blocks when t is 0.5, tick 7 of 14.
        float t = 1 - (float) leap / leapLength;
        double y = Mth.lerp(t, leapFrom.y, leapTo.y) + Math.sin(t * Math.PI) * 4.5;
        Vec3 at = new Vec3(Mth.lerp(t, leapFrom.x, leapTo.x), y, Mth.lerp(t, leapFrom.z, leapTo.z));
        // Velocity is zeroed and the boss is placed directly, so physics never pulls him off the
        // arc.
        boss.setDeltaMovement(Vec3.ZERO);
        boss.moveTo(at.x, at.y, at.z, aimYaw, 0);
        if (leap > 0) return;

        // Landing uses the telegraphed circle, or a fresh 3.5-block circle at leapTo if the list
        // is empty.
        Area a = areas.isEmpty() ? Area.circle(leapTo, 3.5f) : areas.get(0);
        hit(level, a, 11f, 1.2f);
        crack(level, leapTo, 3.5);
        Area.shake(level, leapTo, 0.7f, 16, 12);
        level.playSound(null, BlockPos.containing(leapTo), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.6f, 0.7f);
        boss.setBossPose(Move.Pose.NONE, 0);
    }

    /* ---------------------------------------------------------------- */
    /*  Targets and areas                                                */
    /* ---------------------------------------------------------------- */

    private boolean foe(LivingEntity e) {
        // Never the boss, the dead or his allies. Players count unless creative or spectating;
        // other mobs count if boss.isEnemy accepts them, if they are his target, or if they hired
        // him.
        if (e == boss || !e.isAlive() || boss.isAlliedTo(e)) return false;
        if (e instanceof Player p) return !p.isCreative() && !p.isSpectator();
        return boss.isEnemy(e) || e == boss.getTarget() || e.getUUID().equals(boss.hiredBy());
    }

    private List<LivingEntity> foes(ServerLevel level, double r) {
        List<LivingEntity> out = level.getEntitiesOfClass(LivingEntity.class, boss.getBoundingBox().inflate(r), this::foe);
        // The aimed target goes first when the search missed it, so moves that mark foes always
        // include it.
        if (aim != null && !out.contains(aim)) out.add(0, aim);
        return out;
    }

    private List<LivingEntity> in(ServerLevel level, Area a) {
        // A coarse box from 3 below to 4 above the area, reaching 1.5 past its larger size,
        // narrows the search before the exact contains test.
        double r = Math.max(a.a(), a.b()) + 1.5;
        AABB box = new AABB(a.at().x - r, a.at().y - 3, a.at().z - r, a.at().x + r, a.at().y + 4, a.at().z + r);
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
            if (a.contains(e)) out.add(e);
        }
        return out;
    }

    private void hit(ServerLevel level, Area a, float damage, float knock) {
        for (LivingEntity e : in(level, a)) {
            if (!e.hurt(boss.damageSources().mobAttack(boss), damage)) continue;
            // Shapes 0 and 1 push away from the area's centre, the others away from the boss.
            Vec3 from = a.shape() == 0 || a.shape() == 1
                    ? a.at() : boss.position();
            // With knock 1.1 the lift is 0.25 + 0.22 = 0.47. A foe standing on the push origin is
            // sent along the aimed yaw instead of a zero vector.
            Vec3 push = e.position().subtract(from).multiply(1, 0, 1);
            if (push.lengthSqr() < 0.01) push = Vec3.directionFromRotation(0, aimYaw);
            push = push.normalize().scale(knock);
            e.push(push.x, 0.25 + knock * 0.2, push.z);
            e.hurtMarked = true;
        }
    }

    private void shoot(ServerLevel level, float yaw, float speed, float damage, @Nullable Holder<Potion> potion) {
        ItemStack st = potion == null ? new ItemStack(Items.ARROW)
                : PotionContents.createItemStack(Items.TIPPED_ARROW, potion);
        Arrow a = new Arrow(level, boss, st, null);
        // Aimed slightly upward along the yaw and spawned 0.6 ahead of the boss, just under eye
        // height.
        Vec3 dir = Vec3.directionFromRotation(-2, yaw);
        a.setPos(boss.getX() + dir.x * 0.6, boss.getEyeY() - 0.3, boss.getZ() + dir.z * 0.6);
        a.shoot(dir.x, dir.y, dir.z, speed, 1.5f);
        // Vanilla arrows scale damage by their speed, so dividing by speed brings the hit near the
        // given damage: 5 at speed 2.3 gives a base of about 2.17.
        a.setBaseDamage(damage / speed);
        // Arrows can't be picked up.
        a.pickup = AbstractArrow.Pickup.DISALLOWED;
        level.addFreshEntity(a);
    }

    private void rainArrow(ServerLevel level, Vec3 at) {
        // Spawned 14 blocks above the point, within half a block of it, and shot straight down at
        // 2.2 with a spread of 2.
        Arrow a = new Arrow(level, at.x + rnd(0.5), at.y + 14, at.z + rnd(0.5), new ItemStack(Items.ARROW), null);
        a.setOwner(boss);
        a.shoot(0, -1, 0, 2.2f, 2f);
        a.setBaseDamage(0.4);
        a.pickup = AbstractArrow.Pickup.DISALLOWED;
        level.addFreshEntity(a);
    }

    private void beam(ServerLevel level, Vec3 at, float r) {
        // Twelve layers 0.7 apart make a column about 8.4 blocks tall, widened with the radius.
        for (int h = 0; h < 12; h++) {
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + h * 0.7, at.z, 3, r * 0.25, 0.2, r * 0.25, 0.01);
        }
        Vfx.ring(level, RemainsParticles.RING.get().of(kind.colour, 0.9f, r + 0.4f, 10f), at.x, at.y + 0.06, at.z);
    }

    private void flames(ServerLevel level, Area a, int n) {
        // Samples n points in the area's bounding square and keeps only those inside it, so round
        // shapes show fewer than n flames.
        double r = Math.max(a.a(), a.b());
        for (int i = 0; i < n; i++) {
            Vec3 p = a.at().add(rnd(r), 0, rnd(r));
            if (a.contains(p)) level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 0.2, p.z, 2, 0.1, 0.3, 0.1, 0.03);
        }
    }

    private void crack(ServerLevel level, Vec3 at, double r) {
        // Fourteen spokes about 25.7 degrees apart, each reaching from 0.5 to 0.5 + r blocks; air
        // blocks below are skipped.
        for (int k = 0; k < 14; k++) {
            double a = k * Math.PI / 7;
            double d = 0.5 + boss.getRandom().nextDouble() * r;
            BlockPos under = BlockPos.containing(at.x + Math.cos(a) * d, at.y - 0.5, at.z + Math.sin(a) * d);
            BlockState s = level.getBlockState(under);
            if (!s.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, s),
                        under.getX() + 0.5, under.getY() + 1.1, under.getZ() + 0.5, 5, 0.3, 0.1, 0.3, 0.15);
            }
        }
    }

    private void windUpSound(ServerLevel level, Move m) {
        // Pitch varies from 0.8 to 1.0 so repeated windups don't sound identical.
        SoundEvent s = switch (m.pose) {
            case OVERHEAD, THRUST -> SoundEvents.ARMOR_EQUIP_IRON.value();
            case SLAM, LEAP -> SoundEvents.RAVAGER_STUNNED;
            case CAST -> SoundEvents.EVOKER_PREPARE_ATTACK;
            case THROW -> SoundEvents.CROSSBOW_LOADING_MIDDLE.value();
            default -> SoundEvents.ARMOR_EQUIP_GENERIC.value();
        };
        level.playSound(null, boss.blockPosition(), s, SoundSource.HOSTILE, 1.2f, 0.8f + boss.getRandom().nextFloat() * 0.2f);
    }

    /* ---------------------------------------------------------------- */
    /*  Helpers                                                          */
    /* ---------------------------------------------------------------- */

    private double rnd(double r) {
        // Uniform in [-r, r), since nextDouble is in [0, 1).
        return (boss.getRandom().nextDouble() * 2 - 1) * r;
    }

    private static float yawTo(Vec3 from, Vec3 to) {
        // Turns the atan2 angle into Minecraft yaw, where 0 faces +Z: a target due +Z gives atan2
        // of 90 degrees, minus 90, so yaw 0.
        return (float) (Mth.atan2(to.z - from.z, to.x - from.x) * (180.0 / Math.PI)) - 90f;
    }

    private static Vec3 ground(ServerLevel level, Vec3 p) {
        BlockPos.MutableBlockPos m =
                BlockPos.containing(p.x, p.y + 1, p.z).mutable();
        for (int i = 0; i < 8; i++) {
            BlockState s = level.getBlockState(m.below());
            if (!s.getCollisionShape(level, m.below()).isEmpty()
                    && level.getBlockState(m).getCollisionShape(level, m).isEmpty()) {
                return new Vec3(p.x, m.getY(), p.z);
            }
            m.move(0, -1, 0);
        }
        // With no floor found, the heightmap height is used only if within 8 blocks of the point,
        // else the point's own y is kept.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(p.x), Mth.floor(p.z));
        return new Vec3(p.x, Math.abs(y - p.y) < 8 ? y : p.y, p.z);
    }

    private void change(ServerLevel level, BlockPos p, BlockState to) {
        // The old state is recorded before setting the block; flag 3 updates neighbours and sends
        // the change to clients.
        changed.add(new Placed(p.immutable(), level.getBlockState(p)));
        level.setBlock(p, to, 3);
    }

    private void tell(ServerLevel level, String key) {
        // Shown on the action bar to players within 48 blocks of the seat or 40 of the boss.
        Component msg = Component.translatable(key, boss.getDisplayName()).withColor(kind.colour);
        Vec3 seat = seat();
        for (ServerPlayer p : level.players()) {
            if (p.position().distanceToSqr(seat) < 48 * 48 || p.distanceToSqr(boss) < 40 * 40) {
                p.displayClientMessage(msg, true);
            }
        }
    }

    /** Ends the fight: heals the boss, dismisses the adds and restores the arena blocks. */
    public void reset(ServerLevel level) {
        // Returns every piece of fight state to its start: no engagement, phase 1, no
        // choreography, shields, pending blasts or move rests.
        engaged = false;
        idle = 0;
        phase = 1;
        leap = 0;
        dash = 0;
        stunned = 0;
        stagger = 0;
        current = null;
        areas.clear();
        pending.clear();
        wards.clear();
        anchors.clear();
        ready.clear();
        twins = false;
        lastStand = false;
        Area.clear(level, seat(), 40f);
        boss.setHealth(boss.getMaxHealth());
        boss.removeAllEffects();
        boss.setBossPose(Move.Pose.NONE, 0);
        dismiss(level);
        // Restored newest first, so a block changed twice ends with the state it had before the
        // first change.
        for (int i = changed.size() - 1; i >= 0; i--) {
            level.setBlock(changed.get(i).pos, changed.get(i).was, 3);
        }
        changed.clear();
        ServerBossEvent bar = boss.bossBar();
        if (bar != null) bar.setColor(BossEvent.BossBarColor.YELLOW);
    }

    public void died(ServerLevel level) {
        // Clears marks, shields and pending blasts and announces the fall; adds and arena blocks
        // are left as they are.
        Area.clear(level, seat(), 40f);
        wards.clear();
        anchors.clear();
        pending.clear();
        tell(level, "boss.remains." + kind.key() + ".fallen");
    }

    private void dismiss(ServerLevel level) {
        // Only adds still loaded and alive are discarded; the list is emptied either way.
        for (UUID id : adds) {
            Entity e = level.getEntity(id);
            if (e != null && e.isAlive()) {
                level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + 1, e.getZ(), 8, 0.3, 0.5, 0.3, 0.02);
                e.discard();
            }
        }
        adds.clear();
    }

    /** While busy the boss holds still, so the chosen move plays out on the spot. */
    public Goal goal() {
        return new Goal() {
            {
                // Holds the MOVE, LOOK and JUMP flags, which keeps other goals needing them from
                // running alongside while this one is active.
                setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
            }

            @Override
            public boolean canUse() {
                return busy();
            }

            @Override
            public boolean canContinueToUse() {
                return busy();
            }

            @Override
            public boolean requiresUpdateEveryTick() {
                // Ticks every game tick, not at the reduced goal rate, so navigation is stopped
                // without gaps.
                return true;
            }

            @Override
            public void tick() {
                // Navigation is stopped except during a dash or leap, whose movement comes from
                // velocity and direct placement.
                if (dash == 0 && leap == 0) boss.getNavigation().stop();
            }
        };
    }
}
