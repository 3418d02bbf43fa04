package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.Event;

import net.minecraft.class_5195;

/**
 * Fired when a music track is about to be chosen.
 * <p>
 * Listeners can replace the music with {@link #setMusic} or {@link #overrideMusic}.
 */
public class SelectMusicEvent extends Event {
    /**
     * Set once in the constructor and never changed, so getOriginalMusic always returns what would
     * have been selected, whatever listeners do.
     */
    private final class_5195 original;
    private class_5195 music;
    private boolean fixed;

    /**
     * @param music the music which would otherwise have been selected
     */
    public SelectMusicEvent(class_5195 music) {
        this.original = music;
        this.music = music;
    }

    /**
     * @return the original music
     */
    public class_5195 getOriginalMusic() {
        return original;
    }

    /**
     * @return the current music
     */
    public class_5195 getMusic() {
        return music;
    }

    /**
     * Sets the new music, unless the music has already been overridden by something else.
     * @param music the new music
     */
    public void setMusic(class_5195 music) {
        // After overrideMusic sets fixed, setMusic is ignored. overrideMusic itself still replaces
        // the music, so the last override wins.
        if (!fixed) {
            this.music = music;
        }
    }

    /**
     * Overrides the music, preventing further modification.
     * @param music the new music
     */
    public void overrideMusic(class_5195 music) {
        this.music = music;
        this.fixed = true;
    }
}
