/*
 * A floor-hugging smear that keeps its colour and a dry flag in block state and its per-cell
 * amounts in a BloodTrailBlockEntity, which BloodTrail's Canvas fills after placing it. Random
 * ticks then remove it, rinse it in rain until no cell is left, or dry it. A change from the
 * field_11033 side removes it if its support fails.
 */
package dev.jonas.remains;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10225;
import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * A thin smear of blood on the ground, left where a bleeding entity travelled.
 */
public class BloodTrailBlock extends class_2248 implements class_2343 {

    public static final MapCodec<BloodTrailBlock> CODEC = BloodTrailBlock.method_54094(BloodTrailBlock::new);

    public static final class_2754<BloodColour> COLOUR = class_2754.method_11850("colour", BloodColour.class);

    /**
     * Whether the trail has dried.
     */
    public static final class_2746 DRY = class_2746.method_11825("dry");

    /**
     * Full-width box half a pixel tall (method_9541 takes sixteenths), so the trail is 1/32 of a
     * block thick.
     */
    private static final class_265 FLOOR = class_2248.method_9541(0, 0, 0, 16, 0.5, 16);

    public BloodTrailBlock(class_4970.class_2251 props) {
        super(props);
        // New blocks start red and wet; Canvas.commit sets both from its own colour and old flag.
        this.method_9590(this.field_10647.method_11664().method_11657(COLOUR, BloodColour.RED).method_11657(DRY, false));
    }

    @Override
    protected MapCodec<BloodTrailBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(COLOUR, DRY);
    }

    @Nullable

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Canvas.commit writes cell amounts only through this entity and skips them if it is
        // missing.
        return new BloodTrailBlockEntity(pos, state);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return Brutality.blood(null) ? class_2464.field_11458 : class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        return FLOOR;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2338 below = pos.method_10074();
        // Kept only while the block below reports a sturdy field_11036 face.
        return level.method_8320(below).method_26206(level, below, class_2350.field_11036);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_4538 level, class_10225 ticks, class_2338 pos, class_2350 dir, class_2338 otherPos, class_2680 other, class_5819 rnd) {
        // Only a change reported from field_11033 re-checks support; failing it turns the trail
        // into the default state of class_2246.field_10124.
        return dir == class_2350.field_11033 && !this.method_9558(state, level, pos) ? class_2246.field_10124.method_9564() : state;
    }

    @Override
    protected boolean method_9542(class_2680 state) {
        // Always true, so method_9514 runs on random ticks.
        return true;
    }

    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
        if (RemainsConfig.bloodGoes(level, rnd)) {
            level.method_8650(pos, false);
            return;
        }

        // Rain rinses the trail and removes it once nothing is left; otherwise it slowly dries.
        if (BloodBlock.rained(level, pos)) {
            // wash returns true while any cell still holds blood, so only then is the trail kept
            // and synced; a missing entity or a fully rinsed one removes the block.
            if (level.method_8321(pos) instanceof BloodTrailBlockEntity be && be.wash(rnd)) {
                be.sync();
            } else {
                level.method_8650(pos, false);
            }
        } else if (!state.method_11654(DRY) && rnd.method_43048(14) == 0) {
            // On average one tick in 14 without rain dries a wet trail.
            level.method_8652(pos, state.method_11657(DRY, true), 2);
        }
    }
}
