package com.bradero.KryptonHybrid.client.screen;

import com.bradero.KryptonHybrid.client.compat.KryptonGuiGraphics;
import com.bradero.KryptonHybrid.client.ui.Anim;
import com.bradero.KryptonHybrid.client.ui.Shapes;
import com.bradero.KryptonHybrid.client.ui.UITheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * Shared frame plumbing for KryptonHybrid's screens: per-frame hover state,
 * click-to-hit regions, and the panel/icon-button/row/tooltip primitives.
 */
public abstract class KryptonScreen extends Screen {
	protected static final float CARD_RADIUS = 5.0F;
	protected static final float PANEL_RADIUS = 8.0F;

	/** A clickable rectangle registered for the current frame; later entries win the hit test. */
	protected record Hit(int x, int y, int w, int h, Runnable action) {
		boolean contains(double mx, double my) {
			// Half-open bounds: the right and bottom edges belong to the next region.
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	/**
	 * Rebuilt every frame by the draw pass, in drawing order.
	 */
	protected final List<Hit> hits = new ArrayList<>();
	protected final Anim anim = new Anim();
	private final Map<String, String> translations = new HashMap<>();

	/** Tooltip to render after the widget pass. */
	protected List<Component> tooltip;
	protected int mouseX;
	protected int mouseY;

	protected KryptonScreen(Component title) {
		super(title);
	}

	@Override
	public boolean m_7043_() {
		return false; // the game keeps running behind these screens
	}

	@Override
	protected void m_7856_() {
		// Drop cached translations so a language change is picked up.
		translations.clear();
	}

	/**
	 * Call this before any widget in a frame: inside() reads the stored mouse position, and
	 * clearing hits drops regions from the previous frame.
	 */
	protected void beginFrame(int mouseX, int mouseY) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		this.hits.clear();
		this.tooltip = null;
		this.anim.frame();
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (super.m_6375_(mouseX, mouseY, button)) {
			return true;
		}
		// Only the left button triggers hit regions; other buttons fall through as unhandled.
		if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
			return false;
		}
		// Copy before running actions, because an action can clear or refill the live list and
		// break iteration.
		List<Hit> snapshot = List.copyOf(hits); // actions may rebuild the list
		// Walk backwards so the region registered last, the one drawn on top, wins when regions
		// overlap; only the first match runs.
		for (int i = snapshot.size() - 1; i >= 0; i--) { // later = on top
			Hit hit = snapshot.get(i);
			if (hit.contains(mouseX, mouseY)) {
				hit.action().run();
				return true;
			}
		}
		return false;
	}

	/** Full-screen dim plus the rounded, outlined panel. */
	protected void drawPanel(KryptonGuiGraphics graphics, int x, int y, int w, int h) {
		UITheme.ColorPalette palette = UITheme.colors();
		// Dim the whole screen first so the panel is drawn on top of it.
		graphics.fill(0, 0, this.f_96543_, this.f_96544_, 0x48000000);
		Shapes.roundRect(graphics, x, y, w, h, PANEL_RADIUS, UITheme.panelBackground());
		Shapes.roundRectStroke(graphics, x, y, w, h, PANEL_RADIUS, stroke(), UITheme.withAlpha(palette.widgetBorder(), 208));
	}

	/** Background color for inset cards inside panels. */
	protected static int cardBackground() {
		return UITheme.withAlpha(UITheme.colors().widgetBg(), 176);
	}

	protected static float stroke() {
		// Never thinner than half a unit, whatever the pixel size.
		return Math.max(Shapes.pixel(), 0.5F);
	}

	/** Paints a small tinted pill and returns the next x; bails if it wouldn't fit. */
	protected int pill(KryptonGuiGraphics graphics, int x, int textY, int limit, String text, int color, List<Component> tip) {
		int w = this.f_96547_.m_92895_(text) + 8;
		// Returns x unchanged when the pill would pass limit, so chained calls simply stop adding
		// pills.
		if (x + w > limit) {
			return x;
		}
		Shapes.pill(graphics, x, textY - 2, w, 12.0F, UITheme.withAlpha(color, 48));
		graphics.drawString(this.f_96547_, text, x + 4, textY, color, false);
		if (inside(x, textY - 2, w, 12)) {
			this.tooltip = tip;
		}
		return x + w + 4;
	}

