// Stand-in for Minecraft 1.19.2's GameRenderer (test host; not the game's code).
package net.minecraft.client.renderer;

/** Only the shader lookup the UI uses. */
public final class GameRenderer {
	private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

	private GameRenderer() {
	}

	/** The position and colour shader. */
	public static ShaderInstance m_172811_() {
		return POSITION_COLOR;
	}
}
