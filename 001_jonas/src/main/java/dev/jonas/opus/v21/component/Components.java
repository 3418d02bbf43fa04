/*
 * Reads and writes item data on a stack's NBT behind string component ids or DataComponentType
 * keys. unwrap first resolves any Supplier. A typed key is encoded with its codec under its key in
 * the OWN compound, and a string id is switched onto a fixed tag location. has and getOrDefault
 * are built on get, and set with a null typed value goes to remove.
 */
package dev.jonas.opus.v21.component;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.function.Supplier;

import net.minecraft.class_1799;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_3902;

/**
 * Opus's facade over item data stored in the stack's NBT. The built-in
 * component ids map onto their tag representations; {@link DataComponentType}
 * values are encoded with their codec and stored under their key in a custom
 * compound.
 */
public final class Components {
	/** Tag key holding the enchantment-glint override. */
	private static final String GLINT = "opus_glint";
	/** The compound that {@link DataComponentType} values are stored under. */
	private static final String OWN = "opus_components";

	private Components() {}

	private static Object unwrap(Object component) {
		// Any Supplier is called to get the real id or type, but an object that is itself a
		// DataComponentType is kept as it is.
		return component instanceof Supplier<?> s && !(component instanceof DataComponentType) ? s.get() : component;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(class_1799 stack, Object comp) {
		comp = unwrap(comp);
		if (comp instanceof DataComponentType<?> type) {
			// A stack with no tag, or one with no entry under the key, yields null without running
			// the codec.
			if (!stack.method_7985() || !stack.method_7969().method_10562(OWN).method_10545(type.key())) {
				return null;
			}
			var result = ((Codec<T>) type.codec())
				.parse(class_2509.field_11560, stack.method_7969().method_10562(OWN).method_10580(type.key()));
			// If decoding fails, the result is null, so a corrupt entry looks the same as an
			// absent one.
			return result.result().orElse(null);
		}
		var tag = stack.method_7969(); // null when the stack has no tag
		// Any object that is not a DataComponentType must be a String here, or the cast throws.
		return (T) switch ((String) comp) {
			case "custom_data" -> tag != null ? CustomData.of(tag) : null;
			case "glint_override" -> tag != null && tag.method_10545(GLINT) ? tag.method_10577(GLINT) : null;
			// Both ids read the same stored display name, so setting one is visible through the
			// other.
			case "item_name", "custom_name" -> stack.method_7938() ? stack.method_7964() : null;
			case "lore" -> {
				if (tag != null && tag.method_10562("display").method_10545("Lore")) {
					var lines = new ArrayList<class_2561>();
					// 8: string tag type
					for (var element : tag.method_10562("display").method_10554("Lore", 8)) {
						var line = class_2561.class_2562
							.method_10877(element.method_10714());
						// Lines that do not parse are skipped, so the lore can have fewer lines
						// than the tag.
						if (line != null) {
							lines.add(line);
						}
					}
					yield new ItemLore(lines);
				}
				yield null;
			}
			case "unbreakable" -> tag != null && tag.method_10577("Unbreakable") ? new Unbreakable(true) : null;
			case "max_damage" -> stack.method_7963() ? stack.method_7936() : null;
			// Only bit 0x20 of HideFlags is checked, so for example a value of 35 counts as set
			// but a value of 3 does not.
			case "hide_additional_tooltip" -> tag != null && (tag.method_10550("HideFlags") & 0x20) != 0
				? class_3902.field_17274 : null;
			// This comes from the item itself, not the tag, so it can be non-null on a stack that
			// has no tag.
			case "food" -> stack.method_7909().method_19264();
			case "dyed_color" -> tag != null && tag.method_10562("display").method_10545("color")
				? new DyedItemColor(tag.method_10562("display").method_10550("color"), true) : null;
			// ChargedProjectiles.of never returns null, so has reports true for this id on every
			// stack, even an empty one.
			case "charged_projectiles" -> ChargedProjectiles.of(stack);
			case "trim" -> Trims.of(stack);
			case "banner_patterns" -> tag != null && tag.method_10562("BlockEntityTag").method_10545("Patterns")
				? new BannerPatternLayers(tag.method_10562("BlockEntityTag").method_10554("Patterns", 10)) : null;
			default -> null;
		};
	}

	public static void set(class_1799 stack, Object comp, Object value) {
		comp = unwrap(comp);
		if (comp instanceof DataComponentType<?> type) {
			if (value == null) {
				remove(stack, comp);
				return;
			}
			@SuppressWarnings("unchecked")
			var anyType = (DataComponentType<Object>) type;
			// If encoding fails, the stack is left unchanged and no error is raised.
			anyType.codec().encodeStart(class_2509.field_11560, value).result().ifPresent(encoded -> {
				var own = stack.method_7948().method_10562(OWN);
				own.method_10566(type.key(), encoded);
				// Putting the compound back under OWN attaches it to the stack tag even when the
				// read returned a new, detached compound.
				stack.method_7948().method_10566(OWN, own);
			});
			return;
		}
		switch ((String) comp) {
			case "custom_data" -> {
				// replaces the tag, but carries over the keys the other
				// components are stored under unless the new tag sets them
				var keep = stack.method_7985() ? stack.method_7969() : null;
				// The new tag starts from a copy, so the CustomData instance passed in is not
				// modified.
				var copy = ((CustomData) value).copyTag();
				if (keep != null) {
					for (var key : new String[] {
						GLINT,
						OWN,
						"display",
						"Unbreakable",
						"HideFlags",
						"BlockEntityTag",
						"AttributeModifiers",
						"Trim",
						"ChargedProjectiles",
						"Charged"
					}) {
						// A key is carried over only when the new tag lacks it: if the old tag had
						// display and the new one does not, the old display is kept, but if the
						// new tag has its own display, that one wins.
						if (keep.method_10545(key) && !copy.method_10545(key)) {
							copy.method_10566(key, keep.method_10580(key));
						}
					}
				}
				stack.method_7980(copy);
			}
			case "glint_override" -> stack.method_7948().method_10556(GLINT, (Boolean) value);
			// The text is copied before its style is changed, so the caller's component stays
			// untouched.
			case "item_name" ->
				// italics off, as for a default item name
				stack.method_7977(((class_2561) value)
					.method_27661().method_27694(style -> style.method_10978(false)));
			case "custom_name" -> stack.method_7977((class_2561) value);
			case "lore" -> {
				var lore = new class_2499();
				for (var line : ((ItemLore) value).lines()) {
					lore.add(class_2519.method_23256(
						class_2561.class_2562.method_10867(line)));
				}
				stack.method_7911("display").method_10566("Lore", lore);
			}
			// This writes true whatever value is passed in.
			case "unbreakable" -> stack.method_7948().method_10556("Unbreakable", true);
			case "hide_additional_tooltip" ->
				stack.method_7948().method_10569("HideFlags", stack.method_7948().method_10550("HideFlags") | 0x20);
			case "dyed_color" -> stack.method_7911("display").method_10569("color", ((DyedItemColor) value).rgb());
			case "banner_patterns" -> stack.method_7911("BlockEntityTag")
				.method_10566("Patterns", ((BannerPatternLayers) value).tag());
			case "attribute_modifiers" -> ((ItemAttributeModifiers) value).applyTo(stack);
			// Ids such as trim, food, max_damage and charged_projectiles reach this default, so
			// set does nothing for them.
			default -> {}
		}
	}

	public static boolean has(class_1799 stack, Object comp) {
		return get(stack, comp) != null;
	}

	public static void remove(class_1799 stack, Object comp) {
		// A stack with no tag has nothing to remove, and this check runs before unwrap.
		if (!stack.method_7985()) {
			return;
		}
		comp = unwrap(comp);
		if (comp instanceof DataComponentType<?> type) {
			stack.method_7969().method_10562(OWN).method_10551(type.key());
			return;
		}
		switch ((String) comp) {
			// Clearing custom_data drops the whole tag, and with it every other component stored
			// on the stack.
			case "custom_data" -> stack.method_7980(null);
			case "glint_override" -> stack.method_7983(GLINT);
			case "item_name", "custom_name" -> stack.method_7925();
			case "lore" -> stack.method_7911("display").method_10551("Lore");
			case "unbreakable" -> stack.method_7983("Unbreakable");
			case "dyed_color" -> stack.method_7911("display").method_10551("color");
			// The remaining ids, including hide_additional_tooltip and banner_patterns, are not
			// removed here.
			default -> {}
		}
	}

	public static <T> T getOrDefault(class_1799 stack, Object comp, T defaultValue) {
		T value = get(stack, comp);
		// The default is also returned when a stored typed value fails to decode.
		return value == null ? defaultValue : value;
	}
}
