// Stand-in for Forge's FMLJavaModLoadingContext: while the loader constructs a mod, get() answers that
// mod's context and its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
  private static final ThreadLocal<FMLJavaModLoadingContext> CURRENT = new ThreadLocal<>();

  private final IEventBus modBus;

  public FMLJavaModLoadingContext(IEventBus modBus) {
    this.modBus = modBus;
  }

  /** The context of the mod being constructed. */
  public static FMLJavaModLoadingContext get() {
    FMLJavaModLoadingContext c = CURRENT.get();
    if (c == null) throw new IllegalStateException("No mod is being constructed");
    return c;
  }

  /** Sets (or clears, with null) the mod being constructed; the loader's own call. */
  public static void set(FMLJavaModLoadingContext context) {
    if (context == null) CURRENT.remove();
    else CURRENT.set(context);
  }

  public IEventBus getModEventBus() {
    return modBus;
  }
}
