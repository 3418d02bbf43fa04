package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerContainerEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerInteractEvent;
import dev.jonas.opus.neo.neoforge.event.level.BlockEvent;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Speech;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2624;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Theft: taking goods from a container inside a people's home, or breaking valuables there, costs reputation with
 * that people and with the peoples close to it. Being seen by the owners' folk costs more, makes them speak up, and
 * sends keepers near the spot after the thief. Bandit homes are never tracked.
 */
public final class Theft {
    /**
     * Holds only static state and handlers; never instantiated.
     */
    private Theft() {
    }

    /** A container opened inside a people's home, with its contents at the moment of opening. */
    private record Opened(class_2338 at, Faction owner, Map<class_1792, Integer> held) {
    }

    /**
     * One tracked container per player, keyed by UUID. A new open replaces the entry and close
     * removes it, so each open is judged once.
     */
    private static final Map<UUID, Opened> OPEN = new HashMap<>();

    /** Tag for folk that go after a thief caught near the robbed spot. */
    public static final String KEEPER = "opus.keeper";
    /** Last block a player right-clicked: PlayerContainerEvent carries no position. */
    private static final Map<UUID, class_2338> CLICKED = new HashMap<>();
    /** Blocks whose breaking inside a people's home counts as theft. */
    public static final class_6862<class_2248> VALUABLES = class_6862.method_40092(class_7924.field_41254,
            class_2960.method_60655("remains", "valuables"));

