package dev.jonas.remains;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;

/**
 * One pose for one corpse: its mount, the body's roll, lift and reach, and a (pitch, yaw, roll)
 * triple in degrees for the head, each arm and each leg.
 */
public record CorpsePose(
    Mount mount,
    float roll,
    float lift,
    float reach,
    Limb head,
    Limb rightArm,
    Limb leftArm,
    Limb rightLeg,
    Limb leftLeg
) {
    /** The data registry a pose is looked up in. */
    public static final ResourceKey<Registry<CorpsePose>> REGISTRY =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("remains", "pose"));

    /**
     * The parts of a pose that can be adjusted one at a time.
     */
    public enum Part {
        /** The whole trunk: its {@link Limb} carries {@code lift} in pitch, {@code reach} in yaw and roll in roll. */
        BODY,
        HEAD,
        RIGHT_ARM,
        LEFT_ARM,
        RIGHT_LEG,
        LEFT_LEG;
    }

    /** One limb's three axes: nodding, swinging, lolling, in degrees. */
    public record Limb(float pitch, float yaw, float roll) {

        public static final Limb NONE = new Limb(0, 0, 0);

        /**
         * Any axis left out of the data reads as 0 degrees.
         */
        public static final Codec<Limb> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.optionalFieldOf("pitch", 0f).forGetter(Limb::pitch),
            Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(Limb::yaw),
            Codec.FLOAT.optionalFieldOf("roll", 0f).forGetter(Limb::roll)
        ).apply(i, Limb::new));

        /**
         * Axis 0 is pitch and 1 is yaw; any other value means roll.
         */
        public float get(int axis) {
            return axis == 0 ? pitch : axis == 1 ? yaw : roll;
        }

        public Limb with(int axis, float degrees) {
            // The new value is wrapped and rounded, so 190 is stored as -170.0.
            float v = CorpsePose.wrap(degrees);
            return axis == 0 ? new Limb(v, yaw, roll)
                : axis == 1 ? new Limb(pitch, v, roll)
                : new Limb(pitch, yaw, v);
        }

        /** This limb seen in a mirror: pitch keeps its sign, yaw and roll flip. */
        public Limb mirrored() {
            return new Limb(pitch, -yaw, -roll);
        }
    }

    /**
     * The lift and reach defaults equal FALLBACK's, so a file that leaves them out lies at the
     * same height and reach.
     */
    public static final Codec<CorpsePose> CODEC = RecordCodecBuilder.create(i -> i.group(
        StringRepresentableCodecs.MOUNT.optionalFieldOf("mount", Mount.FLOOR).forGetter(CorpsePose::mount),
        Codec.FLOAT.optionalFieldOf("roll", 0f).forGetter(CorpsePose::roll),
        Codec.FLOAT.optionalFieldOf("lift", 0.06f).forGetter(CorpsePose::lift),
        Codec.FLOAT.optionalFieldOf("reach", -1.45f).forGetter(CorpsePose::reach),
        Limb.CODEC.optionalFieldOf("head", Limb.NONE).forGetter(CorpsePose::head),
        Limb.CODEC.optionalFieldOf("right_arm", Limb.NONE).forGetter(CorpsePose::rightArm),
        Limb.CODEC.optionalFieldOf("left_arm", Limb.NONE).forGetter(CorpsePose::leftArm),
        Limb.CODEC.optionalFieldOf("right_leg", Limb.NONE).forGetter(CorpsePose::rightLeg),
        Limb.CODEC.optionalFieldOf("left_leg", Limb.NONE).forGetter(CorpsePose::leftLeg)
    ).apply(i, CorpsePose::new));

    /**
     * A built-in default pose lying on the floor.
     */
    public static final CorpsePose FALLBACK = new CorpsePose(
        Mount.FLOOR, 0, 0.06f, -1.45f,
        new Limb(4, 28, 0),
        new Limb(-3, 0, 34), new Limb(2, 0, -29),
        new Limb(1, 0, 11), new Limb(-2, 0, -14)
    );

    /**
     * Lift and reach are placements, not angles, so they are clamped to these bounds instead of
     * wrapped.
     */
    public static final float LIFT_MIN = -2f, LIFT_MAX = 1f;
    public static final float REACH_MIN = -2f, REACH_MAX = 1f;

    /** A pose cleaned to renderable range: axes wrapped to the circle, body placement clamped. */
    public CorpsePose sane() {
        // The mount passes through unchanged. Only angles and body placement are normalised.
        return new CorpsePose(mount, wrap(roll),
            Mth.clamp(lift, LIFT_MIN, LIFT_MAX), Mth.clamp(reach, REACH_MIN, REACH_MAX),
            sane(head), sane(rightArm), sane(leftArm), sane(rightLeg), sane(leftLeg));
    }

    private static Limb sane(Limb limb) {
        return new Limb(wrap(limb.pitch), wrap(limb.yaw), wrap(limb.roll));
    }

    /** Wraps any angle onto [-180, 180), rounded to a tenth of a degree. */
    static float wrap(float degrees) {
        float w = Mth.wrapDegrees(degrees);
        // For example 359.96 wraps to -0.04, which rounds to 0.0; 370.04 becomes 10.0.
        return Math.round(w * 10f) / 10f;
    }

    /** One part's three numbers as a {@link Limb}: the body's lift and reach surface as its pitch and yaw. */
    public Limb limb(Part part) {
        return switch (part) {
            // A fresh Limb that isn't wrapped, since lift and reach would be bent out of their
            // clamped ranges.
            case BODY -> new Limb(lift, reach, roll);
            case HEAD -> head;
            case RIGHT_ARM -> rightArm;
            case LEFT_ARM -> leftArm;
            case RIGHT_LEG -> rightLeg;
            case LEFT_LEG -> leftLeg;
        };
    }

    /**
     * This pose with one axis of one part given a new value (lift and reach have their own bounds, the
     * rest wrap to the circle).
     */
    public CorpsePose with(Part part, int axis, float degrees) {
        if (part == Part.BODY) {
            return switch (axis) {
                // Body lift and reach are clamped without rounding, unlike the wrapped angles.
                case 0 -> new CorpsePose(mount, roll, Mth.clamp(degrees, LIFT_MIN, LIFT_MAX), reach, head, rightArm, leftArm, rightLeg, leftLeg);
                case 1 -> new CorpsePose(mount, roll, lift, Mth.clamp(degrees, REACH_MIN, REACH_MAX), head, rightArm, leftArm, rightLeg, leftLeg);
                default -> new CorpsePose(mount, wrap(degrees), lift, reach, head, rightArm, leftArm, rightLeg, leftLeg);
            };
        }
        // Axes other than 0 and 1 change roll, as in Limb.get.
        Limb changed = limb(part).with(axis, degrees);
        return new CorpsePose(mount, roll, lift, reach,
            part == Part.HEAD ? changed : head,
            part == Part.RIGHT_ARM ? changed : rightArm, part == Part.LEFT_ARM ? changed : leftArm,
            part == Part.RIGHT_LEG ? changed : rightLeg, part == Part.LEFT_LEG ? changed : leftLeg);
    }

    /** This pose in a mirror: rolls and limb yaws flip sign, each arm and leg takes its opposite's value. */
    public CorpsePose mirrored() {
        // The head mirrors in place while arms and legs swap sides. Lift and reach keep their
        // values, and mirroring twice gives back the same pose.
        return new CorpsePose(mount, -roll, lift, reach,
            head.mirrored(),
            leftArm.mirrored(), rightArm.mirrored(), leftLeg.mirrored(), rightLeg.mirrored());
    }

    /** This pose laid on a different mount, everything else untouched. */
    public CorpsePose on(Mount mount) {
        return new CorpsePose(mount, roll, lift, reach, head, rightArm, leftArm, rightLeg, leftLeg);
    }

    /** This pose as pretty-printed JSON. */
    public String json() {
        // Throws if the pose cannot be encoded.
        JsonElement encoded = CODEC.encodeStart(JsonOps.INSTANCE, this).getOrThrow();
        return new GsonBuilder().setPrettyPrinting().create().toJson(encoded);
    }

    /** Parses JSON into a cleaned pose, or empty if it doesn't decode. */
    public static Optional<CorpsePose> parse(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // Bad JSON throws and lands in the catch, while a decode error gives an empty result.
            // Either way the caller gets empty.
            return CODEC.parse(JsonOps.INSTANCE, element).result().map(CorpsePose::sane);
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    /** Holds the codec for {@link Mount}. */
    static final class StringRepresentableCodecs {
        /**
         * fromEnum reads and writes each constant by its serialized name.
         */
        static final Codec<Mount> MOUNT = StringRepresentable.fromEnum(Mount::values);

        private StringRepresentableCodecs() {}
    }
}
