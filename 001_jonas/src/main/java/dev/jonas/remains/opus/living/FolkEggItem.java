/*
 * Turns an egg item into a folk spawner. of() builds a stack whose custom entity data holds a
 * "remains:"-prefixed role and whose name is built from that role. role() and egg() read that role
 * back. The use override passes the stored role to spawn(), which creates the folk, checks
 * MobConfig, places and turns it, finishes it and adds it to the level. spawn() returns null on
 * any refusal, so the use override can report failure without using up the egg.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Ext;
import dev.jonas.remains.opus.MobConfig;

import javax.annotation.Nullable;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** The folk egg: using it on a block spawns a folk. The role is stamped onto the egg
 *  itself as entity data, and the egg's name follows it. An egg with no role spawns
 *  a folk with no role. */
public class FolkEggItem extends class_1792 {

    public FolkEggItem(class_1792.class_1793 props) {
        super(props);
    }

    /** A fresh stack of this egg, bound to the given egg's role. */
    public static class_1799 of(OpusEntities.Egg egg) {
        var st = new class_1799(OpusEntities.FOLK_EGG.get());
        var tag = new class_2487();
        // The prefix written here is the same one egg() compares against; if the two differ, no
        // stamped egg can be matched back to its registry entry.
        tag.method_10582("Role", "remains:" + egg.role());
        st.method_57379(class_9334.field_49628,
            class_9279.method_57456(tag));
        st.method_57379(class_9334.field_50239,
            class_2561.method_43469(
                "item.remains.folk_egg.named",
                class_2561.method_43471("role.remains." + egg.role())));
        return st;
    }

    /** The role a stack's egg is bound to, or null when unbound. */
    @Nullable
    public static String role(class_1799 st) {
        var data = st.method_58694(class_9334.field_49628);
        if (data == null) return null;
        // A missing Role key reads as the empty default, which is turned into null below, so
        // callers only ever see null for an unbound egg.
        String r = data.method_57461().method_68564("Role", "");
        return r.isEmpty() ? null : r;
    }

    /** The egg a stack carries, matched back to the registry off its bound role. */
    @Nullable
    public static OpusEntities.Egg egg(class_1799 st) {
        String r = role(st);
        if (r == null) return null;
        // Linear scan of OpusEntities.EGGS; the first egg whose prefixed role equals the stored
        // string is returned, so if two eggs share a role the earlier one wins.
        for (OpusEntities.Egg e : OpusEntities.EGGS)
            if (r.equals("remains:" + e.role())) return e;
        return null;
    }

    @Override
    public class_1269 method_7884(class_1838 ctx) {
        // Only a server level spawns anything; elsewhere the method returns field_5812 at once,
        // spawning nothing and using up nothing.
        if (!(ctx.method_8045() instanceof class_3218 level))
            return class_1269.field_5812;
        var st = ctx.method_8041();
        // The folk goes into the block next to the clicked face, not into the clicked block
        // itself.
        var at = ctx.method_8037().method_10093(ctx.method_8038());
        String role = role(st);
        Folk folk = spawn(level, at, role == null ? null : class_2960.method_12829(role));
        // A refused spawn returns before the stack shrinks, so the egg is kept.
        if (folk == null) return class_1269.field_5814;
        // A user with field_7477 set gets a summoned folk and keeps the egg; a null user always
        // uses up one egg.
        if (ctx.method_8036() != null && ctx.method_8036().method_31549().field_7477)
            folk.summoned();
        if (ctx.method_8036() == null || !ctx.method_8036().method_31549().field_7477)
            st.method_7934(1);
        return class_1269.field_21466;
    }

    /** Spawns a folk with the given role at the given position; null when the role may
     *  not spawn or the folk could not be added to the level. */
    @Nullable
    public static Folk spawn(class_3218 level, class_2338 at, @Nullable class_2960 role) {
        // The entity is created before the config check; when roleSpawns refuses, it is simply
        // dropped without ever being added to the level.
        var folk = OpusEntities.FOLK.get().method_5883(level, class_3730.field_16471);
        if (folk == null || !MobConfig.roleSpawns(role))
            return null;
        if (role != null) folk.setRole(role);
        // Centred on the block (x + 0.5, z + 0.5) at its bottom, with a random yaw between 0 and
        // 360 and a pitch of 0.
        folk.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5,
            level.field_9229.method_43057() * 360F, 0);
        // Body and head start out facing the same way as the spawn yaw.
        float yaw = folk.method_36454();
        folk.field_6283 = yaw; folk.field_6220 = yaw;
        folk.field_6241 = yaw; folk.field_6259 = yaw;
        // Finished with the local difficulty at the spawn block, before the fixed name is set and
        // before it is added to the level.
        folk.method_5943(level, level.method_8404(at),
            class_3730.field_16465, null);
        // Only the path is checked, so a role with any namespace and the path "underjoker" gets
        // the fixed name.
        if (role != null && role.method_12832().equals("underjoker"))
            folk.rename(class_2561.method_43471("heist.opus.name.underjoker").getString(), true);
        level.method_30771(folk);
        // Adding can fail without an error; Ext.isAddedToLevel decides whether the caller gets the
        // folk or null.
        return Ext.isAddedToLevel(folk) ? folk : null;
    }
}
