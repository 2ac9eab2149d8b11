// Stand-in for Minecraft 1.19.2's Style (test host; not the game's code).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/** An immutable set of formats. */
public final class Style {
	public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class));

	private final Set<ChatFormatting> formats;

	private Style(Set<ChatFormatting> formats) {
		this.formats = formats;
	}

	public Style withFormat(ChatFormatting format) {
		EnumSet<ChatFormatting> next = this.formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(this.formats);
		next.add(format);
		return new Style(next);
	}
}
