// Stand-in for Minecraft's HitResult (not the real class): where a ray ended; a plain one is a miss.
package net.minecraft.world.phys;

public class HitResult {
    /**
     * Location not kept.
     */
    public HitResult(Vec3 location) {
    }
}
