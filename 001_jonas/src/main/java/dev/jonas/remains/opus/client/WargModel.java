/*
 * Builds a four-legged creature model as a tree of named parts and poses it every frame from the
 * Warg's state. create() lays out the tree. The constructor takes the root built from that layout
 * and looks up the moving parts and the two gear sets by the same names, so the names in both
 * places must agree. showGear switches the saddle gear between two loadouts. setupAnim first runs
 * a per-part call over the whole tree, then adds gait, look, sniff, jaw, ear, tail, banner and
 * roll offsets on top of it. Every step there uses +=, so later steps build on earlier ones.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.HierarchicalModel;
import dev.jonas.remains.opus.living.Warg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

public class WargModel extends HierarchicalModel<Warg> {
    public static final class_5601 LAYER =
            new class_5601(class_2960.method_60655("opus", "warg"), "main");

    /**
     * Each entry is a slash-separated chain of child names that find() walks from the root, so
     * every segment must match a name given in create(). "hips/saddle" and "chest/girth" appear in
     * this list and in GEAR_HERDERS, which makes them part of both loadouts.
     */
    final static String[] GEAR_TUSK = {
        "hips/saddle", "chest/girth", "chest/neck/head/tusk_mask", "chest/neck/tusk_collar",
        "chest/tusk_plate0", "chest/tusk_plate1", "hips/tusk_cloths", "hips/saddle/pole/tusk_finial"
    };
    /**
     * Six entries, two of them shared with GEAR_TUSK; the other four are the herder-only pieces
     * created at the end of create().
     */
    final static String[] GEAR_HERDERS = {
        "hips/saddle", "chest/girth", "hips/herd_blanket", "chest/neck/herd_collar",
        "chest/neck/head/herd_band", "hips/saddle/pole/herd_finial"
    };

    /**
     * Each field is looked up once in the constructor by its create() name, and setupAnim poses
     * only these parts directly. Renaming a part in create() means renaming the lookup too.
     */
    private final class_630 root, chest, hips, neck, head, jaw, ear0, ear1;
    private final class_630 tail, tail2, tail3, tail4;
    private final class_630 frontRight, frontLeft, frontRightFore, frontLeftFore;
    private final class_630 hindRight, hindLeft, banner;
    /**
     * Filled in the constructor in the order of the matching path array; showGear reads both lists
     * on every call.
     */
    private final List<class_630> tuskGear = new ArrayList<>(), herderGear = new ArrayList<>();

    /**
     * The root must come from the layout built by create(). Each lookup chains from an
     * already-resolved parent, so the order of these assignments follows the tree, for example
     * neck before head before jaw.
     */
    public WargModel(class_630 root) {
        this.root = root;
        this.chest = root.method_32086("chest");
        this.hips = root.method_32086("hips");
        this.neck = this.chest.method_32086("neck");
        this.head = this.neck.method_32086("head");
        this.jaw = this.head.method_32086("jaw");
        this.ear0 = this.head.method_32086("ear0");
        this.ear1 = this.head.method_32086("ear1");
        this.tail = this.hips.method_32086("tail");
        this.tail2 = this.tail.method_32086("tail2");
        this.tail3 = this.tail2.method_32086("tail3");
        this.tail4 = this.tail3.method_32086("tail4");
        this.frontRight = root.method_32086("front_right");
        this.frontLeft = root.method_32086("front_left");
        this.frontRightFore = this.frontRight.method_32086("front_right_fore");
        this.frontLeftFore = this.frontLeft.method_32086("front_left_fore");
        this.hindRight = root.method_32086("hind_right");
        this.hindLeft = root.method_32086("hind_left");
        // The banner sits three levels below the hips, under saddle and then pole, and so moves
        // with any pose given to those parents.
        this.banner = this.hips.method_32086("saddle").method_32086("pole").method_32086("banner");
        for (String p : GEAR_TUSK) { tuskGear.add(find(root, p)); }
        for (String p : GEAR_HERDERS) { herderGear.add(find(root, p)); }
        // A new model starts with both gear sets hidden until showGear(0) or showGear(1) is
        // called.
        showGear(-1);
    }

    /**
     * Walks one child per path segment. For example, "hips/saddle/pole/tusk_finial" splits into
     * four names and descends root, hips, saddle, pole, tusk_finial, returning the last one.
     */
    private static class_630 find(class_630 root, String path) {
        class_630 p = root;
        for (String name : path.split("/")) { p = p.method_32086(name); }
        return p;
    }

    /** Show only this loadout's gear; -1 hides everything. */
    public void showGear(int people) {
        // Both lists are hidden before either is shown. The shared saddle and girth appear in both
        // lists, so this order leaves them visible for whichever loadout is then turned on;
        // showing first and hiding second would turn them back off.
        for (class_630 p : tuskGear) { p.field_3665 = false; }
        for (class_630 p : herderGear) { p.field_3665 = false; }
        // 0 shows the tusk gear and 1 the herder gear. Any other value, not only -1, leaves
        // everything hidden.
        if (people == 0) { for (class_630 p : tuskGear) { p.field_3665 = true; } }
        if (people == 1) { for (class_630 p : herderGear) { p.field_3665 = true; } }
    }

    // ── mesh (authored at 16px = 1 block) ──
    public static class_5607 create() {
        // Authored in pixel units with 16 to a block. The root gets chest, hips and four legs as
        // direct children, and everything else nests below those. Each part is a chain of boxes,
        // each preceded by its method_32101 offset, plus a pivot and three angles from
        // method_32091.
        class_5609 mesh = new class_5609();
        class_5610 root = mesh.method_32111();

        // Chest and hips hang separately from the root, at z -4 and z 4 around the same height of
        // 10. This lets setupAnim bob and roll them by different amounts.
        class_5610 chest = root.method_32117("chest", class_5606.method_32108()
                .method_32101(22, 0).method_32097(-6, -6, -6, 12, 12, 11)
                .method_32101(126, 30).method_32097(-6.5f, -9, -7, 13, 4, 10)   // shoulder hump
                .method_32101(134, 45).method_32097(-5, 5, -6, 10, 3, 8),       // lower ribcage
            class_5603.method_32091(0, 10, -4, 0, 0, 0));
        class_5610 hips = root.method_32117("hips", class_5606.method_32108()
                .method_32101(68, 0).method_32097(-5, -5, -4, 10, 9, 12)
                .method_32101(200, 0).method_32097(-5.5f, -5.5f, 8, 11, 10, 6), // wide rump
            class_5603.method_32091(0, 10, 4, 0, 0, 0));

        // shoulder mane
        chest.method_32117("mane0", class_5606.method_32108()
                .method_32101(170, 57).method_32097(-2, -7, -0.5f, 4, 7, 1),
            class_5603.method_32091(-4, -8.5f, -7, -0.75f, 0, -0.25f));
        chest.method_32117("mane1", class_5606.method_32108()
                .method_32101(180, 57).method_32097(-2, -7, -0.5f, 4, 7, 1),
            class_5603.method_32091(0, -8.5f, -8, -0.85f, 0, 0));
        chest.method_32117("mane2", class_5606.method_32108()
                .method_32101(190, 57).method_32097(-2, -7, -0.5f, 4, 7, 1),
            class_5603.method_32091(4, -8.5f, -7, -0.75f, 0, 0.25f));
        chest.method_32117("mane3", class_5606.method_32108()
                .method_32101(200, 57).method_32097(-2, -7, -0.5f, 4, 7, 1),
            class_5603.method_32091(-3, -8.5f, -3, -0.9f, 0, -0.2f));
        chest.method_32117("mane4", class_5606.method_32108()
                .method_32101(210, 57).method_32097(-2, -7, -0.5f, 4, 7, 1),
            class_5603.method_32091(3, -8.5f, -3, -0.9f, 0, 0.2f));
        chest.method_32117("mane5", class_5606.method_32108()
                .method_32101(220, 57).method_32097(-2, -7, -0.5f, 4, 7, 1),
            class_5603.method_32091(0, -8.5f, -2, -1.0f, 0, 0));
        // side ruffs (mirrored UVs on the right)
        chest.method_32117("ruff0", class_5606.method_32108()
                .method_32101(234, 0).method_32097(-1, -1, -3.5f, 2, 8, 7),
            class_5603.method_32091(-6.5f, -4, -4, 0.15f, 0, 0.5f));
        // method_32096 before the box and method_32106(false) after it confine the mirroring to
        // that single box. The same pair wraps every mirrored box further down.
        chest.method_32117("ruff1", class_5606.method_32108()
                .method_32101(0, 30).method_32096().method_32097(-1, -1, -3.5f, 2, 8, 7).method_32106(false),
            class_5603.method_32091(6.5f, -4, -4, 0.15f, 0, -0.5f));

        // back ridge plates over the hips
        hips.method_32117("ridge0", class_5606.method_32108()
                .method_32101(132, 76).method_32097(-1.5f, -4, -0.5f, 3, 4, 1),
            class_5603.method_32091(0, -5, 3, -0.9f, 0, 0));
        hips.method_32117("ridge1", class_5606.method_32108()
                .method_32101(140, 76).method_32097(-1.5f, -4, -0.5f, 3, 4, 1),
            class_5603.method_32091(0, -5, 7, -0.9f, 0, 0));
        // The neck is pitched by -0.45 here and the head by +0.45 below, so at rest the two cancel
        // and the head faces level.
        class_5610 neck = chest.method_32117("neck", class_5606.method_32108()
                .method_32101(18, 30).method_32097(-4, -4, -6, 8, 8, 7)
                .method_32101(40, 57).method_32097(-4.5f, 2, -6, 9, 4, 6),      // deep brisket
            class_5603.method_32091(0, -2, -6, -0.45f, 0, 0));
        class_5610 head = neck.method_32117("head", class_5606.method_32108()
                .method_32101(172, 30).method_32097(-4.5f, -4, -6, 9, 8, 6)
                .method_32101(148, 76).method_32097(-4.5f, -5, -6.5f, 9, 2, 3)  // brow ridge
                .method_32101(230, 57).method_32097(-3, -1.5f, -9, 6, 5, 3)    // muzzle
                .method_32101(0, 68).method_32097(-2.5f, -1, -14, 5, 3, 5)      // snout
                .method_32101(172, 76).method_32097(-2, -2, -13, 4, 1, 4)       // nasal bridge
                .method_32101(36, 83).method_32097(-1.5f, -2.2f, -14.6f, 3, 2, 1.6f) // nose pad
                .method_32101(62, 76).method_32097(-2.4f, 1.9f, -13.6f, 4.8f, 0.6f, 5) // jaw line
                .method_32101(46, 83).method_32097(-2.3f, 1.8f, -13.4f, 1, 2.6f, 1)  // lamps L/R
                .method_32101(50, 83).method_32096().method_32097(1.3f, 1.8f, -13.4f, 1, 2.6f, 1).method_32106(false)
                .method_32101(134, 83).method_32097(-4.7f, -2.6f, -6.2f, 1.5f, 1, 2)  // eye ridges L/R
                .method_32101(142, 83).method_32096().method_32097(3.2f, -2.6f, -6.2f, 1.5f, 1, 2).method_32106(false),
            class_5603.method_32091(0, -1, -5, 0.45f, 0, 0));
        // The jaw pivots at y 2.5, z -6 under the head. setupAnim opens it by adding to its
        // field_3654.
        head.method_32117("jaw", class_5606.method_32108()
                .method_32101(70, 57).method_32097(-2.5f, 0, -8, 5, 2, 8)
                .method_32101(188, 76).method_32097(-2.3f, -0.5f, -7.6f, 4.6f, 0.6f, 4) // mouth floor
                .method_32101(136, 68).method_32097(-2, 1.5f, -5, 4, 2, 5),     // throat
            class_5603.method_32091(0, 2.5f, -6, 0, 0, 0));
        // ears, swept back and out
        head.method_32117("ear0", class_5606.method_32108()
                .method_32101(20, 68).method_32097(-1.5f, -6, -1, 3, 6, 2),
            class_5603.method_32091(-3, -4.5f, -2, -0.45f, 0, -0.3f));
        head.method_32117("ear1", class_5606.method_32108()
                .method_32101(30, 68).method_32096().method_32097(-1.5f, -6, -1, 3, 6, 2).method_32106(false),
            class_5603.method_32091(3, -4.5f, -2, -0.45f, 0, 0.3f));
        // cheek pads
        head.method_32117("cheek0", class_5606.method_32108()
                .method_32101(170, 45).method_32097(-1, -2, -2.5f, 2, 6, 5),
            class_5603.method_32091(-4.5f, 0, -3.5f, 0, 0, 0.45f));
        head.method_32117("cheek1", class_5606.method_32108()
                .method_32101(184, 45).method_32096().method_32097(-1, -2, -2.5f, 2, 6, 5).method_32106(false),
            class_5603.method_32091(4.5f, 0, -3.5f, 0, 0, -0.45f));

        // The legs are children of the root, not of the chest or hips, so the bob that setupAnim
        // adds to the body does not carry them up and down.
        class_5610 frontRight = root.method_32117("front_right", class_5606.method_32108()
                .method_32101(0, 45).method_32097(-2.5f, -2, -2.5f, 5, 7, 5)
                .method_32101(206, 76).method_32097(-2, 3, 2.5f, 4, 4, 1),      // shoulder plate
            class_5603.method_32091(-4.3f, 11, -7, 0, 0, 0));
        // The front chain's pitches are 0.08 here, -0.25 on the pastern and 0.17 on the paw. Their
        // sum is 0, so the paw ends up level at rest.
        class_5610 frontRightFore = frontRight.method_32117("front_right_fore", class_5606.method_32108()
                .method_32101(40, 68).method_32097(-1.5f, 0, -1.5f, 3, 5, 3),
            class_5603.method_32091(0, 5, 0.3f, 0.08f, 0, 0));
        class_5610 frontRightPastern = frontRightFore.method_32117("front_right_pastern", class_5606.method_32108()
                .method_32101(216, 76).method_32097(-1.5f, 0, -1.5f, 3, 2, 3),
            class_5603.method_32091(0, 5, 0, -0.25f, 0, 0));
        frontRightPastern.method_32117("front_right_paw", class_5606.method_32108()
                .method_32101(154, 68).method_32097(-2, 0, -3.5f, 4, 2, 5)       // extended toe
                .method_32101(158, 83).method_32097(-2, 1, -4.2f, 4, 1, 1),     // toe-tip ring
            class_5603.method_32091(0, 1.8f, 0.3f, 0.17f, 0, 0));

        class_5610 frontLeft = root.method_32117("front_left", class_5606.method_32108()
                .method_32101(20, 45).method_32096().method_32097(-2.5f, -2, -2.5f, 5, 7, 5).method_32106(false)
                .method_32101(228, 76).method_32096().method_32097(-2, 3, 2.5f, 4, 4, 1).method_32106(false),
            class_5603.method_32091(4.3f, 11, -7, 0, 0, 0));
        class_5610 frontLeftFore = frontLeft.method_32117("front_left_fore", class_5606.method_32108()
                .method_32101(52, 68).method_32096().method_32097(-1.5f, 0, -1.5f, 3, 5, 3).method_32106(false),
            class_5603.method_32091(0, 5, 0.3f, 0.08f, 0, 0));
        class_5610 frontLeftPastern = frontLeftFore.method_32117("front_left_pastern", class_5606.method_32108()
                .method_32101(238, 76).method_32096().method_32097(-1.5f, 0, -1.5f, 3, 2, 3).method_32106(false),
            class_5603.method_32091(0, 5, 0, -0.25f, 0, 0));
        frontLeftPastern.method_32117("front_left_paw", class_5606.method_32108()
                .method_32101(172, 68).method_32096().method_32097(-2, 0, -3.5f, 4, 2, 5).method_32106(false)
                .method_32101(168, 83).method_32096().method_32097(-2, 1, -4.2f, 4, 1, 1).method_32106(false),
            class_5603.method_32091(0, 1.8f, 0.3f, 0.17f, 0, 0));

        // rear legs — thigh, shank, metatarsus, paw
        class_5610 hindRight = root.method_32117("hind_right", class_5606.method_32108()
                .method_32101(48, 30).method_32097(-2.5f, -1, -3.5f, 5, 8, 7)
                .method_32101(190, 68).method_32097(-3, 3, 2, 6, 5, 2),        // thigh plate
            class_5603.method_32091(-3.8f, 9, 12, -0.35f, 0, 0));
        // The hind chain pitches -0.35 at the thigh, 0.9 here, -0.65 at the metatarsus and 0.1 at
        // the paw. The sum is 0, giving a bent hock with a level paw.
        class_5610 hindRightShank = hindRight.method_32117("hind_right_shank", class_5606.method_32108()
                .method_32101(64, 68).method_32097(-1.5f, 0, -1.5f, 3, 5, 3),
            class_5603.method_32091(0, 6.5f, 0.5f, 0.9f, 0, 0));
        class_5610 hindRightMeta = hindRightShank.method_32117("hind_right_meta", class_5606.method_32108()
                .method_32101(76, 68).method_32097(-1.5f, 0, -1.5f, 3, 5, 3),
            class_5603.method_32091(0, 4.5f, 0, -0.65f, 0, 0));
        hindRightMeta.method_32117("hind_right_paw", class_5606.method_32108()
                .method_32101(206, 68).method_32097(-2, 0, -3.5f, 4, 2, 5)       // extended toe
                .method_32101(178, 83).method_32097(-2, 1, -4.2f, 4, 1, 1),     // toe-tip ring
            class_5603.method_32091(0, 4.5f, 0, 0.1f, 0, 0));
        // Mirrors the right hind leg across x, at 3.8 instead of -3.8, with the same angles, and
        // mirrors each box with the same flag pair.
        class_5610 hindLeft = root.method_32117("hind_left", class_5606.method_32108()
                .method_32101(72, 30).method_32096().method_32097(-2.5f, -1, -3.5f, 5, 8, 7).method_32106(false)
                .method_32101(224, 68).method_32096().method_32097(-3, 3, 2, 6, 5, 2).method_32106(false),
            class_5603.method_32091(3.8f, 9, 12, -0.35f, 0, 0));
        class_5610 hindLeftShank = hindLeft.method_32117("hind_left_shank", class_5606.method_32108()
                .method_32101(88, 68).method_32096().method_32097(-1.5f, 0, -1.5f, 3, 5, 3).method_32106(false),
            class_5603.method_32091(0, 6.5f, 0.5f, 0.9f, 0, 0));
        class_5610 hindLeftMeta = hindLeftShank.method_32117("hind_left_meta", class_5606.method_32108()
                .method_32101(100, 68).method_32096().method_32097(-1.5f, 0, -1.5f, 3, 5, 3).method_32106(false),
            class_5603.method_32091(0, 4.5f, 0, -0.65f, 0, 0));
        hindLeftMeta.method_32117("hind_left_paw", class_5606.method_32108()
                .method_32101(0, 76).method_32096().method_32097(-2, 0, -3.5f, 4, 2, 5).method_32106(false)
                .method_32101(188, 83).method_32096().method_32097(-2, 1, -4.2f, 4, 1, 1).method_32106(false),
            class_5603.method_32091(0, 4.5f, 0, 0.1f, 0, 0));

        // tail, four segments
        class_5610 tail = hips.method_32117("tail", class_5606.method_32108()
                .method_32101(18, 76).method_32097(-1.5f, -1.5f, 0, 3, 3, 4),
            class_5603.method_32091(0, -3, 14, -0.7f, 0, 0));
        // Each tail segment's pivot sits 0.5 short of its parent's length along z: 3.5 on a 4-long
        // box, 5.5 on 6 and 4.5 on 5. This keeps the joints overlapping when the segments swing.
        class_5610 tail2 = tail.method_32117("tail2", class_5606.method_32108()
                .method_32101(198, 45).method_32097(-2.5f, -2.5f, 0, 5, 5, 6),
            class_5603.method_32091(0, 0, 3.5f, 0, 0, 0));
        class_5610 tail3 = tail2.method_32117("tail3", class_5606.method_32108()
                .method_32101(96, 57).method_32097(-2.5f, -2.5f, 0, 5, 5, 5),
            class_5603.method_32091(0, 0, 5.5f, 0, 0, 0));
        tail3.method_32117("tail4", class_5606.method_32108()
                .method_32101(32, 76).method_32097(-1.5f, -1.5f, 0, 3, 3, 4),
            class_5603.method_32091(0, 0, 4.5f, 0, 0, 0));

        // ── shared saddle, girth and pole; then tusk gear ──
        class_5610 saddle = hips.method_32117("saddle", class_5606.method_32108()
                .method_32101(0, 57).method_32097(-5.5f, -6.5f, -1, 11, 2, 9)
                .method_32101(54, 83).method_32097(-4, -8.5f, 7, 8, 2, 2)      // cantle
                .method_32101(74, 83).method_32097(-1, -8, -1.5f, 2, 2, 2),    // pommel knot
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        // The girth hangs from the chest while the saddle hangs from the hips. Both sit in each
        // gear list, so they show together for either loadout.
        chest.method_32117("girth", class_5606.method_32108()
                .method_32101(96, 30).method_32097(-6.5f, -6.5f, 1, 13, 13, 2),
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        // The pole box runs from y -19 up to its pivot at 0. That puts the banner, at -18, and
        // both finials, at -19, at its top.
        class_5610 pole = saddle.method_32117("pole", class_5606.method_32108()
                .method_32101(112, 0).method_32097(-0.5f, -19, -0.5f, 1, 19, 1)
                .method_32101(40, 45).method_32097(-0.5f, -19, -0.5f, 1, 1, 11), // yard-arm
            class_5603.method_32091(0, -8, 8.5f, 0.15f, 0, 0));
        // The banner belongs to neither gear list, so showGear never changes it directly. It is
        // the one piece of the saddle rig that setupAnim animates.
        pole.method_32117("banner", class_5606.method_32108()
                .method_32101(0, 0).method_32097(-0.5f, 0, 0, 1, 20, 10),
            class_5603.method_32091(0, -18, 0.5f, 0f, 0, 0));
        // A zero pivot and zero angles keep the mask aligned with the head it hangs from. The
        // horns and their tips nest below it, so they follow the mask.
        class_5610 tuskMask = head.method_32117("tusk_mask", class_5606.method_32108()
                .method_32101(136, 57).method_32097(-5, -6.5f, -7, 10, 2, 7)
                .method_32101(0, 83).method_32097(-4.5f, -5, -7.1f, 9, 4, 1)   // face plate
                .method_32101(82, 76).method_32097(-2.5f, -3, -13.2f, 5, 1, 5), // maw band
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        class_5610 tuskHorn0 = tuskMask.method_32117("tusk_horn0", class_5606.method_32108()
                .method_32101(46, 76).method_32097(-1, -5, -1, 2, 5, 2),        // base: swept out and back
            class_5603.method_32091(-4.5f, -6, -3, -0.5f, 0, 0.6f));
        tuskHorn0.method_32117("tusk_horntip0", class_5606.method_32108()
                .method_32101(20, 83).method_32097(-0.5f, -4, -0.5f, 1, 4, 1),  // tip: bent further back
            class_5603.method_32091(0, -5, 0, -0.6f, 0, 0));
        class_5610 tuskHorn1 = tuskMask.method_32117("tusk_horn1", class_5606.method_32108()
                .method_32101(54, 76).method_32097(-1, -5, -1, 2, 5, 2),
            class_5603.method_32091(4.5f, -6, -3, -0.5f, 0, -0.6f));
        tuskHorn1.method_32117("tusk_horntip1", class_5606.method_32108()
                .method_32101(24, 83).method_32097(-0.5f, -4, -0.5f, 1, 4, 1),
            class_5603.method_32091(0, -5, 0, -0.6f, 0, 0));
        class_5610 collar = neck.method_32117("tusk_collar", class_5606.method_32108()
                .method_32101(64, 45).method_32097(-4.6f, -4.6f, -3, 9.2f, 9.2f, 2),
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        // The side spikes turn 1.57 radians and the two corner ones 0.78 about z, in opposite
        // signs left and right, so they fan out around the collar's top edge.
        collar.method_32117("tusk_spike0", class_5606.method_32108()
                .method_32101(82, 83).method_32097(-0.5f, -2.5f, -0.5f, 1, 2.5f, 1),
            class_5603.method_32091(-4.6f, -1, -2, 0, 0, 1.57f));
        collar.method_32117("tusk_spike1", class_5606.method_32108()
                .method_32101(86, 83).method_32097(-0.5f, -2.5f, -0.5f, 1, 2.5f, 1),
            class_5603.method_32091(4.6f, -1, -2, 0, 0, -1.57f));
        collar.method_32117("tusk_spike2", class_5606.method_32108()
                .method_32101(90, 83).method_32097(-0.5f, -2.5f, -0.5f, 1, 2.5f, 1),
            class_5603.method_32091(0, -4.6f, -2, 0, 0, 0));
        collar.method_32117("tusk_spike3", class_5606.method_32108()
                .method_32101(94, 83).method_32097(-0.5f, -2.5f, -0.5f, 1, 2.5f, 1),
            class_5603.method_32091(-3.5f, -3.5f, -2, 0, 0, 0.78f));
        collar.method_32117("tusk_spike4", class_5606.method_32108()
                .method_32101(98, 83).method_32097(-0.5f, -2.5f, -0.5f, 1, 2.5f, 1),
            class_5603.method_32091(3.5f, -3.5f, -2, 0, 0, -0.78f));
        class_5610 plate0 = chest.method_32117("tusk_plate0", class_5606.method_32108()
                .method_32101(202, 30).method_32097(-1.5f, -1, -3.5f, 3, 6, 7),  // barding panel, shoulder
            class_5603.method_32091(-6.3f, -6, -2, 0, 0, -0.35f));
        plate0.method_32117("tusk_platespike0", class_5606.method_32108()
                .method_32101(102, 83).method_32097(-0.5f, -2.5f, -0.5f, 1, 2.5f, 1),
            class_5603.method_32091(0, -1, 0, 0, 0, 0));
        class_5610 plate1 = chest.method_32117("tusk_plate1", class_5606.method_32108()
                .method_32101(222, 30).method_32096().method_32097(-1.5f, -1, -3.5f, 3, 6, 7).method_32106(false),
            class_5603.method_32091(6.3f, -6, -2, 0, 0, 0.35f));
        plate1.method_32117("tusk_platespike1", class_5606.method_32108()
                .method_32101(106, 83).method_32097(-0.5f, -2.5f, -0.5f, 1, 2.5f, 1),
            class_5603.method_32091(0, -1, 0, 0, 0, 0));
        // The two drop cloths and the carcass are boxes of one part, so a single entry in
        // GEAR_TUSK toggles all three.
        hips.method_32117("tusk_cloths", class_5606.method_32108()
                .method_32101(164, 0).method_32097(-5.6f, -5, 0, 1, 10, 8)      // drop cloth L
                .method_32101(182, 0).method_32096().method_32097(4.6f, -5, 0, 1, 10, 8).method_32106(false) // R
                .method_32101(110, 83).method_32097(-6.6f, 1, 6, 1.5f, 2, 2),  // hung carcass
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        pole.method_32117("tusk_finial", class_5606.method_32108()
                .method_32101(118, 83).method_32097(-1, -2, -1, 2, 2, 2),       // finial
            class_5603.method_32091(0, -19, 0, 0, 0, 0));

        // ── herder gear ──
        hips.method_32117("herd_blanket", class_5606.method_32108()
                .method_32101(88, 45).method_32097(-6, -5.6f, -2, 12, 1, 11)
                .method_32101(116, 0).method_32097(-6, -5, -2, 1, 8, 11)
                .method_32101(140, 0).method_32096().method_32097(5, -5, -2, 1, 8, 11).method_32106(false)
                .method_32101(112, 68).method_32097(-7.5f, -3, 4, 2, 4, 4)     // flaps L
                .method_32101(124, 68).method_32096().method_32097(5.5f, -3, 4, 2, 4, 4).method_32106(false), // R
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        neck.method_32117("herd_collar", class_5606.method_32108()
                .method_32101(116, 57).method_32097(-4.5f, -4.5f, -3, 9, 9, 1)
                .method_32101(126, 83).method_32097(-1, 4.5f, -3.5f, 2, 2, 2),  // tag
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        class_5610 band = head.method_32117("herd_band", class_5606.method_32108()
                .method_32101(102, 76).method_32097(-4.7f, -4.2f, -5, 9.4f, 1, 5),
            class_5603.method_32091(0, 0, 0, 0, 0, 0));
        band.method_32117("herd_tassel0", class_5606.method_32108()
                .method_32101(28, 83).method_32097(-0.5f, 0, -0.5f, 1, 4, 1),
            class_5603.method_32091(-4.7f, -3.7f, -2.5f, 0.2f, 0, -0.3f));
        band.method_32117("herd_tassel1", class_5606.method_32108()
                .method_32101(32, 83).method_32097(-0.5f, 0, -0.5f, 1, 4, 1),
            class_5603.method_32091(4.7f, -3.7f, -2.5f, 0.2f, 0, 0.3f));
        // This shares the tusk finial's spot at the pole top. They sit in different lists and
        // showGear shows at most one list, so the two never show together.
        pole.method_32117("herd_finial", class_5606.method_32108()
                .method_32101(150, 83).method_32097(-1.5f, -2, -0.5f, 3, 2, 1),  // glaive head
            class_5603.method_32091(0, -19, 0, 0, 0, 0));

        // The 256 by 128 given here must cover every offset passed to method_32101 above. The
        // largest of those are 238 across and 83 down.
        return class_5607.method_32110(mesh, 256, 128);
    }

    @Override
    public class_630 root() {
        // This returns the same part the constructor received, so the whole tree reached from it
        // is the one the fields point into.
        return root;
    }

    @Override
    public void setupAnim(Warg warg, float limbSwing, float limbAmount, float age, float yaw, float pitch) {
        // This call runs over every part before anything else. Everything below adds with +=
        // rather than assigning, so it must come first each frame, and every later offset lands on
        // top of what it leaves.
        root.method_32088().forEach(class_630::method_41923);
        // pt is how far age runs past the warg's field_6012 counter. It is passed to method_6055
        // and bodyRoll.
        float pt = age - warg.field_6012;
        // Capping at 1 bounds every stride-scaled amplitude by its constant, for example at most
        // 0.9 on the front-leg swing.
        float stride = Math.min(limbAmount, 1f);

        // ── gait: legs swing in offset phases ──
        float s = limbSwing * 0.55f;
        // The phase offsets are 0, π, 0.6π and 1.6π. Each front leg runs half a cycle from the
        // other, and so does each hind leg, since 1.6π − 0.6π = π. The hind pair lags the front
        // pair by 0.6π.
        frontRight.field_3654 += class_3532.method_15362(s) * 0.9f * stride;
        frontLeft.field_3654 += class_3532.method_15362(s + 3.1415927f) * 0.9f * stride;
        hindRight.field_3654 += class_3532.method_15362(s + 1.8849558f) * 0.8f * stride;
        hindLeft.field_3654 += class_3532.method_15362(s + 5.0265484f) * 0.8f * stride;
        // forelegs bend only in swing; the planted leg stays straight
        frontRightFore.field_3654 += Math.max(0f, -class_3532.method_15362(s)) * 0.7f * stride;
        // The foreleg bend uses the negated swing value clamped at 0, so it bends only while that
        // value is negative. For example, a value of -1 at full stride adds 0.7, and any positive
        // value adds nothing.
        frontLeftFore.field_3654 += Math.max(0f, -class_3532.method_15362(s + 3.1415927f)) * 0.7f * stride;
        // body bob (plus idle breathing when planted)
        float bob = class_3532.method_15374(s * 2f) * 0.6f * stride
                + class_3532.method_15374(age * 0.1f) * 0.15f * (1f - stride);
        // At stride 1 only the gait term counts, and at stride 0 only the slow breathing term with
        // its 0.15 factor. Between those the two mix linearly.
        chest.field_3656 += bob;
        // The hips take 0.6 of the chest's bob, so the front of the body rises and falls more than
        // the rear.
        hips.field_3656 += bob * 0.6f;
        // head look (degrees to radians)
        float rad = yaw * 0.017453292f;
        // Yaw and pitch are split 0.4 to the neck and 0.6 to the head, which adds up to the full
        // angle. For example, a 30° yaw is 0.5236 radians: 0.209 goes on the neck and 0.314 on the
        // head.
        neck.field_3675 += rad * 0.4f;
        head.field_3675 += rad * 0.6f;
        head.field_3654 += pitch * 0.017453292f * 0.6f;
        // When bound() is false, the neck gets an extra 0.15 of pitch on top of its share of the
        // look pitch.
        neck.field_3654 += pitch * 0.017453292f * 0.4f + (warg.bound() ? 0f : 0.15f); // lowered while unbound
        // while moving: drop the neck and lift the head
        neck.field_3654 += stride * 0.25f;
        // At stride 1 the neck pitches 0.25 further and the head takes back 0.15, so the muzzle
        // drops less than the neck.
        head.field_3654 -= stride * 0.15f;

        // sniff cycle — one sweep every 160 ticks, only while near-still (gait would fight it);
        // damped while a target is set
        float sniff = (int) (age + warg.method_5628() * 37) % 160;
        // The clamp drops this to 0 once stride reaches 0.1. For example, stride 0 gives 1, 0.05
        // gives 0.5, and 0.1 or more gives 0. The Blend factor then shrinks it further while
        // method_5968() returns non-null. Adding method_5628() times 37 to age above moves where
        // each warg sits in the 160-tick cycle.
        float nearStill = class_3532.method_15363(1f - stride * 10f, 0f, 1f)
            * (1f - Blend.of(warg, 0, warg.method_5968() != null, 0.3f));
        // Only the first 30 ticks of each cycle sweep. k runs from 0 toward 1, so the factor 0.6
        // rises and falls back, peaking around sniff 15, where k is 0.5.
        if (sniff < 30f && nearStill > 0f) {
            float k = sniff / 30f; // head sweeps 0→1→0
            neck.field_3654 += (class_3532.method_15374(k * 3.1415927f) * 0.6f
                    + class_3532.method_15374(age * 1.7f) * 0.03f) * nearStill;
        }

        // ── hunting: jaw hangs open, ears fold back ──
        float bite = warg.method_6055(pt);
        // This uses blend slot 1, apart from slot 0 for the sniff damping and slot 2 for the tail.
        // It is driven by method_6510() or by a non-null method_5968().
        float hunting = Blend.of(warg, 1, warg.method_6510() || warg.method_5968() != null, 0.35f);
        // idle jaw motion, wider and faster while hunting; bites override
        float idle = class_3532.method_16439(hunting, 0.06f + class_3532.method_15374(age * 0.15f) * 0.05f,
                0.22f + class_3532.method_15374(age * 0.6f) * 0.04f);
        // Taking the larger value means the bite curve from method_6055 shows only where it
        // exceeds the idle jaw motion; otherwise the idle motion stays.
        float open = Math.max(class_3532.method_15374(bite * 3.1415927f) * 0.9f, idle);
        jaw.field_3654 += open;
        // The head tilts back by a quarter of the jaw opening. For example, an opening of 0.4
        // takes 0.1 off the head's pitch.
        head.field_3654 -= open * 0.25f;
        ear0.field_3654 -= 0.45f * hunting;
        // At full hunting both ears fold back by 0.45. The flick that follows affects ear0 only.
        // Because age is cast to int before dividing by 40, it fires only in one 40-tick window
        // out of every 200 (age 0–39, 200–239 and so on).
        ear1.field_3654 -= 0.45f * hunting;
        // ear flick: one ear, occasionally
        if (((int) age / 40) % 5 == 0) { ear0.field_3674 += class_3532.method_15374(age * 1.3f) * 0.12f; }

        // ── tail: raised while unbound, lowered when bound; segments sway with the gait ──
        tail.field_3654 += class_3532.method_16439(Blend.of(warg, 2, warg.bound(), 0.6f), 0.25f, -0.25f);
        // Above, the bound blend moves the tail's base pitch from 0.25 toward -0.25. Here each
        // segment's sway lags by 0.55 of phase per step (0, 0.55, 1.1, 1.65), so a wave runs down
        // the tail.
        for (int i = 0; i < 4; i++) {
            // Each segment is a child of the previous one in create(), so the sway added to each
            // one stacks on the sway of its parents.
            class_630 seg = i == 0 ? tail : i == 1 ? tail2 : i == 2 ? tail3 : tail4;
            float delay = i * 0.55f;
            // The first segment takes the full amount and the other three take 0.65 each, which
            // limits how far the stacked chain bends.
            seg.field_3675 += (class_3532.method_15362(s - delay) * 0.4f * stride
                    + class_3532.method_15374(age * 0.08f - delay * 0.6f) * 0.08f) * (i == 0 ? 1f : 0.65f);
        }
        // banner: sways idly; leans back under a run
        banner.field_3654 += -stride * 0.45f + class_3532.method_15374(age * 0.2f) * 0.04f;
        // The side sway scales by 0.3 plus stride: 0.036 at stride 0 and 0.156 at stride 1, with
        // the 0.12 factor.
        banner.field_3675 += class_3532.method_15374(age * 0.27f) * 0.12f * (0.3f + stride);

        // ── per-part body roll, hind parts trailing ──
        head.field_3674 += warg.bodyRoll(pt, 0f);
        // The second argument grows more negative toward the rear, 0 at the head through -0.2 at
        // the tail. Each part asks bodyRoll for a roll further behind the one before it.
        neck.field_3674 += warg.bodyRoll(pt, -0.04f);
        chest.field_3674 += warg.bodyRoll(pt, -0.08f);
        hips.field_3674 += warg.bodyRoll(pt, -0.16f);
        tail.field_3674 += warg.bodyRoll(pt, -0.2f);
    }
}
