// Stand-in for Minecraft 1.21.1's GameRenderer: the main camera and the far plane of the view.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
	private final Minecraft minecraft;
	private final Camera mainCamera = new Camera();

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Camera getMainCamera() { return mainCamera; }

	/** The game's own core shaders are not shipped here, so none is loaded. */
	public static ShaderInstance getPositionColorShader() { return null; }

	public static ShaderInstance getRendertypeEyesShader() { return null; }

	/** The view distance in blocks, times four, as the far plane. */
	public float getDepthFar() {
		return minecraft.options.getEffectiveRenderDistance() * 16 * 4.0f;
	}
}
