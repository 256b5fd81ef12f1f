// Stand-in for Minecraft's DismountHelper (not the real class): a spot with room to stand on something solid.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DismountHelper {
    private DismountHelper() {
    }

    public static Vec3 findSafeDismountLocation(EntityType<?> type, Level level, BlockPos pos, boolean checkDangerous) {
        // checkDangerous is ignored here; Minecraft's version also rejects dangerous blocks when
        // it is set.
        if (!level.getBlockState(pos.below()).getBlock().isSolid()) {
            return null;
        }
        Vec3 spot = Vec3.atBottomCenterOf(pos);
        return level.noCollision(type.makeBoundingBox(spot)) ? spot : null;
    }
}
