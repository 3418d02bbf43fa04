package dev.jonas.opus.neo;

import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDropsEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_3218;

/**
 * Drops capture. While an entity is dying the ItemEntities it drops are collected, and
 * {@link LivingDropsEvent} is posted before any of them are added to the world.
 */
public final class Hooks {
	private Hooks() {}

	/**
	 * capturing is non-null exactly while a capture is open, and capturer is the entity that
	 * opened it. There is one static slot, so only one capture is open at a time.
	 */
	private static List<class_1542> capturing;
	private static class_1309 capturer;

	public static boolean startCapture(class_1309 dying) {
		// A nested death does not open its own capture. Items it drops go into the outer list,
		// because capture does not check the entity.
		if (capturing != null) return false; // already capturing (nested death)
		capturing = new ArrayList<>();
		capturer = dying;
		return true;
	}

	/** Capture {@code item} if we're mid-capture; returns whether it was captured. */
	public static boolean capture(class_1542 item) {
		if (capturing == null) return false;
		capturing.add(item);
		return true;
	}

	public static void finishCapture(class_1309 dying, class_3218 level, class_1282 source, boolean recentlyHit) {
		// Only the entity that opened the capture closes it. A nested finishCapture returns
		// without posting.
		if (capturer != dying) return; // not the entity that started the capture
		List<class_1542> drops = capturing;
		capturing = null;
		capturer = null;
		LivingDropsEvent e = Bus.INSTANCE.post(new LivingDropsEvent(dying, source, drops, recentlyHit));
		// Captured items reach the level only after the event has run, and only if the event is
		// not canceled.
		if (!e.isCanceled()) {
			for (class_1542 item : drops) level.method_8649(item);
		}
	}
}
