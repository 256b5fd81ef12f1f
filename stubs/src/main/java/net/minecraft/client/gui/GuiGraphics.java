// Stand-in for Minecraft's GuiGraphics (not the real class): records the strings drawn, so a screen reads as text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(text.getString());
        // Returns x unchanged, unlike Minecraft, which returns the x just past the drawn text.
        return x;
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }
}
