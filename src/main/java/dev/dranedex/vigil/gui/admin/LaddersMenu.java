/*
 * Lists every punishment ladder from the loaded config as one button, with one lore line per step
 * giving its ordinal and a description from the punish service. Row count and slot placement both
 * come from the ladder count, via balancedRows and balanced. Clicking a ladder opens the generic
 * list editor on that ladder's config path in ladder mode, and its back action rebuilds this menu
 * with the same back action, so the chain back to the caller is kept.
 */
package dev.dranedex.vigil.gui.admin;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.report.ReportService;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * Straffstegarna: en knapp per stege som listar dess steg. Ett klick öppnar
 * stegen för redigering.
 */
public final class LaddersMenu extends Menu {

    /**
     * Read from state on each call, so rows() and draw() both see the config as it is when the
     * menu is built.
     */
    private List<dev.dranedex.vigil.punish.Ladder> ladders() {
        return state.config().punish().ladders();
    }

    private final @Nullable Runnable back;

    public LaddersMenu(Vigil plugin, org.bukkit.entity.Player viewer,
            @Nullable Runnable back) {
        super(plugin, viewer);
        this.back = back;
    }

    @Override
    protected int rows() { return balancedRows(ladders().size()); }

    @Override
    protected Component title() {
        return m.get(lang, "admin.ladders.title",
                Messages.text("backend", plugin.punishService().backend().pluginName()));
    }

    @Override
    protected @Nullable Runnable back() { return back; }

    @Override
    protected void draw() {
        List<dev.dranedex.vigil.punish.Ladder> list = ladders();
        for (int i = 0; i < list.size(); i++) {
            dev.dranedex.vigil.punish.Ladder ladder = list.get(i);
            List<Component> lore = new ArrayList<>();
            for (int s = 0; s < ladder.steps().size(); s++) {
                lore.add(m.itemKey(lang, "admin.ladders.step",
                        Messages.text("nth", plugin.punishService().ordinal(lang, s)),
                        net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.component(
                                "what", plugin.punishService().describe(lang, ladder.steps().get(s)))));
            }
            lore.add(Component.empty());
            lore.add(m.itemKey(lang, "admin.ladders.action"));
            // The icon reuses the material of the report reason whose id equals the ladder id, or
            // paper when no reason matches.
            var material = state.config().reports().reasons().stream()
                    .filter(r -> r.id().equals(ladder.id()))
                    .map(r -> r.material())
                    .findFirst().orElse(Material.PAPER);
            set(balanced(i, list.size()), plugin.items().button(material,
                    m.itemKey(lang, "punish.ladder-name", ReportService.reasonTag(m, lang, ladder.id())),
                    lore), click -> {
                click();
                // The path is punishments.ladders. plus the ladder id, and validStep turns away
                // any prompted line that does not parse as a step.
                ListMenu.open(plugin, viewer, "punishments.ladders." + ladder.id(), "ladder",
                        ListMenu::validStep, () -> new LaddersMenu(plugin, viewer, back).open(),
                        ReportService.reasonShortTag(m, lang, ladder.id()));
            });
        }
    }

}
