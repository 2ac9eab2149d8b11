// Stand-in for Minecraft 1.19.2's KeyMapping (test host; not the game's code).
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

/**
 * A named key binding. Every mapping made is known to {@link #click}, which the host calls for a
 * key pressed while no screen is open; the mod reads the presses with {@link #m_90859_()}.
 */
public class KeyMapping {
	private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

	private final String name;
	private final int keyCode;
	private final String category;
	private int clicks;

	public KeyMapping(String name, int keyCode, String category) {
		this.name = name;
		this.keyCode = keyCode;
		this.category = category;
		ALL.add(this);
	}

	/** A press of the key: counted on every mapping bound to it. */
	public static void click(int keyCode) {
		for (KeyMapping mapping : ALL) {
			if (mapping.keyCode == keyCode) {
				mapping.clicks++;
			}
		}
	}

	/** Takes one counted press; false when there is none. */
	public boolean m_90859_() {
		if (this.clicks == 0) {
			return false;
		}
		this.clicks--;
		return true;
	}

	/** Whether this key event is this mapping's key. */
	public boolean m_90832_(int keyCode, int scanCode) {
		return keyCode == this.keyCode;
	}

	/** The bound key's name as shown to the player. */
	public Component m_90863_() {
		int code = this.keyCode;
		String text;
		if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') {
			text = String.valueOf((char) code);
		} else if (code >= 290 && code <= 314) {
			text = "F" + (code - 289);
		} else {
			text = "Key " + code;
		}
		return Component.m_237113_(text);
	}

	@Override
	public String toString() {
		return this.category + "/" + this.name;
	}
}
