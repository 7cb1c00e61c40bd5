package dev.dranedex.vigil.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import dev.dranedex.vigil.config.PluginConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Database access.
 *
 * <p>Everything goes through one call queue: database work is serialised on a single daemon thread
 * off the tick thread, which keeps submissions in order without extra locks. Results come back as
 * futures.
 *
 * <p>SQLite runs in WAL mode with a single connection so writes never contend; MySQL runs the same
 * statements over a real pool.
 */
public final class Database {

    /**
     * Recorded in the schema so a future version can tell what it is looking at rather than guess
     * at column sets. Bump when a table changes shape.
     */
    public static final int SCHEMA = 4;

    private final boolean mysql;

    private final HikariDataSource pool;

    /**
     * A single thread keeps work in submission order. As a daemon it does not hold the JVM open at
     * shutdown.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Vigil-db");
        t.setDaemon(true);
        return t;
    });

    public Database(File dataFolder, PluginConfig.Storage storage) throws SQLException {
        this.mysql = storage.mysql();
        quietHikari();

        HikariConfig hc = new HikariConfig();
        hc.setPoolName("Vigil");
        if (mysql) {
            // sslMode=REQUIRED refuses a connection without TLS.
            hc.setJdbcUrl("jdbc:mysql://" + storage.host() + ":" + storage.port() + "/" + storage.database()
                    + "?sslMode=REQUIRED&characterEncoding=utf8");
            hc.setUsername(storage.username());
            hc.setPassword(storage.password());
            hc.setMaximumPoolSize(storage.poolSize());
        } else {
            hc.setJdbcUrl("jdbc:sqlite:" + new File(dataFolder, "data.db").getAbsolutePath());
            hc.setMaximumPoolSize(1); // one writer, no SQLITE_BUSY
        }
        // getConnection gives up after 5000 ms, so an unreachable MySQL host fails startup within
        // seconds instead of hanging.
        hc.setConnectionTimeout(5_000);
        try {
            this.pool = new HikariDataSource(hc);
        } catch (RuntimeException e) {
            // Pool startup failures (such as wrong MySQL credentials) surface as SQLException so
            // callers have a single type to handle.
            throw new SQLException(e.getMessage(), e);
        }
        try {
            // Setup runs on the constructor's thread, before the object exists for anyone to
            // submit work to.
            try (Connection c = pool.getConnection(); Statement s = c.createStatement()) {
                // WAL: readers do not block the writer, and vice versa.
                if (!mysql) s.execute("PRAGMA journal_mode=WAL");
                s.execute("CREATE TABLE IF NOT EXISTS vigil_meta (name VARCHAR(32) PRIMARY KEY, value VARCHAR(64) NOT NULL)");

                // Only the auto-increment syntax differs between the two engines; the rest of each
                // CREATE TABLE is shared.
                String id = mysql ? "id BIGINT PRIMARY KEY AUTO_INCREMENT, " : "id INTEGER PRIMARY KEY AUTOINCREMENT, ";

                s.execute("CREATE TABLE IF NOT EXISTS vigil_players (uuid CHAR(36) PRIMARY KEY, name VARCHAR(32) NOT NULL, "
                        + "first_seen BIGINT NOT NULL, last_seen BIGINT NOT NULL, last_ip VARCHAR(45) NOT NULL)");
                createIndex(s, "idx_vigil_players_name", "vigil_players (name)");

                s.execute("CREATE TABLE IF NOT EXISTS vigil_ips (uuid CHAR(36) NOT NULL, ip VARCHAR(45) NOT NULL, "
                        + "last_seen BIGINT NOT NULL, PRIMARY KEY (uuid, ip))");
                createIndex(s, "idx_vigil_ips_ip", "vigil_ips (ip)");

                s.execute("CREATE TABLE IF NOT EXISTS vigil_notes (" + id + "uuid CHAR(36) NOT NULL, "
                        + "author CHAR(36) NOT NULL, author_name VARCHAR(32) NOT NULL, text VARCHAR(512) NOT NULL, "
                        + "created BIGINT NOT NULL)");
                createIndex(s, "idx_vigil_notes_uuid", "vigil_notes (uuid)");

                s.execute("CREATE TABLE IF NOT EXISTS vigil_events (" + id + "uuid CHAR(36) NOT NULL, "
                        + "type VARCHAR(24) NOT NULL, actor VARCHAR(32) NOT NULL, detail VARCHAR(255) NOT NULL, "
                        + "created BIGINT NOT NULL)");
                // Leading with uuid and then created serves per-player lookups ordered by time.
                createIndex(s, "idx_vigil_events_uuid", "vigil_events (uuid, created)");

                // Reports: the evidence record and its handling by staff in one row. The indexes
                // serve "everything in this state", "everything about this subject" and
                // "untold results for this reporter".
                s.execute("CREATE TABLE IF NOT EXISTS vigil_reports (" + id
                        + "target CHAR(36) NOT NULL, target_name VARCHAR(32) NOT NULL, "
                        + "reporter CHAR(36) NOT NULL, reporter_name VARCHAR(32) NOT NULL, "
                        + "reason VARCHAR(32) NOT NULL, detail VARCHAR(255) NOT NULL DEFAULT '', "
                        + "world VARCHAR(64) NOT NULL DEFAULT '', x INT NOT NULL DEFAULT 0, y INT NOT NULL DEFAULT 0, "
                        + "z INT NOT NULL DEFAULT 0, ping INT NOT NULL DEFAULT 0, evidence TEXT NOT NULL, "
                        + "created BIGINT NOT NULL, state VARCHAR(8) NOT NULL, "
                        + "staff CHAR(36) NOT NULL DEFAULT '', staff_name VARCHAR(32) NOT NULL DEFAULT '', "
                        + "closed BIGINT NOT NULL DEFAULT 0, outcome VARCHAR(24) NOT NULL DEFAULT '', "
                        + "told INT NOT NULL DEFAULT 0)");
                createIndex(s, "idx_vigil_reports_state", "vigil_reports (state, created)");
                createIndex(s, "idx_vigil_reports_target", "vigil_reports (target, created)");
                createIndex(s, "idx_vigil_reports_reporter", "vigil_reports (reporter, told)");

                // One row per ladder step served.
                s.execute("CREATE TABLE IF NOT EXISTS vigil_punishments (" + id
                        + "uuid CHAR(36) NOT NULL, name VARCHAR(32) NOT NULL, ladder VARCHAR(32) NOT NULL, "
                        + "step INT NOT NULL, type VARCHAR(16) NOT NULL, duration VARCHAR(16) NOT NULL, "
                        + "staff VARCHAR(32) NOT NULL, created BIGINT NOT NULL)");
                createIndex(s, "idx_vigil_punishments_uuid", "vigil_punishments (uuid, ladder)");

                // Staff duty shifts.
                s.execute("CREATE TABLE IF NOT EXISTS vigil_duty (" + id
                        + "uuid CHAR(36) NOT NULL, name VARCHAR(32) NOT NULL, started BIGINT NOT NULL, ended BIGINT NOT NULL)");
                createIndex(s, "idx_vigil_duty_started", "vigil_duty (started)");

                // Only the first writer wins, so a fresh install is recorded and an old one is not
                // overwritten. migrate() reads it back to know whether an upgrade is due.
                s.execute(mysql
                        ? "INSERT IGNORE INTO vigil_meta (name, value) VALUES ('schema', '" + SCHEMA + "')"
                        : "INSERT OR IGNORE INTO vigil_meta (name, value) VALUES ('schema', '" + SCHEMA + "')");

                migrate(c, s);
            }
        } catch (SQLException e) {
            // The constructor is throwing, so no caller will ever hold this object to close it;
            // the pool is shut here instead.
            pool.close();
            throw e;
        }
    }

    /**
     * Raises HikariCP's log level to WARN so its INFO startup lines stay out of the console.
     *
     * <p>Log4j is reached by name rather than imported, so a server without it is left untouched.
     */
    private static void quietHikari() {
        try {
            Class.forName("org.apache.logging.log4j.core.config.Configurator")
                    .getMethod("setLevel", String.class, Class.forName("org.apache.logging.log4j.Level"))
                    .invoke(null, "com.zaxxer.hikari",
                            Class.forName("org.apache.logging.log4j.Level").getField("WARN").get(null));
        } catch (ReflectiveOperationException | LinkageError ignore) {
            // Best-effort: the cost of being wrong is some noisy log lines.
        }
    }

