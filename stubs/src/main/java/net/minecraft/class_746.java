// Stand-in for net.minecraft.client.player.LocalPlayer: the client's own player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
	public class_744 field_3913 = new class_744();
	public final class_634 field_3944;
	public class_746(class_638 level, GameProfile profile, class_634 connection) { super(level, profile); field_3944 = connection; }
	/** Asks the server to respawn this player (the host routes it). */
	public void method_7331() { if (field_3944 != null) field_3944.respawn(); }
	/** Movement for this tick: reads the movement keys (the rest of the player's movement runs on the server side here). */
	/** A message for this player alone: shown in the chat, or on the action bar. */
	@Override public void method_7353(class_2561 msg, boolean overlay) { if (overlay) class_310.method_1551().field_1705.method_1758(msg, false); else System.out.println(class_310.chatLine(msg)); }
	public void method_6007() { field_3913.method_3129(class_310.method_1551().field_1690); super.method_6007(); }
}
