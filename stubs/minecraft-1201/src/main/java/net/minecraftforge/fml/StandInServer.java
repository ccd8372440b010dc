// The stand-in's own small server (not a Forge class): one flat overworld, the players who join it, the
// commands (RegisterCommandsEvent is posted on the game bus when it starts), and tick(), which posts
// ServerTickEvent START, ticks the level (game and day time, entities) and posts ServerTickEvent END;
// stop() posts ServerStoppedEvent.
package net.minecraftforge.fml;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class StandInServer {
  private final ServerLevel overworld;
  private final Commands commands = new Commands();
  private final int ground;

  /** Starts a server whose flat ground tops out just below {@code ground} (grass at ground - 1). */
  public StandInServer(int ground) {
    this.ground = ground;
    this.overworld = new ServerLevel(Level.f_46428_, ground);
    MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
  }

  public ServerLevel overworld() {
    return overworld;
  }

  /** A player joins, standing on the ground at 0.5, 0.5 and looking south (0 for a plain player, 2-4 for an operator). */
  public ServerPlayer join(String name, int permissionLevel) {
    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    ServerPlayer player = new ServerPlayer(overworld, id, name, permissionLevel);
    player.setPos(0.5, ground, 0.5);
    overworld.addEntity(player);
    return player;
  }

  /** One server tick. */
  public void tick() {
    MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
    overworld.tick();
    MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
  }

  /** Runs a chat command line ("/...") as the player; errors go to the player's chat. */
  public int command(ServerPlayer player, String line) {
    return commands.performPrefixedCommand(new CommandSourceStack(player), line);
  }

  /** Stops the server: its players leave and ServerStoppedEvent is posted. */
  public void stop() {
    for (ServerPlayer player : overworld.m_6907_()) player.remove();
    MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
  }
}
