/*
 * Runs weapon abilities as short scripted sequences: each handler applies its instant effects,
 * then hands a per-tick lambda to Casts.run that moves display blocks, spawns particles and hurts
 * foes until the lambda returns true. Shared helpers (plates, debris, slam, head, side, spin)
 * build the visual and area effects that several abilities reuse. Per-entity state sits in Persist
 * data under three string keys: a forge deadline in game ticks, an ember hit counter on targets
 * and a fractional rune count on players. Two event listeners add to the rune count from block
 * breaks and melee hits, and runeBreaker later spends it.
 */
package dev.jonas.remains.opus.ability;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.common.Tags;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.level.BlockEvent;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.beast.BeastFx;
import dev.jonas.remains.opus.beast.Forged;
import dev.jonas.remains.opus.boss.Area;
import dev.jonas.remains.opus.gear.Aurum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_7923;
import net.minecraft.class_8111;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Weapon abilities and their hit and block-break effects. */
public final class Weapons {

  private Weapons() {
  }

  /**
   * Colour passed to every Casts.hurt call in this class.
   */
  private static final int HIT = 0xFFE6A0;
  /**
   * Key for a game-time tick value; forging treats the hammer as heated while the current game
   * time is below it.
   */
  static final String FORGE = "opus_forge_until";
  /**
   * Key for the per-target hit counter; ember only ever stores 0, 1 or 2 under it.
   */
  static final String EMBERS = "opus_embers";
  /**
   * Key for the player's rune count, a float clamped to 0..5 where each whole unit is one charge.
   */
  static final String RUNES = "opus_runes";
  /** Set while the rune breaker mines, so its own breaks don't add runes. */
  private static boolean carving;

  /**
   * Binds both rune axe abilities, one to each key, and subscribes the break and damage listeners,
   * which only react while the player holds the rune axe.
   */
  static void register() {
    Abilities.add("rune_breaker", Abilities.Key.PRIMARY, Aurum.RUNE_AXE, 60, 0xFFC040,
        Weapons::runeBreaker);
    Abilities.add("rune_wall", Abilities.Key.SECONDARY, Aurum.RUNE_AXE, 600, 0xFFC040,
        Weapons::runeWall);
    NeoForge.EVENT_BUS.addListener(Weapons::broke);
    NeoForge.EVENT_BUS.addListener(Weapons::struck);
  }

  /**
   * Hides the player in a sand mound for 40 ticks, then throws them upward and hits nearby foes.
   * The three effects also last 40 ticks, so they run out at about the time the mound bursts.
   */
  private static boolean burrow(class_3218 l, class_3222 p, class_1799 s) {
    p.method_6092(new class_1293(V11.effect(class_1294.field_5905), 40, 0, false, false));
    p.method_6092(new class_1293(V11.effect(class_1294.field_5904), 40, 2, false, false));
    p.method_6092(new class_1293(V11.effect(class_1294.field_5907), 40, 1, false, false));
    var g = Casts.ground(l, p.method_73189());
    // The spawn can return null, so every later use of mound is guarded.
    var mound = PowerBlock.spawn(l, g, p.method_73189(), 50);
    if (mound != null) {
      mound.pose(new Quaternionf(), new Vector3f(1.5F, 0.6F, 1.5F), PowerBlock.Pivot.BOTTOM, 3);
    }
    l.method_8396(null, p.method_24515(), class_3417.field_15074, class_3419.field_15248, 1.5F,
        0.6F);
    Casts.run(l, t -> {
      // Recomputed each tick so the mound and its particles follow the player as they move.
      var at = Casts.floor(l, p.method_73189()).method_1023(0, 0.25, 0);
      if (mound != null) {
        mound.to(at, 1).pose(spin(t * 9F, 0, (float) Math.sin(t * 0.8) * 8), new Vector3f(1.5F,
            0.6F + 0.15F * (float) Math.sin(t * 1.3), 1.5F), PowerBlock.Pivot.BOTTOM, 1);
      }
      BeastFx.burst(l, BeastFx.SAND, 0xD8BC84, 1F, at.method_1031(0, 0.4, 0), 4, 0.6, 0.05, 0.12);
      l.method_65096(new class_2388(class_2398.field_11217, g), at.field_1352, at.field_1351 + 0.45, at.field_1350,
          6, 0.5, 0.05, 0.5, 0.1);
      if (t % 8 == 0) {
        Area.shake(l, at, 0.12F, 6, 6);
      }
      if (t % 5 == 0) {
        l.method_8396(null, class_2338.method_49638(at), class_3417.field_14677, class_3419.field_15248, 1F, 0.6F);
      }
      // Keeps going for 40 ticks unless the player dies; in either case the finishing burst below
      // runs exactly once.
      if (t < 40 && p.method_5805()) {
        return false;
      }
      if (mound != null) {
        mound.method_31472();
      }
      // Removes the first effect early and sets vertical speed to 0.85 while keeping horizontal
      // motion; the fall distance is cleared so the drop after the launch starts from zero.
      p.method_6016(V11.effect(class_1294.field_5905));
      p.method_18800(p.method_18798().field_1352, 0.85, p.method_18798().field_1350);
      p.field_6037 = true;
      p.field_6017 = 0;
      // Each foe within 3.2 takes 7 damage and is pushed 0.4 away from the player; y is zeroed
      // before normalising, so the push stays horizontal.
      for (var x : Casts.foes(p, p.method_73189(), 3.2)) {
        Casts.hurt(l, p, x, 7, HIT);
        Casts.shove(x, x.method_73189().method_1020(p.method_73189()).method_18805(1, 0, 1).method_1029()
            .method_1021(0.4), 1);
      }
      debris(l, at.method_1031(0, 0.3, 0), g, 8, 0.35, 0.5);
      BeastFx.burst(l, BeastFx.SAND, 0xD8BC84, 1.5F, at.method_1031(0, 0.5, 0), 40, 1.2, 0.25, 0.4);
      l.method_8396(null, p.method_24515(), class_3417.field_15211, class_3419.field_15248, 1.6F, 0.5F);
      Area.shake(l, at, 0.3F, 10, 10);
      return true;
    });
    return true;
  }

