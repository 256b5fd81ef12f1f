/*
 * Builds the NeoForge entry point as a dedicated server would. It checks that no entity renderer
 * is registered while the bike input receiver still is. The dist and game folder are set before
 * construction, and the folder is kept apart from TestHost's so the two starts share no files.
 */
package com.alrinix.pokebike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinix.pokebike.neoforge.PokeBikeNeoForge;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

/** Start on a dedicated server: surefire runs each test class in its own JVM, so this is the mod's only start. */
class DedicatedServerTest {
    @Test
    void dedicatedServerStartHooksUpNoClientListeners() {
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        Platform.gameFolder = Path.of("target", "dedicated-game");
        IEventBus modBus = BusBuilder.builder().build();
        new PokeBikeNeoForge(modBus, new ModContainer(PokeBike.MOD_ID));

        // The mod bus fills the event's map from its listeners, so an empty map means no client
        // listener was hooked up.
        assertEquals(0, modBus.post(new EntityRenderersEvent.RegisterRenderers()).renderers.size());
        assertTrue(NetworkManager.hasReceiver(PokeBike.id("bike_input")));
    }
}
