// Stand-in for Minecraft's action-bar packet (not the real class): the text it carries.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetActionBarTextPacket(Component text) {
}
