// Stand-in for the Bukkit API: the item names config.yml uses, with their stack sizes.
package org.bukkit;

import java.util.Arrays;

public enum Material {
    DIAMOND_SWORD(1), NETHERITE_SWORD(1), BOW(1), ARROW(64), GOLDEN_APPLE(64), ENDER_PEARL(16), TOTEM_OF_UNDYING(1);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }

    public static Material matchMaterial(String name) {
        return Arrays.stream(values()).filter(value -> value.name().equals(name.toUpperCase().replace(' ', '_'))).findFirst().orElse(null);
    }
}
