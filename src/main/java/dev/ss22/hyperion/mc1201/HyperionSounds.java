/*
 * Creates twelve sound events as static fields when the class loads and registers those same
 * instances when the sound event registry fires on the mod bus. The mod constructor calls
 * register, and setup calls bootstrap only to force the class load. Each registered id is rebuilt
 * from a string in the listener, so it must match the name passed to make for its field.
 */
package dev.ss22.hyperion.mc1201;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The mod's sound events. Each id is registered on the mod bus when the sound event registry
 * fires.
 */
public final class HyperionSounds {

  private HyperionSounds() {}

  public static final SoundEvent MARK = make("hyperion_mark");
  public static final SoundEvent RISER = make("hyperion_riser");
  public static final SoundEvent WIND = make("hyperion_wind");

  public static final SoundEvent BOOM = make("hyperion_boom");
  public static final SoundEvent BURST = make("hyperion_burst");
  public static final SoundEvent CRACK = make("hyperion_crack");
  public static final SoundEvent SIZZLE = make("hyperion_sizzle");

  public static final SoundEvent DUSK = make("hyperion_dusk");

  public static final SoundEvent HUM = make("hyperion_hum");
  public static final SoundEvent AFTER = make("hyperion_after");
  public static final SoundEvent TITLE = make("hyperion_title");
  public static final SoundEvent PICK = make("hyperion_pick");

  /** Create a variable-range sound event under this mod's namespace. */
  private static SoundEvent make(String name) {
    // HyperionMod.id supplies the namespace, so "hyperion_boom" becomes
    // shooting_star_ss22:hyperion_boom.
    return SoundEvent.m_262824_(HyperionMod.id(name));
  }

  /** Force-load this class so its sound events are created. */
  public static void bootstrap() {}

  /** Register the twelve sound events when the sound event registry fires. */
  static void register(IEventBus bus) {
    bus.addListener(
        (RegisterEvent event) -> {
          // The listener fires for every registry; any other key returns here, so the sounds go
          // into the sound event registry only.
          if (!event.getRegistryKey().equals(Registries.f_256840_)) return;
          // Each supplier returns the field built at class load, so the registered object is the
          // same instance the code plays.
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_mark"), () -> MARK);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_riser"), () -> RISER);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_wind"), () -> WIND);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_boom"), () -> BOOM);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_burst"), () -> BURST);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_crack"), () -> CRACK);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_sizzle"), () -> SIZZLE);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_dusk"), () -> DUSK);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_hum"), () -> HUM);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_after"), () -> AFTER);
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_title"), () -> TITLE);
          // A new sound needs both a field built by make above and a matching line here.
          event.register(Registries.f_256840_, HyperionMod.id("hyperion_pick"), () -> PICK);
        });
  }
}
