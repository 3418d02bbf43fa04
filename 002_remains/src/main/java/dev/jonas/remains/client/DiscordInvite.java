package dev.jonas.remains.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.fml.loading.FMLPaths;
import dev.jonas.opus.neo.neoforge.client.event.ClientPlayerNetworkEvent;
import dev.jonas.opus.neo.neoforge.client.event.ClientTickEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterClientCommandsEvent;
import dev.jonas.opus.neo.neoforge.client.event.ScreenEvent;
import dev.jonas.remains.RemainsClientConfig;
import dev.jonas.remains.telemetry.Cta;
import dev.jonas.remains.telemetry.Telemetry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Invites the player to the Discord server and to the other community links:
 * through a chat line after joining a world, through buttons in the pause menu
 * and through a clickable splash on the title screen. Every link is opened
 * only after the player confirms the vanilla link screen.
 */
@EventBusSubscriber(modid = "remains", value = Dist.CLIENT)
public final class DiscordInvite {

	/** The invite link. */
	public static final String URL = "https://invite.example/community";

	/** No built-in donate link; it comes from the remote or the properties file. */
	public static final String DONATE_URL = "";

	private DiscordInvite() {
	}

	/**
	 * The donate link from the remote, else from the properties file. Only an
	 * https link counts; anything else is empty.
	 */
	static String donateUrl() {
		String url = Cta.link("donate");
		if (url.isEmpty())
			url = load().getProperty("donate", "").trim();
		// A non-https link from the remote gives empty. It does not fall back to the properties
		// file, because the file is read only when the remote link is empty.
		return url.startsWith("https://") ? url : "";
	}

	/** The non-Discord ids of the chat line a remote may rotate. */
	static final List<String> CHAT_OTHERS = List.of("chat_donate_v0", "chat_donate_v1", "chat_donate_v2",
			"chat_follow_v0", "chat_follow_v1", "chat_follow_v2",
			"chat_share_v0", "chat_share_v1", "chat_share_v2");

	/** The kind of such an id: {@code donate}, {@code follow} or {@code share}. */
	private static String kindOf(String id) {
		// Only ids that start with "chat_" are valid here. lastIndexOf cuts at the last "_v" only,
		// so "chat_follow_v2" gives "follow".
		String k = id.substring("chat_".length());
		return k.contains("_v") ? k.substring(0, k.lastIndexOf("_v")) : k;
	}

	/** The styles of the Discord chat line. */
	static final List<String> STYLES = List.of("plain", "vaskar", "maker", "preview");

	/** The place name of the pause button for players who never opened the invite. */
	private static final String BUTTON = "pause_menu";
	/** ... and for those who did. */
	private static final String MEMBER = "pause_member";
	/** The place name of the title screen splash. */
	private static final String SPLASH = "splash";

	/** When the client started. */
	private static final long STARTED = System.currentTimeMillis();

	/** When the current world session began. */
	private static long session = STARTED;
	/** How many ticks after joining the chat line waits at least. */
	private static final int AFTER = 200;
	private static int ticks;
	private static boolean due;
	/** The pause screen the buttons were last counted on. */
	private static net.minecraft.class_437 lastPause;
	private static boolean donateLeft;

	/**
	 * A rate of 0 or less switches the chat offer off. The remote value is truncated to an int, so
	 * 2.9 acts as 2.
	 */
	private static int every() {
		return (int) Cta.rate("chat_every", 0);
	}

	@SubscribeEvent
	public static void in(ClientPlayerNetworkEvent.LoggingIn e) {
		ticks = 0;
		session = System.currentTimeMillis();
		Properties p = load();
		// Joins are counted on every login, whether or not an offer follows. A missing or bad
		// value counts as 0.
		int joins = num(p, "joins") + 1;
		p.setProperty("joins", String.valueOf(joins));
		save(p);
		// && binds tighter than ||, so the system property forces the offer even when the remote
		// rate is 0. With a rate of 3 the offer is due on joins 3, 6, 9 and so on.
		due = every() > 0 && joins % every() == 0 || Boolean.getBoolean("vaskars.discord.now");
	}

