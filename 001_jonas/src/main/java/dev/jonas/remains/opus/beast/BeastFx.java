/*
 * Queues particle requests from the beast effect helpers (burst, ring, jet, death) in one static
 * list, and after each server tick flush drains it, groups it by level, keeps for each player only
 * the nearby particles and sends them as Batch packets of at most 512 entries. The queue is a
 * plain ArrayList with no synchronisation, shared by one and flush. one looks up each holder
 * through get(), so register must have registered the ten types with the bus before anything is
 * queued.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.boss.Area;
import dev.jonas.remains.opus.vfx.Glow;
import dev.jonas.skarrn.beasts.BeastSounds;
import dev.jonas.skarrn.beasts.SlowMo;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Beast particles and their batching.
 *
 * Particles are queued during the tick, grouped by level, and sent to each
 * nearby player in batched packets instead of one packet per particle.
 */
public final class BeastFx {
    private BeastFx() {}

    /**
     * Deferred register in the "opus" namespace for the registry keyed by field_41210; every
     * holder below is created through type() into it.
     */
    public static final DeferredRegister<class_2396<?>> TYPES =
        DeferredRegister.create(class_7924.field_41210, "opus");

    /**
     * Each holder registers a Glow.Type under opus:<name>, and its numeric registry id is what
     * later travels in the packet.
     */
    public static final DeferredHolder<class_2396<?>, Glow.Type> SMOKE = type("beast_smoke");
    public static final DeferredHolder<class_2396<?>, Glow.Type> FLAME = type("beast_flame");
    public static final DeferredHolder<class_2396<?>, Glow.Type> SPARK = type("beast_spark");
    public static final DeferredHolder<class_2396<?>, Glow.Type> FROST = type("beast_frost");
    public static final DeferredHolder<class_2396<?>, Glow.Type> SHARD = type("beast_shard");
    public static final DeferredHolder<class_2396<?>, Glow.Type> SAND = type("beast_sand");
    public static final DeferredHolder<class_2396<?>, Glow.Type> SPRAY = type("beast_spray");
    public static final DeferredHolder<class_2396<?>, Glow.Type> INK = type("beast_ink");
    public static final DeferredHolder<class_2396<?>, Glow.Type> MAGMA = type("beast_magma");
    public static final DeferredHolder<class_2396<?>, Glow.Type> DUST = type("beast_dust");

    private static DeferredHolder<class_2396<?>, Glow.Type> type(String name) {
        return TYPES.register(name, Glow.Type::new);
    }

