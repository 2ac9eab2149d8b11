// Stand-in for Minecraft 1.19.2's FormattedCharSequence (test host; not the game's code).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** One styled run of text, as the font lays it out. */
public interface FormattedCharSequence {
	String text();

	static FormattedCharSequence m_13714_(String text, Style style) {
		return () -> text;
	}
}
