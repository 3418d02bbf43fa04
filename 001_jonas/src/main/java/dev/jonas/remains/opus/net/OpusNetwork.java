/*
 * Holds the mod's payload records, each pairing a TYPE id under the opus namespace with a
 * STREAM_CODEC, along with the server-side handlers. register binds all 18 payload types, 5
 * server-bound and 13 client-bound, under registrar version "1". Client-bound messages are handed
 * to client classes inside ctx.enqueueWork. Server-bound ones go to the handlers here, which also
 * defer through enqueueWork. The atlas and quest handlers ignore senders that are not class_3222
 * and answer: an AtlasViewRequest with an AtlasView, and a TrackQuest or a successful CancelQuest
 * with an OpenChronicle set to the tasks page.
 */
package dev.jonas.remains.opus.net;

import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.opus.neo.neoforge.network.event.RegisterPayloadHandlersEvent;
import dev.jonas.opus.neo.neoforge.network.handling.IPayloadContext;
import dev.jonas.remains.opus.ability.Abilities;
import dev.jonas.remains.opus.beast.BeastFx;
import dev.jonas.remains.opus.chronicle.Atlas;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.chronicle.Guide;
import dev.jonas.remains.opus.client.BeastParticle;
import dev.jonas.remains.opus.client.ChronicleScreen;
import dev.jonas.remains.opus.client.Talking;
import dev.jonas.remains.opus.client.Telegraphs;
import dev.jonas.remains.opus.client.VaskarNote;
import dev.jonas.remains.opus.client.Zaps;
import dev.jonas.remains.opus.client.maps.MapLink;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Talker;
import dev.jonas.remains.opus.social.TitleSync;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Every payload of Opus, registered together.
 */
public final class OpusNetwork {
    /**
     * Only static members; the private constructor keeps it from being created.
     */
    private OpusNetwork() {}

