/*
 * Describes a corpse outfit loaded from data through the nested codecs, and rolls concrete
 * contents from it. person picks who lies in the corpse from weighted Wearers. Each Entry rolls
 * one ItemStack for a slot, applying chance, item choice, count, wear, dye, enchantment, name and
 * lore in that order. Both weighted picks use one scheme: sum the non-negative weights, draw a
 * number below the total, and subtract weights until the draw turns negative.
 */
package dev.jonas.remains.outfit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.Person;
import dev.jonas.remains.Race;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.jetbrains.annotations.Nullable;

/**
 * A data-driven corpse outfit: who may be buried under it, what they wear,
 * and an optional loot table.
 */
public record Outfit(List<Wearer> people, List<Entry> entries,
                     Optional<ResourceLocation> loot) {

    /** One possible occupant, picked by weight. */
    public record Wearer(Race race, Optional<Integer> variant, int weight) {
        /**
         * Race is required; weight defaults to 1. When variant is missing, person picks a random
         * variant for the race.
         */
        public static final Codec<Wearer> CODEC = RecordCodecBuilder.create(i -> i.group(
            Race.CODEC.fieldOf("race").forGetter(Wearer::race),
            Codec.INT.optionalFieldOf("variant").forGetter(Wearer::variant),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(Wearer::weight))
            .apply(i, Wearer::new));
    }

    /**
     * One slot's roll from a weighted list of items.
     * [min,max] is the stack size when the chosen item sets no count.
     */
    public record Entry(String slot, float chance, int min, int max,
                        float damageMin, float damageMax, List<Weighted> items) {
        /**
         * Only slot and items are required. chance, min and max default to 1, and both damage
         * bounds default to 0, which turns wear off.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("slot").forGetter(Entry::slot),
            Codec.FLOAT.optionalFieldOf("chance", 1f).forGetter(Entry::chance),
            Codec.INT.optionalFieldOf("min", 1).forGetter(Entry::min),
            Codec.INT.optionalFieldOf("max", 1).forGetter(Entry::max),
            // wear as a fraction of max durability
            Codec.FLOAT.optionalFieldOf("damage_min", 0f).forGetter(Entry::damageMin),
            Codec.FLOAT.optionalFieldOf("damage_max", 0f).forGetter(Entry::damageMax),
            Weighted.CODEC.listOf().fieldOf("items").forGetter(Entry::items))
            .apply(i, Entry::new));

        /** Index for any slot name that is not an equipment slot. */
        public static final int POCKET = -1;
        /** Index for the slot "pin". */
        public static final int PIN = -2;

        /**
         * Names are matched exactly. The six equipment slots map to 0 through 5, "pin" maps to
         * PIN, and any other name, including a misspelling or a different case such as "Head",
         * becomes POCKET.
         */
        public int index() {
            return switch (slot) {
                case "mainhand" -> 0; case "offhand" -> 1;
                case "head" -> 2; case "chest" -> 3;
                case "legs" -> 4; case "feet" -> 5;
                case "pin" -> PIN;
                default -> POCKET;
            };
        }

        /** The same entry, always rolling exactly one item. */
        public Entry single() {
            // Chance becomes 1 and min and max become 1, while wear bounds and items are kept. A
            // chosen item's own count still overrides min and max.
            return new Entry(slot, 1f, 1, 1, damageMin, damageMax, items);
        }

        public ItemStack roll(RandomSource rnd) {
            // With no registry, enchant levels are ignored.
            return roll(rnd, null);
        }

        /** registry is needed only for enchants — null rolls skip them. */
        public ItemStack roll(RandomSource rnd,
                              @Nullable RegistryAccess registry) {
            // nextFloat is in [0,1), so a chance of 1 or more always passes, 0 never passes, and
            // 0.25 passes about a quarter of the time.
            if (items.isEmpty() || rnd.nextFloat() >= chance)
                return ItemStack.EMPTY;
            int total = 0;
            // Negative weights count as zero, so such items can never be chosen. If every weight
            // is zero or less, nothing is rolled.
            for (Weighted w : items) total += Math.max(0, w.weight());
            if (total <= 0) return ItemStack.EMPTY;
            // Worked example with weights 3, 0, 1, giving a total of 4. A draw of 0 to 2 picks the
            // first item. A draw of 3 goes 3-3=0, then 0-0=0, then 0-1=-1, so it picks the third
            // item.
            int pick = rnd.nextInt(total);
            Weighted chosen = items.get(0);
            for (Weighted w : items) {
                pick -= Math.max(0, w.weight());
                if (pick < 0) { chosen = w; break; }
            }
            // The item's count provider wins if present, limited to 1 to 64 by its codec.
            // Otherwise the count is uniform over [min,max] inclusive: min 2 and max 5 give 2 plus
            // nextInt(4), so 2 to 5. If min is at least max, the count is simply min.
            int count = chosen.count()
                .map(c -> c.sample(rnd))
                .orElseGet(() -> min >= max
                    ? min : min + rnd.nextInt(max - min + 1));
            // The count is raised to at least 1, so a min of 0 or less never produces an empty
            // stack.
            ItemStack st = new ItemStack(chosen.item(), Math.max(1, count));
            // random wear, capped below breaking
            if (damageMax > 0f && st.isDamageableItem()) {
                // The wear fraction is uniform between damageMin and damageMax and is clamped to
                // [0, 0.95], so at least 5% durability remains. If damageMax is below damageMin,
                // the range width is 0 and the fraction is just damageMin.
                float f = Mth.clamp(
                    damageMin + rnd.nextFloat()
                        * Math.max(0f, damageMax - damageMin),
                    0f, 0.95f);
                // The cast truncates: a maximum damage of 250 with a fraction of 0.4 gives a
                // damage value of 100.
                st.setDamageValue((int) (st.getMaxDamage() * f));
            }
            // dye colour for dyeable items
            if (chosen.color().isPresent() && st.is(ItemTags.DYEABLE))
                st.set(DataComponents.DYED_COLOR,
                    new DyedItemColor(
                        chosen.color().get(), false));
            // The result is reassigned because enchantItem returns a stack, which can be a
            // different one from the stack passed in.
            if (chosen.enchant() > 0 && registry != null)
                st = EnchantmentHelper
                    .enchantItem(rnd, st, chosen.enchant(), registry, Optional.empty());
            // The name is stored as a translation key, so each client shows it in its own
            // language.
            if (chosen.name().isPresent())
                st.set(DataComponents.ITEM_NAME,
                    Component.translatable(chosen.name().get()));
            // one translated lore line in dark grey italics
            if (chosen.lore().isPresent())
                st.set(DataComponents.LORE,
                    new ItemLore(
                        List.of(Component
                            .translatable(chosen.lore().get())
                            .withStyle(s -> s.withItalic(true).withColor(
                                ChatFormatting.DARK_GRAY)))));
            return st;
        }
    }
    /**
     * One candidate item for an Entry. Its optional fields decorate the rolled stack, and weight
     * defaults to 1.
     */
    public record Weighted(Item item, int weight,
                           Optional<Integer> color,
                           Optional<String> name,
                           int enchant,
                           Optional<IntProvider> count,
                           Optional<String> lore) {
        /** Colour as a number or a hex string. */
        private static final Codec<Integer> COLOR = Codec.withAlternative(Codec.INT,
            Codec.STRING.comapFlatMap(s -> {
                // Accepts a plain int or a hex string, with or without a leading "#", and keeps
                // only the low 24 bits. For example, "#FF8000" becomes 16744448. Encoding writes
                // back "#RRGGBB".
                try {
                    return DataResult.success(
                        Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16)
                            & 0xFFFFFF);
                } catch (NumberFormatException e) {
                    // Text that is not hex makes the whole Weighted entry fail to decode with this
                    // message.
                    return DataResult.error(() -> "not a colour: " + s);
                }
            }, i -> String.format("#%06X", i)));

        /**
         * The item is looked up by its registry name. The enchant level is limited to 0 to 60, and
         * a count provider must stay within 1 to 64.
         */
        public static final Codec<Weighted> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec()
                .fieldOf("item").forGetter(Weighted::item),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(Weighted::weight),
            COLOR.optionalFieldOf("color").forGetter(Weighted::color),
            // translation key for the item name
            Codec.STRING.optionalFieldOf("name").forGetter(Weighted::name),
            // enchanting level, 0 = none
            Codec.intRange(0, 60).optionalFieldOf("enchant", 0)
                .forGetter(Weighted::enchant),
            // stack size, overrides the entry's min/max
            IntProvider.codec(1, 64)
                .optionalFieldOf("count").forGetter(Weighted::count),
            // translation key for a lore line
            Codec.STRING.optionalFieldOf("lore").forGetter(Weighted::lore))
            .apply(i, Weighted::new));
    }

    /**
     * people may be left out, which makes person always return empty. entries is required, and
     * loot is an optional loot table id.
     */
    public static final Codec<Outfit> CODEC = RecordCodecBuilder.create(i -> i.group(
        Wearer.CODEC.listOf().optionalFieldOf("people", List.of())
            .forGetter(Outfit::people),
        Entry.CODEC.listOf().fieldOf("entries").forGetter(Outfit::entries),
        ResourceLocation.CODEC.optionalFieldOf("loot")
            .forGetter(Outfit::loot))
        .apply(i, Outfit::new));

    /**
     * Used by Outfits.get as the result for ids that are not loaded. It has no people and no
     * entries, so it rolls nothing.
     */
    public static final Outfit EMPTY =
        new Outfit(List.of(), List.of(), Optional.empty());

    /** Pick who is actually buried here, by weight. Empty = nobody rolled. */
    public Optional<Person> person(RandomSource rnd) {
        // An empty list, or one whose weights are all zero or less, gives empty. The weights are
        // summed the same way Entry.roll does it.
        int total = 0;
        for (Wearer w : people) total += Math.max(0, w.weight());
        if (total <= 0) return Optional.empty();
        int pick = rnd.nextInt(total);
        for (Wearer w : people) {
            pick -= Math.max(0, w.weight());
            if (pick < 0)
                return Optional.of(w.variant()
                    .map(v -> new Person(w.race(), v))
                    // no variant given: pick a random one
                    .orElseGet(() -> Person.random(w.race(), rnd)));
        }
        return Optional.empty();
    }
}
