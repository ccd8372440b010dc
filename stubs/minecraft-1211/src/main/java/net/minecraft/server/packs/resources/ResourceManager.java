// Stand-in for Minecraft 1.21.1's ResourceManager: the resource packs' files, by id.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
