// Stand-in for the skarrn mod's class dev.jonas.skarrn.beasts.Beasts: its beasts' entity types, trophies, discs and effects, their dens and the ledger of who lives.
package dev.jonas.skarrn.beasts;

import java.util.UUID;

import dev.jonas.skarrn.entity.SkarrnCorpseEntity;
import dev.jonas.skarrn.entity.SkarrnEntity;
import dev.jonas.skarrn.neo.neoforge.registries.DeferredHolder;
import dev.jonas.skarrn.neo.neoforge.registries.DeferredItem;

import net.minecraft.class_10741;
import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class Beasts {
    private Beasts() {}

    /** An entity type bestiary:path, with its default attributes (max health hp). */
    public static <T extends class_1308> DeferredHolder<class_1299<?>, class_1299<T>> type(String path,
            class_1299.class_4049<T> f, class_1311 kind, float w, float h, double hp) {
        class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("bestiary", path));
        DeferredHolder<class_1299<?>, class_1299<T>> t = DeferredHolder.register(class_7924.field_41266, path,
                () -> class_1299.class_1300.method_5903(f, kind).method_17687(w, h).method_5905(key));
        class_5132.put(t.get(), class_1308.method_26828().method_26868(class_5134.field_23716, hp).method_26866());
        return t;
    }

    public static final DeferredHolder<class_1299<?>, class_1299<SandMaw>> SAND_MAW =
            type("sand_maw", SandMaw::new, class_1311.field_6302, 2.5F, 2.0F, 300);
    public static final DeferredHolder<class_1299<?>, class_1299<DeepMother>> DEEP_MOTHER =
            type("deep_mother", DeepMother::new, class_1311.field_6302, 4.0F, 3.0F, 400);
    public static final DeferredHolder<class_1299<?>, class_1299<EmberHeart>> EMBER_HEART =
            type("ember_heart", EmberHeart::new, class_1311.field_6302, 3.0F, 4.0F, 350);
    public static final DeferredHolder<class_1299<?>, class_1299<IceColossus>> ICE_COLOSSUS =
            type("ice_colossus", IceColossus::new, class_1311.field_6302, 3.5F, 6.0F, 500);
    public static final DeferredHolder<class_1299<?>, class_1299<SkarrnEntity>> SKARRN =
            type("skarrn", SkarrnEntity::new, class_1311.field_6302, 2.0F, 3.5F, 250);
    public static final DeferredHolder<class_1299<?>, class_1299<SkarrnCorpseEntity>> SKARRN_CORPSE =
            type("skarrn_corpse", SkarrnCorpseEntity::new, class_1311.field_17715, 2.0F, 1.0F, 1000);

    public static final DeferredItem<class_1792> COLOSSUS_HEART = DeferredItem.plain("colossus_heart");
    public static final DeferredItem<class_1792> DEEP_EYE = DeferredItem.plain("deep_mother_eye");
    public static final DeferredItem<class_1792> DEEP_INK = DeferredItem.plain("deep_mother_ink");
    public static final DeferredItem<class_1792> EMBER_CORE = DeferredItem.plain("ember_heart_core");
    public static final DeferredItem<class_1792> SAND_MAW_TOOTH = DeferredItem.plain("sand_maw_tooth");
    public static final DeferredItem<class_1792> CROWN_LOBE = DeferredItem.plain("crown_lobe");
    public static final DeferredItem<class_1792> CROWN_NECTAR = DeferredItem.plain("crown_nectar");
    public static final DeferredItem<class_1792> DISC_SAND_MAW = DeferredItem.plain("music_disc_sand_maw");
    public static final DeferredItem<class_1792> DISC_ICE_COLOSSUS = DeferredItem.plain("music_disc_ice_colossus");
    public static final DeferredItem<class_1792> DISC_EMBER_HEART = DeferredItem.plain("music_disc_ember_heart");
    public static final DeferredItem<class_1792> DISC_DEEP_MOTHER = DeferredItem.plain("music_disc_deep_mother");
    /** The bestiary book; opus' BestiaryHandover takes over its use. */
    public static final DeferredItem<class_1792> BOOK = DeferredItem.plain("bestiary");
    /** The skarrn's antler, which Vaskar asks for; left on its corpse. */
    public static final DeferredItem<class_1792> ANTLER = DeferredItem.plain("lightning_antler");

    public static final DeferredHolder<class_1291, class_1291> INKED =
            DeferredHolder.register(class_7924.field_41208, "inked", () -> new class_1291(false, 0x2A1838));
    public static final DeferredHolder<class_1291, class_1291> FALL =
            DeferredHolder.register(class_7924.field_41208, "fall", () -> new class_1291(false, 0x5A5650));

    /** The type of a beast by its ledger name, or null. */
    public static class_1299<?> byName(String who) {
        return net.minecraft.class_7923.field_41177.method_63535(class_2960.method_60655("bestiary", who));
    }

    /** A den built for a beast: noted in the ledger, and the beast put in it when none lives or waits to return. */
    public static void den(class_5281 level, String who, class_2338 at) {
        class_3218 l = level.method_8410();
        Ledger.of(l).den(who, at);
        class_1299<?> t = byName(who);
        if (t == null || !Ledger.free(l, who)) return;
        class_1297 e = t.method_5883(l, class_3730.field_16472);
        if (e == null) return;
        e.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, 0.0F, 0.0F);
        if (e instanceof class_1308 m) m.method_5971();
        level.method_30771(e);
        Ledger.born(l, who, e.method_5667());
    }

    /** Which of the unique beasts live, died (and when) and where their dens are; kept with the world. */
    public static final class Ledger extends class_18 {
        /** How long a slain beast stays gone: five days. */
        public static final long RETURN = 5 * 24000L;
        private final class_2487 tag;

        private Ledger(class_2487 tag) {
            this.tag = tag;
        }

        private static final class_10741<Ledger> TYPE = new class_10741<>("skarrn_ledger", () -> new Ledger(new class_2487()),
                class_2487.field_25128.xmap(Ledger::new, l -> l.tag), null);

        static Ledger of(class_3218 level) {
            return level.method_8503().method_30002().method_17983().method_17924(TYPE);
        }

        private class_2487 at(String who) {
            class_2487 t = tag.method_68568(who);
            tag.method_10566(who, t);
            return t;
        }

        void den(String who, class_2338 pos) {
            at(who).method_10544("den", pos.method_10063());
            method_80();
        }

        public static void born(class_3218 level, String who) {
            Ledger l = of(level);
            l.at(who).method_10556("born", true);
            l.at(who).method_10551("died");
            l.method_80();
        }

        public static void born(class_3218 level, String name, UUID id) {
            born(level, name);
            Ledger l = of(level);
            l.at(name).method_10582("one", id.toString());
            l.method_80();
        }

        public static void died(class_3218 level, String who) {
            Ledger l = of(level);
            class_2487 t = l.at(who);
            t.method_10556("born", false);
            t.method_10551("one");
            t.method_10544("died", level.method_75260());
            l.method_80();
        }

        /** Ticks until a slain beast comes back; 0 when none waits. */
        public static long untilBack(class_3218 level, String who) {
            class_2487 t = of(level).at(who);
            return t.method_10545("died") ? Math.max(0L, t.method_68080("died", 0L) + RETURN - level.method_75260()) : 0L;
        }

        public static UUID one(class_3218 level, String who) {
            String s = of(level).at(who).method_68564("one", "");
            return s.isEmpty() ? null : UUID.fromString(s);
        }

        /** Slain, and not back yet. */
        public static boolean dead(class_3218 level, String who) {
            return untilBack(level, who) > 0;
        }

        /** Neither living nor waiting to return: a new one may be born. */
        public static boolean free(class_3218 level, String who) {
            return !of(level).at(who).method_68566("born", false) && !dead(level, who);
        }

        public static class_2338 den(class_3218 level, String who) {
            class_2487 t = of(level).at(who);
            return t.method_10545("den") ? class_2338.method_10092(t.method_68080("den", 0L)) : null;
        }
    }
}
