// Stand-in for Forge 1.19.2's IEventBus (test host; not Forge's code).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Listens to events of this type and its subtypes; canceled events reach it only if receiveCanceled. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer);

    /** Runs the listeners in priority order; true when the event ends up canceled. */
    boolean post(Event event);
}
