/*
 * A spawn egg for folk that stores its role as a namespaced id under "Role" in the stack's custom
 * data. of builds a named egg from a registered Egg, role reads the id back, and egg matches it
 * against the registered list. useOn parses the role and passes it to spawn, which creates,
 * places, finalizes and adds the entity.
 */
package dev.jonas.remains.living;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;

/** Spawns a folk on use. The role is kept in a custom-data component. */
public class FolkEggItem extends Item {

    public FolkEggItem(Item.Properties props) {
        super(props);
    }

    public static ItemStack of(RemainsEntities.Egg egg) {
        ItemStack st = new ItemStack(RemainsEntities.FOLK_EGG.get());
        CompoundTag tag = new CompoundTag();
        // The id is the role prefixed with the remains namespace, and egg() compares against
        // exactly this form.
        tag.putString("Role", "remains:" + egg.role());
        st.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        st.set(DataComponents.ITEM_NAME, Component.translatable("item.remains.folk_egg.named",
                Component.translatable("role.remains." + egg.role())));
        return st;
    }

    /** The role id on an egg, or null for a plain one. */
    public static @Nullable String role(ItemStack st) {
        CustomData data = st.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // A missing key reads back as the empty string, which counts as no role.
        String r = data.copyTag().getString("Role");
        return r.isEmpty() ? null : r;
    }

    /** The registered egg matching this stack's role, or null. */
    public static @Nullable RemainsEntities.Egg egg(ItemStack st) {
        String r = role(st);
        if (r == null) return null;
        for (RemainsEntities.Egg e : RemainsEntities.EGGS) if (r.equals("remains:" + e.role())) return e;
        return null;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client the method only reports success; the spawn and the stack change happen on
        // the server.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        ItemStack st = ctx.getItemInHand();
        BlockPos at = ctx.getClickedPos().relative(ctx.getClickedFace());
        var role = role(st);

        // If tryParse cannot parse the role, it yields null and the folk spawns without a role.
        var folk = spawn(level, at, role == null ? null : ResourceLocation.tryParse(role));
        if (folk == null) return InteractionResult.FAIL;
        // The egg is used up unless a player in creative build mode uses it; a use with no player
        // also consumes it.
        if (ctx.getPlayer() == null || !ctx.getPlayer().getAbilities().instabuild)
            st.shrink(1);
        return InteractionResult.CONSUME;
    }

    /** Spawns a folk at the given position, with the given role if any. */
    public static @Nullable Folk spawn(ServerLevel level, BlockPos at, @Nullable ResourceLocation role) {
        Folk folk = RemainsEntities.FOLK.get().create(level);
        if (folk == null) return null;
        // The role is set before positioning, finalizeSpawn and adding, so it is in place when the
        // folk enters the world.
        if (role != null) folk.setRole(role);
        // Centres the folk horizontally in the block next to the clicked face, with a random yaw.
        folk.moveTo(at.getX() + .5, at.getY(), at.getZ() + .5, level.random.nextFloat() * 360, 0);
        folk.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntityWithPassengers(folk);
        return folk;
    }
}
