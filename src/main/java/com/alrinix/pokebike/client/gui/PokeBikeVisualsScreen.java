/*
 * A small screen with three buttons. One flips the client's bike style between its two values and
 * saves it through PokeBikeClientConfig. One asks the server, through PokeBikeNetwork, to toggle
 * the headlight. Done returns to the screen that opened this one. The style label reads the stored
 * style each time it is built, so it matches what the renderer uses.
 */
package com.alrinix.pokebike.client.gui;

import com.alrinix.pokebike.client.config.PokeBikeClientConfig;
import com.alrinix.pokebike.network.PokeBikeNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Switches the bike style (kept client-side) and toggles the headlight of the ridden bike.
 */
public final class PokeBikeVisualsScreen extends Screen {
    private final Screen parent;

    public PokeBikeVisualsScreen(Screen parent) {
        super(Component.translatable("screen.pokebike.visuals.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        // Same 220-wide centred rows as the config screen.
        int left = this.width / 2 - 110;

        // 1 - style maps 0 to 1 and 1 to 0; the label is rebuilt after the save because the button
        // keeps the message it was built with.
        this.addRenderableWidget(Button.builder(this.styleLabel(), button -> {
            PokeBikeClientConfig.setBikeStyle(1 - PokeBikeClientConfig.bikeStyle());
            button.setMessage(this.styleLabel());
        }).bounds(left, 42, 220, 20).build());

        // The server decides: it toggles only the bike this player rides and controls.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.pokebike.visuals.headlight"),
                button -> PokeBikeNetwork.toggleBikeHeadlight()).bounds(left, 70, 220, 20).build());

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
                .bounds(this.width / 2 - 50, 110, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background goes first, so the widgets and the title drawn after it sit on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 18, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        // minecraft is set only once the screen has been opened, so closing a screen that was
        // never opened does nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    private Component styleLabel() {
        // Shown counting from one: stored style 0 reads as 1, style 1 as 2.
        return Component.translatable("screen.pokebike.visuals.style", PokeBikeClientConfig.bikeStyle() + 1);
    }
}
