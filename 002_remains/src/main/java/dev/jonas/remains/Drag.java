package dev.jonas.remains;

import dev.jonas.remains.neo.neoforge.common.NeoForge;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.class_2960;

/**
 * Dragging. Sneak and right-click a corpse lying on the floor with an empty main
 * hand to take hold of it; it follows you and you are slowed by its weight.
 * Another right-click lets it go.
 *
 * <p>While dragging, using the body on a block can nail it there with arrows or
 * hang it from a beam with a lead, when the world allows mounting bodies.</p>
 *
 * <p>State is per player and lives only in memory.</p>
 */
public final class Drag {
    /**
     * Static state and handlers only; never instantiated.
     */
    private Drag() {}

    /** Id of the movement speed modifier applied while dragging. */
    private static final class_2960 SLOW =
            class_2960.method_60655("remains", "dragging");

    /** The body each player is dragging. */
    private static final java.util.Map<UUID, Dragged> HELD = new HashMap<>();

    /** The speed reduction each dragging player carries. */
    private static final java.util.Map<UUID, Double> LOAD = new HashMap<>();

    /** When set, the next drag test ends by nailing the body with arrows. */
    public static boolean nailNext;

    /**
     * The held-body maps are static, so they are shared by every player in every world the server
     * runs.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(Drag::use);
        NeoForge.EVENT_BUS.addListener(Drag::tick);
        NeoForge.EVENT_BUS.addListener(Drag::testTick);
    }

    /**
     * A running drag test: a fake player walks {@code step[0]} each tick for
     * {@code ticks} ticks, optionally jumping halfway, with the step rotated by
     * {@code turn} radians each tick. {@code done} holds the tick counter and the
     * blood count before the walk.
     */
    private record Test(net.minecraft.class_3222 who, net.minecraft.class_243[] step,
                        int ticks, java.util.function.Consumer<String> say, int[] done,
                        boolean jump, double turn, boolean nail) {}

    /**
     * A body released at the end of a test, watched for a while to report how far
     * it moved after being let go.
     */
    private record After(Dragged body, net.minecraft.class_243 from, int[] left, java.util.function.Consumer<String> say) {}

    /**
     * Bodies released by finished tests, counted down once per server tick until their report.
     */
    private static final java.util.List<After> AFTER = new java.util.ArrayList<>();

    /**
     * Running tests, advanced one step per server tick and dropped once finished.
     */
    private static final java.util.List<Test> TESTS = new java.util.ArrayList<>();

    /** Starts a drag test on the corpse at {@code pos}; false when there is none or it can't be lifted. */
    public static boolean test(net.minecraft.class_3218 level, net.minecraft.class_2338 pos, int ticks,
                               java.util.function.Consumer<String> say) {
        return test(level, pos, ticks, say, false);
    }

    public static boolean test(net.minecraft.class_3218 level, net.minecraft.class_2338 pos, int ticks,
                               java.util.function.Consumer<String> say, boolean jump) {
        // Defaults are straight ahead at 0.1 blocks per tick with no turning, so a 100-tick walk
        // covers 10 blocks.
        return test(level, pos, ticks, say, jump, 0, 0.1, 0);
    }

