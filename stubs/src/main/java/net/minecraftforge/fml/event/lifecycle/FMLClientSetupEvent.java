// Stand-in for Forge 1.19.2's FMLClientSetupEvent (test host; not Forge's code).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus after common setup; the host always holds a client. */
public class FMLClientSetupEvent extends Event {
}
