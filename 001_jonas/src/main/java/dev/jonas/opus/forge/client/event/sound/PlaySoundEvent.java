package dev.jonas.opus.forge.client.event.sound;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.minecraft.class_1113;

/**
 * Carries a sound instance about to be played.
 * <p>
 * {@link #setSound} replaces the sound; {@link #getOriginalSound} keeps the unmodified instance.
 */
public class PlaySoundEvent extends Event {

    /**
     * Set once in the constructor and never changed, so comparing it with getSound() shows whether
     * a listener replaced the sound.
     */
    private final class_1113 original;
    private class_1113 sound;

    public PlaySoundEvent(class_1113 sound) {
        this.original = (this.sound = sound);
    }

    public class_1113 getOriginalSound() {
        return this.original;
    }

    public class_1113 getSound() {
        return this.sound;
    }

    /**
     * No null check, so a listener can store null here.
     */
    public void setSound(class_1113 sound) {
        this.sound = sound;
    }
}
