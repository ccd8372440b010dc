// Stand-in for Minecraft 1.21.1's LevelChunk: a loaded 16x16 column of its level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk {
	private final Level level;
	private final int x;
	private final int z;

	public LevelChunk(Level level, int x, int z) {
		this.level = level;
		this.x = x;
		this.z = z;
	}

	public Level getLevel() {
		return level;
	}

	public int x() {
		return x;
	}

	public int z() {
		return z;
	}
}
