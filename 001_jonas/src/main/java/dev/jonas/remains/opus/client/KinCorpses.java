/*
 * Wraps the global designed source so a mark may carry comma-separated overlay names after an '@'.
 * Each lookup strips that suffix and asks the wrapped source with the bare shape. The one
 * exception is a texture with an empty pose, which KinTextures bakes from the shape and its
 * overlays. install puts the wrapper in place once.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.remains.Person;
import dev.jonas.remains.client.Designed;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_5601;

/// Wraps the designed source so a stored look may carry colour overlays
/// after an '@', as in {@code shape@colour,colour}.
/// Everything else is asked of the wrapped source with the bare shape.
final class KinCorpses implements Designed.Source {

	private final Designed.Source under;

	private KinCorpses(final Designed.Source under) {
		this.under = under;
	}

	private static String aspect(final String mark) {
		var bond = mark.indexOf('@');
		return bond < 0 ? mark : mark.substring(0, bond);
	}

	private static List<String> entries(final String mark) {
		var bond = mark.indexOf('@');
		// A trailing '@' yields no entries; for example "orc@red,tan" gives ["red", "tan"], while
		// "orc@" gives an empty list.
		return bond >= 0 && bond != mark.length() - 1
			? Arrays.asList(mark.substring(bond + 1).split(","))
			: List.<String>of();
	}

	@Override
	public Collection<String> looks() {
		return this.under.looks();
	}

	@Override
	public class_5601 layer(final String mark) {
		return this.under.layer(KinCorpses.aspect(mark));
	}

	@Override
	public String look(final Person person, final String mark) {
		var aspect = KinCorpses.aspect(mark);
		if (aspect.equals(mark)) {
			return this.under.look(person, mark);
		}
		// If the wrapped source keeps the bare shape, the full mark with its overlays survives;
		// otherwise the wrapped source's replacement wins and the overlays are dropped.
		return this.under.look(person, aspect).equals(aspect) ? mark : this.under.look(person, aspect);
	}

	@Override
	public class_2960 texture(final String mark, final String pose) {
		// Only the pose-less texture is baked with overlays; posed textures use the bare shape.
		if (pose.isEmpty() && mark.indexOf('@') >= 0) {
			return KinTextures.get(KinCorpses.aspect(mark), KinCorpses.entries(mark));
		}
		return this.under.texture(KinCorpses.aspect(mark), pose);
	}

	@Override
	public class_2960 cause(final String mark, final String cause) {
		return this.under.cause(KinCorpses.aspect(mark), cause);
	}

	@Override
	public float[] boneScale(final String mark) {
		return this.under.boneScale(KinCorpses.aspect(mark));
	}

	static void install() {
		// With no source there is nothing to wrap, and an existing wrapper is never nested inside
		// another.
		if (Designed.source == null || Designed.source instanceof KinCorpses) {
			return;
		}
		Designed.source = new KinCorpses(Designed.source);
	}
}
