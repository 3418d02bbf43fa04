package dev.jonas.remains.world;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_4076;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5539;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_6796;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * The single structure piece of a remains structure. The home chunk runs the placed feature into a
 * blueprint and pastes it; the neighbouring chunks covered by the piece paste the cached blueprint,
 * clipped to their own box.
 */
public class FeaturePiece extends class_3443 {

    private final class_5321<class_6796> feature;

    /**
     * The box spans the home chunk plus one chunk on each side, so it is 48 blocks square. For
     * example, home chunk 0 gives x from -16 to 31. It covers the full build height, so it does
     * not depend on the start's y.
     */
    public FeaturePiece(class_6880<class_6796> feature, class_1923 origin, class_5539 heights) {
        super(
            RemainsStructures.PIECE.get(),
            0,
            // one chunk past the home chunk on every side, over the full height of the level
            new class_3341(
                origin.method_8326() - 16,
                heights.method_31607(),
                origin.method_8328() - 16,
                origin.method_8327() + 16,
                heights.method_31600() - 1,
                origin.method_8329() + 16
            )
        );
        // The key, not the holder, is what gets saved and reloaded, so a holder without a registry
        // key is rejected here.
        this.feature = feature.method_40230()
            .orElseThrow(() -> new IllegalStateException("a remains structure needs a registered placed feature"));
    }

    public FeaturePiece(class_6625 context, class_2487 tag) {
        super(RemainsStructures.PIECE.get(), tag);
        // Rebuilds the key from the id written by method_14943, which keeps the two in step.
        this.feature = class_5321.method_29179(class_7924.field_41245, class_2960.method_60654(tag.method_68564("Feature", "")));
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10582("Feature", this.feature.method_29177().toString());
    }

    /** The structure's own chunk, recovered from the centre of the bounding box. */
    public class_1923 home() {
        // The box is symmetric around the home chunk, so its centre always falls inside it. For
        // example, x -16..31 has centre 7, which is chunk 0.
        return new class_1923(
            class_4076.method_18675(this.field_15315.method_22874().method_10263()),
            class_4076.method_18675(this.field_15315.method_22874().method_10260())
        );
    }

    @Override
    public void method_14931(
        class_5281 level,
        class_5138 structures,
        class_2794 generator,
        class_5819 random,
        class_3341 chunkBox,
        class_1923 chunkPos,
        class_2338 pivot
    ) {
        class_1923 home = home();
        // one blueprint per home chunk, feature and dimension
        long key = Blueprint.key(home, this.feature.method_29177().hashCode() * 17L + level.method_8410().method_27983().method_29177().hashCode());
        // A neighbour pastes only if the home chunk has already made the blueprint. If it is
        // absent, that chunk gets nothing.
        if (!chunkPos.equals(home)) {
            // other chunks paste the cached blueprint, clipped to their own box
            Blueprint b = Blueprint.get(key);
            if (b != null) b.paste(level, chunkBox);
            return;
        }
        level.method_30349()
            .method_46759(class_7924.field_41245)
            .flatMap(registry -> registry.method_46746(this.feature))
            // the home chunk builds the blueprint from its lowest corner and pastes it over the whole piece
            .ifPresent(holder -> {
                class_2338 origin = new class_2338(chunkPos.method_8326(), level.method_31607(), chunkPos.method_8328());
                Blueprint b = Blueprint.make(key, level, paper -> holder.comp_349().method_39644(paper, generator, random, origin));
                // Pastes across the whole piece box, not only the home chunk's box.
                b.paste(level, this.field_15315);
            });
    }
}
