/*
 * Server-side tests of bikes in a TestHost world. Each test starts from a fresh world with one
 * player. It places bikes through the items or BikeSpawner, drives them by ticking the world, and
 * checks riders, positions, blocks, chat text and broadcast packets. The owner is read back from
 * the "Owner" UUID in the saved tag. Setting changes follow the game's own path of copyCurrent,
 * edit and save. Blocks are set around y 64, where the bikes rest.
 */
package com.alrinix.pokebike;

import static com.alrinix.pokebike.TestHost.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinix.pokebike.config.PokeBikeConfig;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.entity.BikeSpawner;
import com.alrinix.pokebike.entity.PokeBikeEntities;
import com.alrinix.pokebike.item.PokeBikeItems;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Placing, mounting, leaving, picking up, liquids, falls and saving. */
class BikeTest {
    private ServerPlayer player;

    @BeforeEach
    void freshWorld() {
        player = TestHost.fresh().player;
    }

    /**
     * Spawns a bike with no owner and no rider at (x, 64, z), facing yaw 0. It returns the newest
     * entry of TestHost.bikes(), which assumes new spawns are appended to that list.
     */
    private static BikeEntity parked(EntityType<BikeEntity> type, int x, int z) {
        BikeSpawner.spawnBike(type, TestHost.level(), new BlockPos(x, 64, z), 0.0F, null);
        return TestHost.bikes().get(TestHost.bikes().size() - 1);
    }

    @Test
    void eachBikeItemPlacesItsColourWithThePlacerRidingAndOwning() {
        List<RegistrySupplier<Item>> items = List.of(PokeBikeItems.RED_BIKE, PokeBikeItems.BLUE_BIKE, PokeBikeItems.YELLOW_BIKE, PokeBikeItems.GREEN_BIKE);
        List<RegistrySupplier<EntityType<BikeEntity>>> types = List.of(PokeBikeEntities.RED_BIKE, PokeBikeEntities.BLUE_BIKE, PokeBikeEntities.YELLOW_BIKE, PokeBikeEntities.GREEN_BIKE);
        // Bikes go two blocks apart along x (x = 0, 2, 4 and 6), so each spot is free when the
        // next item is used.
        for (int i = 0; i < 4; i++) {
            assertEquals(InteractionResult.CONSUME, TestHost.useOnFloor(player, items.get(i).get(), 2 * i, 2));
            BikeEntity bike = (BikeEntity) player.getVehicle();
            assertSame(types.get(i).get(), bike.getType());
            assertSame(items.get(i).get(), bike.getBikeItem());
            // Compared as strings to avoid exact float checks: the bike sits at the centre of its
            // block, at height 64.01.
            assertEquals(new Vec3(2 * i + 0.5, 64.01, 2.5).toString(), bike.position().toString());
            // Placing a bike both seats the placer and records them as owner; the hand is empty
            // because the single-item stack shrinks to 0.
            assertEquals(player.getUUID(), bike.saveWithoutId(new CompoundTag()).getUUID("Owner"));
            assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        }
        assertEquals("pokebike:textures/entity/green_bike.png", TestHost.bikes().get(3).getBikeTexture().toString());
    }

