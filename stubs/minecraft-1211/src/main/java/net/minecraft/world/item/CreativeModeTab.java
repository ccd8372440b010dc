// Stand-in for Minecraft 1.21.1's CreativeModeTab: a page of the creative inventory.
package net.minecraft.world.item;

public class CreativeModeTab {
}