	/** The chat offer waits out the first seconds and any fight in progress. */
	@SubscribeEvent
	public static void tick(ClientTickEvent.Post e) {
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		if (!due || mc.field_1724 == null || mc.method_1493())
			return;
		// ticks keeps counting while a screen or a fight holds the offer back, so the offer fires
		// on the first free tick after that.
		if (++ticks < AFTER)
			return;
		// Wait while any screen is open or a fight is going on.
		if (mc.field_1755 != null || fighting(mc))
			return;
		// Cleared before the pick, so each join makes at most one offer, even when the remote
		// picks none.
		due = false;

		// Members no longer get the Discord line.
		List<String> ids = new ArrayList<>();
		if (!member())
			for (String st : STYLES)
				ids.add("chat_discord_" + st);
		// The other asks join only when they have a link.
		for (String id : CHAT_OTHERS)
			if (!target(id).isEmpty())
				ids.add(id);

		// The remote picks one, or none.
		String id = Cta.pick(ids);
		if (id == null)
			return;
		// Marked as shown before the line is sent.
		Cta.shown(id);
		if (id.startsWith("chat_discord_")) {
			String style = id.substring("chat_discord_".length());
			mc.field_1724.method_7353(line(style), false);
			tally("shown", style);
		} else
			mc.field_1724.method_7353(other(id), false);
	}

	/**
	 * Whether the player is in a fight right now: being hurt, or having been
	 * hit by or having hit a mob within the last 200 ticks.
	 */
	private static boolean fighting(net.minecraft.class_310 mc) {
		net.minecraft.class_746 p = mc.field_1724;
		if (p.field_6235 > 0 || (p.method_6065() != null && p.field_6012 - p.method_6117() < 200)
				|| (p.method_6052() != null && p.field_6012 - p.method_6083() < 200))
			return true;
		return false;
	}

	/** Where an id points, by its kind. Empty means nowhere. */
	static String target(String id) {
		return switch (kindOf(id)) {
			case "donate" -> donateUrl();
			case "follow", "share" -> Cta.link(ModList.get().isLoaded("opus")
					? "curseforge_opus" : "curseforge_remains");
			default -> "";
		};
	}

	/**
	 * The chat line for one of the other asks. Its link part runs the client
	 * command, which asks before opening anything.
	 */
	static net.minecraft.class_2561 other(String id) {
		String kind = kindOf(id);
		String variant = id.substring("chat_".length());
		String url = target(id);
		String mods = ModList.get().isLoaded("opus") ? "Remains & Opus" : "Remains";
		// Donate in gold, the rest in red.
		int colour = kind.equals("donate") ? 0xFFD84A : 0xF16436;
		net.minecraft.class_5250 tag = net.minecraft.class_2561.method_43471("chat.remains.cta." + kind + ".tag")
				.method_27694(s -> s.method_36139(colour).method_10982(true));
		net.minecraft.class_5250 text = net.minecraft.class_2561
				.method_43469("chat.remains.cta." + variant, new Object[] { mods })
				.method_27692(net.minecraft.class_124.field_1080);
		// A donation goal, when there is one, is written out in the line.
		Cta.Goal g = kind.equals("donate") ? Cta.goal() : null;
		if (g != null)
			text.method_10852(net.minecraft.class_2561.method_43470(" (" + g.text() + ")")
					.method_27692(net.minecraft.class_124.field_1065));
		net.minecraft.class_5250 go = net.minecraft.class_2561.method_43471("chat.remains.cta." + variant + ".go")
				.method_27694(s -> s.method_36139(colour).method_30938(true)
						.method_10958(new net.minecraft.class_2558.class_10609("/vaskars_discord cta " + id))
						.method_10949(new net.minecraft.class_2568.class_10613(
								net.minecraft.class_2561.method_43470(url))));
		return tag.method_27693(" ").method_10852(text).method_27693(" ").method_10852(go);
	}

