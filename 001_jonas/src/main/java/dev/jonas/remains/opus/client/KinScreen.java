package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.Gui;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.kin.Kin;
import dev.jonas.remains.opus.kin.Kins;

import java.util.Random;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

/// Screen for choosing a race, its look and, for own looks, its parts,
/// with a preview of the player wearing the choice.
public class KinScreen extends class_437 {

	private static final int ROW = 20;

	private final boolean again;

	private Race race = Race.HUMAN;

	/**
	 * Looks and parts are kept per race, indexed by ordinal, so switching race keeps what was
	 * picked for each.
	 */
	private final int[] looks = new int[Race.values().length];

	private final int[] parts = new int[Race.values().length];

	public KinScreen(final boolean again) {
		super(class_2561.method_43471("kin.opus.title"));
		this.again = again;
		//* Default parts are seeded from the profile id, so they come out the same every time.
		var seed = class_310.method_1551().method_1548().method_44717().getLeastSignificantBits();
		for (var race : Kin.PLAYABLE) {
			// Multiplication binds before XOR, so each race gets its own seed. Ordinal 0 uses the
			// profile bits unchanged.
			this.parts[race.ordinal()] = Kin.random(race, new Random(seed ^ race.ordinal() * 0x9E3779B97F4A7C15L));
		}
		var now = class_310.method_1551().field_1724;
		var self = now == null ? Kin.NONE : KinClient.of(now);
		// Only an existing non-vanilla kin replaces the defaults, and only for its own race.
		if (!self.vanilla()) {
			this.race = self.race();
			this.looks[this.race.ordinal()] = self.look();
			this.parts[this.race.ordinal()] = self.parts();
		}
		KinClient.trying = this.current();
	}

	private Kin current() {
		return new Kin(this.race, this.looks[this.race.ordinal()], false, false, this.parts[this.race.ordinal()]);
	}

	private void show() {
		KinClient.trying = this.current();
		// The screen is rebuilt so the buttons follow the new race, look or parts.
		this.method_41843();
	}

	@Override
	protected void method_25426() {
		var cx = this.field_22789 / 2;
		var w = 64;
		// The row is centred: n buttons of 64 with 4 between them. Three races span 200, starting
		// at cx - 100.
		var x = cx - (Kin.PLAYABLE.length * (w + 4) - 4) / 2;
		for (var r : Kin.PLAYABLE) {
			var b = class_4185.method_46430(class_2561.method_43471("kin.opus.race." + r.method_15434()), btn -> {
				this.race = r;
				this.show();
			}).method_46434(x, 44, w, ROW).method_46431();
			// The button of the race already chosen is disabled.
			b.field_22763 = r != this.race;
			this.method_37063(b);
			x += w + 4;
		}
		if (Kin.looks(this.race) > 1) {
			var y = this.field_22790 - 58;
			this.method_37063(class_4185.method_46430(
				class_2561.method_43470("<"), click -> this.turn(-1)
			).method_46434(cx - 100, y, 20, 20).method_46431());
			this.method_37063(class_4185.method_46430(
				class_2561.method_43470(">"), click -> this.turn(1)
			).method_46434(cx + 80, y, 20, 20).method_46431());
		}
		//* Own looks get a row of arrows per axis; a hidden axis keeps its row empty.
		var kin = this.current();
		if (kin.own()) {
			var axes = Kin.axes(this.race);
			var left = Math.max(8, cx - 200);
			var y = 74;
			for (var i = 0; i < axes.size(); i++) {
				final int axis = i;
				// A hidden axis still takes its row, so the rows line up with the labels drawn in
				// the render pass.
				if (!shown(kin, i)) {
					y += ROW;
					continue;
				}
				this.method_37063(class_4185.method_46430(
					class_2561.method_43470("<"), click -> this.part(axis, -1)
				).method_46434(left, y, 16, 16).method_46431());
				this.method_37063(class_4185.method_46430(
					class_2561.method_43470(">"), click -> this.part(axis, 1)
				).method_46434(left + 124, y, 16, 16).method_46431());
				y += ROW;
			}
		}
		//* A random roll is offered only when the race has more than one look.
		if (Kin.looks(this.race) > 1) {
			this.method_37063(class_4185.method_46430(
				class_2561.method_43471("kin.opus.random"),
				click -> {
					//* Own looks roll their parts; otherwise a look other than the first is rolled.
					if (this.current().own()) {
						this.parts[this.race.ordinal()] = Kin.random(this.race, new Random());
					} else {
						// Picks from 1 to looks - 1, so look 0 is never rolled. With 4 looks, this
						// gives 1, 2 or 3.
						this.looks[this.race.ordinal()] = 1
							+ (int) (Math.random() * (Kin.looks(this.race) - 1));
					}
					this.show();
				}
			).method_46434(cx - 140, this.field_22790 - 32, 80, ROW).method_46431());
		}
		this.method_37063(class_4185.method_46430(
			class_2561.method_43471("kin.opus.confirm"),
			click -> this.confirm()
		).method_46434(cx - 50, this.field_22790 - 32, 120, ROW).method_46431());
	}

