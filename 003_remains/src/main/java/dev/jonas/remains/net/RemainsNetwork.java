/*
 * Defines the mod's custom play-phase payloads and registers each one with its direction, wire
 * codec and handler. Packets sent to the client go to client-side classes: telegraphs, dialogue
 * acts and lines, chronicle data and atlas windows. Packets sent to the server go to private
 * handlers here, which check the sender's state before acting: editing a corpse pose, answering a
 * dialogue, or asking for an atlas window. The server answers an atlas request with an AtlasView
 * to the same player. Every handler defers its work with enqueueWork, so world and screen access
 * runs on the game's main thread rather than the network thread.
 */
package dev.jonas.remains.net;

import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.chronicle.Atlas;
import dev.jonas.remains.client.ChronicleScreen;
import dev.jonas.remains.client.Talking;
import dev.jonas.remains.client.Telegraphs;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.menu.CorpseMenu;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Packets between server and client. */
public final class RemainsNetwork {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private RemainsNetwork() {}

    public static void register(RegisterPayloadHandlersEvent e) {
        // Both sides must register under the same version string, and the order of fields in each
        // codec below is the wire format. Any codec change therefore has to be made on both sides
        // together.
        e.registrar("5")
            .playToClient(Telegraph.TYPE, Telegraph.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> Telegraphs.add(msg)))
            .playToServer(EditPose.TYPE, EditPose.STREAM_CODEC,
                RemainsNetwork::editPose)
            .playToServer(TalkChoice.TYPE, TalkChoice.STREAM_CODEC,
                RemainsNetwork::talkChoice)
            .playToClient(Act.TYPE, Act.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> Talking.act(msg)))
            .playToClient(Talk.TYPE, Talk.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> Talking.talk(msg)))
            // the chronicle and its atlas
            .playToClient(OpenChronicle.TYPE, OpenChronicle.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> ChronicleScreen.open(msg.data())))
            .playToServer(AtlasViewRequest.TYPE, AtlasViewRequest.STREAM_CODEC,
                RemainsNetwork::atlasViewRequest)
            .playToClient(AtlasView.TYPE, AtlasView.STREAM_CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> ChronicleScreen.atlasView(msg.data())));
    }

    /** Sends the requested atlas window of the player's dimension back to the player. */
    private static void atlasViewRequest(AtlasViewRequest msg, IPayloadContext ctx) {
        // ServerPlayer is required because sendToPlayer only accepts one; any other player type is
        // ignored and gets no reply.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // The atlas is keyed by the full dimension id, so each dimension has its own map
                // data.
                String dim = sp.level().dimension().location().toString();
                // The cx and cz sent by the client go straight into Atlas.window, and the tag it
                // builds is returned in an AtlasView that ChronicleScreen.atlasView receives on
                // the client.
                CompoundTag w = Atlas.of(sp)
                    .window(dim, msg.cx(), msg.cz());
                PacketDistributor.sendToPlayer(sp, new AtlasView(w));
            }
        });
    }

    /** The player picked an answer; the folk entity handles it. */
    private static void talkChoice(TalkChoice msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The entity is looked up by its network id in the player's own level. If no entity
            // has that id, or it is not a Folk, the answer is dropped without a reply.
            if (player.level().getEntity(msg.entity())
                instanceof Folk folk)
                folk.answer(player, msg.choice());
        });
    }

    /** Server: apply the edited pose to the corpse on its mount, and sync. */
    private static void editPose(EditPose msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The checks run in a fixed order before anything changes. First the player's open
            // menu must be a CorpseMenu at the same position as the packet, then the player must
            // pass mayEdit, then a CorpseBlockEntity must still be there. Failing any of them ends
            // the request silently.
            if (!(player.containerMenu instanceof CorpseMenu menu)
                || !menu.pos().equals(msg.pos()))
                return; // stale request, or not the open corpse
            if (!CorpseMenu.mayEdit(player)) return;
            if (!(player.level().getBlockEntity(msg.pos())
                    instanceof CorpseBlockEntity be))
                return;
            // The block state is read so the incoming pose can be placed on the block's current
            // MOUNT value.
            BlockState state = be.getBlockState();
            // A present pose is converted with on(mount) before it is stored. An empty Optional
            // stores null, which is how a client clears the custom pose.
            be.setCustomPose(msg.pose()
                .map(p -> p.on(state.getValue(
                    CorpseBlock.MOUNT)))
                .orElse(null));
            // Without this sync the change stays on the server and clients keep drawing the old
            // pose.
            be.sync();
        });
    }

    /** Client asks to set or clear the custom pose of a corpse. */
    public record EditPose(BlockPos pos, Optional<CorpsePose> pose)
            implements CustomPacketPayload {
        /**
         * The namespaced id is what both sides use to match incoming bytes to this record.
         */
        public static final Type<EditPose> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "edit_pose"));
        /**
         * Encodes the block position, then a presence flag and the pose written through
         * CorpsePose's data codec.
         */
        public static final StreamCodec<ByteBuf, EditPose> STREAM_CODEC =
            StreamCodec.composite(
                BlockPos.STREAM_CODEC, EditPose::pos,
                ByteBufCodecs.optional(ByteBufCodecs.fromCodec(CorpsePose.CODEC)),
                    EditPose::pose,
                EditPose::new);

        /**
         * Networking routes the payload by this type, so it must return this record's own TYPE.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** The player's answer in a dialogue with an entity. */
    public record TalkChoice(int entity, int choice)
            implements CustomPacketPayload {
        public static final Type<TalkChoice> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "talk_choice"));
        /**
         * Two var-ints: the entity's network id, then the chosen answer number that Folk.answer
         * receives.
         */
        public static final StreamCodec<ByteBuf, TalkChoice> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, TalkChoice::entity,
                ByteBufCodecs.VAR_INT, TalkChoice::choice, TalkChoice::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** A gesture by an entity, sometimes with a spoken line. */
    public record Act(int entity, Optional<Component> line,
                      int gesture)
            implements CustomPacketPayload {
        public static final Type<Act> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "act"));
        /**
         * Uses RegistryFriendlyByteBuf because the Component codecs need registry access. The line
         * is sent as an optional component, so a gesture can arrive with no text.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Act>
            STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Act::entity,
            ComponentSerialization.OPTIONAL_STREAM_CODEC, Act::line,
            ByteBufCodecs.VAR_INT, Act::gesture,
            Act::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** One dialogue line and its answers. */
    public record Talk(int entity, int faction, Component line,
                       Component tier,
                       List<Option> options, boolean end)
            implements CustomPacketPayload {
        public static final Type<Talk> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "talk"));
        /**
         * Options are limited to 24 entries; decoding a longer list fails. The end flag comes last
         * on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Talk>
            STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Talk::entity,
            ByteBufCodecs.VAR_INT, Talk::faction,
            ComponentSerialization.STREAM_CODEC, Talk::line,
            ComponentSerialization.STREAM_CODEC, Talk::tier,
            Option.STREAM_CODEC.apply(ByteBufCodecs.list(24)), Talk::options,
            ByteBufCodecs.BOOL, Talk::end,
            Talk::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    /**
     * One answer inside a Talk, sent as its id as a var-int followed by its label.
     */
    public record Option(int id, Component label) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Option>
            STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Option::id,
            ComponentSerialization.STREAM_CODEC, Option::label,
            Option::new);
    }

    /** A telegraph shape for the client to draw. */
    public record Telegraph(int shape, double x, double y, double z,
                            float yaw, float a, float b,
                            int ticks, int colour)
            implements CustomPacketPayload {
        public static final Type<Telegraph> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "telegraph"));
        /**
         * A hand-written fixed layout of 43 bytes. Shape must fit in a signed byte and ticks in a
         * signed short to survive the round trip; for example, ticks of 40000 read back as -25536.
         */
        public static final StreamCodec<ByteBuf, Telegraph> STREAM_CODEC =
            StreamCodec.of(
                (buf, t) -> {
                    // The writes must stay in exactly the order the reader below uses, or every
                    // later field is decoded from the wrong bytes.
                    buf.writeByte(t.shape());
                    buf.writeDouble(t.x()); buf.writeDouble(t.y()); buf.writeDouble(t.z());
                    buf.writeFloat(t.yaw()); buf.writeFloat(t.a()); buf.writeFloat(t.b());
                    buf.writeShort(t.ticks());
                    buf.writeInt(t.colour());
                },
                buf -> new Telegraph(buf.readByte(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readShort(), buf.readInt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client says which atlas window it wants. */
    public record AtlasViewRequest(int cx, int cz)
            implements CustomPacketPayload {
        public static final Type<AtlasViewRequest> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "atlas_view_request"));
        /**
         * Both coordinates are var-ints, so small values take fewer bytes on the wire.
         */
        public static final StreamCodec<ByteBuf, AtlasViewRequest> STREAM_CODEC =
            StreamCodec.composite(
                ByteBufCodecs.VAR_INT, AtlasViewRequest::cx,
                ByteBufCodecs.VAR_INT, AtlasViewRequest::cz,
                AtlasViewRequest::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** The atlas window the server built, as a CompoundTag. */
    public record AtlasView(CompoundTag data)
            implements CustomPacketPayload {
        public static final Type<AtlasView> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "atlas_view"));
        /**
         * The whole atlas window travels as one NBT compound, so its layout is set by Atlas and
         * ChronicleScreen, not by this codec.
         */
        public static final StreamCodec<ByteBuf, AtlasView> STREAM_CODEC =
            StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, AtlasView::data,
                AtlasView::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Opens the chronicle screen with the given data. */
    public record OpenChronicle(CompoundTag data)
            implements CustomPacketPayload {
        public static final Type<OpenChronicle> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("remains", "open_chronicle"));
        /**
         * Carries an NBT compound that ChronicleScreen.open receives as is.
         */
        public static final StreamCodec<ByteBuf, OpenChronicle> STREAM_CODEC =
            StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, OpenChronicle::data,
                OpenChronicle::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
