/*
 * Pushes one fully specified vertex into vc with a single chained call, pairing the position and
 * normal with values read from p.
 */
package dev.jonas.remains.client;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

/** Writes one whole vertex: position, colour, UV, no overlay, light and normal. */
final class Vtx
{
    /**
     * The private constructor prevents instances, so the class is used only through the static
     * put.
     */
    private Vtx()
    {
    }

    static void put( final class_4588 vc, final class_4587.class_4665 p, final float x, final float y, final float z,
                     final int argb, final float u, final float v, final int light, final float nx, final float ny, final float nz )
    {
        // The colour arrives packed as ARGB and is split into 0–255 channels, with alpha taken by
        // >>> so it stays non-negative; for example, 0x80FF4020 gives red 255, green 64, blue 32
        // and alpha 128.
        vc.method_22918( p.method_23761(), x, y, z )
            .method_1336( argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24 )
            .method_22913( u, v )
            .method_22922( class_4608.field_21444 )
            .method_22916( light )
            .method_23763( p.method_23762(), nx, ny, nz )
            .method_1344();
    }
}
