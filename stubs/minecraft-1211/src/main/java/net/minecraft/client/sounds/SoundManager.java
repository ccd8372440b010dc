// Stand-in for Minecraft 1.21.1's SoundManager: keeps every sound it is asked to play, in order.
// Nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
	private final List<SoundInstance> played = new ArrayList<>();

	public synchronized void play(SoundInstance sound) {
		played.add(sound);
	}

	/** The sounds played since the last call, taken out. */
	public synchronized List<SoundInstance> take() {
		List<SoundInstance> taken = new ArrayList<>(played);
		played.clear();
		return taken;
	}
}
