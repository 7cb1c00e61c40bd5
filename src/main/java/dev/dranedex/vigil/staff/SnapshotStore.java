/*
 * Snapshot bytes live in one file per player UUID under the snapshots folder. write, read and
 * delete each queue a job through later, which runs it on one daemon thread and returns a future
 * for its result or failure. Because there is a single thread, jobs run in the order they were
 * queued, so a read queued after a write sees that write. deleteNow skips the queue, and close
 * stops the worker.
 */
package dev.dranedex.vigil.staff;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Staff snapshots on disk, one file per player, handled in order on one background thread.
 */
public final class SnapshotStore {

    private final Path folder;
    /**
     * A single thread keeps jobs in order; as a daemon it does not hold the JVM open.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "Vigil snapshots");
        thread.setDaemon(true);
        return thread;
    });

    public SnapshotStore(File dataFolder) {
        this.folder = dataFolder.toPath().resolve("snapshots");
    }

    private Path file(UUID id) {
        return this.folder.resolve(id + ".bin");
    }

    /** Written to a temporary file first and moved over, so a crash never leaves half a snapshot. */
    public CompletableFuture<Void> write(UUID id, byte[] data) {
        return later(() -> {
            Files.createDirectories(this.folder);
            // One temporary file per id; writes for the same id never overlap, because they run on
            // one thread.
            Path temp = this.folder.resolve(id + ".tmp");
            try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                // A channel write may take only part of the buffer, so it loops until nothing
                // remains.
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
                // Data and metadata reach the disk before the move, so the moved file is complete.
                channel.force(true);
            }
            // The move fails rather than falling back to copying when the file system cannot move
            // atomically, and the future then completes with that error.
            Files.move(temp, file(id), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return null;
        });
    }

    /** The stored bytes, or null when there are none. */
    public CompletableFuture<byte[]> read(UUID id) {
        return later(() -> {
            try {
                return Files.readAllBytes(file(id));
            } catch (NoSuchFileException e) {
                // A missing file counts as no snapshot, not as a failure.
                return null;
            }
        });
    }

    public CompletableFuture<Void> delete(UUID id) {
        return later(() -> {
            deleteNow(id);
            return null;
        });
    }

    /** Deletes at once, on the calling thread. */
    public void deleteNow(UUID id) throws IOException {
        // Not queued, so it can run before a queued write for the same id and be undone by it.
        Files.deleteIfExists(file(id));
    }

    /** Finishes the pending work; nothing new is taken afterwards. */
    public void close() {
        this.worker.shutdown();
        try {
            // The result is not checked: after 10 seconds close returns even if jobs are still
            // queued.
            this.worker.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private <T> CompletableFuture<T> later(Callable<T> job) {
        CompletableFuture<T> done = new CompletableFuture<>();
        try {
            // A job's exception completes the future instead of reaching the worker thread.
            this.worker.execute(() -> {
                try {
                    done.complete(job.call());
                } catch (Exception e) {
                    done.completeExceptionally(e);
                }
            });
        } catch (RejectedExecutionException e) {
            // After close the executor rejects new jobs; the caller gets a failed future instead
            // of a thrown exception.
            done.completeExceptionally(e);
        }
        return done;
    }
}
