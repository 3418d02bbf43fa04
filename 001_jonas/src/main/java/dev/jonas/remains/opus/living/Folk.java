/*
 * Defines a humanoid mob whose race, look, job, combat style, faction, name and starting gear come
 * from a role looked up through Roles, with its state split between plain fields and synched keys
 * on field_6011 that clients read. Setting a role clears dressed. The next server tick, or
 * method_5943 at spawn, then runs dress, which fills in stats, gear and pockets, rebuilds goals
 * and packs STYLE for clients. Anything that changes behaviour calls refreshGoals, so setupGoals
 * tears down and rebuilds the goal lists on the following server tick rather than in the middle of
 * a call. The tick method smooths client animation values, while the server side handles sleep,
 * leashing, delayed blows, speech and a staggered slow tick every 20 ticks. On death the killing
 * source is recorded first, and the body then becomes a falling corpse that carries its gear, or
 * drops that gear where no corpse may lie.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.v11.PickaxeItem;
import dev.jonas.remains.Bleeding;
import dev.jonas.remains.BloodColour;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.DeathBlow;
import dev.jonas.remains.FallingBody;
import dev.jonas.remains.FarmWatch;
import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.SupporterNames;
import dev.jonas.remains.Wounds;
import dev.jonas.remains.opus.MobConfig;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.arms.Bow;
import dev.jonas.remains.opus.boss.Boss;
import dev.jonas.remains.opus.boss.BossFight;
import dev.jonas.remains.opus.boss.Feedback;
import dev.jonas.remains.opus.boss.King;
import dev.jonas.remains.opus.boss.Move;
import dev.jonas.remains.opus.chronicle.Journey;
import dev.jonas.remains.opus.client.Talking;
import dev.jonas.remains.opus.compat.Compat;
import dev.jonas.remains.opus.social.Conversation;
import dev.jonas.remains.opus.social.Lines;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Talker;
import dev.jonas.remains.opus.social.Titles;
import dev.jonas.remains.opus.social.Trades;
import dev.jonas.remains.opus.vfx.Vfx;
import dev.jonas.remains.outfit.Outfit;
import dev.jonas.remains.telemetry.Telemetry;
import dev.jonas.skarrn.beasts.SlowMo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1338;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1370;
import net.minecraft.class_1374;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1405;
import net.minecraft.class_1408;
import net.minecraft.class_1409;
import net.minecraft.class_1439;
import net.minecraft.class_1548;
import net.minecraft.class_1569;
import net.minecraft.class_1603;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1669;
import net.minecraft.class_1675;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1811;
import net.minecraft.class_1835;
import net.minecraft.class_1916;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2482;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2510;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3988;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4135;
import net.minecraft.class_4255;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_7;
import net.minecraft.class_7923;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.class_9362;

/**
 * Each synched key below is declared against Folk.class and gets its default in method_5693. The
 * public float pairs further down are written only by the client branch of method_5773, and each
 * pair holds a current value and the previous tick's value.
 */
public class Folk extends class_1314 implements Talker, class_1603 {

  /**
   * RACE holds a Race ordinal, read back through Race.byId. setPerson and loadFrom write it, and a
   * change seen in method_5674 triggers method_18382, because the box from method_55694 depends on
   * race.
   */
  private static final class_2940<Integer> RACE =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  private static final class_2940<Integer> VARIANT =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  private static final class_2940<Boolean> SITTING =
      class_2945.method_12791(Folk.class, class_2943.field_13323);
  /**
   * CASTING stores 0 for no spell and otherwise the spell's ordinal plus one, so ordinal 0 stays
   * distinct from no spell. casting() maps any value outside 1..Spell.values().length back to
   * null.
   */
  private static final class_2940<Integer> CASTING =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  /**
   * GROUND mirrors the server-only groundSleep flag so that clients can tell a ground sleeper
   * apart. sleepAt, wake and method_18400 always write the two together.
   */
  private static final class_2940<Boolean> GROUND =
      class_2945.method_12791(Folk.class, class_2943.field_13323);
  private static final class_2940<Boolean> DOZING =
      class_2945.method_12791(Folk.class, class_2943.field_13323);
  /**
   * BOSS_POSE packs four values into one int: the pose ordinal in bits 0 to 5, the released flag
   * in bit 6, the pose ticks clamped to 0..511 in bits 7 to 15, and the low byte of method_75260
   * in bits 16 to 23. method_5674 uses that last byte to back-date bossPoseAt on the client.
   */
  private static final class_2940<Integer> BOSS_POSE =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  /**
   * STYLE packs job in bits 0 to 3, combat in 4 to 7, boss ordinal plus one in 8 to 11 (0 meaning
   * none), look in 12 to 19 and faction in 20 to 23. style() writes it and the style getters and
   * look() unpack it, so a change to any field width must be made on both sides.
   */
  private static final class_2940<Integer> STYLE =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  /**
   * ACTIVITY is a free integer set through setActivity. Only the value 0 counts as idle when the
   * client computes calm.
   */
  private static final class_2940<Integer> ACTIVITY =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  /**
   * MASTER mirrors hiredBy for clients: hire sets it, release empties it, and loadFrom rebuilds it
   * from the saved HiredBy.
   */
  private static final class_2940<Optional<UUID>> MASTER =
      class_2945.method_12791(Folk.class, Nbt.OPTIONAL_UUID);

  /**
   * A null role means no role data. setRole clears dressed, so the next server tick, or
   * method_5943 at spawn, runs dress for the new role.
   */
  private @Nullable class_2960 role;
  private boolean dressed;

  private Faction faction = Faction.FREE;
  private Role.Combat combat = Role.Combat.MELEE;
  private Role.Job job = Role.Job.NONE;
  /**
   * Extra carried stacks. pocket, lend and dress add to the list only while it holds fewer than
   * four. The stacks are saved under Pockets and on death go into corpse slots 6 to 9 or are
   * dropped.
   */
  private final List<class_1799> pockets = new ArrayList<>();

  /**
   * method_6078 fills both fields before super runs, while the damage source is still at hand, and
   * fall reads them later. blow stays null when the guard in method_6078 fails; fall then builds
   * one from method_48923().method_48830().
   */
  private CauseOfDeath cause = CauseOfDeath.UNKNOWN;
  private @Nullable DeathBlow blow;

  // client-side animation and combat state
  public float sit, sitO, cast, castO, duck, duckO;
  /**
   * lastCast keeps the most recent spell after CASTING clears, so the release ticks still know
   * which spell was cast.
   */
  public @Nullable Spell lastCast;
  /**
   * castTicks counts client ticks since the current cast began and drives the charge glow. release
   * counts down from 9 after a cast ends. blows counts fresh swings seen in method_23667.
   */
  public int castTicks, release, blows;
  public float calm, calmO;
  public float fightPose, fightPoseO;
  /**
   * NaN means the last damage had neither a position nor an attacker to take a direction from;
   * otherwise this is an angle in degrees set by method_48922.
   */
  public float hurtFrom = Float.NaN;
  /**
   * Holds a deferred blow. method_6121 sets swingAt and swingLands, and the server tick calls
   * landSwing once field_6012 reaches swingLands. Only one blow can be pending, so a new swing
   * replaces the older target.
   */
  private @Nullable class_1309 swingAt;
  private int swingLands;

  /**
   * Starts as an empty immutable list, which dress and loadFrom replace. A non-empty list makes
   * setupGoals add GeneralGoal or Signature.
   */
  private List<Spell> spells = List.of();
  private String given = "";
  /**
   * unique comes from the role. uniqueChecked records whether slowTick has already claimed the
   * unique role with Uniques. summoned switches that claim from Uniques.claim to Uniques.take.
   */
  private boolean unique, uniqueChecked, summoned;
  private @Nullable UUID leader;
  private boolean roamer;
  public byte farFromPlayers;
  private @Nullable class_2338 destination;
  /**
   * Resetting uniqueChecked makes the next slow tick run the unique check again, this time through
   * Uniques.take.
   */
  public void summoned() { summoned = true; uniqueChecked = false; }
  private String party = "";
  private @Nullable class_3213 bar;
  private @Nullable class_2338 home;
  /**
   * Default home radius; release also uses 16 when it gives a homeless folk a home at its feet.
   */
  private int homeRange = 16;

  /**
   * How far past its home range a leashed folk may chase a target. With the default range of 16
   * the leash is 56 blocks, which is compared squared, as 3136, against the distance from home.
   */
  private static final int CHASE = 40;
  /**
   * pathX starts as NaN so the first walkTo never counts as the same target: any distance
   * involving NaN fails the less-than test.
   */
  private int nextPathAt;
  private double pathX = Double.NaN, pathY, pathZ;

  // rate-limited steering: a target close to the current one only updates the speed;
  // a new path is computed at most every 8 to 15 ticks
  public void walkTo(double x, double y, double z, double speed) {
    // method_6357 holding means the navigation has finished (debugState prints it as done). A path
    // still running toward a point within 1.5 blocks of the last target therefore only gets a new
    // speed. Every other call waits for nextPathAt and then plans a new path.
    class_1408 nav = method_5942();
    double dx = x - pathX, dy = y - pathY, dz = z - pathZ;
    boolean same = dx * dx + dy * dy + dz * dz < 1.5 * 1.5;
    if (!nav.method_6357() && same) nav.method_6344(speed);
    else if (field_6012 < nextPathAt) return;
    else {
      // The low three bits of the id spread the delay over 8 to 15 ticks, so folk do not all
      // replan on the same tick. An id of 13 gives 13 & 7 = 5, which is a 13 tick wait.
      nextPathAt = field_6012 + 8 + (method_5628() & 7);
      pathX = x; pathY = y; pathZ = z;
      nav.method_6337(x, y, z, speed);
    }
  }
  /**
   * Passes the entity's current position to the coordinate overload, so the same rate limit and
   * 1.5 block tolerance apply to a moving target.
   */
  public void walkTo(class_1297 e, double speed) {
    walkTo(e.method_23317(), e.method_23318(), e.method_23321(), speed);
  }

  public Folk(class_1299<? extends class_1314> type, class_1937 level) {
    super(type, level);
    // Every equipment slot gets 0f through method_5946, the same value giveBack sets on a slot
    // after taking lent gear away.
    if (method_5942() instanceof class_1409 g) g.method_70687(true);
    for (class_1304 slot : class_1304.values()) method_5946(slot, 0f);
  }

  /**
   * Base values for a new Folk. dress later overwrites field_23716, field_23719 and field_23721
   * from the role, while field_23717 stays at 24.
   */
  public static class_5132.class_5133 attributes() {
    return class_1314.method_26828()
        .method_26868(class_5134.field_23716, 20.0d)
        .method_26868(class_5134.field_23719, 0.3d)
        .method_26868(class_5134.field_23721, 1.0d)
        .method_26868(class_5134.field_23717, 24.0d);
  }

  /**
   * Only the role path is compared, so the two double roles count as illusions in any namespace.
   * Illusions refuse ordinary damage, do not strike, and die without leaving a body.
   */
  public boolean illusion() {
    return role != null
        && (role.method_12832().equals("voss_double") || role.method_12832().equals("seer_double"));
  }

  /**
   * DISSOLVE holds 0 while the folk is whole, and otherwise the field_6012 tick at which
   * dissolving began. The fade takes DISSOLVE_T ticks to complete.
   */
  private static final class_2940<Integer> DISSOLVE =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  public static final int DISSOLVE_T = 18;

  // an ancestor's spirit: it fades after a minute, or as soon as no King is near
  public boolean ghost() { return role != null && role.method_12832().equals("dwarf_ancestor"); }

  // overridden by the risen dead
  public boolean risen() { return false; }

  // the corpse stage this body falls as; subclasses override
  protected CorpseStage deadStage() { return CorpseStage.FRESH; }
  private static final class_2940<Integer> FIGHT_PHASE =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  // sparring partner and pastime state
  public @Nullable Folk sparWith;
  public int forcePastime, sparBeat;

  /**
   * Status byte sent through method_5711. The receiving side clears its cast state and marks the
   * cast as fizzled instead of playing the release.
   */
  public static final byte FIZZLED = 71;
  private boolean fizzled;
  /**
   * Length of the arm-lowering release after a cast. The client tick sets release to the literal
   * 9, which matches this value.
   */
  public static final int RELEASE = 9;

  public int fightPhase() { return field_6011.method_12789(FIGHT_PHASE); }
  /**
   * Writes only on a change, so repeated calls with the same phase leave the key alone.
   */
  public void setFightPhase(int phase) {
    if (field_6011.method_12789(FIGHT_PHASE) != phase) field_6011.method_12778(FIGHT_PHASE, phase);
  }

  public void dissolve() {
    // Stamps the start tick only once, so later calls never restart the fade. Math.max keeps the
    // stamp at 1 or more, because 0 means not dissolving; a call on tick 0 therefore still starts
    // the fade.
    if (field_6011.method_12789(DISSOLVE) == 0) field_6011.method_12778(DISSOLVE, Math.max(1, field_6012));
  }
  /**
   * Returns fade progress from 0 to 1. If dissolving started at tick 100, the value at tick 109
   * with partial 0 is 9/18 = 0.5, and from tick 118 on it stays at 1.
   */
  public float dissolving(float partial) {
    int at = field_6011.method_12789(DISSOLVE);
    return at == 0 ? 0 : Math.min(1, (field_6012 - at + partial) / (float) DISSOLVE_T);
  }

  @Override
  protected void method_5693(class_2945.class_9222 builder) {
    // Every key declared in this class gets its starting value here, including DISSOLVE,
    // FIGHT_PHASE and BLINKS, which are declared further down. A new key needs a line here too.
    super.method_5693(builder);
    builder.method_56912(DISSOLVE, 0);
    builder.method_56912(FIGHT_PHASE, 0);
    builder.method_56912(RACE, 0);
    builder.method_56912(VARIANT, 0);
    builder.method_56912(SITTING, false);
    builder.method_56912(CASTING, 0);
    builder.method_56912(GROUND, false);
    builder.method_56912(DOZING, false);
    builder.method_56912(BOSS_POSE, 0);
    builder.method_56912(STYLE, 0);
    builder.method_56912(ACTIVITY, 0);
    builder.method_56912(BLINKS, 0);
    builder.method_56912(MASTER, Optional.empty());
  }

  /**
   * Unwraps the synched MASTER value, so clients can read the employer's id as well; returns null
   * when the folk is not hired.
   */
  public @Nullable UUID master() { return field_6011.method_12789(MASTER).orElse(null); }

  public Person person() {
    return new Person(race(), field_6011.method_12789(VARIANT));
  }

  public Race race() {
    // Falls back to HUMAN while field_6011 is still null, so race-dependent code that runs before
    // the synched data exists still gets a value.
    return field_6011 == null ? Race.HUMAN : Race.byId(field_6011.method_12789(RACE));
  }

  public Faction faction() { return faction; }

