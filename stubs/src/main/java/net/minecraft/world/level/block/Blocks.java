// Stand-in for Minecraft's Blocks (not the real class): the blocks the mod and the host use.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = new Block(false, Map.of());
    public static final Block STONE = new Block(true, Map.of());
    public static final Block WATER = new Block(false, Map.of(BlockStateProperties.LEVEL, 0));
    public static final Block LAVA = new Block(false, Map.of(BlockStateProperties.LEVEL, 0));
    public static final Block LIGHT = new LightBlock();

    private Blocks() {
    }
}
