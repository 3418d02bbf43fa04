package dev.jonas.remains;

import dev.jonas.remains.living.DeathBlow;
import dev.jonas.remains.living.RemainsEntities;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A falling corpse, simulated as a {@link Ragdoll}.
 *
 * <p>When it stops moving it is placed as a {@link CorpseBlock}, with a {@link CorpsePose} read from
 * the ragdoll's final shape.
 */
public class FallingBody extends Entity
{
  private static final EntityDataAccessor<CompoundTag> BODY = SynchedEntityData.defineId(FallingBody.class,
      EntityDataSerializers.COMPOUND_TAG);
  private static final EntityDataAccessor<CompoundTag> PARTS = SynchedEntityData.defineId(FallingBody.class,
      EntityDataSerializers.COMPOUND_TAG);
  private static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.defineId(FallingBody.class,
      EntityDataSerializers.INT);
  private static final EntityDataAccessor<Integer> CAUSE = SynchedEntityData.defineId(FallingBody.class,
      EntityDataSerializers.INT);
  private static final EntityDataAccessor<Float> TURN = SynchedEntityData.defineId(FallingBody.class,
      EntityDataSerializers.FLOAT);

  private @Nullable Ragdoll rag;
  private int still;
  private int age;

  /** Where the body was dropped; the shown points are published relative to it. */
  private Vec3 anchor = Vec3.ZERO;

  /**
   * The ragdoll, as the client last received it: {@code {x,y,z}} per point in {@link Ragdoll#SHOWN},
   * relative to {@link #partsAnchor}.
   */
  public @Nullable float[] partsO;
  public @Nullable float[] parts;
  /** The anchor the shown points are relative to. */
  public Vec3 partsAnchor = Vec3.ZERO;

  private @Nullable Race race;

  /** Ticks a voidborn body keeps glitching before it may land. */
  public static final int GLITCH = 44;

  /** Set when new parts arrived this tick, so the client tick does not overwrite {@link #partsO}. */
  private boolean fresh;

  public FallingBody(EntityType<? extends FallingBody> type, Level level)
  {
    super(type, level);
    // Rendered regardless of the frustum, since the ragdoll's points can reach outside the
    // entity's own box.
    noCulling = true;
  }

  /**
   * Drop a body from {@code feet} and add it to the level.
   */
  public static FallingBody drop(ServerLevel level, Vec3 feet, float yaw, float tilt, float spin, Vec3 push,
      CompoundTag body, CorpseStage stage, CauseOfDeath cause)
  {
    FallingBody b = new FallingBody(RemainsEntities.FALLING_BODY.get(), level);
    // This block entity is only used to read the person from the body tag; it is never placed.
    CorpseBlockEntity tmp = new CorpseBlockEntity(BlockPos.containing(feet),
        RemainsBlocks.CORPSE.get().defaultBlockState());
    tmp.loadCustomOnly(body, level.registryAccess());
    b.rag = Ragdoll.standing(tmp.person().race(), feet, yaw, tilt, spin, push, level.getRandom());
    b.anchor = feet;
    b.setPos(b.rag.middle());

    // Synced values and the first published frame are set before addFreshEntity, so they are in
    // place when the entity joins the level.
    b.entityData.set(BODY, body);
    b.entityData.set(STAGE, stage.ordinal());
    b.entityData.set(CAUSE, cause.ordinal());
    // A random turn in the range of -35 to 35 degrees, later given to the first limb of the pose.
    b.entityData.set(TURN, (level.getRandom().nextFloat() - 0.5F) * 70.0F);
    b.show();

    level.addFreshEntity(b);
    return b;
  }

  public CompoundTag body() { return entityData.get(BODY); }

  public float turn() { return entityData.get(TURN); }

  public CorpseStage stage()
  {
    // Stored ordinals are wrapped with floorMod rather than trusted, so a negative or out-of-range
    // value picks a valid stage instead of throwing. Reordering or inserting CorpseStage constants
    // changes what saved bodies read back as.
    return CorpseStage.values()[Math.floorMod(entityData.get(STAGE), CorpseStage.values().length)];
  }