  /**
   * Public entry to plates for callers outside this package.
   */
  public static void platesFor(class_3218 l, class_243 c, class_2680 g, int n, double r) {
    plates(l, c, g, n, r);
  }

  /**
   * Raises n slabs in a ring on the floor under c, tilts them outward briefly and sinks them back.
   * Angles are spread evenly plus up to 0.5 radian of jitter, and distance is 0.45 to 1.05 times
   * r; for n = 4 the base angles are 0, 90, 180 and 270 degrees.
   */
  static void plates(class_3218 l, class_243 c, class_2680 g, int n, double r) {
    var base = Casts.floor(l, c);
    for (int i = 0; i < n; i++) {
      var a = i * Math.PI * 2 / n + l.field_9229.method_43058() * 0.5;
      var d = r * (0.45 + l.field_9229.method_43058() * 0.6);
      // Spawned 0.45 below the floor so each slab starts sunk into the ground.
      var at = base.method_1031(Math.cos(a) * d, -0.45, Math.sin(a) * d);
      var b = PowerBlock.spawn(l, g, at, 34);
      if (b == null) {
        continue;
      }
      // Yaw comes from the ring angle, so each slab lines up with its position around the centre.
      var yaw = (float) Math.toDegrees(-a) + 90;
      var tilt = 18 + l.field_9229.method_43057() * 22;
      var size = new Vector3f(0.7F + l.field_9229.method_43057() * 0.35F, 0.3F, 0.6F + l.field_9229.method_43057() * 0.3F);
      b.pose(spin(yaw, 0, 0), size, PowerBlock.Pivot.CENTRE, 0);
      // At tick 1 the slab rises 0.42 and tilts by tilt degrees over 3 ticks; at tick 24 it drops
      // back over 8 ticks and the task ends.
      Casts.run(l, t -> {
        if (t == 1) {
          b.to(at.method_1031(0, 0.42, 0), 3).pose(spin(yaw, -tilt, 0), size, PowerBlock.Pivot.CENTRE, 3);
        }
        if (t == 24) {
          b.to(at, 8).pose(spin(yaw, 0, 0), size, PowerBlock.Pivot.CENTRE, 8);
        }
        return t >= 24;
      });
    }
  }

  /**
   * Builds a rotation from degrees, applied yaw, then pitch, then roll; 0.017453292 is pi/180.
   */
  private static Quaternionf spin(float yaw, float pitch, float roll) {
    return new Quaternionf().rotationYXZ(yaw * 0.017453292F, pitch * 0.017453292F, roll * 0.017453292F);
  }

  /**
   * Throws n small copies of block state s from at, each on its own ballistic path until it
   * reaches a solid block or 16 ticks pass, then bursts them into block particles and removes
   * them.
   */
  static void debris(class_3218 l, class_243 at, class_2680 s, int n, double out, double up) {
    for (int i = 0; i < n; i++) {
      var b = PowerBlock.spawn(l, s, at, 30);
      if (b == null) {
        continue;
      }
      var size = 0.14F + l.field_9229.method_43057() * 0.16F;
      var a = l.field_9229.method_43058() * Math.PI * 2;
      // One-element arrays let the lambda update position and velocity from tick to tick, since
      // captured locals must be effectively final.
      var v = new class_243[]{new class_243(Math.cos(a) * out * (0.5 + l.field_9229.method_43058()),
          up * (0.6 + l.field_9229.method_43058() * 0.6),
          Math.sin(a) * out * (0.5 + l.field_9229.method_43058()))};
      var pos = new class_243[]{at};
      var r0 = l.field_9229.method_43057() * 360F;
      var dr = 15 + l.field_9229.method_43057() * 25F;
      Casts.run(l, t -> {
        pos[0] = pos[0].method_1019(v[0]);
        // Each tick adds 0.08 of downward speed, then keeps 97 percent of the result as drag; a
        // vertical speed of 0.5 becomes (0.5 - 0.08) * 0.97 = 0.407.
        v[0] = v[0].method_1031(0, -0.08, 0).method_1021(0.97);
        b.to(pos[0], 1).pose(spin(r0 + t * dr, r0 * 0.5F + t * dr * 0.7F, 0), new Vector3f(size),
            PowerBlock.Pivot.CENTRE, 1);
        // Continues only while t is under 16 and the piece is inside a block with an empty
        // collision shape; entering a solid block or reaching tick 16 ends the flight.
        if (t < 16 && l.method_8320(class_2338.method_49638(pos[0])).method_26220(l,
            class_2338.method_49638(pos[0])).method_1110()) {
          return false;
        }
        l.method_65096(new class_2388(class_2398.field_11217, s), pos[0].field_1352, pos[0].field_1351, pos[0].field_1350,
            6, 0.15, 0.15, 0.15, 0.1);
        b.method_31472();
        return true;
      });
    }
  }

