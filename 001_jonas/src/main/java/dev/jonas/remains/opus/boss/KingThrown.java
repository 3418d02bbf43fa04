/*
 * Drives a weapon thrown by a Folk owner. launch writes the kind, holder id, look item and damage,
 * and spawns the weapon. On the server, each tick either flies it free under per-kind gravity or,
 * for HAMMER, VINE and WHIP, runs hammerTick, which flies it out and then hauls it back to
 * King.hand. Each server tick sweeps for a hit and routes it to hitEntity or hitBlock, which
 * choose per kind between shatter, land, burst, hooking and pullBack. The tracked BACK flag turns
 * outward flight into return and stops further hits. On the client, only movement and ember
 * particles run.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.living.Folk;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/**
 * A weapon the king throws. Hammer, vine and whip fly out on a chain and are pulled back to his
 * hand; the other kinds fly free and are spent when they hit.
 */
public class KingThrown extends class_1676 {

   /**
    * Values stored in KIND. The free-flight gravity and the shatter effects fall to a default arm
    * for any kind not tested by name.
    */
   public static final int HAMMER = 0;
   public static final int ROCK = 1;
   public static final int EMBER = 2;
   public static final int THORN = 3;
   public static final int VINE = 4;
   public static final int WHIP = 5;
   public static final int SHARD = 6;
   public static final int DAGGER = 7;
   public static final int COIN = 8;

   /**
    * Tracked entries registered for this class. Until launch overwrites them, method_5693 gives
    * KIND the value 1 (ROCK) and HOLDER the value -1.
    */
   private static final class_2940<Integer> KIND = class_2945.method_12791(KingThrown.class, class_2943.field_13327);
   private static final class_2940<Integer> HOLDER = class_2945.method_12791(KingThrown.class, class_2943.field_13327);
   private static final class_2940<class_1799> ITEM = class_2945.method_12791(KingThrown.class, class_2943.field_13322);
   private static final class_2940<Boolean> BACK = class_2945.method_12791(KingThrown.class, class_2943.field_13323);

   /**
    * Set by launch and kept only on the server. It is never synced, so the client branch of the
    * tick never reads it.
    */
   private float damage = 6.0F;
   /**
    * A value of -1 means not armed. hitBlock sets it to 20 when a COIN sticks, and the tick then
    * counts it down to the burst.
    */
   private int fuse = -1;
   /**
    * Ticks since spawn, counted on both sides. The server ends the weapon once this passes 240.
    */
   private int life;
   /** ticks a chained weapon flies out before it is pulled back */
   private int outFor = 16;
   /**
    * The living entity a HAMMER or VINE struck on the way out. It is dragged along on the return
    * until it is released or dies.
    */
   @Nullable
   private class_1309 hooked;

   public KingThrown(class_1299<? extends KingThrown> type, class_1937 level) {
      super(type, level);
   }

   /** Loose a thrown weapon on its arc. */
   public static KingThrown launch(class_3218 level, Folk king, int kind, class_1799 look, class_243 from, class_243 velocity, float damage) {
      // Sets the owner and every tracked value before method_8649 adds the entity to the level.
      // HOLDER keeps the king's numeric id, which holder() resolves back.
      KingThrown thrown = new KingThrown(King.THROWN.get(), level);
      thrown.method_7432(king);
      thrown.field_6011.method_12778(KIND, kind);
      thrown.field_6011.method_12778(HOLDER, king.method_5628());
      thrown.field_6011.method_12778(ITEM, look.method_46651(1));
      thrown.damage = damage;
      thrown.method_5814(from.field_1352, from.field_1351, from.field_1350);
      thrown.method_18799(velocity);
      level.method_8649(thrown);
      return thrown;
   }

   @Override
   protected void method_5693(class_2945.class_9222 builder) {
      // Defaults that hold until launch runs: ROCK, no holder, a fixed fallback item, and not
      // returning.
      builder.method_56912(KIND, 1);
      builder.method_56912(HOLDER, -1);
      builder.method_56912(ITEM, new class_1799(class_1802.field_29025));
      builder.method_56912(BACK, false);
   }

   public int kind() {
      return field_6011.method_12789(KIND);
   }

