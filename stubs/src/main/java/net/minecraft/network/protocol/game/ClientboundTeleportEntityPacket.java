// Stand-in for Minecraft's teleport packet (not the real class): the entity id and position it carries.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundTeleportEntityPacket(int id, Vec3 position) {
    public ClientboundTeleportEntityPacket(Entity entity) {
        this(entity.getId(), entity.position());
    }
}