	/**
	 * A glyph button with an animated circular highlight; active buttons keep a
	 * faint tint even when idle, and the close glyph uses the danger color. The
	 * hit region is the full square.
	 */
	protected void iconButton(KryptonGuiGraphics graphics, int x, int y, int size, String glyph, boolean active,
			List<Component> tip, Runnable action) {
		UITheme.ColorPalette palette = UITheme.colors();
		boolean hover = inside(x, y, size, size);
		float hoverAnim = anim.hover("icon." + glyph, hover);
		float activeAnim = anim.approach("icon.active." + glyph, active ? 1.0F : 0.0F, 14.0F);
		int tint = "\u2715".equals(glyph) ? palette.dangerColor() : palette.accent();
		// An idle active button keeps alpha 52 and a hovered one reaches 80; at zero the circle is
		// skipped entirely.
		int alpha = (int) Math.max(80.0F * hoverAnim, 52.0F * activeAnim);
		if (alpha > 0) {
			Shapes.circle(graphics, x + size / 2.0F, y + size / 2.0F, size / 2.0F, UITheme.withAlpha(tint, alpha));
		}
		int gw = this.f_96547_.m_92895_(glyph);
		int glyphColor = UITheme.lerpColor(palette.textSecondary(), palette.textPrimary(), Math.max(hoverAnim, activeAnim));
		graphics.drawString(this.f_96547_, glyph, x + (size - gw + 1) / 2, y + (size - 8) / 2, glyphColor, false);
		this.hits.add(new Hit(x, y, size, size, action));
		if (hover) {
			this.tooltip = tip;
		}
	}

	/**
	 * A pill-shaped text button right-aligned at {@code rightX}: tinted and
	 * brightening on hover, or solid with a white label when {@code primary}.
	 * Returns its left x so further buttons can chain to the left of it.
	 */
	protected int textButton(KryptonGuiGraphics graphics, int rightX, int y, String id, String label, boolean primary, Runnable action) {
		UITheme.ColorPalette palette = UITheme.colors();
		// Sixteen extra gives 8 units of padding on each side of the label.
		int w = this.f_96547_.m_92895_(label) + 16;
		int h = 13;
		int x = rightX - w;
		float hover = anim.hover("button." + id, inside(x, y, w, h));
		int bg = primary
				? UITheme.lerpColor(palette.accent(), palette.accentHover(), hover)
				: UITheme.withAlpha(palette.accent(), 48 + (int) (40.0F * hover));
		Shapes.pill(graphics, x, y, w, h, bg);
		graphics.drawString(this.f_96547_, label, x + 8, y + 3, primary ? 0xFFFFFFFF : palette.accentLight(), false);
		this.hits.add(new Hit(x, y, w, h, action));
		return x;
	}

	/** Animated switch: the knob slides and the track fades to the success color when on. */
	protected void toggleSwitch(KryptonGuiGraphics graphics, float x, float y, String id, boolean on) {
		UITheme.ColorPalette palette = UITheme.colors();
		float t = anim.approach("toggle." + id, on ? 1.0F : 0.0F, 14.0F);
		float tw = 18.0F;
		float th = 10.0F;
		int offTrack = UITheme.withAlpha(palette.widgetBorderHover(), 160);
		Shapes.pill(graphics, x, y, tw, th, UITheme.lerpColor(offTrack, palette.successColor(), t));
		// Knob diameter 7 and travel tw - th = 8: its center goes from x + 5 when off to x + 13
		// when on, leaving a 1.5 margin at both ends.
		float knob = th - 3.0F;
		Shapes.circle(graphics, x + 1.5F + knob / 2.0F + t * (tw - th), y + th / 2.0F, knob / 2.0F, 0xFFFFFFFF);
	}

	/** Total width of a segmented control for the given options. */
	protected int segmentedWidth(String[] options) {
		int total = 0;
		for (String option : options) {
			// The 12 must equal pad * 2 in segmented, or the cells drift from the background
			// track.
			total += this.f_96547_.m_92895_(option) + 12;
		}
		return total;
	}

