/*
 * A player-ridden vehicle entity with GeckoLib animation, ownership, a headlight and a decorative
 * mode. On each tick the bike applies rider input, then gravity, moves, then applies friction. The
 * server also handles liquid contact, places the headlight block and destroys the bike in lava.
 * The rider's own client runs the same movement steps as a prediction and sends its input through
 * PokeBikeNetwork. The server stores that input via setServerInput for its next tick. Decorative
 * bikes (a synced flag) skip all physics, refuse riders and most damage, and are never written to
 * chunk saves. The headlight is a real Blocks.LIGHT block placed in front of the bike, tracked in
 * headlightLightPos, and removed whenever the light is off, blocked, underwater or the entity is
 * removed.
 */
package com.alrinix.pokebike.entity;

import com.alrinix.pokebike.PokeBike;
import com.alrinix.pokebike.config.PokeBikeConfig;
import com.alrinix.pokebike.item.PokeBikeItems;
import com.alrinix.pokebike.network.PokeBikeNetwork;
import com.alrinix.pokebike.world.DecorativeBikeManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements GeoEntity so GeckoLib reads its animation controllers from registerControllers and
 * keeps per-instance state in the cache field.
 */
public class BikeEntity extends Entity implements GeoEntity {
    private static final String OWNER_TAG = "Owner";
    private static final String DECORATIVE_TAG = "Decorative";
    private static final String DECORATIVE_ID_TAG = "DecorativeId";
    private static final String HEADLIGHT_TAG = "Headlight";
    /**
     * Title timings in ticks for the ownership-denied message; at 20 ticks per second this is 4
     * seconds of display and 1 second of fade-out, with no fade-in.
     */
    private static final int OWNERSHIP_DENY_STAY_TICKS = 80;
    private static final int OWNERSHIP_DENY_FADE_OUT_TICKS = 20;
    /**
     * Rider seat height adjustment, combined with both bounding-box heights in
     * getPassengerAttachmentOffset.
     */
    private static final float PASSENGER_OFFSET = -0.4f;
    /**
     * Seat offset along the bike's local Z axis, rotated with the bike's yaw in positionRider so
     * the rider stays at the same spot on the bike when it turns.
     */
    private static final double PASSENGER_Z_OFFSET = -0.31;
    /**
     * Horizontal velocity in blocks per tick at full input, before the synced speed multiplier;
     * with multiplier 1.0 a ridden bike moves 0.7 blocks each tick.
     */
    private static final double MOVE_SPEED = 0.7;
    /**
     * Returned by maxUpStep so the bike climbs full one-block ledges without jumping.
     */
    private static final float STEP_HEIGHT = 1.0f;
    /**
     * Scales the fall damage passed on to the rider; see causeFallDamage for a worked value.
     */
    private static final float FALL_DAMAGE_REDUCTION = 0.25f;
    /**
     * Minimum gap, in ticks, between two liquid warnings to the same bike's rider.
     */
    private static final int LIQUID_MESSAGE_COOLDOWN_TICKS = 100;
    /**
     * Per-tick velocity multiplier applied after moving. X and Z decay (0.4 becomes 0.26), while Y
     * is kept at 1.0 so gravity can keep accumulating. While ridden, the next input step
     * overwrites the horizontal part, so the decay mainly slows a riderless bike that was pushed.
     */
    private static final Vector3f DECELERATION = new Vector3f(0.65f, 1.0f, 0.65f);
    /**
     * Yaw limits in degrees per tick for rotateTowards. The velocity rotation passes 8 as its
     * maximum, and with the minimum also 8 a riderless bike always turns exactly 8 degrees per
     * tick until it reaches its target.
     */
    private static final float PASSENGER_ROTATION_LERP_STEP = 40.0f;
    private static final float PASSENGER_MIN_ROTATION_LERP_STEP = 8.0f;
    private static final float VELOCITY_ROTATION_LERP_STEP = 8.0f;

    /**
     * Single looping clip named "animation"; its playback speed is set each evaluation from the
     * bike's horizontal speed.
     */
    private static final RawAnimation BIKE_LOOP = RawAnimation.begin().thenLoop("animation");

