/*
 * Gathers the beast entries used under the "opus" namespace and wires them into the game from a
 * single entry point, register(bus). Most entity types, items and effects are held by skarrn's
 * Beasts class and only linked here, while the Brann entity type and its spawn egg are created in
 * this file's own deferred registers. register(bus) first hands the bus to the sibling registries,
 * then adds id aliases to each deferred register before registering that register on the bus, and
 * finally attaches listeners for attributes, periodic ticks, stray deaths and the /beasts command.
 * The nested Ledger and the den method only forward to skarrn's ledger, so both this mod and
 * skarrn read and write one shared record of each beast.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.common.DeferredSpawnEggItem;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.RegisterCommandsEvent;
import dev.jonas.opus.neo.neoforge.event.entity.EntityAttributeCreationEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.Linked;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.ability.Abilities;
import dev.jonas.remains.opus.living.Uniques;
import dev.jonas.skarrn.beasts.DeepMother;
import dev.jonas.skarrn.beasts.EmberHeart;
import dev.jonas.skarrn.beasts.IceColossus;
import dev.jonas.skarrn.beasts.SandMaw;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1627;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4051;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * The beasts: links to the bodies, items and effects held by skarrn, Brann and
 * his spawn egg, the aliases for moved ids, and the {@code /beasts} command.
 */
public final class Beasts {

    /**
     * Private so the holder class is never instantiated; every member is static.
     */
    private Beasts() {
    }

