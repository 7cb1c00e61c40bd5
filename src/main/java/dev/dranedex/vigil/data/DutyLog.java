package dev.dranedex.vigil.data;

import dev.dranedex.vigil.storage.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/**
 * The history of who was on duty and when, and team statistics built from it,
 * the closed reports and the punishments.
 */
public final class DutyLog {

    /** Everything one staffer did over a span of days, for a single row. */
    public record Stats(String name, long dutyMillis, int shifts, int reportsClosed, int punishments, long lastSeen) {}

    @Nullable
    private final Database db;

    public DutyLog(@Nullable final Database db) {
        this.db = db;
    }

    /** Records a finished shift. Degrades to a no-op without a database. */
    public void add(final UUID uuid, final String name, final long start, final long end) {
        if (this.db == null || end <= start) {
            return;
        }

        this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO vigil_duty (uuid, name, started, ended) VALUES (?, ?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, name);
                ps.setLong(3, start);
                ps.setLong(4, end);
                ps.executeUpdate();
            }
            return null;
        });
    }

    /**
     * Everyone who was on duty, closed reports or punished anything in the last
     * {@code days}, by duty time, then by reports closed.
     */
    public CompletableFuture<List<Stats>> team(final int days) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }

        final long since = System.currentTimeMillis() - days * 86_400_000L;
        return this.db.submit(conn -> {
            // [duty ms, shifts, reports closed, punishments, last seen]
            final Map<String, long[]> byName = new LinkedHashMap<>();

            // Finished shifts per staffer.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT name, SUM(ended - started), COUNT(*), MAX(ended) FROM vigil_duty WHERE started >= ? GROUP BY name")) {
                ps.setLong(1, since);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        final var row = byName.computeIfAbsent(rs.getString(1), k -> new long[5]);
                        row[0] = rs.getLong(2);
                        row[1] = rs.getLong(3);
                        row[4] = Math.max(row[4], rs.getLong(4));
                    }
                }
            }

            // Who closed what: the staffer recorded on the report that reached DONE.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT staff_name, COUNT(*), MAX(closed) FROM vigil_reports WHERE state = 'DONE' AND closed >= ? GROUP BY staff_name")) {
                ps.setLong(1, since);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        if (rs.getString(1) == null || rs.getString(1).isEmpty()) {
                            continue;
                        }
                        final var row = byName.computeIfAbsent(rs.getString(1), k -> new long[5]);
                        row[2] = rs.getLong(2);
                        row[4] = Math.max(row[4], rs.getLong(3));
                    }
                }
            }

            // Punishments per staffer.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT staff, COUNT(*), MAX(created) FROM vigil_punishments WHERE created >= ? GROUP BY staff")) {
                ps.setLong(1, since);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        final var row = byName.computeIfAbsent(rs.getString(1), k -> new long[5]);
                        row[3] = rs.getLong(2);
                        row[4] = Math.max(row[4], rs.getLong(3));
                    }
                }
            }

            final List<Stats> out = new ArrayList<>();
            byName.forEach((name, r) -> out.add(
                    new Stats(name, r[0], (int) r[1], (int) r[2], (int) r[3], r[4])));
            out.sort(Comparator.comparingLong(Stats::dutyMillis).reversed()
                    .thenComparing(Comparator.comparingInt(Stats::reportsClosed).reversed()));
            return out;
        });
    }
}
