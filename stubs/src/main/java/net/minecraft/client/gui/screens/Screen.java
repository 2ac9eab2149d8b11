// Stand-in for Minecraft 1.19.2's Screen (test host; not the game's code).
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A full-window screen: {@link #init} sizes it and builds its widgets, then the host calls render,
 * tick and the input methods. Input goes to the child widgets: a click to the first child that
 * takes it (which becomes the focused child), keys and characters to the focused child; escape
 * closes the screen.
 */
public abstract class Screen extends GuiComponent implements Widget, GuiEventListener {
	private static final int KEY_ESCAPE = 256;

	/** Title. */
	protected final Component f_96539_;
	/** The client. */
	protected Minecraft f_96541_;
	/** Width in GUI units. */
	public int f_96543_;
	/** Height in GUI units. */
	public int f_96544_;
	protected Font f_96547_;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Widget> renderables = new ArrayList<>();
	private GuiEventListener focused;

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	/** Called by the client when this screen is shown or the window is resized. */
	public void init(Minecraft minecraft, int width, int height) {
		this.f_96541_ = minecraft;
		this.f_96547_ = minecraft.font;
		this.f_96543_ = width;
		this.f_96544_ = height;
		m_232761_();
	}

	/** Clears the widgets and builds them again. */
	protected void m_232761_() {
		this.children.clear();
		this.renderables.clear();
		this.focused = null;
		m_7856_();
	}

	/** Builds the widgets. */
	protected void m_7856_() {
	}

	/** Adds a widget that is rendered and takes input. */
	protected <T extends GuiEventListener & Widget> T m_142416_(T widget) {
		this.children.add(widget);
		this.renderables.add(widget);
		return widget;
	}

	/** Renders the widgets. */
	@Override
	public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
		for (Widget widget : this.renderables) {
			widget.m_6305_(poseStack, mouseX, mouseY, partialTick);
		}
	}

	/** Called once per client tick while shown. */
	public void m_86600_() {
	}

	/** Called when the screen is replaced or closed. */
	public void m_7861_() {
	}

	/** Closes the screen. */
	public void m_7379_() {
		this.f_96541_.m_91152_(null);
	}

	/** Whether the game pauses behind this screen. */
	public boolean m_7043_() {
		return true;
	}

	/** The focused child, or null. */
	public GuiEventListener m_7222_() {
		return this.focused;
	}

	public void m_7522_(GuiEventListener listener) {
		this.focused = listener;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : List.copyOf(this.children)) {
			if (child.m_6375_(mouseX, mouseY, button)) {
				m_7522_(child);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		return this.focused != null && this.focused.m_6348_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return this.focused != null && this.focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		for (GuiEventListener child : List.copyOf(this.children)) {
			if (child.m_6050_(mouseX, mouseY, delta)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == KEY_ESCAPE) {
			m_7379_();
			return true;
		}
		return this.focused != null && this.focused.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char character, int modifiers) {
		return this.focused != null && this.focused.charTyped(character, modifiers);
	}
}