  public CauseOfDeath cause()
  {
    return CauseOfDeath.values()[Math.floorMod(entityData.get(CAUSE), CauseOfDeath.values().length)];
  }

  public Race race()
  {
    // The race is read once and cached; later changes to BODY do not update it.
    if (race == null)
    {
      CorpseBlockEntity tmp = new CorpseBlockEntity(BlockPos.ZERO, RemainsBlocks.CORPSE.get().defaultBlockState());
      tmp.loadCustomOnly(body(), level().registryAccess());
      race = tmp.person().race();
    }
    return race;
  }

  /**
   * Client-side particles over the first ticks of the fall: embers and smoke off an ashen body, portal
   * particles off a voidborn one while it glitches.
   */
  private void dying()
  {
    Race r = race();

    int t = tickCount;
    if (r == Race.ASHEN && t < 70 && parts != null)
    {
      // Fewer particles as the first 70 ticks run out.
      float k = 1 - t / 70F;

      for (int n = 0; n < 2; n++)
      {
        if (random.nextFloat() > k)
          continue;

        int i = random.nextInt(Ragdoll.SHOWN.length);
        double px = partsAnchor.x + parts[i * 3];
        double py = partsAnchor.y + parts[i * 3 + 1];
        double pz = partsAnchor.z + parts[i * 3 + 2];

        level().addParticle(random.nextFloat() < 0.35F ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
            px, py, pz, 0, 0.03 + random.nextFloat() * 0.03, 0);
        if (random.nextFloat() < 0.15F * k)
          level().addParticle(ParticleTypes.LAVA, px, py, pz, 0, 0, 0);
      }
    }
    else if (r == Race.VOIDBORN && t < GLITCH && parts != null)
    {
      for (int n = 0; n < 3; n++)
      {
        int i = random.nextInt(Ragdoll.SHOWN.length);
        double px = partsAnchor.x + parts[i * 3];
        double py = partsAnchor.y + parts[i * 3 + 1];
        double pz = partsAnchor.z + parts[i * 3 + 2];
        level().addParticle(ParticleTypes.PORTAL, px, py, pz,
            (random.nextFloat() - 0.5) * 1.2,
            (random.nextFloat() - 0.2) * 0.8,
            (random.nextFloat() - 0.5) * 1.2);
        if (random.nextFloat() < 0.1F)
          level().addParticle(ParticleTypes.REVERSE_PORTAL, px, py, pz, 0, 0.02, 0);
      }
    }
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder b)
  {
    b.define(BODY, new CompoundTag());
    b.define(PARTS, new CompoundTag());
    b.define(STAGE, 0);
    b.define(CAUSE, 0);
    b.define(TURN, 0F);
  }

  /**
   * Publish the ragdoll to the client.
   */
  private void show()
  {
    if (rag == null)
      return;

    CompoundTag t = new CompoundTag();
    t.putDouble("X", anchor.x);
    t.putDouble("Y", anchor.y);
    t.putDouble("Z", anchor.z);

    float[] f = rag.shown(anchor);
    // Floats travel as their raw int bits so the client gets the exact values back through
    // intBitsToFloat; both sides must keep this encoding and the X/Y/Z/P keys.
    int[] bits = new int[f.length];
    for (int i = 0; i < f.length; i++)
      bits[i] = Float.floatToIntBits(f[i]);
    t.putIntArray("P", bits);

    entityData.set(PARTS, t);
  }

