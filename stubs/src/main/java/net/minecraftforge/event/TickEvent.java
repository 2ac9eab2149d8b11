// Stand-in for Forge 1.19.2's TickEvent (test host; not Forge's code).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Fired at the start and at the end of a tick. */
public abstract class TickEvent extends Event {
	public enum Phase {
		START, END
	}

	public final Phase phase;

	protected TickEvent(Phase phase) {
		this.phase = phase;
	}

	/** A client tick. */
	public static class ClientTickEvent extends TickEvent {
		public ClientTickEvent(Phase phase) {
			super(phase);
		}
	}
}
