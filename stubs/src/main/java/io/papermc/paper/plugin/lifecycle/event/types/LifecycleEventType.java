// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType (simplified).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

public interface LifecycleEventType<O, E extends LifecycleEvent> {
    String name();
}
