// Stand-in for Minecraft's Font (not the real class): nothing is drawn.
package net.minecraft.client.gui;

public class Font {
}
