// Stand-in for Minecraft's Block (not the real class): a block kind that blocks motion or not.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_ALL = 3;

    private final BlockState defaultState;
    private final boolean solid;

    public Block(boolean solid, Map<?, ?> defaults) {
        this.solid = solid;
        // One state only; Minecraft makes one per property combination.
        this.defaultState = new BlockState(this, defaults);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }
}
