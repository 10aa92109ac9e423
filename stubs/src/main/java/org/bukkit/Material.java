// Stand-in for the Bukkit API: the item names config.yml uses, with their stack sizes.
package org.bukkit;

import java.util.Arrays;

public enum Material {
    DIAMOND_SWORD(1), GOLDEN_APPLE(64);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }

    public static Material matchMaterial(String name) {
        return Arrays.stream(values()).filter(value -> value.name().equals(name.toUpperCase().replace(' ', '_'))).findFirst().orElse(null);
    }
}
