package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.v11.PickaxeItem;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_3532;
import net.minecraft.class_630;
import net.minecraft.class_9362;

/**
 * Small idle gestures for folk, chosen from their job, race and faction.
 * A new one is picked every eight to twelve seconds, with a rhythm that
 * differs per person, so a crowd does not move as one.
 */
final class Habits {

    /**
     * Not meant to be instantiated: every member is static.
     */
    private Habits() {
    }

    /** One habit: a pose eased in and out over its slot. */
    enum Habit {
        REST(0), CROSSED(3), BELT(3), BEHIND(3), RUB(3), COUNT(3), KNUCKLES(3),
        ATTENTION(0), SHADE(1), BROW(1), BEARD(1), THUMP(1), PALM(1),
        VENT(0), ROLL(0),
        PICK(5), HAMMER(5), FLAME(6),
        LOOKOUT(0), SKY(0), GLANCE(0), DRIFT(0), TOSS(4);

        /** What the habit needs: 0 nothing, 1 one free hand, 3 both hands
         *  free, 4 a blade in the main hand, 5 its tool in the main hand
         *  (PICK a pickaxe, HAMMER a mace or a hammer), 6 a spell caster. */
        final int hands;

        /**
         * hands is a requirement code, not a count of hands. apply() turns it into a yes or no for
         * the current held items.
         */
        Habit(int hands) {
            this.hands = hands;
        }
    }

    /** Cached per job, race and faction. */
    private static final Map<Integer, List<Habit>> KNOWN = new HashMap<>();

    /**
     * Each job, race and faction combination builds its list once. The result is read-only, so
     * callers that add to it must copy it first.
     */
    static List<Habit> of(Folk folk) {
        // Job, race and faction ordinals are packed into bits 0-7, 8-15 and 16 up. This stays
        // collision-free only while jobs and races number under 256. Example: job 2, race 3,
        // faction 1 gives 2 | 768 | 65536 = 66306.
        int key = folk.styleJob().ordinal()
                | folk.race().ordinal() << 8 | folk.styleFaction().ordinal() << 16;
        List<Habit> known = KNOWN.get(key);
        if (known == null) {
            KNOWN.put(key, known = List.copyOf(made(folk)));
        }
        return known;
    }

    private static List<Habit> made(Folk folk) {
        // Repeats are weights: a habit listed twice is twice as likely to be drawn.
        List<Habit> habits = new ArrayList<>();
        switch (folk.styleJob()) {
            case FARM -> habits.addAll(List.of(Habit.BROW, Habit.BELT, Habit.SKY, Habit.REST, Habit.CROSSED));
            case GUARD -> habits.addAll(List.of(Habit.LOOKOUT, Habit.ATTENTION, Habit.REST, Habit.LOOKOUT));
            case WATCH -> habits.addAll(List.of(Habit.SHADE, Habit.LOOKOUT, Habit.SHADE, Habit.REST));
            case HERD -> habits.addAll(List.of(Habit.CROSSED, Habit.BELT, Habit.SKY, Habit.REST));
            case TRADE -> habits.addAll(List.of(Habit.BEHIND, Habit.RUB, Habit.BEHIND, Habit.COUNT));
            default -> habits.addAll(List.of(Habit.REST, Habit.CROSSED, Habit.BELT));
        }
        switch (folk.race()) {
            case ORC -> habits.addAll(List.of(Habit.KNUCKLES, Habit.CROSSED));
            case ELF -> habits.addAll(List.of(Habit.BEHIND, Habit.BEHIND, Habit.SKY));
            case DWARF -> habits.addAll(List.of(Habit.BEARD, Habit.BEARD, Habit.BELT));
            case ASHEN -> habits.addAll(List.of(Habit.PALM, Habit.PALM, Habit.VENT, Habit.ROLL, Habit.VENT));
            // Clearing here drops the job habits but not the faction ones, which are added after
            // this.
            case VOIDBORN -> { // drifts instead of standing
                habits.clear();
                habits.addAll(List.of(Habit.DRIFT, Habit.DRIFT, Habit.SKY, Habit.DRIFT));
            }
            default -> {
            }
        }
        // The faction tell is added last, so it survives the VOIDBORN clear.
        Faction side = folk.styleFaction();
        switch (side) { // the tell of a faction
            case BANDIT -> habits.addAll(List.of(Habit.GLANCE, Habit.GLANCE, Habit.TOSS));
            case TUSK -> habits.addAll(List.of(Habit.THUMP, Habit.THUMP));
            case GUILD -> habits.add(Habit.COUNT);
            case BARROW -> habits.addAll(List.of(Habit.ATTENTION, Habit.BEHIND));
            case ELVES -> habits.add(Habit.LOOKOUT);
            case DWARVES -> habits.add(Habit.BEARD);
            case HERDERS -> habits.add(Habit.BELT);
            default -> {
            }
        }
        return habits;
    }

