// Stand-in for the Bukkit API: the bar style config.yml uses.
package org.bukkit.boss;

public enum BarStyle { SOLID }
