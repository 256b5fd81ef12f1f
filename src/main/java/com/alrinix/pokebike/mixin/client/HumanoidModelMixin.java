/*
 * Injects at the end of `HumanoidModel.setupAnim` so that any living entity whose vehicle is a
 * `BikeEntity` gets a seated riding pose. This overrides the vanilla one, with pedalling legs
 * whose motion scales with the bike's horizontal speed. Body, arms and most leg angles are
 * assigned outright, while head pitch is added to, so the vanilla look direction still shows.
 * Entities not riding a bike return early and keep the vanilla animation.
 */
package com.alrinix.pokebike.mixin.client;

import com.alrinix.pokebike.entity.BikeEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin<T extends LivingEntity> {
    /**
     * Shadowed parts are the target model's own fields, so every write below changes what gets
     * drawn this frame.
     */
    @Shadow
    public ModelPart body;

    @Shadow
    public ModelPart head;

    @Shadow
    public ModelPart rightArm;

    @Shadow
    public ModelPart leftArm;

    @Shadow
    public ModelPart rightLeg;

    @Shadow
    public ModelPart leftLeg;

    /**
     * `TAIL` makes this run after vanilla has set its rotations; running earlier would let vanilla
     * overwrite the riding pose.
     */
    @Inject(
            method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL")
    )
    private void poseRiderOnBike(
            LivingEntity livingEntity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        if (!(livingEntity.getVehicle() instanceof BikeEntity bike)) {
            return;
        }

        // Horizontal speed divided by 0.1 and clamped to 0–1. For example, 0.05 blocks per tick
        // gives 0.5, anything at or above 0.1 gives 1, and a stopped bike gives 0, so the legs
        // hold still.
        float pedalingStrength = Mth.clamp((float) (bike.getDeltaMovement().horizontalDistance() / 0.1D), 0.0F, 1.0F);
        // The pedal rate rises from 0.65 to 1.6 radians per tick with strength; at strength 0.5 it
        // is 1.125.
        float phase = ageInTicks * (0.65F + pedalingStrength * 0.95F);
        // The swing amplitude reaches at most 0.42 radians, and the tilt at most 0.035. Both fade
        // to zero as the bike stops.
        float pedalSwing = Mth.sin(phase) * 0.42F * pedalingStrength;
        float legTilt = Mth.cos(phase) * 0.035F * pedalingStrength;

        float bodyLean = 0.20F;
        float bodyLift = 3.6F;
        float bodyForward = -2.1F;

        float headFollow = 0.10F;
        float headLift = 4.0F;
        float headForward = -0.4F;

        float armPitch = -1.05F;
        float armSpread = 0.20F;
        float armRoll = 0.20F;
        float armLift = 5.0F;
        float armForward = -3.0F;

        body.xRot = bodyLean;
        body.y = bodyLift;
        body.z = bodyForward;

        // Uses `+=` so the head keeps the pitch vanilla derived from `headPitch`, plus a slight
        // downward follow of the leaning body.
        head.xRot += headFollow;
        head.y = headLift;
        head.z = headForward;

        // Both arms share this pitch, -1.05 + 0.20 × 0.22 = -1.006 radians. They are mirrored only
        // in yaw and roll.
        rightArm.xRot = armPitch + bodyLean * 0.22F;
        rightArm.yRot = -armSpread;
        rightArm.zRot = armRoll;
        rightArm.y = armLift;
        rightArm.z = armForward;

        leftArm.xRot = armPitch + bodyLean * 0.22F;
        leftArm.yRot = armSpread;
        leftArm.zRot = -armRoll;
        leftArm.y = armLift;
        leftArm.z = armForward;

        // The legs use opposite signs of the same swing, so one rises while the other falls,
        // around a base pitch of -0.26.
        rightLeg.xRot = -0.26F + pedalSwing;
        rightLeg.yRot = 0.02F;
        rightLeg.zRot = 0.11F + legTilt;

        leftLeg.xRot = -0.26F - pedalSwing;
        leftLeg.yRot = -0.02F;
        leftLeg.zRot = -0.11F - legTilt;
    }
}
