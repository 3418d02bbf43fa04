package dev.jonas.opus.forge.fml;

import dev.jonas.opus.forge.api.distmarker.Dist;
import dev.jonas.opus.forge.fml.loading.FMLEnvironment;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * Holds only static helpers; the private constructor blocks instances.
 */
public final class DistExecutor {

    private DistExecutor() {
        // no instances
    }

    /**
     * Runs and returns a {@link Callable} only on the given side {@code dist}, null on the other side.
     *
     * @param <T>  the return type of the runnable to execute
     * @param dist the distribution to run on
     * @param what the runnable to execute, wrapped in the callable so it is not loaded on the other side
     * @return the runnable result if on the correct side, null on the wrong side
     */
    public static <T> T unsafeCallWhenOn(final Dist dist, final Supplier<Callable<T>> what) {
        // On the other side the supplier is never invoked, so the callable is never created there.
        if (FMLEnvironment.dist != dist) {
            return null;
        }

        try {
            return what.get().call();
        } catch (Exception e) {
            // Any exception from call(), checked or unchecked, is wrapped, so callers need not
            // declare any.
            throw new RuntimeException(e);
        }
    }
}
