package dev.jonas.roads;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Registers the road features, the config, travel tracking and the /roads and /roadmarks commands.
 */
@Mod(VaskarRoads.ID)
public final class VaskarRoads {
	public static final String ID = "vaskar_roads";
	static final Logger LOG = LogUtils.getLogger();

	private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, ID);

	public static final DeferredHolder<Feature<?>, RoadFeature> ROADS =
		FEATURES.register("roads", RoadFeature::new);

	public static final DeferredHolder<Feature<?>, NetherRoadFeature> NETHER_ROADS =
		FEATURES.register("nether_roads", NetherRoadFeature::new);

	/**
	 * Features go on the mod bus. Game events go on the NeoForge bus.
	 */
	public VaskarRoads(IEventBus bus, ModContainer mod) {
		FEATURES.register(bus);
		mod.registerConfig(ModConfig.Type.COMMON, RoadsConfig.SPEC);

		// Only server-side players are tracked. Client tick events are ignored.
		NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post e) -> {
			if (e.getEntity() instanceof ServerPlayer p) Travel.tick(p);
		});

		NeoForge.EVENT_BUS.addListener((LevelEvent.Load e) -> {
			if (e.getLevel() instanceof ServerLevel s) Roads.loaded(s);
		});
		NeoForge.EVENT_BUS.addListener((LevelEvent.Unload e) -> {
			// On unload both road networks are released, but only Roads is told about loads.
			if (e.getLevel() instanceof ServerLevel s) { Roads.unloaded(s); NetherRoads.unloaded(s); }
		});
		NeoForge.EVENT_BUS.addListener(VaskarRoads::commands);
	}

	static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(ID, path);
	}

	private static void commands(RegisterCommandsEvent e) {
		// /roadmarks has no permission check. /roads needs permission level 2.
		e.getDispatcher().register(Commands.literal("roadmarks")
			.executes(c -> roadmarks(c.getSource())));

		e.getDispatcher().register(Commands.literal("roads")
			.requires(s -> s.hasPermission(2))
			.then(Commands.literal("netherat")
				.then(Commands.argument("x", IntegerArgumentType.integer())
					.then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> {
						var net = NetherRoads.net(c.getSource().getLevel());
						if (net == null) return 0;
						String l = NetherRoadFeature.explain(net, IntegerArgumentType.getInteger(c, "x"),
							IntegerArgumentType.getInteger(c, "z"));
						c.getSource().sendSuccess(() -> Component.literal(l), false);
						return 1;
					}))))
			.then(Commands.literal("nether").executes(c -> nether(c.getSource(), 400))
				.then(Commands.argument("blocks", IntegerArgumentType.integer(16, 4000))
					.executes(c -> nether(c.getSource(), IntegerArgumentType.getInteger(c, "blocks")))))
			.then(Commands.literal("under")
				.then(Commands.argument("pos", Vec3Argument.vec3())
					.executes(c -> {
						var v = Vec3Argument.getVec3(c, "pos");
						String k = Travel.kind(c.getSource().getLevel(), v.x, v.y, v.z);
						c.getSource().sendSuccess(() -> Component.literal(k == null ? "no road" : k), false);
						// Returns 0 when off-road, so the result can drive conditional command
						// chains.
						return k == null ? 0 : 1;
					})))
			.then(Commands.literal("why")
				.then(Commands.argument("i", IntegerArgumentType.integer())
					.then(Commands.argument("j", IntegerArgumentType.integer()).executes(c -> {
						var net = Roads.net(c.getSource().getLevel());
						if (net == null) return 0;
						for (String l : net.explain(IntegerArgumentType.getInteger(c, "i"),
							IntegerArgumentType.getInteger(c, "j")))
							c.getSource().sendSuccess(() -> Component.literal(l), false);
						return 1;
					}))))
			.then(Commands.literal("route")
				.then(Commands.argument("from", BlockPosArgument.blockPos())
					.then(Commands.argument("to", BlockPosArgument.blockPos())
						.executes(c -> {
							List<BlockPos> pts = Roads.route(c.getSource().getLevel(),
								BlockPosArgument.getBlockPos(c, "from"),
								BlockPosArgument.getBlockPos(c, "to"));
							StringBuilder sb = new StringBuilder(pts.isEmpty() ? "No road between them" : pts.size() + " points:");
							for (var p : pts) sb.append(' ').append(p.getX()).append(',').append(p.getY()).append(',').append(p.getZ());
							c.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
							return pts.size();
						}))))
			.then(Commands.literal("find")
				.then(Commands.argument("what", StringArgumentType.word())
					.suggests((c, sb) -> SharedSuggestionProvider.suggest(
						new String[]{"bridge", "tunnel", "rest", "mouth"}, sb))
					.executes(c -> {
						var net = Roads.net(c.getSource().getLevel());
						if (net == null) return 0;
						// Position is floored before the shift so negative coordinates land in the
						// right chunk. For example, x = -0.5 floors to -1, giving chunk -1; a
						// plain cast would give 0.
						var here = new ChunkPos(
							((int) Math.floor(c.getSource().getPosition().x)) >> 4,
							((int) Math.floor(c.getSource().getPosition().z)) >> 4);
						String what = StringArgumentType.getString(c, "what");
						// The search spans 2 cells each way around the source's cell.
						int radius = 2;
						if ("mouth".equals(what)) {
							StringBuilder sb = new StringBuilder("tunnel mouths (x y z yaw):");
							for (var m : net.mouths(net.cell(here.x), net.cell(here.z), radius))
								sb.append(' ').append(m[0]).append(',').append(m[1]).append(',').append(m[2]).append(',').append(m[3]);
							c.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
							return 1;
						}
						// Any word other than "tunnel", "rest" or "mouth" searches bridges (mode
						// 1).
						byte mode = "tunnel".equals(what) ? (byte) 2 : (byte) 1;
						List<BlockPos> found = "rest".equals(what)
							? RoadFeature.restSpots(net.edgesNear(net.cell(here.x), net.cell(here.z), radius), net.seed)
							: net.find(net.cell(here.x), net.cell(here.z), radius, mode);
						StringBuilder sb = new StringBuilder(found.size() + " found:");
						for (var p : found) sb.append(' ').append(p.getX()).append(',').append(p.getY()).append(',').append(p.getZ());
						c.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
						return found.size();
					})))
			.then(Commands.literal("at")
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
					.executes(c -> {
						var p = BlockPosArgument.getBlockPos(c, "pos");
						var rn = Roads.net(c.getSource().getLevel());
						if (rn == null) return 0;
						String l = rn.plan(p.getX(), p.getZ());
						c.getSource().sendSuccess(() -> Component.literal(l), false);
						return 1;
					})))
			.then(Commands.literal("dump")
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
					.executes(c -> {
						var p = BlockPosArgument.getBlockPos(c, "pos");
						var rn = Roads.net(c.getSource().getLevel());
						if (rn == null) return 0;
						StringBuilder sb = new StringBuilder("edge,k,x,z,s,mode,live,hw" + System.lineSeparator());
						int id = 0;
						// Dumps roads within one cell of the given block's chunk.
						for (var r : rn.edgesNear(rn.cell(p.getX() >> 4), rn.cell(p.getZ() >> 4), 1)) {
							for (int k = 0; k < r.n; k++)
								sb.append(id).append(',').append(k).append(',').append(r.x[k]).append(',').append(r.z[k])
								  .append(',').append(r.s[k]).append(',').append(r.mode[k]).append(',').append(r.live[k])
								  .append(',').append(r.hw[k]).append(System.lineSeparator());
							id++;
						}
						// The file is written to the server's working directory. A write failure
						// returns 0 with no message.
						try { Files.writeString(Path.of("roads-dump.csv"), sb); }
						catch (IOException ex) { return 0; }
						int n = id;
						c.getSource().sendSuccess(() -> Component.literal(n + " roads written to roads-dump.csv"), false);
						return n;
					})))
			.then(Commands.literal("stats")
				.executes(c -> { String r = Stats.report(); c.getSource().sendSuccess(() -> Component.literal(r), false); return 1; })
				.then(Commands.literal("reset").executes(c -> { Stats.reset(); return 1; })))
			.then(Commands.literal("places").executes(c -> places(c.getSource(), 2))
				.then(Commands.argument("cells", IntegerArgumentType.integer(0, 6))
					.executes(c -> places(c.getSource(), IntegerArgumentType.getInteger(c, "cells"))))));
	}

	/**
	 * r is a radius in blocks: 400 by default, 16 to 4000 when given.
	 */
	private static int nether(CommandSourceStack src, int r) {
		NetherRoads.Net net = NetherRoads.net(src.getLevel());
		if (net == null) { src.sendFailure(Component.literal("No Nether ways here")); return 0; }
		Vec3 at = src.getPosition();
		for (NetherRoads.Node n : net.nodesWithin((float) at.x, (float) at.z, r))
			src.sendSuccess(() -> Component.literal("place " + n.id() + " " + n.x() + " " + n.z() + " ground " + n.ground()
				+ (n.faced() ? " gate " + n.gx() + " " + n.gz() : "")), false);
		int count = 0;
		StringBuilder dump = new StringBuilder();
		for (NetherRoads.Way w : net.waysAround((float) at.x, (float) at.z, r)) {
			int[] kinds = new int[4];
			// Mode indexes 0 to 3 are road, bridge, tunnel and causeway, matching the line below.
			for (byte m : w.mode) kinds[m]++;
			for (int k = 0; k < w.n; k++)
				dump.append(count).append(' ').append(k).append(' ')
					.append((int) Math.floor(w.x[k])).append(' ').append(w.s[k]).append(' ')
					.append((int) Math.floor(w.z[k])).append(' ').append(w.mode[k]).append("\n");
			// Midpoint sample; with n = 7 it reads index 3.
			int mid = w.n / 2;
			String line = "way " + w.a.x() + "," + w.a.z() + " -> " + w.b.x() + "," + w.b.z()
				+ " len " + w.n + " road " + kinds[0] + " bridge " + kinds[1] + " tunnel " + kinds[2] + " causeway " + kinds[3]
				+ " mid " + (int) w.x[mid] + " " + (int) w.s[mid] + " " + (int) w.z[mid];
			src.sendSuccess(() -> Component.literal(line), false);
			count++;
		}
		// The text dump is best effort. The way count is returned even if writing fails.
		try { Files.writeString(Path.of("nether_ways.txt"), dump); } catch (IOException ignored) {}
		return count;
	}

	/**
	 * Scans the 3 by 3 cells around the source off the server thread. Replies are sent back on the
	 * server thread.
	 */
	private static int roadmarks(CommandSourceStack src) {
		var level = src.getLevel();
		var rn = Roads.net(level);
		if (rn == null) { src.sendFailure(Component.literal("No roads here")); return 0; }

		var pos = BlockPos.containing(src.getPosition());
		int ci = rn.cell(pos.getX() >> 4), cj = rn.cell(pos.getZ() >> 4);
		String dim = level.dimension().location().toString();
		// Vanilla dimensions map to fixed names. Others replace ':' with '$', for example
		// "aether:the_aether" becomes "aether$the_aether".
		String xaeroDim = dim.equals("minecraft:overworld") ? "overworld"
			: dim.equals("minecraft:the_nether") ? "the-nether"
			: dim.equals("minecraft:the_end") ? "the-end" : dim.replace(':', '$');
		src.sendSuccess(() -> Component.literal("Looking for places and crossroads near..."), false);

		CompletableFuture.runAsync(() -> {
			List<String> lines = new ArrayList<>();
			for (int i = ci - 1; i <= ci + 1; i++)
				for (int j = cj - 1; j <= cj + 1; j++) {
					var n = rn.node(i, j);
					String name;
					if (n.settled()) {
						name = RoadFeature.pretty(n.id());
					} else {
						// An unsettled node with a place keeps roads at 0 and is therefore
						// skipped.
						int roads = 0;
						if (n.place() == null) for (int[] q : rn.incident(i, j))
							if (rn.edge(q[0], q[1], q[2]) != null) roads++;
						if (roads < 3) continue; // unsettled nodes count only where three or more roads meet
						name = "Crossroads";
					}
					int x = n.gx(), y = n.ground(), z = n.gz();
					// The waypoint initial is the name's first letter. The colour is 10 for
					// settled places and 6 for crossroads.
					String xaero = "xaero-waypoint:" + name + ":" + name.charAt(0) + ":" + x + ":" + y + ":" + z
						+ ":" + (n.settled() ? 10 : 6) + ":false:0:Internal-" + xaeroDim + "-waypoints";
					// JourneyMap-style waypoint text
					String jm = "[name:\"" + name + "\", x:" + x + ", y:" + y + ", z:" + z + ", dim:" + dim + "]";
					lines.add(name + "  " + jm + "  " + xaero);
				}
			level.getServer().execute(() -> {
			if (lines.isEmpty()) src.sendSuccess(() -> Component.literal("No places or crossroads near"), false);
			for (String l : lines) src.sendSuccess(() -> Component.literal(l), false);
		});
		});
		// Returns 1 at once. The results arrive later from the async scan.
		return 1;
	}

	private static int places(CommandSourceStack src, int r) {
		var level = src.getLevel();
		var net = Roads.net(level);
		if (net == null) {
			src.sendFailure(Component.literal("No roads in " + level.dimension().location()));
			return 0;
		}
		// Centres on the world spawn unless the source is an entity. With r = 2 this lists up to
		// 25 cells.
		var here = new ChunkPos(net.level.getSharedSpawnPos());
		if (src.getEntity() != null) here = src.getEntity().chunkPosition();
		int ci = net.cell(here.x), cj = net.cell(here.z), count = 0;
		for (int i = ci - r; i <= ci + r; i++)
			for (int j = cj - r; j <= cj + r; j++) {
				var node = net.node(i, j);
				int roads = 0;
				for (int[] n : net.incident(i, j))
					if (net.edge(n[0], n[1], n[2]) != null) roads++;
				// Cells with neither a place nor any road are not listed.
				if (node.place() == null && roads == 0) continue;
				String what = node.place() == null ? "crossroads"
					: node.id() + (node.settled() ? "" : " (kept clear)");
				String line = "[" + i + "," + j + "] " + what + " at "
					+ node.gx() + " " + node.ground() + " " + node.gz()
					+ ", " + roads + " roads" + (net.onHighway(node) ? ", highway" : "");
				src.sendSuccess(() -> Component.literal(line), false);
				count++;
			}
		return count;
	}
}
