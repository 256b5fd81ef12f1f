/*
 * An item that spawns a bike entity through BikeSpawner on the server, using one item only when
 * the spawn succeeds. The entity type is read from a supplier when the item is used.
 */
package com.alrinix.pokebike.item;

import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.entity.BikeSpawner;

import java.util.function.Supplier;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Places its bike in the block beside the clicked face, facing the way the player faces.
 */
public class BikeItem extends Item {
    private final Supplier<? extends EntityType<? extends BikeEntity>> bikeType;

    public BikeItem(Supplier<? extends EntityType<? extends BikeEntity>> bikeType, Properties properties) {
        super(properties);
        this.bikeType = bikeType;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the server spawns; the client just reports the use.
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        // With no player, the bike faces yaw 0.
        float yaw = player != null ? player.getYRot() : 0.0F;
        // relative() takes the neighbouring block on the clicked face: clicking the top of the
        // block at y 63 targets y 64.
        InteractionResult result = BikeSpawner.spawnBike(bikeType.get(), context.getLevel(), context.getClickedPos().relative(context.getClickedFace()), yaw, player);
        // A failed spawn, such as one into a blocked spot, returns a result that does not consume,
        // so the item stays in hand.
        if (result.consumesAction()) {
            context.getItemInHand().shrink(1);
        }
        return result;
    }
}
