// Stand-in for Forge 1.19.2's ConnectionData (test host; not Forge's code).
package net.minecraftforge.network;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** What the peer advertised at login: its channels and their versions. */
public class ConnectionData {
	private final Map<ResourceLocation, String> channels;

	ConnectionData(Map<ResourceLocation, String> channels) {
		this.channels = Map.copyOf(channels);
	}

	public Map<ResourceLocation, String> getChannels() {
		return this.channels;
	}
}