  /**
   * Reveals up to 80 ore blocks within 12 blocks on each axis by spawning glowing copies over
   * them, nearest first.
   */
  private static boolean oreVein(class_3218 l, class_3222 p, class_1799 s) {
    var c = p.method_24515();
    var found = new ArrayList<class_2338>();
    // Scans a 25 by 25 by 25 cube, 15625 positions, around the player's block.
    for (var q : class_2338.method_10097(c.method_10069(-12, -12, -12), c.method_10069(12, 12, 12))) {
      if (l.method_8320(q).method_26164(Tags.Blocks.ORES)) {
        found.add(q.method_10062());
      }
    }
    // Sorting by squared distance makes the cap of 80 keep the nearest ores.
    found.sort(Comparator.comparingDouble(q -> q.method_10262(c)));
    var n = Math.min(80, found.size());
    for (var i = 0; i < n; i++) {
      var q = found.get(i);
      var st = l.method_8320(q);
      // The delay is half the distance, rounded down, so an ore 10 blocks away (squared distance
      // 100) appears at tick 5, which makes an outward wave.
      var delay = (int) Math.sqrt(q.method_10262(c)) / 2;
      Casts.run(l, t -> {
        if (t < delay) {
          return false;
        }
        // The state was read when the ability was cast, so the copy shows that block even if it
        // has changed since.
        var b = PowerBlock.spawn(l, st, class_243.method_24953(q), 110);
        if (b != null) {
          b.pose(new Quaternionf(), new Vector3f(1.02F), PowerBlock.Pivot.CENTRE, 0).glow(oreColour(st));
        }
        // Plays a sound only on even delays, halving the overlapping chimes; pitch rises 0.06 per
        // delay step.
        if (delay % 2 == 0) {
          l.method_8396(null, q, class_3417.field_26980, class_3419.field_15248, 0.4F, 1.2F + delay * 0.06F);
        }
        return true;
      });
    }
    var pick = head(p);
    for (var k = 0; k < 24; k++) {
      var v = new class_243(l.field_9229.method_43059(), l.field_9229.method_43059() * 0.6, l.field_9229.method_43059())
          .method_1029().method_1021(0.5);
      BeastFx.one(l, BeastFx.SPARK, 0x5DECF5, 0.7F, pick, v);
    }
    l.method_65096(OpusParticles.FLASH.get().of(0x5DECF5, 0.6F, 2, 4), pick.field_1352, pick.field_1351, pick.field_1350,
        1, 0, 0, 0, 0);
    l.method_8396(null, c, class_3417.field_43154, class_3419.field_15248, 1.2F, 0.8F);
    // The message only tells the player nothing was found; the ability still returns true.
    if (n == 0) {
      p.method_7353(class_2561.method_43471("ability.opus.ore_vein.none"), true);
    }
    return true;
  }

  /**
   * Picks a glow colour by substring of the block's registry path. The first match wins, so check
   * order matters when a path contains more than one of these words, and anything unmatched glows
   * white.
   */
  private static int oreColour(class_2680 s) {
    var id = class_7923.field_41175.method_10221(s.method_26204()).method_12832();
    if (id.contains("diamond")) {
      return 0x5DECF5;
    }
    if (id.contains("emerald")) {
      return 0x2AFF6A;
    }
    if (id.contains("gold")) {
      return 0xFCEE4B;
    }
    if (id.contains("redstone")) {
      return 0xFF3030;
    }
    if (id.contains("lapis")) {
      return 0x3060FF;
    }
    if (id.contains("copper")) {
      return 0xE07A50;
    }
    if (id.contains("iron")) {
      return 0xE8C8A8;
    }
    if (id.contains("coal")) {
      return 0x707070;
    }
    if (id.contains("debris")) {
      return 0xB06A4A;
    }
    if (id.contains("quartz")) {
      return 0xF0E8E0;
    }
    return 0xFFFFFF;
  }

  /**
   * Counts hits on x. The third hit resets the counter and sets off a fire burst at x's mid-height
   * that deals 4 damage to foes within 2.2 and sets them on fire; the first and second hits only
   * show 4 or 8 particles. Also fires sickle while forging is active.
   */
  static void ember(class_3218 l, class_1657 p, class_1309 x) {
    var n = Persist.of(x).method_68083(EMBERS, 0) + 1;
    if (n >= 3) {
      n = 0;
      var c = x.method_73189().method_1031(0, x.method_17682() * 0.5, 0);
      for (var m : Casts.foes(p, c, 2.2)) {
        Casts.hurt(l, p, m, 4, HIT);
        m.method_5639(4);
      }
      BeastFx.burst(l, BeastFx.FLAME, 0xFF8A2A, 1.4F, c, 24, 0.4, 0.2, 0.2);
      BeastFx.burst(l, BeastFx.MAGMA, 0xFF6A20, 1, c, 10, 0.3, 0.25, 0.3);
      l.method_8396(null, x.method_24515(), class_3417.field_15013, class_3419.field_15248, 1, 0.7F);
    } else {
      BeastFx.burst(l, BeastFx.MAGMA, 0xFF6A20, 0.7F, x.method_73189().method_1031(0, x.method_17682() * 0.6, 0),
          4 * n, 0.3, 0.05, 0.05);
    }
    // Stored after the branch so the reset to 0 on the third hit is saved.
    Persist.of(x).method_10569(EMBERS, n);
    if (forging(p)) {
      sickle(l, p);
    }
  }