  public Role.Job job() { return job; }

  public Role.Combat combatKind() { return combat; }

  public int activity() { return field_6011.method_12789(ACTIVITY); }

  public void setActivity(int value) { field_6011.method_12778(ACTIVITY, value); }

  public @Nullable class_2338 home() { return home; }

  public int homeRange() { return homeRange; }

  // who keeps vigil by night: half the guards and watchmen, chosen by uuid
  public boolean nightWatch() {
    // Unique folk never keep watch. The lowest bit of the uuid hash picks about half of the rest,
    // and the same folk is always picked because the choice depends only on the uuid.
    return !unique
        && (job == Role.Job.GUARD || job == Role.Job.WATCH)
        && (method_5667().hashCode() & 1) == 0;
  }

  @Override
  public void method_5711(byte id) {
    // On FIZZLED the cast ends at once with no release: castTicks and release go to 0 and lastCast
    // is cleared. The fizzled flag tells the client tick to skip the release when CASTING goes
    // back to 0.
    if (id == FIZZLED) {
      castTicks = 0; release = 0; lastCast = null; fizzled = true; return;
    }
    super.method_5711(id);
  }

  public List<Spell> spells() { return spells; }

  public void setCasting(@Nullable Spell spell) {
    // Stores the spell's ordinal plus one, so a null spell is sent as 0.
    field_6011.method_12778(CASTING, spell == null ? 0 : spell.ordinal() + 1);
  }

  public @Nullable Spell casting() {
    int i = field_6011.method_12789(CASTING);
    return i > 0 && i <= Spell.values().length ? Spell.values()[i - 1] : null;
  }

  public boolean unique() { return unique; }

  public String given() { return given; }

  public void setLeader(@Nullable UUID leader) { this.leader = leader; }

  public @Nullable UUID leader() { return leader; }

  /**
   * Marks the folk as a roamer of the named party. setupGoals reads roamer when choosing
   * Roaming.Travel, so goals change only when they are next rebuilt.
   */
  public void setRoamer(String party,
      @Nullable class_2338 destination) {
    roamer = true;
    this.party = party;
    this.destination = destination;
  }

  public boolean roamer() { return roamer; }

  public String party() { return party; }

  public @Nullable class_2338 destination() { return destination; }

  public void setDestination(@Nullable class_2338 destination) { this.destination = destination;
  }

  // a roamer that stays: it leaves its party and takes a home
  public void settleHome(class_2338 where, int range) {
    // Leaving the party clears leader and destination as well as roamer. After the rebuild,
    // setupGoals therefore adds neither Roaming.Follow nor Roaming.Travel, and it adds the home
    // stroll instead.
    roamer = false; party = ""; leader = null; destination = null;
    setHome(where, range);
    refreshGoals();
  }

  // takes a new home without leaving its party
  public void settleAt(class_2338 where, int range) {
    // Only destination is cleared; roamer, party and leader stay. A folk with a leader still gets
    // Roaming.Follow after the rebuild.
    destination =
        null;
    setHome(where, range);
    refreshGoals();
  }

  // colour of the ward shown when a blow lands while resistance is active
  private int ward;
  /**
   * ward holds a colour, with 0 meaning none. method_64397 shows it when a hit lands while effect
   * field_5907 is active, and resets it to 0 once that effect is gone.
   */
  public void setWard(int colour) { ward = colour; }

  // a synched counter tells the clients when a blink has arrived
  private static final class_2940<Integer> BLINKS =
      class_2945.method_12791(Folk.class, class_2943.field_13327);
  /**
   * Starts 100 ticks in the past, so unfolding already returns 1 for a folk that has never
   * blinked.
   */
  private int blinkedAt = -100;

  public void arrived() {
    // Only the increment matters: method_5674 on the client sees the changed value and stamps
    // blinkedAt, which starts the unfolding curve.
    field_6011.method_12778(BLINKS, field_6011.method_12789(BLINKS) + 1);
    if (race() == Race.VOIDBORN)
      method_5783(OpusSounds.VOIDBORN_BLINK.get(), 0.8f,
          0.9f + field_5974.method_43057() * 0.2f);
  }

  /**
   * Counts 6 ticks from the last blink. Three ticks after, t = 0.5 gives 0.25 × 2 = 0.5. Right at
   * the blink the curve is 0, which is floored to 0.02.
   */
  public float unfolding(float partial) {
    float t = (field_6012 - blinkedAt + partial) / 6f;
    if (t >= 1) return 1;
    return Math.max(0.02f, t * t * (3 - 2 * t)); // smoothstep: in from nothing, out to full
  }

  public boolean sleepsOnGround() { return field_6011.method_12789(GROUND); }
  /**
   * Server-side flag for a ground sleeper. While it is set and the folk is alive, method_18400
   * ignores requests to end the sleep.
   */
  private boolean groundSleep;

