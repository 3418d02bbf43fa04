package dev.jonas.remains.opus.world.grand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1266;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_5281;
import net.minecraft.class_5742;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7138;
import net.minecraft.class_7225;

/**
 * A structure generated into a proxy world and pasted chunk by chunk.
 *
 * <p>The proxy records the writes of structure generation and answers reads from those writes or
 * from an estimate of the terrain. A plan is made once per key and cached, and each chunk pastes
 * its own slice of it.
 */
public final class GrandPlan {
    /**
     * Cached per key: a structure's shape does not depend on which of its chunks asks, so every
     * chunk pastes from the same plan.
     */
    private static final Map<Long, GrandPlan> MADE = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * 30 * 60,000 ms = 1,800,000 ms, half an hour; older plans are made again.
     */
    private static final long KEEP_MS = 30 * 60_000L;

    /** The plan, distilled from the recorded writes. */
    final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> entities = new HashMap<>();
    private final Map<class_2338, class_2487> saved = new HashMap<>();
    /** Per column, one above the highest block the plan wrote. */
    private final Map<Long, Integer> topByColumn = new HashMap<>();
    private final List<class_1297> mobs = new ArrayList<>();
    /** Mobs already added to a real level, so none is added twice. */
    private final Set<class_1297> letIn =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    /// When the plan was made, for the expiry in [#get].
    private final long made = System.currentTimeMillis();

    private final Map<Long, int[]> land = new HashMap<>();
    private final class_2794 gen;
    private final class_7138 rs;
    /** The real world, which the proxy falls back to for every call it does not handle. */
    private final class_5281 real;
    /** Whether the plan is made in the End. */
    private final boolean end;
    /** Whether lava next to the plan's air gets sealed when pasting. */
    private final boolean lavaSeals;

    private GrandPlan(class_5281 real, class_2794 gen, class_7138 rs) {
        this.real = real;
        this.gen = gen;
        this.rs = rs;
        this.end = real.method_8410().method_27983() == class_1937.field_25181;
        this.lavaSeals = real.method_8410().method_27983() == class_1937.field_25180;
    }

    private static long col(int x, int z) {
        // x in the high 32 bits, z in the low; masking z stops its sign filling the high half. x =
        // 1, z = -1 gives 0x00000001_FFFFFFFF.
        return (long) x << 32 ^ (z & 0xffff_ffffL);
    }

    /**
     * The plan for the key, planning it on first call in the calling chunk's context.
     *
     * @param build drives structure generation against the supplied fake world
     */
    static synchronized GrandPlan get(long key, class_5281 real, class_2794 gen, class_7138 rs,
                                      java.util.function.Consumer<class_5281> build, class_5819 rnd) {
        // Synchronized, so a key is planned once even when several chunks ask at the same time; a
        // cached plan younger than KEEP_MS is reused.
        GrandPlan p = MADE.get(key);
        if (p != null && System.currentTimeMillis() - p.made < KEEP_MS) {
            return p;
        }
        p = new GrandPlan(real, gen, rs);
        // Every call on the fake world goes to a Paper bound to p, so the writes of build land in
        // the plan and not in the real level.
        class_5281 paper = (class_5281) java.lang.reflect.Proxy.newProxyInstance(
                GrandPlan.class.getClassLoader(), new Class<?>[]{class_5281.class},
                p.new Paper(rnd));
        build.accept(paper);
        // Settle the plan's cells and their direct neighbours, writing the results into the plan.
        GrandPlan plan = p;
        // Copied first, as neighbours are added while the plan's keys are iterated; each cell adds
        // its six neighbours.
        java.util.Set<class_2338> cells = new java.util.HashSet<>(p.blocks.keySet());
        for (class_2338 q : p.blocks.keySet()) {
            for (class_2350 d : class_2350.values()) {
                cells.add(q.method_10093(d));
            }
        }
        dev.jonas.remains.opus.world.Settle.over(new ArrayList<>(cells),
                plan::state, plan.blocks::put);
        // Keep block entities as saved data; each paste loads it into the pasted block.
        class_7225.class_7874 reg = real.method_30349();
        for (var e : p.entities.entrySet()) {
            // Block entities are kept as saved data and the live objects dropped, so every paste
            // builds its own from the tag.
            p.saved.put(e.getKey(), e.getValue().method_38242(reg));
        }
        p.entities.clear();
        // Expired plans are pruned only when more than 64 are cached.
        if (MADE.size() > 64) {
            MADE.entrySet().removeIf(
                    x -> System.currentTimeMillis() - x.getValue().made > KEEP_MS);
        }
        MADE.put(key, p);
        return p;
    }