	private void turn(final int step) {
		this.looks[this.race.ordinal()] = KinClient.wrap(this.looks[this.race.ordinal()] + step, Kin.looks(this.race));
		this.show();
	}

	/// An orc's hair axis is hidden while a knot is chosen.
	private static boolean shown(final Kin kin, final int axis) {
		var axes = Kin.axes(kin.race());
		if (axes.get(axis).key().equals("hair") && kin.race() == Race.ORC) {
			for (var i = 0; i < axes.size(); i++) {
				if (axes.get(i).key().equals("knot")) {
					return kin.part(i) == 0;
				}
			}
			return true;
		}
		return true;
	}

	private void part(final int axis, final int step) {
		var n = Kin.axes(this.race).get(axis).options();
		var kin = this.current();
		// Steps wrap within the axis's option count before being stored in the packed parts.
		this.parts[this.race.ordinal()] = Kin.with(this.parts[this.race.ordinal()], axis, KinClient.wrap(kin.part(axis) + step, n));
		this.show();
	}

	private void confirm() {
		KinClient.pending = false;
		var kin = this.current();
		// The choice is sent to the server and also applied locally, without waiting for a reply.
		PacketDistributor.sendToServer(new Kins.Choose(this.race.ordinal(), kin.look(), kin.parts()));
		//* The preview ends and the choice is applied locally at once.
		KinClient.trying = null;
		var player = class_310.method_1551().field_1724;
		if (player != null) {
			KinClient.sync(new Kins.Sync(player.method_5667(), this.race.ordinal(), kin.look(), true, kin.parts()));
		}
		this.method_25419();
	}

	@Override
	public void method_25432() {
		// The preview is cleared however the screen closes.
		KinClient.trying = null;
		super.method_25432();
	}

