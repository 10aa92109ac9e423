// Stand-in for a Minecraft server running Bukkit plug-ins: it loads plugins/*.jar, reads console
// lines (listed in the README), hands events and commands to the plug-ins, runs their tasks tick by
// tick (20 a second) and prints, one line each, what the players and the console would see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> online = new LinkedHashMap<>();
    final List<BossBar> bars = new ArrayList<>();
    final ConsoleCommandSender console = new ConsoleCommandSender();
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    /** A server whose plug-ins keep their data in folder/plugins and whose output goes to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Runs in the current folder: loads plugins/*.jar, then reads console lines until stop. */
    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
    }

    /** Reads plugin.yml through the loader, declares its commands and enables the plug-in. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) {
        JavaPlugin plugin = null;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
            Map<String, PluginCommand> declared = new HashMap<>();
            Map<String, Map<String, Object>> list = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
            for (Map.Entry<String, Map<String, Object>> entry : list.entrySet()) {
                declared.put(entry.getKey(), new PluginCommand(entry.getKey(), String.valueOf(entry.getValue().get("usage")), plugin));
            }
            plugin.init(this, new File(folder, "plugins/" + description.get("name")), loader, declared);
            commands.putAll(declared);
            plugins.add(plugin);
            plugin.onEnable();
        } catch (Exception | LinkageError e) {
            print("error: could not enable the plug-in: " + e);
            if (plugin != null) disable(plugin);
        }
    }

    private void disable(JavaPlugin plugin) {
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            print("error: " + e);
        }
        plugins.remove(plugin);
        commands.values().removeIf(command -> command.getPlugin() == plugin);
        pluginManager.unregister(plugin);
    }

    /** Disables every plug-in. */
    public void stop() { new ArrayList<>(plugins).forEach(this::disable); }

    /** Runs one console line. */
    public void console(String line) {
        String[] words = line.strip().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    Player player = new Player(words[1], words.length > 2 && words[2].equals("op"));
                    online.put(words[1], player);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                    online.remove(words[1]);
                }
                case "kill" -> kill(player(words[1]), words.length > 3 ? words[3] : null);
                case "wait" -> {
                    for (long i = Math.round(Double.parseDouble(words[1]) * 20); i > 0; i--) tick();
                }
                case "as" -> command(player(words[1]), line.stripLeading().split(" +", 3)[2]);
                default -> command(console, line.stripLeading());
            }
        } catch (RuntimeException e) {
            print("error: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private Player player(String name) {
        Player player = online.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }

    /** by names a player, a damage cause or an entity type; without it no damage is known. */
    private void kill(Player victim, String by) {
        if (by != null) {
            Player killer = online.get(by);
            boolean isCause = Arrays.stream(DamageCause.values()).anyMatch(cause -> cause.name().equals(by));
            victim.setLastDamageCause(killer != null ? new EntityDamageByEntityEvent(killer)
                    : isCause ? new EntityDamageEvent(DamageCause.valueOf(by))
                    : new EntityDamageByEntityEvent(new Entity(EntityType.valueOf(by))));
        }
        victim.setHealth(0);
    }

    /** A typed command, with or without '/', or "tab COMMAND ARGS..." for its suggestions. */
    private void command(CommandSender sender, String text) {
        if (text.startsWith("/")) text = text.substring(1);
        boolean tab = text.startsWith("tab ");
        String[] words = tab ? text.substring(4).split(" ", -1) : text.strip().split(" +");
        // No permission declared in plugin.yml is tested here, unlike Bukkit, so any refusal comes
        // from the plug-in's own check.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("unknown command: " + text);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (tab) {
            // A command without a completer would fail here, whereas Bukkit falls back to online
            // player names.
            print("tab: " + String.join(", ", command.getTabCompleter().onTabComplete(sender, command, words[0], args)));
        } else if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
            // The usage line is printed to the output rather than sent to the sender as Bukkit
            // does.
            print("usage: " + command.getUsage().replace("<command>", words[0]));
        }
    }

    private void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks)) task.tick(tick);
        tasks.removeIf(BukkitTask::isCancelled);
        bars.forEach(BossBar::show);
    }

    /**
     * Bukkit schedules tasks through its scheduler, not through the server.
     */
    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public PluginManager getPluginManager() { return pluginManager; }

    /**
     * Bukkit's Server has no such no-argument method, since worlds are looked up by name or id
     * there.
     */
    public World getWorld() { return world; }

    /** Prints one line, colour codes stripped. */
    public void print(String text) { out.println(net.md_5.bungee.api.ChatColor.stripColor(text).replace('\n', ' ')); }
}
