package dev.jonas.remains.world;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_11352;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3341;
import net.minecraft.class_3610;
import net.minecraft.class_5281;
import net.minecraft.class_8942;

/**
 * A build recorded once and kept as a blueprint, so it can be pasted piece by piece into whichever
 * chunks are present.
 *
 * <p>{@link #make} hands the builder a <b>paper</b> level — a dynamic proxy over the real world that
 * forwards reads (and getHeight) to the real terrain, but <em>records</em> every block and block
 * entity it's asked to write, answering later reads from that record. {@link #paste} then places the
 * recorded pieces that fall inside a given box.
 */
public final class Blueprint {
    /**
     * A concurrent map, so make and get may run on different threads; entries are keyed by key().
     */
    private static final Map<Long, Blueprint> MADE = new ConcurrentHashMap<>();

    /** Recorded blocks and block entities. */
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    /**
     * Filled only while the builder runs; make turns each entry into NBT in saved and then clears
     * this map.
     */
    private final Map<class_2338, class_2586> entities = new HashMap<>();
    /** Highest recorded y + 1 per (x,z) column, merged into the paper {@code getHeight}. */
    private final Map<Long, Integer> topByColumn = new HashMap<>();

    /** Block entity data captured by {@link #make}, loaded back in {@link #paste}. */
    private final Map<class_2338, class_2487> saved = new HashMap<>();
    /**
     * Age counts from creation, not last use, so a blueprint expires KEEP_MS after make even if it
     * is read often.
     */
    private final long made = System.currentTimeMillis();

    private static long columnKey(int x, int z) {
        // x fills the high 32 bits and z the low 32; the mask stops a negative z from
        // sign-extending over x. x=1, z=-1 gives 0x00000001FFFFFFFF.
        return (long) x << 32 ^ z & 0xffffffffL;
    }

    /** How long a finished blueprint is kept before it expires. */
    private static final long KEEP_MS = 20L * 60 * 1000;

    /** The id a blueprint is stored under: the home chunk mixed with a salt. */
    public static long key(class_1923 home, long salt) {
        // The multiply and add wrap silently on overflow; the key is exactly this sum.
        return home.method_8324() * 31 + salt;
    }

    public static Blueprint get(long key) {
        var b = MADE.get(key);
        // An expired entry is removed and reported as absent, so callers get null for both unknown
        // and expired keys.
        if (b != null && System.currentTimeMillis() - b.made > KEEP_MS) {
            MADE.remove(key);
            return null;
        }
        return b;
    }

    /**
     * Generate a blueprint by <em>running the real generator</em> against a capturing level. Reads
     * still ground themselves on the actual terrain through the proxy. Overwrites any earlier blueprint
     * under the same key.
     */
    public static Blueprint make(long key, class_5281 real, Consumer<class_5281> builder) {
        var blueprint = new Blueprint();
        var paper = (class_5281) Proxy.newProxyInstance(
                Blueprint.class.getClassLoader(), new Class[]{class_5281.class},
                blueprint.new Paper(real));
        // The builder only ever sees the proxy; its writes land in this blueprint and never reach
        // the real level.
        builder.accept(paper);
        // Block entities are kept as NBT so they can be loaded into the real ones at paste time.
        var registries = real.method_30349();
        // Block entities are saved with the real level's registries; the entity objects themselves
        // are dropped afterwards.
        for (var e : blueprint.entities.entrySet())
            blueprint.saved.put(e.getKey(), e.getValue().method_38242(registries));
        blueprint.entities.clear();
        // Cleanup runs only above 256 entries and removes only expired ones, so the map can stay
        // above 256.
        if (MADE.size() > 256) // expired ones are dropped
            MADE.entrySet().removeIf(x -> System.currentTimeMillis() - x.getValue().made > KEEP_MS);
        MADE.put(key, blueprint);
        return blueprint;
    }

    /**
     * Paste the part of the blueprint that falls inside {@code box}, then clear non-solid blocks above
     * it that can no longer stay where they are.
     */
    public void paste(class_5281 level, class_3341 box) {
        var registries = level.method_30349();
        for (var e : blocks.entrySet()) {
            var p = e.getKey();
            if (!box.method_14662(p)) continue;
            // Each call places only positions inside box, so pasting each present chunk's box in
            // turn lays the build down bit by bit.
            level.method_8652(p, e.getValue(), 2);
            // Load the recorded block entity data into the block entity just placed.
            var nbt = saved.get(p);
            if (nbt != null) {
                var be = level.method_8321(p);
                // The data goes into whatever block entity the level created for the placed state;
                // with none there, the saved data is skipped.
                if (be != null) be.method_58690(class_11352.method_71417(
                        class_8942.field_60348, registries, nbt));
            }
        }
        // walk up from each pasted block, removing non-colliding blocks that can't be placed there
        for (var p : blocks.keySet())
            if (box.method_14662(p))
                for (var q = p.method_10084(); box.method_14662(q) && !blocks.containsKey(q); q = q.method_10084()) {
                    var s = level.method_8320(q);
                    // Stops at air, at a block that can stay where it is, or at anything with a
                    // collision shape; recorded positions and the box top also end the walk.
                    if (s.method_26215() || s.method_26184(level, q) || !s.method_26220(level, q).method_1110()) break;
                    level.method_8652(q, class_2246.field_10124.method_9564(), 2);
                }
    }

