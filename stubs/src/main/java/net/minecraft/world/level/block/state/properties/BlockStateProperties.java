// Stand-in for Minecraft's BlockStateProperties (not the real class): the properties the mod sets.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final Property<Integer> LEVEL = new Property<>("level");
    public static final Property<Boolean> WATERLOGGED = new Property<>("waterlogged");

    private BlockStateProperties() {
    }
}
