/*
 * Exercises the /pokebike commands through the host: reloading the settings file, placing and
 * removing decorative bikes, and keeping those bikes in a world data file across server restarts.
 * Each test starts from TestHost.fresh(), which deletes the world folder, writes default settings
 * and restarts the server, so files changed in one test don't carry into the next. The tests edit
 * both JSON files on disk between commands or restarts, then check feedback, entity state and file
 * text.
 */
package com.alrinix.pokebike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinix.pokebike.config.PokeBikeConfig;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.entity.PokeBikeEntities;
import com.alrinix.pokebike.item.PokeBikeItems;

import host.Launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /pokebike commands and decorative bikes across a restart. */
class CommandsTest {
    /**
     * Settings file the reload command reads; fresh() rewrites it with defaults before each test.
     */
    private static final Path SETTINGS = TestHost.GAME_FOLDER.resolve("config/pokebike.json");
    /**
     * Decorative bike records; because this file sits under world/, fresh() deletes it with the
     * world.
     */
    private static final Path RECORDS = TestHost.GAME_FOLDER.resolve("world/data/pokebike_decorative_bikes.json");
    private Launcher host;

    @BeforeEach
    void freshWorld() {
        host = TestHost.fresh();
    }

    @Test
    void reloadPutsTheEditedFileInForceAndABrokenFileKeepsTheOldValues() throws IOException {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        // Edits by plain text replacement, so it relies on the default file spelling the key and
        // value exactly this way; if they differ, nothing changes and the speed check below fails.
        Files.writeString(SETTINGS, Files.readString(SETTINGS).replace("\"bikeSpeedMultiplier\": 1.0", "\"bikeSpeedMultiplier\": 2.0"));
        assertEquals(List.of("PokeBike settings reloaded."), host.run("pokebike reload"));
        bike.setServerInput(0.0F, 1.0F, 0.0F);
        TestHost.tick(1);
        // The bike starts at z 2.5, the centre of block z 2, and one tick of forward input moves
        // it 1.4, twice the 0.7 per tick RideTest sees at the default multiplier.
        assertEquals(2.5 + 1.4, bike.getZ(), 1.0E-6);

        // Truncated JSON makes reload fail, and the value stays 2.0 rather than falling back to
        // the defaults.
        Files.writeString(SETTINGS, "{ \"bikeSpeedMultiplier\": ");
        assertEquals(List.of("[failure] Could not reload the PokeBike settings; the old values stay."), host.run("pokebike reload"));
        assertEquals(2.0, PokeBikeConfig.get().bikeSpeedMultiplier);

        // At permission level 0 the root's requirement fails, so the dispatcher reports the
        // command as unknown instead of running it.
        host.player.permissionLevel = 0;
        assertTrue(host.run("pokebike reload").get(0).startsWith("[failure] Unknown or incomplete command"));
    }

    @Test
    void decorPlaceAndRemoveKeepTheWorldFileAndNeedAPlayer() throws IOException {
        assertEquals(List.of("Decorative bike placed."), host.run("pokebike decor place blue"));
        BikeEntity bike = TestHost.bikes().get(0);
        assertTrue(bike.isDecorative());
        assertSame(PokeBikeEntities.BLUE_BIKE.get(), bike.getType());
        // Compared through toString, so the coordinates must match exactly, with no tolerance.
        assertEquals(new Vec3(0.5, 64.01, 1.5).toString(), bike.position().toString());
        String records = Files.readString(RECORDS);
        // The record must hold the bike's id, its entity type id and its dimension; the file text
        // is the failure message.
        assertTrue(records.contains(bike.getDecorativeId()) && records.contains("pokebike:blue_bike") && records.contains("minecraft:overworld"), records);

        assertEquals(List.of("Decorative bike removed."), host.run("pokebike decor remove"));
        assertTrue(bike.isRemoved());
        assertFalse(Files.readString(RECORDS).contains(bike.getDecorativeId()));
        assertEquals(List.of("[failure] No decorative bike within 5 blocks."), host.run("pokebike decor remove"));

        // Looking straight up leaves no spot to place at.
        host.player.setXRot(-90.0F);
        assertEquals(List.of("[failure] No room for a decorative bike where you are looking."), host.run("pokebike decor place red"));

        // A console source has no player, and the refusal goes to its own feedback list.
        CommandSourceStack console = host.server.createCommandSourceStack();
        host.server.getCommands().performPrefixedCommand(console, "pokebike decor place red");
        assertEquals(List.of("[failure] A player is required to run this command here"), console.feedback);
    }

    @Test
    void decorativeBikesComeBackAfterARestartNeverMoveAndOnlyTheVoidRemovesThem() throws IOException {
        host.run("pokebike decor place red");
        String id = TestHost.bikes().get(0).getDecorativeId();
        // Adds a record ahead of the real one, with id unknown and type pokebike:purple_bike,
        // which is not one of the four registered bikes; after the restart only the real bike is
        // back, so that record doesn't stop the rest from loading.
        Files.writeString(RECORDS, Files.readString(RECORDS).replace("\"bikes\": [", "\"bikes\": [{\"id\": \"unknown\", \"bike_type\": \"pokebike:purple_bike\","
                + " \"dimension\": \"minecraft:overworld\", \"x\": 3.5, \"y\": 64.0, \"z\": 3.5, \"yaw\": 0.0},"));

        host.startServer();
        List<BikeEntity> bikes = TestHost.bikes();
        assertEquals(1, bikes.size());
        BikeEntity bike = bikes.get(0);
        assertEquals(id, bike.getDecorativeId());
        assertTrue(bike.isDecorative());

        String resting = bike.position().toString();
        // Even with a velocity set, three ticks leave the bike where it was.
        bike.setDeltaMovement(1.0, 0.0, 0.0);
        TestHost.tick(3);
        assertEquals(resting, bike.position().toString());
        assertFalse(bike.hurt(new DamageSource(DamageTypes.LAVA), 4.0F));
        assertFalse(bike.isRemoved());

        // Far below the floor, one tick removes the bike and drops its record from the file.
        bike.setPos(0.5, -200.0, 1.5);
        TestHost.tick(1);
        assertTrue(bike.isRemoved());
        assertFalse(Files.readString(RECORDS).contains(id));

        Files.writeString(RECORDS, "not json");
        host.startServer();
        assertTrue(TestHost.bikes().isEmpty());
        // A file that cannot be read is kept as it is, not overwritten by the next placement.
        host.run("pokebike decor place red");
        assertEquals("not json", Files.readString(RECORDS));

        // An entry without a coordinate makes the whole file unreadable rather than failing the start.
        Files.writeString(RECORDS, "{\"bikes\": [{\"id\": \"a\", \"bike_type\": \"pokebike:red_bike\", \"dimension\": \"overworld\", \"y\": 64.0}]}");
        host.startServer();
        assertTrue(TestHost.bikes().isEmpty());
    }
}
