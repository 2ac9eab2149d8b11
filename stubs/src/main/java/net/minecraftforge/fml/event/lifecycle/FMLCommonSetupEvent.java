// Stand-in for Forge 1.19.2's FMLCommonSetupEvent (test host; not Forge's code).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus after the configs are loaded. */
public class FMLCommonSetupEvent extends Event {
}