  /**
   * Leaps with horizontal speed 1.25 along the flattened look direction and 0.75 upward, then
   * slams where the player lands.
   */
  private static boolean emberLeap(class_3218 l, class_3222 p, class_1799 s) {
    var dir = p.method_5720().method_18805(1, 0, 1).method_1029();
    p.method_18800(dir.field_1352 * 1.25, 0.75, dir.field_1350 * 1.25);
    p.field_6037 = true;
    l.method_8396(null, p.method_24515(), class_3417.field_14970, class_3419.field_15248, 1, 0.6F);
    Casts.run(l, t -> {
      // Fall distance is cleared every tick during the leap, so the landing adds no fall damage.
      p.field_6017 = 0;
      BeastFx.one(l, BeastFx.FLAME, 0xFF8A2A, 1, p.method_73189().method_1031(0, 0.6, 0), new class_243(0, 0.02, 0));
      // t > 3 skips the first ticks, when the player can still be touching the ground at launch;
      // the leap also ends after 40 ticks or on death, and slam runs only if the player is alive.
      if ((t > 3 && (p.method_24828() || p.method_5799())) || t > 40 || !p.method_5805()) {
        if (p.method_5805()) {
          slam(l, p, p.method_73189(), 1);
        }
        return true;
      }
      return false;
    });
    return true;
  }

  /**
   * Area strike scaled by k: radius 2.4 + 1.2k, damage 5 + 4k, fire 3 + round(2k). With k = 1 that
   * gives radius 3.6, 9 damage, fire 5, 12 plates within 2.7 and 40 spark particles.
   */
  static void slam(class_3218 l, class_1657 p, class_243 c, float k) {
    var r = 2.4 + 1.2 * k;
    for (var m : Casts.foes(p, c, r)) {
      Casts.hurt(l, p, m, 5 + 4 * k, HIT);
      m.method_5639(3 + Math.round(2 * k));
      var d = m.method_73189().method_1020(c).method_18805(1, 0, 1);
      // A foe at the exact centre gets a zero push, because a near-zero vector has no direction to
      // normalise.
      Casts.shove(m, d.method_1027() > 0.001 ? d.method_1029().method_1021(0.5 + 0.5 * k) : class_243.field_1353,
          0.35 + 0.3 * k);
    }
    plates(l, c, Casts.ground(l, c), (int) (6 + 6 * k), r * 0.75);
    BeastFx.burst(l, BeastFx.SPARK, 0xFFC060, 1.1F, c.method_1031(0, 0.3, 0), (int) (20 + 20 * k), 0.5, 0.35, 0.5);
    BeastFx.burst(l, BeastFx.FLAME, 0xFF8A2A, 1.3F, c.method_1031(0, 0.3, 0), (int) (10 + 15 * k), 0.4, 0.12, 0.3);
    BeastFx.burst(l, BeastFx.MAGMA, 0xFF6A1A, 1, c.method_1031(0, 0.2, 0), 6 + (int) (8 * k), 0.6, 0.4, 0.3);
    l.method_8396(null, class_2338.method_49638(c), class_3417.field_49924, class_3419.field_15248, 1.4F,
        0.7F);
    Area.shake(l, c, 0.3F + 0.3F * k, 10, 12);
  }

  /**
   * Raises three MotherArm instances, 6 ticks apart, around the player.
   */
  private static boolean mothersCall(class_3218 l, class_3222 p, class_1799 s) {
    var dir = Casts.flat(p);
    var side = side(dir);
    // The two side arms stand 2.2 to the left and right and 0.3 behind; the third is centred and
    // 1.2 ahead, because subtracting dir times -1.2 moves it forward.
    var offs = new double[]{-2.2, 2.2, 0};
    var back = new double[]{0.3, 0.3, -1.2};
    for (var i = 0; i < 3; i++) {
      var base = Casts.floor(l, p.method_73189().method_1020(dir.method_1021(back[i])).method_1019(side.method_1021(offs[i])));
      // Side arms are turned slightly inward, by 0.176 of the side vector toward the centre line;
      // the centre arm aims straight ahead.
      var aim = dir.method_1019(side.method_1021(-offs[i] * 0.08)).method_1029();
      var delay = i * 6;
      var yaw = (float) Math.toDegrees(Math.atan2(-aim.field_1352, aim.field_1350));
      Casts.run(l, t -> {
        if (t < delay) {
          return false;
        }
        MotherArm.rise(l, p, base, yaw);
        return true;
      });
    }
    l.method_8396(null, p.method_24515(), class_3417.field_15203, class_3419.field_15248, 0.7F, 0.6F);
    return true;
  }

