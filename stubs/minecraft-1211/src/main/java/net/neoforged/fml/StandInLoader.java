// The stand-in's own loader (not a NeoForge class): it does what NeoForge's FML does for the mods it is given,
// in their order, and starts a small server, so the starts and the tests share one loading path.
//  - load(): constructs each @Mod class with its own mod bus (constructor parameters IEventBus, ModContainer
//    and Dist, in any order), posts RegisterEvent for each registry (blocks, items, sounds, effects, tabs) on
//    every mod bus and freezes it, posts FMLCommonSetupEvent then runs the enqueued work, posts
//    FMLClientSetupEvent and runs its work when the side is the client, then builds the creative tabs'
//    contents through BuildCreativeModeTabContentsEvent.
//  - startServer(): a MinecraftServer (its RegisterCommandsEvent builds the command tree) with one operator
//    player at the spawn; server.tick() posts ServerTickEvent.Post on NeoForge.EVENT_BUS.
package net.neoforged.fml;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLoader {
	private static final Logger LOGGER = LoggerFactory.getLogger("StandInLoader");

	private final Dist dist;
	private final List<ModContainer> mods = new ArrayList<>();
	private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();

	public StandInLoader(Dist dist) {
		this.dist = dist;
		FMLEnvironment.dist = dist;
	}

	/** What the creative tab holds after loading. */
	public List<ItemStack> tabContents(ResourceKey<CreativeModeTab> tab) {
		return tabs.getOrDefault(tab, List.of());
	}

	/** Loads the mods, in the order given, through every loading phase. */
	public List<ModContainer> load(Class<?>... modClasses) {
		BuiltInRegistries.bootstrap();
		try {
			// As FML does, the game's config directory exists before any mod loads.
			java.nio.file.Files.createDirectories(net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get());
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		for (Class<?> type : modClasses) {
			Mod mod = type.getAnnotation(Mod.class);
			if (mod == null) {
				throw new IllegalArgumentException(type + " is not annotated @Mod");
			}
			if (!List.of(mod.dist()).contains(dist)) {
				continue;
			}
			IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
			ModContainer container = new ModContainer(bus);
			construct(type, bus, container);
			mods.add(container);
			LOGGER.info("Constructed mod {} ({})", mod.value(), type.getName());
		}
		for (MappedRegistry<?> registry : BuiltInRegistries.REGISTRIES) {
			RegisterEvent event = new RegisterEvent(registry);
			for (ModContainer m : mods) {
				m.getEventBus().post(event);
			}
			registry.freeze();
		}
		if (dist.isClient()) {
			StandInClient.beforeSetup(mods);
		}
		phase(FMLCommonSetupEvent::new);
		if (dist.isClient()) {
			phase(FMLClientSetupEvent::new);
		}
		for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
			ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
			List<ItemStack> entries = new ArrayList<>();
			BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key, entries);
			for (ModContainer m : mods) {
				m.getEventBus().post(event);
			}
			tabs.put(key, entries);
		}
		LOGGER.info("Loaded {} mod(s) on the {} side", mods.size(), dist);
		return mods;
	}

	private void phase(BiFunction<ModContainer, List<Runnable>, ParallelDispatchEvent> make) {
		List<Runnable> work = new ArrayList<>();
		for (ModContainer m : mods) {
			m.getEventBus().post(make.apply(m, work));
		}
		for (Runnable r : work) {
			r.run();
		}
	}

	private Object construct(Class<?> type, IEventBus bus, ModContainer container) {
		Constructor<?>[] ctors = type.getConstructors();
		if (ctors.length != 1) {
			throw new IllegalStateException(type + " must have exactly one public constructor");
		}
		Class<?>[] params = ctors[0].getParameterTypes();
		Object[] args = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			if (params[i] == IEventBus.class) {
				args[i] = bus;
			} else if (params[i] == ModContainer.class) {
				args[i] = container;
			} else if (params[i] == Dist.class) {
				args[i] = dist;
			} else {
				throw new IllegalStateException(type + " takes a " + params[i].getName() + ", which the loader cannot give");
			}
		}
		try {
			return ctors[0].newInstance(args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("mod " + type.getName() + " failed to construct", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("mod " + type.getName() + " could not be constructed", e);
		}
	}

	/** Starts a server with its flat overworld and one operator player named "Dev". */
	public MinecraftServer startServer() {
		MinecraftServer server = new MinecraftServer();
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev");
		server.getPlayerList().op(profile);
		ServerPlayer player = server.getPlayerList().placeNewPlayer(profile);
		LOGGER.info("Server started; {} joined at {}", player.getScoreboardName(), player.blockPosition());
		return server;
	}
}
