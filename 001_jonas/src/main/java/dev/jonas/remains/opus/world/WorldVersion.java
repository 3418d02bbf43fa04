package dev.jonas.remains.opus.world;

import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.server.ServerStartedEvent;
import dev.jonas.remains.opus.Opus;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.class_5218;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Which Opus version a world was last started with.
 *
 * <p>Saved as a file under the world directory.
 */
public final class WorldVersion {
    /** Relative to the world root. */
    public static final String FILE = "data/opus_version.txt";

    /** A world with Opus data but no version file cannot be matched to a release. */
    public static final String UNKNOWN = "?";

    private WorldVersion() {
    }

    ///  Records the current version into every world we start.
    public static void register() {
        // Runs on every server start, so the file always holds the version the world was last
        // started with, even after a downgrade.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> write(event.getServer()
                .method_27050(class_5218.field_24188)));
    }

    ///  The version this jar is, read from its own metadata.
    public static ArtifactVersion current() {
        // Without the container the version is "0", which compares below any real release.
        return ModList.get().getModContainerById("opus")
                .map(container -> (ArtifactVersion) new DefaultArtifactVersion(
                        container.getModInfo().getVersion()))
                .orElse(new DefaultArtifactVersion("0"));
    }

    private static void write(Path world) {
        try {
            Path file = world.resolve(FILE);
            // The data directory may not exist yet on a fresh world.
            Files.createDirectories(file.getParent());
            Files.writeString(file, current().toString());
        } catch (IOException e) {
            // A failed write is only logged; the server keeps running and the next start writes
            // again.
            Opus.LOG.warn("Could not record the Opus version of this world", e);
        }
    }

    /**
     * Whether the world predates the running Opus, and by which version.
     *
     * @return the recorded version string when it is older than the running Opus,
     *     {@value #UNKNOWN} when the world holds Opus data but no version file, otherwise
     *     {@code null} (also when reading fails)
     */
    public static String olderThanCurrent(Path world) {
        Path file = world.resolve(FILE);
        try {
            // Checked before the prefix scan below, since the version file's own name also starts
            // with opus_.
            if (Files.isRegularFile(file)) {
                String recorded = Files.readString(file).trim();
                // Maven ordering compares numeric parts as numbers, so 1.9.0 is older than 1.10.0.
                // Equal or newer versions give null.
                return new DefaultArtifactVersion(recorded).compareTo(current()) < 0 ? recorded : null;
            }
            // No version file, but pre-versioning Opus data proves the world has been touched.
            Path data = world.resolve("data");
            if (!Files.isDirectory(data)) {
                return null;
            }
            // Lists only the top level of data; the stream is closed to release the directory
            // handle.
            try (Stream<Path> files = Files.list(data)) {
                return files.anyMatch(p -> p.getFileName().toString().startsWith("opus_"))
                        ? UNKNOWN : null;
            }
        } catch (IOException | RuntimeException e) {
            // Failing to compare is logged and treated as current.
            Opus.LOG.warn("Could not read the Opus version of {}", world, e);
            return null;
        }
    }
}
