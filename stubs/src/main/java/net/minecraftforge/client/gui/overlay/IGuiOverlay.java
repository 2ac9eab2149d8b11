// Stand-in for Forge 1.19.2's IGuiOverlay (test host; not Forge's code).
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.vertex.PoseStack;

/** Drawn over the world each frame. */
@FunctionalInterface
public interface IGuiOverlay {
	void render(ForgeGui gui, PoseStack poseStack, float partialTick, int screenWidth, int screenHeight);
}