    public static boolean test(net.minecraft.class_3218 level, net.minecraft.class_2338 pos, int ticks,
                               java.util.function.Consumer<String> say, boolean jump, double angle,
                               double speed, double turn) {
        net.minecraft.class_2680 state = level.method_8320(pos);
        // Returns before anything is set up, so a failed start leaves no test running.
        if (!(state.method_26204() instanceof CorpseBlock)) return false;
        net.minecraft.class_2350 head = state.method_11654(CorpseBlock.field_11177);
        // A fixed identity, so every run uses the same fake player.
        net.minecraft.class_3222 fp = dev.jonas.opus.neo.neoforge.common.util.FakePlayerFactory.get(level,
                new com.mojang.authlib.GameProfile(
                        java.util.UUID.nameUUIDFromBytes("remains_dragtest".getBytes()), "[DragTest]"));
        // Stand just past the head end, facing back towards the body, with an empty hand.
        net.minecraft.class_243 at = net.minecraft.class_243.method_24955(pos)
                .method_1031(head.method_10148() * 0.9, 0, head.method_10165() * 0.9);
        fp.method_5808(at.field_1352, at.field_1351, at.field_1350,
                head.method_10153().method_10144(), 20f);
        fp.method_6122(net.minecraft.class_1268.field_5808, net.minecraft.class_1799.field_8037);
        // Blood around the start, for comparison afterwards.
        int before = blood(level, pos);
        // The blood count is taken before lifting, so the starting puddle is included. A failed
        // lift leaves nailNext set for the next attempt.
        if (!FallingBody.lift(fp, pos)) return false;
        // Walk away along the head direction, rotated by the requested angle.
        net.minecraft.class_243 step = net.minecraft.class_243.method_24954(head.method_62675())
                .method_1021(speed).method_1024((float) Math.toRadians(angle));
        // Step and counters sit in one-element arrays because record fields can't be reassigned
        // but must change every tick.
        TESTS.add(new Test(fp, new net.minecraft.class_243[]{step}, ticks, say, new int[]{0, before},
                jump, Math.toRadians(turn), nailNext));
        // Consumed only by a test that actually started.
        nailNext = false;
        return true;
    }

    /** Counts blood and trail blocks within 10 blocks sideways and 3 up or down of a spot. */
    private static int blood(net.minecraft.class_3218 level, net.minecraft.class_2338 around) {
        // Scans a 21 by 7 by 21 box, 3087 blocks, so it runs only at the start and end of a test.
        int n = 0;
        for (net.minecraft.class_2338 q : net.minecraft.class_2338.method_10097(
                around.method_10069(-10, -3, -10), around.method_10069(10, 3, 10))) {
            if (level.method_8320(q).method_26204() instanceof BloodBlock
                    || level.method_8320(q).method_26204() instanceof BloodTrailBlock) n++;
        }
        return n;
    }

    /**
     * Released bodies are checked before tests finish, so a body queued this tick is first counted
     * down on the next one.
     */
    private static void testTick(dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent.Post e) {
        // Report on released bodies once their wait is over or they are gone.
        AFTER.removeIf(a -> {
            // A count of 100 reaches zero on the hundredth tick, the five seconds the message
            // reports at 20 ticks per second. A removed body is reported at once.
            if (--a.left()[0] > 0 && !a.body().isRemoved()) return false;
            net.minecraft.class_243 at = a.body().isRemoved() ? null
                    : ((net.minecraft.class_1297) a.body()).method_73189();
            a.say().accept(at == null
                    ? "dragtest: the body has settled as a corpse again"
                    : String.format("dragtest: five seconds on the body is %.1f blocks from where it was let go",
                    at.method_1022(a.from())));
            return true;
        });
        TESTS.removeIf(t -> {
            // k is the count before this tick, so the walk takes steps for k from 0 to ticks-1 and
            // the wrap-up runs one tick later. With 100 ticks the jump lands at k = 50.
            int k = t.done()[0]++;
            if (k < t.ticks()) {
                net.minecraft.class_243 step = t.step()[0];
                // Halfway through, a jump test moves 8 blocks ahead in a single tick.
                t.who().method_33574(t.who().method_73189()
                        .method_1019(t.jump() && k == t.ticks() / 2 ? step.method_1029().method_1021(8) : step));
                // Turn the step for the next tick.
                t.step()[0] = step.method_1024((float) t.turn());
                return false;
            }
            // No entry means the body was released during the walk.
            Dragged b = HELD.get(t.who().method_5667());
            String held = b == null ? "had already let go" : "still holding";
            // Only a body that is still an entity has a position to watch afterwards.
            if (b != null && !b.isRemoved() && b instanceof net.minecraft.class_1297 body) {
                AFTER.add(new After(b, body.method_73189(), new int[]{100}, t.say()));
            }
            // Nailing comes before the release below, so the body is still held when it is used on
            // the wall.
            if (t.nail() && b != null && !b.isRemoved()) {
                // Nail to the block ahead at head height, on its face towards the player.
                net.minecraft.class_243 dir = t.step()[0].method_1029();
                // The face points against the walk; walking towards +x picks the face towards -x.
                net.minecraft.class_2350 face = net.minecraft.class_2350.method_10142(-dir.field_1352, 0, -dir.field_1350);
                net.minecraft.class_2338 wall = net.minecraft.class_2338.method_49638(t.who().method_73189()
                        .method_1019(dir.method_1021(0.9)).method_1031(0, 1, 0));
                // The stack is swapped in only for the nail and replaced with an empty hand right
                // after, so the reused fake player never keeps it.
                t.who().method_6122(net.minecraft.class_1268.field_5808,
                        new net.minecraft.class_1799(net.minecraft.class_1802.field_8107, 4));
                useOn(t.who(), wall, face);
                t.say().accept("dragtest: nailed to " + wall.method_23854()
                        + ", arrows left in hand " + t.who().method_6047().method_7947());
                t.who().method_6122(net.minecraft.class_1268.field_5808, net.minecraft.class_1799.field_8037);
            }
            // Release the body at the end of the run.
            letGo(t.who());
            // Measured around where the fake player stopped, with the same box as at the start.
            int after = blood(t.who().method_51469(), t.who().method_24515());
            t.say().accept("dragtest: " + held + " after " + t.ticks() + " ticks; blood blocks round the end "
                    + after + " (round the start before: " + t.done()[1] + ")");
            return true;
        });
    }

