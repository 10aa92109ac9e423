// Stand-in for the Bukkit API: a connected player; what the game shows it is printed after its name.
package org.bukkit.entity;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final boolean op;
    /**
     * The id comes from the name alone, so two players with the same name share it, unlike
     * Bukkit's account ids.
     */
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private EntityDamageEvent lastDamageCause;

    /** An operator has every permission; other players have none. */
    public Player(String name, boolean op) {
        super(EntityType.PLAYER);
        this.name = name;
        this.op = op;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** Prints one line of what this player sees or undergoes. */
    public void print(String text) { Bukkit.getServer().print(name + " " + text); }

    public String getName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    public boolean isOnline() { return Bukkit.getPlayer(uniqueId) == this; }

    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { print("chat: " + message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { print("title: " + title + " | " + subtitle); }

    public void playSound(Location location, Sound sound, float volume, float pitch) { print("sound: " + sound); }

    public void setGameMode(GameMode mode) { print("gamemode: " + mode); }

    public void setFoodLevel(int food) { print("food: " + food); }

    /** Health 0 kills a living player: the death event follows at once, with the damage it was given. */
    public void setHealth(double health) {
        // Any value is accepted, negative or above 20, where Bukkit throws
        // IllegalArgumentException outside zero to the maximum health.
        print("health: " + BigDecimal.valueOf(health).stripTrailingZeros().toPlainString());
        boolean dies = health <= 0 && this.health > 0;
        this.health = health;
        if (!dies) return;
        print("died");
        Bukkit.getServer().getPluginManager().callEvent(new PlayerDeathEvent(this));
        lastDamageCause = null;
    }

    public void setLastDamageCause(EntityDamageEvent event) { lastDamageCause = event; }

    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }

    public Player getKiller() {
        return lastDamageCause instanceof EntityDamageByEntityEvent byEntity && byEntity.getDamager() instanceof Player killer ? killer : null;
    }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        print("effect: " + effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) print("effect removed: " + type);
    }

    public PlayerInventory getInventory() { return inventory; }

    public World getWorld() { return Bukkit.getServer().getWorld(); }

    public Location getLocation() { return new Location(name); }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            print((type == ChatMessageType.ACTION_BAR ? "actionbar: " : "chat: ") + BaseComponent.toPlainText(components));
        }
    }
}
