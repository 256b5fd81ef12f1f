/*
 * Registers the four bike items and a wrench, all stacking to 1. Each bike item is tied to its
 * entity type from PokeBikeEntities. The entity suppliers are read inside the item factories, so
 * the items are built only once the deferred register runs.
 */
package com.alrinix.pokebike.item;

import com.alrinix.pokebike.PokeBike;
import com.alrinix.pokebike.entity.PokeBikeEntities;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class PokeBikeItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(PokeBike.MOD_ID, Registries.ITEM);

    public static final RegistrySupplier<Item> RED_BIKE = ITEMS.register("red_bike", () -> new BikeItem(PokeBikeEntities.RED_BIKE, new Item.Properties().stacksTo(1)));
    public static final RegistrySupplier<Item> BLUE_BIKE = ITEMS.register("blue_bike", () -> new BikeItem(PokeBikeEntities.BLUE_BIKE, new Item.Properties().stacksTo(1)));
    public static final RegistrySupplier<Item> YELLOW_BIKE = ITEMS.register("yellow_bike", () -> new BikeItem(PokeBikeEntities.YELLOW_BIKE, new Item.Properties().stacksTo(1)));
    public static final RegistrySupplier<Item> GREEN_BIKE = ITEMS.register("green_bike", () -> new BikeItem(PokeBikeEntities.GREEN_BIKE, new Item.Properties().stacksTo(1)));
    /**
     * A plain Item; this class gives the wrench no behaviour of its own.
     */
    public static final RegistrySupplier<Item> WRENCH = ITEMS.register("wrench", () -> new Item(new Item.Properties().stacksTo(1)));

    private PokeBikeItems() {
    }

    public static void register() {
        ITEMS.register();
    }
}