    /**
     * How heavy this body is to drag: its size, adjusted for mob shape and the
     * decay stage, plus the armour it wears.
     */
    public static float weight(CorpseBlockEntity be, CorpseStage stage) {
        Race race = be.person().race();
        // Base weight is the race's volume.
        float w = race.width() * race.height() * race.depth();
        if (be.isMob()) {
            net.minecraft.class_1299<?> type = net.minecraft.class_1299.method_5898(be.mobKind()).orElse(null);
            if (type != null) {
                net.minecraft.class_4048 d = type.method_18386();
                // Scaled from the mob's hitbox relative to a player-sized one.
                w = Math.max(0.3f, d.comp_2185() * d.comp_2185() * d.comp_2186() / 0.648f);
                // Wider than tall.
                boolean flat = d.comp_2185() > d.comp_2186();
                // Only this type skips the 2.4 cap below, and it gets a 1.5 multiplier instead.
                if (type == net.minecraft.class_1299.field_6107) w *= 0.1f;
                else if (flat) w *= 0.4f;
                if (type == net.minecraft.class_1299.field_6147) w *= 1.5f;
                else w = Math.min(w, 2.4f);
            }
        }
        // Bare remains are much lighter; bloated ones slightly heavier.
        if (stage.bare()) w *= 0.35f;
        else if (stage == CorpseStage.BLOATED) w *= 1.1f;
        int armour = 0;
        net.minecraft.class_1304[] worn = {net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166};
        // Gear slots 2 to 5 must stay in the same order as the worn slots above.
        int[] slots = {2, 3, 4, 5};
        for (int i = 0; i < slots.length; i++) {
            net.minecraft.class_1799 s = be.gear(slots[i]);
            // Gear without the component counts with the default, adding nothing.
            armour += s.method_58695(
                    net.minecraft.class_9334.field_49636, net.minecraft.class_9285.field_49326)
                    .method_57481(net.minecraft.class_5134.field_23724, 0, worn[i]);
        }
        // Each armour point adds 0.025; 20 points add 0.5.
        return w + 0.025f * armour;
    }

    /**
     * Where the player's two hands hold the body: ahead of the player along the
     * pull direction, spread sideways by {@code span}. With no pull, the
     * player's facing is used.
     */
    static net.minecraft.class_243[] hands(net.minecraft.class_1657 p, net.minecraft.class_243 pull, double span) {
        // A pull too short to give a direction falls back to the player's facing. Reach and spread
        // are scaled by pull's length, which is not normalised here.
        net.minecraft.class_243 dir = pull.method_1027() < 1e-6
                ? net.minecraft.class_243.method_1030(0, p.method_36454()) : pull;
        // The hands pull back slightly with each stride.
        double stride = Math.max(0, Math.sin(p.field_5994 * 2.4));
        double reach = 0.5 - 0.08 * stride;
        // Lower while sneaking.
        double y = p.method_18276() ? 0.4 : 0.58;
        net.minecraft.class_243 mid = p.method_73189().method_1019(dir.method_1021(reach)).method_1031(0, y, 0);
        // Horizontal perpendicular to the pull; the hands end up 2 × span apart for a unit pull.
        net.minecraft.class_243 side = new net.minecraft.class_243(dir.field_1350, 0, -dir.field_1352).method_1021(span);
        return new net.minecraft.class_243[]{mid.method_1020(side), mid.method_1019(side)};
    }

