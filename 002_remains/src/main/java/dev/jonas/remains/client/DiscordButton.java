/*
 * Draws a menu button whose label is laid out one letter at a time while tiny pixel figures act
 * out short looping sketches around it, and sends view, click and hover counts through Telemetry.
 * Each Show keeps one word's lasting state: start time, seed, sketch order, the last loop counted
 * and a hover flag; restart() must run before its order and seed carry any meaning. Every frame
 * the button builds a throwaway Stage from its Show and the time since restart. play() picks the
 * loop's sketch and ending, lets that sketch set per-letter offsets and queue drawing lambdas in
 * front, then draws the word and runs the queue so figures paint over the letters. Per-loop
 * randomness comes from a Random re-seeded the same way on every frame of a loop, so the cast and
 * the ending stay fixed for its 10,000 ms.
 */
package dev.jonas.remains.client;

import dev.jonas.opus.neo.client.Gui;
import dev.jonas.remains.telemetry.Cta;
import dev.jonas.remains.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

import org.joml.Matrix3x2fStack;

/** A button whose word is acted out by tiny pixel figures in short looping sketches. */
final class DiscordButton extends class_4185 {
    /**
     * Show.restart compares each Show's word with this exact, case-sensitive string; only a Show
     * whose word matches keeps the disco sketch, because disco moves the letter found by
     * letter('r') and the last letter aside so that the first five remain.
     */
    static final String WORD = "Discord";

    /** The sketches, one per 10-second loop, played in a shuffled order. */
    static final String[] PLOTS = { "bomb", "thief", "painter", "duel", "wizard", "kick", "nap",
            "fishing", "crow", "rain", "push", "fire", "snowball", "disco", "rocket",
            "tightrope", "sneeze", "fireflies", "catchball", "kite",
            "pillow", "snowman", "tug", "bubbles", "umbrella", "chickens", "spotlight", "domino", "candles" };

    /** One button's word, its sketch order and its own telemetry counters. */
    static final class Show {
        /**
         * Goes into every telemetry key as community.<kind>_..., which keeps the two buttons'
         * counters apart even when both play the same sketch.
         */
        final String kind;
        /**
         * Base letter colour as opaque ARGB; every Stage starts each letter at this value, and
         * sketches blend away from it and back to it.
         */
        final int color;
        /**
         * Stage reads it for the letter count, the glyphs and the per-letter lookups; restart also
         * checks it to decide whether disco stays in the order.
         */
        String word;
        /**
         * Clock value stamped by restart; the button passes now minus this to Stage, which splits
         * it into a loop index and a position within the loop. It stays 0 until restart first
         * runs.
         */
        long openedAt;
        /**
         * Drawn fresh on each restart. Stage re-seeds its per-loop Random from it and the loop
         * index, and a few sketches (the wizard's scatter, the disco dancers) use it directly, so
         * those stay the same across every loop of one session.
         */
        long seed;
        /**
         * Index of the last loop whose seen counters were sent; -1 means none yet, so loop 0 is
         * also counted once it passes its halfway point.
         */
        long seen = -1;
        /**
         * Maps loop position to an index into PLOTS. Before the first restart every entry is 0, so
         * every loop plays bomb.
         */
        final int[] order = new int[PLOTS.length];
        /**
         * Sketch name of the most recently played frame, overwritten by Stage.play on every frame,
         * so clicked reports whatever was on screen last.
         */
        String current = PLOTS[0];
        /**
         * The sketch name plus "_" and the ending number 0 to 2, for example "kite_1"; refreshed
         * every frame together with current and used for the ending counters.
         */
        String variant = PLOTS[0] + "_0";
        /**
         * Set on the first hovered frame after a restart and cleared by restart, so the hover
         * counter fires at most once per restart.
         */
        boolean hovered;

        /**
         * Sets only the identity fields; openedAt, seed and order keep their zero defaults until
         * restart is called.
         */
        Show(final String kind, final String word, final int color) {
            this.kind = kind;
            this.color = color;
            this.word = word;
        }

        /** Deals a fresh seed and a new sketch order. */
        void restart() {
            // Stamps the start so Stage time begins at 0 and the first loop plays order[0] from
            // its beginning.
            this.openedAt = class_156.method_658();
            // The seed comes from an unseeded Random and is kept on the Show; the shuffle below
            // draws from a Random built on it, so one seed always yields the same order.
            this.seed = new Random().nextLong();
            Random r = new Random(this.seed);
            // Identity fill: before the shuffle, position i holds PLOTS index i.
            for (int i = 0; i < this.order.length; i++) this.order[i] = i;
            // The disco sketch plays with the letters of "Discord"; on any other word it is replaced by rain.
            if (!this.word.equals(DiscordButton.WORD)) {
                // Each disco entry is replaced by rain's index, so for any other word rain fills
                // two positions and disco none; PLOTS holds disco once, so at most one entry
                // changes.
                for (int i = 0; i < this.order.length; i++) {
                    if (DiscordButton.PLOTS[this.order[i]].equals("disco")) {
                        this.order[i] = Arrays.asList(DiscordButton.PLOTS).indexOf("rain");
                    }
                }
            }
            // Fisher–Yates shuffle from the back: position i swaps with a j drawn from 0..i, so
            // for a given Random every arrangement of the entries is equally likely.
            for (int i = this.order.length - 1; i > 0; i--) {
                int j = r.nextInt(i + 1);
                int k = this.order[i]; this.order[i] = this.order[j]; this.order[j] = k;
            }
            // Reset so the new session's first loop is counted as seen again, even if its index
            // equals one counted before the restart.
            this.seen = -1;
            this.hovered = false;
        }

        /**
         * Sends three counters: the sketch and the ending that were on screen in the last played
         * frame, and a bucket for how long after the restart the click came.
         */
        void clicked() {
            Telemetry.count("community." + this.kind + "_sketch.clicked." + this.current);
            Telemetry.count("community." + this.kind + "_ending.clicked." + this.variant);
            // The elapsed clock value divided by 1000 with integer division, on the same clock
            // Stage treats as milliseconds: 12,500 gives 12.
            long s = (class_156.method_658() - this.openedAt) / 1000;
            // Buckets are upper-exclusive: 2 gives 0_3s, 3 gives 3_10s, 12 gives 10_30s, and 30 or
            // more gives 30s_plus.
            Telemetry.count("community." + this.kind + "_pause_after." + (s < 3 ? "0_3s" : s < 10 ? "3_10s" : s < 30 ? "10_30s" : "30s_plus"));
        }
    }

    /**
     * Static, so the seed, the order and the counters outlive any one button and are shared by
     * every DiscordButton built with this Show.
     */
    static final Show DISCORD = new Show("discord", "Discord", 0xFFB4C0FF);
    /**
     * The same role for the Donate word with gold letters; render adds the goal bar only for a
     * button holding this exact instance.
     */
    static final Show DONATE = new Show("donate", "Donate", 0xFFFFD84A);

    /**
     * The Show this button plays and reports hovers for; render compares it by reference with
     * DONATE.
     */
    private final Show show;

    /**
     * Shorthand that binds the button to the shared DISCORD Show.
     */
    DiscordButton(int x, int y, int w, int h, class_2561 t, class_4185.class_4241 press) {
        this(DISCORD, x, y, w, h, t, press);
    }

    /**
     * Passes position, size, text and the press handler to class_4185 with field_40754 as the last
     * argument, then keeps the Show.
     */
    DiscordButton(final Show show, int x, int y, int w, int h, class_2561 t, class_4185.class_4241 press) {
        super(x, y, w, h, t, press, field_40754);
        this.show = show;
    }

    /** Re-deals both words. */
    static void restart() {
        // Restarts both Shows, giving each a new start time, a new seed and a new order; until
        // this runs the buttons replay bomb from a zero seed.
        DISCORD.restart();
        DONATE.restart();
    }

    /**
     * Reports a click to the DISCORD Show only; the DONATE Show's click counters are not reached
     * through this method.
     */
    static void clicked() {
        DISCORD.clicked();
    }

    /**
     * Order matters: method_75794 first, then the clipped stage, then the donate bar and tooltip,
     * and last the hover counter. A new Stage is built every frame, so only the Show keeps
     * anything between frames.
     */
    protected void method_75752(class_332 g, int mouseX, int mouseY, float partial) {
        this.method_75794(g);
        // The sketch is clipped to the button, with some headroom above it
        g.method_44379(this.method_46426() + 2, this.method_46427() - 11, this.method_46426() + this.method_25368() - 2, this.method_46427() + this.method_25364() - 1);
        // ms is the clock since this Show's restart; play() splits it into loops of Stage.LENGTH.
        // The hover flag is passed on for the letter bob and brightening.
        new Stage(this.show, g, class_310.method_1551().field_1772, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), class_156.method_658() - this.show.openedAt, this.method_25367()).play();
        // Closes the clip opened just above; it has to come after play(), because play both draws
        // the word and runs every queued front lambda before it returns.
        g.method_44380();

        // The donate button shows a thin progress bar for the current goal.
        if (this.show == DONATE) {
            // Cta.goal can give null, and then neither the bar nor the tooltip is drawn.
            Cta.Goal goal = Cta.goal();
            if (goal != null) {
                // The bar sits 3 pixels in from each side and 3 above the bottom edge, and is 2
                // pixels tall.
                int x0 = this.method_46426() + 3, x1 = this.method_46426() + this.method_25368() - 3, y = this.method_46427() + this.method_25364() - 3;
                // The full-width track in half-transparent black (alpha 0x80), drawn before the
                // fill so the fill lands on top of it.
                g.method_25294(x0, y, x1, y + 2, 0x80000000);
                // Fill width is (x1 - x0) times goal.part(), rounded: on a 100-wide button x1 - x0
                // is 94, and a part of 0.25 gives 23.5, which rounds to 24.
                g.method_25294(x0, y, x0 + Math.round((x1 - x0) * goal.part()), y + 2, 0xFFFFD84A);
                // Builds the tooltip from the menu.remains.donate.goal key with goal.text() as its
                // argument, only while method_49606 holds.
                if (this.method_49606()) this.method_47400(class_7919.method_47407(class_2561.method_43469("menu.remains.donate.goal", goal.text())));
            }
        }

