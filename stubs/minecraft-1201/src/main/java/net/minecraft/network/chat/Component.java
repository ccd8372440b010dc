// Stand-in for Minecraft 1.20.1's Component: literal or translatable chat text, translated from the lang files.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.Arrays;

import net.minecraft.locale.Language;

/**
 * A plain class with no style or siblings; Minecraft's Component is an interface whose factory
 * methods return a MutableComponent.
 */
public class Component implements Message {
  private final String key;
  private final String literal;
  private final Object[] args;

  private Component(String key, String literal, Object[] args) {
    this.key = key;
    this.literal = literal;
    this.args = args;
  }

  /** translatable. */
  public static Component m_237115_(String key) {
    return new Component(key, null, new Object[0]);
  }

  /** translatable with arguments. */
  public static Component m_237110_(String key, Object... args) {
    return new Component(key, null, args == null ? new Object[0] : args.clone());
  }

  /** literal. */
  public static Component m_237113_(String text) {
    return new Component(null, text, new Object[0]);
  }

  /** The plain text: a literal as is, a key translated with its %s / %n$s arguments filled in. */
  @Override
  public String getString() {
    if (key == null) return literal;
    String format = Language.get(key);
    if (format == null) return key;
    StringBuilder out = new StringBuilder();
    int next = 0;
    for (int i = 0; i < format.length(); i++) {
      char c = format.charAt(i);
      if (c != '%' || i + 1 >= format.length()) {
        out.append(c);
        continue;
      }
      char d = format.charAt(i + 1);
      if (d == '%') {
        out.append('%');
        i++;
      } else if (d == 's') {
        out.append(arg(next++));
        i++;
      } else if (Character.isDigit(d) && format.indexOf("$s", i) > i) {
        int end = format.indexOf("$s", i);
        out.append(arg(Integer.parseInt(format.substring(i + 1, end)) - 1));
        i = end + 1;
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  private String arg(int i) {
    if (i < 0 || i >= args.length) return "";
    Object a = args[i];
    return a instanceof Message m ? m.getString() : String.valueOf(a);
  }

  @Override
  public String toString() {
    return key == null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
  }
}
