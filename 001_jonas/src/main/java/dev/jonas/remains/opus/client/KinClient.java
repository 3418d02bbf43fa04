package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.ClientPlayerNetworkEvent;
import dev.jonas.opus.neo.neoforge.client.event.ClientTickEvent;
import dev.jonas.opus.neo.neoforge.client.event.EntityRenderersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RenderArmEvent;
import dev.jonas.opus.neo.neoforge.client.event.RenderPlayerEvent;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.kin.Kin;
import dev.jonas.remains.opus.kin.Kins;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

/**
 * The client side of kin: keeps each player's kin as the server reports it,
 * renders non-vanilla kin players and first-person arms with the kin
 * renderer, and opens the kin screen while a first choice is owed.
 *
 * <p>While the local player tries a kin on ({@link #trying}), that kin is
 * shown for them instead of the one the server reported.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class KinClient {

    /**
     * Not meant to be instantiated: every member is static.
     */
    private KinClient() {
    }

    /** Opens the turntable screen. */
    public static void turntable() {
        class_310.method_1551().method_1507(new Turntable());
    }

    private static final Map<UUID, Kin> KNOWN = new HashMap<>();
    /**
     * Set while the local player tries a kin on. It changes only how that player is shown.
     */
    static @Nullable Kin trying;
    private static @Nullable KinRenderer renderer;
    /**
     * Cleared on logout, and once the server reports a chosen kin.
     */
    static boolean pending; // a first choice is owed and not yet confirmed by the server

    /** Stores the kin the server reports for a player. */
    public static void sync(Kins.Sync msg) {
        KNOWN.put(msg.player(), msg.kin());
    }

    /** Opens the kin screen: first offer (pending until the server confirms) or
     *  a reroll. */
    public static void ask(boolean again) {
        // A reroll never sets pending, so closing it is never forced or reopened.
        pending = !again;
        class_310.method_1551().method_1507(new KinScreen(again));
    }

    /** The kin race, HUMAN for anything that is not a client player. */
    public static Race raceOf(class_1657 p) {
        return p instanceof class_742 c ? of(c).race() : Race.HUMAN;
    }

    public static Kin of(class_742 p) {
        // Other players always show the server's report.
        if (trying != null && p == class_310.method_1551().field_1724) return trying;
        // A player with no report yet counts as Kin.NONE.
        return KNOWN.getOrDefault(p.method_5667(), Kin.NONE);
    }

    static @Nullable KinRenderer renderer() {
        return renderer;
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers e) {
        // The cached textures and armour are dropped before the renderer is rebuilt on each layer
        // pass, so nothing from an old context lingers.
        KinTextures.forget();
        RaceArmour.forget();
        renderer = new KinRenderer(e.getContext());
        KinCorpses.install();
        relicSize();
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut e) {
        KNOWN.clear();
        trying = null;
        pending = false;
    }

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Pre e) {
        // Spectators and the time before the renderer exists are left to vanilla.
        if (renderer == null || !(e.getEntity() instanceof class_742 p) || p.method_7325()) return;
        Kin k = of(p);
        if (k.vanilla()) return; // vanilla, untouched
        // Cancelling skips the vanilla player render, so the kin renderer draws the player alone.
        e.setCanceled(true);
        renderer.render(p, k, e.getPartialTick(), e.getPoseStack(), e.getMultiBufferSource(),
                e.getPackedLight());
    }

    /** First-person arm for players of a non-vanilla kin. */
    @SubscribeEvent
    public static void arm(RenderArmEvent e) {
        if (renderer == null) return;
        class_742 p = e.getPlayer();
        Kin k = of(p);
        if (k.vanilla()) return;
        e.setCanceled(true);
        renderer.arm(p, k, e.getArm(), e.getPoseStack(), e.getMultiBufferSource(),
                e.getPackedLight());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre e) {
        class_310 mc = class_310.method_1551();
        // The server's verdict always beats optimism.
        if (pending && mc.field_1724 != null
                && KNOWN.getOrDefault(mc.field_1724.method_5667(), Kin.NONE).chosen()) {
            pending = false;
            // Only the kin screen is closed; any other screen the player opened stays.
            if (mc.field_1755 instanceof KinScreen) mc.method_1507(null);
        }
        // While a first choice is owed, reopen the kin screen once a second
        // whenever no other screen is open.
        if (pending && mc.field_1724 != null && mc.field_1755 == null
                && mc.field_1724.field_6012 % 20 == 0) {
            if (KNOWN.getOrDefault(mc.field_1724.method_5667(), Kin.NONE).chosen()) {
                pending = false;
            } else {
                // Rechecked every 20 ticks of player age and only with no screen open. Someone who
                // dismisses the choice without choosing sees it again within a second.
                mc.method_1507(new KinScreen(false));
            }
        }
    }

    /** Negative-safe wrap of look into [0, n). */
    static int wrap(int look, int n) {
        // n below 1 is treated as 1, so the result is 0 instead of a division error. Example:
        // wrap(-1, 4) is 3.
        return class_3532.method_15387(look, Math.max(1, n));
    }

    /** Hands RelicsClient a size per kin race. Done by reflection, so it is
     *  skipped when RelicsClient is not present. */
    private static void relicSize() {
        try {
            // Non-client players and vanilla kin keep size 1.0.
            ToDoubleFunction<class_1657> size = pl -> {
                if (!(pl instanceof class_742 p)) return 1.0;
                Kin k = of(p);
                if (k.vanilla()) return 1.0;
                return switch (k.race()) {
                    case ORC -> 1.25;
                    case ELF -> 1.08;
                    case DWARF -> 1.0;
                    case ASHEN -> 1.06;
                    case VOIDBORN -> 1.15;
                    default -> 1.0;
                };
            };
            // SIZE must be a public static field that accepts this function. LinkageError also
            // covers the class failing to load or initialise.
            Class.forName("dev.jonas.skarrn.ability.client.RelicsClient")
                    .getField("SIZE").set(null, size);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // RelicsClient absent: nothing to hand over
        }
    }
}
