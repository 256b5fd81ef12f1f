// Stand-in for Minecraft's client (not the real class): the game folder, the player, the level, the open
// screen and the integrated server; a tick moves the client level and posts ClientTickEvent.Post.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private MinecraftServer singleplayerServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins a level as the player; the server is null for a remote one. */
    public void connect(MinecraftServer server, ClientLevel level, LocalPlayer player) {
        this.singleplayerServer = server;
        this.level = level;
        this.player = player;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // The screen always gets a fixed 400 by 240 size, and the screen it replaces is not
            // told it was removed, unlike Minecraft, which uses the window's scaled size.
            screen.init(this, 400, 240);
        }
    }

    public void tick() {
        if (level != null) {
            level.tick();
        }
        // Only the Post event is posted, unlike NeoForge, which also posts ClientTickEvent.Pre
        // before the client ticks.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
