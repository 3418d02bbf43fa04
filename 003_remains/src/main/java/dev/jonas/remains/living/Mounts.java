package dev.jonas.remains.living;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Markings;
import net.minecraft.world.entity.animal.horse.Variant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;

/** Spawns a tamed horse for a folk rider, with coat and barding chosen by faction. */
public final class Mounts {
    /**
     * Horses spawned here carry this tag.
     */
    public static final String TAG = "remains_mount";
    private Mounts() {}

    public static @Nullable Horse mount(ServerLevel level, Folk rider) {
        Horse h = EntityType.HORSE.create(level);
        if (h == null) return null;
        var rnd = level.random;
        h.moveTo(rider.getX(), rider.getY(), rider.getZ(), rider.getYRot(), 0);
        // finalizeSpawn runs first, so the coat and markings set below overwrite whatever it
        // picked.
        h.finalizeSpawn(level, level.getCurrentDifficultyAt(rider.blockPosition()), MobSpawnType.EVENT, null);
        h.setTamed(true);
        h.addTag(TAG);

        Faction side = rider.faction();
        Variant coat = switch (side) {
            case BARROW -> rnd.nextBoolean() ? Variant.GRAY : Variant.WHITE;
            case TUSK -> rnd.nextBoolean() ? Variant.BLACK : Variant.DARK_BROWN;
            case GUILD -> rnd.nextBoolean() ? Variant.CHESTNUT : Variant.CREAMY;
            // Other factions get any coat with equal odds.
            default -> Variant.values()[rnd.nextInt(Variant.values().length)];
        };
        h.setVariant(coat);
        setMarkings(h, Markings.values()[rnd.nextInt(Markings.values().length)]);

        // Iron for Barrow riders with at least 30 max health, dyed leather for other Barrow and Tusk riders, none otherwise.
        ItemStack barding = switch (side) {
            // A Barrow rider with 30 max health gets iron. One with 29 gets leather.
            case BARROW -> new ItemStack(rider.getMaxHealth() >= 30 ? Items.IRON_HORSE_ARMOR : Items.LEATHER_HORSE_ARMOR);
            case TUSK -> new ItemStack(Items.LEATHER_HORSE_ARMOR);
            default -> ItemStack.EMPTY;
        };
        if (barding.is(Items.LEATHER_HORSE_ARMOR))
            barding.set(DataComponents.DYED_COLOR, new DyedItemColor(side == Faction.TUSK ? 0x4A3A2A : 0x7A2020, false));
        if (!barding.isEmpty()) h.setBodyArmorItem(barding);

        // The horse must be in the level before the rider is forced onto it.
        level.addFreshEntity(h);
        rider.startRiding(h, true);
        return h;
    }

    // Markings are packed into the second byte of the saved "Variant" int, so they are set through save data.
    private static void setMarkings(Horse h, Markings m) {
        CompoundTag t = new CompoundTag();
        // Round-tripping through save data rewrites every saved field with its current value. Only
        // the markings change.
        h.addAdditionalSaveData(t);
        int packed = t.getInt("Variant");
        // The low byte (coat) is kept and the marking id goes in bits 8 to 15. Packed 0x03 with
        // marking id 2 becomes 0x0203.
        t.putInt("Variant", (packed & 0xFF) | ((m.getId() << 8) & 0xFF00));
        h.readAdditionalSaveData(t);
    }
}