   /**
    * These three kinds take the chained path in the tick, ignore hits while returning, and bounce
    * rather than shatter when parried.
    */
   public boolean onChain() {
      return kind() == HAMMER || kind() == VINE || kind() == WHIP;
   }

   public class_1799 look() {
      return field_6011.method_12789(ITEM);
   }

   /** The entity whose id was stored when the weapon was launched. */
   @Nullable
   public class_1297 holder() {
      // Resolves the stored id through the level, so the result can be null, as the annotation
      // allows.
      return method_73183().method_8469(field_6011.method_12789(HOLDER));
   }

   public boolean returning() {
      return field_6011.method_12789(BACK);
   }

   /**
    * Compared against life in hammerTick, so it only matters before the weapon starts back. For
    * example, outFor(10) recalls it on tick 10 instead of tick 16.
    */
   public void outFor(int ticks) {
      this.outFor = ticks;
   }

   @Override
   public void method_5773() {
      super.method_5773();
      // Counts up on the client as well, where it paces the ember particles.
      life++;
      // Only the server decides hits, the chain and the end of the weapon.
      if (method_73183() instanceof class_3218 level) {
         class_1297 owner = method_24921();
         // The owner must be a live Folk and life at most 240. Otherwise control falls to end()
         // below, which discards the weapon.
         if (owner instanceof Folk king && king.method_5805() && life <= 240) {
            // An armed coin stays still: hit tests and movement are skipped until it bursts.
            if (fuse >= 0) {
               if (fuse % 4 == 0) {
                  level.method_65096(class_2398.field_29642, method_23317(), method_23318() + 0.2, method_23321(), 2, 0.1, 0.1, 0.1, 0.02);
                  // The pitch rises as the fuse burns down, from 1.6 at fuse 20 to 2.2 at fuse 0.
                  level.method_8396(null, method_24515(), class_3417.field_15204.comp_349(), class_3419.field_15251, 0.8F, 1.6F + (20 - fuse) * 0.03F);
               }

               // Decrementing before the test means a fuse of 20 bursts on its 21st armed tick.
               // The sound plays at fuse values 20, 16, 12, 8, 4 and 0.
               if (--fuse < 0) {
                  burst(level, king);
               }

               return;
            }

            if (onChain()) {
               hammerTick(level, king);
               // hammerTick discards the weapon when it reaches the hand, so nothing else may run
               // on it this tick.
               if (this.method_31481()) {
                  return;
               }
            } else {
               // Gravity per kind is -0.07 for ROCK, -0.012 for THORN, none for SHARD, -0.02 for
               // DAGGER and -0.045 otherwise, followed by 0.99 drag. A ROCK at rest vertically
               // thus falls (0 - 0.07) * 0.99 = -0.0693 after one tick.
               class_243 v = this.method_18798()
                  .method_1031(
                     0.0,
                     kind() == ROCK ? -0.07 : (kind() == THORN ? -0.012 : (kind() == SHARD ? 0.0 : (kind() == DAGGER ? -0.02 : -0.045))),
                     0.0
                  )
                  .method_1021(0.99);
               this.method_18799(v);
               // Every other tick the rock trails particles of the block from state().
               if (kind() == ROCK && life % 2 == 0) {
                  level.method_65096(new class_2388(class_2398.field_11206, state()), method_23317(), method_23318() + 0.3, method_23321(), 1, 0.2, 0.2, 0.2, 0.0);
               }
            }

            // Candidate entities pass through method_26958, so allies, the owner and other thrown
            // weapons are not hit.
            class_239 hit = class_1675.method_49997(this, this::method_26958);
            // A chained weapon coming back ignores everything it touches, while a free weapon
            // reacts to every hit.
            if (hit.method_17783() != class_239.class_240.field_1333 && (!onChain() || !returning())) {
               if (hit instanceof class_3966 er) {
                  hitEntity(level, king, er.method_17782());
               } else if (hit instanceof class_3965 br) {
                  hitBlock(level, king, br);
               }

               // Most handlers end in shatter, land or burst, which discard the weapon. Moving it
               // afterwards would act on a removed entity.
               if (this.method_31481()) {
                  return;
               }
            }

            // Position is advanced by the full velocity by hand, after the hit test has used this
            // same velocity.
            class_243 v = this.method_18798();
            this.method_5814(method_23317() + v.field_1352, method_23318() + v.field_1351, method_23321() + v.field_1350);
            // A HAMMER sounds every third tick of flight.
            if (kind() == HAMMER && life % 3 == 0) {
               level.method_8396(null, method_24515(), class_3417.field_24064, class_3419.field_15251, 0.8F, 0.7F);
            }

            return;
         }

         // Reached when the owner is gone, is dead, or life has passed 240.
         this.end(level);
      } else {
         // The client only mirrors the movement and adds ember particles, with the second kind of
         // particle on even ticks.
         if (kind() == EMBER) {
            this.method_73183().method_8406(class_2398.field_11240, method_23317(), method_23318() + 0.2, method_23321(), 0.0, 0.02, 0.0);
            if (life % 2 == 0) {
               this.method_73183().method_8406(class_2398.field_11237, method_23317(), method_23318() + 0.2, method_23321(), 0.0, 0.03, 0.0);
            }
         }

         class_243 v = this.method_18798();
         this.method_5814(method_23317() + v.field_1352, method_23318() + v.field_1351, method_23321() + v.field_1350);
      }
   }