    /**
     * Bring an older database up to {@link #SCHEMA}. Safe to run on every startup and running it
     * twice is harmless.
     */
    private void migrate(Connection c, Statement s) throws SQLException {
        // The INSERT above runs before this, so the row is normally present; 1 only applies if it
        // is absent.
        int found = 1;
        try (ResultSet rs = s.executeQuery("SELECT value FROM vigil_meta WHERE name = 'schema'")) {
            if (rs.next()) found = Integer.parseInt(rs.getString(1));
        }
        // The version only ever rises: a stored value above SCHEMA is left as it is. Example:
        // stored "3" with SCHEMA 4 becomes "4".
        if (found < SCHEMA) {
            // The CREATE TABLE IF NOT EXISTS statements above already ran; only the version is left.
            s.execute("UPDATE vigil_meta SET value = '" + SCHEMA + "' WHERE name = 'schema'");
        }
    }

    /** Create an index if it is not already there. */
    private void createIndex(Statement s, String name, String on) throws SQLException {
        if (mysql) {
            try {
                s.execute("CREATE INDEX " + name + " ON " + on);
            } catch (SQLException e) {
                // MySQL has no CREATE INDEX IF NOT EXISTS; duplicate-key ("already exists") is the
                // normal second-start error and means we are done.
                if (e.getErrorCode() != 1061) throw e; // 1061 = ER_DUP_KEYNAME
            }
        } else {
            s.execute("CREATE INDEX IF NOT EXISTS " + name + " ON " + on);
        }
    }

