// Stand-in for Minecraft's InputConstants (not the real class): the key codes the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_V = 86;

    private InputConstants() {
    }
}
