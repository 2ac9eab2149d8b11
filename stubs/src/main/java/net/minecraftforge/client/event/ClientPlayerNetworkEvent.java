// Stand-in for Forge 1.19.2's ClientPlayerNetworkEvent (test host; not Forge's code).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** The client's player joining or leaving a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
	/** Fired when the client leaves the server it was playing on. */
	public static class LoggingOut extends ClientPlayerNetworkEvent {
	}
}
