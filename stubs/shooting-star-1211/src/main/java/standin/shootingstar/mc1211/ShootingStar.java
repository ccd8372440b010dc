// Stand-in for the Shooting Star mod (1.21.1), namespace shooting_star_demo: its Stellar Remote, a skill set
// of a few plain skills with a caster that names the skill and power in the action bar, held by every player
// who joins, with a key for each skill on the client; its damage types shooting_star and shooting_star_hit
// (data files under data/shooting_star_demo/damage_type); and its erase tuning (force kill, a 200-point blow cap).
package standin.shootingstar.mc1211;

import cyou.rimuru.rimulib.mc1211.Rimulib;
import cyou.rimuru.rimulib.mc1211.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod(ShootingStar.MOD_ID)
public final class ShootingStar {
	public static final String MOD_ID = "shooting_star_demo";

	/** A plain Remote skill: an id, a name, its key (GLFW code) and a power range. */
	public record PlainSkill(String id, String title, int defaultKey) implements Skill {
		@Override
		public Power power() {
			return new Power(0.5F, 3.0F, 1.0F, true, 8.0F);
		}
	}

	public static final Skill STARFALL = new PlainSkill("starfall", "Starfall", 71);
	public static final Skill COMET = new PlainSkill("comet", "Comet", 72);
	public static final Skill TWINKLE = new PlainSkill("twinkle", "Twinkle", 74);

	/** The Stellar Remote. */
	public static SkillSet REMOTE;

	public ShootingStar(IEventBus modBus) {
		Rimulib.register(MOD_ID, ShootingStar.class);
		Tuning.limits(MOD_ID, true, 200.0F);
		REMOTE = SkillSet.register(ResourceLocation.fromNamespaceAndPath(MOD_ID, "stellar_remote"), false,
				ShootingStar::cast, List.of(STARFALL, COMET, TWINKLE));
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> SkillHolder.give(e.getEntity(), REMOTE));
		if (FMLEnvironment.dist.isClient()) {
			// The Remote's skill keys (G, H, J), made with the game's other keys.
			modBus.addListener((RegisterKeyMappingsEvent e) -> SkillKeys.register(e, REMOTE));
		}
	}

	private static boolean cast(ServerPlayer player, Skill skill, Tuning tuning) {
		player.displayClientMessage(Component.literal(String.format(Locale.ROOT, "Stellar Remote: %s (power %.1f)",
				skill.title(), tuning.power())), true);
		return true;
	}
}