	/**
	 * One text cell per option around a sliding accent pill, right-aligned at {@code right};
	 * the selection pill glides to its cell instead of snapping.
	 */
	protected void segmented(KryptonGuiGraphics graphics, float right, float y, String id, String[] options, int selected, int hitY, int hitH, IntConsumer select) {
		UITheme.ColorPalette palette = UITheme.colors();
		int pad = 6;
		int total = segmentedWidth(options);
		float th = 11.0F;
		float tx = right - total;
		Shapes.pill(graphics, tx - 1.0F, y - 1.0F, total + 2, th + 2.0F, UITheme.withAlpha(palette.widgetBorder(), 176));
		float selX = tx;
		// A negative selection skips this loop, leaving the target at the left edge.
		for (int i = 0; i < selected; i++) {
			selX += this.f_96547_.m_92895_(options[i]) + pad * 2;
		}
		float sx = this.anim.approach("segment.x." + id, selX, 18.0F);
		// The index is floored at zero so a negative selection cannot read options[-1]; the width
		// still animates toward option 0 while no pill is drawn.
		float sw = this.anim.approach("segment.w." + id, this.f_96547_.m_92895_(options[Math.max(0, selected)]) + pad * 2, 18.0F);
		if (selected >= 0) {
			Shapes.pill(graphics, sx, y, sw, th, palette.accent());
		}
		float ox = tx;
		for (int i = 0; i < options.length; i++) {
			int w = this.f_96547_.m_92895_(options[i]) + pad * 2;
			boolean hover = inside((int) ox, (int) y, w, (int) th);
			int color = i == selected
					? 0xFFFFFFFF
					: UITheme.lerpColor(palette.textSecondary(), palette.textPrimary(), this.anim.hover("segment." + id + "." + i, hover));
			graphics.drawString(this.f_96547_, options[i], (int) ox + pad, (int) y + 2, color, false);
			int index = i;
			// Cells take the row's full height for clicks, while hover tinting uses only the
			// 11-unit track.
			this.hits.add(new Hit((int) ox, hitY, w, hitH, () -> select.accept(index)));
			ox += w;
		}
	}

	/** Value pill with a trailing "›", right-aligned at {@code right}; returns the pill's left x. */
	protected float cyclePill(KryptonGuiGraphics graphics, float right, float y, String id, String value, boolean hover) {
		UITheme.ColorPalette palette = UITheme.colors();
		float hoverAnim = anim.hover("cycle." + id, hover);
		String label = value + "  \u203a";
		// Twelve extra gives 6 units of padding on each side, matching the label offset below.
		float bw = this.f_96547_.m_92895_(label) + 12;
		float bx = right - bw;
		Shapes.pill(graphics, bx, y, bw, 11.0F, UITheme.withAlpha(palette.accent(), 56 + (int) (48.0F * hoverAnim)));
		graphics.drawString(this.f_96547_, label, (int) (bx + 6.0F), (int) (y + 2.0F), palette.accentLight(), false);
		return bx;
	}

	/**
	 * The hover band + label shared by every interactive row: sets the tooltip
	 * while hovered and returns whether the row is hovered.
	 */
	protected boolean rowBase(KryptonGuiGraphics graphics, int x, int y, int w, int h, String id, String label, Supplier<List<Component>> tip) {
		UITheme.ColorPalette palette = UITheme.colors();
		boolean hover = inside(x, y, w, h);
		float hoverAnim = anim.hover("row." + id, hover);
		// Skips the band once the fade is below 0.01, where it would be invisible.
		if (hoverAnim > 0.01F) {
			Shapes.roundRect(graphics, x, y, w, h - 1, 4.0F, UITheme.withAlpha(palette.accent(), (int) (36.0F * hoverAnim)));
		}
		// The supplier runs only while the row is hovered, so tooltip text is built lazily.
		if (hover && tip != null) {
			this.tooltip = tip.get();
		}
		graphics.drawString(this.f_96547_, label, x + 6, y + (h - 8) / 2, palette.textPrimary(), false);
		return hover;
	}

	/**
	 * A label + animated toggle row, hit-testing the whole row; returns the next
	 * row's y.
	 */
	protected int toggleRow(KryptonGuiGraphics graphics, int x, int y, int w, int h, String id, String label, Supplier<List<Component>> tip, boolean on, Runnable toggle) {
		rowBase(graphics, x, y, w, h, id, label, tip);
		toggleSwitch(graphics, x + w - 23, y + (h - 11) / 2.0F, id, on);
		// The hit covers the whole row, so clicking the label also toggles.
		this.hits.add(new Hit(x, y, w, h, toggle));
		return y + h;
	}

