// Stand-in for Minecraft 1.19.2's FormattedText (test host; not the game's code).
package net.minecraft.network.chat;

/** Text that can be measured and wrapped by the font. */
public interface FormattedText {
	String getString();
}
