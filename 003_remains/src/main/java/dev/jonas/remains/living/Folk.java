package dev.jonas.remains.living;

import dev.jonas.remains.Bleeding;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.FallingBody;
import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsParticles;
import dev.jonas.remains.boss.Boss;
import dev.jonas.remains.boss.BossFight;
import dev.jonas.remains.boss.Move;
import dev.jonas.remains.outfit.Outfit;
import dev.jonas.remains.social.Conversation;
import dev.jonas.remains.social.Social;
import dev.jonas.remains.social.Trades;
import dev.jonas.remains.vfx.Glow;
import dev.jonas.remains.vfx.Vfx;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * A person of the world: dressed from a data-driven role, with a race, faction, job and
 * combat style, who talks, can be hired, and leaves a corpse when they die.
 */
public class Folk extends PathfinderMob implements RangedAttackMob {

    private static final EntityDataAccessor<Integer> RACE =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SITTING =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CASTING =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.INT);

    @Nullable private ResourceLocation role;
    private boolean dressed;
    private Faction faction = Faction.FREE;
    private Role.Combat combat = Role.Combat.MELEE;
    private Role.Job job = Role.Job.NONE;
    /** What the body carries for someone else to take when it drops. */
    private final List<ItemStack> pockets = new ArrayList<>();
    /** How they died, judged in die(). */
    private CauseOfDeath cause = CauseOfDeath.UNKNOWN;
    /** What did it -- kept so the body leaves with the right mess around it. */
    @Nullable private DeathBlow blow;

    /** Synced: sleeping on the ground rather than in a bed. */
    private static final EntityDataAccessor<Boolean> GROUND =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.BOOLEAN);

    /** Synced: boss pose in the low four bits, how long it lasts in ticks above them. */
    private static final EntityDataAccessor<Integer> BOSS_POSE =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.INT);

    /** Synced: job in bits 0-3, combat style in bits 4-7, boss kind + 1 in bits 8-11. */
    private static final EntityDataAccessor<Integer> STYLE =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.INT);

    // Client-side easing of the sit and cast poses.
    public float sit;
    public float sitO;
    public float cast;
    public float castO;

    private List<Spell> spells = List.of();
    private String given = "";
    private boolean unique;
    @Nullable private UUID leader;
    private boolean roamer;
    @Nullable private BlockPos destination;
    private String party = "";

    /** Boss bar the server keeps for the big ones. */
    @Nullable private ServerBossEvent bar;

    /** Home position; while not hired they are kept within homeRange of it. */
    @Nullable private BlockPos home;
    private int homeRange = 16;
    /** How far past the home range they will chase a target. */
    private static final int CHASE = 40;

    private int nextPathAt;
    private double pathX = Double.NaN;
    private double pathY;
    private double pathZ;
    private int ward;

    /** Counts arrivals; each change starts the client's unfold animation. */
    private static final EntityDataAccessor<Integer> BLINKS =
            SynchedEntityData.defineId(Folk.class, EntityDataSerializers.INT);

    /** Client tick of the last arrival. */
    private int blinkedAt = -100;
    /** Sleeping on the ground, not in a bed. */
    private boolean groundSleep;

    /** The fight this one is in, if it is one of the bosses. Rebuilt, never saved. */
    @Nullable private BossFight fight;

    /**
     * Repaths only when the target moved more than 1.5 blocks or the path is done, and then
     * no more often than every 8 to 15 ticks.
     */
    public void walkTo(double x, double y, double z, double speed) {
        PathNavigation nav = getNavigation();
        // pathX starts as NaN, so the first distance is NaN, the comparison is false and the first
        // call always paths.
        double dx = x - pathX;
        double dy = y - pathY;
        double dz = z - pathZ;
        // 2.25 is 1.5 squared: a target that moved less than 1.5 blocks on an unfinished path only
        // gets a new speed.
        boolean same = dx * dx + dy * dy + dz * dz < 2.25;
        if (!nav.isDone() && same) {
            nav.setSpeedModifier(speed);
            return;
        }
        if (tickCount < nextPathAt) return;
        // The wait is 8 + (id & 7), 8 to 15 ticks. It varies with the entity id so a crowd does
        // not repath on the same tick.
        nextPathAt = tickCount + 8 + (getId() & 7);
        pathX = x;
        pathY = y;
        pathZ = z;
        nav.moveTo(x, y, z, speed);
    }

    public void walkTo(Entity e, double speed) {
        walkTo(e.getX(), e.getY(), e.getZ(), speed);
    }

    public void setHome(BlockPos pos, int range) {
        // Stored immutable, since a mutable position passed in could change under them.
        home = pos.immutable();
        homeRange = range;
        restrictTo(home, range);
    }

    /** Client tick when the boss pose last changed. */
    public int bossPoseAt;

    /** The fight, if this one is in one. Read only on the server. */
    @Nullable public BossFight fight() {
        return fight;
    }

    public void setBossPose(Move.Pose val, int ticks) {
        // Pose ordinal in the low four bits, duration above. Pose 3 for 20 ticks is 3 | 320 = 323.
        // Clamping ticks at 0 keeps the sign bit clear, so the >> 4 in bossPoseTicks() never goes
        // negative.
        entityData.set(BOSS_POSE, val.ordinal() | (Math.max(0, ticks) << 4));
    }

    public Role.Job styleJob() {
        var all = Role.Job.values();
        return all[Math.floorMod(entityData.get(STYLE) & 0xF, all.length)];
    }

    public Role.Combat styleCombat() {
        var all = Role.Combat.values();
        return all[Math.floorMod((entityData.get(STYLE) >> 4) & 0xF, all.length)];
    }

    @Nullable
    public Boss styleBoss() {
        int id = ((entityData.get(STYLE) >> 8) & 0xF) - 1;
        return id < 0 || id >= Boss.values().length ? null : Boss.values()[id];
    }

    public Move.Pose bossPose() {
        int v = entityData.get(BOSS_POSE);
        var all = Move.Pose.values();
        return all[Math.floorMod(v & 0xF, all.length)];
    }

    public int bossPoseTicks() {
        return entityData.get(BOSS_POSE) >> 4;
    }

    @Nullable
    public ServerBossEvent bossBar() {
        return bar;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // Only a positive count starts the animation. The initial sync of 0 does not count as an
        // arrival.
        if (key == BLINKS && level().isClientSide && entityData.get(BLINKS) > 0) {
            blinkedAt = tickCount;
        }
        if (key == BOSS_POSE && level().isClientSide) bossPoseAt = tickCount;
        super.onSyncedDataUpdated(key);
        // Size is scaled by race in getDefaultDimensions(), so a race change must recompute the
        // bounding box.
        if (RACE.equals(key)) refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        Race race = race();
        return super.getDefaultDimensions(pose).scale(race.width(), race.height());
    }

    public Folk(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        if (getNavigation() instanceof GroundPathNavigation nav) nav.setCanOpenDoors(true);
        // Zero drop chances keep gear from dropping as loot; it goes into the corpse in fall().
        for (EquipmentSlot slot : EquipmentSlot.values()) setDropChance(slot, 0);
    }

    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 1)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RACE, 0);
        builder.define(VARIANT, 0);
        builder.define(SITTING, false);
        builder.define(CASTING, 0);
        builder.define(GROUND, false);
        builder.define(BOSS_POSE, 0);
        builder.define(STYLE, 0);
        builder.define(BLINKS, 0);
    }

    /** Race and variant, as synced. */
    public Person person() {
        return new Person(race(), entityData.get(VARIANT));
    }

    public Race race() {
        // Until entityData is set, HUMAN is returned, so sizing during construction does not fail.
        return entityData == null ? Race.HUMAN : Race.byId(entityData.get(RACE));
    }

    public Faction faction() {
        return faction;
    }

    public Role.Job job() {
        return job;
    }

    @Nullable public BlockPos home() { return home; }
    public int homeRange() { return homeRange; }

    /** Half of the guards and watch, picked by UUID, stay up at night. */
    public boolean nightWatch() {
        // Bit 0 of the UUID hash is fixed for the entity, so the same one keeps watch every night.
        return (job == Role.Job.GUARD || job == Role.Job.WATCH)
                && (this.getUUID().hashCode() & 1) == 0;
    }

    /** The spells their role gives them. */
    public List<Spell> spells() {
        return spells;
    }

    public void setCasting(@Nullable Spell spell) {
        // 0 is reserved for not casting, so each spell is stored as its ordinal plus one.
        entityData.set(CASTING, spell == null ? 0 : spell.ordinal() + 1);
    }

    @Nullable public Spell casting() {
        int id = entityData.get(CASTING);
        // Values outside 1..Spell count read as not casting rather than throwing.
        return id > 0 && id <= Spell.values().length ? Spell.values()[id - 1] : null;
    }

    public boolean unique() {
        return unique;
    }

    /** The name they answer to and the screen shows, given or rolled. */
    public String given() {
        return given;
    }

    public void setLeader(@Nullable UUID id) {
        leader = id;
    }

    @Nullable public UUID leader() {
        return leader;
    }

    public void setRoamer(String partyName, @Nullable BlockPos dest) {
        roamer = true;
        party = partyName;
        destination = dest;
    }

    public boolean roamer() {
        return roamer;
    }

    public String party() {
        return party;
    }

    @Nullable public BlockPos destination() {
        return destination;
    }

    public void setDestination(@Nullable BlockPos dest) {
        destination = dest;
    }

    /** Done walking: stop here and set up a life. */
    public void settleAt(BlockPos at, int range) {
        destination = null;
        setHome(at, range);
        refreshGoals();
    }

    public void setWard(int colour) {
        ward = colour;
    }

    public void arrived() {
        entityData.set(BLINKS, entityData.get(BLINKS) + 1);
    }

    public float unfolding(float partial) {
        float t = (tickCount - blinkedAt + partial) / 6f;
        if (t >= 1f) return 1f;
        // Smoothstep 3t² - 2t³ over 6 ticks: 3 ticks in, t = 0.5 and the result is 0.5. The 0.02
        // floor keeps the first frame from being empty. With blinkedAt at -100, one that never
        // arrived reads as fully unfolded.
        float e = t * t * (3f - 2f * t);
        return Math.max(0.02f, e);
    }

    public boolean sleepsOnGround() {
        return entityData.get(GROUND);
    }

    /**
     * Lie down at the given spot, in a bed or on the ground. Without a bed the body is
     * placed in the middle of the block.
     */
    public void sleepAt(BlockPos pos, boolean inBed) {
        if (this.isPassenger()) this.stopRiding();
        groundSleep = !inBed;
        entityData.set(GROUND, !inBed);
        this.startSleeping(pos);
        // The position is set after startSleeping(), which moves the body itself. Calling it first
        // would undo the centring.
        if (!inBed) this.setPos(pos.getX() + 0.5, pos.getY() + 0.02, pos.getZ() + 0.5);
    }

    public void wake() {
        groundSleep = false;
        entityData.set(GROUND, false);
        // This calls super directly, skipping the guard in this class's stopSleeping(). Otherwise
        // a ground sleeper could not be woken while alive.
        if (this.isSleeping()) super.stopSleeping();
    }

    @Override
    public void stopSleeping() {
        // Sleeping on the ground there is no bed to keep them asleep; while alive only
        // wake() ends it.
        if (groundSleep && isAlive()) return;
        groundSleep = false;
        entityData.set(GROUND, false);
        super.stopSleeping();
    }

    public boolean isSitting() {
        return entityData.get(SITTING);
    }

    public void setSitting(boolean val) {
        // Already riding something: that is the seat now.
        if (val && this.isPassenger()) return;
        entityData.set(SITTING, val);
    }

    /** Carried items; they go into the corpse when they die. */
    public void pocket(ItemStack stack) {
        // A stack that fits merges into an equal one. Otherwise it is kept as is, not copied, and
        // only while fewer than four are held; a fifth is dropped.
        for (ItemStack have : pockets) {
            if (ItemStack.isSameItemSameComponents(have, stack)
                    && have.getCount() + stack.getCount() <= have.getMaxStackSize()) {
                have.grow(stack.getCount());
                return;
            }
        }
        if (pockets.size() < 4) pockets.add(stack);
    }

    public void setPerson(Person val) {
        entityData.set(RACE, val.race().ordinal());
        entityData.set(VARIANT, val.variant());
    }

    /** Assign this one a role from the data pack; they are dressed for it on the next tick. */
    public void setRole(ResourceLocation val) {
        role = val;
        dressed = false;
    }

    @Override
    public void tick() {
        if (level().isClientSide) {
            // Ease the sit and cast poses toward their synced state.
            sitO = sit;
            castO = cast;
            // Each tick closes a quarter of the gap (casting: 30%). The O fields hold the last
            // value for partial-tick blending.
            sit += (((isSitting() ? 1f : 0f)) - sit) * 0.25f;
            cast += (((casting() != null ? 1f : 0f)) - cast) * 0.3f;
            // Sleep, race and spell particles, only when the camera is within 40 blocks.
            Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
            // 40 blocks, squared.
            if (cam.getPosition().distanceToSqr(getX(), getY(), getZ()) < 40 * 40) {
                if (isSleeping() && (tickCount + getId()) % 45 == 0) {
                    double a = Math.toRadians(this.yBodyRot);
                    level().addParticle(((Glow.Type) RemainsParticles.SNORE.get()).of(0xFFFFFF, 0.12F),
                            getX() - Math.sin(a) * 0.6, getY() + 0.5,
                            getZ() + Math.cos(a) * 0.6, 0, 0.02, 0);
                }
                if (race() == dev.jonas.remains.Race.ASHEN && random.nextInt(12) == 0) {
                    level().addParticle(((Glow.Type) RemainsParticles.EMBER.get()).of(0xFF6A1A, 0.07F),
                            this.getRandomX(0.5),
                            getY() + getBbHeight() * (0.4 + random.nextDouble() * 0.5),
                            this.getRandomZ(0.5), 0, 0.02, 0);
                }
                if (race() == dev.jonas.remains.Race.VOIDBORN && random.nextInt(9) == 0) {
                    level().addParticle(((Glow.Type) RemainsParticles.MOTE.get()).of(0xC090FF, 0.04F),
                            this.getRandomX(0.4),
                            getY() + 0.05, this.getRandomZ(0.4), 0, 0.015, 0);
                }
                Spell cast = casting();
                if (cast != null && random.nextInt(2) == 0) {
                    // Motes drawn in toward a point above the head, off to one side.
                    double a = Math.toRadians(this.yBodyRot);
                    int hand = random.nextBoolean() ? -1 : 1;
                    double hx = getX() - Math.sin(a) * 0.2 + Math.cos(a) * 0.42 * hand;
                    double hz = getZ() + Math.cos(a) * 0.2 + Math.sin(a) * 0.42 * hand;
                    double hy = getY() + getBbHeight() + 0.2;
                    var dir = new net.minecraft.world.phys.Vec3(
                            random.nextDouble() - 0.5, random.nextDouble() - 0.3,
                            random.nextDouble() - 0.5).normalize().scale(1.1);
                    level().addParticle(((Glow.Type) RemainsParticles.MOTE.get())
                                    .of(cast.colour, Spell.windupSize(cast), 7, 1),
                            hx + dir.x, hy + dir.y, hz + dir.z, hx, hy, hz);
                }
            }
        }
        if (!level().isClientSide) {
            // Dressing runs before the goal rebuild. dress() ends in setupGoals() itself, so a
            // stale flag set earlier only rebuilds once more.
            if (!dressed) dress();
            if (goalsStale) {
                goalsStale = false;
                setupGoals();
            }
            // Any target or daytime ends sleep, including ground sleep, through wake().
            if (isSleeping() && (!Routine.night(level()) || getTarget() != null)) wake();
            if (isSitting() && getTarget() != null) setSitting(false);
            // Hired hands are not tied to their home.
            if (home != null && hiredBy == null) {
                if (getTarget() != null) {
                    // Chasing lifts the restriction, but they give up once more than CHASE
                    // blocks past their home range.
                    if (hasRestriction()) clearRestriction();
                    // With the default range of 16, they give up 56 blocks from home, compared
                    // squared as 3136.
                    double leash = homeRange + CHASE;
                    if (home.distSqr(blockPosition()) > leash * leash) setTarget(null);
                } else if (!hasRestriction()) {
                    // Back from a chase: restore the home restriction.
                    restrictTo(home, homeRange);
                }
            }
            // Adding the id staggers the once-a-second work across folk.
            if ((tickCount + getId()) % 20 == 0) slowTick();
            if (fight != null) fight.tick();
            // Sync job, combat style and boss kind for the client every 40 ticks.
            if ((tickCount + getId()) % 40 == 0) {
                Boss bossNow = Boss.of(role);
                // Example: job ordinal 2, combat ordinal 1, boss ordinal 0 gives 2 | 1<<4 | 1<<8 =
                // 274. The client sees a change up to 40 ticks late.
                entityData.set(STYLE, job.ordinal() | (combat.ordinal() << 4)
                        | ((bossNow == null ? 0 : bossNow.ordinal() + 1) << 8));
            }
            // When the reply was promised, now we answer.
            if (pending != null && tickCount >= pendingAt) {
                if (pendingTo != null && pendingTo.isAlive()) getLookControl().setLookAt(pendingTo);
                quietUntil = 0; // replies ignore the talk cooldown
                Speech.say(this, pending, Speech.Gesture.NOD, false);
                pending = null;
                pendingTo = null;
            }
            if (isSleeping() && random.nextInt(90) == 0) {
                // Soft snoring while asleep, pitched by race.
                playSound(SoundEvents.FOX_SLEEP, 0.45F, race() == dev.jonas.remains.Race.ORC
                        || race() == dev.jonas.remains.Race.ASHEN ? 0.6F
                        : race() == dev.jonas.remains.Race.ELF ? 0.95F : 0.75F);
            }
        }
        super.tick();
    }

    private void slowTick() {
        chatter();
        if (unique && !uniqueChecked) {
            uniqueChecked = true;
            // The claim is tried once and uniqueChecked is saved, so a reload does not claim
            // again. When there is no fallback role the role stays, but unique is dropped.
            if (!Uniques.claim((ServerLevel) level(), role, getUUID())) {
                // Someone already took this one's name: live on as the common version.
                Role r = Roles.get(role);
                if (r != null && r.fallback().isPresent()) {
                    setRole(r.fallback().get());
                    dress();
                }
                unique = false;
            }
        }
        if (unique) {
            if (bar == null) {
                bar = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.RED,
                        BossEvent.BossBarOverlay.PROGRESS);
            }
            bar.setProgress(getHealth() / getMaxHealth());
            for (ServerPlayer player : ((ServerLevel) level()).players()) {
                // 24 blocks, squared. Membership is updated only on slow ticks, so the bar may
                // linger up to 20 ticks after a player walks off.
                boolean near = player.distanceToSqr(this) < 24 * 24;
                if (near && !bar.getPlayers().contains(player)) bar.addPlayer(player);
                else if (!near && bar.getPlayers().contains(player)) bar.removePlayer(player);
            }
        }
        // A wounded one leaves a trail.
        if (getHealth() < getMaxHealth() * 0.4f && onGround() && random.nextInt(3) == 0
                && Bleeding.bleeds(CauseOfDeath.SLASHED, race())) {
            Bleeding.drip((ServerLevel) level(), blockPosition(), random);
        }
        // Out of combat and a while after the last hit, they slowly mend.
        if (getTarget() == null && getHealth() < getMaxHealth()
                && tickCount - getLastHurtByMobTimestamp() > 200
                && (tickCount / 20) % 3 == 0) {
            heal(1);
        }
        // A roamer with no player within 160 blocks after two minutes is removed, along
        // with the mount it rode in on.
        if (roamer && hiredBy == null && stranded == null && tickCount > 2400
                && level().getNearestPlayer(this, 160) == null && !unique) {
            // Only a vehicle tagged remains_mount is removed, so a mount that is not theirs stays.
            if (getVehicle() != null && getVehicle().getTags().contains("remains_mount")) {
                getVehicle().discard();
            }
            discard();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Players must be taken off the bar, or they keep seeing it after the entity is gone.
        if (bar != null) bar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Stranded ones are spared fall, wall and cactus damage.
        if (stranded != null && (source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CACTUS))) {
            return false;
        }
        // A boss fight may reduce or cancel the incoming damage.
        if (fight != null && !level().isClientSide) {
            amount = fight.incoming(source, amount);
            // A fight that cuts the damage to zero or less cancels the hit, and none of the
            // reactions below run.
            if (amount <= 0) return false;
        }
        boolean hit = super.hurt(source, amount);
        // While warded and resisting, the ward flares toward the attacker.
        if (hit && level() instanceof ServerLevel sl && ward != 0 && source.getEntity() != null) {
            if (hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
                Vfx.ward(sl, this, source.getEntity(), ward);
            } else {
                // The ward stays set only while resistance lasts. The first hit after it wears off
                // clears it, so the flare never shows without the effect.
                ward = 0; // the resistance has worn off
            }
        }
        if (hit && !level().isClientSide) {
            if (isSleeping()) wake();
            setSitting(false);
            talkingTo = null; // the eyes are on their attacker now
            if (combat == Role.Combat.NONE) {
                // Non-combatants cry out and cower.
                if (random.nextFloat() < 0.6F) Speech.say(this, "flee", Speech.Gesture.COWER, true);
            } else if (isAlive() && getHealth() < getMaxHealth() * 0.35F
                    && random.nextFloat() < 0.5F) {
                Speech.say(this, "hurt", Speech.Gesture.NONE, true);
            }
        }
        return hit;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data) {
        var out = super.finalizeSpawn(level, difficulty, reason, data);
        // Dress right away if a role was set before spawning.
        if (role != null && !dressed) dress();
        return out;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The rest are added in setupGoals() once the role is known.
    }

    /** Rebuild the goals on the next server tick. */
    public void refreshGoals() {
        goalsStale = true;
    }

    private boolean goalsStale;
    private int quietUntil;
    @org.jetbrains.annotations.Nullable private java.util.UUID talkingTo;
    private int talkUntil;

    private void setupGoals() {
        // Everything is cleared first, so goals from an earlier role or order do not pile up.
        // FloatGoal has to be added again.
        goalSelector.removeAllGoals(g -> true);
        targetSelector.removeAllGoals(g -> true);
        goalSelector.addGoal(0, new FloatGoal(this));
        // Listening outranks fighting; Listen itself gives way once there is a target.
        goalSelector.addGoal(1, new Listen(this));
        switch (combat) {
            case MELEE -> goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
            case RANGED -> goalSelector.addGoal(2, new BowGoal(this));
            case SPELL -> {
                // Casters fall back to melee.
                goalSelector.addGoal(2, new CastGoal(this));
                goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true));
            }
            case NONE -> {
                // Non-combatants panic when hurt and flee from enemies.
                goalSelector.addGoal(1, new PanicGoal(this, 1.4));
                goalSelector.addGoal(2, new Flee(this));
            }
        }
        // Bosses bring their own fight.
        Boss bossNow = Boss.of(role);
        if (bossNow != null && !level().isClientSide) {
            // A fight of the same kind carries over across goal rebuilds.
            if (fight == null || fight.kind != bossNow) {
                fight = new BossFight(this, bossNow);
            }
            goalSelector.addGoal(0, fight.goal());
            getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.85);
        } else {
            fight = null;
        }
        // The signature move is given only to fighters with spells and no boss fight; casters
        // already cast through CastGoal.
        if (fight == null && combat != Role.Combat.SPELL
                && combat != Role.Combat.NONE && !spells.isEmpty()) {
            goalSelector.addGoal(1, new Signature(this));
        }
        // A hired hand serves their employer; otherwise they follow a leader or travel.
        boolean hired = hiredBy != null;
        if (hired) {
            goalSelector.addGoal(3, new Serve(this));
        } else if (leader != null) {
            goalSelector.addGoal(3, new Roaming.Follow(this));
        } else if (roamer) {
            goalSelector.addGoal(3, new Roaming.Travel(this));
        }
        if (!hired && stranded == null) {
            // The daily routine, for those neither hired nor stranded.
            goalSelector.addGoal(3, new Routine.Sleep(this));
            goalSelector.addGoal(4, new Routine.Gather(this));
            goalSelector.addGoal(4, new Routine.Work(this));
        }
        goalSelector.addGoal(4, new OpenDoorGoal(this, true));
        if (home != null && !hired) {
            restrictTo(home, homeRange);
            goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.8));
        }
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        if (hired) targetSelector.addGoal(0, new Defend(this));
        if (combat != Role.Combat.NONE) {
            targetSelector.addGoal(1, new SideHurtByTarget(this).setAlertOthers());
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::isEnemy));
        }
    }

    /**
     * Other folk by faction, players by social standing (never their employer, nor anyone in
     * creative or spectator), and monsters other than creepers if they fight at all.
     */
    public boolean isEnemy(LivingEntity other) {
        if (hiredBy != null && other instanceof Folk ally && hiredBy.equals(ally.hiredBy)) return false;
        if (other instanceof Folk folk) {
            return folk.isAlive() && faction.hostile(folk.faction);
        }
        if (other instanceof Player player) {
            // A hired hand never turns on the one who pays them.
            if (player.isCreative() || player.isSpectator() || player.getUUID().equals(hiredBy)) return false;
            // The client has no social standing to check, so it falls back to the faction's view
            // of players.
            return level().isClientSide ? faction.hostileToPlayers() : Social.hostile(this, player);
        }
        // The ashen and the voidborn leave monsters alone.
        if (faction == Faction.ASHEN || faction == Faction.VOIDBORN) return false;
        return combat != Role.Combat.NONE && other instanceof Enemy && !(other instanceof Creeper);
    }

    /** Folk of the same faction count as allies. */
    @Override
    public boolean isAlliedTo(Entity other) {
        if (other instanceof Folk f) return f.faction == faction;
        return super.isAlliedTo(other);
    }

    @Override
    public boolean fireImmune() {
        return race() == Race.ASHEN || super.fireImmune();
    }

    /**
     * Revenge that respects factions: no retaliation against one's own faction, and only
     * fighters of the same faction are called in, never against their own.
     */
    private static class SideHurtByTarget extends HurtByTargetGoal {
        private final Folk folk;

        SideHurtByTarget(Folk folk) {
            super(folk);
            this.folk = folk;
        }

        @Override
        public boolean canUse() {
            // Struck by one of your own: you take it, you do not retaliate.
            if (folk.getLastHurtByMob() instanceof Folk f && f.faction == folk.faction) return false;
            return super.canUse();
        }

        @Override
        protected void alertOther(Mob other, LivingEntity target) {
            // Only call in fighters of your own faction, and never against their own.
            if (other instanceof Folk f && f.faction == folk.faction
                    && f.combat != Role.Combat.NONE
                    && !(target instanceof Folk t && t.faction == f.faction)) {
                super.alertOther(other, target);
            }
        }
    }

    /** Game time each player was last greeted. */
    private final Map<java.util.UUID, Long> greeted = new HashMap<>();
    /** A line to say at pendingAt, in reply to pendingTo. */
    @org.jetbrains.annotations.Nullable private String pending;
    private int pendingAt;
    @org.jetbrains.annotations.Nullable private Folk pendingTo;

    // Client-side: the current line and gesture, and when they started.
    @org.jetbrains.annotations.Nullable public net.minecraft.network.chat.Component speech;
    public int speechAt = -1000;
    /** How many ticks the line earns: a long aside hangs in the air longer. */
    public int speechLen;
    public int gesture;
    public int gestureAt = -1000;

    /** Awake and past the quiet period after their last line. */
    public boolean mayTalk() { return tickCount >= quietUntil && !isSleeping(); }

    /** Said their piece, wait this many ticks before speaking again. */
    void spoke(int waitTicks) {
        quietUntil = tickCount + waitTicks;
    }

    /** Shows a spoken line and/or starts a gesture; gesture 0 means none. */
    public void onAct(@org.jetbrains.annotations.Nullable net.minecraft.network.chat.Component line, int gesture) {
        if (line != null) {
            speech = line;
            speechAt = tickCount;
            // A line is shown for 35 ticks plus 2 per character, capped at 170. A 20-character
            // line shows for 75 ticks.
            speechLen = Math.min(170, 35 + line.getString().length() * 2);
        }
        if (gesture != 0) {
            this.gesture = gesture;
            this.gestureAt = tickCount;
        }
    }

    /** True while the current line is still being spoken. */
    public boolean talkingNow() {
        // Speaking lasts the shorter of that and 20 plus 1 per character. The same 20-character
        // line is spoken for 40 ticks.
        return speech != null && tickCount - speechAt < Math.min(speechLen,
                20 + speech.getString().length());
    }

    /** The player in conversation with them, if still close and within the time given. */
    @Nullable
    public Player talkPartner() {
        if (talkingTo == null || tickCount > talkUntil) return null;
        Player p = level().getPlayerByUUID(talkingTo);
        // 64 is 8 blocks, squared.
        return p != null && p.isAlive() && p.distanceToSqr(this) < 64 ? p : null;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand opens the conversation.
        if (hand != InteractionHand.MAIN_HAND || !isAlive() || isSleeping()) {
            return super.mobInteract(player, hand);
        }
        // An egg used on a person is for spawning, not talking.
        if (player.getItemInHand(hand).getItem() instanceof FolkEggItem) {
            return super.mobInteract(player, hand);
        }
        // On the client, SUCCESS swings the hand; the decision itself is made on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (isEnemy(player)) {
            if (mayTalk()) {
                Speech.say(this, "threat", Speech.Gesture.NONE, true);
            }
            return InteractionResult.CONSUME;
        }
        // Mid-fight there is no time for talk.
        if (getTarget() != null) {
            if (mayTalk()) {
                Speech.speak(this, Component.translatable("talk.remains.busy"), Speech.Gesture.NONE, true);
            }
            return InteractionResult.CONSUME;
        }
        if (player instanceof ServerPlayer sp) {
            keepTalking(sp);
            getNavigation().stop();
            // Recording the greeting keeps chatter() from greeting this player right after they
            // talk.
            greeted.put(player.getUUID(), level().getGameTime());
            Conversation.open(sp, this);
        }
        return InteractionResult.CONSUME;
    }

    /** A dialogue choice from the player talking to them; a negative choice ends the talk. */
    public void answer(Player player, int path) {
        // Only the player in the current conversation can choose.
        if (talkingTo == null || !talkingTo.equals(player.getUUID())) return;
        if (!(player instanceof ServerPlayer sp)) return;
        if (path < 0 || talkPartner() == null) {
            stopTalking();
            Conversation.end(sp);
            return;
        }
        Conversation.choose(sp, this, path);
    }

    /** Someone is talking to them: stand still and look at them, for about a minute. */
    public void keepTalking(Player p) {
        talkingTo = p.getUUID();
        // 1200 ticks is one minute.
        talkUntil = tickCount + 1200;
    }

    public void stopTalking() {
        talkingTo = null;
    }

    @Nullable public ResourceLocation role() { return role; }
    @Nullable public Role roleData() { return Roles.get(role); }

    /** Sets the given name, wrapped in the role's title if asked and available. */
    public void rename(String newName, boolean titled) {
        given = newName;
        var r = Roles.get(role);
        setCustomName(titled && r != null && r.title().isPresent()
                ? Component.translatable(r.title().get(), newName) : Component.literal(newName));
    }

    // -- Employers ----------------------------------------------------------------------

    /** Orders: follow the employer, or hold a post. */
    public static final int FOLLOW = 0, GUARD = 1;

    @Nullable private UUID hiredBy;
    private int order;
    @Nullable private BlockPos post;
    /** The quest this one is stranded for, if any. */
    @Nullable private UUID stranded;
    private static final float BATTERED_MIN = 0.5F;
    private static final float BATTERED_MAX = 0.9F;

    @Nullable public UUID hiredBy() { return hiredBy; }

    @Nullable public UUID stranded() { return stranded; }

    /** Strands them at a spot for a quest: they stay close to it until released. */
    public void strand(UUID quest, BlockPos where) {
        stranded = quest;
        setHome(where, 4);
        refreshGoals();
    }

    public void hire(UUID employer) {
        hiredBy = employer;
        order = 0;
        post = null;
        setSitting(false);
        // Hired hands follow their employer, so the home restriction comes off.
        clearRestriction();
        refreshGoals();
    }

    /** Issued from the employer's GUI. */
    public void order(int kind, @Nullable BlockPos at) {
        order = kind;
        post = at == null ? null : at.immutable();
        refreshGoals();
    }

    /** The employer lets them go. */
    public void release() {
        hiredBy = null;
        if (stranded != null) {
            // Rescued: no longer stranded, and no longer roaming.
            stranded = null;
            roamer = false;
        }
        // Going back to what they do: the day's work, and the walls around it.
        if (home == null) setHome(blockPosition(), 16);
        refreshGoals();
    }

    @Nullable
    private Player employer() {
        return hiredBy == null ? null : level().getPlayerByUUID(hiredBy);
    }

    /** Follows the employer, or holds the ordered post; teleports to the employer when far behind. */
    static class Serve extends Goal {
        private final Folk folk;

        Serve(Folk folk) {
            this.folk = folk;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            var owner = folk.employer();
            if (owner == null || folk.getTarget() != null) return false;
            if (folk.order == GUARD && folk.post != null) {
                // 9 is 3 blocks. The tick walks them on until they are within 1.5 blocks, so they
                // do not jitter at the edge.
                return folk.distanceToSqr(Vec3.atBottomCenterOf(folk.post)) > 9;
            }
            // 12 is about 3.5 blocks, squared, matching the 12.25 used in tick().
            return folk.distanceToSqr(owner) > 12;
        }

        @Override
        public void tick() {
            var owner = folk.employer();
            if (owner == null) return;
            if (folk.order == GUARD && folk.post != null) {
                if (folk.distanceToSqr(Vec3.atBottomCenterOf(folk.post)) > 2.25) {
                    folk.walkTo(folk.post.getX() + 0.5, folk.post.getY(), folk.post.getZ() + 0.5, 1);
                }
                return;
            }
            // 1024 is 32 blocks. They teleport only in the same level and only onto a grounded
            // owner, so they do not land in mid-air.
            if (folk.distanceToSqr(owner) > 1024 && owner.level() == folk.level() && owner.onGround()) {
                folk.teleportTo(owner.getX(), owner.getY(), owner.getZ());
                folk.getNavigation().stop();
            } else if (folk.distanceToSqr(owner) > 12.25) {
                folk.walkTo(owner, 1.1);
            } else {
                folk.getNavigation().stop();
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }
    }

    /** Runs from anything they count as an enemy. */
    static class Flee extends AvoidEntityGoal<LivingEntity> {
        private final Folk folk;

        Flee(Folk folk) {
            super(folk, LivingEntity.class, 10, 1.1, 1.4, folk::isEnemy);
            this.folk = folk;
        }

        @Override
        public boolean canUse() {
            // Checked every 5 ticks, or right away when just hurt.
            boolean recently = folk.tickCount - folk.getLastHurtByMobTimestamp() < 10;
            // The id staggers the checks across folk.
            if (!recently && (folk.tickCount + folk.getId()) % 5 != 0) return false;
            return super.canUse();
        }
    }

    /** Targets whoever recently hurt the employer, or whoever the employer recently hurt. */
    static class Defend extends TargetGoal {
        private final Folk folk;
        @Nullable private LivingEntity pick;

        Defend(Folk folk) {
            super(folk, false);
            this.folk = folk;
        }

        @Override
        public boolean canUse() {
            var owner = folk.employer();
            // Stranded ones do not fight for the employer.
            if (owner == null || folk.stranded != null) return false;
            // Only while the hit is fresh, or an old grudge lands on whatever wanders past.
            var hurtBy = owner.getLastHurtByMob();
            var hurting = owner.getLastHurtMob();
            // 100 ticks is five seconds. A hit on the owner outranks a hit by the owner.
            pick = hurtBy != null && owner.tickCount - owner.getLastHurtByMobTimestamp() < 100 ? hurtBy
                    : hurting != null && owner.tickCount - owner.getLastHurtMobTimestamp() < 100 ? hurting : null;
            // Hires of the same employer are never picked, and nothing beyond 24 blocks.
            return pick != null && pick.isAlive() && pick != folk
                    && !(pick instanceof Folk other && owner.getUUID().equals(other.hiredBy))
                    && folk.distanceToSqr(pick) < 24 * 24;
        }

        @Override
        public void start() {
            folk.setTarget(pick);
            super.start();
        }
    }

    // -- Trade ---------------------------------------------------------------------------

    public void openTrade(ServerPlayer player) {
        // The offers depend on who is asking.
        MerchantOffers offers = Trades.offers(this, player);
        // When nobody offers anything, they say so and no trade screen opens.
        if (offers.isEmpty()) {
            Speech.speak(this, Component.translatable("talk.remains.trade.none"), Speech.Gesture.NONE, false);
            return;
        }
        Trades.open(this, player, offers);
    }

    /** Close enough to talk: stand and face them. */
    static class Listen extends Goal {
        private final Folk folk;

        Listen(Folk folk) {
            this.folk = folk;
            // Holding move, look and jump keeps the other goals from walking them off mid-talk.
            setFlags(java.util.EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return folk.getTarget() == null && folk.talkPartner() != null;
        }

        @Override
        public void start() {
            folk.getNavigation().stop();
        }

        @Override
        public void tick() {
            var p = folk.talkPartner();
            if (p != null) folk.getLookControl().setLookAt(p, 30, 30);
        }

        @Override
        public void stop() {
            // When the goal stops, for example on gaining a target, the conversation ends with it.
            folk.talkingTo = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }
    }

    /**
     * Idle talk: greet a nearby player, chat with a friend close by, or stretch now and then.
     */
    private void chatter() {
        if (getTarget() != null || isSleeping() || talkingTo != null || !mayTalk() || pending != null) return;
        // A fresh wound makes for a quiet while.
        if (tickCount - getLastHurtByMobTimestamp() < 200) return;
        // Greet a close player in sight, at most once every 6000 ticks.
        Player near = level().getNearestPlayer(this, 4.5);
        if (near != null && !near.isSpectator() && !isEnemy(near) && hasLineOfSight(near)) {
            var when = greeted.get(near.getUUID());
            long now = level().getGameTime();
            // 6000 game ticks is five minutes. The greeting is recorded even when the 30% silent
            // roll comes up.
            if (when == null || now - when > 6000) {
                greeted.put(near.getUUID(), now);
                getLookControl().setLookAt(near);
                if (random.nextFloat() < 0.7f) {
                    Speech.say(this, "greet", Speech.Gesture.WAVE, false);
                }
                return;
            }
        }
        boolean still = getNavigation().isDone() && getDeltaMovement().horizontalDistanceSqr() < 1.0E-3;
        // Uniques keep to themselves; others chat while sitting or idling at home.
        if (!unique && (isSitting() ? random.nextInt(12) == 0 : still && home != null && random.nextInt(60) == 0)) {
            // The nearest free friend of the same faction replies a little later.
            Folk friend = null;
            for (Folk other : level().getEntitiesOfClass(Folk.class, getBoundingBox().inflate(6),
                    f -> f != this && f.isAlive() && f.faction == faction && f.getTarget() == null
                            && !f.isSleeping() && f.pending == null && f.talkingTo == null
                            && f.mayTalk())) {
                if (friend == null || other.distanceToSqr(this) < friend.distanceToSqr(this)) friend = other;
            }
            if (friend != null && Speech.say(this, "chatter", Speech.Gesture.NONE, false)) {
                getLookControl().setLookAt(friend);
                friend.pending = "reply";
                // The reply comes 45 to 74 ticks after the opening line.
                friend.pendingAt = friend.tickCount + 45 + random.nextInt(30);
                friend.pendingTo = this;
                // Keeping the friend quiet until the reply marks them as taken. mayTalk() then
                // turns false for them, so no one else picks them, and they do not chatter over it
                // themselves.
                friend.spoke(friend.pendingAt - friend.tickCount);
                return;
            }
        }
        if (still && !isSitting() && random.nextInt(90) == 0) {
            // An idle stretch or scratch.
            Speech.gesture(this, random.nextBoolean() ? Speech.Gesture.STRETCH : Speech.Gesture.SCRATCH);
        }
    }

    @Override
    public void setTarget(@org.jetbrains.annotations.Nullable LivingEntity target) {
        var old = getTarget();
        super.setTarget(target);
        // They call what is happening as it starts -- and only the first line of it, or a
        // scuffle with three mobs would be three lines fighting for one speech bubble.
        if (target != null && old == null && !level().isClientSide && random.nextFloat() < 0.55F) {
            talkingTo = null; // eyes on the fight
            Speech.say(this, target instanceof Player ? "threat" : "battle",
                    Speech.Gesture.NONE, true);
        }
    }

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity entity) {
        boolean out = super.killedEntity(level, entity);
        if (random.nextFloat() < 0.7f) Speech.say(this, "victory", Speech.Gesture.CHEER, true);
        return out;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return switch (race()) {
            case ORC -> SoundEvents.PIGLIN_BRUTE_HURT;
            case ASHEN -> SoundEvents.BLAZE_HURT;
            case VOIDBORN -> SoundEvents.ENDERMAN_HURT;
            default -> SoundEvents.PLAYER_HURT;
        };
    }

    @Override
    protected SoundEvent getDeathSound() {
        return switch (race()) {
            case ORC -> SoundEvents.PIGLIN_BRUTE_DEATH;
            case ASHEN -> SoundEvents.BLAZE_DEATH;
            case VOIDBORN -> SoundEvents.ENDERMAN_DEATH;
            default -> SoundEvents.PLAYER_DEATH;
        };
    }

    @Override
    @org.jetbrains.annotations.Nullable
    protected SoundEvent getAmbientSound() {
        // Only orcs make an ambient sound, and only while awake.
        if (race() == Race.ORC && !isSleeping()) return SoundEvents.PIGLIN_BRUTE_AMBIENT;
        return null;
    }

    @Override
    public int getAmbientSoundInterval() {
        // The ambient sound interval is 400 ticks, 20 seconds.
        return 400;
    }

    public float getVoicePitch() {
        return switch (race()) {
            case ORC -> 0.8f + random.nextFloat() * 0.1f;
            case ELF, VOIDBORN -> 1.1f + random.nextFloat() * 0.1f;
            case ASHEN -> 0.6f;
            default -> 0.95f + random.nextFloat() * 0.1f;
        };
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // They never despawn for distance. Roamers are removed only by the check in slowTick().
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        ItemStack loader = getItemInHand(ProjectileUtil.getWeaponHoldingHand(this, Items.BOW));
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), power, loader);
        // No ammo is used up, so their arrows cannot be picked up.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double dy = target.getY(0.3333) - arrow.getY();
        double up = Math.sqrt(dx * dx + dz * dz);
        // The arc is raised by a fifth of the horizontal distance. Spread is 14 - 4 × difficulty
        // id: 14 on peaceful, 10 easy, 6 normal, 2 hard.
        arrow.shoot(dx, dy + up * 0.2, dz, 1.6F, 14 - level().getDifficulty().getId() * 4);
        // Pitch is 1 / (0.8..1.2), about 0.83 to 1.25.
        playSound(SoundEvents.SKELETON_SHOOT, 1, 1 / (getRandom().nextFloat() * 0.4F + 0.8F));
        level().addFreshEntity(arrow);
    }

    private boolean uniqueChecked;

    @Override
    public void die(DamageSource source) {
        // Each hook here is guarded by !isRemoved() && !dead, so the fight, the unique registry
        // and the broadcast see one death only. super.die() sets dead, which closes the guard for
        // any later call.
        if (!isRemoved() && !dead && fight != null && level() instanceof ServerLevel sl) {
            fight.died(sl);
        }
        if (!isRemoved() && !dead && unique && level() instanceof ServerLevel sl) {
            Uniques.died(sl, role);
            // Everyone on the server hears of a unique's death.
            sl.getServer().getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.remains.unique_died", getDisplayName())
                            .withStyle(ChatFormatting.DARK_RED), false);
        }
        // Remember how and by what they died, for the corpse.
        if (!isRemoved() && !dead) {
            // Cause and blow are taken before super.die() and kept in fields, because the corpse
            // is built later, in tickDeath(), when the source is no longer at hand.
            cause = causeOf(source);
            blow = DeathBlow.of(this, source);
        }
        super.die(source);
    }

    /**
     * No death animation on the server: the body falls as a corpse at once. Voss's double
     * vanishes in smoke instead.
     */
    @Override
    protected void tickDeath() {
        // On the server the body is removed on the first death tick rather than after the usual
        // death animation. fall() must run before remove() so the corpse has the entity's last
        // position, gear and motion.
        if (level() instanceof ServerLevel sl) {
            if (role != null && role.getPath().equals("voss_double")) {
                sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1, getZ(),
                        30, 0.4, 0.6, 0.4, 0.03);
                playSound(SoundEvents.FIRE_EXTINGUISH, 1, 1.2f);
                remove(Entity.RemovalReason.KILLED);
                return;
            }
            fall(sl);
            // No need to wait out the animation; the body is where it needs to be.
            remove(Entity.RemovalReason.KILLED);
        } else {
            super.tickDeath();
        }
    }

    /**
     * Gear off a dead NPC comes off worn, 50 to 90 percent used. Uniques keep theirs as
     * they were.
     */
    private ItemStack battered(ItemStack worn) {
        if (unique) return worn;
        if (worn.isDamageableItem()) {
            // The wear is a random share of max durability between 0.5 and 0.9. For max 250 that
            // is 125 to 225.
            int damage = (int) (worn.getMaxDamage()
                    * (BATTERED_MIN + random.nextFloat() * (BATTERED_MAX - BATTERED_MIN)));
            // The min keeps at least one use left, so the item never breaks on the way out. The
            // max keeps gear that was already more worn than the roll as it was.
            worn.setDamageValue(Math.max(worn.getDamageValue(), Math.min(damage, worn.getMaxDamage() - 1)));
        }
        return worn;
    }

    /**
     * Turn the body into a falling corpse that carries their gear, their pockets and the
     * weapon left in them.
     */
    private void fall(ServerLevel level) {
        CorpseBlockEntity body = new CorpseBlockEntity(blockPosition(), RemainsBlocks.CORPSE.get().defaultBlockState());
        body.setPerson(person());
        body.setName(!given.isEmpty() ? given
                : (getCustomName() != null ? getCustomName().getString() : ""));
        body.setShowName(true);
        // Worn gear goes into slots 0 to 5.
        EquipmentSlot[] slots = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Each slot is copied into the corpse and then emptied on the entity. Together with the
        // zero drop chances set in the constructor, the gear exists only in the corpse.
        for (int i = 0; i < slots.length; i++) {
            body.put(i, battered(getItemBySlot(slots[i]).copy()));
            setItemSlot(slots[i], ItemStack.EMPTY);
        }
        // Pockets go into slots 6 to 9.
        for (int p = 0; p < pockets.size() && p < 4; p++) {
            body.put(6 + p, pockets.get(p).copy());
        }
        pockets.clear();
        // The weapon left in them goes into slot 10; a thrown one leaves the world.
        DeathBlow blow = this.blow != null ? this.blow : DeathBlow.of(this, damageSources().generic());
        if (!blow.keep().isEmpty()) {
            body.put(10, blow.keep().copy());
            if (blow.thrown() != null && !blow.thrown().isRemoved()) blow.thrown().discard();
        }
        CompoundTag carry = FallingBody.carry(body, level);
        // Keep a little of their horizontal motion, and any falling speed.
        Vec3 v = getDeltaMovement().multiply(1, 0, 1);
        // Horizontal speed is capped at 0.12 blocks per tick, keeping the direction. Vertical
        // speed is kept only when already falling faster than 0.2.
        if (v.length() > 0.12) v = v.normalize().scale(0.12);
        if (getDeltaMovement().y < -0.2) v = v.add(0, getDeltaMovement().y, 0);
        // They drop the way the blow was taking them, with a spread and a twist of their own.
        Vec3 dir = blow.dir();
        // Minecraft yaw is measured from +Z toward -X, hence atan2(-x, z). For a blow along (0, 0,
        // 1) this gives 0 degrees, then a spread of up to 20 degrees either way.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z)) + (random.nextFloat() - 0.5F) * 40;
        float twist = 0.8F + random.nextFloat() * 1.2F;
        float roll = random.nextFloat();
        FallingBody fall;
        // With roll in [0, 1): below 0.3 they fall backwards (30%), below 0.45 they slump any way
        // (15%), and otherwise they fall along the blow (55%). A pinned body always falls along
        // the blow, so it stays on what pinned it.
        if (roll < 0.3F && blow.pin().isEmpty()) {
            // Sometimes they fall the other way.
            fall = FallingBody.drop(level, position(), yaw + 180, -4F, -twist, v, carry, CorpseStage.FRESH, cause);
        } else if (roll < 0.45F && blow.pin().isEmpty()) {
            // Or slump facing any way at all.
            fall = FallingBody.drop(level, position(), random.nextFloat() * 360, 2F, 0.4F, v, carry, CorpseStage.FRESH, cause);
        } else {
            fall = FallingBody.drop(level, position(), yaw, 4F, twist, v, carry, CorpseStage.FRESH, cause);
        }
        fall.struck(blow, getBbHeight());
        burst(level);
        if (Bleeding.bleeds(cause, race())) {
            Bleeding.spray(level, position().add(0, getBbHeight() * 0.6, 0), blow.dir(),
                    (float) blow.force(), cause, random);
        }
    }

    /** Race-specific particles and sounds as the body falls. */
    private void burst(ServerLevel level) {
        double x = getX();
        double y = getY() + getBbHeight() * 0.55;
        double z = getZ();
        if (race() == Race.ASHEN) {
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 70, 0.3, 0.55, 0.3, 0.14);
            level.sendParticles(ParticleTypes.LAVA, x, y, z, 12, 0.3, 0.4, 0.3, 0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 18, 0.3, 0.6, 0.3, 0.04);
            level.playSound(null, blockPosition(), SoundEvents.FIRECHARGE_USE,
                    SoundSource.HOSTILE, 1, 0.7f);
            level.playSound(null, blockPosition(), SoundEvents.GENERIC_BURN,
                    SoundSource.HOSTILE, 0.8f, 0.8f);
        } else if (race() == Race.VOIDBORN) {
            level.sendParticles(ParticleTypes.PORTAL, x, y, z, 90, 0.35, 0.8, 0.35, 0.6);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 30, 0.3, 0.7, 0.3, 0.05);
            level.playSound(null, blockPosition(), SoundEvents.ENDERMAN_DEATH,
                    SoundSource.HOSTILE, 0.6f, 1.4f);
        }
    }

    /**
     * What this death was, by damage type and the killer's weapon. A player or folk killing
     * without an axe or sword stays UNKNOWN; other creatures maul.
     */
    private CauseOfDeath causeOf(DamageSource source) {
        var direct = source.getDirectEntity();
        // Order matters here. Fangs count as piercing before any type check. Indirect magic while
        // burning counts as burnt before it could count as poisoned. Projectiles are checked
        // before fire, so a flaming arrow pierces.
        if (direct instanceof EvokerFangs) {
            return CauseOfDeath.PIERCED;
        }
        if (source.is(DamageTypes.INDIRECT_MAGIC) && isOnFire()) return CauseOfDeath.BURNT;
        if (source.is(DamageTypeTags.IS_PROJECTILE)) return CauseOfDeath.PIERCED;
        if (source.is(DamageTypeTags.IS_FIRE)) return CauseOfDeath.BURNT;
        if (source.is(DamageTypeTags.IS_DROWNING)) return CauseOfDeath.DROWNED;
        if (source.is(DamageTypeTags.IS_FREEZING)) return CauseOfDeath.FROZEN;
        if (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypes.FALLING_ANVIL) || source.is(DamageTypes.FALLING_BLOCK)
                || source.is(DamageTypes.IN_WALL)) return CauseOfDeath.CRUSHED;
        if (source.is(DamageTypes.STARVE)) return CauseOfDeath.STARVED;
        if (source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.WITHER)) return CauseOfDeath.POISONED;
        if (source.getEntity() instanceof LivingEntity lord) {
            Item weapon = lord.getMainHandItem().getItem();
            if (weapon instanceof AxeItem) {
                // An axe beheads 20% of the time and a sword 8%; the rest are slashed.
                return random.nextFloat() < 0.2f ? CauseOfDeath.BEHEADED : CauseOfDeath.SLASHED;
            }
            if (weapon instanceof SwordItem) {
                return random.nextFloat() < 0.08f ? CauseOfDeath.BEHEADED : CauseOfDeath.SLASHED;
            }
            if (lord instanceof Player || lord instanceof Folk) return CauseOfDeath.UNKNOWN;
            return CauseOfDeath.MAULED;
        }
        return CauseOfDeath.UNKNOWN;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (role != null) tag.putString("Role", role.toString());
        tag.putBoolean("Dressed", dressed);
        if (home != null) { tag.putLong("Home", home.asLong()); tag.putInt("HomeRange", homeRange); }
        tag.putString("Faction", faction.getSerializedName());
        tag.putString("Combat", combat.getSerializedName());
        tag.putString("Job", job.getSerializedName());
        tag.putString("Given", given);
        tag.putBoolean("Unique", unique);
        tag.putBoolean("UniqueChecked", uniqueChecked);
        ListTag spellTag = new ListTag();
        for (Spell s : spells) spellTag.add(StringTag.valueOf(s.getSerializedName()));
        tag.put("Spells", spellTag);
        if (leader != null) tag.putUUID("Leader", leader);
        if (roamer) {
            tag.putBoolean("Roamer", true);
            tag.putString("Party", party);
            if (destination != null) tag.putLong("Destination", destination.asLong());
        }
        tag.putInt("Race", entityData.get(RACE));
        tag.putInt("Variant", entityData.get(VARIANT));
        if (hiredBy != null) tag.putUUID("HiredBy", hiredBy);
        tag.putInt("Order", order);
        if (post != null) tag.putLong("Post", post.asLong());
        if (stranded != null) tag.putUUID("Stranded", stranded);
        // Non-empty pocket stacks only.
        net.minecraft.nbt.ListTag pocketsTag = new net.minecraft.nbt.ListTag();
        for (ItemStack st : pockets) {
            // Empty stacks are skipped when saving the pockets.
            if (!st.isEmpty()) pocketsTag.add(st.save(registryAccess()));
        }
        tag.put("Pockets", pocketsTag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Role")) role = ResourceLocation.tryParse(tag.getString("Role"));
        // Dressed is saved so a loaded one is not re-dressed, which would reroll their outfit,
        // name and race.
        dressed = tag.getBoolean("Dressed");
        if (tag.contains("Home")) { home = BlockPos.of(tag.getLong("Home")); homeRange = tag.getInt("HomeRange"); }
        // An unknown or missing name leaves the field at its default.
        for (Faction f : Faction.values()) if (f.getSerializedName().equals(tag.getString("Faction"))) faction = f;
        for (Role.Combat c : Role.Combat.values()) if (c.getSerializedName().equals(tag.getString("Combat"))) combat = c;
        for (Role.Job j : Role.Job.values()) if (j.getSerializedName().equals(tag.getString("Job"))) job = j;
        // Saves without a job take it from their role, if the role still exists.
        if (!tag.contains("Job") && Roles.get(role) != null) job = Roles.get(role).job();
        given = tag.getString("Given");
        unique = tag.getBoolean("Unique");
        uniqueChecked = tag.getBoolean("UniqueChecked");
        List<Spell> read = new java.util.ArrayList<>();
        // 8 and 10 are the NBT type ids for string and compound.
        for (Tag st : tag.getList("Spells", 8)) {
            for (Spell s : Spell.values()) {
                if (s.getSerializedName().equals(st.getAsString())) read.add(s);
            }
        }
        spells = read;
        leader = tag.hasUUID("Leader") ? tag.getUUID("Leader") : null;
        roamer = tag.getBoolean("Roamer");
        party = tag.getString("Party");
        destination = tag.contains("Destination") ? BlockPos.of(tag.getLong("Destination")) : null;
        entityData.set(RACE, tag.getInt("Race"));
        entityData.set(VARIANT, tag.getInt("Variant"));
        hiredBy = tag.hasUUID("HiredBy") ? tag.getUUID("HiredBy") : null;
        order = tag.getInt("Order");
        post = tag.contains("Post") ? BlockPos.of(tag.getLong("Post")) : null;
        stranded = tag.hasUUID("Stranded") ? tag.getUUID("Stranded") : null;
        pockets.clear();
        for (net.minecraft.nbt.Tag st : tag.getList("Pockets", 10)) {
            net.minecraft.world.item.ItemStack.parse(this.registryAccess(), st).ifPresent(pockets::add);
        }
        // A loaded one that was dressed gets the damage cut and full goals now, since dress() will
        // not run for them.
        if (dressed) { trained(); setupGoals(); }
    }

    // -- Outfit -----------------------------------------------------------------------

    private static final ResourceLocation TRAINED = ResourceLocation.fromNamespaceAndPath("remains", "trained_blow");

    /** Cuts their attack damage by 40 percent; added only once. */
    private void trained() {
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null && attack.getModifier(TRAINED) == null) {
            // ADD_MULTIPLIED_TOTAL with -0.4 scales the final damage by 0.6, so 5 becomes 3. The
            // lookup by id keeps a second dress() or a reload from stacking it.
            attack.addPermanentModifier(new AttributeModifier(TRAINED, -0.4,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private void dress() {
        // The flag is set first, so an unknown role is not looked up again every tick. Such a one
        // still gets goals.
        dressed = true;
        var role = Roles.get(this.role);
        if (role == null) {
            setupGoals();
            return;
        }
        Outfit outfit = role.outfit();
        // The outfit's person, or a random human.
        Person who = outfit.person(random).orElseGet(() -> Person.random(Race.HUMAN, random));
        setPerson(who);
        // The role's fixed name, or one rolled for their person, shown under the role's title.
        given = role.name().orElseGet(() -> Names.roll(who, random));
        setCustomName(role.title().isPresent()
                ? Component.translatable(role.title().get(), given)
                : Component.literal(given));
        spells = role.spells();
        unique = role.unique();
        uniqueChecked = false;
        faction = role.faction();
        combat = role.combat();
        job = role.job();
        // Max health is set before setHealth(getMaxHealth()), so they start full at the role's
        // health.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(role.health());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(role.speed());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(role.damage());
        trained();
        setHealth(getMaxHealth());

        pockets.clear();
        for (Outfit.Entry entry : role.entries()) {
            int slot = entry.index();
            if (slot == -1) {
                // Index -1 is carried in the pockets, not worn.
                if (random.nextFloat() < entry.chance()) {
                    // The count is inclusive on both ends: min 1, max 3 gives 1 to 3. When max is
                    // not above min, min is used.
                    int count = entry.min() >= entry.max() ? entry.min()
                            : entry.min() + random.nextInt(entry.max() - entry.min() + 1);
                    // Pockets hold at most four stacks; rolls past that are dropped.
                    for (int c = 0; c < count && pockets.size() < 4; c++) {
                        ItemStack carried = entry.single().roll(random, registryAccess());
                        if (!carried.isEmpty()) pockets.add(carried);
                    }
                }
            }
            else if (slot >= 0) {
                var stack = entry.roll(random, registryAccess());
                if (!stack.isEmpty()) setItemSlot(slot(slot), stack);
            }
        }
        setupGoals();
    }

    private static EquipmentSlot slot(int slot) {
        return switch (slot) {
            case 1 -> EquipmentSlot.OFFHAND;
            case 2 -> EquipmentSlot.HEAD;
            case 3 -> EquipmentSlot.CHEST;
            case 4 -> EquipmentSlot.LEGS;
            case 5 -> EquipmentSlot.FEET;
            // Index 0 and any unknown index go to the main hand.
            default -> EquipmentSlot.MAINHAND;
        };
    }
}