  /**
   * Raycasts 20 blocks along the look vector and spins a whirlpool on the floor below the hit for
   * 80 ticks, dragging foes in and around.
   */
  private static boolean maelstrom(class_3218 l, class_3222 p, class_1799 s) {
    var hit = l.method_17742(new class_3959(p.method_33571(),
        p.method_33571().method_1019(p.method_5720().method_1021(20)), class_3959.class_3960.field_17558,
        class_3959.class_242.field_1348, p));
    var c = Casts.floor(l, hit.method_17784());
    // If any of the three checks at or around the centre passes, the radius grows from 4 to 6;
    // wide is 0.9 times the radius, so 5.4 or 3.6.
    var wet = l.method_8520(class_2338.method_49638(c).method_10084())
        || l.method_8316(class_2338.method_49638(c)).method_15771()
        || l.method_8316(class_2338.method_49638(c).method_10074()).method_15771();
    var r = wet ? 6.0 : 4.0;
    var outer = PowerShape.spawn(l, PowerShape.Kind.WHIRL, c, 0x2E8FB0, 92);
    var inner = PowerShape.spawn(l, PowerShape.Kind.WHIRL, c, 0x7FD4E6, 92);
    var wide = (float) r * 0.9F;
    l.method_8396(null, class_2338.method_49638(c), class_3417.field_14717.comp_349(), class_3419.field_15248,
        1.2F, 0.7F);
    Casts.run(l, t -> {
      // Three arms about 120 degrees (2.09 radians) apart with five particles each; y climbs 0.25
      // per tick and wraps every 4 ticks, and the radius widens with height from 0.35 to about
      // 2.33.
      for (var arm = 0; arm < 3; arm++) {
        for (var h = 0; h < 5; h++) {
          var y = h * 1.0 + t % 4 * 0.25;
          var a = t * 0.45 + arm * 2.09 + y * 0.9;
          var rr = 0.35 + y * 0.42;
          var at = c.method_1031(Math.cos(a) * rr, y, Math.sin(a) * rr);
          BeastFx.one(l, BeastFx.SPRAY, 0xB8DCF0, 1.3F, at,
              new class_243(-Math.sin(a) * 0.15, 0.05, Math.cos(a) * 0.15));
        }
      }
      // Scale grows over the first 8 ticks and shrinks over the last 8, with a floor of 0.05; at t
      // = 4 it is 0.5, at t = 76 it is 0.5, at t = 80 it is 0.05.
      var g = Math.min(1F, t / 8F) * (t > 72 ? Math.max(0.05F, (80 - t) / 8F) : 1F);
      if (outer != null) {
        outer.pose(new Quaternionf().rotationY(t * 0.05F), new Vector3f(wide * g, 4.8F * g, wide * g));
      }
      if (inner != null) {
        inner.pose(new Quaternionf().rotationY(-t * 0.09F + 1F), new Vector3f(wide * 0.55F * g, 4.2F * g, wide * 0.55F * g));
      }
      for (var x : Casts.foes(p, c.method_1031(0, 1, 0), r)) {
        // v points horizontally from the foe to the centre, and tan is its perpendicular with
        // length 0.18. Beyond 0.5 the pull is min(0.35, 0.12d) plus the swirl, so a foe 2 away
        // gets 0.24 inward; inside 0.5 only the swirl applies.
        var v = c.method_1020(x.method_73189()).method_18805(1, 0, 1);
        var d = v.method_1033();
        var tan = new class_243(-v.field_1350, 0, v.field_1352).method_1029().method_1021(0.18);
        v = d > 0.5 ? v.method_1029().method_1021(Math.min(0.35, d * 0.12)).method_1019(tan) : tan;
        // Keeps at least 0.04 of upward speed, so the pull never drives foes down.
        x.method_18800(v.field_1352, Math.max(x.method_18798().field_1351, 0.04), v.field_1350);
        x.field_6037 = true;
        x.method_6092(new class_1293(V11.effect(class_1294.field_5909), 20, 2));
        // Damage lands only on ticks divisible by 20, while the effect is refreshed every tick.
        if (t % 20 == 0) {
          Casts.hurt(l, p, x, 2, HIT);
        }
      }
      if (t % 15 == 0) {
        l.method_8396(null, class_2338.method_49638(c), class_3417.field_19196, class_3419.field_15248, 1, 0.8F);
      }
      // Removing both shapes here ends the visual on the same tick as the pull.
      if (t >= 80) {
        if (outer != null) {
          outer.method_31472();
        }
        if (inner != null) {
          inner.method_31472();
        }
        BeastFx.burst(l, BeastFx.SPRAY, 0xB8DCF0, 1.4F, c.method_1031(0, 1.5, 0), 50, 1, 0.3, 0.3);
        l.method_8396(null, class_2338.method_49638(c), class_3417.field_14737, class_3419.field_15248, 1.4F, 0.7F);
        return true;
      }
      return false;
    });
    return true;
  }