    public static void register() {
        // open() removes the recorded click, so each click can vouch for at most one opened
        // container.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            if (e.getEntity() instanceof class_3222 player)
                CLICKED.put(player.method_5667(), e.getPos().method_10062());
        });
        NeoForge.EVENT_BUS.addListener(Theft::open);
        NeoForge.EVENT_BUS.addListener(Theft::close);
        NeoForge.EVENT_BUS.addListener(Theft::broke);
    }

    /** Smash-and-grab: breaking a valuable inside a people's home. */
    private static void broke(BlockEvent.BreakEvent e) {
        // Only blocks in the VALUABLES tag count; the same player check as in open() applies.
        if (!(e.getPlayer() instanceof class_3222 player) || player.method_68878()
                || !e.getState().method_26164(VALUABLES))
            return;
        Faction owner = owner(player.method_51469(), e.getPos());
        if (owner != null)
            caught(player, new Opened(e.getPos().method_10062(), owner, Map.of()), -1);
    }

    private static void open(PlayerContainerEvent.Open e) {
        if (!(e.getEntity() instanceof class_3222 player) || player.method_68878())
            return;
        // A container opened with no recorded click before it is not tracked.
        class_2338 at = CLICKED.remove(player.method_5667());
        // Only a class_2624 block entity at the clicked spot counts.
        if (at == null || !(player.method_51469().method_8321(at) instanceof class_2624))
            return;
        Faction owner = owner(player.method_51469(), at);
        if (owner == null)
            return;
        // The snapshot is taken at opening and is compared against the contents at closing.
        OPEN.put(player.method_5667(), new Opened(at, owner, count(e.getContainer())));
    }

    private static void close(PlayerContainerEvent.Close e) {
        if (!(e.getEntity() instanceof class_3222 player))
            return;
        Opened o = OPEN.remove(player.method_5667());
        if (o == null)
            return;
        Map<class_1792, Integer> now = count(e.getContainer());
        int taken = 0;
        // Only decreases per item kind count; items added or swapped in do not offset them. Held
        // {A:10, B:4} and now {A:3, B:9, C:5} gives taken = 7.
        for (var entry : o.held().entrySet())
            taken += Math.max(0, entry.getValue() - now.getOrDefault(entry.getKey(), 0));
        // Nothing missing means no consequences at all.
        if (taken <= 0)
            return;
        caught(player, o, taken);
    }

    /** Item counts in the container's own slots, leaving out the player's inventory. */
    private static Map<class_1792, Integer> count(class_1703 menu) {
        // For a class_1707 menu, only slots backed by its own container count. For other menus,
        // every slot not backed by a class_1661 counts.
        class_1263 chest = menu instanceof class_1707 c ? c.method_7629() : null;
        Map<class_1792, Integer> counts = new HashMap<>();
        for (class_1735 slot : menu.field_7761) {
            if (chest != null ? (slot.field_7871 != chest) : (slot.field_7871 instanceof class_1661))
                continue;
            if (slot.method_7677().method_7960())
                continue;
            // The same item spread over several slots is summed.
            counts.merge(slot.method_7677().method_7909(), slot.method_7677().method_7947(), Integer::sum);
        }
        return counts;
    }

    /** The people whose home structure contains this position, bandits excluded. */
    private static Faction owner(class_3218 level, class_2338 at) {
        // If home structures overlap, the first people in Faction.values() order wins.
        for (Faction f : Faction.values()) {
            if (f == Faction.BANDIT)
                continue;
            // The tag id is remains:home/ followed by the people's id.
            class_6862<class_3195> home = class_6862.method_40092(class_7924.field_41246,
                    class_2960.method_60655("remains", "home/" + f.method_15434()));
            if (level.method_27056().method_57560(at, home).method_16657())
                return f;
        }
        return null;
    }

    /**
     * Applies the consequences of a theft; {@code taken} is the number of items taken, or negative for a broken
     * valuable. Witnesses are the owner's folk within sight of the spot.
     */
    private static void caught(class_3222 player, Opened o, int taken) {
        class_3218 level = player.method_51469();
        // Witnesses are searched in a box grown by 20 around the spot, not around the thief, and
        // must belong to the owning people.
        List<Folk> saw = level.method_8390(Folk.class, new class_238(o.at()).method_1014(20),
                w -> w.method_5805() && !w.method_6113() && w.faction() == o.owner() && w.method_6057(player));
        // A broken valuable costs 8. Otherwise the cost is 2 + taken / 8, capped at 12: 5 items
        // cost 2, 30 cost 5 and 80 or more cost 12.
        int loss = taken < 0 ? 8 : Math.min(12, 2 + taken / 8);
        if (!saw.isEmpty())
            loss = taken < 0 ? 20 : Math.min(25, loss * 2);
        // The owner is always charged, seen or not.
        Social.rep(player, o.owner(), -loss, false);
        Heist.theft(player, o.owner(), !saw.isEmpty());
        // Peoples close to the owner hold it against the thief too.
        for (Faction f : Faction.values())
            if (f != o.owner() && Personality.base(f, o.owner()) >= 2)
                Social.rep(player, f, -Math.max(1, loss / 3), false);
        if (saw.isEmpty()) {
            // Unseen: only a broken valuable gets a notice.
            if (taken < 0)
                player.method_7353(class_2561.method_43469("message.remains.thief_unseen", Texts.dat(o.owner()))
                        .method_27692(class_124.field_1065), true);
            return;
        }
        // The seed depends only on the player's UUID and level.method_75260(), so equal inputs
        // pick the same line.
        Random r = new Random(player.method_5667().getLeastSignificantBits() ^ level.method_75260());
        // Sorted ascending by method_5858 to the player, so the first entry is the witness that
        // speaks.
        saw.sort(Comparator.comparingDouble(w -> w.method_5858(player)));
        // saw is non-empty here because of the return above.
        Speech.speak(saw.get(0), Lines.pick("thief", r), Speech.Gesture.POINT, true);
        for (Folk w : saw) {
            w.method_5988().method_35111(player);
            // Keepers within 16 blocks of the spot go after the thief.
            if (w.method_5752().contains(KEEPER) && w.method_5707(o.at().method_46558()) < 256)
                w.method_5980(player);
        }
        player.method_7353(class_2561.method_43469("message.remains.thief", Texts.dat(o.owner()))
                .method_27692(class_124.field_1061), true);
    }

}
