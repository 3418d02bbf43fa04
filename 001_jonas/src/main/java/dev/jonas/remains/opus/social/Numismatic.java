/*
 * Works out once whether the currency mod with id MODID is loaded and usable, and keeps reflective
 * handles to its currency holder and its three coin items. present() fills those static fields, so
 * it must return true before purse, change or the coin getters are used; otherwise the fields may
 * still be null. The answer is cached in the boxed flag, so a failed lookup is never retried
 * during the run.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.remains.RemainsMod;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Reflective access to Numismatic Overhaul's currency holder and coins. If the mod is
 * installed it is the currency; otherwise Opus falls back to its own coin items.
 */
public final class Numismatic {
    private Numismatic() {}

    public static final String MODID = "numismaticoverhaul";

    /** Numismatic bronze per Opus copper. */
    public static final long RATE = 10;

    /**
     * Null means not yet checked; after the first present() call it holds the cached answer, true
     * or false.
     */
    private static Boolean present;
    /**
     * Set by present() only when the mod is loaded; holderOf is static and is invoked with a null
     * receiver.
     */
    private static Method holderOf;
    private static Method getValue;
    private static Method modify;
    private static class_1792 bronze;
    private static class_1792 silver;
    private static class_1792 gold;

    public static boolean present() {
        if (present == null) {
            boolean ok = ModList.get() != null
                    && ModList.get().isLoaded(MODID);
            if (ok) {
                try {
                    Class<?> attacher = Class.forName("notsosig.numismaticoverhaul.cap.CurrencyHolderAttacher");
                    Class<?> holder = Class.forName("notsosig.numismaticoverhaul.cap.CurrencyHolder");
                    holderOf = attacher.getMethod("getCurrencyHolder", class_1297.class);
                    getValue = holder.getMethod("getValue");
                    modify = holder.getMethod("modify", long.class, class_1657.class);
                    bronze = item("bronze_coin");
                    silver = item("silver_coin");
                    gold = item("gold_coin");
                    // All three coins must resolve; if the registry answers air for any one of
                    // them, the feature is turned off even though the reflection succeeded.
                    ok = bronze != null && silver != null && gold != null;
                } catch (ReflectiveOperationException | LinkageError e) {
                    RemainsMod.LOG
                            .warn("Numismatic Overhaul is here, but not as Opus knows it - the peoples keep their own coins", e);
                    ok = false;
                }
            }
            present = ok;
        }
        return present;
    }

    /** The coin item, or null when the registry hands back air for it. */
    @Nullable
    private static class_1792 item(String path) {
        class_1792 i = class_7923.field_41178
                .method_63535(class_2960.method_60655(MODID, path));
        // Compared by identity with the air item, which is what the registry returns for an
        // unknown id.
        return i == class_1802.field_8162 ? null : i;
    }

    /** The purse's bronze, or 0 if the call fails. */
    public static long purse(class_1657 p) {
        try {
            // The boxed Long from getValue is unboxed here; only reflective failures are turned
            // into 0.
            return (long) getValue.invoke(holderOf.invoke(null, p));
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Adds (or, when negative, takes) bronze to the player's purse. */
    public static void change(class_1657 p, long bronzeDelta) {
        // A zero delta skips the reflective call entirely.
        if (bronzeDelta == 0) {
            return;
        }
        try {
            // A negative delta takes bronze, and the player is passed along to modify; a failure
            // is only logged, never thrown.
            modify.invoke(holderOf.invoke(null, p), bronzeDelta, p);
        } catch (ReflectiveOperationException e) {
            RemainsMod.LOG.error("could not change the Numismatic purse", e);
        }
    }

    public static class_1792 bronze() {
        return bronze;
    }

    public static class_1792 silver() {
        return silver;
    }

    public static class_1792 gold() {
        return gold;
    }
}
