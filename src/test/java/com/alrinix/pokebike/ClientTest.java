/*
 * Client-side tests in the same TestHost world. They press keys and tick the Minecraft instance,
 * press screen buttons by their label text, and read what a screen draws through a recording
 * GuiGraphics. They also build the blue bike's renderer from the registered factories and call the
 * rider-pose mixin method by reflection. Settings files are read directly from
 * TestHost.GAME_FOLDER to check what was written.
 */
package com.alrinix.pokebike;

import static com.alrinix.pokebike.TestHost.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinix.pokebike.client.PokeBikeClient;
import com.alrinix.pokebike.client.config.PokeBikeClientConfig;
import com.alrinix.pokebike.client.gui.PokeBikeVisualsScreen;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.entity.PokeBikeEntities;
import com.alrinix.pokebike.item.PokeBikeItems;
import com.alrinix.pokebike.mixin.client.HumanoidModelMixin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The visuals screen, the config screen, bike rendering and the rider pose. */
class ClientTest {
    private Minecraft minecraft;

    @BeforeEach
    void freshWorld() {
        minecraft = TestHost.fresh().minecraft;
    }

    /**
     * Renders once and joins every drawn string with newlines, so checks can look for several
     * lines in order.
     */
    private static String text(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        return String.join("\n", graphics.drawn);
    }

