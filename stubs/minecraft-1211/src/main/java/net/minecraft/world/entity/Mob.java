// Stand-in for Minecraft 1.21.1's Mob: a living entity that is not a player.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
	protected Mob(Level level, float maxHealth) {
		super(level, maxHealth);
	}
}
