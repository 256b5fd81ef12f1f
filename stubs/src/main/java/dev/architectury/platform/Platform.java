// Stand-in for Architectury's Platform (not the real class): the game folder, set by the launcher.
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    /**
     * A settable field here; Architectury gives the game folder only through getGameFolder().
     */
    public static Path gameFolder = Path.of(".");

    private Platform() {
    }

    public static Path getConfigFolder() {
        return gameFolder.resolve("config");
    }
}
