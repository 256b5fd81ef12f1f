/*
 * Drives bikes from the client side. A client copy of the server bike is ridden by the local
 * player, and input set on that player is ticked through the client. The server tick then applies
 * what the server bike received. Most tests begin with TestHost.ridden, which puts the operator on
 * a red bike at x 0.5, z 2.5. step() runs one client tick, then one server tick, and returns the
 * horizontal distance moved, the unit most assertions use.
 */
package com.alrinix.pokebike;

import static com.alrinix.pokebike.TestHost.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinix.pokebike.client.PokeBikeClient;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.item.PokeBikeItems;
import com.alrinix.pokebike.network.PokeBikeNetwork;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rider input, bell and headlight sent from the client to the integrated server. */
class RideTest {
    private LocalPlayer local;

    @BeforeEach
    void freshWorld() {
        local = TestHost.fresh().minecraft.player;
    }

    /** The client's copy of a server bike, ridden by the local player, as the game's sync would make it. */
    private BikeEntity mirror(BikeEntity bike) {
        // Copies the server bike's entity id and pose into the client level; riding with force
        // true skips the usual mount checks.
        BikeEntity copy = (BikeEntity) bike.getType().create(HOST.minecraft.level);
        copy.setId(bike.getId());
        copy.moveTo(bike.getX(), bike.getY(), bike.getZ(), bike.getYRot(), 0.0F);
        HOST.minecraft.level.addFreshEntity(copy);
        local.startRiding(copy, true);
        return copy;
    }

    private static double step(BikeEntity bike) {
        Vec3 before = bike.position();
        // The client tick comes first so its input reaches the server before the server tick
        // applies it.
        HOST.minecraft.tick();
        TestHost.tick(1);
        // Only x and z count, so climbing or falling doesn't change the result.
        return Math.hypot(bike.getX() - before.x, bike.getZ() - before.z);
    }

    @Test
    void clientInputMovesTheBikeAlongTheRidersYawAndDiagonalsAreNoFaster() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        mirror(bike);
        local.zza = 1.0F;
        // The server rider's yaw steers: at -90 forward is +x, so x goes from 0.5 to 1.2 while z
        // stays 2.5.
        HOST.player.setYRot(-90.0F);
        assertEquals(0.7, step(bike), 1.0E-6);
        assertEquals(1.2, bike.getX(), 1.0E-6);
        assertEquals(2.5, bike.getZ(), 1.0E-6);
        assertEquals(64.0, bike.getY(), 1.0E-6);

        // Input (1, 1) would reach about 0.99 if used raw; the step stays 0.7, so the combined
        // input is scaled to unit length.
        local.xxa = 1.0F;
        assertEquals(0.7, step(bike), 1.0E-6);

        // Clamped to (1, 0.5) before use: twice as far sideways as forwards at yaw 0.
        HOST.player.setYRot(0.0F);
        local.xxa = 5.0F;
        local.zza = 0.5F;
        Vec3 before = bike.position();
        step(bike);
        // At yaw 0 strafe runs along x and forward along z, so this ratio equals strafe over
        // forward after clamping.
        assertEquals(2.0, (bike.getX() - before.x) / (bike.getZ() - before.z), 1.0E-4);
    }

    @Test
    void bikeClimbsAOneBlockStepAndFallsBack() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        mirror(bike);
        // A one-block step lies two steps ahead, since the bike's block is z 2.
        TestHost.setBlock(0, 64, 4, Blocks.STONE);
        local.zza = 1.0F;
        step(bike);
        step(bike);
        // After two steps the bike stands on the stone.
        assertEquals(65.0, bike.getY(), 1.0E-6);
        for (int i = 0; i < 8; i++) {
            step(bike);
        }
        // Back at floor height with no speed lost: ten steps of 0.7 from z 2.5 end at 9.5.
        assertEquals(64.0, bike.getY(), 1.0E-6);
        assertEquals(2.5 + 10 * 0.7, bike.getZ(), 1.0E-6);
    }

    @Test
    void inputFromAPlayerWhoIsNotTheRiderIsIgnored() {
        // A second player places the bike and doesn't ride it, so the server bike has no rider
        // matching the local player, and its input moves nothing.
        TestHost.useOnFloor(TestHost.player(4), PokeBikeItems.RED_BIKE.get(), 0, 2);
        BikeEntity bike = TestHost.bikes().get(0);
        mirror(bike);
        local.zza = 1.0F;
        assertEquals(0.0, step(bike), 1.0E-9);
    }

    @Test
    void bellKeyRingsAtTheBikeAndAFourthRingWithinTwoSecondsIsRefused() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        mirror(bike);
        // Four presses on four client ticks with no server tick between, so all fall in the same
        // two-second window.
        for (int i = 0; i < 4; i++) {
            PokeBikeClient.RING_BELL_KEY.click();
            HOST.minecraft.tick();
        }
        // Only three rings play; the fourth is refused and the rider is sent a warning instead.
        assertEquals(3, TestHost.level().playedSounds.size());
        Level.PlayedSound sound = TestHost.level().playedSounds.get(0);
        assertEquals("pokebike:bike_bell", sound.sound().getLocation().toString());
        // The sound is played at the bike's position.
        assertEquals(bike.position().toString(), sound.position().toString());
        assertTrue(TestHost.sent(HOST.player).contains("Slow down with the bell!"));
    }

    @Test
    void headlightLightsTheFirstFreeSpotNearTheLampFollowsAndNeverReplacesBlocks() {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        PokeBikeNetwork.toggleBikeHeadlight();
        assertTrue(TestHost.sent(HOST.player).contains("Headlight on"));
        TestHost.tick(1);
        // With the bike on block (0, 2), the first free spot near the lamp is (2, 64, 3), lit at
        // level 12.
        BlockPos beam = new BlockPos(2, 64, 3);
        assertEquals(Blocks.LIGHT.defaultBlockState().setValue(BlockStateProperties.LEVEL, 12), TestHost.level().getBlockState(beam));

        bike.setServerInput(0.0F, 1.0F, 0.0F);
        // Two forward ticks move the bike 1.4 along z; the light moves from z 3 to z 4 and leaves
        // air behind.
        TestHost.tick(2);
        bike.setServerInput(0.0F, 0.0F, 0.0F);
        assertTrue(TestHost.level().getBlockState(beam).isAir());
        assertTrue(TestHost.level().getBlockState(new BlockPos(2, 64, 4)).is(Blocks.LIGHT));

        // Stone now fills the light's spot; the stone stays, and the light goes to the next free
        // spot, (1, 65, 4).
        TestHost.setBlock(2, 64, 4, Blocks.STONE);
        TestHost.tick(1);
        assertTrue(TestHost.level().getBlockState(new BlockPos(2, 64, 4)).is(Blocks.STONE));
        assertTrue(TestHost.level().getBlockState(new BlockPos(1, 65, 4)).is(Blocks.LIGHT));

        PokeBikeNetwork.toggleBikeHeadlight();
        assertTrue(TestHost.sent(HOST.player).contains("Headlight off"));
        // Switching off clears the light block it last placed.
        assertTrue(TestHost.level().getBlockState(new BlockPos(1, 65, 4)).isAir());
    }
}
