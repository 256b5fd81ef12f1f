// Stand-in for Minecraft's AbstractWidget (not the real class): a widget with a message and an active flag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private Component message;

    /**
     * Takes only the message, unlike Minecraft, whose constructor also takes the position and
     * size.
     */
    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawString(null, message, 0, 0, 0xFFFFFF, false);
    }
}
