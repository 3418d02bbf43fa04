package dev.jonas.remains.opus.social;

import dev.jonas.skarrn.beasts.Beast;
import dev.jonas.skarrn.beasts.SandMaw;
import dev.jonas.skarrn.entity.SkarrnEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.jetbrains.annotations.Nullable;

/**
 * Something that can be talked to: either a talker itself, or a beast or Skarrn
 * wrapped so it answers the same way.
 */
public interface Talker {

    void answer(class_1657 asker, int choice);

    /** Colours for the portrait, or null when there is none. */
    @Nullable
    default float[] portrait() {
        return null;
    }

    /**
     * Returns e itself if it already is a Talker. Otherwise it wraps a Beast, SandMaw or
     * SkarrnEntity, tested in that order, in an adapter that forwards both calls. Any other
     * entity, or null, gives null. Each call builds a new wrapper, so results can't be compared by
     * identity.
     */
    @Nullable
    static Talker of(@Nullable class_1297 e) {
        if (e instanceof Talker t) return t;
        if (e instanceof Beast b) return new Talker() {
            @Override
            public void answer(class_1657 asker, int choice) {
                b.answer(asker, choice);
            }

            @Override
            public float[] portrait() {
                return b.portrait();
            }
        };
        if ((Object) e instanceof SandMaw m) return new Talker() {
            @Override
            public void answer(class_1657 asker, int choice) {
                m.answer(asker, choice);
            }

            @Override
            public float[] portrait() {
                return m.portrait();
            }
        };
        if ((Object) e instanceof SkarrnEntity k) return new Talker() {
            @Override
            public void answer(class_1657 asker, int choice) {
                k.answer(asker, choice);
            }

            @Override
            public float[] portrait() {
                return k.portrait();
            }
        };
        return null;
    }
}