    /**
     * Owns the entity types created in this file, only BRANN among them, under the "opus"
     * namespace; register(bus) gives it aliases before handing it to the bus.
     */
    public static final DeferredRegister<class_1299<?>> TYPES = DeferredRegister.create(
            class_7924.field_41266, "opus");
    /**
     * Holds BRANN_EGG and receives the item aliases from Opus.alias and ITEMS_MOVED.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("opus");

    /** Registered by skarrn and linked here. */
    public static final DeferredHolder<class_1299<?>, class_1299<SandMaw>> SAND_MAW =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.SAND_MAW);
    public static final DeferredHolder<class_1299<?>, class_1299<DeepMother>> DEEP_MOTHER =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.DEEP_MOTHER);
    public static final DeferredHolder<class_1299<?>, class_1299<EmberHeart>> EMBER_HEART =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.EMBER_HEART);
    public static final DeferredHolder<class_1299<?>, class_1299<IceColossus>> ICE_COLOSSUS =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.ICE_COLOSSUS);

    /**
     * Like the type holders above, these items are not added to ITEMS; Linked.link reuses skarrn's
     * holders, so get() on them needs skarrn's registration to have run.
     */
    public static final DeferredItem<class_1792> COLOSSUS_HEART =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.COLOSSUS_HEART);
    public static final DeferredItem<class_1792> DEEP_EYE =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.DEEP_EYE);
    public static final DeferredItem<class_1792> DEEP_INK =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.DEEP_INK);
    public static final DeferredItem<class_1792> EMBER_CORE =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.EMBER_CORE);
    public static final DeferredItem<class_1792> SAND_MAW_TOOTH =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.SAND_MAW_TOOTH);
    public static final DeferredItem<class_1792> CROWN_LOBE =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.CROWN_LOBE);
    public static final DeferredItem<class_1792> CROWN_NECTAR =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.CROWN_NECTAR);

    public static final DeferredItem<class_1792> DISC_SAND_MAW =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.DISC_SAND_MAW);
    public static final DeferredItem<class_1792> DISC_ICE_COLOSSUS =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.DISC_ICE_COLOSSUS);
    public static final DeferredItem<class_1792> DISC_EMBER_HEART =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.DISC_EMBER_HEART);
    public static final DeferredItem<class_1792> DISC_DEEP_MOTHER =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.DISC_DEEP_MOTHER);

    /** The ink and fall effects, also registered by skarrn. */
    public static final DeferredHolder<class_1291, class_1291> INKED =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.INKED);
    public static final DeferredHolder<class_1291, class_1291> FALL =
            Linked.link(dev.jonas.skarrn.beasts.Beasts.FALL);

    /**
     * Built from Brann::new and class_1311.field_17715, with the chained size and range settings,
     * and keyed as opus:brann via method_5905; the lambda defers construction until the register
     * fires, after which BRANN.get() is usable, as in the attribute listener.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<Brann>> BRANN =
            TYPES.register("brann", () -> class_1299.class_1300
                    .<Brann>method_5903(Brann::new, class_1311.field_17715)
                    .method_17687(0.9F, 1.6F).method_55687(1.4F).method_27299(10)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "brann"))));

    /**
     * The spawn egg takes the BRANN holder rather than the built type, so the egg can be declared
     * before the type exists; the two int arguments are colour values passed straight through.
     */
    public static final DeferredItem<class_1792> BRANN_EGG = ITEMS.register("brann_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    BRANN, 0x82281C, 0xC45E26, new class_1792.class_1793()));

    /** Old entity ids that now live in bestiary; aliased so existing worlds keep them. */
    private static final String[] TYPES_MOVED = {"sand_maw", "deep_mother", "deep_arm",
            "ink_glob", "ember_heart", "hrimvar_colossus", "beast_corpse", "ice_shard",
            "deep_spear", "ember_boar", "rock_crab", "mist_stag"};
    /**
     * Registered item ids handed to moved() for ITEMS; "frost_spike" is aliased separately in
     * register(bus).
     */
    private static final String[] ITEMS_MOVED = {"hrimvar_scale", "hrimvar_heart",
            "deep_mother_eye", "deep_mother_ink", "ember_heart_core", "sand_maw_tooth",
            "music_disc_sand_maw", "music_disc_ice_colossus", "music_disc_hrimvar",
            "music_disc_ember_heart", "music_disc_deep_mother", "sand_maw_spawn_egg",
            "hrimvar_colossus_spawn_egg", "ember_heart_spawn_egg", "deep_mother_spawn_egg",
            "sand_ripper", "frost_mail", "ember_hammer", "deep_trident", "ember_boar_spawn_egg",
            "rock_crab_spawn_egg", "mist_stag_spawn_egg", "boar_tusk", "stag_antler",
            "crab_gizzard"};

    /**
     * Builds opus:p, the first alias source in moved().
     */
    private static class_2960 opus(String p) {
        return class_2960.method_60655("opus", p);
    }

    /** The bestiary id for an old path; a few hrimvar names were renamed on the way. */
    private static class_2960 skarrn(String p) {
        // Only these four paths change; for example "hrimvar_heart" becomes "colossus_heart",
        // while "sand_maw_tooth" falls to default and keeps its path.
        String path = switch (p) {
            case "hrimvar_colossus" -> "ice_colossus";
            case "hrimvar_heart" -> "colossus_heart";
            case "hrimvar_colossus_spawn_egg" -> "ice_colossus_spawn_egg";
            case "music_disc_hrimvar" -> "music_disc_ice_colossus";
            default -> p;
        };
        // Every target lands in the bestiary namespace, so skarrn("hrimvar_colossus") yields
        // bestiary:ice_colossus.
        return class_2960.method_60655("bestiary", path);
    }

    /** Points the old opus and remains_opus ids at the bestiary ids. */
    private static void moved(DeferredRegister<?> r, String... paths) {
        // Each path gives two aliases to the same target: for "sand_maw_tooth", both
        // opus:sand_maw_tooth and remains_opus:sand_maw_tooth point at bestiary:sand_maw_tooth. An
        // empty paths array adds nothing.
        for (String p : paths) {
            r.addAlias(opus(p), skarrn(p));
            r.addAlias(
                    class_2960.method_60655("remains_opus", p),
                    skarrn(p));
        }
    }

    /**
     * These two registers create no entries anywhere in this file; they exist only to carry the
     * block and effect aliases added in register(bus).
     */
    private static final DeferredRegister<class_2248> MOVED_BLOCKS =
            DeferredRegister.create(class_7924.field_41254, "opus");
    private static final DeferredRegister<class_1291> MOVED_EFFECTS =
            DeferredRegister.create(class_7924.field_41208, "opus");

    /**
     * Call once with the mod bus; calling it twice would register each listener and command
     * handler a second time.
     */
    public static void register(IEventBus bus) {
        Forged.register(bus);
        Artifacts.register(bus);
        Abilities.init();
        BeastFx.register(bus);
        // For each register, the aliases from Opus.alias and moved() are added before that
        // register's own register(bus) call, so its full alias set is in place when it goes to the
        // bus.
        Opus.alias(TYPES);
        moved(TYPES, TYPES_MOVED);
        TYPES.register(bus);
        // The effect path "beast_fall" is aliased as given, so opus:beast_fall maps to
        // bestiary:beast_fall; skarrn() renames only the four hrimvar paths.
        moved(MOVED_EFFECTS, "inked", "beast_fall");
        MOVED_EFFECTS.register(bus);
        moved(MOVED_BLOCKS, "frost_spike");
        MOVED_BLOCKS.register(bus);
        Opus.alias(ITEMS);
        moved(ITEMS, ITEMS_MOVED);
        // The same "frost_spike" path is aliased in both the block and item registers, since the
        // two registries hold separate ids.
        moved(ITEMS, "frost_spike");
        ITEMS.register(bus);
        // Called without the bus, after all deferred registers have been handed over.
        BeastVoices.register();

        // Listens on the mod bus passed in, unlike the listeners below, and supplies Brann's
        // attributes for the BRANN type; it runs when that event fires, by which point BRANN has
        // been registered.
        bus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BRANN.get(), Brann.attributes().method_26866()));

        // These three handlers go on the global NeoForge.EVENT_BUS, not the mod bus, and run on
        // each server tick event they receive.
        NeoForge.EVENT_BUS.addListener(Beasts::tick);
        NeoForge.EVENT_BUS.addListener(Volcano::tick);
        NeoForge.EVENT_BUS.addListener(Smithy::tick);
        // count strays killed by players
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            // Both conditions must hold: a class_1627 killed by anything other than a class_1657,
            // or with no attacker at all, fails the second instanceof and is not counted.
            if (e.getEntity() instanceof class_1627 && e.getSource().method_5529() instanceof class_1657 p)
                Hoard.strayKilled(p);
        });
        // Every /beasts subcommand sits behind V11.perm(s, 2); each returns 1 on success, and
        // aurum returns 0 when no Brann is found.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
                e.getDispatcher().register(class_2170.method_9247("beasts")
                        .requires(s -> V11.perm(s, 2))
                        .then(class_2170.method_9247("volcano").executes(c -> {
                            // Unlike smithy, volcano does not use the raw block position: it
                            // passes it through level.method_8598 with
                            // class_2902.class_2903.field_13203, and Volcano.raise gets that
                            // result.
                            class_3218 level = c.getSource().method_9225();
                            Volcano.raise(level, level.method_8598(class_2902.class_2903.field_13203,
                                    class_2338.method_49638(c.getSource().method_9222())));
                            c.getSource().method_9226(() -> class_2561.method_43470(
                                    "The Fire Mountain rises here."), true);
                            return 1;
                        }))
                        .then(class_2170.method_9247("smithy").executes(c -> {
                            // The smithy is raised at the block containing the command source's
                            // position, with no adjustment.
                            Smithy.raise(c.getSource().method_9225(),
                                    class_2338.method_49638(c.getSource().method_9222()));
                            c.getSource().method_9226(() -> class_2561.method_43470(
                                    "Master Brann's smithy is dug here."), true);
                            return 1;
                        }))
                        .then(class_2170.method_9247("aurum").executes(c -> {
                            // method_9207 ties aurum to a player source; the Brann search box is
                            // the player's box grown by 48.0, matching the "48 blocks" in the
                            // failure message.
                            class_3222 p = c.getSource().method_9207();
                            Brann b = c.getSource().method_9225().method_64391(Brann.class,
                                    class_4051.method_36626().method_36627(),
                                    p, p.method_23317(), p.method_23318(), p.method_23321(), p.method_5829().method_1014(48.0));
                            if (b == null) {
                                c.getSource().method_9213(class_2561.method_43470("No Brann within 48 blocks"));
                                return 0;
                            }
                            // Starts Brann on a fixed list of four item stacks for this player,
                            // one of each class_1802 constant.
                            b.startAurum(p, List.of(new class_1799(class_1802.field_8805),
                                    new class_1799(class_1802.field_22028),
                                    new class_1799(class_1802.field_8348),
                                    new class_1799(class_1802.field_22030)));
                            // move the player in front of the smithy, if there is one
                            var s = Smithy.where(c.getSource().method_9225());
                            // Offsets from the smithy origin: a smithy at (100, 64, 200) puts the
                            // player at (100.5, 67, 207.5), facing yaw 180 with pitch 18. Without
                            // a smithy the player stays put, yet Brann still starts.
                            if (s != null) V11.teleport(p, c.getSource().method_9225(),
                                    s.method_10263() + 0.5, s.method_10264() + 3, s.method_10260() + 7.5, 180.0F, 18.0F);
                            c.getSource().method_9226(() -> class_2561.method_43470("Brann is working a set in Aurum."), false);
                            return 1;
                        }))
                        .then(class_2170.method_9247("where").executes(c -> {
                            class_3218 level = c.getSource().method_9225();
                            // Each pair is a ledger name and the hint text shown when that beast
                            // has no lair.
                            for (String[] k : new String[][]{{"sand_maw", "deep desert"},
                                    {"ice_colossus", "snow, far from spawn"},
                                    {"ember_heart", "the Fire Mountain"},
                                    {"deep_mother", "deep ocean"}}) {
                                String n = k[0];
                                UUID id = Ledger.one(level, n);
                                // Only looks the entity up when the ledger holds an id, and gets
                                // null if it is not found.
                                class_1297 one = id == null ? null : level.method_66347(id);
                                class_2338 den = Ledger.den(level, n);
                                long back = Ledger.untilBack(level, n);
                                // The first match wins: a found entity reports its position even
                                // if untilBack is positive. Days round up, plus one on exact
                                // multiples: back 30000 gives 30000/24000 + 1 = 2, back 24000 also
                                // gives 2, and back 1 gives 1.
                                String s = one != null ? "here now at " + one.method_24515().method_23854()
                                        : back > 0 ? "slain; another comes in " + (back / 24000 + 1) + " day(s)"
                                        : id != null ? "about somewhere unloaded" : "not met yet";
                                // The lair line is independent of the status line, so a beast can
                                // be "not met yet" and still show a lair.
                                String d = den == null ? "no lair - met in the wild (" + k[1] + ")"
                                        : "lair at " + den.method_23854();
                                c.getSource().method_9226(() -> class_2561.method_43470(n + ": " + s + "; " + d), false);
                            }
                            // Both lookups may be null, and each gets its own fallback text on the
                            // shared final line.
                            class_2338 vol = Volcano.where(level);
                            class_2338 smith = Smithy.where(level);
                            c.getSource().method_9226(() -> class_2561.method_43470(
                                    (vol == null ? "No Fire Mountain yet." : "The Fire Mountain: " + vol.method_23854())
                                    + " / " + (smith == null ? "no smithy yet." : "Brann's smithy: " + smith.method_23854())), false);
                            return 1;
                        }))));
    }

    /** Forwards to skarrn's ledger of the beasts. */
    public static final class Ledger {
        /**
         * Private for the same reason as the outer class; each method is a direct pass-through, so
         * behaviour and null results come from skarrn's ledger.
         */
        private Ledger() {
        }

        public static void died(class_3218 level, String who) {
            dev.jonas.skarrn.beasts.Beasts.Ledger.died(level, who);
        }

        public static long untilBack(class_3218 level, String who) {
            return dev.jonas.skarrn.beasts.Beasts.Ledger.untilBack(level, who);
        }

        /**
         * Null when skarrn's ledger holds no id for that name; the where command treats that as
         * "not met yet" unless untilBack is positive.
         */
        @Nullable
        public static UUID one(class_3218 level, String who) {
            return dev.jonas.skarrn.beasts.Beasts.Ledger.one(level, who);
        }

        public static boolean dead(class_3218 level, String who) {
            return dev.jonas.skarrn.beasts.Beasts.Ledger.dead(level, who);
        }

        public static boolean free(class_3218 level, String who) {
            return dev.jonas.skarrn.beasts.Beasts.Ledger.free(level, who);
        }

        /**
         * Null means no lair is recorded; the where command then prints the wild hint instead.
         */
        @Nullable
        public static class_2338 den(class_3218 level, String who) {
            return dev.jonas.skarrn.beasts.Beasts.Ledger.den(level, who);
        }

        public static void born(class_3218 level, String who) {
            dev.jonas.skarrn.beasts.Beasts.Ledger.born(level, who);
        }

        /**
         * This overload also records the entity's UUID, which one() can later return.
         */
        public static void born(class_3218 level, String name, UUID id) {
            dev.jonas.skarrn.beasts.Beasts.Ledger.born(level, name, id);
        }
    }

    /**
     * Takes a class_5281 rather than the class_3218 used by Ledger, and passes it straight to
     * skarrn's den method.
     */
    public static void den(class_5281 level, String who, class_2338 at) {
        dev.jonas.skarrn.beasts.Beasts.den(level, who, at);
    }

    private static void tick(ServerTickEvent.Post e) {
        // Runs Uniques.tick only when method_3780 returns a multiple of 200 (0, 200, 400 and so
        // on), so it is skipped on the 199 values in between, and only for the level from
        // method_30002.
        if (e.getServer().method_3780() % 200 == 0) Uniques.tick(e.getServer().method_30002());
    }
}
