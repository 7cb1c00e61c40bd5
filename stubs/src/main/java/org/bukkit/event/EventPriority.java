// Stand-in for Paper's org.bukkit.event.EventPriority (only what Vigil calls).
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGHEST, MONITOR }
