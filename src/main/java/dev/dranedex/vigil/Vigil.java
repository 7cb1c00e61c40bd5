package dev.dranedex.vigil;

import dev.dranedex.vigil.alert.Alerts;
import dev.dranedex.vigil.alert.AltWatch;
import dev.dranedex.vigil.alert.CommandSpy;
import dev.dranedex.vigil.alert.OreWatch;
import dev.dranedex.vigil.chat.PublicChat;
import dev.dranedex.vigil.chat.StaffChat;
import dev.dranedex.vigil.command.StaffCommands;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.console.ConsoleReport;
import dev.dranedex.vigil.data.DutyLog;
import dev.dranedex.vigil.data.Journal;
import dev.dranedex.vigil.data.PlayerRecords;
import dev.dranedex.vigil.data.Punishments;
import dev.dranedex.vigil.data.Reports;
import dev.dranedex.vigil.edit.ConfigEditor;
import dev.dranedex.vigil.freeze.FreezeService;
import dev.dranedex.vigil.gui.ChatPrompt;
import dev.dranedex.vigil.gui.Items;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.gui.MenuListener;
import dev.dranedex.vigil.hook.Discord;
import dev.dranedex.vigil.hook.Updates;
import dev.dranedex.vigil.hook.VigilExpansion;
import dev.dranedex.vigil.inspect.Inspector;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.punish.PunishService;
import dev.dranedex.vigil.report.ChatLog;
import dev.dranedex.vigil.report.ReportService;
import dev.dranedex.vigil.staff.Follow;
import dev.dranedex.vigil.staff.Hotbar;
import dev.dranedex.vigil.staff.Jumps;
import dev.dranedex.vigil.staff.SnapshotStore;
import dev.dranedex.vigil.staff.StaffGuard;
import dev.dranedex.vigil.staff.StaffMode;
import dev.dranedex.vigil.staff.StatusBar;
import dev.dranedex.vigil.storage.Database;
import dev.dranedex.vigil.vanish.VanishService;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

// The plugin wiring: startup creates and registers the services, shutdown takes them back, and
// the reload methods swap in freshly loaded settings. Console reports live in ConsoleReport,
// reading the files is StateLoader's job, the rest is each subsystem's own business.
public final class Vigil extends JavaPlugin {

     /**
      * Written by the reload tasks and read from any region thread; the atomic reference makes
      * each swap visible to every thread whole.
      */
     private final AtomicReference<VigilState> state = new AtomicReference<>();
     private StateLoader loader;
     private ConsoleReport console;

     // The services Vigil wires together at startup, held for shutdown
     private Hotbar hotbar;
     private VanishService vanish;
     private StaffMode staff;
     private StatusBar statusBar;
     private Jumps jumps;
     private Items items;
     private Database database;
     private PlayerRecords records;
     private Journal journal;
     private FreezeService freeze;
     private Follow follow;
     private Inspector inspector;
     private ChatPrompt prompts;
     private Reports reports;
     private ChatLog chatLog;
     private ReportService reportService;
     private StaffChat staffChat;
     private PublicChat publicChat;
     private Alerts alerts;
     private OreWatch oreWatch;
     private Punishments punishments;
     private PunishService punishService;
     private DutyLog dutyLog;
     private ConfigEditor configEditor;
     private Discord discord;

