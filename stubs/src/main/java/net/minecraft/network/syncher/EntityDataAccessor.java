// Stand-in for Minecraft's EntityDataAccessor (not the real class): the key of one synced value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
