// Stand-in for the Bukkit API: static access to the one running stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server running) { server = running; }

    public static Server getServer() { return server; }

    public static ConsoleCommandSender getConsoleSender() { return server.console; }

    public static Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(server.online.values()); }

    public static Player getPlayer(UUID id) {
        return server.online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title);
        server.bars.add(bar);
        return bar;
    }

    /**
     * This stub prints a single line and returns nothing, unlike Bukkit, which returns the number
     * of recipients.
     */
    public static void broadcastMessage(String message) { server.print("broadcast: " + message); }
}
