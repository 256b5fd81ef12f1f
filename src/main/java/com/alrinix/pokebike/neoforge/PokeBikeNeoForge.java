/*
 * Entry point for NeoForge. On the client dist, the constructor wires the four bike renderers, the
 * config screen factory, the two key mappings and a per-tick call into `PokeBikeClient`. It then
 * runs the common `PokeBike.init()` on both dists. Registration listeners go on the mod event bus,
 * and the tick listener goes on the game event bus.
 */
package com.alrinix.pokebike.neoforge;

import com.alrinix.pokebike.PokeBike;
import com.alrinix.pokebike.client.PokeBikeClient;
import com.alrinix.pokebike.client.gui.PokeBikeConfigScreen;
import com.alrinix.pokebike.client.render.BikeRenderer;
import com.alrinix.pokebike.entity.PokeBikeEntities;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod("pokebike")
public final class PokeBikeNeoForge {
    public PokeBikeNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        // Renderers, config screen, key mappings and client tick are registered only on the client dist.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(this::registerRenderers);
            // The factory builds a new `PokeBikeConfigScreen` on each call, given the screen that
            // opened it.
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> new PokeBikeConfigScreen(parent));
            modEventBus.addListener(this::registerKeyMappings);
            // `ClientTickEvent` is a game event, so it is registered on `NeoForge.EVENT_BUS`
            // rather than the mod bus.
            NeoForge.EVENT_BUS.addListener(this::onClientTick);
            // Client setup runs before `PokeBike.init()` on the client.
            PokeBikeClient.init();
        }

        // Runs on both the client and a dedicated server.
        PokeBike.init();
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // All four bike types share `BikeRenderer`. A new bike type needs its own line here to get
        // a renderer.
        event.registerEntityRenderer(PokeBikeEntities.RED_BIKE.get(), BikeRenderer::new);
        event.registerEntityRenderer(PokeBikeEntities.BLUE_BIKE.get(), BikeRenderer::new);
        event.registerEntityRenderer(PokeBikeEntities.YELLOW_BIKE.get(), BikeRenderer::new);
        event.registerEntityRenderer(PokeBikeEntities.GREEN_BIKE.get(), BikeRenderer::new);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Both keys must be registered here for the game to list and track them.
        event.register(PokeBikeClient.RING_BELL_KEY);
        event.register(PokeBikeClient.OPEN_VISUALS_KEY);
    }

    /**
     * The `Post` phase fires after each client tick has finished.
     */
    private void onClientTick(ClientTickEvent.Post event) {
        PokeBikeClient.tick(Minecraft.getInstance());
    }
}
