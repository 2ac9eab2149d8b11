// Stand-in for Forge 1.19.2's MinecraftForge (test host; not Forge's code).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's event bus (ticks, log-in and log-out), apart from each mod's own bus. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
