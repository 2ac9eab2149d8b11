// Stand-in for Minecraft 1.19.2's AbstractWidget (test host; not the game's code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A rectangle on screen that can be shown, hidden and focused. */
public abstract class AbstractWidget extends GuiComponent implements Widget, GuiEventListener {
	/** Left edge. */
	public int f_93620_;
	/** Top edge. */
	public int f_93621_;
	protected int width;
	protected int height;
	/** Shown and taking input. */
	public boolean f_93624_ = true;
	protected final Component message;
	protected boolean focused;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.f_93620_ = x;
		this.f_93621_ = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	/** Focused. */
	public boolean m_93696_() {
		return this.focused;
	}

	/** Sets the width. */
	public void m_93674_(int width) {
		this.width = width;
	}

	protected boolean isMouseOver(double mouseX, double mouseY) {
		return this.f_93624_ && mouseX >= this.f_93620_ && mouseX < this.f_93620_ + this.width
				&& mouseY >= this.f_93621_ && mouseY < this.f_93621_ + this.height;
	}
}
