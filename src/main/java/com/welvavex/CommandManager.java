/*
 * Runs the administrative commands and their tab completion. Every command first needs the
 * cjp.admin permission, then dispatches on the command's registered name rather than the typed
 * label. rock, roach and khumans call straight into GameManager, and the last two only run while
 * the match state is HUNTING. cjp either prints the help panel or rereads the config. Returning
 * false for unmatched input makes Bukkit send the command's usage text.
 */
package com.welvavex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Tab-completer and command executor for the administrative commands.
 */
class CommandManager implements CommandExecutor, TabCompleter {

    private final CJP plugin;
    private final GameManager gameManager;

    public CommandManager(CJP plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Verify administration permissions
        if (!sender.hasPermission("cjp.admin")) {
            sender.sendMessage(format("&cYou do not have permission to run this command."));
            // Returning true even on denial keeps Bukkit from also printing the usage text.
            return true;
        }

        // Route custom shortcuts or alias commands
        if (command.getName().equalsIgnoreCase("rock")) {
            gameManager.manualStart();
            sender.sendMessage(format("&aMatch sequence initiated manually."));
            return true;
        }

        if (command.getName().equalsIgnoreCase("roach")) {
            // Checking the state first means the command is rejected with a message during any
            // other state rather than acting on a match that is not running.
            if (gameManager.getCurrentState() != GameManager.GameState.HUNTING) {
                sender.sendMessage(format("&cThe game has not started yet."));
                return true;
            }
            gameManager.forceKillAllCockroaches();
            sender.sendMessage(format("&aAll active Cockroaches have been eliminated."));
            return true;
        }

        if (command.getName().equalsIgnoreCase("khumans")) {
            if (gameManager.getCurrentState() != GameManager.GameState.HUNTING) {
                sender.sendMessage(format("&cThe game has not started yet."));
                return true;
            }
            gameManager.forceKillAllHumans();
            sender.sendMessage(format("&aAll active Humans have been eliminated."));
            return true;
        }

        if (command.getName().equalsIgnoreCase("cjp")) {
            if (args.length == 0) {
                sendHelp(sender);
                return true;
            }

            if (args[0].equalsIgnoreCase("reload")) {
                plugin.reloadConfig();
                // The message is read after reloadConfig, so it reflects the newly loaded file,
                // with the literal default used when the key is absent.
                sender.sendMessage(format(plugin.getConfig().getString("messages.config-reloaded", "&aConfiguration reloaded.")));
                return true;
            }

            if (args[0].equalsIgnoreCase("help")) {
                sendHelp(sender);
                return true;
            }
        }

        // Reached for a cjp subcommand other than reload or help, such as "/cjp foo".
        return false;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(format("&6&lCJP Game Rules & Commands panel"));
        sender.sendMessage(format("&e/rock &7- Start the countdown sequence manually"));
        sender.sendMessage(format("&e/roach &7- Execute all current Cockroaches"));
        sender.sendMessage(format("&e/khumans &7- Execute all current Humans"));
        sender.sendMessage(format("&e/cjp reload &7- Reload config values"));
        sender.sendMessage(format("&e/cjp help &7- Shows this reference panel"));
        sender.sendMessage(format("&eVideo Guide: &b" + plugin.getConfig().getString("messages.help-link", "https://example.com")));
    }

    /**
     * Turns ampersand colour codes into chat colours, so "&a" in the text becomes the green code.
     */
    private String format(String str) {
        return ChatColor.translateAlternateColorCodes('&', str);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Enforce administrative command-suggestion restrictions
        if (!sender.hasPermission("cjp.admin")) {
            return Collections.emptyList();
        }

        // Suggestions are only offered while the first argument is being typed; later arguments
        // get an empty list.
        if (command.getName().equalsIgnoreCase("cjp") && args.length == 1) {
            List<String> sub = new ArrayList<>();
            sub.add("reload");
            sub.add("help");

            List<String> result = new ArrayList<>();
            for (String s : sub) {
                // Prefix match ignoring case, so "RE" yields [reload] and an empty argument yields
                // both entries.
                if (s.toLowerCase().startsWith(args[0].toLowerCase())) {
                    result.add(s);
                }
            }
            return result;
        }

        return Collections.emptyList();
    }
}