  /**
   * Sets the forge deadline 120 ticks ahead and runs a spark loop at the hammer head until
   * forging(p) turns false, then puffs smoke.
   */
  private static boolean forgeHeat(class_3218 l, class_3222 p, class_1799 s) {
    Persist.of(p).method_10544(FORGE, l.method_75260() + 120);
    var h0 = head(p);
    l.method_65096(OpusParticles.FLASH.get().of(0xFFE6A0, 0.8F, 2.4F, 5), h0.field_1352, h0.field_1351, h0.field_1350, 1,
        0, 0, 0, 0);
    BeastFx.burst(l, BeastFx.SPARK, 0xFFF6D0, 1, h0, 20, 0.15, 0.25, 0.2);
    l.method_8396(null, p.method_24515(), class_3417.field_14559, class_3419.field_15248, 0.8F, 0.6F);
    l.method_8396(null, p.method_24515(), class_3417.field_14991, class_3419.field_15248, 1, 0.6F);
    Casts.run(l, t -> {
      // forging also checks the held item, so switching away from the hammer ends this loop early.
      if (!forging(p)) {
        BeastFx.burst(l, BeastFx.SMOKE, 0x5A5650, 1.4F, head(p), 10, 0.2, 0.03, 0.08);
        l.method_8396(null, p.method_24515(), class_3417.field_15102, class_3419.field_15248, 0.6F, 1.2F);
        return true;
      }
      var h = head(p);
      BeastFx.one(l, BeastFx.SPARK, 0xFFF6D0, 0.8F, h.method_1031(l.field_9229.method_43059() * 0.12,
              l.field_9229.method_43059() * 0.12, l.field_9229.method_43059() * 0.12),
          new class_243(0, 0.04, 0));
      if (t % 2 == 0) {
        BeastFx.one(l, BeastFx.FLAME, 0xFFC060, 0.8F, h, new class_243(0, 0.06, 0));
      }
      return false;
    });
    return true;
  }

  /**
   * True only while the main hand holds the ember hammer and the stored deadline is still ahead of
   * the game time; the default of 0 counts as never forged.
   */
  static boolean forging(class_1657 p) {
    return p.method_6047().method_31574(Forged.EMBER_HAMMER.get())
        && Persist.of(p).method_68080(FORGE, 0) > p.method_73183().method_75260();
  }

  /**
   * A point 0.55 along the look direction, 0.45 to the right and 0.25 below the eyes, where
   * held-weapon effects appear.
   */
  private static class_243 head(class_1657 p) {
    var look = p.method_5720();
    var right = side(Casts.flat(p)).method_1021(-1);
    return p.method_33571().method_1019(look.method_1021(0.55)).method_1019(right.method_1021(0.45))
        .method_1031(0, -0.25, 0);
  }

  /**
   * Sends a flame arc forward from chest height, starting 1.2 out and moving 0.9 per tick, until
   * tick 9 or a solid block; the hit set lets each foe take 5 damage and fire only once.
   */
  private static void sickle(class_3218 l, class_1657 p) {
    var dir = p.method_5720().method_18805(1, 0, 1).method_1029();
    var side = side(dir);
    var o = p.method_73189().method_1031(0, 1, 0);
    var hit = new HashSet<class_1309>();
    l.method_8396(null, p.method_24515(), class_3417.field_14970, class_3419.field_15248, 0.8F, 1.2F);
    Casts.run(l, t -> {
      var f = o.method_1019(dir.method_1021(1.2 + t * 0.9));
      if (!l.method_8320(class_2338.method_49638(f)).method_26220(l, class_2338.method_49638(f)).method_1110()) {
        return true;
      }
      for (var k = -4; k <= 4; k++) {
        // Nine flame points 0.32 apart across the arc, each set back by 0.05k squared, so the
        // outer points trail into a curve; the centre point is brighter.
        BeastFx.one(l, BeastFx.FLAME, k == 0 ? 0xFFE6A0 : 0xFF8A2A, 1,
            f.method_1019(side.method_1021(k * 0.32)).method_1020(dir.method_1021(k * k * 0.05)), dir.method_1021(0.1));
      }
      for (var x : Casts.foes(p, new class_238(f, f).method_1009(1.4, 1, 1.4))) {
        if (hit.add(x)) {
          Casts.hurt(l, p, x, 5, HIT);
          x.method_5639(4);
        }
      }
      return t >= 9;
    });
  }

  /**
   * Horizontal perpendicular, mapping (x, z) to (-z, x); dir (0, 0, 1) gives (-1, 0, 0), and head
   * negates it to reach the other side.
   */
  private static class_243 side(class_243 dir) {
    return new class_243(-dir.field_1350, 0, dir.field_1352);
  }

