// Stand-in for Minecraft 1.19.2's GuiEventListener (test host; not the game's code).
package net.minecraft.client.gui.components.events;

/** Mouse and keyboard input; each method returns whether it handled the event. */
public interface GuiEventListener {
	/** Mouse clicked. */
	default boolean m_6375_(double mouseX, double mouseY, int button) {
		return false;
	}

	/** Mouse released. */
	default boolean m_6348_(double mouseX, double mouseY, int button) {
		return false;
	}

	/** Mouse dragged. */
	default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return false;
	}

	/** Mouse wheel scrolled. */
	default boolean m_6050_(double mouseX, double mouseY, double delta) {
		return false;
	}

	/** Key pressed (GLFW key code). */
	default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		return false;
	}

	/** A character typed. */
	default boolean charTyped(char character, int modifiers) {
		return false;
	}
}
