// Stand-in for Minecraft 1.20.1's LevelChunk: a 16x16 column of a level. The stand-in's level keeps
// the blocks itself, so a chunk holds nothing.
package net.minecraft.world.level.chunk;

public class LevelChunk {}
