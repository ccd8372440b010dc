// Stand-in for Minecraft 1.20.1's Player: a living entity that is shown chat and action-bar messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
  private final List<Component> chat = new ArrayList<>();
  private final List<Component> actionBar = new ArrayList<>();
  private boolean spectator;

  public Player(Level level, UUID uuid, String name) {
    super(level, uuid, name, 0.6f, 1.8f, 20f);
  }

  @Override
  protected float eyeHeight() {
    return 1.62f;
  }

  /** displayClientMessage: to the chat, or to the action bar above the hotbar. */
  public void m_5661_(Component message, boolean overActionBar) {
    (overActionBar ? actionBar : chat).add(message);
    if (level != null) level.report.accept((overActionBar ? "action bar to " : "chat to ") + name + ": " + message.getString());
  }

  /** The chat lines shown to this player, oldest first. */
  public List<Component> chat() {
    return List.copyOf(chat);
  }

  /** The action-bar lines shown to this player, oldest first. */
  public List<Component> actionBar() {
    return List.copyOf(actionBar);
  }

  @Override
  public boolean m_5833_() {
    return spectator;
  }
}
