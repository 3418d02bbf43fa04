package dev.jonas.opus.neo.neoforge.attachment;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;

/** Static helpers that resolve neoforge {@link AttachmentType} ids to the fabric-side attachment
 *  APIs at runtime. */
public final class Attach {

	private Attach() {}

	/** {@code data.get(ID.get())} — read the attachment, creating the default on first access. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object holder, Supplier<AttachmentType<T>> ref) {
		// The holder must implement fabric's AttachmentTarget or this cast throws
		// ClassCastException. ref.get() is resolved on every call, and fabric() throws
		// IllegalStateException until bind has run.
		return (T) ((AttachmentTarget) holder).getAttachedOrCreate(ref.get().fabric());
	}

	/** {@code data.get(ID)} — same as above when the caller already has a resolved reference. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object holder, AttachmentType<T> type) {
		return (T) ((AttachmentTarget) holder).getAttachedOrCreate(type.fabric());
	}

	/** {@code data.set(ID.get(), value)} — overwrite the attachment. */
	@SuppressWarnings("unchecked")
	public static <T> T set(Object holder, Supplier<AttachmentType<T>> ref, T value) {
		// Hands back whatever setAttached returns for the previous value, cast unchecked to T.
		return (T) ((AttachmentTarget) holder).setAttached(ref.get().fabric(), value);
	}

	/** {@code data.set(ID, value)} — same as above when the caller already has a resolved reference. */
	@SuppressWarnings("unchecked")
	public static <T> T set(Object holder, AttachmentType<T> type, T value) {
		return (T) ((AttachmentTarget) holder).setAttached(type.fabric(), value);
	}

	/** {@code data.has(ID.get())} — whether the attachment is present, without populating the
	 *  default. */
	public static boolean has(Object holder, Supplier<? extends AttachmentType<?>> ref) {
		// Checks presence only, so an attachment never read or set reports false here even though
		// get would create it.
		return ((AttachmentTarget) holder).hasAttached(ref.get().fabric());
	}
}
