// Stand-in for Forge 1.19.2's RegisterKeyMappingsEvent (test host; not Forge's code).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Fired once on the client so mods add their key mappings to the controls list. */
public class RegisterKeyMappingsEvent extends Event {
	private final List<KeyMapping> mappings = new ArrayList<>();

	public void register(KeyMapping mapping) {
		this.mappings.add(mapping);
	}

	/** What was registered, in order. */
	public List<KeyMapping> keyMappings() {
		return List.copyOf(this.mappings);
	}
}
