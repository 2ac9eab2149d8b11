// Stand-in for Forge 1.19.2's ForgeGui (test host; not Forge's code).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Font;

/** The in-game HUD as overlays see it. */
public class ForgeGui {
	private final Font font;

	public ForgeGui(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return this.font;
	}
}
