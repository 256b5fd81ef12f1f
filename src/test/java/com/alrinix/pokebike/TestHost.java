/*
 * Starts the mod once per JVM through the launcher and gives tests helpers to reset the world, add
 * players, use items on the floor, find bikes, set blocks, tick the server and read what a player
 * was sent. HOST is built in the static initialiser after the whole game folder is wiped, so the
 * first use of TestHost starts the game. fresh() then resets only the world and the settings
 * between tests and reuses the same launcher.
 */
package com.alrinix.pokebike;

import com.alrinix.pokebike.config.PokeBikeConfig;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.neoforge.PokeBikeNeoForge;

import host.Launcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The mod started once per test run through the launcher, as NeoForge would start it. */
public final class TestHost {
    /**
     * Relative to the working directory; everything under it is deleted when the class loads.
     */
    public static final Path GAME_FOLDER = Path.of("target", "test-game");
    /**
     * Static fields initialise in textual order, so GAME_FOLDER must stay above this line for
     * start() to see it set.
     */
    public static final Launcher HOST = start();

    private TestHost() {
    }

    private static Launcher start() {
        try {
            delete(GAME_FOLDER);
            // Launcher.start takes the entry class by name and may throw
            // ReflectiveOperationException, which is wrapped because a static initialiser can't
            // throw checked exceptions.
            return Launcher.start(PokeBikeNeoForge.class.getName(), GAME_FOLDER);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** A new server on an empty world with the default settings, and no screen open. */
    public static Launcher fresh() {
        // Only world/ is deleted, and the settings file is overwritten with a new PokeBikeConfig's
        // defaults before the restart, so the server starts with them.
        delete(GAME_FOLDER.resolve("world"));
        PokeBikeConfig.save(new PokeBikeConfig());
        HOST.startServer();
        // Closes any screen a previous test left open.
        HOST.minecraft.setScreen(null);
        return HOST;
    }

    public static void delete(Path path) {
        // A missing path does nothing.
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                // Reverse order visits children before their directory, so each directory is
                // already empty when its turn comes; a failed delete doesn't stop the walk.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    public static ServerLevel level() {
        return HOST.server.overworld();
    }

    public static ServerPlayer player(int permissionLevel) {
        // A new random UUID per call, so each player is distinct.
        ServerPlayer player = new ServerPlayer(HOST.server, level(), java.util.UUID.randomUUID());
        player.permissionLevel = permissionLevel;
        // Placed one block above the floor at x 3.5, z 0.5, facing yaw 0.
        player.moveTo(3.5, Launcher.FLOOR_Y + 1, 0.5, 0.0F, 0.0F);
        HOST.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The host's use of the held item on the top face of the floor block at (x, z). */
    public static InteractionResult useOnFloor(ServerPlayer player, Item item, int x, int z) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        BlockPos floor = new BlockPos(x, Launcher.FLOOR_Y, z);
        // The stack goes into the main hand first so the context's hand holds it; the hit is the
        // centre of the floor block's top face.
        return item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atBottomCenterOf(floor.relative(Direction.UP)), Direction.UP, floor, false)));
    }

    /** The operator places a bike of the item's colour at (0, 2) and rides it. */
    public static BikeEntity ridden(Item item) {
        useOnFloor(HOST.player, item, 0, 2);
        // Gives null if the placement didn't put the player on a bike.
        return (BikeEntity) HOST.player.getVehicle();
    }

    public static List<BikeEntity> bikes() {
        // Covers -100 to 100 in x and z and -200 to 400 in y; bikes outside that box are not
        // returned.
        return level().getEntitiesOfClass(BikeEntity.class, new AABB(-100, -200, -100, 100, 400, 100));
    }

    public static void setBlock(int x, int y, int z, Block block) {
        // Flag 3 updates neighbours and sends the change to clients.
        level().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    public static void tick(int times) {
        for (int i = 0; i < times; i++) {
            // Only the server ticks here; the client is not ticked.
            HOST.server.tick();
        }
    }

    /** What the player was sent, as text. */
    public static String sent(ServerPlayer player) {
        // Text of the connection's sent record, so callers check with substring matches.
        return player.connection.sent.toString();
    }
}
