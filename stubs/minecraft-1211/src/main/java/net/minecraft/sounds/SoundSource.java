// Stand-in for Minecraft 1.21.1's SoundSource: the sound categories the code plays in.
package net.minecraft.sounds;

public enum SoundSource {
	WEATHER, PLAYERS
}
