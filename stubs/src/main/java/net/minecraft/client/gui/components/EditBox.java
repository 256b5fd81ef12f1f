// Stand-in for Minecraft's EditBox (not the real class): a text field; the typed text and whether it takes input.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Text of any length is kept, unlike Minecraft, which cuts it to the box's maximum length,
        // 32 by default.
        this.value = value;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawString(null, Component.literal(value), 0, 0, 0xFFFFFF, false);
    }
}
