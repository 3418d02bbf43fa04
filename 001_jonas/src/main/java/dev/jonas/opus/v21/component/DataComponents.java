/*
 * Lists the string ids that Components switches on, so callers pass constants instead of literals.
 */
package dev.jonas.opus.v21.component;

/**
 * The component ids, as plain string keys that {@link Components} resolves
 * against the stack's tag.
 */
public final class DataComponents {
	public static final String CUSTOM_DATA = "custom_data";
	public static final String ENCHANTMENT_GLINT_OVERRIDE = "glint_override";
	public static final String ITEM_NAME = "item_name";
	public static final String CUSTOM_NAME = "custom_name";
	public static final String LORE = "lore";
	public static final String UNBREAKABLE = "unbreakable";
	/**
	 * This id can only be read: set ignores it.
	 */
	public static final String TRIM = "trim";
	public static final String MAX_DAMAGE = "max_damage";
	public static final String HIDE_ADDITIONAL_TOOLTIP = "hide_additional_tooltip";
	public static final String FOOD = "food";

	/**
	 * The private constructor means the class is never instantiated.
	 */
	private DataComponents() {}
	public static final String DYED_COLOR = "dyed_color";
	public static final String CHARGED_PROJECTILES = "charged_projectiles";
	public static final String BANNER_PATTERNS = "banner_patterns";
	/**
	 * This id can only be written: get has no case for it and returns null.
	 */
	public static final String ATTRIBUTE_MODIFIERS = "attribute_modifiers";
}
