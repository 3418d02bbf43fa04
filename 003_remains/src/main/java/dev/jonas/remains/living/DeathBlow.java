/*
 * Builds a DeathBlow from the killing damage source. It tries the cases in order: explosion,
 * projectile, melee, then a fallback. Each case sets the fall direction, the push force and what,
 * if anything, stays pinned in the body. The direction starts as the horizontal offset from the
 * damaging entity to the body, and a projectile's own flight can override it. Enchantment levels
 * come from the dead entity's level registries.
 */
package dev.jonas.remains.living;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

/**
 * How a death happened: the direction and force of the fall, and any projectile left pinned in the body.
 * Decided at the moment of death.
 *
 * {@code force} sets how far it goes. {@code whole} marks an explosion.
 */
public record DeathBlow(Vec3 dir, double force, boolean whole, ItemStack pin, double height, double side, double reach, ItemStack keep, @Nullable Entity thrown) {

    public static DeathBlow of(LivingEntity dead, DamageSource s) {
        Entity direct = s.getDirectEntity(), by = s.getEntity();
        // The direct entity is preferred over the credited one. With neither, dir becomes zero and
        // is replaced by a random heading.
        Vec3 from = direct != null ? direct.position() : by != null ? by.position() : null;
        Vec3 dir = from == null ? Vec3.ZERO : dead.position().subtract(from).multiply(1, 0, 1);
        // No horizontal direction to fall in; pick a random one.
        dir = dir.lengthSqr() < 1e-6 ? Vec3.directionFromRotation(0, dead.getRandom().nextFloat() * 360) : dir.normalize();

        // Explosions are checked before projectiles and melee, so they win whenever the tag
        // matches.
        if (s.is(DamageTypeTags.IS_EXPLOSION))
            return new DeathBlow(dir, 0.22, true, ItemStack.EMPTY, 0.5, 0, 0, ItemStack.EMPTY, null);

        if (direct instanceof AbstractArrow arrow) {
            Vec3 v = arrow.getDeltaMovement();
            Vec3 flat = v.multiply(1, 0, 1);
            if (flat.lengthSqr() > 1e-6) dir = flat.normalize(); // Fall along the projectile's flight.
            double speed = v.length();
            // Gives the hit point as a fraction of body height, with the height floored at 0.5. An
            // arrow at the feet gives 0, and one at the top of a 2-tall body gives 1.
            double height = (arrow.getY() - dead.getY()) / Math.max(dead.getBbHeight(), 0.5);
            Vec3 off = arrow.position().subtract(dead.position()).multiply(1, 0, 1);
            // Removes the part of the offset along dir. side then measures what is left along dir
            // turned a quarter, giving a signed left or right offset. For example, with dir
            // (0,0,1) and offset (0.3,0,0.5), across is (0.3,0,0) and side is -0.3.
            Vec3 across = off.subtract(dir.scale(off.dot(dir)));
            double side = across.dot(new Vec3(-dir.z, 0, dir.x));
            // A loyal trident returns to its owner, so it pins nothing.
            if (arrow instanceof ThrownTrident t) {
                ItemStack st = t.getPickupItemStackOrigin().copy();
                if (level(dead, st, Enchantments.LOYALTY) > 0) return new DeathBlow(dir, 0.12, false, ItemStack.EMPTY, height, side, 0, ItemStack.EMPTY, null);
                return new DeathBlow(dir, 0.16, false, st, height, side, 3.0, st, t);
            }
            // Above speed 1.6 the arrow goes through three times in four and is pinned; otherwise
            // pin is empty, though keep still holds an arrow. Force grows with speed, so speed 3
            // gives 0.135.
            boolean through = speed > 1.6 && dead.getRandom().nextFloat() < 0.75f;
            ItemStack arrowItem = new ItemStack(Items.ARROW);
            return new DeathBlow(dir, 0.03 + 0.035 * speed, false,
                    through ? arrowItem : ItemStack.EMPTY, height, side, 2.2, arrowItem, null);
        }

        // Only melee lands here, because the attacker must also be the direct entity.
        if (by instanceof LivingEntity attacker && direct == by) {
            ItemStack w = attacker.getMainHandItem();
            double f = w.is(Items.MACE) ? 0.20 : w.is(ItemTags.AXES) ? 0.13
                    : w.is(ItemTags.SWORDS) || w.is(Items.TRIDENT) ? 0.08
                    : w.isEmpty() ? 0.05 : 0.07;
            // For example, a sword with Knockback II gives 0.08 + 0.12 = 0.20.
            f += 0.06 * level(dead, w, Enchantments.KNOCKBACK);
            return new DeathBlow(dir, f, false, ItemStack.EMPTY, 0.75, 0, 0, ItemStack.EMPTY, null);
        }

        // Any other death: a faint push.
        return new DeathBlow(dir, 0.015, false, ItemStack.EMPTY, 0.75, 0, 0, ItemStack.EMPTY, null);
    }

    private static int level(LivingEntity e, ItemStack st, ResourceKey<Enchantment> key) {
        // Returns 0 for an empty stack, and also when the registry or the key is not found.
        if (st.isEmpty()) return 0;
        return e.level().registryAccess().lookup(Registries.ENCHANTMENT)
                .flatMap(r -> r.get(key))
                .map(h -> EnchantmentHelper.getItemEnchantmentLevel(h, st))
                .orElse(0);
    }
}
