/*
 * Stores player reports in vigil_reports and moves them from OPEN to CLAIMED to DONE. add inserts
 * an OPEN row, claim marks a target's OPEN rows as CLAIMED, and close marks every row for the
 * target that is not yet DONE as DONE, with an outcome. The queue, per-target, cooldown and
 * duplicate reads all work on rows that are not DONE, and they share the select() column list and
 * the read() mapper. Closed reports are then fetched per reporter as pending notices and flagged
 * by markTold so each one is delivered once.
 */
package dev.dranedex.vigil.data;

import dev.dranedex.vigil.storage.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/**
 * Player reports: who is reported, by whom, for what, and where the report stands.
 */
public final class Reports {

    /**
     * States are stored by name, and the SQL below compares against these names as literal
     * strings, so renaming a constant changes which rows those queries match.
     */
    public enum State {
        OPEN,
        CLAIMED,
        DONE
    }

    /** One stored report. */
    public record Report(
            long id,
            UUID target,
            String targetName,
            UUID reporter,
            String reporterName,
            String reason,
            String detail,
            String world,
            int x,
            int y,
            int z,
            int ping,
            String evidence,
            long created,
            State state,
            String staffName,
            long closed,
            String outcome) {}

    /**
     * All open reports against one target, newest first.
     */
    public record Group(UUID target, String targetName, List<Report> reports) {
        /**
         * This expects a non-empty list; queue() builds every group from at least one row, and
         * because of its newest-first order this is the most recent report.
         */
        public Report latest() {
            return this.reports.getFirst();
        }

        /** The staff name on the first claimed report, or empty when none is claimed. */
        public String claimedBy() {
            // The scan goes in list order, so in a group built by queue() the newest claimed
            // report decides the name.
            for (final var r : this.reports) {
                if (r.state() == State.CLAIMED) {
                    return r.staffName();
                }
            }
            return "";
        }

        public int size() {
            return this.reports.size();
        }
    }

    /**
     * Null means no storage backend; writes then fail, and reads fall back to empty or zero
     * answers.
     */
    @Nullable
    private final Database db;

    public Reports(@Nullable final Database db) {
        this.db = db;
    }

    public boolean available() {
        return this.db != null;
    }

