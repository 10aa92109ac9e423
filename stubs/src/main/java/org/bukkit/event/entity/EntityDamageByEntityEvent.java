// Stand-in for the Bukkit API: damage dealt by another entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager) {
        super(DamageCause.ENTITY_ATTACK);
        this.damager = damager;
    }

    public Entity getDamager() { return damager; }
}
