/*
 * Client side of the mod: two key mappings (B rings the bell, V opens the visuals screen) and a
 * handler meant to run every client tick. init reads the client settings once, so the change check
 * has a starting point. tick first reloads those settings if the file was changed outside the
 * game, then drains every queued press of each key, so no press is carried over to a later tick.
 */
package com.alrinix.pokebike.client;

import com.alrinix.pokebike.client.config.PokeBikeClientConfig;
import com.alrinix.pokebike.client.gui.PokeBikeVisualsScreen;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.network.PokeBikeNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Client-only start-up and the per-tick key handling.
 */
public final class PokeBikeClient {
    private static final String KEY_CATEGORY = "key.categories.pokebike";

    public static final KeyMapping RING_BELL_KEY = new KeyMapping("key.pokebike.ring_bell", InputConstants.KEY_B, KEY_CATEGORY);
    public static final KeyMapping OPEN_VISUALS_KEY = new KeyMapping("key.pokebike.open_visuals", InputConstants.KEY_V, KEY_CATEGORY);

    private PokeBikeClient() {
    }

    public static void init() {
        // Reads config/pokebike-client.json now, so outside edits are watched from the first tick.
        PokeBikeClientConfig.bikeStyle();
    }

    public static void tick(Minecraft minecraft) {
        PokeBikeClientConfig.checkExternalChangeAndReload();

        // Each press is consumed; the bell only rings while riding a bike.
        while (RING_BELL_KEY.consumeClick()) {
            // A press made on foot or on another vehicle is still consumed, so it never rings
            // later once the player mounts.
            if (minecraft.player != null && minecraft.player.getVehicle() instanceof BikeEntity) {
                PokeBikeNetwork.sendBikeBell();
            }
        }

        // The current screen becomes the parent, so Done returns to it; two queued presses open
        // two screens, the second with the first as its parent.
        while (OPEN_VISUALS_KEY.consumeClick()) {
            minecraft.setScreen(new PokeBikeVisualsScreen(minecraft.screen));
        }
    }
}
