package dev.jonas.opus.neo.neoforge.fluids;

/** Empty placeholder type; it has no members and cannot be instantiated. */
public final class FluidType {
    /**
     * Private and never called, so no instance of this class can exist.
     */
    private FluidType() {}
}
