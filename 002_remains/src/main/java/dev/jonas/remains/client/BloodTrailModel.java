package dev.jonas.remains.client;

import dev.jonas.remains.BloodColour;
import dev.jonas.remains.BloodTrailBlock;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.model.FabricBlockStateModel;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_11515;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4730;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Block model for a blood trail: draws the block entity's 16x16 amount grid as flat quads,
 * one per run of equal tone along a row, each sampling one swatch of the colour's palette
 * texture.
 */
public class BloodTrailModel implements class_1087, FabricBlockStateModel {
    // Dried swatches sit this many entries after their wet ones in the palette.
    private static final int DRIED = 8;
    /** Height of the quads, just above the block's floor. */
    private static final float Y = 0.014F;
    private final class_1087 base;
    private final class_2960 palette;
    private final boolean dry;

    public BloodTrailModel(class_1087 base, BloodColour colour, boolean dry) {
        this.base = base;
        this.palette = class_2960.method_60655("remains", "block/blood/trail/" + colour.method_15434());
        this.dry = dry;
    }

    /** Palette swatch for cell i, or -1 when the cell holds too little blood. Thinner cells and
     *  cells at a ragged edge get lighter swatches; the seed varies the choice per cell. */
    static int tone(byte[] amt, int i, long seed) {
        // Amounts are read unsigned, 0 to 255; a cell below 26 draws nothing.
        int a = amt[i] & 0xff;
        if (a < 26) return -1;
        // Cells are stored row by row: x = i & 15 and z = i >> 4.
        int x = i & 15, z = i >> 4, around = 0;
        if (x == 0 || (amt[i - 1] & 0xff) >= 26) around++; // block edges count as filled
        if (x == 15 || (amt[i + 1] & 0xff) >= 26) around++;
        if (z == 0 || (amt[i - 16] & 0xff) >= 26) around++;
        if (z == 15 || (amt[i + 16] & 0xff) >= 26) around++;
        float h = hash(i, seed);
        // The bands are: 190 and up gives 0, 128 to 189 gives 1, 80 to 127 gives 3, 46 to 79 gives
        // 4, and 26 to 45 gives 6.
        int t = a >= 190 ? 0 : a >= 128 ? 1 : a >= 80 ? 3 : a >= 46 ? 4 : 6;
        // A cell with two or fewer filled neighbours moves lighter: 4 becomes 5 or 6, and 6
        // becomes 7. Tones always stay within 0 to 7.
        if (around == 4 && a >= 150 && h < 0.45F) t = 0;
        else if (around <= 2) t = t <= 1 ? (h < 0.5F ? 2 : 1) : t == 3 ? 4 : (t == 4 ? (h < 0.5F ? 5 : 6) : 7);
        else if (t == 1 && h > 0.86F) t = 3;
        else if (t == 4 && h > 0.8F) t = 5;
        return t;
    }

    private static float hash(int i, long seed) {
        long h = seed * -7046029254386353131L + i * -4417276706812531889L;
        h = (h ^ (h >>> 31)) * -4658895280553007687L;
        // The top 24 bits divided by 2^24 give a value in [0, 1).
        return ((h ^ (h >>> 29)) >>> 40) / 16_777_216.0F;
    }

    @Override
    public void method_68513(class_5819 random, List<class_10889> parts) {}

    @Override
    public void emitQuads(QuadEmitter emitter, class_1920 level, class_2338 pos, class_2680 state, class_5819 random,
                          Predicate<@Nullable class_2350> cullTest) {
        // Only a 256-byte grid, one byte per cell, is drawn; anything else draws nothing.
        if (!(level.getBlockEntityRenderData(pos) instanceof byte[] amt) || amt.length != 256) return;
        class_1058 sprite = class_310.method_1551().method_72703()
                .method_73030(new class_4730(class_1059.field_5275, palette));
        long seed = random.method_43055();
        var tone = new int[256];
        for (int i = 0; i < 256; i++) tone[i] = tone(amt, i, seed);
        // One quad per run of equal tone along a row.
        boolean dry = this.dry || (state != null && state.method_28498(BloodTrailBlock.DRY) && state.method_11654(BloodTrailBlock.DRY));
        for (int rz = 0; rz < 16; rz++) {
            for (int rx = 0; rx < 16; ) {
                int t = tone[rz * 16 + rx], rx2 = rx + 1;
                while (rx2 < 16 && tone[rz * 16 + rx2] == t) rx2++;
                // Runs of -1 are skipped as whole runs, so empty stretches cost no quads.
                if (t >= 0) // the dried swatches sit two palette rows below the wet ones
                    quad(emitter, sprite, dry ? t + DRIED : t, rx / 16F, rx2 / 16F, rz / 16F, (rz + 1) / 16F);
                rx = rx2;
            }
        }
    }

    /** One flat quad at height Y, sampling the centre of a palette swatch. */
    private static void quad(QuadEmitter emitter, class_1058 sprite, int shade, float x0, float x1, float z0, float z1) {
        // The palette is a 4 by 4 grid of swatches: shade & 3 picks the column and shade >> 2 the
        // row. Shade 5 samples (0.375, 0.375), and its dried form 13 samples (0.375, 0.875).
        float cu = ((shade & 3) * 4 + 2) / 16F, cv = ((shade >> 2) * 4 + 2) / 16F;
        // Only ±0.02 around the swatch centre is sampled, so neighbouring swatches never bleed in.
        float u0 = sprite.method_4580(cu - 0.02F), u1 = sprite.method_4580(cu + 0.02F);
        float v0 = sprite.method_4570(cv - 0.02F), v1 = sprite.method_4570(cv + 0.02F);
        emitter.pos(0, x0, Y, z0).uv(0, u0, v0);
        emitter.pos(1, x0, Y, z1).uv(1, u0, v1);
        emitter.pos(2, x1, Y, z1).uv(2, u1, v1);
        emitter.pos(3, x1, Y, z0).uv(3, u1, v0);
        emitter.color(-1, -1, -1, -1);
        emitter.nominalFace(class_2350.field_11036);
        emitter.cullFace(null);
        emitter.renderLayer(class_11515.field_60926);
        emitter.ambientOcclusion(TriState.FALSE);
        emitter.emit();
    }

    @Override public class_1058 method_68511() { return base.method_68511(); }
}