  /**
   * Spends every stored rune to bore a 3 by 3 tunnel in the facing direction, two layers per rune.
   */
  private static boolean runeBreaker(class_3218 l, class_3222 p, class_1799 s) {
    var n = (int) Persist.of(p).method_66563(RUNES, 0F);
    // With less than one whole rune the ability fails with a message and returns false, leaving
    // the stored fraction as it is.
    if (n < 1) {
      p.method_7353(class_2561.method_43471("ability.opus.rune_breaker.empty"), true);
      return false;
    }
    Persist.of(p).method_10548(RUNES, 0F);
    Abilities.charge(p, "rune_breaker", 0);
    var pitch = p.method_36455();
    // Pitch beyond 50 degrees down or up picks a vertical shaft; otherwise the horizontal facing
    // is used.
    var fwd = pitch > 50 ? class_2350.field_11033 : pitch < -50 ? class_2350.field_11036 : p.method_5735();
    // Upward shafts start 2 above the feet block, clearing the head, and downward shafts 1 below;
    // horizontal tunnels start one block ahead of the block above the feet.
    var start = fwd.method_10166().method_10178() ? p.method_24515().method_10079(fwd, fwd == class_2350.field_11036 ? 2 : 1)
        : p.method_24515().method_10084().method_10093(fwd);
    // a and b span the 3 by 3 face: two fixed horizontal directions for a vertical shaft,
    // otherwise the sideways turn of fwd and up.
    var a = fwd.method_10166().method_10178() ? class_2350.field_11034 : fwd.method_10170();
    var b = fwd.method_10166().method_10178() ? class_2350.field_11035 : class_2350.field_11036;
    var depth = n * 2;
    l.method_8396(null, p.method_24515(), class_3417.field_14896.comp_349(), class_3419.field_15248, 0.6F,
        1.6F);
    Casts.run(l, t -> {
      // The first 8 ticks are a charge-up, with sparks rising at the head and a flash on tick 8.
      if (t <= 8) {
        var h = head(p);
        BeastFx.one(l, BeastFx.SPARK, 0xFFC040, 0.8F,
            h.method_1031(l.field_9229.method_43059() * 0.15, t * 0.05, l.field_9229.method_43059() * 0.15),
            new class_243(0, 0.05, 0));
        if (t == 8) {
          l.method_65096(OpusParticles.FLASH.get().of(0xFFC040, 0.7F, 2.2F, 4), h.field_1352, h.field_1351, h.field_1350,
              1, 0, 0, 0, 0);
          l.method_8396(null, p.method_24515(), class_3417.field_14833, class_3419.field_15248, 0.6F, 1.6F);
        }
        return false;
      }
      var tt = t - 8;
      // Mines one layer every second tick after the charge-up: tt = 2 gives layer 0, tt = 4 gives
      // layer 1. With 3 runes the depth is 6, and the last layer, 5, falls at t = 20.
      if (tt % 2 == 1) {
        return false;
      }
      var layer = tt / 2 - 1;
      var c = start.method_10079(fwd, layer);
      for (var i = -1; i <= 1; i++) {
        for (var j = -1; j <= 1; j++) {
          var q = c.method_10079(a, i).method_10079(b, j);
          var st = l.method_8320(q);
          var hard = st.method_26214(l, q);
          // Skips air, unbreakable blocks (negative hardness), hardness of 50 or more, states
          // flagged by method_31709 and any block that holds fluid.
          if (st.method_26215() || hard < 0 || hard >= 50 || st.method_31709() || !st.method_26227().method_15769()) {
            continue;
          }
          carving = true;
          // try/finally resets carving even if the break throws; without it, broke would stop
          // counting runes from then on.
          try {
            p.field_13974.method_14266(q);
          } finally {
            carving = false;
          }
        }
      }
      var m = class_243.method_24953(c);
      BeastFx.burst(l, BeastFx.SPARK, 0xFFC040, 1, m, 10, 0.8, 0.1, 0.1);
      BeastFx.burst(l, BeastFx.DUST, 0xFFD878, 0.8F, m, 12, 0.8, 0.2, 0.15);
      l.method_65096(OpusParticles.FLASH.get().of(0xFFC040, 0.45F, 1.8F, 3), m.field_1352, m.field_1351, m.field_1350,
          1, 0, 0, 0, 0);
      Area.shake(l, m, 0.15F, 8, 4);
      l.method_8396(null, c, class_3417.field_15026, class_3419.field_15248, 1, 0.6F + layer * 0.03F);
      return layer + 1 >= depth;
    });
    return true;
  }

  /**
   * Each block broken with the rune axe adds a quarter rune, so four breaks give one charge;
   * breaks made by runeBreaker are excluded through carving.
   */
  private static void broke(BlockEvent.BreakEvent e) {
    if (!carving && e.getPlayer() instanceof class_3222 p && p.method_6047().method_31574(Aurum.RUNE_AXE.get())) {
      runes(p, 0.25F);
    }
  }

  private static void struck(LivingIncomingDamageEvent e) {
    // Counts only when both entities on the damage source are the same player, that player holds
    // the rune axe and the source has the given damage type; each such hit adds a full rune.
    if (e.getSource().method_5526() instanceof class_3222 p && (e.getSource().method_5529() == p
        && p.method_6047().method_31574(Aurum.RUNE_AXE.get())
        && e.getSource().method_49708(class_8111.field_42320))) {
      runes(p, 1F);
    }
  }

  /**
   * Adds to the rune count, clamped to 0..5, and updates the charge display only when the whole
   * number changes: 0.75 to 1.0 shows 1, while 0.25 to 0.5 changes nothing. Sparks appear only for
   * gains.
   */
  private static void runes(class_3222 p, float add) {
    var was = Persist.of(p).method_66563(RUNES, 0F);
    var now = class_3532.method_15363(was + add, 0F, 5);
    Persist.of(p).method_10548(RUNES, now);
    if ((int) now != (int) was) {
      Abilities.charge(p, "rune_breaker", (int) now);
      if (p.method_51469() instanceof class_3218 l && add > 0) {
        BeastFx.burst(l, BeastFx.SPARK, 0xFFC040, 0.8F, head(p), 6, 0.15, 0.05, 0.05);
      }
    }
  }

