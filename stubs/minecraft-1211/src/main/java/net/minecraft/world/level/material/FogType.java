// Stand-in for Minecraft 1.21.1's FogType: what the camera is inside of (nothing, water, lava, powder snow).
package net.minecraft.world.level.material;

public enum FogType {
	LAVA, WATER, POWDER_SNOW, NONE
}
