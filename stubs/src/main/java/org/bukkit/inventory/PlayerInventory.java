// Stand-in for the Bukkit API: 36 slots; a stack takes as many as its material's stack size needs.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class PlayerInventory {
    private static final int SLOTS = 36;
    private final Player owner;
    private int used;

    public PlayerInventory(Player owner) { this.owner = owner; }

    /** Returns what did not fit, by the index of the item it came from. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int max = items[i].getType().getMaxStackSize();
            int kept = Math.min(items[i].getAmount(), (SLOTS - used) * max);
            used += (kept + max - 1) / max;
            if (kept > 0) owner.print("item: " + items[i].withAmount(kept));
            if (kept < items[i].getAmount()) left.put(i, items[i].withAmount(items[i].getAmount() - kept));
        }
        return left;
    }
}
