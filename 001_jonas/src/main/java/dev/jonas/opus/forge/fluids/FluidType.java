package dev.jonas.opus.forge.fluids;

/**
 * Placeholder for Forge's {@code FluidType}; it cannot be instantiated.
 */
public final class FluidType {

    /**
     * The only constructor is private, so no code outside this class can create one.
     */
    private FluidType() {
        // no instances
    }
}
