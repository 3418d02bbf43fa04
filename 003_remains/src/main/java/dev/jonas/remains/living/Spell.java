/*
 * Each constant holds a spell folk can cast: its serialized name, particle colour, windup,
 * cooldown, an aid flag and a reach. aidFor picks who of the caster's own faction a support spell
 * should go to, and cast runs the chosen spell on the server by switching on the constant. Each
 * branch applies its damage or effects, then draws particles through the Vfx, SpellBolt,
 * BoneSpike, Roots and Echo helpers and plays a sound. The private helpers below handle random
 * teleports, the blink visuals, motes falling onto a head, finding standing ground and pitched
 * sounds.
 */
package dev.jonas.remains.living;

import com.mojang.serialization.Codec;

import dev.jonas.remains.RemainsParticles;
import dev.jonas.remains.vfx.BoneSpike;
import dev.jonas.remains.vfx.Echo;
import dev.jonas.remains.vfx.Roots;
import dev.jonas.remains.vfx.SpellBolt;
import dev.jonas.remains.vfx.Vfx;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

/**
 * Spells folk can cast, with their effects, visuals and sounds.
 */
public enum Spell implements StringRepresentable {

    /**
     * Constructor arguments in order are name, 0xRRGGBB colour, windup, cooldown, aid flag and
     * reach; the six constants from here down have aid set to false.
     */
    FIRE_BOLT("fire_bolt", 0xFF7A20, 20, 60, false, 16),
    BONE_SPIKES("bone_spikes", 0xE8E0C8, 24, 90, false, 12),
    ROOTS("roots", 0x5AA040, 20, 100, false, 14),
    POTION("potion", 0x8A40C0, 16, 70, false, 12),
    EMBER_STORM("ember_storm", 0xFF4A10, 30, 110, false, 16),
    VOID_BOLT("void_bolt", 0xC060FF, 20, 80, false, 16),

    /**
     * These carry aid set to true, as do BLINK and RALLY further down; for them aidFor can pick a
     * recipient on the caster's own side.
     */
    HEAL("heal", 0xFF8AA8, 20, 100, true, 12),
    WARD("ward", 0x9AC8FF, 24, 300, true, 10),
    FRENZY("frenzy", 0xE03020, 24, 300, true, 10),
    /** A short step out of the fight, cast when the target gets within reach. */
    BLINK("blink", 0xB060F0, 8, 120, true, 3),
    /** A stomp - the ground shoves out from the feet. */
    SLAM("slam", 0xB89A6A, 14, 120, false, 4.5),
    /** A horn: everyone on the caster's side close by gets strength, resistance and a little healing. */
    RALLY("rally", 0xFFD040, 20, 400, true, 12),
    /** A cloud - blindness and slowness to everything up close, and the caster slips away. */
    SMOKE("smoke", 0x505058, 10, 240, false, 5);

    /**
     * StringRepresentable.fromEnum encodes and decodes by getSerializedName, so changing a name
     * string changes what stored or sent data must contain.
     */
    public static final Codec<Spell> CODEC = StringRepresentable.fromEnum(Spell::values);

    private final String name;
    /**
     * Packed RGB with no alpha, passed on to every particle and bolt the spell makes.
     */
    public final int colour;
    public final int windup;
    public final int cooldown;
    public final boolean aid;
    /**
     * A distance in blocks; BLINK's 3 matches the 3-block check in aidFor.
     */
    public final double reach;

    Spell(String name, int colour, int windup, int cooldown, boolean aid, double reach) {
        this.name = name; this.colour = colour; this.windup = windup; this.cooldown = cooldown;
        this.aid = aid; this.reach = reach;
    }

    @Override
    public String getSerializedName() { return name; }

