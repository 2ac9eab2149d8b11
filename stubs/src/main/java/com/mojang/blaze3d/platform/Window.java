// Stand-in for Mojang's Window as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.platform;

/** A fixed 854x480 window at GUI scale 2, so the GUI is 427x240. */
public final class Window {
	private static final int GUI_SCALE = 2;
	private static final int WIDTH = 854;
	private static final int HEIGHT = 480;

	/** GUI width. */
	public int m_85445_() {
		return WIDTH / GUI_SCALE;
	}

	/** GUI height. */
	public int m_85446_() {
		return HEIGHT / GUI_SCALE;
	}

	/** GUI scale. */
	public double m_85449_() {
		return GUI_SCALE;
	}
}
