// Stand-in for NeoForge's loader and the game (not the real thing): constructs a @Mod class on a client
// dist, posts the mod-bus registration events, starts a server with a stone-floored overworld, joins an
// operator player and a client to it, then runs each line of standard input as that player's command.
package host;

import com.mojang.brigadier.CommandDispatcher;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.platform.Platform;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class Launcher {
    public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8));
    public static final int FLOOR_Y = 63;
    public final Path gameFolder;
    public final ModContainer container;
    public final Minecraft minecraft;
    public final EntityRenderersEvent.RegisterRenderers renderers;
    public final RegisterKeyMappingsEvent keyMappings;
    public MinecraftServer server;
    public ServerPlayer player;

    private Launcher(Path gameFolder, String modClassName) throws ReflectiveOperationException {
        this.gameFolder = gameFolder;
        FMLEnvironment.dist = Dist.CLIENT;
        Platform.gameFolder = gameFolder;
        minecraft = new Minecraft(gameFolder.toFile());
        IEventBus modBus = BusBuilder.builder().build();
        Class<?> modClass = Class.forName(modClassName);
        container = new ModContainer(modClass.getAnnotation(Mod.class).value());
        // Only a constructor taking exactly (IEventBus, ModContainer) is looked up, so a mod class
        // with another parameter list fails here with NoSuchMethodException, unlike NeoForge,
        // which also accepts other orders and a Dist.
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        keyMappings = modBus.post(new RegisterKeyMappingsEvent());
        startServer();
    }

    public static Launcher start(String modClassName, Path gameFolder) throws ReflectiveOperationException {
        return new Launcher(gameFolder, modClassName);
    }

    /** A new server on the game folder's world, with the operator player and the client joined to it. */
    public void startServer() {
        server = new MinecraftServer(gameFolder.resolve("world"));
        ServerLevel overworld = server.overworld();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                overworld.setBlock(new BlockPos(x, FLOOR_Y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        // The build context is passed as null here, while the game hands these listeners a real
        // CommandBuildContext, so a command argument that reads registries from it would fail in
        // this host.
        CommandRegistrationEvent.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null, Commands.CommandSelection.INTEGRATED));
        LifecycleEvent.SERVER_STARTED.listeners().forEach(listener -> listener.stateChanged(server));

        player = new ServerPlayer(server, overworld, PLAYER_UUID);
        player.permissionLevel = 4;
        // Stands on the floor looking down at it, so the looked-at face is the top of the block ahead.
        player.moveTo(0.5, FLOOR_Y + 1, 0.5, 0.0F, 60.0F);
        server.getPlayerList().placeNewPlayer(player);
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, PLAYER_UUID);
        localPlayer.moveTo(0.5, FLOOR_Y + 1, 0.5, 0.0F, 60.0F);
        clientLevel.addFreshEntity(localPlayer);
        minecraft.connect(server, clientLevel, localPlayer);
    }

    /** Runs a command as the player, ticks the server and the client once, and returns the feedback. */
    public List<String> run(String command) {
        System.out.println("> " + command);
        CommandSourceStack source = player.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(source, command);
        server.tick();
        minecraft.tick();
        return source.feedback;
    }

    public static void main(String[] args) throws Exception {
        Launcher launcher = start(args[0], Path.of(args.length > 1 ? args[1] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                launcher.run(line.trim());
            }
        }
    }
}
