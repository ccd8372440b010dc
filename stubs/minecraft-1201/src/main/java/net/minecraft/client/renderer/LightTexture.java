// Stand-in for Minecraft 1.20.1's LightTexture: the light map the weather renderer is handed.
package net.minecraft.client.renderer;

public class LightTexture {}
