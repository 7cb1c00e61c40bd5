// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.LifecycleEvent (only what Vigil calls).
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEvent {
}
