// Stand-in for Minecraft's DamageType (not the real class): names the registry of damage kinds.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
