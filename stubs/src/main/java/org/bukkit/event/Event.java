// Stand-in for Paper's org.bukkit.event.Event (only what Vigil calls).
package org.bukkit.event;

public abstract class Event {
    public Event() { this(false); }
    public Event(boolean isAsync) { }

    public enum Result { DENY, DEFAULT, ALLOW }
}
