// Stand-in for the Bukkit API: the effect names config.yml uses.
package org.bukkit.potion;

import java.util.Arrays;

public enum PotionEffectType {
    SPEED, JUMP_BOOST, REGENERATION, SLOWNESS, WEAKNESS, GLOWING;

    public static PotionEffectType getByName(String name) {
        return Arrays.stream(values()).filter(value -> value.name().equals(name)).findFirst().orElse(null);
    }
}
