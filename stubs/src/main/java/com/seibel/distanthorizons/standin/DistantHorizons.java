// Stand-in for the Distant Horizons mod itself: meets block states by serial, asks the API handlers for colour overrides, and draws the far chunks about
// the camera in those colours, printing the overrides a chunk is drawn with when they change.
package com.seibel.distanthorizons.standin;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockColorOverrideEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockStateWrapperCreatedEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_638;

public final class DistantHorizons {
    /** Whether each block state met so far allows an API colour override, by serial. */
    private static final Map<String, Boolean> ALLOWED = new HashMap<>();

    /** How many chunks each way from the camera's chunk the far chunks are drawn. */
    private static final int RADIUS = 4;
    /** The overrides each chunk was last drawn with, by chunk. */
    private static final Map<Long, String> DRAWN = new HashMap<>();

    private DistantHorizons() {}

    /** Draws the chunks about a position as DH's level of detail does, from above: each column's top block, in the colour DH gives it. */
    public static void draw(class_638 level, class_2338 at) {
        for (int cx = (at.method_10263() >> 4) - RADIUS; cx <= (at.method_10263() >> 4) + RADIUS; cx++)
            for (int cz = (at.method_10260() >> 4) - RADIUS; cz <= (at.method_10260() >> 4) + RADIUS; cz++) {
                Map<String, String> overrides = new TreeMap<>();
                for (int x = cx << 4; x < (cx << 4) + 16; x++)
                    for (int z = cz << 4; z < (cz << 4) + 16; z++) {
                        class_2338 p = new class_2338(x, level.method_8624(class_2902.class_2903.field_13202, x, z) - 1, z);
                        class_2680 s = level.method_8320(p);
                        int own = 0xFF000000 | s.method_26205(level, p).field_16011, c = colour(s.toString(), own);
                        if (c != own) overrides.put(s.toString(), String.format("#%08X (its own #%08X)", c, own));
                    }
                StringJoiner j = new StringJoiner(", ");
                overrides.forEach((state, c) -> j.add(state + " as " + c));
                String was = DRAWN.put(class_1923.method_8331(cx, cz), j.toString());
                if (!overrides.isEmpty() && !j.toString().equals(was)) System.out.println("[Distant Horizons] far chunk " + cx + " " + cz + " drawn with " + j);
            }
    }

    /** The colour DH draws a block state with: its own colour, or the handlers' override where the state allows one. */
    private static int colour(String serial, int argb) {
        IDhApiBlockStateWrapper wrapper = () -> serial;
        boolean allowed = ALLOWED.computeIfAbsent(serial, s -> {
            var p = new DhApiBlockStateWrapperCreatedEvent.EventParam(wrapper);
            for (var h : DhApiEventRegister.handlers(DhApiBlockStateWrapperCreatedEvent.class)) h.blockStateWrapperCreated(new DhApiEventParam<>(p));
            return p.getAllowApiColorOverride();
        });
        if (!allowed) return argb;
        var p = new DhApiBlockColorOverrideEvent.EventParam(wrapper, argb);
        for (var h : DhApiEventRegister.handlers(DhApiBlockColorOverrideEvent.class)) h.onBlockColorOverridden(new DhApiEventParam<>(p));
        return p.getColor();
    }
}
