// Stand-in for Minecraft 1.21.1's SoundEvents: the vanilla sounds the mod plays (GENERIC_EXPLODE is a Holder in 1.21.1).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
	/**
	 * A direct holder, not the registry reference the game gives.
	 */
	public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(make("entity.generic.explode"));
	public static final SoundEvent LIGHTNING_BOLT_IMPACT = make("entity.lightning_bolt.impact");
	public static final SoundEvent LIGHTNING_BOLT_THUNDER = make("entity.lightning_bolt.thunder");
	public static final SoundEvent WARDEN_SONIC_BOOM = make("entity.warden.sonic_boom");
	public static final SoundEvent WARDEN_SONIC_CHARGE = make("entity.warden.sonic_charge");
	public static final SoundEvent WARDEN_HEARTBEAT = make("entity.warden.heartbeat");
	public static final SoundEvent RESPAWN_ANCHOR_CHARGE = make("block.respawn_anchor.charge");
	public static final SoundEvent SCULK_BLOCK_CHARGE = make("block.sculk.charge");
	public static final SoundEvent SCULK_SHRIEKER_SHRIEK = make("block.sculk_shrieker.shriek");
	public static final SoundEvent ELYTRA_FLYING = make("item.elytra.flying");
	public static final SoundEvent BEACON_ACTIVATE = make("block.beacon.activate");
	public static final SoundEvent ENDER_DRAGON_AMBIENT = make("entity.ender_dragon.ambient");
	public static final SoundEvent ENDER_DRAGON_GROWL = make("entity.ender_dragon.growl");

	private SoundEvents() {
	}

	/**
	 * The event is not registered anywhere, unlike the game's vanilla sounds.
	 */
	private static SoundEvent make(String path) {
		return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
	}
}