     @Override
     public void onEnable() {
          long start = System.nanoTime();
          // Checked before saveDefaults, which creates config.yml.
          boolean firstStart = !new File(getDataFolder(), "config.yml").exists();
          loader = new StateLoader(this);
          // The files are updated before the first load, so the load sees the new options.
          List<String> migrated = loader.saveDefaults();
          state.set(loader.load());
          items = new Items(this);
          // Reads the storage settings, so it must follow the first state.set. It is null when the
          // database didn't open, and the services below get that null as it is.
          database = openDatabase();
          records = new PlayerRecords(database);
          journal = new Journal(database);
          reports = new Reports(database);
          chatLog = new ChatLog(this);
          reportService = new ReportService(this);
          staffChat = new StaffChat(this);
          publicChat = new PublicChat(this);
          alerts = new Alerts(this);
          oreWatch = new OreWatch(this);
          punishments = new Punishments(database);
          punishService = new PunishService(this);
          dutyLog = new DutyLog(database);
          configEditor = new ConfigEditor(this);
          discord = new Discord(this);

          hotbar = new Hotbar(this);
          vanish = new VanishService(this);
          staff = new StaffMode(this, new SnapshotStore(getDataFolder()));
          statusBar = new StatusBar(this);
          jumps = new Jumps(this);
          freeze = new FreezeService(this);
          follow = new Follow(this);
          inspector = new Inspector(this);
          prompts = new ChatPrompt(this);
          // Built once, so the console's Unicode setting comes from the startup load and a reload
          // doesn't change it.
          console = new ConsoleReport(getComponentLogger(), getPluginMeta().getVersion(),
                  state().config().consoleUnicode());

          PluginManager pm = getServer().getPluginManager();
          pm.registerEvents(new MenuListener(items), this);
          pm.registerEvents(inspector, this);
          pm.registerEvents(staffChat, this);
          pm.registerEvents(vanish, this);
          pm.registerEvents(freeze, this);
          pm.registerEvents(follow, this);
          pm.registerEvents(records, this);
          pm.registerEvents(prompts, this);
          pm.registerEvents(chatLog, this);
          pm.registerEvents(reportService, this);
          pm.registerEvents(publicChat, this);
          pm.registerEvents(oreWatch, this);
          pm.registerEvents(new CommandSpy(this), this);
          pm.registerEvents(new AltWatch(this), this);
          pm.registerEvents(new StaffGuard(this), this);
          new StaffCommands(this).register();
          new Updates(this).start();

          // A player already online got here by staying through /reload, not by joining, so
          // PlayerJoinEvent never fires for them: recover their staff state and records by hand,
          // each on their own region thread.
          for (Player player : Bukkit.getOnlinePlayers()) {
               // With no retired callback, a player who leaves before the task runs is simply
               // skipped.
               player.getScheduler().run(this, t -> {
                    staff.recover(player);
                    records.touch(player);
               }, null);
          }
          reportService.refreshCount();
          if (pm.isPluginEnabled("PlaceholderAPI")) new VigilExpansion(this).register();

          // Startup time is measured before the startup block is scheduled.
          String elapsed = ConsoleReport.elapsed(start);
          for (String file : migrated) getComponentLogger().info(state().messages()
                  .plain("console.migrated", Messages.text("file", file)));
          // The startup report waits for the global region thread; the file-update lines above go
          // out first.
          Bukkit.getGlobalRegionScheduler().run(this,
                  t -> console.startup(state(), firstStart, elapsed, storageName()));
     }

     @Override
     public void onDisable() {
          // Close any of Vigil's menus or inspections still open, so nobody is left inside an
          // inventory the next instance knows nothing about.
          for (Player player : Bukkit.getOnlinePlayers()) {
               boolean vigil = player.getOpenInventory().getTopInventory().getHolder(false)
                       instanceof Menu
                    || (inspector != null && inspector.inspecting(player));
               if (vigil) player.closeInventory();
          }

          // Any service may be null if onEnable stopped before creating it, so each is checked.
          if (statusBar != null) statusBar.stopAll();
          // Let go of everyone still frozen before teardown.
          if (freeze != null) freeze.stopAll();
          if (chatLog != null) chatLog.clear();
          if (staffChat != null) staffChat.clear();
          if (publicChat != null) publicChat.reset();
          if (oreWatch != null) oreWatch.clear();
          // The number of players taken out of staff mode, given to the shutdown report.
          int restored = staff == null ? 0 : staff.exitAll();
          if (vanish != null) vanish.showAll();
          if (database != null) database.close();
          // State is null only if the first load threw.
          if (state.get() != null && console != null) console.shutdown(state.get(), restored);
     }

     // Open the database named in the settings: a local SQLite file or a MySQL server
     private Database openDatabase() {
          PluginConfig.Storage storage = state().config().storage();
          try {
               return new Database(getDataFolder(), storage);
          } catch (SQLException e) {
               // The SQLite text is fixed and not built from the data folder.
               String where = storage.mysql()
                       ? "MySQL " + storage.host() + ":" + storage.port() + "/" + storage.database()
                       : "SQLite plugins/Vigil/data.db";
               // Record the failure so it shows in the problem list.
               state().problems().add("config.yml > storage", "database-down", "error",
                     where + ": " + e.getMessage());
               // The plugin keeps starting without storage; storageName then reports "no storage".
               return null;
          }
     }

     // The storage kind this start connected with, or "no storage" if the database didn't open.
     public String storageName() {
          return database == null ? "no storage" : database.kind();
     }

     public Items items() {
          return items;
     }

     public PlayerRecords records() {
          return records;
     }

     public Journal journal() {
          return journal;
     }

     public FreezeService freeze() {
          return freeze;
     }

     public Follow follow() {
          return follow;
     }

     public Inspector inspector() {
          return inspector;
     }

     public Reports reports() {
          return reports;
     }

     public ChatLog chatLog() {
          return chatLog;
     }

     public ReportService reportService() {
          return reportService;
     }

     public StaffChat staffChat() {
          return staffChat;
     }

     public PublicChat publicChat() {
          return publicChat;
     }

     public Alerts alerts() {
          return alerts;
     }

     public OreWatch oreWatch() {
          return oreWatch;
     }

     public Punishments punishments() {
          return punishments;
     }

     public DutyLog dutyLog() {
          return dutyLog;
     }

     public Discord discord() {
          return discord;
     }

     public ConfigEditor configEditor() {
          return configEditor;
     }