    /** Stores a new open report. */
    public CompletableFuture<Long> add(final Report report) {
        if (this.db == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("no storage"));
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO vigil_reports (target, target_name, reporter, reporter_name, reason, detail, world, x, y, z, ping, evidence, created, state) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, report.target().toString());
                ps.setString(2, report.targetName());
                ps.setString(3, report.reporter().toString());
                ps.setString(4, report.reporterName());
                ps.setString(5, report.reason());
                // Only the free-text detail is trimmed, so a 300-character detail is stored as its
                // first 255 characters. The other strings are stored unchanged.
                ps.setString(6, cut(report.detail(), 255));
                ps.setString(7, report.world());
                ps.setInt(8, report.x());
                ps.setInt(9, report.y());
                ps.setInt(10, report.z());
                ps.setInt(11, report.ping());
                ps.setString(12, report.evidence());
                ps.setLong(13, report.created());
                // New rows always start OPEN. The id and state of the passed record are ignored,
                // and staff, closed and outcome are not written here.
                ps.setString(14, State.OPEN.name());
                ps.executeUpdate();
            }
            // The future carries 1 once the insert has run, not a value read back from the table.
            return 1L;
        });
    }

    /** How many reports still need a verdict. */
    public CompletableFuture<Integer> openCount() {
        if (this.db == null) {
            return CompletableFuture.completedFuture(0);
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT COUNT(*) FROM vigil_reports WHERE state <> 'DONE'");
                 ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        });
    }

    /** The open queue, grouped per target, the target with the newest report first. */
    public CompletableFuture<List<Group>> queue() {
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        return this.db.submit(conn -> {
            // A LinkedHashMap keeps targets in first-seen order. Because rows arrive newest first,
            // each target is placed by its newest report, and its own list stays newest first.
            final Map<UUID, List<Report>> byTarget = new LinkedHashMap<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    select() + " WHERE state <> 'DONE' ORDER BY created DESC");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final var r = read(rs);
                    byTarget.computeIfAbsent(r.target(), k -> new ArrayList<>()).add(r);
                }
            }
            final List<Group> out = new ArrayList<>();
            for (final var e : byTarget.entrySet()) {
                // Each group takes its display name from its newest report, and List.copyOf makes
                // each group's list unmodifiable.
                out.add(new Group(e.getKey(), e.getValue().getFirst().targetName(), List.copyOf(e.getValue())));
            }
            return out;
        });
    }

    /** Every unfinished report against one target, newest first. */
    public CompletableFuture<List<Report>> openOf(final UUID target) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        return this.db.submit(conn -> {
            final List<Report> out = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    select() + " WHERE target = ? AND state <> 'DONE' ORDER BY created DESC")) {
                ps.setString(1, target.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(read(rs));
                    }
                }
            }
            return out;
        });
    }

    /** When the reporter last filed anything - 0 when never. */
    public CompletableFuture<Long> lastReportAt(final UUID reporter) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(0L);
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT MAX(created) FROM vigil_reports WHERE reporter = ?")) {
                ps.setString(1, reporter.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getLong(1) : 0L;
                }
            }
        });
    }

    /** Whether this player already has an open report against this target. */
    public CompletableFuture<Boolean> alreadyReported(final UUID reporter, final UUID target) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(false);
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT 1 FROM vigil_reports WHERE reporter = ? AND target = ? AND state <> 'DONE'")) {
                ps.setString(1, reporter.toString());
                ps.setString(2, target.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next();
                }
            }
        });
    }

    /**
     * Takes the claim for every open report against a target and returns how many
     * reports were claimed.
     */
    public CompletableFuture<Integer> claim(final UUID target, final UUID staff, final String staffName) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(0);
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE vigil_reports SET state = 'CLAIMED', staff = ?, staff_name = ? WHERE target = ? AND state = 'OPEN'")) {
                ps.setString(1, staff.toString());
                ps.setString(2, staffName);
                ps.setString(3, target.toString());
                return ps.executeUpdate();
            }
        });
    }

    /**
     * Closes every unfinished report against a target with the staff member's verdict
     * and hands back the rows as they were before closing.
     */
    public CompletableFuture<List<Report>> close(final UUID target, final UUID staff, final String staffName, final String outcome) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        // This uses transaction rather than submit, so the read and the update below run on one
        // connection as a single unit of work. The read has to come first because the update does
        // not return the rows as they were before closing.
        return this.db.transaction(conn -> {
            final List<Report> closed = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    select() + " WHERE target = ? AND state <> 'DONE'")) {
                ps.setString(1, target.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        closed.add(read(rs));
                    }
                }
            }

            // With nothing to close, the update is skipped and the empty list is returned.
            if (closed.isEmpty()) {
                return closed;
            }

            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE vigil_reports SET state = 'DONE', staff = ?, staff_name = ?, closed = ?, outcome = ? WHERE target = ? AND state <> 'DONE'")) {
                ps.setString(1, staff.toString());
                ps.setString(2, staffName);
                // All rows closed in one call share this closing time, which pendingNotices later
                // sorts by.
                ps.setLong(3, System.currentTimeMillis());
                ps.setString(4, outcome);
                ps.setString(5, target.toString());
                ps.executeUpdate();
            }
            return closed;
        });
    }

    /** Closed reports whose reporter has not been told yet, oldest closure first. */
    public CompletableFuture<List<Report>> pendingNotices(final UUID reporter) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        return this.db.submit(conn -> {
            final List<Report> out = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    select() + " WHERE reporter = ? AND state = 'DONE' AND told = 0 ORDER BY closed")) {
                ps.setString(1, reporter.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(read(rs));
                    }
                }
            }
            return out;
        });
    }

    /** Marks notices as delivered so they are not repeated. */
    public CompletableFuture<Void> markTold(final List<Report> reports) {
        // An empty list returns at once, so no batch with zero entries is sent.
        if (this.db == null || reports.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement("UPDATE vigil_reports SET told = 1 WHERE id = ?")) {
                // Only the id of each report is read; the statement is rebound and queued once per
                // report, and all of them run in one executeBatch call.
                for (final var r : reports) {
                    ps.setLong(1, r.id());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            return null;
        });
    }

    /**
     * The column order here fixes the indexes read() uses: id is 1, state is 15, staff_name is 16
     * and outcome is 18. Neither the staff UUID nor told is selected.
     */
    private static String select() {
        return "SELECT id, target, target_name, reporter, reporter_name, reason, detail, world, x, y, z, ping, evidence, created, state, staff_name, closed, outcome FROM vigil_reports";
    }

    private static Report read(final ResultSet rs) throws SQLException {
        State state;
        try {
            // A stored value that is not one of the constant names falls back to OPEN instead of
            // failing the read.
            state = State.valueOf(rs.getString(15));
        } catch (final IllegalArgumentException e) {
            state = State.OPEN;
        }

        return new Report(
                rs.getLong(1),
                UUID.fromString(rs.getString(2)),
                rs.getString(3),
                UUID.fromString(rs.getString(4)),
                rs.getString(5),
                rs.getString(6),
                rs.getString(7),
                rs.getString(8),
                rs.getInt(9),
                rs.getInt(10),
                rs.getInt(11),
                rs.getInt(12),
                rs.getString(13),
                rs.getLong(14),
                state,
                rs.getString(16),
                rs.getLong(17),
                rs.getString(18));
    }

    private static String cut(final String text, final int max) {
        // A text of exactly max characters or fewer is returned unchanged; anything longer is cut
        // by UTF-16 char count.
        return text.length() > max ? text.substring(0, max) : text;
    }
}
