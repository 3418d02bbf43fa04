package dev.jonas.remains.client;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * The exposed rib cage: spine, five rib pairs, breastbone and pelvis, built once as a model part
 * in a 16-pixel cube and drawn fitted to a creature's body box.
 */
public final class RibCage {

    private RibCage() {}

    /**
     * Built on first draw and shared by every later draw.
     */
    private static class_630 cage;

    private static class_630 cage() {
        if (cage != null) return cage;
        var mesh = new class_5609();
        var root = mesh.method_32111();
        root.method_32117("spine", class_5606.method_32108().method_32101(0, 0)
                .method_32097(7, 0, 0, 2, 2, 16), class_5603.field_27701);
        for (int k = 0; k < 5; k++) {
            // Pairs sit 2.4 apart along the 16-long spine, from z 2.5 (k=0) to 12.1 (k=4).
            float z = 2.5f + k * 2.4f;
            // The first four ribs are 11 long and the last pair 8.
            float drop = k < 4 ? 11 : 8;
            // Each pair hangs from the spine, tilted outward in mirror; the last pair is shorter.
            root.method_32117("rib_l" + k, class_5606.method_32108().method_32101(0, 18)
                    .method_32097(0, 0, 0, 1, drop, 1),
                    class_5603.method_32091(9, 1.5f, z, 0, 0, -0.42f));
            // The spine spans x 7 to 9. The right rib starts at -1 from pivot 7 and the left at 0
            // from pivot 9, so they mirror, tilted ±0.42 rad.
            root.method_32117("rib_r" + k, class_5606.method_32108().method_32101(0, 18)
                    .method_32097(-1, 0, 0, 1, drop, 1),
                    class_5603.method_32091(7, 1.5f, z, 0, 0, 0.42f));
        }
        root.method_32117("breastbone", class_5606.method_32108().method_32101(4, 18)
                .method_32097(7, 11, 2, 2, 1, 7), class_5603.field_27701);
        // The pelvis at the tail end of the spine.
        root.method_32117("pelvis", class_5606.method_32108().method_32101(8, 18)
                .method_32097(4, 1, 14, 8, 3, 2), class_5603.field_27701);
        // The mesh is laid out for a 64 by 64 texture.
        cage = class_5607.method_32110(mesh, 64, 64).method_32109();
        return cage;
    }

    /**
     * Draw the cage into {@code vc} in the body part's frame, scaled onto the part's box and turned
     * so the spine runs along the box's longest axis.
     */
    public static void draw(net.minecraft.class_583<?> model,
            net.minecraft.class_4587 pose, net.minecraft.class_4588 vc, int light, int colour) {
        var body = PuppetPoses.creaturePart(model, 1);
        if (body == null) return;
        float[] b = WoundDecals.boxOf(body);
        if (b == null) return;
        pose.method_22903();
        // Apply the model root's transform first unless the body is the root itself.
        if (model instanceof class_583<?> m && m.method_63512() != body)
            m.method_63512().method_22703(pose);
        // The visibility flag is set only for the transform and then put back, leaving the part as
        // found.
        boolean was = body.field_3665;
        body.field_3665 = true;
        body.method_22703(pose); // the body part's own transform
        body.field_3665 = was;
        // b holds the box origin then its size in pixels. Dividing by 16 maps the 16-pixel cage
        // onto it.
        float lx = b[3], ly = b[4], lz = b[5];
        pose.method_46416(b[0] / 16f, b[1] / 16f, b[2] / 16f);
        // Ties favour the upright fit, then the wide one. An 8x12x4 box stands the spine up and
        // scales by 8/16, 4/16 and 12/16.
        if (ly >= lx && ly >= lz) {
            // Tall box: stand the spine upright.
            pose.method_46416(0f, 0f, b[5] / 16f);
            pose.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(90f));
            pose.method_22905(lx / 16f, b[5] / 16f, b[4] / 16f);
        } else if (lx >= lz) {
            // Wide box: lay the spine along x.
            pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(-90f));
            pose.method_46416(-b[5] / 16f, 0f, 0f);
            pose.method_22905(lz / 16f, ly / 16f, lx / 16f);
        } else {
            // Depth is longest, so the cage already runs the right way and is scaled straight onto
            // the box.
            pose.method_22905(b[3] / 16f, b[4] / 16f, b[5] / 16f);
        }
        cage().method_22699(pose, vc, light, net.minecraft.class_4608.field_21444, colour);
        pose.method_22909();
    }
}
