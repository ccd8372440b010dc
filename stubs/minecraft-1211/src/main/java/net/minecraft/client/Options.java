// Stand-in for Minecraft 1.21.1's Options: the video options the mod reads (render distance,
// field of view, hidden GUI) and the key mappings shown in Controls.
package net.minecraft.client;

public class Options {
	private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
	private final OptionInstance<Integer> fov = new OptionInstance<>(70);
	public boolean hideGui;
	public KeyMapping[] keyMappings = new KeyMapping[0];

	public OptionInstance<Integer> renderDistance() { return renderDistance; }

	public OptionInstance<Integer> fov() { return fov; }

	public int getEffectiveRenderDistance() { return renderDistance.get(); }
}
