/*
 * Event that registers particle providers directly with Fabric's ParticleFactoryRegistry when its
 * methods are called, by one of two paths: through a sprite set, or with a provider that is ready
 * to use.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_4002;
import net.minecraft.class_707;

public class RegisterParticleProvidersEvent extends Event {

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends class_2394> {
		class_707<T> create(class_4002 spriteSet);
	}

	public <T extends class_2394> void registerSpriteSet(class_2396<T> type, SpriteParticleRegistration<T> provider) {
		// The cast turns provider::create into a PendingParticleFactory, and the registry later
		// calls it with a sprite set to get the real provider.
		ParticleFactoryRegistry.getInstance()
			.register(type, (ParticleFactoryRegistry.PendingParticleFactory<T>) provider::create);
	}

	/**
	 * Registers the given provider as it is, with no sprite set involved.
	 */
	public <T extends class_2394> void registerSpecial(class_2396<T> type, class_707<T> provider) {
		ParticleFactoryRegistry.getInstance().register(type, provider);
	}
}