  // sleep in a bed, or lie down on the ground at the given spot
  public void sleepAt(class_2338 pos, boolean bed) {
    // the Ashen never sleep
    if (race() == Race.ASHEN) return;
    // Dismounts first when method_5765 holds. The flag and the synched GROUND are both written
    // before method_18403. A ground sleeper is then placed at the block centre, 0.02 above the
    // block's base.
    if (method_5765()) method_5848();
    groundSleep = !bed;
    field_6011.method_12778(GROUND, !bed);
    method_18403(pos);
    if (!bed) {
      method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.02, pos.method_10260() + 0.5);
    }
  }

  public boolean isDozing() { return field_6011.method_12789(DOZING); }

  // an upright doze: seated, held in place and facing out of the spot
  public void doze(class_2338 spot, class_2350 facing) {
    // The Ashen never doze either. Navigation stops, and the folk is moved 0.2 from the spot
    // centre against the given facing and turned to that facing.
    if (race() == Race.ASHEN) return;
    if (method_5765()) method_5848();
    method_5942().method_6340();
    method_5808(spot.method_10263() + 0.5 - facing.method_10148() * 0.2, spot.method_10264(),
        spot.method_10260() + 0.5 - facing.method_10165() * 0.2, facing.method_10144(), 0);
    // The same yaw goes into all four rotation fields, so none of them keeps an older heading.
    float yaw = facing.method_10144();
    field_6220 = yaw;
    field_6283 = yaw;
    field_6259 = yaw;
    field_6241 = yaw;
    setSitting(true);
    field_6011.method_12778(DOZING, true);
  }

  public void wake() {
    // Clears a doze and the ground flag, then, when method_6113 holds, ends the sleep itself
    // through super.method_18400. The flags are cleared first, so a woken folk is never left
    // marked as a ground sleeper.
    if (isDozing()) { field_6011.method_12778(DOZING, false); setSitting(false); }
    groundSleep = false;
    field_6011.method_12778(GROUND, false);
    if (method_6113()) super.method_18400();
  }

  @Override
  public void method_18400() {
    // While groundSleep is set and the folk is alive, outside calls cannot end the sleep. Only
    // wake, which clears groundSleep, or death lets a call through, and any call that passes also
    // clears both ground flags.
    if (groundSleep && method_5805()) return;
    groundSleep = false;
    field_6011.method_12778(GROUND, false);
    super.method_18400();
  }

  public boolean isSitting() { return field_6011.method_12789(SITTING); }

  /**
   * Starts far in the past, so the first trap warning is not held back by the 600 tick spacing in
   * slowTick.
   */
  private int warnedAt = -10000;

  // a dwarf in company warns a nearby player of traps around it
  private void warnOfTraps() {
    // Warns only a player within 8 blocks for whom method_7325 is false. The scan covers an 11 by
    // 5 by 11 box (605 positions), stops at the first spike trap or flame grate, and picks line
    // variant 0 or 1 at random.
    class_1657 near = method_73183().method_18460(this, 8);
    if (near == null || near.method_7325()) return;
    class_2338 at = method_24515();
    for (class_2338 q : class_2338.method_10097(at.method_10069(-5, -2, -5), at.method_10069(5, 2, 5))) {
      class_2680 state = method_73183().method_8320(q);
      boolean spikes = state.method_27852(OpusBlocks.SPIKE_TRAP.get()),
          fire = state.method_27852(OpusBlocks.FLAME_GRATE.get());
      if (!spikes && !fire) continue;
      // warnedAt is stamped before the folk speaks, so slowTick waits at least 600 ticks before
      // the next scan.
      warnedAt = field_6012; method_5988().method_35111(near);
      Speech.speak(this, class_2561.method_43471(
          "speech.opus.trap." + (spikes ? "spikes" : "fire") + "."
          + field_5974.method_43048(2)), Speech.Gesture.POINT, true);
      return;
    }
  }

  // a lower stair or slab serves as a seat
  public static boolean seat(class_2680 s) {
    // A stair counts only with field_11572 equal to field_12617, and a slab only with field_11501
    // equal to field_12681. No other block is ever a seat.
    if (s.method_26204() instanceof class_2510)
      return s.method_11654(class_2510.field_11572) == class_2760.field_12617;
    return s.method_26204() instanceof class_2482
        && s.method_11654(class_2482.field_11501) == class_2771.field_12681;
  }

  /**
   * On a seat the folk stops, moves to the block centre half a block up, and faces opposite the
   * stair's facing; a slab keeps the current yaw. On any other block it only sets SITTING, without
   * moving.
   */
  public void sitOn(class_2338 at) {
    class_2680 s = method_73183().method_8320(at);
    if (seat(s)) {
      float yaw = method_36454();
      if (s.method_26204() instanceof class_2510)
        yaw = s.method_11654(class_2510.field_11571).method_10153().method_10144();
      method_5942().method_6340();
      method_5808(at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5, yaw, 0);
      field_6220 = yaw;
      field_6283 = yaw;
      field_6259 = yaw;
      field_6241 = yaw;
    }
    setSitting(true);
  }

  // a folk whose home is a stair seat stays on it, or walks back to it
  private void holdSeat() {
    // Only stair homes are held. The folk counts as seated within 0.6 blocks horizontally (0.36
    // squared) and 0.6 blocks vertically of the seat centre. When it is off the seat, not sitting
    // and its navigation has finished, it retries every 30 ticks: it sits straight down if within
    // about 1.58 blocks (2.5 squared), and walks back otherwise.
    class_2680 s = method_73183().method_8320(home);
    if (!(s.method_26204() instanceof class_2510) || !seat(s)) return;
    double dx = method_23317() - (home.method_10263() + 0.5);
    double dz = method_23321() - (home.method_10260() + 0.5);
    boolean on = dx * dx + dz * dz < 0.36 && Math.abs(method_23318() - (home.method_10264() + 0.5)) < 0.6;
    if (on) {
      if (!isSitting()) sitOn(home);
      field_6283 = s.method_11654(class_2510.field_11571).method_10153().method_10144();
      // While on the seat, horizontal motion is zeroed each tick and vertical motion is kept.
      if (method_18798().method_37268() > 0.0001) method_18800(0, method_18798().field_1351, 0);
    } else if (!isSitting() && method_5942().method_6357() && (field_6012 + method_5628()) % 30 == 0) {
      if (dx * dx + dz * dz < 2.5) sitOn(home);
      else walkTo(home.method_10263() + 0.5, home.method_10264() + 0.5, home.method_10260() + 0.5, 0.5);
    }
  }

  public void setSitting(boolean sitting) {
    // Refuses to sit while method_5765 holds, which is the state sleepAt and doze end with
    // method_5848 before they sit. Standing up is always allowed.
    if (sitting && method_5765()) return;
    field_6011.method_12778(SITTING, sitting);
  }

  /**
   * Merges into the first matching stack (method_31577) whose count plus the new count fits within
   * method_7914. Otherwise the stack takes a new pocket if fewer than four are used; when all four
   * are full the stack is not kept. With 60 in a pocket of max 64, adding 10 opens a new pocket.
   */
  public void pocket(class_1799 st) {
    for (class_1799 have : pockets) {
      if (class_1799.method_31577(have, st) && have.method_7947() + st.method_7947() <= have.method_7914()) {
        have.method_7933(st.method_7947());
        return;
      }
    }
    if (pockets.size() < 4) pockets.add(st);
  }

  public void setPerson(Person p) {
    // Only the race ordinal and the variant are stored; person() rebuilds the Person from them.
    field_6011.method_12778(RACE, p.race().ordinal());
    field_6011.method_12778(VARIANT, p.variant());
  }

  public void setHome(class_2338 home, int range) {
    // Also applies the home as a restriction through method_18408, the same call the server tick
    // uses to restore it after a chase.
    this.home = home.method_10062();
    homeRange = range;
    method_18408(this.home, range);
  }

  /**
   * Does not dress immediately; the new role takes effect on the next server tick.
   */
  public void setRole(class_2960 role) {
    this.role = role;
    dressed = false;
  }

  private @Nullable BossFight fight;
  public int bossPoseAt;
  public @Nullable BossFight fight() { return fight; }
  public void setBossPose(Move.Pose pose, int ticks) {
    setBossPose(pose, false, ticks);
  }
  public void setBossPose(Move.Pose pose, boolean released, int ticks) {
    // Example: pose ordinal 3, released, 20 ticks, and a method_75260 whose low byte is 232 pack
    // as 3 | 64 | 20 << 7 | 232 << 16 = 15206979. Tick counts above 511 are clamped to 511.
    field_6011.method_12778(BOSS_POSE,
        pose.ordinal() & 63 | (released ? 64 : 0) | Math.min(511, Math.max(0, ticks)) << 7
        | (int) (method_73183().method_75260() & 255) << 16);
  }
  public boolean bossReleased() {
    return (field_6011.method_12789(BOSS_POSE) & 64) != 0;
  }

  public Role.Job styleJob() {
    Role.Job[] all = Role.Job.values();
    // floorMod keeps the index inside the enum, so any 4-bit value maps to some job without
    // throwing.
    return all[Math.floorMod(field_6011.method_12789(STYLE) & 0xF, all.length)];
  }

  public Role.Combat styleCombat() {
    Role.Combat[] all = Role.Combat.values();
    return all[Math.floorMod(field_6011.method_12789(STYLE) >> 4 & 0xF, all.length)];
  }

  public Faction styleFaction() {
    Faction[] all = Faction.values();
    return all[Math.floorMod(field_6011.method_12789(STYLE) >> 20 & 0xF, all.length)];
  }

  /**
   * Each race adds 1 to 4 ticks to the base swing time. A longer swing also delays the landed
   * blow, because method_6121 multiplies this value by impact().
   */
  @Override
  public int method_6028() {
    // heavier races take longer over a swing
    return super.method_6028() + switch (race()) {
      case ORC, DWARF -> 4;
      case ASHEN -> 3;
      case HUMAN, VOIDBORN -> 2;
      case ELF -> 1;
    };
  }

  // the share of the swing that passes before the blow lands
  public float impact() {
    // method_6121 multiplies this fraction by the swing length. A heavy-armed Ashen waits a little
    // longer than one with a light weapon.
    return switch (race()) {
      case ORC, DWARF -> 0.33f;
      case ASHEN -> heavyAshen() ? 0.34f : 0.27f;
      case ELF -> 0.25f;
      default -> 0.27f;
    };
  }

  // an Ashen holding a pickaxe, mace, maul or hammer
  public boolean heavyAshen() {
    // Checks the held item's registry path for maul or hammer, as well as the PickaxeItem and
    // class_9362 types. An empty hand is never heavy.
    if (race() != Race.ASHEN) return false;
    class_1799 held = method_6047();
    if (held.method_7960()) return false;
    String id = class_7923.field_41178
        .method_10221(held.method_7909()).method_12832();
    return held.method_7909() instanceof PickaxeItem
        || held.method_7909() instanceof class_9362
        || id.contains("maul") || id.contains("hammer");
  }

  /**
   * Illusions only play a swing sound and report success. On the server, with no busy boss fight
   * and a class_1309 target, the blow is deferred: if method_6028 returned 10, an orc would wait
   * round(10 × 0.33) = 3 ticks before landSwing applies the damage. Clients, busy fights and other
   * targets go straight to super.
   */
  @Override
  public boolean method_6121(class_3218 level, class_1297 target) {
    if (illusion()) {
      method_73183().method_8396(null, method_24515(),
          OpusSounds.SWING_LIGHT.get(), method_5634(), 0.5f, 1.3f);
      return true; // an illusion does not strike; it only menaces
    }
    // the blow lands after a race-dependent delay, unless a boss fight is mid-move
    if (!method_73183().method_8608() && (fight == null || !fight.busy())
        && target instanceof class_1309 l) {
      int delay = Math.round(method_6028() * impact());
      // A delay that rounds to zero hits at once instead of scheduling a blow for the current
      // tick.
      if (delay <= 0) return super.method_6121((class_3218) method_73183(), target);
      swingAt = l;
      swingLands = field_6012 + delay;
      // Orcs, dwarves and the Ashen use the heavy swing sound, with pitch varying between 0.9 and
      // 1.1.
      boolean heavy = race() == Race.ORC || race() == Race.DWARF
          || race() == Race.ASHEN;
      method_73183().method_8396(null, method_24515(),
          heavy ? OpusSounds.SWING_HEAVY.get()
              : OpusSounds.SWING_LIGHT.get(),
          method_5634(), 0.7f, 0.9f + field_5974.method_43057() * 0.2f);
      return true; // the animation swings; tick() delivers the blow
    }
    return super.method_6121((class_3218) method_73183(), target);
  }

  // the delayed blow lands if the target is still in reach
  private void landSwing() {
    // swingAt is cleared before any check, so a blow that fails its checks is dropped rather than
    // retried. The target must still be alive, the attacker must be alive and not sleeping, and
    // the box from method_53511(0), grown by 0.6 sideways, must still meet the target's box.
    class_1309 t = swingAt;
    swingAt = null;
    if (t == null || !t.method_5805() || !method_5805() || method_6113()) return;
    if (!method_53511(0).method_1009(0.6, 0, 0.6).method_994(t.method_53510())) return;
    super.method_6121((class_3218) method_73183(), t);
    // An Ashen blow throws particles at 60 percent of the target's height. A heavy weapon throws
    // 14 instead of 6, and adds a second burst and a rock sound.
    if (race() == Race.ASHEN && method_73183() instanceof class_3218 sl) {
      double hx = t.method_23317(), hy = t.method_23318() + t.method_17682() * 0.6, hz = t.method_23321();
      sl.method_65096(class_2398.field_11240, hx, hy, hz, heavyAshen() ? 14 : 6, 0.25, 0.3, 0.25, 0.04);
      if (heavyAshen()) {
        sl.method_65096(class_2398.field_11239, hx, hy, hz, 4, 0.2, 0.2, 0.2, 0.0);
        sl.method_8396(null, t.method_24515(), OpusSounds.ROCK_IMPACT.get(), method_5634(), 0.6f, 1.2f);
      }
    }
  }

  // where the blow came from, for the hurt flinch
  @Override
  public void method_48922(class_1282 source) {
    // Takes the source position when there is one, otherwise the attacker's position. The angle
    // comes from the z and x offsets, is converted to degrees and shifted by 90.
    super.method_48922(source);
    class_243 from = source.method_5510();
    if (from == null && source.method_5529() != null) from = source.method_5529().method_73189();
    hurtFrom = from == null ? Float.NaN
        : (float) (class_3532.method_15349(from.field_1350 - method_23321(), from.field_1352 - method_23317())
            * (180 / Math.PI)) - 90;
  }

  @Override
  public void method_6007() {
    method_6119();
    super.method_6007();
    swimMount(); // a folk astride a swimmer holds it up while it swims
    // The Ashen pathing and lava healing run only on the server, after the base update and after
    // the mount has been held up.
    if (race() == Race.ASHEN && !method_73183().method_8608()) ashen();
  }

  // the Ashen path through lava and fire, and heal while standing in it
  private void ashen() {
    // method_5941 sets 0f for three class_7 values once per loaded entity; fireWalker is not
    // saved, so they are applied again after a reload. Healing gives 1 health every 20 ticks,
    // staggered by id, while method_5771 holds or the block at the feet carries tag field_21952,
    // and only while health is below max.
    if (!fireWalker) {
      fireWalker = true;
      method_5941(class_7.field_14, 0f);
      method_5941(class_7.field_3, 0f);
      method_5941(class_7.field_9, 0f);
    }
    if ((field_6012 + method_5628()) % 20 == 0
        && (method_5771() || method_73183().method_8320(method_24515())
            .method_26164(class_3481.field_21952))
        && method_6032() < method_6063()
        && method_73183() instanceof class_3218 sl) {
      method_6025(1f);
      sl.method_65096(class_2398.field_11240,
          method_23317(), method_23318() + method_17682() * 0.6, method_23321(), 6, 0.3, 0.4, 0.3, 0.01);
    }
  }
  private boolean fireWalker;

  @Override
  public void method_5670() {
    // The mount is read before super, so it is still known if super drops the rider. Re-mounting
    // then happens only onto a living, free class_1308 that has no controller, and only while this
    // folk is in water.
    class_1297 steed = method_5854();
    super.method_5670();
    // thrown off a mount while under water: climb back onto it if it is free
    if (steed != null && method_5854() == null && !method_73183().method_8608()
        && steed.method_5805() && steed instanceof class_1308 m && m.method_5642() == null
        && !m.method_5782() && method_5777(class_3486.field_15517)) {
      method_5873(steed, true, true);
    }
  }

  // the rider keeps its mount afloat in deep water
  private void swimMount() {
    // Runs only on the server, and only when this folk is the mount's controlling passenger. While
    // the mount's fluid height exceeds method_29241, the mount gains 0.04 of upward speed each
    // tick.
    if (method_73183().method_8608()) return;
    if (!(method_5854() instanceof class_1308 m) || m.method_5642() != this) return;
    if (m.method_5799() && m.method_5861(class_3486.field_15517)
        > m.method_29241()) {
      class_243 v = m.method_18798();
      m.method_18799(v.method_1031(0, 0.04, 0));
    }
  }

  // the client counts each fresh swing for the attack animation
  @Override
  public void method_23667(class_1268 hand, boolean self) {
    // A swing counts when none is running, when the current one is past half of method_6028, or
    // when field_6279 is negative. A swing restarted early in its motion therefore does not count
    // twice.
    if (method_73183().method_8608() && (!field_6252 || field_6279 >= method_6028() / 2 || field_6279 < 0))
      blows++;
    super.method_23667(hand, self);
  }

  public @Nullable Boss styleBoss() {
    // Stored as ordinal plus one, so 0 means no boss; any value outside the enum gives null.
    int index = (field_6011.method_12789(STYLE) >> 8 & 0xF) - 1;
    return index >= 0 && index < Boss.values().length ? Boss.values()[index] : null;
  }

  /**
   * Eight bits, 0 to 255, as written by style from Looks.of.
   */
  public int look() { return field_6011.method_12789(STYLE) >> 12 & 0xFF; }

  public Move.Pose bossPose() {
    int v = field_6011.method_12789(BOSS_POSE);
    Move.Pose[] all = Move.Pose.values();
    return all[Math.floorMod(v & 63, all.length)];
  }

  /**
   * Bits 7 to 15 of BOSS_POSE, in the range 0 to 511.
   */
  public int bossPoseTicks() { return field_6011.method_12789(BOSS_POSE) >> 7 & 511; }

  public @Nullable class_3213 bossBar() { return bar; }

  @Override
  public void method_5674(class_2940<?> key) {
    // The > 0 test skips the initial zero, so a fresh entity does not appear to have just blinked.
    // For BOSS_POSE, the client subtracts the sender's time byte from its own, modulo 256, and
    // back-dates bossPoseAt by at most 10 ticks: stamped at 254 and received at 2 gives (2 − 254)
    // & 255 = 4 ticks.
    if (key == BLINKS && method_73183().method_8608() && field_6011.method_12789(BLINKS) > 0)
      blinkedAt = field_6012;
    if (key == BOSS_POSE && method_73183().method_8608())
      bossPoseAt = field_6012 - Math.min(
          (int) ((method_73183().method_75260() - (field_6011.method_12789(BOSS_POSE) >> 16 & 255)) & 255), 10);
    super.method_5674(key);
    // method_55694 reads race(), so after super has stored a new race the size is recomputed
    // through method_18382.
    if (RACE.equals(key)) method_18382();
  }

  @Override
  protected class_4048 method_55694(class_4050 pose) {
    Race r = race();
    // For pose field_18078 the box is 1.3 × race height by 0.55 × race width, with
    // method_55685(0.3f). Every other pose passes race width, and race height capped at 1, to
    // method_19539 on the base size.
    if (pose == class_4050.field_18078)
      return class_4048.method_18384(1.3f * r.height(), 0.55f * r.width())
          .method_55685(0.3f);
    return super.method_55694(pose)
        .method_19539(r.width(), Math.min(1f, r.height()));
  }

  // true when something blocks the space between the head and the given height
  public static boolean lowAbove(class_1297 e, float tall) {
    // Builds a thin band from just below the head top to just above the given height. The band is
    // shifted up to 0.4 blocks in the direction of motion (velocity × 6, clamped) and narrowed by
    // 0.02 at the sides. A height less than 0.03 above the head is never low. The client passes
    // 1.95 × race height to drive duck.
    float hb = e.method_17682();
    if (tall < hb + 0.03f) return false;
    class_243 v = e.method_18798();
    double ax = class_3532.method_15350(v.field_1352 * 6, -0.4, 0.4), az = class_3532.method_15350(v.field_1350 * 6, -0.4, 0.4);
    class_238 b = e.method_5829();
    class_238 band = new class_238(b.field_1323, b.field_1322 + hb - 0.05, b.field_1321, b.field_1320,
        b.field_1322 + tall + 0.05, b.field_1324).method_1012(ax, 0, az).method_35580(0.02, 0, 0.02);
    return !e.method_73183().method_8587(e, band);
  }

  // which supporter-name rank a role takes: generals, then captains and their like
  static int supporterRank(@Nullable class_2960 role) {
    // Names ending in _general rank 3; captains, commanders, warlords and dwarf_thane rank 2.
    // Anything else, including a null role, ranks 0, and for rank 0 dress takes supporter entries
    // of rank 1 or lower.
    String r = role == null ? "" : role.method_12832();
    if (r.endsWith("_general")) return 3;
    if (r.endsWith("_captain") || r.endsWith("_commander") || r.endsWith("_warlord")
        || r.equals("dwarf_thane")) return 2;
    return 0;
  }

  /**
   * Id of the damage modifier added by trained; checking for this id keeps the modifier to one
   * copy.
   */
  private static final class_2960 TRAINED =
      class_2960.method_60655("remains", "trained_blow");
  /**
   * True for 1200 ticks of method_75260 after a player wakes the folk in method_5992.
   */
  public boolean wokenRecently() {
    return method_73183().method_75260() < wokenUntil;
  }

  private long wokenUntil;

  /**
   * Sets dressed first, so a role without data still counts as dressed and only gets goals. The
   * name comes from the role if it has one, otherwise it is rolled. For unnamed, non-unique,
   * non-risen folk, a supporter name of matching race and rank may then replace it. Stats, the
   * trained cut and MobConfig are all applied before health is set to max, so the new maximum is
   * used.
   */
  private void dress() {
    dressed = true;
    Role r = Roles.get(role);
    if (r == null) {
      setupGoals();
      return;
    }
    Outfit outfit = r.outfit();
    Person p = outfit.person(field_5974).orElseGet(() -> Person.random(Race.HUMAN, field_5974));
    setPerson(p);
    given = r.name().orElseGet(() -> Names.roll(p, field_5974));
    if (r.name().isEmpty() && !r.unique() && !risen()
        && method_73183().method_8503() != null) {
      int rank = supporterRank(role);
      String n = SupporterNames.take(method_73183().method_8503(),
          e -> e.status().equals("npc") && e.fits(p.race())
              && (rank == 0 ? e.rank() <= 1 : e.rank() == rank),
          false, field_5974);
      if (n != null) given = n;
    }
    // A role title is a translation key that receives the given name as its argument; without a
    // title the plain name is shown.
    method_5665(
        r.title().isPresent() ? class_2561.method_43469(r.title().get(), given) : class_2561.method_43470(given));
    spells = r.spells();
    unique = r.unique();
    uniqueChecked = false;
    faction = r.faction();
    combat = r.combat();
    job = r.job();
    method_5996(class_5134.field_23716).method_6192(r.health());
    method_5996(class_5134.field_23719).method_6192(r.speed());
    method_5996(class_5134.field_23721).method_6192(r.damage());
    trained();
    MobConfig.apply(this, true);
    method_6033(method_6063()); // start at full health
    // Entries with index 0 or more equip slot(index). Index -1 rolls pocket items against
    // entry.chance(): for min 1 and max 3 the count is 1 + nextInt(3), which gives 1 to 3. Pockets
    // stop filling at four, and other negative indexes are skipped.
    pockets.clear();
    for (Outfit.Entry entry : r.entries()) {
      int index = entry.index();
      if (index >= 0) {
        class_1799 st = entry.roll(field_5974, method_56673());
        if (!st.method_7960()) method_5673(slot(index), st);
      } else if (index == -1 && field_5974.method_43057() < entry.chance()) {
        int n =
            entry.min() >= entry.max()
                ? entry.min()
                : entry.min() + field_5974.method_43048(entry.max() - entry.min() + 1);
        for (int k = 0; k < n && pockets.size() < 4; k++) {
          class_1799 st = entry.single().roll(field_5974, method_56673());
          if (!st.method_7960()) pockets.add(st);
        }
      }
    }
    // Goals are rebuilt before style, so STYLE carries the job, combat and faction just set.
    setupGoals();
    style();
  }

  private void style() {
    // Example: job 2, combat 1, no boss, look 5 and faction 3 give 2 | 1 << 4 | 0 << 8 | 5 << 12 |
    // 3 << 20 = 3166226.
    Boss boss = Boss.of(role);
    field_6011.method_12778(
        STYLE,
        job.ordinal()
            | combat.ordinal() << 4
            | (boss == null ? 0 : boss.ordinal() + 1) << 8
            | Looks.of(race(), role, person().variant()) << 12
            | faction.ordinal() << 20);
  }

  /**
   * refreshGoals sets goalsStale and the server tick consumes it. quietUntil is the tick before
   * which mayTalk fails. talkingTo and talkUntil hold the current player conversation.
   */
  private boolean goalsStale;
  private int quietUntil;
  private @Nullable UUID talkingTo;
  private int talkUntil;

  private void trained() {
    // a flat cut to attack damage, added once
    class_1324 attribute = method_5996(class_5134.field_23721);
    // Called from dress and after loading a dressed folk. The id check stops the cut from stacking
    // when both run, or when the folk is dressed again.
    if (attribute != null && attribute.method_6199(TRAINED) == null)
      attribute.method_26837(new class_1322(TRAINED,
          -0.4, class_1322.class_1323.field_6331));
  }
  /**
   * Index 0 and any index above 5 both map to field_6173.
   */
  private static class_1304 slot(int index) {
    return switch (index) {
      case 1 -> class_1304.field_6171;
      case 2 -> class_1304.field_6169;
      case 3 -> class_1304.field_6174;
      case 4 -> class_1304.field_6172;
      case 5 -> class_1304.field_6166;
      default -> class_1304.field_6173;
    };
  }

  @Override
  public void method_5773() {
    // An ancestor dissolves once it is more than 1200 ticks old, or when a check every 20 ticks
    // finds no King near.
    if (ghost() && method_73183() instanceof class_3218
        && (field_6012 > 1200 || field_6012 % 20 == 0 && !King.near(this)))
      dissolve();
    // an ancestor dissolves: rising smoke, fading stillness, then it is gone
    float gone = dissolving(0);
    // Particles are spawned only on the server. Once the fade reaches 1, the folk plays a sound,
    // calls method_31472 and returns before super ticks. Motion is zeroed on both sides while it
    // fades.
    if (gone > 0) {
      if (method_73183() instanceof class_3218 server) {
        server.method_65096(class_2398.field_11237, method_23317(),
            method_23318() + 0.3 + gone * 1.6, method_23321(), 4, 0.3, 0.5, 0.3, 0.03);
        server.method_65096(class_2398.field_11251, method_23317(), method_23318() + 1.0,
            method_23321(), 6, 0.35, 0.7, 0.35, 0.02);
        if (gone >= 1) {
          method_5783(class_3417.field_15102, 0.8f, 1.4f);
          method_31472();
          return;
        }
      }
      method_18800(0, 0, 0);
    }
    // Each animation value saves its previous value, then eases toward 0 or 1 by a fixed share per
    // tick. For example, duck rising from 0 at 0.3 goes 0.3, 0.51, 0.657.
    if (method_73183().method_8608()) {
      sitO = sit;
      castO = cast;
      duckO = duck;
      duck += ((lowAbove(this, race().height() * 1.95f) ? 1f : 0f) - duck) * 0.3f;
      sit += ((isSitting() ? 1f : 0f) - sit) * 0.25f;
      cast += ((casting() != null ? 1f : 0f) - cast) * 0.3f;
      // While a spell is being cast and has not fizzled, castTicks counts up. When CASTING clears
      // after a normal cast, castTicks resets and release starts at 9 and counts down. After a
      // fizzle the whole block is skipped until CASTING clears; then fizzled is reset and no
      // release plays.
      if (casting() == null || !fizzled) {
        if (casting() != null) {
          lastCast = casting();
          castTicks++; release = 0;
        } else if (fizzled) fizzled = false;
        else if (castTicks > 0) {
        // the working ends with the motion; the arms lower over the release ticks
        castTicks = 0; release = 9;
      } else if (release > 0) release--;
      }
      calmO = calm;
      fightPoseO = fightPose;
      // still requires method_6510 false, field_6251 at or below 0, field_42108 under 0.1, no
      // speech on show, no sleep, method_6115 false and activity 0. calm rises at 0.12 per tick
      // and falls faster, at 0.3.
      boolean still = !method_6510() && field_6251 <= 0 && field_42108.method_48566() < 0.1f
          && !talkingNow() && !method_6113() && !method_6115() && activity() == 0;
      calm += ((still ? 1f : 0f) - calm) * (still ? 0.12f : 0.3f);
      fightPose += ((method_6510() ? 1f : 0f) - fightPose) * 0.25f;
      // ambient particles near the camera: sleepers snore, the Ashen smoulder, the void drifts
      if (Talking.cameraNear(method_23317(), method_23318(), method_23321(), 40)) {
        // A sleeper snores every 45 ticks, offset by id, with the particle placed 0.6 blocks from
        // the body along the body yaw.
        if ((method_6113() || isDozing()) && (field_6012 + method_5628()) % 45 == 0) {
          double yaw = Math.toRadians(field_6283);
          method_73183().method_8406(OpusParticles.SNORE.get().of(0xFFFFFF, 0.12f),
              method_23317() - Math.sin(yaw) * 0.6, method_23318() + 0.5, method_23321() + Math.cos(yaw) * 0.6,
              0, 0.02, 0);
        }
        // Per-tick chances: 1 in 12 for an Ashen ember and 1 in 9 for a Voidborn mote.
        if (race() == Race.ASHEN && field_5974.method_43048(12) == 0)
          method_73183().method_8406(OpusParticles.EMBER.get().of(0xFF6A1A, 0.07f),
              method_23322(0.5), method_23318() + method_17682() * (0.4 + field_5974.method_43058() * 0.5),
              method_23325(0.5), 0, 0.02, 0);
        if (race() == Race.VOIDBORN && field_5974.method_43048(9) == 0)
          method_73183().method_8406(OpusParticles.MOTE.get()
              .of(0xC090FF, 0.04f), method_23322(0.4), method_23318() + 0.05, method_23325(0.4),
              0, 0.015, 0);
        Spell spell = casting();
        // the working you can see: light gathers toward the hands while the spell winds
        // up, and once it is charged a glow shows at each hand
        if (spell != null) {
          // charge runs from 0 to 1 over the spell's windup; windup 20 and castTicks 10 give 0.5.
          // A mote appears with chance 0.5 + charge, and two appear once charge passes 0.6. Each
          // starts 1.1 − 0.3 × charge blocks out. AID and PUSH gather in front of the chest; other
          // poses gather above the head.
          float charge = Math.min(1f, (float) castTicks / Math.max(1, spell.windup));
          double yaw = Math.toRadians(field_6283);
          boolean chest = spell.pose() == Spell.Pose.AID || spell.pose() == Spell.Pose.PUSH;
          double fwd = chest ? 0.5 : 0.2, out = chest ? 0.12 : 0.42;
          double hy = method_23318() + (chest ? method_17682() * 0.6 : method_17682() + 0.2);
          int n = field_5974.method_43057() < 0.5f + charge
              ? 1 + (charge > 0.6f ? 1 : 0) : 0;
          for (int i = 0; i < n; i++) {
            int side = field_5974.method_43056() ? -1 : 1;
            double hx = method_23317() - Math.sin(yaw) * fwd + Math.cos(yaw) * out * side;
            double hz = method_23321() + Math.cos(yaw) * fwd + Math.sin(yaw) * out * side;
            class_243 from = new class_243(field_5974.method_43058() - 0.5, field_5974.method_43058() - 0.3,
                field_5974.method_43058() - 0.5).method_1029().method_1021(1.1 - charge * 0.3);
            method_73183().method_8406(OpusParticles.MOTE.get()
                .of(spell.colour, Spell.windupSize(spell), (int) (7 - charge * 3), 1f),
                hx + from.field_1352, hy + from.field_1351, hz + from.field_1350, hx, hy, hz);
          }
          // Once charge passes 0.15, a flash is added at both hands every tick, its size growing
          // from 0.2 with charge.
          if (charge > 0.15f) for (int side = -1; side <= 1; side += 2) {
            double hx = method_23317() - Math.sin(yaw) * fwd + Math.cos(yaw) * out * side;
            double hz = method_23321() + Math.cos(yaw) * fwd + Math.sin(yaw) * out * side;
            method_73183().method_8406(OpusParticles.FLASH.get()
                .of(spell.colour, 0.2f + 0.35f * charge, 1.15f, 4f), hx, hy, hz, 0, 0, 0);
          }
        }
      }
    }
    if (!method_73183().method_8608()) {
      // Dressing happens here because the role is set after construction. Goals are rebuilt here
      // so that refreshGoals can be called from anywhere without touching the goal lists
      // mid-update.
      if (!dressed) dress();
      if (goalsStale) { goalsStale = false; setupGoals(); }
      // sleepers wake at daybreak, or when something is to be fought
      if ((method_6113() || isDozing())
          && (!Routine.night(method_73183())
              || method_5968() != null))
        wake();
      // Having a target makes a sitting folk stand up.
      if (isSitting() && method_5968() != null) setSitting(false);
      // Hired folk are not leashed. With a target, the home restriction is dropped through
      // method_35055, and the target is forgotten once the folk is more than homeRange + CHASE
      // blocks from home. With no target, the restriction is put back.
      if (home != null && hiredBy == null) {
        if (method_5968() != null) {
          if (method_18410()) method_35055();
          int leash = homeRange + CHASE;
          if (home.method_10262(method_24515()) > (double) leash * leash) method_5980(null);
        } else if (!method_18410()) {
          method_18408(home, homeRange);
        }
      }
      // a folk with a small home keeps to its seat
      if (home != null && homeRange <= 4 && method_5968() == null
          && hiredBy == null && talkingTo == null && !method_6113())
        holdSeat();
      // Adding the id spreads slow ticks across entities: a folk with id 7 runs its slow tick on
      // ticks 13, 33, 53 and so on.
      if ((field_6012 + method_5628()) % 20 == 0) slowTick();
      if (swingAt != null && field_6012 >= swingLands) landSwing(); // the blow falls
      // an engaged boss fight is watched for slow motion
      if (fight != null) { fight.tick(); if (fight.engaged()) SlowMo.watch(this); }
      // STYLE is refreshed on tick 1 and every 40 ticks after. This also covers folk loaded from
      // disk, since loadFrom does not call style.
      if ((field_6012 + method_5628()) % 40 == 0 || field_6012 == 1) style();
      // Speaks a reply scheduled by another folk's chatter. quietUntil is cleared first because
      // that scheduling reserved the quiet window for this very line.
      if (pending != null && field_6012 >= pendingAt) {
        if (pendingTo != null && pendingTo.method_5805()) method_5988().method_35111(pendingTo);
        quietUntil = 0; Speech.say(this, pending, Speech.Gesture.NOD, false); pending = null;
        pendingTo = null;
      }
      // sleepers murmur now and then
      if ((method_6113() || isDozing()) && field_5974.method_43048(90) == 0)
        method_5783(class_3417.field_18062,
            0.45f, race() == Race.ORC || race() == Race.ASHEN ? 0.6f
                : race() == Race.ELF ? 0.95f : 0.75f);
    }
    // The base tick runs last, after both the client and server branches; only a completed
    // dissolve returns before reaching it.
    super.method_5773();
  }

  /**
   * Runs every 20 ticks per folk. Its parts are independent, except that the unique check may
   * re-dress the folk before the boss bar is built.
   */
  private void slowTick() {
    chatter();
    // Only a dwarf with an employer or a leader warns, and only at least 600 ticks after its last
    // warning.
    if (race() == Race.DWARF && (hiredBy != null || leader != null)
        && field_6012 > warnedAt + 600) warnOfTraps();
    // Fires on 1 slow tick in 6. The line is picked with a Random seeded from the id and the
    // current tick, so it varies between calls.
    if (captive && field_5974.method_43048(6) == 0) {
      // a captive calls for help when a player is in sight
      class_1657 near = method_73183().method_18460(this, 14);
      if (near != null && !near.method_7325() && method_6057(near))
        Speech.speak(this, Lines.pick("captive.help",
            new Random(method_5628() ^ field_6012)), Speech.Gesture.WAVE, false);
    }
    // Runs once after each dress or load. A summoned folk takes the role outright through
    // Uniques.take; others try Uniques.claim, and on failure switch to the fallback role and dress
    // again at once. unique is set false after that dress, so the folk is not unique even if the
    // fallback role is.
    if (unique && !uniqueChecked) {
      uniqueChecked = true;
      if (summoned) Uniques.take((class_3218) method_73183(), role, method_5667());
      else if (!Uniques.claim((class_3218) method_73183(), role, method_5667())) {
        // someone else already holds this unique role: take the fallback role, if any
        Role r = Roles.get(role);
        if (r != null && r.fallback().isPresent()) { setRole(r.fallback().get()); dress(); }
        unique = false;
      }
    }
    if (unique) {
      // The bar is created when first needed and shows health as a fraction of max. Players within
      // 24 blocks (576 squared) see it, and when there is a boss fight only once that fight is
      // engaged.
      if (bar == null) bar = new class_3213(method_5476(),
          class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
      bar.method_5408(method_6032() / method_6063());
      for (class_3222 p : ((class_3218) method_73183()).method_18456()) {
        boolean close = p.method_5858(this) < 576 && (fight == null || fight.engaged());
        if (close && !bar.method_14092().contains(p)) bar.method_14088(p);
        else if (!close && bar.method_14092().contains(p)) bar.method_14089(p);
      }
    }
    // Needs health below 40 percent, the folk on the ground, a 1 in 3 roll per slow tick, and a
    // race that bleeds from slashes.
    if (method_6032() < method_6063() * 0.4f && method_24828()
        && field_5974.method_43048(3) == 0 && !risen()
        && Bleeding.bleeds(CauseOfDeath.SLASHED, race())) {
      // the badly wounded leave a blood trail
      Bleeding.drip((class_3218) method_73183(), method_24515(),
          BloodColour.of(race()), field_5974);
    }
    // Slow ticks already fall on (tick + id) % 20 == 0, so the % 60 and % 100 checks land on every
    // third and every fifth slow tick. With no fight, the folk heals 1 health per 60 ticks once
    // 200 ticks have passed since it was last hurt. A boss whose fight is not engaged heals 1
    // percent of max per 100 ticks, after 1200 quiet ticks and with no player within 48 blocks.
    if (method_5968() == null && method_6032() < method_6063()) {
      // slow regeneration out of combat; a boss only heals when no player is near
      if (fight == null) { if (field_6012 - method_6117() > 200
          && (field_6012 + method_5628()) % 60 == 0) method_6025(1f); }
      else if (!fight.engaged() && field_6012 - method_6117() > 1200
          && (field_6012 + method_5628()) % 100 == 0 && method_73183().method_18460(this, 48) == null)
        method_6025(method_6063() * 0.01f);
    }
    // Removes a non-unique roamer that is free, not stranded, older than 2400 ticks and more than
    // 160 blocks from every player, together with a mount carrying the remains_mount tag.
    if (roamer && hiredBy == null && stranded == null
        && field_6012 > 2400 && method_73183().method_18460(this, 160) == null
        && !unique) {
      // a roamer far from every player despawns, along with its mount
      if (method_5854() != null && method_5854().method_5752().contains("remains_mount"))
        method_5854().method_31472();
      method_31472();
    }
  }

  @Override
  public void method_5650(class_1297.class_5529 reason) {
    // The boss bar is cleared with method_14094 before removal, so no player keeps a stale bar.
    if (bar != null) bar.method_14094();
    super.method_5650(reason);
  }

  /**
   * Order matters. Illusions, the stranded and a blinking Voidborn refuse damage before any boss
   * fight sees it, and a boss fight can then reduce the amount to zero. Only a hit that super
   * accepts wakes the folk, makes it stand, ends its conversation and may draw a flee or hurt
   * line.
   */
  @Override
  public boolean method_64397(class_3218 level, class_1282 source, float amount) {
    // an illusion cannot be wounded; a blow from an attacker dissolves it
    if (illusion() && !source.method_48789(class_8103.field_42242)) {
      // A hit with an attacker dissolves an illusion; any other non-field_42242 damage is simply
      // refused. A source tagged field_42242 passes on to super.
      if (!method_73183().method_8608() && source.method_5529() != null) dissolve();
      return false;
    }
    // the stranded are spared these kinds of damage
    if (stranded != null
        && (source.method_48789(class_8103.field_42250)
            || source.method_49708(class_8111.field_42340) || source.method_49708(class_8111.field_42344)))
      return false;
    // the void often blinks away from this kind of hit instead of taking it
    if (race() == Race.VOIDBORN && !method_73183().method_8608() && fight == null
        && !method_6113() && source.method_48789(class_8103.field_42247)
        && field_5974.method_43057() < 0.6f) {
      // 60 percent of the time a Voidborn blinks away from a field_42247 hit instead of taking it,
      // but never during a boss fight or while sleeping.
      Spell.BLINK.cast(this, this);
      return false;
    }
    if (fight != null && !method_73183().method_8608()) {
      // fight.incoming may scale the amount; a result of 0 or less refuses the hit entirely.
      amount = fight.incoming(source, amount);
      if (amount <= 0) return false;
    }
    boolean hit = super.method_64397(level, source, amount);
    if (hit && method_73183() instanceof class_3218 server) {
      if (ward != 0 && source.method_5529() != null) {
        if (method_6059(class_1294.field_5907))
          Vfx.ward(server, this, source.method_5529(), ward);
        else ward = 0;
      }
    }
    if (hit && !method_73183().method_8608()) {
      if (method_6113() || isDozing()) wake();
      setSitting(false);
      talkingTo = null;
      // A non-fighter says flee 60 percent of the time. A fighter below 35 percent health says
      // hurt half the time.
      if (combat == Role.Combat.NONE) {
        if (field_5974.method_43057() < 0.6f) Speech.say(this, "flee", Speech.Gesture.COWER, true);
      } else if (method_5805() && method_6032() < method_6063() * 0.35f
          && field_5974.method_43057() < 0.5f) {
        Speech.say(this, "hurt", Speech.Gesture.NONE, true);
      }
    }
    return hit;
  }


  @Override
  public @Nullable class_1315 method_5943(
      class_5425 level,
      class_1266 difficulty,
      class_3730 type,
      @Nullable class_1315 data) {
    // Dressing at spawn, after super, means a freshly spawned folk already has its gear and full
    // health before its first tick. A folk without a role waits for its role to be set.
    class_1315 out = super.method_5943(level, difficulty, type, data);
    if (role != null && !dressed) dress();
    return out;
  }

  @Override
  protected void method_5959() {
    // Only one goal at the start; the full set comes from setupGoals once dress or loadFrom runs.
    field_6201.method_6277(0, new class_1347(this));
  }

  // goals are rebuilt on the next server tick
  public void refreshGoals() { goalsStale = true; }

  private void setupGoals() {
    // Running goals are stopped first, so each gets its method_6270 call, and then both selectors
    // are emptied before the rebuild.
    field_6201.method_35115().stream().filter(class_4135::method_19056).toList().forEach(class_4135::method_6270);
    field_6185.method_35115().stream().filter(class_4135::method_19056).toList().forEach(class_4135::method_6270);
    field_6201.method_35113(g -> true);
    field_6185.method_35113(g -> true);
    field_6201.method_6277(0, new class_1347(this));
    field_6201.method_6277(1, new Listen(this));
    // A captive gets only the base goal, Listen, class_1361 toward players and class_1376, and its
    // home radius shrinks to 1.
    if (captive) {
      // a captive cannot wander or scatter: it stays in its cage and watches whoever passes
      if (home != null) method_18408(home, 1);
      field_6201.method_6277(7, new class_1361(this, class_1657.class, 10f));
      field_6201.method_6277(8, new class_1376(this));
      return;
    }
    // A stranded folk fights with what it was lent: no lent field_6173 item means NONE, a
    // class_1811 item means RANGED, and anything else MELEE. All other folk use their role's
    // combat.
    Role.Combat fighting =
        stranded == null ? combat : !lentWeapon() ? Role.Combat.NONE
            : method_6047().method_7909() instanceof class_1811
                ? Role.Combat.RANGED : Role.Combat.MELEE;
    // the stranded flee danger even when armed
    if (stranded != null && fighting != Role.Combat.NONE) field_6201.method_6277(2, new Flee(this));
    // NONE adds class_1374 and Flee. SPELL adds CastGoal plus a slower class_1366 at priority 3.
    switch (fighting) {
      case MELEE -> {
        if (!spells.isEmpty()) field_6201.method_6277(1, new GeneralGoal(this));
        field_6201.method_6277(2, new class_1366(this, 1.15D, true));
      }
      case RANGED -> field_6201.method_6277(2, new BowGoal(this));
      case SPELL -> {
        field_6201.method_6277(2, new CastGoal(this));
        field_6201.method_6277(3, new class_1366(this, 1.0, true));
      }
      case NONE -> {
        field_6201.method_6277(1, new class_1374(this, 1.4));
        field_6201.method_6277(2, new Flee(this));
      }
      default -> {
      }
    }
    // a boss runs its fight goal ahead of everything else
    Boss boss = Boss.of(role);
    // A boss keeps its existing BossFight unless the boss kind has changed, so fight state
    // survives rebuilds. The fight goal sits at priority 0, and field_23718 is set to 0.85.
    if (boss != null && !method_73183().method_8608()) {
      if (fight == null || fight.kind != boss) fight = new BossFight(this, boss);
      field_6201.method_6277(0, fight.goal());
      method_5996(class_5134.field_23718).method_6192(0.85d);
    } else fight = null;
    // fighters with spells use them as a signature move
    if (fight == null && fighting != Role.Combat.SPELL && fighting != Role.Combat.NONE && !spells.isEmpty())
      field_6201.method_6277(1, new Signature(this));
    // Serve, Follow and Travel exclude each other in that order of precedence: an employer wins
    // over a leader, and a leader wins over roaming.
    boolean serving = hiredBy != null;
    if (serving) field_6201.method_6277(3, new Serve(this));
    else if (leader != null) field_6201.method_6277(3, new Roaming.Follow(this));
    else if (roamer) field_6201.method_6277(3, new Roaming.Travel(this));
    if (!serving && stranded == null && !Wanderer.is(this)) {
      // the daily routine of free folk
      field_6201.method_6277(3, new Routine.Sleep(this));
      // Gather and Work share priority 4 with the pastime, except for a jester.
      field_6201.method_6277(4, new Routine.Gather(this));
      field_6201.method_6277(4, new Routine.Work(this));
      // a jester's pastime outranks its work
      field_6201.method_6277(Pastime.jester(this) ? 2 : 4, new Pastime(this));
    }
    field_6201.method_6277(4, new class_4255(this, true));
    // Hired folk get no home restriction and no home stroll here.
    if (home != null && !serving) {
      method_18408(home, homeRange);
      field_6201.method_6277(5, new class_1370(this, 0.8d));
    }
    field_6201.method_6277(6, new class_1394(this, 0.7d));
    field_6201.method_6277(7, new class_1361(this, class_1657.class, 8f));
    field_6201.method_6277(8, new class_1376(this));
    // Hired folk defend first. Any fighter also answers its attackers, and a fighter that is not
    // stranded picks class_1309 targets through isEnemy.
    if (serving) field_6185.method_6277(0, new Defend(this));
    if (fighting != Role.Combat.NONE) {
      field_6185.method_6277(1, new SideHurtByTarget(this).method_6318());
      if (stranded == null) field_6185.method_6277(2, new class_1400<>(this,
          class_1309.class, 10, true, false, (target, ignored) -> isEnemy(target)));
    }
  }

  /**
   * Flee uses this test: enemies always, and for a stranded folk any living class_1569 as well.
   */
  boolean fears(class_1309 e) {
    return isEnemy(e)
        || (stranded != null && e instanceof class_1569 && e.method_5805());
  }

  // who this folk counts as an enemy
  public boolean isEnemy(class_1309 e) {
    // Checks run in order and the first matching case decides. Captives on either side are never
    // enemies, nor are folk hired by the same player, and other folk are judged by faction
    // hostility.
    if (captive || (e instanceof Folk c && c.captive)) return false;
    if (hiredBy != null && e instanceof Folk f && hiredBy.equals(f.hiredBy)) return false;
    if (e instanceof Folk f)
      return f.method_5805() && faction.hostile(f.faction);
    // A warg is an enemy only to a fighting folk, only when the warg is unbound, and only when the
    // faction is neither orcish, Ashen nor Voidborn.
    if (e instanceof Warg w) {
      return combat != Role.Combat.NONE && !w.bound()
          && !Warg.orcish(faction)
          && faction != Faction.ASHEN && faction != Faction.VOIDBORN;
    }
    // A player for whom method_68878 or method_7325 holds, or who is the employer, is never an
    // enemy. The client judges by faction alone; the server asks Social.hostile.
    if (e instanceof class_1657 p)
      return !p.method_68878() && !p.method_7325() && !p.method_5667().equals(hiredBy)
          && !Wanderer.is(this)
          && (method_73183().method_8608() ? faction.hostileToPlayers() : Social.hostile(this, p));
    // a tamed creature is judged by how this folk feels about its owner
    UUID master = method_73183().method_8608() ? null : Compat.owner(e);
    if (master != null)
      return !master.equals(hiredBy)
          && combat != Role.Combat.NONE
          && (method_73183().method_18470(master) instanceof class_1657 o
              && !o.method_68878() && !Wanderer.is(this)
              && e instanceof class_1308 && Social.hostile(this, o));
    // Undead folk attack only class_3988 and class_1439. Otherwise a fighting folk attacks
    // class_1569 creatures, except class_1548.
    if (faction == Faction.UNDEAD) return e instanceof class_3988 || e instanceof class_1439;
    // the Ashen and the Voidborn leave monsters alone
    if (faction == Faction.ASHEN || faction == Faction.VOIDBORN) return false;
    return combat != Role.Combat.NONE
        && e instanceof class_1569
        && !(e instanceof class_1548);
  }

  @Override
  protected boolean method_61416(class_1297 other) {
    // Folk of the same faction, or hired by the same player, count as allied. A bound warg is
    // allied when its rider is folk of this faction; an unbound one is allied when the faction is
    // orcish.
    if (other instanceof Folk f) return f.faction == faction || (hiredBy != null && hiredBy.equals(f.hiredBy));
    if (other instanceof Warg w)
      return w.bound() ? (w.method_31483() instanceof Folk r && r.faction == faction)
          : Warg.orcish(faction);
    return super.method_61416(other);
  }

  @Override
  public boolean method_5753() {
    // The Ashen always return true here; other races defer to super.
    return race() == Race.ASHEN || super.method_5753();
  }

  // retaliation that never turns folk against their own faction
  private static class SideHurtByTarget extends class_1399 {

    private final Folk folk;

    SideHurtByTarget(Folk folk) {
      super(folk);
      this.folk = folk;
    }

    /**
     * A hit from folk of the same faction is not answered, unless this folk is a Wanderer.
     */
    @Override
    public boolean method_6264() {
      // a blow from one's own faction is not answered, unless this folk is a wanderer
      if (folk.method_6065() instanceof Folk f
          && f.faction == folk.faction && !Wanderer.is(folk))
        return false;
      return super.method_6264();
    }

    @Override
    protected void method_6319(class_1308 other, class_1309 target) {
      // When calling for help, only fighting allies of this folk's faction are alerted, and never
      // against a member of their own faction.
      if (other instanceof Folk f
          && f.faction == folk.faction
          && f.combat != Role.Combat.NONE
          && (!(target instanceof Folk t) || t.faction != f.faction))
        super.method_6319(other, target);
    }
  }

  /**
   * Maps a player id to the method_75260 time of the last greeting; chatter greets the same player
   * again only after 6000 more.
   */
  private final Map<UUID, Long> greeted = new HashMap<>();
  /**
   * A reply line key waiting for pendingAt, together with the folk to face. Another folk's chatter
   * sets these and the server tick speaks the line.
   */
  private @Nullable String pending; private int pendingAt; private @Nullable Folk pendingTo;
  /**
   * Client display state filled by onAct: the line, the tick it started and its read time from
   * Speech.readTicks. The gesture fields work the same way.
   */
  public @Nullable class_2561 speech; public int speechAt = -1000, speechLen;
  public int gesture; public int gestureAt = -1000;
  /**
   * Values of order: FOLLOW keeps close to the employer, and GUARD holds the post.
   */
  public static final int FOLLOW = 0, GUARD = 1;
  private @Nullable UUID hiredBy;

  public boolean mayTalk() {
    // False while the quiet window set by spoke is running, or while sleeping.
    return field_6012 >= quietUntil && !method_6113();
  }

  void spoke(int ticks) { quietUntil = field_6012 + ticks; }

  /**
   * Either part may be absent: a null line keeps the old speech, and gesture 0 keeps the old
   * gesture.
   */
  public void onAct(@Nullable class_2561 line, int g) {
    if (line != null) {
      speech = line;
      speechAt = field_6012;
      speechLen = Speech.readTicks(line);
    }
    if (g != 0) {
      gesture = g;
      gestureAt = field_6012;
    }
  }

  public boolean talkingNow() {
    // A line shows for its read time, but never for longer than 20 ticks plus its character count.
    // A 30-character line with a read time of 80 shows for 50 ticks.
    return speech != null && field_6012 - speechAt < Math.min(speechLen, 20 + speech.getString().length());
  }

  public @Nullable class_1657 talkPartner() {
    // The partner lapses after talkUntil, when it is absent or dead, or once it is 8 or more
    // blocks away (64 squared).
    if (talkingTo == null || field_6012 > talkUntil) return null;
    class_1657 p = method_73183().method_18470(talkingTo);
    return p != null && p.method_5805() && p.method_5858(this) < 64 ? p : null;
  }

  @Override
  protected class_1269 method_5992(class_1657 player, class_1268 hand) {
    // Waking needs the main hand (field_5808) and a living folk. The client returns field_5812 at
    // once; the server wakes the folk, marks it grumpy for 1200, turns it toward the player and
    // has it speak a woken line.
    if (method_6113() || isDozing()) {
      if (hand != class_1268.field_5808 || !method_5805()) return super.method_5992(player, hand);
      if (method_73183().method_8608()) return class_1269.field_5812;
      wake();
      // a woken folk stays grumpy for a while
      wokenUntil = method_73183().method_75260() + 1200L;
      method_5988().method_35111(player);
      Speech.speak(this, Lines.pick("woken",
          new Random(method_5628() ^ method_73183().method_75260())), Speech.Gesture.STRETCH, true);
      return class_1269.field_21466;
    }
    // Ghosts and the risen refuse to talk, and an egg in hand goes to super. Enemies get a threat
    // and busy folk decline. Otherwise a server player opens a Conversation, which also stops the
    // folk and counts as a greeting.
    if (hand == class_1268.field_5808 && method_5805() && !method_6113()) {
      if (ghost() || risen()) return class_1269.field_5811;
      // the egg item handles its own use
      if (player.method_5998(hand).method_7909() instanceof FolkEggItem)
        return super.method_5992(player, hand);
      if (method_73183().method_8608()) return class_1269.field_5812;
      if (isEnemy(player)) {
        if (mayTalk()) Speech.say(this, "threat", Speech.Gesture.NONE, true);
        return class_1269.field_21466;
      }
      if (method_5968() != null) {
        if (mayTalk()) Speech.speak(this, class_2561.method_43471("talk.remains.busy"), Speech.Gesture.NONE, true);
        return class_1269.field_21466;
      }
      if (player instanceof class_3222 sp) {
        keepTalking(sp);
        method_5942().method_6340();
        greeted.put(player.method_5667(), method_73183().method_75260());
        Conversation.open(sp, this);
      }
      return class_1269.field_21466;
    }
    return super.method_5992(player, hand);
  }

  /**
   * Lists the goals, with * after each running one, followed by target, owner, order and other
   * state, all on one line.
   */
  public String debugState() {
    StringBuilder b = new StringBuilder();
    b.append("tick=").append(field_6012).append(" goals:");
    field_6201.method_35115().forEach(g -> b.append(' ')
        .append(g.method_19058().getClass().getSimpleName()).append(g.method_19056() ? "*" : ""));
    b.append(" | target=").append(method_5968()).append(" owner=").append(owner())
        .append(" order=").append(order).append(" captive=").append(captive)
        .append(" stale=").append(goalsStale)
        .append(" restrict=").append(method_18410()
            ? method_18412().method_23854() + "/" + method_18413() : "none")
        .append(" nav=").append(method_5942().method_6357() ? "done" : "moving")
        .append(" partner=").append(talkPartner())
        .append(" sitting=").append(isSitting())
        .append(" sleeping=").append(method_6113())
        .append(" speed=").append(method_45325(class_5134.field_23719));
    return b.toString();
  }

  @Override
  public void answer(class_1657 player, int choice) {
    if (fight != null && fight.answer(player, choice)) return;
    if (talkingTo == null || !talkingTo.equals(player.method_5667()) || !(player instanceof class_3222 sp)) return;
    if (choice < 0 || talkPartner() == null) {
      stopTalking();
      Conversation.end(sp);
    } else Conversation.choose(sp, this, choice);
  }

  public void keepTalking(class_1657 player) {
    talkingTo = player.method_5667();
    // Each call gives the conversation 1200 ticks from now.
    talkUntil = field_6012 + 1_200;
  }

  public void stopTalking() {
    talkingTo = null;
  }

  public @Nullable class_2960 role() { return role; }

  public @Nullable Role roleData() { return Roles.get(role); }

  /**
   * titled decides whether the role title wraps the name; given changes either way.
   */
  public void rename(String name, boolean titled) {
    given = name;
    Role r = Roles.get(role);
    method_5665(titled && r != null && r.title().isPresent()
        ? class_2561.method_43469(r.title().get(), name) : class_2561.method_43470(name));
  }

  /**
   * order is FOLLOW or GUARD. post is the block a guarding folk holds, and Serve follows the
   * employer whenever post is null.
   */
  private int order;
  private @Nullable class_2338 post;
  /**
   * stranded holds a quest id. captive folk are kept in a cage home of radius 1.
   */
  private @Nullable UUID stranded;
  private boolean captive;

  public @Nullable UUID hiredBy() { return hiredBy; }

  public @Nullable UUID stranded() { return stranded; }

  public boolean captive() { return captive; }

  /**
   * Freeing a captive leaves its cage home and radius as they were; only the goals change, on the
   * next tick.
   */
  public void setCaptive(boolean held, @Nullable class_2338 cage) {
    captive = held;
    if (held && cage != null) setHome(cage, 1);
    refreshGoals();
  }

  // slots holding gear lent by the employer; it is dropped again on release or death
  private final EnumSet<class_1304> lent =
      EnumSet.noneOf(class_1304.class);
  // how worn gear left by the dead comes back, and the chance an Ashen or Voidborn weapon survives
  private static final float BATTERED_MIN = 0.50f, BATTERED_MAX = 0.90f,
      WEAPON_KEPT = 0.12f;

  /**
   * Decides how a stranded folk fights: only a lent field_6173 item counts, never its own gear.
   */
  private boolean lentWeapon() { return lent.contains(class_1304.field_6173); }

  /**
   * Returns null for an empty stack, or for an item that fits none of the listed cases.
   */
  public @Nullable class_1304 lendSlot(class_1799 st) {
    if (st.method_7960()) return null;
    class_1304 slot = method_32326(st);
    // Slots for which method_46643 holds, and field_6171, take the item as it is. Swords, axes,
    // pickaxes and items of class_1811, class_1835 or class_9362 go to field_6173.
    if (slot.method_46643() || slot == class_1304.field_6171) return slot;
    class_1792 it = st.method_7909();
    if (V11.isSword(st) || V11.isAxe(st) || it instanceof PickaxeItem
        || it instanceof class_1811
        || it instanceof class_1835
        || it instanceof class_9362)
      return class_1304.field_6173;
    return null; // anything else cannot be lent
  }

  // a lent item takes the slot; earlier lent gear goes back to the player, the folk's own
  // gear into its pockets
  public void lend(class_1657 p, class_1799 st,
      class_1304 slot) {
    // An item already in a lent slot goes back to the lending player's inventory, or is dropped if
    // that inventory is full. The folk's own item goes into its pockets, and is not kept if four
    // pockets are in use.
    class_1799 was = method_6118(slot);
    if (!was.method_7960()) {
      if (lent.contains(slot)) {
        if (!p.method_31548().method_7394(was)) method_5775((class_3218) method_73183(), was);
      } else if (pockets.size() < 4) pockets.add(was);
    }
    method_5673(slot, st);
    lent.add(slot);
    refreshGoals();
  }

  /**
   * Each lent slot is emptied and its item dropped into the world, then the set is cleared. Both
   * release and fall call this.
   */
  private void giveBack() {
    for (class_1304 slot : lent) {
      class_1799 st = method_6118(slot);
      if (!st.method_7960()) method_5775((class_3218) method_73183(), st);
      method_5673(slot, class_1799.field_8037);
      method_5946(slot, 0f);
    }
    lent.clear();
  }

  /**
   * A stranded folk gets a home radius of 4, which lets holdSeat apply when that home is a stair
   * seat.
   */
  public void strand(UUID quest, class_2338 where) {
    stranded = quest;
    setHome(where, 4);
    refreshGoals();
  }

  /**
   * Hiring frees a captive, sets the order to follow, stands the folk up, drops the home
   * restriction through method_35055 and rebuilds goals. MASTER lets clients see the employer.
   */
  public void hire(UUID player) {
    captive = false;
    hiredBy = player;
    field_6011.method_12778(MASTER, Optional.of(player));
    order = FOLLOW;
    post = null;
    setSitting(false);
    method_35055();
    refreshGoals();
  }

  /**
   * Any order rebuilds goals on the next tick. A null post makes Serve follow the employer even
   * under GUARD.
   */
  public void order(int what, @Nullable class_2338 where) {
    order = what;
    post = where == null ? null : where.method_10062();
    refreshGoals();
  }

  /**
   * Release drops the lent gear, ends a rescue, and gives a homeless folk a home of radius 16 at
   * its feet.
   */
  public void release() {
    hiredBy = null;
    field_6011.method_12778(MASTER, Optional.empty());
    // a rescued stranded folk stops roaming
    if (stranded != null) { stranded = null; roamer = false; }
    giveBack();
    if (home == null) setHome(method_24515(), 16);
    refreshGoals();
  }

  /**
   * Null when not hired, or when the employer is not in this level.
   */
  private @Nullable class_1657 owner() {
    return hiredBy == null ? null : method_73183().method_18470(hiredBy);
  }

  static class Serve extends class_1352 {

    private final Folk folk;
    private int stuck;

    Serve(Folk folk) {
      this.folk = folk;
      method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    /**
     * Serve takes control only when there is no target. Under GUARD with a post, it acts when more
     * than 3 blocks from the post (9 squared); otherwise when more than about 3.5 blocks from the
     * owner (12 squared).
     */
    @Override
    public boolean method_6264() {
      class_1657 p = folk.owner();
      if (p == null || folk.method_5968() != null) return false;
      if (folk.order == GUARD && folk.post != null)
        return folk.method_5707(class_243.method_24955(folk.post)) > 9;
      return folk.method_5858(p) > 12;
    }

    @Override
    public void method_6268() {
      class_1657 p = folk.owner();
      if (p == null) return;
      if (folk.order == GUARD && folk.post != null) {
        // When guarding, the folk walks back once it is more than 1.5 blocks from the post (2.25
        // squared).
        if (folk.method_5707(class_243.method_24955(folk.post)) > 2.25)
          folk.walkTo(folk.post.method_10263() + 0.5, folk.post.method_10264(), folk.post.method_10260() + 0.5, 1.0);
        return;
      }
      double d = folk.method_5858(p);
      // stuck counts ticks spent more than 6 blocks away with navigation finished. Beyond 14
      // blocks (196) or after 40 stuck ticks the folk teleports, but only when the owner is in the
      // same level and on the ground. Within 3.5 blocks it stops, and past 8 blocks it walks
      // faster.
      stuck = d > 36 && folk.method_5942().method_6357() ? stuck + 1 : 0;
      // too far behind or stuck: catch up to the owner directly
      if ((d > 196 || stuck > 40) && p.method_73183() == folk.method_73183() && p.method_24828()) {
        if (Folk.catchUp(folk, p)) { folk.method_5942().method_6340(); stuck = 0; }
      } else if (d > 3.5 * 3.5)
        folk.walkTo(p, d > 8 * 8 ? 1.35D : 1.1D);
      else
        folk.method_5942().method_6340();
    }

    @Override
    public boolean method_38846() {
      return true;
    }
  }

  // teleport to free standing room behind the player, or onto the player if there is none
  public static boolean catchUp(class_1308 who, class_1657 p) {
    // Tries 27 spots in order: 2.5, 1.5, then 3.5 blocks behind the player's flattened look
    // direction; each straight behind or 1.2 to either side; each at the same height, one up or
    // one down. A spot needs a block below that passes method_26206 on face field_11036, room for
    // the entity's box, and no fluid. If none is found the folk lands on the player, so the method
    // always returns true.
    class_243 back = p.method_5720().method_18805(-1, 0, -1).method_1029();
    for (double r : new double[] {2.5, 1.5, 3.5})
      for (double side : new double[] {0, 1.2, -1.2}) {
        class_243 at = p.method_73189().method_1019(back.method_1021(r))
            .method_1031(-back.field_1350 * side, 0, back.field_1352 * side);
        class_2338 b = class_2338.method_49638(at);
        for (int dy : new int[] {0, 1, -1}) {
          class_2338 q = b.method_10086(dy);
          class_1937 level = who.method_73183();
          if (level.method_8320(q.method_10074()).method_26206(level, q.method_10074(), class_2350.field_11036)
              && level.method_8587(who, who.method_18377(who.method_18376()).method_30757(
                  class_243.method_24955(q))) && level.method_8316(q).method_15769()) {
            who.method_5859(q.method_10263() + 0.5, q.method_10264(), q.method_10260() + 0.5);
            return true;
          }
        }
      }
    who.method_5859(p.method_23317(), p.method_23318(), p.method_23321());
    return true;
  }

  static class Flee extends class_1338<class_1309> {

    private final Folk folk;
    private static final double LEASH = 14.0;

    Flee(Folk folk) {
      // Avoids anything fears accepts within 10 blocks, passing speeds 1.1 and 1.4 to class_1338.
      super(folk, class_1309.class, 10f, 1.1d, 1.4d, folk::fears);
      this.folk = folk;
    }

    @Override
    public boolean method_6264() {
      // Never runs while the folk has a target. For 10 ticks after being hurt it checks every
      // tick, otherwise every fifth tick offset by id. A stranded folk with an employer tries up
      // to four flight paths and accepts only one that ends within 14 blocks of that player.
      if (folk.method_5968() != null) return false;
      boolean hurt = folk.field_6012 - folk.method_6117() < 10;
      if (!hurt && (folk.field_6012 + folk.method_5628()) % 5 != 0) return false;
      class_1657 p = folk.owner();
      // a stranded folk with a rescuer only takes a flight path that ends near that player
      if (folk.stranded != null && p != null) {
        for (int t = 0; t < 4; t++)
          if (super.method_6264() && field_6387 != null
              && field_6387.method_48().method_19769(p.method_73189(), LEASH))
            return true;
        return false;
      }
      return super.method_6264();
    }

    @Override
    public boolean method_6266() {
      // Flight continues only while a stranded folk stays within 18 blocks (324 squared) of its
      // employer.
      class_1657 p = folk.owner();
      return super.method_6266()
          && (folk.stranded == null || p == null || folk.method_5858(p) < 324);
    }
  }

  static class Defend extends class_1405 {

    private final Folk folk;
    private @Nullable class_1309 pick;

    Defend(Folk folk) {
      super(folk, false);
      this.folk = folk;
    }

    @Override
    public boolean method_6264() {
      // Picks the owner's attacker from the last 100 ticks, else the owner's own recent target.
      // Failing both, every 10 ticks it picks the nearest class_1308 within 14 blocks of the owner
      // that targets the owner. Folk hired by the same owner are never picked, and the pick must
      // be within 24 blocks.
      class_1657 p = folk.owner();
      if (p == null || folk.stranded != null) return false;
      class_1309 a = p.method_6065();
      class_1309 b = p.method_6052();
      pick =
          a != null && p.field_6012 - p.method_6117() < 100
              ? a
              : b != null && p.field_6012 - p.method_6083() < 100 ? b : null;
      if (pick == null && (folk.field_6012 + folk.method_5628()) % 10 == 0)
        pick = folk.method_73183()
            .method_8390(class_1308.class, p.method_5829().method_1014(14),
                m -> m.method_5968() == p && m.method_5805() && m != folk)
            .stream().min(Comparator.comparingDouble(folk::method_5858)).orElse(null);
      return pick != null && pick.method_5805() && pick != folk
          && !(pick instanceof Folk f && p.method_5667().equals(f.hiredBy))
          && folk.method_5858(pick) < 24 * 24;
    }

    @Override
    public void method_6269() {
      // The pick becomes this folk's target before super starts the goal.
      folk.method_5980(pick);
      super.method_6269();
    }
  }

  public void openTrade(class_3222 p) {
    // With no offers the folk says so, and no trade screen opens.
    class_1916 offers = Trades.offers(this, p);
    if (offers.isEmpty()) {
      Speech.speak(this, class_2561.method_43471("talk.remains.trade.none"),
          Speech.Gesture.NONE, false);
      return;
    }
    Trades.open(this, p, offers);
  }

  // stand still and face whoever speaks, holding the floor only while it is theirs
  static class Listen extends class_1352 {

    private final Folk folk;

    Listen(Folk folk) {
      this.folk = folk;
      // Claims all three class_4134 flags, so no goal that needs any of them runs alongside.
      method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
          class_1352.class_4134.field_18407));
    }

    @Override
    public boolean method_6264() {
      // Runs only with no target and a partner returned by talkPartner.
      return folk.method_5968() == null && folk.talkPartner() != null;
    }

    @Override
    public void method_6269() {
      folk.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
      class_1657 p = folk.talkPartner();
      if (p != null) folk.method_5988().method_6226(p, 30f, 30f);
    }

    @Override
    public void method_6270() {
      // talkingTo is cleared only when the partner has lapsed, so a stop for any other reason
      // leaves the conversation able to resume.
      if (folk.talkPartner() == null) folk.talkingTo = null;
    }

    @Override
    public boolean method_38846() {
      return true;
    }
  }

  private void chatter() {
    // Skipped when fighting, sleeping, in a conversation, inside a quiet window, awaiting a reply,
    // or within 200 ticks of being hurt.
    if (method_5968() != null || method_6113() || talkingTo != null || !mayTalk()
        || pending != null) return;
    if (field_6012 - method_6117() < 200) return;
    class_1657 p = method_73183().method_18460(this, 4.5);
    // A friendly, visible player within 4.5 blocks is greeted at most once per 6000 of
    // method_75260. The greeting is recorded, and the method returns, even when the 30 percent
    // roll stays silent.
    if (p != null && !p.method_7325() && !isEnemy(p) && method_6057(p)) {
      Long last = greeted.get(p.method_5667());
      long now = method_73183().method_75260();
      if (last == null || now - last > 6_000) {
        greeted.put(p.method_5667(), now);
        method_5988().method_35111(p);
        if (field_5974.method_43057() < 0.7f) Speech.say(this, "greet", Speech.Gesture.WAVE, false);
        return;
      }
    }
    // still means the navigation has finished and the squared speed is under 0.001.
    boolean still = method_5942().method_6357() && method_18798().method_37268() < 0.001;
    // now and then start a chat with the nearest free friend, who replies a little later
    if (!unique
        && (isSitting()
            ? field_5974.method_43048(12) == 0
            : still && home != null && field_5974.method_43048(60) == 0)) {
      // Starts a chat on 1 slow tick in 12 when seated, or 1 in 60 when standing still with a
      // home, choosing the nearest free folk of the same faction within 6 blocks.
      Folk friend = null;
      for (Folk o : method_73183().method_8390(Folk.class, method_5829().method_1014(6),
          o -> o != this && o.method_5805() && o.faction == faction && o.method_5968() == null
              && !o.method_6113() && o.pending == null && o.talkingTo == null
              && o.mayTalk())) {
        if (friend == null || o.method_5858(this) < friend.method_5858(this)) friend = o;
      }
      if (friend != null && Speech.say(this, "chatter", Speech.Gesture.NONE, false)) {
        method_5988().method_35111(friend);
        // The friend's reply is due 45 to 74 ticks later, and spoke keeps the friend quiet until
        // then, so nothing else takes its turn.
        friend.pending = "reply"; friend.pendingAt = friend.field_6012 + 45 + field_5974.method_43048(30);
        friend.pendingTo = this; friend.spoke(friend.pendingAt - friend.field_6012);
        return;
      }
    }
    // an idle gesture now and then while standing still
    if (still && !isSitting() && field_5974.method_43048(90) == 0)
      Speech.gesture(this, field_5974.method_43056()
          ? Speech.Gesture.STRETCH : Speech.Gesture.SCRATCH);
  }

  @Override
  public void method_5980(@Nullable class_1309 target) {
    class_1309 old = method_5968();
    super.method_5980(target);
    if (target != null && old == null && !method_73183().method_8608() && field_5974.method_43057() < 0.55f) {
      talkingTo = null;
      Speech.say(this, target instanceof class_1657 ? "threat" : "battle", Speech.Gesture.NONE,
          true);
    }
  }

  /**
   * Always returns true, after a 70 percent chance of a victory line.
   */
  public boolean killedEntity(class_3218 level, class_1309 killed) {
    boolean out = true;
    if (field_5974.method_43057() < 0.7f) Speech.say(this, "victory", Speech.Gesture.CHEER, true);
    return out;
  }

  @Override
  protected class_3414 method_6011(class_1282 source) {
    return switch (race()) {
      case ORC -> class_3417.field_25731;
      case DWARF -> class_3417.field_14558;
      case ASHEN -> OpusSounds.ASHEN_HURT.get();
      case VOIDBORN -> OpusSounds.VOIDBORN_HURT.get();
      default -> class_3417.field_15115;
    };
  }

  @Override
  protected class_3414 method_6002() {
    return switch (race()) {
      case ORC -> class_3417.field_25730;
      case DWARF -> class_3417.field_14642;
      case ASHEN -> OpusSounds.ASHEN_DEATH.get();
      case VOIDBORN -> OpusSounds.VOIDBORN_DEATH.get();
      default -> class_3417.field_14904;
    };
  }

  @Override
  protected @Nullable class_3414 method_5994() {
    // Sleepers make no ambient sound; only orcs, Ashen and Voidborn have one.
    if (method_6113()) return null;
    return race() == Race.ORC
        ? class_3417.field_25728
        : race() == Race.ASHEN ? OpusSounds.ASHEN_IDLE.get()
            : race() == Race.VOIDBORN
                ? OpusSounds.VOIDBORN_IDLE.get() : null;
  }

  @Override
  public void method_5966() {
    super.method_5966();
    // an Ashen breathes out fire and smoke as it makes its sound
    if (race() == Race.ASHEN && method_73183() instanceof class_3218 sl
        && !method_6113()) {
      double yaw = Math.toRadians(field_6283);
      double bx = method_23317() + Math.sin(yaw) * 0.35, bz = method_23321() - Math.cos(yaw) * 0.35,
          by = method_23318() + method_17682() * 0.7;
      sl.method_65096(class_2398.field_11240,
          bx, by, bz, 8, 0.12, 0.25, 0.12, 0.02);
      sl.method_65096(class_2398.field_11251,
          bx, by + 0.3, bz, 6, 0.1, 0.2, 0.1, 0.01);
    }
  }

  @Override
  protected void method_5712(class_2338 pos, class_2680 state) {
    // the Ashen and the Voidborn have their own footsteps
    if (race() == Race.ASHEN) method_5783(
        OpusSounds.ASHEN_STEP.get(), 0.35f,
        0.9f + field_5974.method_43057() * 0.2f);
    else if (race() == Race.VOIDBORN) method_5783(
        OpusSounds.VOIDBORN_STEP.get(), 0.25f,
        0.9f + field_5974.method_43057() * 0.25f);
    else super.method_5712(pos, state);
  }

  @Override
  public int method_5970() {
    return 400;
  }

  @Override
  public float method_6017() {
    // Voice pitch per race, each with a small random spread.
    return switch (race()) {
      case ORC -> 0.8f + field_5974.method_43057() * 0.1f;
      case DWARF -> 0.72f + field_5974.method_43057() * 0.08f;
      case ASHEN -> 0.9f + field_5974.method_43057() * 0.15f;
      case VOIDBORN, ELF -> 1.1f + field_5974.method_43057() * 0.1f;
      default -> 0.95f + field_5974.method_43057() * 0.1f;
    };
  }

  // folk never despawn by the usual rules
  @Override
  public boolean method_5974(double distance) {
    return false;
  }

  @Override
  public boolean method_17326() {
    return true;
  }

  @Override
  public void method_7105(class_1309 target, float power) {
    // The weapon is taken from bowHand, so a bow in either hand is used. Spread starts at 14 minus
    // 4 × method_5461 of the level's method_8407. A Bow item scales damage, speed and spread and
    // may shoot straight; otherwise the aim is raised by 0.2 of the flat distance, which is 2
    // blocks for a target 10 blocks away.
    class_1799 weapon = method_5998(bowHand());
    class_1665 arrow = class_1675.method_18813(this, new class_1799(class_1802.field_8107), power, weapon);
    float speed = 1.6f, spread = 14 - method_73183().method_8407().method_5461() * 4;
    boolean straight = false;
    if (weapon.method_7909() instanceof Bow bow) {
      arrow.method_7438(V11.baseDamage(arrow) * bow.damage);
      speed *= bow.velocity; spread *= bow.spread; bow.loosed(arrow);
      straight = bow.straight;
    }
    arrow.field_7572 = class_1665.class_1666.field_7592;
    double dx = target.method_23317() - method_23317(),
        dz = target.method_23321() - method_23321(),
        dy = target.method_23323(0.3333) - arrow.method_23318();
    double flat = Math.sqrt(dx * dx + dz * dz);
    // a straight bow aims without lobbing the arrow
    arrow.method_7485(dx, dy + (straight ? 0 : flat * 0.2), dz, speed, spread);
    method_5783(class_3417.field_14633, 1f, 1f / (method_59922().method_43057() * 0.4f + 0.8f));
    method_73183().method_8649(arrow);
  }

  public class_1268 bowHand() {
    return method_6047().method_7909() instanceof class_1753
        ? class_1268.field_5808 : class_1268.field_5810;
  }

  @Override
  public void method_6078(class_1282 source) {
    // Each of these blocks is skipped once method_31481 or field_6272 holds. A boss reports its
    // defeat, and a unique folk frees its role, passes on its succession and announces its death
    // through the server. A player kill is counted and recorded for that player, and the cause of
    // death is stored last, just before super.
    if (!method_31481() && !field_6272 && fight != null && method_73183() instanceof class_3218 server) {
      Feedback.won(this, source.method_5529()); fight.died(server); SlowMo.died(this);
    }
    if (!method_31481() && !field_6272 && unique && method_73183() instanceof class_3218 server) {
      Uniques.died(server, role, home());
      Succession.died(server, this, source.method_5529() instanceof class_3222 sp ? sp : null);
      server.method_8503()
          .method_3760()
          .method_43514(
              class_2561.method_43469("message.remains.unique_died", method_5476())
                  .method_27692(class_124.field_1079),
              false);
    }
    if (!method_31481() && !field_6272 && !risen() && source.method_5529() instanceof class_3222 sp) {
      Telemetry.count("opus.killed_by_player." + race().method_15434());
      Journey.killed(sp, this);
      Titles.killedFolk(sp, this);
    }
    if (!method_31481() && !field_6272 && fight != null && source.method_5529() instanceof class_3222) {
      Telemetry.count("opus.boss_killed." + fight.kind.key());
      Telemetry.first("opus.boss_kill");
      Journey.grant((class_3222) source.method_5529(), "ruler_slain");
      Journey.grant((class_3222) source.method_5529(), "ruler_" + fight.kind.key());
    }
    if (!method_31481() && !field_6272) {
      // record how it died while the damage source is at hand
      cause = causeOf(source);
      blow = DeathBlow.of(this, source);
    }
    super.method_6078(source);
  }

  @Override
  protected void method_6108() {
    if (method_73183() instanceof class_3218 server) {
      if (ghost()) {
        // an ancestor fades away without leaving a body
        server.method_65096(class_2398.field_23114,
            method_23317(), method_23318() + 1.0, method_23321(), 30, 0.4, 0.7, 0.4, 0.04);
        server.method_65096(class_2398.field_38002,
            method_23317(), method_23318() + 0.3, method_23321(), 12, 0.4, 0.1, 0.4, 0.02);
        method_5783(class_3417.field_23060.comp_349(), 1.5f, 0.7f);
        method_5650(class_1297.class_5529.field_26998);
        return;
      }
      // an illusion vanishes
      if (illusion()) {
        server.method_65096(class_2398.field_11237,
            method_23317(), method_23318() + 1.0, method_23321(), 30, 0.4, 0.6, 0.4, 0.03);
        method_5783(class_3417.field_15102, 1.0f, 1.2f);
        method_5650(class_1297.class_5529.field_26998);
        return;
      }
      fall(server);
      method_5650(class_1297.class_5529.field_26998);
      return;
    }
    super.method_6108();
  }

  private class_1799 battered(class_1799 st) {
    // Unique folk keep their items untouched. A damageable item gets wear between 50 and 90
    // percent of its max damage, never less than it already had and never more than max − 1. Max
    // 100 with a roll of 0.5 gives 70.
    if (unique) return st; // a named folk's kit is left as it stands
    if (st.method_7963()) {
      int worn = (int) (st.method_7936()
          * (BATTERED_MIN + field_5974.method_43057() * (BATTERED_MAX - BATTERED_MIN)));
      st.method_7974(Math.max(st.method_7919(), Math.min(worn, st.method_7936() - 1)));
    }
    return st;
  }

  private void fall(class_3218 level) {
    // Lent gear is dropped first, so it never ends up inside the corpse.
    giveBack(); // lent gear is dropped, not kept on the body
    // Ashen and Voidborn weapons and helmets mostly crumble with them; named ones keep theirs
    if ((race() == Race.ASHEN || race() == Race.VOIDBORN) && !unique()) {
      // Non-unique Ashen and Voidborn lose damageable field_6173 and field_6171 items 88 percent
      // of the time (WEAPON_KEPT is 0.12), shown as item particles; surviving items are handled
      // below with the rest.
      for (class_1304 slot : new class_1304[] {class_1304.field_6173, class_1304.field_6171}) {
        class_1799 st = method_6118(slot);
        if (st.method_7960() || !st.method_7963()) continue;
        if (field_5974.method_43057() < WEAPON_KEPT) continue; // a rare piece survives to be found
        method_5673(slot, class_1799.field_8037);
        level.method_65096(
            new class_2392(class_2398.field_11218, st),
            method_23317(), method_23318() + method_17682() * 0.6, method_23321(), 14, 0.25, 0.25, 0.25, 0.08);
        level.method_65096(
            race() == Race.ASHEN ? class_2398.field_27783 : class_2398.field_23190,
            method_23317(), method_23318() + method_17682() * 0.6, method_23321(), 10, 0.3, 0.3, 0.3, 0.02);
      }
    }
    // a corpse where one may lie; elsewhere the gear is simply dropped
    if (FarmWatch.mayLeaveBody(level, method_24515())) {
      // The corpse block entity is filled in memory and handed to FallingBody.carry, which returns
      // the tag the falling body takes with it.
      CorpseBlockEntity be =
          new CorpseBlockEntity(method_24515(), RemainsBlocks.CORPSE.get().method_9564());
      be.setPerson(person());
      // Undead folk add ~ and their suffix, minus its first character, to the look name.
      be.setLook(Looks.name(Looks.of(race(), role, person().variant()))
          + (this instanceof Undead u ? "~" + u.suffix().substring(1) : ""));
      // The name falls back from given to the custom name, and then to an empty string.
      be.setName(!given.isEmpty() ? given : method_5797() != null ? method_5797().getString() : "");
      be.setShowName(true);
      be.setUndead(risen());
      if (risen()) be.setBlood(2);
      // Corpse slots 0 to 5 take these equipment slots in this order, slots 6 to 9 take the
      // pockets, and slot 10 takes what the killing blow left behind.
      class_1304[] slots = {
        class_1304.field_6173, class_1304.field_6171, class_1304.field_6169,
        class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
      };
      for (int i = 0; i < slots.length; i++) {
        be.put(i, battered(method_6118(slots[i]).method_7972()));
        method_5673(slots[i], class_1799.field_8037);
      }
      for (int i = 0; i < pockets.size() && i < 4; i++) be.put(6 + i, pockets.get(i).method_7972());
      pockets.clear();
      // Without a recorded blow, one is built from method_48923().method_48830().
      DeathBlow hit = blow != null ? blow
          : DeathBlow.of(this, method_48923().method_48830());
      // what the killing blow left behind goes into the corpse
      if (!hit.keep().method_7960()) {
        // A thrown entity that is still present is removed from the world, because a copy of its
        // item now lies in the corpse.
        be.put(10, hit.keep().method_7972());
        if (hit.thrown() != null && !hit.thrown().method_31481()) hit.thrown().method_31472();
      }
      class_2487 body = FallingBody.carry(be,
          level);
      // Keeps horizontal motion capped at 0.12 and, when falling faster than 0.2, the vertical
      // speed as well.
      class_243 moving = method_18798().method_18805(1, 0, 1);
      if (moving.method_1033() > 0.12) moving = moving.method_1029().method_1021(0.12);
      if (method_18798().field_1351 < -0.2) moving = moving.method_1031(0, method_18798().field_1351, 0);
      // the body falls away from the blow; a pinned body always does
      class_243 away = hit.dir();
      // The yaw follows the blow direction, with up to 20 degrees of random spread either way.
      float yaw = (float) Math.toDegrees(Math.atan2(-away.field_1352, away.field_1350))
          + (field_5974.method_43057() - 0.5f) * 40;
      float spin = 0.8f + field_5974.method_43057() * 1.2f;
      float roll = field_5974.method_43057();
      FallingBody b;
      // A blow without a pinning item falls backward 30 percent of the time and crumples 15
      // percent of the time. Every other case, and every pinned body, falls along the blow.
      if (roll < 0.30f && hit.pin().method_7960())
        b = FallingBody.drop(level,
            method_73189(), yaw + 180, -4, -spin, moving, body, deadStage(), cause);                  // hit backward
      else if (roll < 0.45f && hit.pin().method_7960())
        b = FallingBody.drop(level,
            method_73189(), field_5974.method_43057() * 360, 2, 0.4f, moving, body, deadStage(), cause);     // crumples
      else
        b = FallingBody.drop(level,
            method_73189(), yaw, 4, spin, moving, body, deadStage(), cause);
      b.struck(hit, method_17682());
      burst(level);
      // blood sprays along the killing blow
      if (!risen() && Bleeding.bleeds(cause, race()))
        Bleeding.spray(level,
            method_73189().method_1031(0, method_17682() * 0.6, 0), hit.dir(), (float) hit.force(),
            cause, BloodColour.of(race()), field_5974);
      return;
    }
    // Without a corpse, only method_46643 slots and the field_6173 and field_6171 slots drop, worn
    // by battered; pocket stacks drop as they are.
    for (class_1304 slot : class_1304.values()) {
      if (slot.method_46643() || slot == class_1304.field_6173 || slot == class_1304.field_6171) {
        class_1799 st = method_6118(slot);
        if (!st.method_7960()) method_5775((class_3218) method_73183(), battered(st.method_7972()));
        method_5673(slot, class_1799.field_8037);
      }
    }
    for (class_1799 st : pockets) if (!st.method_7960()) method_5775((class_3218) method_73183(), st.method_7972());
    pockets.clear();
    level.method_65096(class_2398.field_11203, method_23317(), method_23318() + method_17682() * 0.5, method_23321(),
        12, 0.3, 0.5, 0.3, 0.02);
  }

  // the Ashen burst into fire and ash as they fall, the Voidborn unravel into light
  private void burst(class_3218 level) {
    double x = method_23317(), y = method_23318() + method_17682() * 0.55, z = method_23321();
    if (race() == Race.ASHEN) {
      level.method_65096(class_2398.field_11240, x, y, z, 70, 0.3, 0.55, 0.3, 0.14);
      level.method_65096(class_2398.field_11239, x, y, z, 12, 0.3, 0.4, 0.3, 0.0);
      level.method_65096(class_2398.field_11237, x, y, z, 18, 0.3, 0.6, 0.3, 0.04);
      level.method_8396(null, method_24515(), class_3417.field_15013,
          class_3419.field_15251, 1.0f, 0.7f);
      level.method_8396(null, method_24515(), class_3417.field_14821,
          class_3419.field_15251, 0.8f, 0.8f);
    } else if (race() == Race.VOIDBORN) {
      level.method_65096(class_2398.field_11214, x, y, z, 90, 0.35, 0.8, 0.35, 0.6);
      level.method_65096(class_2398.field_23190, x, y, z, 30, 0.3, 0.7, 0.3, 0.05);
      level.method_8396(null, method_24515(), class_3417.field_14608,
          class_3419.field_15251, 0.6f, 1.4f);
    }
  }

  /**
   * Checks run from the direct source's type, through damage tags and types, to the killer's held
   * weapon, and the first match wins. Axe kills behead 20 percent of the time and sword kills 8
   * percent. Players or folk with any other weapon give UNKNOWN, and any other class_1309 killer
   * gives MAULED.
   */
  private CauseOfDeath causeOf(class_1282 source) {
    if (source.method_5526() instanceof class_1669)
      return CauseOfDeath.PIERCED;
    if (source.method_49708(class_8111.field_42329) && method_5809()) return CauseOfDeath.BURNT;
    if (source.method_48789(class_8103.field_42247)) return CauseOfDeath.PIERCED;
    if (source.method_48789(class_8103.field_42246)) return CauseOfDeath.BURNT;
    if (source.method_48789(class_8103.field_42251)) return CauseOfDeath.DROWNED;
    if (source.method_48789(class_8103.field_42252)) return CauseOfDeath.FROZEN;
    if (source.method_48789(class_8103.field_42250) || source.method_48789(class_8103.field_42249))
      return CauseOfDeath.CRUSHED;
    if (source.method_49708(class_8111.field_42357) || source.method_49708(class_8111.field_42356)
        || source.method_49708(class_8111.field_42340))
      return CauseOfDeath.CRUSHED;
    if (source.method_49708(class_8111.field_42343)) return CauseOfDeath.STARVED;
    if (source.method_49708(class_8111.field_42349) || source.method_49708(class_8111.field_42329)
        || source.method_49708(class_8111.field_42350)) return CauseOfDeath.POISONED;
    if (source.method_5529() instanceof class_1309 killer) {
      class_1799 w = killer.method_6047();
      if (Wounds.blunt(w)) return CauseOfDeath.CRUSHED;
      if (V11.isAxe(w)) return field_5974.method_43057() < 0.2f ? CauseOfDeath.BEHEADED : CauseOfDeath.SLASHED;
      if (V11.isSword(w)) return field_5974.method_43057() < 0.08f ? CauseOfDeath.BEHEADED : CauseOfDeath.SLASHED;
      if (killer instanceof class_1657 || killer instanceof Folk) return CauseOfDeath.UNKNOWN;
      return CauseOfDeath.MAULED;
    }
    return CauseOfDeath.UNKNOWN;
  }

  @Override
  protected void method_5652(class_11372 out) {
    super.method_5652(out);
    // Folk's own state goes into one tag, written out through Nbt.
    class_2487 tag = new class_2487();
    saveTo(tag);
    Nbt.put(out, tag);
  }

  /**
   * Enums are saved by their method_15434 names and positions as method_10063 longs. Roamer data
   * and optional ids are written only when present, and lent slots as a bitmask.
   */
  private void saveTo(class_2487 tag) {
    if (role != null) tag.method_10582("Role", role.toString());
    tag.method_10556("Dressed", dressed);
    if (home != null) {
      tag.method_10544("Home", home.method_10063());
      tag.method_10569("HomeRange", homeRange);
    }
    tag.method_10582("Faction", faction.method_15434());
    tag.method_10582("Combat", combat.method_15434());
    tag.method_10582("Job", job.method_15434());
    tag.method_10582("Given", given);
    tag.method_10556("Unique", unique);
    tag.method_10556("UniqueChecked", uniqueChecked);
    class_2499 sp = new class_2499();
    for (Spell x : spells) sp.add(class_2519.method_23256(x.method_15434()));
    tag.method_10566("Spells", sp);
    if (leader != null) tag.method_10566("Leader", Nbt.uuid(leader));
    if (roamer) {
      tag.method_10556("Roamer", true);
      tag.method_10582("Party", party);
      if (destination != null) tag.method_10544("Destination", destination.method_10063());
    }
    tag.method_10569("Race", field_6011.method_12789(RACE));
    tag.method_10569("Variant", field_6011.method_12789(VARIANT));
    if (hiredBy != null) tag.method_10566("HiredBy", Nbt.uuid(hiredBy));
    tag.method_10569("Order", order);
    if (post != null) tag.method_10544("Post", post.method_10063());
    if (stranded != null) tag.method_10566("Stranded", Nbt.uuid(stranded));
    // Bit n is set for the slot with ordinal n, so lent slots with ordinals 0 and 2 give 5.
    int lentBits = 0;
    for (class_1304 slot : lent) lentBits |= 1 << slot.ordinal();
    tag.method_10569("Lent", lentBits);
    if (captive) tag.method_10556("Captive", true);
    class_2499 list = new class_2499();
    // Empty pocket stacks are not written.
    for (class_1799 st : pockets) if (!st.method_7960())
      list.add(Nbt.saveItem(st, method_56673()));
    tag.method_10566("Pockets", list);
  }

  @Override
  protected void method_5749(class_11368 in) {
    super.method_5749(in);
    loadFrom(Nbt.tag(in));
  }

  private void loadFrom(class_2487 tag) {
    // Absent keys fall back to defaults. A Faction, Combat or Job name that matches no value
    // leaves the current field as it is.
    if (tag.method_10545("Role")) role = class_2960.method_12829(tag.method_68564("Role", ""));
    dressed = tag.method_68566("Dressed", false);
    if (tag.method_10545("Home")) {
      home = class_2338.method_10092(tag.method_68080("Home", 0L));
      homeRange = tag.method_68083("HomeRange", 0);
    }
    for (Faction f : Faction.values())
      if (f.method_15434().equals(tag.method_68564("Faction", ""))) faction = f;
    for (Role.Combat c : Role.Combat.values())
      if (c.method_15434().equals(tag.method_68564("Combat", ""))) combat = c;
    for (Role.Job j : Role.Job.values())
      if (j.method_15434().equals(tag.method_68564("Job", ""))) job = j;
    // A tag without Job takes the job from the role data.
    if (!tag.method_10545("Job") && Roles.get(role) != null) job = Roles.get(role).job();
    given = tag.method_68564("Given", "");
    unique = tag.method_68566("Unique", false);
    uniqueChecked = tag.method_68566("UniqueChecked", false);
    List<Spell> sp = new ArrayList<>();
    // Spell names that match no Spell are skipped.
    for (class_2520 t : tag.method_68569("Spells"))
      for (Spell x : Spell.values())
        if (x.method_15434().equals(t.method_68658().orElse(""))) sp.add(x);
    spells = sp;
    leader = tag.method_10545("Leader") ? Nbt.uuid(tag.method_10580("Leader")) : null;
    roamer = tag.method_68566("Roamer", false);
    party = tag.method_68564("Party", "");
    destination = tag.method_10545("Destination") ? class_2338.method_10092(tag.method_68080("Destination", 0L)) : null;
    // Race and variant go straight into synched data, and MASTER is rebuilt from HiredBy.
    field_6011.method_12778(RACE, tag.method_68083("Race", 0));
    field_6011.method_12778(VARIANT, tag.method_68083("Variant", 0));
    hiredBy = tag.method_10545("HiredBy") ? Nbt.uuid(tag.method_10580("HiredBy")) : null;
    field_6011.method_12778(MASTER, Optional.ofNullable(hiredBy));
    order = tag.method_68083("Order", 0);
    post = tag.method_10545("Post") ? class_2338.method_10092(tag.method_68080("Post", 0L)) : null;
    stranded = tag.method_10545("Stranded") ? Nbt.uuid(tag.method_10580("Stranded")) : null;
    lent.clear();
    for (class_1304 slot : class_1304.values()) {
      // Bits beyond the current slot count are ignored.
      if ((tag.method_68083("Lent", 0) & 1 << slot.ordinal()) != 0) lent.add(slot);
    }
    captive = tag.method_68566("Captive", false);
    pockets.clear();
    for (class_2520 t : tag.method_68569("Pockets")) Nbt.parseItem(method_56673(), t).ifPresent(pockets::add);
    // A dressed folk gets its trained modifier and goals now, because dress will not run on its
    // tick; an undressed folk is dressed on its first server tick. STYLE is left to the tick's
    // refresh on tick 1.
    if (dressed) { trained(); setupGoals(); }
  }
}
