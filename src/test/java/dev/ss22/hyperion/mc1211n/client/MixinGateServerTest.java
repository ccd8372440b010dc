package dev.ss22.hyperion.mc1211n.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ss22.hyperion.mc1211n.mixin.MixinGate;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.StandInLoader;
import net.neoforged.fml.loading.FMLMixinService;

import org.junit.jupiter.api.Test;

/** A dedicated server (its own game process): the loader tells Mixin so, and MixinGate hands it no sky mixins. */
class MixinGateServerTest {
	@Test
	void aDedicatedServerGetsNoSkyMixins() throws Exception {
		new StandInLoader(Dist.DEDICATED_SERVER);
		FMLMixinService.bootstrap("shooting_star_ss22_1211.mixins.json");
		assertEquals(List.of(), new MixinGate().getMixins());
		assertEquals(List.of(), HyperionClientTest.handlers("net.minecraft.client.renderer.LevelRenderer"));
	}
}
