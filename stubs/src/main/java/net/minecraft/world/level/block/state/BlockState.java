// Stand-in for Minecraft's BlockState (not the real class): a block with property values, equal by value.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockState(Block getBlock, Map<?, ?> values) {
    public BlockState {
        values = Map.copyOf(values);
    }

    public <T> BlockState setValue(Property<T> property, T value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException(getBlock + " has no property " + property.name());
        }
        Map<Object, Object> changed = new HashMap<>(values);
        // Any value is taken here; Minecraft throws for a value outside the property's allowed
        // ones.
        changed.put(property, value);
        return new BlockState(getBlock, changed);
    }

    public boolean is(Block block) {
        return getBlock == block;
    }

    public boolean isAir() {
        return getBlock == Blocks.AIR;
    }
}
