// Stand-in for Minecraft 1.21.1's MutableComponent: a literal or translatable text with appended siblings.
// Translations use the game's format: %s in order, %1$s by position, %% for a percent sign. Styles are dropped.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
	private final String key;
	private final String literal;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(String key, String literal, Object[] args) {
		this.key = key;
		this.literal = literal;
		this.args = args;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	/**
	 * Styles are dropped here, while the game's withStyle keeps them on the component.
	 */
	public MutableComponent withStyle(ChatFormatting... formats) {
		return this;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(key == null ? literal : format(Language.getInstance().getOrDefault(key)));
		for (Component c : siblings) {
			out.append(c.getString());
		}
		return out.toString();
	}

	private String format(String pattern) {
		StringBuilder out = new StringBuilder();
		int next = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c != '%' || i + 1 >= pattern.length()) {
				out.append(c);
				continue;
			}
			char d = pattern.charAt(i + 1);
			if (d == '%') {
				out.append('%');
				i++;
			} else if (d == 's') {
				out.append(arg(next++));
				i++;
			} else if (Character.isDigit(d)) {
				int j = i + 1;
				while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
					j++;
				}
				if (j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
					out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
					i = j + 1;
				} else {
					out.append(c);
				}
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private String arg(int index) {
		// An argument index out of range gives an empty string here; the game instead shows the
		// whole unformatted pattern.
		if (index < 0 || index >= args.length) {
			return "";
		}
		Object a = args[index];
		return a instanceof Component c ? c.getString() : String.valueOf(a);
	}

	@Override
	public String toString() {
		return getString();
	}
}
