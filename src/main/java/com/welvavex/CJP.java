package com.welvavex;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main plugin entry point.
 * Orchestrates the loading, enabling, and disabling of all CJP Game Mode components.
 */
public final class CJP extends JavaPlugin {

    /**
     * Stays null until onEnable constructs it; onDisable relies on that to skip cleanup.
     */
    private GameManager gameManager;

    @Override
    public void onEnable() {
        // Display startup message in console
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "=============================================");
        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "      CJP GAME MODE ENABLED SUCCESSFULLY      ");
        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "               Created by JORDAN              ");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "=============================================");

        // Save default config to the plugins directory if it doesn't exist
        saveDefaultConfig();

        // Initialize core manager classes
        this.gameManager = new GameManager(this);

        // Register event listeners
        getServer().getPluginManager().registerEvents(new GameListener(this, gameManager), this);

        // Initialize and register command manager for tab completion support
        CommandManager commandManager = new CommandManager(this, gameManager);
        // Bukkit's getCommand returns null for a name not declared in the plugin descriptor, so
        // each of these four names must be declared there or enabling fails with a
        // NullPointerException. One CommandManager instance serves all four commands.
        getCommand("cjp").setExecutor(commandManager);
        getCommand("cjp").setTabCompleter(commandManager);
        getCommand("rock").setExecutor(commandManager);
        getCommand("rock").setTabCompleter(commandManager);
        getCommand("roach").setExecutor(commandManager);
        getCommand("roach").setTabCompleter(commandManager);
        getCommand("khumans").setExecutor(commandManager);
        getCommand("khumans").setTabCompleter(commandManager);
    }

    @Override
    public void onDisable() {
        // Perform cleanup on server reload or shutdown
        if (gameManager != null) {
            // The null check covers a disable that follows an enable which failed before the
            // manager was assigned.
            gameManager.cleanup();
        }
    }
}
