package dev.jonas.remains.outfit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsHooks;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_6017;
import net.minecraft.class_7923;
import net.minecraft.class_9282;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * The clothes and gear a corpse wears, loaded from data. Each Entry fills a slot
 * with a weighted item roll.
 *
 * Slots are "mainhand", "offhand", "head", "chest", "legs", "feet" and "pin";
 * any other slot name is a pocket.
 *
 * `chance` is the odds the entry rolls at all. `damage_min` / `damage_max` set the
 * fraction of durability already used. `enchant` (0-60) enchants the item at that level.
 */
public record Outfit(List<Wearer> people, List<Entry> entries, Optional<class_2960> loot) {

    public static final Codec<Outfit> CODEC = RecordCodecBuilder.create(i -> i.group(
            Wearer.CODEC.listOf().optionalFieldOf("people", List.of()).forGetter(Outfit::people),
            Entry.CODEC.listOf().fieldOf("entries").forGetter(Outfit::entries),
            // optional loot table id
            class_2960.field_25139.optionalFieldOf("loot").forGetter(Outfit::loot)
    ).apply(i, Outfit::new));

    public static final Outfit EMPTY = new Outfit(List.of(), List.of(), Optional.empty());

    /** True when the outfit has no roster or lists a human wearer. */
    public boolean humanOk() {
        if (people.isEmpty()) return true;
        for (var wearer : people) if (wearer.race() == Race.HUMAN) return true;
        return false;
    }

    /** Weighted roll from the whole roster. */
    public Optional<Person> person(class_5819 rnd) {
        return person(rnd, true);
    }

    /** Weighted roll from the roster; with nonHumansOk false only human wearers count. */
    public Optional<Person> person(class_5819 rnd, boolean nonHumansOk) {
        // Two passes over the same filter. The first totals eligible weights, and the second
        // subtracts them until pick drops below zero. Negative weights count as zero, so those
        // wearers are never picked. Weights 3, 0 and 2 give a total of 5: picks 0-2 choose the
        // first wearer and 3-4 the third.
        int total = 0;
        for (var wearer : people) {
            if (wearer.race().isPresent() && (nonHumansOk || wearer.race() == Race.HUMAN)) {
                total += Math.max(0, wearer.weight());
            }
        }
        // No eligible wearer, or eligible weights that are all zero or less, gives an empty
        // result.
        if (total <= 0) return Optional.empty();

        int pick = rnd.method_43048(total);
        for (var wearer : people) {
            // This filter must match the totalling loop above. If they differ, the walk can end
            // without pick going below zero and fall through to the empty result.
            if (!wearer.race().isPresent() || (!nonHumansOk && wearer.race() != Race.HUMAN)) continue;
            pick -= Math.max(0, wearer.weight());
            if (pick < 0) {
                // A wearer with no variant gets a random Person of its race.
                return Optional.of(wearer.variant()
                        .map(v -> new Person(wearer.race(), v))
                        .orElseGet(() -> Person.random(wearer.race(), rnd)));
            }
        }
        return Optional.empty();
    }

