/*
 * Builds the Brigadier command trees for staff tools and registers them when Paper fires its
 * COMMANDS lifecycle event. root() assembles /staff with every subcommand, and the per-feature
 * builders (vanish, freeze, inv, ender, staffChat, punish, reports) take the literal name as a
 * parameter so the same tree also serves as a standalone shortcut when config enables it. Player
 * arguments share name() for suggestions, then resolve through visible() for online-only targets
 * or anyone() for targets that may be offline. asPlayer() gates actions that need a player sender.
 * Asynchronous storage results are moved back onto the player's own scheduler before any message
 * is sent or menu is opened.
 */
package dev.dranedex.vigil.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.VigilState;
import dev.dranedex.vigil.gui.AlertsMenu;
import dev.dranedex.vigil.gui.FileMenu;
import dev.dranedex.vigil.gui.InventoryMenu;
import dev.dranedex.vigil.gui.PunishMenu;
import dev.dranedex.vigil.gui.ReasonsMenu;
import dev.dranedex.vigil.gui.ReportMenu;
import dev.dranedex.vigil.gui.ReportsMenu;
import dev.dranedex.vigil.gui.Subject;
import dev.dranedex.vigil.gui.admin.AdminMenu;
import dev.dranedex.vigil.message.Messages;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * The staff commands: {@code /staff}, {@code /vanish}, {@code /freeze} and a handful of
 * specialty tools. Everything is registered on the Paper lifecycle.
 */
public final class StaffCommands {

	/**
	 * Permission nodes checked by the requires() predicates below and by help(); a node the sender
	 * lacks hides the matching branch from that sender's completion and execution.
	 */
	public static final String STAFF_MODE = "vigil.staffmode";
	public static final String BUILD = "vigil.staffmode.build";
	public static final String VANISH = "vigil.vanish";
	public static final String VANISH_OTHERS = "vigil.vanish.others";
	public static final String VANISH_SEE = "vigil.vanish.see";
	public static final String TP = "vigil.tp";
	public static final String FILE = "vigil.file";
	public static final String INV = "vigil.inv";
	public static final String INV_EDIT = "vigil.inv.edit";
	public static final String NOTES = "vigil.notes";
	public static final String NOTES_DELETE_OTHERS = "vigil.notes.delete.others";
	public static final String FREEZE = "vigil.freeze";
	public static final String FREEZE_EXEMPT = "vigil.freeze.exempt";
	public static final String FOLLOW = "vigil.follow";
	public static final String SEE_IP = "vigil.see.ip";
	public static final String REPORT = "vigil.report";
	public static final String REPORT_EXEMPT = "vigil.report.exempt";
	public static final String REPORT_NO_COOLDOWN = "vigil.report.nocooldown";
	public static final String REPORTS = "vigil.reports";
	public static final String STAFF_CHAT = "vigil.staffchat";
	public static final String CHAT = "vigil.chat";
	public static final String ALERTS = "vigil.alerts";
	public static final String ALERTS_EXEMPT = "vigil.alerts.exempt";
	public static final String LIST = "vigil.list";
	public static final String PUNISH = "vigil.punish";
	public static final String PUNISH_CHOOSE = "vigil.punish.choose";
	public static final String ADMIN = "vigil.admin";

	/**
	 * The order here is the order of the sections in help output, and each name also forms the
	 * message key help.group-<name>.
	 */
	private static final List<String> HELP_GROUPS = List.of("duty", "players", "team", "admin");

