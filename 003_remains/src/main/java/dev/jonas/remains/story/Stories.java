/*
 * Loads story JSON files from the data folder under remains/stories into a shared concurrent map
 * on each resource reload, then serves them to corpse and item code. pick gathers every part whose
 * where matches, sorts by id then part index, and draws one with the given random source. tell
 * chains pick into write, which stamps the story id and one-based part number onto a corpse block
 * entity and, for an author part, renames and re-dresses the corpse. sequence lists the parts of
 * multi-part stories in a fixed order, and book builds a written book for one part whose custom
 * data, name and lore point back to the story. Until apply has run, the map is empty and every
 * lookup finds nothing.
 */
package dev.jonas.remains.story;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Person;
import dev.jonas.remains.outfit.Outfit;
import dev.jonas.remains.world.SceneLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.Filterable;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the stories under {@code remains/stories}, lays their parts down on
 * corpses and turns a part into a written book.
 */
public final class Stories extends SimpleJsonResourceReloadListener {
    private static final Logger LOG = LoggerFactory.getLogger("remains");
    private static final Gson GSON = new Gson();

    /** Every loaded story, keyed by its file id. */
    private static final Map<ResourceLocation, Story> LOADED = new ConcurrentHashMap<>();

    /** One part of a story: where it may be found, its page keys, and whether its carrier is the author. */
    public record Part(String where, List<String> pages, boolean author, List<Outfit.Entry> reward) {
        /**
         * where and pages are required; author defaults to false and reward to an empty list when
         * the JSON omits them.
         */
        public static final Codec<Part> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("where").forGetter(Part::where),
                Codec.STRING.listOf().fieldOf("pages").forGetter(Part::pages),
                Codec.BOOL.optionalFieldOf("author", false).forGetter(Part::author),
                Outfit.Entry.CODEC.listOf().optionalFieldOf("reward", List.of()).forGetter(Part::reward)
        ).apply(i, Part::new));
    }

    /**
     * order defaults to 100 and faction to human; author and person stay empty when omitted. In
     * this class, order is used only by the sort in sequence.
     */
    public record Story(String title, Optional<String> author, Optional<Person> person, List<Part> parts, int order,
            String faction) {
        public static final Codec<Story> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("title").forGetter(Story::title),
                Codec.STRING.optionalFieldOf("author").forGetter(Story::author),
                Person.CODEC.optionalFieldOf("person").forGetter(Story::person),
                Part.CODEC.listOf().fieldOf("parts").forGetter(Story::parts),
                Codec.INT.optionalFieldOf("order", 100).forGetter(Story::order),
                Codec.STRING.optionalFieldOf("faction", "human").forGetter(Story::faction)
        ).apply(i, Story::new));
    }

    /** A story together with the index of one of its parts. */
    public record Found(ResourceLocation id, Story story, int part) {
        /**
         * Throws IndexOutOfBoundsException if part lies outside the parts list; every Found built
         * in this class takes its index from a loop over that list.
         */
        public Part get() {
            return story.parts().get(part);
        }
    }

    public Stories() {
        super(GSON, "remains/stories");
    }

    public static Map<ResourceLocation, Story> all() {
        return LOADED;
    }

    /** A random part meant for {@code where}; candidates are sorted first so the pick depends only on {@code rnd}. */
    public static Optional<Found> pick(String where, RandomSource rnd) {
        // Map iteration order is not fixed, so the sort below is what makes the same rnd state
        // pick the same part. Example: matches a#1 and b#0 sort to [a#1, b#0], and nextInt(2) = 1
        // yields b#0.
        List<Found> fit = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Story> e : LOADED.entrySet()) {
            List<Part> parts = e.getValue().parts();
            for (int i = 0; i < parts.size(); i++) {
                if (parts.get(i).where().equals(where)) {
                    fit.add(new Found(e.getKey(), e.getValue(), i));
                }
            }
        }
        fit.sort((a, b) -> a.id().compareTo(b.id()) != 0 ? a.id().compareTo(b.id())
                : Integer.compare(a.part(), b.part()));
        // Empty when no loaded part has exactly this where; the string comparison is
        // case-sensitive.
        return fit.isEmpty() ? Optional.empty() : Optional.of(fit.get(rnd.nextInt(fit.size())));
    }

    /**
     * False when no part matches or no corpse block entity sits at pos; rnd is drawn by pick and
     * again by write when it dresses an author corpse.
     */
    public static boolean tell(LevelAccessor level, BlockPos pos, String where, RandomSource rnd) {
        Optional<Found> found = pick(where, rnd);
        return found.isPresent() && write(level, pos, found.get(), rnd);
    }

    /** Puts the part on the corpse at {@code pos}; an author part also dresses the corpse as the story's author. */
    public static boolean write(LevelAccessor level, BlockPos pos, Found f, RandomSource rnd) {
        // Any other block entity, or none, leaves the world untouched and returns false.
        if (level.getBlockEntity(pos) instanceof CorpseBlockEntity be) {
            Part part = f.get();
            if (part.author()) {
                // A missing person or author keeps the corpse's current value, yet the name is
                // still made visible.
                f.story().person().ifPresent(be::setPerson);
                f.story().author().ifPresent(be::setName);
                be.setShowName(true);
                be.setLoot(null, 0L);
                // clear slots 6 to 9 before dressing
                for (int i = 0; i < 4; i++) {
                    be.put(6 + i, ItemStack.EMPTY);
                }
                Corpses.dress(be, new Outfit(List.of(), part.reward(), Optional.empty()), rnd, level.registryAccess());
            }
            // Stored part number is one-based: index 0 is written as 1, the same numbering book
            // uses for its part tag.
            be.setPage(f.id().toString(), f.part() + 1);
            SceneLog.note(level, "page", pos);
            // When level is a LevelAccessor but not a Level, the changes are stored on the block
            // entity without setChanged or sync.
            if (level instanceof Level) {
                be.setChanged();
                be.sync();
            }
            return true;
        }
        return false;
    }

    /** Every part of every multi-part story, stories by order then id, parts in order. */
    public static List<Found> sequence() {
        // Single-part stories are left out.
        List<Map.Entry<ResourceLocation, Story>> journals = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Story> e : LOADED.entrySet()) {
            if (e.getValue().parts().size() > 1) {
                journals.add(e);
            }
        }
        // Lower order first, ties broken by id, so the result does not depend on map iteration
        // order. Example: orders 5 and 100 put the order-5 story first whatever their ids.
        journals.sort((a, b) -> a.getValue().order() != b.getValue().order()
                ? Integer.compare(a.getValue().order(), b.getValue().order()) : a.getKey().compareTo(b.getKey()));
        List<Found> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Story> e : journals) {
            for (int i = 0; i < e.getValue().parts().size(); i++) {
                out.add(new Found(e.getKey(), e.getValue(), i));
            }
        }
        return out;
    }

    /** The part as a written book; {@code carrier} signs it when the story names no author. */
    public static ItemStack book(Found f, String carrier) {
        Story story = f.story();
        Part part = f.get();
        int of = story.parts().size();
        // The story's own author wins; otherwise the carrier signs, and an empty carrier becomes a
        // question mark.
        String author = story.author().orElse(carrier.isEmpty() ? "?" : carrier);
        List<Filterable<Component>> pages = new ArrayList<>();
        for (String key : part.pages()) {
            // Pages are translation keys, resolved on the reading client; passThrough stores no
            // separate filtered text.
            pages.add(Filterable.passThrough(Component.translatable(key)));
        }
        // The raw book title is the id path with underscores turned to spaces, cut to 32
        // characters; path old_miner_journal becomes old miner journal.
        String plain = f.id().getPath().replace('_', ' ');
        plain = plain.length() > 32 ? plain.substring(0, 32) : plain;
        ItemStack st = new ItemStack(Items.WRITTEN_BOOK);
        // Generation 2 is the vanilla copy-of-a-copy tier.
        st.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(plain), author, 2, pages, true));
        // Example: part index 1 of a 3-part story passes the translated title, 2 and 3 to
        // book.remains.part; single-part books show only the title.
        Component name = of > 1
                ? Component.translatable("book.remains.part",
                        Component.translatable(story.title()), f.part() + 1, of)
                : Component.translatable(story.title());
        // Italic is switched off because custom item names render italic by default.
        st.set(DataComponents.CUSTOM_NAME, name.copy().withStyle(s -> s.withItalic(false)));
        // Marks the book and records the story id and the one-based part number, matching what
        // write stores on the corpse.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("remains_book", true);
        tag.putString("remains_story", f.id().toString());
        tag.putInt("part", f.part() + 1);
        st.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (of > 1) {
            // hint where the next part lies, or that this is the last one
            String hint = f.part() + 1 < of
                    ? "book.remains.next." + story.parts().get(f.part() + 1).where().toLowerCase(Locale.ROOT)
                    : "book.remains.last";
            // Example: for part index 0 of two, whose next part has where Crypt, the key is
            // book.remains.next.crypt; the final part gets book.remains.last.
            st.set(DataComponents.LORE,
                    new ItemLore(List.of(Component.translatable(hint)
                            .withStyle(s -> s.withItalic(true).withColor(ChatFormatting.DARK_GRAY)))));
        }
        return st;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Clearing first drops stories removed from the data packs; between clear and refill,
        // readers see a partly filled map.
        LOADED.clear();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            // resultOrPartial logs each decode error with the file id; if a partial Story can
            // still be built it is kept, otherwise the file is skipped.
            Story.CODEC.parse(JsonOps.INSTANCE, e.getValue())
                    .resultOrPartial(msg -> LOG.error("story {} is broken: {}", e.getKey(), msg))
                    .ifPresent(s -> LOADED.put(e.getKey(), s));
        }
        // Counts stories, not parts.
        LOG.info("{} corpse stories loaded", LOADED.size());
    }
}
