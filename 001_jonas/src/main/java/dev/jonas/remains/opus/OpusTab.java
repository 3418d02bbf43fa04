/*
 * Builds five creative tabs in the "opus" namespace, each holding a supplier whose display
 * callback fills the tab from a private list builder each time the contents are built. The main
 * tab shows the adventure items, one banner per faction, the dwarves' banner, and then whatever
 * rest() finds. rest() calls every list builder again to collect the items already shown, and
 * lists each remaining item whose registry id is in the "opus" namespace. The tab holders are
 * added to TABS when the class initialises, so all five are in the register before register(bus)
 * hands it to the bus.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.arms.Arms;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.opus.gear.Aurum;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.gear.Wards;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.opus.social.SocialItems;
import dev.jonas.remains.opus.works.DwarfWork;
import dev.jonas.remains.world.Banners;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3902;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * The creative tabs: a main one, plus one each for folk, arms, beasts and dwarves.
 */
final class OpusTab {

    private OpusTab() {
    }

    /**
     * Each static holder below adds its tab to this register during class initialisation, so the
     * register already holds all five tabs when register(bus) runs.
     */
    private static final DeferredRegister<class_1761> TABS = DeferredRegister.create(class_7924.field_44688, "opus");

    private static class_2960 id(String path) {
        return class_2960.method_60655("opus", path);
    }

    /**
     * Order matters: the adventure stacks come first, then the banners, then rest(), which leaves
     * out anything adventure() or the other lists already show.
     */
    static final DeferredHolder<class_1761, class_1761> TAB = TABS.register("opus", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.opus"))
            .method_47320(() -> new class_1799(OpusItems.CHRONICLE.get()))
            .method_47317((parameters, out) -> {
                adventure().forEach(out::method_45420);
                // One banner per faction, then the dwarves' own.
                for (var faction : Banners.Faction.values())
                    out.method_45420(Banners.item(parameters.comp_1253(), faction));
                out.method_45420(DwarfWork.banner(parameters.comp_1253()));
                rest().forEach(out::method_45420);
            })
            .method_47324());

    /**
     * Each secondary tab calls its list builder on every build, so the lists are recomputed each
     * time rather than cached.
     */
    static final DeferredHolder<class_1761, class_1761> FOLK = TABS.register("opus_folk", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.opus_folk"))
            .method_47320(() -> new class_1799(OpusEntities.WARG_EGG.get()))
            .method_47317((parameters, out) -> folk().forEach(out::method_45420))
            .method_47324());

    static final DeferredHolder<class_1761, class_1761> ARMS = TABS.register("opus_arms", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.opus_arms"))
            .method_47320(() -> new class_1799(Aurum.RUNE_AXE.get()))
            .method_47317((parameters, out) -> arms().forEach(out::method_45420))
            .method_47324());

    static final DeferredHolder<class_1761, class_1761> BEASTS = TABS.register("opus_beasts", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.opus_beasts"))
            .method_47320(() -> new class_1799(Beasts.COLOSSUS_HEART.get()))
            .method_47317((parameters, out) -> beasts().forEach(out::method_45420))
            .method_47324());

    static final DeferredHolder<class_1761, class_1761> DWARVES = TABS.register("opus_dwarves", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.opus_dwarves"))
            .method_47320(() -> new class_1799(Aurum.INGOT.get()))
            .method_47317((parameters, out) -> dwarves().forEach(out::method_45420))
            .method_47324());

    /**
     * Adds one stack per OpusEntities.EGGS entry, in that list's order, then the warg, undead and
     * Brann eggs last.
     */
    private static List<class_1799> folk() {
        List<class_1799> out = new ArrayList<>();
        for (OpusEntities.Egg egg : OpusEntities.EGGS) {
            out.add(FolkEggItem.of(egg));
        }
        out.add(new class_1799(OpusEntities.WARG_EGG.get()));
        out.add(new class_1799(OpusEntities.UNDEAD_EGG.get()));
        out.add(new class_1799(Beasts.BRANN_EGG.get()));
        return out;
    }

