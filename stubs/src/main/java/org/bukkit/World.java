// Stand-in for the Bukkit API: the one world; a dropped item is printed where it lands.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print(location + " drop: " + item);
    }
}