    /** {@code -Dopus.habit=PICK} (or any other habit name) forces that
     *  habit at full strength for everyone. */
    private static final Habit FORCED = forced();

    private static Habit forced() {
        // Read once when the class loads. The name must match the enum constant exactly; an empty
        // or unknown name means nothing is forced.
        String prop = System.getProperty("opus.habit", "");
        try {
            return prop.isEmpty() ? null : Habit.valueOf(prop);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static void apply(FolkModel model, Folk folk, float age, class_630 main,
                      class_630 off, boolean right) {
        // A caster is not a blade holder, and both its hands count as busy. That rules out the
        // one- and two-hand habits but keeps FLAME.
        boolean mainFree = folk.method_6047().method_7960();
        boolean offFree = folk.method_6079().method_7960()
                && !(folk.method_6079().method_7909() instanceof class_1819);
        boolean caster = folk.styleCombat() == Role.Combat.SPELL;
        boolean blade = !mainFree && !caster && V11.isSword(folk.method_6047());
        if (caster) { // channeling is the whole gesture
            mainFree = offFree = false;
        }
        // All candidates, then those the hands allow.
        List<Habit> all = new ArrayList<>(Habits.of(folk));
        List<Habit> can = new ArrayList<>();
        class_1799 held = folk.method_6047();
        // Tool habits go in twice, so they outweigh any single entry in the base list.
        if (held.method_7909() instanceof PickaxeItem) all.addAll(List.of(Habit.PICK, Habit.PICK));
        if (held.method_7909() instanceof class_9362 || held.method_7909().toString().contains("hammer")) all.addAll(List.of(Habit.HAMMER, Habit.HAMMER));
        if (caster && folk.race() == Race.ASHEN) all.addAll(List.of(Habit.FLAME, Habit.FLAME));
        for (Habit habit : all) {
            boolean ok = switch (habit.hands) {
                case 3 -> mainFree && offFree;
                case 4 -> blade;
                case 1 -> mainFree || offFree;
                case 6 -> caster;
                // tool habits only while that tool is in the main hand
                case 5 -> habit == Habit.PICK ? held.method_7909() instanceof PickaxeItem
                        : (held.method_7909() instanceof class_9362 || held.method_7909().toString().contains("hammer"));
                default -> true;
            };
            if (ok) can.add(habit);
        }
        // A forced habit replaces the filtered list, so it plays even when the hands would not
        // allow it.
        if (FORCED != null) can = List.of(FORCED);
        // With no candidate the pose is left exactly as the model set it.
        if (can.isEmpty()) return;
        int id = folk.method_5628();
        // The period is 160 to 240 ticks, eight to twelve seconds. Example: id 7 gives 160 + 2 *
        // 20 = 200. With age 1000, clock is 1000 + 371 = 1371, slot 6, phase 0.855.
        float period = 160.0F + Math.floorMod(id, 5) * 20.0F; // per-person rhythm
        // Offsetting the clock by id keeps neighbours from switching habits on the same tick.
        float clock = age + id * 53.0F;
        int slot = class_3532.method_15375(clock / period);
        float phase = (clock - slot * period) / period;
        // The pick depends only on slot and id. It holds for the whole slot and redraws when the
        // slot changes. floorMod keeps the index in range for negative hashes.
        Habit h = can.get(Math.floorMod(mix(slot * 31 + id), can.size()));
        // Both ease inputs reach 1 between phase 1/6 and 5/6. The habit therefore holds steady for
        // the middle two-thirds and blends in and out at the edges.
        float amount = FORCED != null ? 1.0F
                : Blows.ease(Math.min(1.0F, phase * 6.0F)) * Blows.ease(Math.min(1.0F, (1.0F - phase) * 6.0F));
        if (amount <= 0.0F) return;

        // When main is not free, off is used. The one-hand habits are only chosen when at least
        // one hand is free, so that hand is free.
        class_630 hand = mainFree ? main : off;
        // 0.2 is in the head's rotation units; the side-to-side scans shrink to a quarter past it.
        float look = Math.abs(model.head.field_3675) > 0.2F ? 0.25F : 1.0F; // damped while the head is already turned
        float handSide = hand == model.rightArm ? 1.0F : -1.0F;      // +1 for the right arm, -1 for the left
        float sign = right ? 1.0F : -1.0F;
        switch (h) {
            case CROSSED -> { // arms folded across the chest
                set(model.rightArm, amount, -0.98F, model.reach(model.rightArm, -0.98F, 1.6F), 0.10F);
                set(model.leftArm, amount, -0.74F, model.reach(model.leftArm, -0.74F, -1.6F), -0.10F);
                model.head.field_3654 += 0.05F * amount;
            }
            case BELT -> {        // hands tucked under the belt
                set(model.rightArm, amount, -0.25F, -0.30F, 0.12F);
                set(model.leftArm, amount, -0.25F, 0.30F, -0.12F);
            }
            case BEHIND -> {      // hands clasped behind the back
                set(model.rightArm, amount, 0.2F, 0.16F, 0.05F);
                set(model.leftArm, amount, 0.2F, -0.16F, -0.05F);
            }
            case RUB -> {         // palms rubbing together, a shopkeeper's tic
                float wobble = class_3532.method_15374(age * 0.9F) * 0.06F;
                set(model.rightArm, amount, -0.85F + wobble, model.reach(model.rightArm, -0.85F, -1.0F), 0.0F);
                set(model.leftArm, amount, -0.85F - wobble, model.reach(model.leftArm, -0.85F, 1.0F), 0.0F);
            }
            case COUNT -> {       // fingers through the gold: the arm folds, the eyes read
                float tap = Math.abs(class_3532.method_15374(age * 0.6F)) * 0.12F; // small counting steps
                set(off, amount, -0.9F, model.reach(off, -0.9F, sign * 0.5F), 0.0F);
                set(main, amount, -1.0F - tap, model.reach(main, -1.0F, sign * 0.5F), 0.0F);
                model.head.field_3654 = class_3532.method_16439(amount, model.head.field_3654, 0.35F); // bent over the purse
            }
            case KNUCKLES -> {    // cracking the knuckles
                float crack = class_3532.method_15374(age * 0.05F) > 0.7F ? class_3532.method_15374(age * 2.1F) * 0.04F : 0.0F;
                set(model.rightArm, amount, -1.0F + crack, model.reach(model.rightArm, -1.0F, -0.5F), 0.0F);
                set(model.leftArm, amount, -1.0F - crack, model.reach(model.leftArm, -1.0F, 0.5F), 0.0F);
                model.head.field_3654 += 0.10F * amount;
            }
            case ATTENTION -> {   // arms straight at the sides, legs together, chin up
                model.rightArm.field_3674 = class_3532.method_16439(amount, model.rightArm.field_3674, 0.0F);
                model.leftArm.field_3674 = class_3532.method_16439(amount, model.leftArm.field_3674, 0.0F);
                // Only free hands are straightened, so a held item keeps its pose.
                if (mainFree) main.field_3654 = class_3532.method_16439(amount, main.field_3654, 0.0F);
                if (offFree) off.field_3654 = class_3532.method_16439(amount, off.field_3654, 0.0F);
                model.rightLeg.field_3674 = class_3532.method_16439(amount, model.rightLeg.field_3674, 0.0F);
                model.leftLeg.field_3674 = class_3532.method_16439(amount, model.leftLeg.field_3674, 0.0F);
                model.head.field_3654 -= 0.10F * amount;
            }
            case SHADE -> {       // one hand shading the eyes while looking around
                // Prefers the off hand, so the main hand stays on its work.
                class_630 palm = offFree ? off : main;
                float dir = palm == model.rightArm ? 1.0F : -1.0F;
                set(palm, amount, -2.45F, -dir * 0.30F, dir * 0.25F);
                model.head.field_3654 -= 0.10F * amount;
                model.head.field_3675 += class_3532.method_15374(phase * 6.2831855F) * 0.45F * amount * look;
            }
            case BROW -> {        // mopping sweat off the brow
                set(hand, amount, -2.5F, -handSide * 0.25F, handSide * (0.2F + 0.1F * class_3532.method_15374(age * 0.35F)));
                model.head.field_3654 -= 0.10F * amount;
            }
            case BEARD -> {       // tugging the beard
                set(hand, amount, -1.45F + class_3532.method_15374(age * 0.25F) * 0.12F, -handSide * 0.45F, 0.0F);
                model.head.field_3654 -= 0.05F * amount;
            }
            case THUMP -> {       // fist to the chest in the first half of the slot
                class_630 fist = offFree ? off : main;
                float dir = fist == model.rightArm ? 1.0F : -1.0F;
                // phase * 8π runs 0 to 4π over the first half, and the absolute sine gives four
                // beats. The second half is still.
                float beat = phase < 0.5F ? Math.abs(class_3532.method_15374(phase * 3.1415927F * 8.0F)) : 0.0F;
                set(fist, amount, -1.3F + beat * 0.3F, -dir * 0.8F, 0.0F); // four beats
                model.head.field_3654 -= 0.25F * amount;                         // chin up
            }
            case PALM -> {        // one palm held out and turned up
                class_630 palm = offFree ? off : main;
                float dir = palm == model.rightArm ? 1.0F : -1.0F;
                set(palm, amount, -1.0F, -dir * 0.25F + class_3532.method_15374(age * 0.1F) * 0.08F, 0.0F);
                model.head.field_3654 = class_3532.method_16439(amount, model.head.field_3654, 0.35F); // eyes on the palm
            }
            case VENT -> {        // heat-dump: arms held out from the body, head thrown back
                // The heave follows half a sine over the slot. It peaks mid-slot and scales the
                // whole pose, so the arms also settle by the slot's end.
                float heave = class_3532.method_15374(phase * 3.1415927F) * (0.85F + 0.15F * class_3532.method_15374(age * 0.12F)); // slow rise and fall
                set(model.rightArm, amount * heave, 0.45F, 0.10F, 0.35F); // open to the cooling air
                set(model.leftArm, amount * heave, 0.45F, -0.10F, -0.35F);
                model.body.field_3654 = class_3532.method_16439(amount * heave, model.body.field_3654, -0.12F);
                model.head.field_3654 = class_3532.method_16439(amount * heave, model.head.field_3654, -0.45F); // eyes to the sky
            }
            case ROLL -> {        // shoulders rolling, head tilting side to side
                float roll = class_3532.method_15374(age * 0.18F);
                model.rightArm.field_3674 = class_3532.method_16439(amount, model.rightArm.field_3674, 0.22F + 0.12F * roll);
                model.leftArm.field_3674 = class_3532.method_16439(amount, model.leftArm.field_3674, -0.22F + 0.12F * roll);
                // The sine is doubled and clamped, so the head holds each tilt a while. Two tilts
                // each way fit in one slot.
                model.head.field_3674 += class_3532.method_15363(class_3532.method_15374(phase * 6.2831855F * 2.0F) * 2.0F, -1.0F, 1.0F) * 0.30F * amount;
            }
            case PICK -> { // pickaxe work: the tool hand lifts and drives down, the other hand braces
                float swing = class_3532.method_15379(class_3532.method_15374(age * 0.22F));
                main.field_3654 = class_3532.method_16439(amount, main.field_3654, -2.3F + 1.9F * swing);
                main.field_3675 = class_3532.method_16439(amount, main.field_3675, -sign * 0.15F);
                off.field_3654 = class_3532.method_16439(amount, off.field_3654, -0.6F);
                model.body.field_3654 = class_3532.method_16439(amount, model.body.field_3654, 0.15F * swing);
                model.head.field_3654 = class_3532.method_16439(amount, model.head.field_3654, 0.45F);
            }
            case HAMMER -> { // forge work: strike, and the off hand holding the work
                // Clamping the stretched sine holds the hammer at the top and bottom of each
                // stroke. Shifting it maps the blow into 0 to 1.
                float blow = class_3532.method_15363(class_3532.method_15374(age * 0.35F) * 2.5F, -1.0F, 1.0F) * 0.5F + 0.5F;
                main.field_3654 = class_3532.method_16439(amount, main.field_3654, -1.9F + 1.1F * blow);
                off.field_3654 = class_3532.method_16439(amount, off.field_3654, -0.75F);
                off.field_3675 = class_3532.method_16439(amount, off.field_3675, sign * 0.35F);
                model.head.field_3654 = class_3532.method_16439(amount, model.head.field_3654, 0.4F);
            }
            case FLAME -> { // nursing a flame in the off hand, head bent along
                float hop = class_3532.method_15379(class_3532.method_15374(age * 0.16F));
                off.field_3654 = class_3532.method_16439(amount, off.field_3654, -1.35F - 0.25F * hop);
                off.field_3675 = class_3532.method_16439(amount, off.field_3675, sign * 0.35F);
                model.head.field_3654 = class_3532.method_16439(amount, model.head.field_3654, 0.10F - 0.15F * hop);
            }
            case LOOKOUT -> {     // scanning for trouble
                model.head.field_3675 += class_3532.method_15374(phase * 6.2831855F) * 0.7F * amount * look;
                model.head.field_3654 -= 0.05F * amount;
            }
            case SKY -> {         // gazing at the sky, a held stare
                model.head.field_3654 = class_3532.method_16439(amount, model.head.field_3654, -0.45F);
            }
            case GLANCE -> {      // held looks to one side and back
                float glance = class_3532.method_15363(class_3532.method_15374(phase * 6.2831855F * 1.5F) * 3.0F, -1.0F, 1.0F);
                model.head.field_3675 += glance * 0.6F * amount * look;
                model.head.field_3654 += 0.05F * amount;      // a small ducked look
            }
            case DRIFT -> {       // hands loose, idly adrift; any loose arm sways
                float sway = class_3532.method_15374(age * 0.07F + id) * 0.4F;
                // The right arm also sways when the main hand is empty but counted busy, as for a
                // caster.
                if (mainFree || folk.method_6047().method_7960()) set(model.rightArm, amount, -0.25F, sway, 0.30F + class_3532.method_15374(age * 0.05F) * 0.08F);
                if (offFree) set(model.leftArm, amount, -0.25F, -sway, -0.30F - class_3532.method_15374(age * 0.05F) * 0.08F);
                model.head.field_3674 += class_3532.method_15374(age * 0.04F + id) * 0.2F * amount;
            }
            case TOSS -> {        // tossing a coin now and then
                // Negative sine halves are cut off, so the coin rests half of each cycle.
                float up = Math.max(0.0F, class_3532.method_15374(age * 0.4F));
                main.field_3654 = class_3532.method_16439(amount, main.field_3654, -0.9F - 0.5F * up);
                main.field_3675 = class_3532.method_16439(amount, main.field_3675, -sign * 0.2F);
                model.head.field_3654 -= 0.25F * up * amount; // eyes follow the coin
            }
            default -> {
            }
        }
    }

    /**
     * Blends all three angles toward the target by amount: 0 leaves the part, 1 sets it outright.
     */
    private static void set(class_630 part, float amount, float pitch, float yaw, float roll) {
        part.field_3654 = class_3532.method_16439(amount, part.field_3654, pitch);
        part.field_3675 = class_3532.method_16439(amount, part.field_3675, yaw);
        part.field_3674 = class_3532.method_16439(amount, part.field_3674, roll);
    }

    /** Integer hash for the slot choice, so it looks random but stays stable. */
    private static int mix(int x) {
        // The same input always gives the same output, so a slot's habit does not flicker between
        // frames.
        x ^= x >>> 16;
        x *= 0x7feb352d;
        x ^= x >>> 15;
        x *= 0x846ca68b;
        x ^= x >>> 16;
        return x;
    }
}
