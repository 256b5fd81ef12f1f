// Stand-in for Minecraft's ServerPlayer (not the real class): what is sent to the player is recorded and printed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection = new Connection();
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid) {
        super(level, uuid);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // Minecraft's version sends one system chat packet that carries the overlay flag; here a
        // chat message goes out as the bare Component.
        connection.send(overlay ? new ClientboundSetActionBarTextPacket(message) : message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public static class Connection {
        public final List<Object> sent = new ArrayList<>();

        public void send(Object packet) {
            sent.add(packet);
            System.out.println("[to player] " + packet);
        }
    }
}