    /**
     * Finds a button by its exact label; on a miss, the error lists everything the screen drew.
     */
    private static Button button(Screen screen, String label) {
        return screen.renderables.stream().filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError(label + " not in " + text(screen)));
    }

    /**
     * Builds the screen from the config screen factory registered on the mod container, with no
     * parent, and opens it so minecraft.screen points at it.
     */
    private static Screen configScreen() {
        Screen screen = HOST.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(HOST.container, null);
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static GeoEntityRenderer<BikeEntity> renderer() {
        // The renderer registered for the blue bike type; the model checks use it with any bike.
        return (GeoEntityRenderer<BikeEntity>) HOST.renderers.renderers.get(PokeBikeEntities.BLUE_BIKE.get()).create(new EntityRendererProvider.Context());
    }

    @Test
    void visualsKeyOpensAScreenThatSwitchesTheStyleAndTogglesTheHeadlight() throws IOException {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.BLUE_BIKE.get());
        // The click is only queued; it is handled on the next client tick.
        PokeBikeClient.OPEN_VISUALS_KEY.click();
        minecraft.tick();
        Screen screen = assertInstanceOf(PokeBikeVisualsScreen.class, minecraft.screen);
        assertTrue(text(screen).contains("Bike Visuals"));

        // Label 1 means stored style 0; pressing flips it to 1 and writes the client file.
        button(screen, "Bike style: 1").onPress();
        Path file = TestHost.GAME_FOLDER.resolve("config/pokebike-client.json");
        assertTrue(Files.readString(file).contains("\"bikeStyle\": 1"));
        // The renderer picks up the new style at once: style 1 selects bike_style_2.
        assertEquals("pokebike:geo/bike_style_2.geo.json", renderer().getGeoModel().getModelResource(bike).toString());

        button(screen, "Toggle headlight").onPress();
        assertTrue(TestHost.sent(HOST.player).contains("Headlight on"));
        // The headlight press answers with chat text at once; the light block appears only after a
        // server tick.
        TestHost.tick(1);
        BlockPos beam = new BlockPos(2, 64, 3);
        assertTrue(TestHost.level().getBlockState(beam).is(Blocks.LIGHT));
        button(screen, "Toggle headlight").onPress();
        assertTrue(TestHost.sent(HOST.player).contains("Headlight off"));
        // Switching off clears the light block without waiting for a tick.
        assertTrue(TestHost.level().getBlockState(beam).isAir());
        // The screen was opened with no other screen behind it, so Done leaves none.
        button(screen, "Done").onPress();
        assertNull(minecraft.screen);

        Files.writeString(file, "{\"bikeStyle\": 0}");
        // The modification time is pushed 10 seconds ahead, so the file counts as changed at the
        // next check.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 10_000));
        minecraft.tick();
        assertEquals(0, PokeBikeClientConfig.bikeStyle());
    }

    @Test
    void configScreenChecksTheFieldsThenSavesAndCloses() throws IOException {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        Screen screen = configScreen();
        // The first rows show the defaults: fall damage on, safe height 3, speed multiplier 1.0,
        // wrench off, ownership on.
        assertTrue(text(screen).contains("Fall damage: On\n3\n1.0\nWrench needed to pick up: Off\nOwnership: On"), text(screen));
        List<EditBox> fields = screen.renderables.stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();

        // fields[0] is the safe fall height and fields[1] the speed multiplier, in the order the
        // screen added them.
        fields.get(0).setValue("-1");
        button(screen, "Save").onPress();
        assertTrue(text(screen).contains("Safe fall height must be a whole number of 0 or more."));
        fields.get(0).setValue("0");
        fields.get(1).setValue("0");
        button(screen, "Save").onPress();
        assertTrue(text(screen).contains("Speed multiplier must be a number above 0."));
        // A failed check keeps the screen open and writes nothing.
        assertSame(screen, minecraft.screen);

        fields.get(1).setValue("2.5");
        button(screen, "Ownership: On").onPress();
        button(screen, "Save").onPress();
        // A valid save closes the screen, which had no parent.
        assertNull(minecraft.screen);
        String saved = Files.readString(TestHost.GAME_FOLDER.resolve("config/pokebike.json"));
        assertTrue(saved.contains("\"bikeFallDamageNoDamageMaxBlocks\": 0") && saved.contains("\"bikeSpeedMultiplier\": 2.5")
                && saved.contains("\"bikeOwnershipEnabled\": false"), saved);
        bike.setServerInput(0.0F, 1.0F, 0.0F);
        TestHost.tick(1);
        // The new multiplier applies from the next tick without a reload: one tick forward takes
        // the bike 1.75 past z 2.5.
        assertEquals(2.5 + 1.75, bike.getZ(), 1.0E-6);
    }

    @Test
    void configScreenIsReadOnlyOnARemoteServer() {
        // Connecting to a server marks the session as remote.
        minecraft.connect(null, minecraft.level, minecraft.player);
        Screen screen = configScreen();
        assertTrue(text(screen).contains("Connected to a remote server: settings are read-only here."));
        // Read-only mode disables both saving and the toggle buttons.
        assertFalse(button(screen, "Save").active);
        assertFalse(button(screen, "Ownership: On").active);
    }

    @Test
    void rendererUsesTheBikeTextureAndAnimatesWithTheBikesSpeed() {
        // Style 0 is set first, so the standard model is the expected one.
        PokeBikeClientConfig.setBikeStyle(0);
        BikeEntity bike = TestHost.ridden(PokeBikeItems.BLUE_BIKE.get());
        GeoEntityRenderer<BikeEntity> renderer = renderer();
        assertEquals("pokebike:geo/bike.geo.json", renderer.getGeoModel().getModelResource(bike).toString());
        assertEquals("pokebike:textures/entity/blue_bike.png", renderer.getGeoModel().getTextureResource(bike).toString());

        // One tick of forward input gives the bike speed, and rendering then starts the movement
        // loop.
        bike.setServerInput(0.0F, 1.0F, 0.0F);
        TestHost.tick(1);
        renderer.render(bike, 1.0F);
        AnimationController<?> controller = bike.getAnimatableInstanceCache().getManager().getAnimationControllers().get("movement");
        assertEquals(List.of("loop animation"), controller.getCurrentRawAnimation().getAnimationStages());
        // 0.455 blocks a tick targets the 3x cap; one step of 0.18 from 1.0.
        assertEquals(1.36, controller.getAnimationSpeed(), 1.0E-6);

        // With the input released, the bike slows down; after 8 ticks the loop still plays, only
        // slower.
        bike.setServerInput(0.0F, 0.0F, 0.0F);
        for (int i = 0; i < 8; i++) {
            TestHost.tick(1);
            renderer.render(bike, 1.0F);
        }
        assertTrue(controller.getCurrentRawAnimation() != null && controller.getAnimationSpeed() < 1.36);
        // After 20 idle ticks in all, the controller has no animation left.
        for (int i = 0; i < 12; i++) {
            TestHost.tick(1);
            renderer.render(bike, 1.0F);
        }
        assertNull(controller.getCurrentRawAnimation());
    }

    @Test
    void bikeRidersGetThePedallingPoseAndOthersKeepTheirs() throws ReflectiveOperationException {
        BikeEntity bike = TestHost.ridden(PokeBikeItems.RED_BIKE.get());
        bike.setDeltaMovement(0.05, 0.0, 0.0);
        // The pose method is private in the mixin, so it is called through reflection with the
        // setupAnim argument list.
        Method pose = HumanoidModelMixin.class.getDeclaredMethod("poseRiderOnBike", LivingEntity.class, float.class, float.class, float.class, float.class, float.class, CallbackInfo.class);
        pose.setAccessible(true);
        // Two instances: one posed for the rider of the bike, one for a player on foot.
        HumanoidModelMixin<LivingEntity> riding = new HumanoidModelMixin<>() { };
        HumanoidModelMixin<LivingEntity> walking = new HumanoidModelMixin<>() { };
        // Every public model part gets a fresh ModelPart, so all rotations start at 0.
        for (Field part : HumanoidModelMixin.class.getFields()) {
            part.set(riding, new ModelPart());
            part.set(walking, new ModelPart());
        }
        pose.invoke(riding, HOST.player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, new CallbackInfo("setupAnim", false));
        pose.invoke(walking, TestHost.player(0), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, new CallbackInfo("setupAnim", false));

        assertEquals(0.20F, riding.body.xRot);
        assertEquals(-1.05F + 0.20F * 0.22F, riding.leftArm.xRot, 1.0E-6);
        // Half speed (0.05 of 0.1) at age 0: no swing yet, the legs tilted by cos(0) * 0.035 * 0.5.
        assertEquals(-0.26F, riding.rightLeg.xRot, 1.0E-6);
        assertEquals(0.11F + 0.0175F, riding.rightLeg.zRot, 1.0E-6);
        assertEquals(-0.11F - 0.0175F, riding.leftLeg.zRot, 1.0E-6);
        // The walker's parts stay at 0, so the pose is applied only to bike riders.
        assertEquals(0.0F, walking.body.xRot);
        assertEquals(0.0F, walking.rightLeg.zRot);
    }
}