   private void hammerTick(class_3218 level, Folk king) {
      // On the way out, the weapon is recalled once life reaches outFor or once it is more than 18
      // blocks from the hand (324 is 18 squared).
      class_243 hand = King.hand(king);
      if (!returning()) {
         if (life >= outFor || this.method_5707(hand) > 324.0) {
            this.pullBack(level);
         } else {
            this.method_18799(this.method_18798().method_1021(0.99));
         }
      } else {
         // Vector from the weapon to the hand. Within 1.4 blocks the weapon counts as caught.
         class_243 to = hand.method_1020(this.method_73189());
         double dist = to.method_1033();
         if (dist < 1.4) {
            // A hooked entity still alive is handed off before the weapon is removed.
            if (this.hooked != null && this.hooked.method_5805()) {
               this.release(king, this.hooked);
            }

            King.caught(king);
            this.method_31472();
            return;
         }

         // Aims straight at the hand, capped at 1.6 per tick. At distance 5 the step is scaled by
         // 1.6/5 to a length of 1.6, and at 1.5 it is exactly 1.5.
         this.method_18799(to.method_1021(Math.min(1.6, dist) / dist));
         if (this.hooked != null) {
            // The hook is dropped once the target dies or comes within 2.4 blocks of the king
            // (5.76 is 2.4 squared). Only a living target is released through release().
            if (!this.hooked.method_5805() || this.hooked.method_5858(king) < 5.76) {
               if (this.hooked.method_5805()) {
                  this.release(king, this.hooked);
               }

               this.hooked = null;
            } else {
               // Pulls the target halfway each tick toward a point 0.6 behind the weapon along its
               // flight, plus a 0.08 lift. The velocity change is flagged, and the fall distance
               // is zeroed so the dragging builds no fall damage.
               class_243 at = this.method_73189().method_1020(this.method_18798().method_1029().method_1021(0.6));
               this.hooked.method_18799(at.method_1020(this.hooked.method_73189()).method_1021(0.5).method_1031(0.0, 0.08, 0.0));
               this.hooked.field_6037 = true;
               this.hooked.field_6017 = 0.0;
            }
         }
      }
   }

   /** The end of the chain comes free of whatever it had. */
   private void release(Folk owner, class_1309 e) {
      // A HAMMER gives its catch to King.hauledIn. Any other chained kind stops the entity dead
      // and applies an effect for 40 ticks at amplifier 2.
      if (kind() == HAMMER) {
         King.hauledIn(owner, e);
      } else {
         e.method_18799(class_243.field_1353);
         e.field_6037 = true;
         e.method_37222(new class_1293(V11.effect(class_1294.field_5909), 40, 2), owner);
      }
   }

   private void pullBack(class_3218 level) {
      // Guarded so the flag flip and the recall sound happen only once, however many hits or
      // parries call it.
      if (!this.returning()) {
         this.field_6011.method_12778(BACK, true);
         level.method_8396(null, this.method_24515(), class_3417.field_24063, class_3419.field_15251, 1.4F, 0.6F);
      }
   }