	/**
	 * Each key builds the message keys help.usage.<key> and help.text.<key>. Several entries share
	 * one node (TP covers tp and next), so a single permission can unlock more than one help line.
	 * List order sets the line order within a group.
	 */
	private static final List<HelpEntry> HELP = List.of(
			new HelpEntry(STAFF_MODE, "duty", "staff"),
			new HelpEntry(VANISH, "duty", "vanish"),
			new HelpEntry(VANISH_OTHERS, "duty", "vanish-other"),
			new HelpEntry(TP, "duty", "tp"),
			new HelpEntry(TP, "duty", "next"),
			new HelpEntry(FILE, "players", "file"),
			new HelpEntry(INV, "players", "inv"),
			new HelpEntry(INV, "players", "ender"),
			new HelpEntry(NOTES, "players", "note"),
			new HelpEntry(FOLLOW, "players", "follow"),
			new HelpEntry(FREEZE, "players", "freeze"),
			new HelpEntry(FREEZE, "players", "reply"),
			new HelpEntry(REPORTS, "players", "reports"),
			new HelpEntry(PUNISH, "players", "punish"),
			new HelpEntry(STAFF_CHAT, "team", "chat"),
			new HelpEntry(ALERTS, "team", "alerts"),
			new HelpEntry(LIST, "team", "list"),
			new HelpEntry(CHAT, "team", "chatlock"),
			new HelpEntry(CHAT, "team", "chatclear"),
			new HelpEntry(CHAT, "team", "slow"),
			new HelpEntry(ADMIN, "admin", "admin"),
			new HelpEntry(ADMIN, "admin", "about"),
			new HelpEntry(ADMIN, "admin", "reload"));

	private final Vigil plugin;

	public StaffCommands(final Vigil plugin) {
		this.plugin = plugin;
	}

