// Stand-in for Minecraft 1.19.2's Visibility (test host; not the game's code).
package net.minecraft.world.level.entity;

public enum Visibility {
	HIDDEN,
	TRACKED,
	TICKING;

	/** isAccessible */
	public boolean m_157694_() {
		return this != HIDDEN;
	}
}
