// Stand-in for Minecraft 1.21.1's GlStateManager: the blend factor names RenderSystem takes.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
	private GlStateManager() {
	}

	public enum SourceFactor { ZERO, ONE, SRC_ALPHA }

	public enum DestFactor { ONE, ONE_MINUS_SRC_ALPHA }
}