    /** Someone of the caster's own side worth doing this for (the caster itself for BLINK), or null when nobody is. */
    public net.minecraft.world.entity.LivingEntity aidFor(Folk caster) {
        // 9.0 is a squared distance, so BLINK returns the caster itself once its target is closer
        // than 3 blocks, and null otherwise.
        if (this == BLINK) {
            net.minecraft.world.entity.LivingEntity t = caster.getTarget();
            return t != null && caster.distanceToSqr(t) < 9.0 ? caster : null;
        }
        // The caster passes its own filter and sits inside its own inflated box, so it can be
        // chosen as a recipient too.
        List<Folk> side = caster.level().getEntitiesOfClass(Folk.class,
                caster.getBoundingBox().inflate(12), f -> f.isAlive() && f.faction() == caster.faction());
        return switch (this) {
            // Among those under 60% health, the lowest health fraction wins; for example 8 of 20
            // (0.4) beats 5 of 10 (0.5), and 15 of 20 (0.75) is never picked.
            case HEAL -> side.stream().filter(f -> f.getHealth() < f.getMaxHealth() * 0.6f)
                    .min((a, b) -> Float.compare(a.getHealth() / a.getMaxHealth(), b.getHealth() / b.getMaxHealth())).orElse(null);
            // Takes the first in query order who is fighting and lacks Resistance; no ranking is
            // applied.
            case WARD -> side.stream().filter(f -> f.getTarget() != null && !f.hasEffect(MobEffects.DAMAGE_RESISTANCE)).findFirst().orElse(null);
            // FRENZY and RALLY share one test, checking only for Strength, which both of them
            // grant.
            case FRENZY, RALLY -> side.stream().filter(f -> f.getTarget() != null && !f.hasEffect(MobEffects.DAMAGE_BOOST)).findFirst().orElse(null);
            // Spells that attack an enemy have no ally to pick.
            default -> null;
        };
    }

    /** The caster's hands - what everything is cast from. */
    static Vec3 hands(net.minecraft.world.entity.LivingEntity caster) {
        // yBodyRot is in degrees; facing is (-sin, cos) in x and z, so at yaw 0 the point is 0.45
        // blocks toward +z, at 72% of the caster's height.
        double yaw = Math.toRadians(caster.yBodyRot);
        return new Vec3(caster.getX() - Math.sin(yaw) * 0.45, caster.getY() + caster.getBbHeight() * 0.72, caster.getZ() + Math.cos(yaw) * 0.45);
    }