	/** Subscribes the commands to the registry event. */
	public void register() {
		// Config is read inside the handler, so the shortcut choices follow the config as it
		// stands when the event fires, not when register() was called.
		this.plugin.getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
			Commands registrar = event.registrar();
			// The main tree is registered as "staff" with "vigil" as its alias.
			registrar.register(this.root(), "Vigil: staff mode, vanish and staff tools", List.of("vigil"));
			var cfg = this.plugin.state().config();
			// Each shortcut is added only if config enables its exact name, so disabling one
			// leaves the same action reachable under /staff.
			if (cfg.shortcut("staffmode")) {
				registrar.register(Commands.literal("staffmode")
						.requires(src -> src.getSender().hasPermission(STAFF_MODE))
						.executes(ctx -> this.toggle(ctx.getSource().getSender()))
						.build(), "Enter or leave staff mode");
			}
			// "vanish" and "v" are checked separately; either, both or neither may be registered,
			// each built from a fresh vanish() tree.
			for (String name : List.of("vanish", "v")) {
				if (cfg.shortcut(name)) {
					registrar.register(this.vanish(name).build(), "Turn invisible or visible");
				}
			}
			if (cfg.shortcut("punish")) {
				registrar.register(this.punish("punish").build(), "Punish a player");
			}
			if (cfg.shortcut("sc")) {
				registrar.register(this.staffChat("sc").build(), "Talk to the staff team");
			}
			if (cfg.shortcut("stafflist")) {
				registrar.register(Commands.literal("stafflist")
						.requires(src -> src.getSender().hasPermission(LIST))
						.executes(ctx -> this.list(ctx.getSource().getSender()))
						.build(), "Who is on duty");
			}
			for (String name : List.of("freeze", "ss")) {
				if (cfg.shortcut(name)) {
					registrar.register(this.freeze(name).build(), "Freeze or release a player");
				}
			}
			if (cfg.shortcut("invsee")) {
				registrar.register(this.inv("invsee").build(), "Look at a player's inventory");
			}
			// Both /report and the /reports shortcut depend on reports being enabled, but root()
			// adds its "reports" child whatever this setting is.
			if (cfg.reports().enabled()) {
				registrar.register(Commands.literal("report")
						.requires(src -> src.getSender().hasPermission(REPORT))
						.then(this.reportTarget())
						.build(), "Report a player to the staff");
				if (cfg.shortcut("reports")) {
					registrar.register(this.reports("reports").build(), "The open reports");
				}
			}
			if (cfg.shortcut("endersee")) {
				registrar.register(this.ender("endersee").build(), "Look at a player's ender chest");
			}
		});
	}

	/**
	 * Returns true at the first node the sender holds; with no nodes given, the loop never runs
	 * and the result is false.
	 */
	private static boolean any(final CommandSender sender, final String... permissions) {
		for (String p : permissions) {
			if (sender.hasPermission(p)) {
				return true;
			}
		}
		return false;
	}

	private LiteralCommandNode<CommandSourceStack> root() {
		// A sender must hold at least one listed node to see /staff at all. VANISH_OTHERS,
		// INV_EDIT and the other sub-nodes are not listed, so holding only one of those does not
		// unlock the root.
		return Commands.literal("staff")
				.requires(src -> any(src.getSender(),
						STAFF_MODE, VANISH, TP, FILE, INV, NOTES, FOLLOW, FREEZE, REPORTS, STAFF_CHAT, ALERTS, LIST, CHAT,
						PUNISH, ADMIN))
				.executes(ctx -> {
					CommandSender sender = ctx.getSource().getSender();
					// A bare /staff toggles staff mode for a player who may use it; the console
					// and players without STAFF_MODE get the filtered help instead.
					if (sender instanceof Player p && p.hasPermission(STAFF_MODE)) {
						return this.toggle(p);
					}
					this.help(sender);
					return Command.SINGLE_SUCCESS;
				})
				.then(this.vanish("vanish"))
				.then(this.freeze("freeze"))
				.then(this.inv("inv"))
				.then(this.ender("ender"))
				.then(Commands.literal("tp").requires(src -> src.getSender().hasPermission(TP))
						.then(this.online((sender, target) -> this.asPlayer(sender, p -> this.plugin.jumps().to(p, target, "jump.to")))))
				.then(Commands.literal("next").requires(src -> src.getSender().hasPermission(TP))
						.executes(ctx -> {
							// "next" takes no argument; a console sender gets the players-only
							// message.
							this.asPlayer(ctx.getSource().getSender(), p -> this.plugin.jumps().next(p));
							return Command.SINGLE_SUCCESS;
						}))
				.then(Commands.literal("follow").requires(src -> src.getSender().hasPermission(FOLLOW))
						.then(this.online((sender, target) -> this.asPlayer(sender, p -> this.plugin.follow().start(p, target)))))
				.then(Commands.literal("file").requires(src -> src.getSender().hasPermission(FILE))
						.then(this.name().executes(ctx -> {
							CommandSender sender = ctx.getSource().getSender();
							// The name goes through anyone() rather than visible(), so a file can
							// be opened for a player who is offline but has a stored record.
							this.asPlayer(sender, p -> this.anyone(p, StringArgumentType.getString(ctx, "player"),
									subject -> FileMenu.open(this.plugin, p, subject, null)));
							return Command.SINGLE_SUCCESS;
						})))
				.then(Commands.literal("note").requires(src -> src.getSender().hasPermission(NOTES))
						.then(this.name().then(Commands.argument("text", StringArgumentType.greedyString())
								.executes(ctx -> {
									CommandSender sender = ctx.getSource().getSender();
									// The note text is read before the lookup because anyone() may
									// finish later on another thread.
									String text = StringArgumentType.getString(ctx, "text");
									this.asPlayer(sender, p -> this.anyone(p, StringArgumentType.getString(ctx, "player"),
											subject -> this.note(p, subject, text)));
									return Command.SINGLE_SUCCESS;
								}))))
				.then(Commands.literal("reply").requires(src -> src.getSender().hasPermission(FREEZE))
						.then(this.name().then(Commands.argument("message", StringArgumentType.greedyString())
								.executes(ctx -> {
									CommandSender sender = ctx.getSource().getSender();
									// Reply needs no player sender, so the console can answer a
									// frozen player, but the target must be online and visible to
									// the sender.
									Player target = this.visible(sender, StringArgumentType.getString(ctx, "player"));
									if (target != null) {
										this.plugin.freeze().reply(sender, target, StringArgumentType.getString(ctx, "message"));
									}
									return Command.SINGLE_SUCCESS;
								}))))
				.then(this.reports("reports"))
				.then(this.staffChat("chat"))
				.then(this.punish("punish"))
				.then(Commands.literal("alerts").requires(src -> src.getSender().hasPermission(ALERTS))
						.executes(ctx -> {
							this.asPlayer(ctx.getSource().getSender(), p -> {
								// The "open" sound is played before the menu opens; both need a
								// player, hence asPlayer.
								this.plugin.state().config().sounds().play(this.plugin, p, "open");
								new AlertsMenu(this.plugin, p).open();
							});
							return Command.SINGLE_SUCCESS;
						}))
				.then(Commands.literal("list").requires(src -> src.getSender().hasPermission(LIST))
						.executes(ctx -> this.list(ctx.getSource().getSender())))
				.then(Commands.literal("chatlock").requires(src -> src.getSender().hasPermission(CHAT))
						.executes(ctx -> {
							this.plugin.publicChat().toggleLock(ctx.getSource().getSender());
							return Command.SINGLE_SUCCESS;
						}))
				.then(Commands.literal("chatclear").requires(src -> src.getSender().hasPermission(CHAT))
						.executes(ctx -> {
							this.plugin.publicChat().clear(ctx.getSource().getSender());
							return Command.SINGLE_SUCCESS;
						}))
				.then(Commands.literal("slow").requires(src -> src.getSender().hasPermission(CHAT))
						.executes(ctx -> {
							// A bare /staff slow passes 0 seconds; the argument form limits values
							// to 0 through 3600, and Brigadier rejects anything outside that range
							// before this runs.
							this.plugin.publicChat().slow(ctx.getSource().getSender(), 0);
							return Command.SINGLE_SUCCESS;
						})
						.then(Commands.argument("seconds", IntegerArgumentType.integer(0, 3600))
								.executes(ctx -> {
									this.plugin.publicChat().slow(ctx.getSource().getSender(),
											IntegerArgumentType.getInteger(ctx, "seconds"));
									return Command.SINGLE_SUCCESS;
								})))
				.then(Commands.literal("help").executes(ctx -> {
					this.help(ctx.getSource().getSender());
					return Command.SINGLE_SUCCESS;
				}))
				.then(Commands.literal("admin").requires(src -> src.getSender().hasPermission(ADMIN))
						.executes(ctx -> {
							this.asPlayer(ctx.getSource().getSender(), p -> {
								this.plugin.state().config().sounds().play(this.plugin, p, "open");
								new AdminMenu(this.plugin, p).open();
							});
							return Command.SINGLE_SUCCESS;
						}))
				.then(Commands.literal("about").requires(src -> src.getSender().hasPermission(ADMIN))
						.executes(ctx -> {
							this.about(ctx.getSource().getSender());
							return Command.SINGLE_SUCCESS;
						}))
				.then(Commands.literal("reload").requires(src -> src.getSender().hasPermission(ADMIN))
						.executes(ctx -> {
							// The sender is passed on so the reload can report its outcome to
							// whoever ran it.
							this.plugin.reload(ctx.getSource().getSender());
							return Command.SINGLE_SUCCESS;
						}))
				.build();
	}

	/**
	 * Without an argument the sender toggles their own vanish. The target child additionally
	 * requires VANISH_OTHERS, so naming yourself also needs that node.
	 */
	private LiteralArgumentBuilder<CommandSourceStack> vanish(final String name) {
		return Commands.literal(name)
				.requires(src -> src.getSender().hasPermission(VANISH))
				.executes(ctx -> {
					this.asPlayer(ctx.getSource().getSender(),
							p -> this.plugin.vanish().set(p, !this.plugin.vanish().isVanished(p), true, true));
					return Command.SINGLE_SUCCESS;
				})
				.then(this.online((sender, target) -> {
					// Naming yourself takes the same path as the bare command, with identical
					// flags.
					if (sender.equals(target)) {
						this.plugin.vanish().set(target, !this.plugin.vanish().isVanished(target), true, true);
						return;
					}
					boolean on = !this.plugin.vanish().isVanished(target);
					Messages m = this.plugin.state().messages();
					// The change runs on the target's own entity scheduler. The sender's
					// confirmation is sent at once and does not wait for this task to run.
					target.getScheduler().run(this.plugin, t -> {
						this.plugin.vanish().set(target, on, false, true);
						m.send(target, on ? "vanish.set-on" : "vanish.set-off", Messages.text("staff", sender.getName()));
					}, null);
					m.send(sender, on ? "vanish.other-on" : "vanish.other-off", Messages.text("player", target.getName()));
				}).requires(src -> src.getSender().hasPermission(VANISH_OTHERS)));
	}

	/**
	 * No executes() on the literal itself, so the command is incomplete without a target. The
	 * toggle runs on the target's scheduler and is given the sender.
	 */
	private LiteralArgumentBuilder<CommandSourceStack> freeze(final String name) {
		return Commands.literal(name)
				.requires(src -> src.getSender().hasPermission(FREEZE))
				.then(this.online((sender, target) ->
						target.getScheduler().run(this.plugin, t -> this.plugin.freeze().toggle(sender, target), null)));
	}

	/**
	 * Opens an InventoryMenu over an online, visible target for the viewing player; only players
	 * can open it.
	 */
	private LiteralArgumentBuilder<CommandSourceStack> inv(final String name) {
		return Commands.literal(name)
				.requires(src -> src.getSender().hasPermission(INV))
				.then(this.online((sender, target) ->
						this.asPlayer(sender, p -> new InventoryMenu(this.plugin, p, target, null).open())));
	}

	/**
	 * Same gating as inv(), including the INV node, but the ender chest is handed to the inspector
	 * instead of a menu.
	 */
	private LiteralArgumentBuilder<CommandSourceStack> ender(final String name) {
		return Commands.literal(name)
				.requires(src -> src.getSender().hasPermission(INV))
				.then(this.online((sender, target) ->
						this.asPlayer(sender, p -> this.plugin.inspector().enderChest(p, target))));
	}

	/**
	 * Bare use toggles a player's staff chat mode, while the console gets a usage message. With a
	 * message argument, any sender, including the console, can post once.
	 */
	private LiteralArgumentBuilder<CommandSourceStack> staffChat(final String name) {
		return Commands.literal(name)
				.requires(src -> src.getSender().hasPermission(STAFF_CHAT))
				.executes(ctx -> {
					CommandSender sender = ctx.getSource().getSender();
					if (sender instanceof Player p) {
						this.plugin.staffChat().toggle(p);
					} else {
						this.plugin.state().messages().send(sender, "staffchat.console-usage");
					}
					return Command.SINGLE_SUCCESS;
				})
				.then(Commands.argument("message", StringArgumentType.greedyString())
						.executes(ctx -> {
							this.plugin.staffChat().send(ctx.getSource().getSender(),
									StringArgumentType.getString(ctx, "message"));
							return Command.SINGLE_SUCCESS;
						}));
	}

	/**
	 * Targets resolve through anyone(), so offline players with stored records can also be
	 * punished.
	 */
	private LiteralArgumentBuilder<CommandSourceStack> punish(final String name) {
		return Commands.literal(name)
				.requires(src -> src.getSender().hasPermission(PUNISH))
				.then(this.name().executes(ctx -> {
					CommandSender sender = ctx.getSource().getSender();
					String who = StringArgumentType.getString(ctx, "player");
					this.asPlayer(sender, p -> this.anyone(p, who,
							subject -> PunishMenu.open(this.plugin, p, subject, null)));
					return Command.SINGLE_SUCCESS;
				}));
	}

	/**
	 * Lists on-duty staff. A player viewer sees only staff they can see, plus themselves; the
	 * console sees all on-duty staff.
	 */
	private int list(final CommandSender sender) {
		Messages m = this.plugin.state().messages();
		var onDuty = new java.util.ArrayList<Player>();
		for (Player staff : Bukkit.getOnlinePlayers()) {
			if (this.plugin.staff().onDuty(staff)
					&& (!(sender instanceof Player viewer) || viewer.canSee(staff) || viewer.equals(staff))) {
				onDuty.add(staff);
			}
		}
		// With nobody to show, only the "none" line is sent and the header is skipped.
		if (onDuty.isEmpty()) {
			m.send(sender, "list.none");
			return Command.SINGLE_SUCCESS;
		}
		// The count goes in twice, once as a number and once to choose the plural form of the
		// header.
		m.send(sender, "list.header", Messages.text("count", onDuty.size()),
				Messages.plural(onDuty.size()));
		for (Player staff : onDuty) {
			// Vanished staff who pass the filter use the line-hidden key, so the viewer can tell
			// who is hidden.
			m.send(sender, this.plugin.vanish().isVanished(staff) ? "list.line-hidden" : "list.line",
					Messages.text("player", staff.getName()),
					Messages.text("world", staff.getWorld().getName()),
					Messages.text("ping", staff.getPing()));
		}
		return Command.SINGLE_SUCCESS;
	}

	private LiteralArgumentBuilder<CommandSourceStack> reports(final String name) {
		return Commands.literal(name)
				.requires(src -> src.getSender().hasPermission(REPORTS))
				.executes(ctx -> {
					CommandSender sender = ctx.getSource().getSender();
					if (sender instanceof Player p) {
						ReportsMenu.open(this.plugin, p);
					} else {
						this.plugin.reportService().sendQueue(sender);
					}
					return Command.SINGLE_SUCCESS;
				})
				.then(this.name().executes(ctx -> {
					CommandSender sender = ctx.getSource().getSender();
					String who = StringArgumentType.getString(ctx, "player");
					// Opens one player's reports, with a back action that reopens the full reports
					// menu.
					this.asPlayer(sender, p -> this.anyone(p, who,
							subject -> ReportMenu.open(this.plugin, p, subject.uuid(), subject.name(),
									() -> ReportsMenu.open(this.plugin, p))));
					return Command.SINGLE_SUCCESS;
				}));
	}

	/**
	 * {@code /report <player> [<reason> [<detail>]]}, optionally skipping the menu.
	 */
	private RequiredArgumentBuilder<CommandSourceStack, String> reportTarget() {
		// A name alone opens the reasons menu; the target must be online and visible to the
		// sender.
		return this.name().executes(ctx -> {
					CommandSender sender = ctx.getSource().getSender();
					Player target = this.visible(sender, StringArgumentType.getString(ctx, "player"));
					if (target != null) {
						this.asPlayer(sender, p -> new ReasonsMenu(this.plugin, p, target).open());
					}
					return Command.SINGLE_SUCCESS;
				})
				.then(Commands.argument("reason", StringArgumentType.word())
						.suggests((ctx, builder) -> {
							// Suggests configured reason ids that begin with the lowercased text
							// typed so far.
							String typed = builder.getRemainingLowerCase();
							for (var reason : this.plugin.state().config().reports().reasons()) {
								if (reason.id().startsWith(typed)) {
									builder.suggest(reason.id());
								}
							}
							return builder.buildFuture();
						})
						.executes(ctx -> this.report(ctx, ""))
						.then(Commands.argument("detail", StringArgumentType.greedyString())
								.executes(ctx -> this.report(ctx, StringArgumentType.getString(ctx, "detail")))));
	}

	/**
	 * Checks run in order: target, then reason, then player sender. A console sender therefore
	 * gets unknown-player or unknown-reason before players-only.
	 */
	private int report(final CommandContext<CommandSourceStack> ctx, final String detail) {
		CommandSender sender = ctx.getSource().getSender();
		Player target = this.visible(sender, StringArgumentType.getString(ctx, "player"));
		if (target == null) {
			return Command.SINGLE_SUCCESS;
		}
		// The typed reason is lowercased with the root locale and must equal a configured id
		// exactly. For example, "Spam" becomes "spam" and matches an id of "spam".
		String reason = StringArgumentType.getString(ctx, "reason").toLowerCase(java.util.Locale.ROOT);
		boolean known = this.plugin.state().config().reports().reasons().stream()
				.anyMatch(r -> r.id().equals(reason));
		if (!known) {
			this.plugin.state().messages().send(sender, "report.unknown-reason", Messages.text("reason", reason));
			return Command.SINGLE_SUCCESS;
		}
		this.asPlayer(sender, p -> this.plugin.reportService().report(p, target, reason, detail));
		return Command.SINGLE_SUCCESS;
	}

	/**
	 * The player argument is a single word. Suggestions use a case-insensitive prefix match but
	 * offer the name in its real case, and a player sender is offered only players they can see.
	 */
	private RequiredArgumentBuilder<CommandSourceStack, String> name() {
		return Commands.argument("player", StringArgumentType.word())
				.suggests((ctx, builder) -> {
					String typed = builder.getRemainingLowerCase();
					CommandSender sender = ctx.getSource().getSender();
					for (Player online : Bukkit.getOnlinePlayers()) {
						if (sender instanceof Player viewer && !viewer.canSee(online)) {
							continue;
						}
						if (online.getName().toLowerCase(java.util.Locale.ROOT).startsWith(typed)) {
							builder.suggest(online.getName());
						}
					}
					return builder.buildFuture();
				});
	}

	/**
	 * Wraps name() with an executor that resolves the target through visible(); the action runs
	 * only when that succeeds, since visible() has already messaged the sender on failure.
	 */
	private RequiredArgumentBuilder<CommandSourceStack, String> online(final BiConsumer<CommandSender, Player> action) {
		return this.name().executes(ctx -> {
			CommandSender sender = ctx.getSource().getSender();
			Player target = this.visible(sender, StringArgumentType.getString(ctx, "player"));
			if (target != null) {
				action.accept(sender, target);
			}
			return Command.SINGLE_SUCCESS;
		});
	}

	/** Resolves a name online and within the sender's view, messaging itself when it fails. */
	private @Nullable Player visible(final CommandSender sender, final String name) {
		// getPlayerExact needs the full name, not a prefix.
		@Nullable Player target = Bukkit.getPlayerExact(name);
		// A player hidden from the sender gets the same unknown-player message as an offline name,
		// so its presence is not revealed; the sender can always target themselves.
		if (target == null || (sender instanceof Player viewer && !viewer.equals(target) && !viewer.canSee(target))) {
			this.plugin.state().messages().send(sender, "chat.unknown-player", Messages.text("name", name));
			return null;
		}
		return target;
	}

	/**
	 * Resolves an online player the viewer can see, or else looks the name up in the stored
	 * records, so players who are offline but played before can still be targeted.
	 */
	private void anyone(final Player viewer, final String name, final java.util.function.Consumer<Subject> action) {
		// An online player hidden from the viewer is not used directly; the name falls through to
		// the stored records instead.
		@Nullable Player online = Bukkit.getPlayerExact(name);
		if (online != null && (viewer.equals(online) || viewer.canSee(online))) {
			action.accept(Subject.of(online));
			return;
		}
		// The lookup completes asynchronously, so the result is handed to the viewer's scheduler
		// before messaging or running the action. An error takes precedence over a missing record.
		this.plugin.records().find(name).whenComplete((known, error) ->
				viewer.getScheduler().run(this.plugin, t -> {
					if (error != null) {
						this.plugin.state().messages().send(viewer, "chat.storage-failed");
					} else if (known == null) {
						this.plugin.state().messages().send(viewer, "chat.never-seen", Messages.text("name", name));
					} else {
						action.accept(new Subject(known.uuid(), known.name()));
					}
				}, null));
	}

	/**
	 * Checks that the journal is available before writing, so an unavailable journal fails at once
	 * with the same message as a failed write.
	 */
	private void note(final Player author, final Subject subject, final String text) {
		Messages m = this.plugin.state().messages();
		if (!this.plugin.journal().available()) {
			m.send(author, "notes.failed");
			return;
		}
		// The returned value is ignored; success depends only on no error, and the reply is sent
		// on the author's scheduler.
		this.plugin.journal()
				.addNote(subject.uuid(), author.getUniqueId(), author.getName(), text)
				.whenComplete((ok, error) -> author.getScheduler().run(this.plugin,
						t -> m.send(author, error == null ? "notes.added" : "notes.failed",
								Messages.text("player", subject.name())), null));
	}

	/**
	 * Runs the action with the sender as a player, otherwise sends players-only; callers use it
	 * for anything that opens a menu or needs a location.
	 */
	private void asPlayer(final CommandSender sender, final java.util.function.Consumer<Player> action) {
		if (sender instanceof Player p) {
			action.accept(p);
		} else {
			this.plugin.state().messages().send(sender, "chat.players-only");
		}
	}

	/**
	 * Returns success even when the console was refused, because the refusal is reported by
	 * message.
	 */
	private int toggle(final CommandSender sender) {
		this.asPlayer(sender, p -> this.plugin.staff().toggle(p));
		return Command.SINGLE_SUCCESS;
	}

	/** Shows only the commands the sender has permission for. */
	private void help(final CommandSender sender) {
		// The language is resolved once and reused for every line.
		Messages m = this.plugin.state().messages();
		String lang = m.language(sender);
		m.send(sender, "help.header");
		// A group title is printed only before its first permitted entry, so groups the sender
		// cannot use do not appear. For example, a sender holding only LIST sees the header, the
		// team title, the list line and the closing help line.
		for (String group : HELP_GROUPS) {
			boolean titled = false;
			for (HelpEntry entry : HELP) {
				if (entry.group().equals(group) && sender.hasPermission(entry.permission())) {
					if (!titled) {
						titled = true;
						sender.sendMessage(m.get(lang, "help.group-" + group));
					}
					sender.sendMessage(this.helpLine(m, lang, entry.key()));
				}
			}
		}
		// The help line itself is always appended, whatever the sender's permissions.
		sender.sendMessage(this.helpLine(m, lang, "help"));
	}

	private net.kyori.adventure.text.Component helpLine(
			final Messages m, final String lang, final String key) {
		// The click suggestion is the usage text up to the first '<'. For example, "/staff tp
		// <player>" suggests "/staff tp " and the hover shows "/staff tp"; usage with no '<' is
		// suggested whole.
		String usage = m.raw(lang, "help.usage." + key);
		String typed = usage.contains("<") ? usage.substring(0, usage.indexOf('<')) : usage;
		return m.get(lang, "help.entry",
				Messages.text("command", usage),
				Messages.text("text", m.raw(lang, "help.text." + key)))
				.clickEvent(net.kyori.adventure.text.event.ClickEvent.suggestCommand(typed))
				.hoverEvent(net.kyori.adventure.text.event.HoverEvent.showText(
						m.get(lang, "help.hover", Messages.text("command", typed.trim()))));
	}

	/**
	 * Prints the version, the platform, the companion plugins Vigil talks to, and the live figures.
	 */
	private void about(final CommandSender sender) {
		// Every figure is read at call time, so repeated runs show current counts.
		VigilState state = this.plugin.state();
		Messages m = state.messages();
		String lang = m.language(sender);
		m.sendList(sender, "about",
				Messages.text("version", this.plugin.getPluginMeta().getVersion()),
				Messages.text("platform", Bukkit.getName() + " " + Bukkit.getMinecraftVersion()),
				Messages.text("java", Runtime.version().feature()),
				Messages.text("tools", state.config().hotbar().size()),
				Messages.text("storage", this.plugin.storageName()),
				Messages.text("duty", this.plugin.staff().count()),
				Messages.text("vanished", this.plugin.vanish().count()),
				Messages.text("frozen", this.plugin.freeze().count()),
				Messages.text("reports", this.plugin.reportService().openCount()),
				Messages.text("chat", m.raw(lang, this.plugin.publicChat().locked()
						? "about-locked" : "about-open")),
				Messages.text("backend", this.plugin.punishService().backend().pluginName()),
				Messages.text("luckperms", m.raw(lang, Bukkit.getPluginManager().isPluginEnabled("LuckPerms")
						? "about-found" : "about-missing")));
	}

	/**
	 * One help line: the node that shows it, its group name and the suffix of its message keys.
	 */
	private record HelpEntry(String permission, String group, String key) {
	}
}
