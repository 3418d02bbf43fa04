package dev.jonas.opus.neo.client.legacy;

import net.minecraft.class_12249;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5602;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_630;

/**
 * Player model over the baked vanilla player part tree. The cloak is built
 * here as its own part and looked up by name.
 */
public class PlayerModel<T extends class_1309> extends HumanoidModel<T> {

    /**
     * Static, so a single cloak part is shared by every PlayerModel, whatever root it was given.
     */
    private static class_630 cloak;

    public PlayerModel(class_630 root, boolean slim) {
        // Uses method_76000 in place of the method_75994 default in HumanoidModel.
        super(root, class_12249::method_76000);
    }

    /** The player part tree from the baked vanilla layer. */
    public static <T extends class_1309> PlayerModel<T> baked() {
        class_310 mc = class_310.method_1551();
        // Each call makes a new PlayerModel over the part tree of the field_27577 layer.
        return new PlayerModel<>(mc.method_31974().method_32072(class_5602.field_27577), false);
    }

    public void renderCloak(class_4587 pose, class_4588 vc, int light, int overlay) {
        // The cloak part is built once and shared.
        if (cloak == null) {
            class_5609 mesh = new class_5609();
            mesh.method_32111().method_32117(
                    "cloak",
                    class_5606.method_32108()
                            .method_32101(0, 0)
                            .method_32099(-5.0F, 0.0F, -1.0F, 10.0F, 16.0F, 1.0F,
                                    class_5605.field_27715, 1.0F, 0.5F),
                    class_5603.field_27701);
            // Only the "cloak" child of the built tree is kept.
            cloak = class_5607.method_32110(mesh, 64, 64).method_32109().method_32086("cloak");
        }
        cloak.method_22698(pose, vc, light, overlay);
    }
}
