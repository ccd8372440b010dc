// Stand-in for Minecraft 1.20.1's KeyMapping (as Forge patches it): a named binding of a key, filed in
// the global lookup when made, where several mappings may share a key. The stand-in game sets them
// down or up and counts clicks through the static set and click, as the game's keyboard handler does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping {
  private static final Map<String, KeyMapping> ALL = new HashMap<>();
  private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

  private final String name;
  private final String category;
  private InputConstants.Key key;
  private boolean down;
  private int clicks;

  public KeyMapping(String name, InputConstants.Type type, int code, String category) {
    this.name = name;
    this.category = category;
    this.key = type.m_84895_(code);
    ALL.put(name, this);
    MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
  }

  /** isDown */
  public boolean m_90857_() {
    return down;
  }

  /** consumeClick: takes one pending click, if any. */
  public boolean m_90859_() {
    if (clicks == 0) return false;
    clicks--;
    return true;
  }

  /** getTranslatedKeyMessage: the bound key's display name. */
  public Component m_90863_() {
    return key.m_84875_();
  }

  /** getCategory */
  public String m_90858_() {
    return category;
  }

  /** setKey: binds another key; resetMapping must follow for the lookup to see it. */
  public void m_90848_(InputConstants.Key key) {
    this.key = key;
  }

  /** resetMapping: refiles every mapping under its bound key. */
  public static void m_90854_() {
    MAP.clear();
    for (KeyMapping mapping : ALL.values()) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
  }

  /** click: a press of the key counts a click on each mapping bound to it. */
  public static void m_90835_(InputConstants.Key key) {
    for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clicks++;
  }

  /** set: the key goes down or up. */
  public static void m_90837_(InputConstants.Key key, boolean down) {
    for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.down = down;
  }
}
