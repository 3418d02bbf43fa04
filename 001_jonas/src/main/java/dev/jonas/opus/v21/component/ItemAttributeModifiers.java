package dev.jonas.opus.v21.component;

import dev.jonas.opus.v21.EquipmentSlotGroup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;

/**
 * Typed attribute-modifier list over the stack's attribute-modifier tag;
 * {@link #applyTo} writes each modifier to every slot of its group.
 */
public record ItemAttributeModifiers(List<Entry> modifiers) {

	/** Wraps the attribute in a single-value holder, matching the modern access shape. */
	public record Attr(class_1320 value) {
		public boolean is(class_1320 other) {
			// Compares by identity, so the same attribute instance must be passed.
			return value == other;
		}
	}

	public record Entry(Attr attribute, class_1322 modifier, EquipmentSlotGroup slot) {
	}

	/** Collects modifiers into an {@link ItemAttributeModifiers}. */
	public static final class Builder {
		private final List<Entry> entries = new ArrayList<>();

		public Builder add(class_1320 attribute, class_1322 modifier, EquipmentSlotGroup slot) {
			entries.add(new Entry(new Attr(attribute), modifier, slot));
			return this;
		}

		public ItemAttributeModifiers build() {
			// Copied at build, so later add calls do not change a built instance.
			return new ItemAttributeModifiers(List.copyOf(entries));
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

	/** Reads the stack's main-hand attribute modifiers. */
	public static ItemAttributeModifiers of(class_1799 stack) {
		var entries = new ArrayList<Entry>();
		// Only main-hand modifiers are read; modifiers held for other slots are left out.
		stack.method_7926(class_1304.field_6173).forEach(
			(attribute, modifier) -> entries.add(new Entry(new Attr(attribute), modifier,
				EquipmentSlotGroup.bySlot(class_1304.field_6173)))
		);
		// Unlike build(), this leaves the list mutable.
		return new ItemAttributeModifiers(entries);
	}

	/**
	 * Package-private; reached through Components.set with attribute_modifiers.
	 */
	void applyTo(class_1799 stack) {
		for (var entry : modifiers) {
			// Every slot whose group equals the entry's group receives the modifier, so one entry
			// can be written once per matching slot.
			for (var slot : class_1304.values()) {
				if (EquipmentSlotGroup.bySlot(slot) == entry.slot()) {
					stack.method_7916(entry.attribute().value(), entry.modifier(), slot);
				}
			}
		}
	}
}