	/** Adds the Discord and donate buttons below the lowest visible widget of the pause menu. */
	@SubscribeEvent
	public static void pause(ScreenEvent.Init.Post e) {
		if (!(e.getScreen() instanceof net.minecraft.class_433 ps) || !ps.method_53558()
				|| !RemainsClientConfig.menuButtons())
			return;
		net.minecraft.class_437 s = e.getScreen();
		int bottom = 0;
		for (net.minecraft.class_364 l : e.getListenersList())
			if (l instanceof net.minecraft.class_339 w && w.field_22764)
				bottom = Math.max(bottom, w.method_46427() + w.method_25364());
		int h = 20;
		// Right below the lowest widget, but never past the bottom of the screen.
		int y = Math.min(bottom + 4, s.field_22790 - h - 2);

		String place = member() ? MEMBER : BUTTON;
		// The init event can fire again for the same screen object. Comparing the instance keeps
		// the show counts and the side roll to once per screen.
		boolean shownNow = s != lastPause;
		if (shownNow) {
			lastPause = s;
			DiscordButton.restart();
			tally("shown", place);
		}

		// The donate link is read once per init, and the button keeps that link until the screen
		// is built again.
		String donate = donateUrl();
		boolean withDiscord = Cta.on("pause_discord");
		boolean withDonate = Cta.on("pause_donate");
		// Neither on: no buttons at all.
		if (!withDiscord && !withDonate)
			return;
		// Two buttons share the row, one button takes it whole.
		int dw = withDiscord && withDonate ? 100 : 204;

		// Which button stands on the left is rolled once per new screen.
		if (shownNow)
			donateLeft = withDiscord && withDonate
					&& java.util.concurrent.ThreadLocalRandom.current().nextDouble()
							< Cta.rate("pause_donate_left", 0.5);

		boolean both = withDiscord && withDonate;
		// On a 400-wide screen the left button starts at 98 and the right one at 202, so the row
		// is centred.
		int left = s.field_22789 / 2 - 102;
		int right = s.field_22789 / 2 + 2;
		// With both buttons, shows and clicks are also counted per side.
		String discordSide = both ? (donateLeft ? "_right" : "_left") : "";
		String donateSide = both ? (donateLeft ? "_left" : "_right") : "";
		if (shownNow) {
			if (withDiscord) {
				Cta.shown("pause_discord");
				if (both)
					Cta.shown("pause_discord" + discordSide);
			}
			if (withDonate) {
				Cta.shown("pause_donate");
				if (both)
					Cta.shown("pause_donate" + donateSide);
			}
		}

		if (withDiscord)
			e.addListener(new DiscordButton(
					both && donateLeft ? right : left, y, dw, h,
					net.minecraft.class_2561.method_43471("menu.remains.discord.button")
							.method_27694(st -> st.method_36139(0xB4C0FF)),
					b -> {
						DiscordButton.clicked();
						Cta.clicked("pause_discord");
						if (!discordSide.isEmpty())
							Cta.clicked("pause_discord" + discordSide);
						join(place);
					}));

		if (withDonate) {
			// Set on every init, so the word follows the current language.
			DiscordButton.DONATE.word = net.minecraft.class_2561.method_43471("menu.remains.donate.word").getString();
			if (shownNow)
				Telemetry.count("community.donate_shown.pause_menu");
			e.addListener(new DiscordButton(DiscordButton.DONATE,
					both && !donateLeft ? right : left, y, dw, h,
					net.minecraft.class_2561.method_43471("menu.remains.donate.button")
							.method_27694(st -> st.method_36139(0xFFD84A)),
					b -> {
						DiscordButton.DONATE.clicked();
						Cta.clicked("pause_donate");
						if (!donateSide.isEmpty())
							Cta.clicked("pause_donate" + donateSide);
						donate(donate, "pause_donate");
					}));
		}
	}

	/** Whether the player has opened the invite before. */
	private static boolean member() {
		// A missing file or key reads as false.
		return Boolean.parseBoolean(load().getProperty("opened"));
	}

