// Stand-in for Minecraft's motion packet (not the real class): the entity id and motion it carries.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        // Motion is kept as given, unlike Minecraft, which clamps each axis to ±3.9 for this
        // packet.
        this(entity.getId(), entity.getDeltaMovement());
    }
}