  @Override
  public void onSyncedDataUpdated(EntityDataAccessor<?> key)
  {
    super.onSyncedDataUpdated(key);

    if (key != PARTS || !level().isClientSide)
      return;

    CompoundTag t = entityData.get(PARTS);
    int[] bits = t.getIntArray("P");
    // Only an array with exactly three floats per shown point is accepted; anything else,
    // including the empty default tag, leaves the last frame in place.
    if (bits.length != Ragdoll.SHOWN.length * 3)
      return;

    float[] f = new float[bits.length];
    for (int i = 0; i < f.length; i++)
      f[i] = Float.intBitsToFloat(bits[i]);

    Vec3 a = new Vec3(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z"));

    // Keep the previous frame only if it was relative to the same anchor.
    partsO = parts != null && a.equals(partsAnchor) ? parts : f;
    parts = f;
    partsAnchor = a;
    fresh = true;
  }

  @Override
  public void tick()
  {
    // The client holds no ragdoll; it only shows the published frames and particles.
    if (level().isClientSide)
    {
      // Without new data this tick, the previous frame catches up to the current one.
      if (!fresh)
        partsO = parts;
      fresh = false;

      super.tick();
      dying();
      return;
    }

    super.tick();

    // On the server, a body without a ragdoll has nothing to simulate and is removed.
    if (rag == null)
    {
      discard();
      return;
    }

    age++;

    // Voidborn bodies make teleport sounds while they glitch.
    if (race() == Race.VOIDBORN && age < GLITCH && random.nextInt(11) == 0)
      level().playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL,
          0.5F, 1.1F + random.nextFloat() * 0.5F);

    double moved = rag.tick(level());

    Vec3 was = position();
    setPos(rag.middle());

    // Record the path slid along the ground, for the blood smear.
    if (pinOut == null && slid.size() < 200 &&
        position().subtract(was).horizontalDistanceSqr() > 0.0004 &&
        onTheGround())
      slid.add(position());

    // Only republish when the ragdoll actually moved.
    if (moved > 0.0008 || age <= 2)
      show();

    // Fell out of the world.
    if (rag.lowest() < level().getMinBuildHeight() - 8)
    {
      discard();
      return;
    }

    // Counts consecutive ticks moving less than 0.012; one bigger tick resets it, so landing needs
    // seven quiet ticks in a row.
    still = moved < 0.012 ? still + 1 : 0;

    // A glitching voidborn body may not land yet; otherwise land once still or after 300 ticks.
    boolean leaving = race() == Race.VOIDBORN && age < GLITCH;
    // A body that never settles still lands once age passes 300. Voidborn bodies wait at least
    // GLITCH ticks either way.
    if (!leaving && (still > 6 || age > 300))
      land((ServerLevel) level());
  }

  /** Positions the body slid through while on the ground. */
  private final List<Vec3> slid = new ArrayList<>();

  /** The face of the wall a limb was pinned to, if any. */
  private @Nullable Direction pinOut;

  /**
   * Whether the ragdoll's lowest point is just above a solid collision shape.
   */
  private boolean onTheGround()
  {
    double low = rag.lowest();
    BlockPos under = BlockPos.containing(getX(), low - 0.08, getZ());
    var shape = level().getBlockState(under).getCollisionShape(level(), under);

    // The probe looks 0.08 below the lowest point. The body counts as grounded when that block's
    // top is within 0.20 below the point.
    return !shape.isEmpty() && low - (under.getY() + shape.max(Direction.Axis.Y)) < 0.20;
  }

  /**
   * Leave a blood trail along the slid path, for a fresh, bleeding, unpinned body that slid more than
   * a block.
   */
  private void smear(ServerLevel level, BlockPos under)
  {
    if (pinOut != null || stage() != CorpseStage.FRESH || !Bleeding.bleeds(cause(), race()))
      return;

    if (slid.size() >= 2)
    {
      double len = 0;
      // Only horizontal distance counts. For example, three samples 0.6 apart give 1.2, which is
      // enough to smear.
      for (int i = 1; i < slid.size(); i++)
        len += Math.sqrt(slid.get(i).subtract(slid.get(i - 1)).horizontalDistanceSqr());
      if (len > 1.0)
        Bleeding.drag(level, slid, under);
    }
  }

