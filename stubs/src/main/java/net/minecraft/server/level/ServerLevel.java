// Stand-in for Minecraft's ServerLevel (not the real class): a server-side level whose chunk source records broadcasts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ChunkSource chunkSource = new ChunkSource();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public static class ChunkSource {
        public final List<Object> broadcasts = new ArrayList<>();

        public void broadcast(Entity entity, Object packet) {
            // The packet is only recorded here; Minecraft's version sends it to the players
            // tracking the entity.
            broadcasts.add(packet);
        }
    }
}
