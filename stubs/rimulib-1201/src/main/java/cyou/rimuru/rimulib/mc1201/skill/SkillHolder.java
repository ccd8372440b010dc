// Stand-in for Rimulib's SkillHolder (1.20.1): which players hold which skill set's item.
package cyou.rimuru.rimulib.mc1201.skill;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class SkillHolder {
  private static final Map<UUID, Set<SkillSet>> HELD = new HashMap<>();

  private SkillHolder() {}

  /** Whether the player holds the set's item. */
  public static synchronized boolean holds(Player player, SkillSet set) {
    return HELD.getOrDefault(player.m_20148_(), Set.of()).contains(set);
  }

  /** Puts the set's item in the player's hand. */
  public static synchronized void give(Player player, SkillSet set) {
    HELD.computeIfAbsent(player.m_20148_(), k -> new HashSet<>()).add(set);
  }
}
