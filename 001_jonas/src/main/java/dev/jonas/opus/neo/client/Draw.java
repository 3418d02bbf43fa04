package dev.jonas.opus.neo.client;

import net.minecraft.class_1058;
import net.minecraft.class_10725;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_9848;
import net.minecraft.class_9974;

/**
 * Render helpers — wireframe outlines, sprite lookup.
 */
public final class Draw {

    private Draw() {}

    /**
     * Wireframe outline of a box, in pose-local coordinates (translate first).
     * Pass a lines buffer.
     */
    public static void lineBox(class_4587 pose, class_4588 lines, class_238 box, float r, float g, float b, float a) {
        // The box is drawn at offset 0,0,0, so the pose must already be translated. The colour is
        // packed alpha first.
        class_9974.method_62296(pose, lines, class_259.method_1078(box), 0, 0, 0, class_9848.method_61318(a, r, g, b), 1f);
    }

    /** Sprite by id from the block atlas. */
    public static class_1058 blockSprite(class_2960 id) {
        // The atlas is looked up again on every call; nothing is cached here.
        return class_310.method_1551().method_72703().method_73025(class_10725.field_56382)
            .method_4608(id);
    }
}
