/*
 * Declares two custom attributes as static Holder constants that register themselves on first
 * demand. Each Holder keeps a factory, and only when register() or get() is first called does it
 * build the attribute and register it under the "opus" namespace. It then caches the result, so
 * later calls return the same instance.
 */
package dev.jonas.opus.forge.common;

import java.util.function.Supplier;

import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Minimal {@code net.minecraftforge.common.ForgeMod} shim. */
public final class ForgeMod {

    private ForgeMod() {}

    public static final Holder STEP_HEIGHT_ADDITION =
            new Holder("step_height_addition", () ->
                    new class_1329("forge.stepHeight", 0.0D, -512.0D, 512.0D)
                            .method_26829(true));

    public static final Holder ENTITY_REACH =
            new Holder("entity_reach", () ->
                    new class_1329("forge.entity_reach", 3.0D, 0.0D, 1024.0D)
                            .method_26829(true));

    /** Lazily-registered holder for a custom attribute, like a deferred registry object. */
    public static final class Holder implements Supplier<class_1320> {
        private final String name;
        private final Supplier<class_1320> make;
        private class_1320 value;

        Holder(String name, Supplier<class_1320> make) {
            this.name = name;
            this.make = make;
        }

        /**
         * The null check makes this idempotent, so an attribute is never registered twice. If the
         * factory or the registration throws, value stays null and the next call retries.
         */
        public void register() {
            if (this.value == null) {
                this.value = class_2378.method_10230(
                        class_7923.field_41190, new class_2960("opus", name), this.make.get());
            }
        }

        public boolean isBound() {
            return this.value != null;
        }

        @Override
        public class_1320 get() {
            register();
            return value;
        }
    }
}
