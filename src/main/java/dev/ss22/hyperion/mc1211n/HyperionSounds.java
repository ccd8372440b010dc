/*
 * Creates twelve sound events as static constants when the class loads and hands those same
 * instances to the sound-event registry. register() must be called on the mod bus during mod
 * construction; bootstrap() does nothing but force the class to load. Each event is built from
 * HyperionMod.id, so its own location and its registry name are the same namespaced id.
 */
package dev.ss22.hyperion.mc1211n;

import net.minecraft.sounds.SoundEvent;

/**
 * Sound events, registered through NeoForge's {@code RegisterEvent}.
 * Ids stay bare ({@code hyperion_*}).
 */
public final class HyperionSounds
{
    /**
     * These initializers run on first use of the class, which is the register() call in the
     * constructor, so the constants exist before the registry lambda reads them.
     */
    public static final SoundEvent MARK    = make("hyperion_mark");
    public static final SoundEvent RISER   = make("hyperion_riser");
    public static final SoundEvent WIND    = make("hyperion_wind");
    public static final SoundEvent BOOM    = make("hyperion_boom");
    public static final SoundEvent BURST   = make("hyperion_burst");
    public static final SoundEvent CRACK   = make("hyperion_crack");
    public static final SoundEvent SIZZLE  = make("hyperion_sizzle");
    public static final SoundEvent DUSK    = make("hyperion_dusk");
    public static final SoundEvent HUM     = make("hyperion_hum");
    public static final SoundEvent AFTER   = make("hyperion_after");
    public static final SoundEvent TITLE   = make("hyperion_title");
    public static final SoundEvent PICK    = make("hyperion_pick");

    /**
     * No instances; the class only holds constants and static methods.
     */
    private HyperionSounds() {}

    private static SoundEvent make(String id)
    {
        // A variable-range event has no fixed audible distance; its reach follows the volume it is
        // played at.
        return SoundEvent.createVariableRangeEvent(HyperionMod.id(id));
    }

    /** Calling this loads the class, so the constants above are created. */
    public static void bootstrap()
    {
    }

    @SuppressWarnings("removal")
    static void register(net.neoforged.bus.api.IEventBus bus)
    {
        bus.addListener((net.neoforged.neoforge.registries.RegisterEvent ev) -> {
            // RegisterEvent fires once for each registry, so this filter keeps the sounds out of
            // every registry other than sound events.
            if (!ev.getRegistryKey().equals(net.minecraft.core.registries.Registries.SOUND_EVENT)) return;
            // Each supplier returns the prebuilt constant, so the registered object is the same
            // one the code plays; the id here must match the one given to make() or the event's
            // location and registry name differ.
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_mark"),   () -> MARK);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_riser"),  () -> RISER);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_wind"),   () -> WIND);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_boom"),   () -> BOOM);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_burst"),  () -> BURST);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_crack"),  () -> CRACK);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_sizzle"), () -> SIZZLE);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_dusk"),   () -> DUSK);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_hum"),    () -> HUM);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_after"),  () -> AFTER);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_title"),  () -> TITLE);
            ev.register(net.minecraft.core.registries.Registries.SOUND_EVENT, HyperionMod.id("hyperion_pick"),   () -> PICK);
        });
    }
}