    /**
     * Written only on the server by handlePassengerInput so clients can see whether the rider is
     * giving input.
     */
    private static final EntityDataAccessor<Boolean> DATA_MOVEMENT_INPUT = SynchedEntityData.defineId(BikeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_DECORATIVE = SynchedEntityData.defineId(BikeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Copied from the server config by refreshSyncedConfig so that a predicting client uses the
     * same speed as the server.
     */
    private static final EntityDataAccessor<Float> DATA_SPEED_MULTIPLIER = SynchedEntityData.defineId(BikeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_HEADLIGHT_ON = SynchedEntityData.defineId(BikeEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * While above zero, the server tick skips physics and only records state; removePassenger sets
     * it to 1 so the bike stays still for the tick after a dismount.
     */
    private int dismountFreezeTicks = 0;
    /**
     * Position and velocity snapshot, refreshed after predicted client ticks, during dismount
     * freezes and around dismounts.
     */
    private Vec3 committedPos = Vec3.ZERO;
    private Vec3 committedVel = Vec3.ZERO;

    /**
     * Animation smoothing state, touched only inside the animation controller; animStopDelayTicks
     * counts consecutive near-stationary evaluations.
     */
    private float animSpeedSmoothed = 1.0f;
    private int animStopDelayTicks = 0;

    /**
     * Last rider input passed to setServerInput. The server uses strafe and forward but replaces
     * serverYaw with the rider's current yaw each tick. Clients that do not control the bike fall
     * back to all three values.
     */
    private float serverStrafe;
    private float serverForward;
    private float serverYaw;
    private boolean hasMovementInput;
    /**
     * Liquid state from the previous tick, so that handleLiquidContact reacts only on entering
     * water or lava.
     */
    private boolean wasInWater;
    private boolean wasInLava;
    private int liquidMessageCooldownTicks;
    private UUID owner;
    /**
     * Set when a saved Owner tag exists but does not hold a UUID. While it is set, no owner is
     * assigned, and non-operators are refused pickup when ownership is enabled.
     */
    private boolean ownerInvalid;
    /**
     * Kept only while the bike is decorative; setDecorative drops it otherwise.
     */
    private String decorativeId;
    /**
     * Where this bike last placed its light block. It is not saved, so after loading it is null,
     * and clearing falls back to scanning the candidate positions.
     */
    private BlockPos headlightLightPos;

    public BikeEntity(EntityType<? extends BikeEntity> type, Level level) {
        super(type, level);
    }

    public ResourceLocation getBikeTexture() {
        return PokeBike.id("textures/entity/red_bike.png");
    }

    /**
     * Item handed to the player when interact picks the bike up.
     */
    public Item getBikeItem() {
        return PokeBikeItems.RED_BIKE.get();
    }

    @Override
    public float maxUpStep() {
        return STEP_HEIGHT;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_MOVEMENT_INPUT, false);
        builder.define(DATA_DECORATIVE, false);
        builder.define(DATA_SPEED_MULTIPLIER, 1.0f);
        builder.define(DATA_HEADLIGHT_ON, false);
    }

    /**
     * Only stores the values; nothing moves until the next server tick reads them in
     * handlePassengerInput.
     */
    public void setServerInput(float strafe, float forward, float yaw) {
        this.serverStrafe = strafe;
        this.serverForward = forward;
        this.serverYaw = yaw;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner != null) {
            tag.putUUID(OWNER_TAG, owner);
        }
        tag.putBoolean(DECORATIVE_TAG, isDecorative());
        if (decorativeId != null && !decorativeId.isBlank()) {
            tag.putString(DECORATIVE_ID_TAG, decorativeId);
        }
        tag.putBoolean(HEADLIGHT_TAG, isHeadlightOn());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Ownership state is reset before reading, so a tag without Owner yields an unowned bike
        // rather than keeping a previous owner.
        owner = null;
        ownerInvalid = false;
        if (tag.contains(OWNER_TAG)) {
            if (tag.hasUUID(OWNER_TAG)) {
                owner = tag.getUUID(OWNER_TAG);
            } else {
                ownerInvalid = true;
            }
        }
        // The id is read only if its tag is present; setDecorative discards it anyway when the
        // flag is false.
        setDecorative(tag.getBoolean(DECORATIVE_TAG), tag.contains(DECORATIVE_ID_TAG) ? tag.getString(DECORATIVE_ID_TAG) : null);
        setHeadlightOn(tag.getBoolean(HEADLIGHT_TAG));
        // The placed light position is forgotten on load. If the headlight is off, the server
        // clears any light blocks still sitting at the candidate positions.
        headlightLightPos = null;
        if (!level().isClientSide && !isHeadlightOn()) {
            clearHeadlightLightBlock();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Decorative bikes are frozen in place: velocity is zeroed and all yaw fields are pinned
        // to the current yaw so neither physics nor interpolation can drift them.
        if (isDecorative()) {
            if (!level().isClientSide) {
                clearHeadlightLightBlock();
            }
            setDeltaMovement(Vec3.ZERO);
            yRotO = getYRot();
            setYBodyRot(getYRot());
            setYHeadRot(getYRot());
            return;
        }
        if (!level().isClientSide) {
            // Run every server tick so that config changes reach bikes without a separate refresh
            // call.
            refreshSyncedConfig();
            if (liquidMessageCooldownTicks > 0) {
                liquidMessageCooldownTicks--;
            }
            // Dismount freeze: the tick is spent recording state only, so the bike does not slide
            // right after the rider leaves.
            if (dismountFreezeTicks > 0) {
                dismountFreezeTicks--;
                storeServerStateNow();
                return;
            }
            // Input replaces horizontal velocity first. Gravity is then added, move uses the
            // combined velocity, and friction decays what is kept for the next tick.
            handlePassengerInput(true, true);
            applyGravity();
            move(MoverType.SELF, getDeltaMovement());
            applyFriction();
            handleLiquidContact();
            updateHeadlightLightBlock();
            // Checked after moving so that a bike carried into lava this tick is destroyed in the
            // same tick.
            if (isInLava() && !isRemoved()) {
                destroyInLava();
                return;
            }
        } else {
            // The local rider's client predicts movement instead of waiting for the server
            boolean predict = isControlledByLocalInstance();
            // Clients that do not control the bike still update rotation and the input flag, but
            // apply no movement and sync nothing.
            handlePassengerInput(predict, false);
            if (predict) {
                applyGravity();
                move(MoverType.SELF, getDeltaMovement());
                applyFriction();
                storeServerStateNow();
            }
        }
        // Runs on both sides after movement so rotation reflects the velocity just used.
        updateOrientation();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // Runs before the passenger is actually removed, because getControllingPassenger must
        // still see the leaving rider for the headlight check.
        if (!level().isClientSide) {
            commitServerStateForDismount();
            requestOneTickFreezeAfterDismount();
            if (PokeBikeConfig.get().autoTurnOffHeadlightOnDismount && passenger == getControllingPassenger()) {
                setHeadlightOn(false);
            }
        }
        super.removePassenger(passenger);
        // State is committed again after removal. Teleport and motion packets are then broadcast
        // so tracking clients snap to the server's position instead of the rider's predicted one.
        if (!level().isClientSide) {
            commitServerStateForDismount();
            syncServerStateToTrackersNow();
        }
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        if (isDecorative()) {
            return !source.is(DamageTypes.FELL_OUT_OF_WORLD);
        }
        if (source.is(DamageTypes.LAVA)) {
            return false;
        }
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (level().isClientSide || isRemoved()) {
            return false;
        }
        if (isDecorative()) {
            if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
                DecorativeBikeManager.unregisterDecorativeBike(this);
                discard();
                return true;
            }
            return false;
        }
        if (source.is(DamageTypes.LAVA)) {
            destroyInLava();
            return true;
        }
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            discard();
            return true;
        }
        return false;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        return true;
    }

    @Override
    public boolean isPushable() {
        return !isDecorative();
    }

    @Override
    public void push(Entity entity) {
        if (!isDecorative()) {
            super.push(entity);
        }
    }

    /**
     * The bike itself can never ride another entity.
     */
    @Override
    protected boolean canRide(Entity entity) {
        return false;
    }

    @Override
    protected void positionRider(Entity rider, Entity.MoveFunction callback) {
        if (rider instanceof Player) {
            double riderOffset = getPassengerAttachmentOffset(rider);
            Vec3 attachment = new Vec3(0.0, riderOffset, PASSENGER_Z_OFFSET).yRot(-getYRot() * Mth.DEG_TO_RAD);
            callback.accept(rider, getX() + attachment.x, getY() + attachment.y, getZ() + attachment.z);
            if (rider instanceof LivingEntity living) {
                float headYaw = living.getYHeadRot();
                living.setYBodyRot(headYaw);
                living.yBodyRotO = headYaw;
            }
        } else {
            super.positionRider(rider, callback);
        }
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        if (isDecorative()) {
            return false;
        }
        return getPassengers().isEmpty() && passenger instanceof Player && !isTouchingLiquid();
    }

    @Override
    public LivingEntity getControllingPassenger() {
        Entity passenger = getFirstPassenger();
        return passenger instanceof LivingEntity living ? living : null;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (isDecorative()) {
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        ItemStack heldItem = player.getItemInHand(hand);
        PokeBikeConfig config = PokeBikeConfig.get();
        boolean isWrench = heldItem.is(PokeBikeItems.WRENCH.get());
        boolean isEmptyHand = heldItem.isEmpty();
        boolean isShiftPickup = player.isShiftKeyDown() && isEmptyHand;
        boolean shouldPickup = config.requireWrenchToPickupBike ? isWrench : isShiftPickup;
        if (shouldPickup) {
            // Ownership is enforced only for players below permission level 2. An unowned bike is
            // claimed by the player trying to pick it up, and that player then passes the owner
            // check.
            if (config.bikeOwnershipEnabled && !player.hasPermissions(2)) {
                if (ownerInvalid) {
                    sendOwnershipDenied(player);
                    return InteractionResult.sidedSuccess(level().isClientSide);
                }
                assignOwnerIfMissing(player);
                if (owner != null && !owner.equals(player.getUUID())) {
                    sendOwnershipDenied(player);
                    return InteractionResult.sidedSuccess(level().isClientSide);
                }
            }
            if (isPickupBlockedByRider()) {
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            // The actual pickup happens on the server only. The item goes to the inventory, or is
            // dropped at the player if the inventory is full, and the entity is discarded.
            if (!level().isClientSide && !isRemoved()) {
                ejectPassengers();
                ItemStack bikeStack = new ItemStack(getBikeItem());
                if (!player.addItem(bikeStack)) {
                    player.drop(bikeStack, false);
                }
                discard();
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (getControllingPassenger() == null && !level().isClientSide) {
            // Mounting also claims an unowned bike for the rider when ownership is enabled.
            assignOwnerIfMissing(player);
            if (isTouchingLiquid()) {
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            player.startRiding(this);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        BlockPos basePos = blockPosition();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Vec3 candidate = DismountHelper.findSafeDismountLocation(passenger.getType(), level(), basePos.relative(direction), false);
            if (candidate != null) {
                return candidate;
            }
        }
        Vec3 fallback = DismountHelper.findSafeDismountLocation(passenger.getType(), level(), basePos, false);
        return fallback != null ? fallback : super.getDismountLocationForPassenger(passenger);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Stops and resets when there is no controlling rider.
        controllers.add(new AnimationController<>(this, "movement", 0, state -> {
            if (!isVehicle() || getControllingPassenger() == null) {
                animSpeedSmoothed = 0.0f;
                animStopDelayTicks = 0;
                return PlayState.STOP;
            }

            double speed = getDeltaMovement().horizontalDistance();
            double stopThreshold = 0.0025;
            double baseSpeed = 0.1;

            // Playback speed follows horizontal speed relative to 0.1 blocks per tick, clamped to
            // 0 to 3. For example, speed 0.2 gives target 2.0, and from a smoothed 1.0 one step
            // gives 1.0 + 0.18 × 1.0 = 1.18.
            float target = (float)(speed / baseSpeed);
            target = Mth.clamp(target, 0.0f, 3.0f);
            float smoothing = 0.18f;
            animSpeedSmoothed = Mth.lerp(smoothing, animSpeedSmoothed, target);

            if (speed < stopThreshold) {
                animStopDelayTicks++;
            } else {
                animStopDelayTicks = 0;
            }

            // The animation stops only after more than 8 consecutive slow evaluations and once the
            // smoothed speed has fallen below 0.08. Otherwise playback continues at no less than
            // 0.08.
            if (animStopDelayTicks > 8 && animSpeedSmoothed < 0.08f) {
                animSpeedSmoothed = 0.0f;
                return PlayState.STOP;
            }

            state.getController().setAnimationSpeed(Math.max(0.08f, animSpeedSmoothed));
            state.setAndContinue(BIKE_LOOP);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public double getTick(Object o) {
        // GeckoLib uses the entity's tick count as its animation clock.
        return this.tickCount;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        if (level().isClientSide) {
            return false;
        }
        LivingEntity passenger = getControllingPassenger();
        if (passenger instanceof Player player) {
            PokeBikeConfig config = PokeBikeConfig.get();
            if (fallDistance <= config.bikeFallDamageNoDamageMaxBlocks) {
                return false;
            }
            if (!config.bikeFallDamageEnabled) {
                return false;
            }
            float rawDamage = (float) Math.ceil(fallDistance - config.bikeFallDamageNoDamageMaxBlocks);
            float reducedDamage = rawDamage * damageMultiplier * FALL_DAMAGE_REDUCTION;
            if (reducedDamage <= 0.0f) {
                return false;
            }
            return player.hurt(source, reducedDamage);
        }
        return false;
    }

    @Override
    protected void applyGravity() {
        if (isDecorative()) {
            return;
        }
        if (!this.isNoGravity()) {
            // Adds the standard entity gravity of 0.08 blocks per tick per tick.
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -0.08, 0.0));
        }
    }

    @Override
    public boolean shouldBeSaved() {
        // Decorative bikes are never written to chunk data.
        return !isDecorative() && super.shouldBeSaved();
    }

    /**
     * Server-only; also clears ownerInvalid, so an explicit assignment replaces an unreadable
     * saved owner.
     */
    void assignOwner(Player player) {
        if (level().isClientSide || player == null) {
            return;
        }
        owner = player.getUUID();
        ownerInvalid = false;
    }

    public boolean isDecorative() {
        return entityData.get(DATA_DECORATIVE);
    }

    public void setDecorative(boolean decorative, String decorativeId) {
        entityData.set(DATA_DECORATIVE, decorative);
        this.decorativeId = decorative ? decorativeId : null;
    }

    public String getDecorativeId() {
        return decorativeId;
    }

    public boolean isHeadlightOn() {
        return entityData.get(DATA_HEADLIGHT_ON);
    }

    public void setHeadlightOn(boolean headlightOn) {
        // On the server, turning the light off removes its block at once rather than waiting for
        // the next tick.
        entityData.set(DATA_HEADLIGHT_ON, headlightOn);
        if (!level().isClientSide && !headlightOn) {
            clearHeadlightLightBlock();
        }
    }

    public void toggleHeadlight() {
        setHeadlightOn(!isHeadlightOn());
    }

    public void refreshSyncedConfig() {
        if (level().isClientSide) {
            return;
        }
        float speedMultiplier = (float) PokeBikeConfig.get().bikeSpeedMultiplier;
        // Compared exactly with Float.compare so the synced value is written only when the config
        // actually changed.
        if (Float.compare(entityData.get(DATA_SPEED_MULTIPLIER), speedMultiplier) != 0) {
            entityData.set(DATA_SPEED_MULTIPLIER, speedMultiplier);
        }
    }

    public static void refreshSyncedConfig(MinecraftServer server) {
        // The box spans ±30,000,000 horizontally and the full build height, so every loaded bike
        // in each level gets the current config value.
        for (ServerLevel level : server.getAllLevels()) {
            AABB searchBox = new AABB(-30000000, level.getMinBuildHeight(), -30000000, 30000000, level.getMaxBuildHeight(), 30000000);
            for (BikeEntity bike : level.getEntitiesOfClass(BikeEntity.class, searchBox)) {
                bike.refreshSyncedConfig();
            }
        }
    }

    private void storeServerStateNow() {
        committedPos = this.position();
        committedVel = this.getDeltaMovement();
    }

    private void commitServerStateForDismount() {
        // Old position and rotation are set equal to the current ones so clients do not
        // interpolate from last tick's values at the moment of dismount.
        this.xOld = getX();
        this.yOld = getY();
        this.zOld = getZ();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        this.committedPos = position();
        this.committedVel = getDeltaMovement();
    }

    private void syncServerStateToTrackersNow() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Sent to every player tracking this entity.
        serverLevel.getChunkSource().broadcast(this, new ClientboundTeleportEntityPacket(this));
        serverLevel.getChunkSource().broadcast(this, new ClientboundSetEntityMotionPacket(this));
    }

    private void requestOneTickFreezeAfterDismount() {
        this.dismountFreezeTicks = 1;
    }

    private boolean isPickupBlockedByRider() {
        // On the client this always returns false; the real rider check happens on the server
        // before the item is given.
        if (level().isClientSide) {
            return false;
        }
        return hasPlayerPassenger(this);
    }

    private static boolean hasPlayerPassenger(BikeEntity bike) {
        return bike.getPassengers().stream().anyMatch(passenger -> passenger instanceof Player);
    }

    private void assignOwnerIfMissing(Player player) {
        if (level().isClientSide) {
            return;
        }
        PokeBikeConfig config = PokeBikeConfig.get();
        // Assigns only when ownership is enabled, there is no owner yet, and the saved owner was
        // readable.
        if (config.bikeOwnershipEnabled && owner == null && !ownerInvalid) {
            assignOwner(player);
        }
    }

    private void sendOwnershipDenied(Player player) {
        if (level().isClientSide) {
            return;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // Sets the title timings (0 fade-in, 80 stay, 20 fade-out ticks), then sends the
            // translatable denial text to the action bar.
            serverPlayer.connection.send(new ClientboundSetTitlesAnimationPacket(
                0,
                OWNERSHIP_DENY_STAY_TICKS,
                OWNERSHIP_DENY_FADE_OUT_TICKS
            ));
            serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(
                Component.translatable("message.pokebike.ownership.pickup_denied")
            ));
        }
    }

    private void destroyInLava() {
        // Light removal comes first so the block is cleared while this entity's position is still
        // valid.
        clearHeadlightLightBlock();
        discard();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Covers every removal path, including discard, so no light block is left behind on the
        // server.
        if (!level().isClientSide) {
            clearHeadlightLightBlock();
        }
        super.remove(reason);
    }

    private void updateHeadlightLightBlock() {
        if (level().isClientSide) {
            return;
        }
        // The light is removed when off, removed or underwater, and when every candidate position
        // is blocked.
        if (!isHeadlightOn() || isRemoved() || isUnderWater()) {
            clearHeadlightLightBlock();
            return;
        }

        BlockPos targetPos = getHeadlightLightPos();
        if (targetPos == null) {
            clearHeadlightLightBlock();
            return;
        }

        // If the target moved since last tick, all candidate lights are cleared first, so the
        // block state read below is fresh.
        if (headlightLightPos != null && !headlightLightPos.equals(targetPos)) {
            clearHeadlightLightBlock();
        }

        BlockState currentState = level().getBlockState(targetPos);
        // Never replaces a real block; the light is placed only into air or an existing light
        // block.
        if (!currentState.isAir() && !currentState.is(Blocks.LIGHT)) {
            clearHeadlightLightBlock();
            return;
        }

        // Light level 12 and never waterlogged.
        BlockState lightState = Blocks.LIGHT.defaultBlockState()
                .setValue(BlockStateProperties.LEVEL, 12)
                .setValue(LightBlock.WATERLOGGED, false);
        // The block is set only if it differs. UPDATE_ALL updates neighbours and sends the change
        // to clients.
        if (!currentState.equals(lightState)) {
            level().setBlock(targetPos, lightState, Block.UPDATE_ALL);
        }
        headlightLightPos = targetPos.immutable();
    }

    private void clearHeadlightLightBlock() {
        // Clients never place light blocks; they only forget the position.
        if (level().isClientSide) {
            headlightLightPos = null;
            return;
        }
        // Removes the remembered block and any light block at each current candidate. This also
        // catches lights left behind after a reload reset headlightLightPos.
        if (headlightLightPos != null) {
            BlockState state = level().getBlockState(headlightLightPos);
            if (state.is(Blocks.LIGHT)) {
                level().removeBlock(headlightLightPos, false);
            }
        }
        for (BlockPos candidate : getHeadlightLightCandidates()) {
            BlockState state = level().getBlockState(candidate);
            if (state.is(Blocks.LIGHT)) {
                level().removeBlock(candidate, false);
            }
        }
        headlightLightPos = null;
    }

    private BlockPos getHeadlightLightPos() {
        // Returns the first candidate that is air or already a light block, or null when all five
        // are occupied.
        for (BlockPos candidate : getHeadlightLightCandidates()) {
            BlockState state = level().getBlockState(candidate);
            if (state.isAir() || state.is(Blocks.LIGHT)) {
                return candidate;
            }
        }
        return null;
    }

    // Possible light block positions around the lamp and its beam, in order of preference
    private BlockPos[] getHeadlightLightCandidates() {
        // The lamp sits 1.0 forward, 1.08 up and 0.5 sideways, and the beam point another 0.75
        // forward and 0.3 lower, both rotated by the bike's yaw. At yaw 0 the lamp is at (x+1.0,
        // y+1.08, z+0.5) and the beam at (x+1.75, y+0.78, z+0.5).
        Vec3 lampOffset = new Vec3(1.0, 1.08, 0.5).yRot(-getYRot() * Mth.DEG_TO_RAD);
        Vec3 lampPos = position().add(lampOffset);
        Vec3 beamOffset = new Vec3(0.75, -0.3, 0.0).yRot(-getYRot() * Mth.DEG_TO_RAD);
        Vec3 beamPos = lampPos.add(beamOffset);
        return new BlockPos[] {
            BlockPos.containing(beamPos),
            BlockPos.containing(beamPos.add(0.0, -0.35, 0.0)),
            BlockPos.containing(lampPos),
            BlockPos.containing(lampPos.add(0.0, -0.35, 0.0)),
            BlockPos.containing(beamPos.add(0.0, 0.35, 0.0))
        };
    }

    private void handlePassengerInput(boolean applyMovement, boolean syncToClients) {
        // With no rider, only the input flag is cleared; velocity is left alone so friction can
        // stop the bike.
        LivingEntity passenger = getControllingPassenger();
        if (passenger == null) {
            this.hasMovementInput = false;
            if (syncToClients) {
                entityData.set(DATA_MOVEMENT_INPUT, false);
            }
            return;
        }

        float strafe;
        float forward;
        float yaw;

        // There are three input sources. The controlling client reads its own player's movement
        // and sends it to the server. The server uses the last received strafe and forward with
        // the rider's current yaw. Other clients reuse the stored values.
        if (level().isClientSide && isControlledByLocalInstance()) {
            strafe = passenger.xxa;
            forward = passenger.zza;
            yaw = passenger.getYRot();
            if (applyMovement) {
                PokeBikeNetwork.sendBikeInput(getId(), strafe, forward, yaw);
            }
        } else if (!level().isClientSide) {
            strafe = serverStrafe;
            forward = serverForward;
            yaw = passenger.getYRot();
            serverYaw = yaw;
        } else {
            strafe = serverStrafe;
            forward = serverForward;
            yaw = serverYaw;
        }

        // Clients turn gradually toward the rider's view, while the server snaps its yaw to the
        // rider's.
        if (level().isClientSide) {
            updateRotationFromPassenger(passenger);
        } else {
            setYRot(yaw);
            yRotO = yaw;
            setYHeadRot(yaw);
        }

        Vec3 input = new Vec3(strafe, 0.0, forward);
        // Any non-negligible input counts, so tiny float noise does not count as input.
        this.hasMovementInput = input.lengthSqr() > 1.0e-6;
        if (syncToClients) {
            entityData.set(DATA_MOVEMENT_INPUT, this.hasMovementInput);
        }
        if (applyMovement) {
            double speedMultiplier = entityData.get(DATA_SPEED_MULTIPLIER);
            // Input is normalized, so diagonal input is no faster and any partial input gives full
            // speed. For example, strafe 1 and forward 1 become about (0.707, 0, 0.707) × 0.7 ≈
            // 0.495 per axis, then rotated to the bike's yaw.
            Vec3 desiredHorizontal = hasMovementInput
                ? input.normalize().scale(MOVE_SPEED * speedMultiplier).yRot(-getYRot() * Mth.DEG_TO_RAD)
                : Vec3.ZERO;

            Vec3 velocity = getDeltaMovement();
            // Vertical velocity is kept so gravity and falling continue while steering.
            setDeltaMovement(desiredHorizontal.x, velocity.y, desiredHorizontal.z);
            if (!level().isClientSide) {
                // Marks the velocity change so the server sends it to clients.
                this.hasImpulse = true;
            }
        }
    }

    private void applyFriction() {
        Vec3 motion = getDeltaMovement().multiply(DECELERATION.x(), DECELERATION.y(), DECELERATION.z());
        setDeltaMovement(motion);
    }

    private double getPassengerAttachmentOffset(Entity rider) {
        // Half the bike's height, plus the fixed offset, plus a tenth of the rider's height; a
        // 1.8-tall rider adds 0.18.
        return getBbHeight() * 0.5f + PASSENGER_OFFSET + rider.getBbHeight() * 0.1f;
    }

    private void updateOrientation() {
        // A ridden bike only aligns body and head with its yaw. A riderless bike that is still
        // moving turns to face its motion.
        if (this.isVehicle()) {
            setYBodyRot(getYRot());
            setYHeadRot(getYRot());
            return;
        }
        Vec3 velocity = getDeltaMovement();
        if (velocity.horizontalDistanceSqr() > 1.0E-4) {
            // Converts motion to Minecraft yaw, where 0 faces +Z. For example, velocity (0, 0, 1)
            // gives atan2(1, 0) = 90°, and subtracting 90 leaves 0.
            float targetYaw = (float)(Mth.atan2(velocity.z, velocity.x) * Mth.RAD_TO_DEG) - 90.0f;
            rotateTowards(targetYaw, VELOCITY_ROTATION_LERP_STEP);
            return;
        }
        yRotO = getYRot();
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
    }

    public boolean isControlledByLocalInstance() {
        // True only on the client of the player riding this bike.
        return getControllingPassenger() instanceof Player player && player.isLocalPlayer();
    }

    private void updateRotationFromPassenger(LivingEntity passenger) {
        float targetYaw = passenger.getViewYRot(1.0f);
        rotateTowards(targetYaw, PASSENGER_ROTATION_LERP_STEP);
    }

    private void rotateTowards(float targetYaw, float maxStep) {
        // Each step is 45% of the remaining angle, clamped between 8 and maxStep. With a 40°
        // limit, a 60° gap turns 27° and a 100° gap turns 40°. A 10° gap would give 4.5°, which is
        // raised to 8°, and approachDegrees never overshoots the target.
        float previousYaw = getYRot();
        float angleDiff = Math.abs(Mth.degreesDifference(previousYaw, targetYaw));
        float step = Mth.clamp(angleDiff * 0.45f, PASSENGER_MIN_ROTATION_LERP_STEP, maxStep);
        float newYaw = Mth.approachDegrees(previousYaw, targetYaw, step);
        yRotO = previousYaw;
        setYRot(newYaw);
        setYBodyRot(newYaw);
        setYHeadRot(newYaw);
    }

    private void handleLiquidContact() {
        boolean inWater = this.isInWaterOrBubble();
        boolean inLava = this.isInLava();
        boolean justTouchedWater = inWater && !wasInWater;
        boolean justTouchedLava = inLava && !wasInLava;

        // Only the moment of entering liquid triggers a reaction. The rider is always ejected, but
        // the warning is limited by the cooldown, and lava takes precedence in the text when both
        // are entered together.
        if (justTouchedWater || justTouchedLava) {
            LivingEntity rider = getControllingPassenger();
            if (rider != null) {
                if (liquidMessageCooldownTicks == 0 && rider instanceof ServerPlayer serverPlayer) {
                    Component message = Component.literal(justTouchedLava ? "The bike can't be used in lava." : "The bike can't be used in water.");
                    serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(message));
                    liquidMessageCooldownTicks = LIQUID_MESSAGE_COOLDOWN_TICKS;
                }
                ejectPassengers();
            }
        }

        wasInWater = inWater;
        wasInLava = inLava;
    }

    private boolean isTouchingLiquid() {
        // Water here includes bubble columns; used to refuse mounting and to end a ride attempt in
        // interact.
        return this.isInWaterOrBubble() || this.isInLava();
    }
}
