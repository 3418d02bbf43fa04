package dev.jonas.remains;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.FastColor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Death gore. When a body with blood dies, a burst packet goes to every client tracking it, and
 * the server adds a blood mist, splatter jets and a pool (if the splatter rule allows), drips
 * and a wet collapse of sounds. Size and force follow the body's size, explosions and the
 * killing weapon.
 */
public final class Gore {

    private Gore() {
    }

    /** The burst's inputs: the dead entity, where it died, the blow's direction, force and blood colour. */
    public record Burst(int entity, double x, double y, double z, float dx, float dz, float power,
                        int colour) implements CustomPacketPayload {
        public static final Type<Burst> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("remains", "gore_burst"));
        /**
         * Field order here must match the read order below. The colour travels as one signed byte,
         * so an ordinal above 127 would come back negative.
         */
        public static final StreamCodec<ByteBuf, Burst> STREAM_CODEC = StreamCodec.of(
                (b, p) -> {
                    b.writeInt(p.entity);
                    b.writeDouble(p.x);
                    b.writeDouble(p.y);
                    b.writeDouble(p.z);
                    b.writeFloat(p.dx);
                    b.writeFloat(p.dz);
                    b.writeFloat(p.power);
                    b.writeByte(p.colour);
                },
                b -> new Burst(b.readInt(), b.readDouble(), b.readDouble(), b.readDouble(),
                        b.readFloat(), b.readFloat(), b.readFloat(), b.readByte()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register() {
        // LOWEST so the cancel check sees the final verdict: a death cancelled by anyone gets no gore.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Gore::died);
    }

    private static void died(LivingDeathEvent e) {
        LivingEntity v = e.getEntity();
        // Runs only on the server, only when Brutality.gore allows it for this level, and never
        // for a cancelled death.
        if (e.isCanceled() || !(v.level() instanceof ServerLevel level) || !Brutality.gore(level)) return;
        BloodColour colour = BloodColour.of(v);
        if (colour == null) return; // no blood, no gore

        RandomSource rnd = level.getRandom();
        boolean blast = e.getSource().is(DamageTypeTags.IS_EXPLOSION);
        // Size of the show by body size, capped, and doubled for explosions.
        float size = Math.max(0.6f, Math.min(3.0f, v.getBbWidth() * v.getBbHeight() * 1.4f))
                * (blast ? 2.0f : 1.0f);
        // Effects centre at 55% of the body's height. For size, a 0.6 by 1.8 body gives
        // 0.6*1.8*1.4 = 1.51. Small bodies rise to 0.6 and large ones stop at 3.0, so an explosion
        // spans 1.2 to 6.0.
        Vec3 c = v.position().add(0, v.getBbHeight() * 0.55, 0);
        // The blood colour, brightened a little for the particles.
        int argb = FastColor.ARGB32.colorFromFloat(1.0f,
                Math.min(1.0f, colour.r * 1.5f), Math.min(1.0f, colour.g * 1.5f),
                Math.min(1.0f, colour.b * 1.5f));

        // Base power is 2.0 for explosions, 0.6 when an arrow is the direct entity, and 1.0
        // otherwise. A living direct killer replaces it with 1.4 for CHOP or BLUNT and 0.8 for
        // PIERCE, even in an explosion. Other weapon kinds keep the base value.
        Entity by = e.getSource().getDirectEntity();
        float power = blast ? 2.0f : (by instanceof AbstractArrow ? 0.6f : 1.0f);
        if (by instanceof LivingEntity killer) {
            Weapons.Kind k = Weapons.of(killer.getMainHandItem());
            power = k == Weapons.Kind.CHOP || k == Weapons.Kind.BLUNT ? 1.4f
                    : k == Weapons.Kind.PIERCE ? 0.8f : power;
        }
        // The push is horizontal, from killer to victim. It stays zero when there is no direct
        // entity, or when the killer stands on the victim's spot, so a near-zero offset never
        // becomes an arbitrary heading.
        Vec3 blow = by == null ? Vec3.ZERO : v.position().subtract(by.position()).multiply(1, 0, 1);
        blow = blow.lengthSqr() < 1e-6 ? Vec3.ZERO : blow.normalize();

        // The burst itself is drawn by the clients tracking the body, from this packet.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(v, new Burst(
                v.getId(), v.getX(), v.getY(), v.getZ(), (float) blow.x, (float) blow.z, power,
                colour.ordinal()));
        var drop = ColorParticleOption.create(RemainsParticles.BLOOD.get(), argb);
        int n = 0;
        for (int k = 0; k < n; k++) {
            Vec3 d = new Vec3(rnd.nextGaussian(), 0.4 + rnd.nextDouble() * 0.9, rnd.nextGaussian()).normalize()
                    .scale(0.15 + rnd.nextDouble() * (blast ? 0.6 : 0.4));
            level.sendParticles(drop, c.x + rnd.nextGaussian() * 0.15,
                    c.y + rnd.nextGaussian() * 0.2, c.z + rnd.nextGaussian() * 0.15, 0, d.x, d.y, d.z, 1);
        }
        // A mist of dust in the blood colour, 40 particles per size unit.
        var mist = new DustParticleOptions(
                new Vector3f(((argb >> 16) & 255) / 255f, ((argb >> 8) & 255) / 255f,
                        (argb & 255) / 255f), 0.55f);
        // Worked: a size of 1.51 gives 60 mist particles, and the largest explosion gives 240.
        for (int k = 0; k < (int) (40f * size); k++) {
            Vec3 d = new Vec3(rnd.nextGaussian(), rnd.nextDouble() * 0.6, rnd.nextGaussian()).normalize()
                    .scale(0.05 + rnd.nextDouble() * 0.12);
            // With a count of 0, sendParticles treats d as the particle's velocity, scaled by the
            // last argument, rather than as a spread.
            level.sendParticles(mist, c.x + rnd.nextGaussian() * 0.25, c.y + rnd.nextGaussian() * 0.3,
                    c.z + rnd.nextGaussian() * 0.25, 0, d.x, d.y, d.z, 1);
        }
        // Splatter jets in random directions and a pool around the body, when the rule allows it.
        if (level.getGameRules().getBoolean(Wounds.SPLATTER_RULE)) {
            // This makes 3 to 5 jets, or 6 to 8 for explosions. Each jet takes a random horizontal
            // heading (pitch 0).
            int jets = 3 + rnd.nextInt(3) + (blast ? 3 : 0);
            for (int k = 0; k < jets; k++) {
                Vec3 dir = Vec3.directionFromRotation(0f, rnd.nextFloat() * 360f);
                Bleeding.spray(level, c, dir, 0.3f, CauseOfDeath.SLASHED, colour, rnd);
            }
            Wounds.splash(level, c, Vec3.ZERO, 4.5, 0.9f, colour, v);
        }
        // Drips come regardless of the splatter rule.
        Bleeding.drip(level, v.blockPosition(), colour, rnd);

        // Sound: a wet, low collapse.
        level.playSound(null, c.x, c.y, c.z, SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE,
                1.2f, 0.55f + rnd.nextFloat() * 0.15f);
        // A null player sends every sound to all listeners nearby, the killer included.
        level.playSound(null, c.x, c.y, c.z, SoundEvents.HONEY_BLOCK_BREAK, SoundSource.HOSTILE, 1.0f, 0.50f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.MUD_BREAK, SoundSource.HOSTILE, 1.0f, 0.60f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.SLIME_BLOCK_BREAK, SoundSource.HOSTILE, 0.8f, 0.50f);
    }
}
