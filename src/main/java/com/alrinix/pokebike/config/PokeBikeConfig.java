/*
 * Holds the live server settings as one static instance whose public fields Gson writes to
 * pokebike.json in the platform's config folder and reads back. Callers read get(). To change
 * settings, they take copyCurrent(), edit the copy and pass it to save(), which writes the file
 * before making the copy live. reload() replaces the live instance from the file and keeps the old
 * one on any failure.
 */
package com.alrinix.pokebike.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server-side settings kept in config/pokebike.json under the game directory.
 */
public final class PokeBikeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FILE_NAME = "pokebike.json";

    /**
     * Starts as the defaults, so get() has values before reload runs.
     */
    private static PokeBikeConfig current = new PokeBikeConfig();

    public boolean bikeFallDamageEnabled = true;
    public int bikeFallDamageNoDamageMaxBlocks = 3;
    public double bikeSpeedMultiplier = 1.0D;
    public boolean requireWrenchToPickupBike = false;
    public boolean bikeOwnershipEnabled = true;
    public boolean autoTurnOffHeadlightOnDismount = true;

    public static PokeBikeConfig get() {
        return current;
    }

    /**
     * A JSON round trip gives a deep copy, so editing it leaves the live settings alone until save
     * is called.
     */
    public static PokeBikeConfig copyCurrent() {
        return GSON.fromJson(GSON.toJson(current), PokeBikeConfig.class);
    }

    /**
     * The settings come into force only once the file is written.
     */
    public static boolean save(PokeBikeConfig config) {
        try {
            write(config);
        } catch (IOException exception) {
            return false;
        }
        // The given object itself becomes current, not a copy, so a later edit to it changes the
        // live settings without reaching the file.
        current = config;
        return true;
    }

    /**
     * A missing file is written with the defaults. An unreadable or unparsable file returns false
     * and leaves the settings in force unchanged.
     */
    public static boolean reload() {
        Path file = configFilePath();
        if (!Files.exists(file)) {
            return save(new PokeBikeConfig());
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            PokeBikeConfig loaded = GSON.fromJson(reader, PokeBikeConfig.class);
            // Gson returns null for an empty file, and that counts as a failure. Fields missing
            // from the file keep their initial values, because Gson starts from the no-argument
            // constructor.
            if (loaded == null) {
                return false;
            }
            current = loaded;
            return true;
        } catch (IOException | JsonParseException exception) {
            return false;
        }
    }

    private static void write(PokeBikeConfig config) throws IOException {
        Path file = configFilePath();
        // Creates the config folder on first run; it does nothing if the folder already exists.
        Files.createDirectories(file.getParent());
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(config, writer);
        }
    }

    private static Path configFilePath() {
        return Platform.getConfigFolder().resolve(FILE_NAME);
    }
}
