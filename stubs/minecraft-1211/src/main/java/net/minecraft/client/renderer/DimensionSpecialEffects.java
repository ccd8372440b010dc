// Stand-in for Minecraft 1.21.1's DimensionSpecialEffects: how a dimension's sky is drawn.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
	private final SkyType skyType;

	public DimensionSpecialEffects(SkyType skyType) {
		this.skyType = skyType;
	}

	public SkyType skyType() { return skyType; }

	public enum SkyType { NONE, NORMAL }
}