    public record Wearer(Race race, Optional<Integer> variant, int weight) {
        public static final Codec<Wearer> CODEC = RecordCodecBuilder.create(i -> i.group(
                Race.CODEC.fieldOf("race").forGetter(Wearer::race),
                Codec.INT.optionalFieldOf("variant").forGetter(Wearer::variant),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Wearer::weight)
        ).apply(i, Wearer::new));
    }

    public record Entry(String slot, float chance, int min, int max,
                        float damageMin, float damageMax, List<Weighted> items) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("slot").forGetter(Entry::slot),
                Codec.FLOAT.optionalFieldOf("chance", 1f).forGetter(Entry::chance),
                Codec.INT.optionalFieldOf("min", 1).forGetter(Entry::min),
                Codec.INT.optionalFieldOf("max", 1).forGetter(Entry::max),
                // fraction of durability already used
                Codec.FLOAT.optionalFieldOf("damage_min", 0f).forGetter(Entry::damageMin),
                Codec.FLOAT.optionalFieldOf("damage_max", 0f).forGetter(Entry::damageMax),
                Weighted.CODEC.listOf().fieldOf("items").forGetter(Entry::items)
        ).apply(i, Entry::new));

        /**
         * Negative, so they never clash with the indices 0-5 that index() returns for equipment
         * slots.
         */
        public static final int POCKET = -1;
        public static final int PIN = -2;

        /** Slot index: 0 mainhand, 1 offhand, 2-5 head/chest/legs/feet, {@link #PIN},
         *  else {@link #POCKET}. */
        public int index() {
            return switch (slot) {
                case "mainhand" -> 0;
                case "offhand" -> 1;
                case "head" -> 2;
                case "chest" -> 3;
                case "legs" -> 4;
                case "feet" -> 5;
                case "pin" -> PIN;
                // Any unrecognised slot name, a misspelt one included, becomes a pocket rather
                // than an error.
                default -> POCKET;
            };
        }

        /** The entry with chance 1 and a count of exactly one. */
        public Entry single() {
            // Chance and the min/max range are forced to 1. A Weighted count still overrides that
            // range in roll, so the stack can hold more than one item.
            return new Entry(slot, 1f, 1, 1, damageMin, damageMax, items);
        }

        /** Roll the slot once. Empty when the entry fails its chance or has no items. */
        public class_1799 roll(class_5819 rnd) {
            return roll(rnd, null);
        }

        /**
         * Roll the slot once. The item is enchanted only when a registry access is given.
         */
        public class_1799 roll(class_5819 rnd, @Nullable class_5455 lookup) {
            if (items.isEmpty() || rnd.method_43057() >= chance) return class_1799.field_8037;
            int total = 0;
            for (var it : items) total += Math.max(0, it.weight());
            // With every item weight zero or below, nothing is chosen and the stack is empty.
            if (total <= 0) return class_1799.field_8037;
            int pick = rnd.method_43048(total);
            // items.get(0) is only a starting value, which the loop replaces once pick drops below
            // zero. Weights 1 and 3 give a total of 4: pick 0 chooses the first item and 1-3 the
            // second.
            Weighted chosen = items.get(0);
            for (var it : items) {
                pick -= Math.max(0, it.weight());
                if (pick < 0) { chosen = it; break; }
            }
            // The item's count provider wins over the entry's min/max range.
            int count = chosen.count()
                    .map(provider -> provider.method_35008(rnd))
                    .orElseGet(() -> min >= max ? min : min + rnd.method_43048(max - min + 1));
            // A count of zero or below still makes one item.
            class_1799 stack = new class_1799(chosen.item(), Math.max(1, count));
            // Durability already spent, for damageable items only.
            if (damageMax > 0 && stack.method_7963()) {
                // If damageMax is below damageMin, the spread is zero and used equals damageMin.
                float used = damageMin + rnd.method_43057() * Math.max(0, damageMax - damageMin);
                // At most 95% of method_7936 is applied, and the cast truncates. At 250 and used
                // 0.5, the damage is 125.
                stack.method_7974((int) (stack.method_7936() * class_3532.method_15363(used, 0f, 0.95f)));
            }
            // Only dyeable items take the colour.
            if (chosen.color().isPresent() && stack.method_31573(class_3489.field_48803)) {
                stack.method_57379(class_9334.field_49644, new class_9282(chosen.color().get()));
            }
            // Enchant like an enchanting table at the given level.
            if (chosen.enchant() > 0 && lookup != null) {
                // The returned stack replaces the old one, which is why the name and lore are set
                // only after enchanting.
                stack = class_1890.method_60133(rnd, stack, chosen.enchant(), lookup, Optional.empty());
            }
            // Translated custom name and lore.
            if (chosen.name().isPresent()) {
                stack.method_57379(class_9334.field_50239, class_2561.method_43471(chosen.name().get()));
            }
            // Lore is added only while RemainsHooks.story() is true. The name is set regardless.
            if (chosen.lore().isPresent() && RemainsHooks.story()) {
                stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                        class_2561.method_43471(chosen.lore().get())
                                .method_27694(st -> st.method_10978(true).method_10977(class_124.field_1063)))));
            }
            return stack;
        }
    }

    public record Weighted(class_1792 item, int weight, Optional<Integer> color,
                           Optional<String> name, int enchant,
                           Optional<class_6017> count, Optional<String> lore) {
        // RGB 0xRRGGBB -- written as a decimal int or a hex string ("#8A1111")
        private static final Codec<Integer> COLOR = Codec.withAlternative(
                Codec.INT,
                Codec.STRING.comapFlatMap(
                        s -> {
                            try {
                                // A leading "#" is optional. The mask keeps the low 24 bits, so
                                // "#8A1111" gives 9048337. Hex beyond the int range throws and
                                // becomes a decode error. Plain decimal ints take the other branch
                                // and are not masked.
                                return DataResult.success(
                                        Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16) & 0xFFFFFF);
                            } catch (NumberFormatException e) {
                                return DataResult.error(() -> "not a colour: " + s);
                            }
                        },
                        c -> String.format("#%06X", c)));

        public static final Codec<Weighted> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_7923.field_41178.method_39673().fieldOf("item").forGetter(Weighted::item),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Weighted::weight),
                // optional dye colour
                COLOR.optionalFieldOf("color").forGetter(Weighted::color),
                // translation key for a custom name
                Codec.STRING.optionalFieldOf("name").forGetter(Weighted::name),
                // enchanting level 0-60
                Codec.intRange(0, 60).optionalFieldOf("enchant", 0).forGetter(Weighted::enchant),
                // stack size, overrides the entry's min/max
                class_6017.method_35004(1, 64).optionalFieldOf("count").forGetter(Weighted::count),
                // an optional lore line, shown when story is enabled
                Codec.STRING.optionalFieldOf("lore").forGetter(Weighted::lore)
        ).apply(i, Weighted::new));
    }
}
