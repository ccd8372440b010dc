// Stand-in for Minecraft 1.21.1's Player: a living entity with a game profile, taking no damage in creative or spectator.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;

	protected Player(Level level, GameProfile profile) {
		super(level, 20.0F);
		this.gameProfile = profile;
		this.uuid = profile.getId();
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	@Override
	public Component getName() {
		return Component.literal(gameProfile.getName());
	}

	public String getScoreboardName() {
		return gameProfile.getName();
	}

	@Override
	public float getEyeHeight() {
		return 1.62F;
	}

	public abstract boolean isCreative();

	@Override
	public abstract boolean isSpectator();

	/**
	 * The game uses the invulnerable ability instead, and also skips fall, fire, drowning and
	 * freeze damage disabled by game rules.
	 */
	@Override
	public boolean isInvulnerableTo(DamageSource source) {
		boolean bypass = source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL);
		return super.isInvulnerableTo(source) || (isCreative() || isSpectator()) && !bypass;
	}
}