	static void tally(String what, String place) {
		Telemetry.count("community.discord_" + what + "." + place);
		// Also counted by hour, by weekday and by minutes since the start.
		String group = place.startsWith("pause") ? "pause" : place.startsWith("splash") ? "title" : "chat";
		LocalDateTime now = LocalDateTime.now();
		Telemetry.count("community.discord_hour." + group + "." + what + "."
				+ String.format("%02d", now.getHour()));
		Telemetry.count("community.discord_day." + group + "." + what + "."
				+ now.getDayOfWeek().getValue());
		// The title screen counts from the client start, the rest from joining the world.
		long min = (System.currentTimeMillis() - (group.equals("title") ? STARTED : session)) / 60_000;
		Telemetry.count("community.discord_minute." + group + "." + what + "."
				+ (min < 5 ? "0_5" : min < 15 ? "5_15" : min < 30 ? "15_30" : min < 60 ? "30_60"
				: min < 120 ? "60_120" : "120_plus"));
	}

	/** Vaskar splash lines that are only used when Opus is loaded. */
	private static final Set<Integer> OPUS_LINES = Set.of(5, 11, 21, 24, 25, 26, 29, 34, 35);

	/** Whether the current splash is the clickable Discord one. */
	private static boolean splashDiscord;

	/**
	 * Replaces the vanilla splash now and then: 10 in 100 times with a Discord
	 * line (not for members, nor when the remote switches it off; a Vaskar line
	 * comes instead), 70 in 100 times with a Vaskar line. The special vanilla
	 * splashes stay.
	 */
	public static net.minecraft.class_8519 splash(net.minecraft.class_8519 vanilla) {
		splashDiscord = false;
		if (vanilla == null || vanilla == net.minecraft.class_8519.field_44661
				|| vanilla == net.minecraft.class_8519.field_44662
				|| vanilla == net.minecraft.class_8519.field_44663)
			return vanilla;
		// The system property fixes the roll. 0 to 9 gives Discord, 10 to 79 gives Vaskar and 80
		// to 99 keeps vanilla. Members and players with the remote off are moved to 10, so they
		// get a Vaskar line 80 in 100 times.
		int roll = Integer.getInteger("vaskars.splash.roll",
				java.util.concurrent.ThreadLocalRandom.current().nextInt(100));
		if (roll < 10 && (member() || !Cta.on("splash_discord")))
			roll = 10;
		int[] which = new int[1];
		String line = roll < 10 ? pick("splash.remains.discord.", which)
				: roll < 80 ? pick("splash.remains.vaskar.", which) : null;
		// With no lines in the language file, vanilla stays and splashDiscord stays false, so the
		// hint and the click do nothing.
		if (line == null)
			return vanilla;
		if (roll < 10) {
			splashDiscord = true;
			splashHovered = false;
			splashPlace = "splash_" + which[0];
			tally("shown", splashPlace);
			Cta.shown("splash_discord");
		}
		return new net.minecraft.class_8519(net.minecraft.class_2561.method_43470(line));
	}

	/**
	 * A random line under the prefix, or null when the language file holds
	 * none. Its number goes into {@code which}. Without Opus, the Vaskar lines
	 * about Opus are left out.
	 */
	private static String pick(String prefix, int[] which) {
		int n = 0;
		// Lines are numbered from 1. The count stops at the first missing number, so a gap hides
		// every line after it.
		while (net.minecraft.class_1074.method_4663(prefix + (n + 1)))
			n++;
		if (n == 0)
			return null;
		java.util.List<Integer> ok = new java.util.ArrayList<>();
		for (int i = 1; i <= n; i++)
			if (!prefix.equals("splash.remains.vaskar.")
					|| ModList.get().isLoaded("opus")
					|| !OPUS_LINES.contains(i))
				ok.add(i);
		which[0] = ok.get(ThreadLocalRandom.current().nextInt(ok.size()));
		return net.minecraft.class_1074.method_4662(prefix + which[0]);
	}

	/** Whether the cursor is near the splash text, at its fixed place next to the logo. */
	private static boolean overSplash(net.minecraft.class_437 s, double mx, double my) {
		// The box is centred 123 right of the screen centre and 69 down, and is 110 by 32. On a
		// 400-wide screen its centre is at (323, 69).
		double dx = mx - (s.field_22789 / 2.0 + 123.0);
		double dy = my - 69.0;
		return Math.abs(dx) <= 55 && Math.abs(dy) <= 16;
	}