   @Override
   protected boolean method_26958(class_1297 e) {
      // Admits only living, alive entities that are neither the owner nor another thrown weapon,
      // and that are not allied with the owner in either direction. Players for whom method_68878
      // or method_7325 is true are also skipped.
      class_1297 owner = this.method_24921();
      if (e instanceof class_1309 living && e.method_5805()) {
         if (e != owner && !(e instanceof KingThrown)) {
            if (owner != null && (owner.method_5722(e) || e.method_5722(owner))) {
               return false;
            } else if (e instanceof class_1657 pl && (pl.method_68878() || pl.method_7325())) {
               return false;
            } else {
               // For a Folk owner this means any player, an entity its isEnemy accepts, or its
               // current method_5968 target. With any other owner, every remaining entity
               // qualifies.
               return !(owner instanceof Folk folk) || e instanceof class_1657 || folk.isEnemy(living) || living == folk.method_5968();
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Whether the entity's raised shield blocks a blow coming from the given point: the point must
    * lie roughly in front of it. Blows from very close count as blocked.
    */
   static boolean shielded(class_1309 e, class_243 from) {
      if (!e.method_6039()) {
         return false;
      } else {
         // Both vectors are flattened to the horizontal plane. The test blocks when the source is
         // within 0.6 blocks (0.36 squared) or the entity looks straight up or down. Otherwise it
         // blocks when the cosine between facing and source exceeds -0.2, about 101 degrees either
         // side. A blow from directly behind gives -1 and lands.
         class_243 look = e.method_5828(1.0F).method_18805(1.0, 0.0, 1.0);
         class_243 at = from.method_1020(e.method_73189()).method_18805(1.0, 0.0, 1.0);
         return at.method_1027() < 0.36 || look.method_1027() < 0.0001 || look.method_1029().method_1026(at.method_1029()) > -0.2;
      }
   }

   private void hitEntity(class_3218 level, Folk king, class_1297 e) {
      // The cast holds because method_26958 admits only class_1309 entities.
      class_1309 living = (class_1309)e;
      // The blow is judged from three velocity steps back along the flight path, not from the
      // current position.
      if (shielded(living, this.method_73189().method_1020(this.method_18798().method_1021(3.0)))) {
         level.method_8396(null, living.method_24515(), class_3417.field_15150.comp_349(), class_3419.field_15248, 1.2F, 0.8F + this.field_5974.method_43057() * 0.2F);
         if (living instanceof class_1657 player) {
            // A player's active item takes 4 wear from a rock and 2 from anything else.
            player.method_6030().method_7970(kind() == ROCK ? 4 : 2, player, class_1304.field_6171);
         }

         if (this.onChain()) {
            this.pullBack(level);
            // A parried chained weapon is reversed at 30 percent speed and recalled instead of
            // breaking.
            this.method_18799(this.method_18798().method_1021(-0.3));
         } else {
            this.shatter(level);
         }
      } else if (kind() == THORN) {
         living.method_64420(this.method_48923().method_48800(this, king), this.damage);
         this.shatter(level);
      } else if (kind() == SHARD) {
         living.method_64420(this.method_48923().method_48815(this, king), this.damage);
         this.shatter(level);
      } else if (kind() == DAGGER) {
         // The effect is applied only when the damage call reports that the damage took.
         if (living.method_64420(this.method_48923().method_48800(this, king), this.damage)) {
            living.method_37222(new class_1293(V11.effect(class_1294.field_5899), 60, 0), king);
         }

         this.shatter(level);
      } else if (kind() == COIN) {
         // A coin that strikes a living entity goes off at once, with no fuse.
         this.burst(level, king);
      } else if (kind() == WHIP) {
         // The whip ignites the target only if the damage took. It never hooks anything and always
         // recalls afterward.
         if (living.method_64420(this.method_48923().method_48800(this, king), this.damage)) {
            living.method_5639(5.0F);
         }

         level.method_65096(class_2398.field_11240, living.method_23317(), living.method_23318() + 1.0, living.method_23321(), 20, 0.3, 0.5, 0.3, 0.05);
         level.method_8396(null, living.method_24515(), class_3417.field_15013, class_3419.field_15251, 1.2F, 1.2F);
         this.pullBack(level);
      } else {
         class_1282 source = this.method_48923().method_48800(this, king);
         if (kind() == EMBER) {
            // Embers use a different damage source and deal 1.1 times the damage, so a base of 6
            // becomes 6.6.
            if (living.method_64420(this.method_48923().method_48813(), this.damage * 1.1F)) {
               living.method_5639(4.0F);
            }

            this.shatter(level);
         } else if (kind() == ROCK) {
            // A rock deals no direct hit here. land spreads the damage over everyone nearby.
            this.land(level, king);
         } else {
            // Here only HAMMER, VINE and unlisted kinds remain. They hook the target only if the
            // damage took, then recall either way.
            if (living.method_64420(source, this.damage)) {
               this.hooked = living;
               level.method_8396(null, living.method_24515(), kind() == VINE ? class_3417.field_28578 : class_3417.field_14833, class_3419.field_15251, 0.9F, 1.3F);
               level.method_65096(class_2398.field_11205, living.method_23317(), living.method_23318() + 1.0, living.method_23321(), 12, 0.3, 0.4, 0.3, 0.2);
            }

            this.pullBack(level);
         }
      }
   }

   private void hitBlock(class_3218 level, Folk king, class_3965 blockHit) {
      if (kind() == COIN) {
         class_243 at = blockHit.method_17784();
         // A coin sticks at the exact hit point, raised 0.02 when it lands on a top face, and
         // freezes with a 20-tick fuse.
         this.method_5814(at.field_1352, at.field_1351 + (blockHit.method_17780() == class_2350.field_11036 ? 0.02 : 0.0), at.field_1350);
         this.method_18799(class_243.field_1353);
         this.fuse = 20;
         level.method_8396(null, this.method_24515(), class_3417.field_24063, class_3419.field_15251, 0.8F, 2.0F);
      } else {
         // smash runs for every non-coin kind before the kind test. Only a HAMMER that smashes
         // keeps flying, at 80 percent speed. Other kinds fall through to the branches below even
         // when the block was smashed.
         King boss = king.fight() != null ? king.fight().king : null;
         if (boss != null && boss.smash(level, blockHit.method_17777()) && kind() == HAMMER) {
            this.method_18799(this.method_18798().method_1021(0.8));
         } else {
            if (this.onChain()) {
               level.method_8396(null, blockHit.method_17777(), kind() == VINE ? class_3417.field_28578 : class_3417.field_14785, class_3419.field_15251, 0.8F, 1.4F);
               level.method_65096(
                  new class_2388(class_2398.field_11217, level.method_8320(blockHit.method_17777())),
                  blockHit.method_17784().field_1352,
                  blockHit.method_17784().field_1351,
                  blockHit.method_17784().field_1350,
                  12,
                  0.2,
                  0.2,
                  0.2,
                  0.1
               );
               // A chained weapon striking a block stops where it is and is recalled.
               this.method_18799(class_243.field_1353);
               this.pullBack(level);
            } else if (kind() == ROCK) {
               this.land(level, king);
            } else {
               this.shatter(level);
            }
         }
      }
   }

   /** The rock comes down: it hurts everything close by, most of all what it landed on. */
   private void land(class_3218 level, Folk king) {
      class_243 at = this.method_73189();

      // The box reaches 1.7 blocks sideways and 1.5 blocks vertically from the impact point. The
      // shield test treats the blow as coming from 3 blocks above.
      for (class_1309 entity : level.method_8390(class_1309.class, new class_238(at, at).method_1009(1.7, 1.5, 1.7), this::method_26958)) {
         if (shielded(entity, at.method_1031(0.0, 3.0, 0.0))) {
            level.method_8396(null, entity.method_24515(), class_3417.field_15150.comp_349(), class_3419.field_15248, 1.2F, 0.7F);
            if (entity instanceof class_1657 player) {
               player.method_6030().method_7970(4, player, class_1304.field_6171);
            }
         } else {
            // Full damage goes to an entity whose box, grown by 0.2, holds the impact point, and
            // 60 percent to the rest. A base of 6 gives 6 or 3.6.
            float dmg = entity.method_5829().method_1014(0.2).method_1006(at) ? this.damage : this.damage * 0.6F;
            entity.method_64420(this.method_48923().method_48800(this, king), dmg);
         }
      }

      if (king.fight() != null && king.fight().king != null) {
         king.fight().king.rockLanded(level, at);
      }

      // Only for the two listed look items, a second and wider sweep sets each unshielded entity
      // alight for 4.
      if (this.look().method_31574(class_1802.field_16539) || this.look().method_31574(class_1802.field_22016)) {
         level.method_65096(class_2398.field_11240, at.field_1352, at.field_1351 + 0.3, at.field_1350, 30, 0.8, 0.2, 0.8, 0.04);
         level.method_65096(class_2398.field_11239, at.field_1352, at.field_1351 + 0.3, at.field_1350, 6, 0.5, 0.1, 0.5, 0.0);

         for (class_1309 entity : level.method_8390(class_1309.class, new class_238(at, at).method_1009(2.0, 1.5, 2.0), this::method_26958)) {
            if (!shielded(entity, at.method_1031(0.0, 3.0, 0.0))) {
               entity.method_5639(4.0F);
            }
         }

         level.method_8396(null, class_2338.method_49638(at), class_3417.field_24065, class_3419.field_15251, 1.5F, 0.6F);
      }

      // Ends through shatter, so the rock also throws the block particles of the default arm.
      Area.shake(level, at, 0.35F, 10.0F, 6);
      level.method_8396(null, class_2338.method_49638(at), OpusSounds.ROCK_IMPACT.get(), class_3419.field_15251, 1.6F, 0.9F + this.field_5974.method_43057() * 0.2F);
      this.shatter(level);
   }

   private class_2680 state() {
      // Uses the default state of the block behind a block item, or of a fixed block for any other
      // stack.
      return this.look().method_7909() instanceof class_1747 item
         ? item.method_7711().method_9564()
         : class_2246.field_29031.method_9564();
   }

   /** The coin goes off: it hurts and knocks back everything close that isn't shielded. */
   private void burst(class_3218 level, Folk king) {
      class_243 at = this.method_73189();
      level.method_65096(class_2398.field_11236, at.field_1352, at.field_1351 + 0.3, at.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
      level.method_65096(
         new class_2392(class_2398.field_11218, new class_1799(class_1802.field_8397)), at.field_1352, at.field_1351 + 0.3, at.field_1350, 20, 0.3, 0.2, 0.3, 0.2
      );
      level.method_65096(class_2398.field_11237, at.field_1352, at.field_1351 + 0.4, at.field_1350, 8, 0.4, 0.3, 0.4, 0.02);
      level.method_8396(
         null, class_2338.method_49638(at), class_3417.field_15152.comp_349(), class_3419.field_15251, 0.9F, 1.6F
      );

      // Shielded entities get only a sound. Entities that take the damage are pushed 0.5
      // horizontally away from the centre and 0.3 up.
      for (class_1309 entity : level.method_8390(class_1309.class, new class_238(at, at).method_1009(1.9, 1.2, 1.9), this::method_26958)) {
         if (shielded(entity, at)) {
            level.method_8396(null, entity.method_24515(), class_3417.field_15150.comp_349(), class_3419.field_15248, 1.0F, 1.0F);
         } else if (entity.method_64420(this.method_48923().method_48819(this, king), this.damage)) {
            class_243 out = entity.method_73189().method_1020(at).method_18805(1.0, 0.0, 1.0);
            // Offsets with a squared length under 0.01 are too small to normalise safely and are
            // used as they are, which gives almost no sideways push.
            if (out.method_1027() > 0.01) {
               out = out.method_1029().method_1021(0.5);
            }

            entity.method_5762(out.field_1352, 0.3, out.field_1350);
            entity.field_6037 = true;
         }
      }

      this.method_31472();
   }

   private void shatter(class_3218 level) {
      // Each kind gets its own particles and sound. HAMMER, ROCK, COIN and unknown kinds use the
      // block of state(). The weapon is always discarded at the end.
      if (kind() == DAGGER) {
         level.method_65096(class_2398.field_11205, this.method_23317(), this.method_23318(), this.method_23321(), 8, 0.1, 0.1, 0.1, 0.1);
         level.method_8396(null, this.method_24515(), class_3417.field_14785, class_3419.field_15251, 0.5F, 2.0F);
      } else if (kind() == SHARD) {
         level.method_65096(
            new class_2388(class_2398.field_11217, class_2246.field_27159.method_9564()),
            this.method_23317(),
            this.method_23318(),
            this.method_23321(),
            12,
            0.15,
            0.15,
            0.15,
            0.08
         );
         level.method_65096(class_2398.field_23190, this.method_23317(), this.method_23318(), this.method_23321(), 10, 0.2, 0.2, 0.2, 0.05);
         level.method_8396(null, this.method_24515(), class_3417.field_26942, class_3419.field_15251, 1.0F, 1.3F);
      } else if (kind() == WHIP) {
         level.method_65096(class_2398.field_11240, this.method_23317(), this.method_23318(), this.method_23321(), 10, 0.2, 0.2, 0.2, 0.05);
      } else if (kind() == THORN || kind() == VINE) {
         level.method_65096(
            new class_2388(class_2398.field_11217, class_2246.field_28673.method_9564()),
            this.method_23317(),
            this.method_23318(),
            this.method_23321(),
            12,
            0.15,
            0.15,
            0.15,
            0.08
         );
         level.method_8396(null, this.method_24515(), class_3417.field_28565, class_3419.field_15251, 1.0F, 1.2F);
      } else if (kind() == EMBER) {
         level.method_65096(class_2398.field_11239, this.method_23317(), this.method_23318(), this.method_23321(), 8, 0.2, 0.1, 0.2, 0.0);
         level.method_65096(class_2398.field_11240, this.method_23317(), this.method_23318(), this.method_23321(), 14, 0.3, 0.2, 0.3, 0.05);
         level.method_8396(null, this.method_24515(), class_3417.field_19198, class_3419.field_15251, 0.8F, 1.4F);
      } else {
         level.method_65096(
            new class_2388(class_2398.field_11217, this.state()),
            this.method_23317(),
            this.method_23318() + 0.3,
            this.method_23321(),
            40,
            0.4,
            0.3,
            0.4,
            0.15
         );
         level.method_8396(null, this.method_24515(), class_3417.field_28973, class_3419.field_15251, 1.4F, 0.7F);
      }

      this.method_31472();
   }

   @Override
   public boolean method_5863() {
      // Returns true unconditionally.
      return true;
   }

   @Override
   public float method_5871() {
      // Returns a fixed 0.35.
      return 0.35F;
   }

   @Override
   public boolean method_5809() {
      return false;
   }

   @Override
   public boolean method_31746() {
      return false;
   }

   @Override
   public boolean method_64397(class_3218 world, class_1282 source, float amount) {
      // Only damage on the server, to a weapon not yet removed, from someone other than its owner,
      // has any effect.
      if (this.method_73183() instanceof class_3218 level && !this.method_31481() && source.method_5529() != this.method_24921()) {
         if (this.onChain()) {
            // A returning chained weapon cannot be struck. An outbound one is knocked to a stop
            // and recalled.
            if (this.returning()) {
               return false;
            }

            level.method_8396(null, this.method_24515(), class_3417.field_14833, class_3419.field_15251, 1.0F, 1.8F);
            level.method_65096(class_2398.field_11205, this.method_23317(), this.method_23318(), this.method_23321(), 10, 0.2, 0.2, 0.2, 0.2);
            this.method_18799(class_243.field_1353);
            this.pullBack(level);
         } else {
            this.shatter(level);
         }

         // Returning true reports the blow as taken, even though the weapon takes no damage of its
         // own.
         return true;
      } else {
         return false;
      }
   }

   void end(class_3218 level) {
      // A HAMMER still reports King.caught to its owner, as it does on a normal return to the
      // hand. Every other kind is just discarded.
      if (this.kind() == HAMMER && this.method_24921() instanceof Folk king) {
         King.caught(king);
      }

      this.method_31472();
   }
}
