/*
 * Holds the king boss's per-fight state for the BossFight that creates it, and registers the
 * king's projectile, wall and root-fang entity types, its shields and its staff. The fight is
 * expected to call windup and strike for each Move, mechanics for the timed lava fountains, phase
 * on phase changes, and the parley methods around its dialogue. Attacks mostly queue delayed
 * effects through fight.schedule, so they run over many later ticks. Two global listeners read the
 * weak ACTIVE set: one records blocks players place near an engaged king, which later attacks
 * break; the other scales damage from the king's side. clear undoes per-fight state and reset also
 * forgets met players and the one-time summon.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.level.BlockEvent;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusItems;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.ability.PowerBlock;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.Routine;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1819;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class King {
    /**
     * Multiplier used by harder: an incoming 10 becomes 11.
     */
    static final float POWER = 1.10f;
    /**
     * Its entries are handed to the mod bus in register, after Opus.alias has seen the register.
     */
    public static final DeferredRegister<class_1299<?>> TYPES =
            DeferredRegister.create(class_7924.field_41266, "opus");
    /**
     * All three entity types are built the same way and differ only in size and the two integer
     * builder settings; each key reuses the path it is registered under.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<KingThrown>> THROWN = TYPES.register(
            "king_thrown",
            () -> class_1299.class_1300.<KingThrown>method_5903(KingThrown::new, class_1311.field_17715)
                    .method_17687(0.6f, 0.6f)
                    .method_27299(8)
                    .method_27300(1)
                    .method_5904()
                    .method_5905(class_5321.method_29179(class_7924.field_41266,
                            class_2960.method_60655("opus", "king_thrown"))));
    public static final DeferredHolder<class_1299<?>, class_1299<RootFang>> ROOT_FANG = TYPES.register(
            "root_fang",
            () -> class_1299.class_1300.<RootFang>method_5903(RootFang::new, class_1311.field_17715)
                    .method_17687(0.5f, 0.8f)
                    .method_27299(6)
                    .method_27300(2)
                    .method_5904()
                    .method_5905(class_5321.method_29179(class_7924.field_41266,
                            class_2960.method_60655("opus", "root_fang"))));
    public static final DeferredHolder<class_1299<?>, class_1299<KingWall>> WALL = TYPES.register(
            "king_wall",
            () -> class_1299.class_1300.<KingWall>method_5903(KingWall::new, class_1311.field_17715)
                    .method_17687(1f, 3f)
                    .method_27299(8)
                    .method_27300(5)
                    .method_5904()
                    .method_5905(class_5321.method_29179(class_7924.field_41266,
                            class_2960.method_60655("opus", "king_wall"))));
    /**
     * Anonymous subclass that overrides two methods: method_7878 accepts one specific item, and
     * method_67187 adds one extra translated line.
     */
    public static final DeferredItem<class_1819> SHIELD = OpusItems.ITEMS.register("kings_shield",
            () -> new class_1819(new class_1792.class_1793().method_7895(1100).method_7894(class_1814.field_8904)
                    .method_24359()) {
        // Only the second stack is compared against field_8695; the first is ignored.
        public boolean method_7878(class_1799 self, class_1799 with) {
            return with.method_31574(class_1802.field_8695);
        }

        @Override
        public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display,
                                 Consumer<class_2561> adder, class_1836 flag) {
            List<class_2561> lines = V11.lines(adder);
            // The key is the item's own method_7876() plus ".desc", styled with two formats.
            lines.add(class_2561.method_43471(method_7876() + ".desc")
                    .method_27695(class_124.field_1080, class_124.field_1056));
        }
    });
    // Thrown king projectiles and the king's own side hit harder.
    private static void harder(LivingIncomingDamageEvent e) {
        class_1297 by = e.getSource().method_5529();
        class_1297 direct = e.getSource().method_5526();
        // && binds tighter than ||, so a Folk source counts only when it is a ghost or its fight
        // has a king set; fight() is null-checked before .king is read.
        if (direct instanceof KingThrown || by instanceof Folk folk
                && (folk.ghost() || folk.fight() != null && folk.fight().king != null)) {
            e.setAmount(e.getAmount() * POWER);
        }
    }
    public static final DeferredItem<class_1792> MOONBOUGH = OpusItems.ITEMS.register("moonbough_staff",
            () -> new class_1792(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));
    /**
     * Same pattern as SHIELD with 900 and a different accepted item, and with no extra line.
     */
    public static final DeferredItem<class_1819> BARROW_SHIELD = OpusItems.ITEMS.register("barrow_shield",
            () -> new class_1819(new class_1792.class_1793().method_7895(900).method_7894(class_1814.field_8903)) {
        public boolean method_7878(class_1799 self, class_1799 with) {
            return with.method_31574(class_1802.field_8620);
        }
    });
    /**
     * Must run once during setup; both listeners are static and serve every King through ACTIVE.
     */
    public static void register(IEventBus bus) {
        Opus.alias(TYPES);
        TYPES.register(bus);
        NeoForge.EVENT_BUS.addListener(King::harder);
        NeoForge.EVENT_BUS.addListener(King::built);
    }
    /**
     * Weak keys let a King that is no longer referenced drop out even if clear is never called;
     * engagedTick adds it and clear removes it.
     */
    private static final Set<King> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Owning fight, which supplies the boss, phase, aim, foes and the tick scheduler that every
     * delayed effect here relies on.
     */
    private final BossFight fight;
    // Remembers blocks players place near an engaged king so his attacks can smash them.
    private static void built(BlockEvent.EntityPlaceEvent e) {
        // Only placements by a class_1657 in a class_3218 level are tracked.
        if (!(e.getEntity() instanceof class_1657) || !(e.getLevel() instanceof class_3218 level)) {
            return;
        }
        for (King k : ACTIVE) {
            // The boss must be in the same level, alive and engaged, and the squared distance from
            // the position to seatNow() must be under 48*48 = 2304.
            if (k.boss().method_73183() == level && k.boss().method_5805() && k.fight.engaged()
                    && class_243.method_24953(e.getPos()).method_1025(k.fight.seatNow()) < 48 * 48) {
                // Every qualifying king records the position, so two kings near each other each
                // keep their own copy.
                k.placed.add(e.getPos().method_10062());
            }
        }
    }
    /**
     * True when any live, engaged king in the ghost's level is within 64 blocks, i.e. squared
     * distance under 4096.
     */
    public static boolean near(Folk ghost) {
        for (King k : ACTIVE) {
            if (k.boss().method_73183() == ghost.method_73183() && k.boss().method_5805() && k.fight.engaged()
                    && k.boss().method_5858(ghost) < 64 * 64) {
                return true;
            }
        }
        return false;
    }
    /**
     * Copy of the boss's main-hand stack while the chain hammer is out; empty otherwise, and
     * restored by caught or clear.
     */
    private class_1799 hammer = class_1799.field_8037;
    @Nullable
    private KingThrown thrown;
    /**
     * Walls raised by wall; each wall's callback removes its own entry, and clear discards the
     * rest.
     */
    private final java.util.List<KingWall> walls = new java.util.ArrayList<>();
    /**
     * Projectiles from burst, rockfall and erupt; they are only removed here when clear discards
     * them.
     */
    private final java.util.List<KingThrown> flying = new java.util.ArrayList<>();
    @Nullable
    private List<class_243> spouts;
    /**
     * Ticks until the next fountain volley; armed by phase 2 and counted down by mechanics.
     */
    private int lavaTimer;
    /**
     * UUIDs already greeted; meet ignores repeats until reset clears this.
     */
    private final Set<UUID> met = new HashSet<>();
    /**
     * Players sent a dialogue who have not answered yet.
     */
    private final Set<UUID> waiting = new HashSet<>();
    /**
     * Ticks left in the current parley; zero means no parley.
     */
    private int parley;
    /**
     * Ensures forefathers runs once per reset.
     */
    private boolean forefathers;
    /**
     * Player-placed positions that smash, smashAround and cheesed consult.
     */
    private final Set<class_2338> placed = new HashSet<>();
    King(BossFight fight) {
        this.fight = fight;
    }
    private Folk boss() {
        return fight.boss();
    }
    /**
     * Offsets 0.45 sideways along (-cos yaw, -sin yaw) and 0.62 of the height up; yaw 0 gives
     * x-0.45, z+0, and yaw 90 gives x+0, z-0.45.
     */
    static class_243 hand(class_1309 k) {
        double yaw = Math.toRadians(k.field_6283);
        return k.method_73189().method_1031(-Math.cos(yaw) * 0.45, k.method_17682() * 0.62, -Math.sin(yaw) * 0.45);
    }
    /**
     * Safe to call every tick because the set keeps one entry per King.
     */
    void engagedTick() {
        ACTIVE.add(this);
    }
    /**
     * The position is removed first, so each recorded block is handled once; method_8651 runs only
     * if the state is not method_26215, and true is returned only then.
     */
    boolean smash(class_3218 level, class_2338 p) {
        if (placed.remove(p) && !level.method_8320(p).method_26215()) {
            level.method_8651(p, true, boss());
            return true;
        }
        return false;
    }
    /**
     * Breaks recorded blocks in a horizontal ring from inner to r around c, and vertically from
     * c.y-1.5 to c.y+up; for example, rockLanded uses inner 0, r 1.6 and up 1.
     */
    private void smashAround(class_3218 level, class_243 c, double inner, double r, int up) {
        if (placed.isEmpty()) {
            return;
        }
        // A copy is iterated because smash removes from placed, which would otherwise break
        // iteration over the live set.
        for (class_2338 p : List.copyOf(placed)) {
            double d = Math.sqrt(class_3532.method_33723(p.method_10263() + 0.5 - c.field_1352)
                    + class_3532.method_33723(p.method_10260() + 0.5 - c.field_1350));
            if (d < inner || d > r || p.method_10264() < c.field_1351 - 1.5 || p.method_10264() > c.field_1351 + up) {
                continue;
            }
            smash(level, p);
        }
    }
    // True when a player-placed block stands right next to the target at or below head height.
    boolean cheesed(class_1309 t) {
        // The empty check skips the loop in the common case where no blocks are recorded.
        if (placed.isEmpty()) {
            return false;
        }
        for (class_2338 p : placed) {
            // Uses the block's centre and a horizontal squared distance under 9, i.e. within 3
            // blocks; a block centred at (10.5, 10.5) with the target at x 12, z 11 gives 2.25 +
            // 0.25 = 2.5, which counts.
            if (class_3532.method_33723(p.method_10263() + 0.5 - t.method_23317())
                    + class_3532.method_33723(p.method_10260() + 0.5 - t.method_23321()) < 9
                    && p.method_10264() <= t.method_23318() + 2) {
                return true;
            }
        }
        return false;
    }
    /**
     * Greets each player once. If struck is set, a single line goes to everyone within 48 blocks
     * of the boss; otherwise the player gets a three-option dialogue and a 140-tick parley starts.
     */
    void meet(class_3222 p, boolean struck) {
        if (!met.add(p.method_5667())) {
            return;
        }
        if (struck) {
            class_2561 c = class_2561.method_43473()
                    .method_10852(boss().method_5476().method_27661().method_27692(class_124.field_1065)).method_27693(": ")
                    .method_10852(class_2561.method_43471("boss.remains.dwarf_king.struck").method_27692(class_124.field_1056));
            for (class_3222 q : ((class_3218) boss().method_73183()).method_18456()) {
                if (q.method_5858(boss()) < 48 * 48) {
                    q.method_64398(c);
                }
            }
            return;
        }
        // v is 0 to 2, giving the key suffixes "", "2" and "3".
        int v = boss().method_59922().method_43048(3);
        class_2561 line = class_2561.method_43469("boss.remains.dwarf_king.meet" + (v == 0 ? "" : v + 1),
                p.method_5476());
        List<OpusNetwork.Option> opts = List.of(
                new OpusNetwork.Option(1, class_2561.method_43471("boss.remains.dwarf_king.a1"), 1),
                new OpusNetwork.Option(2, class_2561.method_43471("boss.remains.dwarf_king.a2"), 0),
                new OpusNetwork.Option(3, class_2561.method_43471("boss.remains.dwarf_king.a3"), 0));
        PacketDistributor.sendToPlayer(p,
                new OpusNetwork.Talk(boss().method_5628(), -1, line, boss().method_5476(), new java.util.ArrayList<>(opts),
                        false));
        waiting.add(p.method_5667());
        // A new greeting restarts the parley at 140 even if one is already running.
        parley = 140;
    }
    /**
     * Returns false for players who were not waiting or are not class_3222. Removing from waiting
     * first means a second answer is rejected.
     */
    boolean answer(class_1657 p, int choice) {
        if (!waiting.remove(p.method_5667()) || !(p instanceof class_3222 sp)) {
            return false;
        }
        // Choices of 1 and up get a reply capped at r3, so choice 5 uses r3; choice 0 or below
        // sends nothing but still consumes the wait.
        if (choice >= 1) {
            PacketDistributor.sendToPlayer(sp,
                    new OpusNetwork.Talk(boss().method_5628(), -1,
                            class_2561.method_43471("boss.remains.dwarf_king.r" + Math.min(3, choice)),
                            boss().method_5476(), List.of(), true));
        }
        // Once the last player has answered, the parley ends within at most 10 more ticks.
        if (waiting.isEmpty()) {
            parley = Math.min(parley, 10);
        }
        return true;
    }
    /**
     * Returns true while the parley holds the boss: it calls method_6340 on the boss's navigation
     * and looks at the current target. On the last tick, players still waiting get the r1 reply.
     */
    boolean parleyTick() {
        if (parley <= 0) {
            return false;
        }
        // Pre-decrement: with parley at 1, this call ends the parley and returns false.
        if (--parley == 0) {
            for (java.util.UUID id : waiting) {
                if (boss().method_73183().method_18470(id) instanceof class_3222 sp) {
                    PacketDistributor.sendToPlayer(sp,
                            new OpusNetwork.Talk(boss().method_5628(), -1,
                                    class_2561.method_43471("boss.remains.dwarf_king.r1"),
                                    boss().method_5476(), List.of(), true));
                }
            }
            waiting.clear();
            return false;
        }
        boss().method_5942().method_6340();
        class_1309 t = boss().method_5968();
        if (t != null) {
            boss().method_5988().method_6226(t, 30, 30);
        }
        return true;
    }
    /**
     * Ends a running parley at once and sends the struck line to anyone still waiting; does
     * nothing when no parley is running.
     */
    void interrupted() {
        if (parley <= 0) {
            return;
        }
        parley = 0;
        for (java.util.UUID id : waiting) {
            if (boss().method_73183().method_18470(id) instanceof class_3222 sp) {
                PacketDistributor.sendToPlayer(sp,
                        new OpusNetwork.Talk(boss().method_5628(), -1,
                                class_2561.method_43471("boss.remains.dwarf_king.struck"),
                                boss().method_5476(), List.of(), true));
            }
        }
        waiting.clear();
    }
    boolean parleying() {
        return parley > 0;
    }
    /**
     * True only for a class_1657 whose method_6115 is true and whose method_6030 item is a
     * class_1753 or class_1764.
     */
    boolean shotAt(class_1309 t) {
        return t instanceof class_1657 p
                && (p.method_6115() && (p.method_6030().method_7909() instanceof class_1753
                || p.method_6030().method_7909() instanceof class_1764));
    }
    /**
     * Emits telegraph effects at a fixed cadence from windupLeft: HAMMERFALL on multiples of 3 (9,
     * 6, 3, 0), ROCKFALL and CHAIN_HAMMER on multiples of 4, and STONE_WALL on even ticks.
     */
    void windup(class_3218 level, Move m, int windupLeft) {
        Folk k = boss();
        switch (m) {
            case HAMMERFALL -> {
                if (windupLeft % 3 == 0) {
                    level.method_65096(class_2398.field_29643, hand(k).field_1352,
                            k.method_23318() + k.method_17682() + 0.6, hand(k).field_1350, 3, 0.2, 0.2, 0.2, 0.05);
                }
            }
            case ROCKFALL -> {
                if (windupLeft % 4 == 0) {
                    level.method_65096(class_2398.field_29643, hand(k).field_1352, hand(k).field_1351,
                            hand(k).field_1350, 3, 0.2, 0.3, 0.2, 0.05);
                }
            }
            case STONE_WALL -> {
                if (windupLeft % 2 == 0) {
                    level.method_65096(new class_2388(class_2398.field_11217, KingWall.STONES[1]), k.method_23317(),
                            k.method_23318() + 0.1, k.method_23321(), 6, 1.2, 0.05, 1.2, 0.1);
                }
            }
            case CHAIN_HAMMER -> {
                if (windupLeft % 4 == 0) {
                    level.method_8396(null, k.method_24515(), class_3417.field_24064,
                            class_3419.field_15251, 1.2f, 0.6f);
                }
            }
            default -> {
            }
        }
    }
    /**
     * From phase 3, HAMMERFALL queues a second shockwave 14 ticks after the first.
     */
    void strike(class_3218 level, Move m) {
        switch (m) {
            case HAMMERFALL -> {
                shockwave(level, 0);
                if (fight.phaseNow() >= 3) {
                    fight.schedule(14, () -> shockwave(level, 1));
                }
            }
            case ROCKFALL -> rockfall(level);
            case STONE_WALL -> wall(level);
            case CHAIN_HAMMER -> chain(level);
            default -> {
            }
        }
    }
    /**
     * Centres the wave 1.2 blocks ahead along aimYaw, then schedules 22 fronts. They share one
     * struck set, so each foe is hit at most once per wave.
     */
    private void shockwave(class_3218 level, int which) {
        Folk k = boss();
        // If the boss is dead nothing is scheduled.
        if (!k.method_5805()) {
            return;
        }
        class_243 c = BossFight.groundAt(level,
                k.method_73189().method_1019(class_243.method_1030(0, fight.aimYaw()).method_1021(1.2)));
        Area.shake(level, c, 0.8f, 20, 14);
        level.method_8396(null, class_2338.method_49638(c), class_3417.field_15152.comp_349(),
                class_3419.field_15251, 1.6f, 0.6f);
        level.method_8396(null, class_2338.method_49638(c), class_3417.field_14833, class_3419.field_15251, 2f, 0.5f);
        level.method_65096(class_2398.field_11236, c.field_1352, c.field_1351 + 0.3, c.field_1350, 2, 0.3, 0.1, 0.3, 0);
        Set<UUID> struck = new HashSet<>();
        // 10 damage from phase 2 on, 8 before.
        float dmg = fight.phaseNow() >= 2 ? 10f : 8f;
        int steps = 22;
        // The ring grows by one step per tick.
        for (int i = 1; i <= steps; i++) {
            // The radius grows 0.55 per step, from 1.55 at step 1 to 13.1 at step 22.
            double r = 1.0 + i * 0.55;
            int n = i;
            fight.schedule(i, () -> waveFront(level, c, r, n, struck, dmg));
        }
    }
    private void waveFront(class_3218 level, class_243 c, double r, int step, Set<UUID> struck, float dmg) {
        // Keeps points about 0.8 apart with a floor of 10: r 1.55 gives 12 points and r 13.1 gives
        // 102.
        int points = Math.max(10, (int) (Math.PI * 2 * r / 0.8));
        // Rotating the start angle 0.37 rad per step keeps points of successive rings from lining
        // up.
        double turn = step * 0.37;
        for (int p = 0; p < points; p++) {
            double a = turn + p * Math.PI * 2 / points;
            class_243 at = BossFight.groundAt(level,
                    new class_243(c.field_1352 + Math.cos(a) * r, c.field_1351, c.field_1350 + Math.sin(a) * r));
            // Points whose ground is more than 2.5 above or below the centre are skipped, so
            // cliffs and pits break the ring.
            if (Math.abs(at.field_1351 - c.field_1351) > 2.5) {
                continue;
            }
            class_2338 under = class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350);
            class_2680 s = level.method_8320(under);
            if (s.method_26215()) {
                continue;
            }
            level.method_65096(new class_2388(class_2398.field_11217, s),
                    at.field_1352, at.field_1351 + 0.1, at.field_1350, 2, 0.15, 0.05, 0.15, 0.12);
            // Pops a block on even steps at every third point, and the chosen offset moves with
            // the step: step 4 gives (4/2)%3 = 2, so points 2, 5, 8 and so on.
            if (step % 2 == 0 && p % 3 == (step / 2) % 3) {
                PowerBlock b = PowerBlock.spawn(level, s,
                        new class_243(at.field_1352, at.field_1351 - 0.9, at.field_1350), 7);
                // spawn can return null, in which case no pose is set.
                if (b != null) {
                    Quaternionf tilt = new Quaternionf()
                            .rotateY((float) -a)
                            .rotateZ((float) ((level.field_9229.method_43057() - 0.5) * 0.5));
                    b.pose(tilt, new Vector3f(0.45f, 0.2f, 0.45f),
                            PowerBlock.Pivot.BOTTOM, 0);
                    b.pose(tilt, new Vector3f(0.5f, 1.1f + level.field_9229.method_43057() * 0.5f, 0.5f),
                            PowerBlock.Pivot.BOTTOM, 3);
                }
            }
        }
        // Uses the same band as the hit test below, reaching 10 blocks up.
        smashAround(level, c, r - 0.9, r + 0.5, 10);
        if (step % 3 == 0) {
            // The pitch rises 0.02 per step: 0.56 at step 3 and 0.92 at step 21.
            level.method_8396(null, class_2338.method_49638(c), class_3417.field_28973,
                    class_3419.field_15251, 1.4f, 0.5f + step * 0.02f);
        }
        // The search radius is r+2 so that everyone near the band is checked.
        for (class_1309 e : fight.foesNear(level, r + 2)) {
            if (struck.contains(e.method_5667())) {
                continue;
            }
            double d = Math.sqrt(class_3532.method_33723(e.method_23317() - c.field_1352)
                    + class_3532.method_33723(e.method_23321() - c.field_1350));
            // Only grounded foes inside the current ring are hit.
            if (d < r - 0.9 || d > r + 0.5
                    || e.method_23318() - BossFight.groundAt(level, e.method_73189()).field_1351 > 0.5
                    || Math.abs(e.method_23318() - c.field_1351) > 2.5) {
                continue;
            }
            // Marked before the shield check, so a foe that blocks once is not hit by later fronts
            // either.
            struck.add(e.method_5667());
            // Horizontal unit vector pointing away from the centre, used for the push.
            class_243 out = e.method_73189().method_1020(c).method_18805(1.0, 0.0, 1.0).method_1029();
            // A shielded foe takes no damage and gets a smaller push of 0.4 outward and 0.1 up.
            if (KingThrown.shielded(e, c)) {
                level.method_8396(null, e.method_24515(), class_3417.field_15150.comp_349(),
                        class_3419.field_15248, 1.2f, 0.7f);
                e.method_5762(out.field_1352 * 0.4, 0.1, out.field_1350 * 0.4);
                e.field_6037 = true;
            } else if (e.method_64420(boss().method_48923().method_48812(boss()), dmg)) {
                e.method_5762(out.field_1352 * 0.5, 0.6, out.field_1350 * 0.5);
                e.field_6037 = true;
            }
        }
    }
    /**
     * Raises up to 7 segments across the aim line, 2.6 blocks ahead, skipping any spot whose base
     * or the block above has a non-empty collision shape. Lifetimes grow by 2 per offset from the
     * middle, so the outer segments last 116 or 156 ticks.
     */
    private void wall(class_3218 level) {
        Folk k = boss();
        float yaw = fight.aimYaw();
        class_243 fwd = class_243.method_1030(0, yaw).method_18805(1.0, 0.0, 1.0).method_1029();
        // Perpendicular to fwd in the horizontal plane: (-z, 0, x).
        class_243 side = new class_243(-fwd.field_1350, 0, fwd.field_1352);
        class_243 mid = k.method_73189().method_1019(fwd.method_1021(2.6));
        boolean bursts = fight.phaseNow() >= 2;
        int life = bursts ? 110 : 150;
        level.method_8396(null, k.method_24515(), class_3417.field_28976, class_3419.field_15251, 2f, 0.5f);
        dev.jonas.remains.opus.boss.Area.shake(level, mid, 0.4f, 12, 10);
        for (int i = -3; i <= 3; i++) {
            class_243 at = BossFight.groundAt(level, mid.method_1019(side.method_1021(i)));
            class_2338 base = class_2338.method_49638(at);
            if (!level.method_8320(base).method_26220(level, base).method_1110()
                    || !level.method_8320(base.method_10084()).method_26220(level, base.method_10084()).method_1110()) {
                continue;
            }
            // A one-element array lets the callback refer to the wall this call returns; the
            // callback reads w[0], which is set only after raise returns.
            KingWall[] w = new KingWall[1];
            w[0] = KingWall.raise(level, at.field_1352, at.field_1351, at.field_1350, yaw, life + Math.abs(i) * 2, () -> {
                walls.remove(w[0]);
                // From phase 2, an expiring wall bursts, but only while the boss lives and the
                // fight is engaged.
                if (bursts && boss().method_5805() && fight.engaged()) {
                    burst(level, w[0].method_73189());
                }
            });
            walls.add(w[0]);
        }
        fight.say(level, "boss.remains.dwarf_king.wall");
    }
    /**
     * Skips when there is no live target within 20 blocks of the wall, and on a 1-in-3 roll.
     */
    private void burst(class_3218 level, class_243 at) {
        class_1309 t = boss().method_5968();
        if (t == null || !t.method_5805() || t.method_5707(at) > 20 * 20 || level.field_9229.method_43048(3) == 0) {
            return;
        }
        class_243 from = at.method_1031(0, 1.6, 0);
        class_243 to = t.method_73189().method_1031(0, 0.8, 0).method_1020(from);
        // Flight takes about one tick per 1.1 blocks, at least 6; for a target 11 blocks away on
        // the level, time is 10, so v is (1.1, 0.35, 0).
        int time = Math.max(6, (int) (to.method_1033() / 1.1));
        // The vertical speed is (dy + 0.035*time*time)/time, which adds a fixed arc on top of the
        // straight-line rise.
        class_243 v = new class_243(to.field_1352 / time, (to.field_1351 + 0.035 * time * time) / time, to.field_1350 / time);
        flying.add(KingThrown.launch(level, boss(), 1, new class_1799(class_1802.field_29025), from, v, 6));
    }
    /**
     * Throws the held main-hand stack at the aim target, leaving the hand empty until caught or
     * clear puts it back; it returns early if there is no live target, a hammer is already out, or
     * the hand is empty.
     */
    private void chain(class_3218 level) {
        Folk k = boss();
        class_1309 t = fight.aim();
        if (t == null || !t.method_5805() || thrown != null && thrown.method_5805()) {
            return;
        }
        class_1799 held = k.method_6047();
        if (held.method_7960()) {
            return;
        }
        hammer = held.method_7972();
        k.method_5673(class_1304.field_6173, class_1799.field_8037);
        class_243 from = hand(k).method_1031(0, 0.4, 0);
        // Distance from the throw point, used both for the lead and for the out time.
        double d = Math.sqrt(t.method_5707(from));
        // Lead the target by its horizontal movement.
        class_243 to = t.method_73189().method_1031(0, t.method_17682() * 0.5, 0)
                .method_1019(t.method_18798().method_18805(1.0, 0.0, 1.0).method_1021(d / 1.6));
        // The speed is fixed at 2.2 whatever the distance.
        class_243 v = to.method_1020(from).method_1029().method_1021(2.2);
        thrown = KingThrown.launch(level, k, 0, hammer, from, v, fight.phaseNow() >= 3 ? 9f : 7f);
        // Out time is d/2+3 capped at 12: 10 blocks gives 8, and 30 blocks gives 12.
        thrown.outFor(Math.min(12, (int) (d / 2) + 3));
        level.method_8396(null, k.method_24515(), class_3417.field_15001.comp_349(),
                class_3419.field_15251, 1.5f, 0.6f);
        level.method_8396(null, k.method_24515(), class_3417.field_24065, class_3419.field_15251, 1.2f, 0.6f);
        fight.recover(30);
    }
    /**
     * Static, and finds the King through the boss's fight. The stored hammer returns to the hand
     * only if the hand is empty; either way the stored hammer and thrown are cleared.
     */
    static void caught(Folk k) {
        if (k.fight() == null || k.fight().king == null) {
            return;
        }
        King me = k.fight().king;
        if (!me.hammer.method_7960() && k.method_6047().method_7960()) {
            k.method_5673(class_1304.field_6173, me.hammer);
        }
        me.hammer = class_1799.field_8037;
        me.thrown = null;
        k.method_73183().method_8396(null, k.method_24515(), class_3417.field_21866.comp_349(),
                class_3419.field_15251, 1.2f, 0.7f);
    }
    /**
     * Stops the foe and then pushes it horizontally away from the boss. It deals 6 damage and
     * applies a class_1293(30, 1) effect unless KingThrown.shielded blocks it, and the push
     * happens in both cases.
     */
    static void hauledIn(Folk k, class_1309 e) {
        if (!(k.method_73183() instanceof class_3218 level)) {
            return;
        }
        e.method_18799(class_243.field_1353);
        e.field_6037 = true;
        class_243 out = e.method_73189().method_1020(k.method_73189()).method_18805(1.0, 0.0, 1.0);
        // If the two are nearly stacked (squared length under 0.01, about 0.1 blocks), the boss's
        // facing is used instead of a zero vector.
        if (out.method_1027() < 0.01) {
            out = class_243.method_1030(0, k.method_36454());
        }
        out = out.method_1029();
        k.method_6104(class_1268.field_5808);
        if (KingThrown.shielded(e, k.method_73189())) {
            level.method_8396(null, e.method_24515(), class_3417.field_15150.comp_349(),
                    class_3419.field_15248, 1.2f, 0.7f);
        } else if (e.method_64420(k.method_48923().method_48812(k), 6)) {
            e.method_37222(new class_1293(V11.effect(class_1294.field_5909), 30, 1), k);
        }
        e.method_5762(out.field_1352 * 0.9, 0.35, out.field_1350 * 0.9);
        e.field_6037 = true;
    }
    /**
     * Drops a rock over each target spot after a staggered telegraph, picking spots per foe within
     * 24 blocks.
     */
    private void rockfall(class_3218 level) {
        Folk k = boss();
        Area.shake(level, k.method_73189(), 0.9f, 30, 30);
        level.method_8396(null, k.method_24515(), class_3417.field_15152.comp_349(),
                class_3419.field_15251, 1.4f, 0.5f);
        level.method_8396(null, k.method_24515(), OpusSounds.ROCK_RIP.get(), class_3419.field_15251, 2f, 0.6f);
        List<class_243> spots = new java.util.ArrayList<>();
        for (class_1309 e : fight.foesNear(level, 24)) {
            // The cap is checked before each foe, so the list can exceed 7: in phase 3 two foes
            // add 4 spots each, for 8.
            if (spots.size() >= 7) {
                break;
            }
            // Aims 10 ticks ahead of the foe's horizontal motion; the phase count then adds that
            // many random spots within 4 blocks.
            spots.add(e.method_73189().method_1019(e.method_18798().method_18805(10.0, 0.0, 10.0)));
            for (int i = 0; i < fight.phaseNow(); i++) {
                spots.add(e.method_73189().method_1031(rnd(level, 4), 0, rnd(level, 4)));
            }
        }
        for (int i = 0; i < spots.size(); i++) {
            class_243 s = spots.get(i);
            class_243 floor = BossFight.groundAt(level, s);
            class_2338 ceiling = null;
            class_2338.class_2339 m = class_2338.method_49637(floor.field_1352, floor.field_1351 + 2, floor.field_1350)
                    .method_25503();
            // Scans upward from 2 blocks above the floor, up to 30 blocks, for the first non-empty
            // collision shape and takes it as the ceiling.
            for (int up = 0; up < 30; up++) {
                if (!level.method_8320(m).method_26220(level, m).method_1110()) {
                    ceiling = m.method_10062();
                    break;
                }
                m.method_10100(0, 1, 0);
            }
            class_2680 stone = ceiling != null ? level.method_8320(ceiling) : class_2246.field_29031.method_9564();
            // field_29031 is used when there is no ceiling, or when the ceiling block's item is
            // field_8162 or method_26216 is false.
            if (stone.method_26204().method_8389() == class_1802.field_8162 || !stone.method_26216()) {
                stone = class_2246.field_29031.method_9564();
            }
            // Rocks drop from the ceiling when there is one, otherwise from 16 blocks up.
            class_243 top = ceiling != null ? new class_243(floor.field_1352, ceiling.method_10264() - 0.8, floor.field_1350)
                    : floor.method_1031(0, 16, 0);
            class_2680 shown = stone;
            // Spot i shows particles every 3 ticks from 3i to 3i+21 and drops at 24+6+3i; spot 2,
            // for example, shows particles 6 to 27 and drops at 36.
            int delay = 6 + i * 3;
            for (int w = 0; w < 24; w += 3) {
                fight.schedule(w + i * 3, () -> {
                    level.method_65096(new class_2388(class_2398.field_11206,
                            shown), top.field_1352, top.field_1351 + 0.5, top.field_1350, 8, 0.5, 0.1, 0.5, 0);
                    level.method_65096(new class_2388(class_2398.field_11217,
                            shown), top.field_1352, top.field_1351 + 0.6, top.field_1350, 3, 0.4, 0.1, 0.4, 0.05);
                });
            }
            // The drop is skipped if the boss has died by then; the rock starts moving down at 0.2
            // and deals 10 in phase 3, 8 otherwise.
            fight.schedule(24 + delay, () -> {
                if (!boss().method_5805()) {
                    return;
                }
                flying.add(KingThrown.launch(level, k, 1,
                        new class_1799(shown.method_26204().method_8389()),
                        top, new class_243(0, -0.2, 0), fight.phaseNow() >= 3 ? 10f : 8f));
                level.method_8396(null, class_2338.method_49638(top), class_3417.field_28973,
                        class_3419.field_15251, 1.4f, 0.6f);
            });
        }
        fight.say(level, "boss.remains.dwarf_king.rocks");
    }
    /**
     * Phase 2 arms the first fountains 50 mechanics calls later; any other phase value summons the
     * forefathers once per reset.
     */
    void phase(class_3218 level, int phase) {
        if (phase == 2) {
            lavaTimer = 50;
        } else if (!forefathers) {
            forefathers = true;
            forefathers(level);
        }
    }
    /**
     * Breaks recorded blocks within 1.6 blocks horizontally and up to 1 block above the landing
     * point.
     */
    void rockLanded(class_3218 level, class_243 at) {
        smashAround(level, at, 0, 1.6, 1);
    }
    void mechanics(class_3218 level) {
        // Pre-decrement: after phase sets 50, the 50th call reaches 0 and fires.
        if (fight.phaseNow() < 2 || --lavaTimer > 0) {
            return;
        }
        // Re-armed to 150 ticks in phase 3 or 200 before, then the volley fires.
        lavaTimer = fight.phaseNow() >= 3 ? 150 : 200;
        fountains(level);
    }
    // Lazily collects open spots above lava around the arena seat.
    private List<class_243> spouts(class_3218 level) {
        if (spouts != null) {
            return spouts;
        }
        spouts = new java.util.ArrayList<>();
        class_2338 h = class_2338.method_49638(fight.seatNow());
        for (class_2338 p : class_2338.method_10097(h.method_10069(-24, -5, -44), h.method_10069(24, 2, 44))) {
            // Java's % keeps the sign, but 0 results only for multiples of 3, so negative
            // coordinates are thinned the same way.
            if (!level.method_8320(p).method_27852(class_2246.field_10164) || (p.method_10263() + p.method_10260()) % 3 != 0) {
                continue;
            }
            class_2338 top = p.method_10084();
            // Climbs past up to two non-air blocks above; a spout needs two air blocks, and its
            // point sits at that block's centre and bottom.
            for (int i = 0; i < 2 && !level.method_8320(top).method_26215(); i++) {
                top = top.method_10084();
            }
            if (level.method_8320(top).method_26215() && level.method_8320(top.method_10084()).method_26215()) {
                spouts.add(new class_243(top.method_10263() + 0.5, top.method_10264(), top.method_10260() + 0.5));
            }
        }
        return spouts;
    }
    /**
     * Picks up to 3 spots near foes within 32 blocks, telegraphs for 30 ticks, then erupts every 2
     * ticks from tick 30 to 52, twelve times per spot.
     */
    private void fountains(class_3218 level) {
        List<class_243> all = spouts(level);
        List<class_1309> foes = fight.foesNear(level, 32);
        if (foes.isEmpty()) {
            return;
        }
        List<class_243> at = new java.util.ArrayList<>();
        for (class_1309 e : foes) {
            if (at.size() >= 3) {
                break;
            }
            class_243 best = null;
            // Only spouts within 14 blocks (squared 196) are candidates.
            double bd = 14 * 14;
            for (class_243 s : all) {
                double d = s.method_1025(e.method_73189());
                // Distances here are squared, so d > 1.5 excludes spouts within about 1.22 blocks,
                // and spots closer than 3 blocks to one already chosen are skipped.
                if (d < bd && d > 1.5 && at.stream().noneMatch(o -> o.method_1025(s) < 3 * 3)) {
                    bd = d;
                    best = s;
                }
            }
            // With no fitting spout, a random ground point within 5 blocks of the foe is used.
            at.add(best != null ? best
                    : BossFight.groundAt(level, e.method_73189().method_1031(rnd(level, 5), 0, rnd(level, 5))));
        }
        // Tops up with random spouts, which may repeat; with no spouts the list can stay short.
        while (at.size() < 3 && !all.isEmpty()) {
            at.add(all.get(level.field_9229.method_43048(all.size())));
        }
        boss().setBossPose(Move.Pose.OFFER, 30);
        level.method_8396(null, boss().method_24515(), class_3417.field_14908, class_3419.field_15251, 1.4f, 0.6f);
        for (class_243 s : at) {
            for (int w = 0; w < 30; w += 3) {
                fight.schedule(w, () -> {
                    level.method_65096(class_2398.field_11239, s.field_1352, s.field_1351 + 0.1, s.field_1350, 2, 0.3, 0.05, 0.3, 0);
                    level.method_65096(class_2398.field_11251, s.field_1352, s.field_1351 + 0.2, s.field_1350, 4, 0.3, 0.1, 0.3, 0.02);
                });
            }
            fight.schedule(10, () -> level.method_8396(null, class_2338.method_49638(s), class_3417.field_15021,
                    class_3419.field_15251, 2f, 0.6f));
            for (int k = 0; k < 24; k += 2) {
                int tick = 30 + k;
                // Only the eruption at tick 30 is flagged first, which plays the sounds and lobs
                // projectiles.
                fight.schedule(tick, () -> erupt(level, s, tick == 30));
            }
        }
        fight.say(level, "boss.remains.dwarf_king.lava");
    }
    /**
     * Each call draws a column of particles at 7 levels 0.8 apart, then hurts foes standing in it.
     * The first call per spot also plays two sounds and lobs projectiles.
     */
    private void erupt(class_3218 level, class_243 s, boolean first) {
        if (!boss().method_5805()) {
            return;
        }
        for (int h = 0; h < 7; h++) {
            level.method_65096(class_2398.field_11240, s.field_1352, s.field_1351 + h * 0.8, s.field_1350, 4, 0.35, 0.3, 0.35, 0.02);
            if (h % 2 == 0) {
                level.method_65096(class_2398.field_11239, s.field_1352, s.field_1351 + h * 0.8, s.field_1350, 1, 0.3, 0.2, 0.3, 0);
            }
        }
        level.method_65096(class_2398.field_11237, s.field_1352, s.field_1351 + 6, s.field_1350, 3, 0.4, 0.3, 0.4, 0.02);
        if (first) {
            level.method_8396(null, class_2338.method_49638(s), class_3417.field_14576, class_3419.field_15251, 2.5f, 0.5f);
            level.method_8396(null, class_2338.method_49638(s), class_3417.field_14970, class_3419.field_15251, 1.5f, 0.5f);
            int n = 0;
            // The first burst lobs projectiles at up to two nearby foes.
            for (class_1309 e : fight.foesNear(level, 30)) {
                // n++ counts every foe visited, including those skipped for being over 16 blocks
                // away, so only the first two foes returned by foesNear can be targeted.
                if (n++ >= 2 || e.method_5707(s) > 16 * 16) {
                    continue;
                }
                class_243 from = s.method_1031(0, 5, 0);
                // Aims at where the foe will be after 16 ticks at its current velocity.
                class_243 to = e.method_73189().method_1019(e.method_18798().method_1021(16.0)).method_1020(from);
                int time = 20;
                // With time 20 the arc term is 0.0225*400 = 9, so vy = (dy + 9)/20.
                class_243 v = new class_243(to.field_1352 / time, (to.field_1351 + 0.0225 * time * time) / time,
                        to.field_1350 / time);
                flying.add(KingThrown.launch(level, boss(), 2, new class_1799(class_1802.field_8354), from, v, 5));
            }
        }
        for (class_1309 e : fight.foesNear(level, 40)) {
            // A foe is hit when it is within 1.4 blocks horizontally and between 0.5 below and 6
            // above the spout.
            if (class_3532.method_33723(e.method_23317() - s.field_1352)
                    + class_3532.method_33723(e.method_23321() - s.field_1350) > 1.4 * 1.4
                    || e.method_23318() < s.field_1351 - 0.5 || e.method_23318() > s.field_1351 + 6) {
                continue;
            }
            // Only on a successful hit does the foe also get method_5639(4.0f) and an upward push
            // of 0.4.
            if (e.method_64420(boss().method_48923().method_48794(), 4.4f)) {
                e.method_5639(4.0f);
                e.method_5762(0, 0.4, 0);
                e.field_6037 = true;
            }
        }
    }
    /**
     * Summons two ancestors, 3.5 blocks to either side and 1 ahead of the boss's facing, after a
     * 20-tick particle telegraph.
     */
    private void forefathers(class_3218 level) {
        Folk k = boss();
        fight.seatNow();
        class_243 fwd = class_243.method_1030(0, k.method_36454()).method_18805(1.0, 0.0, 1.0).method_1029();
        class_243 side = new class_243(-fwd.field_1350, 0, fwd.field_1352);
        level.method_8396(null, k.method_24515(), class_3417.field_38067, class_3419.field_15251, 1.4f, 0.8f);
        for (int i = 0; i < 2; i++) {
            class_243 want = k.method_73189().method_1019(side.method_1021(i == 0 ? 3.5 : -3.5)).method_1019(fwd.method_1021(1.0));
            // lieDown searches within 3 of the wanted spot; if it finds nothing, the boss's own
            // position is used.
            class_2338 ground = Routine.lieDown(k, class_2338.method_49638(want), 3);
            class_2338 at = ground != null ? ground : k.method_24515();
            int n = i;
            for (int w = 0; w < 20; w += 2) {
                fight.schedule(w, () -> {
                    level.method_65096(class_2398.field_23114, at.method_10263() + 0.5,
                            at.method_10264() + 0.2 + level.field_9229.method_43058() * 2, at.method_10260() + 0.5,
                            3, 0.3, 0.2, 0.3, 0.02);
                    level.method_65096(class_2398.field_38002, at.method_10263() + 0.5, at.method_10264() + 0.1,
                            at.method_10260() + 0.5, 2, 0.4, 0.05, 0.4, 0.02);
                });
            }
            fight.schedule(20, () -> {
                // The summon is dropped if the boss has died or the fight has ended during the
                // telegraph.
                if (!boss().method_5805() || !fight.engaged()) {
                    return;
                }
                Folk g = FolkEggItem.spawn(level, at, class_2960.method_60655("remains", "dwarf_ancestor"));
                if (g == null) {
                    return;
                }
                // n gives the keys forefather1 and forefather2.
                g.method_5665(class_2561.method_43471("boss.remains.dwarf_king.forefather" + (n + 1)));
                if (k.home() != null) {
                    g.setHome(k.home(), 16);
                }
                // The ancestor takes over the boss's current target, and fight.called registers it
                // with the fight.
                g.method_5980(k.method_5968());
                g.method_5971();
                fight.called(g);
                level.method_65096(class_2398.field_22246, g.method_23317(), g.method_23318() + 1, g.method_23321(),
                        30, 0.4, 0.8, 0.4, 0.03);
                level.method_8396(null, g.method_24515(), class_3417.field_23060.comp_349(),
                        class_3419.field_15251, 2f, 0.6f);
            });
        }
        fight.say(level, "boss.remains.dwarf_king.forefathers");
    }
    /**
     * Drops per-fight state and discards spawned entities. It keeps met, forefathers and spouts,
     * so only reset starts a fully fresh fight.
     */
    void clear(class_3218 level) {
        placed.clear();
        ACTIVE.remove(this);
        if (thrown != null) {
            thrown.method_31472();
        }
        thrown = null;
        // The hammer goes back only into an empty main hand; otherwise the stored stack is dropped
        // from state.
        if (!hammer.method_7960() && boss().method_6047().method_7960()) {
            boss().method_5673(class_1304.field_6173, hammer);
        }
        hammer = class_1799.field_8037;
        // Iterates a copy so that walls can change during the loop, for instance through each
        // wall's raise callback.
        for (KingWall w : List.copyOf(walls)) {
            w.method_31472();
        }
        walls.clear();
        for (KingThrown t : flying) {
            t.method_31472();
        }
        flying.clear();
        parley = 0;
        waiting.clear();
        lavaTimer = 0;
    }
    /**
     * Also lets every player be greeted again and allows the forefathers to be summoned again.
     */
    void reset(class_3218 level) {
        clear(level);
        forefathers = false;
        met.clear();
    }
    /**
     * Maps method_43058() from [0, 1) onto [-r, r); for r = 4, a value of 0.25 gives -2.
     */
    private static double rnd(class_3218 level, double r) {
        return (level.field_9229.method_43058() * 2 - 1) * r;
    }
}
