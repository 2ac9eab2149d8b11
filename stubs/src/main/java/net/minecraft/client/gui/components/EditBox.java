// Stand-in for Minecraft 1.19.2's EditBox (test host; not the game's code).
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A one-line text field: a click inside focuses it and a click elsewhere unfocuses it; while
 * focused and shown it takes typed characters, backspace, delete, left, right, home and end.
 * Every change of the value is passed to the responder.
 */
public class EditBox extends AbstractWidget {
	private static final int KEY_BACKSPACE = 259;
	private static final int KEY_DELETE = 261;
	private static final int KEY_RIGHT = 262;
	private static final int KEY_LEFT = 263;
	private static final int KEY_HOME = 268;
	private static final int KEY_END = 269;

	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursor;
	private int textColor = 0xE0E0E0;
	private boolean bordered = true;
	private int ticks;
	private Consumer<String> responder;
	private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, offset) -> FormattedCharSequence.m_13714_(text, Style.f_131099_);

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	/** Cursor blink clock. */
	public void m_94120_() {
		this.ticks++;
	}

	/** Sets the value, cut to the maximum length; the cursor moves to the end. */
	public void m_94144_(String text) {
		this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
		this.cursor = this.value.length();
		changed();
	}

	public String m_94155_() {
		return this.value;
	}

	/** Maximum length; a longer value is cut. */
	public void m_94199_(int length) {
		this.maxLength = length;
		if (this.value.length() > length) {
			this.value = this.value.substring(0, length);
			this.cursor = Math.min(this.cursor, length);
			changed();
		}
	}

	public void m_94151_(Consumer<String> responder) {
		this.responder = responder;
	}

	/** Turns the value into drawn text. */
	public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
		this.formatter = formatter;
	}

	public void m_94202_(int color) {
		this.textColor = color;
	}

	/** Whether a border and background are drawn around the text. */
	public void m_94182_(boolean bordered) {
		this.bordered = bordered;
	}

	/** Moves the cursor to the start. */
	public void m_94198_() {
		this.cursor = 0;
	}

	/** Sets the focus. */
	public void m_94178_(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (!this.f_93624_) {
			return false;
		}
		boolean inside = isMouseOver(mouseX, mouseY);
		m_94178_(inside);
		return inside;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (!this.f_93624_ || !this.focused) {
			return false;
		}
		switch (keyCode) {
			case KEY_BACKSPACE -> {
				if (this.cursor > 0) {
					this.value = this.value.substring(0, this.cursor - 1) + this.value.substring(this.cursor);
					this.cursor--;
					changed();
				}
			}
			case KEY_DELETE -> {
				if (this.cursor < this.value.length()) {
					this.value = this.value.substring(0, this.cursor) + this.value.substring(this.cursor + 1);
					changed();
				}
			}
			case KEY_LEFT -> this.cursor = Math.max(0, this.cursor - 1);
			case KEY_RIGHT -> this.cursor = Math.min(this.value.length(), this.cursor + 1);
			case KEY_HOME -> this.cursor = 0;
			case KEY_END -> this.cursor = this.value.length();
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean charTyped(char character, int modifiers) {
		if (!this.f_93624_ || !this.focused || character < ' ' || character == 127) {
			return false;
		}
		if (this.value.length() < this.maxLength) {
			this.value = this.value.substring(0, this.cursor) + character + this.value.substring(this.cursor);
			this.cursor++;
			changed();
		}
		return true;
	}

	@Override
	public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
		if (!this.f_93624_) {
			return;
		}
		if (this.bordered) {
			m_93172_(poseStack, this.f_93620_ - 1, this.f_93621_ - 1, this.f_93620_ + this.width + 1, this.f_93621_ + this.height + 1, 0xFFA0A0A0);
			m_93172_(poseStack, this.f_93620_, this.f_93621_, this.f_93620_ + this.width, this.f_93621_ + this.height, 0xFF000000);
		}
		String shown = this.font.m_92834_(this.value, this.width);
		this.font.m_92877_(poseStack, this.formatter.apply(shown, 0), this.f_93620_, this.f_93621_, this.textColor);
	}

	private void changed() {
		if (this.responder != null) {
			this.responder.accept(this.value);
		}
	}
}
