// Stand-in for Minecraft 1.21.1's Zombie: a 20-health monster (the stand-in takes only the level).
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

public class Zombie extends Monster {
	public Zombie(Level level) {
		super(level, 20.0F);
	}

	@Override
	public float getBbHeight() {
		return 1.95F;
	}

	@Override
	public float getEyeHeight() {
		return 1.74F;
	}
}
