// Stand-in for Minecraft 1.19.2's ChatFormatting (test host; not the game's code).
package net.minecraft;

/** The text formats the mod applies; the stand-in renderer draws none of them. */
public enum ChatFormatting {
	BOLD, GRAY, DARK_GRAY, GOLD, RED
}