    /**
     * Pastes the part of the plan inside {@code box} into the level.
     *
     * <p>Planned fluid at the box edge also gets its planned dry neighbours placed in nearby
     * chunks, lava next to planned air is sealed where {@link #lavaSeals} is set, and mobs
     * standing inside {@code own} are added, each once.
     */
    void paste(class_5281 level, class_3341 box, class_3341 own) {
        class_7225.class_7874 reg = level.method_30349();
        for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
            class_2338 p = e.getKey();
            if (!box.method_14662(p)) {
                continue;
            }
            // Flag 2 only: no neighbour updates.
            level.method_8652(p, e.getValue(), 2);
            class_2487 tag = saved.get(p);
            if (tag == null) {
                continue;
            }
            // A block entity already at the pasted block loads the tag; otherwise the tag is
            // handed to the chunk at that position.
            class_2586 be = level.method_8321(p);
            if (be != null) {
                be.method_58690(dev.jonas.opus.neo.Nbt.in(tag, reg));
            } else {
                level.method_22350(p).method_12042(tag.method_10553());
            }
        }
        // Planned fluid at the box edge: place its planned dry neighbours (not the one above)
        // that lie outside the box, so the fluid stays contained.
        if (level instanceof class_3233 region) {
            for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
                class_2338 p = e.getKey();
                // Only planned positions inside the box that hold fluid.
                if (!box.method_14662(p) || e.getValue().method_26227().method_15769()) {
                    continue;
                }
                for (class_2350 d : class_2350.values()) {
                    if (d == class_2350.field_11036) {
                        continue;
                    }
                    class_2338 n = p.method_10093(d);
                    class_2680 bank = blocks.get(n);
                    // A neighbour is a bank when the plan wrote it, it lies outside the box and it
                    // holds no fluid.
                    if (bank != null && !box.method_14662(n)
                            && bank.method_26227().method_15769()) {
                        // Only within the region's centre chunk and its direct neighbours.
                        class_1923 cn = new class_1923(n);
                        class_1923 mid = region.method_33561();
                        if (Math.abs(cn.field_9181 - mid.field_9181) <= 1
                                && Math.abs(cn.field_9180 - mid.field_9180) <= 1) {
                            level.method_8652(n, bank, 2);
                        }
                    }
                }
            }
        }
        // Seal lava in the box that borders the plan's air.
        if (level instanceof class_3233 region && lavaSeals) {
            // Grown by one so that plan air just outside the box still seals lava inside it.
            class_3341 near = box.method_35410(1);
            for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
                class_2338 p = e.getKey();
                if (near.method_14662(p) && e.getValue().method_26215()) {
                    for (class_2350 d : class_2350.values()) {
                        class_2338 n = p.method_10093(d);
                        if (!blocks.containsKey(n) && box.method_14662(n)
                                && level.method_8316(n).method_15767(class_3486.field_15518)) {
                            level.method_8652(n, class_2246.field_23869.method_9564(), 2);
                        }
                    }
                }
            }
        }
        for (class_1297 m : mobs) {
            class_2338 at = m.method_24515();
            // letIn.add is false for a mob already added, so overlapping boxes never add one
            // twice. The mob is marked before it is added, so a refused mob is not tried again.
            if (own.method_14662(at) && letIn.add(m)) {
                try {
                    level.method_30771(m);
                } catch (RuntimeException e) {
                    // A mob the level refuses is dropped.
                }
            }
        }
    }

    // Terrain the plan did not write is estimated from the generator's heightmaps and biomes.

    /** The column's {floor, surface}, interpolated from the corners of its 4x4 cell. */
    private int[] column(int x, int z) {
        long key = col(x, z);
        int[] c = land.get(key);
        if (c != null) {
            return c;
        }
        // Cell origin, also for negatives: x = -1 gives x0 = -4 and fx = 0.75.
        int x0 = x & ~3, z0 = z & ~3;
        int[] a = corner(x0, z0);
        int[] b = corner(x0 + 4, z0);
        int[] d = corner(x0, z0 + 4);
        int[] e = corner(x0 + 4, z0 + 4);
        // Bilinear weights: x = 6 gives x0 = 4 and fx = 0.5, halfway between the two corners.
        double fx = (x - x0) / 4.0, fz = (z - z0) / 4.0;
        int[] out = new int[2];
        for (int k = 0; k < 2; k++) {
            out[k] = (int) Math.round(a[k] * (1 - fx) * (1 - fz) + b[k] * fx * (1 - fz)
                    + d[k] * (1 - fx) * fz + e[k] * fx * fz);
        }
        land.put(key, out);
        return out;
    }

    private final Map<Long, int[]> corners = new HashMap<>();

    /// The generator's heights at a cell corner: {floor, surface}.
    private int[] corner(int x, int z) {
        // A corner is shared by the cells that meet there, so the generator is asked once per
        // corner.
        return corners.computeIfAbsent(col(x, z), k -> {
            int surface = gen.method_16397(x, z, class_2902.class_2903.field_13194, real, rs);
            int floor = gen.method_16397(x, z, class_2902.class_2903.field_13195, real, rs);
            return new int[]{floor, surface};
        });
    }

    /** A guess at the top block of a column, by biome. */
    private class_2680 top(int x, int y, int z) {
        if (end) {
            return class_2246.field_10471.method_9564();
        }
        // The biome at the quart position picks the block.
        var b = gen.method_12098().method_38109(class_5742.method_33100(x),
                class_5742.method_33100(y), class_5742.method_33100(z), rs.method_42371());
        if (b.method_40220(class_6908.field_36510) || b.method_40225(class_1972.field_9424)) {
            return class_2246.field_10102.method_9564();
        }
        if (b.method_40220(class_6908.field_36513)) {
            return class_2246.field_10534.method_9564();
        }
        if (b.comp_349().method_33599(new class_2338(x, y, z), 63)) {
            return class_2246.field_10491.method_9564();
        }
        return b.method_40220(class_6908.field_36512) && y > 120
                ? class_2246.field_10340.method_9564()
                : class_2246.field_10219.method_9564();
    }

    class_2680 bare(class_2338 p) {
        int[] c = column(p.method_10263(), p.method_10260());
        int y = p.method_10264();
        int floor = c[0], surface = c[1];
        // Checked first: in the End a surface at most one above the world minimum means no island,
        // so the whole column is air.
        if (end && surface <= real.method_31607() + 1) {
            return class_2246.field_10124.method_9564();                 // void beyond the island
        }
        if (y >= surface) {
            return class_2246.field_10124.method_9564();                 // above the surface
        }
        // Water only where surface lies above floor; otherwise there is no gap.
        if (y >= floor) {
            return class_2246.field_10382.method_9564();                 // water in the gap
        }
        if (end) {
            return class_2246.field_10471.method_9564();                 // island interior
        }
        // Layers under the floor: floor - 1 is the top block, floor - 4 to floor - 2 the layer
        // beneath, then the deep block. With floor 64 that is 63, then 60 to 62, then 59 and down.
        if (y == floor - 1) {
            if (surface > floor) {
                return class_2246.field_10255.method_9564();             // underwater floor
            }
            return top(p.method_10263(), y, p.method_10260());
        }
        if (y >= floor - 4) {
            class_2680 t = top(p.method_10263(), floor - 1, p.method_10260());
            return t.method_27852(class_2246.field_10102)
                    ? class_2246.field_9979.method_9564()
                    : t.method_27852(class_2246.field_10534)
                    ? class_2246.field_10415.method_9564()
                    : t.method_27852(class_2246.field_10340) ? t
                    : class_2246.field_10566.method_9564();
        }
        // Below y = 0 the deep block changes.
        return y < 0 ? class_2246.field_28888.method_9564()
                : class_2246.field_10340.method_9564();
    }

    private class_2680 state(class_2338 p) {
        class_2680 s = blocks.get(p);
        // Reads see the plan's own writes first and the estimate only where nothing was written.
        return s != null ? s : bare(p);
    }

    /**
     * Inner class, so each handler writes into the plan it was made for.
     */
    private final class Paper implements java.lang.reflect.InvocationHandler {
        private final class_5819 rnd;

        Paper(class_5819 rnd) {
            this.rnd = rnd;
        }

        private boolean set(class_2338 p, class_2680 s) {
            p = p.method_10062();
            class_2680 was = blocks.put(p, s);
            // One above the highest write of any kind, air included: a write at y = 70 makes 71,
            // and a lower write never lowers it.
            topByColumn.merge(col(p.method_10263(), p.method_10260()), p.method_10264() + 1,
                    Math::max);
            // The same block written again keeps its block entity.
            if (was == null || was.method_26204() != s.method_26204()
                    || !entities.containsKey(p)) {
                entities.remove(p);
                if (s.method_26204() instanceof class_2343 eb) {
                    class_2586 be = eb.method_10123(p, s);
                    if (be != null) {
                        entities.put(p, be);
                    }
                }
            }
            // Every write is reported as done.
            return true;
        }

        /** The column's height, scanned down from the terrain estimate or the plan's own writes. */
        private int height(class_2902.class_2903 type, int x, int z) {
            int[] c = column(x, z);
            // Starts at the estimate or just above the plan's highest write, whichever is higher,
            // so planned blocks above the terrain are found.
            int top = Math.max(c[1], topByColumn.getOrDefault(col(x, z), Integer.MIN_VALUE));
            java.util.function.Predicate<class_2680> counts = type.method_16402();
            class_2338.class_2339 m = new class_2338.class_2339(x, top, z);
            int min = real.method_31607();
            // The first block tested is top - 1; a match at y returns y + 1, e.g. a match at 72
            // gives 73. With no match the result is min.
            while (m.method_10264() > min) {
                m.method_33098(m.method_10264() - 1);
                if (counts.test(state(m))) {
                    return m.method_10264() + 1;
                }
            }
            return min;
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args)
                throws Throwable {
            String name = method.getName();
            int n = args == null ? 0 : args.length;
            // A case whose arguments do not match ends without returning and falls through to the
            // forward to real below.
            switch (name) {
                case "method_8652", "method_30092" -> {
                    if (n >= 3 && args[0] instanceof class_2338 p
                            && args[1] instanceof class_2680 s) {
                        return set(p, s);
                    }
                }
                case "method_8650", "method_22352", "method_8651" -> {
                    if (n >= 1 && args[0] instanceof class_2338 p) {
                        return set(p, class_2246.field_10124.method_9564());
                    }
                }
                case "method_8320" -> {
                    if (n == 1 && args[0] instanceof class_2338 p) {
                        return state(p);
                    }
                }
                case "method_8316" -> {
                    if (n == 1 && args[0] instanceof class_2338 p) {
                        return state(p).method_26227();
                    }
                }
                case "method_8321" -> {
                    if (n >= 1 && args[0] instanceof class_2338 p) {
                        return entities.get(p);
                    }
                }
                case "method_22347" -> {
                    if (n == 1 && args[0] instanceof class_2338 p) {
                        return state(p).method_26215();
                    }
                }
                case "method_16358" -> {
                    if (n == 2 && args[0] instanceof class_2338 p
                            && args[1] instanceof java.util.function.Predicate<?> test) {
                        @SuppressWarnings("unchecked")
                        java.util.function.Predicate<class_2680> t =
                                (java.util.function.Predicate<class_2680>) test;
                        return t.test(state(p));
                    }
                }
                case "method_35237" -> {
                    if (n == 2 && args[0] instanceof class_2338 p
                            && args[1] instanceof java.util.function.Predicate<?> test) {
                        @SuppressWarnings("unchecked")
                        java.util.function.Predicate<class_3610> t =
                                (java.util.function.Predicate<class_3610>) test;
                        return t.test(state(p).method_26227());
                    }
                }
                case "method_8624" -> {
                    if (n == 3 && args[0] instanceof class_2902.class_2903 type) {
                        return height(type, (Integer) args[1], (Integer) args[2]);
                    }
                }
                case "method_8649", "method_30771" -> {
                    if (n >= 1 && args[0] instanceof class_1297 e) {
                        // Kept for paste. addFreshEntity answers true, the other returns nothing.
                        mobs.add(e);
                        return name.equals("method_8649") ? Boolean.TRUE : null;
                    }
                }
                case "method_8404" -> {
                    // A fixed local difficulty, independent of the real world.
                    return new class_1266(class_1267.field_5802, 24000L, 24000L, 0.5f);
                }
                case "method_8409" -> {
                    return rnd;
                }
                // Every position counts as present, since the plan answers reads everywhere from
                // its writes or the estimate.
                case "method_8393", "method_22340", "method_8477" -> {
                    return Boolean.TRUE;
                }
                case "method_23753" -> {
                    if (n == 1 && args[0] instanceof class_2338 p) {
                        return gen.method_12098().method_38109(class_5742.method_33100(p.method_10263()),
                                class_5742.method_33100(p.method_10264()),
                                class_5742.method_33100(p.method_10260()), rs.method_42371());
                    }
                }
                // Dropped, so planning sends no ticks, updates, sounds or events to the real
                // world.
                case "method_64310", "method_39279", "method_8408", "method_8452", "method_8413",
                        "method_8396", "method_43128", "method_8406", "method_8444", "method_33596", "method_43276" -> {
                    return null;
                }
                // Identity, not forwarded: forwarding would answer for real instead of the proxy.
                case "hashCode" -> {
                    return System.identityHashCode(proxy);
                }
                case "equals" -> {
                    return proxy == args[0];
                }
                case "toString" -> {
                    return "Grand plan over " + real;
                }
                default -> {
                }
            }
            try {
                // Every method Paper does not answer runs on the real world.
                return method.invoke(real, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // A runtime failure in real becomes the return type's zero, since a proxy
                // returning null for a primitive type throws NullPointerException; any other cause
                // is rethrown unwrapped.
                if (e.getCause() instanceof RuntimeException) {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) {
                        return false;
                    }
                    if (r == int.class) {
                        return 0;
                    }
                    if (r == long.class) {
                        return 0L;
                    }
                    if (r == float.class) {
                        return 0f;
                    }
                    if (r == double.class) {
                        return 0d;
                    }
                    return null;
                }
                throw e.getCause();
            }
        }
    }
}
