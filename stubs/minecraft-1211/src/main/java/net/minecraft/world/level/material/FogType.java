// Stand-in for Minecraft 1.21.1's FogType: what the camera is inside of (here always nothing).
package net.minecraft.world.level.material;

public enum FogType {
	NONE
}
