// Stand-in for Minecraft's Player (not the real class): a 36-slot inventory whose first slot is the
// main hand, an off hand, dropped stacks and a permission level.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final ItemStack[] items = new ItemStack[36];
    public final List<ItemStack> dropped = new ArrayList<>();
    public int permissionLevel;
    private ItemStack offhand = ItemStack.EMPTY;

    protected Player(Level level, UUID uuid) {
        super(EntityType.PLAYER, level);
        setUUID(uuid);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // Slot 0 is always the main hand here; Minecraft's player uses the selected hotbar slot.
        return hand == InteractionHand.MAIN_HAND ? items[0] : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            items[0] = stack;
        } else {
            offhand = stack;
        }
    }

    /** Puts the stack in the first empty slot; false when there is none. */
    public boolean addItem(ItemStack stack) {
        for (int slot = 0; slot < items.length; slot++) {
            // Only empty slots are filled here; Minecraft's version first merges into matching
            // stacks and can take part of a stack.
            if (items[slot].isEmpty()) {
                items[slot] = stack;
                return true;
            }
        }
        return false;
    }

    public void drop(ItemStack stack, boolean includeThrowerName) {
        dropped.add(stack);
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public void displayClientMessage(Component message, boolean overlay) {
    }
}
