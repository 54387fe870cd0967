// Stand-in for Fabric API's Event: callbacks registered by mods, called together by invoker().
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** combiner makes the one callback that calls every registered handler in turn. */
    public Event(Function<List<T>, T> combiner) {
        this.invoker = combiner.apply(handlers);
    }

    public void register(T listener) {
        handlers.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
