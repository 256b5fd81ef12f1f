// Stand-in for Minecraft's HumanoidModel (not the real class): only the target of the mod's mixin.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
}
