// Stand-in for Forge 1.19.2's EventBus (test host; not Forge's code).
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer) {
    }

    /** Sorted by priority; replaced as a whole on every add, so posting needs no lock. */
    private volatile List<Listener> listeners = List.of();

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled,
            Class<T> eventType, Consumer<T> consumer) {
        List<Listener> next = new ArrayList<>(listeners);
        next.add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
        // The sort is stable, so listeners of one priority run in the order they were added.
        next.sort(Comparator.comparing(Listener::priority));
        listeners = List.copyOf(next);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type().isInstance(event) && (l.receiveCanceled() || !event.isCanceled())) {
                l.consumer().accept(event);
            }
        }
        return event.isCanceled();
    }
}
