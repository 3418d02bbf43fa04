package dev.jonas.remains.opus.beast;

import dev.jonas.remains.opus.ability.Abilities;
import dev.jonas.remains.opus.ability.Casts;
import dev.jonas.remains.opus.ability.Drops;
import dev.jonas.remains.opus.ability.Weapons;
import dev.jonas.remains.opus.boss.Area;

import io.netty.buffer.ByteBuf;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Powers of the beast artifacts. The key casts whatever worn chest, head and leg pieces can do; the greaves add a
 * jump and a mid-air slam, and spare their wearer all fall damage.
 */
public final class Powers {
    private Powers() {
    }

    /** {@code what}: {@code 0} is the key (aegis, crown, ink); {@code 1} is the greaves' jump; {@code 2} is their slam. */
    public final static int KEY = 0;
    public final static int JUMP = 1;
    public static final int SLAM = 2;

    /** A shield lasts only a while, and answers three blows. */
    final static String SHIELD = "opus_aegis_until";
    final static String FROST = "opus_crown_frost";

    /** The hits it still has behind it. */
    final static String HITS = "opus_aegis_hits";

    public static final int UNSEEN = 200;

    private static final int HIT = 0xDFF6FF;

    /** Game time until which the last stand cannot trigger again. */
    private static final String LAST_STAND = "opus_last_stand";

