package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/** Asks a player something and takes their next chat line as the answer. */
public final class ChatPrompt implements Listener {

	private static final long TIMEOUT_TICKS = 60 * 20L;

	private final Vigil plugin;
	private final Map<UUID, Prompt> waiting = new ConcurrentHashMap<>();

	// A class, not a record: a prompt is matched by identity.
	private static final class Prompt {
		final Consumer<String> answer;
		final Runnable cancel;

		Prompt(Consumer<String> answer, Runnable cancel) {
			this.answer = answer;
			this.cancel = cancel;
		}
	}

	public ChatPrompt(Vigil plugin) {
		this.plugin = plugin;
	}

	/** Closes the inventory and asks; the answer or the cancel runs on the player's thread. */
	public void ask(Player player, String key, Consumer<String> answer, Runnable cancel, TagResolver... tags) {
		player.closeInventory();
		Messages m = plugin.state().messages();
		m.send(player, key, tags);
		m.send(player, "prompt.hint");
		UUID id = player.getUniqueId();
		Prompt prompt = new Prompt(answer, cancel);
		waiting.put(id, prompt);
		player.getScheduler().runDelayed(plugin, task -> {
			if (!waiting.remove(id, prompt)) return;
			plugin.state().messages().send(player, "prompt.timeout");
			cancel.run();
		}, null, TIMEOUT_TICKS);
	}

	public boolean waiting(UUID id) {
		return waiting.containsKey(id);
	}

	// First of all chat listeners, cancelled or not: the line is the answer and nobody else sees it.
	@EventHandler(priority = EventPriority.LOWEST)
	public void onChat(AsyncChatEvent event) {
		Player player = event.getPlayer();
		Prompt prompt = waiting.remove(player.getUniqueId());
		if (prompt == null) return;
		event.setCancelled(true);
		String text = Messages.plainText(event.originalMessage()).trim();
		Tasks.on(plugin, player, () -> {
			if (!text.equalsIgnoreCase("cancel")) {
				prompt.answer.accept(text);
				return;
			}
			plugin.state().messages().send(player, "prompt.cancelled");
			prompt.cancel.run();
		});
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		waiting.remove(event.getPlayer().getUniqueId());
	}
}