        // Counted once per open, not every frame
        if (this.method_49606() && !this.show.hovered) {
            // Set before counting so later frames skip this block until restart clears the flag.
            this.show.hovered = true;
            Telemetry.count("community." + this.show.kind + "_hovered.pause_menu");
        }
    }

    /** One frame of the little stage in the button: figures act out a sketch around the word. */
    static final class Stage {
        /**
         * play() divides the elapsed ms by this for the loop index and turns the remainder into t
         * in 0..1; every sketch times its steps as fractions of t.
         */
        static final int LENGTH = 10_000; // one sketch, in milliseconds

        /**
         * Shared opaque ARGB colours for figures, props and effects.
         */
        private static final int OUTLINE = 0xFF1E1820, SPARK = 0xFFFFE066, FIRE = 0xFFFF8A2A,
                WHITE = 0xFFFFFFFF, WOOD = 0xFF8A5A2B, STEEL = 0xFFC8CCD4, RED = 0xFFD8402A,
                GLOW = 0xFF7FE8FF, BLACK = 0xFF15151A, GOLD = 0xFFFFD84A, BLOOD = 0xFF8A1010, SOOT = 0xFF3A3434;

        /** Painter sketch: one colour per letter, shuffled per run. */
        private static final int[] PAINT = {
                0xFF7C86FF,
                0xFFFF6E9A,
                0xFFFFD84A,
                0xFF5CE0A0,
                0xFF59C8FF,
                0xFFC77DFF,
                0xFFFF9A3C
        };

        /**
         * Handles for this frame only; every lambda queued in front draws through them when play()
         * runs the queue.
         */
        final net.minecraft.class_332 g; final net.minecraft.class_327 font;
        /**
         * x0, y0, w and h are the button's box; gy is the ground row, 2 above the bottom; left and
         * right lie 6 outside the box, so figures walking in from them start hidden by the clip;
         * ms is the time since restart and hover the button's hover flag.
         */
        final int x0, y0, w, h, gy, left, right; private final int centre; final long ms; final boolean hover;
        /**
         * n letters; lx[i] is each letter's left x and lw[i] its width as measured by
         * font.method_1727.
         */
        final int n; final int[] lx, lw;
        /**
         * Rebuilt for every frame: the sketch writes a pixel offset, a rotation in degrees, a
         * vertical scale (1 = normal), a colour and a hide flag for each letter, and word() turns
         * them into the drawn letters.
         */
        final float[] dx, dy, rot, sq; final int[] col; final boolean[] gone; // per-letter motion state
        /**
         * Each letter as its own one-character string, so it can be measured, drawn and replaced
         * one at a time.
         */
        final String[] glyph;
        /**
         * Lambdas queued by sketches and helpers; play() runs them in insertion order after
         * word(), so later entries paint over earlier ones.
         */
        private final List<Runnable> front = new ArrayList<>(); // drawn after the word, so it paints above every letter

        /**
         * Re-created in play() from the Show's seed and the loop index, so every frame of a loop
         * replays the same draws. A sketch has to draw from it in the same order on every frame; a
         * draw that only happens after some time changes every draw that comes after it from then
         * on.
         */
        Random rnd;
        /**
         * base copies show.color so sketches can blend back to it.
         */
        final Show show; final int base;

        /**
         * Lays the word out once per frame: it measures each letter, places the word centred in
         * the box and fixes the vertical lines every sketch uses.
         */
        Stage(final Show show, final net.minecraft.class_332 g, final net.minecraft.class_327 font, final int x0, final int y0, final int w, final int h, final long ms, final boolean hover) {
            this.show = show;
            this.base = show.color;
            // n comes from the Show's current word, so all per-letter arrays match that word's
            // length.
            this.n = show.word.length();
            this.lx = new int[this.n]; this.lw = new int[this.n];
            this.dx = new float[this.n]; this.dy = new float[this.n]; this.rot = new float[this.n]; this.sq = new float[this.n];
            this.col = new int[this.n]; this.gone = new boolean[this.n]; this.glyph = new String[this.n];
            this.g = g; this.font = font; this.x0 = x0; this.y0 = y0; this.w = w; this.h = h; this.ms = ms; this.hover = hover;
            // centre puts an 8-pixel-tall line in the middle of the box, and top starts there:
            // with h = 20, centre is y0 + 6 and gy is y0 + 18.
            this.gy = y0 + h - 2; this.centre = y0 + (h - 8) / 2; this.top = this.centre;
            // The off-screen start columns; the clip in render begins 2 inside the box, so a
            // figure standing at left or right is cut off.
            this.left = x0 - 6; this.right = x0 + w + 6;
            // The start x centres the whole word: a 100-wide box and a 40-wide word give x0 + 30.
            int x = x0 + (w - font.method_1727(show.word)) / 2;
            // Letters are placed left to right, each starting where the previous letter's width
            // ends.
            for (int i = 0; i < this.n; i++) {
                this.glyph[i] = String.valueOf(show.word.charAt(i));
                this.lx[i] = x; this.lw[i] = font.method_1727(this.glyph[i]);
                // A scale of 1 and the base colour are the untouched state; with no rotation
                // either, word() uses its fast path.
                x += this.lw[i]; this.sq[i] = 1.0F; this.col[i] = this.base;
            }
        }

        /** The y of the word's top edge. */
        int top;

        /** A height n pixels above the word, kept inside the headroom. */
        int hi(final int n) {
            // Clamped at y0 - 10, inside the 11 rows of headroom the clip allows: with top = y0 +
            // 6, hi(9) is y0 - 3 and hi(20) is y0 - 10.
            return Math.max(this.y0 - 10, this.top - n);
        }

        /** The figures' looks: the four peoples plus the wizard, the sooty and the undead. */
        enum Race {
            /**
             * Each constant lists skin, cloth, darker cloth, legs and an extra colour that figLag
             * uses per race: hair for humans and elves, the tusk for orcs, the beard for dwarves
             * and wizards.
             */
            HUMAN(0xFFE8B48C, 0xFF3F6FD0, 0xFF2C4E94, 0xFF5A4030, 0xFF6A3E1E),
            ELF(0xFFF4DEBE, 0xFF3FA052, 0xFF2A7038, 0xFF5E4A2A, 0xFFF0D870),
            ORC(0xFF6FB044, 0xFF7A5230, 0xFF56391F, 0xFF3E2C1C, 0xFFF4F0E0),
            DWARF(0xFFEAB088, 0xFF8C8C9C, 0xFF60606E, 0xFF6A4A2A, 0xFFD87A2C),
            WIZARD(0xFFD8C8B0, 0xFF34408A, 0xFF222A5C, 0xFF2A3470, 0xFFD6D6DE),
            SOOTY(0xFF3A3434, 0xFF2A2626, 0xFF201C1C, 0xFF201C1C, 0xFF4A4444),
            UNDEAD(0xFF8AA87A, 0xFF5A5A52, 0xFF44443E, 0xFF3A3A34, 0xFFB0B8A0);

            /**
             * anyone() and other() pick only from these four; the other three races appear only
             * where code names them.
             */
            static final Race[] PEOPLES = {HUMAN, ELF, ORC, DWARF};

            final int skin, cloth, clothDark, legs, extra;

            Race(final int skin, final int cloth, final int clothDark, final int legs, final int extra) {
                this.skin = skin; this.cloth = cloth; this.clothDark = clothDark; this.legs = legs; this.extra = extra;
            }
        }

        /**
         * figLag groups these: WALK, RUN, SNEAK, WALK_CARRY and RUN_CARRY animate the legs, CROUCH
         * and SNEAK lower the body, and LIE takes its own short path.
         */
        enum Pose { STAND, WALK, RUN, SNEAK, CROUCH, JUMP, CARRY, WALK_CARRY, RUN_CARRY, CHEER, STRIKE, CLIMB, PAINT, FALL, LIE, KICK, HOP }

        /** What the hand holds. */
        enum Item { NONE, SWORD, AXE, BRUSH, STAFF, ROD, HAMMER, BOW }

        /**
         * c must be lowercase, since the word is lowercased before the search; a missing letter
         * falls back to the middle, so 's' in "Donate" gives 6 / 2 = 3.
         */
        int letter(final char c) {
            int i = this.show.word.toLowerCase(Locale.ROOT).indexOf(c);
            return i >= 0 ? i : this.n / 2;
        }

        /**
         * Produces one frame: picks the sketch and ending for the current loop, sends the seen
         * counters, lets the sketch set letter state and queue drawings, applies the hover effect,
         * then draws the word and runs the queue, in that order.
         */
        void play() {
            // k counts whole loops and t is the fraction of the current one: ms = 23,450 gives k =
            // 2 and t = 0.345.
            long k = this.ms / LENGTH; float t = (this.ms % LENGTH) / (float) LENGTH;
            // -Dvaskars.sketch=<index> forces a single sketch
            int pick = Integer.getInteger("vaskars.sketch", -1);
            // A forced index is used as given and must lie in 0..28; otherwise floorMod keeps the
            // loop index inside order, wrapping after 29 loops.
            int plot = pick >= 0 ? pick : this.show.order[Math.floorMod(k, this.show.order.length)];
            // Seeding with seed * 31 + k gives each loop its own sequence, the same on every frame
            // of that loop, so figures, sides and endings don't change partway through a sketch.
            this.rnd = new Random(this.show.seed * 31 + k);
            // each sketch has three endings; -Dvaskars.ending forces one
            int end = Integer.getInteger("vaskars.ending", this.rnd.nextInt(3));
            // Written every frame so a click reports the sketch on screen.
            this.show.current = PLOTS[plot];
            this.show.variant = PLOTS[plot] + "_" + end;
            // Counted once per loop, after its first half has played; comparing with seen stops
            // repeats on the following frames.
            if (t > 0.5F && this.show.seen != k) {
                this.show.seen = k;
                Telemetry.count("community." + this.show.kind + "_sketch.seen." + this.show.current);
                Telemetry.count("community." + this.show.kind + "_ending.seen." + this.show.variant);
            }
            // Names are matched, not indices; candles, the one name not listed, falls to the
            // default.
            switch (PLOTS[plot]) {
                case "bomb" -> this.bomb(t, end);
                case "thief" -> this.thief(t, end);
                case "painter" -> this.painter(t, end);
                case "duel" -> this.duel(t, end);
                case "wizard" -> this.wizard(t, end);
                case "kick" -> this.kick(t, end);
                case "nap" -> this.nap(t, end);
                case "fishing" -> this.fishing(t, end);
                case "crow" -> this.crow(t, end);
                case "rain" -> this.rain(t, end);
                case "push" -> this.push(t, end);
                case "fire" -> this.fire(t, end);
                case "snowball" -> this.snowball(t, end);
                case "disco" -> this.disco(t, end);
                case "rocket" -> this.rocket(t, end);
                case "tightrope" -> this.tightrope(t, end);
                case "sneeze" -> this.sneeze(t, end);
                case "fireflies" -> this.fireflies(t, end);
                case "catchball" -> this.catchball(t, end);
                case "kite" -> this.kite(t, end);
                case "pillow" -> this.pillow(t, end);
                case "snowman" -> this.snowman(t, end);
                case "tug" -> this.tug(t, end);
                case "bubbles" -> this.bubbles(t, end);
                case "umbrella" -> this.umbrella(t, end);
                case "chickens" -> this.chickens(t, end);
                case "spotlight" -> this.spotlight(t, end);
                case "domino" -> this.domino(t, end);
                default -> this.candles(t, end);
            }
            // Runs after the sketch, so it adds to whatever the sketch set; rotated and hidden
            // letters are left still.
            if (this.hover) {
                for (int i = 0; i < this.n; i++) {
                    // Each letter gets a sine offset with its own phase (0.9 per letter), rounded
                    // to whole pixels, so a wave runs along the word.
                    if (this.rot[i] == 0 && !this.gone[i]) this.dy[i] += (float) java.lang.Math.round(java.lang.Math.sin(this.ms / 140.0 - i * 0.9) * 1.5);
                    // hovered letters also brighten halfway to white
                    this.col[i] = lerpColor(this.col[i], 0xFFFFFFFF, 0.5F);
                }
            }
            // The word is drawn before the queue, which is why figures and props queued in front
            // appear above the letters.
            this.word();
            for (Runnable r : this.front) r.run();
        }

        /**
         * One of the four peoples, using one draw from rnd.
         */
        private Race anyone() { return Race.PEOPLES[this.rnd.nextInt(Race.PEOPLES.length)]; }

        /** Any people other than the given one. */
        private Race other(final Race not) {
            // Redraws until the race differs; with four peoples this ends, though it can take
            // several draws, and each one moves rnd along.
            Race r;
            do { r = this.anyone(); } while (r == not);
            return r;
        }
        /**
         * An index from 1 to n - 2, never the first or the last letter; needs at least three
         * letters, since nextInt needs a positive bound.
         */
        private int inner() { return 1 + this.rnd.nextInt(this.n - 2); }

        /** Bomb sketch: a TNT block is lit under a letter; the blast throws the word, blackens the bomber, or a passer-by knocks it away. */
        private void bomb(final float t, final int end) {
            // Cast and placement are drawn from rnd first and in a fixed order, so they match on
            // every frame of the loop.
            Race bomber = this.anyone(), walker = this.other(bomber);
            int idx = this.inner();
            // bx is the target letter's middle; the block sits here unless it is kicked away.
            int bx = this.mid(idx);
            // The bomber works 7 pixels beside the letter, on the side he enters from.
            int stand = bx - 7;
            boolean fromRight = this.rnd.nextBoolean();
            if (fromRight) stand = bx + 7;
            int edge = fromRight ? this.right : this.left;
            // face points towards the word: true (right) when he comes from the left.
            boolean face = !fromRight;
            // carried in, set down, lit
            if (t < 0.20F) {
                // Over the first 20% of the loop he walks, eased, from the outer edge to his spot
                // with the block bobbing overhead; then he kneels until 0.25, strikes the light
                // until 0.29 and turns away until 0.31.
                int x = (int) lerp(edge, stand, ease(seg(t, 0, 0.2F)));
                this.fig(x, this.gy, bomber, Pose.WALK_CARRY, face, Item.NONE);
                this.tnt(x, this.gy - 9 - this.bob());
            } else if (t < 0.25F) {
                this.fig(stand, this.gy, bomber, Pose.CROUCH, face, Item.NONE);
            } else if (t < 0.29F) {
                this.fig(stand, this.gy, bomber, Pose.STRIKE, face, Item.NONE);
            } else if (t < 0.31F) {
                this.fig(stand, this.gy, bomber, Pose.CROUCH, !face, Item.NONE);
            } else if (t < 0.42F || end != 1 && t < 0.50F) {
                // the getaway
                float u = seg(t, 0.31F, 0.42F);
                // u * u makes the run speed up; he reaches the edge at 0.42, and for endings 0 and
                // 2 the branch keeps drawing him there until 0.50.
                int x = (int) lerp(stand, edge, u * u);
                this.fig(x, this.gy, bomber, Pose.RUN, !face, Item.NONE);
                // dust off the heels
                for (int i = 1; i <= 2; i++) puff(x + (face ? i : -i) * 4, this.gy - 1, Math.min(1, i * 0.35F + this.ms % 220 / 440.0F));
            }
            // The fuse burns from 0.27, halfway through the strike pose.
            boolean lit = t >= 0.27F;
            // Ending 1 holds the blast until 0.78 to leave room for the bomber's return; the
            // others go off at 0.52.
            float boomAt = end == 1 ? 0.78F : 0.52F;
            // The blast position; only ending 2 moves it, after the kick.
            int bombX = bx;
            // The walker is drawn from 0.40 while u counts from 0.36, so he first appears 40% of
            // the way in from the far edge.
            if (end == 2 && t >= 0.40F) {
                // a passer-by walks up and kicks the bomb back towards himself
                float u = seg(t, 0.36F, 0.46F);
                // He comes from the side opposite the bomber and stops 5 pixels short of the
                // block.
                int px = (int) lerp(fromRight ? this.left : this.right, bx + (fromRight ? -5 : 5), u);
                if (t < 0.52F) this.fig(px, this.gy, walker, u < 1 ? Pose.WALK : Pose.STRIKE, fromRight, Item.NONE);
                // Between 0.46 and 0.52 the block travels from bx to 4 pixels in front of the
                // walker, so the blast at 0.52 happens there instead of under the word.
                float thrown = seg(t, 0.46F, 0.52F);
                bombX = (int) lerp(bx, px - (fromRight ? 4 : -4), thrown);
                // He is thrown 30 pixels away from the word on a 6-pixel sine arc over 0.52–0.86.
                if (t >= 0.52F && t < 0.86F) {
                    float in = seg(t, 0.52F, 0.86F);
                    this.fig((int) lerp(px, fromRight ? px - 30 : px + 30, in), (int) (this.gy - java.lang.Math.sin(in * java.lang.Math.PI) * 6), walker, Pose.FALL, fromRight, Item.NONE);
                }
            }
            if (end == 1 && t >= 0.50F && t < 0.78F) {
                // the bomber comes back to check on the fuse
                float u = seg(t, 0.50F, 0.62F);
                // The bomber walks back from the edge between 0.50 and 0.62, then crouches at the
                // block.
                int x = (int) lerp(edge, stand, ease(u));
                this.fig(x, this.gy, bomber, u < 1 ? Pose.WALK : Pose.CROUCH, face, Item.NONE);
                // While he crouches, a spark by his hand shows on every other 300 ms step.
                if (u >= 1 && this.ms / 300L % 2 == 0) this.dot(stand + (face ? 3 : -3), this.gy - 9, SPARK);
            }
            // The block is drawn from the lighting until the blast.
            if (lit && t < boomAt) {
                // the block blinks faster as the fuse burns down
                boolean blink = t > boomAt - 0.10F && this.ms / (t > boomAt - 0.04F ? 50 : 110) % 2 == 0;
                // While the bomber checks it (0.40–0.60 in ending 1) the block stays red without
                // blinking.
                if (end == 1 && t > 0.40F && t < 0.60F) this.tnt(bombX, this.gy, false);
                else this.tnt(bombX, this.gy, blink);
                // In ending 1 the fuse spark is also hidden from 0.40 to 0.70, then shows again
                // for the last stretch.
                if (end != 1 || t < 0.40F || t > 0.70F) {
                    // Three 60 ms frames cycle the spark's offset and colour.
                    int f = (int) (this.ms / 60 % 3);
                    this.dot(bombX + (f == 1 ? 1 : 0), this.gy - 6 - (f == 2 ? 1 : 0), f == 0 ? SPARK : FIRE); // the fuse flicker
                }
            }
            // Blast progress over 0.30 of the loop after the blow; the blast is drawn while it is
            // below 1, at 60% size for ending 2.
            float e = seg(t, boomAt, boomAt + 0.30F);
            if (t >= boomAt && e < 1) this.blast(bombX, this.gy - 3, e, end == 2 ? 0.6F : 1);
            // Queued on every frame from just after the blast to the loop's end, at the letter's
            // original x, bx.
            if (t >= boomAt + 0.01F) this.front.add(() -> this.g.method_25294(bx - 5, this.gy - 1, bx + 6, this.gy, 0x90202020)); // the scorch mark
            if (end == 0) { // the word is thrown into the air
                for (int i = 0; i < this.n; i++) {
                    // Each letter leaves 0.006 later per letter of distance from the bombed one
                    // and flies for 0.22: with idx 3, letter 0 starts at boomAt + 0.018.
                    float u = (t - (boomAt + java.lang.Math.abs(i - idx) * 0.006F)) / 0.22F;
                    // Peak height shrinks by one pixel per letter of distance but never below 3:
                    // with top at y0 + 6, every letter rises 3.
                    float high = Math.max(3, this.top - this.y0 - 3 - java.lang.Math.abs(i - idx));
                    if (u > 0 && u < 1) {
                        // 4u(1 - u) climbs from 0 to 1 at u = 0.5 and back, so each letter peaks
                        // at -high halfway through its flight.
                        this.dy[i] = -high * 4 * u * (1 - u);
                        this.dx[i] = (i - idx) * 3 * (float) java.lang.Math.sin(java.lang.Math.PI * u);
                        // The bombed letter spins a full 360 degrees; its neighbours turn 110
                        // degrees per letter of distance, opposite ways on either side.
                        this.rot[i] = (i == idx ? 360 : (i - idx) * 110) * ease(u);
                    } else if (u >= 1 && u < 1.3F) squash(i, (u - 1) / 0.3F);
                }
                // From 0.82 the bomber, back near his edge, hops in delight.
                if (t >= 0.82F) this.hop(fromRight ? this.right - 16 : this.left + 16, this.gy, bomber, face);
            } else if (end == 1) {
                // the bomber is left blackened and smoking, then keels over
                if (t >= boomAt && t < 0.92F) {
                    // From the blast on he is drawn blackened (SOOTY): standing and smoking for
                    // the first 60% of the stretch, then lying down.
                    float u = seg(t, boomAt + 0.05F, 0.92F);
                    this.fig(stand, this.gy, Race.SOOTY, u < 0.6F ? Pose.STAND : Pose.LIE, face, Item.NONE);
                    if (u < 0.6F) smoke(stand, this.gy - 9 - (int) (u * 6), u);
                }
                // Only the bombed letter and its two neighbours shake, for 0.1 of the loop after
                // the blast.
                for (int i = 0; i < this.n; i++) if (java.lang.Math.abs(i - idx) <= 1 && t > boomAt && t < boomAt + 0.1F) this.rot[i] = (float) java.lang.Math.sin(this.ms / 30.0) * 8; // nearby letters rattle
            } else {
                // Each letter's tremble is offset in phase by its index, so they don't move
                // together.
                for (int i = 0; i < this.n; i++) if (t > 0.52F && t < 0.60F) this.rot[i] = (float) java.lang.Math.sin(this.ms / 40.0 + i) * 5; // aftershock tremble
            }
        }

        /** Thief sketch: a letter is stolen; a hero brings it back, the thief returns a wrong one, or he trips and the letter rolls home. */
        private void thief(final float t, final int end) {
            // thief and hero always differ in race; both come from rnd before any placement draw.
            Race thief = this.anyone(), hero = this.other(thief);
            // o is an inner letter, so it has a neighbour on each side to lean into the gap.
            int o = this.inner(), ox = this.mid(o);
            boolean fromRight = this.rnd.nextBoolean();
            // d is +1 when the thief enters from the right and picks the side of the letter he
            // stands on.
            int d = fromRight ? 1 : -1;
            // far is the side he escapes to, opposite to where he came in.
            int edge = fromRight ? this.right : this.left, far = fromRight ? this.left : this.right;
            int by = ox + 6 * d; // where the thief stands beside the letter
            // He sneaks in over 0.00–0.20, crouches until 0.24, then lifts the letter by 0.29.
            if (t < 0.20F) {
                this.fig((int) lerp(edge, by, seg(t, 0, 0.2F)), this.gy, thief, Pose.SNEAK, !fromRight, Item.NONE);
            } else if (t < 0.24F) {
                this.fig(by, this.gy, thief, Pose.CROUCH, !fromRight, Item.NONE);
            } else if (t < 0.29F) {
                // the letter is lifted off the word
                float u = ease(seg(t, 0.24F, 0.29F));
                this.fig(by, this.gy, thief, Pose.CARRY, !fromRight, Item.NONE);
                // The letter moves, eased, from its slot (bottom at top + 7, its normal height) to
                // above his head.
                this.carried(o, (int) lerp(ox, by, u), (int) lerp(this.top + 7, this.gy - 9, u), this.glyph[o]);
            }
            // This runs before the ending branches, so the later gone[o] = false in ending 2 and
            // in putBack wins on the frames where they run.
            if (t >= 0.24F) this.gone[o] = true; // the letter leaves the word the moment it is grabbed
            if (end == 2) { // the thief trips and the letter rolls back into place
                // He trips over the neighbour on the side away from d, clamped to the word, and
                // lands 6 pixels beyond it.
                int m = -d, trip = this.mid(java.lang.Math.max(0, Math.min(this.n - 1, o + m)));
                if (t >= 0.29F && t < 0.40F) {
                    // He runs from the letter to the trip point over 0.29–0.40 with the letter
                    // bobbing overhead.
                    int x = (int) lerp(by, trip, seg(t, 0.29F, 0.40F));
                    this.fig(x, this.gy, thief, Pose.RUN_CARRY, !fromRight, Item.NONE);
                    this.carried(o, x, this.gy - 9 - this.bob(), this.glyph[o]);
                } else if (t >= 0.40F) {
                    float u = seg(t, 0.40F, 0.55F);
                    this.fig(trip + 6 * m, this.gy, thief, u < 1 ? Pose.FALL : Pose.LIE, !fromRight, Item.NONE);
                    // The roll back takes 0.40–0.75, then the letter squashes into place by 0.82.
                    float r = seg(t, 0.40F, 0.75F);
                    if (r < 1) { // the letter bounces and spins back to its slot
                        int lx = (int) lerp(trip, ox, r);
                        // |sin(2πr)| gives two bounces whose height shrinks from 8 to 2 as r goes
                        // to 1.
                        int ly = (int) (this.top + 7 - java.lang.Math.abs(java.lang.Math.sin(r * java.lang.Math.PI * 2)) * (8 - r * 6));
                        // Two full turns, spun against d so the letter rolls back towards its
                        // slot.
                        this.carriedTurning(o, lx, ly, r * 720F * -d);
                    } else {
                        // The letter is back in the word from 0.75.
                        this.gone[o] = false;
                        this.squash(o, seg(t, 0.75F, 0.82F));
                    }
                    // He gets up at 0.80 facing the word; a spark over him blinks from 0.86.
                    if (t > 0.80F) this.fig(trip + 6 * m, this.gy, thief, Pose.CROUCH, fromRight, Item.NONE);
                    if (t > 0.86F) this.dot(trip + 6 * m, this.gy - 10 - (int) (this.ms / 150 % 2), SPARK);
                }
                // Ending 2 stops here; the getaway and the lean below belong only to endings 0 and
                // 1.
                return;
            }
            if (t >= 0.29F && t < 0.46F) { // the getaway
                float u = seg(t, 0.29F, 0.46F);
                // u * u speeds him off to the far side by 0.46.
                int x = (int) lerp(by, far, u * u);
                this.fig(x, this.gy, thief, Pose.RUN_CARRY, !fromRight, Item.NONE);
                this.carried(o, x, this.gy - 9 - this.bob(), this.glyph[o]);
            }
            if (t >= 0.30F && t < 0.60F) { // the neighbours lean into the gap
                // The lean rises over 0.30–0.36 and falls over 0.54–0.60, tilting the neighbours
                // up to 9 degrees towards the gap.
                float u = java.lang.Math.min(1.0F, seg(t, 0.30F, 0.36F)) * (1 - seg(t, 0.54F, 0.60F));
                if (o > 0) this.rot[o - 1] = 9 * u;
                if (o < this.n - 1) this.rot[o + 1] = -9 * u;
                // A blinking "!" left of the first letter until 0.42.
                if (t < 0.42F) this.front.add(() -> this.g.method_51433(this.font, "!", this.lx[0] - 6, this.top - (int) (this.ms / 120 % 2), Gui.argb(SPARK), true));
            }
            if (end == 0) {
                // the hero chases, scuffles, and carries the letter back
                if (t >= 0.40F && t < 0.56F) this.fig((int) lerp(edge, far, seg(t, 0.40F, 0.56F)), this.gy, hero, Pose.RUN, !fromRight, Item.SWORD);
                // The scuffle sits 5 pixels beyond the far edge, 0.56–0.66.
                if (t >= 0.56F && t < 0.66F) this.brawl(far + (fromRight ? 5 : -5));
                // The thief flees back across towards his entry edge, 0.64–0.78.
                if (t >= 0.64F && t < 0.78F) this.fig((int) lerp(far, edge, seg(t, 0.64F, 0.78F)), this.gy, thief, Pose.RUN, fromRight, Item.NONE);
                if (t >= 0.68F && t < 0.84F) {
                    // The hero carries the letter, eased, from the far edge to the thief's old
                    // spot; putBack finishes the job from 0.84.
                    int x = (int) lerp(far, by, ease(seg(t, 0.68F, 0.84F)));
                    this.fig(x, this.gy, hero, Pose.WALK_CARRY, fromRight, Item.NONE);
                    this.carried(o, x, this.gy - 9 - this.bob(), this.glyph[o]);
                } else if (t >= 0.84F) this.putBack(o, by, hero, t, !fromRight, 0.84F, this.glyph[o]);
            } else {
                // the thief brings back a wrong letter; the hero arrives and the right one is restored
                String wrong = this.glyph[o].equals("o") ? "a" : this.glyph[o].equals("i") ? "l" : this.glyph[o].equals("c") ? "k" : this.glyph[o].equals("s") ? "z" : "x";
                // The thief returns from the far edge with the wrong glyph, 0.50–0.62.
                if (t >= 0.50F && t < 0.62F) {
                    int x = (int) lerp(far, by, ease(seg(t, 0.50F, 0.62F)));
                    this.fig(x, this.gy, thief, Pose.WALK_CARRY, fromRight, Item.NONE);
                    this.carried(o, x, this.gy - 9 - this.bob(), wrong);
                } else if (t >= 0.62F && t < 0.70F) {
                    // putBack clears gone when it ends; setting it again at once keeps the slot's
                    // own glyph hidden, and glyphAt shows the wrong one from 0.66.
                    this.putBack(o, by, thief, t, !fromRight, 0.62F, wrong);
                    this.gone[o] = true;
                    if (t >= 0.66F) this.glyphAt(o, wrong);
                } else if (t >= 0.70F) {
                    // Until 0.86 the slot shows the wrong glyph, then the stolen letter's own
                    // glyph, both through glyphAt rather than word().
                    this.glyphAt(o, t < 0.86F ? wrong : this.glyph[o]);
                    if (t >= 0.70F && t < 0.86F) {
                        // The thief cheers while the hero runs in by 0.80 and then strikes from 7
                        // pixels past the letter.
                        this.fig(by, this.gy, thief, Pose.CHEER, !fromRight, Item.NONE);
                        float u = seg(t, 0.70F, 0.80F);
                        this.fig((int) lerp(edge, by + 7 * d, u), this.gy, hero, u < 1 ? Pose.RUN : Pose.STRIKE, !fromRight, Item.SWORD);
                        // A blinking spark over the letter once the hero has arrived.
                        if (u >= 1) this.dot(ox, this.top - 3 - (int) (this.ms / 120 % 2), SPARK);
                    } else { // the right letter is back and the thief runs off
                        this.squash(o, seg(t, 0.86F, 0.92F));
                        // From 0.86 the thief runs to the far side by the loop's end while the
                        // hero stands guard.
                        this.fig((int) lerp(by, far, seg(t, 0.86F, 1.0F)), this.gy, thief, Pose.RUN, fromRight, Item.NONE);
                        this.fig(by + 7 * d, this.gy, hero, Pose.STAND, !fromRight, Item.SWORD);
                    }
                    // The "?" floats over the hero's spot from 0.66 to 0.86.
                    if (t >= 0.66F && t < 0.86F) this.front.add(() -> this.g.method_51433(this.font, "?", by + 7 * d, this.hi(9), Gui.argb(SPARK), true));
                }
            }
        }

        /** Painter sketch: the word is painted letter by letter; the painter leaves, a spoiler greys it out, or a spilt bucket floods it with one colour. */
        private void painter(final float t, final int end) {
            // The spoiler is always a different race from the painter.
            Race painter = this.anyone(), spoiler = this.other(painter);
            // A copy is shuffled so PAINT itself never changes; drawn from rnd, the colour order
            // is fixed for the whole loop, and a six-letter word uses only the first six.
            int[] pal = PAINT.clone();
            for (int i = pal.length - 1; i > 0; i--) {
                int j = this.rnd.nextInt(i + 1); int k = pal[i]; pal[i] = pal[j]; pal[j] = k;
            }
            // Painting starts at 0.08 and each letter takes 0.075.
            float paint0 = 0.08F, each = 0.075F;
            // For seven letters painting ends at 0.08 + 7 × 0.075 = 0.605; for six, at 0.53.
            float end0 = paint0 + this.n * each; // when the last letter is done
            for (int i = 0; i < this.n; i++) {
                float s = paint0 + i * each;
                // Each letter turns from base to its colour in the last 60% of its slot, letter 0
                // during 0.11–0.155; later branches blend on from these values.
                this.col[i] = lerpColor(this.base, pal[i], seg(t, s + each * 0.4F, s + each));
            }
            if (t < paint0) {
                // He walks in to 3 left of the first letter before painting starts.
                this.fig((int) lerp(this.left, this.lx[0] - 3, seg(t, 0, paint0)), this.gy, painter, Pose.WALK, true, Item.BRUSH);
            } else if (t < end0) {
                // The current letter from elapsed painting time, clamped to the last one so the
                // step count can't pass the end of the word.
                int i = Math.min(this.n - 1, (int) ((t - paint0) / each));
                // Fraction through the current letter's slot.
                float u = ((t - paint0) - i * each) / each;
                // He steps from one pixel left of the previous letter (or 3 left of the first) to
                // one left of this one.
                int from = i == 0 ? this.lx[0] - 3 : this.lx[i - 1] - 1, to = this.lx[i] - 1;
                if (u < 0.4F) { // stepping over to the next letter
                    this.fig((int) lerp(from, to, u / 0.4F), this.gy, painter, Pose.WALK, true, Item.BRUSH);
                } else { // painting, with falling drips
                    this.fig(to, this.gy, painter, Pose.PAINT, true, Item.BRUSH);
                    // A 600 ms drip cycle: the drop falls 9 pixels during the first 60% and is
                    // hidden for the rest.
                    float d = this.ms % 600L / 600.0F;
                    if (d < 0.6F) this.dot(to + 4, this.gy - 7 + (int) (d * 9), pal[i]);
                }
            } else if (end == 0) { // the painter admires the work and leaves; the paint fades back
                // He walks to 26 in from the right edge by 0.72, stands until 0.78, hops until
                // 0.90, then walks out.
                if (t < 0.78F) this.fig((int) lerp(this.lx[this.n - 1], this.right - 26, ease(seg(t, end0, 0.72F))), this.gy, painter, t < 0.72F ? Pose.WALK : Pose.STAND, false, Item.BRUSH);
                else if (t < 0.90F) this.hop(this.right - 26, this.gy, painter, false);
                else this.fig((int) lerp(this.right - 26, this.right, seg(t, 0.90F, 1.0F)), this.gy, painter, Pose.WALK, true, Item.BRUSH);
                // Colours fade back to base over the last 0.10.
                for (int i = 0; i < this.n; i++) this.col[i] = lerpColor(this.col[i], this.base, seg(t, 0.90F, 1.0F));
            } else if (end == 1) { // a spoiler paints over everything in grey and the painter chases him
                // The spoiler sweeps from the right edge to the first letter between end0 and
                // 0.86.
                float u = seg(t, end0, 0.86F);
                int sx = (int) lerp(this.right, this.lx[0] - 2, u);
                // The painter watches, facing the word, until 0.82, then turns and runs.
                this.fig(this.lx[this.n - 1] + 4, this.gy, painter, t < 0.82F ? Pose.STAND : Pose.RUN, t < 0.82F, Item.BRUSH);
                if (t < 0.86F) this.fig(sx, this.gy, spoiler, Pose.PAINT, false, Item.BRUSH);
                // A letter turns grey once the spoiler's x is left of its left edge; the 0.01
                // blend window makes the change almost instant.
                for (int i = 0; i < this.n; i++) if (this.lx[i] > sx) this.col[i] = lerpColor(this.col[i], 0xFF8A8A92, seg(t, end0, end0 + 0.01F));
                if (t >= 0.86F) {
                    float a = seg(t, 0.86F, 1.0F);
                    this.fig((int) lerp(this.lx[0] - 2, this.left, a), this.gy, spoiler, Pose.RUN, false, Item.NONE);
                    this.fig((int) lerp(this.lx[this.n - 1] + 4, this.left + 10, a), this.gy, painter, Pose.RUN, false, Item.BRUSH);
                    // From 0.86 every letter is grey, overriding the blends above.
                    for (int i = 0; i < this.n; i++) this.col[i] = 0xFF8A8A92;
                }
            } else { // the painter trips over the bucket and its paint floods the word
                // The spill uses the first shuffled colour, the same c used in the bucket drawing
                // just below.
                int c = pal[0];
                // The bucket stands 6 past the last letter's left edge.
                int bx = this.lx[this.n - 1] + 6;
                this.front.add(() -> { // the bucket
                    this.g.method_25294(bx - 2, this.gy - 4, bx + 2, this.gy, OUTLINE);
                    this.g.method_25294(bx - 1, this.gy - 4, bx + 1, this.gy, 0xFF9A9AA6);
                    this.g.method_25294(bx - 1, this.gy - 4, bx + 1, this.gy - 3, c);
                });
                // He walks to the bucket from end0 to 0.70, slips until 0.74, then lies there.
                if (t < 0.70F) this.fig((int) lerp(this.lx[this.n - 1], bx - 3, seg(t, end0, 0.70F)), this.gy, painter, Pose.WALK, true, Item.BRUSH);
                else if (t < 0.74F) this.fig(bx - 3, this.gy, painter, Pose.FALL, true, Item.NONE); // the slip
                else this.fig(bx - 3, this.gy, painter, Pose.LIE, true, Item.NONE);
                float wave = seg(t, 0.72F, 0.86F); // the spill runs across the word from the right
                // Letter i changes during the slice (n - 1 - i)/n to (n - i)/n of the wave: with
                // seven letters the last one changes first, from 0 to 1/7, and the first one last.
                for (int i = 0; i < this.n; i++) this.col[i] = lerpColor(this.col[i], c, seg(wave, (float) (this.n - 1 - i) / this.n, (float) (this.n - i) / this.n));
                // The puddle stretches from the bucket towards the first letter's x as the wave
                // grows; wave's value at queue time goes into the lambda.
                if (wave > 0 && wave < 1) this.front.add(() -> this.g.method_25294((int) lerp(bx, this.lx[0], wave), this.gy - 1, bx, this.gy, c)); // the creeping puddle
            }
        }

        /** Duel sketch: two fighters climb onto the word and clash; one wins, both fall off, or they dance. */
        private void duel(final float t, final int end) {
            // a always comes from the left and b from the right, and they differ in race.
            Race a = this.anyone(), b = this.other(a);
            // Drawn on every loop even though only ending 0 uses it.
            boolean aWins = this.rnd.nextBoolean();
            // Foot spots beside the word where each fighter crouches before jumping up.
            int ax0 = this.lx[0] - 6, bx0 = this.lx[this.n - 1] + this.lw[this.n - 1] + 4;
            // The fighting spots are fixed over letters 2 and 4, so this sketch needs at least
            // five letters.
            int af = this.mid(2), bf = this.mid(4); // where each fighter stands on the word
            // Orcs carry axes on both sides; a dwarf carries one only as fighter b.
            Item ai = a == Race.ORC ? Item.AXE : Item.SWORD, bi = b == Race.ORC || b == Race.DWARF ? Item.AXE : Item.SWORD;
            // both fighters run in from their side and jump up onto the word
            this.fighter(t, a, ai, true, this.left, ax0, this.mid(0), af, 0);
            // b runs in from the right and lands on the last letter; the landing letter's index is
            // passed so fighter() can press it down.
            this.fighter(t, b, bi, false, this.right, bx0, this.mid(this.n - 1), bf, this.n - 1);
            if (t >= 0.37F && t < 0.66F) { // the fight, with sparks on the hits
                // hit flips every 150 ms; b's clock runs 150 ms ahead, so its swing frame is
                // always opposite a's.
                boolean hit = (this.ms / 150L) % 2 == 0;
                this.fig(af, this.surface(af), a, Pose.STRIKE, true, ai);
                this.figLag(bf, this.surface(bf), b, Pose.STRIKE, false, bi, 150L); // swings out of phase with the other
                // Sparks sit over the midpoint, at the letter height found there.
                int sx = (af + bf) / 2;
                if (hit) { this.dot(sx, this.surface(sx) - 7, SPARK); this.dot(sx - 1, this.surface(sx) - 8, WHITE); }
                // Letters 2 and 4 take turns tilting under the blows.
                this.rot[2] = hit ? -4 : 0; this.rot[4] = hit ? 0 : 4;
            } else if (t >= 0.66F) {
                float u = seg(t, 0.66F, 0.86F);
                if (end == 0) {
                    // the winner hops, the loser is knocked off the word
                    Race win = aWins ? a : b, lose = aWins ? b : a;
                    // wx is the winner's spot and lx2 the loser's.
                    int wx = aWins ? af : bf, lx2 = aWins ? bf : af;
                    // dir points the loser away from the centre: right when a wins, since the
                    // loser then stands on letter 4.
                    int dir = aWins ? 1 : -1; // outward from centre
                    this.hop(wx, this.surface(wx), win, aWins);
                    // He rises up to 5 pixels over the first half, then drops 40 pixels per unit
                    // of u: at u = 1 he is 15 below the letter surface.
                    if (u < 1) this.fig((int) lerp(lx2, lx2 + 50 * dir, u), (int) (this.surface(lx2) - java.lang.Math.sin(java.lang.Math.min(u, 0.5F) * java.lang.Math.PI) * 5 + java.lang.Math.max(0, u - 0.5F) * 40), lose, Pose.FALL, !aWins, Item.NONE);
                    // The loser's letter wobbles up to 14 degrees, settling by 0.72.
                    if (t < 0.72F) this.rot[aWins ? 4 : 2] = 14 * (1 - seg(t, 0.66F, 0.72F)) * (float) java.lang.Math.sin(t * 300);
                } else if (end == 1) {
                    // both are knocked off, each to his own side
                    for (int side = 0, x = af; side < 2; side++, x = bf) {
                        // The left fighter (x == af) falls left and the right one right, 40 pixels
                        // each, on the same arc as ending 0.
                        int dir = x == af ? -1 : 1;
                        this.fig((int) lerp(x, x + dir * 40, u), (int) (this.surface(x) - java.lang.Math.sin(java.lang.Math.min(u, 0.5F) * java.lang.Math.PI) * 5 + java.lang.Math.max(0, u - 0.5F) * 40), x == af ? a : b, Pose.FALL, x == af, Item.NONE);
                    }
                    // Four sparks in the middle for the first 0.04 of the ending.
                    if (t < 0.70F) for (int i = 0; i < 4; i++) this.dot((af + bf) / 2 + i - 2, this.hi(8) - i % 2, i % 2 == 0 ? SPARK : WHITE);
                    // From 0.86 each letter bobs up 2 once, 0.01 after the one before.
                    if (t > 0.86F) for (int i = 0; i < this.n; i++) this.dy[i] -= (float) java.lang.Math.sin(java.lang.Math.PI * seg(t, 0.86F + i * 0.01F, 0.90F + i * 0.01F)) * 2; // a ripple through the word
                } else {
                    // both dance to a beat, letters hopping along
                    boolean beat = this.ms / 250L % 2 == 0;
                    // On a 250 ms beat they alternate cheering and crouching, each lifting a pixel
                    // on its own half of the beat.
                    this.fig(af, this.surface(af) - (beat ? 1 : 0), a, beat ? Pose.CHEER : Pose.CROUCH, true, Item.NONE);
                    this.fig(bf, this.surface(bf) - (beat ? 0 : 1), b, beat ? Pose.CROUCH : Pose.CHEER, false, Item.NONE);
                    // Even letters rise a pixel on one beat, odd letters on the other.
                    for (int i = 0; i < this.n; i++) this.dy[i] += beat == (i % 2 == 0) ? 1 : 0;
                    // Notes float over letter 3.
                    this.note(this.mid(3), this.hi(10), t);
                }
            }
        }

        /** Run in, jump onto the word, land with a crouch, then walk to the fighting spot. */
        private void fighter(final float t, final Race r, final Item item, final boolean fromLeft, final int edge, final int foot, final int land, final int fight, final int landLetter) {
            // Runs 0.00–0.15 to the foot spot, crouches until 0.18, jumps onto the end letter by
            // 0.26, crouches there until 0.29 and walks to the fighting spot by 0.37; after that
            // the caller draws the fighter.
            if (t < 0.15F) {
                this.fig((int) lerp(edge, foot, seg(t, 0, 0.15F)), this.gy, r, Pose.RUN, fromLeft, item);
            } else if (t < 0.18F) {
                this.fig(foot, this.gy, r, Pose.CROUCH, fromLeft, item);
            } else if (t < 0.26F) { // the jump up onto the word
                this.arc(foot, this.gy, land, this.top, seg(t, 0.18F, 0.26F), r, fromLeft, item);
            } else if (t < 0.29F) {
                this.fig(land, this.top, r, Pose.CROUCH, fromLeft, item);
                // Adds a pixel while crouched, so the letter sinks under the landing and surface()
                // follows it.
                this.dy[landLetter] += 1; // the landing pushes the letter down
            } else if (t < 0.37F) {
                int x = (int) lerp(land, fight, seg(t, 0.29F, 0.37F));
                // surface(x) keeps the feet on whichever letter is under him as he walks.
                this.fig(x, this.surface(x), r, Pose.WALK, fromLeft, item);
            }
        }

        /** Wizard sketch: a wizard steps out of a portal and casts on the word; it glows, flips over, or scatters and is put back. */
        private void wizard(final float t, final int end) {
            // The only rnd draw here; the figure is always Race.WIZARD.
            boolean fromLeft = this.rnd.nextBoolean();
            int d = fromLeft ? 1 : -1; // d: toward the word
            // The arrival portal stands 16 left of the word or 14 right of its end.
            int px = fromLeft ? this.lx[0] - 16 : this.lx[this.n - 1] + this.lw[this.n - 1] + 14;
            // He works 6 left of the first letter or 4 right of the last; the leaving portal opens
            // on this spot too.
            int stand = fromLeft ? this.lx[0] - 6 : this.lx[this.n - 1] + this.lw[this.n - 1] + 4;
            // a portal to arrive through and one to leave through
            float open = t < 0.25F ? java.lang.Math.min(seg(t, 0, 0.08F), 1 - seg(t, 0.18F, 0.25F)) : 0;
            // The leaving portal grows over 0.80–0.85 and closes over 0.92–0.97.
            float back = t >= 0.80F ? java.lang.Math.min(seg(t, 0.80F, 0.85F), 1 - seg(t, 0.92F, 0.97F)) : 0;
            if (open > 0) this.portal(px, open);
            if (back > 0) this.portal(stand, back);
            // the staff taps: the spell, and for the other endings a second, fixing tap
            boolean tap = t >= 0.30F && t < 0.36F || end != 0 && t >= 0.60F && t < 0.66F;
            // He walks, eased, from the portal to his spot over 0.08–0.18 and stays until 0.88.
            if (t >= 0.08F && t < 0.18F) {
                this.fig((int) lerp(px, stand, ease(seg(t, 0.08F, 0.18F))), this.gy, Race.WIZARD, Pose.WALK, fromLeft, Item.STAFF);
            } else if (t >= 0.18F && t < 0.88F) {
                // The lag switches between 0 and 150 ms every 0.03 of the loop, so the strike
                // frame alternates on that rhythm.
                if (tap) this.figLag(stand, this.gy, Race.WIZARD, Pose.STRIKE, fromLeft, Item.STAFF, t % 0.06F < 0.03F ? 0 : 150);
                else this.fig(stand, this.gy, Race.WIZARD, end != 0 && t >= 0.40F && t < 0.60F ? Pose.CROUCH : t > 0.74F ? Pose.CHEER : Pose.STAND, fromLeft, Item.STAFF);
            }
            if (tap) {
                // Four sparks in front of the staff on the side facing the word, cycling three
                // heights every 50 ms.
                for (int k = 0; k < 4; k++) this.dot(stand + (5 + k * 2) * d, this.gy - 5 - (int) ((this.ms / 50 + k) % 3), k % 2 == 0 ? GLOW : WHITE);
            }
            // The spell acts over 0.36–0.60 and the second, restoring tap over 0.66–0.80.
            float spell = seg(t, 0.36F, 0.60F), fix = seg(t, 0.66F, 0.80F);
            for (int j = 0; j < this.n; j++) {
                int i = fromLeft ? j : this.n - 1 - j; // the wave travels away from the wizard
                // Letter j in travel order starts 0.03 after the one before and hops 3 pixels for
                // 0.08: the nearest at 0.36, the seventh at 0.54.
                float a = 0.36F + j * 0.03F, u = seg(t, a, a + 0.08F);
                if (u > 0 && u < 1) this.dy[i] -= (float) java.lang.Math.sin(java.lang.Math.PI * u) * 3;
                if (end == 0) {
                    // Ending 0: each letter glows within 0.03 of its hop start and fades back to
                    // base over 0.90–1.00.
                    this.col[i] = lerpColor(lerpColor(this.base, GLOW, seg(t, a, a + 0.03F)), this.base, seg(t, 0.90F, 1));
                    if (u > 0 && u < 0.6F) this.dot(this.lx[i] + (int) (u * 8) % this.lw[i], this.top - 2 - (int) (u * 5), WHITE); // a sparkle leaves each letter
                } else if (end == 1) {
                    // Ending 1: each letter turns to 180 degrees within 0.05 and back again from
                    // 0.66, 0.02 apart.
                    this.rot[i] = 180 * ease(seg(t, a, a + 0.05F)) * (1 - ease(seg(t, 0.66F + j * 0.02F, 0.70F + j * 0.02F)));
                    // word() rotates about the letter's bottom middle (top + 7), so at 180 degrees
                    // the glyph hangs 7 pixels low; lifting by 7 × rot / 180 keeps it in its row.
                    if (this.rot[i] != 0) this.dy[i] -= 7 * (this.rot[i] / 180); // flipped letters rotate about their middle
                } else {
                    // the letters scatter, each to its own seeded spot, and come back on the fix
                    float sx = (new Random(this.show.seed + i * 7L).nextFloat() - 0.5F) * 60;
                    float sy = -new Random(this.show.seed + i * 13L).nextFloat() * 6;
                    // out grows with the spell and shrinks with the second tap, so the same
                    // offsets carry each letter out and back.
                    float out = ease(spell) * (1 - ease(fix));
                    this.dx[i] += sx * out; this.dy[i] += sy * out;
                    // The letter tilts 30 degrees towards the side it flew to.
                    this.rot[i] = (sx > 0 ? 30 : -30) * out;
                }
            }
            // A puzzled "?" over the wizard while the spell holds, 0.50–0.60, for endings 1 and 2.
            if (end != 0 && t >= 0.50F && t < 0.60F) this.front.add(() -> this.g.method_51433(this.font, "?", stand - 2, this.hi(9) - (int) (this.ms / 150 % 2), Gui.argb(SPARK), true));
        }

        /** Kick sketch: someone kicks a letter; it flies up and lands on him, he hurts his foot, or the letters topple like dominoes. */
        private void kick(final float t, final int end) {
            Race kicker = this.anyone();
            int idx = this.inner();
            boolean fromLeft = this.rnd.nextBoolean();
            int d = fromLeft ? 1 : -1; // d: the kick's direction
            // He stands 6 before the letter on the side he kicks from.
            int stand = this.mid(idx) - 6 * d;
            // He walks in by 0.25, winds up 2 further back until 0.32, and kicks until 0.36.
            if (t < 0.25F) this.fig((int) lerp(fromLeft ? this.left : this.right, stand, ease(seg(t, 0, 0.25F))), this.gy, kicker, Pose.WALK, fromLeft, Item.NONE);
            else if (t < 0.32F) this.fig(stand - 2 * d, this.gy, kicker, Pose.CROUCH, fromLeft, Item.NONE);
            else if (t < 0.36F) this.fig(stand, this.gy, kicker, Pose.KICK, fromLeft, Item.NONE);
            if (end == 0) {
                // the letter spins up and comes down on the kicker
                float u = seg(t, 0.36F, 0.60F);
                if (u > 0 && u < 1) {
                    // A parabola peaking halfway through 0.36–0.60 at 1.6 times the gap between y0
                    // + 2 and the word's top: with top at y0 + 6, 6.4 pixels.
                    this.dy[idx] = -(this.top - this.y0 - 2) * 4 * u * (1 - u) * 1.6F + 0;
                    // It drifts 6 back towards the kicker and spins 540 degrees in the kick's
                    // direction.
                    this.dx[idx] = lerp(0, -6 * d, u); this.rot[idx] = 540 * u * d;
                }
                // He watches it fly until 0.60.
                if (t >= 0.36F && t < 0.60F) this.fig(stand, this.gy, kicker, Pose.STAND, fromLeft, Item.NONE);
                if (t >= 0.60F) {
                    // flattened under the letter, seeing stars
                    float s = seg(t, 0.60F, 0.66F);
                    // He crouches under the landing letter until 0.66, then lies flat.
                    this.fig(stand, this.gy, kicker, s < 1 ? Pose.CROUCH : Pose.LIE, fromLeft, Item.NONE);
                    // The letter sits on him, 7 above the ground while he crouches and 3 once he
                    // is flat, until 0.90.
                    if (t < 0.90F) this.carried(idx, stand, this.gy - (s < 1 ? 7 : 3), this.glyph[idx]);
                    // Three stars cycle over him every 100 ms.
                    if (s >= 1 && t < 0.90F) for (int k = 0; k < 3; k++) this.dot(stand - 3 + k * 3 + (int) ((this.ms / 100 + k) % 2), this.gy - 10, SPARK);
                    if (t >= 0.90F) {
                        // the letter hops back into its slot
                        float b = seg(t, 0.90F, 0.97F);
                        // Over 0.90–0.97 the letter moves from his spot back to its slot on a
                        // 6-pixel hop, then squashes.
                        this.dx[idx] = lerp(stand - this.mid(idx), 0, b);
                        this.dy[idx] = -(float) java.lang.Math.sin(b * java.lang.Math.PI) * 6;
                        if (b >= 1) squash(idx, seg(t, 0.97F, 1));
                    } else this.gone[idx] = true;
                }
            } else if (end == 1) {
                // Ending 1: he hops in the opposite facing, bouncing 2 pixels every 120 ms, and
                // leaves between 0.80 and 1.00.
                if (t >= 0.36F) { // the letter doesn't budge; the kicker hops off holding his foot
                    boolean up = this.ms / 120 % 2 == 0;
                    float away = seg(t, 0.8F, 1.0F);
                    this.fig((int) lerp(stand, fromLeft ? this.left : this.right, away), this.gy - (up ? 2 : 0), kicker, Pose.HOP, !fromLeft, Item.NONE);
                    // A red "!" over him until 0.80.
                    if (t < 0.8F) this.front.add(() -> this.g.method_51433(this.font, "!", stand - 2, this.hi(9), Gui.argb(RED), true));
                    // The kicked letter shakes ±3 degrees until 0.42.
                    if (t < 0.42F) this.rot[idx] = (float) java.lang.Math.sin(this.ms / 20.0) * 3; // the letter shivers from the kick
                }
            } else {
                // Ending 2: he watches, then cheers from 0.80.
                if (t >= 0.36F) this.fig(stand, this.gy, kicker, t < 0.80F ? Pose.STAND : Pose.CHEER, fromLeft, Item.NONE);
                for (int j = 0; j < this.n; j++) {
                    // Letters from the kicked one onward in the kick direction; the loop stops at
                    // the end of the word.
                    int i = idx + j * d;
                    if (i < 0 || i >= this.n) break;
                    float u = seg(t, 0.36F + j * 0.05F, 0.42F + j * 0.05F);
                    // Each letter tips 80 degrees 0.05 after the one before, and all stand back up
                    // together over 0.84–0.94.
                    this.rot[i] = 80 * ease(u) * d * (1 - seg(t, 0.84F, 0.94F)); // each letter tips over after the one before
                    if (u >= 1 && u < 1.2F) this.dot(this.lx[i] + this.lw[i] / 2 + 3 * d, this.gy - 1, 0xFFD8D0C8); // a puff where it lands
                }
            }
        }

        /** Nap sketch: someone falls asleep on the word; a crow wakes him, the word shrugs him off, or a friend wakes him up. */
        private void nap(final float t, final int end) {
            Race sleeper = this.anyone(), waker = this.other(sleeper);
            // The sleeper lies on letter 2, 3 or 4, so the word needs at least five letters.
            int at = 2 + this.rnd.nextInt(3), x = this.mid(at);
            // walk in, hop up, settle
            if (t < 0.15F) this.fig((int) lerp(this.left, this.lx[0] - 5, seg(t, 0, 0.15F)), this.gy, sleeper, Pose.WALK, true, Item.NONE);
            else if (t < 0.22F) this.arc(this.lx[0] - 5, this.gy, x, this.surface(x), seg(t, 0.15F, 0.22F), sleeper, true, Item.NONE);
            else if (t < 0.26F) this.fig(x, this.surface(x), sleeper, Pose.CROUCH, true, Item.NONE);
            // Ending 1 sleeps from 0.26 onward; ending 0 until the crow wakes him at 0.62; ending
            // 2 until 0.72.
            boolean asleep = t >= 0.26F && (end == 1 || (end == 0 ? t < 0.62F : t < 0.72F));
            // After 0.60 in ending 1 the rolling code below draws him instead.
            if (asleep && !(end == 1 && t > 0.60F)) {
                this.fig(x, this.surface(x), sleeper, Pose.LIE, true, Item.NONE);
                // The z marks rise from just in front of his head.
                this.zzz(x + 3, this.surface(x) - 4, t);
            }
            if (end == 0) {
                if (t >= 0.46F && t < 0.62F) { // a crow lands on him and pecks
                    // The crow glides from the right edge near the box top to his head over
                    // 0.46–0.54, flapping until it lands.
                    float u = seg(t, 0.46F, 0.54F);
                    this.crowAt((int) lerp(this.right, x + 2, u), (int) lerp(this.y0 + 2, this.surface(x) - 4, u), u < 1, true);
                    // Then a white peck dot on every other 120 ms step.
                    if (u >= 1 && this.ms / 120 % 2 == 0) this.dot(x + 1, this.surface(x) - 3, WHITE);
                }
                // he startles off the word and the crow flies away
                if (t >= 0.62F) {
                    float u = seg(t, 0.62F, 0.86F);
                    // He rises 5 pixels, then drops 30 per unit of u past the halfway point;
                    // taking the minimum with gy stops him at the ground.
                    int y = (int) (this.surface(x) - java.lang.Math.sin(java.lang.Math.min(u, 0.5F) * java.lang.Math.PI) * 5 + java.lang.Math.max(0, u - 0.5F) * 30);
                    // He falls 30 pixels back, facing away, and lies from u = 0.9.
                    this.fig((int) lerp(x, x - 30, u), Math.min(y, this.gy), sleeper, u < 0.9F ? Pose.FALL : Pose.LIE, false, Item.NONE);
                    // The crow leaves up and to the right over 0.62–0.80, flapping.
                    this.crowAt((int) lerp(x + 2, this.right + 10, seg(t, 0.62F, 0.80F)), (int) lerp(this.surface(x) - 4, this.y0, seg(t, 0.62F, 0.80F)), true, false);
                }
            } else if (end == 1) {
                // a ripple runs along the word under him
                for (int i = at; i < this.n; i++) this.dy[i] += 3 * (float) java.lang.Math.sin(java.lang.Math.PI * seg(t, 0.40F + (i - at) * 0.04F, 0.44F + (i - at) * 0.04F));
                // and rolls him off the end, still asleep
                if (t > 0.60F) {
                    // He rolls from his spot to 6 past the last letter by 0.80; u * u makes the
                    // drop to the ground speed up.
                    float u = seg(t, 0.60F, 0.80F);
                    int rx = (int) lerp(x, this.lx[this.n - 1] + this.lw[this.n - 1] + 6, u);
                    int ry = (int) lerp(this.surface(x), this.gy, u * u);
                    // Facing flips every 100 ms, which reads as rolling.
                    this.fig(rx, ry, sleeper, Pose.LIE, this.ms / 100 % 2 == 0, Item.NONE);
                    this.zzz(rx + 3, ry - 4, t);
                }
            } else { // a friend walks up and shouts him awake
                // The friend walks from the right edge to 6 past the last letter over 0.50–0.60,
                // then cheers with a "!" until 0.72.
                if (t >= 0.50F && t < 0.72F) {
                    float u = seg(t, 0.50F, 0.60F);
                    this.fig((int) lerp(this.right, this.lx[this.n - 1] + this.lw[this.n - 1] + 6, u), this.gy, waker, u < 1 ? Pose.WALK : Pose.CHEER, false, Item.NONE);
                    if (u >= 1) this.front.add(() -> this.g.method_51433(this.font, "!", this.lx[this.n - 1] + this.lw[this.n - 1] + 4, this.hi(8), Gui.argb(SPARK), true));
                }
                if (t >= 0.72F) {
                    // Awake, he cheers until 0.80 and then stands; three coloured dots appear over
                    // him from 0.86.
                    this.fig(x, this.surface(x), sleeper, t < 0.80F ? Pose.CHEER : Pose.STAND, true, Item.NONE);
                    this.fig(this.lx[this.n - 1] + this.lw[this.n - 1] + 6, this.gy, waker, Pose.STAND, false, Item.NONE);
                    if (t > 0.86F) for (int i = 0; i < 3; i++) this.dot(x - 1 + i, this.surface(x) - 9 - i % 2, i == 1 ? RED : 0xFFFF6E9A);
                }
            }
        }

        /** Fishing sketch: someone climbs onto an end letter and fishes; he catches a fish, a boot, or a crow that carries him off. */
        private void fishing(final float t, final int end) {
            Race fisher = this.anyone();
            boolean onRight = this.rnd.nextBoolean();
            // at is the end letter he fishes from; d is +1 on the right, so the line goes out past
            // that end of the word.
            int at = onRight ? this.n - 1 : 0, d = onRight ? 1 : -1; // d: out over the water
            // foot is where he climbs: the last letter's right edge, or 2 left of the first
            // letter.
            int x = this.mid(at), foot = onRight ? this.lx[this.n - 1] + this.lw[this.n - 1] : this.lx[0] - 2;
            // walk in and climb up onto the end letter
            if (t < 0.12F) this.fig((int) lerp(onRight ? this.right : this.left, foot + d, seg(t, 0, 0.12F)), this.gy, fisher, Pose.WALK, !onRight, Item.NONE);
            else if (t < 0.24F) this.fig(foot, (int) lerp(this.gy, this.top + 1, seg(t, 0.12F, 0.24F)), fisher, Pose.CLIMB, !onRight, Item.NONE);
            else if (end == 2 && !(t < 0.72F)) {
                // the hooked crow flies off and drags the fisher with it
                float u = seg(t, 0.72F, 0.95F);
                // The crow climbs from 14 beside the letter to 60 away, and from hi(6) to 4 above
                // the box, over 0.72–0.95.
                int cx = (int) lerp(x + 14 * d, x + 60 * d, u), cy = (int) lerp(this.hi(6), this.y0 - 4, u);
                this.crowAt(cx, cy, true, onRight);
                // He hangs 4 pixels behind it, pulled from the letter top to 8 below the crow.
                this.fig((int) lerp(x, cx - 4 * d, u), (int) lerp(this.top, cy + 8, u), fisher, Pose.FALL, onRight, Item.NONE);
            } else {
                // pull covers the reel-in, 0.60–0.72; he cheers after it.
                boolean pull = t >= 0.60F && t < 0.72F;
                this.fig(x, this.top, fisher, pull ? Pose.CROUCH : t > 0.72F ? Pose.CHEER : Pose.STAND, onRight, Item.ROD);
                // the line from the rod tip to the bobber, reeled in after the bite
                int tipX = x + 4 * d, tipY = this.hi(7);
                // During the pull the bobber rises from the ground to 2 below the rod tip.
                float reel = seg(t, 0.60F, 0.72F);
                int bobX = x + 14 * d, bobY = (int) lerp(this.gy - 1, tipY + 2, reel);
                // On every third 400 ms step it dips a pixel before the bite.
                if (t < 0.60F && this.ms / 400 % 3 == 0) bobY++; // the bobber dips now and then
                // A copy is needed because bobY is reassigned above, and a Java lambda only
                // captures effectively final locals.
                int lineY = bobY;
                this.front.add(() -> { // the line is drawn over the letters
                    // Eleven points from the tip to the bobber, sagging by sin(πf) × 2, at most 2
                    // pixels in the middle.
                    for (int s = 0; s <= 10; s++) {
                        float f = s / 10.0F;
                        int lx = (int) lerp(tipX, bobX, f), ly = (int) (lerp(tipY, lineY, f) + java.lang.Math.sin(f * java.lang.Math.PI) * 2);
                        this.g.method_25294(lx, ly, lx + 1, ly + 1, 0x90FFFFFF);
                    }
                });
                // Before the bite only the red bobber shows.
                if (t < 0.60F) this.dot(bobX, bobY, RED);
                else if (t < 0.90F) { // the catch
                    // At the bobber during the pull, then hanging below the tip and swaying ±1
                    // until 0.90.
                    int cx = bobX, cy = t < 0.72F ? bobY : (int) (tipY + 2 + java.lang.Math.sin(this.ms / 120.0) * 1);
                    if (end == 0) { // a flapping fish
                        int fish = 0xFF6AB0D8;
                        this.front.add(() -> {
                            this.g.method_25294(cx - 2, cy, cx + 2, cy + 2, OUTLINE);
                            this.g.method_25294(cx - 1, cy, cx + 1, cy + 2, fish);
                            this.g.method_25294(cx + (this.ms / 80 % 2 == 0 ? 2 : 1), cy - 1, cx + 3, cy + 3, fish); // the flapping tail
                        });
                    } else if (end == 1) { // an old boot
                        this.front.add(() -> {
                            this.g.method_25294(cx - 1, cy, cx + 1, cy + 4, OUTLINE);
                            this.g.method_25294(cx - 1, cy + 3, cx + 3, cy + 5, OUTLINE);
                            this.g.method_25294(cx, cy + 1, cx + 1, cy + 4, 0xFF6A4A2A);
                            this.g.method_25294(cx, cy + 3, cx + 2, cy + 4, 0xFF6A4A2A);
                        });
                    } else this.crowAt(bobX, cy, true, onRight); // a crow on the hook
                }
                // The "?" sits at hi(16), or one row inside the box top when that would be higher.
                if (t > 0.74F && end == 1) this.front.add(() -> this.g.method_51433(this.font, "?", x - 2, this.hi(16) < this.y0 ? this.y0 + 1 : this.hi(16), Gui.argb(SPARK), true));
            }
        }

        /** Crow sketch: a crow lands on the word; it is chased off with a stolen crumb, swaps two letters, or chases the chaser. */
        private void crow(final float t, final int end) {
            Race victim = this.anyone();
            // The crow lands on an inner letter.
            int at = this.inner(), cx = this.mid(at);
            boolean fromRight = this.rnd.nextBoolean();
            // d is +1 when it comes from the right; the chaser in endings 0 and 2 comes from the
            // other side.
            int d = fromRight ? 1 : -1;
            // the crow swoops in and lands on the word
            float landU = seg(t, 0, 0.18F);
            // The crow flies in from the edge to 4 above the letter's surface by 0.18.
            if (t < 0.18F) this.crowAt((int) lerp(fromRight ? this.right : this.left, cx, landU), (int) lerp(this.y0 + 1, this.surface(cx) - 4, landU), true, !fromRight);
            // b, the letter after at, is the one the crow carries in ending 1.
            int b = Math.min(this.n - 1, at + 1);
            if (end == 1) { // the crow carries letter b over letter at and the two swap places
                if (t >= 0.18F && t < 0.50F) {
                    // The crow sits still until 0.24, then carries b over at until 0.44.
                    float u = seg(t, 0.24F, 0.44F);
                    if (u <= 0) this.crowAt(cx, this.surface(cx) - 4, false, !fromRight);
                    else {
                        // The pair travels from b's middle to at's middle on a 4-pixel arc.
                        int px = (int) lerp(this.mid(b), this.mid(at), u);
                        int py = (int) (this.top - 2 - java.lang.Math.sin(u * java.lang.Math.PI) * 4);
                        this.crowAt(px, py - 7, true, !fromRight);
                        this.carried(b, px, py + 5, this.glyph[b]);
                        // While b is carried, at slides across into b's slot.
                        this.dx[at] = lerp(0, this.lx[b] - this.lx[at], ease(u));
                    }
                }
                if (t >= 0.44F && t < 0.66F) { // the swapped pair sits in place; the crow flies off
                    // From 0.44 both letters sit in each other's slot; gone[b] is cleared because
                    // carried() set it.
                    this.dx[at] = this.lx[b] - this.lx[at];
                    this.dx[b] = this.lx[at] - this.lx[b];
                    this.gone[b] = false;
                    // The crow flies off to the right over 0.46–0.60.
                    if (t < 0.60F) this.crowAt((int) lerp(this.mid(at), this.right + 10, seg(t, 0.46F, 0.60F)), (int) lerp(this.hi(9), this.y0, seg(t, 0.46F, 0.60F)), true, false);
                }
                if (t >= 0.50F) {
                    float u = seg(t, 0.50F, 0.62F);
                    // The victim walks in to 6 left of letter at by 0.62, stands until 0.66, lifts
                    // until 0.82, then cheers.
                    int stand = this.lx[at] - 6;
                    this.fig((int) lerp(this.left, stand, u), this.gy, victim, u < 1 ? Pose.WALK : t < 0.66F ? Pose.STAND : t < 0.82F ? Pose.CARRY : Pose.CHEER, true, Item.NONE);
                    // a puzzled look at the swapped word
                    if (t >= 0.62F && t < 0.66F) this.front.add(() -> this.g.method_51433(this.font, "?", stand - 2, this.hi(9), Gui.argb(SPARK), true));
                    if (t >= 0.66F) { // and the two letters are swapped back
                        float s = ease(seg(t, 0.66F, 0.80F));
                        // Over 0.66–0.80 both slide home, at with a 6-pixel hop and b with 3.
                        this.dx[at] = lerp(this.lx[b] - this.lx[at], 0, s);
                        this.dx[b] = lerp(this.lx[at] - this.lx[b], 0, s);
                        this.dy[at] -= (float) java.lang.Math.sin(s * java.lang.Math.PI) * 6;
                        this.dy[b] -= (float) java.lang.Math.sin(s * java.lang.Math.PI) * 3;
                    }
                }
            } else {
                // the crow pecks at the word until someone runs at it
                if (t >= 0.18F && t < 0.50F) {
                    // The crow pecks on every other 160 ms step, moving a pixel down.
                    boolean peck = this.ms / 160 % 2 == 0;
                    this.crowAt(cx, this.surface(cx) - 4 + (peck ? 1 : 0), false, !fromRight);
                    if (peck) this.rot[at] = 3; // the letter twitches at each peck
                }
                if (t >= 0.36F) {
                    float u = seg(t, 0.36F, 0.50F);
                    // The chaser stops 10 pixels from the crow on his own side.
                    int stand = cx - 10 * d;
                    Pose p = u < 1 ? Pose.RUN : Pose.STRIKE;
                    if (end == 0) {
                        // Ending 0: he runs in by 0.50, strikes, then cheers from 0.75.
                        this.fig((int) lerp(fromRight ? this.left : this.right, stand, u), this.gy, victim, t > 0.75F ? Pose.CHEER : p, fromRight, Item.NONE);
                        if (t >= 0.50F) { // the crow flies off with a golden crumb
                            float f = seg(t, 0.50F, 0.75F);
                            // The crow flies 50 pixels away from the chaser and up to 4 above the
                            // box over 0.50–0.75, a gold dot at its beak.
                            int fx = (int) lerp(cx, cx + 50 * d, f), fy = (int) lerp(this.surface(cx) - 4, this.y0 - 4, f);
                            this.crowAt(fx, fy, true, !fromRight);
                            this.dot(fx + 2 * d, fy + 2, GOLD);
                        }
                    } else { // the crow turns on the chaser and chases him off
                        // Ending 2: he runs in until 0.56.
                        if (t < 0.56F) this.fig((int) lerp(fromRight ? this.left : this.right, stand, u), this.gy, victim, p, fromRight, Item.NONE);
                        else {
                            float f = seg(t, 0.56F, 0.90F);
                            // Then he flees back to 10 past his edge by 0.90 with the crow
                            // flapping 5 behind him.
                            int rx = (int) lerp(stand, fromRight ? this.left - 10 : this.right + 10, f);
                            this.fig(rx, this.gy, victim, Pose.RUN, !fromRight, Item.NONE);
                            this.crowAt(rx + 5 * d, this.gy - 8 - (int) (this.ms / 120 % 2) * 2, true, !fromRight);
                        }
                        // The crow lifts 2 pixels off the word as he arrives, 0.50–0.56.
                        if (t >= 0.50F && t < 0.56F) this.crowAt(cx, this.surface(cx) - 6, true, !fromRight);
                    }
                }
            }
        }

        /** Rain sketch: the letters fall into place one by one; one is caught, or they land shuffled and sort themselves out. */
        private void rain(final float t, final int end) {
            Race water = this.anyone();
            // perm maps each letter to the slot it first lands in: the identity, except in ending
            // 2, where rnd shuffles it.
            int[] perm = new int[this.n]; for (int i = 0; i < this.n; i++) perm[i] = i;
            if (end == 2) {
                for (int i = this.n - 1; i > 0; i--) {
                    int j = this.rnd.nextInt(i + 1); int k = perm[i]; perm[i] = perm[j]; perm[j] = k;
                }
            }
            int last = this.n - 1;
            // The figure stands under the last letter in ending 1, otherwise 8 past the word's
            // end.
            int spot = end == 1 ? this.mid(last) : this.lx[this.n - 1] + this.lw[this.n - 1] + 8;
            for (int i = 0; i < this.n; i++) {
                // Letter i falls during a to a + 0.07 with a = 0.12 + 0.06 i: for seven letters
                // the last falls over 0.48–0.55.
                float a = 0.12F + i * 0.06F, u = seg(t, a, a + 0.07F);
                int slot = perm[i]; // where the letter lands first
                // letters in the wrong slot hop home later
                float home = end == 2 ? ease(seg(t, 0.70F + i * 0.01F, 0.80F + i * 0.01F)) : 1;
                // In ending 2, letters that landed in the wrong slot move home over 0.70–0.80,
                // 0.01 apart, and this offset shrinks as home grows; in endings 0 and 1 home is 1
                // and the offset is 0.
                this.dx[i] += (this.lx[slot] - this.lx[i]) * (1 - home);
                if (end == 2 && home > 0 && home < 1) this.dy[i] -= (float) java.lang.Math.sin(home * java.lang.Math.PI) * 5;
                // A letter is hidden until its fall begins.
                if (u <= 0) this.gone[i] = true; // not fallen yet
                else if (u < 1) this.dy[i] -= (1 - u * u) * (this.top - this.y0 + 8);
                else if (end == 1 && i == last && t < 0.66F) { this.gone[i] = true; this.carried(i, spot, this.gy - 7, this.glyph[i]); } // caught
                else squash(i, seg(t, a + 0.07F, a + 0.12F));
            }
            // When the last letter lands: 0.12 + 6 × 0.06 + 0.07 = 0.55 for seven letters, 0.49
            // for six.
            float lastLand = 0.12F + last * 0.06F + 0.07F;
            // The figure walks in from the right by 0.10.
            if (t < 0.10F) this.fig((int) lerp(this.right, spot, seg(t, 0, 0.1F)), this.gy, water, Pose.WALK, false, Item.NONE);
            else if (end == 1 && t >= lastLand && t < 0.66F) { // flattened by the last letter
                // Ending 1: from the last landing until 0.66 he crouches under the caught letter
                // with stars over him.
                this.fig(spot, this.gy, water, Pose.CROUCH, false, Item.NONE);
                for (int k = 0; k < 3; k++) this.dot(spot - 3 + k * 3 + (int) ((this.ms / 100 + k) % 2), this.gy - 11, SPARK);
            } else if (end == 1 && t >= 0.66F) { // and tosses it back up into place
                // Then he tosses it 6 pixels up by 0.74 and stands.
                float b = seg(t, 0.66F, 0.74F);
                this.fig(spot, this.gy, water, b < 1 ? Pose.CHEER : Pose.STAND, false, Item.NONE);
                if (b < 1) this.dy[last] -= (float) java.lang.Math.sin(b * java.lang.Math.PI) * 6;
            } else if (t > 0.86F) this.hop(spot, this.gy, water, false);
            else this.fig(spot, this.gy, water, Pose.STAND, false, Item.NONE);
        }

        /** Push sketch: someone pushes the word; another pushes back, it slides and flattens him, or it squeezes together and springs back. */
        private void push(final float t, final int end) {
            Race a = this.anyone(), b = this.other(a);
            boolean fromLeft = this.rnd.nextBoolean();
            int d = fromLeft ? 1 : -1; // d: the push direction
            // edgeX is just outside the end of the word he pushes from.
            int edgeX = fromLeft ? this.lx[0] - 3 : this.lx[this.n - 1] + this.lw[this.n - 1] + 2;
            // Every ending shares the walk-in up to 0.15.
            if (t < 0.15F) {
                this.fig((int) lerp(fromLeft ? this.left : this.right, edgeX, seg(t, 0, 0.15F)), this.gy, a, Pose.WALK, fromLeft, Item.NONE);
                return;
            }
            if (end == 0) { // a second figure pushes back from the other side until both give up
                // Pushed 10 pixels by 0.45, then back by 8 over 0.50–0.70, ending 2 pixels off.
                float shove = 10 * ease(seg(t, 0.15F, 0.45F)) - 10 * ease(seg(t, 0.50F, 0.70F)) * 0.8F;
                if (t >= 0.42F) {
                    // b pushes from the opposite end.
                    int other = fromLeft ? this.lx[this.n - 1] + this.lw[this.n - 1] + 2 : this.lx[0] - 3;
                    float u = seg(t, 0.42F, 0.50F);
                    // b arrives over 0.42–0.50, and both go down at 0.86.
                    this.fig((int) lerp(fromLeft ? this.right : this.left, other + (int) (shove * d), u), this.gy, b, t < 0.86F ? Pose.SNEAK : Pose.LIE, !fromLeft, Item.NONE);
                }
                // The whole word moves with the shove and shakes ±0.6 while they strain.
                for (int i = 0; i < this.n; i++) this.dx[i] += shove * d + (t > 0.50F && t < 0.86F ? (float) java.lang.Math.sin(this.ms / 30.0) * 0.6F : 0); // the word trembles between them
                this.fig(edgeX + (int) (shove * d), this.gy, a, t < 0.86F ? Pose.SNEAK : Pose.LIE, fromLeft, Item.NONE);
            } else if (end == 1) { // the word gives way, slides off and the pusher falls flat
                // 6 pixels by 0.40, a fast 40 more by 0.55 (quadratic), then 46 back over
                // 0.80–0.95 to where it started.
                float shove = 6 * ease(seg(t, 0.15F, 0.40F)) + 40 * seg(t, 0.40F, 0.55F) * seg(t, 0.40F, 0.55F) - 46 * ease(seg(t, 0.80F, 0.95F));
                for (int i = 0; i < this.n; i++) this.dx[i] += shove * d;
                if (t < 0.42F) this.fig(edgeX + (int) (shove * d), this.gy, a, Pose.SNEAK, fromLeft, Item.NONE);
                else {
                    // He falls forward into the gap, 6 past his spot plus 8 more over 0.40–0.48,
                    // and lies from 0.46.
                    this.fig(edgeX + 6 * d + (int) (seg(t, 0.40F, 0.48F) * 8 * d), this.gy, a, t < 0.46F ? Pose.FALL : Pose.LIE, fromLeft, Item.NONE);
                }
            } else { // the letters squeeze together, then spring back and throw the pusher
                // The squeeze builds over 0.15–0.50 and lets go within 0.62–0.66.
                float squeeze = ease(seg(t, 0.15F, 0.50F)) * (1 - seg(t, 0.62F, 0.66F));
                for (int i = 0; i < this.n; i++) {
                    int k = fromLeft ? i : this.n - 1 - i; // order from the pushed end
                    // The letter at the pushed end (k = 0) moves furthest, (n - 1) × 1.2 = 7.2
                    // pixels with seven letters, and the far end not at all.
                    this.dx[i] += squeeze * (this.n - 1 - k) * 1.2F * d;
                }
                // He moves with the first letter while pushing.
                if (t < 0.62F) this.fig(edgeX + (int) (squeeze * (this.n - 1) * 1.2F * d), this.gy, a, Pose.SNEAK, fromLeft, Item.NONE);
                else {
                    float u = seg(t, 0.62F, 0.80F);
                    // He is thrown 30 back from the word on a 5-pixel arc over 0.62–0.80.
                    this.fig((int) lerp(edgeX + (this.n - 1) * d, edgeX - 30 * d, u), (int) (this.gy - java.lang.Math.sin(u * java.lang.Math.PI) * 5), a, u < 0.95F ? Pose.FALL : Pose.LIE, fromLeft, Item.NONE);
                    // The letters jiggle as they spring back, until 0.70.
                    for (int i = 0; i < this.n; i++) if (t < 0.70F) this.dx[i] += (float) java.lang.Math.sin(this.ms / 25.0 + i) * (1 - u) * 2;
                }
            }
        }

        /** A small ghost (not used by any sketch). */
        private void spook(final int x, final int y, final float a) {
            int c = (int) (a * 200) << 24 | 0xF0F6FF;
            int e = (int) (a * 255) << 24 | 0x202030;
            boolean wav = this.ms / 150 % 2 == 0;
            this.front.add(() -> {
                this.g.method_25294(x - 2, y, x + 3, y + 6, c);
                this.g.method_25294(x - 1, y - 1, x + 2, y, c);
                this.g.method_25294(x - 2, y + 6, x - 1, y + 7, c);
                this.g.method_25294(x + (wav ? 0 : 1), y + 6, x + (wav ? 1 : 2), y + 7, c);
                this.g.method_25294(x + 2, y + 6, x + 3, y + 7, c);
                this.g.method_25294(x - 1, y + 1, x, y + 3, e);
                this.g.method_25294(x + 1, y + 1, x + 2, y + 3, e);
            });
        }

        /** An arrow pointing in direction d (not used by any sketch). */
        private void arrow(final int x, final int y, final int d) {
            this.front.add(() -> {
                this.g.method_25294(Math.min(x, x - 4 * d), y, Math.max(x, x - 4 * d) + 1, y + 1, WOOD);
                this.g.method_25294(x, y, x + 1, y + 1, STEEL);
                this.g.method_25294(x - 4 * d, y - 1, x - 4 * d + 1, y, WHITE);
                this.g.method_25294(x - 4 * d, y + 1, x - 4 * d + 1, y + 2, WHITE);
            });
        }

        /** Fire sketch: a letter catches fire; it is put out with a bucket, the firefighter catches fire, or the whole word burns until a rain cloud comes. */
        private void fire(final float t, final int end) {
            Race who = this.anyone();
            int at = this.inner();
            boolean fromLeft = this.rnd.nextBoolean();
            int d = fromLeft ? 1 : -1;
            // He stands 6 before the burning letter on his entry side.
            int stand = this.mid(at) - 6 * d;
            // When the fire goes out: over 0.70–0.78 in ending 2, 0.56–0.60 otherwise.
            float out = end == 2 ? seg(t, 0.70F, 0.78F) : seg(t, 0.56F, 0.60F);
            for (int i = 0; i < this.n; i++) {
                // in the big fire every letter catches, spreading from the first; otherwise only one burns
                float start = end == 2 ? 0.10F + Math.abs(i - at) * 0.05F : i == at ? 0.10F : 2.0F;
                // Ending 2 lights every letter, 0.05 later per letter of distance from at;
                // otherwise only at catches, at 0.10. A start of 2.0 is past the loop's end, so
                // those letters never burn. Burn rises over 0.05 and falls as the fire goes out.
                float burn = seg(t, start, start + 0.05F) * (1 - out);
                if (burn > 0) {
                    this.col[i] = lerpColor(this.col[i], 0xFFFF6A2A, burn);
                    this.flames(this.mid(i), this.surface(this.mid(i)) - 1, burn);
                }
                // Letters that burned (start below 1) darken towards SOOT as the fire goes out and
                // lighten back over 0.80–1.00.
                if (out > 0 && start < 1) this.col[i] = lerpColor(this.col[i], SOOT, (1 - seg(t, 0.80F, 1.0F)) * 0.8F); // charred, fading back
            }
            if (end == 2) {
                // Ending 2: he hops in alarm until 0.30, then flees to his edge by 0.50.
                if (t >= 0.22F && t < 0.50F) this.fig((int) lerp(stand, fromLeft ? this.left : this.right, seg(t, 0.30F, 0.50F)), this.gy, who, t < 0.30F ? Pose.HOP : Pose.RUN, !fromLeft, Item.NONE);
                if (t < 0.22F) this.fig((int) lerp(fromLeft ? this.left : this.right, stand, seg(t, 0, 0.20F)), this.gy, who, Pose.WALK, fromLeft, Item.NONE);
                // The cloud slides in over 0.50–0.62 and away over 0.86–0.96, raining from 0.62 to
                // 0.86 while the fire goes out at 0.70–0.78.
                float c = seg(t, 0.50F, 0.62F) * (1 - seg(t, 0.86F, 0.96F));
                if (c > 0) this.cloud((int) lerp(fromLeft ? this.right + 20 : this.left - 20, this.mid(at), seg(t, 0.50F, 0.62F)), this.y0 + 3, t > 0.62F && t < 0.86F);
                // Ending 2 has no bucket.
                return;
            }
            if (t < 0.40F) { // running in with a bucket
                // He waits at the edge until 0.18, then runs in by 0.40.
                float u = seg(t, 0.18F, 0.40F);
                int x = (int) lerp(fromLeft ? this.left : this.right, stand, u);
                this.fig(x, this.gy, who, Pose.RUN_CARRY, fromLeft, Item.NONE);
                this.bucket(x, this.gy - 9);
            } else if (t < 0.56F) { // throwing the water
                this.fig(stand, this.gy, who, Pose.STRIKE, fromLeft, Item.NONE);
                // The bucket tips forward in front of him.
                this.bucket(stand + 3 * d, this.gy - 7);
                // From 0.50 five blue drops stream towards the letter.
                if (t > 0.50F) for (int k = 0; k < 5; k++) this.dot(stand + (4 + k) * d, this.gy - 6 + k % 2 - (int) ((this.ms / 60 + k) % 3), 0xFF59C8FF);
            } else if (end == 0) {
                this.fig(stand, this.gy, who, t < 0.70F ? Pose.STAND : Pose.CHEER, fromLeft, Item.NONE);
                // Three smoke puffs rise 8 pixels from the letter, starting 0.03 apart.
                for (int k = 0; k < 3; k++) this.smoke(this.mid(at) - 2 + k * 2, this.top - 2 - (int) (seg(t, 0.56F, 0.90F) * 8), seg(t, 0.56F + k * 0.03F, 0.90F));
            } else { // his own head is on fire and he runs back and forth
                float u = seg(t, 0.60F, 0.95F);
                // He runs back and forth 10 pixels around his spot one and a half times over
                // 0.60–0.95, turning as the cosine changes sign.
                int x = (int) (stand + Math.sin(u * Math.PI * 3) * 10);
                this.fig(x, this.gy, who, Pose.RUN, Math.cos(u * Math.PI * 3) > 0, Item.NONE);
                // The flames sit 8 above his feet.
                this.flames(x, this.gy - 8, 1.0F);
                for (int k = 0; k < 2; k++) this.smoke(this.mid(at) - 1 + k * 2, this.top - 2 - (int) (seg(t, 0.56F, 0.90F) * 8), seg(t, 0.56F + k * 0.03F, 0.90F));
            }
        }

        /** Flickering flame pixels, a taller flame for a larger a. */
        private void flames(final int x, final int y, final float a) {
            // Four pixels across, each cycling four 70 ms frames; a raises the flame by up to 4.5
            // pixels on frame 3.
            for (int k = 0; k < 4; k++) {
                long f = (this.ms / 70 + k * 3) % 4;
                int fx = x - 2 + k + (f == 1 ? 1 : 0);
                int fy = y - (int) (f * a * 1.5F) - k % 2;
                this.dot(fx, fy, f < 2 ? SPARK : FIRE);
            }
            // A red tip above, jumping a pixel every 90 ms.
            this.dot(x, y - 4 - (int) (this.ms / 90 % 2), 0xFFFF4A2A);
        }

        private void bucket(final int cx, final int bottom) {
            this.front.add(() -> {
                this.g.method_25294(cx - 2, bottom - 4, cx + 2, bottom, OUTLINE);
                this.g.method_25294(cx - 1, bottom - 3, cx + 1, bottom, 0xFF9A9AA6);
                this.g.method_25294(cx - 1, bottom - 4, cx + 1, bottom - 3, 0xFF59C8FF);
            });
        }

        private void cloud(final int x, final int y, final boolean raining) {
            this.front.add(() -> {
                this.g.method_25294(x - 6, y + 1, x + 7, y + 4, 0xFFB8BCC8);
                this.g.method_25294(x - 3, y, x + 4, y + 1, 0xFFB8BCC8);
                this.g.method_25294(x - 4, y + 4, x + 5, y + 5, 0xFF9A9EAA);
            });
            if (raining) {
                for (int k = 0; k < 6; k++) {
                    // Six drops, each cycling 14 pixels down every 560 ms, offset from one another
                    // by 5.
                    int ry = (int) ((this.ms / 40 + k * 5) % 14);
                    this.dot(x - 5 + k * 2, y + 5 + ry, 0xFF59C8FF);
                }
            }
        }

        /** Snowball sketch: two figures throw snowballs over the word; one is hit, the balls collide, or a letter gets hit white. */
        private void snowball(final float t, final int end) {
            Race a = this.anyone(), b = this.other(a);
            // a stands 10 left of the word, b 9 past its end.
            int ax = this.lx[0] - 10, bx = this.lx[this.n - 1] + this.lw[this.n - 1] + 9;
            // Both walk in by 0.15; nothing else happens before that.
            if (t < 0.15F) {
                this.fig((int) lerp(this.left, ax, seg(t, 0, 0.15F)), this.gy, a, Pose.WALK, true, Item.NONE);
                this.fig((int) lerp(this.right, bx, seg(t, 0, 0.15F)), this.gy, b, Pose.WALK, false, Item.NONE);
                return;
            }
            for (int k = 0; k < 3; k++) { // three throws, alternating sides
                // Throw k starts at 0.18 + 0.12 k and flies for 0.1: a at 0.18, b at 0.30, a again
                // at 0.42.
                float s = 0.18F + k * 0.12F, u = seg(t, s, s + 0.1F);
                boolean fromA = k % 2 == 0;
                if (u > 0 && u < 1) {
                    // The first two stop at 96% of the way, short of the target; the third, at
                    // 1.0, reaches it.
                    float hit = k == 2 ? 1.0F : 0.96F;
                    int x = (int) lerp(fromA ? ax + 3 : bx - 3, fromA ? bx - 1 : ax + 1, u * hit);
                    // A 9-pixel sine arc between the throwers' hand heights.
                    int y = (int) (lerp(this.gy - 7, this.gy - 6, u) - Math.sin(u * Math.PI) * 9);
                    this.ball(x, y);
                }
            }
            // The throw poses line up with the throws at 0.18, 0.30 and 0.42, plus a fourth
            // window, 0.54–0.58, ahead of the endings' throws at 0.56.
            boolean aThrows = t > 0.18F && t < 0.22F || t > 0.42F && t < 0.46F || t > 0.54F && t < 0.58F;
            boolean bThrows = t > 0.30F && t < 0.34F;
            Pose pa = aThrows ? Pose.STRIKE : Pose.STAND;
            Pose pb = bThrows ? Pose.STRIKE : Pose.STAND;
            // Ending 0 throws a fourth ball over 0.56–0.68.
            float last = seg(t, 0.56F, 0.68F);
            if (end == 0) { // the last throw knocks b over
                if (last > 0 && last < 1) this.ball((int) lerp(ax + 3, bx - 1, last), (int) (lerp(this.gy - 7, this.gy - 6, last) - Math.sin(last * Math.PI) * 9));
                if (last >= 1) {
                    // When it lands, b falls until 0.78 and then lies, with a white splat on him.
                    pb = t < 0.78F ? Pose.FALL : Pose.LIE;
                    pa = Pose.CHEER;
                    this.front.add(() -> this.g.method_25294(bx - 1, this.gy - 7, bx + 2, this.gy - 4, WHITE));
                }
            } else if (end == 1) { // two balls meet in the middle and burst
                // Both balls fly over 0.56–0.62; sin(uπ/2) only rises, so they meet 9 pixels up in
                // the middle.
                float u = seg(t, 0.56F, 0.62F);
                if (u > 0 && u < 1) {
                    this.ball((int) lerp(ax + 3, (ax + bx) / 2, u), (int) (this.gy - 7 - Math.sin(u * Math.PI / 2) * 9));
                    this.ball((int) lerp(bx - 3, (ax + bx) / 2, u), (int) (this.gy - 7 - Math.sin(u * Math.PI / 2) * 9));
                }
                if (u >= 1 && t < 0.72F) {
                    // Six fragments spread from there, 80 pixels per unit of t sideways and up to
                    // 40 up or down, at angle k in radians, until 0.72.
                    for (int k = 0; k < 6; k++) this.dot((ax + bx) / 2 + (int) (Math.cos(k) * (t - 0.62F) * 80), this.hi(8) + (int) (Math.sin(k) * (t - 0.62F) * 40), WHITE);
                }
                if (t > 0.74F) {
                    pa = Pose.CHEER;
                    pb = Pose.CHEER;
                }
            } else { // a letter is hit and turns white
                // This rnd draw happens only in ending 2, after the two races, so it is still
                // fixed for the loop.
                int at = this.inner();
                float u = seg(t, 0.56F, 0.64F);
                // a's ball arcs onto the top of an inner letter over 0.56–0.64.
                if (u > 0 && u < 1) this.ball((int) lerp(ax + 3, this.mid(at), u), (int) (lerp(this.gy - 7, this.top + 2, u) - Math.sin(u * Math.PI) * 6));
                if (u >= 1) {
                    // The letter stays white for the rest of the loop, with flakes over it until
                    // 0.70.
                    this.col[at] = WHITE;
                    if (t < 0.70F) for (int k = 0; k < 4; k++) this.dot(this.mid(at) - 2 + k, this.top - 1 - k % 2, WHITE);
                    pa = t > 0.74F ? Pose.CHEER : Pose.STAND;
                    pb = t > 0.74F ? Pose.CHEER : Pose.STAND;
                }
            }
            // a bobs a pixel every 130 ms while cheering; the final poses come from the ending
            // above.
            this.fig(ax, this.gy - (pa == Pose.CHEER && this.ms / 130 % 2 == 0 ? 1 : 0), a, pa, true, Item.NONE);
            this.fig(bx, this.gy, b, pb, false, Item.NONE);
        }

        private void ball(final int x, final int y) {
            this.front.add(() -> {
                this.g.method_25294(x - 1, y - 1, x + 2, y + 2, OUTLINE);
                this.g.method_25294(x, y - 1, x + 1, y + 2, WHITE);
                this.g.method_25294(x - 1, y, x + 2, y + 1, WHITE);
            });
        }

        /** Disco sketch: the "r" and the last letter step away, leaving "Disco" with a disco ball and dancers; a wizard may call them back. */
        private void disco(final float t, final int end) {
            // For "Discord", r is 5 and the last letter 6; the letters before r keep dancing as
            // "Disco".
            int r = this.letter('r');
            int d2 = this.n - 1;
            // The two letters move out over 0.10–0.24.
            float off = ease(seg(t, 0.10F, 0.24F));
            // They return over 0.74–0.84 when the wizard ends the party (ending 1), over 0.72–0.86
            // otherwise.
            float back = end == 1 ? ease(seg(t, 0.74F, 0.84F)) : ease(seg(t, 0.72F, 0.86F));
            for (int i : new int[]{r, d2}) {
                float away = off * (1 - back);
                // r moves 30 pixels right and the last letter 30 + 8 = 38, keeping their order.
                this.dx[i] += away * (30 + (i - r) * 8);
                // They hop only while moving out or back.
                this.dy[i] -= (float) Math.abs(Math.sin(this.ms / 110.0 + i)) * 2 * (away > 0 && away < 1 ? 1 : 0);
                // Ending 2: they wobble up to 20 degrees as they come back.
                if (end == 2 && back > 0 && back < 1) this.rot[i] = (float) Math.sin(this.ms / 80.0) * 20;
            }
            // The party runs from 0.24 until the return starts: 0.74 for ending 1, 0.86 otherwise.
            boolean party = t >= 0.24F && t < (end == 1 ? 0.74F : 0.86F);
            if (party) {
                int[] lights = {0xFFFF6E9A, GOLD, 0xFF5CE0A0, 0xFF59C8FF, 0xFFC77DFF};
                // Each letter before r cycles the five light colours every 200 ms, one step ahead
                // of the letter before it.
                for (int i = 0; i < r; i++) this.col[i] = lights[(int) ((this.ms / 200 + i) % lights.length)];
                // The ball hangs over letter 2 and drops 7 pixels into the box over 0.24–0.32.
                int bx = this.mid(2);
                float drop = ease(seg(t, 0.24F, 0.32F));
                int by = (int) lerp(this.y0 - 4, this.y0 + 3, drop);
                this.front.add(() -> { // the disco ball on its string
                    this.g.method_25294(bx, this.y0, bx + 1, by, 0xFF808080);
                    this.g.method_25294(bx - 2, by, bx + 3, by + 4, 0xFFB0B0B8);
                    this.g.method_25294(bx - 1 + (int) (this.ms / 100 % 3), by + 1, bx + (int) (this.ms / 100 % 3), by + 2, WHITE);
                });
                for (int k = 0; k < 3; k++) { // light flecks around the button
                    long f = this.ms / 150 + k * 7;
                    // Three flecks jump to new spots every 150 ms, kept 20 in from each side; the
                    // moduli need w over 40 and h over 6.
                    this.dot(this.x0 + 20 + (int) (f * 37L % (this.w - 40)), this.y0 + 3 + (int) (f * 13L % (this.h - 6)), lights[(int) (f % lights.length)]);
                }
                // The dancers come from the seed, not rnd, so they stay the same for the whole
                // session, b always the people after a in PEOPLES.
                Race a = Race.PEOPLES[Math.floorMod(this.show.seed, 4)];
                Race b = Race.PEOPLES[Math.floorMod(this.show.seed + 1L, 4)];
                // A four-step beat of 220 ms; the two dancers crouch on opposite steps.
                int beat = (int) (this.ms / 220 % 4);
                this.fig(this.lx[0] - 8, this.gy - (beat == 1 ? 1 : 0), a, beat % 2 == 0 ? Pose.CROUCH : Pose.CHEER, true, Item.NONE);
                // b dances 10 past r's left edge, in the gap the moved letters left behind.
                this.fig(this.lx[r] + 10, this.gy - (beat == 3 ? 1 : 0), b, beat % 2 == 1 ? Pose.CROUCH : Pose.CHEER, false, Item.NONE);
                this.note(this.mid(1), this.hi(9), t);
            }
            if (end == 1 && t >= 0.60F) { // a wizard ends the party
                // The wizard stands 16 left of the word, with the portal 6 further out.
                int stand = this.lx[0] - 16;
                // The portal opens over 0.60–0.64 and closes over 0.92–0.96.
                float open = Math.min(seg(t, 0.60F, 0.64F), 1 - seg(t, 0.92F, 0.96F));
                if (open > 0) this.portal(stand - 6, open);
                // He strikes until 0.74 on the same 0.03 lag rhythm as in the wizard sketch, while
                // the letters return.
                if (t >= 0.64F && t < 0.92F) this.figLag(stand, this.gy, Race.WIZARD, t < 0.74F ? Pose.STRIKE : Pose.STAND, true, Item.STAFF, t % 0.06F < 0.03F ? 0 : 150);
                if (t >= 0.66F && t < 0.74F) this.front.add(() -> this.g.method_51433(this.font, "!", stand - 2, this.hi(9), Gui.argb(GLOW), true));
            }
        }

        /** Rocket sketch: a letter is launched on a TNT block; it floats back on a parachute, drops hard, or falls back spinning and burning. */
        private void rocket(final float t, final int end) {
            // A dwarf half the time, otherwise any people, dwarf included.
            Race who = this.rnd.nextInt(2) == 0 ? Race.DWARF : this.anyone();
            int at = this.inner();
            boolean fromLeft = this.rnd.nextBoolean();
            int d = fromLeft ? 1 : -1;
            // He stands 8 before the letter.
            int stand = this.mid(at) - 8 * d;
            // He carries the block in by 0.20, sets it on the letter's top by 0.30, steps 6 back
            // and lights it until 0.36.
            if (t < 0.20F) {
                int x = (int) lerp(fromLeft ? this.left : this.right, stand, ease(seg(t, 0, 0.20F)));
                this.fig(x, this.gy, who, Pose.WALK_CARRY, fromLeft, Item.NONE);
                this.tnt(x, this.gy - 9 - this.bob());
            } else if (t < 0.30F) {
                this.fig(stand, this.gy, who, Pose.CROUCH, fromLeft, Item.NONE);
                this.tnt(this.mid(at), this.top);
            } else if (t < 0.36F) {
                this.fig(stand - 6 * d, this.gy, who, Pose.CROUCH, fromLeft, Item.NONE);
                this.tnt(this.mid(at), this.top);
                this.dot(this.mid(at), this.hi(6) - (int) (this.ms / 60 % 2), SPARK);
            } else {
                // He watches, and cheers from 0.86 unless the landing was hard (ending 1).
                this.fig(stand - 6 * d, this.gy, who, t > 0.86F && end != 1 ? Pose.CHEER : Pose.STAND, fromLeft, Item.NONE);
            }
            float up = seg(t, 0.36F, 0.46F);
            if (up > 0 && up < 1) { // lift-off
                // Lift-off over 0.36–0.46: up 40 pixels, speeding up as up².
                this.dy[at] -= up * up * 40;
                // Exhaust dots follow 8 below the letter's top.
                for (int k = 0; k < 3; k++) this.dot(this.mid(at) - 1 + k, this.top + 8 - (int) (up * up * 40) + (int) ((this.ms / 50 + k) % 3), k == 1 ? SPARK : FIRE);
                this.smoke(this.mid(at), this.top + 6, up);
            } else if (up >= 1 && t < 0.62F) {
                // Hidden until 0.62 while it is out of the box.
                this.gone[at] = true; // out of sight
            }
            if (t >= 0.62F) {
                // Ending 0 comes down slowly over 0.62–0.88; the others drop by 0.70.
                float down = end == 0 ? seg(t, 0.62F, 0.88F) : seg(t, 0.62F, 0.70F);
                // It starts 40 above its slot; ending 0 descends linearly, the others as 1 -
                // down², so they fall faster near the end.
                float y = -40 * (1 - (end == 0 ? down : down * down));
                this.dy[at] += y;
                if (end == 0 && down < 1) { // a parachute
                    int px = this.mid(at);
                    // The canopy rides 6 above the letter's top.
                    int py = (int) (this.top + y) - 6;
                    this.front.add(() -> {
                        this.g.method_25294(px - 4, py, px + 5, py + 2, 0xFFFF6E9A);
                        this.g.method_25294(px - 3, py - 1, px + 4, py, 0xFFFF6E9A);
                        this.g.method_25294(px - 4, py + 2, px - 3, py + 6, 0x90FFFFFF);
                        this.g.method_25294(px + 4, py + 2, px + 5, py + 6, 0x90FFFFFF);
                    });
                    // It sways 2 pixels side to side as it sinks.
                    this.dx[at] += (float) Math.sin(down * 12.0F) * 2;
                }
                if (end == 1 && down >= 1) { // a hard landing that shakes the word
                    // Squash and dust on landing, 0.70–0.78.
                    this.squash(at, seg(t, 0.70F, 0.78F));
                    if (t < 0.78F) for (int k = 0; k < 3; k++) this.puff(this.mid(at) - 4 + k * 4, this.gy - 1, seg(t, 0.70F, 0.80F));
                    // Every other letter jumps 2 pixels once with the impact.
                    for (int i = 0; i < this.n; i++) if (t < 0.76F) this.dy[i] -= (float) Math.sin(seg(t, 0.70F, 0.76F) * Math.PI) * (i == at ? 0 : 2);
                }
                if (end == 2) { // spinning down in flames, landing upside down and righting itself
                    // Two full turns on the way down; it lands upside down at 180 and rights
                    // itself over 0.84–0.90.
                    this.rot[at] = down < 1 ? down * 720 : 180 * (1 - ease(seg(t, 0.84F, 0.90F)));
                    if (down < 1) this.flames(this.mid(at), (int) (this.top + y) - 1, 1.0F);
                    // The same lift as the wizard's flip, since the rotation pivot is the letter's
                    // bottom.
                    if (down >= 1 && this.rot[at] != 0) this.dy[at] -= 7 * (this.rot[at] / 180);
                }
            }
        }

        /** Walk in from the side the figure faces, arriving at x by time `by`. */
        private void enter(final float t, final float by, final Race r, final int x, final boolean fromLeft, final Item item) {
            // Walks along the ground line from the left or right outer edge to x, arriving at t =
            // by.
            this.fig((int) lerp(fromLeft ? this.left : this.right, x, seg(t, 0, by)), this.gy, r, Pose.WALK, fromLeft, item);
        }

        /** Tightrope sketch: someone balances along the top of the word; he makes it, falls off, or a crow lands next to him. */
        private void tightrope(final float t, final int end) {
            // An elf half the time, otherwise any people.
            Race who = this.rnd.nextBoolean() ? Race.ELF : this.anyone();
            if (t < 0.10F) {
                // He walks in by 0.10 to just left of the word.
                this.enter(t, 0.10F, who, this.lx[0] - 4, true, Item.STAFF);
                return;
            }
            if (t < 0.16F) {
                // He jumps onto the first letter by 0.16.
                this.arc(this.lx[0] - 4, this.gy, this.mid(0), this.surface(this.mid(0)), seg(t, 0.10F, 0.16F), who, true, Item.STAFF);
                return;
            }
            // He crosses from the first letter's middle towards the last's by 0.80, or by 0.55 in
            // ending 1, where he falls first.
            float u = seg(t, 0.16F, end == 1 ? 0.55F : 0.80F);
            int x = (int) lerp(this.mid(0), this.mid(this.n - 1), u);
            // The sway amplitude is 1, or grows from 1 to 4 over 0.40–0.55 in ending 1.
            float wob = (float) Math.sin(this.ms / 140.0) * (end == 1 ? 1 + 3 * seg(t, 0.40F, 0.55F) : 1);
            if (end == 1 && t > 0.55F) { // the wobble grows until he falls
                float f = seg(t, 0.55F, 0.72F);
                // He falls from the letter to the ground, drifting 10 pixels onward, over
                // 0.55–0.72.
                this.fig(x + (int) (f * 10), (int) lerp(this.surface(x), this.gy, f * f), who, f < 1 ? Pose.FALL : Pose.LIE, true, Item.NONE);
                if (t > 0.72F && t < 0.80F) this.front.add(() -> this.g.method_51433(this.font, "!", x + 8, this.hi(9), Gui.argb(RED), true));
                return;
            }
            int fy = this.surface(x);
            // From 0.80 in ending 0 he has arrived and cheers, with gold and spark dots until
            // 0.90.
            if (!(t < 0.80F) && end != 2) {
                this.fig(this.mid(this.n - 1), this.surface(this.mid(this.n - 1)), who, t < 0.90F ? Pose.CHEER : Pose.STAND, true, Item.NONE);
                if (t < 0.90F) for (int i = 0; i < 3; i++) this.dot(this.mid(this.n - 1) - 3 + i * 3, this.hi(10) - i % 2, i == 1 ? GOLD : SPARK);
            } else {
                // The sway shift is wob × 0.4 rounded: an amplitude of 1 rounds to 0, so only
                // ending 1's growing wobble moves him, by up to 2.
                this.fig(x + Math.round(wob * 0.4F), fy, who, Pose.WALK, true, Item.STAFF);
            }
            if (end == 2 && t > 0.45F) {
                float c = seg(t, 0.45F, 0.58F);
                // Ending 2: a crow lands 5 past him and 10 up over 0.45–0.58, and then the word
                // quivers slightly.
                this.crowAt((int) lerp(this.right + 6, x + 5, c), (int) lerp(this.y0, fy - 10, c), c < 1, false);
                if (c >= 1) for (int i = 0; i < this.n; i++) this.dy[i] += (float) Math.sin(this.ms / 90.0 + i) * 0.5F;
            }
        }

        /** Sneeze sketch: a sneeze blows the letters askew; they settle back, one goes missing and is looked for, or a second sneeze follows. */
        private void sneeze(final float t, final int end) {
            Race who = this.anyone();
            boolean fromLeft = this.rnd.nextBoolean();
            int d = fromLeft ? 1 : -1;
            // He stands 6 left of the word or 5 past its end.
            int x = fromLeft ? this.lx[0] - 6 : this.lx[this.n - 1] + this.lw[this.n - 1] + 5;
            if (t < 0.14F) {
                this.enter(t, 0.14F, who, x, fromLeft, Item.NONE);
                return;
            }
            boolean build = t < 0.30F;
            // Until 0.30 the pose alternates every 0.025 of the loop while the "a.." builds; the
            // cheer pose follows until 0.36.
            this.fig(x, this.gy, who, build ? (int) (t * 40) % 2 == 0 ? Pose.STAND : Pose.CROUCH : t < 0.36F ? Pose.CHEER : Pose.STAND, fromLeft, Item.NONE);
            if (build) this.front.add(() -> this.g.method_51433(this.font, "a..", x - 2 * d - 4, this.hi(10), Gui.argb(WHITE), true));
            // Ending 2 has a second sneeze at 0.70.
            int blows = end == 2 ? 2 : 1;
            for (int b = 0; b < blows; b++) {
                float at = b == 0 ? 0.30F : 0.70F;
                if (!(t < at)) {
                    // Each blow reaches full strength within 0.06.
                    float s = ease(seg(t, at, at + 0.06F));
                    // For ending 1 the first blow settles over 0.52–0.66; for ending 0, and for
                    // the second blow, over 0.2 to 0.4 after the blow.
                    float back = end != 0 && b != 1 ? end == 1 ? seg(t, 0.52F, 0.66F) : 1.0F : seg(t, at + 0.2F, at + 0.4F);
                    for (int i = 0; i < this.n; i++) {
                        int k = fromLeft ? i : this.n - 1 - i;
                        // k is the distance from the sneezer, so k = 0 moves n × 1.6 = 11.2 pixels
                        // with seven letters.
                        float far = (this.n - k) * 1.6F; // letters nearer the sneeze fly further
                        // In ending 1 the middle letter (n / 2) never settles back and is hidden
                        // once fully blown, until 0.86.
                        float lost = end == 1 && i == this.n / 2 ? 0 : 1;
                        this.dx[i] += d * far * s * (1 - back * lost);
                        this.dy[i] -= (float) Math.sin(s * Math.PI) * 3 * (1 - back * lost);
                        this.rot[i] += d * 25 * s * (1 - back * lost);
                        if (end == 1 && i == this.n / 2 && s >= 1 && t < 0.86F) this.gone[i] = true;
                    }
                    // Four puffs trail out ahead of him for 0.08.
                    if (t < at + 0.08F) for (int k = 0; k < 4; k++) this.puff(x + d * (4 + k * 4), this.gy - 6 - k % 2, seg(t, at, at + 0.08F));
                }
            }
            if (end == 1 && t >= 0.66F && t < 0.86F) { // looking for the lost letter
                // He crouches where the letter should be, turning every 400 ms, with a "?" until
                // 0.86.
                this.fig(this.mid(this.n / 2), this.gy, who, Pose.CROUCH, this.ms / 400 % 2 == 0, Item.NONE);
                this.front.add(() -> this.g.method_51433(this.font, "?", this.mid(this.n / 2) - 2, this.hi(9), Gui.argb(SPARK), true));
            }
        }

        /** Fireflies sketch: dusk falls and fireflies drift; they fly off, one is caught in a jar, or they gather on the word and light it up. */
        private void fireflies(final float t, final int end) {
            Race who = this.anyone();
            int count = 9;
            // Dusk rises over 0.00–0.12 and lifts over 0.88–1.00.
            float dusk = seg(t, 0, 0.12F) * (1 - seg(t, 0.88F, 1.0F));
            // Alpha up to 80 over a dark blue.
            int dark = (int) (dusk * 80) << 24 | 0x0A0A20;
            // Drawn straight away, not queued, so it lies under the word and under everything in
            // front.
            this.g.method_25294(this.x0 + 2, this.y0 + 1, this.x0 + this.w - 2, this.y0 + this.h - 1, dark);
            for (int k = 0; k < count; k++) {
                // The flies' phases are spaced 0.7 apart.
                float ph = k * 0.7F;
                float gather = end == 2 ? seg(t, 0.50F, 0.70F) : 0;
                // x wraps across 10%–90% of the width, moving 0.3 of that span per loop, plus a ±6
                // sway.
                int fx = (int) (this.x0 + this.w * (0.1F + 0.8F * ((k * 0.37F + t * 0.3F) % 1.0F)) + Math.sin(this.ms / 500.0 + ph) * 6);
                // y swings around the box's middle.
                int fyy = (int) (this.y0 + 3 + (this.h - 6) * (0.5 + 0.4F * Math.sin(this.ms / 700.0 + ph * 2.0F)));
                // Ending 0: they rise 20 pixels over 0.70–0.90.
                if (end == 0 && t > 0.70F) fyy -= (int) (seg(t, 0.70F, 0.90F) * 20);
                if (gather > 0) {
                    // Ending 2 gathers fly k over letter k mod n, 4 below the word's top, over
                    // 0.50–0.70.
                    int tx = this.mid(k % this.n);
                    int ty = this.top + 4;
                    fx = (int) lerp(fx, tx, gather);
                    fyy = (int) lerp(fyy, ty, gather);
                }
                if (end != 1 || k != 0 || !(t > 0.56F)) { // the caught one stops drifting
                    // Each fly goes dark on one step in seven of 180 ms.
                    boolean on = (this.ms / 180 + k * 5) % 7 != 0;
                    // Flies show from 0.10.
                    if (t > 0.10F && on) this.dot(fx, fyy, GOLD);
                }
            }
            if (end == 1) {
                // Ending 1: he walks to 6 left of the middle letter over 0.30–0.50, jumps until
                // 0.56, then holds the jar.
                int jx = (int) lerp(this.left, this.mid(this.n / 2) - 6, seg(t, 0.30F, 0.50F));
                this.fig(jx, this.gy, who, t < 0.50F ? Pose.WALK : t < 0.56F ? Pose.JUMP : Pose.CARRY, true, Item.NONE);
                if (t > 0.56F) { // the jar, glowing
                    boolean glow = this.ms / 300 % 2 == 0;
                    this.front.add(() -> {
                        this.g.method_25294(jx - 2, this.gy - 18, jx + 2, this.gy - 13, 0x80C8E8FF);
                        if (glow) this.g.method_25294(jx - 1, this.gy - 16, jx + 1, this.gy - 15, GOLD);
                    });
                }
            }
            if (end == 2) {
                // Letters turn gold 0.02 apart over 0.62–0.72 and fade back from 0.90.
                for (int i = 0; i < this.n; i++) this.col[i] = lerpColor(this.col[i], GOLD, seg(t, 0.62F + i * 0.02F, 0.72F + i * 0.02F) * (1 - seg(t, 0.90F, 1.0F)));
            }
        }

        /** Catchball sketch: the "s" is thrown back and forth as a ball; a third figure steals it, it bounces home, or it is thrown back into place. */
        private void catchball(final float t, final int end) {
            // c only has to differ from b, so it can share a's race.
            Race a = this.anyone(), b = this.other(a), c = this.other(b);
            // 2 for "Discord"; "Donate" has no s and uses its middle, 3.
            int at = this.letter('s');
            // The throwers stand 6 left of the word and 5 past its end.
            int ax = this.lx[0] - 6, bx = this.lx[this.n - 1] + this.lw[this.n - 1] + 5;
            this.fig((int) lerp(this.left, ax, seg(t, 0, 0.12F)), this.gy, a, t < 0.12F ? Pose.WALK : Pose.STAND, true, Item.NONE);
            this.fig((int) lerp(this.right, bx, seg(t, 0, 0.12F)), this.gy, b, t < 0.12F ? Pose.WALK : Pose.STAND, false, Item.NONE);
            // Before 0.16 only the walk-in shows.
            if (t < 0.16F) return;
            // Play runs over 0.16–0.70 in three throws: a to b, b to a, a to b.
            float play = seg(t, 0.16F, 0.70F);
            // throwPh is the fraction through the current throw and leg says which throw it is.
            float throwPh = play * 3 % 1.0F;
            int leg = (int) (play * 3);
            boolean toB = leg % 2 == 0;
            float fromX = toB ? (float) ax : bx;
            float toX = toB ? (float) bx : ax;
            // After play the ball is at its slot for ending 2, otherwise back with a.
            float px = play < 1 ? lerp(fromX, toX, throwPh) : end == 2 ? this.mid(at) : ax;
            // An 8-pixel arc 14 above the ground.
            float py = play < 1 ? this.gy - 14 - (float) Math.sin(throwPh * Math.PI) * 8 : this.top;
            if (end == 0 && t > 0.50F) { // a third figure intercepts and runs off with it
                float s = seg(t, 0.50F, 0.60F);
                // c runs from the right edge to the middle of the box by 0.60 and leaps.
                int cx = (int) lerp(this.right, (this.left + this.right) / 2, s);
                this.fig(cx, this.gy, c, s < 1 ? Pose.RUN : Pose.JUMP, false, Item.NONE);
                if (s >= 1) {
                    float off = seg(t, 0.60F, 0.85F);
                    // Then he carries the letter off past the left edge by 0.85.
                    px = lerp((this.left + this.right) / 2.0F, this.left - 10, off);
                    py = this.gy - 14;
                    this.fig((int) px, this.gy, c, Pose.RUN_CARRY, false, Item.NONE);
                    if (t > 0.85F) { // and the letter comes back in from the side
                        float back = seg(t, 0.88F, 0.98F);
                        // From 0.88 the letter slides in from the top left to its slot by 0.98.
                        px = lerp(this.left, this.mid(at), back);
                        py = lerp(this.y0, this.top, back);
                    }
                }
            } else if (end == 1 && t > 0.56F) { // a dropped ball bouncing home
                float f = seg(t, 0.56F, 0.90F);
                px = lerp((this.left + this.right) / 2.0F, this.mid(at), f);
                // Three bounces, shrinking to nothing as it rolls home over 0.56–0.90.
                py = this.gy - 8 - Math.abs((float) Math.sin(f * Math.PI * 3)) * 8 * (1 - f);
            } else if (end == 2 && play >= 1) { // thrown back into its slot
                float f = seg(t, 0.70F, 0.82F);
                px = lerp(ax, this.mid(at), f);
                // Thrown on a 10-pixel arc from a to the slot over 0.70–0.82.
                py = lerp(this.gy - 14, this.top, f) - (float) Math.sin(f * Math.PI) * 10;
            }
            // Turns the ball's absolute position into offsets from the letter's slot, so word()
            // draws the letter itself as the ball.
            this.dx[at] += px - this.mid(at);
            this.dy[at] += py - this.top;
            // It spins one degree per 4 ms until 0.90, then is drawn upright.
            this.rot[at] += t < 0.9F ? this.ms / 4 % 360 : 0.0F;
        }

        /** Kite sketch: someone flies a kite; it lifts a letter, breaks loose, or a crow plays with it. */
        private void kite(final float t, final int end) {
            Race who = this.anyone();
            // He runs in to 6 left of the word by 0.14, then holds the string.
            int hx = (int) lerp(this.left, this.lx[0] - 6, seg(t, 0, 0.14F));
            this.fig(hx, this.gy, who, t < 0.14F ? Pose.RUN : Pose.CARRY, true, Item.NONE);
            if (t < 0.10F) return;
            float up = ease(seg(t, 0.10F, 0.30F));
            // The kite rises and moves out to 0.45 of the box width ahead of him, swaying on slow
            // sines.
            int kx = (int) (hx + 14 + up * (this.w * 0.45F) + Math.sin(this.ms / 500.0) * 4);
            int ky = (int) (this.gy - 6 - up * 12 + Math.sin(this.ms / 350.0) * 2);
            if (end == 1 && t > 0.56F) { // the string snaps and the kite drifts away
                float off = seg(t, 0.56F, 0.90F);
                // It drifts 80 right and 20 up over 0.56–0.90 with no string.
                kx += (int) (off * 80);
                ky -= (int) (off * 20);
                if (t < 0.70F) this.front.add(() -> this.g.method_51433(this.font, "!", hx - 2, this.hi(9), Gui.argb(RED), true));
            } else { // the string
                int sx = hx + 2, sy = this.gy - 10;
                int ex = kx, ey = ky + 3;
                // Seven string dots between hand and kite, sagging 2 in the middle.
                for (int k = 1; k < 8; k++) this.dot((int) lerp(sx, ex, k / 8.0F), (int) (lerp(sy, ey, k / 8.0F) + Math.sin(k / 8.0F * Math.PI) * 2), WHITE);
            }
            // Copies for the lambda, since kx and ky are reassigned above.
            int fx = kx, fyy = ky;
            this.front.add(() -> { // the kite
                this.g.method_25294(fx - 1, fyy - 3, fx + 2, fyy + 4, RED);
                this.g.method_25294(fx - 3, fyy, fx + 4, fyy + 1, RED);
                this.g.method_25294(fx, fyy - 3, fx + 1, fyy + 4, GOLD);
                this.g.method_25294(fx, fyy + 4, fx + 1, fyy + 6, WHITE);
            });
            if (end == 0 && t > 0.50F) { // the letter under the kite is lifted
                // The letter under the kite's x, or the second to last when there is none.
                int at = this.letterAt(kx) >= 0 ? this.letterAt(kx) : this.n - 2;
                // The letter is lifted 7 pixels over 0.50–0.62 and set down over 0.82–0.94,
                // twisting up to 20 degrees.
                float lift = seg(t, 0.50F, 0.62F) * (1 - seg(t, 0.82F, 0.94F));
                this.dy[at] -= lift * 7;
                this.rot[at] += lift * (float) Math.sin(this.ms / 200.0) * 20;
            }
            if (end == 2 && t > 0.46F) {
                float c = seg(t, 0.46F, 0.56F);
                // Ending 2: a crow reaches the kite over 0.46–0.56, then jiggles ±3 beside it with
                // dots until 0.86.
                this.crowAt((int) lerp(this.right + 6, kx + 4, c) + (c >= 1 ? (int) (Math.sin(this.ms / 90.0) * 3) : 0), (int) lerp(this.y0, ky, c), true, false);
                if (c >= 1 && t < 0.86F) for (int k = 0; k < 2; k++) this.dot(kx + 2 + k * 3, ky - 4 - k, WHITE);
            }
        }

        /** Pillow sketch: a pillow fight on the word; it ends in feathers, one is knocked off, or both fall asleep. */
        private void pillow(final float t, final int end) {
            Race a = this.anyone(), b = this.other(a);
            // They fight over letter 1 and the second to last letter.
            int ax = this.mid(1), bx = this.mid(this.n - 2);
            float in = seg(t, 0, 0.16F);
            if (t < 0.16F) {
                // Both walk in, stepping up onto the letters over 0.10–0.16.
                this.fig((int) lerp(this.left, ax, in), (int) lerp(this.gy, this.surface(ax), seg(t, 0.10F, 0.16F)), a, Pose.WALK, true, Item.NONE);
                this.fig((int) lerp(this.right, bx, in), (int) lerp(this.gy, this.surface(bx), seg(t, 0.10F, 0.16F)), b, Pose.WALK, false, Item.NONE);
                return;
            }
            // The fight lasts until 0.60 in ending 2 and 0.66 otherwise.
            boolean fight = t < (end == 2 ? 0.60F : 0.66F);
            int beat = (int) (this.ms / 200 % 2);
            // On a 200 ms beat each steps 4 towards the other in turn.
            int ca = ax + (fight ? 4 * beat : 0);
            int cb = bx - (fight ? 4 * (1 - beat) : 0);
            if (fight) {
                this.fig(ca, this.surface(ca), a, beat == 0 ? Pose.STRIKE : Pose.STAND, true, Item.NONE);
                this.fig(cb, this.surface(cb), b, beat == 1 ? Pose.STRIKE : Pose.STAND, false, Item.NONE);
                int pa = ca + 4, pb = cb - 6;
                int pyA = this.surface(ca) - 9, pyB = this.surface(cb) - 9;
                this.front.add(() -> { // the pillows
                    this.g.method_25294(pa, pyA, pa + 4, pyA + 3, WHITE);
                    this.g.method_25294(pb, pyB, pb + 4, pyB + 3, WHITE);
                });
                // From 0.30, a feather on every third 100 ms step; the sine of the raw ms value
                // jumps from frame to frame.
                if (t > 0.30F && this.ms / 100 % 3 == 0) this.dot((ca + cb) / 2 + (int) (Math.sin(this.ms) * 4), this.top - 2, WHITE);
                return;
            }
            if (end == 0) { // a shower of feathers
                this.fig(ax, this.surface(ax), a, Pose.CHEER, true, Item.NONE);
                this.fig(bx, this.surface(bx), b, Pose.CHEER, false, Item.NONE);
                float f = seg(t, 0.66F, 1.0F);
                for (int k = 0; k < 10; k++) {
                    // Ten feathers spread up to 30 sideways and drift 14 down over 0.66–1.00.
                    int fx = (int) ((ax + bx) / 2 + Math.sin(k * 2.4) * 30 * f + Math.sin(this.ms / 300.0 + k) * 2);
                    int fy = (int) (this.top - 6 + f * 14 + k % 3);
                    this.dot(fx, fy, WHITE);
                }
            } else if (end == 1) {
                float f = seg(t, 0.66F, 0.84F);
                this.fig(ax, this.surface(ax), a, Pose.CHEER, true, Item.NONE);
                // b is knocked to 4 inside the right edge, rising 4 and then dropping to the
                // ground by 0.84.
                this.fig((int) lerp(bx, this.right - 4, f), (int) (lerp(this.surface(bx), this.gy, f * f) - Math.sin(f * Math.PI) * 4), b, f < 1 ? Pose.FALL : Pose.LIE, false, Item.NONE);
            } else {
                // Ending 2 ends the fight early and both doze on their letters.
                this.fig(ax, this.surface(ax), a, Pose.LIE, true, Item.NONE);
                this.fig(bx, this.surface(bx), b, Pose.LIE, false, Item.NONE);
                this.zzz(ax + 3, this.surface(ax) - 4, t);
                this.zzz(bx + 3, this.surface(bx) - 4, t);
            }
        }

        /** Snowman sketch: a snowman is built beside the word; it gets a carrot nose, melts, or walks off. */
        private void snowman(final float t, final int end) {
            // A dwarf half the time.
            Race who = this.rnd.nextBoolean() ? Race.DWARF : this.anyone();
            boolean onRight = this.rnd.nextBoolean();
            // The snowman stands 10 past the word's end or 11 before it; the builder works 7 away
            // on the word's side.
            int sx = onRight ? this.lx[this.n - 1] + this.lw[this.n - 1] + 10 : this.lx[0] - 11;
            int d = onRight ? -1 : 1;
            int bx = sx + 7 * d;
            // After arriving at 0.14 the builder crouches and stands every 250 ms.
            this.fig((int) lerp(onRight ? this.right : this.left, bx, seg(t, 0, 0.14F)), this.gy, who, t < 0.14F ? Pose.WALK : this.ms / 250 % 2 == 0 ? Pose.CROUCH : Pose.STAND, !onRight, Item.NONE);
            if (t < 0.14F) return;
            // Ending 1 melts over 0.60–0.90; ending 2 walks off over 0.66–0.95.
            float melt = end == 1 ? seg(t, 0.60F, 0.90F) : 0;
            float walk = end == 2 ? seg(t, 0.66F, 0.95F) : 0;
            // Walking carries him up to 40 pixels away from the word.
            int mx = sx + (int) (walk * 40 * -d);
            // the three balls, built one after another
            int r1 = Math.max(1, (int) (4 * seg(t, 0.14F, 0.30F) * (1 - melt * 0.5F)));
            // The base grows to radius 4 over 0.14–0.30, never below 1, and melting halves it at
            // most; the middle reaches 3 by 0.44 and the head 2 by 0.54, and both melt away
            // completely, truncated to whole pixels.
            int r2 = (int) (3 * seg(t, 0.30F, 0.44F) * (1 - melt));
            int r3 = (int) (2 * seg(t, 0.44F, 0.54F) * (1 - melt));
            // Walking adds a 0–2 pixel bounce.
            int bounce = walk > 0 ? (int) Math.abs(Math.sin(this.ms / 120.0) * 2) : 0;
            this.disc(mx, this.gy - r1 - bounce, r1, WHITE);
            // Each ball's centre sits so the balls touch: with r1 = 4 and r2 = 3 the middle centre
            // is 11 above the ground.
            if (r2 > 0) this.disc(mx, this.gy - 2 * r1 - r2 - bounce, r2, WHITE);
            if (r3 > 0) {
                // The head centre at full size is 2·4 + 2·3 + 2 = 16 above the ground.
                int hy = this.gy - 2 * r1 - 2 * r2 - r3 - bounce;
                this.disc(mx, hy, r3, WHITE);
                // The eyes vanish halfway through the melt.
                if (melt < 0.5F) {
                    this.dot(mx - 1, hy - 1, BLACK);
                    this.dot(mx + 1, hy - 1, BLACK);
                }
                // From 0.60 the carrot points towards the word side.
                if (end == 0 && t > 0.60F) this.dot(mx - d * 2, hy, FIRE); // the carrot nose
            }
            if (melt > 0) { // the puddle
                // The puddle widens up to 6 on each side.
                int pw = (int) (melt * 6);
                this.front.add(() -> this.g.method_25294(mx - 2 - pw, this.gy - 1, mx + 3 + pw, this.gy, 0xC0A8D8FF));
            }
            if (end == 0 && t > 0.56F) {
                // Ending 0: the end letter beside him bumps 3 and turns orange from 0.56, fading
                // back over 0.88–0.96.
                int at = onRight ? this.n - 1 : 0;
                float u = seg(t, 0.56F, 0.62F);
                if (u < 1) this.dy[at] -= (float) Math.sin(u * Math.PI) * 3;
                this.col[at] = lerpColor(this.col[at], FIRE, u * (1 - seg(t, 0.88F, 0.96F)));
            }
            // A "!" over the builder during the first 40% of the walk.
            if (end == 2 && walk > 0 && walk < 0.4F) this.front.add(() -> this.g.method_51433(this.font, "!", bx - 2, this.hi(9), Gui.argb(SPARK), true));
        }

        /** Tug sketch: a tug of war with the word as rope; it stretches and both fall, one side wins, or it snaps. */
        private void tug(final float t, final int end) {
            Race a = this.anyone(), b = this.other(a);
            // a stands 5 left of the word, b 4 past its end.
            int ax = this.lx[0] - 5, bx = this.lx[this.n - 1] + this.lw[this.n - 1] + 4;
            // Both face outward, away from the word, while pulling.
            this.fig((int) lerp(this.left, ax, seg(t, 0, 0.14F)), this.gy, a, t < 0.14F ? Pose.WALK : Pose.SNEAK, false, Item.NONE);
            this.fig((int) lerp(this.right, bx, seg(t, 0, 0.14F)), this.gy, b, t < 0.14F ? Pose.WALK : Pose.SNEAK, true, Item.NONE);
            // Nothing more happens before 0.16.
            if (t < 0.16F) return;
            // A ±1.5 pixel jig shared by all letters.
            float jig = (float) Math.sin(this.ms / 160.0) * 1.5F;
            // Ending 0 stretches gradually over 0.20–0.56 and snaps back over 0.56–0.60; the
            // others hold 0.4.
            float stretch = end == 0 ? ease(seg(t, 0.20F, 0.56F)) : 0.4F;
            if (end == 0 && t > 0.56F) stretch *= 1 - seg(t, 0.56F, 0.60F);
            // Ending 1 drags the word 20 towards b over 0.50–0.75 while the jig fades out.
            float shift = end == 1 ? ease(seg(t, 0.50F, 0.75F)) * 20 + jig * (1 - seg(t, 0.50F, 0.60F)) : jig;
            for (int i = 0; i < this.n; i++) {
                // The spread is centred on the middle letter: with seven letters and stretch 1,
                // letter 0 moves -6 and letter 6 moves +6.
                float k = i - (this.n - 1) / 2.0F;
                this.dx[i] += k * stretch * 2 + shift;
            }
            if (end == 0 && t > 0.60F) {
                float f = seg(t, 0.60F, 0.80F);
                // Ending 0: both fall 10 back after the snap.
                this.fig(ax - (int) (f * 10), this.gy, a, f < 1 ? Pose.FALL : Pose.LIE, false, Item.NONE);
                this.fig(bx + (int) (f * 10), this.gy, b, f < 1 ? Pose.FALL : Pose.LIE, true, Item.NONE);
            } else if (end == 1 && t > 0.50F) {
                // Ending 1: b cheers from 0.78; a, pulled along, falls and lies from 0.70.
                this.fig(bx + (int) shift, this.gy, b, t > 0.78F ? Pose.CHEER : Pose.SNEAK, true, Item.NONE);
                this.fig(ax + (int) shift, this.gy, a, t > 0.70F ? Pose.LIE : Pose.FALL, false, Item.NONE);
            } else if (end == 2 && t > 0.60F) {
                // Ending 2: both fall 12 back over 0.60–0.74, with a "?" between them over
                // 0.76–0.90.
                float f = seg(t, 0.60F, 0.74F);
                this.fig(ax - (int) (f * 12), this.gy, a, f < 1 ? Pose.FALL : Pose.LIE, false, Item.NONE);
                this.fig(bx + (int) (f * 12), this.gy, b, f < 1 ? Pose.FALL : Pose.LIE, true, Item.NONE);
                if (t > 0.76F && t < 0.90F) this.front.add(() -> this.g.method_51433(this.font, "?", (ax + bx) / 2, this.hi(9), Gui.argb(SPARK), true));
            }
        }

        /** Bubbles sketch: a wizard blows bubbles; one lifts a letter, a big one carries him away, or a crow pops them. */
        private void bubbles(final float t, final int end) {
            // Always the wizard.
            Race who = Race.WIZARD;
            int wx = (int) lerp(this.left, this.lx[0] - 6, seg(t, 0, 0.14F));
            // In ending 1 he is carried off from 0.60 and drawn only by that code.
            boolean flown = end == 1 && t > 0.60F;
            if (!flown) this.fig(wx, this.gy, who, t < 0.14F ? Pose.WALK : Pose.CHEER, true, Item.STAFF);
            if (t < 0.16F) return;
            for (int k = 0; k < 6; k++) {
                // Six bubbles evenly spaced on a 2,600 ms cycle, each crossing 80% of the width.
                float ph = (this.ms / 2600.0F + k / 6.0F) % 1.0F;
                int bx = (int) (wx + 6 + ph * (this.w * 0.8F));
                int by = (int) (this.gy - 12 - ph * 4 + Math.sin(this.ms / 300.0 + k) * 2);
                if (end == 2 && t > 0.60F) { // popped
                    // Ending 2 from 0.60: the first three leave a small splash and the rest
                    // vanish.
                    if (k < 3) for (int q = 0; q < 3; q++) this.dot(bx + q - 1, by + q % 2, WHITE);
                } else {
                    // Radius 1 or 2, alternately.
                    int r = 1 + k % 2;
                    this.front.add(() -> {
                        this.g.method_25294(bx - r, by - r - 1, bx + r + 1, by - r, 0xA0C8F0FF);
                        this.g.method_25294(bx - r, by + r, bx + r + 1, by + r + 1, 0xA0C8F0FF);
                        this.g.method_25294(bx - r - 1, by - r, bx - r, by + r, 0xA0C8F0FF);
                        this.g.method_25294(bx + r + 1, by - r, bx + r + 2, by + r, 0xA0C8F0FF);
                    });
                }
            }
            if (end == 0 && t > 0.30F) { // a letter floats up in a bubble until it pops
                // "Discord" gives 2; "Donate" has no c and uses 3.
                int at = this.letter('c');
                float up = seg(t, 0.30F, 0.60F);
                float pop = seg(t, 0.60F, 0.68F);
                // The letter rises 6 pixels in a bubble over 0.30–0.60 and drops back as it pops,
                // 0.60–0.68.
                this.dy[at] -= up * 6 * (1 - pop);
                if (up > 0 && pop < 1) this.disc(this.mid(at), (int) (this.top + 3 - up * 6), 5, 0x40C8F0FF);
            }
            if (flown) {
                float f = seg(t, 0.60F, 0.95F);
                // He floats to the right edge and up to 4 below the box top over 0.60–0.95 inside
                // a large bubble.
                int fx = (int) lerp(wx, this.right, f);
                int fy = (int) lerp(this.gy, this.y0 + 4, f);
                this.fig(fx, fy, who, Pose.JUMP, true, Item.STAFF);
                this.disc(fx, fy - 5, 7, 0x40C8F0FF);
            }
            if (end == 2 && t > 0.52F && t < 0.70F) {
                float c = seg(t, 0.52F, 0.70F);
                // Ending 2: a crow sweeps right to left across the top over 0.52–0.70.
                this.crowAt((int) lerp(this.right + 6, this.left - 6, c), this.y0 + 3, true, false);
            }
        }

        /** Umbrella sketch: someone shelters under an umbrella from a rain cloud; it flips, a friend joins, or the sun and a rainbow come out. */
        private void umbrella(final float t, final int end) {
            // wet only appears in ending 1.
            Race who = this.anyone(), wet = this.other(who);
            // He walks to 8 left of the middle letter by 0.30.
            int x = (int) lerp(this.left, this.mid(this.n / 2) - 8, seg(t, 0, 0.30F));
            // Ending 0 turns the umbrella inside out from 0.50, and he staggers until 0.60.
            boolean flipped = end == 0 && t > 0.50F;
            this.fig(x, this.gy, who, t < 0.30F ? Pose.WALK : flipped && t < 0.60F ? Pose.FALL : Pose.CARRY, true, Item.NONE);
            // The canopy is 15 above the ground.
            int ux = x, uy = this.gy - 15;
            if (!flipped) {
                this.front.add(() -> {
                    this.g.method_25294(ux - 4, uy, ux + 5, uy + 1, RED);
                    this.g.method_25294(ux - 3, uy - 1, ux + 4, uy, RED);
                    this.g.method_25294(ux, uy + 1, ux + 1, uy + 6, WOOD);
                });
            } else { // blown inside out
                this.front.add(() -> {
                    this.g.method_25294(ux - 4, uy - 2, ux - 3, uy + 1, RED);
                    this.g.method_25294(ux + 4, uy - 2, ux + 5, uy + 1, RED);
                    this.g.method_25294(ux - 3, uy, ux + 4, uy + 1, RED);
                    this.g.method_25294(ux, uy + 1, ux + 1, uy + 6, WOOD);
                });
            }
            boolean sun = end == 2 && t > 0.60F;
            if (!sun) {
                // The cloud shifts 6 right once the umbrella flips.
                int cx = x + (flipped ? 6 : 0);
                // Kept no higher than 2 above the box.
                this.cloud(cx - 4, Math.max(this.y0 - 2, uy - 8), true);
                for (int k = 0; k < 4; k++) {
                    int rx = cx - 3 + k * 2;
                    // Four drops cycling 10 pixels every 600 ms.
                    int ry = uy - 4 + (int) ((this.ms / 60 + k * 3) % 10);
                    // A drop is hidden when it is within 4 of the handle and below the canopy,
                    // unless the umbrella has flipped.
                    if (flipped || Math.abs(rx - ux) > 4 || ry < uy) this.dot(rx, ry, GLOW); // drops stop at the umbrella
                }
            }
            if (end == 1 && t > 0.45F) { // a wet friend runs in under the umbrella
                float u = seg(t, 0.45F, 0.62F);
                // The friend runs in from the right over 0.45–0.62, dripping, then stands 5 past
                // him, with notes until 0.80.
                this.fig((int) lerp(this.right, x + 5, u), this.gy, wet, u < 1 ? Pose.RUN : Pose.STAND, false, Item.NONE);
                if (u < 1) for (int k = 0; k < 2; k++) this.dot((int) lerp(this.right, x + 5, u) + k * 2, this.gy - 12 - k, GLOW);
                if (u >= 1 && t < 0.80F) this.note(x + 2, this.hi(10), t);
            }
            if (sun) { // a rainbow rises over the button
                float r = seg(t, 0.60F, 0.75F);
                int[] bands = {RED, FIRE, GOLD, 0xFF5CE0A0, 0xFF59C8FF, 0xFFC77DFF};
                for (int b = 0; b < bands.length; b++) {
                    // Six bands, each a pixel tighter, growing over 0.60–0.75: on a 200-wide
                    // button the outer radius is 76.
                    int rad = (int) ((this.w * 0.38F - b) * r);
                    int cxx = this.x0 + this.w / 2;
                    // The arc's centre is 4 below the box and its height is 0.35 of the radius.
                    int cyy = this.y0 + this.h + 4;
                    int c = bands[b];
                    // 41 points trace each half circle.
                    for (int a = 0; a <= 40; a++) {
                        double ang = Math.PI * a / 40.0;
                        this.dot(cxx - (int) (Math.cos(ang) * rad), cyy - (int) (Math.sin(ang) * rad * 0.35F), c);
                    }
                }
            }
        }

        /** Chickens sketch: chickens peck on the word; an orc scatters them, one lays an egg, or a letter gets pecked thin. */
        private void chickens(final float t, final int end) {
            int count = 3;
            for (int k = 0; k < count; k++) {
                // Three chickens on letters 1 + k(n - 2)/3: 1, 2 and 4 for seven letters, 1, 2 and
                // 3 for six.
                int at = 1 + k * (this.n - 2) / count;
                // A ±2 pixel wander on a slow sine.
                int x = this.mid(at) + (int) (Math.sin(this.ms / 900.0 + k) * 2);
                boolean scatter = end == 0 && t > 0.50F;
                if (scatter) {
                    float u = seg(t, 0.50F, 0.80F);
                    // Scattered left, in place and right by up to 30 over 0.50–0.80.
                    x += (int) ((k - 1) * 30 * u);
                }
                // They jump 6 up over 0.50–0.70.
                int fy = scatter ? (int) (this.surface(this.mid(at)) - Math.sin(seg(t, 0.50F, 0.70F) * Math.PI) * 6) : this.surface(this.mid(at));
                // Each pecks on one step in four of 260 ms, offset per chicken.
                boolean peck = !scatter && (this.ms / 260 + k * 3) % 4 == 0;
                int cx = x, cy = fy;
                this.front.add(() -> {
                    this.g.method_25294(cx - 2, cy - 4, cx + 2, cy - 1, WHITE);
                    this.g.method_25294(cx + 1, cy - (peck ? 3 : 6), cx + 3, cy - (peck ? 1 : 4), WHITE);
                    this.g.method_25294(cx + 3, cy - (peck ? 2 : 5), cx + 4, cy - (peck ? 1 : 4), GOLD);
                    this.g.method_25294(cx + 1, cy - (peck ? 4 : 7), cx + 2, cy - (peck ? 3 : 6), RED);
                    this.g.method_25294(cx - 1, cy - 1, cx, cy, GOLD);
                    this.g.method_25294(cx + 1, cy - 1, cx + 2, cy, GOLD);
                });
            }
            if (end == 0 && t > 0.40F) {
                float u = seg(t, 0.40F, 0.75F);
                // Ending 0: an orc runs across over 0.40–0.75.
                this.fig((int) lerp(this.left, this.right, u), this.gy, Race.ORC, Pose.RUN, true, Item.NONE);
                if (t > 0.50F && t < 0.75F) for (int k = 0; k < 4; k++) this.dot(this.mid(this.n / 2) - 6 + k * 4, this.top - 4 - (int) ((this.ms / 90 + k) % 4), WHITE); // feathers
            } else if (end == 1 && t > 0.50F) { // an egg
                int ex = this.mid(1) - 2;
                // Ending 1: an egg on top of letter 1 from 0.50, with a "!" until 0.62.
                this.front.add(() -> this.g.method_25294(ex, this.top - 2, ex + 2, this.top + 1, 0xFFF4EAD0));
                if (t < 0.62F) this.front.add(() -> this.g.method_51433(this.font, "!", ex, this.hi(9), Gui.argb(SPARK), true));
            } else if (end == 2) { // the middle letter is pecked thin, then grows back
                int at = this.n / 2;
                float bit = seg(t, 0.30F, 0.60F);
                float grow = seg(t, 0.78F, 0.92F);
                // sq falls to 0.4 over 0.30–0.60 and recovers over 0.78–0.92; word() also widens
                // the letter, up to 1 + 0.6 × 0.7 = 1.42.
                this.sq[at] = 1 - 0.6F * bit * (1 - grow);
                // Crumbs in the letter's own colour on every other 120 ms step.
                if (bit > 0 && grow < 1 && this.ms / 120 % 2 == 0) this.dot(this.mid(at), this.top + 6, this.col[at]);
            }
        }

        /** Spotlight sketch: a spotlight sweeps over the darkened word; it settles on a letter, finds someone hiding, or goes out and a candle is lit. */
        private void spotlight(final float t, final int end) {
            // The beam sweeps one and a half times across ±35% of the width.
            float sweep = (float) Math.sin(t * Math.PI * 3);
            int cx = (int) (this.x0 + this.w / 2 + sweep * this.w * 0.35F);
            // Ending 0 stops on the second to last letter from 0.60.
            if (end == 0 && t > 0.60F) cx = this.mid(this.n - 2);
            int dark = 0x60000010;
            boolean out = end == 2 && t > 0.62F;
            // Darkness drawn straight away so it sits under the word; darker once the light goes
            // out.
            this.g.method_25294(this.x0 + 2, this.y0 + 1, this.x0 + this.w - 2, this.y0 + this.h - 1, out ? 0xA0000010 : dark);
            if (!out) {
                int sx = cx;
                this.front.add(() -> { // the beam, widening downward
                    // The beam is 6 wide at the top and 2 wider every 3 rows.
                    for (int yy = 0; yy < this.h; yy++) {
                        int half = 3 + yy / 3;
                        this.g.method_25294(sx - half, this.y0 + yy, sx + half, this.y0 + yy + 1, 0x30FFF2C8);
                    }
                });
                for (int i = 0; i < this.n; i++) {
                    // Letters within 6 of the beam's centre.
                    if (Math.abs(this.mid(i) - cx) < 6) { // letters in the light lift and brighten
                        this.dy[i] -= 2;
                        this.col[i] = lerpColor(this.col[i], WHITE, 0.6F);
                        // The chosen letter also wiggles ±12 degrees.
                        this.rot[i] += end == 0 && i == this.n - 2 && t > 0.60F ? (float) Math.sin(this.ms / 150.0) * 12 : 0;
                    }
                }
            }
            if (end == 1 && t > 0.50F) {
                // In ending 1 the hiding figure is chosen here, from rnd's next draw after the
                // ending.
                Race hid = this.anyone();
                int hx = this.mid(this.n / 2);
                this.fig(hx, this.gy, hid, t < 0.60F ? Pose.CROUCH : Pose.CHEER, true, Item.NONE);
                // A red "!" while he is caught, 0.50–0.62.
                if (t > 0.50F && t < 0.62F) this.front.add(() -> this.g.method_51433(this.font, "!", hx - 2, this.hi(9), Gui.argb(RED), true));
            }
            if (out && t > 0.72F) { // a small flame in the dark
                int mx = this.mid(this.n / 2);
                boolean lit = t > 0.78F;
                // A single flame pixel until 0.78 (radius 0), then a gold radius-2 flame with a
                // warm glow.
                this.disc(mx, this.top - 2, lit ? 2 : 0, lit ? GOLD : FIRE);
                if (lit) this.g.method_25294(mx - 12, this.y0 + 1, mx + 12, this.y0 + this.h - 1, 0x30FFC060);
            }
        }

        /** Domino sketch: one push and the letters topple in turn; someone stands them back up, or the last one won't fall. */
        private void domino(final float t, final int end) {
            Race who = this.anyone();
            int sx = (int) lerp(this.left, this.lx[0] - 4, seg(t, 0, 0.14F));
            // He walks in by 0.14, pushes until 0.20, then watches.
            this.fig(sx, this.gy, who, t < 0.14F ? Pose.WALK : t < 0.20F ? Pose.STRIKE : Pose.STAND, true, Item.NONE);
            for (int i = 0; i < this.n; i++) {
                // Letter i falls during 0.18 + 0.04 i to 0.24 + 0.04 i.
                float f = ease(seg(t, 0.18F + i * 0.04F, 0.24F + i * 0.04F));
                if (end == 1 && i == this.n - 1) f = 0; // the last letter stands firm
                // Letters stand back up from the far end, 0.035 apart in ending 0 and 0.03 apart
                // otherwise.
                float up = end == 0 ? ease(seg(t, 0.62F + (this.n - 1 - i) * 0.035F, 0.66F + (this.n - 1 - i) * 0.035F))
                        : end == 1 ? ease(seg(t, 0.62F + (this.n - 1 - i) * 0.03F, 0.66F + (this.n - 1 - i) * 0.03F))
                        : ease(seg(t, 0.62F + (this.n - 1 - i) * 0.03F, 0.66F + (this.n - 1 - i) * 0.03F));
                // In ending 1 the second to last letter rests at 55% of the tilt.
                float lean = end == 1 && i == this.n - 2 ? 0.55F : 1.0F; // leaning on the one that didn't fall
                // Up to 70 degrees and 3 pixels down.
                this.rot[i] += 70 * f * lean * (1 - up);
                this.dy[i] += 3 * f * (1 - up);
            }
            if (end == 0 && t > 0.60F) { // standing them back up from the far end
                // The helper's letter steps left every 0.035 from 0.62: at t = 0.69 it is 6 - 2 =
                // 4 for seven letters.
                int i = (int) Math.max(0.0F, Math.min(this.n - 1, this.n - 1 - (t - 0.62F) / 0.035F));
                this.fig(this.mid(i) + 4, this.gy, who, this.ms / 150 % 2 == 0 ? Pose.CROUCH : Pose.STAND, false, Item.NONE);
            }
            // Ending 1: a "?" over the letter that won't fall.
            if (end == 1 && t > 0.50F && t < 0.62F) this.front.add(() -> this.g.method_51433(this.font, "?", this.mid(this.n - 1) - 2, this.hi(9), Gui.argb(SPARK), true));
        }

        /** Candles sketch: candles on the letters are lit one by one; a gust blows them out, there is music, or a wizard lights the last one. */
        private void candles(final float t, final int end) {
            Race who = this.anyone();
            // Darkness rising over 0.00–0.10 and lifting over 0.92–1.00, alpha up to 80, drawn
            // straight away under the word.
            this.g.method_25294(this.x0 + 2, this.y0 + 1, this.x0 + this.w - 2, this.y0 + this.h - 1, (int) (seg(t, 0, 0.10F) * (1 - seg(t, 0.92F, 1.0F)) * 80) << 24 | 0x080818);
            int lit = 0;
            // He walks from the word's start to past its end over 0.10–0.60.
            float walk = seg(t, 0.10F, 0.60F);
            int fx = (int) lerp(this.lx[0] - 4, this.lx[this.n - 1] + this.lw[this.n - 1] + 2, walk);
            this.fig(t < 0.10F ? (int) lerp(this.left, this.lx[0] - 4, seg(t, 0, 0.10F)) : fx, this.gy, who, walk < 1 ? Pose.WALK : Pose.STAND, true, Item.STAFF);
            boolean gust = end == 0 && t > 0.70F;
            for (int i = 0; i < this.n; i++) {
                int cx = this.mid(i);
                this.front.add(() -> this.g.method_25294(cx, this.top - 3, cx + 1, this.top, 0xFFF4EAD0)); // the candle
                // A candle is lit once his x has passed its x; the gust in ending 0 puts them all
                // out from 0.70; in ending 2 the last one waits for the ember at 0.78.
                boolean on = fx > cx && !gust && (end != 2 || i != this.n - 1 || !(t < 0.78F));
                if (on) {
                    lit++;
                    // Each flame grows a pixel on every other 120 ms step, out of step with its
                    // neighbours.
                    int fl = (int) ((this.ms / 120 + i) % 2);
                    this.front.add(() -> this.g.method_25294(cx, this.top - 5 - fl, cx + 1, this.top - 3, GOLD));
                    // Lit letters take on 35% gold.
                    this.col[i] = lerpColor(this.col[i], GOLD, 0.35F);
                } else if (gust && t < 0.85F) {
                    // Blown-out candles smoke until 0.85.
                    this.smoke(cx, this.top - 5 - (int) (seg(t, 0.70F, 0.85F) * 4), seg(t, 0.70F, 0.85F));
                }
            }
            if (end == 1 && t > 0.62F) this.note(this.mid(this.n / 2), this.hi(10), t);
            if (end == 2 && t > 0.62F && t < 0.78F) { // a wizard shoots an ember at the last candle
                this.fig(this.right - 8, this.gy, Race.WIZARD, Pose.STRIKE, false, Item.STAFF);
                // The ember flies from the wizard to the last candle over 0.68–0.78.
                int bx = (int) lerp(this.right - 12, this.mid(this.n - 1), seg(t, 0.68F, 0.78F));
                for (int k = 0; k < 3; k++) this.dot(bx + k, this.top - 4 - k % 2, FIRE);
            }
            if (gust) {
                // Four white streaks sweep left to right with the gust.
                for (int k = 0; k < 4; k++) this.dot((int) lerp(this.left, this.right, seg(t, 0.70F, 0.85F)) - k * 6, this.top - 2 + k % 3, WHITE);
            }
        }

        /**
         * Middle x of letter i, one left of centre: left 50 and width 6 give 52.
         */
        private int mid(final int i) { return this.lx[i] + this.lw[i] / 2 - 1; }

        /** Where feet land at x: the top of the letter there (lower for short lowercase letters), or the ground. */
        private int surface(final int x) {
            // letterAt decides which letter is under the feet; no letter means the ground.
            int i = this.letterAt(x);
            if (i < 0) return this.gy;
            char c = this.show.word.charAt(i);
            // Uppercase letters, d and i stand full height and the rest 2 lower; the letter's
            // current dy is added, so a figure drawn after its letter moves rides it.
            return this.top + (Character.isUpperCase(c) || c == 'd' || c == 'i' ? 0 : 2) + Math.round(this.dy[i]);
        }

        /** The letter under x, or -1 past either end. */
        private int letterAt(final int x) {
            // The last column of each width is excluded, so an x there, or outside the word, gives
            // -1.
            for (int i = 0; i < this.n; i++) if (x >= this.lx[i] && x < this.lx[i] + this.lw[i] - 1) return i;
            return -1;
        }

        /** Squash after a landing, easing back to normal height. */
        private void squash(final int i, final float u) {
            // Outside 0 < u < 1 the scale is left as it is.
            if (u <= 0 || u >= 1) return;
            // Dips and recovers: at u = 0.25 it is 1 - 0.35 × 0.707 × 0.75 ≈ 0.81.
            this.sq[i] = 1 - 0.35F * (float) java.lang.Math.sin(java.lang.Math.PI * u) * (1 - u);
        }

        /** Draws a letter away from the word (e.g. carried), with its slot left empty. */
        private void carried(final int i, final int cx, final int bottom, final String s) {
            this.gone[i] = true; // the word has a hole where the letter was
            // The colour is read at call time, so later colour changes in this frame, the hover
            // brightening included, don't reach the carried copy.
            int c = this.col[i];
        // Centred on cx with its bottom row at bottom.
        this.front.add(() -> this.g.method_51433(this.font, s, cx - this.lw[i] / 2 + 1, bottom - 7, Gui.argb(c), true));
        }

        /**
         * Like carried, but turned deg degrees about the glyph's middle, 3.5 above bottom.
         */
        private void carriedTurning(final int i, final int cx, final int bottom, final float deg) {
            this.gone[i] = true;
            int c = this.col[i];
            this.front.add(() -> {
                Matrix3x2fStack pose = g.method_51448();
                // pushMatrix and popMatrix must pair so the rotation doesn't carry into later
                // queued drawings.
                pose.pushMatrix();
                pose.translate(cx, bottom - 3.5F);
                pose.rotate((float) java.lang.Math.toRadians(deg));
                g.method_51433(this.font, this.glyph[i], -(this.lw[i] - 1) / 2, -4, Gui.argb(c), true);
                pose.popMatrix();
            });
        }

        /**
         * Draws s in letter i's slot and hides the real letter; dy[i] is read when the lambda
         * runs, so the hover bob still applies.
         */
        private void glyphAt(final int i, final String s) {
            this.gone[i] = true;
            int c = this.col[i];
            this.front.add(() -> this.g.method_51433(this.font, s, this.lx[i], this.top + Math.round(this.dy[i]), Gui.argb(c), true));
        }

        /** Puts a carried letter back into its slot, then hops. */
        private void putBack(final int i, final int by, final Race r, final float t, final boolean right, final float from, final String s) {
            // The hand-over takes 0.04; after that the letter is back and the carrier hops.
            float u = seg(t, from, from + 0.04F);
            if (u < 1) {
                this.fig(by, this.gy, r, u < 0.5F ? Pose.CARRY : Pose.CROUCH, right, Item.NONE);
                // It drops from overhead into the slot, speeding up as u².
                this.carried(i, (int) lerp(by, this.mid(i), u), (int) lerp(this.gy - 9, this.top + 7, u * u), s);
            } else {
                // Clearing gone lets word() draw the letter, squashed.
                this.gone[i] = false;
                this.squash(i, seg(t, from + 0.04F, from + 0.10F));
                this.hop(by, this.gy, r, right);
            }
        }

        /**
         * 0 or 1, flipping every 110 ms.
         */
        private int bob() { return (int) (this.ms / 110 % 2); }

        /** A happy hop in place: crouch, then up with arms raised. */
        private void hop(final int x, final int fy, final Race r, final boolean right) {
            // Four 130 ms phases with lift heights 0, 2, 3 and 1, crouched on phase 0.
            int phase = (int) (this.ms / 130 % 4);
            int up = phase == 1 ? 2 : phase == 2 ? 3 : phase == 3 ? 1 : 0;
            this.fig(x, fy - up, r, phase == 0 ? Pose.CROUCH : Pose.CHEER, right, Item.NONE);
        }

        /** A jump from one point to another along a small arc. */
        private void arc(final int ax, final int ay, final int bx, final int by, final float u, final Race r, final boolean right, final Item item) {
            int x = (int) lerp(ax, bx, u);
            // Lifted by a 4-pixel sine at the middle of the jump.
            int y = (int) (lerp(ay, by, u) - java.lang.Math.sin(u * java.lang.Math.PI) * 4);
            this.fig(x, y, r, Pose.JUMP, right, item);
        }

        /** A dust cloud with sparks, for a scuffle. */
        private void brawl(final int x) {
            // Four puffs at staggered ages, 2 pixels apart.
            for (int k = 0; k < 4; k++) this.puff(x - k * 2, this.gy - 3 - k % 2 * 3, (this.ms / 90 + k) % 5 / 5.0F);
            if (this.ms / 100 % 2 == 0) {
                this.dot(x - 1, this.gy - 9, SPARK);
                this.dot(x - 3, this.gy - 11, WHITE);
            }
        }

        private void blast(final int bx, final int ey, final float e, final float size) {
            // white flash, a ring of embers, then smoke
            if (e < 0.06F) this.disc(bx, ey, (int) (7 * size), WHITE);
            else if (e < 0.20F) {
                // The ember ring grows from 6 to 13, times size, over e 0.06–0.20.
                float r = lerp(6, 13, (e - 0.06F) / 0.14F) * size;
                for (int k = 0; k < 18; k++) {
                    // Eighteen angles around the circle; abs(sin) folds the lower half up, so
                    // every ember sits above its centre, flattened to 0.8.
                    double a = java.lang.Math.PI * k / 9;
                    this.dot(bx + (int) (java.lang.Math.cos(a) * r), ey - (int) (java.lang.Math.abs(java.lang.Math.sin(a)) * r * 0.8), k % 2 == 0 ? FIRE : SPARK);
                }
                // The core shrinks from 5 to 2.
                this.disc(bx, ey, (int) (lerp(5, 2, (e - 0.06F) / 0.14F) * size), SPARK);
            }
            // From e = 0.05 six smoke puffs spread and rise 20 per unit of e.
            for (int k = 0; k < 6; k++) this.smoke(bx + (int) ((k - 2.5F) * 3 * (0.5F + java.lang.Math.max(0, e - 0.05F) * 2)), ey - (int) (java.lang.Math.max(0, e - 0.05F) * 20) - k % 2 * 2, java.lang.Math.max(0, e - 0.05F));
        }

        /**
         * The version without blinking.
         */
        private void tnt(final int cx, final int bottom) { this.tnt(cx, bottom, false); }

        private void tnt(final int cx, final int bottom, final boolean blink) {
            this.front.add(() -> {
            // outlineRect runs inside the lambda, so the outline is drawn when the queue runs,
            // together with the block.
            this.outlineRect(cx - 2, bottom - 4, 5, 4);
            this.g.method_25294(cx - 2, bottom - 4, cx + 3, bottom, blink ? WHITE : RED);
            // The light stripe is left off while blinking.
            if (!blink) this.g.method_25294(cx - 2, bottom - 3, cx + 3, bottom - 2, 0xFFF0E8D8);
            this.g.method_25294(cx, bottom - 5, cx + 1, bottom - 4, 0xFF505050);
        });
        }

        private void portal(final int cx, final float size) {
            // Height up to 10 and half-width up to 3, at least 1 each, centred 6 above the ground.
            int hh = Math.max(1, (int) (10 * size)), ww = Math.max(1, (int) (3 * size)), cy = this.gy - 6;
            this.front.add(() -> {
            for (int yy = -hh / 2; yy <= hh / 2; yy++) {
                // Elliptical rows: with hh = 10 and ww = 3, row yy = 3 has half-width 3 × √0.64 =
                // 2.4, truncated to 2.
                int half = (int) (ww * java.lang.Math.sqrt(java.lang.Math.max(0, 1 - (4.0 * yy * yy) / (hh * hh))));
                this.g.method_25294(cx - half - 1, cy + yy, cx + half + 2, cy + yy + 1, 0xFF6A2AB0);
                if (half > 0) this.g.method_25294(cx - half + 1, cy + yy, cx + half, cy + yy + 1, 0xFFC08CFF);
            }
        });
            // A sparkle moves down the portal's side every 90 ms; hh is at least 1, so the modulo
            // is defined.
            if (this.ms / 90 % 2 == 0) this.dot(cx + ww + 2, cy - hh / 2 + (int) (this.ms / 90 % hh), 0xFFE0C8FF);
        }

        /** A crow, flapping while it flies and standing on its feet otherwise. */
        private void crowAt(final int x, final int y, final boolean flying, final boolean right) {
            // d puts the beak on the facing side and the tail on the other.
            int d = right ? 1 : -1;
            // The wing switches up or down every 90 ms.
            boolean up = this.ms / 90 % 2 == 0;
            this.front.add(() -> {
            this.g.method_25294(x - 2, y, x + 2, y + 2, BLACK);
            this.g.method_25294(x + (d > 0 ? 2 : -3), y - 1, x + (d > 0 ? 3 : -2), y + 1, BLACK);
            this.g.method_25294(x + (d > 0 ? 3 : -4), y, x + (d > 0 ? 4 : -3), y + 1, GOLD);
            this.g.method_25294(x - (d > 0 ? 3 : -2), y + 1, x - (d > 0 ? 2 : -3), y + 2, BLACK); // tail
            if (flying) {
                if (up) this.g.method_25294(x - 1, y - 2, x + 1, y, BLACK);
                else this.g.method_25294(x - 1, y + 2, x + 1, y + 3, BLACK);
            } else {
                this.g.method_25294(x - 1, y + 2, x, y + 3, 0xFF5A4A20);
                this.g.method_25294(x + 1, y + 2, x + 2, y + 3, 0xFF5A4A20);
            }
        });
        }

        private void zzz(final int x, final int y, final float t) {
            // A 1,200 ms cycle rising 6 and drifting 4 right.
            float u = this.ms % 1200L / 1200.0F;
            int zx = x + (int) (u * 4), zy = y - (int) (u * 6);
            this.front.add(() -> {
            this.g.method_25294(zx, zy, zx + 3, zy + 1, 0xFFFFFFFF);
            this.g.method_25294(zx + 1, zy + 1, zx + 2, zy + 2, 0xFFFFFFFF);
            this.g.method_25294(zx, zy + 2, zx + 3, zy + 3, 0xFFFFFFFF);
        });
        }

        private void note(final int x, final int y, final float t) {
            // Jumps between three spots 8 apart every 300 ms, sinking 0–2 within each step.
            int k = (int) (this.ms / 300 % 3);
            int nx = x - 8 + k * 8, ny = y - (int) (this.ms % 300 / 100);
            this.front.add(() -> {
            this.g.method_25294(nx + 2, ny, nx + 3, ny + 4, 0xFFFFFFFF);
            this.g.method_25294(nx, ny + 3, nx + 3, ny + 5, 0xFFFFFFFF);
        });
        }

        /** A dust puff that fades with age. */
        private void puff(final int x, final int y, final float age) {
            // Ages outside 0 to 1 are skipped.
            if (age < 0 || age >= 1) return;
            // Alpha fades from 176 to 0.
            int c = (int) ((1 - age) * 176) << 24 | 0xD8D0C8;
            // Radius grows from 1 to 2 at age 0.4.
            int r = age < 0.4F ? 1 : 2;
            this.front.add(() -> { this.g.method_25294(x - r + 1, y - r, x + r, y + r + 1, c); this.g.method_25294(x - r, y - r + 1, x + r + 1, y + r, c); });
        }

        /** A smoke puff that grows, lightens and fades with age. */
        private void smoke(final int x, final int y, final float age) {
            if (age >= 1) return;
            // Alpha from 192 down; darker grey for the first quarter.
            int c = (int) ((1 - age) * 192) << 24 | (age < 0.25F ? 0x707070 : 0x9A9A9A);
            // Radius from 1 up to 3.
            int r = 1 + (int) (age * 3);
            this.front.add(() -> this.g.method_25294(x - r, y - r, x + r + 1, y + r + 1, c));
        }

        private void disc(final int cx, final int cy, final int r, final int c) {
            this.front.add(() -> {
            for (int yy = -r; yy <= r; yy++) {
                // Row half-width √(r² - yy²), truncated: r = 2 gives 0, 1, 2, 1, 0.
                int half = (int) java.lang.Math.sqrt(r * r - yy * yy);
                this.g.method_25294(cx - half, cy + yy, cx + half + 1, cy + yy + 1, c);
            }
        });
        }

        private void dot(final int x, final int y, final int c) {
            // A single queued pixel.
            this.front.add(() -> this.g.method_25294(x, y, x + 1, y + 1, c));
        }

        /** A one-pixel dark outline around a rectangle. */
        private void outlineRect(final int x, final int y, final int ww, final int hh) {
            // Two overlapping spans leave the corners open.
            this.g.method_25294(x - 1, y, x + ww + 1, y + hh, OUTLINE);
            this.g.method_25294(x, y - 1, x + ww, y + hh + 1, OUTLINE);
        }

        private void word() {
            // The pose stack for letters that turn or squash.
            Matrix3x2fStack pose = this.g.method_51448();
            for (int i = 0; i < this.n; i++) {
                // Hidden letters are left to carried, glyphAt, or nothing.
                if (this.gone[i]) continue;
                // fast path (no rotation, no squash): letters stay on whole pixels
                if (this.rot[i] == 0 && this.sq[i] == 1) {
                    // Rounded offsets keep the letter on whole pixels.
                    this.g.method_51433(this.font, this.glyph[i], this.lx[i] + java.lang.Math.round(this.dx[i]), this.top + java.lang.Math.round(this.dy[i]), Gui.argb(this.col[i]), true);
                    continue;
                }
                pose.pushMatrix();
                // The pivot is the letter's horizontal centre on its bottom row (top + 7), plus
                // its offsets.
                pose.translate(this.lx[i] + (this.lw[i] - 1) / 2.0F + this.dx[i], this.top + 7 + this.dy[i]);
                if (this.rot[i] != 0) pose.rotate((float) java.lang.Math.toRadians(this.rot[i]));
                // A squashed letter widens as it flattens: sq 0.8 gives 1.14 wide.
                if (this.sq[i] != 1) pose.scale(1 + (1 - this.sq[i]) * 0.7F, this.sq[i]);
                // Drawn upward from the pivot so the bottom stays put.
                this.g.method_51433(this.font, this.glyph[i], -(this.lw[i] - 1) / 2, -7, Gui.argb(this.col[i]), true);
                pose.popMatrix();
            }
        }

        /** A pixel figure standing with its feet at fy, facing right or left. */
        void fig(final int x, final int fy, final Race r, final Pose p, final boolean right, final Item item) {
            this.figLag(x, fy, r, p, right, item, 0);
        }

        /** A figure whose animation clock runs `lag` ms ahead, so two figures don't move in lockstep. */
        void figLag(final int x, final int fy, final Race r, final Pose p, final boolean right, final Item item, final long lag) {
            int d = right ? 1 : -1;
            // The lagged clock sets this figure's frames.
            long t = this.ms + lag;
            // Pixels relative to the feet at (x, fy); draw() mirrors rx by d.
            java.util.List<int[]> px = new java.util.ArrayList<>(); // {rx, ry, argb}, rx toward the facing side
            // A lying figure is drawn flat, head forward, two rows high.
            if (p == Pose.LIE) {
                px.add(new int[]{-4, -1, r.legs}); px.add(new int[]{-3, -1, r.legs});
                for (int k = -2; k <= 0; k++) px.add(new int[]{k, -1, r.cloth});
                for (int yy = -2; yy <= -1; yy++) for (int k = 1; k <= 3; k++) px.add(new int[]{k, yy, r.skin});
                px.add(new int[]{2, -2, OUTLINE}); // eye
                px.add(new int[]{-1, -2, r.skin});
                if (r == Race.DWARF) px.add(new int[]{1, -2, r.extra}); // beard
                draw(px, x, fy, d);
                return;
            }
            boolean moving = p == Pose.WALK || p == Pose.RUN || p == Pose.SNEAK || p == Pose.WALK_CARRY || p == Pose.RUN_CARRY;
            // Milliseconds per frame: 80 for running, 190 for sneaking, 120 otherwise.
            int speed = p == Pose.RUN || p == Pose.RUN_CARRY ? 80 : p == Pose.SNEAK ? 190 : 120;
            // Moving poses cycle four frames; climbing alternates frames 0 and 2 every 140 ms.
            int frame = moving ? (int) (t / speed % 4) : p == Pose.CLIMB ? (int) (t / 140 % 2) * 2 : 0;
            // on the passing frames of a walk the legs come together and the body lifts a pixel
            boolean lifted = moving && frame % 2 == 1;
            boolean crouched = p == Pose.CROUCH || p == Pose.SNEAK;
            boolean dwarfish = r == Race.DWARF;
            // Crouched figures and dwarves get one-pixel legs.
            int legH = crouched ? 1 : dwarfish ? 1 : 2;
            int lift = lifted ? 1 : 0;
            // elves and wizards are taller; orcs and dwarves are wider
            int bodyH = r == Race.ELF || r == Race.WIZARD ? 3 : 2;
            int bw = r == Race.ORC || dwarfish ? 1 : 0;
            // A standing human: legs on rows -1 and -2, body -4 to -3, head -7 to -5.
            int bodyBot = -legH - 1 - lift, bodyTop = bodyBot - bodyH + 1;
            int headTop = bodyTop - 3, headH = 3;
            // Orcs get a head one pixel wider on the back side.
            int hl = r == Race.ORC ? -2 : -1, hr = 1;
            // legs
            if (p == Pose.JUMP || p == Pose.FALL) {
                // Legs apart, the second one lower for FALL.
                px.add(new int[]{-1, -2, r.legs}); px.add(new int[]{1, p == Pose.FALL ? -1 : -2, r.legs});
            } else if (p == Pose.KICK) {
                px.add(new int[]{-1, -1, r.legs}); px.add(new int[]{1, -2, r.legs}); px.add(new int[]{2, -2, r.legs}); // the kicking leg out front
            } else if (p == Pose.HOP) {
                px.add(new int[]{0, -1, r.legs}); px.add(new int[]{1, -2, r.legs}); px.add(new int[]{1, -3, r.skin}); // one foot held up
            } else if (p == Pose.CLIMB) {
                px.add(new int[]{frame == 0 ? 1 : 0, -1, r.legs}); px.add(new int[]{frame == 0 ? 0 : 1, -2, r.legs});
            } else if (crouched) {
                px.add(new int[]{-1, -1, r.legs}); px.add(new int[]{1, -1, r.legs});
            } else if (lifted) {
                // On a passing frame the legs form one column, a pixel taller for the lift.
                for (int k = 1; k <= legH + lift; k++) px.add(new int[]{0, -k, r.legs});
            } else if (moving) {
                // Frame 2 swaps which leg is in front.
                int swap = frame == 2 ? -1 : 1; // which leg is in front
                px.add(new int[]{swap * (dwarfish ? 1 : 2) - (dwarfish ? 0 : swap), -1, r.legs});
                px.add(new int[]{-swap, -1, r.legs});
                if (!dwarfish) {
                    px.add(new int[]{swap * 2, -1, r.legs});
                    px.add(new int[]{0, -2, r.legs});
                }
            } else {
                for (int k = 1; k <= legH; k++) { px.add(new int[]{-1, -k, r.legs}); px.add(new int[]{1, -k, r.legs}); }
                if (!dwarfish) px.add(new int[]{0, -2, r.legs});
            }
            // body, with a darker far edge on wide figures
            for (int y = bodyTop; y <= bodyBot; y++) for (int k = -bw; k <= bw; k++) px.add(new int[]{k, y, k == -bw && bw > 0 ? r.clothDark : r.cloth});
            // head, with the far column in shade
            for (int y = headTop; y < headTop + headH; y++) for (int k = hl; k <= hr; k++) px.add(new int[]{k, y, k == hl ? shade(r.skin) : r.skin});
            // The eye is red for orcs, glowing for wizards and undead, dark otherwise.
            px.add(new int[]{hr, headTop + 1, r == Race.ORC ? 0xFFC81E1E : r == Race.WIZARD || r == Race.UNDEAD ? GLOW : OUTLINE}); // the eye
            // hair and headwear
            switch (r) {
                case HUMAN -> { for (int k = hl; k <= hr; k++) px.add(new int[]{k, headTop, r.extra}); px.add(new int[]{hl, headTop + 1, r.extra}); }
                case ELF -> { for (int k = hl; k <= hr; k++) px.add(new int[]{k, headTop, r.extra}); px.add(new int[]{hl, headTop + 1, r.extra}); px.add(new int[]{hl - 1, headTop, r.skin}); } // a pointed ear
                case ORC -> { px.add(new int[]{hr, headTop + 2, r.extra}); px.add(new int[]{hl, headTop, 0xFF2A2A2A}); } // tusk and hair
                case DWARF -> { for (int k = hl; k <= hr; k++) px.add(new int[]{k, headTop, STEEL}); px.add(new int[]{0, headTop + 2, r.extra}); px.add(new int[]{1, headTop + 2, r.extra}); px.add(new int[]{0, bodyTop, r.extra}); px.add(new int[]{1, bodyTop, r.extra}); } // helmet and beard
                case WIZARD -> { for (int k = hl - 1; k <= hr + 1; k++) px.add(new int[]{k, headTop, r.clothDark}); px.add(new int[]{0, headTop - 1, r.cloth}); px.add(new int[]{-1, headTop - 1, r.cloth}); px.add(new int[]{-2, headTop - 2, r.cloth}); px.add(new int[]{0, headTop + 2, r.extra}); px.add(new int[]{1, headTop + 2, r.extra}); px.add(new int[]{0, bodyTop, r.extra}); px.add(new int[]{0, bodyTop + 1, r.extra}); } // pointed hat and long beard
                default -> { }
            }
            // arms + weapon
            int fa = bw + 1, ba = -bw - 1;
            // The strike frame alternates every 150 ms.
            int strike = (int) (t / 150 % 2);
            switch (p) {
                case CARRY, WALK_CARRY, RUN_CARRY -> { // both arms raised to hold a load overhead
                    // Arms reach from above the head down to the body top, the upper pixel in
                    // skin.
                    for (int y = headTop - 1; y <= bodyTop; y++) { px.add(new int[]{fa, y, y < headTop ? r.skin : r.cloth}); px.add(new int[]{ba, y, y < headTop ? r.skin : r.clothDark}); }
                }
                case CHEER, FALL, HOP -> { // arms up; waving for FALL and HOP
                    // wob flips every 90 ms for FALL and HOP, moving the two arms opposite each
                    // other.
                    int wob = p == Pose.CHEER ? 0 : (int) (t / 90 % 2);
                    px.add(new int[]{fa, bodyTop - 1 + wob, r.skin}); px.add(new int[]{ba, bodyTop - 1 + (1 - wob), r.skin});
                    px.add(new int[]{fa + 1, bodyTop - 2 + wob, r.skin}); px.add(new int[]{ba - 1, bodyTop - 2 + (1 - wob), r.skin});
                }
                case STRIKE, PAINT -> { // alternating raised and thrust-out arm
                    // Frame 0 raises the item; frame 1 thrusts it forward past the hand.
                    if (strike == 0) { px.add(new int[]{fa, bodyTop, r.skin}); weapon(px, fa, bodyTop - 1, item, false); }
                    else { px.add(new int[]{fa, bodyTop + 1, r.cloth}); px.add(new int[]{fa + 1, bodyTop + 1, r.skin}); weapon(px, fa + 2, bodyTop + 1, item, true); }
                    // The back arm stays in shade.
                    px.add(new int[]{ba, bodyTop + 1, shade(r.skin)});
                }
                case CLIMB -> { // hand over hand
                    px.add(new int[]{fa, headTop - (frame == 0 ? 1 : 0), r.skin}); px.add(new int[]{fa, bodyTop, r.cloth});
                    px.add(new int[]{fa, headTop + 1 - (frame == 0 ? 0 : 1), r.skin});
                }
                default -> { // arms swing while moving
                    // While moving, the front arm swings forward on frame 0 and the back arm back
                    // on other frames; lifted frames keep both still.
                    int sw = moving && !lifted ? frame == 0 ? 1 : -1 : 0;
                    px.add(new int[]{fa + java.lang.Math.max(0, sw), bodyTop + 1, r.skin});
                    px.add(new int[]{ba + java.lang.Math.min(0, sw), bodyTop + 1, shade(r.skin)});
                    // Any held item rides the front hand.
                    if (item != Item.NONE) weapon(px, fa + java.lang.Math.max(0, sw), bodyTop + 1, item, false);
                }
            }
            this.draw(px, x, fy, d);
        }

        /** Draws the pixels: a dark outline pass for all of them first, then the fills. */
        private void draw(final java.util.List<int[]> px, final int x, final int fy, final int d) {
            // Outlines for every pixel go first, then the fills, so an outline never covers a
            // neighbouring fill.
            this.front.add(() -> {
            for (int[] q : px) { // outline
                // Mirrored about x by d.
                int ax = x + q[0] * d, ay = fy + q[1];
                this.g.method_25294(ax - 1, ay, ax + 2, ay + 1, OUTLINE);
                this.g.method_25294(ax, ay - 1, ax + 1, ay + 2, OUTLINE);
            }
            for (int[] q : px) { // fill
                int ax = x + q[0] * d, ay = fy + q[1];
                this.g.method_25294(ax, ay, ax + 1, ay + 1, q[2]);
            }
        });
        }

        // the held item, raised (out = false) or thrust forward (out = true)
        private static void weapon(final java.util.List<int[]> px, final int x, final int y, final Item item, final boolean out) {
            // Coordinates are relative to the hand.
            switch (item) {
                case SWORD -> { for (int k = 0; k < 3; k++) px.add(out ? new int[]{x + k, y, STEEL} : new int[]{x, y - 1 - k, STEEL}); }
                case AXE -> { if (out) { px.add(new int[]{x, y, WOOD}); px.add(new int[]{x + 1, y, WOOD}); px.add(new int[]{x + 2, y - 1, STEEL}); px.add(new int[]{x + 2, y, STEEL}); } else { for (int k = 0; k < 3; k++) px.add(new int[]{x, y - k, WOOD}); px.add(new int[]{x + 1, y - 2, STEEL}); } }
                case BRUSH -> { if (out) { px.add(new int[]{x, y, WOOD}); px.add(new int[]{x + 1, y - 1, 0xFFFF6E9A}); } else { px.add(new int[]{x, y - 1, WOOD}); px.add(new int[]{x, y - 2, 0xFFFF6E9A}); } }
                case STAFF -> { if (out) { for (int k = 0; k < 3; k++) px.add(new int[]{x + k, y, WOOD}); px.add(new int[]{x + 3, y, GLOW}); } else { for (int k = 0; k < 5; k++) px.add(new int[]{x, y + 1 - k, WOOD}); px.add(new int[]{x, y - 4, GLOW}); } } // the glowing tip
                // a slanted fishing rod
                case ROD -> { for (int k = 0; k < 4; k++) px.add(new int[]{x + k, y - (k * 2) / 2 - 1 - k / 2, WOOD}); }
                case HAMMER -> { if (out) { px.add(new int[]{x, y, WOOD}); px.add(new int[]{x + 1, y, WOOD}); px.add(new int[]{x + 2, y - 1, 0xFF7A7A86}); px.add(new int[]{x + 2, y, 0xFF7A7A86}); px.add(new int[]{x + 2, y + 1, 0xFF7A7A86}); } else { px.add(new int[]{x, y - 1, WOOD}); px.add(new int[]{x, y - 2, WOOD}); px.add(new int[]{x - 1, y - 3, 0xFF7A7A86}); px.add(new int[]{x, y - 3, 0xFF7A7A86}); px.add(new int[]{x + 1, y - 3, 0xFF7A7A86}); } }
                case BOW -> { px.add(new int[]{x, y - 2, WOOD}); px.add(new int[]{x + 1, y - 1, WOOD}); px.add(new int[]{x + 1, y, WOOD}); px.add(new int[]{x, y + 1, WOOD}); px.add(new int[]{x, y - 1, 0xFFE0E0E0}); px.add(new int[]{x, y, 0xFFE0E0E0}); } // the string
                default -> { }
            }
        }

        private static int shade(final int c) {
            // 80% per channel and opaque: a channel of 0xE8 (232) becomes 185.
            int rr = (c >> 16 & 255) * 4 / 5, gg = (c >> 8 & 255) * 4 / 5, bb = (c & 255) * 4 / 5;
            return 0xFF000000 | rr << 16 | gg << 8 | bb;
        }

        private static int lerpColor(final int a, final int b, final float t) {
            // A per-channel blend, truncated and always opaque: halfway between 0 and 255 gives
            // 127.
            int rr = (int) lerp(a >> 16 & 255, b >> 16 & 255, t);
            int gg = (int) lerp(a >> 8 & 255, b >> 8 & 255, t);
            int bb = (int) lerp(a & 255, b & 255, t);
            return 0xFF000000 | rr << 16 | gg << 8 | bb;
        }

        private static float seg(final float t, final float a, final float b) {
            // The fraction of the way from a to b, passed to class_3532.method_15363 with 0 and 1.
            return class_3532.method_15363((t - a) / (b - a), 0, 1);
        }

        /**
         * Smoothstep, 3u² - 2u³: 0.25 gives 0.15625.
         */
        private static float ease(final float u) { return u * u * (3 - 2 * u); }
        private static float lerp(final float a, final float b, final float t) { return a + (b - a) * t; }
    }
}