    /** Speed reduction for a body of the given weight, scaled by the config. */
    private static double slowdown(float weight) {
        // Weight 1 at config 1 gives 0.5. Weight 2.4 gives 0.92, capped to 0.85. Weight 3 gives
        // 1.1, capped to 0.94. A negative config gives 0.
        double s = (0.2 + 0.3 * weight) * RemainsConfig.dragSlowdown();
        // Very heavy bodies may slow the player more.
        return Math.max(0, Math.min(weight > 2.5f ? 0.94 : 0.85, s));
    }

    /** Records that the player took hold of a body, slows them down and tells them. */
    static void took(net.minecraft.class_3222 player, Dragged body, float weight) {
        // Only one body at a time: taking another releases the first.
        Dragged before = HELD.get(player.method_5667());
        // Taking hold of the same body again does not release it.
        if (before != null && before != body && !before.isRemoved()) before.letGo(null);
        HELD.put(player.method_5667(), body);
        dev.jonas.remains.telemetry.Telemetry.count("remains.drag_started");
        dev.jonas.remains.telemetry.Telemetry.first("remains.drag");
        Deeds.done(player, "drag");
        // Stored before keep so keep applies the new amount.
        LOAD.put(player.method_5667(), slowdown(weight));
        keep(player);
        // No sprinting while dragging.
        player.method_5728(false);
        player.method_7353(net.minecraft.class_2561.method_43471("message.remains.drag.start"), true);
    }

    /** Reapplies the drag slowdown if it is missing or changed. */
    static void keep(net.minecraft.class_3222 player) {
        Double s = LOAD.get(player.method_5667());
        net.minecraft.class_1324 speed = player.method_5996(net.minecraft.class_5134.field_23719);
        if (s == null || speed == null) {
            return;
        }
        var have = speed.method_6199(SLOW);
        // The modifier carries the negated load. Any other amount, or none at all, is applied
        // again.
        if (have == null || have.comp_2449() != -s) {
            speed.method_55696(new net.minecraft.class_1322(SLOW, -s, net.minecraft.class_1322.class_1323.field_6331));
        }
        // Dragging players can't sprint.
        if (player.method_5624()) player.method_5728(false);
    }

    /** Give back the speed a released body was costing. */
    static void dropped(net.minecraft.class_3222 player) {
        // Works when nothing is held; each step only removes what is there.
        HELD.remove(player.method_5667());
        LOAD.remove(player.method_5667());
        net.minecraft.class_1324 speed = player.method_5996(net.minecraft.class_5134.field_23719);
        if (speed != null) speed.method_6200(SLOW);
    }

    /** Releases the body the player is dragging, or clears leftover drag state if there is none. */
    public static void letGo(net.minecraft.class_3222 player) {
        Hints.learnt(player, "let_go", "drag");
        Dragged b = HELD.get(player.method_5667());
        // A live body is released through its own letGo; the maps are not touched here.
        if (b == null || b.isRemoved()) { dropped(player); return; }
        b.letGo(null);
    }

