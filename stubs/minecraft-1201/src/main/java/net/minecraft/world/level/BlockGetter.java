// Stand-in for Minecraft 1.20.1's BlockGetter: something blocks can be read from, as the shape
// queries take it; nothing reads blocks through it here.
package net.minecraft.world.level;

public interface BlockGetter {}
