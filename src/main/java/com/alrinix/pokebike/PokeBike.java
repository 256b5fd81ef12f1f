/*
 * Common start-up for both sides. Settings are loaded first. Then sounds, entity types, items,
 * networking, commands and the decorative-bike manager are registered, always in this sequence,
 * each through its own register or init call. id turns a path into a resource location in the
 * mod's namespace, and the other classes use it for their sounds, models, textures and animations.
 */
package com.alrinix.pokebike;

import com.alrinix.pokebike.command.PokeBikeCommands;
import com.alrinix.pokebike.config.PokeBikeConfig;
import com.alrinix.pokebike.entity.PokeBikeEntities;
import com.alrinix.pokebike.item.PokeBikeItems;
import com.alrinix.pokebike.network.PokeBikeNetwork;
import com.alrinix.pokebike.sound.PokeBikeSounds;
import com.alrinix.pokebike.world.DecorativeBikeManager;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common start-up for mod id "pokebike", run on both sides.
 */
public final class PokeBike {
    public static final String MOD_ID = "pokebike";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private PokeBike() {
    }

    public static void init() {
        // A missing settings file is written with the defaults; a broken one leaves the defaults in force.
        if (!PokeBikeConfig.reload()) {
            LOGGER.warn("Could not read the settings file; the defaults are in force.");
        }
        PokeBikeSounds.register();
        PokeBikeEntities.register();
        PokeBikeItems.register();
        PokeBikeNetwork.init();
        PokeBikeCommands.register();
        DecorativeBikeManager.register();
    }

    /**
     * Example: id("geo/bike.geo.json") gives pokebike:geo/bike.geo.json.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
