package dev.jonas.opus.v21;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jonas.opus.forge.registries.ForgeRegistries;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_1792;
import net.minecraft.class_1813;
import net.minecraft.class_2960;

// Builds a record item from a bundled jukebox song json (sound, length, comparator output). The
// sound event is looked up in the sound registry by the id given in the json.
public final class Discs {
  private Discs() {}

  public static class_1792 record(String name, class_1792.class_1793 props) {
    // Absolute classpath path, resolved against the jar root.
    String path = "/data/bestiary/jukebox_song/" + name + ".json";
    JsonObject j;
    // A missing resource gives a null stream; the reader then throws, and the catch rethrows it as
    // IllegalStateException naming the song.
    try (InputStream in = Discs.class.getResourceAsStream(path)) {
      j = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (Exception e) {
      throw new IllegalStateException("no jukebox song " + name, e);
    }
    class_2960 sound = new class_2960(j.get("sound_event").getAsString());
    // Length is rounded to whole seconds (5.33 s gives 5); the item converts seconds to ticks itself.
    int seconds = Math.round(j.get("length_in_seconds").getAsFloat());
    // Comparator output defaults to 1 when the key is absent.
    int comparator = j.has("comparator_output") ? j.get("comparator_output").getAsInt() : 1;
    // The sound is looked up now, so it must already be in the registry when this runs.
    return new class_1813(comparator, ForgeRegistries.SOUND_EVENTS.getValue(sound), props, seconds);
  }
}
