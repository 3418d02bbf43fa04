package dev.jonas.remains;

import com.mojang.serialization.Dynamic;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A corpse holds its gear in thirteen slots: hands and armour, four pockets and three pins. A
 * {@link #loot} table may fill the empty pockets once (see {@link #unpack(Player)}), and we remember
 * who has looked ({@link #seen}) and who has actually taken from it ({@link #searched}).
 */
public class CorpseBlockEntity extends BlockEntity {

    public static final int MAINHAND = 0;
    public static final int OFFHAND = 1;
    public static final int HEAD = 2;
    public static final int CHEST = 3;
    public static final int LEGS = 4;
    public static final int FEET = 5;
    /**
     * Pockets are slots 6 to 9 and pins are slots 10 to 12, so SLOTS equals PIN + PINS. Moving any
     * block of slots means updating SEARCH, unpack and pinned as well.
     */
    public static final int POCKET = 6;
    public static final int POCKETS = 4;
    public static final int PIN = 10;
    public static final int PINS = 3;

    public static final int SLOTS = 13;

    /** How much blood lies around the body. */
    public static final int BLOOD_FULL = 0;
    public static final int BLOOD_SOME = 1;
    public static final int BLOOD_NONE = 2;

    /** Order in which {@link #takeOne()} empties slots: pins, then pockets, then hands and armour. */
    private static final int[] SEARCH = {
        PIN, PIN + 1, PIN + 2,
        POCKET, POCKET + 1, POCKET + 2, POCKET + 3,
        MAINHAND, OFFHAND, HEAD, CHEST, LEGS, FEET
    };

    /**
     * The list has a fixed size of thirteen. set replaces a slot and never grows the list, and
     * empty slots hold ItemStack.EMPTY rather than null.
     */
    private final NonNullList<ItemStack> gear = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    @Nullable
    private ResourceLocation pose;
    /** A one-off pose; when present it overrides {@link #pose}. */
    @Nullable
    private CorpsePose custom;

    /**
     * Stored as whole degrees in a byte; the ±45 clamp keeps it in range.
     */
    private byte skew;
    /**
     * Stored in 1/32-block steps; see setOffset.
     */
    private byte offX, offZ;
    private byte tilt;
    private Person person = Person.DEFAULT;
    private boolean preserved;
    private byte blood;
    private long since;
    private String name = "";
    private boolean showName = true;
    private boolean flies = true;
    @Nullable private String pageStory;
    private int pagePart;
    private boolean wealthy;

    /** Players who've looked at this corpse at least once. */
    private final Set<UUID> seen = new HashSet<>();
    /** Players who've actually taken something from it. */
    private final Set<UUID> searched = new HashSet<>();

    /** The loot table rolled into the pockets by {@link #unpack(Player)}, if any. */
    @Nullable private ResourceKey<LootTable> loot;
    /**
     * A seed of 0 is never written, and an absent key reads back as 0, so the value round-trips
     * either way.
     */
    private long lootSeed;

    public CorpseBlockEntity(BlockPos pos, BlockState state) {
        super(RemainsBlockEntities.CORPSE.get(), pos, state);
    }

    public ItemStack gear(int slot) {
        return gear.get(slot);
    }

    @Nullable
    public ResourceLocation poseId() {
        return pose;
    }

    /** An authored one-off pose, or null when the corpse wears one of the named shapes. */
    @Nullable
    public CorpsePose customPose() {
        return custom;
    }

    public float skew() {
        return skew;
    }

    public Person person() {
        return person;
    }

    public boolean preserved() {
        return preserved;
    }

    public int blood() {
        return blood;
    }

    public long since() {
        return since;
    }

    public String name() {
        return name;
    }

    public boolean showName() {
        return showName;
    }

    public boolean flies() {
        return flies;
    }

    /** Names a corpse; capped at 48 characters, null clears it. */
    public void setName(String name) {
        // The cap counts UTF-16 chars. A 60-char name keeps its first 48.
        this.name = name == null ? "" : (name.length() > 48 ? name.substring(0, 48) : name);
    }

    public void setShowName(boolean show) {
        this.showName = show;
    }

    public void setFlies(boolean flies) {
        this.flies = flies;
    }

    public boolean hasPage() {
        return pageStory != null;
    }

    @Nullable
    public String pageStory() {
        return pageStory;
    }

    public int pagePart() {
        return pagePart;
    }

    /** Tucks a page of a story into this body; null clears it. */
    public void setPage(@Nullable String story, int part) {
        this.pageStory = story;
        this.pagePart = part;
    }

    public boolean wealthy() {
        return wealthy;
    }

    public void setWealthy(boolean wealthy) {
        this.wealthy = wealthy;
    }

    public boolean seenBy(UUID who) {
        return seen.contains(who);
    }

    /** Records that {@code who} has looked; returns true the first time. */
    public boolean markSeen(UUID who) {
        // Only a first look marks the chunk dirty. Repeat looks change nothing and skip the save.
        boolean fresh = seen.add(who);
        if (fresh) setChanged();
        return fresh;
    }

    /** Has {@code who} actually taken anything from this body? */
    public boolean searchedBy(UUID who) {
        return searched.contains(who);
    }

    /** Records that {@code who} took from it; returns true the first time. */
    public boolean markSearched(UUID who) {
        boolean fresh = searched.add(who);
        if (fresh) setChanged();
        return fresh;
    }

    /** Sets the loot table and seed to roll on {@link #unpack(Player)}; null clears it. */
    public void setLoot(@Nullable ResourceKey<LootTable> table, long seed) {
        this.loot = table;
        this.lootSeed = seed;
    }

    /**
     * Rolls the loot table into the empty pockets, once, on the server. Items that don't fit are
     * discarded.
     */
    public void unpack(@Nullable Player who) {
        // Does nothing on the client or when no table is set. On the client loot is left in place
        // for the server to roll.
        if (loot == null || !(level instanceof ServerLevel sl)) return;
        ResourceKey<LootTable> id = loot;
        // The table is cleared before rolling, so a second call finds null and returns. The
        // pockets are filled once at most.
        loot = null;

        LootTable table = sl.getServer().reloadableRegistries().getLootTable(id);
        LootParams.Builder params = new LootParams.Builder(sl)
            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition));
        // Luck and THIS_ENTITY are supplied only when a player is given. Without one, the table
        // rolls with just the origin.
        if (who != null) params.withLuck(who.getLuck()).withParameter(LootContextParams.THIS_ENTITY, who);
        java.util.List<ItemStack> rolled = table.getRandomItems(params.create(LootContextParamSets.CHEST), lootSeed);

        // Fills only empty pockets, in order, and stops at the first pin slot. With pockets 6 and
        // 8 already full, three rolled stacks land in 7 and 9 and the third is dropped.
        int i = POCKET;
        for (ItemStack got : rolled) {
            while (i < PIN && !gear.get(i).isEmpty()) i++;
            if (i >= PIN) break;
            gear.set(i++, got);
        }
        // Syncs even when the roll produced nothing, because loot has already been cleared and
        // must be saved.
        sync();
    }

    public CorpsePose resolvePose() {
        return custom != null ? custom : Poses.get(level, pose);
    }

    /** Sets pose, heading and person; clears the custom pose, tilt and offset. */
    public void look(@Nullable ResourceLocation pose, float skew, Person person) {
        this.pose = pose;
        this.custom = null;
        // Math.round gives whole degrees. The clamp keeps them inside a byte, and a new look
        // resets any manual tilt or offset.
        this.skew = (byte) Mth.clamp(Math.round(skew), -45, 45);
        this.tilt = 0;
        this.offZ = 0;
        this.offX = 0;
        this.person = person;
    }

    /** Yaw correction in degrees, clamped to ±45. */
    public void setSkew(float degrees) {
        this.skew = (byte) Mth.clamp(Math.round(degrees), -45, 45);
    }

    /** Offset in blocks, stored in 1/32 steps and clamped to ±0.75 on each axis. */
    public void setOffset(double x, double z) {
        // For example x = 0.5 gives 16 steps (0.5 blocks), while x = 1.0 gives 32, clamped to 24
        // (0.75 blocks).
        this.offX = (byte) Mth.clamp(Math.round(x * 32), -24, 24);
        this.offZ = (byte) Mth.clamp(Math.round(z * 32), -24, 24);
    }

    /** Tilt in degrees, clamped to ±60. */
    public void setTilt(float degrees) {
        this.tilt = (byte) Mth.clamp(Math.round(degrees), -60, 60);
    }

    public float tilt() { return tilt; }

    public float offX() { return offX / 32f; }

    public float offZ() { return offZ / 32f; }

    public void setPerson(Person person) {
        this.person = person;
    }

    /** Sets a one-off pose carried in the body; null returns the corpse to its named pose. */
    public void setCustomPose(@Nullable CorpsePose pose) {
        this.custom = pose == null ? null : pose.sane();
    }

    public void setPreserved(boolean preserved) {
        this.preserved = preserved;
    }

    public void setBlood(int blood) {
        // Out-of-range values snap to the nearest of the three levels, so -1 becomes BLOOD_FULL
        // and 7 becomes BLOOD_NONE.
        this.blood = (byte) Mth.clamp(blood, BLOOD_FULL, BLOOD_NONE);
    }

    public void setSince(long tick) {
        this.since = tick;
    }

    /** Places the gear in a slot: {@code put(POCKET + 2, stack)} tucks something in the third pocket. */
    public void put(int slot, ItemStack stack) {
        // This neither marks the entity changed nor syncs it. The caller must call sync()
        // afterwards.
        gear.set(slot, stack);
    }

    /**
     * This corpse has given up all its gear and has no loot to roll and no page to read.
     */
    public boolean stripped() {
        // A pending loot table still counts as contents, so a corpse with empty pockets but
        // unrolled loot is not stripped.
        if (loot != null || pageStory != null) return false;
        for (ItemStack s : gear) if (!s.isEmpty()) return false;
        return true;
    }

    /** Pulls out the next non-empty slot in {@link #SEARCH} order, pins first, and leaves it {@link ItemStack#EMPTY}. */
    public ItemStack takeOne() {
        // Each successful take syncs at once, so clients see the slot empty before the next call.
        for (int slot : SEARCH) {
            ItemStack s = gear.get(slot);
            if (!s.isEmpty()) {
                gear.set(slot, ItemStack.EMPTY);
                sync();
                return s;
            }
        }
        return ItemStack.EMPTY;
    }

    /** The full slots left to take, the story page included. */
    public int left() {
        // The page counts toward this total even though takeOne never returns it.
        int n = pageStory != null ? 1 : 0;
        for (ItemStack s : gear) if (!s.isEmpty()) n++;
        return n;
    }

    /** Whether any of the three pin slots is still filled. */
    public boolean pinned() {
        // Scans slots 10 to 12, the pins only.
        for (int i = PIN; i < SLOTS; i++) if (!gear.get(i).isEmpty()) return true;
        return false;
    }

    /**
     * This is the live list. Writes through it skip setChanged and sync.
     */
    public NonNullList<ItemStack> all() {
        return gear;
    }

    public void sync() {
        setChanged();
        if (level != null) {
            // Flag 3 both notifies neighbours and sends the update to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        // Person is always written; the name only when one is set, matching how save omits an
        // empty name.
        builder.set(RemainsComponents.PERSON.get(), person);
        if (!name.isEmpty()) builder.set(RemainsComponents.NAME.get(), name);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        Person p = input.get(RemainsComponents.PERSON.get());
        if (p != null) person = p;
        String n = input.get(RemainsComponents.NAME.get());
        // Goes through setName so the 48-char cap applies to names arriving from an item.
        if (n != null) setName(n);
    }

    public void removeComponentsFromTag(CompoundTag tag) {
        // These keys travel as item components, so they are dropped from the tag to avoid carrying
        // the same data twice.
        tag.remove("Person");
        tag.remove("Name");
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // loadAllItems only writes the slots present in the tag. Clearing first empties any slot
        // the saved data leaves out.
        gear.clear();
        ContainerHelper.loadAllItems(tag, gear, registries);
        // A malformed id gives null here, the same as no pose.
        pose = tag.contains("Pose") ? ResourceLocation.tryParse(tag.getString("Pose")) : null;
        // Undecodable data drops to null instead of failing the load, and a decoded pose is
        // cleaned with sane() just like setCustomPose.
        custom = tag.contains("CustomPose")
            ? CorpsePose.CODEC.parse(new Dynamic<>(NbtOps.INSTANCE, tag.get("CustomPose"))).result()
                .map(CorpsePose::sane).orElse(null)
            : null;
        // Absent byte keys read as 0, which matches save omitting zero offsets and tilt.
        skew = tag.getByte("Skew");
        offX = tag.getByte("OffX");
        offZ = tag.getByte("OffZ");
        tilt = tag.getByte("Tilt");
        if (tag.contains("Person")) {
            person = Person.CODEC.parse(new Dynamic<>(NbtOps.INSTANCE, tag.get("Person")))
                .result().orElse(Person.DEFAULT);
        } else {
            // Without a stored person, the old body-type byte becomes the variant.
            person = new Person(Race.HUMAN, (tag.getByte("Body") & 0xFF) % 4);
        }
        preserved = tag.getBoolean("Preserved");
        // Clamped again on load, so a stray stored value still lands in 0..2.
        blood = (byte) Mth.clamp(tag.getByte("Blood"), BLOOD_FULL, BLOOD_NONE);
        since = tag.getLong("Since");
        name = tag.getString("Name");
        showName = !tag.getBoolean("HideName"); // absent key = shown
        flies = !tag.getBoolean("NoFlies");
        wealthy = tag.getBoolean("Wealthy");
        pageStory = tag.contains("PageStory") ? tag.getString("PageStory") : null;
        pagePart = tag.getInt("PagePart");
        // Cleared before reading, so a reload or client update replaces the sets instead of
        // merging into them.
        seen.clear();
        searched.clear();
        // createUUID writes each UUID as an int array, which is why the list is read with that
        // element type.
        for (Tag t : tag.getList("SeenBy", Tag.TAG_INT_ARRAY)) seen.add(NbtUtils.loadUUID(t));
        for (Tag t : tag.getList("SearchedBy", Tag.TAG_INT_ARRAY)) searched.add(NbtUtils.loadUUID(t));
        loot = tag.contains("LootTable")
            ? ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable")))
            : null;
        lootSeed = tag.getLong("LootTableSeed");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The true flag writes an Items list even when every slot is empty.
        ContainerHelper.saveAllItems(tag, gear, true, registries);
        if (pose != null) tag.putString("Pose", pose.toString());
        if (custom != null) {
            CorpsePose.CODEC.encodeStart(NbtOps.INSTANCE, custom).result().ifPresent(e -> tag.put("CustomPose", e));
        }
        // Skew is always written. The fields below are written only when they differ from what an
        // absent key reads back as.
        tag.putByte("Skew", skew);
        if (offX != 0) tag.putByte("OffX", offX);
        if (offZ != 0) tag.putByte("OffZ", offZ);
        if (tilt != 0) tag.putByte("Tilt", tilt);
        // Person is always written, so anything saved here loads through the codec branch and
        // never the legacy Body byte.
        Person.CODEC.encodeStart(NbtOps.INSTANCE, person).result().ifPresent(e -> tag.put("Person", e));
        if (preserved) tag.putBoolean("Preserved", true);
        if (blood != BLOOD_FULL) tag.putByte("Blood", blood);
        if (since != 0) tag.putLong("Since", since);
        if (!name.isEmpty()) tag.putString("Name", name);
        // Stored inverted so the defaults (name shown, flies on) need no key.
        if (!showName) tag.putBoolean("HideName", true);
        if (!flies) tag.putBoolean("NoFlies", true);
        if (wealthy) tag.putBoolean("Wealthy", true);
        if (pageStory != null) {
            tag.putString("PageStory", pageStory);
            tag.putInt("PagePart", pagePart);
        }
        if (!seen.isEmpty()) {
            ListTag l = new ListTag();
            for (UUID u : seen) l.add(NbtUtils.createUUID(u));
            tag.put("SeenBy", l);
        }
        if (!searched.isEmpty()) {
            ListTag l = new ListTag();
            for (UUID u : searched) l.add(NbtUtils.createUUID(u));
            tag.put("SearchedBy", l);
        }
        if (loot != null) {
            tag.putString("LootTable", loot.location().toString());
            // The seed is written only alongside a table, since it means nothing without one.
            if (lootSeed != 0) tag.putLong("LootTableSeed", lootSeed);
        }
    }

    /**
     * The sync payload leaves out who has seen or searched the corpse.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        // With these removed, a client that loads the payload clears both sets and leaves them
        // empty.
        tag.remove("SeenBy");
        tag.remove("SearchedBy");
        return tag;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds its payload from getUpdateTag, so the same fields are left out here
        // too.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