	@Override
	public boolean method_25422() {
		return this.again;
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	/// A dark backdrop with an outline.
	private static void panel(final class_332 graphics, final int x0, final int y0, final int x1, final int y1) {
		graphics.method_25294(x0, y0, x1, y1, 0xB8100C08);
		graphics.method_73198(x0, y0, x1 - x0, y1 - y0, 0x80A08060);
	}

	@Override
	public void method_25420(final class_332 graphics, final int mouseX, final int mouseY, final float partial) {
		super.method_25420(graphics, mouseX, mouseY, partial);
		// The own-look backdrop goes under the widgets and covers every axis row, hidden ones included.
		if (this.current().own()) {
			var left = Math.max(8, this.field_22789 / 2 - 200);
			panel(graphics, left - 4, 74 - 6, left + 144, 74 + Kin.axes(this.race).size() * ROW - 2);
		}
	}

	@Override
	public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float partial) {
		super.method_25394(graphics, mouseX, mouseY, partial);
		var cx = this.field_22789 / 2;
		Gui.drawCenteredString(graphics, this.field_22793, this.field_22785, cx, 12, 0xF4E6C8);
		Gui.drawCenteredString(graphics, this.field_22793, class_2561.method_43471("kin.opus.subtitle"), cx, 26, 0xA89C88);
		var kin = this.current();
		var top = 70;
		var foot = this.field_22790 - 66;
		//* Pedestal rings and a soft backdrop behind the figure.
		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(0.0f, 0.0f);
		for (var i = 0; i < 6; i++) {
			var rw = 34 + i * 9;
			var rh = 3 + i;
			graphics.method_25294(cx - rw, foot - rh, cx + rw, foot + rh, 0x14F0D8A8);
		}
		graphics.method_25296(cx - 70, top, cx + 70, foot, 0xF0D8A8, 0x18F0D8A8);
		graphics.method_51448().popMatrix();
		var player = class_310.method_1551().field_1724;
		// The figure size is clamped to 32..72. A height of 240 gives 104 * 10 / 27 = 38.
		var size = Math.max(32, Math.min(72, (foot - top) * 10 / 27));
		if (player != null) {
			class_490.method_2486(
				graphics, cx - 60, top, cx + 60, foot + 6, size, 0.0625f, mouseX, mouseY, player
			);
		}
		//* Below the figure: which look is shown, when there is more than one.
		if (Kin.looks(this.race) > 1) {
			var which = kin.own()
				? class_2561.method_43471("kin.opus.own")
				: class_2561.method_43469("kin.opus.look", kin.look(), Kin.looks(this.race) - 1);
			Gui.drawCenteredString(graphics, this.field_22793, which, cx, this.field_22790 - 52, 0xE0D6C2);
		}
		//* The chosen part names, each between its arrows.
		if (kin.own()) {
			var axes = Kin.axes(this.race);
			var left = Math.max(8, cx - 200);
			var y = 74;
			var r = this.race.method_15434();
			for (var i = 0; i < axes.size(); i++) {
				var key = axes.get(i).key();
				if (!shown(kin, i)) {
					y += ROW;
					continue;
				}
				Gui.drawCenteredString(
					graphics, this.field_22793,
					class_2561.method_43471("kin.opus.part." + r + "." + key + "." + kin.part(i)),
					left + 70, y + 4, 0xF4E6C8
				);
				y += ROW;
			}
		}
		//* Race panel on the right; the description is only shown on tall screens.
		//* The panel is sized to its text before anything is drawn.
		var x = cx + 78;
		var y = 74;
		// Wrap width is clamped to 110..220 even if less room is left.
		var w = Math.max(110, Math.min(220, this.field_22789 - x - 8));
		// The base height of 16 is the 12 for the title plus the 4 gap below it. Each wrapped line
		// adds 10, just as drawing does.
		var h = 16;
		if (this.field_22790 >= 300) {
			h += this.field_22793.method_1728(class_2561.method_43471("kin.opus.desc." + this.race.method_15434()), w).size() * 10;
		}
		// At most ten stat lines are read, stopping at the first missing key, the same as the
		// drawing loop.
		for (var i = 0; i < 10; i++) {
			var key = "kin.opus.stat." + this.race.method_15434() + "." + i;
			if (!class_1074.method_4663(key)) {
				break;
			}
			h += this.field_22793.method_1728(class_2561.method_43470(class_1074.method_4662(key)), w).size()
				* 10;
		}
		panel(graphics, x - 6, y - 6, x + w + 6, y + h + 6);
		Gui.drawString(
			graphics, this.field_22793, class_2561.method_43471("kin.opus.race." + this.race.method_15434()), x, y, 0xF4E6C8
		);
		y += 12;
		if (this.field_22790 >= 300) {
			for (var line : this.field_22793.method_1728(class_2561.method_43471("kin.opus.desc." + this.race.method_15434()), w)) {
				Gui.drawString(graphics, this.field_22793, line, x, y, 0xC8BCA8);
				y += 10;
			}
		}
		y += 4;
		//* Stat lines are tinted by their leading sign; the list ends at the first missing key.
		for (var i = 0; i < 10; i++) {
			var key = "kin.opus.stat." + this.race.method_15434() + "." + i;
			if (!class_1074.method_4663(key)) {
				break;
			}
			var text = class_1074.method_4662(key);
			var colour = text.startsWith("+") ? 0xA8D090 : text.startsWith("-") ? 0xE09C88 : 0xE8DCC0;
			for (var line : this.field_22793.method_1728(class_2561.method_43470(text), w)) {
				Gui.drawString(graphics, this.field_22793, line, x, y, colour);
				y += 10;
			}
		}
	}
}
