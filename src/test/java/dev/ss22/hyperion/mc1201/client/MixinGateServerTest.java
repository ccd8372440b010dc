package dev.ss22.hyperion.mc1201.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.StandInMixins;

import org.junit.jupiter.api.Test;

/** A dedicated server (its own game process): MixinGate adds no sky mixins there. */
class MixinGateServerTest {
  @Test
  void aDedicatedServerGetsNoSkyMixins() {
    FMLEnvironment.dist = Dist.DEDICATED_SERVER;
    assertEquals(List.of(), StandInMixins.choose("shooting_star_ss22.mixins.json").mixins());
  }
}
