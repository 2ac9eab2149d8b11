// Stand-in for Minecraft 1.19.2's Font (test host; not the game's code).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix4f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Fixed width: every character is {@link #CHAR_WIDTH} wide. Drawing records the text it is given
 * and where (the last {@link #LOG_SIZE} strings) and, in batch mode, one quad per character into
 * the buffer.
 */
public class Font {
	public static final int CHAR_WIDTH = 6;
	private static final int LOG_SIZE = 512;

	/** A string drawn at a position, before any pose transform. */
	public record Drawn(String text, float x, float y) {
	}

	private final ArrayDeque<Drawn> drawn = new ArrayDeque<>();

	public int m_92895_(String text) {
		// Each code point is 6 wide here, unlike the game's Font, which sums each glyph's own
		// advance.
		return text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	public int m_92852_(FormattedText text) {
		return m_92895_(text.getString());
	}

	public int m_92724_(FormattedCharSequence text) {
		return m_92895_(text.text());
	}

	/** The longest prefix that fits the width. */
	public String m_92834_(String text, int maxWidth) {
		int chars = Math.max(0, maxWidth / CHAR_WIDTH);
		int count = text.codePointCount(0, text.length());
		return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
	}

	/** Wraps at spaces, breaking words that are longer than a line. */
	public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		// Lines come back in the empty style, losing the input's styling, which the game's split
		// keeps.
		for (String paragraph : text.getString().split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String next = line.isEmpty() ? word : line + " " + word;
				if (m_92895_(next) <= maxWidth) {
					line = next;
					continue;
				}
				if (!line.isEmpty()) {
					lines.add(sequence(line));
				}
				while (m_92895_(word) > maxWidth && maxWidth >= CHAR_WIDTH) {
					String head = m_92834_(word, maxWidth);
					lines.add(sequence(head));
					word = word.substring(head.length());
				}
				line = word;
			}
			lines.add(sequence(line));
		}
		return lines;
	}

	public int m_92811_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
			MultiBufferSource buffers, boolean seeThrough, int background, int light) {
		// Shadow, see-through, background and light are ignored: no shadow quads are added, and
		// vertices carry only position and colour, unlike the game's Font.
		return drawInBatch(text, x, y, color, pose, buffers);
	}

	public int m_92841_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
			MultiBufferSource buffers, boolean seeThrough, int background, int light) {
		return drawInBatch(text.getString(), x, y, color, pose, buffers);
	}

	public int m_92733_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
			MultiBufferSource buffers, boolean seeThrough, int background, int light) {
		return drawInBatch(text.text(), x, y, color, pose, buffers);
	}

	/** With shadow. */
	public int m_92750_(PoseStack poseStack, String text, float x, float y, int color) {
		// Only records the text and position: no vertices are written and the pose, colour and
		// shadow are ignored, whereas the game's Font renders the glyphs.
		return draw(text, x, y);
	}

	public int m_92883_(PoseStack poseStack, String text, float x, float y, int color) {
		return draw(text, x, y);
	}

	/** With shadow. */
	public int m_92763_(PoseStack poseStack, Component text, float x, float y, int color) {
		return draw(text.getString(), x, y);
	}

	public int m_92889_(PoseStack poseStack, Component text, float x, float y, int color) {
		return draw(text.getString(), x, y);
	}

	public int m_92877_(PoseStack poseStack, FormattedCharSequence text, float x, float y, int color) {
		return draw(text.text(), x, y);
	}

	/** The most recent strings drawn, oldest first. */
	public synchronized List<String> drawnText() {
		return this.drawn.stream().map(Drawn::text).toList();
	}

	/** The most recent strings drawn with their positions, oldest first. */
	public synchronized List<Drawn> drawn() {
		return List.copyOf(this.drawn);
	}

	public synchronized void clearDrawn() {
		this.drawn.clear();
	}

	private int drawInBatch(String text, float x, float y, int color, Matrix4f pose, MultiBufferSource buffers) {
		VertexConsumer consumer = buffers.m_6299_(RenderType.TEXT);
		float left = x;
		for (int i = 0; i < text.codePointCount(0, text.length()); i++, left += CHAR_WIDTH) {
			glyphVertex(consumer, pose, left, y, color);
			glyphVertex(consumer, pose, left, y + 8, color);
			glyphVertex(consumer, pose, left + CHAR_WIDTH, y + 8, color);
			glyphVertex(consumer, pose, left + CHAR_WIDTH, y, color);
		}
		return draw(text, x, y);
	}

	private static void glyphVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, int color) {
		consumer.m_85982_(pose, x, y, 0).m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24).m_5752_();
	}

	private synchronized int draw(String text, float x, float y) {
		if (this.drawn.size() == LOG_SIZE) {
			this.drawn.removeFirst();
		}
		this.drawn.addLast(new Drawn(text, x, y));
		return (int) x + m_92895_(text);
	}

	private static FormattedCharSequence sequence(String text) {
		return FormattedCharSequence.m_13714_(text, Style.f_131099_);
	}
}
