package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.fml.ModContainer;
import dev.jonas.remains.RemainsClientConfig;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4066;
import net.minecraft.class_5819;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only options for this computer: how many of the optional particles are drawn, out to
 * what distance folk move with full detail, the main menu figure and the loading screens.
 * Essential particles, such as the marks of an attack about to land, are never thinned.
 */
public final class OpusClientConfig {
    public static final ModConfigSpec SPEC;

    /** How much particle work runs on this computer, from everything to nothing. */
    public enum Particles { ALL, FEWER, FEWEST, OFF }

    /**
     * How much of the particle work runs on this computer. Capped by the game's own particle
     * setting too.
     */
    public static final ModConfigSpec.EnumValue<Particles> PARTICLES;

    /** The detail gate: beyond this many blocks, folk are drawn plainly. */
    public static final ModConfigSpec.IntValue DETAIL_DISTANCE;

    /**
     * Whether the figure beside the menu's buttons is shown at all. Off, the menu is drawn
     * exactly as the game or a menu mod draws it.
     */
    public static final ModConfigSpec.BooleanValue MENU_FIGURE;

    /** Whether a world loads behind Opus's own loading screens. */
    public static final ModConfigSpec.BooleanValue LOADING_SCREENS;

    /** Whether the menu figure waves, or stands still. */
    public static final ModConfigSpec.BooleanValue MENU_FIGURE_MOVES;

    /** One switch for a weak machine: the fewest sparks, plain movement beyond 16 blocks, a still menu figure. */
    public static final ModConfigSpec.BooleanValue WEAK_COMPUTER;

    static {
        // WEAK_COMPUTER is defined before any push, so its key sits at the top level.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        WEAK_COMPUTER = b.comment("One switch for a weak computer: the fewest sparks, plain movement beyond 16 blocks and a still menu",
                        "figure, whatever the settings below say.")
                .define("weakComputer", false);
        // Each push and pop sets the path of the keys between them. Moving a define across a push
        // changes its path, and existing files then lose that value.
        b.push("effects");
        PARTICLES = b.comment("How many of Opus's own sparks, smoke, frost and spell light are drawn: ALL, FEWER (about a third),",
                        "FEWEST (about one in eight) or OFF. The game's own particle setting (Decreased, Minimal) turns them down",
                        "as well, whichever is lower. Shockwave rings, wards and the marks of an attack about to land are always drawn.")
                .defineEnum("particles", Particles.ALL);
        MENU_FIGURE = b.comment("Whether the main menu shows its figure beside the buttons at all. Off for a custom main menu",
                        "it does not fit: the menu is then left exactly as the game or the menu mod draws it.")
                .define("menuFigure", true);
        LOADING_SCREENS = b.comment("Whether a world loads behind Opus's own loading screens. Off, the game's normal one. A modpack may",
                        "ship this off; each player can also switch it in Video Settings > Merrow's Mods.")
                .define("loadingScreens", true);
        MENU_FIGURE_MOVES = b.comment("Whether the figure beside the main menu's buttons waves. Off, it stands still.")
                .define("menuFigureMoves", true);
        b.pop();
        b.push("animation");
        DETAIL_DISTANCE = b.comment("Out to how many blocks folk move with every small habit: breathing, hair, shifting their feet,",
                        "fiddling with what they hold. Farther out they still walk, fight and work, just plainer. Lower it for",
                        "busy towns on a weak computer; 0 draws everybody plainly.")
                .defineInRange("detailDistance", 48, 0, 256);
        b.pop();
        SPEC = b.build();
    }

    private OpusClientConfig() {
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, SPEC);
    }

    /** Our setting, but never more generous than the game asks for. */
    private static Particles particles() {
        // Until SPEC loads, the value is ALL, and weak() is not read.
        Particles own = SPEC.isLoaded() ? PARTICLES.get() : Particles.ALL;
        // ALL and FEWER are raised to FEWEST. OFF stays OFF.
        if (SPEC.isLoaded() && weak() && own.ordinal() < Particles.FEWEST.ordinal())
            own = Particles.FEWEST;
        class_4066 game = class_310.method_1551().field_1690.method_42475().method_41753();
        // These two game values map to FEWEST and FEWER. Any other value maps to ALL.
        Particles theirs = game == class_4066.field_18199 ? Particles.FEWEST
                : game == class_4066.field_18198 ? Particles.FEWER : Particles.ALL;
        // A higher ordinal means fewer particles, so the stricter side wins. For example, own
        // FEWER and theirs FEWEST gives FEWEST.
        return own.ordinal() >= theirs.ordinal() ? own : theirs;
    }

    private static boolean weak() {
        return WEAK_COMPUTER.get();
    }

    /** Whether a particle is drawn this time. Essential ones always are. */
    public static boolean spawn(boolean essential, class_5819 random) {
        if (essential) return true;
        return switch (particles()) {
            case ALL -> true;
            // FEWER keeps about one in 3 on average, and FEWEST about one in 8.
            case FEWER -> random.method_43048(3) == 0;
            case FEWEST -> random.method_43048(8) == 0;
            case OFF -> false;
        };
    }

    /** Whether this entity is near enough to the camera to move with every small habit. */
    public static boolean detailed(class_1297 e) {
        // A weak computer caps the distance at 16: a setting of 48 gives 16, while 10 stays 10. An
        // unloaded spec gives 48.
        int d = !SPEC.isLoaded() ? 48
                : weak() ? Math.min(16, DETAIL_DISTANCE.get()) : DETAIL_DISTANCE.get();
        // With 0, nobody is detailed and the camera is never looked up.
        if (d <= 0) return false;
        class_243 cam = class_310.method_1551().field_1773.method_19418().method_71156();
        // Compares squared distances, so d = 48 checks against 2304. The cast avoids int overflow.
        return e.method_5707(cam) <= (double) d * d;
    }

    /** Whether the menu figure is drawn at all. Also off when the shared title-scenes switch is off. */
    public static boolean menuFigure() {
        // An unloaded spec counts as on, but the shared switch still applies.
        return (!SPEC.isLoaded() || MENU_FIGURE.get()) && RemainsClientConfig.titleScenes();
    }

    /** Whether a world loads behind Opus's loading screens. */
    public static boolean loadingScreens() {
        return (!SPEC.isLoaded() || LOADING_SCREENS.get()) && RemainsClientConfig.loadingScreen();
    }

    /** Whether the menu figure waves at all. */
    public static boolean menuFigureMoves() {
        // && binds tighter than ||. An unloaded spec therefore always moves, while a loaded one
        // needs the setting on and not weak.
        return !SPEC.isLoaded() || (boolean) MENU_FIGURE_MOVES.get() && !weak();
    }
}