    public boolean isEmpty() {
        // Block entities come only from block writes, so no recorded blocks means nothing at all
        // to paste.
        return blocks.isEmpty();
    }

    /**
     * The paper level. It captures every write and answers reads from what it recorded, falling back
     * to the real world.
     */
    private final class Paper implements InvocationHandler {
        private final class_5281 real;

        public Paper(class_5281 real) {
            this.real = real;
        }

        private class_2680 state(class_2338 p) {
            var s = blocks.get(p);
            // A recorded state always wins; unrecorded positions read the real world.
            return s != null ? s : real.method_8320(p);
        }

        private boolean set(class_2338 p, class_2680 s) {
            // A fixed copy is stored, because a builder can pass a mutable position it keeps
            // moving, which would change the map key afterwards.
            p = p.method_10062();
            blocks.put(p, s);
            // Air writes count too, so the column top is the highest y ever written plus one.
            topByColumn.merge(columnKey(p.method_10263(), p.method_10260()), p.method_10264() + 1, Math::max);
            // Every write replaces whatever was there, so its entity goes too — a later air write must
            // erase a chest the generator put down earlier.
            entities.remove(p);
            // The entity is created detached from any level; only its saved data reaches the
            // paste.
            if (s.method_26204() instanceof class_2343 eb) {
                var be = eb.method_10123(p, s);
                if (be != null) entities.put(p, be);
            }
            return true;
        }

        private int height(class_2902.class_2903 type, int x, int z) {
            // Our own writes don't reach the real heightmap, so merge what we recorded with it.
            int top = Math.max(real.method_8624(type, x, z),
                    topByColumn.getOrDefault(columnKey(x, z), Integer.MIN_VALUE));
            var pred = type.method_16402();
            var cur = new class_2338.class_2339(x, top, z);
            int min = real.method_31607();
            // Scans down to the first state the heightmap predicate accepts: top 70, recorded air
            // at 69 and stone at 68 returns 69. Reaching the bottom returns min.
            while (cur.method_10264() > min) {
                cur.method_33098(cur.method_10264() - 1);
                if (pred.test(state(cur))) return cur.method_10264() + 1;
            }
            return min;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String n = method.getName();
            // args is null for methods without parameters.
            int count = args == null ? 0 : args.length;
            // Our own state, for whatever is in a blueprint.
            switch (n) {
                case "setBlock" ->
                {
                    // When the argument shapes don't match, the switch ends and the call goes on
                    // to the real world.
                    if (count >= 3 && args[0] instanceof class_2338 p && args[1] instanceof class_2680 s) return set(p, s);
                }
                case "removeBlock", "destroyBlock" ->
                {
                    if (count >= 1 && args[0] instanceof class_2338 p) return set(p, class_2246.field_10124.method_9564());
                }
                case "getBlockState" ->
                {
                    if (count == 1 && args[0] instanceof class_2338 p) return state(p);
                }
                case "getFluidState" ->
                {
                    if (count == 1 && args[0] instanceof class_2338 p) {
                        var s = blocks.get(p);
                        return s != null ? s.method_26227() : real.method_8316(p);
                    }
                }
                case "getBlockEntity" ->
                {
                    // A recorded position without an entity answers null, even if the real world
                    // has one there.
                    if (count == 1 && args[0] instanceof class_2338 p) return blocks.containsKey(p) ? entities.get(p) : real.method_8321(p);
                }
                case "isEmptyBlock" ->
                {
                    if (count == 1 && args[0] instanceof class_2338 p) return state(p).method_26215();
                }
                case "isStateAtPosition" ->
                {
                    if (count == 2 && args[0] instanceof class_2338 p && args[1] instanceof Predicate<?> t)
                        return ((Predicate<class_2680>) t).test(state(p));
                }
                case "isFluidAtPosition" ->
                {
                    if (count == 2 && args[0] instanceof class_2338 p && args[1] instanceof Predicate<?> t) {
                        var s = blocks.get(p);
                        return ((Predicate<class_3610>) t).test(s != null ? s.method_26227() : real.method_8316(p));
                    }
                }
                case "getHeight" ->
                {
                    // Coordinates arrive boxed and are unboxed here.
                    if (count == 3 && args[0] instanceof class_2902.class_2903 ty) return height(ty, (Integer) args[1], (Integer) args[2]);
                }
                // identity comparisons a generator may make against the level it was handed
                case "hashCode" -> {
                    // Identity on the proxy, so the paper level equals only itself; forwarding
                    // would compare and hash the real level instead.
                    return System.identityHashCode(proxy);
                }
                case "equals" -> {
                    return proxy == args[0];
                }
                case "toString" -> {
                    return "Blueprint over " + real;
                }
                default ->
                {
                }
            }
            // Everything else goes to the real world — reads, rng, registries, the seed.
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                // The cause is rethrown so the builder sees its own exception rather than a
                // reflective wrapper.
                throw e.getCause();
            }
        }
    }
}
