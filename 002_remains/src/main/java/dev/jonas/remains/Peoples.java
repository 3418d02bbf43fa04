package dev.jonas.remains;

import dev.jonas.remains.neo.Rules;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.class_12279;
import net.minecraft.class_1936;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5198;
import net.minecraft.class_5281;

import org.jetbrains.annotations.Nullable;

/**
 * The "other peoples" switch: whether non-human races may appear.
 *
 * <p>A living world always has them; otherwise the config flag or the
 * per-world {@link #RULE} game rule opens them. {@link #others} is the gate
 * race-reading code asks.
 */
public final class Peoples {
	private Peoples() {
	}

    /** The per-world switch: a boolean game rule, default off. */
    public static final class_12279<Boolean> RULE = GameRuleBuilder.forBoolean(false)
        .category(class_5198.field_24096).buildAndRegister(class_2960.method_60655("remains", "other_peoples"));

    /**
     * Calling this only forces the class to load; the RULE initializer is what registers the rule.
     */
    static void register() { /* touch-to-init: class-load registers the rule */ }

	/** Whether other peoples appear here: a living world, the config flag,
	 *  or the world's game rule. */
	public static boolean others(@Nullable class_1936 level) {
		// Checked in this order, so a living world or the config flag answers without touching the
		// level, which may be null.
		if (RemainsHooks.living()) {
            return true;
        }
		if (RemainsConfig.otherPeoples()) {
            return true;
        }
        // Resolve to the server level to read the rule; anything else has
        // no rules and counts as off.
        var server = level instanceof class_3218 s ? s
            : (level instanceof class_5281 w ? w.method_8410() : null);
        // A null level, or any level that resolves to no server level, counts as off.
        return server != null && Rules.get(server, RULE);
	}
}
