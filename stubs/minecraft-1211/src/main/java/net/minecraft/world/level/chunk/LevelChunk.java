// Stand-in for Minecraft 1.21.1's LevelChunk: a loaded 16x16 column of its level; getting it loads it.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
