/*
 * Registers one entity type per bike colour in a deferred register, which PokeBike.init fills by
 * calling register(). Every type is a 1×1 MISC entity built from a factory. Red uses BikeEntity as
 * it is. Blue, yellow and green use an anonymous subclass whose texture path comes from the colour
 * name and whose item comes from the matching PokeBikeItems supplier.
 */
package com.alrinix.pokebike.entity;

import com.alrinix.pokebike.PokeBike;
import com.alrinix.pokebike.item.PokeBikeItems;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

/**
 * The four bike colours. Red is BikeEntity itself; the others only swap the texture and the item.
 */
public final class PokeBikeEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(PokeBike.MOD_ID, Registries.ENTITY_TYPE);

    /**
     * Red has no override, so its texture and item come from BikeEntity's own getBikeTexture and
     * getBikeItem.
     */
    public static final RegistrySupplier<EntityType<BikeEntity>> RED_BIKE = register("red_bike", BikeEntity::new);
    public static final RegistrySupplier<EntityType<BikeEntity>> BLUE_BIKE = register("blue_bike", colouredBike("blue", PokeBikeItems.BLUE_BIKE));
    public static final RegistrySupplier<EntityType<BikeEntity>> YELLOW_BIKE = register("yellow_bike", colouredBike("yellow", PokeBikeItems.YELLOW_BIKE));
    public static final RegistrySupplier<EntityType<BikeEntity>> GREEN_BIKE = register("green_bike", colouredBike("green", PokeBikeItems.GREEN_BIKE));

    private PokeBikeEntities() {
    }

    public static void register() {
        ENTITY_TYPES.register();
    }

    /**
     * The type is built inside the supplier, when the deferred register runs, not when the field
     * is initialised.
     */
    private static RegistrySupplier<EntityType<BikeEntity>> register(String name, EntityType.EntityFactory<BikeEntity> factory) {
        // One block wide and one block tall, so a bike fits the block it is placed in.
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.of(factory, MobCategory.MISC).sized(1.0F, 1.0F).build(name));
    }

    /**
     * Example: colouredBike("yellow", ...) yields bikes with texture
     * pokebike:textures/entity/yellow_bike.png.
     */
    private static EntityType.EntityFactory<BikeEntity> colouredBike(String colour, Supplier<? extends Item> item) {
        return (type, level) -> new BikeEntity(type, level) {
            @Override
            public ResourceLocation getBikeTexture() {
                return PokeBike.id("textures/entity/" + colour + "_bike.png");
            }

            @Override
            public Item getBikeItem() {
                // The item is fetched at call time, so the item registry only has to be filled by
                // the time a bike asks for its item.
                return item.get();
            }
        };
    }
}
