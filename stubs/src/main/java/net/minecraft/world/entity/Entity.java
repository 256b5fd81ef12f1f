// Stand-in for Minecraft's Entity (not the real class): position, motion, rotations, riding, removal,
// block collision with step-up and fall damage, lava and void damage, liquids read from the blocks,
// NBT save/load and a look ray. No networking, no chunks, no entity collision.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected final SynchedEntityData entityData;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    public boolean hasImpulse;
    public float fallDistance;
    private final EntityType<?> type;
    private final Level level;
    private final List<Entity> passengers = new ArrayList<>();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean shiftKeyDown;
    private Entity vehicle;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xOld = getX();
        yOld = getY();
        zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public AABB getBoundingBox() {
        return type.makeBoundingBox(position);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isNoGravity() {
        return false;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public void tick() {
        baseTick();
    }

    /** Lava burns, and below the world the void hurts. */
    public void baseTick() {
        if (isInLava()) {
            // Lava only deals 4 damage here; Minecraft's version also sets the entity on fire.
            hurt(new DamageSource(DamageTypes.LAVA), 4.0F);
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            hurt(new DamageSource(DamageTypes.FELL_OUT_OF_WORLD), 4.0F);
        }
    }

    protected void applyGravity() {
        if (!isNoGravity()) {
            setDeltaMovement(deltaMovement.add(0.0, -0.04, 0.0));
        }
    }

    /** Moves by the motion until a solid block stops it, stepping up to maxUpStep, then checks the fall. */
    public void move(MoverType type, Vec3 motion) {
        Vec3 moved = collide(motion);
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean xCollision = Math.abs(moved.x - motion.x) > 1.0E-7;
        boolean yCollision = Math.abs(moved.y - motion.y) > 1.0E-7;
        boolean zCollision = Math.abs(moved.z - motion.z) > 1.0E-7;
        onGround = yCollision && motion.y < 0.0;
        if (onGround) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F, new DamageSource(DamageTypes.FALL));
            }
            fallDistance = 0.0F;
        } else if (moved.y < 0.0) {
            fallDistance -= (float) moved.y;
        }
        setDeltaMovement(xCollision ? 0.0 : deltaMovement.x, yCollision ? 0.0 : deltaMovement.y, zCollision ? 0.0 : deltaMovement.z);
    }

    private Vec3 collide(Vec3 motion) {
        AABB box = getBoundingBox();
        Vec3 moved = collideAxes(box, motion);
        boolean blockedSideways = moved.x != motion.x || moved.z != motion.z;
        boolean grounded = onGround || moved.y != motion.y && motion.y < 0.0;
        if (maxUpStep() > 0.0F && grounded && blockedSideways) {
            Vec3 up = collideAxes(box, new Vec3(0.0, maxUpStep(), 0.0));
            Vec3 stepped = collideAxes(box.move(up), new Vec3(motion.x, 0.0, motion.z)).add(up);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) {
                return stepped.add(collideAxes(box.move(stepped), new Vec3(0.0, motion.y - stepped.y, 0.0)));
            }
        }
        return moved;
    }

    /**
     * The order is always y, then x, then z here; Minecraft resolves y first, then the horizontal
     * axis with the larger motion.
     */
    private Vec3 collideAxes(AABB box, Vec3 motion) {
        double dy = clip(box, 1, motion.y);
        box = box.move(0.0, dy, 0.0);
        double dx = clip(box, 0, motion.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = clip(box, 2, motion.z);
        return new Vec3(dx, dy, dz);
    }

    /** How far the box may go along one axis (0 x, 1 y, 2 z) before a solid block stops it. */
    private double clip(AABB box, int axis, double distance) {
        if (distance == 0.0) {
            return 0.0;
        }
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        AABB swept = box.expandTowards(axis == 0 ? distance : 0.0, axis == 1 ? distance : 0.0, axis == 2 ? distance : 0.0);
        for (BlockPos pos : Level.blocksIn(swept)) {
            // Any solid block stops the box as a full cube here; Minecraft uses each block's
            // collision shape.
            if (!level.getBlockState(pos).getBlock().isSolid()) {
                continue;
            }
            int[] block = {pos.getX(), pos.getY(), pos.getZ()};
            if (distance > 0.0 && block[axis] >= max[axis] - 1.0E-7) {
                distance = Math.min(distance, block[axis] - max[axis]);
            } else if (distance < 0.0 && block[axis] + 1 <= min[axis] + 1.0E-7) {
                distance = Math.max(distance, block[axis] + 1 - min[axis]);
            }
        }
        return distance;
    }

    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    public boolean isInWaterOrBubble() {
        // Only water blocks count here; Minecraft also counts waterlogged blocks and bubble
        // columns.
        return level.anyBlockIn(getBoundingBox().inflate(-0.001), state -> state.is(Blocks.WATER));
    }

    public boolean isInLava() {
        return level.anyBlockIn(getBoundingBox().inflate(-0.001), state -> state.is(Blocks.LAVA));
    }

    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(getX(), getY() + getEyeHeight(), getZ())).is(Blocks.WATER);
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canCollideWith(Entity entity) {
        // Always false here; Minecraft answers from the other entity's canBeCollidedWith, unless
        // both ride the same vehicle.
        return false;
    }

    /**
     * Empty here; Minecraft's version pushes both entities apart unless they ride the same
     * vehicle.
     */
    public void push(Entity entity) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            stopRiding();
            ejectPassengers();
            level.removeEntity(this);
        }
    }

    public boolean shouldBeSaved() {
        return !isRemoved();
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only the subclass data is written here; Minecraft's version also saves position, motion,
        // rotation, UUID and more.
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Likewise only the subclass data is read, so position, rotation and UUID stay as they
        // were.
        readAdditionalSaveData(tag);
    }

    /** Ray along the look direction from the eyes: the first solid block's face, or a plain miss. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // partialTick and hitFluids are ignored here; Minecraft traces from the interpolated eyes,
        // can stop at fluids and reports a miss as a BlockHitResult.
        Vec3 eye = position.add(0.0, getEyeHeight(), 0.0);
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = yRot * Mth.DEG_TO_RAD;
        Vec3 look = new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
        BlockPos previous = BlockPos.containing(eye);
        for (double travelled = 0.0; travelled <= distance; travelled += 0.005) {
            Vec3 point = eye.add(look.scale(travelled));
            BlockPos current = BlockPos.containing(point);
            if (level.getBlockState(current).getBlock().isSolid()) {
                for (Direction face : Direction.values()) {
                    if (current.relative(face).equals(previous)) {
                        return new BlockHitResult(point, face, current, false);
                    }
                }
                return new BlockHitResult(point, Direction.UP, current, false);
            }
            previous = current;
        }
        return new HitResult(eye.add(look.scale(distance)));
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // Unlike Minecraft, no walk up the vehicle's own riding chain stops this entity from
        // riding something that rides it.
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    /** Leaves the vehicle; a living rider is put where the vehicle says it may get off. */
    public void stopRiding() {
        Entity oldVehicle = vehicle;
        if (oldVehicle != null) {
            vehicle = null;
            oldVehicle.removePassenger(this);
            if (this instanceof LivingEntity living) {
                Vec3 spot = oldVehicle.getDismountLocationForPassenger(living);
                setPos(spot.x, spot.y, spot.z);
            }
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) {
            passenger.stopRiding();
        }
    }

    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public final void positionRider(Entity passenger) {
        if (passengers.contains(passenger)) {
            positionRider(passenger, Entity::setPos);
        }
    }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        callback.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        DISCARDED
    }
}
