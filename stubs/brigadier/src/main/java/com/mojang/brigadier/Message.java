// Stand-in for Brigadier's Message: a text that can be shown to a player (Minecraft's Component is one).
package com.mojang.brigadier;

public interface Message {
  String getString();
}
