/*
 * Defines the operator-only /remains command tree for testing the mod in game: laying out rows of
 * corpses, spawning and steering folk, forcing boss moves, handing out quests, setting reputation,
 * locating structures and logged bodies, and scanning an area for misplaced blocks. register
 * builds the whole Brigadier tree, and each leaf calls a private static handler with the
 * CommandContext; handlers read arguments back by name, so a name given in register must match the
 * one a handler reads, such as "outfit", "stage", "cause" or "pose". The corpse commands share one
 * flow: pick a spot in front of the source, settle it with down or hang it on a log, call
 * Corpses.place, then pose, preserve and sync the block entity. Folk lookups go through a 16-block
 * box around the source position, and spawn points come from around and free. The only state
 * outside the handlers is the static suggestion providers here and the BossFight.test flag that
 * bosstest flips.
 */
package dev.jonas.remains;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.jonas.remains.boss.BossFight;
import dev.jonas.remains.boss.Move;
import dev.jonas.remains.chronicle.Atlas;
import dev.jonas.remains.chronicle.Chronicle;
import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.FolkEggItem;
import dev.jonas.remains.living.Roaming;
import dev.jonas.remains.living.Roles;
import dev.jonas.remains.living.Speech;
import dev.jonas.remains.living.Spell;
import dev.jonas.remains.living.Uniques;
import dev.jonas.remains.net.RemainsNetwork;
import dev.jonas.remains.outfit.Outfits;
import dev.jonas.remains.social.Personality;
import dev.jonas.remains.social.Quest;
import dev.jonas.remains.social.QuestGen;
import dev.jonas.remains.social.Social;
import dev.jonas.remains.social.Standing;
import dev.jonas.remains.social.Texts;
import dev.jonas.remains.world.SceneLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Debug commands under /remains. */
public final class RemainsCommands {
    /**
     * The class only holds static handlers and providers, so it is not meant to be instantiated.
     */
    private RemainsCommands() {}

    /** Suggests the known outfit names. */
    private static final SuggestionProvider<CommandSourceStack> OUTFITS =
            (ctx, builder) -> SharedSuggestionProvider.suggestResource(Outfits.names(), builder);

    /** Suggests the corpse pose tags. */
    private static final SuggestionProvider<CommandSourceStack> POSE_TAGS =
            (ctx, builder) -> SharedSuggestionProvider.suggestResource(
                    registry(ctx.getSource())
                            .map(r -> r.getTagNames().map(TagKey::location).toList())
                            .orElse(List.of()),
                    builder);

    /**
     * Suggests every key of the corpse pose registry for the pose argument of place; if the
     * source's registry access has no such registry, it suggests nothing.
     */
    private static final SuggestionProvider<CommandSourceStack> POSE_NAMES =
            (ctx, builder) -> SharedSuggestionProvider.suggestResource(
                    registry(ctx.getSource()).map(Registry::keySet).orElse(Set.of()),
                    builder);

    /** Tab-complete for the serialized names of a string-backed enum. */
    private static SuggestionProvider<CommandSourceStack> of(StringRepresentable[] values) {
        // The serialized names are collected once when the provider is built, so every keystroke
        // reuses the same list; for CorpseStage.values() that is one name per stage.
        List<String> names = new ArrayList<>();
        for (StringRepresentable v : values) names.add(v.getSerializedName());
        return (ctx, builder) -> SharedSuggestionProvider.suggest(names, builder);
    }

    /**
     * Looks the pose registry up by its key in the source's registry access; an empty Optional
     * becomes an empty suggestion list in POSE_TAGS and POSE_NAMES and an empty key set in place.
     */
    private static Optional<Registry<CorpsePose>> registry(CommandSourceStack src) {
        return src.registryAccess().registry(CorpsePose.REGISTRY);
    }