    @Test
    void blockedSpotSpawnsNothingAndKeepsTheItem() {
        // Stone fills the block the bike would go into, so the spawn fails.
        TestHost.setBlock(0, 64, 2, Blocks.STONE);
        assertEquals(InteractionResult.FAIL, TestHost.useOnFloor(player, PokeBikeItems.RED_BIKE.get(), 0, 2));
        assertTrue(TestHost.bikes().isEmpty());
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void mountingClaimsAndIsRefusedInLiquidOrOnDecorativeBikes() {
        BikeEntity bike = parked(PokeBikeEntities.RED_BIKE.get(), 0, 2);
        bike.interact(player, InteractionHand.MAIN_HAND);
        assertSame(bike, player.getVehicle());
        assertEquals(player.getUUID(), bike.saveWithoutId(new CompoundTag()).getUUID("Owner"));

        player.stopRiding();
        // The water is set after the bike is placed, so only the mount check meets it.
        BikeEntity wet = parked(PokeBikeEntities.RED_BIKE.get(), 4, 2);
        TestHost.setBlock(4, 64, 2, Blocks.WATER);
        wet.interact(player, InteractionHand.MAIN_HAND);
        assertNull(player.getVehicle());

        // A decorative bike is made through spawnDecorativeBike with an id; the filter picks it
        // out from the ordinary bikes.
        BikeSpawner.spawnDecorativeBike(PokeBikeEntities.RED_BIKE.get(), TestHost.level(), new Vec3(-3.5, 64, 2.5), 0.0F, "d");
        TestHost.bikes().stream().filter(BikeEntity::isDecorative).findFirst().orElseThrow().interact(player, InteractionHand.MAIN_HAND);
        assertNull(player.getVehicle());
    }

    @Test
    void dismountFreezesOneTickTurnsTheHeadlightOffAndPutsTheRiderBeside() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        bike.setHeadlightOn(true);
        TestHost.tick(1);
        // One tick after switching the headlight on, a light block stands at (2, 64, 3).
        assertTrue(TestHost.level().getBlockState(new BlockPos(2, 64, 3)).is(Blocks.LIGHT));

        // Leaving clears the headlight at once, without a tick; autoTurnOffHeadlightOnDismount
        // defaults to true.
        player.stopRiding();
        assertFalse(bike.isHeadlightOn());
        assertTrue(TestHost.level().getBlockState(new BlockPos(2, 64, 3)).isAir());
        assertEquals(new Vec3(0.5, 64, 1.5).toString(), player.position().toString());
        List<Object> broadcasts = TestHost.level().getChunkSource().broadcasts;
        // Teleport and motion packets are broadcast, so clients see the rider moved beside the
        // bike.
        assertTrue(broadcasts.stream().anyMatch(ClientboundTeleportEntityPacket.class::isInstance));
        assertTrue(broadcasts.stream().anyMatch(ClientboundSetEntityMotionPacket.class::isInstance));

        // On the first tick after leaving, the bike stays still despite the velocity pushed onto
        // it; on the second tick it moves along x.
        Vec3 rest = bike.position();
        bike.setDeltaMovement(0.5, 0.0, 0.0);
        TestHost.tick(1);
        assertEquals(rest.toString(), bike.position().toString());
        bike.setDeltaMovement(0.5, 0.0, 0.0);
        TestHost.tick(1);
        assertTrue(bike.getX() > rest.x);
    }

