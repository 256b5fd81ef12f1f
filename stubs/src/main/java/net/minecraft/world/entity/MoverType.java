// Stand-in for Minecraft's MoverType (not the real enum): what moved an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
