// Stand-in for Minecraft 1.21.1's BlockGetter: what holds blocks (a level).
package net.minecraft.world.level;

public interface BlockGetter {
}
