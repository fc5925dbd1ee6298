package com.taldero;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the config file the mod reads and reloads it, as Forge does when the file is edited. */
final class Configs {
    static final Path FILE = Path.of("config", "taldero-common.toml");

    private Configs() {}

    static void write(String toml) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, toml);
        // Reloads the spec right after writing, so values apply on the next boot or tick without
        // restarting the test JVM.
        GauntletConfig.SPEC.load(FILE);
    }

    static void reset() throws IOException {
        // Loading with the file gone brings every value back to its default. The tests' @AfterEach
        // relies on this.
        Files.deleteIfExists(FILE);
        GauntletConfig.SPEC.load(FILE);
    }
}