    public boolean mysql() {
        return mysql;
    }

    /**
     * All-or-nothing: the work runs on one connection with auto-commit off, is committed on success
     * and rolled back on failure. Auto-commit is put back before the connection is returned.
     */
    public <T> CompletableFuture<T> transaction(Work<T> work) {
        return submit(c -> {
            c.setAutoCommit(false);
            try {
                T result = work.run(c);
                c.commit();
                return result;
            } catch (SQLException | RuntimeException e) {
                // After the rollback the original exception is rethrown, so the future completes
                // exceptionally with it.
                c.rollback();
                throw e;
            } finally {
                // This runs before submit's try-with-resources hands the connection back to the
                // pool, so later work sees auto-commit on again.
                c.setAutoCommit(true);
            }
        });
    }

    /** "MySQL" or "SQLite". */
    public String kind() {
        return mysql ? "MySQL" : "SQLite";
    }

    /** Run a unit of work on the database thread; complete the returned future with its result. */
    public <T> CompletableFuture<T> submit(Work<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        worker.execute(() -> {
            try (Connection c = pool.getConnection()) {
                // Any Throwable, Errors included, lands in the future; otherwise a failure would
                // end the task with no result and the caller's future would never complete.
                future.complete(work.run(c));
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public void close() {
        // shutdown() still runs tasks already queued. A submit after this point is rejected by the
        // executor with RejectedExecutionException rather than a failed future.
        worker.shutdown();
        try {
            worker.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it; the pool is closed
            // either way.
            Thread.currentThread().interrupt();
        }
        // The pool closes after at most 10 seconds of waiting, even if a task is still running.
        pool.close();
    }

    @FunctionalInterface
    public interface Work<T> {
        T run(Connection connection) throws SQLException;
    }
}
