/*
 * Reads the update URL from config.yml asynchronously, then fetches it over HTTP with five-second
 * connect and request timeouts. It compares the first line of the reply with the plugin's own
 * version. A newer version is logged along with the URL. Every problem is logged at info level as
 * a failed check rather than thrown.
 */
package dev.dranedex.vigil.hook;

import dev.dranedex.vigil.Vigil;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Asks {@code updates.url} (a plain-text file whose first line is the newest version) once at
 * startup and says so in the console when there is a newer Vigil.
 */
public final class Updates {

    private final Vigil plugin;

    public Updates(Vigil plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // A broken config.yml fails the read; StateLoader already reports it.
        plugin.configEditor().read().thenAccept(config -> check(config.getString("updates.url", "").trim()));
    }

    private void check(String url) {
        // A blank or missing setting turns the check off.
        if (url.isEmpty()) return;
        String current = plugin.getPluginMeta().getVersion();
        try {
            // A malformed URL, or one with an unusable scheme, throws IllegalArgumentException
            // here or at the builder, which is logged as "bad URL".
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(5))
                    .header("User-Agent", "Vigil/" + current)
                    .build();
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).followRedirects(HttpClient.Redirect.NORMAL).build()
                    .sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
                        // Any status below 300 counts as success; stripping the body first means
                        // leading blank lines are skipped before the first line is taken.
                        String newest = error == null && response.statusCode() < 300
                                ? response.body().strip().lines().findFirst().orElse("").trim() : "";
                        // An error, a bad status or a reply line without any digit all leave no
                        // usable version; the log then names the exception's cause class, the HTTP
                        // status, or the missing version.
                        if (!newest.matches(".*\\d.*")) {
                            failed(error != null ? (error.getCause() != null ? error.getCause() : error).getClass().getSimpleName()
                                    : response.statusCode() >= 300 ? "HTTP " + response.statusCode() : "no version in the reply");
                        } else if (newer(newest, current)) {
                            plugin.getComponentLogger().info("Vigil {} is out (this is {}): {}", newest, current, url);
                        }
                    });
        } catch (IllegalArgumentException e) {
            failed("bad URL");
        }
    }

    private void failed(String why) {
        plugin.getComponentLogger().info("Update check failed ({}).", why);
    }

    /** Whether version a is above b, comparing the numbers in them one by one (1.10 > 1.9). */
    private static boolean newer(String a, String b) {
        // Leading non-digits such as "v" are dropped, then the text is split on runs of
        // non-digits: "v1.10.2-beta" gives [1, 10, 2].
        String[] x = a.replaceFirst("^\\D+", "").split("\\D+");
        String[] y = b.replaceFirst("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing part counts as zero, so 1.2 equals 1.2.0; BigInteger keeps long digit runs
            // from overflowing. For 1.10 against 1.9, the 1s are equal, then 10 > 9 gives true.
            int c = part(x, i).compareTo(part(y, i));
            if (c != 0) return c > 0;
        }
        // Equal versions are not newer.
        return false;
    }

    private static BigInteger part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? new BigInteger(parts[i]) : BigInteger.ZERO;
    }
}
