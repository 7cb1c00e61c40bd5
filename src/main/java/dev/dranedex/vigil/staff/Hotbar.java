package dev.dranedex.vigil.staff;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.message.Messages;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/**
 * The staff tools on the hotbar. Each tool carries its id in the item's data, so it is found again
 * wherever it ended up.
 */
public final class Hotbar {

    private final Vigil plugin;
    private final NamespacedKey toolKey;

    public Hotbar(Vigil plugin) {
        this.plugin = plugin;
        this.toolKey = new NamespacedKey(plugin, "tool");
    }

    /** Puts every enabled tool in its slot, replacing the old ones (after a reload or a vanish change). */
    public void give(Player player) {
        strip(player);
        Messages m = this.plugin.state().messages();
        String lang = m.language(player);
        boolean vanished = this.plugin.vanish().isVanished(player);
        int open = this.plugin.reportService().openCount();
        for (PluginConfig.Tool tool : this.plugin.state().config().hotbar()) {
            boolean on = switch (tool.id()) {
                case "vanish" -> vanished;
                case "reports" -> open > 0;
                default -> true;
            };
            String key = switch (tool.id()) {
                case "vanish" -> on ? "tool.vanish.name-on" : "tool.vanish.name-off";
                case "reports" -> on ? "tool.reports.name" : "tool.reports.name-none";
                default -> "tool." + tool.id() + ".name";
            };
            ItemStack item = new ItemStack(on ? tool.material() : tool.materialOff());
            if (on && tool.id().equals("reports")) {
                this.plugin.items().amount(item, open);
            }
            item.editMeta(meta -> {
                meta.displayName(m.itemKey(lang, key, Messages.text("count", open), Messages.plural(open)));
                meta.getPersistentDataContainer().set(this.toolKey, PersistentDataType.STRING, tool.id());
            });
            player.getInventory().setItem(tool.slot(), item);
        }
    }

    /** Removes every tool from the whole inventory. */
    public void strip(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (toolOf(contents[i]) != null) {
                inventory.setItem(i, null);
            }
        }
    }

    /** The id of the tool this item is, or null. */
    public @Nullable String toolOf(@Nullable ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(this.toolKey, PersistentDataType.STRING);
    }
}
