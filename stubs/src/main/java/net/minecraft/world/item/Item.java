// Stand-in for Minecraft's Item (not the real class): an item kind whose use on a block passes by default.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    public Item(Properties properties) {
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        /**
         * The size is ignored here; in Minecraft it sets the stack limit.
         */
        public Properties stacksTo(int maxStackSize) {
            return this;
        }
    }
}
