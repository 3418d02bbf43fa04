package dev.jonas.remains.living;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.net.RemainsNetwork;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/** Things people say. Lines live in one JSON file of line counts per voice and topic. */
public final class Speech extends SimplePreparableReloadListener<Map<String, Map<String, Integer>>> {

    /**
     * Only the top-most resource pack's copy of this file is read; copies in lower packs are not
     * merged in.
     */
    private static final ResourceLocation FILE = ResourceLocation.fromNamespaceAndPath("remains", "remains/speech.json");
    /**
     * Replaced whole on each reload and never changed in place, so a reader sees either the old
     * map or the new one. It starts empty, so line() returns null until the first load.
     */
    private static volatile Map<String, Map<String, Integer>> counts = Map.of();

    /** Topics that are spoken loudly. */
    private static final Set<String> LOUD = Set.of("battle", "threat", "victory", "flee", "hurt");

    @Override
    protected Map<String, Map<String, Integer>> prepare(ResourceManager manager, ProfilerFiller profiler) {
        // A missing file leaves this empty, which silences every voice rather than failing the
        // reload.
        Map<String, Map<String, Integer>> out = new HashMap<>();
        Optional<Resource> res = manager.getResource(FILE);
        if (res.isEmpty()) return out;
        // One bad entry stops the parse there. Voices already read are kept, and the voice being
        // read when it failed is dropped whole, because it is only put after its inner loop ends.
        try (Reader r = res.get().openAsReader()) {
            JsonObject root = new Gson().fromJson(r, JsonObject.class);
            for (var voice : root.entrySet()) {
                Map<String, Integer> topics = new HashMap<>();
                // A non-numeric count throws and ends up in the catch below.
                for (var topic : voice.getValue().getAsJsonObject().entrySet()) topics.put(topic.getKey(), topic.getValue().getAsInt());
                out.put(voice.getKey(), topics);
            }
        } catch (Exception e) {
            RemainsMod.LOG.error("speech.json is broken", e);
        }
        return out;
    }

    @Override
    protected void apply(Map<String, Map<String, Integer>> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // Swaps in the whole map at once; prepare() does the parsing, and this only publishes the
        // result.
        counts = loaded;
    }

    /** The way someone talks with their hands. Server-decided; the client mirrors it from a packet. */
    public enum Gesture {
        /**
         * The ordinal goes into the packet, so inserting or reordering constants changes what an
         * existing number means. Add new gestures at the end.
         */
        NONE, WAVE, CHEER, COWER, POINT, NOD, STRETCH, SCRATCH
    }

    /** One of this faction's lines for the topic, or null when there isn't one. */
    @Nullable
    public static Component line(Folk f, String topic, Object... args) {
        String voice = f.faction().getSerializedName();
        // An unknown voice or topic gives null here, the same as a count of zero.
        Integer n = counts.getOrDefault(voice, Map.of()).get(topic);
        if (n == null || n <= 0) return null;
        // Picks a key "speech.remains.<voice>.<topic>.<i>" with i in [0, n). A count of 3 means
        // keys .0, .1 and .2 must all exist in the lang file.
        return Component.translatable("speech.remains." + voice + "." + topic + "." + f.getRandom().nextInt(n), args);
    }

    /**
     * Say a thing, and do a thing with your hands. An urgent line skips the check whether this one may talk right now.
     * Returns whether a line was actually spoken.
     */
    public static boolean say(Folk f, String topic, Gesture g, boolean urgent, Object... args) {
        // Only the server speaks, and the dead never do.
        if (f.level().isClientSide || !f.isAlive()) return false;
        if (!urgent && !f.mayTalk()) return false;
        Component c = line(f, topic, args);
        if (c == null) return false;
        // Loudness follows the topic alone, never the caller.
        speak(f, c, g, LOUD.contains(topic));
        return true;
    }

    /** Put the words up and strike the gesture. The packet carries the words themselves. */
    public static void speak(Folk f, @Nullable Component c, Gesture g, boolean loud) {
        // Words keep the speaker busy for a random 70 to 109. A gesture with no words passes 0.
        f.spoke(c != null ? 70 + f.getRandom().nextInt(40) : 0);
        PacketDistributor.sendToPlayersTrackingEntity(f, new RemainsNetwork.Act(f.getId(), Optional.ofNullable(c), g.ordinal()));
    }

    public static void gesture(Folk f, Gesture g) {
        PacketDistributor.sendToPlayersTrackingEntity(f, new RemainsNetwork.Act(f.getId(), Optional.empty(), g.ordinal()));
    }

    /** A rumour about the nearest leader of another roaming party: which party, and which way to them. Null when there is nobody else to hear of. */
    @Nullable
    public static Component rumour(Folk f) {
        Folk best = null;
        double d = Double.MAX_VALUE;
        // Searches a box 256 across and 64 up and down from the block. It counts only party
        // leaders who roam, have a party, and are not in f's party.
        for (Folk o : f.level().getEntitiesOfClass(Folk.class, new AABB(f.blockPosition()).inflate(256, 64, 256),
                c -> c.roamer() && c.leader() == null && !c.party().isEmpty() && !c.party().equals(f.party()))) {
            // Squared distance, so the near/far test below compares against 96 * 96.
            double dd = o.distanceToSqr(f);
            if (dd < d) { d = dd; best = o; }
        }
        if (best == null) return null;
        BlockPos a = f.blockPosition(), b = best.blockPosition();
        int dx = b.getX() - a.getX(), dz = b.getZ() - a.getZ();
        // The larger axis wins, and ties go to north/south. For dx = 10 and dz = -30, this gives
        // "north"; +x is east and +z is south.
        String dir = Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? "east" : "west") : (dz > 0 ? "south" : "north");
        return Component.translatable(d < 96 * 96 ? "talk.remains.rumour.near" : "talk.remains.rumour.far",
                Component.translatable("talk.remains.party." + best.party()),
                Component.translatable("talk.remains.dir." + dir));
    }
}