	/** A label + value pill row: clicking anywhere on the row advances the value. Returns the next row's y. */
	protected int cycleRow(KryptonGuiGraphics graphics, int x, int y, int w, int h, String id, String label, Supplier<List<Component>> tip, String value, Runnable next) {
		boolean hover = rowBase(graphics, x, y, w, h, id, label, tip);
		cyclePill(graphics, x + w - 5, y + (h - 12) / 2.0F, id, value, hover);
		this.hits.add(new Hit(x, y, w, h, next));
		return y + h;
	}

	/**
	 * A label + segmented-options row: label left, clickable cells right; every
	 * cell is a hit region whose action selects that option, so one click picks
	 * directly instead of cycling.
	 */
	protected int segmentedRow(KryptonGuiGraphics graphics, int x, int y, int w, int h, String id, String label, Supplier<List<Component>> tip, String[] options, int selected, IntConsumer select) {
		rowBase(graphics, x, y, w, h, id, label, tip);
		segmented(graphics, x + w - 7, y + (h - 12) / 2.0F, id, options, selected, y, h, select);
		return y + h;
	}

	protected void drawCentered(KryptonGuiGraphics graphics, String text, int centerX, int y, int color) {
		graphics.drawString(this.f_96547_, text, centerX - this.f_96547_.m_92895_(text) / 2, y, color, false);
	}

	/**
	 * Rounded tooltip with a border, word-wrapped to 200px and kept on screen;
	 * lines of the first component use the accent color, the rest the secondary text color.
	 */
	protected void renderTooltip(KryptonGuiGraphics graphics, List<Component> lines, int x, int y) {
		int wrapW = 200;
		List<FormattedCharSequence> wrapped = new ArrayList<>();
		int titleLines = 0;
		for (int i = 0; i < lines.size(); i++) {
			List<FormattedCharSequence> split = this.f_96547_.m_92923_(lines.get(i), wrapW);
			wrapped.addAll(split);
			if (i == 0) {
				titleLines = split.size(); // first component (possibly wrapped) is the title
			}
		}
		int maxW = 0;
		for (FormattedCharSequence line : wrapped) {
			maxW = Math.max(maxW, this.f_96547_.m_92724_(line));
		}
		int pad = 5;
		int w = maxW + pad * 2;
		// Ten units per line plus padding, minus one; three lines give 39.
		int h = wrapped.size() * 10 + pad * 2 - 1;
		// Keeps the box at least 2 from the left and 4 from the right edge; for example, on a
		// 320-wide screen with w = 150, x = 300 becomes 166. If the box is wider than the screen,
		// min wins and it sits at 2.
		int tx = clamp(x, 2, this.f_96543_ - w - 4);
		int ty = clamp(y, 2, this.f_96544_ - h - 4);
		UITheme.ColorPalette palette = UITheme.colors();
		// Each push must be paired with the pop below, or the z offset leaks into later drawing.
		graphics.pose().m_85836_();
		graphics.pose().m_85837_(0.0, 0.0, 400.0); // draw above everything else on screen
		Shapes.roundRect(graphics, tx, ty, w, h, 5.0F, UITheme.withAlpha(palette.headerBg(), 242));
		Shapes.roundRectStroke(graphics, tx, ty, w, h, 5.0F, stroke(), UITheme.withAlpha(palette.widgetBorderHover(), 160));
		for (int i = 0; i < wrapped.size(); i++) {
			int color = i < titleLines ? palette.accentLight() : palette.textSecondary();
			graphics.drawString(this.f_96547_, wrapped.get(i), tx + pad, ty + pad + i * 10, color);
		}
		graphics.pose().m_85849_();
	}

	protected boolean inside(int x, int y, int w, int h) {
		return this.mouseX >= x && this.mouseX < x + w && this.mouseY >= y && this.mouseY < y + h;
	}

	protected String translate(String key) {
		String cached = this.translations.get(key);
		// A missing entry means not yet looked up; the resolved text is kept until the cache is
		// cleared.
		if (cached == null) {
			cached = Component.m_237115_(key).getString();
			this.translations.put(key, cached);
		}
		return cached;
	}

	protected static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
