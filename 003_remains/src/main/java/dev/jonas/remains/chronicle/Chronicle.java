/*
 * Keeps per-player counts of corpses seen, searched and robbed, plus the story pages gathered, in
 * a death-surviving attachment, and builds the NBT snapshot the quest log displays. look,
 * searchedOnly, took, read and page each update the Progress object, and except for a repeated
 * page in page they end in changed, which stores it back and fires the advancement trigger. Story
 * pages are keyed as "story#part" with 1-based parts, and page, snapshot and Guide all depend on
 * that format. The snapshot combines these counts with the stories, the next leaf chosen by Guide,
 * the social standing, the atlas and which bosses are dead.
 */
package dev.jonas.remains.chronicle;

import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Uniques;
import dev.jonas.remains.story.Stories;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player bookkeeping of corpses found and looted and story pages gathered, and
 * the snapshot the Chronicle — the quest log in hand — shows from it.
 */
public final class Chronicle {
    private Chronicle() {
    }

    /**
     * Attachment types live under the "remains" namespace and only resolve once register has
     * attached this register to the mod bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "remains");

    /**
     * A missing attachment starts as a fresh Progress, is saved through Progress.CODEC, and is
     * copied to the new player on respawn so the counts are not reset by death.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Progress>> PROGRESS =
            ATTACHMENTS.register("progress", () -> AttachmentType.builder(Progress::new)
                    .serialize(Progress.CODEC)
                    .copyOnDeath()
                    .build());

    /** The player's {@link Atlas}, kept across death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Atlas>> ATLAS =
            ATTACHMENTS.register("atlas", () -> AttachmentType.serializable(Atlas::new)
                    .copyOnDeath()
                    .build());

    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "remains");

    /** Fired whenever a player's progress changes. */
    public static final DeferredHolder<CriterionTrigger<?>, ProgressTrigger> TRIGGER =
            TRIGGERS.register("progress", ProgressTrigger::new);

    /** How far the chronicle looks for corpses, in blocks. */
    private static final int SIGHT = 8;

