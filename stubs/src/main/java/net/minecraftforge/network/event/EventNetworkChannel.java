// Stand-in for Forge 1.19.2's EventNetworkChannel (test host; not Forge's code).
package net.minecraftforge.network.event;

import net.minecraftforge.network.NetworkInstance;

/** A channel that only takes part in the login's version exchange here. */
public class EventNetworkChannel {
	private final NetworkInstance instance;

	public EventNetworkChannel(NetworkInstance instance) {
		this.instance = instance;
	}
}
