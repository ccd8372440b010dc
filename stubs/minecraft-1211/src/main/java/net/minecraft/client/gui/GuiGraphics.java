// Stand-in for Minecraft 1.21.1's GuiGraphics: the GUI drawing surface of one frame. Fills are
// counted; text is kept with its place on the screen (after the pose), so the game can read back
// what a frame showed, as lines top to bottom.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.joml.Vector3f;

public class GuiGraphics {
	/** One piece of text as it landed on the screen. */
	public record Text(float x, float y, float scale, String text) {}

	private final Minecraft minecraft;
	private final int width;
	private final int height;
	private final PoseStack pose = new PoseStack();
	private final List<Text> texts = new ArrayList<>();
	private int fills;

	public GuiGraphics(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.width = width;
		this.height = height;
	}

	public int guiWidth() { return width; }

	public int guiHeight() { return height; }

	public PoseStack pose() { return pose; }

	public void fill(int x0, int y0, int x1, int y1, int argb) { fills++; }

	public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) { fills++; }

	public int drawString(Font font, String text, int x, int y, int argb) {
		return drawString(font, text, x, y, argb, true);
	}

	public int drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
		return drawString(font, text, (float) x, (float) y, argb, shadow);
	}

	public int drawString(Font font, String text, float x, float y, int argb, boolean shadow) {
		if (text == null) return 0;
		Vector3f at = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
		float scale = pose.last().pose().m00();
		texts.add(new Text(at.x, at.y, scale, text));
		return (int) (x + font.width(text)) + (shadow ? 1 : 0);
	}

	public int fills() { return fills; }

	/**
	 * The text as lines: pieces on the same row joined left to right, a space where they stand
	 * apart, a piece drawn twice over itself (a shadow) once.
	 */
	public List<String> lines() {
		Font font = minecraft == null || minecraft.font == null ? new Font() : minecraft.font;
		List<Text> sorted = new ArrayList<>(texts);
		sorted.sort(Comparator.comparingInt((Text t) -> Math.round(t.y() / 3)).thenComparingDouble(Text::x));
		List<String> lines = new ArrayList<>();
		StringBuilder line = null;
		int row = Integer.MIN_VALUE;
		Text last = null;
		for (Text piece : sorted) {
			int at = Math.round(piece.y() / 3);
			if (line == null || at != row) {
				if (line != null) lines.add(line.toString());
				line = new StringBuilder();
				row = at;
				last = null;
			}
			if (last != null && last.text().equals(piece.text()) && Math.abs(last.x() - piece.x()) < 1.5f) continue;
			if (last != null && piece.x() - (last.x() + font.width(last.text()) * last.scale()) > 2.5f) line.append(' ');
			line.append(piece.text());
			last = piece;
		}
		if (line != null) lines.add(line.toString());
		return lines;
	}
}