  /**
   * Raises a wall of 15 rune stones, 5 columns 3 high, 3 blocks ahead for 168 ticks; it pushes
   * foes off its plane and removes projectiles the caster does not own.
   */
  private static boolean runeWall(class_3218 l, class_3222 p, class_1799 s) {
    var dir = Casts.flat(p);
    var side = side(dir);
    var mid = p.method_73189().method_1019(dir.method_1021(3));
    var yaw = p.method_36454();
    var rune = OpusBlocks.RUNE_STONE.get().method_9564();
    var stones = new ArrayList<PowerBlock>();
    var spots = new ArrayList<class_243>();
    for (var i = -2; i <= 2; i++) {
      var col = Casts.floor(l, mid.method_1019(side.method_1021(i)));
      for (var h = 0; h < 3; h++) {
        var at = col.method_1031(0, h + 0.5, 0);
        spots.add(at);
        // Stones start 3.2 below their slot and rise over 5 ticks after a delay of 2|i| + h, so
        // the centre column rises first and the last stone starts at tick 6.
        var b = PowerBlock.spawn(l, rune, at.method_1023(0, 3.2, 0), 180);
        if (b == null) {
          continue;
        }
        b.pose(spin(-yaw, 0, 0), new Vector3f(1, 1, 0.6F), PowerBlock.Pivot.CENTRE, 0).bright();
        var delay = Math.abs(i) * 2 + h;
        Casts.run(l, t -> {
          if (t == delay + 1) {
            b.to(at, 5);
          }
          return t > delay;
        });
        stones.add(b);
      }
    }
    debris(l, Casts.floor(l, mid), Casts.ground(l, mid), 6, 0.2, 0.5);
    l.method_8396(null, class_2338.method_49638(mid), class_3417.field_28973, class_3419.field_15248, 1.6F, 0.5F);
    Area.shake(l, mid, 0.25F, 8, 8);
    // The box reaches 2.6 to each side and 0.6 in front and behind mid, stretched up 3.5 and
    // shifted down 0.5, so it runs from 0.5 below to 3 above mid's height.
    var box = new class_238(mid.method_1019(side.method_1021(2.6)).method_1020(dir.method_1021(0.6)),
        mid.method_1020(side.method_1021(2.6)).method_1019(dir.method_1021(0.6))).method_1012(0, 3.5, 0).method_989(0, -0.5, 0);
    Casts.run(l, t -> {
      // Active from tick 11, once the last stone (delay 6 plus 5 ticks of movement) is in place.
      if (t > 10) {
        for (var x : Casts.foes(p, box)) {
          // Foes in front of mid are pushed forward and those behind are pushed back, 0.5 along
          // dir; a foe exactly on the plane counts as in front.
          var sgn = Math.signum(x.method_73189().method_1020(mid).method_1026(dir));
          Casts.shove(x, dir.method_1021((sgn == 0 ? 1 : sgn) * 0.5), 0.1);
        }
        // Projectiles not owned by the caster are removed with a spark burst; the box is grown by
        // 0.3 for this check.
        for (var pr : l.method_8390(class_1676.class, box.method_1014(0.3), pr -> pr.method_24921() != p)) {
          BeastFx.burst(l, BeastFx.SPARK, 0xFFC040, 1, pr.method_73189(), 8, 0.2, 0.15, 0.1);
          pr.method_31472();
        }
        if (t % 4 == 0 && !spots.isEmpty()) {
          var g = spots.get(l.field_9229.method_43048(spots.size())).method_1019(dir.method_1021(-0.35));
          BeastFx.one(l, BeastFx.SPARK, 0xFFC040, 0.7F,
              g.method_1019(side.method_1021(l.field_9229.method_43059() * 0.3)), new class_243(0, 0.03, 0));
        }
      }
      // At tick 160 each stone sinks 0.4 and shrinks over 6 ticks with a random tilt of up to 10
      // degrees; at 168 all stones are removed.
      if (t == 160) {
        for (var k = 0; k < stones.size(); k++) {
          var b = stones.get(k);
          b.to(b.method_73189().method_1023(0, 0.4, 0), 6)
              .pose(spin(-yaw, l.field_9229.method_43057() * 20 - 10, l.field_9229.method_43057() * 20 - 10),
                  new Vector3f(0.7F, 0.7F, 0.45F), PowerBlock.Pivot.CENTRE, 6);
          l.method_65096(new class_2388(class_2398.field_11217, rune), b.method_23317(), b.method_23318(),
              b.method_23321(), 8, 0.3, 0.3, 0.3, 0.1);
        }
        l.method_8396(null, class_2338.method_49638(mid), class_3417.field_28973, class_3419.field_15248, 1.4F,
            0.8F);
      }
      if (t >= 168) {
        stones.forEach(class_1297::method_31472);
        return true;
      }
      return false;
    });
    return true;
  }
}
