/*
 * Builds the door's part tree and returns it against a 256 by 256 texture. The root holds a fixed
 * frame and a leaf. The leaf carries a diamond, eight bolt parts each holding one slide, and a
 * wheel, so all of these move with the leaf. VaultDoorRenderer looks parts up by the names given
 * here ('frame', 'leaf', 'wheel', 'boltN', 'slideN'), so renaming a part breaks that lookup.
 */
package dev.jonas.remains.opus.client;

import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;

/** The vault door model, built around the center of the doorway. */
final class VaultDoorModel {
    private VaultDoorModel() {}

    /**
     * The frame's bars run from -24 to 24, enclosing a 46 by 46 opening from -23 to 23 centred on
     * the origin. Each inside corner has a stepped pair of blocks, one 8 by 4 and one 4 by 4.
     */
    static class_5607 create() {
        class_5609 mesh = new class_5609();
        // The leaf's pivot at x -24 sits on the frame's left edge. Its plate runs from x 1 to 47,
        // so the plate's centre is 24 along from the hinge, which lands on x 0, the doorway
        // centre, when closed. Three 4-wide hinge blocks at y -18, -3 and 12 reach back to x -1
        // over that edge.
        class_5610 root = mesh.method_32111();

        // The fixed frame around the doorway.
        root.method_32117("frame", class_5606.method_32108()
                .method_32101(40, 117).method_32097(-24, -24, -8, 48, 1, 16)
                .method_32101(0, 137).method_32097(-24, 23, -8, 48, 1, 16)
                .method_32101(0, 0).method_32097(-24, -23, -8, 1, 46, 16)
                .method_32101(34, 0).method_32097(23, -23, -8, 1, 46, 16)
                // corner blocks inside the frame
                .method_32101(134, 62).method_32097(-23, -23, -8, 8, 4, 16)
                .method_32101(182, 62).method_32097(-23, -19, -8, 4, 4, 16)
                .method_32101(0, 97).method_32097(-23, 19, -8, 8, 4, 16)
                .method_32101(48, 97).method_32097(-23, 15, -8, 4, 4, 16)
                .method_32101(88, 97).method_32097(15, -23, -8, 8, 4, 16)
                .method_32101(136, 97).method_32097(19, -19, -8, 4, 4, 16)
                .method_32101(176, 97).method_32097(15, 19, -8, 8, 4, 16)
                .method_32101(0, 117).method_32097(19, 15, -8, 4, 4, 16),
                class_5603.method_32091(0, 0, 0, 0, 0, 0));

        // The leaf pivots at its hinge edge, authored closed.
        class_5610 leaf = root.method_32117("leaf", class_5606.method_32108()
                .method_32101(0, 62).method_32097(1, -15, -2.5f, 46, 30, 5)
                .method_32101(68, 0).method_32097(9, -23, -2.4f, 30, 46, 4.8f)
                .method_32101(138, 0).method_32097(5, -19, -2.45f, 38, 38, 4.9f)
                .method_32101(140, 154).method_32097(9, -15, -3.5f, 30, 2, 1)
                .method_32101(0, 163).method_32097(9, 13, -3.5f, 30, 2, 1)
                .method_32101(102, 62).method_32097(9, -13, -3.5f, 2, 26, 1)
                .method_32101(108, 62).method_32097(37, -13, -3.5f, 2, 26, 1)
                .method_32101(128, 137).method_32097(-1, -18, -3.5f, 4, 6, 7)
                .method_32101(150, 137).method_32097(-1, -3, -3.5f, 4, 6, 7)
                .method_32101(172, 137).method_32097(-1, 12, -3.5f, 4, 6, 7),
                class_5603.method_32091(-24, 0, 0, 0, 0, 0));

        // Placed at the leaf's centre (24, 0) just in front of the plate and turned 0.79, about an
        // eighth of a turn. Its square outline of 2-wide bars, 24 across, therefore reads as a
        // diamond.
        leaf.method_32117("diamond", class_5606.method_32108()
                .method_32101(62, 163).method_32097(-12, -12, -0.5f, 24, 2, 1)
                .method_32101(112, 163).method_32097(-12, 10, -0.5f, 24, 2, 1)
                .method_32101(122, 62).method_32097(-12, -10, -0.5f, 2, 20, 1)
                .method_32101(128, 62).method_32097(10, -10, -0.5f, 2, 20, 1),
                class_5603.method_32091(24, 0, -3.6f, 0, 0, 0.79f));

        // Eight bolts set radially around the leaf's center, each turned by an eighth; the slide moves along its bolt.
        class_5610 bolt0 = leaf.method_32117("bolt0", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 0)); bolt0.method_32117("slide0", class_5606.method_32108().method_32101(216, 137).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));
        // Each holder is an empty part at the leaf centre whose only role is its angle. The slide
        // inside it sits 15 to 22 units out along the holder's -y, so turning the holder aims the
        // slide. Angles step by about 0.785, from 0.79 here to 5.50 for bolt 7, with bolt 0
        // unturned.
        class_5610 bolt1 = leaf.method_32117("bolt1", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 0.79f)); bolt1.method_32117("slide1", class_5606.method_32108().method_32101(226, 137).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));
        class_5610 bolt2 = leaf.method_32117("bolt2", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 1.57f)); bolt2.method_32117("slide2", class_5606.method_32108().method_32101(236, 137).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));
        class_5610 bolt3 = leaf.method_32117("bolt3", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 2.36f)); bolt3.method_32117("slide3", class_5606.method_32108().method_32101(246, 137).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));
        class_5610 bolt4 = leaf.method_32117("bolt4", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 3.14f)); bolt4.method_32117("slide4", class_5606.method_32108().method_32101(0, 154).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));
        class_5610 bolt5 = leaf.method_32117("bolt5", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 3.93f)); bolt5.method_32117("slide5", class_5606.method_32108().method_32101(10, 154).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));
        class_5610 bolt6 = leaf.method_32117("bolt6", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 4.71f)); bolt6.method_32117("slide6", class_5606.method_32108().method_32101(20, 154).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));
        // Adding a bolt also needs the renderer's loop raised, since it looks up bolt0 to bolt7
        // only. The wheel below sits at the leaf centre at z -5, in front of the diamond at -3.6
        // and the bolts at -3.5. Its spokes reach 12 each way and its knobs reach 14.5.
        class_5610 bolt7 = leaf.method_32117("bolt7", class_5606.method_32108(), class_5603.method_32091(24, 0, -3.5f, 0, 0, 5.50f)); bolt7.method_32117("slide7", class_5606.method_32108().method_32101(30, 154).method_32097(-1.5f, -22, -1.5f, 3, 7, 2), class_5603.method_32091(0, 0, 0, 0, 0, 0));

        // The hand wheel on the plate's face, turning about z.
        leaf.method_32117("wheel", class_5606.method_32108()
                .method_32101(194, 137).method_32097(-4, -4, -1.5f, 8, 8, 3)
                .method_32101(114, 62).method_32097(-1, -12, -0.5f, 2, 24, 2)
                .method_32101(88, 154).method_32097(-12, -1, -0.5f, 24, 2, 2)
                .method_32101(40, 154).method_32097(-1.5f, -14.5f, -1, 3, 3, 3)
                .method_32101(52, 154).method_32097(-1.5f, 11.5f, -1, 3, 3, 3)
                .method_32101(64, 154).method_32097(-14.5f, -1.5f, -1, 3, 3, 3)
                .method_32101(76, 154).method_32097(11.5f, -1.5f, -1, 3, 3, 3),
                class_5603.method_32091(24, 0, -5, 0, 0, 0));

        return class_5607.method_32110(mesh, 256, 256);
    }
}
