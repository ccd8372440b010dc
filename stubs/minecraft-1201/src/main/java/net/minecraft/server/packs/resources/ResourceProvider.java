// Stand-in for Minecraft 1.20.1's ResourceProvider: finds a resource by its location.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
  /** getResource */
  Optional<Resource> m_213713_(ResourceLocation location);
}
