// Stand-in for Minecraft's Registry (not the real type): only names a registry's key type.
package net.minecraft.core;

public interface Registry<T> {
}
