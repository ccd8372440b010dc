// Stand-in for Minecraft 1.20.1's Mob: a plain living creature the world can hold (a zombie, say).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
  public Mob(Level level, String name, float maxHealth) {
    super(level, null, name, 0.6f, 1.95f, maxHealth);
  }
}
