// Stand-in for Minecraft 1.21.1's LightTexture: the light map; here only the full-bright value.
package net.minecraft.client.renderer;

public class LightTexture {
	public static final int FULL_BRIGHT = 0xF000F0;
}
