// Stand-in for the Bukkit API: an entity is known here only by its type.
package org.bukkit.entity;

public class Entity {
    private final EntityType type;

    public Entity(EntityType type) { this.type = type; }

    public EntityType getType() { return type; }
}
