/*
 * One place for the client's view of the game's graphics state: camera() is the game renderer's
 * main camera, the one the frame is drawn from.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** The game's render state as the Hyperion's client code reads it. */
public final class HyperionGfx {

    private HyperionGfx() {}

    /** The game's main camera. */
    public static Camera camera() {
        return Minecraft.getInstance().gameRenderer.getMainCamera();
    }
}