    /**
     * Use the dragged body on a block: nail it there with arrows in hand, hang it
     * from a beam with a lead from the inventory, or otherwise let it go.
     */
    public static void useOn(net.minecraft.class_3222 player, net.minecraft.class_2338 pos, net.minecraft.class_2350 face) {
        Dragged b = HELD.get(player.method_5667());
        if (b == null || b.isRemoved()) { dropped(player); return; }
        // Too far from the target block: nothing happens and the body stays held.
        if (player.method_5707(net.minecraft.class_243.method_24953(pos)) > 36) return;
        net.minecraft.class_1799 hand = player.method_6047();
        // With mounting off every use ends in a release; the message is only for attempts that
        // looked like a mount.
        if (!Brutality.mounts(player.method_51469())) {
            // Mounting is off: tell the player if they were trying to mount it.
            if (FallingBody.nail(hand) || face == net.minecraft.class_2350.field_11033
                    || player.method_51469().method_8320(pos).method_26164(net.minecraft.class_3481.field_16584)) {
                player.method_7353(net.minecraft.class_2561.method_43471("message.remains.mounts_off"), true);
            }
            b.letGo(null);
            return;
        }
        if (FallingBody.nail(hand)) {
            // A failed nail keeps the body held and never falls through to hanging or releasing.
            if (b.nailTo(player, pos, face, hand)) {
                dev.jonas.remains.telemetry.Telemetry.count("remains.nailed");
                Hints.learnt(player, "nail", "drag");
                Deeds.done(player, "nail");
                dev.jonas.remains.telemetry.Telemetry.first("remains.nail");
            }
            return;
        }
        int lead = -1;
        net.minecraft.class_1661 inv = player.method_31548();
        // The loop stops at the first matching slot.
        for (int i = 0; i < inv.method_5439() && lead < 0; i++) {
            if (inv.method_5438(i).method_31574(net.minecraft.class_1802.field_8719)) lead = i;
        }
        boolean beam = face == net.minecraft.class_2350.field_11033
                || player.method_51469().method_8320(pos).method_26164(net.minecraft.class_3481.field_16584);
        if (lead >= 0 && beam) {
            if (b.hang(player, pos)) {
                dev.jonas.remains.telemetry.Telemetry.count("remains.hanged");
                Hints.learnt(player, "hang", "drag");
                Deeds.done(player, "hang");
                dev.jonas.remains.telemetry.Telemetry.first("remains.hang");
                // Only a successful hang uses up a lead, and not when the checked ability flag is
                // set.
                if (!player.method_31549().field_7477) inv.method_5438(lead).method_7934(1);
            }
            return;
        }
        // Any other use of the body lets it go.
        b.letGo(null);
    }

    /** Whether this player is dragging a body. */
    public static boolean dragging(net.minecraft.class_1657 player) {
        // True as soon as an entry exists, even for a removed body, until tick clears it.
        return HELD.containsKey(player.method_5667());
    }

    /**
     * Sneak-right-clicking a floor corpse with an empty main hand takes hold of
     * it, or lets go if already dragging.
     */
    private static void use(dev.jonas.opus.neo.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock e) {
        net.minecraft.class_1657 player = e.getEntity();
        // Empty-handed and sneaking is the posture for this; anything in the
        // hands means the player meant to use those instead.
        if (!player.method_5715() || !player.method_6047().method_7960() || !RemainsConfig.dragging()) return;
        // Only handle the main hand.
        if (e.getHand() != net.minecraft.class_1268.field_5808) return;
        net.minecraft.class_2338 pos = e.getPos();
        net.minecraft.class_2680 state = player.method_73183().method_8320(pos);
        // Cancelled only for floor corpses, so other clicks keep their normal result.
        if (!(state.method_26204() instanceof CorpseBlock) || state.method_11654(CorpseBlock.MOUNT) != Mount.FLOOR) return;
        e.setCanceled(true);
        e.setCancellationResult(net.minecraft.class_1269.field_5812);
        if (player instanceof net.minecraft.class_3222 sp) {
            if (dragging(sp)) {
                // The second right-click lays it back down.
                letGo(sp);
            } else {
                // The lift result is ignored; dragging is checked instead.
                FallingBody.lift(sp, pos);
                if (dragging(sp)) {
                    // Hint at what can be done while dragging.
                    Hints.give(sp, "let_go");
                    if (Brutality.mounts(sp.method_51469())) {
                        Hints.give(sp, "nail"); Hints.give(sp, "hang");
                    }
                }
            }
        }
    }

    /** Every half second, clears leftover drag state for players whose body is gone. */
    private static void tick(dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof net.minecraft.class_3222 sp)) return;
        // Every 10 ticks, which is half a second.
        if ((sp.field_6012 % 10) != 0) return;
        Dragged b = HELD.get(sp.method_5667());
        if (b != null && !b.isRemoved()) return;
        // The body is gone or a stale slowdown remains: reset.
        net.minecraft.class_1324 speed = sp.method_5996(net.minecraft.class_5134.field_23719);
        // Also covers a slowdown left on the player with no matching entry.
        if (b != null || (speed != null && speed.method_6199(SLOW) != null)) dropped(sp);
    }
}
