/*
 * Defines three client-to-server packets — movement input, bell ring and headlight toggle — along
 * with their types, codecs, client send helpers and server receivers. Each receiver queues its
 * work onto the server thread and acts only when the sender is the bike's controlling passenger.
 * Input is also checked against the player's actual vehicle and clamped. Bell rings are limited
 * per player by a sliding time window kept in static maps keyed by UUID, and a separate cooldown
 * throttles the spam warning. `init()` registers the receivers.
 */
package com.alrinix.pokebike.network;

import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.sound.PokeBikeSounds;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public final class PokeBikeNetwork {
    /**
     * Allows at most 3 accepted rings within any 2000 ms span per player.
     */
    private static final int BELL_SPAM_LIMIT = 3;
    private static final long BELL_SPAM_WINDOW_MS = 2000L;
    /**
     * The spam warning shows at most once every 2000 ms per player.
     */
    private static final long BELL_WARNING_COOLDOWN_MS = 2000L;

    /**
     * Holds each player's accepted ring times, oldest first. Only accepted rings are recorded, so
     * rejected presses do not lengthen the block.
     */
    private static final Map<UUID, ArrayDeque<Long>> BELL_PRESS_TIMESTAMPS = new HashMap<>();
    /**
     * Holds the wall-clock time of the last spam warning sent to each player.
     */
    private static final Map<UUID, Long> LAST_BELL_WARNING = new HashMap<>();

    /**
     * Packet ids are namespaced `pokebike`. Client and server must register the same ids for
     * packets to match.
     */
    public static final CustomPacketPayload.Type<BikeInputPayload> BIKE_INPUT_TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pokebike", "bike_input"));

    public static final CustomPacketPayload.Type<BikeBellPayload> BIKE_BELL_TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pokebike", "bike_bell"));

    public static final CustomPacketPayload.Type<BikeHeadlightPayload> BIKE_HEADLIGHT_TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pokebike", "bike_headlight"));

    /**
     * The wire order is the varint entity id, then strafe, forward and yaw as floats. `decode`
     * must read in exactly the order `encode` writes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BikeInputPayload> BIKE_INPUT_CODEC =
            new StreamCodec<>() {
                @Override
                public BikeInputPayload decode(RegistryFriendlyByteBuf buf) {
                    int entityId = buf.readVarInt();
                    float strafe = buf.readFloat();
                    float forward = buf.readFloat();
                    float yaw = buf.readFloat();
                    return new BikeInputPayload(entityId, strafe, forward, yaw);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BikeInputPayload payload) {
                    buf.writeVarInt(payload.entityId());
                    buf.writeFloat(payload.strafe());
                    buf.writeFloat(payload.forward());
                    buf.writeFloat(payload.yaw());
                }
            };

    /**
     * Bell and headlight packets carry no data, since the packet type alone is the signal. Their
     * codecs write nothing and decode a fresh empty record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BikeBellPayload> BIKE_BELL_CODEC =
            new StreamCodec<>() {
                @Override
                public BikeBellPayload decode(RegistryFriendlyByteBuf buf) {
                    return new BikeBellPayload();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BikeBellPayload payload) {
                }
            };

    public static final StreamCodec<RegistryFriendlyByteBuf, BikeHeadlightPayload> BIKE_HEADLIGHT_CODEC =
            new StreamCodec<>() {
                @Override
                public BikeHeadlightPayload decode(RegistryFriendlyByteBuf buf) {
                    return new BikeHeadlightPayload();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BikeHeadlightPayload payload) {
                }
            };

    private PokeBikeNetwork() {
    }

    public static void init() {
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                BIKE_INPUT_TYPE,
                BIKE_INPUT_CODEC,
                (payload, context) -> context.queue(() -> {
                    // The bike is looked up by network id in the player's own level. Unknown ids
                    // or non-bike entities are ignored without any reply.
                    if (context.getPlayer() instanceof ServerPlayer player
                            && player.level().getEntity(payload.entityId()) instanceof BikeEntity bike) {
                        // Rejects input from anyone but the controlling passenger.
                        if (bike.getControllingPassenger() != player) {
                            return;
                        }

                        // Also requires the sender to be mounted on this exact bike, not just
                        // named as its controller.
                        if (player.getVehicle() != bike) {
                            return;
                        }

                        // Strafe and forward are clamped to -1..1, so a sent 5.0 becomes 1.0.
                        float strafe = Mth.clamp(payload.strafe(), -1.0F, 1.0F);
                        float forward = Mth.clamp(payload.forward(), -1.0F, 1.0F);
                        bike.setServerInput(strafe, forward, payload.yaw());
                    }
                })
        );

        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                BIKE_BELL_TYPE,
                BIKE_BELL_CODEC,
                (payload, context) -> context.queue(() -> {
                    // The bell uses the player's current vehicle, so the packet needs no entity
                    // id.
                    if (context.getPlayer() instanceof ServerPlayer player
                            && player.getVehicle() instanceof BikeEntity bike) {
                        if (bike.getControllingPassenger() != player) {
                            return;
                        }

                        // A rejected ring still tries to warn the player, but the warning has its
                        // own cooldown.
                        if (!canRingBell(player)) {
                            warnBellSpam(player);
                            return;
                        }

                        // A null player argument means the sound goes to everyone nearby, the
                        // ringer included.
                        bike.level().playSound(
                                null,
                                bike.getX(),
                                bike.getY(),
                                bike.getZ(),
                                PokeBikeSounds.BIKE_BELL.get(),
                                SoundSource.PLAYERS,
                                1.0F,
                                1.0F
                        );
                    }
                })
        );

        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                BIKE_HEADLIGHT_TYPE,
                BIKE_HEADLIGHT_CODEC,
                (payload, context) -> context.queue(() -> {
                    if (context.getPlayer() instanceof ServerPlayer player
                            && player.getVehicle() instanceof BikeEntity bike) {
                        if (bike.getControllingPassenger() != player) {
                            return;
                        }

                        // Toggles first, then reads the new state back to pick the message.
                        bike.toggleHeadlight();
                        // `true` shows the message in the action bar instead of chat.
                        player.displayClientMessage(
                                Component.translatable(bike.isHeadlightOn()
                                        ? "message.pokebike.headlight.on"
                                        : "message.pokebike.headlight.off"),
                                true
                        );
                    }
                })
        );
    }

    /**
     * Client-side senders, called by client code to forward input, bell and headlight actions.
     */
    public static void sendBikeInput(int entityId, float strafe, float forward, float yaw) {
        NetworkManager.sendToServer(new BikeInputPayload(entityId, strafe, forward, yaw));
    }

    public static void sendBikeBell() {
        NetworkManager.sendToServer(new BikeBellPayload());
    }

    public static void toggleBikeHeadlight() {
        NetworkManager.sendToServer(new BikeHeadlightPayload());
    }

    // Sliding window: at most BELL_SPAM_LIMIT rings per BELL_SPAM_WINDOW_MS for each player.
    private static boolean canRingBell(ServerPlayer player) {
        // Uses wall-clock milliseconds. For example, rings at 0, 500 and 1000 are accepted. A ring
        // at 1500 is rejected because no entry has expired and the size is 3. A ring at 2001 drops
        // the entry from 0 (2001 > 2000) and is accepted.
        long now = System.currentTimeMillis();
        UUID playerId = player.getUUID();
        ArrayDeque<Long> timestamps = BELL_PRESS_TIMESTAMPS.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());

        // The comparison is strictly greater, so an entry exactly 2000 ms old still counts against
        // the limit.
        while (!timestamps.isEmpty() && now - timestamps.peekFirst() > BELL_SPAM_WINDOW_MS) {
            timestamps.removeFirst();
        }

        if (timestamps.size() >= BELL_SPAM_LIMIT) {
            return false;
        }

        timestamps.addLast(now);
        return true;
    }

    private static void warnBellSpam(ServerPlayer player) {
        long now = System.currentTimeMillis();
        // The default of 0 makes the first warning for a player always show.
        long lastWarning = LAST_BELL_WARNING.getOrDefault(player.getUUID(), 0L);

        if (now - lastWarning < BELL_WARNING_COOLDOWN_MS) {
            return;
        }

        // The timestamp is stored only when a warning is actually sent.
        LAST_BELL_WARNING.put(player.getUUID(), now);
        player.displayClientMessage(Component.translatable("message.pokebike.bell.spam"), true);
    }

    /**
     * Carries one movement update for the bike with the given network id, with strafe and forward
     * expected in -1..1.
     */
    public record BikeInputPayload(int entityId, float strafe, float forward, float yaw) implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BIKE_INPUT_TYPE;
        }
    }

    public record BikeBellPayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BIKE_BELL_TYPE;
        }
    }

    public record BikeHeadlightPayload() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return BIKE_HEADLIGHT_TYPE;
        }
    }
}
