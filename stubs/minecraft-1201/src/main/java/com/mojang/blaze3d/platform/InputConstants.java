// Stand-in for Minecraft 1.20.1's InputConstants: key names and codes of the keyboard and mouse.
// Keys are looked up by their translation name (key.keyboard.m) or created by code, and cached.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
  private static final Map<String, Key> BY_NAME = new HashMap<>();

  private InputConstants() {}

  /** getKey: the key with this translation name; an unknown name throws. */
  public static Key m_84851_(String name) {
    Key key = BY_NAME.get(name);
    if (key != null) return key;
    for (Type type : Type.values()) {
      if (name.startsWith(type.prefix)) {
        for (int code = -1; code < 349; code++) {
          if (name.equals(type.nameOf(code))) return type.m_84895_(code);
        }
      }
    }
    throw new IllegalArgumentException("Unknown key name: " + name);
  }

  public enum Type {
    KEYSYM("key.keyboard"),
    MOUSE("key.mouse");

    private final String prefix;
    private final Map<Integer, Key> keys = new HashMap<>();

    Type(String prefix) {
      this.prefix = prefix;
    }

    /** getOrCreate: the key of this type with the code. */
    public Key m_84895_(int code) {
      Key key = keys.get(code);
      if (key == null) {
        key = new Key(nameOf(code), this, code);
        keys.put(code, key);
        BY_NAME.put(key.name, key);
      }
      return key;
    }

    private String nameOf(int code) {
      if (code < 0) return prefix + ".unknown";
      if (this == MOUSE) {
        return switch (code) {
          case 0 -> "key.mouse.left";
          case 1 -> "key.mouse.right";
          case 2 -> "key.mouse.middle";
          default -> "key.mouse." + (code + 1);
        };
      }
      if (code >= 65 && code <= 90 || code >= 48 && code <= 57) {
        return prefix + "." + Character.toString((char) code).toLowerCase(Locale.ROOT);
      }
      if (code >= 290 && code <= 314) return prefix + ".f" + (code - 289);
      return prefix + "." + switch (code) {
        case 32 -> "space";
        case 45 -> "minus";
        case 46 -> "period";
        case 256 -> "escape";
        case 257 -> "enter";
        case 258 -> "tab";
        case 259 -> "backspace";
        case 262 -> "right";
        case 263 -> "left";
        case 264 -> "down";
        case 265 -> "up";
        default -> "code." + code;
      };
    }
  }

  public static final class Key {
    private final String name;
    private final Type type;
    private final int value;

    Key(String name, Type type, int value) {
      this.name = name;
      this.type = type;
      this.value = value;
    }

    /** getDisplayName: a letter or digit key shows its character, other keys their translation. */
    public Component m_84875_() {
      if (type == Type.KEYSYM && (value >= 65 && value <= 90 || value >= 48 && value <= 57)) {
        return Component.m_237113_(Character.toString((char) value));
      }
      return Component.m_237115_(name);
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