    /** Client request to use a power; {@code what} is {@link #KEY}, {@link #JUMP} or {@link #SLAM}. */
    public record Use(int what) implements CustomPacketPayload {
        public static final Type<Use> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("opus", "artifact_power"));
        public static final StreamCodec<ByteBuf, Use> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Use::what, Use::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The work runs through enqueueWork, not directly in the packet handler. Any value of what
     * other than JUMP or SLAM is handled as KEY.
     */
    public static void use(Use msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p && p.isAlive() && p.level() instanceof ServerLevel l) {
                if (msg.what() == JUMP)
                    jump(l, p);
                else if (msg.what() == SLAM)
                    slam(l, p);
                else
                    key(l, p);
            }
        });
    }

    static boolean wears(LivingEntity e, EquipmentSlot s, net.minecraft.world.item.Item i) {
        return e.getItemBySlot(s).is(i);
    }

    /** The key: every worn piece fires its own power at once. */
    private static void key(ServerLevel l, ServerPlayer p) {
        // Aegis and leg-guards are skipped while on cooldown. The crown is always called, so its
        // sneak toggle works during its own cooldown.
        if (wears(p, EquipmentSlot.CHEST, Artifacts.AEGIS.get()) && !p.getCooldowns().isOnCooldown(Artifacts.AEGIS.get()))
            aegis(l, p);
        if (wears(p, EquipmentSlot.HEAD, Artifacts.CROWN.get()))
            crown(l, p);
        if (wears(p, EquipmentSlot.LEGS, Artifacts.LEGGUARDS.get()) && !p.getCooldowns().isOnCooldown(Artifacts.LEGGUARDS.get()))
            ink(l, p);
    }

    /** The chest-plate's aegis: a shield for eight seconds or three blows, whichever ends first. */
    static boolean aegis(ServerLevel l, ServerPlayer p) {
        if (p.getCooldowns().isOnCooldown(Artifacts.AEGIS.get()))
            return false;
        // 160 ticks is eight seconds at 20 ticks a second. This is the same span the last stand
        // grants.
        p.getPersistentData().putLong(SHIELD, l.getGameTime() + 160L);
        p.getPersistentData().putInt(HITS, 3);
        // With all four pieces, 400 becomes 280 ticks. With two or three, it becomes 340.
        p.getCooldowns().addCooldown(Artifacts.AEGIS.get(), wait(p, 400));
        l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.5F, 1.9F);
        l.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6F, 1.8F);
        return true;
    }

    /** The head-piece: a tap summons the fire and frost orbs; sneaking while tapping toggles between frost and fire. */
    static boolean crown(ServerLevel l, ServerPlayer p) {
        // The toggle returns before the cooldown check, so it never starts or waits on a cooldown.
        // A missing FROST reads false, so the first toggle picks frost.
        if (p.isShiftKeyDown()) {
            final boolean fro = !p.getPersistentData().getBoolean(FROST);
            p.getPersistentData().putBoolean(FROST, fro);
            p.displayClientMessage(Component.translatable(
                        fro ? "item.opus.frostfire_crown.frost" : "item.opus.frostfire_crown.fire")
                    .withStyle(fro ? ChatFormatting.AQUA : ChatFormatting.GOLD), true);
            BeastFx.burst(l, fro ? BeastFx.FROST : BeastFx.FLAME, fro ? 0xDFF6FF : 0xFF8A2A, 1F, p.position()
                    .add(0, 2.1, 0), 14, 0.4, 0.05, 0.08);
            l.playSound(null, p.blockPosition(), fro ? SoundEvents.GLASS_BREAK : SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.6F,
                    1.4F);
            return true;
        }
        if (p.getCooldowns().isOnCooldown(Artifacts.CROWN.get()))
            return false;
        p.getCooldowns().addCooldown(Artifacts.CROWN.get(), wait(p, 400));
        orbs(l, p);
        return true;
    }

    /** Summons the fire orb and the frost orb and keeps them circling the bearer; each orb strikes on its own clock. */
    private static void orbs(final ServerLevel l, final ServerPlayer p) {
        final dev.jonas.remains.opus.ability.PowerOrb fire =
                dev.jonas.remains.opus.ability.PowerOrb.spawn(l, p.position().add(0, 1, 0), 0xFF8A2A, 0.34F, 210);
        final dev.jonas.remains.opus.ability.PowerOrb ice =
                dev.jonas.remains.opus.ability.PowerOrb.spawn(l, p.position().add(0, 1, 0), 0x9FDCFF, 0.34F, 210);
        // If either spawn returns null, nothing circles, and an orb that did spawn is left as it
        // is.
        if (fire == null || ice == null)
            return;
        final java.util.Map<Integer, Integer> struck = new java.util.HashMap<>();
        l.playSound(null, p.blockPosition(), SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 0.8F, 1.2F);
        l.playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.4F);
        Casts.run(l, t -> {
            // The orbs end after UNSEEN (200) ticks, on death, on a change of level, or when the
            // crown leaves the head slot. That same tick discards both orbs and returns true.
            final boolean gone = t >= UNSEEN || !p.isAlive() || p.level() != l || !wears(p, EquipmentSlot.HEAD, Artifacts.CROWN.get());
            for (int k = 0; k < 2; k++) {
                final dev.jonas.remains.opus.ability.PowerOrb b = k == 0 ? fire : ice;
                if (gone) {
                    BeastFx.burst(l, k == 0 ? BeastFx.FLAME : BeastFx.SHARD, k == 0 ? 0xFF8A2A : 0xDFF6FF,
                            1F, b.position(), 10, 0.2, 0.1, 0.1);
                    b.discard();
                    continue;
                }
                // Adding k*PI puts the orbs on opposite sides of a circle of radius 1.7. At 0.22
                // radians a tick, one lap takes about 29 ticks.
                final double a = t * 0.22 + k * Math.PI;
                final Vec3 at = p.position().add(Math.cos(a) * 1.7, 1.1 + Math.sin(t * 0.15 + k) * 0.25, Math.sin(a) * 1.7);
                final float pulse = 0.32F + 0.04F * (float) Math.sin(t * 0.5 + k);
                b.setPos(at.x, at.y, at.z);
                b.size(pulse);
                for (int q = 0; q < 2; q++) {
                    final double ha = t * 0.6 + q * Math.PI;
                    BeastFx.one(l, k == 0 ? BeastFx.SPARK : BeastFx.FROST, k == 0 ? 0xFFC060 : 0xDFF6FF, 0.35F,
                            at.add(Math.cos(ha) * 0.35, Math.sin(ha) * 0.35, Math.sin(ha) * 0.2), Vec3.ZERO);
                }
                // Fire's flame puff falls on ticks with t%3==0 and frost's on t%3==1. Neither
                // puffs on t%3==2.
                if (t % 3 == k)
                    BeastFx.one(l, k == 0 ? BeastFx.FLAME : BeastFx.FROST, k == 0 ? 0xFF8A2A : 0xDFF6FF, 0.5F, at, Vec3.ZERO);
                for (final LivingEntity m : Casts.foes(p, at, 1.1)) {
                    // Each entity gets two keys, id*2 for fire and id*2+1 for frost, so the orbs
                    // keep separate clocks. Merging them would let one orb's strike block the
                    // other's.
                    final Integer last = struck.get(m.getId() * 2 + k);
                    // Within 10 ticks of this orb's last strike on the same entity, the strike is
                    // skipped.
                    if (last != null && t - last < 10)
                        continue; // one orb paints each mark once per half-second
                    struck.put(m.getId() * 2 + k, t);
                    Casts.hurt(l, p, m, 4F, 0xDFF6FF);
                    if (k == 0)
                        m.igniteForSeconds(4F);
                    else {
                        m.setTicksFrozen(Math.max(m.getTicksFrozen(), m.getTicksRequiredToFreeze() + 80));
                        m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                    }
                }
            }
            return gone;
        });
    }

    /**
     * The leg-guards' ink: underwater, a dash along the look; otherwise invisibility, a cloud that blinds and
     * slows those nearby, and mobs losing their aim on the bearer.
     */
    static boolean ink(ServerLevel l, ServerPlayer p) {
        if (p.getCooldowns().isOnCooldown(Artifacts.LEGGUARDS.get()))
            return false;
        p.getCooldowns().addCooldown(Artifacts.LEGGUARDS.get(), wait(p, 300));
        // Underwater, the ink gives only the dash: no invisibility, no cloud and no loss of aim.
        if (p.isUnderWater()) {
            p.setDeltaMovement(p.getLookAngle().scale(1.8));
            // Marking the player makes the server send the new velocity to the client.
            p.hurtMarked = true;
            BeastFx.burst(l, BeastFx.SPRAY, 0xB8DCF0, 1F, p.position().add(0, 0.5, 0), 20, 0.4, 0.1, 0.05);
            l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.PLAYERS, 1F, 1.2F);
            return true;
        }
        p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200, 0, false, false));
        // Blind and slow everyone close; mobs targeting the bearer lose them.
        for (final LivingEntity m : l.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(6), x -> x != p && x.isAlive())) {
            // Players the bearer may not harm are left untouched.
            if (m instanceof Player other && !p.canHarmPlayer(other))
                continue;
            m.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120));
            m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
            if (m instanceof Player bp)
                bp.addEffect(new MobEffectInstance(dev.jonas.remains.opus.beast.Beasts.INKED, 160));
            if (m instanceof net.minecraft.world.entity.Mob mob && mob.getTarget() == p)
                mob.setTarget(null);
        }
        // For the next ten seconds, keep clearing mobs that take aim again, and trail ink while unseen.
        Casts.run(l, t -> {
            // Every 10 ticks for 200 ticks, mobs within 24 blocks that target the bearer again are
            // cleared. Ink trails only while invisibility lasts.
            if (t % 10 == 0 && p.isAlive())
                for (final net.minecraft.world.entity.Mob hostile
                        : l.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, p.getBoundingBox().inflate(24), x -> x.getTarget() == p))
                    hostile.setTarget(null);
            if (t % 4 == 0 && p.isAlive() && p.hasEffect(MobEffects.INVISIBILITY)) {
                BeastFx.one(l, BeastFx.INK, 0x1A0A1E, 0.5F, p.position().add(l.random.nextGaussian() * 0.3, 0.2,
                        l.random.nextGaussian() * 0.3), Vec3.ZERO);
            }
            return t >= UNSEEN;
        });
        BeastFx.burst(l, BeastFx.INK, 0x1A0A1E, 1.6F, p.position().add(0, 1, 0), 45, 3.5, 0.06, 0.04);
        l.playSound(null, p.blockPosition(), SoundEvents.SQUID_SQUIRT, SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    static void abilities() {
        Abilities.add("stormscale_aegis", dev.jonas.remains.opus.ability.Abilities.Key.CHEST,
                Artifacts.AEGIS, -400, 0xBFE8FF, (l, p, s) -> aegis(l, p));
        Abilities.add("frostfire_crown", dev.jonas.remains.opus.ability.Abilities.Key.HEAD,
                Artifacts.CROWN, -400, 0xFF8A2A, (l, p, s) -> crown(l, p));
        Abilities.add("abyssal_legguards", dev.jonas.remains.opus.ability.Abilities.Key.LEGS,
                Artifacts.LEGGUARDS, -300, 0x6A3A8A, (l, p, s) -> ink(l, p));
        Abilities.add("thunderstep_greaves", dev.jonas.remains.opus.ability.Abilities.Key.JUMP,
                Artifacts.GREAVES, -30, 0xBFE8FF, null);
        Abilities.add("thunder_slam", dev.jonas.remains.opus.ability.Abilities.Key.SNEAK,
                Artifacts.GREAVES, 100, 0xDFF6FF, null);
        // The held weapons all share the USE key.
        Abilities.add("maw_of_storms_drag", dev.jonas.remains.opus.ability.Abilities.Key.USE,
                Artifacts.MAW, -160, 0xD8BC84, null);
        Abilities.add("sand_ripper_surge", dev.jonas.remains.opus.ability.Abilities.Key.USE,
                Forged.SAND_RIPPER, -100, 0xD8BC84, null);
        Abilities.add("ember_hammer_slam", dev.jonas.remains.opus.ability.Abilities.Key.USE,
                Forged.EMBER_HAMMER, -80, 0xFF8A2A, null);
        Abilities.add("deep_trident_throw", dev.jonas.remains.opus.ability.Abilities.Key.USE,
                Forged.DEEP_TRIDENT, -200, 0x3A8AA0, null);
    }

    /**
     * A missing SHIELD reads 0, so a player who never raised the aegis is not shielded.
     */
    static boolean shielded(Player p) {
        return p.getPersistentData().getLong(SHIELD) > p.level().getGameTime();
    }

    /** How many of the four raiment pieces are worn. */
    public static int raiment(Player p) {
        int n = 0;
        if (wears(p, EquipmentSlot.CHEST, Artifacts.AEGIS.get()))
            n++;
        if (wears(p, EquipmentSlot.HEAD, Artifacts.CROWN.get()))
            n++;
        if (wears(p, EquipmentSlot.LEGS, Artifacts.LEGGUARDS.get()))
            n++;
        if (wears(p, EquipmentSlot.FEET, Artifacts.GREAVES.get()))
            n++;
        return n;
    }

    /** Cooldown shortened by the worn raiment: 15% with two or three pieces, 30% with all four. */
    static int wait(final net.minecraft.world.entity.player.Player p, final int ticks) {
        final int n = raiment(p);
        // Math.round on a float rounds halves up. For the jump's 30 ticks, four pieces give 21 and
        // two or three give 26 (from 25.5).
        return Math.round(ticks * (n >= 4 ? 0.7F : n >= 2 ? 0.85F : 1F));
    }

    /**
     * This is a Post damage event, so the health checked in stand is what is left after the blow.
     */
    private static void lastStand(final LivingDamageEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer p)
            stand(p);
    }

    /**
     * At a third of health or less, with all four pieces worn: aegis, orbs and ink at once. It cannot trigger again
     * for three minutes.
     */
    static boolean stand(final ServerPlayer p) {
        // With 20 max health, the stand triggers at 6.67 or below. All four raiment pieces are
        // required.
        if (!(p.level() instanceof ServerLevel l) || !p.isAlive() || p.getHealth() > p.getMaxHealth() / 3F || raiment(p) < 4)
            return false;
        if (p.getPersistentData().getLong(LAST_STAND) > l.getGameTime())
            return false;
        // 3600 ticks is three minutes. The stand sets SHIELD, HITS and the orbs itself, so it
        // bypasses the aegis and crown cooldowns.
        p.getPersistentData().putLong(LAST_STAND, l.getGameTime() + 3600L);
        // Raise the aegis as well.
        p.getPersistentData().putLong(SHIELD, l.getGameTime() + 160L);
        p.getPersistentData().putInt(HITS, 3);
        orbs(l, p);
        Drops.inkCloudFor(l, p, p.position().add(0, 1, 0), 4);
        Casts.zap(l, p.position().add(0, 8, 0), p.position().add(0, 1, 0), 0xDFF6FF, 8);
        l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.2F, 0.8F);
        Area.shake(l, p.position(), 0.4F, 10, 10);
        p.displayClientMessage(Component.translatable("opus.raiment.stand").withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    static void register() {
        abilities();
        dev.jonas.remains.opus.ability.Abilities.init();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Powers::lastStand);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Powers::guard);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Powers::flicker);
        // The greaves take no fall damage.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((LivingFallEvent e) -> {
            // This applies to any living entity wearing the greaves, not only players.
            if (wears(e.getEntity(), EquipmentSlot.FEET, Artifacts.GREAVES.get()))
                e.setDamageMultiplier(0);
        });
    }

    /**
     * While the aegis is up, blows with an attacker are blocked and the attacker is knocked back; the last hit it
     * takes answers with a bolt. Projectiles that struck it are removed.
     */
    private static void guard(final net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent e) {
        // Only the server side counts hits.
        if (!(e.getEntity() instanceof Player p) || !(p.level() instanceof ServerLevel l) || !shielded(p))
            return;
        final Entity by = e.getSource().getEntity();
        final Entity direct = e.getSource().getDirectEntity();
        if (by == null && direct == null)
            return; // no attacker, such as a fall or fire: the damage passes through
        // Cancelling first means every blow with an attacker is absorbed, even the one that spends
        // the last hit.
        e.setCanceled(true);
        int left = p.getPersistentData().getInt(HITS) - 1;
        p.getPersistentData().putInt(HITS, left);
        // Removing SHIELD ends the aegis at once. HITS stays at 0 until the next aegis sets it
        // back to 3.
        if (left <= 0)
            p.getPersistentData().remove(SHIELD);
        final Vec3 front = p.getEyePosition().add(p.getLookAngle().scale(0.9));
        BeastFx.burst(l, BeastFx.SPARK, 0xE6F6FF, 1.6F, front, 40, 0.6, 0.35, 0.2);
        l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1F, 1.5F);
        l.playSound(null, p.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1F, 0.8F);
        // Knockback reaches attackers within 8 blocks (64 squared). The push is horizontal plus a
        // fixed lift of 0.45.
        if (by instanceof LivingEntity a && a != p && a.distanceToSqr(p) < 64) {
            final Vec3 away = a.position().subtract(p.position()).multiply(1, 0, 1).normalize();
            a.push(away.x * 1.4, 0.45, away.z * 1.4);
            a.hurtMarked = true;
            if (left <= 0)
                Artifacts.bolt(l, a, 8, p); // the last hit calls down a bolt
        }
        // A projectile is removed only when it is not the attacker itself, so a melee attacker is
        // never discarded.
        if (direct instanceof net.minecraft.world.entity.projectile.Projectile pr && direct != by)
            pr.discard();
    }

    // --- The aegis shown: six panes before the bearer ---

    private static final java.util.Map<java.util.UUID, java.util.List<dev.jonas.remains.opus.ability.PowerShape>> PANES =
            new java.util.HashMap<>();
    /** Yaw offset from the bearer's facing and height above their feet, per pane. */
    private static final float[][] PANE_AT = {
            {-38, 0.75F}, {0, 0.75F}, {38, 0.75F}, {-38, 1.45F}, {0, 1.45F}, {38, 1.45F}};

    /** The order in which panes go dark as hits are spent. */
    private static int order(final int k) {
        // Maps a pane index to its rank; panes whose rank is not below the lit count go dark.
        // Ranks: k=1→0, k=4→1, k=0→2, k=3→3, k=2→4, k=5→5. So the right column (k=2,5) goes dark
        // first, then the left, and the centre column stays lit to the end.
        return (k == 0 || k == 3 ? 2 : k == 1 || k == 4 ? 0 : 4) + (k >= 3 ? 1 : 0);
    }

    /** Keeps the panes around a shielded bearer, lit by the hits left, and clears them when the shield drops. */
    private static void flicker(final net.neoforged.neoforge.event.tick.PlayerTickEvent.Post e) {
        final Player p = e.getEntity();
        if (!(p.level() instanceof ServerLevel l))
            return;
        // PANES is keyed by player UUID and holds up to six panes.
        java.util.List<dev.jonas.remains.opus.ability.PowerShape> panes = PANES.get(p.getUUID());
        // Taking off the chest piece or dying ends the shield too, so SHIELD is cleared as well as
        // the panes.
        if (!(shielded(p) && wears(p, EquipmentSlot.CHEST, Artifacts.AEGIS.get()) && p.isAlive())) {
            if (shielded(p))
                p.getPersistentData().remove(SHIELD);
            if (panes != null) {
                for (final dev.jonas.remains.opus.ability.PowerShape b : panes) {
                    BeastFx.burst(l, BeastFx.SHARD, 0xBFE8FF, 0.7F, b.position(), 4, 0.15, 0.12, 0.1);
                    b.discard();
                }
                PANES.remove(p.getUUID());
            }
            return;
        }
        // Respawn the panes when missing or gone.
        if (panes == null || panes.isEmpty() || !panes.get(0).isAlive()) {
            panes = new java.util.ArrayList<>();
            for (int k = 0; k < PANE_AT.length; k++) {
                final dev.jonas.remains.opus.ability.PowerShape b =
                        dev.jonas.remains.opus.ability.PowerShape.spawn(l, dev.jonas.remains.opus.ability.PowerShape.Kind.PANE,
                                p.position(), 0x8FD0FF, 200);
                if (b != null)
                    panes.add(b);
            }
            PANES.put(p.getUUID(), panes);
        }
        // Two panes stay lit per hit left.
        final int lit = Math.max(1, Math.min(3, p.getPersistentData().getInt(HITS))) * 2;
        final float yaw = p.getYRot();
        // A slight flicker in the lit panes' size.
        final double flick = 0.92 + 0.08 * Math.sin(p.tickCount * 1.7);
        final java.util.List<Vec3> centres = new java.util.ArrayList<>();
        for (int k = 0; k < panes.size(); k++) {
            final dev.jonas.remains.opus.ability.PowerShape b = panes.get(k);
            // The pane's life is set back to 10 every tick while shielded, on top of the 200 set
            // at spawn.
            b.life(10);
            final float a = yaw + PANE_AT[k][0];
            // A pitch of 0 keeps each pane 1.25 blocks out on the horizontal, at 38 degrees to
            // either side of the facing.
            final Vec3 dir = Vec3.directionFromRotation(0, a);
            final Vec3 at = p.position().add(dir.scale(1.25)).add(0, PANE_AT[k][1], 0);
            // With HITS clamped to 1..3, lit is 2, 4 or 6. Two hits leave ranks 0 to 3 lit: the
            // centre and left columns. One hit leaves only the centre column. A HITS of 0 still
            // shows two panes.
            final boolean on = order(k) < lit;
            // Unlit panes shrink to almost nothing.
            final float sz = on ? (float) (0.62 * flick) : 0.01F;
            // The lower row (k<3) tilts 6 degrees and the upper row -12 degrees.
            b.to(at).pose(new org.joml.Quaternionf().rotationYXZ((float) Math.toRadians(-a), (float) Math.toRadians(k >= 3 ? -12 : 6), 0),
                    new org.joml.Vector3f(sz * 1.15F, sz * 1.15F, 1F));
            if (on)
                centres.add(at);
        }
        // Now and then an arc between two lit panes.
        if (centres.size() >= 2 && p.tickCount % 3 == 0) {
            final Vec3 a = centres.get(l.random.nextInt(centres.size()));
            final Vec3 b = centres.get(l.random.nextInt(centres.size()));
            // The two picks may land on the same centre. That tick then has no arc.
            if (a != b)
                Casts.zap(l, a, b, 0xDFF6FF, 2);
        }
        if (l.random.nextInt(3) == 0 && !centres.isEmpty()) {
            final Vec3 c = centres.get(l.random.nextInt(centres.size()));
            BeastFx.one(l, BeastFx.SPARK, l.random.nextInt(3) == 0 ? 0xFFF6B0 : 0xBFE8FF, 0.45F,
                    c.add(l.random.nextGaussian() * 0.2, l.random.nextGaussian() * 0.2,
                            l.random.nextGaussian() * 0.2), Vec3.ZERO);
        }
        if (p.tickCount % 7 == 0)
            l.playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.15F, 2F);
        if (p.tickCount % 40 == 0)
            l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.12F, 2F); // very faint
    }

    // --- The greaves: the jump and the slam ---

    /** The greaves' jump: resets fall distance and sheds sparks, on its own cooldown. */
    private static void jump(ServerLevel l, ServerPlayer p) {
        if (!wears(p, EquipmentSlot.FEET, Artifacts.GREAVES.get()) || p.getCooldowns().isOnCooldown(Artifacts.GREAVES.get()))
            return;
        p.getCooldowns().addCooldown(Artifacts.GREAVES.get(), wait(p, 30));
        // Only the fall distance and cooldown are set here; no motion is applied.
        p.fallDistance = 0;
        final Vec3 at = p.position();
        for (int k = 0; k < 10; k++)
            BeastFx.one(l, BeastFx.SPARK, 0xBFE8FF, 1F,
                    at.add((l.random.nextDouble() - 0.5) * 0.4, 0.1, (l.random.nextDouble() - 0.5) * 0.4),
                    new Vec3(0, -0.15 - l.random.nextDouble() * 0.1, 0));
        l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.35F, 2F);
    }

    /** The greaves' slam: in mid-air, rise briefly, then dive and strike everything around the landing. */
    private static void slam(ServerLevel l, ServerPlayer p) {
        if (!wears(p, EquipmentSlot.FEET, Artifacts.GREAVES.get()) || p.onGround() || p.getAbilities().flying)
            return;
        final dev.jonas.remains.opus.ability.Abilities.Ability a = dev.jonas.remains.opus.ability.Abilities.find(p, dev.jonas.remains.opus.ability.Abilities.Key.SNEAK);
        if (a == null || dev.jonas.remains.opus.ability.Abilities.waiting(p, a))
            return;
        // The slam's cooldown goes through Abilities, not the item cooldown shared with the jump,
        // so each runs on its own timer.
        dev.jonas.remains.opus.ability.Abilities.cool(p, a, a.cooldown());
        // The start height is held in an array so the lambda can update it at the dive.
        final double[] from = {p.getY()};
        // Rise first; after eight ticks the dive starts, and damage grows with the height dropped from there.
        p.setDeltaMovement(p.getDeltaMovement().x * 0.3, 1.1, p.getDeltaMovement().z * 0.3);
        p.hurtMarked = true;
        l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.6F, 1.8F);
        Casts.run(l, t -> {
            // The fall distance is reset every tick of the slam.
            p.fallDistance = 0;
            if (t <= 8) { // rising: sparks around the bearer
                for (int k = 0; k < 3; k++)
                    BeastFx.one(l, BeastFx.SPARK, 0xDFF6FF, 0.8F, p.position()
                            .add(l.random.nextGaussian() * 0.4, l.random.nextDouble() * 0.4, l.random.nextGaussian() * 0.4), Vec3.ZERO);
                if (t == 8) {
                    // The drop is measured from the top of the rise, not from where the slam
                    // began.
                    from[0] = p.getY();
                    p.setDeltaMovement(0, -2.8, 0);
                    p.hurtMarked = true;
                    l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.9F, 1.4F);
                }
                return false;
            }
            BeastFx.one(l, BeastFx.SPARK, 0xBFE8FF, 1.1F, p.position()
                    .add(l.random.nextGaussian() * 0.2, 1 + l.random.nextDouble(), l.random.nextGaussian() * 0.2), new Vec3(0, 0.25, 0));
            // The dive ends on the ground, in water, at tick 40, or on death. Death ends it
            // without an impact.
            if (!p.onGround() && !p.isInWater() && t < 40 && p.isAlive())
                return false;
            if (!p.isAlive())
                return true;
            // Damage is 8 plus 0.8 per block dropped, capped at 22. A 10-block drop deals 16, and
            // the cap is reached at 17.5 blocks.
            final float dmg = (float) Math.min(22, 8 + Math.max(0, from[0] - p.getY()) * 0.8);
            for (final LivingEntity m : Casts.foes(p, p.position(), 5.5)) {
                Casts.hurt(l, p, m, dmg, 0xDFF6FF);
                final Vec3 d = m.position().subtract(p.position()).multiply(1, 0, 1);
                // A foe standing on the bearer's exact spot gets only the lift, with no sideways
                // push.
                Casts.shove(m, d.lengthSqr() > 1e-3 ? d.normalize().scale(1.1) : Vec3.ZERO, 0.55);
            }
            // Six arcs out from the impact.
            for (int k = 0; k < 6; k++) {
                // The arcs are spaced 60 degrees apart, each jittered by up to 0.4 radians.
                final double ang = k * Math.PI / 3 + l.random.nextDouble() * 0.4;
                final Vec3 out = p.position().add(Math.cos(ang) * 4.5, 0.2, Math.sin(ang) * 4.5);
                Casts.zap(l, p.position().add(0, 0.2, 0), out, 0xDFF6FF, 5);
            }
            Weapons.platesFor(l, p.position(), Casts.ground(l, p.position()), 10, 3.5);
            for (int k = 0; k < 3; k++) // bolts falling onto the impact
                Casts.zap(l, new Vec3(p.getX() + l.random.nextGaussian() * 0.6, Math.max(from[0], p.getY() + 4), p.getZ() + l.random.nextGaussian() * 0.6),
                        p.position().add(l.random.nextGaussian() * 0.8, 0.1, l.random.nextGaussian() * 0.8), 0xDFF6FF, 6 + k);
            l.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1F, 1.2F);
            BeastFx.burst(l, BeastFx.SPARK, 0xDFF6FF, 1.3F, p.position().add(0, 0.2, 0), 40, 0.6, 0.35, 0.3);
            Area.shake(l, p.position(), 0.4F, 10, 10);
            return true;
        });
    }
}