    private static List<class_1799> arms() {
        List<class_1799> out = new ArrayList<>();
        // Arms.ALL comes first in its own order; the rune axe also appears in the dwarves' tab,
        // and that duplicate across tabs is allowed.
        for (DeferredItem<? extends class_1792> arm : Arms.ALL) {
            out.add(new class_1799(arm.get()));
        }
        out.add(new class_1799(Aurum.RUNE_AXE.get()));
        // The four Aurum armour pieces are listed from head to feet.
        for (DeferredItem<Aurum.Piece> piece : List.of(Aurum.HELMET, Aurum.CHESTPLATE, Aurum.LEGGINGS, Aurum.BOOTS)) {
            out.add(new class_1799(piece.get()));
        }
        out.addAll(Wards.creative());
        return out;
    }

    private static List<class_1799> beasts() {
        return new ArrayList<>();
    }

    /**
     * Starts with the five fixed stacks from ore to rune axe, then adds the filtered registry
     * entries in the order getEntries() yields them.
     */
    private static List<class_1799> dwarves() {
        List<class_1799> out = new ArrayList<>();
        out.add(new class_1799(Aurum.ORE_ITEM.get()));
        out.add(new class_1799(Aurum.RAW.get()));
        out.add(new class_1799(Aurum.INGOT.get()));
        out.add(new class_1799(Aurum.TEMPLATE.get()));
        out.add(new class_1799(Aurum.RUNE_AXE.get()));
        // Every block item of ours, except the ore (already listed) and the flame grate.
        for (DeferredHolder<class_1792, ? extends class_1792> entry : OpusItems.ITEMS.getEntries()) {
            // The flame grate is left out here, so it lands in the main tab through rest(),
            // provided its id is in the opus namespace.
            if (entry.get() instanceof class_1747 && entry.get() != Aurum.ORE_ITEM.get()
                    && entry.get() != OpusBlocks.FLAME_GRATE_ITEM.get()) {
                out.add(new class_1799(entry.get()));
            }
        }
        return out;
    }

    /**
     * The vault key appears three times: plain, then a fresh stack with the Heist COPY marker,
     * then one with the ROYAL marker.
     */
    private static List<class_1799> adventure() {
        List<class_1799> out = new ArrayList<>();
        out.add(new class_1799(OpusItems.CHRONICLE.get()));
        out.add(new class_1799(SocialItems.COPPER.get()));
        out.add(new class_1799(SocialItems.SILVER.get()));
        out.add(new class_1799(SocialItems.GOLD.get()));
        out.addAll(Heist.creative());
        out.add(new class_1799(OpusBlocks.VAULT_KEY.get()));
        class_1799 copy = new class_1799(OpusBlocks.VAULT_KEY.get());
        // Each variant gets its own new stack, so setting the marker changes only that copy and
        // leaves the plain entry unmarked.
        copy.method_57379(Heist.COPY.get(), class_3902.field_17274);
        out.add(copy);
        class_1799 royal = new class_1799(OpusBlocks.VAULT_KEY.get());
        royal.method_57379(Heist.ROYAL.get(), class_3902.field_17274);
        out.add(royal);
        return out;
    }

    /** Every item of ours that no other list already shows. */
    private static List<class_1799> rest() {
        // Rebuilds all five lists just to collect their items; the set absorbs duplicates such as
        // the rune axe, which appears in both arms and dwarves.
        Set<class_1792> placed = new HashSet<>();
        for (Supplier<List<class_1799>> tab : List.<Supplier<List<class_1799>>>of(OpusTab::folk, OpusTab::arms,
                OpusTab::beasts, OpusTab::dwarves, OpusTab::adventure)) {
            for (class_1799 stack : tab.get()) {
                placed.add(stack.method_7909());
            }
        }
        // Marks the folk egg as already placed even when EGGS is empty, so it never shows up in
        // the main tab.
        placed.add(OpusEntities.FOLK_EGG.get());
        List<class_1799> out = new ArrayList<>();
        // One placed.add call both filters and records each item. The rune axe, for example, is
        // already in the set, so add returns false and it is skipped. Output order follows
        // registry iteration.
        for (class_1792 item : class_7923.field_41178) {
            if ("opus".equals(class_7923.field_41178.method_10221(item).method_12836()) && placed.add(item)) {
                out.add(new class_1799(item));
            }
        }
        return out;
    }

    /**
     * Calling this loads the class, so the static tab holders fill TABS before Opus.alias and the
     * bus registration run.
     */
    static void register(IEventBus bus) {
        Opus.alias(TABS);
        TABS.register(bus);
    }
}
