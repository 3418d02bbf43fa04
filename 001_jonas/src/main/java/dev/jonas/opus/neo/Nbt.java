package dev.jonas.opus.neo;

import dev.jonas.opus.neo.mixin.TagValueInputAccess;
import dev.jonas.opus.neo.mixin.TagValueOutputAccess;

import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricTrackedDataRegistry;
import net.minecraft.class_11352;
import net.minecraft.class_11362;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1262;
import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2591;
import net.minecraft.class_2941;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_5455;
import net.minecraft.class_7225;
import net.minecraft.class_8942;
import net.minecraft.class_9135;

import org.jetbrains.annotations.Nullable;

public final class Nbt {
	private Nbt() {}

	/** Backing tag of a tag-based value input, or an empty compound for any other input. */
	public static class_2487 tag(class_11368 in) {
		// For other inputs the result is a fresh compound, so writes to it never reach the input.
		return in instanceof TagValueInputAccess t ? t.opus$input() : new class_2487();
	}

	/** Copy each key of {@code tag} into the backing tag of a tag-based value output. */
	public static void put(class_11372 out, class_2487 tag) {
		// Outputs that are not tag-based are left untouched.
		if (out instanceof TagValueOutputAccess t) {
			class_2487 into = t.opus$output();
			for (String key : tag.method_10541()) {
				class_2520 v = tag.method_10580(key);
				// Null values are skipped, and existing keys in the output are overwritten.
				if (v != null) into.method_10566(key, v);
			}
		}
	}

	/**
	 * Both directions throw through getOrThrow if the codec fails, for example on a malformed UUID
	 * tag.
	 */
	public static class_2520 uuid(UUID id) { return class_4844.field_25122.encodeStart(class_2509.field_11560, id).getOrThrow(); }
	public static UUID uuid(class_2520 tag) { return class_4844.field_25122.parse(class_2509.field_11560, tag).getOrThrow(); }
	/** Lenient item decode; empty if the tag doesn't decode. */
	public static java.util.Optional<class_1799> parseItem(class_7225.class_7874 regs, class_2520 tag) {
		// result() yields an empty Optional on a decode error instead of throwing.
		return class_1799.field_24671.parse(regs.method_57093(class_2509.field_11560), tag).result();
	}
	public static class_1799 parseItemOrEmpty(class_7225.class_7874 regs, class_2520 tag) {
		// An empty compound maps straight to class_1799.field_8037 without running the codec. This
		// mirrors saveItem writing an empty compound for an empty stack, so the pair round-trips.
		if (tag instanceof class_2487 c && c.method_33133()) return class_1799.field_8037;
		return parseItem(regs, tag).orElse(class_1799.field_8037);
	}
	/** Encode an ItemStack to a tag via the ItemStack codec. Returns an empty compound for empty stacks. */
	public static class_2520 saveItem(class_1799 stack, class_7225.class_7874 regs) {
		if (stack.method_7960()) {
			return new class_2487();
		}
		return class_1799.field_24671.encodeStart(regs.method_57093(class_2509.field_11560), stack).getOrThrow();
	}

	/**
	 * Encode a stack and merge it into {@code into} when both are compounds, returning {@code into};
	 * otherwise return the encoded tag.
	 */
	public static class_2520 saveItem(class_1799 stack, class_7225.class_7874 regs, class_2520 into) {
		class_2520 t = saveItem(stack, regs);
		// Merging happens only when both tags are compounds. Otherwise into is unchanged and the
		// encoded tag is returned.
		if (into instanceof class_2487 c && t instanceof class_2487 s) {
			c.method_10543(s);
			return c;
		}
		return t;
	}

	public static final class_2941<class_2487> COMPOUND_SERIALIZER = class_2941.method_56031(class_9135.field_48556);

	public static final class_2941<java.util.Optional<UUID>> OPTIONAL_UUID =
			class_2941.method_56031(class_4844.field_48453.method_56433(class_9135::method_56382));

	/** Read an optional UUID tag (null -> absent). */
	public static java.util.Optional<UUID> uuidOpt(class_2520 tag) {
		// A null tag means absent. A non-null but malformed tag throws from uuid.
		return tag == null ? java.util.Optional.empty() : java.util.Optional.of(uuid(tag));
	}

	/** Value input over {@code tag}, in the given registry context. */
	public static class_11368 in(class_2487 tag, class_7225.class_7874 regs) {
		return class_11352.method_71417(class_8942.field_60348, regs, tag);
	}

	/** Serialize via {@code save} into a context-bearing value output and merge the result into {@code into}. */
	public static void out(class_2487 into, class_7225.class_7874 regs, Consumer<class_11372> save) {
		class_11362 o = class_11362.method_71459(class_8942.field_60348, regs);
		save.accept(o);
		into.method_10543(o.method_71475());
	}

	static void init() {
		// Runs from onInitialize before the mod constructor, under ids opus:compound_tag and
		// opus:optional_uuid.
		FabricTrackedDataRegistry.register(class_2960.method_60655("opus", "compound_tag"), COMPOUND_SERIALIZER);
		FabricTrackedDataRegistry.register(class_2960.method_60655("opus", "optional_uuid"), OPTIONAL_UUID);
	}

	/** Read {@code items} back from a compound written by {@link #saveAllItems}. */
	public static void loadAllItems(class_2487 tag, class_2371<class_1799> items, class_7225.class_7874 regs) {
		// Decoded stacks are written into the existing items list.
		class_1262.method_5429(class_11352.method_71417(class_8942.field_60348, regs, tag), items);
	}

	/** Write {@code items} into {@code tag}; {@code always} is passed through to the item writer. Returns the tag. */
	public static class_2487 saveAllItems(class_2487 tag, class_2371<class_1799> items, boolean always, class_7225.class_7874 regs) {
		class_11362 out = class_11362.method_71459(class_8942.field_60348, regs);
		class_1262.method_5427(out, items, always);
		tag.method_10543(out.method_71475());
		return tag;
	}

	/** Stamp {@code tag} as {@code type}'s block-entity-data onto {@code stack} (context-bearing). */
	public static void setBlockEntityData(class_1799 stack, class_2591<?> type, class_2487 tag) {
		// With no level given, this uses the running server's registries if there is one,
		// otherwise class_5455.field_40585.
		class_11362 out = class_11362.method_71459(class_8942.field_60348, registries(null));
		put(out, tag);
		class_1747.method_57338(stack, type, out);
	}

	/** Save {@code e} into a fresh compound, using a context-bearing output. */
	public static class_2487 save(class_1297 e) {
		class_11362 out = class_11362.method_71459(class_8942.field_60348, e.method_56673());
		e.method_5647(out);
		return out.method_71475();
	}

	/** Load a previously-{@link #save}d tag into {@code e}. */
	public static void load(class_1297 e, class_2487 tag) {
		e.method_5651(class_11352.method_71417(class_8942.field_60348, e.method_56673(), tag));
	}

	/**
	 * Lookup order is the level first, then the running server, then the static
	 * class_5455.field_40585.
	 */
	public static class_7225.class_7874 registries(@Nullable class_1937 level) {
		if (level != null) return level.method_30349();
		if (Server.get() != null) return Server.get().method_30611();
		return class_5455.field_40585;
	}
}
