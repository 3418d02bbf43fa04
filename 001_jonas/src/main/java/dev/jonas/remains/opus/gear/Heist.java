/*
 * Runs a per-player heist questline for the player, kept in a State attachment that is copied on
 * death. The State holds the road step, the ore step, the theft count, crossing offers, hunts and
 * debt, and save() both stores it and rewrites the player's journal rows through sync(). Server
 * events drive it. A player tick, thinned to one run in 40, places and keeps the named characters,
 * moves the king's home, runs the vault guards, sends hunts and advances steps from what the
 * player carries. Death, interaction, damage, portal and tooltip handlers set flags and hand out
 * keys that carry data components, which opened() and fits() read. World-wide data lives in World,
 * kept with the overworld, while the palace layout is cached in static fields per overworld seed.
 * Operator commands under "heist" set this state directly and run test actions.
 */
package dev.jonas.remains.opus.gear;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.serialization.Codec;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.attachment.AttachmentType;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.RegisterCommandsEvent;
import dev.jonas.opus.neo.neoforge.event.entity.EntityTravelToDimensionEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.ItemTooltipEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerInteractEvent;
import dev.jonas.opus.neo.neoforge.event.level.BlockEvent;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.NeoForgeRegistries;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.OpusItems;
import dev.jonas.remains.opus.beast.Brann;
import dev.jonas.remains.opus.beast.Smithy;
import dev.jonas.remains.opus.beast.Volcano;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Favour;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.Speech;
import dev.jonas.remains.opus.living.VaultDebt;
import dev.jonas.remains.opus.living.Wanderer;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.Rep;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.vfx.Vfx;
import dev.jonas.remains.opus.works.VaultDoor;
import dev.jonas.remains.opus.world.GreatHall;
import dev.jonas.remains.opus.world.Places;
import dev.jonas.remains.opus.world.grand.NearSpawn;
import dev.jonas.skarrn.beasts.EmberHeart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1966;
import net.minecraft.class_21;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_22;
import net.minecraft.class_2246;
import net.minecraft.class_2287;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2423;
import net.minecraft.class_2424;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3902;
import net.minecraft.class_3965;
import net.minecraft.class_4844;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7138;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9139;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

/**
 * The king heist: per-player quest state for the road and the ore quest, the characters it places in the world, the
 * vault and its guards, and the operator commands to drive it.
 */
public final class Heist {
    /** Tag on every folk the heist spawns; its characters also carry {@code MARK + "_" + who}. */
    public static final String MARK = "opus_heist";
    // the heist's named characters
    public static final String INFORMANT = "informant";
    /**
     * Each of these names is used three ways: in the tag MARK + "_" + name, as a key in
     * World.people, and as the spawn id remains:name in ensure(). Changing one changes all three.
     */
    public static final String ELSTER = "elster";
    public static final String DORN = "dorn";
    public static final String SMITH = "ember_smith";
    public static final String NAL = "nal";
    public static final String JESTER = "underjoker";

    /**
     * Only static members and nested types live here, so the class is never instantiated.
     */
    private Heist() {
    }

    /**
     * register(bus) must add this register to the bus it is given before STATE can be used, since
     * the attachment type is only created through it.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "opus");
    /**
     * Each player starts with a fresh State built by its no-argument constructor, which is written
     * and read through State.CODEC. copyOnDeath keeps heist progress across a respawn.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<State>> STATE = ATTACHMENTS.register("heist",
            () -> AttachmentType.builder(State::new).serialize(State.CODEC).copyOnDeath().build());

    /** The vault door a key or imprint belongs to. */
    public static final DeferredHolder<class_9331<?>, class_9331<class_2338>> VAULT =
            Aurum.COMPONENTS.registerComponentType("vault",
                    builder -> builder.method_57881(class_2338.field_25064).method_57882(class_2338.field_48404));
    /** A smith's copy of the key: the first use cracks it, the next one breaks it. */
    public static final DeferredHolder<class_9331<?>, class_9331<class_3902>> COPY =
            Aurum.COMPONENTS.registerComponentType("key_copy",
                    builder -> builder.method_57881(class_3902.field_51563).method_57882(class_9139.method_56431(class_3902.field_17274)));
    /**
     * A marker with no value. opened() adds it to a copy on the copy's first use, and a key with
     * both COPY and CRACKED loses one from its stack on the next use.
     */
    public static final DeferredHolder<class_9331<?>, class_9331<class_3902>> CRACKED =
            Aurum.COMPONENTS.registerComponentType("key_cracked",
                    builder -> builder.method_57881(class_3902.field_51563).method_57882(class_9139.method_56431(class_3902.field_17274)));
    /**
     * A marker set by royalKey(). opened() reads it to set State.royal, steal() takes a royal key
     * back, and ImprintBox only works when a royal key is in the other hand.
     */
    public static final DeferredHolder<class_9331<?>, class_9331<class_3902>> ROYAL =
            Aurum.COMPONENTS.registerComponentType("key_royal",
                    builder -> builder.method_57881(class_3902.field_51563).method_57882(class_9139.method_56431(class_3902.field_17274)));