	/** Shows a hint over the Discord splash and counts the first hover. */
	@SubscribeEvent
	public static void titleHint(ScreenEvent.Render.Post e) {
		if (!splashDiscord || !(e.getScreen() instanceof net.minecraft.class_442 s)
				|| !overSplash(s, e.getMouseX(), e.getMouseY()))
			return;
		e.getGuiGraphics().method_51438(net.minecraft.class_310.method_1551().field_1772,
				net.minecraft.class_2561.method_43471("title.remains.discord.hint"), e.getMouseX(), e.getMouseY());
		// Only the first hover of each Discord splash is counted. splash() resets the flag.
		if (!splashHovered) {
			splashHovered = true;
			Telemetry.count("community.discord_hovered." + splashPlace);
		}
	}

	/**
	 * This stays "splash" until a Discord splash sets "splash_" with its line number.
	 */
	private static String splashPlace = SPLASH;
	private static boolean splashHovered;

	/** A click on the Discord splash opens the invite; the rest of the screen stays as it is. */
	@SubscribeEvent
	public static void titleClick(ScreenEvent.MouseButtonPressed.Pre e) {
		if (!splashDiscord || !(e.getScreen() instanceof net.minecraft.class_442 s)
				|| net.minecraft.class_310.method_1551().field_1690.method_54581().method_41753())
			return;
		if (!overSplash(s, e.getMouseX(), e.getMouseY()))
			return;

		// Cancelled so the click reaches no other widget of the title screen.
		e.setCanceled(true);
		Cta.clicked("splash_discord");
		join(splashPlace);
	}

	/** The Discord chat line: a tag, the text of the style and a clickable join. */
	static net.minecraft.class_2561 line(String style) {
		String mods = ModList.get().isLoaded("opus") ? "Remains & Opus" : "Remains";
		net.minecraft.class_5250 tag = net.minecraft.class_2561.method_43470("[Discord] ")
				.method_27694(s -> s.method_36139(0x7289DA).method_10982(true));
		net.minecraft.class_5250 text = net.minecraft.class_2561
				.method_43469("chat.remains.discord." + style, new Object[] { mods })
				.method_27692(net.minecraft.class_124.field_1080);
		// A light blurple for the clickable part.
		net.minecraft.class_5250 join = net.minecraft.class_2561.method_43471("chat.remains.discord.join." + style)
				.method_27694(s -> s.method_36139(0x8EA1E1).method_30938(true)
						.method_10958(new net.minecraft.class_2558.class_10609("/vaskars_discord join " + style))
						.method_10949(new net.minecraft.class_2568.class_10613(net.minecraft.class_2561.method_43470(URL))));
		return tag.method_10852(text).method_27693(" ").method_10852(join);
	}

