/*
 * Runs a stationary smith creature that follows a daily routine around a fixed home position and
 * offers forging, trading and a timed "aurum" job through dialogue. Each tick picks a routine from
 * the world time: smith at the anvil, eat at a seat, sleep in a bed, or wander. A nearby or
 * recently spoken-to player interrupts the routine, and a running aurum job overrides it entirely.
 * Dialogue enters through the interaction handler, which opens options, and `answer`, which
 * dispatches the chosen option to the shop methods. The `home` position anchors every work spot
 * and is saved with the aurum state.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.gear.Aurum;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Talker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3481;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class Brann extends class_1314 implements Talker {
    /**
     * Forging cost in gold, which the handlers multiply by 100 to get the copper amount passed to
     * `Coins`. So 16 gold is 1600 copper.
     */
    public static final int PRICE = 16;

    /**
     * Routine ids stored in the synced `DOING` entry and passed to `BrannTalk.bark`. `SLEEP`
     * doubles as the bark mood while sleeping.
     */
    public static final int IDLE = 0;
    public static final int SMITH = 1;
    public static final int EAT = 2;
    public static final int SLEEP = 3;
    public static final int WALK = 4;
    public static final int HEAT = 5;
    public static final int QUENCH = 6;
    public static final int RUNES = 7;

    /**
     * Synced integer entry that holds the current routine id, read through `doing()` and defaulted
     * to `IDLE` on registration.
     */
    private static final class_2940<Integer> DOING = class_2945.method_12791(Brann.class, class_2943.field_13327);

    /**
     * Anchor for anvil, work spot, seat, bed and wander area. It is null until loaded, set, or
     * filled with the current position on the first server tick, so the offset helpers must not
     * run before that.
     */
    @Nullable private class_2338 home;
    /**
     * Tick at which `wander` picks a new target.
     */
    private int wanderAt;
    /**
     * Last path target. `reach` compares against it so it only asks for a new path when the target
     * changes or navigation has stopped.
     */
    @Nullable private class_2338 goal;
    private final BrannAurum aurum = new BrannAurum(this);
    /**
     * Ensures `aurum.sweep` runs once per loaded instance, on the first server tick.
     */
    private boolean swept;
    @Nullable private class_1657 talker;
    /**
     * Tick until which `talker` is kept as the focus, even beyond the 3.5-block nearest-player
     * search.
     */
    private int talkUntil;

    public Brann(class_1299<? extends Brann> type, class_1937 level) {
        super(type, level);
        method_5971();
    }

    /**
     * Attribute set of 40 health, 0.25 movement and 1.0 of the third attribute, on top of the base
     * mob attributes.
     */
    public static class_5132.class_5133 attributes() {
        return class_1314.method_26828()
            .method_26868(class_5134.field_23716, 40.0D)
            .method_26868(class_5134.field_23719, 0.25D)
            .method_26868(class_5134.field_23718, 1.0D);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DOING, IDLE);
    }

    /**
     * Reads the routine id from the synced entry, so values set on the server are what other
     * readers see.
     */
    public int doing() {
        return this.field_6011.method_12789(DOING);
    }

    public void setHome(class_2338 pos) {
        this.home = pos;
    }

    /**
     * The anvil sits at home offset (-3, 0, 1), and `workSpot` is one block further along z. The
     * smith stands there facing the anvil.
     */
    private class_2338 anvil() {
        return this.home.method_10069(-3, 0, 1);
    }

    private class_2338 workSpot() {
        return this.home.method_10069(-3, 0, 2);
    }

    /**
     * Seat at (-8, 0, 6) and bed at (-12, 0, 4) relative to home. Moving `home` moves every spot
     * with it.
     */
    private class_2338 seat() {
        return this.home.method_10069(-8, 0, 6);
    }

    private class_2338 bed() {
        return this.home.method_10069(-12, 0, 4);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(2, new class_1361(this, class_1657.class, 6.0F, 0.6F));
    }

    @Override
    public boolean method_5679(class_3218 level, class_1282 source) {
        // Returns true for every damage source that lacks the `class_8103.field_42242` tag, and
        // false only for tagged sources.
        return !source.method_48789(class_8103.field_42242);
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5974(double distance) {
        return false;
    }

    public boolean hammering() {
        return doing() == SMITH;
    }

    /**
     * Chooses the routine from time of day, which is the world time modulo 24000. The checks run
     * in order, so overlapping windows resolve to the first match. For example, 6500 lies in both
     * the eat and smith windows and returns `EAT`. 12000 matches none and returns `WALK`, as does
     * 500.
     */
    private int wants() {
        long time = this.method_73183().method_8532() % 24000L;
        if (time >= 13000L && time < 23000L) return SLEEP;
        if (time >= 6000L && time < 7000L) return EAT;
        if (time >= 1000L && time < 11500L) return SMITH;
        return WALK;
    }

    /**
     * Writes only on change, so repeated calls every tick do not mark the synced entry dirty.
     */
    private void doing(int job) {
        if (doing() != job) {
            this.field_6011.method_12778(DOING, job);
        }
    }

    /**
     * Keeps this player as the focus for 300 ticks after each interaction or answer.
     */
    private void talking(class_1657 player) {
        this.talker = player;
        this.talkUntil = this.field_6012 + 300;
    }

    /**
     * Returns true once horizontally within about 0.707 blocks of the block centre (squared
     * distance under 0.5) and within 1.5 vertically, and stops navigation there. Otherwise it sets
     * the routine to `WALK` and returns false.
     */
    private boolean reach(class_2338 pos) {
        double dx = pos.method_10263() + 0.5D - this.method_23317();
        double dz = pos.method_10260() + 0.5D - this.method_23321();

        if (dx * dx + dz * dz < 0.5D && Math.abs(pos.method_10264() - this.method_23318()) < 1.5D) {
            this.method_5942().method_6340();
            return true;
        }

        // Repaths only for a new target or idle navigation. Re-issuing the path every tick would
        // restart it.
        if (!pos.equals(this.goal) || this.method_5942().method_6357()) {
            this.goal = pos;
            // If no path can be made but the target is within 3 blocks (squared distance under 9),
            // it teleports onto the block centre instead of getting stuck.
            if (!this.method_5942().method_6337(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D, 0.7D)
                && this.method_5707(class_243.method_24955(pos)) < 9.0D) {
                this.method_5814(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D);
            }
        }

        doing(WALK);
        return false;
    }

    /**
     * A looser arrival test: anything within 1.5 blocks horizontally (squared distance 2.25)
     * counts, and the mob is snapped exactly onto the centre. For example, standing 1.2 blocks
     * away counts as arrived, whereas `reach` would keep walking.
     */
    boolean reachSpot(class_2338 pos) {
        double dx = pos.method_10263() + 0.5D - this.method_23317();
        double dz = pos.method_10260() + 0.5D - this.method_23321();

        if (dx * dx + dz * dz < 2.25D && Math.abs(pos.method_10264() - this.method_23318()) < 1.5D) {
            this.method_5942().method_6340();
            this.method_5814(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D);
            return true;
        }

        return reach(pos);
    }

    void faceNorthNow() {
        faceNorth();
    }

    void doingNow(int job) {
        doing(job);
    }

    /**
     * Builds a one-line status of position, home, routine id, sleep flag and the aurum debug text.
     * Home prints as "-" while unset.
     */
    public String aurumDebug() {
        return "at " + this.method_24515().method_23854()
            + " home " + (this.home == null ? "-" : this.home.method_23854())
            + " doing " + doing()
            + " sleeping " + this.method_6113()
            + " " + this.aurum.debug();
    }

    public void hurryAurum() {
        this.aurum.hurry();
    }

    /**
     * Starts an aurum job for a player known only by UUID and name. It refuses when a job is
     * already running or the list is empty. The list is copied, so later changes by the caller do
     * not affect the job.
     */
    public boolean forgeFor(UUID who, String name, List<class_1799> work) {
        if (this.aurum.busy() || work.isEmpty()) {
            return false;
        }
        this.aurum.start(who, name, new ArrayList<>(work));
        return true;
    }

    /**
     * Hands over finished work only to the owner and only once the job is no longer busy.
     * Otherwise it returns an immutable empty list.
     */
    public List<class_1799> collectFor(UUID who) {
        return (!this.aurum.busy() && this.aurum.ownedBy(who))
            ? this.aurum.collect()
            : List.of();
    }

    /**
     * Cancellation is ignored for anyone but the job owner.
     */
    public void cancelFor(UUID who) {
        if (this.aurum.ownedBy(who)) {
            this.aurum.cancel();
        }
    }

    void startAurum(class_3222 player, List<class_1799> work) {
        this.aurum.start(player, new ArrayList<>(work));
    }

    /**
     * Sets all three rotations to 180 so body and head agree while working, eating or standing at
     * the anvil.
     */
    private void faceNorth() {
        this.method_36456(180.0F);
        this.method_5636(180.0F);
        this.method_5847(180.0F);
    }

    @Override
    public void method_5773() {
        // Work runs only on the server side. The client returns right after the base update.
        super.method_5773();
        if (this.method_73183().method_8608()) {
            return;
        }
        class_3218 level = (class_3218) this.method_73183();

        // A mob with no saved home claims its current block. This must come before any spot helper
        // is used below.
        if (this.home == null) {
            this.home = this.method_24515();
        }

        if (!this.swept) {
            this.swept = true;
            this.aurum.sweep(level);
        }

        // Barks are checked once every 20 ticks. Per-player cooldowns are handled in `bark`.
        if (this.field_6012 % 20 == 0) {
            bark(level);
        }

        // A running aurum job overrides the schedule and talk. It wakes the mob if asleep and
        // skips everything after.
        if (this.aurum.busy()) {
            if (this.method_6113()) this.method_18400();

            this.aurum.tick(level, this.home);
            return;
        }

        // Prefers the remembered talker while its 300-tick window lasts, it is alive and within 10
        // blocks (squared 100). Otherwise it falls back to the closest player within 3.5 blocks.
        class_1657 near = this.field_6012 < this.talkUntil && this.talker != null
            && this.talker.method_5805() && this.method_5858(this.talker) < 100.0D
            ? this.talker : level.method_18460(this, 3.5D);
        int want = wants();

        // Wakes the mob whenever the schedule no longer wants sleep, so it leaves bed in the
        // morning.
        if (want != SLEEP && this.method_6113()) {
            this.method_18400();
        }

        // A nearby awake mob stops, looks at the player and idles instead of following the
        // routine. A sleeping mob ignores nearby players here.
        if (near != null && !this.method_6113()) {
            this.method_5942().method_6340();
            this.method_5988().method_35111(near);
            doing(IDLE);
            return;
        }

        switch (want) {
            case SMITH -> {
                // Smithing needs the block at the anvil spot to carry the `class_3481.field_15486`
                // tag. Without it the mob wanders for the whole work window.
                if (!level.method_8320(anvil()).method_26164(class_3481.field_15486)) {
                    wander(level);
                    return;
                }

                if (reach(workSpot())) {
                    faceNorth();
                    doing(SMITH);

                    // Sound and particles fire once per 40 ticks, at phase 30. The pitch varies
                    // from 0.8 to 1.0.
                    if (this.field_6012 % 40 == 30) {
                        this.method_5783(class_3417.field_14559, 0.6F, 0.8F + this.field_5974.method_43057() * 0.2F);
                        level.method_65096(class_2398.field_11239, anvil().method_10263() + 0.5D, anvil().method_10264() + 1.05D, anvil().method_10260() + 0.5D, 3, 0.1D, 0.05D, 0.1D, 0.02D);
                    }
                }
            }
            case EAT -> {
                // The block one step from the seat must carry the `class_3481.field_16584` tag.
                // Without it the mob eats wherever it stands instead of walking to the seat.
                boolean table = level.method_8320(seat().method_10095()).method_26164(class_3481.field_16584);

                if (!table || reach(seat())) {
                    if (table) faceNorth(); else this.method_5942().method_6340();

                    doing(EAT);

                    if (this.field_6012 % 60 == 20) {
                        this.method_5783(class_3417.field_20614.comp_349(), 0.8F, 0.8F);
                        level.method_65096(new class_2392(class_2398.field_11218, new class_1799(class_1802.field_8229)), this.method_23317(), this.method_23318() + 1.25D, this.method_23321(), 6, 0.1D, 0.05D, 0.1D, 0.04D);
                    }
                }
            }
            case SLEEP -> {
                // Already asleep means nothing more to do.
                if (this.method_6113()) return;

                class_2338 bedPos = bed();
                // With a tagged bed block, it walks to a spot two steps from the bed and only then
                // lies down. Without one, it stops and sleeps in place. The `SLEEP` routine is set
                // in both cases, even while still walking.
                if (level.method_8320(bedPos).method_26164(class_3481.field_16443)) {
                    if (reach(bedPos.method_10078().method_10078())) {
                        this.method_18403(bedPos);
                    }
                } else {
                    this.method_5942().method_6340();
                    this.method_18403(this.method_24515());
                }

                doing(SLEEP);
            }
            default -> wander(level);
        }
    }

    // Tick of the last bark per player.
    private final Map<UUID, Integer> barked = new HashMap<>();

    /**
     * Option ids used in `answer`. `BYE` and any unknown id fall through to the farewell branch.
     */
    static final int WHO = 0;
    static final int FORGE = 1;
    static final int WHAT = 2;
    static final int BYE = 3;

    static final int TEMPLATE = 4;
    static final int AURUM = 5;
    static final int FETCH = 6;
    static final int RELIC = 7;
    static final int SELL = 8;

    /** Prices in gold. */
    public static final int TROPHY_PRICE = 20;
    public static final int RELIC_PRICE = 40;

    /**
     * Barks at players between about 3.5 and 7 blocks away (squared 12 to 49), skipping those
     * excluded by the `method_7325` check. It repeats at most once per 1200 ticks per player. The
     * mood sent is `SLEEP` while sleeping, otherwise the current routine.
     */
    private void bark(class_3218 level) {
        for (var player : level.method_18456()) {
            double distance = player.method_5858(this);
            if (distance > 49.0D || distance < 12.0D || player.method_7325()) continue;

            Integer last = barked.get(player.method_5667());
            if (last != null && this.field_6012 - last < 1200) continue;

            barked.put(player.method_5667(), this.field_6012);
            BrannTalk.bark(player, this.method_6113() ? SLEEP : doing());
        }
    }

    /**
     * Picks a new target every 120 to 279 ticks, or when none is set. The target is home offset by
     * -7..7 in x and -5..5 in z.
     */
    private void wander(class_3218 level) {
        if (this.field_6012 >= this.wanderAt || this.goal == null) {
            this.wanderAt = this.field_6012 + 120 + this.field_5974.method_43048(160);
            class_2338 p = this.home.method_10069(this.field_5974.method_43048(15) - 7, 0, this.field_5974.method_43048(11) - 5);
            // Fall back to home unless the spot is open air over solid ground.
            this.goal = level.method_8320(p).method_26215() && level.method_8320(p.method_10074()).method_51367() ? p : this.home;
        }
        // Idles on arrival until the next pick. Until then, `reach` keeps the routine at `WALK`.
        if (reach(this.goal)) {
            doing(IDLE);
        }
    }

    @Override
    protected void method_5652(class_11372 out) {
        super.method_5652(out);
        class_2487 tag = new class_2487();
        saveTo(tag);
        Nbt.put(out, tag);
    }

    private void saveTo(class_2487 tag) {
        // Home is stored as a packed long. When it is absent on load, the first tick re-anchors
        // the mob to wherever it stands.
        if (this.home != null) {
            tag.method_10544("Home", this.home.method_10063());
        }
        this.aurum.save(tag, this.method_56673());
    }

    @Override
    protected void method_5749(class_11368 in) {
        super.method_5749(in);
        loadFrom(Nbt.tag(in));
    }

    private void loadFrom(class_2487 tag) {
        if (tag.method_10545("Home")) {
            this.home = class_2338.method_10092(tag.method_68080("Home", 0L));
        }
        this.aurum.load(tag, this.method_56673());
    }

    @Override
    public void method_5650(class_1297.class_5529 why) {
        this.aurum.unshow();
        super.method_5650(why);
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Only the main hand is handled, so one click does not run twice. The client side reports
        // success without doing any work.
        if (hand != class_1268.field_5808) return class_1269.field_5811;

        if (this.method_73183().method_8608()) return class_1269.field_5812;

        if (player instanceof class_3222 serverPlayer) {
            talking(serverPlayer);

            // A sleeping smith wakes and greets with the wake-up variant. This check comes before
            // the kingslayer and busy checks, so even those players get the full option list.
            if (method_6113()) {
                this.method_18400();
                BeastTalk.say(serverPlayer, this, BrannTalk.greeting(serverPlayer, this, true, false), BrannTalk.title(player), options(serverPlayer), false);
                return class_1269.field_21466;
            }

            this.method_5988().method_35111(player);

            // Kingslayers are turned away.
            if (Heist.of(serverPlayer).kingslayer) {
                BeastTalk.say(serverPlayer, this, BeastTalk.t("brann.kingslayer"), BrannTalk.title(player), List.of(), true);
                this.method_5783(class_3417.field_15008, 1.0F, 0.5F);
                return class_1269.field_21466;
            }

            // No talk while an aurum job is running.
            if (aurum.busy()) {
                BeastTalk.say(serverPlayer, this, BeastTalk.t("brann.aurum_busy", aurum.minutesLeft()), BrannTalk.title(player), List.of(), true);
                return class_1269.field_21466;
            }

            // The greeting reports whether this player has finished aurum work waiting.
            BeastTalk.say(serverPlayer, this, BrannTalk.greeting(serverPlayer, this, false, aurum.readyFor(serverPlayer)), BrannTalk.title(player), options(serverPlayer), false);
        }

        return class_1269.field_21466;
    }

    private List<OpusNetwork.Option> options(class_1657 player) {
        return BrannTalk.options((class_3222) player, this);
    }

    boolean aurumReadyFor(class_1657 player) {
        return this.aurum.readyFor(player);
    }

    @Override
    public void answer(class_1657 player, int choice) {
        // Ignores answers from beyond 10 blocks (squared 100) and negative ids. `BrannTalk.answer`
        // gets first claim on the choice, before the built-in options.
        if (!(player instanceof class_3222 serverPlayer) || choice < 0 || this.method_5858(player) > 100.0D) {
            return;
        }

        if (BrannTalk.answer(serverPlayer, this, choice)) return;

        // Each valid answer renews the 300-tick talk focus.
        talking(serverPlayer);
        switch (choice) {
            case WHO -> BeastTalk.say(serverPlayer, this, BeastTalk.t("brann.who"), BrannTalk.title(player), options(serverPlayer), false);
            case FORGE -> forge(serverPlayer);
            case WHAT -> BeastTalk.say(serverPlayer, this, BeastTalk.t("brann.what", PRICE).method_27693(" ").method_10852(BeastTalk.t("brann.what_aurum")), BrannTalk.title(player), options(serverPlayer), false);
            case TEMPLATE -> template(serverPlayer);
            case AURUM -> aurum(serverPlayer);
            case FETCH -> fetch(serverPlayer);
            case RELIC -> relic(serverPlayer);
            case SELL -> sell(serverPlayer);
            default -> BeastTalk.say(serverPlayer, this, BeastTalk.t("brann.bye"), BrannTalk.title(player), List.of(), true);
        }
    }

    /** Marks the stack as already traded. */
    static class_1799 traded(class_1799 trophy) {
        class_2487 tag = new class_2487();
        tag.method_10556("opus_traded", true);
        trophy.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return trophy;
    }

    /**
     * Stacks with no custom data count as untraded.
     */
    private static boolean wasTraded(class_1799 stack) {
        class_9279 data = stack.method_58694(class_9334.field_49628);
        return data != null && data.method_57461().method_68566("opus_traded", false);
    }

    /** The catalog of everything the shop will pay coin for. */
    public static boolean buys(class_1792 item) {
        // Accepts anything `Forged.forge` maps to an output, plus the crown lobe.
        return Forged.forge(item) != null || item == Beasts.CROWN_LOBE.get();
    }

    /** The shop counter: buys one trophy from the hand. */
    private void sell(class_3222 player) {
        // The order of checks is eligible item, then not already traded. Only then are one item
        // removed (unless in creative mode), 2000 copper paid (20 gold times 100) and favour
        // increased by 1.
        class_1799 held = player.method_6047();
        if (buys(held.method_7909()) == false) {
            BeastTalk.say(player, this, BeastTalk.t("brann.no_trophy"), BrannTalk.title(player), options(player), false);
            return;
        }

        if (wasTraded(held)) {
            BeastTalk.say(player, this, BeastTalk.t("brann.traded"), BrannTalk.title(player), options(player), false);
            return;
        }

        // The name is read before shrinking, since a stack of one becomes empty when shrunk.
        class_2561 name = held.method_7964();
        if (player.method_31549().field_7477 == false) held.method_7934(1);
        Coins.give(player, TROPHY_PRICE * 100);
        Artifacts.addFavour(player, 1);
        BeastTalk.say(player, this, BeastTalk.t("brann.sold", name, TROPHY_PRICE), BrannTalk.title(player), options(player), false);
        this.method_5783(class_3417.field_14761.comp_349(), 1.2F, 1.0F);
    }

    private void relic(class_3222 player) {
        class_1799 held = player.method_6047();
        // `Relics.of` decides the output, and null means the held item cannot become a relic.
        // Creative mode skips both costs, the extra ingredient and the 4000 copper.
        class_1792 made = Relics.of(held.method_7909());
        if (made == null) {
            BeastTalk.say(player, this, BeastTalk.t("brann.no_trophy"), BeastTalk.t("brann.title"), options(player), false);
            this.method_5783(class_3417.field_15008, 1.0F, 0.6F);
            return;
        }

        boolean free = player.method_31549().field_7477;
        // Requires at least one of the `class_1802.field_22020` item anywhere in the inventory,
        // counted across all stacks by `count`.
        if (free == false && count(player, class_1802.field_22020) < 1) {
            BeastTalk.say(player, this, BeastTalk.t("brann.relic_netherite"), BeastTalk.t("brann.title"), options(player), false);
            this.method_5783(class_3417.field_15008, 1.0F, 0.6F);
            return;
        }

        int copper = RELIC_PRICE * 100;
        if (free == false && Coins.held(player) < copper) {
            BeastTalk.say(player, this, BeastTalk.t("brann.gold", RELIC_PRICE), BeastTalk.t("brann.title"), options(player), false);
            this.method_5783(class_3417.field_15008, 1.0F, 0.6F);
            return;
        }

        if (free == false) {
            held.method_7934(1);
            // Removes a single item from the first matching stack, so the check above guarantees
            // one exists.
            for (class_1799 stack : player.method_31548().method_67533()) {
                if (stack.method_31574(class_1802.field_22020)) {
                    stack.method_7934(1);
                    break;
                }
            }
            Coins.pay(player, copper);
        }

        class_1799 out = new class_1799(made);
        BeastTalk.give(player, out);
        Artifacts.addFavour(player, 2);
        BeastTalk.say(player, this, BeastTalk.t("brann.relic_done", out.method_7964()), BeastTalk.t("brann.title"), List.of(), true);
        this.method_5783(class_3417.field_14559, 1.2F, 0.6F);
        this.method_5783(class_3417.field_22463, 1.2F, 0.7F);
        ((class_3218) this.method_73183()).method_65096(class_2398.field_11239, this.method_23317(), this.method_23318() + 1.2D, this.method_23321(), 24, 0.4D, 0.2D, 0.4D, 0.1D);
    }

    /**
     * Forging turns the held item into its `Forged` output for 1600 copper, charged only outside
     * creative mode. The gold check runs before anything is taken, so a failed payment check costs
     * nothing.
     */
    private void forge(class_3222 player) {
        class_1799 held = player.method_6047();
        class_1792 made = Forged.forge(held.method_7909());
        if (made == null) {
            BeastTalk.say(player, this, BeastTalk.t("brann.no_trophy"), BrannTalk.title(player), options(player), false);
            this.method_5783(class_3417.field_15008, 1.0F, 0.6F);
            return;
        }

        int copper = PRICE * 100;
        if (player.method_31549().field_7477 == false && Coins.held(player) < copper) {
            BeastTalk.say(player, this, BeastTalk.t("brann.gold", PRICE), BrannTalk.title(player), options(player), false);
            this.method_5783(class_3417.field_15008, 1.0F, 0.6F);
            return;
        }

        if (player.method_31549().field_7477 == false) {
            held.method_7934(1);
            Coins.pay(player, copper);
        }

        class_1799 out = new class_1799(made);
        BeastTalk.give(player, out);
        Artifacts.addFavour(player, 1);
        // `free` appends a creative-mode note, or an empty text otherwise.
        BeastTalk.say(player, this, BeastTalk.t("brann.done", out.method_7964()).method_10852(free(player)), BrannTalk.title(player), List.of(), true);
        this.method_5783(class_3417.field_14559, 1.2F, 0.7F);
        this.method_5783(class_3417.field_22463, 1.2F, 0.8F);
        ((class_3218) this.method_73183()).method_65096(class_2398.field_11239, this.method_23317(), this.method_23318() + 1.2D, this.method_23321(), 20, 0.4D, 0.2D, 0.4D, 0.1D);
    }

    /**
     * A forgeable held item is traded for one template at no coin cost. If the held item is not
     * forgeable, the player is asked to bring one.
     */
    private void template(class_3222 player) {
        class_1799 held = player.method_6047();
        if (Forged.forge(held.method_7909()) == null) {
            BeastTalk.say(player, this, BeastTalk.t("brann.template_ask"), BrannTalk.title(player), options(player), false);
            this.method_5783(class_3417.field_15008, 1.0F, 0.6F);
            return;
        }
        if (player.method_31549().field_7477 == false) held.method_7934(1);
        BeastTalk.give(player, new class_1799(Aurum.TEMPLATE.get()));
        BeastTalk.say(player, this, BeastTalk.t("brann.template_given"), BrannTalk.title(player), options(player), false);
        this.method_5783(class_3417.field_17481, 1.0F, 0.8F);
    }

    private void aurum(class_3222 player) {
        // Refusal by `Heist` comes first, then a job busy for someone else. If this player's work
        // is ready, the choice turns into a collection.
        if (Heist.brannRefuses(player)) {
            BeastTalk.say(player, this, BeastTalk.t("brann.aurum_refuse"), BrannTalk.title(player), List.of(), true);
            this.method_5783(class_3417.field_15008, 1.0F, 0.5F);
            return;
        }

        if (aurum.busyFor(player)) {
            BeastTalk.say(player, this, BeastTalk.t("brann.aurum_other"), BrannTalk.title(player), List.of(), true);
            return;
        }

        if (aurum.readyFor(player)) {
            fetch(player);
            return;
        }

        class_1792 ingot = Aurum.INGOT.get();
        // Creative players count as holding 4 ingots, the job's maximum, so they are never limited
        // by ingots.
        int ingots = player.method_31549().field_7477 ? 4 : count(player, ingot);

        // Netherite pieces first, then the rest.
        List<Integer> slots = new ArrayList<>();
        class_2371<class_1799> inv = player.method_31548().method_67533();
        // The first pass collects netherite workable pieces and the second the rest, so netherite
        // gets priority when the count is capped.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < inv.size(); i++) {
                class_1799 stack = inv.get(i);
                if (Aurum.workable(stack) && Aurum.netherite(stack) == (pass == 0)) slots.add(i);
            }
        }

        if (slots.isEmpty() || ingots <= 0) {
            BeastTalk.say(player, this, BeastTalk.t(slots.isEmpty() ? "brann.aurum_no_piece" : "brann.aurum_no_ingot"), BrannTalk.title(player), options(player), false);
            this.method_5783(class_3417.field_15008, 1.0F, 0.6F);
            return;
        }

        // The job size is the smallest of 4, the workable pieces and the ingots. For example, 6
        // pieces and 3 ingots give 3. Then one item is taken from each chosen slot and 3 ingots
        // are removed.
        int n = Math.min(4, Math.min(slots.size(), ingots));
        List<class_1799> work = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            work.add(inv.get(slots.get(k)).method_7971(1));
        }
        if (player.method_31549().field_7477 == false) take(player, ingot, n);

        this.aurum.start(player, work);
        // 1500 ticks per piece, rounded up to whole minutes.
        int minutes = (n * 1500 + 1199) / 1200;
        BeastTalk.say(player, this, BeastTalk.t("brann.aurum_start", n, minutes), BrannTalk.title(player), List.of(), true);
        this.method_5783(class_3417.field_14761.comp_349(), 1.0F, 0.8F);
    }

    private void fetch(class_3222 player) {
        // Collecting pays out every finished stack and adds 1 favour. It does nothing unless this
        // player's work is ready.
        if (this.aurum.readyFor(player) == false) return;
        for (class_1799 stack : this.aurum.collect()) {
            BeastTalk.give(player, stack);
        }
        Artifacts.addFavour(player, 1);
        BeastTalk.say(player, this, BeastTalk.t("brann.aurum_done"), BrannTalk.title(player), List.of(), true);
        this.method_5783(class_3417.field_14761.comp_349(), 1.2F, 1.0F);
    }

    private static class_2561 free(class_1657 player) {
        return player.method_31549().field_7477 ? BeastTalk.t("brann.creative_free") : class_2561.method_43473();
    }

    /**
     * Sums stack sizes of the item over the whole inventory list.
     */
    private static int count(class_1657 player, class_1792 item) {
        int n = 0;
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (stack.method_31574(item)) n += stack.method_7947();
        }
        return n;
    }

    /**
     * Removes up to `n` items, taking from stacks in inventory order. If fewer exist, it takes
     * what there is and stops without error.
     */
    private static void take(class_1657 player, class_1792 item, int n) {
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (n <= 0) return;
            if (stack.method_31574(item) == false) continue;
            int k = Math.min(n, stack.method_7947());
            stack.method_7934(k);
            n -= k;
        }
    }
}
