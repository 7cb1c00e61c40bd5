// Stand-in for Paper's com.destroystokyo.paper.event.server.PaperServerListPingEvent (only what Vigil calls).
package com.destroystokyo.paper.event.server;

import java.util.*;
import org.bukkit.event.*;

public class PaperServerListPingEvent extends Event implements Cancellable {
    private int numPlayers;
    private final List<ListedPlayerInfo> listedPlayers;
    private boolean cancel;

    /**
     * The max player count is taken and dropped, and this stub offers no getter or setter for it,
     * unlike Paper's event, which keeps it behind getMaxPlayers and setMaxPlayers.
     */
    public PaperServerListPingEvent(int numPlayers, int maxPlayers, List<ListedPlayerInfo> listed) { this.numPlayers = numPlayers; listedPlayers = new ArrayList<>(listed); }
    public int getNumPlayers() { return numPlayers; }
    public void setNumPlayers(int numPlayers) { this.numPlayers = numPlayers; }
    public List<ListedPlayerInfo> getListedPlayers() { return listedPlayers; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
    public record ListedPlayerInfo(String name, UUID id) { }
}
