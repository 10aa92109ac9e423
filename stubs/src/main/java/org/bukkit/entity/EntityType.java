// Stand-in for the Bukkit API: the entity names the console's kill takes.
package org.bukkit.entity;

public enum EntityType { PLAYER, ZOMBIE, ZOMBIE_VILLAGER }
