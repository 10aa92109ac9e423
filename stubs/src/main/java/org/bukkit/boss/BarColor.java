// Stand-in for the Bukkit API: the bar colour config.yml uses.
package org.bukkit.boss;

public enum BarColor { RED }
