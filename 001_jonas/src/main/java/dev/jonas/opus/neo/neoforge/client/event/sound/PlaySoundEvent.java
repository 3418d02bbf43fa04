package dev.jonas.opus.neo.neoforge.client.event.sound;

import dev.jonas.opus.neo.bus.api.Event;

import net.minecraft.class_1113;

/**
 * Fired when a sound is about to be played.
 * <p>
 * Listeners can replace the sound with {@link #setSound}; you cannot prevent
 * the sound altogether.
 */
public class PlaySoundEvent extends Event {
    /**
     * Never reassigned, so listeners can always compare against the sound first passed in.
     */
    private final class_1113 original;
    private class_1113 sound;

    /**
     * @param sound the base for this sound
     */
    public PlaySoundEvent(class_1113 sound) {
        this.original = sound;
        this.sound = sound;
    }

    /**
     * @return the original sound
     */
    public class_1113 getOriginalSound() {
        return original;
    }

    /**
     * @return the new sound
     */
    public class_1113 getSound() {
        return sound;
    }

    /**
     * Change the sound to be used for playback.
     *
     * @param sound the sound instance to play instead
     */
    public void setSound(class_1113 sound) {
        // Unlike SelectMusicEvent there is no lock: every call overwrites, so the last listener to
        // call this decides the sound.
        this.sound = sound;
    }
}