  /** Become a corpse block, posed in the shape the ragdoll came to rest in. */
  private void land(ServerLevel level)
  {
    BlockPos fell = blockPosition();
    smear(level, fell);

    // Pinned to a wall: try to place it leaning against that wall.
    if (pinOut != null && rag.pinned() >= 0 && landWall(level))
    {
      discard();
      return;
    }

    double[][] p = new double[Ragdoll.SHOWN.length][];
    for (int k = 0; k < p.length; k++)
    {
      Vec3 v = rag.point(Ragdoll.SHOWN[k]);
      p[k] = new double[] { v.x, v.y, v.z };
    }

    double[][] f = Ragdoll.frame(p, false);
    float[][] limbs = Ragdoll.limbs(p, f);

    // Heading and tilt from the body frame's second axis.
    double dh = Math.sqrt(f[1][0] * f[1][0] + f[1][2] * f[1][2]);
    // When the second axis is almost vertical its horizontal part gives no usable heading, so the
    // entity's own yaw is kept.
    double yaw = dh < 1.0e-4 ? getYRot() : Math.toDegrees(Math.atan2(-f[1][0], -f[1][2]));
    float tilt = (float) Mth.clamp(Math.toDegrees(Math.asin(Mth.clamp(f[1][1], -1.0, 1.0))), -60, 60);

    // Roll of the body about its length, from the frame's first axis.
    double phi = Math.toRadians(90 + tilt);
    double yr = Math.toRadians(yaw);
    double xw = Math.cos(yr), zw = -Math.sin(yr);
    double bx = Math.cos(phi) * Math.sin(yr), by = -Math.sin(phi), bz = Math.cos(phi) * Math.cos(yr);
    float roll = (float) Math.toDegrees(Math.atan2(
        f[0][0] * bx + f[0][1] * by + f[0][2] * bz,
        -(f[0][0] * xw + f[0][2] * zw)));

    // Snap the heading to the nearest horizontal direction; the rest is kept as skew.
    Direction facing = Direction.SOUTH;
    float skew = 0;
    // South is tried first, so a yaw exactly 45 away from two directions snaps to the earlier one
    // in this order. For example, yaw 100 gives EAST with skew 10.
    for (Direction d : new Direction[] { Direction.SOUTH, Direction.EAST, Direction.NORTH, Direction.WEST })
    {
      float s = Mth.wrapDegrees((float) yaw - yawOf(d));
      if (Math.abs(s) <= 45)
      {
        facing = d;
        skew = s;
        break;
      }
    }

    Vec3 neck = rag.point(0);
    // The small upward nudge puts a neck resting on a block's top into the block above it.
    BlockPos spot = spot(level, BlockPos.containing(neck.x, neck.y + 0.05, neck.z));

    CompoundTag tag = body();

    if (spot != null)
    {
      BlockState state = RemainsBlocks.CORPSE.get().defaultBlockState()
          .setValue(CorpseBlock.FACING, facing)
          .setValue(CorpseBlock.STAGE, stage())
          .setValue(CorpseBlock.CAUSE, cause())
          .setValue(CorpseBlock.MOUNT, Mount.FLOOR)
          .setValue(CorpseBlock.WATERLOGGED, level.getFluidState(spot).getType() == Fluids.WATER);
      // Flag 3 updates neighbours and sends the change to clients.
      level.setBlock(spot, state, 3);

      if (level.getBlockEntity(spot) instanceof CorpseBlockEntity be)
      {
        be.loadCustomOnly(tag, level.registryAccess());
        Race race = be.person().race();

        float reach = -1.45F;
        double n = 0.3D + 1.2D * race.height();
        // For a race of height 1.0 at tilt 0: n = 0.3 + 1.2 = 1.5 and along = -1.45 + 1.5 = 0.05.
        double along = reach + n * Math.cos(Math.toRadians(tilt));

        // Offset from the block centre to where the neck came to rest, along the heading.
        double hx = Math.sin(Math.toRadians(yaw)), hz = Math.cos(Math.toRadians(yaw));
        be.setOffset(neck.x - (spot.getX() + 0.5) - hx * along, neck.z - (spot.getZ() + 0.5) - hz * along);
        be.setSkew(skew);
        be.setTilt(tilt);

        // This is the world height of the top surface under the spot, found with top().
        double ground = spot.getY() - 1 + top(level, spot.below());

        // Lift is clamped to the range of -2 to 1 blocks.
        float lift = (float) Mth.clamp(neck.y - ground + n * Math.sin(Math.toRadians(tilt)), -2.0, 1.0);

        CorpsePose pose = new CorpsePose(Mount.FLOOR, roll, lift, reach,
            new CorpsePose.Limb(limbs[0][0], turn(), limbs[0][1]),
            new CorpsePose.Limb(limbs[1][0], 0, limbs[1][1]),
            new CorpsePose.Limb(limbs[2][0], 0, limbs[2][1]),
            new CorpsePose.Limb(limbs[3][0], 0, limbs[3][1]),
            new CorpsePose.Limb(limbs[4][0], 0, limbs[4][1]));
        be.setCustomPose(pose);
        be.sync();
      }

      level.playSound(null, spot, SoundEvents.BONE_BLOCK_FALL, SoundSource.BLOCKS, 0.5F, 0.8F);
    }
    else
    {
      // No room to lie in: drop its items instead.
      CorpseBlockEntity tmp = new CorpseBlockEntity(fell, RemainsBlocks.CORPSE.get().defaultBlockState());
      tmp.loadCustomOnly(tag, level.registryAccess());
      for (ItemStack st : tmp.all())
        if (!st.isEmpty())
          Containers.dropItemStack(level, getX(), getY(), getZ(), st);
    }

    discard();
  }