     // Reload the settings quietly, as the web panel needs: no file updates and no in-world
     // report, just success or a failure the panel can show. Problems still go to the console.
     public CompletableFuture<Void> reloadQuiet() {
          // Completed on the global region thread once the new state is in place, or exceptionally
          // if the load threw.
          var done = new CompletableFuture<Void>();
          Bukkit.getAsyncScheduler().runNow(this, t -> {
               VigilState fresh;
               try {
                    // Unlike reload, the files are not updated first.
                    fresh = loader.load();
               } catch (RuntimeException e) {
                    getComponentLogger().error("Reload from the panel failed, keeping the previous settings.", e);
                    done.completeExceptionally(e);
                    return;
               }
               // The swap happens before the hotbars and the report count are refreshed, so both
               // read the new settings.
               Bukkit.getGlobalRegionScheduler().execute(this, () -> {
                    state.set(fresh);
                    staff.refreshHotbars();
                    reportService.refreshCount();
                    for (String line : ConsoleReport.problemLines(fresh)) {
                         getComponentLogger().warn("  " + line);
                    }
                    done.complete(null);
               });
          });
          return done;
     }

     public PunishService punishService() {
          return punishService;
     }

     public ChatPrompt prompts() {
          return prompts;
     }

     /**
      * The current settings as one object. Each reload swaps it out whole, so a handler that reads
      * it once sees config, messages and problems from the same load; reading it twice may see two.
      */
     public VigilState state() {
          return state.get();
     }

     public Hotbar hotbar() {
          return hotbar;
     }

     public VanishService vanish() {
          return vanish;
     }

     public StaffMode staff() {
          return staff;
     }

     public StatusBar statusBar() {
          return statusBar;
     }

     public Jumps jumps() {
          return jumps;
     }

     // Update and re-read the plugin's files off the main thread, swap in the new settings, and
     // tell the sender how it went. A failed load keeps the previous settings.
     public void reload(CommandSender sender) {
          long start = System.nanoTime();
          Bukkit.getAsyncScheduler().runNow(this, t -> {
               VigilState fresh;
               try {
                    loader.saveDefaults();
                    fresh = loader.load();
               } catch (RuntimeException e) {
                    // Full trace in the log, a short ref for the chat, so a report and a console line
                    // can be matched.
                    String ref = Integer.toHexString(ThreadLocalRandom.current().nextInt(0x10000, 0xFFFFF));
                    getComponentLogger().error("Reload failed, keeping the previous settings (ref {}).", ref, e);
                    // The new settings didn't load, so the message comes from the previous state.
                    tell(sender, s -> state().messages().send(s, "chat.reload-failed",
                          Messages.text("ref", ref)));
                    return;
               }
               Bukkit.getGlobalRegionScheduler().execute(this, () -> {
                    state.set(fresh);
                    staff.refreshHotbars();
                    reportService.refreshCount();
                    // Covers the time from the command to the swap, including the wait for the
                    // global region thread. The division truncates: 1,499,999 ns gives "1".
                    String ms = String.valueOf((System.nanoTime() - start) / 1_000_000);
                    tell(sender, s -> report(s, fresh, ms));
               });
          });
     }

     // Tell the sender the reload's result from the new state, listing any problems it found.
     private void report(CommandSender sender, VigilState fresh, String ms) {
          // The new messages are used, so the result is reported in the language just loaded.
          var m = fresh.messages();
          int n = fresh.problems().size();
          if (n == 0) {
               m.send(sender, "chat.reloaded", Messages.text("ms", ms),
                     Messages.text("tools", fresh.config().hotbar().size()),
                     Messages.plural(fresh.config().hotbar().size()));
               return;
          }
          // One problem and several problems use different message keys.
          m.send(sender, n == 1 ? "chat.reloaded-problem" : "chat.reloaded-problems",
                Messages.text("ms", ms),
                Messages.text("count", n), Messages.plural(n));
          for (var p : fresh.problems().all()) {
               // The problem's text with its values filled in.
               String what = m.plain("problem." + p.key(), ConsoleReport.args(p.args()));
               m.send(sender, "chat.reload-problem-line",
                     Messages.text("where", p.where()),
                     Messages.text("what", what));
          }
          // A console sender has already seen these lines in its own chat output, so only a
          // player's reload also writes them to the log.
          if (sender instanceof Player) {
               for (String line : ConsoleReport.problemLines(fresh)) getComponentLogger().warn("  " + line);
          }
     }

     // Every Player belongs to one region thread; send from there, or the global region thread for the console.
     private void tell(CommandSender sender, Consumer<CommandSender> action) {
          // With no retired callback, a player who has left gets nothing.
          if (sender instanceof Player p) p.getScheduler().run(this, t -> action.accept(p), null);
          else Bukkit.getGlobalRegionScheduler().execute(this, () -> action.accept(sender));
     }
}
