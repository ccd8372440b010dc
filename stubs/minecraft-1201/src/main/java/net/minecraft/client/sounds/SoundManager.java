// Stand-in for Minecraft 1.20.1's SoundManager: keeps every sound it is asked to play, in order,
// for the stand-in game to print; no audio device exists.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
  private final List<SoundInstance> played = new ArrayList<>();

  /** play */
  public void m_120367_(SoundInstance sound) {
    played.add(sound);
  }

  /** The sounds played since the last call, then forgotten. */
  public List<SoundInstance> takePlayed() {
    List<SoundInstance> taken = List.copyOf(played);
    played.clear();
    return taken;
  }
}
