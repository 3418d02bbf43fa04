package dev.jonas.opus.neo.client;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10459;
import net.minecraft.class_10460;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4208;
import net.minecraft.class_638;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Legacy predicate overrides for item models: a conditional property type,
 * {@code opus:legacy_override}, that checks thresholds against functions registered per item.
 */
public final class LegacyItemProperties {

    private LegacyItemProperties() {}

    /** Per item: property name → function. */
    private static final Map<class_1792, Map<String, Fn>> BY_ITEM = new ConcurrentHashMap<>();

    /**
     * Names are stored in namespace:path form. Registering the same name again replaces the
     * earlier function.
     */
    public static void register(class_1792 item, class_2960 name, Fn fn) {
        BY_ITEM.computeIfAbsent(item, i -> new HashMap<>()).put(name.toString(), fn);
    }

    /** The property fn shape — (ItemStack, ClientLevel, LivingEntity, int) → float. */
    public interface Fn {
        float call(class_1799 stack,
                   @Nullable class_638 level,
                   @Nullable class_1309 entity,
                   int seed);
    }

    /** One override: predicates is name → min-threshold; names without a namespace are "minecraft". */
    public record Override(Map<String, Float> predicates) implements class_10460 {
        public static final MapCodec<Override> CODEC =
                Codec.unboundedMap(Codec.STRING, Codec.FLOAT)
                        .fieldOf("predicates").xmap(Override::new, Override::predicates);

        public boolean method_65638(class_1799 stack,
                                    @Nullable class_638 level,
                                    @Nullable class_1309 entity,
                                    int seed, class_811 ctx) {
            // An item with no registered functions still matches here, because every predicate
            // then sees 0.
            Map<String, Fn> fns = BY_ITEM.get(stack.method_7909());
            for (var e : predicates.entrySet()) {
                // Unqualified keys get the minecraft namespace: "angle" looks up
                // "minecraft:angle", never "opus:angle".
                Fn fn = fns == null ? null : fns.get(e.getKey().contains(":") ? e.getKey() : "minecraft:" + e.getKey());
                // A missing function counts as 0, so it passes only thresholds of 0 or less. Any
                // other result is passed through method_15363 with bounds 0 and 1.
                float v = fn == null ? 0f : class_3532.method_15363(fn.call(stack, level, entity, seed), 0f, 1f);
                // Every predicate must reach its minimum, so an empty map always matches.
                if (v < e.getValue()) return false;
            }
            return true;
        }

        public MapCodec<Override> method_65637() { return CODEC; }
    }

    /**
     * Compass angle toward a target position; spins with level time when the target is
     * unknown or in another dimension.
     */
    public static final class Compass implements Fn {
        /** The position to point at, or {@code null} if there is none. */
        public interface Target {
            @Nullable class_4208 target(
                    @Nullable class_638 level,
                    class_1799 stack,
                    @Nullable class_1309 entity);
        }

        private final Target target;

        public Compass(Target target) { this.target = target; }

        public float call(class_1799 stack,
                          @Nullable class_638 level,
                          @Nullable class_1309 entity,
                          int seed) {
            // Without an entity the compass always reads 0.
            if (entity == null) return 0f;
            // Falls back to the entity's own level when none is passed in.
            class_638 l = level != null ? level
                    : entity.method_73183() instanceof class_638 c ? c : null;
            class_4208 t = target.target(l, stack, entity);
            // In the spin case, time 100 and seed 0 give 100/40 = 2.5 before wrapping.
            if (l == null || t == null || t.comp_2207() != l.method_27983())
                return (float) class_3532.method_15367((l == null ? 0L : l.method_75260()) / 40.0 + seed * 0.13, 1.0);
            // The 0.5 offsets aim at the block centre. Dividing by 2π turns the angle into turns,
            // so a target along +x gives 0.
            double toTarget = Math.atan2(t.comp_2208().method_10260() + 0.5 - entity.method_23321(),
                    t.comp_2208().method_10263() + 0.5 - entity.method_23317()) / (Math.PI * 2.0);
            // Yaw in degrees becomes turns, so 90 gives 0.25.
            double facing = class_3532.method_15367(entity.method_73188() / 360.0, 1.0);
            // Example: facing 0 and toTarget 0 give 0.5 - (-0.25) = 0.75 before wrapping.
            return (float) class_3532.method_15367(0.5 - (facing - 0.25 - toTarget), 1.0);
        }
    }

    /** Registers the conditional property type. */
    public static void registerProperty() {
        // Registers under opus:legacy_override. Model data supplies a predicates map from name to
        // minimum.
        class_10459.field_55372.method_65325(class_2960.method_60655("opus", "legacy_override"), Override.CODEC);
    }
}