    /**
     * Opus.alias is applied to TYPES before it joins the bus. The flush listener goes on the
     * global NeoForge bus, not the passed bus, so it runs after every server tick.
     */
    static void register(IEventBus bus) {
        Opus.alias(TYPES);
        TYPES.register(bus);
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> flush());
    }

    /** A particle queued until the next flush. */
    private record Pending(class_3218 level, int type, int colour, float size,
                            double x, double y, double z, float vx, float vy, float vz) {}

    /**
     * Filled by one and emptied by flush; the check in one caps it at 8001 entries between
     * flushes.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /** Queues a particle; it is sent when the server tick flushes the queue. */
    public static void one(class_3218 level, DeferredHolder<class_2396<?>, Glow.Type> type,
                            int colour, float size, class_243 at, class_243 v) {
        // A call that sees exactly 8000 entries still adds one; every later call is dropped
        // without notice until the next flush clears the list.
        if (PENDING.size() > 8000) return; // a runaway may not eat the tick
        // Stores the type as its int id from field_41180 rather than the holder, so the encoder
        // writes a number instead of a name.
        PENDING.add(new Pending(level, class_7923.field_41180.method_10206(type.get()),
            colour, size, at.field_1352, at.field_1351, at.field_1350,
            (float) v.field_1352, (float) v.field_1351, (float) v.field_1350));
    }

    private static void flush() {
        if (PENDING.isEmpty()) return;
        // Grouping is needed because each level has its own player list and particles from one
        // level must not reach players in another.
        Map<class_3218, List<Pending>> byLevel = new HashMap<>();
        for (Pending p : PENDING) byLevel.computeIfAbsent(p.level, k -> new ArrayList<>()).add(p);
        // Cleared right after grouping, so each queued particle is considered for exactly one
        // flush even if no player is close enough to receive it.
        PENDING.clear();
        byLevel.forEach((level, list) -> {
            // Each player gets a separately filtered list; a particle near two players is copied
            // into both lists and sent twice.
            for (class_3222 p : level.method_18456()) {
                List<Batch.One> mine = new ArrayList<>();
                for (Pending q : list) {
                    // Only particles within 96 blocks of the player.
                    if (p.method_5649(q.x, q.y, q.z) < 96 * 96) {
                        mine.add(new Batch.One(q.type, q.colour, q.size,
                            q.x, q.y, q.z, q.vx, q.vy, q.vz));
                    }
                }
                // Send in chunks of 512 so no single packet grows too large.
                for (int i = 0; i < mine.size(); i += 512) {
                    // Example: 1100 nearby particles give three packets of 512, 512 and 76
                    // entries. Each packet holds a subList view of mine, which is not changed
                    // after this loop.
                    PacketDistributor.sendToPlayer(p, new Batch(
                        mine.subList(i, Math.min(mine.size(), i + 512))));
                }
            }
        });
    }

    /** A batch of particles sent to one player in one packet. */
    public record Batch(List<One> all) implements class_8710 {
        public record One(int type, int colour, float size,
            double x, double y, double z, float vx, float vy, float vz) {}

        /**
         * Packet type id opus:beast_fx, returned by method_56479 so the network layer can pair
         * this payload with STREAM_CODEC.
         */
        public static final class_8710.class_9154<Batch> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("opus", "beast_fx"));

        public static final class_9139<ByteBuf, Batch> STREAM_CODEC =
            class_9139.method_56437(
                (buf, b) -> {
                    // Writes the count first, then every particle's nine fields in a fixed order.
                    // The decoder below must read them in exactly this order and with the same
                    // widths, or every later field shifts.
                    class_9135.field_48550.encode(buf, b.all.size());
                    for (One o : b.all) {
                        class_9135.field_48550.encode(buf, o.type);
                        buf.writeInt(o.colour);
                        buf.writeFloat(o.size);
                        buf.writeDouble(o.x);
                        buf.writeDouble(o.y);
                        buf.writeDouble(o.z);
                        buf.writeFloat(o.vx);
                        buf.writeFloat(o.vy);
                        buf.writeFloat(o.vz);
                    }
                },
                buf -> {
                    // The count read first sizes the list before the fields are read back one
                    // particle at a time.
                    int n = class_9135.field_48550.decode(buf);
                    List<One> all = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        all.add(new One(class_9135.field_48550.decode(buf), buf.readInt(), buf.readFloat(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat()));
                    }
                    return new Batch(all);
                });

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** A cloud of `amount` particles at `at`, shaped by radius and speed. */
    public static void burst(class_3218 level, DeferredHolder<class_2396<?>, Glow.Type> type,
                              int colour, float size, class_243 at, int amount,
                              double radiusOut, double speed, double upward) {
        // x and z offsets are (draw − 0.5) × 2 × radiusOut while y lacks the factor 2, so the
        // cloud is twice as wide as it is tall. Horizontal velocity uses method_43059 scaled by
        // speed, vertical uses method_43058 scaled by upward.
        class_5819 r = level.field_9229;
        for (int i = 0; i < amount; i++) {
            class_243 spot = at.method_1031(
                (r.method_43058() - 0.5) * 2 * radiusOut,
                (r.method_43058() - 0.5) * radiusOut,
                (r.method_43058() - 0.5) * 2 * radiusOut);
            class_243 vel = new class_243(
                r.method_43059() * speed,
                r.method_43058() * upward,
                r.method_43059() * speed);
            // Each particle's size is varied by 0.7 plus 0.6 times a float draw; a draw of 0.5
            // leaves a size of 2 at 2 × 1.0 = 2.
            one(level, type, colour, size * (0.7F + r.method_43057() * 0.6F), spot, vel);
        }
    }

    /**
     * Death effects for a beast at tick `tick` of a death lasting `total` ticks:
     * shake, slow motion and the fall effect on the first tick, sparks every
     * third tick, and a final burst, sound and title on the last.
     */
    public static void death(class_1309 e, int tick, int total, int colour) {
        // Only entities whose level is a class_3218 get effects; for any other level the call
        // returns at once.
        if (!(e.method_73183() instanceof class_3218 level)) return;
        // Sparks and bursts centre half the entity's height above its position.
        class_243 at = e.method_73189().method_1031(0, e.method_17682() * 0.5, 0);
        // Tick 1 runs the opening effects. A caller that passes tick 0 gets no opening, but still
        // gets sparks, since 0 % 3 == 0.
        if (tick == 1) {
            Area.shake(level, e.method_73189(), 0.9F, 32, 30);
            SlowMo.died(e);
            // The 80 × 80 comparison limits the Beasts.FALL effect to players whose method_5858
            // value to the beast is under 6400.
            for (class_3222 p : level.method_18456())
                if (p.method_5858(e) < 80 * 80)
                    p.method_6092(new class_1293(
                        V11.effect(Beasts.FALL), 36, 0, true, false, false));
        }
        // Sparks rise from the body every third tick while it dies.
        if (tick % 3 == 0) {
            // Six sparks each third tick, scattered by the entity's width and height. Their
            // velocity is purely vertical: 0.08 plus up to 0.12 times a draw.
            for (int i = 0; i < 6; i++) one(level, SPARK, colour, 1.2F,
                at.method_1031(level.field_9229.method_43059() * e.method_17681() * 0.4,
                    level.field_9229.method_43059() * e.method_17682() * 0.3,
                    level.field_9229.method_43059() * e.method_17681() * 0.4),
                new class_243(0, 0.08 + level.field_9229.method_43058() * 0.12, 0));
        }

        // The final block keys on total − 1, so with total 2, tick 1 runs both the opening block
        // and this one.
        if (tick == total - 1) {
            burst(level, SPARK, colour, 1.6F, at, 80, e.method_17681() * 0.6, 0.35, 0.4);
            // The smoke uses the fixed colour 0x5A5650 whatever colour the caller passed.
            burst(level, SMOKE, 0x5A5650, 3F, at, 30, e.method_17681() * 0.5, 0.06, 0.08);
            level.method_8396(null, e.method_24515(),
                BeastSounds.BEAST_FALL.get(),
                class_3419.field_15251, 6.0F, 1.0F);
            // Show the beast's name as a title to nearby players.
            class_5904 title = new class_5904(
                e.method_5476().method_27661().method_27692(class_124.field_1065));
            class_5903 sub = new class_5903(
                class_2561.method_43471("opus.beast.defeated"));
            // Timing for the title, passed as 10, 60 and 30 to class_5905.
            class_5905 times = new class_5905(10, 60, 30);
            for (class_3222 p : level.method_18456())
                if (p.method_5858(e) < 80 * 80) {
                    // Times and subtitle go out before the title so both are in place when the
                    // title packet displays it.
                    p.field_13987.method_14364(times);
                    p.field_13987.method_14364(sub);
                    p.field_13987.method_14364(title);
                }
        }
    }

    /** A ring laid flat on the ground, spreading outward like a shockwave. */
    public static void ring(class_3218 level, int colour, class_243 at, double r, int count) {
        // Places count points evenly around a circle: count 8 gives angles at multiples of 45°.
        // Count 0 skips the loop, so the division by count is never reached.
        for (int i = 0; i < count; i++) {
            double a = i * Math.PI * 2 / count;
            class_243 where = new class_243(Math.cos(a), 0, Math.sin(a));
            // Each point starts 0.3 × r from the centre and 0.2 up, and moves outward along its
            // own direction at 0.18 plus up to 0.08 times a draw, with 0.02 added upward.
            one(level, DUST, colour, 1.6F,
                at.method_1019(where.method_1021(r * 0.3)).method_1031(0, 0.2, 0),
                where.method_1021(0.18 + level.field_9229.method_43058() * 0.08).method_1031(0, 0.02, 0));
        }
    }

    /** A column of spray along a vector. */
    public static void jet(class_3218 level, DeferredHolder<class_2396<?>, Glow.Type> type,
                            int colour, float size, class_243 from, class_243 dir,
                            int amount, double speed, double spread) {
        // dir is normalised with method_1029 before jitter, so its length does not affect speed.
        // Vertical jitter is scaled by 0.6, and every particle starts at from.
        class_5819 r = level.field_9229;
        for (int i = 0; i < amount; i++) {
            class_243 vel = dir.method_1029()
                .method_1031(r.method_43059() * spread, r.method_43059() * spread * 0.6,
                    r.method_43059() * spread)
                .method_1021(speed * (0.7 + r.method_43058() * 0.5));
            one(level, type, colour, size * (0.8F + r.method_43057() * 0.5F), from, vel);
        }
    }
}
