// Stand-in for Minecraft 1.21.1's LightTexture: the light map, which the rain and snow pass takes.
package net.minecraft.client.renderer;

public class LightTexture {
}
