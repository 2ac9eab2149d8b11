// Stand-in for Minecraft 1.19.2's MutableComponent (test host; not the game's code).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

public final class MutableComponent implements Component {
	private final String literal;
	private final String key;
	private final Object[] args;
	private Style style;

	MutableComponent(String literal, String key, Object[] args, Style style) {
		this.literal = literal;
		this.key = key;
		this.args = args;
		this.style = style;
	}

	/** Adds a format to this component's style and returns it. */
	public MutableComponent m_130940_(ChatFormatting format) {
		this.style = this.style.withFormat(format);
		return this;
	}

	@Override
	public MutableComponent m_6881_() {
		return new MutableComponent(this.literal, this.key, this.args, this.style);
	}

	@Override
	public String getString() {
		return this.literal != null ? this.literal : I18n.m_118938_(this.key, this.args);
	}

	@Override
	public String toString() {
		return getString();
	}
}