    @Test
    void pickupGivesTheRightItemOnlyToOwnersAndOperators() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.BLUE_BIKE.get());
        player.stopRiding();
        // A second player who is not the owner; the refusal comes with both a title packet and a
        // chat line.
        ServerPlayer stranger = TestHost.player(0);
        stranger.setShiftKeyDown(true);
        bike.interact(stranger, InteractionHand.MAIN_HAND);
        assertFalse(bike.isRemoved());
        assertTrue(stranger.connection.sent.stream().anyMatch(ClientboundSetTitlesAnimationPacket.class::isInstance));
        assertTrue(TestHost.sent(stranger).contains("This bike belongs to someone else."));

        // A rider on this bike blocks the pickup, one on another bike does not.
        stranger.setShiftKeyDown(false);
        stranger.startRiding(bike);
        player.setShiftKeyDown(true);
        bike.interact(player, InteractionHand.MAIN_HAND);
        assertFalse(bike.isRemoved());
        // Moving the stranger onto another bike frees this one for the owner's pickup.
        stranger.startRiding(parked(PokeBikeEntities.RED_BIKE.get(), 6, 2));

        // The owner gets the bike's own item back even without operator rights.
        player.permissionLevel = 0;
        player.setShiftKeyDown(true);
        bike.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(bike.isRemoved());
        // The blue item comes back, not the red one, so pickup uses the bike's own getBikeItem.
        assertSame(PokeBikeItems.BLUE_BIKE.get(), Arrays.stream(player.items).filter(stack -> !stack.isEmpty()).findFirst().orElseThrow().getItem());
    }

    @Test
    void unreadableOwnerLocksForNonOperatorsOnly() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Owner", "not-a-uuid");
        BikeEntity bike = parked(PokeBikeEntities.RED_BIKE.get(), 0, 2);
        // load replaces the owner with a string that is not a UUID.
        bike.load(tag);
        ServerPlayer stranger = TestHost.player(0);
        stranger.setShiftKeyDown(true);
        bike.interact(stranger, InteractionHand.MAIN_HAND);
        assertFalse(bike.isRemoved());
        assertTrue(TestHost.sent(stranger).contains("This bike belongs to someone else."));

        // The main player still has its default operator rights here, so it can pick up a bike
        // whose owner cannot be read.
        player.setShiftKeyDown(true);
        bike.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(bike.isRemoved());
    }

    @Test
    void wrenchModeAndFullInventory() {
        PokeBikeConfig config = PokeBikeConfig.copyCurrent();
        config.requireWrenchToPickupBike = true;
        // Saving the edited copy puts the wrench rule in force at once.
        PokeBikeConfig.save(config);
        BikeEntity bike = parked(PokeBikeEntities.YELLOW_BIKE.get(), 0, 2);
        player.setShiftKeyDown(true);
        // Sneaking with no wrench is refused in wrench mode.
        bike.interact(player, InteractionHand.MAIN_HAND);
        assertFalse(bike.isRemoved());

        // Every slot holds a wrench, so the inventory is full: the bike item cannot be added and
        // is dropped instead.
        Arrays.fill(player.items, new ItemStack(PokeBikeItems.WRENCH.get()));
        bike.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(bike.isRemoved());
        assertSame(PokeBikeItems.YELLOW_BIKE.get(), player.dropped.get(0).getItem());
    }

    @Test
    void waterEjectsWithItsTextAndLavaDestroysTheBikeAndLight() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        TestHost.setBlock(0, 64, 4, Blocks.WATER);
        // Forward input drives the bike into the water block set ahead of it within three ticks.
        bike.setServerInput(0.0F, 1.0F, 0.0F);
        TestHost.tick(3);
        assertNull(player.getVehicle());
        assertTrue(TestHost.sent(player).contains("The bike can't be used in water."));

        BikeEntity lavaBike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        TestHost.setBlock(0, 64, 4, Blocks.LAVA);
        // The headlight is on, so the test can show that its light blocks go away with the bike.
        lavaBike.setHeadlightOn(true);
        lavaBike.setServerInput(0.0F, 1.0F, 0.0F);
        TestHost.tick(3);
        assertTrue(lavaBike.isRemoved());
        assertTrue(TestHost.sent(player).contains("The bike can't be used in lava."));
        // Both light cells ahead of the bike are air once the lava has removed it.
        assertTrue(TestHost.level().getBlockState(new BlockPos(2, 64, 4)).isAir());
        assertTrue(TestHost.level().getBlockState(new BlockPos(2, 64, 5)).isAir());
    }

    @Test
    void fallDamageIsTheFallPastTheSafeHeightScaled() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        // Health starts at 20; this puts the bike 8 blocks above its 64.01 rest height.
        bike.setPos(0.5, 72.01, 2.5);
        TestHost.tick(20);
        // The 7.28 blocks fallen before the landing tick count: ceil(7.28 - 3) * 1 * 0.25.
        assertEquals(20.0F - 1.25F, player.getHealth(), 1.0E-4);

        // From 67.0 down to 64.01 is 2.99 blocks, under the safe height of 3, so ceil(2.99 - 3) is
        // 0 and health stays 18.75.
        bike.setPos(0.5, 67.0, 2.5);
        TestHost.tick(20);
        assertEquals(18.75F, player.getHealth(), 1.0E-4);

        PokeBikeConfig config = PokeBikeConfig.copyCurrent();
        config.bikeFallDamageEnabled = false;
        PokeBikeConfig.save(config);
        // With fall damage off, the same 8-block drop costs nothing.
        bike.setPos(0.5, 72.01, 2.5);
        TestHost.tick(20);
        assertEquals(18.75F, player.getHealth(), 1.0E-4);
    }

    @Test
    void savedBikeKeepsOwnerHeadlightAndDecorativeIdButDecorativeOnesAreNotSaved() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.GREEN_BIKE.get());
        bike.setHeadlightOn(true);
        // A fresh entity of the same type, used to check what load restores from the saved tag.
        BikeEntity copy = PokeBikeEntities.GREEN_BIKE.get().create(TestHost.level());
        copy.load(bike.saveWithoutId(new CompoundTag()));
        assertTrue(copy.isHeadlightOn());
        assertEquals(player.getUUID(), copy.saveWithoutId(new CompoundTag()).getUUID("Owner"));
        assertTrue(copy.shouldBeSaved());

        // The decorative id survives a save and load, but shouldBeSaved turns false, so decorative
        // bikes are left out of the world save.
        bike.setDecorative(true, "decor-1");
        copy.load(bike.saveWithoutId(new CompoundTag()));
        assertEquals("decor-1", copy.getDecorativeId());
        assertFalse(copy.shouldBeSaved());
    }
}
