// Stand-in for Minecraft's EntityDataSerializer (not the real type): names the type of a synced value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
