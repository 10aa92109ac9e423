package com.welvavex;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Adds joining players to the boss bar, sends join messages, and forwards deaths and quits during a match.
 */
class GameListener implements Listener {

    private final CJP plugin;
    private final GameManager gameManager;

    public GameListener(CJP plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Immediately insert the active player into the boss bar if countdown is active
        if (gameManager.getCurrentState() == GameManager.GameState.COUNTDOWN && gameManager.getBossBar() != null) {
            // Without this, a player who joins mid-countdown is not on the bar.
            gameManager.getBossBar().addPlayer(player);
        }

        // Prevent the player from hunting in the middle of an active match
        if (gameManager.getCurrentState() == GameManager.GameState.HUNTING) {
            // Anyone joining during HUNTING becomes a spectator instead of entering the round.
            player.setGameMode(GameMode.SPECTATOR);
            player.sendMessage(ChatColor.RED + "A match is currently active! You are spectating.");
        }

        // Read whether join messages are persistent
        boolean persistentTitle = plugin.getConfig().getBoolean("join-messages.persistent", true);
        boolean persistentChat = plugin.getConfig().getBoolean("join-messages.chat-persistent", true);

        // Trigger messages on UI based on config settings
        if (!persistentChat) {
            String chatMsg = plugin.getConfig().getString("join-messages.chat", "");
            if (!chatMsg.isEmpty()) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', chatMsg));
            }
        }

        if (!persistentTitle) {
            String title = plugin.getConfig().getString("join-messages.title", "");
            String subtitle = plugin.getConfig().getString("join-messages.subtitle", "");
            // The title is sent if either part is non-empty. The timings are in ticks: 10 fade-in,
            // 70 stay and 20 fade-out, which is 0.5 s, 3.5 s and 1 s.
            if (!title.isEmpty() || !subtitle.isEmpty()) {
                player.sendTitle(
                        ChatColor.translateAlternateColorCodes('&', title),
                        ChatColor.translateAlternateColorCodes('&', subtitle),
                        10, 70, 20
                );
            }
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();

        // Let the game manager handle deaths during a match
        if (gameManager.getCurrentState() == GameManager.GameState.HUNTING) {
            // Deaths outside HUNTING are ignored.
            gameManager.handlePlayerDeath(victim);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Remove from boss bars
        if (gameManager.getBossBar() != null) {
            // This is not gated on state; any existing bar drops the quitting player.
            gameManager.getBossBar().removePlayer(player);
        }

        // Let the game manager handle players leaving during a match
        if (gameManager.getCurrentState() == GameManager.GameState.HUNTING) {
            // Quits are forwarded only during HUNTING.
            gameManager.handlePlayerQuit(player);
        }
    }
}
