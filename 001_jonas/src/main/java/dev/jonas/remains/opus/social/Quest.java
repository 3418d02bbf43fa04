/*
 * Holds one quest's state and converts it to and from an NBT compound. save writes each field
 * under a capitalised key, and load builds a fresh Quest from such a compound, using the field
 * defaults for missing keys. giver, target and targetId are written only when non-null and read
 * back as null when their key is absent, so they survive a save and load round trip.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.Nbt;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * One thing someone needs done, saved to and loaded from NBT.
 */
public final class Quest {
    /**
     * Saved by constant name, so renaming or removing a constant makes older saves load as GATHER.
     */
    public enum Type {
        MISSING, RESCUE, BOUNTY, SLAY, DELIVER, GATHER, SCOUT, DEFEND, HUNT,
        GRUDGE,
        STORY
    }

    /** Quest stages. */
    public static final int OPEN = 0, BACK = 1, DONE = 2;

    /**
     * Each instance gets a new random id, and load replaces it only when an "Id" key exists, so a
     * compound without one gets a fresh id on every load.
     */
    public java.util.UUID id = java.util.UUID.randomUUID();
    public Type type = Type.GATHER;
    public String faction = "";
    public String giverName = "", dim = "minecraft:overworld";
    @Nullable public java.util.UUID giver;
    public net.minecraft.class_2338 home = net.minecraft.class_2338.field_10980, target;
    public String targetName = "";
    public String item = "", enemy = "", place = "";
    @Nullable public java.util.UUID targetId;
    public final List<java.util.UUID> raiders = new ArrayList<>();
    /**
     * stage holds OPEN, BACK or DONE, and open() is true only for OPEN.
     */
    public int need, have, reward, rep, stage;
    public boolean spawned, main;
    /**
     * race is -1 both here and in load when "Race" is absent, so -1 marks an unset race while a
     * saved 0 stays 0.
     */
    public int race = -1, variant; public boolean female; public long seed, made;

    public boolean open() { return stage == OPEN; }

    public net.minecraft.class_2487 save() {
        var t = new net.minecraft.class_2487();
        t.method_10566("Id", Nbt.uuid(id));
        t.method_10582("Type", type.name());
        t.method_10582("Faction", faction);
        t.method_10582("GiverName", giverName);
        t.method_10582("Dim", dim);
        if (giver != null) t.method_10566("Giver", Nbt.uuid(giver));
        t.method_67494("Home", net.minecraft.class_2338.field_25064, home);
        if (target != null) t.method_67494("Target", net.minecraft.class_2338.field_25064, target);
        t.method_10582("TargetName", targetName);
        t.method_10582("Item", item);
        t.method_10582("Enemy", enemy);
        t.method_10582("Place", place);
        if (targetId != null) t.method_10566("TargetId", Nbt.uuid(targetId));
        // Raiders are written as a list of UUID tags in list order.
        var r = new net.minecraft.class_2499();
        for (var u : raiders) r.add(Nbt.uuid(u));
        t.method_10566("Raiders", r);
        t.method_10569("Need", need);
        t.method_10569("Have", have);
        t.method_10569("Reward", reward);
        t.method_10569("Rep", rep);
        t.method_10569("Stage", stage);
        t.method_10556("Spawned", spawned);
        t.method_10556("Main", main);
        t.method_10544("Seed", seed);
        t.method_10544("Made", made);
        t.method_10569("Race", race);
        t.method_10569("Variant", variant);
        t.method_10556("Female", female);
        return t;
    }

    public static Quest load(net.minecraft.class_2487 t) {
        var q = new Quest();
        if (t.method_10545("Id")) q.id = Nbt.uuid(t.method_10580("Id"));
        // A missing key yields "", and valueOf then throws IllegalArgumentException, as it does
        // for any unknown name, so the type falls back to GATHER.
        try {
            q.type = Type.valueOf(t.method_68564("Type", ""));
        } catch (IllegalArgumentException x) {
            q.type = Type.GATHER;
        }
        q.faction = t.method_68564("Faction", "");
        q.giverName = t.method_68564("GiverName", "");
        // The overworld applies only when "Dim" is absent. A stored empty string stays empty.
        q.dim = t.method_10545("Dim") ? t.method_68564("Dim", "") : "minecraft:overworld";
        q.giver = t.method_10545("Giver") ? Nbt.uuid(t.method_10580("Giver")) : null;
        // A missing or unreadable home falls back to the same constant the field starts with.
        q.home = t.method_67491("Home", net.minecraft.class_2338.field_25064).orElse(net.minecraft.class_2338.field_10980);
        q.target = t.method_67491("Target", net.minecraft.class_2338.field_25064).orElse(null);
        q.targetName = t.method_68564("TargetName", "");
        q.item = t.method_68564("Item", "");
        q.enemy = t.method_68564("Enemy", "");
        q.place = t.method_68564("Place", "");
        q.targetId = t.method_10545("TargetId") ? Nbt.uuid(t.method_10580("TargetId")) : null;
        // Raiders are appended in saved order to the new quest's empty list. raiders is final, so
        // it is filled in place and never replaced.
        for (var u : t.method_68569("Raiders")) q.raiders.add(Nbt.uuid(u));
        q.need = t.method_68083("Need", 0);
        q.have = t.method_68083("Have", 0);
        q.reward = t.method_68083("Reward", 0);
        q.rep = t.method_68083("Rep", 0);
        q.stage = t.method_68083("Stage", 0);
        q.spawned = t.method_68566("Spawned", false);
        q.main = t.method_68566("Main", false);
        q.seed = t.method_68080("Seed", 0L);
        q.made = t.method_68080("Made", 0L);
        q.race = t.method_10545("Race") ? t.method_68083("Race", 0) : -1;
        q.variant = t.method_68083("Variant", 0);
        q.female = t.method_68566("Female", false);
        return q;
    }
}
