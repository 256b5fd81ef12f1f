// Stand-in for Architectury's NetworkManager (not the real class): a payload sent to the server goes through
// its codec and reaches the receiver as the integrated server's player for the local player. No sockets.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static final Map<ResourceLocation, Receiver<?>> RECEIVERS = new HashMap<>();

    private NetworkManager() {
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        // The side is ignored and every receiver goes into one map; Architectury registers a C2S
        // receiver on the server only.
        RECEIVERS.put(type.id(), new Receiver<>(codec, receiver));
    }

    public static boolean hasReceiver(ResourceLocation id) {
        return RECEIVERS.containsKey(id);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        Receiver<?> receiver = RECEIVERS.get(payload.type().id());
        if (server == null || receiver == null) {
            return;
        }
        Player sender = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        receiver.deliver(payload, new PacketContext() {
            @Override
            public Player getPlayer() {
                return sender;
            }

            @Override
            public void queue(Runnable task) {
                // Runs the task at once on the caller's thread; Architectury queues it onto the
                // game thread.
                task.run();
            }
        });
    }

    public enum Side {
        S2C, C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    private record Receiver<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        @SuppressWarnings("unchecked")
        void deliver(Object payload, PacketContext context) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            codec.encode(buffer, (T) payload);
            receiver.receive(codec.decode(buffer), context);
        }
    }
}