    /**
     * Called with the command registration event; builds a single "remains" literal, and the
     * hasPermission(2) check on that root gates every subcommand below it.
     */
    public static void register(RegisterCommandsEvent event) {
        // stages, causes, people, poses and place all go through withOutfit, so each of those
        // lines can stop before or after an outfit id; the handler reads it back with
        // optional(ctx, "outfit") and gets null when it was left off.
        event.getDispatcher().register(Commands.literal("remains")
                .requires(s -> s.hasPermission(2))
                .then(withOutfit(Commands.literal("stages"), ctx -> row(ctx, Row.STAGES, null)))
                .then(withOutfit(Commands.literal("causes"), ctx -> row(ctx, Row.CAUSES, null)))
                .then(Commands.literal("people")
                        .executes(ctx -> people(ctx, null))
                        .then(withOutfit(
                                arg("race", StringArgumentType.word(), of(Race.values())),
                                ctx -> people(ctx, Race.byName(word(ctx, "race"))))))
                .then(Commands.literal("poses")
                        .executes(ctx -> row(ctx, Row.POSES, Poses.FLOOR))
                        .then(withOutfit(
                                arg("tag", ResourceLocationArgument.id(), POSE_TAGS),
                                ctx -> row(ctx, Row.POSES, TagKey.create(
                                        CorpsePose.REGISTRY, id(ctx, "tag"))))))
                .then(Commands.literal("locate")
                        .then(Commands.argument("what", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        locatable(ctx.getSource()), builder))
                                .executes(ctx -> locate(ctx, StringArgumentType.getString(ctx, "what")))))
                .then(Commands.literal("folk")
                        .then(Commands.argument("role", ResourceLocationArgument.id())
                                .suggests((ctx, builder) ->
                                        SharedSuggestionProvider.suggestResource(Roles.all().keySet(), builder))
                                .executes(ctx -> folk(ctx, id(ctx, "role"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 32))
                                        .executes(ctx -> folk(ctx, id(ctx, "role"),
                                                IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.literal("party")
                        .then(Commands.argument("kind", StringArgumentType.word())
                                .suggests((ctx, builder) ->
                                        SharedSuggestionProvider.suggest(Roaming.kinds(), builder))
                                .executes(ctx -> {
                                    // Sends a roaming party of the chosen kind from the block
                                    // under the source; whatever count Roaming.send returns is
                                    // both reported and used as the command result, and the true
                                    // flag also broadcasts the message to other operators.
                                    int n = Roaming.send(ctx.getSource().getLevel(),
                                            BlockPos.containing(ctx.getSource().getPosition()),
                                            StringArgumentType.getString(ctx, "kind"), null);
                                    // n is already effectively final, so the message lambda can
                                    // use it directly.
                                    ctx.getSource().sendSuccess(() -> Component.literal(n + " set off"), true);
                                    return n;
                                })))
                // Toggles boss test mode; switching it on makes the level forget its uniques.
                .then(Commands.literal("bosstest")
                        .executes(ctx -> {
                            // The flag is static, so it is shared by every level and stays as set
                            // until the command is run again; "on" is read after the flip so the
                            // message shows the new state.
                            BossFight.test = !BossFight.test;
                            boolean on = BossFight.test;

                            // Only switching on calls Uniques.forget; switching off leaves the
                            // level as it is.
                            if (on) Uniques.forget(ctx.getSource().getLevel());

                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("boss test mode " + (on ? "on" : "off")), false);
                            return 1;
                        }))
                // Prints the player's atlas debug text for the current dimension.
                .then(Commands.literal("atlas")
                        .executes(ctx -> {
                            // getPlayerOrException makes the command fail for a non-player source;
                            // the dimension id string, for example "minecraft:overworld", picks
                            // which part of the atlas debug text is returned.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            String d = Atlas.of(p).debug(p.level().dimension().location().toString());
                            // The atlas text is sent only to the caller, with no broadcast to
                            // operators.
                            ctx.getSource().sendSuccess(() -> Component.literal("atlas: " + d), false);
                            return 1;
                        }))
                // Forces the nearest boss into a move aimed at the command's source
                // (falls back to the nearest player), or into a phase with "phaseN".
                .then(Commands.literal("bossmove")
                        .then(Commands.argument("move", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(Move.values())
                                                .map(m -> m.name().toLowerCase(java.util.Locale.ROOT)), builder))
                                .executes(ctx -> bossMove(ctx, StringArgumentType.getString(ctx, "move")))))
                // Spawns two groups of the given roles facing each other.
                .then(Commands.literal("battle")
                        .then(Commands.argument("a", ResourceLocationArgument.id())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(Roles.all().keySet(), builder))
                                .then(Commands.argument("b", ResourceLocationArgument.id())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(Roles.all().keySet(), builder))
                                        .executes(ctx -> battle(ctx, id(ctx, "a"), id(ctx, "b"), 4))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 16))
                                                .executes(ctx -> battle(ctx, id(ctx, "a"), id(ctx, "b"),
                                                        IntegerArgumentType.getInteger(ctx, "count")))))))
                .then(Commands.literal("find")
                        .then(Commands.argument("block", ResourceLocationArgument.id())
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(ctx -> find(ctx, id(ctx, "block"),
                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                        IntegerArgumentType.getInteger(ctx, "z")))))))
                // Makes the nearest folk cast a spell.
                .then(Commands.literal("cast")
                        .then(Commands.argument("spell", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(Spell.values())
                                                .map(Spell::getSerializedName), builder))
                                .executes(ctx -> cast(ctx, StringArgumentType.getString(ctx, "spell")))))
                // Makes the nearest folk say something on a topic, with an
                // optional gesture.
                .then(Commands.literal("say")
                        .then(Commands.argument("topic", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        java.util.List.of("greet", "chatter", "reply",
                                                "battle", "threat", "hurt", "flee", "victory",
                                                "night", "who", "news", "bye"), builder))
                                .executes(ctx -> say(ctx, StringArgumentType.getString(ctx, "topic"), "none"))
                                .then(Commands.argument("gesture", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                java.util.Arrays.stream(Speech.Gesture.values())
                                                        .map(g -> g.name().toLowerCase(
                                                        java.util.Locale.ROOT)), builder))
                                        .executes(ctx -> say(ctx,
                                                StringArgumentType.getString(ctx, "topic"),
                                                StringArgumentType.getString(ctx, "gesture"))))))
                // Offers the player a quest of the given kind from the nearest folk.
                .then(Commands.literal("quest")
                        .then(Commands.argument("kind", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(Quest.Type.values())
                                                .map(t -> t.name().toLowerCase(java.util.Locale.ROOT)), builder))
                                .executes(ctx -> {
                                    // Needs a player and a folk within the nearest-folk box; with
                                    // no folk near, it returns 0 without any message.
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    Folk f = nearestFolk(ctx);
                                    if (f == null) return 0;
                                    // The kind word is upper-cased in the root locale to match the
                                    // enum constant; the suggestions offer the lower-cased names,
                                    // so picking one always round-trips.
                                    Quest.Type t = Quest.Type.valueOf(StringArgumentType.getString(ctx, "kind").toUpperCase(java.util.Locale.ROOT));
                                    Quest q;
                                    // A runtime failure in quest generation is logged with the
                                    // quest type and rethrown, so the command still fails visibly
                                    // while the log keeps the stack trace.
                                    try {
                                        q = QuestGen.forced(p.serverLevel(), f, t);
                                    } catch (RuntimeException ex) {
                                        RemainsMod.LOG.error("quest {} failed", t, ex);
                                        throw ex;
                                    }
                                    // A null quest means the generator found no fitting setup for
                                    // this folk and place; that is reported as a failure and
                                    // nothing is stored.
                                    if (q == null) {
                                        RemainsMod.LOG.info("quest {}: does not fit here", t);
                                        ctx.getSource().sendFailure(Component.literal("That kind of task does not fit here"));
                                        return 0;
                                    }
                                    // The quest is appended to the player's standing and the
                                    // standing is written back with setData before the pitch is
                                    // sent.
                                    Standing s = Social.of(p);
                                    s.quests.add(q);
                                    p.setData(Social.STANDING, s);
                                    // The pitch text is built from the level, the new quest and
                                    // the personality of the folk who offers it.
                                    p.sendSystemMessage(Texts.pitch(p.serverLevel(), q, Personality.of(f)));
                                    // Only quests with a target print its coordinates.
                                    if (q.target != null)
                                        ctx.getSource().sendSuccess(() ->
                                                Component.literal("target " + q.target.toShortString()), false);
                                    return 1;
                                })))
                .then(Commands.literal("questgo")
                        .executes(ctx -> {
                            // Teleports to the most recently added quest, the last in the list;
                            // with no quests it returns 0 and does nothing.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            Standing s = Social.of(p);
                            if (s.quests.isEmpty()) return 0;
                            Quest q = s.quests.get(s.quests.size() - 1);
                            // Stage 1, or a quest with no target, sends the player to the quest's
                            // home; any other stage goes to the target.
                            BlockPos at = q.stage == 1 || q.target == null ? q.home : q.target;
                            // Height is fixed at 200 and x/z are shifted by half a block to the
                            // block centre, so a target at (100, 64, -30) gives a teleport to
                            // (100.5, 200, -29.5).
                            p.teleportTo(at.getX() + 0.5, 200, at.getZ() + 0.5);
                            return 1;
                        }))
                .then(Commands.literal("chronicle")
                        .executes(ctx -> chronicle(ctx, ""))
                        .then(Commands.argument("section", StringArgumentType.word())
                                .executes(ctx -> chronicle(ctx, StringArgumentType.getString(ctx, "section")))))
                .then(Commands.literal("rep")
                        .then(Commands.argument("side", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(Faction.values())
                                                .map(Faction::getSerializedName), builder))
                                .then(Commands.argument("value", IntegerArgumentType.integer(-100, 100))
                                        .executes(ctx -> {
                                            // The side word goes through Texts.faction; an unknown
                                            // side gives null and the command returns 0 silently.
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            Faction f = Texts.faction(StringArgumentType.getString(ctx, "side"));
                                            if (f == null) return 0;
                                            Standing s = Social.of(p);
                                            // The argument type already limits the value to
                                            // -100..100, so setRep only ever sees that range from
                                            // here.
                                            s.setRep(f, IntegerArgumentType.getInteger(ctx, "value"));
                                            p.setData(Social.STANDING, s);
                                            // Social.step runs after the standing has been stored
                                            // with setData, and gets the same object that was just
                                            // written.
                                            Social.step(p, s);
                                            return 1;
                                        }))))
                .then(Commands.literal("talk")
                        .executes(ctx -> talk(ctx, -2))
                        .then(Commands.argument("choice", IntegerArgumentType.integer(-1, 200))
                                .executes(ctx -> talk(ctx, IntegerArgumentType.getInteger(ctx, "choice")))))
                .then(Commands.literal("cut")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> {
                                    // getLoadedBlockPos fails the command when the position is not
                                    // loaded, so cutDown is only called on loaded blocks.
                                    BlockPos p = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                    CorpseBlock.cutDown(ctx.getSource().getLevel(), p);
                                    return 1;
                                })))
                .then(Commands.literal("sleepers")
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(ctx -> sleepers(ctx,
                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                IntegerArgumentType.getInteger(ctx, "z"))))))
                .then(Commands.literal("check")
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(ctx -> check(ctx,
                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                IntegerArgumentType.getInteger(ctx, "z"))))))
                .then(Commands.literal("joins")
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(ctx -> joins(ctx,
                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                IntegerArgumentType.getInteger(ctx, "z"))))))
                .then(Commands.literal("nearby")
                        .executes(ctx -> nearby(ctx, 48))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(4, 256))
                                .executes(ctx -> nearby(ctx,
                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                .then(Commands.literal("place")
                        .then(arg("stage", StringArgumentType.word(), of(CorpseStage.values()))
                                .then(withOutfit(
                                        arg("cause", StringArgumentType.word(), of(CauseOfDeath.values())),
                                        ctx -> place(ctx, null))
                                        .then(withOutfit(
                                                arg("pose", ResourceLocationArgument.id(), POSE_NAMES),
                                                ctx -> place(ctx, id(ctx, "pose"))))))));
    }

    /** Counts folk near x/z that are asleep, asleep off a bed, and awake,
     * and the beds shared by more than one sleeper. */
    private static int sleepers(CommandContext<CommandSourceStack> ctx, int x, int z) {
        // Searches an 80 by 80 column centred on x/z that spans the full build height, so every
        // folk in those columns is counted whatever its y.
        ServerLevel level = ctx.getSource().getLevel();
        Map<BlockPos, Integer> beds = new HashMap<>();
        int asleep = 0, awake = 0, ground = 0;
        for (Folk f : level.getEntitiesOfClass(Folk.class,
                new AABB(x - 40, level.getMinBuildHeight(), z - 40, x + 40, level.getMaxBuildHeight(), z + 40))) {
            // Folk that are awake are counted and skipped before any bed lookup.
            if (!f.isSleeping()) { awake++; continue; }
            asleep++;
            // A sleeper with no stored sleeping position is checked at its own block position
            // instead.
            BlockPos bedPos = f.getSleepingPos().orElse(f.blockPosition());
            // A sleeper whose position does not hold a bed block is counted as sleeping on the
            // ground and left out of the bed map.
            if (!(level.getBlockState(bedPos).getBlock() instanceof BedBlock)) { ground++; continue; }
            // The map counts sleepers per bed position; three folk on one bed give that position
            // the value 3.
            beds.merge(bedPos, 1, Integer::sum);
        }
        // Counts bed positions with more than one sleeper, so that bed with three sleepers adds 1
        // to shared.
        long shared = beds.values().stream().filter(n -> n > 1).count();
        // Copies the counters into effectively final locals so the message lambda can capture
        // them.
        int asleepNow = asleep, awakeNow = awake, onGround = ground;
        ctx.getSource().sendSuccess(() -> Component.literal(
                asleepNow + " asleep (" + onGround + " on the ground), " + awakeNow + " awake, "
                + shared + " beds with more than one"), false);
        // The number of shared beds is the command result.
        return (int) shared;
    }

    /** Reports blocks near x/z that cannot survive where they are, doors
     * blocked on a side, and beds with a full block above them. */
    private static int check(CommandContext<CommandSourceStack> ctx, int x, int z) {
        // Scans a 53 by 53 area (x-26 to x+26 inclusive) from one above the minimum build height
        // up to y 250; the TreeMap keeps problem kinds sorted by text in the report.
        ServerLevel level = ctx.getSource().getLevel();
        Map<String, Integer> count = new TreeMap<>();
        StringBuilder where = new StringBuilder();
        for (BlockPos p : BlockPos.betweenClosed(x - 26, level.getMinBuildHeight() + 1,
                z - 26, x + 26, 250, z + 26)) {
            BlockState state = level.getBlockState(p);
            // Air and any block holding a fluid are skipped, so waterlogged blocks are never
            // reported.
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            String what = null;
            // A block that fails its survival check is reported as floating, together with the
            // block below it; the door and bed checks are else branches, so a floating door or bed
            // is reported only as floating.
            if (!state.canSurvive(level, p)) {
                what = "floating " + BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath()
                        + " on " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(p.below()).getBlock()).getPath();
            } else if (state.getBlock() instanceof DoorBlock
                    && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                // Both the front and the back of a door must be low enough to walk through.
                Direction facing = state.getValue(DoorBlock.FACING);
                // Only the lower half of a door is checked, so each door counts once; a side
                // counts as open when its collision shape tops out below 0.2, so a shape reaching
                // 0.0625 passes and a full block reaching 1.0 does not.
                boolean front = level.getBlockState(p.relative(facing))
                        .getCollisionShape(level, p.relative(facing)).max(Direction.Axis.Y) < 0.2;
                boolean back = level.getBlockState(p.relative(facing.getOpposite()))
                        .getCollisionShape(level, p.relative(facing.getOpposite())).max(Direction.Axis.Y) < 0.2;
                // If the front is open the back must be the blocker, and otherwise the front is
                // named, even when both sides are blocked.
                if (!front || !back)
                    what = "door blocked by " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(
                            p.relative(front ? facing.getOpposite() : facing)).getBlock()).getPath();
            } else if (state.getBlock() instanceof BedBlock
                    && level.getBlockState(p.above()).isCollisionShapeFullBlock(level, p.above())) {
                // A bed is flagged when the block right above it has a full-block collision shape.
                what = "bed under a block";
            }
            if (what == null) continue;
            // Each problem text is its own key, so two floating blocks on different ground show up
            // as two entries.
            count.merge(what, 1, Integer::sum);
            // Positions are appended only while the total number of problems found so far is at
            // most eight; with ten problems the counts cover all ten but only the first eight get
            // coordinates.
            if (count.values().stream().mapToInt(Integer::intValue).sum() <= 8)
                where.append(" | ").append(what).append(" ").append(p.toShortString());
        }
        // The report is the TreeMap's text, such as "{bed under a block=2}", followed by the
        // listed positions.
        String report = count.isEmpty() ? "nothing wrong" : count + where.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(report), false);
        // The result is the number of distinct problem kinds, not the number of blocks.
        return count.size();
    }

    /**
     * Forces a move or phase on the nearest folk that has a fight; the search box reaches 48
     * blocks on each axis around the source, so it is a cube 96 blocks wide.
     */
    private static int bossMove(CommandContext<CommandSourceStack> ctx, String name) {
        ServerLevel level = ctx.getSource().getLevel();
        Vec3 at = ctx.getSource().getPosition();
        // The nearest folk with a fight within 48 blocks.
        Folk boss = null;
        for (Folk f : level.getEntitiesOfClass(Folk.class, new AABB(at, at).inflate(48),
                folk -> folk.fight() != null)) {
            // The nearest boss is chosen by squared distance, which orders the same way as true
            // distance without a square root.
            if (boss == null || f.distanceToSqr(at) < boss.distanceToSqr(at)) boss = f;
        }
        if (boss == null) {
            ctx.getSource().sendFailure(Component.literal("no boss within 48 blocks"));
            return 0;
        }
        // Any word beginning with "phase" is read as a phase number before any move lookup, so
        // "phase2" gives substring "2" and forcePhase(2).
        if (name.startsWith("phase")) {
            boss.fight().forcePhase(Integer.parseInt(name.substring(5)));
            return 1;
        }
        // The source entity is the target when it is living; a source without one, such as a
        // command block, falls back to the player nearest the boss within 48 blocks.
        LivingEntity t = ctx.getSource().getEntity() instanceof LivingEntity l
                ? l : level.getNearestPlayer(boss, 48);
        if (t == null) {
            ctx.getSource().sendFailure(Component.literal("nobody to aim at"));
            return 0;
        }
        // The move name is upper-cased to the enum constant, matching the lower-cased names that
        // the suggestions offer.
        boss.fight().force(Move.valueOf(name.toUpperCase(java.util.Locale.ROOT)), t);
        return 1;
    }

    /** Lists up to twelve blocks of a kind near x/z, with their facing and
     * whether the block in front of them is solid. */
    private static int find(CommandContext<CommandSourceStack> ctx, ResourceLocation block, int x, int z) {
        // Looks up the block by id and lists matches in a 49 by 49 area around x/z across almost
        // the whole build height.
        ServerLevel level = ctx.getSource().getLevel();
        Block b = BuiltInRegistries.BLOCK.get(block);
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(x - 24, level.getMinBuildHeight() + 1,
                z - 24, x + 24, level.getMaxBuildHeight() - 1, z + 24)) {
            BlockState s = level.getBlockState(p);
            // n counts every match, but only the first twelve are listed; with fifteen matches
            // twelve positions are shown and the total reads 15.
            if (!s.is(b) || n++ >= 12) continue;
            out.append(' ').append(p.toShortString());
            if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                Direction d = s.getValue(BlockStateProperties.HORIZONTAL_FACING);
                BlockPos front = p.relative(d);
                // The block in front, along the horizontal facing, counts as blocked when it has
                // any collision shape at all.
                boolean shut = !level.getBlockState(front).getCollisionShape(level, front).isEmpty();
                out.append(' ').append(d.getSerializedName()).append(shut ? " BLOCKED" : "");
            }
            out.append(';');
        }
        // The total is copied into a final local for the message lambda.
        int total = n;
        ctx.getSource().sendSuccess(() -> Component.literal(total + " x " + block + ":" + out), false);
        return n;
    }

    /**
     * Checks that both halves of each bed are present, and that fences, panes, walls and stairs
     * already have the shape their neighbours would give them, in a 49 by 49 area from just above
     * the minimum build height up to y 200.
     */
    private static int joins(CommandContext<CommandSourceStack> ctx, int x, int z) {
        ServerLevel level = ctx.getSource().getLevel();
        int bad = 0, all = 0, beds = 0, badBeds = 0;
        StringBuilder where = new StringBuilder();
        for (BlockPos p : BlockPos.betweenClosed(x - 24, level.getMinBuildHeight() + 1,
                z - 24, x + 24, 200, z + 24)) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof BedBlock) {
                // Each half of a bed must have the other half next to it.
                boolean foot = s.getValue(BedBlock.PART) == net.minecraft.world.level.block.state.properties.BedPart.FOOT;
                Direction f = s.getValue(BedBlock.FACING);
                // A foot half expects its head one block along its facing and a head half expects
                // its foot one block behind; a foot facing north at (0, 64, 0) looks for the head
                // at (0, 64, -1).
                BlockPos o = p.relative(foot ? f : f.getOpposite());
                BlockState other = level.getBlockState(o);
                beds++;
                // The pair is fine when the neighbour is the same bed block with the other part;
                // each half is visited on its own, so the counts are of halves, and a lone half
                // adds one broken entry.
                if (other.is(s.getBlock()) && other.getValue(BedBlock.PART) != s.getValue(BedBlock.PART)) continue;
                badBeds++;
                where.append(" BED ").append(p.toShortString());
                continue;
            }
            // Fences, panes, walls and stairs whose shape would change on a neighbour update.
            if (!(s.getBlock() instanceof CrossCollisionBlock)
                    && !(s.getBlock() instanceof WallBlock)
                    && !(s.getBlock() instanceof StairBlock)) continue;
            all++;
            // updateFromNeighbourShapes recomputes the state from the surrounding blocks; block
            // states are shared instances, so an identical result means the block already joins
            // its neighbours.
            if (Block.updateFromNeighbourShapes(s, level, p) == s) continue;
            // bad counts every unjoined block, but only the first five get a position and their
            // full state in the report.
            if (bad++ < 5) where.append(' ').append(p.toShortString()).append(' ').append(s);
        }
        // Copies the counters into effectively final locals for the message lambda.
        int badCount = bad, allCount = all, badBedCount = badBeds, bedCount = beds;
        ctx.getSource().sendSuccess(() -> Component.literal(
                badCount + " of " + allCount + " not joined, "
                + badBedCount + " of " + bedCount + " bed halves broken:" + where), false);
        return bad;
    }

    /** Spawns folk of a role around the command's position. */
    private static int folk(CommandContext<CommandSourceStack> ctx, ResourceLocation role, int count) {
        // An unknown role fails the command before anything spawns; the count argument defaults to
        // 1 and is limited to 1..32.
        if (Roles.get(role) == null) {
            ctx.getSource().sendFailure(Component.literal("No such role: " + role));
            return 0;
        }
        BlockPos at = BlockPos.containing(ctx.getSource().getPosition());
        ServerLevel level = ctx.getSource().getLevel();
        // Each folk gets its own random column within three blocks, so a group spreads out instead
        // of stacking on one block.
        for (int i = 0; i < count; i++) FolkEggItem.spawn(level, around(level, at, 3), role);
        ctx.getSource().sendSuccess(() -> Component.literal(count + " x " + role), true);
        return count;
    }

    /** Opens the chronicle for the player, optionally at a section. */
    private static int chronicle(CommandContext<CommandSourceStack> ctx, String section)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // The chronicle snapshot gets a "jump" entry only when a section was given; the bare
        // command passes an empty string and opens the chronicle without one.
        CompoundTag data = Chronicle.snapshot(p);
        if (!section.isEmpty()) data.putString("jump", section);
        // The snapshot goes to that player's client in the OpenChronicle payload.
        PacketDistributor.sendToPlayer(p, new RemainsNetwork.OpenChronicle(data));
        return 1;
    }

    /** The nearest living folk within 16 blocks of the command's position. */
    @Nullable
    private static Folk nearestFolk(CommandContext<CommandSourceStack> ctx) {
        // The box reaches 16 blocks on each axis, so it is a cube; a folk in its corner can be up
        // to about 27.7 blocks away, and the nearest living one by squared distance wins.
        Vec3 at = ctx.getSource().getPosition();
        return ctx.getSource().getLevel()
                .getEntitiesOfClass(Folk.class, new AABB(at, at).inflate(16),
                        Entity::isAlive)
                .stream().min(java.util.Comparator.comparingDouble(f -> f.distanceToSqr(at)))
                .orElse(null);
    }

    /** Makes the nearest folk speak right away, with the named gesture. */
    private static int say(CommandContext<CommandSourceStack> ctx, String topic, String gesture) {
        // With no folk near, the command fails with a message.
        Folk f = nearestFolk(ctx);
        if (f == null) {
            ctx.getSource().sendFailure(Component.literal("Nobody near to say it"));
            return 0;
        }
        // The gesture is matched by name ignoring case; an unknown word, or the "none" that the
        // bare form passes, leaves NONE.
        Speech.Gesture g = Speech.Gesture.NONE;
        for (Speech.Gesture option : Speech.Gesture.values())
            if (option.name().equalsIgnoreCase(gesture)) g = option;
        // The speech argument is the folk's given name, or its display name when the given name is
        // empty.
        Object arg = f.given().isEmpty() ? f.getName().getString() : f.given();
        // Speaks at once through Speech.say; a false return is reported as the folk's faction
        // having nothing to say on that topic.
        if (!Speech.say(f, topic, g, true, arg)) {
            ctx.getSource().sendFailure(Component.literal(
                    f.faction().getSerializedName() + " have nothing to say to " + topic));
            return 0;
        }
        return 1;
    }

    /**
     * Opens the talk menu of the nearest folk, as a right-click on them does;
     * with a choice given, answers that choice instead.
     */
    private static int talk(CommandContext<CommandSourceStack> ctx, int choice)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Needs a player source, as both interact and answer act on that player.
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        Folk f = nearestFolk(ctx);
        if (f == null) {
            ctx.getSource().sendFailure(Component.literal("Nobody near to talk to"));
            return 0;
        }
        // -2 comes only from the bare "talk" form, since the argument allows -1..200, and it opens
        // the menu as a main-hand right-click; any given choice is passed to answer unchanged.
        if (choice == -2) f.interact(p, InteractionHand.MAIN_HAND);
        else f.answer(p, choice);
        return 1;
    }

    /**
     * Finds the spell whose serialized name equals the word exactly; unlike say, case matters
     * here, and an unknown name fails the command.
     */
    private static int cast(CommandContext<CommandSourceStack> ctx, String name) {
        Spell spell = null;
        for (Spell s : Spell.values()) if (s.getSerializedName().equals(name)) spell = s;
        if (spell == null) {
            ctx.getSource().sendFailure(Component.literal("No such spell: " + name));
            return 0;
        }
        ServerLevel level = ctx.getSource().getLevel();
        Vec3 at = ctx.getSource().getPosition();
        AABB box = new AABB(at, at).inflate(16);
        // The caster is chosen the same way as in nearestFolk: the nearest living folk in the
        // 16-block box.
        Folk caster = level.getEntitiesOfClass(Folk.class, box, Entity::isAlive).stream()
                .min(java.util.Comparator.comparingDouble(folk -> folk.distanceToSqr(at))).orElse(null);
        if (caster == null) {
            ctx.getSource().sendFailure(Component.literal("Nobody near to cast it"));
            return 0;
        }
        // An aid spell targets the caster; otherwise its target, or the nearest living non-player.
        LivingEntity target = spell.aid ? caster : caster.getTarget();
        // With no target, the nearest living entity within 16 blocks of the caster's bounding box
        // is used, leaving out players and the caster itself.
        if (target == null)
            target = level.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(16),
                            e -> e.isAlive() && e != caster && !(e instanceof Player)).stream()
                    .min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(caster)))
                    .orElse(null);
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("Nobody to cast it at"));
            return 0;
        }
        // The spell is cast straight away on the chosen target.
        spell.cast(caster, target);
        // spell was reassigned in the lookup loop, so it is copied into a final local for the
        // message lambda.
        final Spell cast = spell;
        ctx.getSource().sendSuccess(() -> Component.literal(
                caster.getName().getString() + " casts " + cast.getSerializedName()), false);
        return 1;
    }

    /**
     * Both roles are checked before anything spawns, so a bad id spawns neither group; count
     * defaults to 4 and is limited to 1..16.
     */
    private static int battle(CommandContext<CommandSourceStack> ctx, ResourceLocation a, ResourceLocation b, int count) {
        if (Roles.get(a) == null || Roles.get(b) == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown role"));
            return 0;
        }
        BlockPos at = BlockPos.containing(ctx.getSource().getPosition());
        ServerLevel level = ctx.getSource().getLevel();
        // Six blocks ahead of the source, one group eight blocks to each side.
        Direction d = ctx.getSource().getEntity() != null
                ? ctx.getSource().getEntity().getDirection() : Direction.NORTH;
        // Facing north, side is east, so the groups centre 6 blocks north and 8 blocks west and
        // east of the source: (-8, 64, -6) and (8, 64, -6) from (0, 64, 0).
        Direction side = d.getClockWise();
        // Each pass spawns one of each role, each scattered up to two blocks around its group
        // centre.
        for (int i = 0; i < count; i++) {
            FolkEggItem.spawn(level, around(level, at.relative(d, 6).relative(side, -8), 2), a);
            FolkEggItem.spawn(level, around(level, at.relative(d, 6).relative(side,  8), 2), b);
        }
        ctx.getSource().sendSuccess(() -> Component.literal(
                count + " x " + a + "  vs  " + count + " x " + b), true);
        // The result is the total number spawned, both groups together.
        return count * 2;
    }

    /**
     * Picks a random x and z within r of at: nextInt(2r+1) - r gives -3..3 for r = 3; the y comes
     * from the heightmap that ignores leaves.
     */
    private static BlockPos around(ServerLevel level, BlockPos at, int r) {
        int x = at.getX() + level.random.nextInt(2 * r + 1) - r;
        int z = at.getZ() + level.random.nextInt(2 * r + 1) - r;
        BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, at.getY(), z));
        int i = 0;
        // Climbs until the block and the one above it both have no collision, at most 12 steps; if
        // no gap turns up, the position 12 above the heightmap spot is returned anyway.
        while (i < 12 && !(free(level, p) && free(level, p.above()))) { p = p.above(); i++; }
        return p;
    }

    /**
     * A block counts as free when its collision shape is empty, so air and plants without
     * collision pass.
     */
    private static boolean free(ServerLevel level, BlockPos p) {
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty();
    }

    /** Everything "locate" can be given: next, page, rich and the mod's
     * structures. */
    private static List<String> locatable(CommandSourceStack src) {
        // Three fixed words first, then the paths of every structure in the "remains" namespace,
        // sorted.
        List<String> out = new ArrayList<>(List.of("next", "page", "rich"));
        src.registryAccess().registryOrThrow(Registries.STRUCTURE).keySet().stream()
                .filter(k -> k.getNamespace().equals("remains"))
                .map(ResourceLocation::getPath).sorted().forEach(out::add);
        return out;
    }

    /** The structure id path for a locate name: "cross_" names map to "crosses_". */
    private static String structureName(String what) {
        // For example "cross_x" becomes "crosses_x"; every other name is used as given.
        return what.startsWith("cross_") ? "crosses_" + what.substring(6) : what;
    }

    /** The nearest Remains structure of that name, or null if there is none. */
    @Nullable
    private static BlockPos nearestStructure(CommandSourceStack src, String what) {
        // An id with no matching structure gives an empty holder and a null result.
        Registry<Structure> reg = src.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<Holder.Reference<Structure>> holder = reg.getHolder(
                ResourceLocation.fromNamespaceAndPath("remains", structureName(what)));
        if (holder.isEmpty()) return null;
        ServerLevel level = src.getLevel();
        // Searches from the block under the source with a search radius of 100, not skipping known
        // structures, and returns the position part of the result pair.
        var found = level.getChunkSource().getGenerator().findNearestMapStructure(level,
                HolderSet.direct(holder.get()), BlockPos.containing(src.getPosition()), 100, false);
        return found == null ? null : found.getFirst();
    }

    /** Points at the nearest structure of a name, the "next" target held in
     * the inventory, or the nearest logged body with a page or riches. */
    private static int locate(CommandContext<CommandSourceStack> ctx, String what) {
        CommandSourceStack src = ctx.getSource();
        // The dimension id string is compared with the scene log entries further down.
        String dim = src.getLevel().dimension().location().toString();
        Vec3 at = src.getPosition();

        BlockPos where = null;
        // Scans the player's main inventory; the loop does not stop at a match, so the last stack
        // with a target in this dimension wins.
        if (what.equals("next")) {
            // The target stored on an inventory item, if it is in this dimension.
            if (src.getEntity() instanceof ServerPlayer sp)
                for (ItemStack st : sp.getInventory().items) {
                    GlobalPos target = st.get(RemainsComponents.TARGET.get());
                    if (target != null && target.dimension() == src.getLevel().dimension())
                        where = target.pos();
                }
        } else if (!what.equals("page") && !what.equals("rich")) {
            where = nearestStructure(src, what);
        }
        // Words that found no spot, such as "next" with no matching item or a structure name with
        // no structure, fall through to the scene log search below under the same name.
        if (where != null) {
            // Loads the chunk before reading the heightmap, so the height comes from real terrain.
            src.getLevel().getChunk(where);
            BlockPos top = src.getLevel().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, where);
            // Under a ceiling the heightmap is useless: look down for a spot to stand on.
            if (src.getLevel().dimensionType().hasCeiling()) {
                // Scans from y 100 down to 31 above the minimum build height for two air blocks
                // over a solid one; if none is found, the heightmap spot is kept.
                for (int y = 100; y > src.getLevel().getMinBuildHeight() + 30; y--) {
                    BlockPos p = new BlockPos(where.getX(), y, where.getZ());
                    if (src.getLevel().getBlockState(p).isAir()
                            && src.getLevel().getBlockState(p.above()).isAir()
                            && src.getLevel().getBlockState(p.below()).isSolid()) {
                        top = p;
                        break;
                    }
                }
            }
            // The distance is measured with the source raised to the target's block y, so the only
            // vertical part left is the half-block centre offset.
            return found(src, what, top, Vec3.atCenterOf(top).distanceTo(new Vec3(at.x, top.getY(), at.z)));
        }

        // Otherwise the nearest matching scene log entry in this dimension.
        SceneLog.Entry best = null;
        // The best distance starts at the largest double, so the first matching entry always
        // replaces it.
        double bestD = Double.MAX_VALUE;
        for (SceneLog.Entry e : SceneLog.get(src.getServer()).entries()) {
            // Entries count only when they are in the same dimension and their kind equals the
            // word given.
            if (!e.dim().equals(dim) || !e.kind().equals(what)) continue;
            // A loaded body must still have its page, or still be rich and unstripped.
            if ((what.equals("page") || what.equals("rich"))
                    && src.getLevel().isLoaded(e.pos())
                    && !(src.getLevel().getBlockEntity(e.pos()) instanceof CorpseBlockEntity cce
                    && (what.equals("page") ? cce.hasPage() : (cce.wealthy() && !cce.stripped()))))
                continue;
            // Entries in unloaded chunks skip the block check and compete on their logged position
            // alone; the distance here is full 3D from the source.
            double d = Vec3.atCenterOf(e.pos()).distanceTo(at);
            if (d < bestD) { bestD = d; best = e; }
        }
        // No match in this dimension gives a failure with the word as its argument.
        if (best == null) {
            src.sendFailure(Component.translatable("commands.remains.locate.none", what));
            return 0;
        }
        return found(src, what, best.pos(), bestD);
    }

    /** Reports a find with clickable coordinates and the distance. */
    private static int found(CommandSourceStack src, String what, BlockPos p, double bestD) {
        // The coordinates are green, suggest a /tp one block above the spot when clicked, and show
        // the standard coordinate tooltip on hover.
        Component coords = ComponentUtils.wrapInSquareBrackets(Component.translatable("chat.coordinates",
                        p.getX(), p.getY(), p.getZ()))
                .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + p.getX() + " " + (p.getY() + 1) + " " + p.getZ()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("chat.coordinates.tooltip"))));
        // The distance is rounded, so 12.6 shows and returns as 13; the rounded value is also the
        // command result.
        int dist = (int) Math.round(bestD);
        src.sendSuccess(() -> Component.translatable("commands.remains.locate.found", what, coords, dist), false);
        return dist;
    }

    /** Lists the corpses in loaded chunks within the radius, nearest first,
     * with what they died of and where. */
    private static int nearby(CommandContext<CommandSourceStack> ctx, int radius) {
        // Lists corpses within radius of the source; radius defaults to 48 and is limited to
        // 4..256.
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        Vec3 at = src.getPosition();
        List<CorpseBlockEntity> found = new ArrayList<>();
        // Block x/z are floored and shifted right by 4 to get chunk coordinates, which also works
        // for negative positions.
        int cx = (int) Math.floor(at.x) >> 4, cz = (int) Math.floor(at.z) >> 4;
        // Checks a square of chunks reaching radius/16 + 1 from the centre chunk; radius 48 gives
        // a reach of 4, so a 9 by 9 square of chunks.
        for (int r = (radius >> 4) + 1, x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                // getChunkNow returns only chunks that are already loaded, so unloaded ones are
                // skipped and never loaded here.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                // Each block entity is kept only when it is a corpse whose block centre is within
                // radius in 3D.
                for (BlockEntity be : chunk.getBlockEntities().values())
                    if (be instanceof CorpseBlockEntity cbe
                            && Vec3.atCenterOf(cbe.getBlockPos()).distanceTo(at) <= radius)
                        found.add(cbe);
            }
        }
        // Sorts nearest first, recomputing each distance during the sort.
        found.sort(java.util.Comparator.comparingDouble(
                cbe -> Vec3.atCenterOf(cbe.getBlockPos()).distanceTo(at)));
        // The header reports every corpse found, while at most twelve lines follow.
        src.sendSuccess(() -> Component.translatable("commands.remains.nearby", found.size(), radius), false);
        for (int i = 0; i < Math.min(12, found.size()); i++) {
            CorpseBlockEntity corpse = found.get(i);
            BlockState st = corpse.getBlockState();
            BlockPos p = corpse.getBlockPos();
            boolean book = corpse.hasPage();
            // Each line shows the name, or "?" when it is empty, then race, stage and cause from
            // translation keys, the position, and tags for a page or riches.
            Component line = Component.literal(
                            (corpse.name().isEmpty() ? "?" : corpse.name()) + " - ")
                    .append(Component.translatable("race.remains." + corpse.person().race().getSerializedName()))
                    .append(", ")
                    .append(Component.translatable("gui.remains.stage." + st.getValue(CorpseBlock.STAGE).getSerializedName()))
                    .append(", ")
                    .append(Component.translatable("gui.remains.cause." + st.getValue(CorpseBlock.CAUSE).getSerializedName()))
                    .append(String.format(" @ %d %d %d", p.getX(), p.getY(), p.getZ()))
                    .append(book ? " [page]" : "")
                    .append(corpse.wealthy() ? " [rich]" : "");
            src.sendSuccess(() -> line, false);
        }
        return found.size();
    }

    // --- builder helpers ---------------------------------------------------

    @FunctionalInterface
    private interface Run { int go(CommandContext<CommandSourceStack> ctx); }

    /** Adds an executor to a node and an optional trailing outfit argument,
     * so the line can end at either depth. */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T withOutfit(T node, Run run) {
        // The same Run is attached to the node and to a child "outfit" node, so the handler runs
        // at either depth and relies on optional to tell which.
        node.executes(ctx -> run.go(ctx));
        // The node is returned so callers can hang more children on it, as place does with its
        // pose argument.
        node.then(arg("outfit", ResourceLocationArgument.id(), OUTFITS)
                .executes(ctx -> run.go(ctx)));
        return node;
    }

    /** Wraps an argument node with a suggestion provider. */
    private static <T> RequiredArgumentBuilder<CommandSourceStack, T> arg(
            String name, ArgumentType<T> type, SuggestionProvider<CommandSourceStack> suggest) {
        // The argument node and its suggestion provider are built in one call to keep register
        // shorter.
        return Commands.argument(name, type).suggests(suggest);
    }

    /**
     * Fails when the named argument is not on the parsed path, so it is only used where the
     * argument is required.
     */
    private static ResourceLocation id(CommandContext<CommandSourceStack> ctx, String name) {
        return ResourceLocationArgument.getId(ctx, name);
    }

    // ============================================================ /remains place

    /** Null where the argument was left off. */
    @org.jetbrains.annotations.Nullable
    private static ResourceLocation optional(CommandContext<CommandSourceStack> ctx, String name) {
        // Brigadier's getArgument throws IllegalArgumentException for an argument that was not
        // parsed, which is turned into null here.
        try {
            return ResourceLocationArgument.getId(ctx, name);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Reads a word argument that is required on the path that reaches the caller.
     */
    private static String word(CommandContext<CommandSourceStack> ctx, String name) {
        return StringArgumentType.getString(ctx, name);
    }

    /**
     * Selects which single attribute varies along a row laid out by the row handler.
     */
    private enum Row { STAGES, CAUSES, POSES }

    /**
     * Lays one corpse 3 blocks in front of the source, using the stage and cause words and an
     * optional outfit and pose; poseId is non-null only when the pose argument was reached.
     */
    private static int place(CommandContext<CommandSourceStack> ctx,
                             @org.jetbrains.annotations.Nullable ResourceLocation poseId) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        CorpseStage stage = CorpseStage.byName(word(ctx, "stage"));
        CauseOfDeath cause = CauseOfDeath.byName(word(ctx, "cause"));
        // The source's yaw is turned into a horizontal direction that decides where the body goes
        // and which way it faces.
        Direction look = Direction.fromYRot(src.getRotation().y);
        // A lone id after the cause is parsed as the outfit; one that names a pose and no outfit is the pose.
        ResourceLocation outfit = optional(ctx, "outfit");
        // With stage, cause and a single id, Brigadier binds the id to "outfit"; if it is not a
        // known outfit but is a pose key, it is moved over to be the pose, so "place fresh unknown
        // remains:on_back" poses the body on its back when on_back is not an outfit.
        if (poseId == null && outfit != null && !Outfits.has(outfit)
                && registry(src).map(Registry::keySet).orElse(Set.of()).contains(outfit)) {
            poseId = outfit;
            outfit = null;
        }
        // A body is wall-mounted only when its pose says so; with no pose it lies on the floor.
        Mount mount = poseId != null && Poses.get(level, poseId).mount() == Mount.WALL
                ? Mount.WALL : Mount.FLOOR;
        // The spot is 3 blocks ahead in the direction the source looks.
        BlockPos p = BlockPos.containing(src.getPosition()).relative(look, 3);
        // Floor poses drop to the ground; wall poses get a log behind them to hang on.
        if (mount == Mount.FLOOR) p = down(level, p);
        else {
            // A wall body moves up one block and gets a spruce log directly behind it, further
            // along the look direction, only where the block there can be replaced; flag 3 updates
            // neighbours and sends the change to clients.
            p = p.above();
            BlockPos behind = p.relative(look);
            if (level.getBlockState(behind).canBeReplaced())
                level.setBlock(behind, net.minecraft.world.level.block.Blocks.SPRUCE_LOG.defaultBlockState(), 3);
        }
        // The body faces back toward the source; a false return means there was no room and
        // nothing else is changed.
        if (!Corpses.place(level, p, look.getOpposite(), stage, cause, mount,
                level.getRandom(), outfit)) {
            src.sendFailure(Component.translatable("commands.remains.no_room"));
            return 0;
        }
        // When a corpse block entity is there, it is posed as requested, marked preserved and
        // synced to clients.
        if (level.getBlockEntity(p) instanceof CorpseBlockEntity be) {
            if (poseId != null) be.look(poseId, 0, be.person());
            // Kept from decaying.
            be.setPreserved(true);
            be.sync();
        }
        // p is reassigned above, so it is copied into a final local for the message lambda.
        BlockPos at = p;
        src.sendSuccess(() -> Component.translatable("commands.remains.laid", at.toShortString()), false);
        return 1;
    }

    // ============================================================ /remains rows

    private static int row(CommandContext<CommandSourceStack> ctx, Row what,
                           @org.jetbrains.annotations.Nullable TagKey<CorpsePose> tag) {
        // Lays bodies in a line starting 4 blocks ahead and running clockwise from the look
        // direction, 3 blocks apart; facing south the line runs west, so body 2 sits 6 blocks west
        // of the start.
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        Vec3 at = src.getPosition();
        Direction look = Direction.fromYRot(src.getRotation().y);
        Direction across = look.getClockWise();
        BlockPos start = BlockPos.containing(at).relative(look, 4);

        ResourceLocation outfit = optional(ctx, "outfit");

        // Only a pose row needs the tag's members; the bare "poses" form passes Poses.FLOOR as the
        // tag.
        List<ResourceLocation> poses = what == Row.POSES ? inTag(level, tag) : List.of();
        int count = switch (what) {
            case STAGES -> CorpseStage.values().length;
            case CAUSES -> CauseOfDeath.values().length;
            case POSES  -> poses.size();
        };
        // A pose tag with no members, or one the registry does not have, gives zero and the
        // no_poses failure.
        if (count == 0) {
            src.sendFailure(Component.translatable("commands.remains.no_poses"));
            return 0;
        }
        int laid = 0;
        for (int i = 0; i < count; i++) {
            // Attributes that do not vary along the row are fixed at FRESH and UNKNOWN, so a row
            // differs in one attribute only.
            CorpseStage stage = what == Row.STAGES ? CorpseStage.values()[i] : CorpseStage.FRESH;
            CauseOfDeath cause = what == Row.CAUSES ? CauseOfDeath.values()[i] : CauseOfDeath.UNKNOWN;
            ResourceLocation poseId = what == Row.POSES ? poses.get(i) : null;
            // Wall poses get a spruce log behind them to hang on.
            Mount mount = poseId != null && Poses.get(level, poseId).mount() == Mount.WALL
                    ? Mount.WALL : Mount.FLOOR;
            BlockPos p = start.relative(across, i * 3);
            if (mount == Mount.FLOOR) p = down(level, p);
            else {
                p = p.above();
                BlockPos behind = p.relative(look);
                if (level.getBlockState(behind).canBeReplaced())
                    level.setBlock(behind, net.minecraft.world.level.block.Blocks.SPRUCE_LOG.defaultBlockState(), 3);
            }
            // A failed placement leaves a gap in the line without shifting the later bodies, and
            // laid counts only the successes.
            if (Corpses.place(level, p, look.getOpposite(), stage, cause, mount, level.getRandom(), outfit)) {
                if (level.getBlockEntity(p) instanceof CorpseBlockEntity be) {
                    if (poseId != null) be.look(poseId, 0, be.person());
                    be.setPreserved(true);
                    be.sync();
                }
                laid++;
            }
        }
        // laid is copied into a final local for the message lambda.
        int n = laid;
        src.sendSuccess(() -> Component.translatable("commands.remains.laid_out", n), false);
        return laid;
    }

    /** Lays out one body per variant of every race (or of one race), lying
     * on their backs, one row per race. */
    private static int people(CommandContext<CommandSourceStack> ctx, @org.jetbrains.annotations.Nullable Race only) {
        // One row per race, rows 4 blocks apart along the look direction and variants 2 blocks
        // apart across it; with the start 4 ahead, row 2 and variant 3 land 12 blocks ahead and 6
        // to the side.
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        Direction look = Direction.fromYRot(src.getRotation().y);
        Direction across = look.getClockWise();
        BlockPos start = BlockPos.containing(src.getPosition()).relative(look, 4);
        ResourceLocation outfit = optional(ctx, "outfit");
        // Every body here uses the on_back pose.
        ResourceLocation onBack = ResourceLocation.fromNamespaceAndPath("remains", "on_back");
        int laid = 0, row = 0;
        for (Race race : Race.values()) {
            // row advances only for races that are laid out, so a single chosen race is always
            // laid in the first row.
            if (only != null && race != only) continue;
            for (int v = 0; v < race.variants(); v++) {
                // Each spot is dropped onto the ground before placing.
                BlockPos p = down(level, start.relative(across, v * 2).relative(look, row * 4));
                if (Corpses.place(level, p, look.getOpposite(), CorpseStage.FRESH,
                        CauseOfDeath.UNKNOWN, Mount.FLOOR, level.getRandom(), outfit)) {
                    if (level.getBlockEntity(p) instanceof CorpseBlockEntity be) {
                        // The random person chosen at placement is replaced with the exact race
                        // and variant for this slot.
                        be.look(onBack, 0, new Person(race, v));
                        be.setPreserved(true);
                        be.sync();
                    }
                    laid++;
                }
            }
            row++;
        }
        // laid is copied into a final local for the message lambda.
        int n = laid;
        src.sendSuccess(() -> Component.translatable("commands.remains.laid_out", n), false);
        return laid;
    }

    /** Moves down until the block below is not air. */
    private static BlockPos down(ServerLevel level, BlockPos p) {
        // Stops at the minimum build height, so a column that is all air ends there; only air is
        // skipped, so water or plants below count as ground.
        while (p.getY() > level.getMinBuildHeight() && level.getBlockState(p.below()).isAir())
            p = p.below();
        return p;
    }

    /** The ids of the poses in a tag, sorted. */
    private static List<ResourceLocation> inTag(ServerLevel level, @org.jetbrains.annotations.Nullable TagKey<CorpsePose> tag) {
        // Returns an empty list for a null tag, a missing registry or a missing tag, which row
        // turns into the no_poses failure.
        List<ResourceLocation> out = new ArrayList<>();
        if (tag == null) return out;
        Optional<Registry<CorpsePose>> reg = level.registryAccess().registry(CorpsePose.REGISTRY);
        if (reg.isEmpty()) return out;
        Optional<HolderSet.Named<CorpsePose>> set = reg.get().getTag(tag);
        if (set.isEmpty()) return out;
        // Holders without a resource key are skipped, so only keyed poses make it into the list.
        for (Holder<CorpsePose> h : set.get()) h.unwrapKey().map(ResourceKey::location).ifPresent(out::add);
        // Sorting gives the same row order on every run, whatever order the tag lists its members.
        out.sort(ResourceLocation::compareTo);
        return out;
    }
}
