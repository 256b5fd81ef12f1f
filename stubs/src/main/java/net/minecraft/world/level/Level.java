// Stand-in for Minecraft's Level (not the real class): blocks by position (air where unset), entities by
// id, recorded sounds and a tick that moves entities first and then their riders. No chunks, no lighting.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public final boolean isClientSide;
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public int getMinBuildHeight() {
        // Fixed here; Minecraft reads the height range from the dimension type.
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and no neighbours are updated; Minecraft also returns false when
        // nothing changes or the position is out of height.
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(AABB box) {
        // Blocks count as whole cubes and entities are ignored, unlike Minecraft's collision
        // shapes.
        return !anyBlockIn(box, state -> state.getBlock().isSolid());
    }

    public boolean anyBlockIn(AABB box, Predicate<BlockState> test) {
        return blocksIn(box).stream().anyMatch(pos -> test.test(getBlockState(pos)));
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    /** Every block position that the box overlaps by more than a hair. */
    public static List<BlockPos> blocksIn(AABB box) {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = Mth.floor(box.minX + 1.0E-7); x <= Mth.floor(box.maxX - 1.0E-7); x++) {
            for (int y = Mth.floor(box.minY + 1.0E-7); y <= Mth.floor(box.maxY - 1.0E-7); y++) {
                for (int z = Mth.floor(box.minZ + 1.0E-7); z <= Mth.floor(box.maxZ - 1.0E-7); z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Called by Entity when it is removed. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The excepted player, source, volume and pitch are dropped; Minecraft sends the sound to
        // nearby players instead of recording it.
        PlayedSound played = new PlayedSound(sound, new Vec3(x, y, z));
        playedSounds.add(played);
        System.out.println("[sound] " + played);
    }

    public void tick() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && entity.getVehicle() == null) {
                entity.setOldPosAndRot();
                entity.tickCount++;
                entity.tick();
            }
        }
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && entity.getVehicle() != null) {
                entity.setOldPosAndRot();
                entity.tickCount++;
                entity.getVehicle().positionRider(entity);
            }
        }
    }

    public record PlayedSound(SoundEvent sound, Vec3 position) {
    }
}
