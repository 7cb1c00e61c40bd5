/*
 * Stores and reads a player's event log and staff notes through an optional Database, and when
 * none was given, writes are dropped or fail and reads return empty lists. Each operation takes
 * its timestamp on the calling thread, then hands a JDBC job to db.submit and returns that job's
 * future, except log, which ignores it. Text is cut to a fixed length before binding, so long
 * input is shortened rather than sent whole. Both reads sort newest first, with the row id
 * breaking ties between equal timestamps.
 */
package dev.dranedex.vigil.data;

import dev.dranedex.vigil.storage.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/**
 * A player's file: what happened to them (frozen, punished ...) and the notes staff wrote about them.
 */
public final class Journal {

    /** Something that happened to a player, and who did it. */
    public record Event(String type, String actor, String detail, long created) {}

    /** A note a staff member wrote. */
    public record Note(long id, UUID author, String authorName, String text, long created) {}

    /**
     * Null means no storage, and every method checks this before touching it.
     */
    @Nullable
    private final Database db;

    public Journal(@Nullable final Database db) {
        this.db = db;
    }

    /**
     * True only when a Database was given; with false, every write below does nothing or fails and
     * every read is empty.
     */
    public boolean available() {
        return this.db != null;
    }

    /** Records an event; fire and forget, nothing without storage. */
    public void log(final UUID uuid, final String type, final String actor, final String detail) {
        // Without storage the event is dropped silently, unlike addNote and deleteNote, which
        // return a failed future.
        if (this.db == null) {
            return;
        }
        // Taken at the call, not when the queued job runs, so a delayed job still stores the
        // moment the event happened.
        final long now = System.currentTimeMillis();
        // The future from submit is discarded, so a failed insert is never reported back to the
        // caller.
        this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO vigil_events (uuid, type, actor, detail, created) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                // Type is cut to 24 characters, actor to 32 and detail to 255; a 300-character
                // detail keeps only its first 255.
                ps.setString(2, cut(type, 24));
                ps.setString(3, cut(actor, 32));
                ps.setString(4, cut(detail, 255));
                ps.setLong(5, now);
                ps.executeUpdate();
            }
            return null;
        });
    }

    /** Stores a note; fails when there is no storage. */
    public CompletableFuture<Void> addNote(final UUID subject, final UUID author, final String authorName, final String text) {
        if (this.db == null) {
            // A failed future rather than a silent no-op, so whenComplete handlers such as
            // FileMenu's see the error and can report it.
            return CompletableFuture.failedFuture(new IllegalStateException("no storage"));
        }
        final long now = System.currentTimeMillis();
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO vigil_notes (uuid, author, author_name, text, created) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, subject.toString());
                ps.setString(2, author.toString());
                ps.setString(3, cut(authorName, 32));
                // Note text is kept to 512 characters and the author's name to 32.
                ps.setString(4, cut(text, 512));
                ps.setLong(5, now);
                ps.executeUpdate();
            }
            return null;
        });
    }

    /** A player's latest events, newest first. */
    public CompletableFuture<List<Event>> events(final UUID uuid, final int limit) {
        // No storage gives an empty history rather than an error.
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        return this.db.submit(conn -> {
            final List<Event> out = new ArrayList<>();
            // The id DESC tie-break orders two events logged in the same millisecond; limit caps
            // the rows, and FileMenu passes its SHOWN.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT type, actor, detail, created FROM vigil_events WHERE uuid = ? ORDER BY created DESC, id DESC LIMIT ?")) {
                ps.setString(1, uuid.toString());
                ps.setInt(2, limit);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(new Event(rs.getString(1), rs.getString(2), rs.getString(3), rs.getLong(4)));
                    }
                }
            }
            return out;
        });
    }

    /** Every note about a player, newest first. */
    public CompletableFuture<List<Note>> notes(final UUID uuid) {
        if (this.db == null) {
            return CompletableFuture.completedFuture(List.of());
        }
        return this.db.submit(conn -> {
            final List<Note> out = new ArrayList<>();
            // No LIMIT: every note about the player is read, and trimming is left to the caller.
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, author, author_name, text, created FROM vigil_notes WHERE uuid = ? ORDER BY created DESC, id DESC")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // The author column is parsed with UUID.fromString, which throws on a
                        // malformed value and so completes the whole future exceptionally.
                        out.add(new Note(rs.getLong(1), UUID.fromString(rs.getString(2)), rs.getString(3),
                                rs.getString(4), rs.getLong(5)));
                    }
                }
            }
            return out;
        });
    }

    /**
     * Deletes by id alone, with no check of subject or author here, so FileMenu decides who may
     * delete; an id with no row completes normally.
     */
    public CompletableFuture<Void> deleteNote(final long id) {
        if (this.db == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("no storage"));
        }
        return this.db.submit(conn -> {
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM vigil_notes WHERE id = ?")) {
                ps.setLong(1, id);
                ps.executeUpdate();
            }
            return null;
        });
    }

    /**
     * Text of at most max characters is returned as is; otherwise its first max characters are
     * kept.
     */
    private static String cut(final String text, final int max) {
        return text.length() > max ? text.substring(0, max) : text;
    }
}
