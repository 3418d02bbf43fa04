/*
 * Adapts the class_4309 base by passing class_5699.field_40721 and a class_7654 built from
 * directory to its constructor. method_18789 forwards to the superclass's method_20731.
 */
package dev.jonas.opus.neo.v11;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.minecraft.class_5699;
import net.minecraft.class_7654;

public abstract class SimpleJsonResourceReloadListener extends class_4309<JsonElement> {
    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        super(class_5699.field_40721, class_7654.method_45114(directory));
    }

    protected Object method_18789(class_3300 resourceManager, class_3695 profiler) {
        return super.method_20731(resourceManager, profiler);
    }
}
