/*
 * Records every account that joins or quits: one row per UUID in vigil_players and one row per
 * account and address pair in vigil_ips. Lookups read these tables back as futures of Known, null
 * or name lists. The upsert syntax is picked per dialect by db.mysql(): ON DUPLICATE KEY for
 * MySQL, ON CONFLICT otherwise. Without a database, touch does nothing and each lookup completes
 * at once with null or an empty list.
 */
package dev.dranedex.vigil.data;

import dev.dranedex.vigil.storage.Database;

import java.net.InetSocketAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Who has played here: name, first and last visit, and the addresses each account came from.
 */
public final class PlayerRecords implements Listener {

    /** One stored account. */
    public record Known(UUID uuid, String name, long firstSeen, long lastSeen, String lastIp) {}

    /**
     * Ends in WHERE so each caller appends its own condition; the column order matches the reads
     * in one().
     */
    private static final String SELECT = "SELECT uuid, name, first_seen, last_seen, last_ip FROM vigil_players WHERE ";

    @Nullable
    private final Database db;

    public PlayerRecords(@Nullable final Database db) {
        this.db = db;
    }

    /**
     * MONITOR runs after other handlers on the join, and this only records it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(final PlayerJoinEvent event) {
        touch(event.getPlayer());
    }

    /**
     * Quitting also updates the row, so last_seen and last_ip reflect when the player left.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(final PlayerQuitEvent event) {
        touch(event.getPlayer());
    }

    /** Records the visit: the account's row (first seen kept) and the address it came from. */
    public void touch(final Player player) {
        if (this.db == null) {
            return;
        }
        final String uuid = player.getUniqueId().toString();
        final String name = player.getName();
        final InetSocketAddress address = player.getAddress();
        // An unknown address becomes the empty string, which is stored as last_ip and skips the
        // vigil_ips insert below.
        final String ip = address == null || address.getAddress() == null ? "" : address.getAddress().getHostAddress();
        final long now = System.currentTimeMillis();
        // Read once here to build the SQL for the right dialect inside the job.
        final boolean mysql = this.db.mysql();
        this.db.submit(conn -> {
            // first_seen is set only by the insert; the update branch leaves it alone, so the
            // first visit is kept while name, last_seen and last_ip follow the latest visit.
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO vigil_players (uuid, name, first_seen, last_seen, last_ip) VALUES (?, ?, ?, ?, ?) " + (mysql
                            ? "ON DUPLICATE KEY UPDATE name = VALUES(name), last_seen = VALUES(last_seen), last_ip = VALUES(last_ip)"
                            : "ON CONFLICT(uuid) DO UPDATE SET name = excluded.name, last_seen = excluded.last_seen, last_ip = excluded.last_ip"))) {
                ps.setString(1, uuid);
                ps.setString(2, name);
                ps.setLong(3, now);
                ps.setLong(4, now);
                ps.setString(5, ip);
                ps.executeUpdate();
            }
            // With no address there is nothing to link, so the second statement is skipped.
            if (ip.isEmpty()) {
                return null;
            }
            // One row per account and address; a repeat visit from the same address only refreshes
            // its last_seen.
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO vigil_ips (uuid, ip, last_seen) VALUES (?, ?, ?) " + (mysql
                            ? "ON DUPLICATE KEY UPDATE last_seen = VALUES(last_seen)"
                            : "ON CONFLICT(uuid, ip) DO UPDATE SET last_seen = excluded.last_seen"))) {
                ps.setString(1, uuid);
                ps.setString(2, ip);
                ps.setLong(3, now);
                ps.executeUpdate();
            }
            return null;
        });
    }

    /** The account last seen under this name, any case; null when nobody by that name has played. */
    public CompletableFuture<Known> find(final String name) {
        // LOWER on both sides makes the match case-insensitive; when several accounts have used
        // the name, the most recently seen one wins.
        return one(SELECT + "LOWER(name) = LOWER(?) ORDER BY last_seen DESC LIMIT 1", name);
    }

    /** The stored account with this UUID, or null. */
    public CompletableFuture<Known> find(final UUID uuid) {
        // Exact match on the stored UUID string.
        return one(SELECT + "uuid = ?", uuid.toString());
    }

    /**
     * The names of the other accounts that shared an address with this one, both seen on it
     * within the last {@code days}, by name.
     */
    public CompletableFuture<List<String>> alts(final UUID uuid, final int days) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        // The multiplication is done in long because of the L suffix; 30 days gives 2,592,000,000
        // ms, which is past the int range.
        final long since = System.currentTimeMillis() - days * 86_400_000L;
        return this.db.submit(conn -> {
            final List<String> out = new ArrayList<>();
            // Self-join: a holds this account's addresses and b holds other accounts on the same
            // address, both seen since the cutoff. DISTINCT lists an account once even when it
            // shares several addresses, and the join to vigil_players drops any account without a
            // player row.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT DISTINCT p.name FROM vigil_ips a JOIN vigil_ips b ON b.ip = a.ip AND b.uuid <> a.uuid "
                            + "JOIN vigil_players p ON p.uuid = b.uuid "
                            + "WHERE a.uuid = ? AND a.last_seen >= ? AND b.last_seen >= ? ORDER BY p.name")) {
                ps.setString(1, uuid.toString());
                ps.setLong(2, since);
                ps.setLong(3, since);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(rs.getString(1));
                    }
                }
            }
            return out;
        });
    }

    /**
     * Binds the single string parameter and maps the first row to Known, or gives null when there
     * is no row or no storage.
     */
    private CompletableFuture<Known> one(final String sql, final String value) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(null);
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, value);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? new Known(UUID.fromString(rs.getString(1)), rs.getString(2),
                            rs.getLong(3), rs.getLong(4), rs.getString(5)) : null;
                }
            }
        });
    }
}
