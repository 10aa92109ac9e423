// Stand-in for the Bukkit API: a boss bar whose changes are printed once a tick while someone sees it.
package org.bukkit.boss;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BossBar {
    private final Set<Player> players = new LinkedHashSet<>();
    private String title;
    private double progress = 1.0;
    private boolean changed = true;

    public BossBar(String title) { this.title = title; }

    public void addPlayer(Player player) {
        if (players.add(player)) Bukkit.getServer().print("bossbar +" + player.getName());
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) Bukkit.getServer().print("bossbar -" + player.getName());
    }

    public void removeAll() {
        players.clear();
        Bukkit.getServer().print("bossbar removed");
    }

    public void setTitle(String title) {
        changed |= !title.equals(this.title);
        this.title = title;
    }

    public void setProgress(double progress) {
        changed |= progress != this.progress;
        this.progress = progress;
    }

    /** Called by the server after each tick. */
    public void show() {
        if (changed && !players.isEmpty()) Bukkit.getServer().print(String.format(Locale.ROOT, "bossbar: %s %.2f", title, progress));
        changed = false;
    }
}
