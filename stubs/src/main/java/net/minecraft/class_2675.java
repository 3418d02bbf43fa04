// Stand-in for net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket: particles the server sends to one player.
package net.minecraft;

public record class_2675(class_2394 options, boolean force, double x, double y, double z, float dx, float dy, float dz, float speed, int count) implements class_2596<Object> {
	/** Makes them in the client's level as the client's packet listener does: with no count one particle moving at spread × speed, else count particles spread about the point at random (gaussian), each moving at a random (gaussian) × speed. */
	public void handle(class_638 level) {
		if (count == 0) { level.method_17452(options, force, x, y, z, speed * dx, speed * dy, speed * dz); return; }
		class_5819 r = class_5819.method_43047();
		for (int i = 0; i < count; i++)
			level.method_17452(options, force, x + r.method_43059() * dx, y + r.method_43059() * dy, z + r.method_43059() * dz, r.method_43059() * speed, r.method_43059() * speed, r.method_43059() * speed);
	}
}