    /** Server opened the chronicle: here is your state. */
    public record OpenChronicle(class_2487 data) implements class_8710 {
        /**
         * The id opus:open_chronicle names this payload on the wire; both sides must register the
         * same id and codec for it to decode.
         */
        public static final class_8710.class_9154<OpenChronicle> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "open_chronicle"));
        public static final class_9139<ByteBuf, OpenChronicle> STREAM_CODEC =
                class_9139.method_56434(class_9135.field_48556, OpenChronicle::data, OpenChronicle::new);
        /**
         * method_56479 hands back TYPE, which is how a sent record finds the codec registered for
         * its id; the same pattern holds for each payload below.
         */
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** A note from Vaskar, shown on the client's screen. */
    public record Note(class_2561 text) implements class_8710 {
        public static final class_8710.class_9154<Note> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "vaskar_note"));
        /**
         * text is coded with class_8824.field_48540, the same codec Talk uses for its line and
         * tier and Option for its label.
         */
        public static final class_9139<class_9129, Note> STREAM_CODEC = class_9139.method_56434(
                class_8824.field_48540,
                Note::text,
                Note::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

        /** Send a chat line, and the note packet too unless the player is a fake one. */
        public static void send(class_3222 p, class_2561 text) {
            // The chat line reaches every player, fake or not, and goes out before the packet.
            p.method_7353(text, false);
            // A FakePlayer has no client connection, so it gets only the chat line and no Note
            // packet.
            if (p instanceof FakePlayer) return;
            PacketDistributor.sendToPlayer(p, new Note(text));
        }
    }

    /** One actor in the scene: an optional line and a gesture. */
    public record Act(int entity, Optional<class_2561> line, int gesture) implements class_8710 {
        public static final class_8710.class_9154<Act> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "act"));
        /**
         * line is an Optional, so a gesture can be sent without any text; the three codecs run in
         * record order: entity, line, gesture.
         */
        public static final class_9139<class_9129, Act> STREAM_CODEC = class_9139.method_56436(
                class_9135.field_48550,
                Act::entity,
                class_8824.field_48985,
                Act::line,
                class_9135.field_48550,
                Act::gesture,
                Act::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }
    /**
     * A dialogue choice. {@code flags} holds the MAIN and ASKED bits.
     */
    public record Option(int id, class_2561 label, int flags) {
        /**
         * These are bits for flags: an option that is both MAIN and ASKED carries 1 | 2 = 3.
         */
        public static final int MAIN = 1;
        public static final int ASKED = 2;

        /**
         * Option has no TYPE because it is never sent on its own; this codec only runs inside
         * Talk's option list.
         */
        public static final class_9139<class_9129, Option> STREAM_CODEC = class_9139.method_56436(
                class_9135.field_48550,
                Option::id,
                class_8824.field_48540,
                Option::label,
                class_9135.field_48550,
                Option::flags,
                (id, label, flags) -> new Option(id, label, flags));
        /**
         * The two-argument form leaves flags at 0, so neither MAIN nor ASKED is set.
         */
        public Option(int id, class_2561 label) { this(id, label, 0); }
    }

    /** A line of dialogue, and the options the speaker can be asked about. */
    public record Talk(int entity, int faction, class_2561 line, class_2561 tier, List<Option> options, boolean end) implements class_8710 {
        public static final class_8710.class_9154<Talk> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "talk"));
        /**
         * Six fields are coded in record order; the option list reuses Option.STREAM_CODEC for
         * each entry through method_56433, with 24 given to class_9135.method_58000.
         */
        public static final class_9139<class_9129, Talk> STREAM_CODEC = class_9139.method_58025(
                class_9135.field_48550,
                Talk::entity,
                class_9135.field_48550,
                Talk::faction,
                class_8824.field_48540,
                Talk::line,
                class_8824.field_48540,
                Talk::tier,
                Option.STREAM_CODEC.method_56433(class_9135.method_58000(24)),
                Talk::options,
                class_9135.field_48547,
                Talk::end,
                Talk::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** The answer, by option id. */
    public record TalkChoice(int entity, int choice) implements class_8710 {
        public static final class_8710.class_9154<TalkChoice> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "talk_choice"));
        /**
         * Sent from client to server; talkChoice resolves entity through the sender before
         * answering.
         */
        public static final class_9139<ByteBuf, TalkChoice> STREAM_CODEC = class_9139.method_56435(
                class_9135.field_48550, TalkChoice::entity, class_9135.field_48550, TalkChoice::choice, TalkChoice::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** A jagged arc between two points, lasting the given ticks. */
    public record Zap(double x0, double y0, double z0, double x1, double y1, double z1, int colour, int ticks) implements class_8710 {
        public static final class_8710.class_9154<Zap> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "zap"));

        /**
         * Encoder and decoder are written by hand and must keep the same order: six doubles, an
         * int colour, then one byte of ticks, 6 × 8 + 4 + 1 = 53 bytes per Zap.
         */
        public static final class_9139<ByteBuf, Zap> STREAM_CODEC = class_9139.method_56437(
                (buf, z) -> {
                    buf.writeDouble(z.x0); buf.writeDouble(z.y0); buf.writeDouble(z.z0);
                    buf.writeDouble(z.x1); buf.writeDouble(z.y1); buf.writeDouble(z.z1);
                    buf.writeInt(z.colour);
                    // Only the low 8 bits of ticks go out, and readByte gives them back signed, so
                    // ticks keeps its value only from 0 to 127; 200 would arrive as -56.
                    buf.writeByte(z.ticks);
                },
                buf -> new Zap(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readByte()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /**
     * A warning painted on the ground before something lands there.
     */
    public record Telegraph(int shape, double x, double y, double z, float yaw, float a, float b, int ticks, int colour) implements class_8710 {
        public static final class_8710.class_9154<Telegraph> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "telegraph"));

        /**
         * Both sides use the same hand-written layout: a shape byte, three doubles, three floats,
         * a short for ticks and an int colour, 1 + 24 + 12 + 2 + 4 = 43 bytes.
         */
        public static final class_9139<ByteBuf, Telegraph> STREAM_CODEC = class_9139.method_56437(
                (b, t) -> {
                    b.writeByte(t.shape); b.writeDouble(t.x); b.writeDouble(t.y); b.writeDouble(t.z);
                    b.writeFloat(t.yaw); b.writeFloat(t.a); b.writeFloat(t.b);
                    // ticks travels as a signed short, so it survives only within -32768 to 32767;
                    // shape, as a signed byte, survives only within -128 to 127.
                    b.writeShort(t.ticks); b.writeInt(t.colour);
                },
                b -> new Telegraph(b.readByte(), b.readDouble(), b.readDouble(), b.readDouble(),
                        b.readFloat(), b.readFloat(), b.readFloat(), b.readShort(), b.readInt()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /**
     * A request for the chart around a point; the server answers with an AtlasView.
     */
    public record AtlasViewRequest(int cx, int cz) implements class_8710 {
        public static final class_8710.class_9154<AtlasViewRequest> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "atlas_view_request"));
        /**
         * Two ints, cx then cz, give the point the server cuts its window around.
         */
        public static final class_9139<ByteBuf, AtlasViewRequest> STREAM_CODEC =
                class_9139.method_56435(class_9135.field_48550, AtlasViewRequest::cx, class_9135.field_48550, AtlasViewRequest::cz, AtlasViewRequest::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Map marks for the client, sent as a list wrapped in a compound under "m". */
    public record MapMarks(class_2499 marks) implements class_8710 {
        public static final class_8710.class_9154<MapMarks> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "map_marks"));
        /**
         * Adapts the compound codec that OpenChronicle also uses into one for a bare list: on
         * decode, method_68569 takes the list out from under "m"; on encode, the list is put into
         * a fresh compound under the same key.
         */
        private static final class_9139<ByteBuf, class_2499> LIST = class_9135.field_48556.method_56432(
                t -> t.method_68569("m"),
                l -> {
                    class_2487 t = new class_2487();
                    t.method_10566("m", l);
                    return t;
                });
        /**
         * marks is coded through LIST, so on the wire it is a compound holding a single "m" entry.
         */
        public static final class_9139<ByteBuf, MapMarks> STREAM_CODEC = class_9139.method_56434(LIST, MapMarks::marks, MapMarks::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** A window of the chart, answering an AtlasViewRequest. */
    public record AtlasView(class_2487 data) implements class_8710 {
        public static final class_8710.class_9154<AtlasView> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "atlas_view"));
        /**
         * The compound from Atlas window travels as is, through the same compound codec as
         * OpenChronicle.
         */
        public static final class_9139<ByteBuf, AtlasView> STREAM_CODEC =
                class_9139.method_56434(class_9135.field_48556, AtlasView::data, AtlasView::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /**
     * Handles AtlasViewRequest from a client. The work is deferred with enqueueWork, the sender
     * must be class_3222, and the reply goes back only to that sender.
     */
    private static void atlasViewRequest(AtlasViewRequest msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            class_1657 p = ctx.player();
            if (!(p instanceof class_3222 sp)) return;
            // Atlas.mapKey picks the key, and window cuts the part around cx, cz from the sender's
            // own atlas.
            String dim = Atlas.mapKey(sp);
            class_2487 w = Atlas.of(sp).window(dim, msg.cx(), msg.cz());
            PacketDistributor.sendToPlayer(sp, new AtlasView(w));
        });
    }

    /** From the chronicle: abandon a quest. */
    public record CancelQuest(UUID quest) implements class_8710 {
        public static final class_8710.class_9154<CancelQuest> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "cancel_quest"));
        public static final class_9139<ByteBuf, CancelQuest> STREAM_CODEC =
                class_9139.method_56434(class_4844.field_48453, CancelQuest::quest, CancelQuest::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Track a quest by its key. */
    public record TrackQuest(String key) implements class_8710 {
        public static final class_8710.class_9154<TrackQuest> TYPE =
                new class_8710.class_9154(class_2960.method_60655("opus", "track_quest"));
        public static final class_9139<ByteBuf, TrackQuest> STREAM_CODEC =
                class_9139.method_56434(class_9135.method_56364(128), TrackQuest::key, TrackQuest::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /**
     * Unlike cancelQuest, this handler resends the chronicle after every track request, without
     * looking at any result from Guide.track.
     */
    private static void trackQuest(TrackQuest msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            class_1657 p = ctx.player();
            if (!(p instanceof class_3222 sp)) return;
            // Tracking comes before the snapshot, so the snapshot is taken after the change.
            Guide.track(sp, msg.key());
            // reopen the chronicle on the tasks page
            class_2487 data = Chronicle.snapshot(sp);
            // The "jump" entry set to "tasks" rides along in the compound, so ChronicleScreen.open
            // on the client gets it with the rest of the data.
            data.method_10582("jump", "tasks");
            PacketDistributor.sendToPlayer(sp, new OpenChronicle(data));
        });
    }

    private static void cancelQuest(CancelQuest msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            class_1657 p = ctx.player();
            if (!(p instanceof class_3222 sp)) return;
            // A false from Social.abandon ends the request with no reply, leaving the client's
            // screen as it is.
            if (!Social.abandon(sp, msg.quest())) return;
            // re-send the chronicle on the tasks page
            class_2487 data = Chronicle.snapshot(sp);
            data.method_10582("jump", "tasks");
            PacketDistributor.sendToPlayer(sp, new OpenChronicle(data));
        });
    }

    /**
     * Unlike the other handlers here, this one accepts any player type. The entity id is looked up
     * through p.method_73183().method_8469, and a null from Talker.of drops the choice.
     */
    private static void talkChoice(TalkChoice msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            class_1657 p = ctx.player();
            Talker t = Talker.of(p.method_73183().method_8469(msg.entity()));
            if (t != null) t.answer(p, msg.choice());
        });
    }

    /**
     * Called with the registration event. The registrar is opened with version "1", and each
     * playToClient or playToServer pairs a TYPE and codec with the handler on the side that
     * receives it.
     */
    public static void register(RegisterPayloadHandlersEvent e) {
        // The lambdas here wrap their work in enqueueWork; TitleSync and Abilities handlers are
        // passed as method references, so any hand-off to another thread is theirs to do.
        e.registrar("1")
                .playToClient(Telegraph.TYPE, Telegraph.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> Telegraphs.add(msg)))
                .playToClient(Zap.TYPE, Zap.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> Zaps.add(msg)))
                .playToClient(BeastFx.Batch.TYPE, BeastFx.Batch.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> BeastParticle.batch(msg)))
                .playToServer(TalkChoice.TYPE, TalkChoice.STREAM_CODEC, OpusNetwork::talkChoice)
                .playToClient(TitleSync.TYPE, TitleSync.STREAM_CODEC,
                        TitleSync::handle)
                .playToClient(TitleSync.Earned.TYPE, TitleSync.Earned.STREAM_CODEC,
                        TitleSync.Earned::handle)
                .playToClient(Note.TYPE, Note.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> VaskarNote.show(msg.text())))
                .playToClient(Act.TYPE, Act.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> Talking.act(msg)))
                .playToClient(Talk.TYPE, Talk.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> Talking.talk(msg)))
                .playToClient(OpenChronicle.TYPE, OpenChronicle.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> ChronicleScreen.open(msg.data())))
                .playToServer(AtlasViewRequest.TYPE, AtlasViewRequest.STREAM_CODEC, OpusNetwork::atlasViewRequest)
                .playToServer(CancelQuest.TYPE, CancelQuest.STREAM_CODEC, OpusNetwork::cancelQuest)
                .playToServer(TrackQuest.TYPE, TrackQuest.STREAM_CODEC, OpusNetwork::trackQuest)
                .playToClient(MapMarks.TYPE, MapMarks.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> MapLink.receive(msg.marks())))
                .playToServer(Abilities.Cast.TYPE, Abilities.Cast.STREAM_CODEC,
                        Abilities::cast)
                .playToClient(Abilities.Cooled.TYPE, Abilities.Cooled.STREAM_CODEC,
                        Abilities::cooled)
                .playToClient(Abilities.Charged.TYPE, Abilities.Charged.STREAM_CODEC,
                        Abilities::charged)
                .playToClient(AtlasView.TYPE, AtlasView.STREAM_CODEC,
                        (msg, ctx) -> ctx.enqueueWork(() -> ChronicleScreen.atlasView(msg.data())));
    }

}
