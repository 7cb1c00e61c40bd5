/*
 * Posts staff events as embed messages to a Discord webhook. On each send call the current config
 * is read, so URL and event changes take effect without rebuilding this object. The JSON body is
 * assembled by hand, with every text value passed through json, and is sent through one shared
 * HttpClient. Failures are reported by asynchronous callbacks, which share the volatile
 * lastWarning timestamp to rate-limit the warnings they log.
 */
package dev.dranedex.vigil.hook;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.message.Messages;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * Staff events to a Discord webhook.
 *
 * <p>Wording comes from the plugin's messages. Requests are sent
 * asynchronously; failures are logged at most once every ten minutes.
 */
public final class Discord {

    private final Vigil plugin;
    /**
     * A single client is reused for every post; it allows 5 seconds to connect, while each request
     * sets a 10-second overall timeout.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    /**
     * Epoch milliseconds of the last logged failure; it starts at 0, so the first failure always
     * logs; volatile because the callbacks run on the HTTP client's threads.
     */
    private volatile long lastWarning;

    public Discord(Vigil plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends if the webhook is set and the event is switched on.
     */
    public void send(String event, int color, TagResolver... tags) {
        PluginConfig.DiscordSettings cfg = plugin.state().config().discord();
        if (cfg.url().isBlank() || !cfg.events().contains(event)) return;

        Messages m = plugin.state().messages();
        // Keys are built from the event name, so an event "x" reads discord.x.title and
        // discord.x.text.
        String title = m.plain("discord." + event + ".title", tags);
        String text = m.plain("discord." + event + ".text", tags);

        // The color is inserted as a raw number, and every string goes through json; the timestamp
        // is the ISO-8601 text from Instant.toString.
        String body = "{\"username\":" + json(cfg.name())
                + ",\"embeds\":[{\"title\":" + json(title)
                + ",\"description\":" + json(text)
                + ",\"color\":" + color
                + ",\"footer\":{\"text\":" + json(cfg.server()) + "}"
                + ",\"timestamp\":" + json(Instant.now().toString()) + "}]}";

        HttpRequest request = HttpRequest.newBuilder(URI.create(cfg.url()))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .header("User-Agent", "Vigil/" + plugin.getPluginMeta().getVersion())
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();

        http.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
            // The status is 0 when no response arrived; only a call with no error and a code below
            // 300, such as 204, returns quietly, while 404 falls through to the warning.
            int code = response == null ? 0 : response.statusCode();
            if (error == null && code < 300) return;

            long now = System.currentTimeMillis();
            // A failure at minute 0 logs, another at minute 5 is dropped, and one at minute 11
            // logs again.
            if (now - lastWarning < 600_000) return; // ten minutes apart, no more
            lastWarning = now;
            plugin.getComponentLogger().warn(
                    "Discord didn't take the message ({}). Check config.yml > discord > webhook-url.",
                    error != null ? error.getClass().getSimpleName() : "HTTP " + code);
        });
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                // Carriage returns are dropped entirely, so "a\r\nb" becomes "a\nb".
                case '\r' -> {}
                case '\t' -> out.append("\\t");
                default -> {
                    if (c < ' ') out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
            }
        }
        return out.append('"').toString();
    }
}
