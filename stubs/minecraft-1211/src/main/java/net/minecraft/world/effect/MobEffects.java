// Stand-in for Minecraft 1.21.1's MobEffects: the vanilla effects the mod gives (Holders in 1.21.1).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
	public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance");
	public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance");
	public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling");
	public static final Holder<MobEffect> BLINDNESS = register("blindness");
	public static final Holder<MobEffect> DARKNESS = register("darkness");

	private MobEffects() {
	}

	private static Holder<MobEffect> register(String name) {
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
		// Built with no category or color, both of which the game's constructor takes.
		MobEffect effect = new MobEffect();
		BuiltInRegistries.MOB_EFFECT.register(id, effect);
		return new Holder.Reference<>(ResourceKey.create(Registries.MOB_EFFECT, id), effect);
	}

	/** Loads the class, so the vanilla effects are registered. */
	public static void bootstrap() {
	}
}
