/*
 * Checks what one start of the mod through the launcher registers and hooks up: entity types,
 * items and the bell sound, client renderers, key mappings and the config screen, then the network
 * receivers, the command root, the server-started listener and the settings file. Registries are
 * static suppliers, so every value read here was created when TestHost first started the launcher.
 */
package com.alrinix.pokebike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinix.pokebike.client.gui.PokeBikeConfigScreen;
import com.alrinix.pokebike.client.render.BikeRenderer;
import com.alrinix.pokebike.entity.PokeBikeEntities;
import com.alrinix.pokebike.item.PokeBikeItems;
import com.alrinix.pokebike.sound.PokeBikeSounds;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.networking.NetworkManager;

import host.Launcher;

import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/** What the launcher's construction of the mod registers and hooks up. */
class StartupTest {
    @Test
    void modStartRegistersEverything() {
        Launcher host = TestHost.fresh();

        // A set, so two suppliers giving the same type would shrink the count below four; the set
        // is reused as the expected renderer keys.
        Set<Object> types = Stream.of(PokeBikeEntities.RED_BIKE, PokeBikeEntities.BLUE_BIKE, PokeBikeEntities.YELLOW_BIKE, PokeBikeEntities.GREEN_BIKE)
                .map(supplier -> (Object) supplier.get()).collect(Collectors.toSet());
        assertEquals(4, types.size());
        assertEquals(5, Stream.of(PokeBikeItems.RED_BIKE, PokeBikeItems.BLUE_BIKE, PokeBikeItems.YELLOW_BIKE, PokeBikeItems.GREEN_BIKE, PokeBikeItems.WRENCH)
                .map(supplier -> supplier.get()).distinct().count());
        assertEquals("pokebike:bike_bell", PokeBikeSounds.BIKE_BELL.get().getLocation().toString());

        // The renderer map must hold exactly the four bike types.
        assertEquals(types, host.renderers.renderers.keySet());
        for (EntityRendererProvider<?> provider : host.renderers.renderers.values()) {
            // Each provider is built with an empty context to check that it yields a BikeRenderer.
            assertInstanceOf(BikeRenderer.class, provider.create(new EntityRendererProvider.Context()));
        }
        assertEquals(Set.of("key.pokebike.ring_bell", "key.pokebike.open_visuals"),
                host.keyMappings.mappings.stream().map(KeyMapping::getName).collect(Collectors.toSet()));
        // The config screen extension is taken from the container and called with a null parent
        // screen.
        assertInstanceOf(PokeBikeConfigScreen.class, host.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(host.container, null));

        for (String channel : new String[] {"bike_input", "bike_bell", "bike_headlight"}) {
            assertTrue(NetworkManager.hasReceiver(PokeBike.id(channel)), channel);
        }
        assertTrue(host.server.getCommands().getDispatcher().getRoots().containsKey("pokebike"));
        // Exactly one listener must be registered, even after the server restarts that fresh()
        // performs.
        assertEquals(1, LifecycleEvent.SERVER_STARTED.listeners().size());
        assertTrue(Files.exists(TestHost.GAME_FOLDER.resolve("config/pokebike.json")));
    }
}