  /**
   * Apply a blow to the ragdoll, and pin the struck limb to a wall behind it if the blow pins.
   */
  public void struck(DeathBlow hit, float height)
  {
    if (rag == null)
      return;

    Vec3 v = hit.dir().scale(hit.force());

    // A whole-body blow shoves every point, with some lift.
    if (hit.whole())
    {
      // Upward lift is 0.6 of the force on top of the blow's direction.
      rag.hit(ALL, v.add(0, hit.force() * 0.6, 0));
      return;
    }

    // No reach: push the upper body.
    if (hit.reach() <= 0)
    {
      rag.hit(SHOULDERS, v);
      return;
    }

    double h = hit.height();

    // Pick the struck point from the blow's height and side.
    int out, in;
    // Height bands pick the struck point. At 0.80 and above it is point 9. From 0.55 to 0.80 the
    // side decides, and from 0.30 to 0.55 one of each pair is taken by direction. Below 0.30 it is
    // point 3. The other point of a pair becomes the pin candidate.
    if (h >= 0.80)
      out = in = 9;
    else if (h >= 0.55)
    {
      if (hit.side() > 0.2)
        out = in = 2;
      else if (hit.side() < -0.2)
        out = in = 1;
      else
      {
        in = nearer(5, 6, hit.dir(), true);
        out = in == 5 ? 6 : 5;
      }
    }
    else if (h >= 0.50)
    {
      in = nearer(5, 6, hit.dir(), true);
      out = in == 5 ? 6 : 5;
    }
    else if (h >= 0.30)
    {
      in = nearer(7, 8, hit.dir(), true);
      out = in == 7 ? 8 : 7;
    }
    else
      out = in = 3;

    // The single struck point gets 2.5 times the blow's impulse.
    rag.hit(new int[] { in }, v.scale(2.5));

    // Points 3, 7 and 8 are never pinned.
    if (hit.pin().isEmpty() || out == 3 || out == 7 || out == 8)
      return;

    Vec3 from = rag.point(out);
    BlockHitResult wall = level().clip(new ClipContext(from,
        from.add(hit.dir().scale(hit.reach())), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    if (wall.getType() != HitResult.Type.BLOCK)
      return;

    Direction face = wall.getDirection();
    // Only sturdy vertical faces can hold a pin; floors and ceilings are ignored.
    if (!face.getAxis().isHorizontal() || !level().getBlockState(wall.getBlockPos())
        .isFaceSturdy(level(), wall.getBlockPos(), face))
      return;

    // Pin just off the wall face, by the point's radius, at the point's own height.
    Vec3 at = wall.getLocation().add(Vec3.atLowerCornerOf(face.getNormal())
        .scale(Ragdoll.radius(out) + 0.02));
    rag.pinTo(out, new Vec3(at.x, from.y, at.z));
    pinOut = face;

    level().playSound(null, BlockPos.containing(at), SoundEvents.ARROW_HIT, SoundSource.NEUTRAL, 1, 0.6F);
  }

  /**
   * Of two points, the one lying less far along {@code dir} if {@code far} is set, else the one lying
   * further along it.
   */
  private int nearer(int a, int b, Vec3 dir, boolean far)
  {
    double da = rag.point(a).dot(dir), db = rag.point(b).dot(dir);
    return (da < db) == far ? a : b;
  }

  private static final int[] SHOULDERS = new int[] { 0, 1, 2, 5, 6 };
  private static final int[] ALL = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

  /**
   * Place the body as a corpse leaning against the wall it was pinned to, at the block its neck is in.
   * Returns false if that block cannot take it.
   */
  private boolean landWall(ServerLevel level)
  {
    Vec3 neck = rag.point(0);
    BlockPos spot = BlockPos.containing(neck);

    BlockState here = level.getBlockState(spot);
    // This uses the same rule as spot(): the block must be replaceable and either dry or water.
    if (!here.canBeReplaced() || !(here.getFluidState().isEmpty() || here.getFluidState().is(Fluids.WATER)))
      return false;

    Direction outDir = pinOut;

    double[][] p = new double[Ragdoll.SHOWN.length][];
    for (int k = 0; k < p.length; k++)
    {
      Vec3 v = rag.point(Ragdoll.SHOWN[k]);
      p[k] = new double[] { v.x, v.y, v.z };
    }

    // Body frame against the wall: the down axis from neck to between points 3 and 4, flattened onto
    // the wall plane.
    Vec3 f = Vec3.atLowerCornerOf(outDir.getNormal());
    Vec3 d = new Vec3((p[3][0] + p[4][0]) / 2 - p[0][0],
        (p[3][1] + p[4][1]) / 2 - p[0][1], (p[3][2] + p[4][2]) / 2 - p[0][2]);
    // Flattening onto the wall plane keeps the body lying along the wall. If the neck-to-hips line
    // points straight into the wall, straight down is used instead.
    d = d.subtract(f.scale(d.dot(f)));
    d = d.lengthSqr() < 1.0e-6 ? new Vec3(0, -1, 0) : d.normalize();
    Vec3 b = f.scale(-1);
    Vec3 l = d.cross(b);

    float yawT = yawOf(outDir) + 180;
    Vec3 xw = new Vec3(Math.cos(Math.toRadians(yawT)), 0, -Math.sin(Math.toRadians(yawT)));
    Vec3 up = d.scale(-1);
    float roll = (float) Math.toDegrees(Math.atan2(-up.dot(xw), up.y));

    float[][] limbs = Ragdoll.limbs(p, new double[][] { { l.x, l.y, l.z }, { d.x, d.y, d.z }, { b.x, b.y, b.z } });

    BlockState state = RemainsBlocks.CORPSE.get().defaultBlockState()
        .setValue(CorpseBlock.FACING, outDir)
        .setValue(CorpseBlock.STAGE, stage())
        .setValue(CorpseBlock.CAUSE, cause())
        .setValue(CorpseBlock.MOUNT, Mount.WALL)
        .setValue(CorpseBlock.WATERLOGGED, level.getFluidState(spot).getType() == Fluids.WATER);
    level.setBlock(spot, state, 3);

    if (level.getBlockEntity(spot) instanceof CorpseBlockEntity be)
    {
      be.loadCustomOnly(body(), level.registryAccess());
      Race race = be.person().race();

      double n = 0.45 + 1.05 * race.height();

      // Distance of the neck out from the wall face.
      Vec3 centre = Vec3.atBottomCenterOf(spot);
      // The point half a block from the centre, back along the face normal, lies on the wall face,
      // so this is the neck's distance out from the wall. A neck 0.3 out gives reach 0.14.
      double fromWall = neck.subtract(centre.subtract(f.scale(0.5))).dot(f);

      float reach = (float) Mth.clamp(fromWall - 0.16, -2, 1);
      float lift = (float) Mth.clamp(neck.y - spot.getY() - Math.cos(Math.toRadians(roll)) * n, -2.0, 1.0);

      // Sideways offset along the wall.
      double across = neck.subtract(centre).dot(xw) + Math.sin(Math.toRadians(roll)) * n;
      be.setOffset(xw.x * across, xw.z * across);
      be.setSkew(0);

      be.setCustomPose(new CorpsePose(Mount.WALL, roll, lift, reach,
          new CorpsePose.Limb(limbs[0][0], turn(), limbs[0][1]),
          new CorpsePose.Limb(limbs[1][0], 0, limbs[1][1]),
          new CorpsePose.Limb(limbs[2][0], 0, limbs[2][1]),
          new CorpsePose.Limb(limbs[3][0], 0, limbs[3][1]),
          new CorpsePose.Limb(limbs[4][0], 0, limbs[4][1])));
      be.sync();
    }

    return true;
  }

  private static float yawOf(Direction d)
  {
    return switch (d)
    {
      case SOUTH -> 0;
      case EAST -> 90;
      case NORTH -> 180;
      case WEST -> 270;
      // UP and DOWN never come from horizontal pins or facings, and map to 0.
      default -> 0;
    };
  }

  /**
   * Height of the block's collision shape at its centre, or its top if the centre is empty; at most 1.
   */
  private static double top(ServerLevel level, BlockPos at)
  {
    VoxelShape shape = level.getBlockState(at).getCollisionShape(level, at);
    if (shape.isEmpty())
      return 0;
    // The height is sampled at the block's centre column. A shape that is empty there falls back
    // to its overall top, and tall shapes are capped at a full block.
    double mid = shape.max(Direction.Axis.Y, 0.5, 0.5);
    if (mid <= 0)
      mid = shape.max(Direction.Axis.Y);
    return Math.min(1, mid);
  }

  /**
   * The nearest open place on solid ground, searched in rings up to 3 blocks out, at the same level,
   * one above and one below.
   */
  private static @Nullable BlockPos spot(ServerLevel level, BlockPos at)
  {
    // Rings are tried outward, and within a ring the same level comes first, then one above, then
    // one below. A nearer ring always wins over a preferred level.
    for (int r = 0; r <= 3; r++)
      for (int dy : new int[] { 0, 1, -1 })
        for (int dx = -r; dx <= r; dx++)
          for (int dz = -r; dz <= r; dz++)
          {
            // Only the outer edge of each square is checked, so no position is tested twice across
            // rings.
            if (Math.max(Math.abs(dx), Math.abs(dz)) != r)
              continue;
            BlockPos p = at.offset(dx, dy, dz);
            BlockState state = level.getBlockState(p);
            if (state.canBeReplaced() && (state.getFluidState().isEmpty() || state.getFluidState().is(Fluids.WATER))
                && !level.getBlockState(p.below()).canBeReplaced())
              return p;
          }
    return null;
  }

  @Override
  public boolean isPickable()
  {
    return false;
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag)
  {
    entityData.set(BODY, tag.getCompound("Body"));
    entityData.set(STAGE, tag.getInt("Stage"));
    entityData.set(CAUSE, tag.getInt("Cause"));
    entityData.set(TURN, tag.getFloat("Turn"));
    anchor = new Vec3(tag.getDouble("AX"), tag.getDouble("AY"), tag.getDouble("AZ"));
    // race() reads the body tag, so BODY must be set above before the ragdoll is loaded.
    rag = Ragdoll.load(race(), tag.getCompound("Rag"));
    pinOut = tag.contains("PinOut") ? Direction.from3DDataValue(tag.getInt("PinOut")) : null;
    show();
  }

  @Override
  protected void addAdditionalSaveData(CompoundTag tag)
  {
    tag.put("Body", body());
    tag.putInt("Stage", entityData.get(STAGE));
    tag.putInt("Cause", entityData.get(CAUSE));
    tag.putFloat("Turn", turn());
    tag.putDouble("AX", anchor.x);
    tag.putDouble("AY", anchor.y);
    tag.putDouble("AZ", anchor.z);
    if (rag != null)
      tag.put("Rag", rag.save());
    if (pinOut != null)
      tag.putInt("PinOut", pinOut.get3DDataValue());
  }

  /** The corpse's custom data, read from its block entity. */
  public static CompoundTag carry(CorpseBlockEntity be, Level level)
  {
    return be.saveCustomOnly(level.registryAccess());
  }
}
