// Stand-in for Minecraft 1.19.2's GuiComponent (test host; not the game's code).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

/** Plain drawing helpers: fills draw nothing; the scissor rectangle is kept. */
public abstract class GuiComponent {
	private static int[] scissor;

	/** Fills a rectangle. */
	public static void m_93172_(PoseStack poseStack, int minX, int minY, int maxX, int maxY, int color) {
	}

	/** Clips drawing to a rectangle. */
	public static void m_239260_(int minX, int minY, int maxX, int maxY) {
		scissor = new int[]{minX, minY, maxX, maxY};
	}

	/** Removes the clip. */
	public static void m_240060_() {
		scissor = null;
	}

	/** The active clip as {minX, minY, maxX, maxY}, or null. */
	public static int[] scissor() {
		return scissor;
	}
}
