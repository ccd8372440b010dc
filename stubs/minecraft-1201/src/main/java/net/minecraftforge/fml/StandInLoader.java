// The stand-in's own mod loader (not a Forge class): does what Forge's loader does for the mods it is
// given, in order: reads the mixin configs the jars name (StandInMixins), makes the config directory,
// constructs each @Mod class with its own mod event bus (FMLJavaModLoadingContext.get() answers that
// mod's bus while it is constructed), fires RegisterEvent once per registry on every mod bus (blocks
// before items), lists the creative tabs through BuildCreativeModeTabContentsEvent, then
// FMLCommonSetupEvent and its enqueued work and, on the client, FMLClientSetupEvent and its work.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.StandInMixins;
import net.minecraftforge.registries.RegisterEvent;

public final class StandInLoader {
  /** The vanilla creative tabs, in the game's order. */
  public static final List<String> TABS = List.of("building_blocks", "colored_blocks", "natural_blocks",
      "functional_blocks", "redstone_blocks", "tools_and_utilities", "combat", "food_and_drinks",
      "ingredients", "spawn_eggs");

  /** One loaded mod: its id, its instance and its mod bus. */
  public record LoadedMod(String id, Object instance, IEventBus bus) {}

  private final List<LoadedMod> mods = new ArrayList<>();
  private final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> tabs = new LinkedHashMap<>();

  private StandInLoader() {}

  /** Loads the mods, in the order given, on that side. */
  public static StandInLoader load(Dist dist, Class<?>... modClasses) {
    StandInLoader loader = new StandInLoader();
    FMLEnvironment.dist = dist;
    StandInMixins.loadAll();
    try {
      Files.createDirectories(FMLPaths.CONFIGDIR.get());
    } catch (IOException e) {
      throw new UncheckedIOException("could not make the config directory", e);
    }
    Registry.resetAll();
    for (Class<?> c : modClasses) loader.construct(c);
    loader.registerAll();
    loader.buildTabs();
    loader.setup(new FMLCommonSetupEventFactory());
    if (dist == Dist.CLIENT) loader.setup(new FMLClientSetupEventFactory());
    return loader;
  }

  private void construct(Class<?> modClass) {
    Mod mod = modClass.getAnnotation(Mod.class);
    if (mod == null) throw new IllegalArgumentException(modClass + " is not a @Mod class");
    IEventBus bus = new EventBus();
    FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
    try {
      var ctor = modClass.getDeclaredConstructor();
      ctor.setAccessible(true);
      mods.add(new LoadedMod(mod.value(), ctor.newInstance(), bus));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("could not construct mod " + mod.value(), e.getCause() != null ? e.getCause() : e);
    } finally {
      FMLJavaModLoadingContext.set(null);
    }
  }

  private void registerAll() {
    Registry<CreativeModeTab> tabRegistry = Registry.of(Registries.f_279569_);
    for (String name : TABS) {
      ResourceLocation id = new ResourceLocation("minecraft", name);
      CreativeModeTab tab = new CreativeModeTab(ResourceKey.m_135785_(Registries.f_279569_, id));
      tabRegistry.register(id, tab);
    }
    for (var key : Registries.ORDER) postAll(new RegisterEvent(key));
    for (CreativeModeTab tab : tabRegistry.entries().values()) tabs.put(tab.key(), tab);
  }

  private void buildTabs() {
    for (CreativeModeTab tab : tabs.values()) postAll(new BuildCreativeModeTabContentsEvent(tab));
  }

  private interface SetupFactory {
    Event make(List<Runnable> queue);
  }

  private static final class FMLCommonSetupEventFactory implements SetupFactory {
    @Override
    public Event make(List<Runnable> queue) {
      return new FMLCommonSetupEvent(queue);
    }
  }

  private static final class FMLClientSetupEventFactory implements SetupFactory {
    @Override
    public Event make(List<Runnable> queue) {
      return new FMLClientSetupEvent(queue);
    }
  }

  /** Posts the setup event to each mod in turn, then runs the work they enqueued, in order. */
  private void setup(SetupFactory factory) {
    List<Runnable> queue = new ArrayList<>();
    for (LoadedMod mod : mods) mod.bus().post(factory.make(queue));
    for (Runnable work : queue) work.run();
  }

  private void postAll(Event event) {
    for (LoadedMod mod : mods) mod.bus().post(event);
  }

  /** A creative tab, by its id (e.g. minecraft:natural_blocks). */
  public CreativeModeTab tab(ResourceLocation id) {
    return tabs.get(ResourceKey.m_135785_(Registries.f_279569_, id));
  }
}
