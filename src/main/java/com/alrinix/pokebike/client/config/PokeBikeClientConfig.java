/*
 * Keeps one client-side setting, the bike style, in a pretty-printed JSON file in the game
 * directory's config folder, and loads it lazily on first access. Reads and writes go through
 * ensureLoaded. It creates the file with defaults when the file is absent, and falls back to
 * defaults, rewriting the file, when it cannot be read or parsed. Each successful read or write
 * records the file's last-modified time, so checkExternalChangeAndReload can reload when that time
 * changes outside the game. I/O errors are swallowed, and the values in memory keep being served.
 */
package com.alrinix.pokebike.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class PokeBikeClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FILE_NAME = "pokebike-client.json";

    /**
     * Null until ensureLoaded or reloadNow assigns it; both public accessors call ensureLoaded
     * before touching it.
     */
    private static Data data;

    /**
     * Set before any I/O in ensureLoaded, so a failed first load is not retried on later calls; it
     * also gates external-change polling.
     */
    private static boolean loaded;

    /**
     * -1 means no timestamp is known yet, and checkExternalChangeAndReload never reloads in that
     * state.
     */
    private static long lastModifiedMillis = -1L;

    private PokeBikeClientConfig() {
    }

    public static int bikeStyle() {
        ensureLoaded();
        return clamp01(data.bikeStyle);
    }

    public static void setBikeStyle(int style) {
        ensureLoaded();
        data.bikeStyle = clamp01(style);
        saveNow();
    }

    /**
     * Reloads only when a timestamp was recorded and the file's current one differs, e.g. recorded
     * 1000 and now 2500 triggers reloadNow. A missing file or an IOException does nothing.
     */
    public static void checkExternalChangeAndReload() {
        if (!loaded) {
            return;
        }

        Path file = configFilePath();
        try {
            if (!Files.exists(file)) {
                return;
            }

            long lm = Files.getLastModifiedTime(file).toMillis();
            if (lastModifiedMillis != -1L && lm != lastModifiedMillis) {
                reloadNow();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Rereads the file unconditionally and replaces data; a missing file is recreated with
     * defaults instead.
     */
    public static void reloadNow() {
        Path file = configFilePath();
        try {
            if (!Files.exists(file)) {
                data = new Data();
                write(file, data);
                lastModifiedMillis = Files.getLastModifiedTime(file).toMillis();
                return;
            }

            try (Reader r = Files.newBufferedReader(file)) {
                data = GSON.fromJson(r, Data.class);
            }

            // Gson yields null for an empty file, which would otherwise leave data null.
            if (data == null) {
                data = new Data();
            }

            lastModifiedMillis = Files.getLastModifiedTime(file).toMillis();
        } catch (IOException | JsonSyntaxException ignored) {
            // On unreadable or malformed JSON, defaults replace the data and are written back over
            // the bad file.
            data = new Data();
            try {
                write(file, data);
                // The timestamp is taken after the rewrite, so the rewrite is not later mistaken
                // for an external edit.
                lastModifiedMillis = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : -1L;
            } catch (IOException ignored2) {
            }
        }
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }

        // Marked before the I/O below, so that any outcome, including the fallback to defaults,
        // counts as loaded.
        loaded = true;
        Path cfgDir = Minecraft.getInstance().gameDirectory.toPath().resolve("config");
        Path file = cfgDir.resolve(FILE_NAME);

        try {
            Files.createDirectories(cfgDir);
            if (!Files.exists(file)) {
                data = new Data();
                write(file, data);
                lastModifiedMillis = Files.getLastModifiedTime(file).toMillis();
                return;
            }

            try (Reader r = Files.newBufferedReader(file)) {
                data = GSON.fromJson(r, Data.class);
            }

            if (data == null) {
                data = new Data();
            }

            lastModifiedMillis = Files.getLastModifiedTime(file).toMillis();
        } catch (IOException | JsonSyntaxException ignored) {
            data = new Data();
            try {
                write(file, data);
                lastModifiedMillis = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : -1L;
            } catch (IOException ignored2) {
            }
        }
    }

    private static void saveNow() {
        Path file = configFilePath();
        try {
            write(file, data);
            // Recording the time of our own write stops the next poll from reloading what was just
            // saved.
            lastModifiedMillis = Files.getLastModifiedTime(file).toMillis();
        } catch (IOException ignored) {
        }
    }

    private static void write(Path file, Data d) throws IOException {
        Files.createDirectories(file.getParent());
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(d, w);
        }
    }

    private static Path configFilePath() {
        Path cfgDir = Minecraft.getInstance().gameDirectory.toPath().resolve("config");
        return cfgDir.resolve(FILE_NAME);
    }

    /**
     * Maps any value of zero or below to 0 and any positive value to 1, e.g. -3 becomes 0 and 7
     * becomes 1; a stored 5 therefore reads back as 1.
     */
    private static int clamp01(int v) {
        return v <= 0 ? 0 : 1;
    }

    private static final class Data {
        int bikeStyle = 0;
    }
}
