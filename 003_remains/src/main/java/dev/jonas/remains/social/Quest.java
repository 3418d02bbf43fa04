/*
 * holds one quest's state in public fields and round-trips it through a CompoundTag with save and
 * load. stage holds one of OPEN, BACK and DONE, and open is true only for OPEN. load builds a
 * fresh Quest field by field and falls back to the values the fields start with when a key is
 * missing. absent positions and uuids come back as null, and an unknown type comes back as GATHER.
 */
package dev.jonas.remains.social;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

// a job and its progress, saved to and loaded from NBT.
public final class Quest {
	public enum Type { MISSING, RESCUE, BOUNTY, SLAY, DELIVER, GATHER, SCOUT, DEFEND, HUNT, GRUDGE }

	public static final int OPEN = 0;
	public static final int BACK = 1;
	public static final int DONE = 2;

	/**
	 * a new random id per instance. load replaces it only when the tag has an Id, so a tag without
	 * one gets a different id on every load.
	 */
	public UUID id = UUID.randomUUID();
	public Type type = Type.GATHER;
	public String faction = "";
	public String giverName = "";
	public String dim = "minecraft:overworld";
	@Nullable public UUID giver;
	public BlockPos home = BlockPos.ZERO;

	@Nullable public BlockPos target;
	public String targetName = "";
	public String item = "";
	public String enemy = "";
	public String place = "";
	@Nullable public UUID targetId;
	/**
	 * final, so load appends to the fresh instance's list rather than replacing it.
	 */
	public final List<UUID> raiders = new ArrayList<>();

	public int need;
	public int have;
	public int reward;
	public int rep;
	public int stage;
	public boolean spawned;
	public boolean main;

	/**
	 * -1 by default. load checks for the key because getInt on a missing key would give 0.
	 */
	public int race = -1;
	public int variant;
	public boolean female;

	public long seed;
	public long made;

	public boolean open() {
		return stage == OPEN;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putUUID("Id", id);
		tag.putString("Type", type.name());
		tag.putString("Faction", faction);
		tag.putString("GiverName", giverName);
		tag.putString("Dim", dim);
		// optional fields are only written when set, and load reads their absence back as null.
		if (giver != null) {
			tag.putUUID("Giver", giver);
		}
		tag.put("Home", NbtUtils.writeBlockPos(home));
		if (target != null) {
			tag.put("Target", NbtUtils.writeBlockPos(target));
		}
		tag.putString("TargetName", targetName);
		tag.putString("Item", item);
		tag.putString("Enemy", enemy);
		tag.putString("Place", place);
		if (targetId != null) {
			tag.putUUID("TargetId", targetId);
		}
		ListTag list = new ListTag();
		// each uuid goes in as an int array tag, the element type load asks getList for. a list
		// stored with another type reads back empty.
		for (UUID uuid : raiders) {
			list.add(NbtUtils.createUUID(uuid));
		}
		tag.put("Raiders", list);
		tag.putInt("Need", need);
		tag.putInt("Have", have);
		tag.putInt("Reward", reward);
		tag.putInt("Rep", rep);
		tag.putInt("Stage", stage);
		tag.putBoolean("Spawned", spawned);
		tag.putBoolean("Main", main);
		tag.putLong("Seed", seed);
		tag.putLong("Made", made);
		tag.putInt("Race", race);
		tag.putInt("Variant", variant);
		tag.putBoolean("Female", female);
		return tag;
	}

	public static Quest load(CompoundTag tag) {
		Quest quest = new Quest();
		if (tag.hasUUID("Id")) {
			quest.id = tag.getUUID("Id");
		}
		try {
			// getString gives an empty string for a missing key, which valueOf rejects just like
			// an unknown name.
			quest.type = Type.valueOf(tag.getString("Type"));
		} catch (IllegalArgumentException e) {
			quest.type = Type.GATHER;
		}
		quest.faction = tag.getString("Faction");
		quest.giverName = tag.getString("GiverName");
		// contains is checked because a missing key would read as an empty string, not the
		// overworld.
		quest.dim = tag.contains("Dim") ? tag.getString("Dim") : "minecraft:overworld";
		quest.giver = tag.hasUUID("Giver") ? tag.getUUID("Giver") : null;
		quest.home = NbtUtils.readBlockPos(tag, "Home").orElse(BlockPos.ZERO);
		quest.target = NbtUtils.readBlockPos(tag, "Target").orElse(null);
		quest.targetName = tag.getString("TargetName");
		quest.item = tag.getString("Item");
		quest.enemy = tag.getString("Enemy");
		quest.place = tag.getString("Place");
		quest.targetId = tag.hasUUID("TargetId") ? tag.getUUID("TargetId") : null;
		for (Tag uuid : tag.getList("Raiders", Tag.TAG_INT_ARRAY)) {
			quest.raiders.add(NbtUtils.loadUUID(uuid));
		}
		quest.need = tag.getInt("Need");
		quest.have = tag.getInt("Have");
		quest.reward = tag.getInt("Reward");
		quest.rep = tag.getInt("Rep");
		quest.stage = tag.getInt("Stage");
		quest.spawned = tag.getBoolean("Spawned");
		quest.main = tag.getBoolean("Main");
		quest.seed = tag.getLong("Seed");
		quest.made = tag.getLong("Made");
		quest.race = tag.contains("Race") ? tag.getInt("Race") : -1;
		quest.variant = tag.getInt("Variant");
		quest.female = tag.getBoolean("Female");
		return quest;
	}
}