    /**
     * Both deferred registers must be attached here during mod construction; otherwise PROGRESS,
     * ATLAS and TRIGGER never get bound.
     */
    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
        TRIGGERS.register(bus);
    }

    /**
     * getData hands back the live attachment, creating a default one if absent, so callers edit it
     * in place and then save it through changed.
     */
    public static Progress of(ServerPlayer p) {
        return p.getData(PROGRESS);
    }

    /**
     * Writing the object back and firing the trigger together lets advancement criteria be
     * re-checked against the new counts after every change.
     */
    private static void changed(ServerPlayer p, Progress progress) {
        p.setData(PROGRESS, progress);
        TRIGGER.get().trigger(p, progress);
    }

    /**
     * Watch the ground around: mark every corpse in line of sight for this reader, and
     * count it. Throttled by the caller; only saves when something new was seen.
     */
    public static void look(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        Vec3 eye = p.getEyePosition();
        Progress progress = of(p);
        boolean any = false;
        // Shifting right by 4 is a floored divide by 16, so negative coordinates land in the right
        // chunk: block x 5 gives (5-8)>>4 = -1 and (5+8)>>4 = 0, so chunks -1 to 0 are scanned.
        int cx0 = (p.getBlockX() - SIGHT) >> 4, cx1 = (p.getBlockX() + SIGHT) >> 4;
        int cz0 = (p.getBlockZ() - SIGHT) >> 4, cz1 = (p.getBlockZ() + SIGHT) >> 4;
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                // getChunkNow returns null for chunks that are not loaded, so the scan never
                // forces a load.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (var be : chunk.getBlockEntities().values()) {
                    // Corpses this player has already seen are skipped, so each corpse adds to
                    // discovered at most once per player.
                    if (!(be instanceof CorpseBlockEntity body) || body.seenBy(p.getUUID())) {
                        continue;
                    }
                    Vec3 at = Vec3.atCenterOf(body.getBlockPos());
                    // The chunk range is a square, so corpses in its corners still need this
                    // check; squared distance against 64 avoids a square root.
                    if (at.distanceToSqr(eye) > SIGHT * (double) SIGHT) {
                        continue;
                    }
                    // A collider-only ray from the eye to the corpse centre, ignoring fluids,
                    // decides line of sight.
                    BlockHitResult hit = level.clip(new ClipContext(eye, at, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, p));
                    // The corpse counts as visible when the ray hits nothing or its first hit is
                    // the corpse block itself.
                    if (hit.getType() != HitResult.Type.MISS && !hit.getBlockPos().equals(body.getBlockPos())) {
                        continue;
                    }
                    body.markSeen(p.getUUID());
                    progress.discovered++;
                    any = true;
                    // Only named corpses announce themselves, on the action bar, while unnamed
                    // ones are counted silently.
                    if (!body.name().isEmpty()) {
                        p.displayClientMessage(Component.translatable("message.remains.discovered",
                                body.name()).withStyle(ChatFormatting.GRAY), true);
                    }
                }
            }
        }
        // When nothing new was seen the attachment is not rewritten and the trigger does not fire.
        if (any) {
            changed(p, progress);
        }
    }

    /** Searching a corpse without taking from it counts it looted. */
    public static void searchedOnly(ServerPlayer p, CorpseBlockEntity body) {
        // There is no once-per-player check here, so every call adds to looted, unlike took, which
        // asks the corpse first.
        var progress = of(p);
        progress.looted++;
        if (body.wealthy()) {
            progress.wealthy++;
        }
        changed(p, progress);
    }

    /** Taking from a corpse — counts the takes, and the first take counts the search. */
    public static void took(ServerPlayer p, CorpseBlockEntity body, ItemStack taken, int count) {
        Progress progress = of(p);
        // looted and wealthy rise only when markSearched reports this player's first search, so
        // later takes from the same corpse add just to items.
        if (body.markSearched(p.getUUID())) {
            progress.looted++;
            if (body.wealthy()) {
                progress.wealthy++;
                p.displayClientMessage(Component.translatable("message.remains.wealthy")
                        .withStyle(ChatFormatting.GOLD), false);
            }
        }
        // items grows by count on every take.
        progress.items += count;
        changed(p, progress);
        // Reading the taken stack comes after the save, so a page inside it is recorded through
        // page, which saves again.
        read(p, taken);
    }

    /** Records the story page carried by the stack, if it carries one. */
    public static void read(ServerPlayer p, ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return;
        }
        CompoundTag tag = data.copyTag();
        // Only stacks tagged with "remains_story" are pages; a missing "part" reads as 0.
        if (!tag.contains("remains_story")) {
            return;
        }
        String story = tag.getString("remains_story");
        int part = tag.getInt("part");
        page(p, story, part);
    }

    /** Make sure this reader carries his chronicle — the quest log. */
    public static void ensureBook(ServerPlayer p) {
        // The book flag makes the handout happen once; with a full inventory the book is dropped
        // at the player's feet instead.
        var progress = of(p);
        if (progress.book) {
            return;
        }
        progress.book = true;
        ItemStack chronicle = new ItemStack(RemainsBlocks.CHRONICLE.get());
        if (!p.getInventory().add(chronicle)) {
            p.drop(chronicle, false);
        }
        p.displayClientMessage(Component.translatable("message.remains.chronicle_found")
                .withStyle(ChatFormatting.DARK_GREEN), false);
        changed(p, progress);
    }

    /** The social part of the snapshot: current step, open quests, oath, coins and standing. */
    private static CompoundTag social(ServerPlayer p) {
        var reg = p.registryAccess();
        dev.jonas.remains.social.Standing s = dev.jonas.remains.social.Social.of(p);
        CompoundTag t = new CompoundTag();
        // Components are turned into JSON with the registry access, so the receiver can rebuild
        // the styled text.
        t.putString("step", Component.Serializer.toJson(dev.jonas.remains.social.Social.stepText(s), reg));
        // Quests at stage 2 are not listed.
        ListTag qs = new ListTag();
        // Quests at stage 1 are marked "back", meaning the compass points to the quest's home.
        for (var q : s.quests) {
            if (q.stage == 2) {
                continue;
            }
            CompoundTag e = new CompoundTag();
            e.putString("text", Component.Serializer.toJson(
                    dev.jonas.remains.social.Texts.summary(p.serverLevel(), q), reg));
            var f = dev.jonas.remains.social.Texts.faction(q.faction);
            e.putString("by", Component.Serializer.toJson(dev.jonas.remains.social.Texts.word("qs.by", q.giverName,
                    f == null ? Component.literal("?") : dev.jonas.remains.social.Texts.side(f)), reg));
            e.putBoolean("main", q.main);
            e.putBoolean("back", q.stage == 1);
            qs.add(e);
        }
        t.put("quests", qs);
        // Without an oath, "oath" is an empty string rather than absent.
        t.putString("oath", s.oath == null ? "" : Component.Serializer.toJson(
                dev.jonas.remains.social.Texts.side(s.oath), reg));
        t.putString("coins", Component.Serializer.toJson(
                dev.jonas.remains.social.Coins.text(dev.jonas.remains.social.Coins.held(p)), reg));
        // Standing with every faction.
        ListTag reps = new ListTag();
        // Every faction appears, with its tier text, raw reputation value and serialized name.
        for (var f : Faction.values()) {
            CompoundTag e = new CompoundTag();
            e.putString("text", Component.Serializer.toJson(
                    dev.jonas.remains.social.Texts.word("tier",
                            dev.jonas.remains.social.Texts.side(f), s.tier(f).text()), reg));
            e.putInt("value", s.rep(f));
            e.putString("side", f.getSerializedName());
            reps.add(e);
        }
        t.put("reps", reps);
        return t;
    }

    /**
     * Read a page of a story — say so, and (when it was the last missing part of a
     * story with several) declare the story gathered. Reading a page a second time is no news.
     */
    public static void page(ServerPlayer p, String story, int part) {
        Progress progress = of(p);
        // This repeats the ensureBook handout, but the save is left to the changed call at the
        // end.
        if (!progress.book) {
            // the first page read also hands out the book
            progress.book = true;
            ItemStack chronicle = new ItemStack(RemainsBlocks.CHRONICLE.get());
            if (!p.getInventory().add(chronicle)) {
                p.drop(chronicle, false);
            }
            p.displayClientMessage(Component.translatable("message.remains.chronicle_found")
                    .withStyle(ChatFormatting.DARK_GREEN), false);
        }
        // The reset happens before the duplicate check, so even a page the player already has
        // makes the guide search again on its next tick.
        Guide.reset(p); // the guide picks its next target on its next tick
        // Set.add returns false for a known key, and the early return skips the save because
        // nothing changed.
        if (!progress.parts.add(story + "#" + part)) {
            p.displayClientMessage(Component.translatable("message.remains.page_known")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // A malformed id or an unknown story still records the part and plays the sound, but shows
        // no title message.
        ResourceLocation id = ResourceLocation.tryParse(story);
        var s = id == null ? null : Stories.all().get(id);
        p.level().playSound(null, p.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 0.9f);
        if (s != null) {
            Component title = Component.translatable(s.title());
            boolean whole = true;
            // The story is whole only if keys #1 through #size are all present; a three-part story
            // needs #1, #2 and #3.
            for (int i = 1; i <= s.parts().size(); i++) {
                whole &= progress.parts.contains(story + "#" + i);
            }
            // Single-part stories never get the completion message, and finished.add makes sure a
            // story is announced as done only once.
            if (whole && s.parts().size() > 1 && progress.finished.add(story)) {
                p.displayClientMessage(Component.translatable("message.remains.story_done", title)
                        .withStyle(ChatFormatting.DARK_GREEN), false);
                p.level().playSound(null, p.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.6f, 1.2f);
            } else {
                p.displayClientMessage(Component.translatable("message.remains.page_added", title)
                        .withStyle(ChatFormatting.GREEN), true);
            }
        }
        changed(p, progress);
    }

    /**
     * Everything the Chronicle shows of one reader: the arithmetic, the stories,
     * the next leaf, the social text, the atlas and the rulers. It tells nothing the
     * reader has not earned: a story's pages appear only once gathered.
     */
    public static CompoundTag snapshot(ServerPlayer p) {
        Progress progress = of(p);
        CompoundTag out = new CompoundTag();
        out.putInt("discovered", progress.discovered);
        out.putInt("looted", progress.looted);
        out.putInt("items", progress.items);
        out.putInt("wealthy", progress.wealthy);
        out.putInt("parts", progress.parts.size());
        out.putInt("stories", progress.finished.size());

        var all = new ArrayList<>(Stories.all().entrySet());
        // Multi-part stories sort before single-part ones, then by order, then by id, so two
        // journals with order 1 and 2 come before any single page.
        all.sort((x, y) -> {
            int l = x.getValue().parts().size() > 1 ? 0 : 1, r = y.getValue().parts().size() > 1 ? 0 : 1;
            if (l != r) {
                return Integer.compare(l, r);
            }
            int o = Integer.compare(x.getValue().order(), y.getValue().order());
            return o != 0 ? o : x.getKey().compareTo(y.getKey());
        });
        ListTag stories = new ListTag();
        int journals = 0;
        for (var e : all) {
            var s = e.getValue();
            if (s.parts().size() > 1) {
                // journals counts the multi-part stories, no matter how many the player has found.
                journals++;
            }
            CompoundTag st = new CompoundTag();
            st.putString("id", e.getKey().toString());
            st.putString("title", s.title());
            s.author().ifPresent(a -> st.putString("author", a));
            st.putString("faction", s.faction());
            st.putInt("order", s.order());
            ListTag parts = new ListTag();
            for (int i = 0; i < s.parts().size(); i++) {
                var part = s.parts().get(i);
                CompoundTag pt = new CompoundTag();
                pt.putString("where", part.where());
                // List index i maps to the 1-based key, so index 0 is checked as "#1".
                boolean found = progress.parts.contains(e.getKey() + "#" + (i + 1));
                pt.putBoolean("found", found);
                // Page text is sent only for parts that were found, so the client never receives
                // unearned pages.
                if (found) {
                    ListTag pages = new ListTag();
                    for (var k : part.pages()) {
                        pages.add(net.minecraft.nbt.StringTag.valueOf(k));
                    }
                    pt.put("pages", pages);
                }
                parts.add(pt);
            }
            st.put("parts", parts);
            stories.add(st);
        }
        out.put("list", stories);

        // Guide.next gives a 0-based part, and adding 1 makes next_part match the 1-based keys.
        Guide.next(progress).ifPresent(f -> {
            out.putString("next", f.id().toString());
            out.putInt("next_part", f.part() + 1);
        });
        out.putInt("journals", journals);
        out.put("social", social(p));

        // Which bosses are dead, and the reader's atlas.
        Set<String> dead = new HashSet<>();
        for (var b : dev.jonas.remains.boss.Boss.values()) {
            // A boss counts as dead when Uniques reports "remains:<role>" dead in this level.
            if (Uniques.isDead(p.serverLevel(), ResourceLocation.fromNamespaceAndPath("remains", b.role))) {
                dead.add(b.role);
            }
        }
        Atlas atlas = Atlas.of(p);
        out.put("atlas", atlas.snapshot(p, dead));
        // Each boss: whether it is dead, and whether the reader has found its seat.
        ListTag rulers = new ListTag();
        for (var b : dev.jonas.remains.boss.Boss.values()) {
            CompoundTag r = new CompoundTag();
            r.putString("role", b.role);
            r.putBoolean("dead", dead.contains(b.role));
            // Whether the reader has found a boss's seat comes from the same atlas instance that
            // was just snapshotted.
            r.putBoolean("found", atlas.foundSeat(b.role));
            rulers.add(r);
        }
        out.put("rulers", rulers);
        return out;
    }
}
