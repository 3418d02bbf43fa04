/*
 * runs the client from a script file named by the remains.autoshot property, for taking
 * screenshots. on each client tick with a player and level present, it loads the script once,
 * counts down waiting, then consumes lines until one pauses or stops it. cmd lines run on the
 * integrated server, and items opens a screen with a grid of corpse stacks.
 */
package dev.jonas.remains.client;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** dev only: -Dremains.autoshot=<script file>. a line is cmd, wait <ticks>, shot <name>, items, close, gui, labels, gamma or quit */
@EventBusSubscriber(modid = "remains", value = Dist.CLIENT)
public final class Autoshot {
  private Autoshot() {}

  private static final String FILE = System.getProperty("remains.autoshot");
  private static Deque<String> script;
  /**
   * starts at 200 and counts down only while a player and level exist, so the first line runs
   * about 200 ticks after entering a world.
   */
  private static int waiting = 200;

  @SubscribeEvent
  public static void tick(ClientTickEvent.Post e) {
    if (FILE == null) return;
    var mc = Minecraft.getInstance();
    if (mc.player == null || mc.level == null) return;

    if (script == null) {
      try {
        script = new ArrayDeque<>(Files.readAllLines(Path.of(FILE)));
      } catch (IOException ex) {
        RemainsMod.LOG.error("autoshot: cannot read {}", FILE, ex);
        // an unreadable file becomes a one-line quit script, so the client stops once the initial
        // wait ends.
        script = new ArrayDeque<>(List.of("quit"));
      }
      // no hud, no pause menu on focus loss
      mc.options.hideGui = true;
      mc.options.pauseOnLostFocus = false;
      mc.options.renderDistance().set(16);
    }
    // post-decrement: wait 40 sets waiting to 40, the ticks that see 40 down to 1 return, and the
    // next line runs on the 41st tick.
    if (waiting-- > 0) return;

    while (!script.isEmpty()) {
      String line = script.poll().trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      // splits at the first space only, so a cmd argument keeps its own spaces.
      String[] w = line.split(" ", 2);
      switch (w[0]) {
        case "cmd" -> run(mc, w[1]);
        case "wait" -> {
          waiting = Integer.parseInt(w[1]);
          return;
        }
        case "shot" -> {
          Screenshot.grab(
              mc.gameDirectory,
              w[1] + ".png",
              mc.getMainRenderTarget(),
              msg -> RemainsMod.LOG.info("autoshot: {}", msg.getString()));
          waiting = 5;
          return;
        }
        case "items" -> mc.setScreen(new Items());
        case "close" -> mc.setScreen(null);
        // for gui and labels only the exact word on enables; any other word hides the hud or turns
        // labels off.
        case "gui" -> mc.options.hideGui = !w[1].equals("on");
        case "labels" -> CorpseRenderer.labels = w[1].equals("on");
        case "gamma" -> mc.options.gamma().set(Double.parseDouble(w[1]));
        case "quit" -> {
          mc.stop();
          return;
        }
        default -> RemainsMod.LOG.warn("autoshot: what is {}", line);
      }
    }
  }

  private static void run(Minecraft mc, String command) {
    // runs on the integrated server as the local player, with full permission
    var server = mc.getSingleplayerServer();
    if (server == null || mc.player == null) return;
    // the command is queued onto the server thread, and the server-side player is looked up there
    // by uuid; if that player is gone, nothing runs.
    server.execute(
        () -> {
          var p = server.getPlayerList().getPlayer(mc.player.getUUID());
          if (p == null) return;
          server
              .getCommands()
              .performPrefixedCommand(p.createCommandSourceStack().withPermission(4), command);
        });
  }

  /** every corpse variant, stage and cause plus blood in one grid */
  private static final class Items extends Screen {
    Items() {
      super(Component.literal("items"));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
      g.fill(0, 0, width, height, 0xFF8B8B8B);
      // rebuilt every frame: each race with each of its variants as fresh, every stage on ORC
      // variant 1, every cause on the default person, then blood.
      var all = new ArrayList<ItemStack>();
      for (var race : Race.values())
        for (int v = 0; v < race.variants(); v++)
          all.add(RemainsBlocks.stack(CorpseStage.FRESH,
              CauseOfDeath.UNKNOWN, new Person(race, v)));
      for (var s : CorpseStage.values())
        all.add(RemainsBlocks.stack(s, CauseOfDeath.UNKNOWN,
            new Person(Race.ORC, 1)));
      for (var c : CauseOfDeath.values())
        all.add(RemainsBlocks.stack(CorpseStage.FRESH, c,
            Person.DEFAULT));
      all.add(new ItemStack(RemainsBlocks.BLOOD_ITEM.get()));

      // items sit on an 18-unit grid and the pose is scaled by 3, so each cell is 54 units wide; a
      // 960-wide screen fits 17 columns, and a screen narrower than 54 still gets one.
      int scale = 3, cell = 18 * scale, cols = Math.max(1, width / cell);
      g.pose().pushPose();
      g.pose().scale(scale, scale, 1);
      for (int i = 0; i < all.size(); i++)
        g.renderItem(all.get(i), 2 + (i % cols) * 18, 2 + (i / cols) * 18);
      g.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}
  }
}
