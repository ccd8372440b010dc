// Stand-in for the Shooting Star mod (1.20.1), namespace shooting_star_demo: its Stellar Remote, a skill
// set of a few plain skills with a caster that names the skill and power in the action bar; its damage
// types shooting_star and shooting_star_hit; and its erase tuning (force kill, a 200-point blow cap).
package standin.shootingstar.mc1201;

import cyou.rimuru.rimulib.mc1201.Rimulib;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1201.skill.Power;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

@Mod(ShootingStar.MOD_ID)
public final class ShootingStar {
  public static final String MOD_ID = "shooting_star_demo";

  /** A plain Remote skill: an id, a name and a power range. */
  public record PlainSkill(String id, String title) implements Skill {
    @Override
    public Power power() {
      return new Power(0.5f, 3f, 1f, true, 8f);
    }
  }

  public static final Skill STARFALL = new PlainSkill("starfall", "Starfall");
  public static final Skill COMET = new PlainSkill("comet", "Comet");
  public static final Skill TWINKLE = new PlainSkill("twinkle", "Twinkle");

  /** The Stellar Remote. */
  public static SkillSet REMOTE;

  public ShootingStar() {
    Rimulib.register(MOD_ID, ShootingStar.class);
    Tuning.define(MOD_ID, true, 200f);
    REMOTE = SkillSet.register(MOD_ID, "stellar_remote", ShootingStar::cast, STARFALL, COMET, TWINKLE);
    FMLJavaModLoadingContext.get().getModEventBus().addListener((RegisterEvent e) -> {
      e.register(Registries.f_268580_, new ResourceLocation(MOD_ID, "shooting_star"), () -> new DamageType("shooting_star", 0.1f));
      e.register(Registries.f_268580_, new ResourceLocation(MOD_ID, "shooting_star_hit"), () -> new DamageType("shooting_star_hit", 0.1f));
    });
    // On the client, the Remote's skills get their keys (B, V, M) once the mods have set up.
    if (FMLEnvironment.dist == Dist.CLIENT) {
      FMLJavaModLoadingContext.get().getModEventBus().addListener((FMLClientSetupEvent e) -> SkillKeys.bind(REMOTE));
    }
  }

  private static boolean cast(ServerPlayer player, Skill skill, Tuning tuning) {
    player.m_5661_(Component.m_237113_(String.format(Locale.ROOT, "Stellar Remote: %s (power %.1f)",
        skill.title(), tuning.power())), true);
    return true;
  }
}
