// Stand-in for Minecraft 1.21.1's Monster: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob {
	protected Monster(Level level, float maxHealth) {
		super(level, maxHealth);
	}
}
