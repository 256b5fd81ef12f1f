// Stand-in for Minecraft's LightBlock (not the real class): an invisible, walk-through light source.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class LightBlock extends Block {
    public static final Property<Boolean> WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public LightBlock() {
        super(false, Map.of(BlockStateProperties.LEVEL, 15, WATERLOGGED, false));
    }
}
