// Stand-in for Minecraft 1.21.1's ClientLevel: the client's copy of the level it is joined to. It sees
// the server level's blocks, time and weather (as a synced client would) and holds the client's own
// player; it answers the sky darkness and cloud colour of the hour.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
	private final DimensionSpecialEffects effects;

	public ClientLevel(ServerLevel mirror) {
		super(mirror.dimension(), mirror);
		this.effects = new DimensionSpecialEffects(mirror.dimension() == Level.OVERWORLD
				? DimensionSpecialEffects.SkyType.NORMAL : DimensionSpecialEffects.SkyType.NONE);
	}

	public void addPlayer(LocalPlayer player) {
		addFreshEntity(player);
	}

	public DimensionSpecialEffects effects() {
		return effects;
	}

	public DimensionType dimensionType() {
		return DimensionType.OVERWORLD;
	}

	/** The day time. */
	public long dayTime() {
		return getDayTime();
	}

	/** How far the sun is round, 0 at noon, 0.5 at midnight. */
	public float getTimeOfDay(float partialTick) {
		return dimensionType().timeOfDay(getDayTime());
	}

	/** Daylight from 0 (night) to 1 (day), dimmed by rain. */
	public float daylight(float partialTick) {
		double light = Math.cos(getTimeOfDay(partialTick) * Math.PI * 2) * 2.0 + 0.5;
		light = Math.max(0, Math.min(1, light));
		return (float) (light * (1.0 - getRainLevel(partialTick) * 5.0f / 16.0f));
	}

	/** The darkening of the sky: 0 by day, up to 0.8 at night. */
	public float getSkyDarken(float partialTick) {
		return 0.8f * (1.0f - daylight(partialTick));
	}

	/** Clouds are white by day and grey at night. */
	public Vec3 getCloudColor(float partialTick) {
		double light = 0.1 + 0.9 * daylight(partialTick);
		return new Vec3(light, light, light * 0.95 + 0.05);
	}
}
