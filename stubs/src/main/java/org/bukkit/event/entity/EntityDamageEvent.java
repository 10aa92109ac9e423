// Stand-in for the Bukkit API: what last hurt an entity.
package org.bukkit.event.entity;

public class EntityDamageEvent {
    public enum DamageCause { ENTITY_ATTACK, FALL, LAVA, BLOCK_EXPLOSION }

    private final DamageCause cause;

    public EntityDamageEvent(DamageCause cause) { this.cause = cause; }

    public DamageCause getCause() { return cause; }
}