    public void cast(Folk caster, net.minecraft.world.entity.LivingEntity at) {
        // On the client nothing happens, so every effect, entity and particle below comes from the
        // server.
        if (!(caster.level() instanceof ServerLevel level)) return;
        Vec3 hand = hands(caster);
        switch (this) {
            case FIRE_BOLT -> {
                // FIRE_BOLT and VOID_BOLT differ only in bolt kind, colour, sound and the two
                // float arguments (0.95/6 here, 0.45/4 for void).
                SpellBolt.shoot(level, caster, SpellBolt.Kind.FIRE, colour, hand, at, 0.95f, 6f);
                sound(level, caster, SoundEvents.BLAZE_SHOOT);
            }

            case BONE_SPIKES -> {
                // A line from the caster to the target, spikes standing the whole way.
                double dx = at.getX() - caster.getX(), dz = at.getZ() - caster.getZ();
                double len = Math.sqrt(dx * dx + dz * dz);
                // Spikes are 1.1 blocks apart, capped at 12. For a target 5.5 blocks away, n = 5 +
                // 2 = 7, so the line runs on to 7.7 blocks, past the target.
                int n = Math.min(12, (int) (len / 1.1) + 2);
                for (int i = 1; i <= n; i++) {
                    double d = i * 1.1;
                    double x = caster.getX() + dx / len * d, z = caster.getZ() + dz / len * d;
                    // Ground height is searched from the target's Y, not the caster's. The integer
                    // argument grows by 2 for each spike along the line.
                    BoneSpike.place(level, caster, x, floor(level, x, at.getY(), z), z, i * 2, 6f);
                }
                sound(level, caster, SoundEvents.EVOKER_CAST_SPELL);
            }

            case ROOTS -> {
                at.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 4, false, false), caster);
                at.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.WEAKNESS, 80, 0, false, false), caster);
                // The caster is both the direct and the causing entity of the magic damage.
                at.hurt(caster.damageSources().indirectMagic(caster, caster), 2f);
                Roots.grow(level, at, 80);
                Vfx.burst(level, RemainsParticles.MOTE.get().of(0x8AF060, 0.07f), at.position().add(0, 0.2, 0), 14, 0.7, 0.05);
                sound(level, caster, SoundEvents.ROOTED_DIRT_BREAK);
                sound(level, caster, SoundEvents.AMETHYST_BLOCK_RESONATE);
            }

            case POTION -> {
                ThrownPotion p = new ThrownPotion(level, caster);
                // Aim at where they are going, not where they are.
                Holder<Potion> kind = caster.getRandom().nextInt(3) == 0
                        ? Potions.SLOWNESS : (caster.getRandom().nextBoolean() ? Potions.POISON : Potions.WEAKNESS);
                // The kind is Slowness with chance 1/3, otherwise Poison or Weakness at 1/2 × 2/3
                // = 1/3 each, so all three are equally likely.
                p.setItem(PotionContents.createItemStack(Items.SPLASH_POTION, kind));
                p.setPos(hand.x, hand.y, hand.z);
                Vec3 m = at.getDeltaMovement();
                // The aim point adds one tick of the target's horizontal motion; dy runs from the
                // caster's feet to 1.1 below the target's eyes.
                double dx = at.getX() + m.x - caster.getX(), dy = at.getEyeY() - 1.1 - caster.getY(), dz = at.getZ() + m.z - caster.getZ();
                double flat = Math.sqrt(dx * dx + dz * dz);
                // Lifting the aim by 20% of the flat distance arcs the throw; 10 blocks away adds
                // 2 to dy. Speed is 0.75 and inaccuracy 8.
                p.shoot(dx, dy + flat * 0.2, dz, 0.75f, 8f);
                level.addFreshEntity(p);
                sound(level, caster, SoundEvents.WITCH_THROW);
            }

            case EMBER_STORM -> {
                // Up to three bolts dropped on the target and the enemies around it.
                List<net.minecraft.world.entity.LivingEntity> near = level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                        at.getBoundingBox().inflate(4), e -> e.isAlive() && caster.isEnemy(e));
                // If the enemy query missed the target, it is put first so it is among the bolts
                // dropped.
                if (!near.contains(at)) near.add(0, at);
                // At most three bolts, taken from the front of the list.
                for (net.minecraft.world.entity.LivingEntity e : near.subList(0, Math.min(3, near.size())))
                    SpellBolt.drop(level, caster, colour, e, 5f);
                Vfx.burst(level, RemainsParticles.EMBER.get().of(colour, 0.08f), hand.add(0, 0.8, 0), 20, 0.3, 0.12);
                sound(level, caster, SoundEvents.BLAZE_SHOOT);
            }

            case VOID_BOLT -> {
                SpellBolt.shoot(level, caster, SpellBolt.Kind.VOID, colour, hand, at, 0.45f, 4f);
                sound(level, caster, SoundEvents.SHULKER_SHOOT);
            }

            case HEAL -> {
                // An instant 6 health, then Regeneration II for 80 ticks.
                at.heal(6f);
                at.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.REGENERATION, 80, 1, false, false), caster);
                Vec3 chest = at.position().add(0, at.getBbHeight() * 0.65, 0);
                // Motes flying from the hands into their chest.
                for (int i = 0; i < 7; i++)
                    Vfx.fly(level, colour, 0.08f + level.random.nextFloat() * 0.05f,
                            hand.add((level.random.nextDouble() - 0.5) * 0.3, (level.random.nextDouble() - 0.5) * 0.3, (level.random.nextDouble() - 0.5) * 0.3),
                            chest, 8 + i * 2);
                Roots.bloom(level, at, 40);
                sound(level, caster, SoundEvents.AMETHYST_BLOCK_CHIME);
            }

            // All three branches act on the caster's surroundings rather than on at; the ward flag
            // only picks the sound.
            case WARD, FRENZY, RALLY -> {
                // An aura, not a touch: everyone of the caster's side close by. RALLY reaches further.
                boolean ward = this == WARD;
                // RALLY draws a larger ring (1.2, 9) than WARD and FRENZY (0.8, 6).
                Vfx.ring(level, RemainsParticles.RING.get().of(colour, this == RALLY ? 1.2f : 0.8f, this == RALLY ? 9f : 6f, 18f), caster.getX(), caster.getY() + 0.06, caster.getZ());
                // RALLY reaches 14 blocks around the caster, the others 10; the caster matches its
                // own faction, so it is buffed as well.
                for (Folk f : level.getEntitiesOfClass(Folk.class, caster.getBoundingBox().inflate(this == RALLY ? 14 : 10), c -> c.isAlive() && c.faction() == caster.faction())) {
                    // The outer case only lets WARD, FRENZY and RALLY in, so default here is
                    // RALLY.
                    switch (this) {
                        case WARD -> {
                            f.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0, false, false), caster);
                            f.setWard(colour);
                            if (f.getTarget() != null) Vfx.ward(level, f, f.getTarget(), colour);
                        }
                        case FRENZY -> {
                            f.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 0, false, false), caster);
                            f.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 0, false, false), caster);
                            strikeDown(level, f, colour);
                        }
                        default -> {
                            f.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.DAMAGE_BOOST, 240, 0, false, false), caster);
                            f.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, 0, false, false), caster);
                            f.heal(4f);
                            strikeDown(level, f, colour);
                        }
                    }
                }
                // RAID_HORN is a holder, hence value(); volume 3 lets it carry further than the
                // volume-1 sounds elsewhere.
                if (this == RALLY) level.playSound(null, caster.blockPosition(), SoundEvents.RAID_HORN.value(), net.minecraft.sounds.SoundSource.HOSTILE, 3f, 1f);
                else sound(level, caster, ward ? SoundEvents.ILLUSIONER_CAST_SPELL : SoundEvents.RAVAGER_ROAR);
            }

            case SMOKE -> {
                // Smoke all around, then blindness and slowness to everyone close who is not allied.
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE, caster.getX(), caster.getY() + 1, caster.getZ(),
                        30, 1.6, 0.8, 1.6, 0.02);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, caster.getX(), caster.getY() + 0.5, caster.getZ(),
                        40, 1.8, 0.6, 1.8, 0.05);
                for (net.minecraft.world.entity.LivingEntity e : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                        caster.getBoundingBox().inflate(5), e -> e.isAlive() && e != caster && !caster.isAlliedTo(e))) {
                    // Blindness lasts 60 ticks, longer than the 40 ticks of Slowness I.
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false), caster);
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false), caster);
                }
                // Invisibility is given without a source entity, for 50 ticks.
                caster.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.INVISIBILITY, 50, 0, false, false));
                // Step away to a random spot nearby.
                away(caster, 12);
                sound(level, caster, SoundEvents.FIRE_EXTINGUISH);
            }

            case SLAM -> {
                // A ring out along the ground, block dust kicked up around the feet, and everyone close hurt and shoved away.
                Vfx.ring(level, RemainsParticles.RING.get().of(colour, 1f, 5.5f, 14f), caster.getX(), caster.getY() + 0.06, caster.getZ());
                // 16 dust puffs at 22.5° steps, each 1.5 to 3.5 blocks out, coloured by the block
                // just below the feet at that spot.
                for (int k = 0; k < 16; k++) {
                    double a = k * Math.PI / 8, r = 1.5 + level.random.nextDouble() * 2.0;
                    net.minecraft.core.BlockPos under = net.minecraft.core.BlockPos.containing(caster.getX() + Math.cos(a) * r, caster.getY() - 0.5, caster.getZ() + Math.sin(a) * r);
                    level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, level.getBlockState(under)),
                            under.getX() + 0.5, under.getY() + 1.1, under.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0.15);
                }
                // The box is 4.5 blocks wide on each side but only 1.5 up and down, so targets
                // well above or below are missed.
                for (net.minecraft.world.entity.LivingEntity e : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                        caster.getBoundingBox().inflate(4.5, 1.5, 4.5), e -> e.isAlive() && e != caster && !caster.isAlliedTo(e))) {
                    // hurt returns false when the damage is refused, and such an entity is neither
                    // shoved nor slowed.
                    if (!e.hurt(caster.damageSources().mobAttack(caster), 7f)) continue;
                    // The direction is flattened to horizontal and scaled to 1.1; the upward part
                    // is a fixed 0.45.
                    Vec3 push = e.position().subtract(caster.position()).multiply(1, 0, 1).normalize().scale(1.1);
                    e.push(push.x, 0.45, push.z);
                    // Slowness II for 50 ticks, only for those that took the hit.
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1, false, false), caster);
                }
                sound(level, caster, SoundEvents.GENERIC_EXPLODE.value());
            }

            case BLINK -> {
                // The start is stored before teleporting so the effects can join both ends.
                Vec3 from = caster.position();
                // Leave an echo where the caster stood.
                Echo.leave(level, caster);
                // A spread of 16 allows up to ±8 blocks in x and z.
                if (away(caster, 16)) {
                    // arrived() is called only after a teleport has worked.
                    Vec3 to = caster.position(); caster.arrived();
                    blink(level, from, to, colour);
                    // The same sound plays at both ends, lower (0.8) where the caster left and
                    // higher (1.3) where it arrived.
                    level.playSound(null, net.minecraft.core.BlockPos.containing(from), SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 0.8f);
                    level.playSound(null, caster.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 1.3f);
                } else sound(level, caster, SoundEvents.ENDERMAN_TELEPORT);
            }
        }
    }

    /** Try up to 16 random teleports within the spread; returns whether one worked. */
    private static boolean away(Folk caster, double spread) {
        // Every try is offset from this start point; y varies by a whole number from -2 to +2.
        double x0 = caster.getX(), y0 = caster.getY(), z0 = caster.getZ();
        for (int t = 0; t < 16; t++) {
            double x = x0 + (caster.getRandom().nextDouble() - 0.5) * spread;
            double z = z0 + (caster.getRandom().nextDouble() - 0.5) * spread;
            // The first teleport that succeeds ends the search; after 16 failures the caster stays
            // where it was.
            if (caster.randomTeleport(x, y0 + caster.getRandom().nextInt(5) - 2, z, true)) return true;
        }
        return false;
    }

    /** Tear a hole in the air where they stood, motes streaming to where they arrived, and another tear there. */
    private static void blink(ServerLevel level, Vec3 from, Vec3 to, int colour) {
        Vec3 mid = from.add(0, 1, 0);
        for (int i = 0; i < 12; i++) {
            // 12 motes on a circle of radius 1.3, 30° apart, each flying into the point one block
            // above where the caster stood.
            double a = i * Math.PI / 6, h = (level.random.nextDouble() - 0.5) * 1.6;
            Vfx.fly(level, colour, 0.07f, mid.add(Math.cos(a) * 1.3, h, Math.sin(a) * 1.3), mid.add(0, h * 0.4, 0), 6);
        }
        tear(level, from.x, from.y, from.z, colour);
        Vec3 end = to.add(0, 1, 0);
        for (int i = 0; i < 10; i++)
            Vfx.fly(level, colour, 0.06f, mid.lerp(end, i / 10.0).add(0, Math.sin(i / 10.0 * Math.PI) * 0.6, 0), end, 3 + i);
        tear(level, to.x, to.y, to.z, colour);
        Vfx.burst(level, RemainsParticles.SHARD.get().of(colour, 0.09f), end, 16, 0.15, 0.22);
        Vfx.ring(level, RemainsParticles.RING.get().of(colour, 0.6f, 2.2f, 10f), to.x, to.y + 0.06, to.z);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL, end.x, end.y, end.z, 20, 0.3, 0.6, 0.3, 0.02);
    }

    private static void tear(ServerLevel level, double x, double y, double z, int colour) {
        // The slit and the shard burst both sit one block above the given feet position.
        Vfx.one(level, RemainsParticles.SLIT.get().of(colour, 1.1f, 0, 16), x, y + 1, z);
        Vfx.burst(level, RemainsParticles.SHARD.get().of(colour, 0.08f), new Vec3(x, y + 1, z), 8, 0.2, 0.06);
    }

    /** Motes falling onto a person's head. */
    private static void strikeDown(ServerLevel level, net.minecraft.world.entity.LivingEntity f, int colour) {
        // Motes start 1.1 to 1.5 blocks above the top of the head, within ±0.4 sideways, and land
        // 0.35 below it, within ±0.2.
        Vec3 head = f.position().add(0, f.getBbHeight() + 0.05, 0);
        for (int i = 0; i < 4; i++) {
            Vec3 from = head.add((level.random.nextDouble() - 0.5) * 0.8, 1.1 + level.random.nextDouble() * 0.4, (level.random.nextDouble() - 0.5) * 0.8);
            Vfx.fly(level, colour, 0.10f, from, head.add((level.random.nextDouble() - 0.5) * 0.4, -0.35, (level.random.nextDouble() - 0.5) * 0.4), 5 + i);
        }
    }

    private static double floor(ServerLevel level, double x, double y, double z) {
        // The search starts 2 blocks above y and steps down through 6 positions; for y 64 it tries
        // 66 down to 61.
        net.minecraft.core.BlockPos p = net.minecraft.core.BlockPos.containing(x, y + 2, z);
        // A spot counts when the block under it has a sturdy top face and its own collision shape
        // is empty; if none fits, y comes back unchanged.
        for (int i = 0; i < 6; i++, p = p.below())
            if (level.getBlockState(p.below()).isFaceSturdy(level, p.below(), net.minecraft.core.Direction.UP)
                    && level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return p.getY();
        return y;
    }

    private static void sound(ServerLevel level, Folk caster, net.minecraft.sounds.SoundEvent event) {
        // A null player means everyone nearby hears it; pitch varies from 0.9 to 1.1.
        level.playSound(null, caster.blockPosition(), event, SoundSource.HOSTILE, 1f, 0.9f + caster.getRandom().nextFloat() * 0.2f);
    }

    /** Size of the windup effect for the spell. */
    public static float windupSize(Spell spell) { return spell == SLAM ? 0.14f : 0.08f; }
}
