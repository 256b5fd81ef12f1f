/*
 * Registers the bell sound in a deferred register, which PokeBike.init fills by calling
 * register().
 */
package com.alrinix.pokebike.sound;

import com.alrinix.pokebike.PokeBike;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

public final class PokeBikeSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(PokeBike.MOD_ID, Registries.SOUND_EVENT);

    /**
     * A variable-range event: how far it carries follows the volume it is played at.
     */
    public static final RegistrySupplier<SoundEvent> BIKE_BELL = SOUNDS.register("bike_bell", () -> SoundEvent.createVariableRangeEvent(PokeBike.id("bike_bell")));

    private PokeBikeSounds() {
    }

    public static void register() {
        SOUNDS.register();
    }
}
