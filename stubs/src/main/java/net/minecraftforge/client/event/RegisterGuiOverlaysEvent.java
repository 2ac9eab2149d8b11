// Stand-in for Forge 1.19.2's RegisterGuiOverlaysEvent (test host; not Forge's code).
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Fired once on the client so mods add HUD overlays; the host renders them in order each frame. */
public class RegisterGuiOverlaysEvent extends Event {
	private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

	/** Adds an overlay drawn after every other one. */
	public void registerAboveAll(String id, IGuiOverlay overlay) {
		if (this.overlays.putIfAbsent(id, overlay) != null) {
			throw new IllegalStateException("Overlay already registered: " + id);
		}
	}

	/** Id to overlay, in drawing order. */
	public Map<String, IGuiOverlay> overlays() {
		return Collections.unmodifiableMap(this.overlays);
	}
}
