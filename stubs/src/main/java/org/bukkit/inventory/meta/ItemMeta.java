// Stand-in for the Bukkit API: an item's display name and enchantments.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private String displayName;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public void setDisplayName(String name) { displayName = name; }

    /**
     * The flag is ignored and true always returned, where Bukkit refuses out-of-range levels
     * unless the flag is set.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(displayName == null ? "" : " " + displayName);
        enchants.forEach((enchantment, level) -> text.append(' ').append(enchantment).append(':').append(level));
        return text.toString();
    }
}