	/** "/vaskars_discord", run by the clickable parts of the chat lines. */
	@SubscribeEvent
	public static void commands(RegisterClientCommandsEvent e) {
		e.getDispatcher().register(net.minecraft.class_2170.method_9247("vaskars_discord")
				.then(net.minecraft.class_2170.method_9247("join")
						.then(net.minecraft.class_2170.method_9244("style", StringArgumentType.word())
								.executes(c -> {
									String style = StringArgumentType.getString(c, "style");
									// Only the published styles count as a chat click.
									if (STYLES.contains(style))
										Cta.clicked("chat_discord_" + style);
									join(style);
									return 1;
								})))
				// The other asks. An id we did not offer does nothing.
				.then(net.minecraft.class_2170.method_9247("cta")
						.then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
								.executes(c -> {
									String id = StringArgumentType.getString(c, "id");
									// Only the ids in CHAT_OTHERS are accepted, which also keeps
									// kindOf from seeing an id without the "chat_" prefix.
									if (!CHAT_OTHERS.contains(id))
										return 0;
									Cta.clicked(id);
									String url = target(id);
									if (kindOf(id).equals("donate"))
										donate(url, id);
									else
										open(url, id);
									return 1;
								}))));
	}

	/** Asks first; only a confirmed open counts and marks the player a member. */
	private static void join(String raw) {
		// The pattern allows one digit only, so splash lines 10 and up are tallied as "other".
		String style = known(raw);
		tally("clicked", style);
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		// back is read when the task runs, so closing the confirm screen returns to whatever
		// screen was open then.
		mc.execute(() -> {
			net.minecraft.class_437 back = mc.field_1755;
			mc.method_1507(new net.minecraft.class_407(yes -> {
				if (yes) {
					tally("opened", style);
					Telemetry.first("community.discord_opened");
					Properties p = load();
					p.setProperty("opened", "true");
					save(p);
					// The member flag is saved before the link opens. From then on the pause
					// button is tallied as pause_member and the chat line skips Discord.
					net.minecraft.class_156.method_668().method_670(URL);
				}
				mc.method_1507(back);
			}, URL, true));
		});
	}

	/** The settings file, read fresh. */
	static Properties props() {
		return load();
	}

	/** ... and written back out. */
	static void store(Properties p) {
		save(p);
	}

	static void openDonate(String id) {
		donate(donateUrl(), id);
	}

	static void openDiscord(String id) {
		// A remote Discord link wins over URL. This path goes through open, so it neither tallies
		// nor marks the player a member.
		open(Cta.link("discord").isEmpty() ? URL : Cta.link("discord"), id);
	}

	/** Asks for confirmation, then opens the link. An empty link does nothing. */
	private static void open(String url, String id) {
		if (url.isEmpty())
			return;
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		mc.execute(() -> {
			net.minecraft.class_437 back = mc.field_1755;
			mc.method_1507(new net.minecraft.class_407(yes -> {
				if (yes) {
					Cta.opened(id);
					net.minecraft.class_156.method_668().method_670(url);
				}
				mc.method_1507(back);
			}, url, true));
		});
	}

	/**
	 * Opens the donate link after confirmation. "clicked" is the click,
	 * "opened" is the confirmed link.
	 */
	private static void donate(String url, String id) {
		Telemetry.count("community.donate_clicked.pause_menu");
		// Without a link, a notice screen says so.
		if (url.isEmpty()) {
			net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
			mc.execute(() -> {
				net.minecraft.class_437 back = mc.field_1755;
				mc.method_1507(new net.minecraft.class_403(() -> mc.method_1507(back),
						net.minecraft.class_2561.method_43471("menu.remains.donate.none.title"),
						net.minecraft.class_2561.method_43471("menu.remains.donate.none")));
			});
			return;
		}
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		mc.execute(() -> {
			net.minecraft.class_437 back = mc.field_1755;
			mc.method_1507(new net.minecraft.class_407(yes -> {
				if (yes) {
					Telemetry.count("community.donate_opened.pause_menu");
					Cta.opened(id);
					Telemetry.first("community.donate_opened");
					net.minecraft.class_156.method_668().method_670(url);
				}
				mc.method_1507(back);
			}, url, true));
		});
	}

	/** Places we do not publish ourselves are counted as "other". */
	private static String known(String style) {
		return STYLES.contains(style) || style.equals(BUTTON) || style.equals(MEMBER)
				|| style.matches(SPLASH + "_[0-9]") ? style : "other";
	}

	private static Path file() {
		return FMLPaths.CONFIGDIR.get().resolve("vaskars-discord.properties");
	}

	private static Properties load() {
		Properties p = new Properties();
		// A missing or unreadable file gives empty properties, so every value falls back to its
		// default.
		try (BufferedReader in = Files.newBufferedReader(file())) {
			p.load(in);
		} catch (Exception ignored) {
		}
		return p;
	}

	private static void save(Properties p) {
		// Each save rewrites the whole file from p, and write errors are dropped.
		try (BufferedWriter out = Files.newBufferedWriter(file())) {
			p.store(out, "The Discord invitation of Vaskars Remains and Opus.");
		} catch (Exception ignored) {
		}
	}

	private static int num(Properties p, String k) {
		try {
			// strip lets stray spaces through. Anything that still is not a number reads as 0.
			return Integer.parseInt(p.getProperty(k, "0").strip());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
