/*
 * Writes ladder punishments to the vigil_punishments table and summarises them per ladder for one
 * target. Each query runs through the shared Database as a lambda over a connection. With no
 * database, add fails and countByLadder answers with an empty map, so callers can check
 * available() first.
 */
package dev.dranedex.vigil.data;

import dev.dranedex.vigil.storage.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/**
 * The record of punishments handed out along the ladders.
 */
public final class Punishments {

    /** One enforcement action. */
    public record Entry(
            UUID target,
            String targetName,
            String ladder,
            int step,
            String type,
            String duration,
            String staffName,
            long created) {}

    /**
     * Null means no storage backend, and each method checks it before it touches the database.
     */
    @Nullable
    private final Database db;

    public Punishments(@Nullable final Database db) {
        this.db = db;
    }

    public boolean available() {
        return this.db != null;
    }

    /** Records one ladder action; fails when there is no storage backend. */
    public CompletableFuture<Void> add(final Entry entry) {
        if (this.db == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("no storage"));
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO vigil_punishments (uuid, name, ladder, step, type, duration, staff, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                // The UUID is stored in its string form, the same form countByLadder uses to match
                // rows.
                ps.setString(1, entry.target().toString());
                ps.setString(2, entry.targetName());
                ps.setString(3, entry.ladder());
                ps.setInt(4, entry.step());
                ps.setString(5, entry.type());
                ps.setString(6, entry.duration());
                ps.setString(7, entry.staffName());
                ps.setLong(8, entry.created());
                ps.executeUpdate();
            }
            return null;
        });
    }

    /**
     * A target's standing on every ladder: {@code ladder -> {count, last time}}.
     */
    public CompletableFuture<Map<String, long[]>> countByLadder(final UUID target) {
        // Unlike add, a missing backend is not an error here; the target simply has no standing on
        // any ladder.
        if (this.db == null) {
            return CompletableFuture.completedFuture(Map.of());
        }
        return this.db.submit(conn -> {
            final Map<String, long[]> out = new HashMap<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT ladder, COUNT(*), MAX(created) FROM vigil_punishments WHERE uuid = ? GROUP BY ladder")) {
                ps.setString(1, target.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Index 0 holds the row count on that ladder and index 1 the newest
                        // created time. For example, three rows created at 100, 250 and 180 give
                        // {3, 250}. Ladders without rows for the target are left out of the map.
                        out.put(rs.getString(1), new long[] {rs.getLong(2), rs.getLong(3)});
                    }
                }
            }
            return out;
        });
    }
}
