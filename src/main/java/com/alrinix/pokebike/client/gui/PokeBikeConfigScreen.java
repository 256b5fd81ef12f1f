/*
 * A settings screen for the bike options: fall damage, the no-damage block threshold, the speed
 * multiplier, wrench pickup, ownership and turning the headlight off on dismount. The four toggle
 * states live in fields seeded once in the constructor, so they survive init being rerun. The two
 * text fields are refilled from the current config on every init. Saving parses and checks both
 * numbers, overlays the edits on a fresh copy of the config, saves it, and then notifies bikes
 * through an integrated server if there is one. A red status line reports a failure. Controls are
 * disabled while in a world that this client does not host.
 */
package com.alrinix.pokebike.client.gui;

import com.alrinix.pokebike.config.PokeBikeConfig;
import com.alrinix.pokebike.entity.BikeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class PokeBikeConfigScreen extends Screen {
    /**
     * Restored by onClose, whether the player saves or cancels.
     */
    private final Screen parent;

    private Button fallDamageButton;
    private EditBox noDamageBlocksField;
    private EditBox speedMultiplierField;
    private Button wrenchPickupButton;
    private Button ownershipButton;
    private Button autoTurnOffHeadlightButton;
    private Button saveButton;

    /**
     * The toggle buttons hold no state of their own: their labels are always rebuilt from these
     * booleans by updateToggleLabels.
     */
    private boolean bikeFallDamageEnabled;
    private boolean requireWrenchToPickupBike;
    private boolean bikeOwnershipEnabled;
    private boolean autoTurnOffHeadlightOnDismount;
    /**
     * Null until setStatus is first called, and render draws no status line while it is null.
     */
    private Component statusMessage;
    private int statusColor;

    public PokeBikeConfigScreen(Screen parent) {
        super(Component.translatable("screen.pokebike.config.title"));
        this.parent = parent;

        PokeBikeConfig config = PokeBikeConfig.copyCurrent();
        this.bikeFallDamageEnabled = config.bikeFallDamageEnabled;
        this.requireWrenchToPickupBike = config.requireWrenchToPickupBike;
        this.bikeOwnershipEnabled = config.bikeOwnershipEnabled;
        this.autoTurnOffHeadlightOnDismount = config.autoTurnOffHeadlightOnDismount;
    }

    @Override
    protected void init() {
        super.init();

        // This copy only seeds the two text fields; the toggles keep the values the screen already
        // holds.
        PokeBikeConfig config = PokeBikeConfig.copyCurrent();
        // A 220-wide row centred on the screen, with the 50-wide fields starting 180 in; e.g.
        // width 400 gives left 90 and fieldLeft 270. The rows fall at y 42, 70, 98, 126, 154 and
        // 182.
        int left = this.width / 2 - 110;
        int fieldLeft = left + 180;
        int rowWidth = 220;
        int rowHeight = 20;
        int y = 42;
        int gap = 28;

        // Each toggle button starts with an empty label, which updateToggleLabels fills in at the
        // end of init.
        this.fallDamageButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            this.bikeFallDamageEnabled = !this.bikeFallDamageEnabled;
            this.updateToggleLabels();
        }).bounds(left, y, rowWidth, rowHeight).build());

        y += gap;
        this.noDamageBlocksField = this.addRenderableWidget(new EditBox(this.font, fieldLeft, y, 50, rowHeight, Component.empty()));
        this.noDamageBlocksField.setValue(Integer.toString(config.bikeFallDamageNoDamageMaxBlocks));

        y += gap;
        this.speedMultiplierField = this.addRenderableWidget(new EditBox(this.font, fieldLeft, y, 50, rowHeight, Component.empty()));
        this.speedMultiplierField.setValue(Double.toString(config.bikeSpeedMultiplier));

        y += gap;
        this.wrenchPickupButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            this.requireWrenchToPickupBike = !this.requireWrenchToPickupBike;
            this.updateToggleLabels();
        }).bounds(left, y, rowWidth, rowHeight).build());

        y += gap;
        this.ownershipButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            this.bikeOwnershipEnabled = !this.bikeOwnershipEnabled;
            this.updateToggleLabels();
        }).bounds(left, y, rowWidth, rowHeight).build());

        y += gap;
        this.autoTurnOffHeadlightButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
            this.autoTurnOffHeadlightOnDismount = !this.autoTurnOffHeadlightOnDismount;
            this.updateToggleLabels();
        }).bounds(left, y, rowWidth, rowHeight).build());

        // The larger step puts the Save and Cancel row at y 222.
        y += 40;
        // Save spans width/2-102 to width/2-2 and Cancel spans width/2+2 to width/2+102, leaving a
        // 4-pixel gap at the centre.
        this.saveButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.pokebike.config.save"),
                button -> this.saveConfig()
        ).bounds(this.width / 2 - 102, y, 100, 20).build());

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> this.onClose())
                .bounds(this.width / 2 + 2, y, 100, 20).build());

        // Both calls must come after every widget is created, since they dereference each button
        // and field.
        this.updateToggleLabels();
        this.applyEditability();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the widgets through super, and the text last, so
        // labels sit on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int left = this.width / 2 - 110;
        int fieldLeft = left + 180;
        int y = 18;
        int labelColor = 0xFFFFFF;
        int helperColor = 0xA0A0A0;

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, y, labelColor);

        // Chosen so that the labels land at 80 and 108, 10 pixels below the tops of the field rows
        // at 70 and 98.
        y = 74;
        guiGraphics.drawString(this.font, Component.translatable("screen.pokebike.config.no_damage_blocks"), left, y + 6, labelColor, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.pokebike.config.speed_multiplier"), left, y + 34, labelColor, false);

        // The hints start 8 pixels past the right edge of the 50-wide fields.
        guiGraphics.drawString(this.font, Component.translatable("screen.pokebike.config.no_damage_blocks.hint"), fieldLeft + 58, y + 6, helperColor, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.pokebike.config.speed_multiplier.hint"), fieldLeft + 58, y + 34, helperColor, false);

        if (!this.isEditable()) {
            Component warning = Component.translatable("screen.pokebike.config.remote_warning");
            // The remote warning sits 12 pixels below the status line drawn at height-58.
            guiGraphics.drawCenteredString(this.font, warning, this.width / 2, this.height - 46, 0xFFAA55);
        }

        if (this.statusMessage != null) {
            guiGraphics.drawCenteredString(this.font, this.statusMessage, this.width / 2, this.height - 58, this.statusColor);
        }
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    private void updateToggleLabels() {
        this.fallDamageButton.setMessage(this.toggleLabel("screen.pokebike.config.fall_damage", this.bikeFallDamageEnabled));
        this.wrenchPickupButton.setMessage(this.toggleLabel("screen.pokebike.config.require_wrench", this.requireWrenchToPickupBike));
        this.ownershipButton.setMessage(this.toggleLabel("screen.pokebike.config.ownership", this.bikeOwnershipEnabled));
        this.autoTurnOffHeadlightButton.setMessage(this.toggleLabel("screen.pokebike.config.auto_headlight_off_dismount", this.autoTurnOffHeadlightOnDismount));
    }

    /**
     * The enabled or disabled text is passed as a format argument to the option's translation key.
     */
    private Component toggleLabel(String key, boolean enabled) {
        return Component.translatable(key, Component.translatable(enabled ? "screen.pokebike.config.enabled" : "screen.pokebike.config.disabled"));
    }

    private boolean isEditable() {
        // Editable with no client, with no loaded world (as from a menu), or when this client runs
        // the integrated server.
        return this.minecraft == null || this.minecraft.level == null || this.minecraft.hasSingleplayerServer();
    }

    /**
     * Every input, including Save, follows editability; Cancel is never disabled, so the screen
     * can still be left.
     */
    private void applyEditability() {
        boolean editable = this.isEditable();
        this.fallDamageButton.active = editable;
        this.noDamageBlocksField.setEditable(editable);
        this.noDamageBlocksField.active = editable;
        this.speedMultiplierField.setEditable(editable);
        this.speedMultiplierField.active = editable;
        this.wrenchPickupButton.active = editable;
        this.ownershipButton.active = editable;
        this.autoTurnOffHeadlightButton.active = editable;
        this.saveButton.active = editable;
    }

    /**
     * Both parses run before either range check, and the first failure sets a red status and
     * returns without saving. E.g. blocks "-1" parses but fails the check, and speed "0" fails the
     * speed check. Trimming accepts surrounding spaces.
     */
    private void saveConfig() {
        int noDamageBlocks;
        double speedMultiplier;

        try {
            noDamageBlocks = Integer.parseInt(this.noDamageBlocksField.getValue().trim());
        } catch (NumberFormatException exception) {
            this.setStatus(Component.translatable("screen.pokebike.config.error.blocks"), 0xFF5555);
            return;
        }

        try {
            speedMultiplier = Double.parseDouble(this.speedMultiplierField.getValue().trim());
        } catch (NumberFormatException exception) {
            this.setStatus(Component.translatable("screen.pokebike.config.error.speed"), 0xFF5555);
            return;
        }

        if (noDamageBlocks < 0) {
            this.setStatus(Component.translatable("screen.pokebike.config.error.blocks"), 0xFF5555);
            return;
        }
        if (speedMultiplier <= 0.0D) {
            this.setStatus(Component.translatable("screen.pokebike.config.error.speed"), 0xFF5555);
            return;
        }

        // Starting from a fresh copy keeps any config fields this screen does not edit at their
        // current values.
        PokeBikeConfig updated = PokeBikeConfig.copyCurrent();
        updated.bikeFallDamageEnabled = this.bikeFallDamageEnabled;
        updated.bikeFallDamageNoDamageMaxBlocks = noDamageBlocks;
        updated.bikeSpeedMultiplier = speedMultiplier;
        updated.requireWrenchToPickupBike = this.requireWrenchToPickupBike;
        updated.bikeOwnershipEnabled = this.bikeOwnershipEnabled;
        updated.autoTurnOffHeadlightOnDismount = this.autoTurnOffHeadlightOnDismount;

        // On a failed save the screen stays open and shows the error, so the edits are not lost.
        if (!PokeBikeConfig.save(updated)) {
            this.setStatus(Component.translatable("screen.pokebike.config.error.save"), 0xFF5555);
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Null when there is no integrated server, in which case the refresh is skipped.
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            BikeEntity.refreshSyncedConfig(server);
        }

        this.setStatus(Component.translatable("screen.pokebike.config.saved"), 0x55FF55);
        this.onClose();
    }

    /**
     * The message persists until replaced and is redrawn every frame by render.
     */
    private void setStatus(Component statusMessage, int statusColor) {
        this.statusMessage = statusMessage;
        this.statusColor = statusColor;
    }
}
