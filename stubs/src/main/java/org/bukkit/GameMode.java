// Stand-in for Paper's org.bukkit.GameMode (only what Vigil calls).
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
