// Stand-in for the Bukkit API: the enchantment names config.yml uses.
package org.bukkit.enchantments;

import java.util.Arrays;

public enum Enchantment {
    SHARPNESS, UNBREAKING;

    public static Enchantment getByName(String name) {
        return Arrays.stream(values()).filter(value -> value.name().equals(name)).findFirst().orElse(null);
    }
}
