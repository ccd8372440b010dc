// Stand-in for Minecraft 1.21.1's DamageSources: makes damage sources from damage type keys.
// Damage types are data: vanilla's are built in, a mod's are read from data/<namespace>/damage_type/<path>.json
// on the class path, as the game loads them from data packs; an unknown key throws, as in the game.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
	private static final Map<ResourceKey<DamageType>, Holder<DamageType>> TYPES = new ConcurrentHashMap<>();

	static {
		vanilla(DamageTypes.IN_FIRE, "inFire");
		vanilla(DamageTypes.ON_FIRE, "onFire");
		vanilla(DamageTypes.LAVA, "lava");
		vanilla(DamageTypes.GENERIC_KILL, "genericKill");
		vanilla(DamageTypes.FELL_OUT_OF_WORLD, "outOfWorld");
	}

	private static void vanilla(ResourceKey<DamageType> key, String msgId) {
		TYPES.put(key, new Holder.Reference<>(key, new DamageType(msgId)));
	}

	/** The registered damage type under this key; throws when no data defines it. */
	public static Holder<DamageType> type(ResourceKey<DamageType> key) {
		Holder<DamageType> holder = TYPES.get(key);
		if (holder == null) {
			holder = load(key);
			TYPES.putIfAbsent(key, holder);
		}
		return holder;
	}

	private static Holder<DamageType> load(ResourceKey<DamageType> key) {
		String path = "data/" + key.location().getNamespace() + "/damage_type/" + key.location().getPath() + ".json";
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = DamageSources.class.getClassLoader();
		}
		try (InputStream in = loader.getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("Missing key in " + key.registry() + ": " + key);
			}
			JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			return new Holder.Reference<>(key, new DamageType(json.get("message_id").getAsString()));
		} catch (IOException e) {
			throw new IllegalStateException("could not read " + path, e);
		}
	}

	public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
		return new DamageSource(type(key));
	}

	public DamageSource onFire() {
		return source(DamageTypes.ON_FIRE, null);
	}
}
