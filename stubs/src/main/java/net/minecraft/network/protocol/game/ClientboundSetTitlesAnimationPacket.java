// Stand-in for Minecraft's title-times packet (not the real class): the times it carries.
package net.minecraft.network.protocol.game;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
}
