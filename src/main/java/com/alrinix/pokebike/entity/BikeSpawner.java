/*
 * Creates a bike of a given entity type, positions it, and adds it to the level only if its box is
 * collision-free. It returns `FAIL` otherwise and `CONSUME` once the bike is added. `spawnBike`
 * centres the bike on a block and, for player placers, may assign ownership and then mounts them.
 * `spawnDecorativeBike` flags the bike as decorative with an optional id and places it at an exact
 * position without a rider.
 */
package com.alrinix.pokebike.entity;

import com.alrinix.pokebike.config.PokeBikeConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class BikeSpawner {
    /**
     * Lifts every spawn height by 0.01 blocks. For example, block y=64 gives a spawn y of 64.01.
     */
    private static final double SPAWN_OFFSET = 0.01D;

    private BikeSpawner() {
    }

    public static InteractionResult spawnBike(EntityType<? extends BikeEntity> bikeType, Level level, BlockPos pos, float yaw, LivingEntity placer) {
        BikeEntity bike = bikeType.create(level);
        if (bike == null) {
            return InteractionResult.FAIL;
        }

        // `atBottomCenterOf` gives the block's horizontal centre at its floor. For example, pos
        // (10, 64, -3) becomes (10.5, 64.01, -2.5) after the offset.
        Vec3 spawnLocation = Vec3.atBottomCenterOf(pos).add(0.0D, SPAWN_OFFSET, 0.0D);
        bike.moveTo(spawnLocation.x, spawnLocation.y, spawnLocation.z, yaw, 0.0F);

        // The collision test runs after `moveTo`, so it checks the bike's final box. On failure
        // the created entity is never added to the level.
        if (!level.noCollision(bike)) {
            return InteractionResult.FAIL;
        }

        level.addFreshEntity(bike);
        // Ownership and riding need a `Player`. Any other `LivingEntity` placer gets a bike with
        // no owner and no rider.
        if (placer instanceof Player player) {
            // Ownership is assigned only while the config flag is on. Mounting happens either way.
            if (PokeBikeConfig.get().bikeOwnershipEnabled) {
                bike.assignOwner(player);
            }

            player.startRiding(bike, true);
        }

        return InteractionResult.CONSUME;
    }

    public static InteractionResult spawnDecorativeBike(EntityType<? extends BikeEntity> bikeType, Level level, Vec3 pos, float yaw, @Nullable String decorativeId) {
        BikeEntity bike = bikeType.create(level);
        if (bike == null) {
            return InteractionResult.FAIL;
        }

        // The decorative flag and id are set before the entity is added, so they are already in
        // place when it joins the level.
        bike.setDecorative(true, decorativeId);
        bike.moveTo(pos.x, pos.y + SPAWN_OFFSET, pos.z, yaw, 0.0F);

        if (!level.noCollision(bike)) {
            return InteractionResult.FAIL;
        }

        level.addFreshEntity(bike);
        return InteractionResult.CONSUME;
    }
}