    public static final DeferredItem<class_1792> FEATHER = OpusItems.ITEMS.register("magpie_feather",
            () -> new Aurum.Described(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));
    /** Held in the offhand, it lets most folk parley instead of fight. */
    public static final DeferredItem<class_1792> WHITE_FLAG = OpusItems.ITEMS.register("white_flag",
            () -> new Aurum.Described(new class_1792.class_1793().method_7889(1)));
    /** Carried, it lets the Ashen parley. */
    public static final DeferredItem<class_1792> EMBER_TOKEN = OpusItems.ITEMS.register("ember_token",
            () -> new Aurum.Described(new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8907)));
    /**
     * Its right-click use is handled in ImprintBox. steal() also consumes one to imprint a
     * sleeping king's key, and holding one in the GET_BOX step moves the road on to NIGHT.
     */
    public static final DeferredItem<class_1792> IMPRINT_BOX = OpusItems.ITEMS.register("imprint_box", ImprintBox::new);
    /**
     * steal() and ImprintBox both make this item and copy the VAULT door binding onto it. Holding
     * one during the NIGHT step advances the road to EMBER_SMITH in tick().
     */
    public static final DeferredItem<class_1792> IMPRINT = OpusItems.ITEMS.register("key_imprint",
            () -> new Aurum.Described(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));
    /**
     * Stacks to 16; PalaceMap turns one into a filled map of the palace gate.
     */
    public static final DeferredItem<class_1792> PALACE_MAP = OpusItems.ITEMS.register("palace_map", PalaceMap::new);

    /**
     * This runs once with the bus passed in. The attachment register goes on that bus, while every
     * handler goes on NeoForge.EVENT_BUS. The order of the listener calls does not matter, because
     * each one handles a different event type.
     */
    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
        NeoForge.EVENT_BUS.addListener(Heist::tick);
        NeoForge.EVENT_BUS.addListener(Heist::died);
        NeoForge.EVENT_BUS.addListener(Heist::touched);
        NeoForge.EVENT_BUS.addListener(Heist::struck);
        NeoForge.EVENT_BUS.addListener(Heist::forgive);
        NeoForge.EVENT_BUS.addListener(Heist::portal);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            // Reaching the nether in any way queues the NETHER offer with now=false. Because the
            // player is then not in the overworld, cross() only sets pending, and the overworld
            // tick later calls the Wanderer.
            if (e.getEntity() instanceof class_3222 p && e.getTo() == class_1937.field_25180) Heist.cross(p, Cross.NETHER, false);
        });
        NeoForge.EVENT_BUS.addListener(Heist::firstPortal);
        NeoForge.EVENT_BUS.addListener(Heist::tooltip);
        NeoForge.EVENT_BUS.addListener(Heist::commands);
    }

    /** Operator commands to drive and inspect the heist. */
    private static void commands(RegisterCommandsEvent e) {
        // Every subcommand hangs under this root, so the whole tree is gated by V11.perm at level
        // 2.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("heist").requires(src -> V11.perm(src, 2));

        // jump the road to any step
        LiteralArgumentBuilder<class_2168> step = class_2170.method_9247("step");
        // One literal is built per Step, named by its lowercased constant (for example
        // "open_vault_royal"), so adding a Step adds a command by itself.
        for (Step st : Step.values()) {
            step.then(class_2170.method_9247(st.name().toLowerCase()).executes(ctx -> {
                class_3222 p = ctx.getSource().method_9207();
                State h = of(p);
                h.step = st;
                // A road is only picked when none is set. Steps from KILL_KING (ordinal 14)
                // onward, apart from FORGE, imply BLOOD. For example, "nal" (16) and "done" (18)
                // give BLOOD, while "forge" (17) and "thefts" (2) give SHADOW.
                if (h.road == Road.NONE) h.road = st.ordinal() >= Step.KILL_KING.ordinal() && st != Step.FORGE
                        ? Road.BLOOD : Road.SHADOW;
                // save() rather than Attach.set, so the journal rows follow the new step at once.
                save(p, h);
                ctx.getSource().method_9226(() -> class_2561.method_43470("heist step " + st), false);
                return 1;
            }));
        }
        LiteralArgumentBuilder<class_2168> ore = class_2170.method_9247("ore");
        // Sets the ore step directly, without touching the road.
        for (Ore o : Ore.values()) {
            ore.then(class_2170.method_9247(o.name().toLowerCase()).executes(ctx -> {
                class_3222 p = ctx.getSource().method_9207();
                State h = of(p);
                h.ore = o;
                save(p, h);
                return 1;
            }));
        }
        LiteralArgumentBuilder<class_2168> cross = class_2170.method_9247("cross");
        for (Cross x : Cross.values()) {
            cross.then(class_2170.method_9247(x.name().toLowerCase()).executes(ctx -> {
                class_3222 p = ctx.getSource().method_9207();
                State h = of(p);
                // Clears this crossing's offered bit so that cross() does not return early. For
                // VAULT (ordinal 2) the mask ~(1 << 2) clears only bit 2.
                h.offered &= ~(1 << x.ordinal());
                Attach.set(p, STATE, h);
                // now=true summons the Wanderer even outside the overworld, and cross() itself
                // sets the bit again and sets pending.
                Heist.cross(p, x, true);
                return 1;
            }));
        }
        LiteralArgumentBuilder<class_2168> tp = class_2170.method_9247("tp");
        // Each name gets its own literal, and the lambda below branches on the captured name.
        for (String where : new String[]{"palace", "vault", "strongroom", "bed", "dorn", "throne", "market", "watch", "smithy"}) {
            tp.then(class_2170.method_9247(where).executes(ctx -> {
                class_3222 p = ctx.getSource().method_9207();
                class_3218 level = p.method_51469();
                GreatHall.Layout l = palace(level);
                // Palace spots are offsets in the layout's own frame passed through in(). "vault"
                // lies two blocks past the door offset -51 used by vaultDoor(), and "strongroom"
                // lies four blocks the other way.
                class_2338 spot = switch (where) {
                    case "palace" -> l == null ? null : in(l, 0, 1, 4);
                    case "vault" -> l == null ? null : in(l, 0, -11, -53);
                    case "strongroom" -> l == null ? null : in(l, 0, -11, -47);
                    case "bed" -> bedSpot(level);
                    case "dorn" -> dornSpot(level);
                    case "throne" -> throneSpot(level);
                    case "market" -> {
                        class_2338 m = market(level, p.method_24515());
                        // The market is kept at the world's bottom height until settle() grounds
                        // it. Raising y to at least 120 keeps the search below from starting
                        // inside the ground.
                        yield m == null ? null : new class_2338(m.method_10263(), Math.max(m.method_10264(), 120), m.method_10260());
                    }
                    case "watch" -> Volcano.guardPost(level);
                    // "smithy" is the only name left in the array, so default handles it; the spot
                    // is 3 up and 7 along z from the smithy position.
                    default -> {
                        class_2338 sm = Smithy.where(level);
                        yield sm == null ? null : sm.method_10069(0, 3, 7);
                    }
                };
                // A missing layout or an unplaced site gives null; the command reports it and
                // returns 0 so it counts as failed.
                if (spot == null) {
                    ctx.getSource().method_9213(class_2561.method_43470("no " + where + " yet"));
                    return 0;
                }
                // the nearest spot with two air blocks over a solid floor, else the spot itself
                class_2338 stand = spot;
                // The search widens from radius 0 to 3. Each box runs from one block below to two
                // above the spot, and the labelled break ends both loops at the first position
                // with two air blocks over a solid one. Wider boxes re-check the inner cells,
                // which changes nothing.
                search:
                for (int r = 0; r <= 3; r++) {
                    for (class_2338 q : class_2338.method_10097(spot.method_10069(-r, -1, -r), spot.method_10069(r, 2, r))) {
                        if (level.method_8320(q).method_26215() && level.method_8320(q.method_10084()).method_26215()
                                && level.method_8320(q.method_10074()).method_51367()) { stand = q.method_10062(); break search; }
                    }
                }
                // Adding 0.5 to x and z centres the player on the block; the player's own yaw and
                // pitch are kept.
                V11.teleport(p, level, stand.method_10263() + 0.5, stand.method_10264(), stand.method_10260() + 0.5, p.method_36454(), p.method_36455());
                class_2338 fin = stand;
                ctx.getSource().method_9226(() -> class_2561.method_43470("tp " + where + " " + fin.method_23854()), false);
                return 1;
            }));
        }
        // talk to a tagged character without the dialogue screen
        LiteralArgumentBuilder<class_2168> test = class_2170.method_9247("test")
                .then(tp)
                .then(class_2170.method_9247("talk")
                        .then(class_2170.method_9244("who", StringArgumentType.word())
                                .then(class_2170.method_9244("id", IntegerArgumentType.integer(0, 399)).executes(ctx -> {
                                    class_3222 p = ctx.getSource().method_9207();
                                    String who = StringArgumentType.getString(ctx, "who");
                                    // The Wanderer is found by its own tag rather than a heist
                                    // tag, so "vaskar" is mapped to that tag.
                                    String tag = who.equals("vaskar") ? "remains_wanderer" : MARK + "_" + who;
                                    List<Folk> near = p.method_51469().method_8390(Folk.class, p.method_5829().method_1014(48.0),
                                            f -> f.method_5752().contains(tag));
                                    if (near.isEmpty()) {
                                        ctx.getSource().method_9213(class_2561.method_43470("nobody tagged " + tag + " near"));
                                        return 0;
                                    }
                                    // The first match is used, even when several tagged folk are
                                    // within 48 blocks.
                                    Folk f = near.get(0);
                                    class_5250 opener = HeistTalk.greet(p, f);
                                    List<OpusNetwork.Option> opts = new ArrayList<>();
                                    HeistTalk.options(p, f, opts);
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("greet: ")
                                            .method_10852(opener == null ? class_2561.method_43470("-") : opener)
                                            .method_27693(" | options " + opts.stream().map(option -> String.valueOf(option.id())).toList()), false);
                                    int id = IntegerArgumentType.getInteger(ctx, "id");
                                    // Ids below 200 only print the greeting and the option ids;
                                    // only ids from 200 up are passed on as a choice.
                                    if (id >= 200) HeistTalk.choose(p, f, id);
                                    return 1;
                                }))))
                .then(class_2170.method_9247("brann").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    List<Brann> b = p.method_51469().method_18467(Brann.class, p.method_5829().method_1014(64.0));
                    // Only the first Brann within 64 blocks is hurried, and its debug text is
                    // reported.
                    if (!b.isEmpty()) b.get(0).hurryAurum();
                    ctx.getSource().method_9226(() -> class_2561.method_43470(b.isEmpty() ? "no Brann"
                            : "brann: " + b.get(0).aurumDebug()), false);
                    return 1;
                }))
                .then(class_2170.method_9247("wanderer").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    String d = Wanderer.debug(p);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("wanderer: " + d), false);
                    return 1;
                }))
                // spawn a character anew next to the player
                .then(class_2170.method_9247("spawn")
                        .then(class_2170.method_9244("who", StringArgumentType.word()).executes(ctx -> {
                            class_3222 p = ctx.getSource().method_9207();
                            String who = StringArgumentType.getString(ctx, "who");
                            // Forgetting the UUID makes ensure() skip its id lookup. A folk tagged
                            // for this name within 48 blocks of the spot is still reused before a
                            // new one is spawned.
                            World.of(p.method_51469()).people.remove(who);
                            Folk f = ensure(p.method_51469(), who, p.method_24515().method_10069(2, 0, 0), Faction.FREE);
                            ctx.getSource().method_9226(() -> class_2561.method_43470("spawned " + who + " " + (f == null ? "-" : f.method_5477().getString())), false);
                            return 1;
                        })))
                // count an item in the inventory and list its component patches
                .then(class_2170.method_9247("has")
                        .then(class_2170.method_9244("item", class_2287.method_9776(e.getBuildContext())).executes(ctx -> {
                            class_3222 p = ctx.getSource().method_9207();
                            class_1792 item = class_2287.method_9777(ctx, "item").method_9785();
                            // The count comes from the inventory; the loop then prints the
                            // component patch of each matching stack.
                            int n = p.method_31548().method_18861(item);
                            StringBuilder comps = new StringBuilder();
                            for (class_1799 s : p.method_31548().method_67533()) {
                                if (s.method_31574(item)) comps.append(s.method_57380()).append(' ');
                            }
                            ctx.getSource().method_9226(() -> class_2561.method_43470("has " + n + " " + item + " " + comps), false);
                            return 1;
                        })))
                .then(class_2170.method_9247("theft")
                        .then(class_2170.method_9244("side", StringArgumentType.word())
                                .then(class_2170.method_9244("seen", BoolArgumentType.bool()).executes(ctx -> {
                                    class_3222 p = ctx.getSource().method_9207();
                                    // An unknown faction name makes valueOf throw, which fails the
                                    // command; sides are matched case-insensitively by
                                    // uppercasing.
                                    Faction side = Faction.valueOf(StringArgumentType.getString(ctx, "side").toUpperCase());
                                    theft(p, side, BoolArgumentType.getBool(ctx, "seen"));
                                    return 1;
                                }))))
                // teleport high above the nearest hamlet
                .then(class_2170.method_9247("village").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    class_3218 level = p.method_51469();
                    class_2378<class_3195> reg = level.method_30349().method_30530(class_7924.field_41246);
                    class_6885<class_3195> hamlets = class_6885.method_40246(
                            reg.method_46747(class_5321.method_29179(class_7924.field_41246, class_2960.method_60655("opus", "hamlet"))),
                            reg.method_46747(class_5321.method_29179(class_7924.field_41246, class_2960.method_60655("opus", "farm_hamlet"))));
                    // The two hamlet structures are searched together around the player; a null
                    // result means neither was found within the search radius of 64.
                    var hit = level.method_14178().method_12129().method_12103(level, hamlets, p.method_24515(), 64, false);
                    if (hit == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("no village place near"));
                        return 0;
                    }
                    class_2338 at = hit.getFirst();
                    // A fixed height of 200 drops the player in from above instead of probing the
                    // terrain.
                    int y = 200;
                    V11.teleport(p, level, at.method_10263() + 0.5, y, at.method_10260() + 0.5, p.method_36454(), p.method_36455());
                    ctx.getSource().method_9226(() -> class_2561.method_43470("village " + hit.getSecond().method_40230()
                            .map(k -> k.method_29177().toString()).orElse("?") + " at " + at.method_10263() + ", " + y + ", " + at.method_10260()), false);
                    return 1;
                }))
                // snap to the ground under the player
                .then(class_2170.method_9247("ground").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    // The heightmap gives the column's surface height at the player's x and z, and
                    // the player is placed one above it.
                    int y = p.method_51469().method_8624(class_2902.class_2903.field_13203, p.method_31477(), p.method_31479());
                    V11.teleport(p, p.method_51469(), p.method_23317(), y + 1, p.method_23321(), p.method_36454(), p.method_36455());
                    ctx.getSource().method_9226(() -> class_2561.method_43470("ground y " + y), false);
                    return 1;
                }))
                // open the nearest village chest within 48 blocks and take its first stack
                .then(class_2170.method_9247("rob").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    class_3218 level = p.method_51469();
                    // Only chests inside a structure carrying this tag count as village chests.
                    class_6862<class_3195> home = class_6862.method_40092(class_7924.field_41246, class_2960.method_60655("remains", "home/village"));
                    class_2338 found = null;
                    double best = Double.MAX_VALUE;
                    // Every position in a 97 by 25 by 97 box is checked, keeping the chest with
                    // the smallest squared distance to the player.
                    for (class_2338 q : class_2338.method_10097(p.method_24515().method_10069(-48, -12, -48), p.method_24515().method_10069(48, 12, 48))) {
                        if (level.method_8321(q) instanceof class_2621 && level.method_27056().method_57560(q, home).method_16657()
                                && q.method_10262(p.method_24515()) < best) {
                            best = q.method_10262(p.method_24515());
                            found = q.method_10062();
                        }
                    }
                    if (found == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("no village chest within 48"));
                        return 0;
                    }
                    class_2621 chest = (class_2621) level.method_8321(found);
                    chest.method_11285(null);
                    // An empty chest gets a stack of 8 in slot 0, so the take below always has
                    // something to move.
                    if (chest.method_5442()) chest.method_5447(0, new class_1799(class_1802.field_8229, 8));
                    // The player stands on top of the chest with pitch 80, looking down at it.
                    V11.teleport(p, level, found.method_10263() + 0.5, found.method_10264() + 1, found.method_10260() + 0.5, p.method_36454(), 80.0F);
                    // A hit on the chest's top face is built so that the interaction below behaves
                    // like a right click from above.
                    class_3965 hit = new class_3965(class_243.method_24953(found), class_2350.field_11036, found, false);
                    // The use goes through the player's normal interaction path with the main-hand
                    // item, so the chest opens its usual menu.
                    class_1269 r = p.field_13974.method_14262(p, level, p.method_6047(), class_1268.field_5808, hit);
                    class_1703 menu = p.field_7512;
                    int took = 0;
                    // Slots belonging to the player's own inventory are skipped. The first filled
                    // chest slot is emptied in full into the inventory, and the loop stops.
                    for (class_1735 slot : menu.field_7761) {
                        if (!(slot.field_7871 instanceof class_1661) && slot.method_7681()) {
                            class_1799 got = slot.method_7671(slot.method_7677().method_7947());
                            took += got.method_7947();
                            p.method_31548().method_7394(got);
                            break;
                        }
                    }
                    // The menu is closed again so the player is not left in the chest screen.
                    p.method_7346();
                    class_2338 at = found;
                    int n = took;
                    ctx.getSource().method_9226(() -> class_2561.method_43470("rob " + at.method_23854() + " use " + r + " took " + n
                            + " menu " + menu.getClass().getSimpleName()), false);
                    return 1;
                }))
                // report the palace seat, its surface biomes and whether a layout plans there
                .then(class_2170.method_9247("palacewhy").executes(ctx -> {
                    // The palace is looked up in the overworld whatever dimension the command runs
                    // in.
                    class_3218 ow = ctx.getSource().method_9211().method_30002();
                    var at = NearSpawn.where(ow, class_2960.method_60655("opus", "dwarf_palace"));
                    if (at.isEmpty()) return 0;
                    class_2794 gen = ow.method_14178().method_12129();
                    class_7138 rs = ow.method_14178().method_41248();
                    int x = at.get().method_10263(), z = at.get().method_10260();
                    // The surface height at the seat comes straight from the generator, not from
                    // loaded chunks, so the report also works for ungenerated land.
                    int y = gen.method_18028(x, z, class_2902.class_2903.field_13194, ow, rs);
                    class_1966 sampler = gen.method_12098();
                    // Biome sampling uses quarter-block coordinates, so x, y and z are shifted
                    // right by 2; an unnamed biome shows as "?".
                    String top = sampler.method_38109(x >> 2, y >> 2, z >> 2, rs.method_42371()).method_40230().map(k -> k.method_29177().method_12832()).orElse("?");
                    // Quarter height 16 is block height 64, matching the "biome@64" label.
                    String low = sampler.method_38109(x >> 2, 16, z >> 2, rs.method_42371()).method_40230().map(k -> k.method_29177().method_12832()).orElse("?");
                    GreatHall.Layout plan = GreatHall.plan(gen, rs, ow, new class_1923(at.get()));
                    // whether the structure's biome list accepts the surface biome
                    class_3195 struct = ow.method_30349().method_30530(class_7924.field_41246)
                            .method_63535(class_2960.method_60655("opus", "dwarf_palace"));
                    // The same top biome is tested against the structure's allowed biome set; a
                    // missing structure reports false.
                    boolean ok = struct != null && struct.method_41607().method_40241(sampler.method_38109(x >> 2, y >> 2, z >> 2, rs.method_42371()));
                    String msg = "palace seat " + at.get().method_23854() + " surface " + y + " biome@top " + top + " (fits " + ok + ") biome@64 " + low
                            + " plan " + (plan == null ? "none" : plan.origin().method_23854());
                    RemainsMod.LOG.info(msg);
                    ctx.getSource().method_9226(() -> class_2561.method_43470(msg), false);
                    return 1;
                }))
                // send the vault guards by hand and report the nearby vault doors
                .then(class_2170.method_9247("guards").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    class_2338 door = vaultDoor(p.method_51469());
                    // guards() itself returns early when living guards are already near the door.
                    if (door != null) guards(p.method_51469(), p, door);
                    StringBuilder doors = new StringBuilder();
                    // Only door blocks whose PART value is 1 are listed, so each door appears
                    // once, with its full block state.
                    class_2338.method_20437(p.method_24515().method_10069(-12, -6, -12), p.method_24515().method_10069(12, 6, 12))
                            .filter(q -> p.method_51469().method_8320(q).method_27852(OpusBlocks.VAULT_DOOR.get())
                                    && p.method_51469().method_8320(q).method_11654(VaultDoor.PART) == 1)
                            .forEach(q -> doors.append(q.method_23854()).append(' ')
                                    .append(p.method_51469().method_8320(q)).append("; "));
                    GreatHall.Layout l = palace(p.method_51469());
                    ctx.getSource().method_9226(() -> class_2561.method_43470("guards for " + door + " state "
                            + (door == null ? "-" : p.method_51469().method_8320(door))
                            + " origin " + (l == null ? "-" : l.origin().method_23854())
                            + " me " + p.method_24515().method_23854()
                            + " trapped " + trapped(p) + " alarmed " + Persist.of(p).method_68566(ALARMED, false)
                            + " guards " + p.method_51469().method_8390(Folk.class, p.method_5829().method_1014(40.0),
                            f -> f.method_5752().contains(GUARD)).size()
                            + " doors: " + doors), false);
                    return 1;
                }))
                // report the king's sleep and home, then steal from him
                .then(class_2170.method_9247("sleeper").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    // Kings are found by role within 96 blocks, and the first one is used.
                    List<Folk> kings = p.method_51469().method_8390(Folk.class, p.method_5829().method_1014(96.0),
                            f -> f.role() != null && f.role().method_12832().equals("dwarf_king"));
                    if (kings.isEmpty()) {
                        ctx.getSource().method_9213(class_2561.method_43470("no king near"));
                        return 0;
                    }
                    Folk k = kings.get(0);
                    String before = "king at " + k.method_24515().method_23854() + " sleeping " + k.method_6113()
                            + " home " + (k.home() == null ? "-" : k.home().method_23854()) + " bed " + bedSpot(p.method_51469()).method_23854();
                    // The player is placed 0.8 blocks off the king in x and z so that the theft
                    // runs from beside him.
                    V11.teleport(p, p.method_51469(), k.method_23317() + 0.8, k.method_23318(), k.method_23321() + 0.8, p.method_36454(), p.method_36455());
                    // force=false keeps the normal rule: the king must sleep, or it must be night
                    // with him facing away.
                    steal(p, k, false);
                    ctx.getSource().method_9226(() -> class_2561.method_43470(before), false);
                    return 1;
                }))
                // steal from the nearest king as if he slept
                .then(class_2170.method_9247("king").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    List<Folk> kings = p.method_51469().method_8390(Folk.class, p.method_5829().method_1014(96.0),
                            f -> f.role() != null && f.role().method_12832().equals("dwarf_king"));
                    if (kings.isEmpty()) {
                        ctx.getSource().method_9213(class_2561.method_43470("no king near"));
                        return 0;
                    }
                    // force=true counts the king as asleep, so only witnesses can stop the theft.
                    steal(p, kings.get(0), true);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("king at " + kings.get(0).method_24515().method_23854()), false);
                    return 1;
                }))
                // use the vault door with the held item
                .then(class_2170.method_9247("door").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    class_2338 door = vaultDoor(p.method_51469());
                    if (door == null) return 0;
                    class_2680 st = p.method_51469().method_8320(door);
                    // The hit is aimed at the door's north face, so the use runs through the door
                    // block's own interaction with the held item.
                    class_3965 hit = new class_3965(class_243.method_24953(door), class_2350.field_11043, door, false);
                    class_1269 r = st.method_55780(p.method_6047(), p.method_51469(), p, class_1268.field_5808, hit);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("door " + st.method_26204() + " at " + door.method_23854()
                            + " -> " + r + " open=" + p.method_51469().method_8320(door).method_28500(class_2323.field_10945).orElse(null)), false);
                    return 1;
                }))
                // list the vault chest's contents
                .then(class_2170.method_9247("vault").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    GreatHall.Layout l = palace(p.method_51469());
                    if (l == null) return 0;
                    // This is the same chest offset that stock() fills.
                    class_2338 chest = in(l, 0, -10, -40);
                    class_2586 be = p.method_51469().method_8321(chest);
                    StringBuilder sb = new StringBuilder("chest at " + chest.method_23854() + ": ");
                    if (be instanceof class_2595 ch) {
                        for (int i = 0; i < ch.method_5439(); i++) if (!ch.method_5438(i).method_7960()) sb.append(ch.method_5438(i)).append(" ");
                    } else sb.append(be == null ? "no block entity" : be.method_11017().toString());
                    ctx.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
                    return 1;
                }));
        root.then(step).then(ore).then(cross).then(test)
                .then(class_2170.method_9247("state").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    State h = of(p);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("heist road " + h.road + " step " + h.step + " ore " + h.ore
                            + " thefts " + h.thefts + " royal " + h.royal + " kingslayer " + h.kingslayer
                            + " pending " + h.pending + " offered " + h.offered + " debt " + h.debt + " nal " + h.nal
                            + " tasks " + Social.of(p).quests.stream().map(q -> q.item + "@" + (q.target == null ? "-" : q.target.method_23854())).toList()), false);
                    return 1;
                }))
                .then(class_2170.method_9247("reset").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    // A fresh State wipes the road, the ore, the flags and the debt, and save()
                    // removes the heist journal rows with it.
                    save(p, new State());
                    // the first-portal scene is reset as well
                    for (String k : new String[]{PORTAL_SEEN, PORTAL_TALK, PORTAL_AT, PORTAL_AXIS, PORTAL_SINCE}) {
                        Persist.of(p).method_10551(k);
                    }
                    return 1;
                }))
                .then(class_2170.method_9247("where").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    class_3218 level = p.method_51469();
                    GreatHall.Layout l = palace(level);
                    // market() may place and store the market as a side effect of this report.
                    class_2338 m = market(level, p.method_24515());
                    class_2338 post = Volcano.guardPost(level);
                    class_2338 sm = Smithy.where(level);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("palace " + (l == null ? "-" : l.origin().method_23854())
                            + " vault " + (l == null ? "-" : in(l, 0, -11, -51).method_23854())
                            + " market " + (m == null ? "-" : m.method_23854())
                            + " watch " + (post == null ? "-" : post.method_23854())
                            + " smithy " + (sm == null ? "-" : sm.method_23854())), false);
                    return 1;
                }));
        e.getDispatcher().register(root);
    }

    /** The heist items for the creative tab. */
    public static List<class_1799> creative() {
        return List.of(
                new class_1799(Heist.PALACE_MAP.get()),
                new class_1799(Heist.WHITE_FLAG.get()),
                new class_1799(Heist.FEATHER.get()),
                new class_1799(Heist.EMBER_TOKEN.get()),
                new class_1799(Heist.IMPRINT_BOX.get()),
                new class_1799(Heist.IMPRINT.get()));
    }

    /**
     * SHADOW is the road through the imprint and the key copy, BLOOD the one through the king's
     * death; died() and steal() choose between them.
     */
    public enum Road {NONE, SHADOW, BLOOD}

    /**
     * Ordinals are compared in several places: FIND_DORN to NIGHT for Dorn's presence, below
     * EMBER_SMITH for the imprint jump, and from KILL_KING on in the step command. Reordering
     * constants changes that behaviour and how saved names line up.
     */
    public enum Step {
        NONE, FIND_INFORMANT, THEFTS, BACK_TO_INFORMANT, FIND_ELSTER, ROB_GUILD, BACK_TO_ELSTER, FIND_DORN,
        RESCUE, BACK_TO_DORN, GET_BOX, NIGHT, EMBER_SMITH, OPEN_VAULT, KILL_KING, OPEN_VAULT_ROYAL, NAL, FORGE, DONE
    }

    /**
     * The ore quest, advanced in tick() from proximity to the smithy and from held items.
     */
    public enum Ore {NONE, FIND_BRANN, TEMPLATE, INGOTS, FORGE, DONE}

    /** The crossings the Wanderer comes to offer something for, one offer each. */
    public enum Cross {NONE, NETHER, VAULT, KING}

    /**
     * Mutable per-player progress. Only the fields written by save() survive a reload; struck and
     * called always start fresh.
     */
    public static final class State {
        /**
         * Converts through a compound tag, so the attachment data is this compound built by save()
         * and read by load().
         */
        public static final Codec<State> CODEC = class_2487.field_25128.xmap(State::load, State::save);

        public Road road = Road.NONE;
        public Step step = Step.NONE;
        public Ore ore = Ore.NONE;
        /**
         * Raised by theft(); at 3 the road moves on, and the journal row shows it capped at 3.
         */
        public int thefts;
        public boolean royal;
        public boolean kingslayer;
        public boolean roadGivenUp;
        public boolean oreGivenUp;
        /** Bitmask over {@link Faction} ordinals: factions whose ruler the player has slain. */
        public int slain;
        /** Per-faction count of avenger hunts already sent. */
        public int[] avenged = new int[Faction.values().length];
        /** The faction the pending hunt avenges, -1 for none. */
        public int huntFaction = -1;
        /** Bit per {@link Cross}: already offered. */
        public int offered;
        public int declined;
        /**
         * The crossing the Wanderer is due to come for; while not NONE, the overworld tick calls
         * him at most once per 24000 ticks.
         */
        public Cross pending = Cross.NONE;
        @Nullable
        public UUID rescue;
        @Nullable
        public class_2338 met;
        /**
         * -1 means no royal key is out; otherwise it holds the game time of the theft, and tick()
         * fines the player if the key is still out by day after 600 ticks.
         */
        public long keyTaken = -1;
        /**
         * Unpaid debt; once due has passed with debt above zero, the next night hunt is sent by
         * bandits instead of avengers.
         */
        public int debt;
        public long due;
        /**
         * Night hunts are at least 24000 ticks apart, measured from this time.
         */
        public long lastHunt;
        /**
         * 0 means no hunt is announced; otherwise it holds the time the hunters arrive.
         */
        public long huntAt;
        /**
         * This is not saved. Starting far in the past makes the first forgiveness check, now -
         * forgiven > 6000, pass at once.
         */
        public long forgiven = -100000;
        public boolean huntOwe;

        /** Whether the player slew the ruler of {@code f}; for the dwarves, the king. */
        public boolean slew(Faction f) {
            // For example, slain 0b100 with a faction of ordinal 2 gives true. The dwarves are
            // checked through kingslayer, because died() never sets the dwarf bit.
            return (slain >> f.ordinal() & 1) != 0 || (f == Faction.DWARVES && kingslayer);
        }

        // last hit on each faction, in game ticks; not saved
        final long[] struck = new long[Faction.values().length];
        /**
         * Game time of the last Wanderer call from tick(). It is not saved, so after a reload the
         * next call can come at once.
         */
        long called;
        /**
         * Written out and read back whole under "Nal"; State itself only keeps it.
         */
        public class_2487 nal = new class_2487();

        public State() {
            Arrays.fill(struck, Long.MIN_VALUE / 2);
        }

        /**
         * Tests one bit; for VAULT (ordinal 2) that is the mask 4.
         */
        boolean offered(Cross c) {return (offered & 1 << c.ordinal()) != 0;}

        /**
         * Enums are stored by name, and rescue and met are left out when null, which load() turns
         * back into null.
         */
        class_2487 save() {
            class_2487 t = new class_2487();
            t.method_10582("Road", road.name());
            t.method_10582("Step", step.name());
            t.method_10582("Ore", ore.name());
            t.method_10569("Thefts", thefts);
            t.method_10556("Royal", royal);
            t.method_10556("Kingslayer", kingslayer);
            t.method_10556("RoadGivenUp", roadGivenUp);
            t.method_10556("OreGivenUp", oreGivenUp);
            t.method_10569("Slain", slain);
            t.method_10539("AvengedBy", avenged);
            t.method_10569("HuntFaction", huntFaction);
            t.method_10569("Offered", offered);
            t.method_10569("Declined", declined);
            t.method_10582("Pending", pending.name());
            if (rescue != null) t.method_10566("Rescue", Nbt.uuid(rescue));
            if (met != null) t.method_67494("Met", class_2338.field_25064, met);
            t.method_10544("KeyTaken", keyTaken);
            t.method_10569("Debt", debt);
            t.method_10544("Due", due);
            t.method_10544("LastHunt", lastHunt);
            t.method_10544("HuntAt", huntAt);
            t.method_10556("HuntOwe", huntOwe);
            t.method_10566("Nal", nal);
            return t;
        }

        /**
         * Every missing key falls back to the same default the constructor would give, so an empty
         * compound loads as a fresh State.
         */
        static State load(class_2487 t) {
            State s = new State();
            s.road = parse(Road.class, t.method_68564("Road", ""), Road.NONE);
            s.step = parse(Step.class, t.method_68564("Step", ""), Step.NONE);
            s.ore = parse(Ore.class, t.method_68564("Ore", ""), Ore.NONE);
            s.thefts = t.method_68083("Thefts", 0);
            s.royal = t.method_68566("Royal", false);
            s.kingslayer = t.method_68566("Kingslayer", false);
            s.roadGivenUp = t.method_68566("RoadGivenUp", false);
            s.oreGivenUp = t.method_68566("OreGivenUp", false);
            s.slain = t.method_68083("Slain", 0);
            int[] by = t.method_10561("AvengedBy").orElse(new int[0]);
            // The count is clamped to the current faction count, so entries keep their ordinals if
            // factions are added at the end.
            System.arraycopy(by, 0, s.avenged, 0, Math.min(by.length, s.avenged.length));
            // older saves kept a single dwarf count
            if (t.method_10545("Avenged")) s.avenged[Faction.DWARVES.ordinal()] = Math.max(s.avenged[Faction.DWARVES.ordinal()], t.method_68083("Avenged", 0));
            // A missing key must mean -1, because the default 0 would name the first faction.
            s.huntFaction = t.method_10545("HuntFaction") ? t.method_68083("HuntFaction", 0) : -1;
            s.offered = t.method_68083("Offered", 0);
            s.declined = t.method_68083("Declined", 0);
            s.pending = parse(Cross.class, t.method_68564("Pending", ""), Cross.NONE);
            s.rescue = t.method_10545("Rescue") ? Nbt.uuid(t.method_10580("Rescue")) : null;
            s.met = t.method_67491("Met", class_2338.field_25064).orElse(null);
            // 0 is a real game time, so an absent key is mapped to -1 explicitly.
            s.keyTaken = t.method_10545("KeyTaken") ? t.method_68080("KeyTaken", 0L) : -1;
            s.debt = t.method_68083("Debt", 0);
            s.due = t.method_68080("Due", 0L);
            s.lastHunt = t.method_68080("LastHunt", 0L);
            s.huntAt = t.method_68080("HuntAt", 0L);
            s.huntOwe = t.method_68566("HuntOwe", false);
            s.nal = t.method_68568("Nal");
            return s;
        }

        /**
         * Empty or unknown names give the default, so a renamed or removed constant loads as NONE
         * instead of failing.
         */
        private static <E extends Enum<E>> E parse(Class<E> c, String n, E def) {
            try {return n.isEmpty() ? def : Enum.valueOf(c, n);} catch (IllegalArgumentException e) {return def;}
        }
    }

    /**
     * Callers change the returned State and then store it with save() or Attach.set().
     */
    public static State of(class_1657 p) {return Attach.get(p, STATE);}

    /**
     * Storing also resyncs the journal; code that uses Attach.set alone stores the state without
     * touching the journal rows.
     */
    static void save(class_3222 p, State s) {
        Attach.set(p, STATE, s);
        sync(p, s);
    }

    /** Brann turns the player away after the king is slain or the vault was opened with the royal key. */
    public static boolean brannRefuses(class_1657 p) {return of(p).kingslayer || of(p).royal;}

    /** A faction stays shut to the player once its ruler is slain. */
    public static boolean locked(class_1657 p, Faction f) {return of(p).slew(f);}

    /** Ruler role to the faction they rule. */
    private static final Map<String, Faction> RULERS = Map.of(
            "dwarf_king", Faction.DWARVES, "lord_barrow", Faction.BARROW, "chief_grukk", Faction.TUSK,
            "elf_queen", Faction.ELVES, "master_voss", Faction.GUILD, "ember_king", Faction.ASHEN,
            "high_seer", Faction.VOIDBORN);

    /** Cached palace layout for the current overworld seed. */
    private static GreatHall.Layout layout;
    /**
     * Seed of the overworld the cached layout belongs to.
     */
    private static long layoutSeed;
    /**
     * Separates "looked up, no palace" from "not looked up yet", so a missing palace is not
     * searched for again on every call.
     */
    private static boolean layoutNone;

    /** The palace layout, looked up once per overworld seed. */
    @Nullable
    public static GreatHall.Layout palace(class_3218 level) {
        // The overworld is always used, so calls from any dimension share one cache.
        class_3218 ow = level.method_8503().method_30002();
        // A cache hit needs both a matching seed and a finished lookup. With the start values
        // (seed 0, layout null, layoutNone false) even a seed of 0 forces the first lookup.
        if (layoutSeed == ow.method_8412() && (layout != null || layoutNone)) return layout;
        layoutSeed = ow.method_8412();
        layout = find(ow);
        layoutNone = layout == null;
        return layout;
    }

    @Nullable
    private static GreatHall.Layout find(class_3218 ow) {
        var at = NearSpawn.where(ow, class_2960.method_60655("opus", "dwarf_palace"));
        if (at.isEmpty()) return null;
        // The layout is planned from the generator and random state at the palace's chunk, so it
        // can be known before the area is generated.
        return GreatHall.plan(ow.method_14178().method_12129(), ow.method_14178().method_41248(), ow,
                new class_1923(at.get()));
    }

    /** A position given relative to the palace origin, rotated with the layout. */
    public static class_2338 in(GreatHall.Layout l, int x, int y, int z) {
        // The offset is rotated by the layout's rotation and then added to its origin, so the same
        // offsets work for every orientation.
        return l.origin().method_10081(new class_2338(x, y, z).method_10070(l.rot()));
    }

    /** The strongroom door. */
    static @Nullable class_2338 vaultDoor(class_3218 level) {
        GreatHall.Layout l = palace(level);
        // Offset (0, -11, -51) in the layout frame; opened(), trapped() and the guards all work
        // from this position.
        return l == null ? null : in(l, 0, -11, -51);
    }

    /** The bandit market, first placed at the nearest bandit hideout and remembered. */
    static @Nullable class_2338 market(class_3218 level, class_2338 from) {
        World w = World.of(level);
        // Once stored, the position is returned as-is, so later calls skip the structure search
        // even if it still sits at the bottom.
        if (w.market != null) return w.market;
        class_2378<class_3195> reg = level.method_30349().method_30530(class_7924.field_41246);
        Optional<class_6880.class_6883<class_3195>> hideout = reg.method_10223(class_2960.method_60655("opus", "bandit_hideout"));
        // Without the hideout structure in the registry there is nothing to search for.
        if (hideout.isEmpty()) return null;
        // Any runtime failure of the search gives null without storing anything, so a later call
        // tries again.
        try {
            var hit = Places.nearest(level.method_8503().method_30002(), class_6885.method_40246(hideout.get()), from);
            if (hit == null) return null;
            class_2338 at = hit.getFirst();
            // kept at the bottom of the world until settle() grounds it
            w.market = new class_2338(at.method_10263(), level.method_31607(), at.method_10260());
            // Marks the saved data so the new market is written.
            w.method_80();
            return w.market;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Finds the heist character {@code who}, or spawns it at {@code at} when that chunk is loaded. */
    static @Nullable Folk ensure(class_3218 level, String who, class_2338 at, Faction side) {
        // Three stages: the remembered UUID, then a tag search near the spot, then a new spawn.
        // The tag search keeps duplicates from appearing when the UUID is lost.
        World w = World.of(level);
        UUID id = w.people.get(who);
        // Only a living entity of the Folk type counts; a dead or missing one falls through to the
        // tag search.
        if (id != null && level.method_66347(id) instanceof Folk f && f.method_5805()) return f;
        // an unknown or lost one is found again by its tag near the spot
        for (Folk near : level.method_8390(Folk.class, new class_238(at).method_1014(48.0),
                f -> f.method_5752().contains(MARK + "_" + who))) {
            // The first tagged folk found is bound under this name, replacing any older UUID.
            w.people.put(who, near.method_5667());
            w.method_80();
            return near;
        }
        // Spawning only happens in a loaded chunk; otherwise null, and the next tick tries again.
        if (!level.method_8477(at)) return null;
        class_2338 stand = standing(level, at);
        Folk fresh = FolkEggItem.spawn(level, stand, class_2960.method_60655("remains", who));
        if (fresh == null) return null;
        fresh.method_5780(MARK);
        fresh.method_5780(MARK + "_" + who);
        // Dorn gets a home range of 3, every other character 6.
        fresh.setHome(stand, who.equals(DORN) ? 3 : 6);
        fresh.method_5971();
        String name = class_2561.method_43471("heist.opus.name." + who).getString();
        // A missing translation comes back as the key itself, which starts with "heist.", so the
        // folk keeps its default name.
        if (!name.isEmpty() && !name.startsWith("heist.")) fresh.rename(name, true);
        w.people.put(who, fresh.method_5667());
        w.method_80();
        return fresh;
    }

    /** True when the player is inside the vault behind its closed door without a key that fits it. */
    public static boolean trapped(class_3222 p) {
        class_3218 level = p.method_51469();
        // Never trapped outside the overworld, or for players failing either of the two mode
        // checks.
        if (level.method_27983() != class_1937.field_25179 || p.method_68878() || p.method_7325()) return false;
        GreatHall.Layout l = palace(level);
        class_2338 door = vaultDoor(level);
        // The check only applies within 16 blocks of the strongroom door.
        if (l == null || door == null || !p.method_24515().method_19771(door, 16.0)) return false;
        class_2680 s = level.method_8320(door);
        // An open door or a replaced block means the player can get out.
        if (!s.method_27852(OpusBlocks.VAULT_DOOR.get()) || s.method_11654(VaultDoor.OPEN)) return false;
        // not on the inner side of the door
        class_243 out = class_243.method_24954(s.method_11654(VaultDoor.field_11177).method_62675());
        // The player's offset from the door is projected onto the door's facing. Only values below
        // -0.6 count as the inner side; for example, a player 2 blocks opposite the facing gives
        // -2 and goes on to the key check.
        if (p.method_73189().method_1020(class_243.method_24955(door)).method_1026(out) > -0.6) return false;
        // Any vault key bound within 40 blocks of this door, or unbound, frees the player.
        for (class_1799 st : p.method_31548().method_67533()) {
            if (st.method_31574(OpusBlocks.VAULT_KEY.get()) && fits(st, door)) return false;
        }
        return true;
    }

    /** A free spot one to three blocks further into the vault from the player, else the player's own position. */
    public static class_2338 inside(class_3222 p) {
        class_3218 level = p.method_51469();
        class_2338 door = vaultDoor(level);
        class_2680 s = door == null ? null : level.method_8320(door);
        if (s == null || !s.method_27852(OpusBlocks.VAULT_DOOR.get())) return p.method_24515();
        // Inward is the opposite of the door's facing.
        class_2350 in = s.method_11654(VaultDoor.field_11177).method_10153();
        // The farthest of 3, 2 and 1 blocks is tried first, and standing() may shift the height
        // before the two-air check.
        for (int d = 3; d >= 1; d--) {
            class_2338 at = standing(level, p.method_24515().method_10079(in, d));
            if (level.method_8320(at).method_26215() && level.method_8320(at.method_10084()).method_26215()) return at;
        }
        return p.method_24515();
    }

    /** A standing spot at the palace door. */
    public static @Nullable class_2338 outside(class_3218 level) {
        GreatHall.Layout l = palace(level);
        // The standing spot is searched in the overworld, where the palace door lies.
        return l == null ? null : standing(level.method_8503().method_30002(), l.door());
    }

    /** The first height near {@code at} with two air blocks over a solid one, else {@code at} itself. */
    static class_2338 standing(class_3218 level, class_2338 at) {
        // Heights are tried nearest first, upward before downward: 0, +1, -1, +2, -2, +3. For
        // example, a spot buried one block deep succeeds at +1.
        for (int dy : new int[]{0, 1, -1, 2, -2, 3}) {
            if (level.method_8320(at.method_10086(dy)).method_26215() && level.method_8320(at.method_10086(dy + 1)).method_26215()
                    && level.method_8320(at.method_10086(dy - 1)).method_51367()) return at.method_10086(dy);
        }
        return at;
    }

    /**
     * Unlike ensure(), this never spawns or searches by tag; it only returns the remembered folk
     * if it is alive.
     */
    static @Nullable Folk find(class_3218 level, String who) {
        UUID id = World.of(level).people.get(who);
        return id != null && level.method_66347(id) instanceof Folk f && f.method_5805() ? f : null;
    }

    public static boolean is(Folk f, String who) {
        if (f.method_5752().contains(MARK + "_" + who)) return true;
        // any folk with the underjoker role counts as the jester
        return who.equals(JESTER) && f.role() != null && f.role().method_12832().equals(JESTER);
    }

    /**
     * Names are tested in a fixed order and the first match wins, so a folk with two heist tags
     * reports the earlier name.
     */
    public static @Nullable String who(Folk f) {
        for (String w : new String[]{INFORMANT, ELSTER, DORN, SMITH, NAL, JESTER}) {
            if (is(f, w)) return w;
        }
        return null;
    }

    /** Gives up the ore quest for ore rows, and for Nal while Brann refuses; anything else gives up the road. */
    public static void drop(class_3222 p, String item) {
        State h = of(p);
        // "ore_" rows give up the ore quest. "nal" does too while the ore quest runs and Brann
        // refuses, because oreTask() then shows a nal row. Every other row gives up the road.
        if (item.startsWith("ore_") || (item.equals("nal") && h.ore != Ore.NONE && h.ore != Ore.DONE && brannRefuses(p))) {
            // The given-up flag is only set when the quest was not already finished.
            if (h.ore != Ore.DONE) h.oreGivenUp = true;
            h.ore = Ore.DONE;
        } else {
            if (h.step != Step.DONE) h.roadGivenUp = true;
            h.step = Step.DONE;
        }
        save(p, h);
    }

    /** Writes the heist rows into the player's journal. */
    static void sync(class_3222 p, State h) {
        // Up to four rows are gathered in a fixed order: road, ore, favour, vault debt. That same
        // order is used to compare against the journal and to write it.
        Standing s = Social.of(p);
        List<Quest> want = new ArrayList<>();
        Quest road = roadTask(p, h);
        if (road != null) want.add(road);
        Quest ore = oreTask(p, h);
        if (ore != null) want.add(ore);
        Quest favour = Favour.task(p);
        if (favour != null) want.add(favour);
        Quest vault = VaultDebt.task(p);
        if (vault != null) want.add(vault);
        // rewrite only when the rows changed
        List<Quest> have = s.quests.stream().filter(q -> q.place.startsWith(TASK)).toList();
        // Rows are compared pairwise in order by item, progress and target. Any difference,
        // including a change in count, rewrites all heist rows.
        boolean same = have.size() == want.size();
        for (int i = 0; same && i < want.size(); i++) {
            same = have.get(i).item.equals(want.get(i).item) && have.get(i).have == want.get(i).have
                    && Objects.equals(have.get(i).target, want.get(i).target);
        }
        if (same) return;
        // Every row whose place starts with "heist:" is replaced, and the new rows go to index 0
        // so that they lead the journal.
        s.quests.removeIf(q -> q.place.startsWith(TASK));
        s.quests.addAll(0, want);
        // The changed standing is attached again so it is stored.
        Attach.set(p, Social.STANDING, s);
        // announce new rows; favour and vault debt rows report their days left when these change
        for (Quest q : want) {
            // Old rows are matched to new ones by item key, not by position.
            Quest was = have.stream().filter(o -> o.item.equals(q.item)).findFirst().orElse(null);
            if (was == null) {
                // A row with no earlier match is announced as new, with its have and need counts.
                p.method_7353(class_2561.method_43469("heist.opus.new_task", class_2561.method_43469("quest.opus." + q.item, q.have, q.need))
                        .method_27692(class_124.field_1076), false);
            } else if ((q.place.equals("heist:favour") || q.place.equals("heist:vault_debt")) && was.have != q.have) {
                // The day key uses the item up to its first underscore; a hypothetical item
                // "abc_def" gives "heist.opus.days_left.abc", with ".today" added when have is 0.
                // One day or less left shows in the first colour, more in the second.
                OpusNetwork.Note.send(p, class_2561.method_43469("heist.opus.days_left." + q.item.replaceFirst("_.*", "") + (q.have == 0 ? ".today" : ""), q.have)
                        .method_27692(q.have <= 1 ? class_124.field_1061 : class_124.field_1065));
            }
        }
    }

    /**
     * Prefix that marks journal rows as owned by this code; sync() replaces every row with it.
     */
    private static final String TASK = "heist:";

    /**
     * A row without a target gets the placeholder dimension "opus:nowhere" and the player's
     * current position as its home. Seeding from the key's hash keeps the seed the same each time
     * the row is rebuilt.
     */
    private static Quest task(class_3222 p, String key, String giver, Faction side, @Nullable class_2338 target) {
        Quest q = new Quest();
        q.type = Quest.Type.STORY;
        q.main = true;
        q.item = key;
        q.place = TASK + key;
        q.giverName = giver;
        q.faction = side.method_15434();
        q.dim = target != null ? "minecraft:overworld" : "opus:nowhere";
        q.home = target != null ? target : p.method_24515();
        q.target = target;
        q.made = p.method_51469().method_75260();
        q.seed = key.hashCode();
        return q;
    }

    /** The journal row for the current road step. */
    private static @Nullable Quest roadTask(class_3222 p, State h) {
        class_3218 level = p.method_51469();
        // Rows handed out by the Wanderer show his translated name as the giver.
        String vaskar = class_2561.method_43471("heist.opus.name.vaskar").getString();
        return switch (h.step) {
            case NONE, DONE -> null;
            case FIND_INFORMANT -> task(p, "find_informant", vaskar, Faction.FREE, null);
            case THEFTS -> {
                Quest q = task(p, "thefts", name(INFORMANT), Faction.FREE, h.met);
                // Progress is capped at the 3 thefts needed, even if more were counted.
                q.have = Math.min(3, h.thefts);
                q.need = 3;
                yield q;
            }
            case BACK_TO_INFORMANT -> task(p, "back_to_informant", name(INFORMANT), Faction.FREE, h.met);
            // Resolving the target may place the market for the first time.
            case FIND_ELSTER -> task(p, "find_elster", name(INFORMANT), Faction.BANDIT, market(level, p.method_24515()));
            case ROB_GUILD -> task(p, "rob_guild", name(ELSTER), Faction.BANDIT, null);
            case BACK_TO_ELSTER -> task(p, "back_to_elster", name(ELSTER), Faction.BANDIT, market(level, p.method_24515()));
            case FIND_DORN -> task(p, "find_dorn", name(ELSTER), Faction.DWARVES, dornSpot(level));
            case RESCUE -> task(p, "rescue", name(DORN), Faction.DWARVES, null);
            case BACK_TO_DORN -> task(p, "back_to_dorn", name(DORN), Faction.DWARVES, dornSpot(level));
            case GET_BOX -> task(p, "get_box", name(DORN), Faction.BANDIT, market(level, p.method_24515()));
            case NIGHT -> task(p, "night", name(DORN), Faction.DWARVES, bedSpot(level));
            // The ember smith row may place the volcano through emberPost() just to give the row a
            // target.
            case EMBER_SMITH -> task(p, "ember_smith", name(DORN), Faction.ASHEN, emberPost(p, level.method_8503().method_30002()));
            case OPEN_VAULT -> task(p, "open_vault", name(SMITH), Faction.DWARVES, vaultDoor(level));
            case KILL_KING -> task(p, "kill_king", vaskar, Faction.DWARVES, throneSpot(level));
            case OPEN_VAULT_ROYAL -> task(p, "open_vault_royal", vaskar, Faction.DWARVES, vaultDoor(level));
            case NAL -> task(p, "nal", vaskar, Faction.BANDIT, market(level, p.method_24515()));
            // The forge row targets the smithy, which Smithy.ensure may have to create.
            case FORGE -> task(p, "forge", vaskar, Faction.DWARVES, Smithy.ensure(level.method_8503().method_30002(), p.method_24515()));
        };
    }

    /** The volcano guard post, or what {@link Volcano#ensure} gives when there is none yet. */
    private static @Nullable class_2338 emberPost(class_3222 p, class_3218 overworld) {
        class_2338 post = Volcano.guardPost(overworld);
        // Falls back to Volcano.ensure when no guard post exists yet.
        return post != null ? post : Volcano.ensure(overworld, p.method_24515());
    }

    /** The journal row for the ore quest; once Brann refuses, it points to Nal instead. */
    private static @Nullable Quest oreTask(class_3222 p, State h) {
        class_3218 level = p.method_51469();
        String vaskar = class_2561.method_43471("heist.opus.name.vaskar").getString();
        class_2338 smithy = Smithy.where(level.method_8503().method_30002());
        // The smithy is only ensured for ore steps that point at it; INGOTS has no target, and
        // NONE and DONE show no row.
        if (smithy == null && h.ore != Ore.NONE && h.ore != Ore.DONE && h.ore != Ore.INGOTS) {
            smithy = Smithy.ensure(level.method_8503().method_30002(), p.method_24515());
        }
        if (brannRefuses(p) && h.ore != Ore.NONE && h.ore != Ore.DONE) {
            // Once Brann refuses, a running ore quest shows a nal row instead, unless the road
            // step is already NAL, which would give a second row with the same key.
            return h.step == Step.NAL ? null : task(p, "nal", vaskar, Faction.BANDIT, market(level, p.method_24515()));
        }
        return switch (h.ore) {
            case NONE, DONE -> null;
            case FIND_BRANN -> task(p, "ore_brann", vaskar, Faction.FREE, smithy);
            case TEMPLATE -> task(p, "ore_template", vaskar, Faction.FREE, smithy);
            case INGOTS -> {
                Quest q = task(p, "ore_ingots", vaskar, Faction.FREE, null);
                // The count is read live from the inventory and capped at the 4 needed.
                q.have = Math.min(4, p.method_31548().method_18861(Aurum.INGOT.get()));
                q.need = 4;
                yield q;
            }
            case FORGE -> task(p, "ore_forge", vaskar, Faction.FREE, smithy);
        };
    }

    /** The character's translated name. */
    static String name(String who) {
        // A missing translation returns the key itself.
        return class_2561.method_43471("heist.opus.name." + who).getString();
    }

    /**
     * Dorn's spot sits 7 blocks along x and 2 along z from bedSpot, at the same height of +1 as
     * the throne, in the layout frame.
     */
    static @Nullable class_2338 dornSpot(class_3218 level) {
        GreatHall.Layout l = palace(level);
        return l == null ? null : in(l, -47, 1, -72);
    }

    static @Nullable class_2338 bedSpot(class_3218 level) {
        GreatHall.Layout l = palace(level);
        return l == null ? null : in(l, -40, 1, -70);
    }

    static @Nullable class_2338 throneSpot(class_3218 level) {
        GreatHall.Layout l = palace(level);
        return l == null ? null : in(l, 0, 1, -60);
    }

    /** Queues the Wanderer's offer for a crossing, once per crossing; he comes now or when in the overworld. */
    static void cross(class_3222 p, Cross c, boolean now) {
        State h = of(p);
        // Each crossing is offered at most once; the bit stays set for good unless the cross
        // command clears it.
        if (h.offered(c)) return;
        h.offered |= 1 << c.ordinal();
        h.pending = c;
        Attach.set(p, STATE, h);
        // Away from the overworld, with now=false, only pending is set, and the overworld tick
        // calls the Wanderer later.
        if (now || p.method_51469().method_27983() == class_1937.field_25179) Wanderer.summon(p);
    }

    /** The first trip to the nether is stopped: the portal is doused and the Wanderer comes. */
    private static void firstPortal(EntityTravelToDimensionEvent e) {
        // Only a player going from the overworld to the nether, in neither excluded mode, and only
        // the first time, since PORTAL_SEEN stays set afterwards.
        if (!(e.getEntity() instanceof class_3222 p) || e.getDimension() != class_1937.field_25180
                || p.method_51469().method_27983() != class_1937.field_25179 || p.method_7325() || p.method_68878()
                || Persist.of(p).method_68566(PORTAL_SEEN, false)) return;
        // only when the player stands in a portal
        boolean portal = false;
        // Checks a 3 by 4 by 3 box around the feet, so travel started any other way is not
        // stopped.
        for (class_2338 b : class_2338.method_10097(p.method_24515().method_10069(-1, -1, -1), p.method_24515().method_10069(1, 2, 1))) {
            portal |= p.method_51469().method_8320(b).method_27852(class_2246.field_10316);
        }
        // If the Wanderer cannot come, the trip goes ahead and PORTAL_SEEN stays unset, so a later
        // trip is stopped instead.
        if (!portal || !Wanderer.canCome(p)) return;
        e.setCanceled(true);
        Persist.of(p).method_10556(PORTAL_SEEN, true);
        Persist.of(p).method_10556(PORTAL_TALK, true);
        class_3218 level = p.method_51469();
        // The time is kept for PORTAL_LOCK and for the 2400-tick automatic give-up in tick().
        Persist.of(p).method_10544(PORTAL_SINCE, level.method_75260());
        // Every portal block in a 9 by 7 by 9 box is removed with particles, not just the one the
        // player touched.
        for (class_2338 b : class_2338.method_10097(p.method_24515().method_10069(-4, -2, -4), p.method_24515().method_10069(4, 4, 4))) {
            if (level.method_8320(b).method_27852(class_2246.field_10316)) {
                // the first portal block and its axis are kept for relighting
                if (!Persist.of(p).method_10545(PORTAL_AT)) {
                    Persist.of(p).method_10544(PORTAL_AT, b.method_10063());
                    Persist.of(p).method_10582(PORTAL_AXIS, level.method_8320(b).method_11654(class_2423.field_11310).method_10174());
                }
                // Update flag 2 sends the change to clients without neighbour updates, so removing
                // one block does not break the others first.
                level.method_8652(b, class_2246.field_10124.method_9564(), 2);
                level.method_65096(class_2398.field_23190, b.method_10263() + 0.5, b.method_10264() + 0.5, b.method_10260() + 0.5,
                        6, 0.3, 0.3, 0.3, 0.05);
            }
        }
        level.method_8396(null, p.method_24515(), class_3417.field_15102, class_3419.field_15245, 1.0F, 0.8F);
        State h = of(p);
        // Marking NETHER as offered means the dimension-change listener will not queue it again
        // later.
        h.offered |= 1 << Cross.NETHER.ordinal();
        // The nether offer is only made to players with no road and no ore quest, and with fewer
        // than 4 wards.
        if (h.ore == Ore.NONE && h.road == Road.NONE && NetherRules.wards(p) < 4) h.pending = Cross.NETHER;
        Attach.set(p, STATE, h);
        Wanderer.summon(p);
    }

    /** Set once the first nether trip was stopped. */
    static final String PORTAL_SEEN = "opus_portal_intro";
    /** The Wanderer may still talk about the doused portal. */
    static final String PORTAL_TALK = "opus_portal_talk";
    /** The doused portal block and its axis. */
    static final String PORTAL_AT = "opus_portal_at";
    /**
     * Holds the axis name; relight() treats "z" as the z axis and any other value as x.
     */
    static final String PORTAL_AXIS = "opus_portal_axis";
    /** When the portal was doused. */
    static final String PORTAL_SINCE = "opus_portal_since";
    /** How long a doused portal can still be relit. */
    private static final long PORTAL_LOCK = 24000L;

    /** The doused portal, or null when there is none or it is too old to relight. */
    private static @Nullable class_2338 doused(class_3222 p) {
        // Expired entries are removed as a side effect. For example, doused at 1000 and checked at
        // 25001, the gap of 24001 exceeds the lock, so the result is null.
        class_2487 d = Persist.of(p);
        if (!d.method_10545(PORTAL_AT)) return null;
        if (p.method_51469().method_75260() - d.method_68080(PORTAL_SINCE, 0L) > PORTAL_LOCK) {
            d.method_10551(PORTAL_AT);
            return null;
        }
        // The position comes back from the packed long stored in firstPortal().
        return class_2338.method_10092(d.method_68080(PORTAL_AT, 0L));
    }

    /** Relights the doused portal, unless the portal talk is still open. */
    public static void relightPortal(class_3222 p, class_243 from) {
        // While the talk is open the portal stays out; giveUpPortal() is the path that closes the
        // talk first.
        if (portalTalk(p, false)) return;
        relight(p, from);
    }

    /** Closes the portal talk and relights the portal; does nothing when the talk was already closed. */
    public static void giveUpPortal(class_3222 p, class_243 from) {
        // portalTalk(p, true) both reads and clears the flag, so a second call returns early.
        if (!portalTalk(p, true)) return;
        relight(p, from);
    }

    private static void relight(class_3222 p, class_243 from) {
        class_2338 at = doused(p);
        if (at == null) return;
        // The stored position is removed before the checks below, so a failed relight is not tried
        // again.
        Persist.of(p).method_10551(PORTAL_AT);
        class_3218 level = p.method_51469();
        // The portal is only rebuilt in the overworld with its chunk loaded; otherwise it is lost.
        if (level.method_27983() != class_1937.field_25179 || !level.method_8477(at)) return;
        class_2350.class_2351 axis =
                "z".equals(Persist.of(p).method_68564(PORTAL_AXIS, "")) ? class_2350.class_2351.field_11051
                        : class_2350.class_2351.field_11048;
        // The frame around the stored block must still form a valid portal on that axis; a broken
        // frame means nothing is relit.
        Optional<class_2424> shape = class_2424.method_30485(level, at, axis);
        if (shape.isEmpty()) return;
        shape.get().method_10363(level);
        // sparks fly from the given point to the portal
        class_243 to = class_243.method_24953(at);
        // Ten sparks alternate between two colours, with the last argument rising by one per
        // spark; each starts 1.4 blocks above the given point.
        for (int i = 0; i < 10; i++) {
            int color = i % 2 == 0 ? 0xB060F0 : 0xE8D0FF;
            Vfx.fly(level, color, 0.09F, from.method_1031(0.0, 1.4, 0.0), to, 6 + i);
        }
        level.method_65096(class_2398.field_23190, to.field_1352, to.field_1351, to.field_1350, 40, 0.6, 1.0, 0.6, 0.1);
        level.method_8396(null, at, class_3417.field_14669, class_3419.field_15245, 0.6F, 1.4F);
    }

    /** Whether the portal talk is open; with {@code take}, closes it. */
    public static boolean portalTalk(class_3222 p, boolean take) {
        boolean has = Persist.of(p).method_68566(PORTAL_TALK, false);
        // Only with take=true is the flag removed; the returned value is always the one read
        // before.
        if (has && take) Persist.of(p).method_10551(PORTAL_TALK);
        return has;
    }

    /** No new portal may be lit within 8 blocks of a doused one. */
    private static void portal(BlockEvent.PortalSpawnEvent e) {
        // Runs only for portals forming in the overworld, and checks every player there.
        if (!(e.getLevel() instanceof class_3218 level) || level.method_27983() != class_1937.field_25179) return;
        for (class_3222 sp : level.method_18456()) {
            class_2338 d = doused(sp);
            // A new portal within 8 blocks of any player's doused portal is stopped, and the first
            // matching player is told.
            if (d != null && d.method_19771(e.getPos(), 8.0)) {
                e.setCanceled(true);
                sp.method_7353(class_2561.method_43471("heist.opus.portal_dead").method_27692(class_124.field_1064), true);
                return;
            }
        }
    }

    private static void tick(PlayerTickEvent.Post e) {
        // Spectators are skipped entirely, so their state never advances.
        if (!(e.getEntity() instanceof class_3222 p) || p.method_7325()) return;
        // Runs once every 40 ticks, offset by entity id so players spread over different ticks.
        // For example, tick 35 with id 5 gives 40 % 40 = 0, so it runs.
        if ((p.field_6012 + p.method_5628()) % 40 != 0) return;
        // An open portal talk is given up on its own after 2400 ticks, but only while the Wanderer
        // is not busy with the player.
        if (portalTalk(p, false) && Persist.of(p).method_10545(PORTAL_AT)
                && !Wanderer.busy(p)
                && p.method_51469().method_75260() - Persist.of(p).method_68080(PORTAL_SINCE, 0L) > 2400L) {
            giveUpPortal(p, p.method_73189());
        }
        class_3218 level = p.method_51469();
        State h = of(p);
        boolean changed = false;
        long day = level.method_8532() % 24000L;
        // The night window is the time of day from 13000 up to 23000.
        boolean night = day >= 13000L && day < 23000L;

        if (level.method_27983() == class_1937.field_25179) {
            // offer the vault crossing near the door; checked every 200 ticks
            class_2338 door = !h.offered(Cross.VAULT) && (p.field_6012 + p.method_5628()) % 200 == 0 ? vaultDoor(level) : null;
            // Coming within 40 blocks of the strongroom door offers the VAULT crossing at once.
            if (door != null && p.method_24515().method_19771(door, 40.0)) cross(p, Cross.VAULT, true);
            // A KING offer stops calling once HeistTalk.kingTold is true; other pending offers
            // keep calling, at most once per 24000 ticks.
            if (h.pending != Cross.NONE && (h.pending != Cross.KING || !HeistTalk.kingTold(p))
                    && level.method_75260() - h.called > 24000L) {
                h.called = level.method_75260();
                Wanderer.callNow(p, false);
            }
            changed |= people(level, p, h, night);
            // A royal key still out by day, more than 600 ticks after it was taken, costs 40 dwarf
            // reputation once and is cleared.
            if (h.keyTaken >= 0 && !night && level.method_75260() - h.keyTaken > 600L) {
                // the taken key was still missing by day
                h.keyTaken = -1;
                Social.rep(p, Faction.DWARVES, -40, false);
                p.method_7353(class_2561.method_43471("heist.opus.key_missed").method_27692(class_124.field_1061), false);
                changed = true;
            }
            changed |= Nal.tick(level, p, h, night);
            // hunters() stores its own changes with Attach.set, so it does not feed changed.
            hunters(level, p, h, night);
        }

        // Inventory checks below go through this record.
        Pack inv = new Pack(p);
        switch (h.step) {
            case RESCUE -> {
                Quest q = h.rescue == null ? null
                        : Social.of(p).quests.stream().filter(x -> x.id.equals(h.rescue)).findFirst().orElse(null);
                // A missing rescue id, a missing quest, or the quest reaching stage 2 all send the
                // player back to Dorn.
                if (q == null || q.stage == 2) {
                    h.step = Step.BACK_TO_DORN;
                    changed = true;
                }
            }
            case GET_BOX -> {
                if (inv.has(IMPRINT_BOX.get())) {
                    h.step = Step.NIGHT;
                    changed = true;
                }
            }
            case NIGHT -> {
                if (inv.has(IMPRINT.get())) {
                    h.step = Step.EMBER_SMITH;
                    changed = true;
                }
            }
            case EMBER_SMITH -> {
                if (inv.keyCopy()) {
                    h.step = Step.OPEN_VAULT;
                    changed = true;
                }
            }
            case FORGE -> {
                if (inv.aurum()) {
                    h.step = Step.DONE;
                    changed = true;
                }
            }
            default -> {
            }
        }
        switch (h.ore) {
            case FIND_BRANN -> {
                class_2338 sm = Smithy.where(level.method_8503().method_30002());
                // Carrying the template or coming within 24 blocks of the smithy both count as
                // having found Brann.
                if (inv.has(Aurum.TEMPLATE.get()) || (sm != null && p.method_24515().method_19771(sm, 24.0))) {
                    h.ore = Ore.TEMPLATE;
                    changed = true;
                }
            }
            case TEMPLATE -> {
                if (inv.has(Aurum.TEMPLATE.get())) {
                    h.ore = Ore.INGOTS;
                    changed = true;
                }
            }
            case INGOTS -> {
                if (p.method_31548().method_18861(Aurum.INGOT.get()) >= 4) {
                    h.ore = Ore.FORGE;
                    changed = true;
                }
                // keeps the ingot count in the journal current
                changed = true;
            }
            case FORGE -> {
                if (inv.aurum()) {
                    h.ore = Ore.DONE;
                    changed = true;
                }
            }
            default -> {
            }
        }

        // A change saves and resyncs at once; otherwise the journal is resynced every 400 ticks
        // (every tenth run) to follow outside changes such as favour days.
        if (changed) save(p, h);
        else if ((p.field_6012 + p.method_5628()) % 400 == 0) sync(p, h);
    }

    /** Inventory checks for the step advances. */
    private record Pack(class_3222 p) {
        /**
         * Counts the inventory and also checks the offhand stack.
         */
        boolean has(class_1792 i) {return p.method_31548().method_18861(i) > 0 || p.method_6079().method_31574(i);}

        /**
         * Any vault key carrying COPY counts, cracked or not.
         */
        boolean keyCopy() {
            for (class_1799 s : p.method_31548().method_67533()) {
                if (s.method_31574(OpusBlocks.VAULT_KEY.get()) && s.method_57826(COPY.get())) return true;
            }
            return false;
        }

        /**
         * Armour is checked too, so a worn warded piece also finishes the forge steps.
         */
        boolean aurum() {
            for (class_1799 s : p.method_31548().method_67533()) if (Aurum.wards(s)) return true;
            for (class_1799 s : V11.armour(p)) if (Aurum.wards(s)) return true;
            return false;
        }
    }

    /** Tag of the vault guards. */
    static final String GUARD = "opus_vault_guard";
    /** The two ends of a guard's patrol and which one it walks to. */
    static final String PATROL_A = "opus_patrol_a", PATROL_B = "opus_patrol_b", PATROL_LEG = "opus_patrol_leg";
    /**
     * Player data flag that limits the reputation loss to the first alarm; nothing here clears it.
     */
    static final String ALARMED = "opus_vault_alarmed";

    /** Sends patrolling guards to the vault corridor unless some are already there; fewer at night. */
    private static void guards(class_3218 level, class_3222 p, class_2338 door) {
        GreatHall.Layout l = palace(level);
        if (l == null) return;
        // Any living guard within 48 blocks of the door means no new ones are sent.
        if (!level.method_8390(Folk.class, new class_238(door).method_1014(48.0),
                f -> f.method_5805() && f.method_5752().contains(GUARD)).isEmpty()) return;
        String[] roles = {"dwarf_ironbreaker", "dwarf_warrior", "dwarf_warrior", "dwarf_warrior"};
        long day = level.method_8532() % 24000L;
        // Only the first two roles come at night, while the time of day is from 13000 up to
        // 23000; otherwise all four guards come.
        int n = day >= 13000L && day < 23000L ? 2 : roles.length;
        // Every spawned guard looks toward this point.
        class_2338 firstDoor = in(l, 0, -11, -75);
        for (int i = 0; i < n; i++) {
            // In the layout frame, guard 0 stands at x 0, z -77, and guards 1 to 3 at x -2, 0 and
            // 2 with z -79. Each one's far end is at z -81 with the same x.
            class_2338 stand = standing(level, in(l, i == 0 ? 0 : (i - 2) * 2, -11, i == 0 ? -77 : -79));
            Folk g = FolkEggItem.spawn(level, stand, class_2960.method_60655("remains", roles[i]));
            // A failed spawn is skipped, so fewer guards than planned may come.
            if (g == null) continue;
            g.method_5780(GUARD);
            class_2338 far = standing(level, in(l, i == 0 ? 0 : (i - 2) * 2, -11, -81));
            Persist.of(g).method_10544(PATROL_A, stand.method_10063());
            Persist.of(g).method_10544(PATROL_B, far.method_10063());
            // home in the middle of the beat, so the whole beat stays within range
            g.setHome(stand.method_10069((far.method_10263() - stand.method_10263()) / 2, 0, (far.method_10260() - stand.method_10260()) / 2), 6);
            g.method_5971();
            g.method_5988().method_19615(class_243.method_24953(firstDoor));
        }
        p.method_7353(class_2561.method_43471("heist.opus.guards_sent").method_27692(class_124.field_1065), true);
    }

    /** Guards without a target walk their beat and raise the alarm when they see the player. */
    private static void guardsWatch(class_3218 level, class_3222 p) {
        List<Folk> guards = level.method_8390(Folk.class, p.method_5829().method_1014(40.0),
                f -> f.method_5805() && f.method_5752().contains(GUARD));
        if (guards.isEmpty()) return;
        boolean seen = false;
        for (Folk g : guards) {
            // A guard that already has a target neither patrols nor looks out.
            if (g.method_5968() != null) continue;
            class_2487 d = Persist.of(g);
            // Only guards with a stored patrol turn around, and only once their current walk is
            // done.
            if (d.method_10545(PATROL_A) && g.method_5942().method_6357()) {
                // The leg flag flips each time: unset or false walks to B, true walks back to A.
                boolean toB = !d.method_68566(PATROL_LEG, false);
                d.method_10556(PATROL_LEG, toB);
                class_2338 to = class_2338.method_10092(d.method_68080(toB ? PATROL_B : PATROL_A, 0L));
                g.walkTo(to.method_10263() + 0.5, to.method_10264(), to.method_10260() + 0.5, 0.45);
            }
            // Players in either excluded mode, or already trapped inside the vault, are never
            // seen.
            if (p.method_68878() || p.method_7325() || trapped(p)) continue;
            // sneaking halves the range they see at
            double range = p.method_18276() ? 6.0 : 12.0;
            // Seeing needs three things: distance under the range, a clear line of sight, and the
            // guard facing the player.
            if (g.method_5739(p) < range && g.method_6057(p) && facing(g, p)) seen = true;
        }
        if (!seen) return;
        alarm(level, p, guards);
    }

    /** All guards attack; the dwarf reputation loss happens only the first time. */
    private static void alarm(class_3218 level, class_3222 p, List<Folk> guards) {
        // Every guard within 40 blocks is set on the player, not only the one that saw.
        for (Folk g : guards) g.method_5980(p);
        for (int i = 0; i < 3; i++) {
            // The sounds play at the first guard; callers only pass a non-empty list.
            level.method_8396(null, guards.get(0).method_24515(), class_3417.field_17265,
                    class_3419.field_15251, 2.0F, 0.7F + i * 0.05F);
        }
        // The 40-point dwarf reputation loss happens once per player, gated by ALARMED.
        if (!Persist.of(p).method_68566(ALARMED, false)) {
            Persist.of(p).method_10556(ALARMED, true);
            Social.rep(p, Faction.DWARVES, -40, false);
        }
        p.method_7353(class_2561.method_43471("heist.opus.alarm").method_27692(class_124.field_1061), true);
    }

    /** Places the heist characters around the player and runs the palace's night and guards. */
    private static boolean people(class_3218 level, class_3222 p, State h, boolean night) {
        boolean changed = false;
        switch (h.step) {
            case FIND_INFORMANT -> {
                // the informant shows up behind the player at night near a village
                if (night && villageNear(level, p)) {
                    class_2338 at = behind(level, p);
                    Folk f = at == null ? null : ensure(level, INFORMANT, at, Faction.FREE);
                    // The meeting happens within 40 blocks and on every tenth run; each time it
                    // records met again, which moves the THEFTS row target.
                    if (f != null && f.method_5739(p) < 40 && (p.field_6012 + p.method_5628()) % 400 == 0) {
                        h.met = f.method_24515();
                        f.method_5988().method_35111(p);
                        Speech.speak(f, class_2561.method_43471("heist.opus.informant.psst"), Speech.Gesture.WAVE, false);
                        p.method_7353(class_2561.method_43471("heist.opus.informant.seen").method_27692(class_124.field_1080), true);
                        changed = true;
                    }
                }
            }
            case THEFTS, BACK_TO_INFORMANT -> {
                // While the player is within 40 blocks of the meeting spot, the informant is
                // restored there if lost.
                if (h.met != null && p.method_24515().method_19771(h.met, 40.0)) ensure(level, INFORMANT, h.met, Faction.FREE);
            }
            default -> {
            }
        }
        // The following calls run on every overworld run regardless of step.
        jester(level, p);
        // Elster and Nal are only ensured once settle() returns a grounded, loaded market near the
        // player.
        class_2338 market = settle(level, p);
        if (market != null) {
            ensure(level, ELSTER, market, Faction.BANDIT);
            ensure(level, NAL, market.method_10069(3, 0, 2), Faction.BANDIT);
        }
        // Dorn is present only for the steps FIND_DORN through NIGHT (ordinals 7 to 11).
        class_2338 dorn = h.step.ordinal() >= Step.FIND_DORN.ordinal() && h.step.ordinal() <= Step.NIGHT.ordinal()
                ? dornSpot(level) : null;
        if (dorn != null && p.method_24515().method_19771(dorn, 48.0)) ensure(level, DORN, dorn, Faction.DWARVES);
        class_2338 post = Volcano.guardPost(level);
        // The ember smith and its warriors are only handled within 56 blocks of the guard post.
        if (post != null && p.method_24515().method_19771(post, 56.0)) watch(level, post);
        bedtime(level, p, night);
        guardsWatch(level, p);
        return changed;
    }

    /**
     * At night the dwarf king's home moves to the bed, remembering where it was; by day it goes back there, or to the
     * throne.
     */
    private static void bedtime(class_3218 level, class_3222 p, boolean night) {
        GreatHall.Layout l = palace(level);
        // Only runs within 128 blocks of the palace origin.
        if (l == null || !p.method_24515().method_19771(l.origin(), 128.0)) return;
        class_2338 bed = bedSpot(level), throne = throneSpot(level);
        World w = World.of(level);
        // Every living king within 96 blocks of the throne is handled, not just one.
        for (Folk king : level.method_8390(Folk.class, new class_238(throne).method_1014(96.0),
                f -> f.method_5805() && f.role() != null && f.role().method_12832().equals("dwarf_king"))) {
            class_2338 home = king.home();
            // A home within 8 blocks of the bed counts as already at the bed.
            boolean atBed = home != null && home.method_19771(bed, 8.0);
            // A king busy with a target is not sent to bed.
            if (night && !atBed && king.method_5968() == null) {
                // The previous home is stored world-wide with a range of at least 4, so several
                // kings share one stored home.
                if (home != null) {w.kingHome = home; w.kingRange = Math.max(4, king.homeRange()); w.method_80();}
                king.setHome(bed, 6);
            } else if (!night && atBed) {
                // By day the stored home and range come back; without one, the throne with range
                // 8.
                king.setHome(w.kingHome != null ? w.kingHome : throne, w.kingHome != null ? w.kingRange : 8);
            }
        }
    }

    /** The ember smith at the volcano guard post, and three Ashen warriors placed there once. */
    private static void watch(class_3218 level, class_2338 post) {
        World w = World.of(level);
        // The smith is ensured on every call, 2 blocks off the post in x and z.
        ensure(level, SMITH, post.method_10069(-2, 0, -2), Faction.ASHEN);
        // The three warriors are spawned once per world, since the flag is saved.
        if (w.watch) return;
        w.watch = true;
        w.method_80();
        for (int i = 0; i < 3; i++) {
            // Warriors stand at x offsets -2, 0 and 2, one block along z from the post.
            Folk f = FolkEggItem.spawn(level, standing(level, post.method_10069(-2 + i * 2, 0, 1)), class_2960.method_60655("remains", "ashen_warrior"));
            if (f != null) {
                f.setHome(f.method_24515(), 5);
                f.method_5971();
                // They carry only MARK, not a named tag, so ensure() never picks them up.
                f.method_5780(MARK);
            }
        }
    }

    /**
     * The market position once the player is within 56 blocks of it and it is loaded; a market not yet grounded moves
     * to the nearest free bandit, or to the surface.
     */
    private static @Nullable class_2338 settle(class_3218 level, class_3222 p) {
        World w = World.of(level);
        class_2338 m = w.market;
        if (m == null) return null;
        double dx = p.method_23317() - m.method_10263();
        double dz = p.method_23321() - m.method_10260();
        // The 56-block check is horizontal, with 56 * 56 = 3136 as the squared limit.
        if (dx * dx + dz * dz > 56 * 56 || !level.method_8477(m)) return null;
        // A market above the world's bottom height is already grounded and is returned as-is.
        if (m.method_10264() > level.method_31607()) return m;
        // Free bandits are searched in an 80 by 80 column spanning the full world height.
        List<Folk> bandits = level.method_8390(Folk.class,
                new class_238(m.method_10263() - 40, level.method_31607(), m.method_10260() - 40,
                        m.method_10263() + 40, level.method_31600(), m.method_10260() + 40),
                f -> f.faction() == Faction.BANDIT && !f.captive() && f.hiredBy() == null);
        // The first free bandit's position is used, or the surface height at the stored x and z.
        class_2338 at = !bandits.isEmpty() ? bandits.get(0).method_24515()
                : new class_2338(m.method_10263(), level.method_8624(class_2902.class_2903.field_13203, m.method_10263(), m.method_10260()), m.method_10260());
        // A result still at the bottom is rejected, so the market is left to be settled on a later
        // run.
        if (at.method_10264() <= level.method_31607()) return null;
        w.market = at;
        w.method_80();
        return at;
    }

    /** Picks the jester's spot where village folk are first seen, then keeps the jester there. */
    private static void jester(class_3218 level, class_3222 p) {
        World w = World.of(level);
        if (w.jester == null) {
            // A spot is only picked on every fifth run (tick sum a multiple of 200).
            if ((p.field_6012 + p.method_5628()) % 200 != 0) return;
            List<Folk> folk = level.method_8390(Folk.class, p.method_5829().method_1014(40.0),
                    f -> f.faction() == Faction.VILLAGE);
            // At least two village folk must be within 40 blocks; the first one's position becomes
            // the spot.
            if (folk.size() < 2) return;
            w.jester = folk.get(0).method_24515();
            w.method_80();
        }
        // Once a spot exists, the jester is ensured there whenever the player is within 48 blocks.
        if (p.method_24515().method_19771(w.jester, 48.0)) ensure(level, JESTER, w.jester, Faction.FREE);
    }

    /** At least two settled folk within 40 blocks. */
    private static boolean villageNear(class_3218 level, class_3222 p) {
        // Four settled factions count here, whereas jester() counts only VILLAGE folk.
        return level.method_8390(Folk.class, p.method_5829().method_1014(40.0),
                f -> f.faction() == Faction.VILLAGE || f.faction() == Faction.BARROW
                        || f.faction() == Faction.GUILD || f.faction() == Faction.HERDERS).size() >= 2;
    }

    /** An air spot on the ground 6 to 12 blocks behind the player, near the player's height. */
    private static @Nullable class_2338 behind(class_3218 level, class_3222 p) {
        // The look vector is flipped in x and z with y dropped, then normalised, giving the
        // horizontal direction behind the player.
        class_243 back = p.method_5720().method_18805(-1.0, 0.0, -1.0).method_1029();
        // Distances 6, 8, 10 and 12 are tried in turn, nearest first.
        for (int d = 6; d <= 12; d += 2) {
            class_2338 at = class_2338.method_49637(p.method_23317() + back.field_1352 * d, p.method_23318(), p.method_23321() + back.field_1350 * d);
            // The height comes from the surface heightmap at that column.
            at = new class_2338(at.method_10263(), level.method_8624(class_2902.class_2903.field_13203, at.method_10263(), at.method_10260()), at.method_10260());
            // A spot is kept only if it is within 3 blocks of the player's height and is air.
            if (Math.abs(at.method_10264() - p.method_31478()) < 4 && level.method_8320(at).method_26215()) return at;
        }
        return null;
    }

    /** Avenger hunts per faction before they stop. */
    static final int AVENGINGS = 3;
    /** Ticks between the warning and the hunters. */
    private static final long HUNT_WARNING = 1200;

    /** The avenger role of a faction. */
    private static String avenger(Faction f) {
        // The default covers the dwarves and any faction not listed.
        return switch (f) {
            case BARROW -> "barrow_knight";
            case TUSK -> "tusk_warrior";
            case ELVES -> "elf_ranger";
            case GUILD -> "guild_guard";
            case ASHEN -> "ashen_warrior";
            case VOIDBORN -> "void_sentinel";
            default -> "dwarf_warrior";
        };
    }

    /** Dwarf lines use the plain key; other factions append their name. */
    private static String avengerKey(String key, Faction f) {
        // For example, ELVES gives key + "." + its serialized name, while DWARVES keeps the key
        // unchanged.
        return f == Faction.DWARVES ? key : key + "." + f.method_15434();
    }

    /** Game time at which a folk was last forgiven a hit. */
    static final String FORGIVEN = "opus_forgiven_at";
    /** Ticks between two forgiven hits. */
    private static final long FORGIVE_EVERY = 6000;

    /** World-wide heist data, kept with the overworld. */
    static final class World extends class_18 {
        /**
         * Set through market() and settle(); null until a hideout is found.
         */
        @Nullable
        class_2338 market;
        /**
         * Character name to entity UUID, filled by ensure() and read by find().
         */
        final Map<String, UUID> people = new HashMap<>();
        /**
         * Packed positions of doors whose vault chest stock() has already filled.
         */
        final List<Long> emptied = new ArrayList<>();
        /**
         * Set once the Ashen warriors are placed at the guard post.
         */
        boolean watch;
        @Nullable
        class_2338 kingHome;
        /**
         * Range to restore with kingHome; 8 until a night move stores one.
         */
        int kingRange = 8;
        @Nullable
        class_2338 jester;

        /**
         * Stored in the overworld's data storage under "opus_heist", so every dimension shares one
         * instance.
         */
        static World of(class_3218 level) {
            return V11.computeIfAbsent(level.method_8503().method_30002().method_17983(),
                    new V11.Factory<>(World::new, World::load, null), "opus_heist");
        }

        static World load(class_2487 t, class_7225.class_7874 reg) {
            World w = new World();
            w.market = t.method_67491("Market", class_2338.field_25064).orElse(null);
            class_2487 ppl = t.method_68568("People");
            for (String k : ppl.method_10541()) w.people.put(k, Nbt.uuid(ppl.method_10580(k)));
            for (long l : t.method_10565("Emptied").orElse(new long[0])) w.emptied.add(l);
            w.watch = t.method_68566("Watch", false);
            w.kingHome = t.method_67491("KingHome", class_2338.field_25064).orElse(null);
            // A missing KingRange loads as 8, matching the field's start value.
            w.kingRange = t.method_10545("KingRange") ? t.method_68083("KingRange", 0) : 8;
            w.jester = t.method_67491("Jester", class_2338.field_25064).orElse(null);
            return w;
        }

        /**
         * Null positions are left out, and load() turns missing keys back into null.
         */
        public class_2487 save(class_2487 t, class_7225.class_7874 reg) {
            if (market != null) t.method_67494("Market", class_2338.field_25064, market);
            class_2487 ppl = new class_2487();
            people.forEach((k, v) -> ppl.method_67494(k, class_4844.field_25122, v));
            t.method_10566("People", ppl);
            t.method_10564("Emptied", emptied.stream().mapToLong(Long::longValue).toArray());
            t.method_10556("Watch", watch);
            if (kingHome != null) t.method_67494("KingHome", class_2338.field_25064, kingHome);
            t.method_10569("KingRange", kingRange);
            if (jester != null) t.method_67494("Jester", class_2338.field_25064, jester);
            return t;
        }
    }

    /** Sends a due hunt, or at night may announce a new one for unpaid debt or a slain ruler. */
    private static void hunters(class_3218 level, class_3222 p, State h, boolean night) {
        long now = level.method_75260();
        // An announced hunt waits until huntAt, then either sends hunters or is held off.
        if (h.huntAt > 0) {
            if (now < h.huntAt) return;
            class_2338 m = World.of(level).market;
            // held off while the player is near the market
            if (m != null && Math.hypot(p.method_23317() - m.method_10263(), p.method_23321() - m.method_10260()) < 96) {
                h.huntAt = now + 200;
                Attach.set(p, STATE, h);
                return;
            }
            boolean owe = h.huntOwe;
            // An out-of-range faction index falls back to the dwarves.
            Faction by = h.huntFaction >= 0 && h.huntFaction < Faction.values().length ? Faction.values()[h.huntFaction] : Faction.DWARVES;
            h.huntAt = 0;
            // Only avenger hunts count toward AVENGINGS; debt hunts never do.
            if (!owe) h.avenged[by.ordinal()]++;
            Attach.set(p, STATE, h);
            // three hunters on the ground 24 blocks around the player
            String role = owe ? "bandit" : avenger(by);
            for (int i = 0; i < 3; i++) {
                // Each hunter gets its own random angle on a circle of radius 24 and stands at the
                // surface height there.
                double a = p.method_59922().method_43058() * Math.PI * 2;
                class_2338 at = class_2338.method_49637(p.method_23317() + Math.cos(a) * 24, p.method_23318(), p.method_23321() + Math.sin(a) * 24);
                at = new class_2338(at.method_10263(), level.method_8624(class_2902.class_2903.field_13203, at.method_10263(), at.method_10260()), at.method_10260());
                Folk f = FolkEggItem.spawn(level, at, class_2960.method_60655("remains", role));
                if (f != null) {
                    f.method_5780(MARK);
                    // Each hunter is set on the player at once and tagged MARK.
                    f.method_5980(p);
                }
            }
            p.method_7353(class_2561.method_43471(owe ? "heist.opus.hunters" : avengerKey("heist.opus.avengers", by)).method_27692(class_124.field_1061), false);
            // When this hunt brings the count to 3, a final message says no more will come.
            if (!owe && h.avenged[by.ordinal()] >= AVENGINGS) p.method_7353(class_2561.method_43471(avengerKey("heist.opus.avengers.last", by)).method_27692(class_124.field_1080), false);
            return;
        }
        // New hunts need night, 24000 ticks since the last one, and a 1-in-8 roll on each run.
        if (!night || now - h.lastHunt < 24000 || p.method_59922().method_43048(8) != 0) return;
        // Overdue debt takes priority over avenging.
        boolean owe = h.debt > 0 && now > h.due;
        Faction by = null;
        if (!owe) {
            // a random faction whose ruler was slain and that has avengings left
            List<Faction> open = new ArrayList<>();
            // RULERS includes the dwarf king, whose death slew() reads through kingslayer.
            for (Faction f : RULERS.values()) if (h.slew(f) && h.avenged[f.ordinal()] < AVENGINGS) open.add(f);
            if (open.isEmpty()) return;
            by = open.get(p.method_59922().method_43048(open.size()));
        }
        h.lastHunt = now;
        // the warning comes first, the hunters later
        h.huntAt = now + HUNT_WARNING;
        h.huntOwe = owe;
        h.huntFaction = by == null ? -1 : by.ordinal();
        Attach.set(p, STATE, h);
        p.method_7353(class_2561.method_43471(owe ? "heist.opus.hunters.warn" : avengerKey("heist.opus.avengers.warn", by)).method_27692(class_124.field_1065), false);
        V11.notify(p, class_3417.field_17266.comp_349(), class_3419.field_15251, 0.6F, owe ? 1.3F : 0.8F);
    }

    /** Counts unseen non-bandit thefts for the informant, and a guild robbery for Elster. */
    public static void theft(class_3222 p, Faction owner, boolean seen) {
        State h = of(p);
        // Only unseen thefts from non-bandits count during THEFTS; for example, the third one
        // moves the road to BACK_TO_INFORMANT.
        if (h.step == Step.THEFTS && !seen && owner != Faction.BANDIT) {
            h.thefts++;
            if (h.thefts >= 3) h.step = Step.BACK_TO_INFORMANT;
            save(p, h);
        } else if (h.step == Step.ROB_GUILD && owner == Faction.GUILD) {
            h.step = Step.BACK_TO_ELSTER;
            save(p, h);
        }
    }

    /** Sneak-using the dwarf king with the main hand tries to steal from him. */
    private static void touched(PlayerInteractEvent.EntityInteract e) {
        // Only sneaking players start a theft; a plain right click goes through as usual.
        if (!(e.getEntity() instanceof class_3222 p) || !p.method_5715()) return;
        if (e.getTarget() instanceof Folk king && king.role() != null && king.role().method_12832().equals("dwarf_king")
                && e.getHand() == class_1268.field_5808) {
            // Cancelling stops the usual interaction, such as the dialogue, from also running.
            e.setCanceled(true);
            steal(p, king, false);
        }
    }

    /**
     * Works on a sleeping king, or at night on one facing away: an imprint box takes his key's imprint, the royal key is
     * put back, an empty hand takes the key. Awake kings and watching dwarves stop it.
     */
    static void steal(class_3222 p, Folk king, boolean force) {
        class_3218 level = p.method_51469();
        long day = level.method_8532() % 24000L;
        // Asleep means forced, actually sleeping, or night with the king not facing the player.
        boolean asleep = force || king.method_6113() || (day >= 13000L && day < 23000L && !facing(king, p));
        if (!asleep) {
            p.method_7353(class_2561.method_43471("heist.opus.king_awake"), true);
            return;
        }
        // Being witnessed stops the theft before anything is taken.
        if (witnessed(level, p, king)) return;
        class_1799 held = p.method_6047();
        State h = of(p);
        class_2338 door = vaultDoor(level);
        if (held.method_31574(IMPRINT_BOX.get())) {
            held.method_7934(1);
            class_1799 imprint = new class_1799(IMPRINT.get());
            // The imprint is bound to the strongroom door when a palace is known.
            if (door != null) imprint.method_57379(VAULT.get(), door);
            // The imprint is dropped at the player if the inventory is full.
            if (!p.method_31548().method_7394(imprint)) p.method_7328(imprint, false);
            State st = of(p);
            // On the shadow road, steps before EMBER_SMITH jump straight there, skipping GET_BOX
            // and NIGHT.
            if (st.road == Road.SHADOW && st.step.ordinal() < Step.EMBER_SMITH.ordinal()) {
                st.step = Step.EMBER_SMITH;
                save(p, st);
            }
            level.method_8396(null, king.method_24515(), class_3417.field_29543, class_3419.field_15248, 0.6F, 0.8F);
            p.method_7353(class_2561.method_43471("heist.opus.imprinted").method_27692(class_124.field_1065), true);
        } else if (held.method_31574(OpusBlocks.VAULT_KEY.get()) && held.method_57826(ROYAL.get())) {
            // putting the key back clears the theft
            held.method_7934(1);
            h.keyTaken = -1;
            Attach.set(p, STATE, h);
            level.method_8396(null, king.method_24515(), class_3417.field_24063, class_3419.field_15248, 0.4F, 1.2F);
            p.method_7353(class_2561.method_43471("heist.opus.key_returned").method_27692(class_124.field_1080), true);
        } else if (held.method_7960()) {
            // The new key is bound to the strongroom door when known and put straight into the
            // empty main hand.
            class_1799 key = royalKey(door);
            p.method_6122(class_1268.field_5808, key);
            // missed by day unless it is put back first
            h.keyTaken = level.method_75260();
            Attach.set(p, STATE, h);
            level.method_8396(null, king.method_24515(), class_3417.field_24062, class_3419.field_15248, 0.3F, 1.4F);
            p.method_7353(class_2561.method_43471("heist.opus.key_taken").method_27692(class_124.field_1065), true);
        } else {
            // Any other held item stops the theft and tells the player so.
            p.method_7353(class_2561.method_43471("heist.opus.king_hands"), true);
        }
    }

    /** A royal vault key, bound to the door when it is known. */
    static class_1799 royalKey(@Nullable class_2338 door) {
        // Each call makes a new key; died() and steal() both use it.
        class_1799 key = new class_1799(OpusBlocks.VAULT_KEY.get());
        key.method_57379(ROYAL.get(), class_3902.field_17274);
        if (door != null) key.method_57379(VAULT.get(), door);
        return key;
    }

    /** Whether {@code who} is living, looks roughly toward {@code at} on the horizontal and can see it. */
    private static boolean facing(class_1297 who, class_1297 at) {
        // Only horizontal directions are compared.
        class_243 look = who.method_5828(1.0F).method_18805(1.0, 0.0, 1.0).method_1029();
        class_243 to = at.method_73189().method_1020(who.method_73189()).method_18805(1.0, 0.0, 1.0).method_1029();
        // A dot product above 0.3, about 72 degrees either side, counts as facing. Line of sight
        // is only checked for living entities; anything else never faces.
        return look.method_1026(to) > 0.3 && who instanceof class_1309 l && l.method_6057(at);
    }

    /** Awake dwarves within 16 blocks that see the player raise the alarm. */
    private static boolean witnessed(class_3218 level, class_3222 p, Folk king) {
        // The king himself, sleepers, non-dwarves and Dorn never count as witnesses.
        List<Folk> saw = level.method_8390(Folk.class, p.method_5829().method_1014(16.0),
                other -> other != king && other.method_5805() && !other.method_6113()
                        && other.faction() == Faction.DWARVES && !is(other, DORN)
                        && other.method_6057(p) && facing(other, p));
        if (saw.isEmpty()) return false;
        // Unlike alarm(), each witnessed theft costs 40 dwarf reputation again.
        Social.rep(p, Faction.DWARVES, -40, false);
        Speech.speak(saw.get(0), class_2561.method_43471("heist.opus.alarm"), Speech.Gesture.POINT, true);
        for (Folk f : saw) f.method_5980(p);
        p.method_7353(class_2561.method_43471("heist.opus.caught").method_27692(class_124.field_1061), false);
        return true;
    }

    /** A key bound to a vault opens only doors within 40 blocks of it; an unbound key opens any. */
    public static boolean fits(class_1799 key, class_2338 door) {
        // The check uses squared distance. For example, an offset of (30, 0, 30) gives 1800, above
        // 1600, so the key does not fit.
        class_2338 v = key.method_58694(VAULT.get());
        return v == null || v.method_10262(door) <= 40 * 40;
    }

    /**
     * A vault key opened the strongroom door: a copy cracks on its first use and breaks on the next, the royal key marks
     * the road royal; the road advances, guards come and the vault is stocked once.
     */
    public static void opened(class_1657 player, class_3218 level, class_2338 door, class_1799 key) {
        if (!(player instanceof class_3222 p)) return;
        // only the strongroom door counts
        class_2338 strong = vaultDoor(level);
        // Either half of the strongroom door is accepted; other doors are ignored. With no palace
        // known, any door counts.
        if (strong != null && !strong.equals(door) && !strong.equals(door.method_10074())) return;
        State h = of(p);
        // The first use adds CRACKED; the key keeps working this time.
        if (key.method_57826(COPY.get()) && !key.method_57826(CRACKED.get())) {
            key.method_57379(CRACKED.get(), class_3902.field_17274);
            level.method_8396(null, door, class_3417.field_24065, class_3419.field_15245, 0.8F, 1.3F);
            p.method_7353(class_2561.method_43471("heist.opus.copy_cracked").method_27692(class_124.field_1065), false);
        } else if (key.method_57826(COPY.get())) {
            key.method_7934(1);
            level.method_8396(null, door, class_3417.field_15075.comp_349(), class_3419.field_15245, 1.0F, 0.6F);
            level.method_8396(null, door, class_3417.field_19198, class_3419.field_15245, 0.8F, 1.2F);
            level.method_65096(class_2398.field_11239, door.method_10263() + 0.5, door.method_10264() + 1, door.method_10260() + 0.5, 8, 0.2, 0.3, 0.2, 0.05);
            p.method_7353(class_2561.method_43471("heist.opus.copy_broke").method_27692(class_124.field_1065), false);
        } else if (key.method_57826(ROYAL.get())) {
            // royal stays true, so every later opening of the vault step goes to NAL.
            h.royal = true;
        }
        if (h.step == Step.OPEN_VAULT || h.step == Step.OPEN_VAULT_ROYAL) {
            // For example, opening with the royal key during OPEN_VAULT gives NAL, while a copy
            // gives FORGE.
            h.step = h.royal ? Step.NAL : Step.FORGE;
        }
        save(p, h);
        // Guards come on each opening, but guards() skips when some are already there.
        guards(level, p, door);
        // The strongroom position is used when known, so both door halves map to one entry in
        // emptied.
        stock(level, strong != null ? strong : door);
    }

    /** Once per door, empties the vault chest and fills it with the rune axe and Aurum ingots. */
    private static void stock(class_3218 level, class_2338 door) {
        World w = World.of(level);
        long id = door.method_10063();
        // Each door is stocked once; the packed position is its id.
        if (w.emptied.contains(id)) return;
        GreatHall.Layout l = palace(level);
        class_2338 chest = l == null ? null : in(l, 0, -10, -40);
        class_2595 found = null;
        // The planned chest is preferred; otherwise the first chest in a 17 by 7 by 17 box around
        // the door is used.
        if (chest != null && level.method_8321(chest) instanceof class_2595 c) found = c;
        if (found == null) {
            // otherwise any chest near the door
            for (class_2338 q : class_2338.method_10097(door.method_10069(-8, -2, -8), door.method_10069(8, 4, 8))) {
                if (level.method_8321(q) instanceof class_2595 c) { found = c; break; }
            }
        }
        if (found == null) return;
        // The door is recorded before the chest is filled, and no chest found means nothing is
        // recorded, so the next opening tries again.
        w.emptied.add(id);
        w.method_80();
        found.method_11285(null);
        // Every slot is emptied first, so only the axe and two stacks of 2 ingots remain.
        for (int i = 0; i < found.method_5439(); i++) found.method_5447(i, class_1799.field_8037);
        found.method_5447(13, new class_1799(Aurum.RUNE_AXE.get()));
        found.method_5447(11, new class_1799(Aurum.INGOT.get(), 2));
        found.method_5447(15, new class_1799(Aurum.INGOT.get(), 2));
        found.method_5431();
    }

    private static void died(LivingDeathEvent e) {
        // Only deaths caused by a player are handled.
        if (!(e.getSource().method_5529() instanceof class_3222 p)) return;
        if (e.getEntity() instanceof EmberHeart) {
            // Killing an EmberHeart costs 60 Ashen reputation.
            Social.rep(p, Faction.ASHEN, -60, false);
            p.method_7353(class_2561.method_43471("heist.opus.ashen_wrath").method_27692(class_124.field_1061), false);
        }
        if (!(e.getEntity() instanceof Folk f) || !(f.method_73183() instanceof class_3218 level)) return;
        // a slain ruler other than the dwarf king turns the whole faction against the player
        Faction people = f.role() == null ? null : RULERS.get(f.role().method_12832());
        // Rulers other than the dwarf king set their faction's slain bit and drop that reputation
        // to -100.
        if (people != null && people != Faction.DWARVES) {
            State h = of(p);
            h.slain |= 1 << people.ordinal();
            save(p, h);
            Standing s = Social.of(p);
            s.setRep(people, -100);
            Attach.set(p, Social.STANDING, s);
            p.method_7353(class_2561.method_43471("heist.opus.rulerslayer." + people.method_15434()).method_27692(class_124.field_1079), false);
        }
        if (f.role() == null || !f.role().method_12832().equals("dwarf_king")) return;
        State h = of(p);
        h.kingslayer = true;
        // Only a blood road at KILL_KING, or no road at all, moves to OPEN_VAULT_ROYAL; a shadow
        // road keeps its step.
        if ((h.road == Road.BLOOD && h.step == Step.KILL_KING) || h.road == Road.NONE) {
            h.road = Road.BLOOD;
            h.step = Step.OPEN_VAULT_ROYAL;
        }
        save(p, h);
        Standing s = Social.of(p);
        s.setRep(Faction.DWARVES, -100);
        Attach.set(p, Social.STANDING, s);
        // the king drops the royal key, which does not despawn
        class_1542 dropped = f.method_5775((class_3218) f.method_73183(), royalKey(vaultDoor(level)));
        if (dropped != null) {
            dropped.method_5684(true);
            dropped.method_35190();
            dropped.method_5834(true);
        }
        p.method_7353(class_2561.method_43471("heist.opus.kingslayer").method_27692(class_124.field_1079), false);
        // The KING offer comes at once, unless it was already made.
        cross(p, Cross.KING, true);
    }

    /**
     * A hit that does not kill someone in parley is forgiven at most every {@link #FORGIVE_EVERY} ticks; any other hit
     * breaks calm with that faction.
     */
    private static void struck(LivingIncomingDamageEvent e) {
        // Only hits by a player on folk are handled.
        if (!(e.getSource().method_5529() instanceof class_3222 p) || !(e.getEntity() instanceof Folk f)) return;
        State h = of(p);
        long now = p.method_51469().method_75260();
        // A hit is forgiven only if it does not kill, the folk would parley, and 6000 ticks have
        // passed since this player's last forgiven hit.
        if (f.method_6032() > e.getAmount() && parley(f, p) && now - h.forgiven > FORGIVE_EVERY) {
            h.forgiven = now;
            // The same-tick time on the folk lets forgive() recognise this hit after the damage
            // lands.
            Persist.of(f).method_10544(FORGIVEN, now);
            p.method_7353(class_2561.method_43469("heist.opus.accident", f.method_5476()).method_27692(class_124.field_1065), false);
            return;
        }
        // An unforgiven hit ends calm with the folk's faction for the next 600 ticks.
        h.struck[f.faction().ordinal()] = now;
    }

    /** Folk forgiven this tick drop their anger, and the player gains a little reputation. */
    private static void forgive(LivingDamageEvent.Post e) {
        // Only folk whose stored time equals the current game time are handled, so the forgiveness
        // applies to the hit from this same tick.
        if (!(e.getEntity() instanceof Folk f) || Persist.of(f).method_68080(FORGIVEN, 0L) != f.method_73183().method_75260()) return;
        f.method_6015(null);
        // The target is only cleared when it is a player, so other fights go on.
        if (f.method_5968() instanceof class_1657) f.method_5980(null);
        // Each forgiven hit gives 3 reputation with the folk's faction.
        if (e.getSource().method_5529() instanceof class_3222 p) Social.rep(p, f.faction(), 3, false);
    }

    /**
     * Whether {@code f} talks instead of fights: Elster, Nal and free market bandits for players with heist access, the
     * Ashen for ember token bearers, and everyone but the Voidborn for a white flag in the offhand, as long as the
     * reputation is not below hostile. Always only while calm.
     */
    public static boolean parley(Folk f, class_1657 p) {
        // Elster and Nal parley with heist access while calm, with no flag or token needed.
        if ((is(f, ELSTER) || is(f, NAL)) && HeistTalk.access(p, of(p)) && calm(p, f)) return true;
        // Free bandits within 64 blocks of the market follow the same rule as Elster and Nal.
        if (f.faction() == Faction.BANDIT && !f.captive() && f.hiredBy() == null && atMarket(f)
                && HeistTalk.access(p, of(p)) && calm(p, f)) return true;
        class_1799 off = p.method_6079();
        boolean ashen = f.faction() == Faction.ASHEN;
        // The Ashen need an ember token anywhere in the inventory; everyone else except the
        // Voidborn needs the white flag in the offhand.
        if (!(ashen ? p.method_31548().method_7379(new class_1799(Heist.EMBER_TOKEN.get()))
                : off.method_31574(Heist.WHITE_FLAG.get()) && f.faction() != Faction.VOIDBORN)) return false;
        // The reputation must be at least the lower bound of HOSTILE, and the faction must be
        // calm.
        return Social.of(p).rep(f.faction()) >= Rep.HOSTILE.from && calm(p, f);
    }

    /** Test hook: sets the market and the kingslayer flag directly. */
    public static void testKingslayerAt(class_3222 p, @Nullable class_2338 market) {
        World w = World.of(p.method_51469());
        w.market = market;
        w.method_80();
        State h = of(p);
        h.kingslayer = true;
        save(p, h);
    }

    /** Within 64 blocks of the market, horizontally. */
    private static boolean atMarket(Folk f) {
        if (!(f.method_73183() instanceof class_3218 level)) return false;
        class_2338 m = World.of(level).market;
        if (m == null) return false;
        double dx = f.method_23317() - m.method_10263();
        double dz = f.method_23321() - m.method_10260();
        // Compared squared: 64 * 64 = 4096.
        return dx * dx + dz * dz < 64 * 64;
    }

    /** No hit on the folk's faction for the last 600 ticks. */
    private static boolean calm(class_1657 p, Folk f) {
        // For example, struck at 1000 means calm again from 1601, because 601 > 600.
        return p.method_73183().method_75260() - of(p).struck[f.faction().ordinal()] > 600;
    }

    private static void tooltip(ItemTooltipEvent e) {
        class_1799 s = e.getItemStack();
        // The warded line is added to any item with the component; the key lines below only apply
        // to vault keys.
        if (s.method_57826(Aurum.WARDED.get())) e.getToolTip().add(class_2561.method_43471("item.opus.aurum.warded").method_27692(class_124.field_1065));
        if (!s.method_31574(OpusBlocks.VAULT_KEY.get())) return;
        if (s.method_57826(COPY.get())) {
            // A copy shows its cracked line once cracked, otherwise its copy line.
            e.getToolTip().add(class_2561.method_43471(s.method_57826(CRACKED.get()) ? "heist.opus.tip.cracked" : "heist.opus.tip.copy").method_27692(class_124.field_1065));
        }
        if (s.method_57826(ROYAL.get())) e.getToolTip().add(class_2561.method_43471("heist.opus.tip.royal").method_27692(class_124.field_1079));
    }

    public static final class PalaceMap extends class_1792 {
        /**
         * Stacks to 16, so using one from a stack leaves the rest.
         */
        PalaceMap() {super(new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8907));}

        @Override
        public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 held = player.method_5998(hand);
            if (level instanceof class_3218 sl) {
                GreatHall.Layout l = Heist.palace(sl);
                // With no palace known, or outside the overworld, the use fails with a message and
                // nothing is consumed.
                if (l == null || level.method_27983() != class_1937.field_25179) {
                    player.method_7353(class_2561.method_43471("heist.opus.map_nowhere"), true);
                    return class_1269.field_5814;
                }
                // a filled map centred on the palace gate, marked with a target
                class_2338 gate = l.door();
                // A new filled map at scale 2, centred on the palace gate.
                class_1799 map = class_1806.method_8005(sl, gate.method_10263(), gate.method_10260(), (byte) 2, true, true);
                class_1806.method_8002(sl, map);
                // A target marker is placed at the gate on the new map.
                class_22.method_110(map, gate, "+", class_21.field_84);
                map.method_57379(class_9334.field_50239, class_2561.method_43471("item.opus.palace_map.filled"));
                held.method_7934(1);
                // If this was the last map in the stack, the new map takes its place in the hand;
                // otherwise it goes to the inventory or is dropped.
                if (held.method_7960()) {
                    player.method_6122(hand, map);
                    return class_1269.field_5812;
                }
                if (!player.method_31548().method_7394(map)) player.method_7328(map, false);
                return class_1269.field_5812;
            }
            // On the client the use reports success without doing anything.
            return class_1269.field_5812;
        }

        @Override
        public void method_67187(class_1799 stack, class_1792.class_9635 ctx, class_10712 display, Consumer<class_2561> add, class_1836 flag) {
            // The description line is appended after any lines already added.
            List<class_2561> lines = V11.lines(add);
            lines.add(class_2561.method_43471("item.opus.palace_map.desc").method_27695(class_124.field_1080, class_124.field_1056));
        }
    }

    public static final class ImprintBox extends Aurum.Described {
        /**
         * Not stackable, so each imprint uses up a whole box.
         */
        ImprintBox() {super(new class_1792.class_1793().method_7889(1));}

        // takes the imprint from a royal key held in the other hand
        @Override
        public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 box = player.method_5998(hand);
            class_1799 key = player.method_5998(hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808);
            // Without a royal key in the other hand, the use passes to other handlers.
            if (!key.method_31574(OpusBlocks.VAULT_KEY.get()) || !key.method_57826(ROYAL.get())) return class_1269.field_5811;
            if (level instanceof class_3218 sl && player instanceof class_3222 p) {
                class_1799 imprint = new class_1799(IMPRINT.get());
                // The imprint copies the key's own door binding rather than the palace's current
                // door.
                class_2338 door = key.method_58694(VAULT.get());
                if (door != null) imprint.method_57379(VAULT.get(), door);
                box.method_7934(1);
                if (!p.method_31548().method_7394(imprint)) p.method_7328(imprint, false);
                State st = of(p);
                // The same shadow-road jump as in steal(): steps before EMBER_SMITH go straight to
                // it.
                if (st.road == Road.SHADOW && st.step.ordinal() < Step.EMBER_SMITH.ordinal()) {
                    st.step = Step.EMBER_SMITH;
                    save(p, st);
                }
                sl.method_8396(null, p.method_24515(), class_3417.field_29543, class_3419.field_15248, 0.6F, 0.8F);
                p.method_7353(class_2561.method_43471("heist.opus.imprinted_hand").method_27692(class_124.field_1065), true);
            }
            // Success is reported on both sides once a royal key is present; the imprint is only
            // made on the server.
            return class_1269.field_5812;
        }
    }
}
