// Stand-in for Forge 1.19.2's ServerStartingEvent (test host; not Forge's code).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the game's bus when a server starts, before its first tick. */
public class ServerStartingEvent extends Event {
}
