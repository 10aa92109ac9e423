/*
 * Runs a timed, team-based hunt round for every online player on a Bukkit server, from a pre-game
 * countdown through role assignment and repeating hunt rounds to a win or a reset. startCountdown
 * arms a boss-bar countdown plus optional title and chat repeaters, and when it reaches zero,
 * selectTeams shuffles players into the target and hunter UUID sets and starts the per-second hunt
 * timer. Each hunt round that runs out rewards surviving targets and may show hunters a name hint,
 * then the next round starts. Death, quit and admin-kill calls shrink the two sets, and emptying
 * either one announces the winner and calls resetToWaiting, which cancels every task and clears
 * the shared state.
 */
package com.welvavex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds the whole game state in fields that are read and changed by scheduler callbacks and by the
 * public event entry points, which all run on the server thread.
 */
class GameManager {
    private final CJP plugin;

    /**
     * WAITING allows a new countdown, COUNTDOWN lasts until teams are picked, and HUNTING lasts
     * until one side is emptied.
     */
    public enum GameState { WAITING, COUNTDOWN, HUNTING }
    private GameState currentState = GameState.WAITING;

    /**
     * UUIDs of players still alive on the target side; it is filled only by selectTeams and
     * cleared by resetToWaiting.
     */
    private final Set<UUID> activeTargets = new HashSet<>();
    /**
     * UUIDs of players still alive on the hunter side; like the target set, an empty set during
     * HUNTING ends the game.
     */
    private final Set<UUID> activeHunters = new HashSet<>();
    
    /**
     * One-based counter of hunt rounds, set back to 1 when teams are chosen and increased each
     * time the hunt timer runs out.
     */
    private int roundsPlayed = 1;
    /**
     * Round on which the next progressive hint is due; it is reloaded from hint.show-after-rounds
     * at team selection and at reset.
     */
    private int nextHintRound = 2;
    
    private BossBar bossBar;
    private BukkitTask countdownTask;
    private BukkitTask huntTask;
    /**
     * Repeating tasks that keep the join title and join chat message visible during the countdown;
     * stopPersistenceTasks cancels and nulls both.
     */
    private BukkitTask titlePersistenceTask;
    private BukkitTask chatPersistenceTask;

    public GameManager(CJP plugin) {
        this.plugin = plugin;
    }

    /**
     * Command-style entry point that only starts a countdown from WAITING; startCountdown enforces
     * the same rule itself.
     */
    public void manualStart() {
        if (currentState != GameState.WAITING) return;
        startCountdown();
    }

    /**
     * Resets every online player to full health and food in survival mode with no potion effects,
     * then starts three kinds of repeating task that all share the configured duration.
     */
    public void startCountdown() {
        if (currentState == GameState.COUNTDOWN || currentState == GameState.HUNTING) return;
        currentState = GameState.COUNTDOWN;

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.setGameMode(GameMode.SURVIVAL);
            p.setHealth(20.0);
            p.setFoodLevel(20);
            p.getActivePotionEffects().forEach(effect -> p.removePotionEffect(effect.getType()));
        }

        // The countdown reads timeLeft/duration for the bar, but a duration of 0 or less goes
        // straight to team selection on the first tick, so no division by zero happens.
        final int duration = plugin.getConfig().getInt("selection-duration-seconds", 60);
        String titleTemplate = plugin.getConfig().getString("bossbar.title", "&e&lSelection in: &c%time%s");
        BarColor barColor = BarColor.valueOf(plugin.getConfig().getString("bossbar.color", "RED").toUpperCase());
        BarStyle barStyle = BarStyle.valueOf(plugin.getConfig().getString("bossbar.style", "SOLID").toUpperCase());

        // Only players online at this moment are added to the bar; players who join later are not
        // added here.
        bossBar = Bukkit.createBossBar(format(titleTemplate.replace("%time%", String.valueOf(duration))), barColor, barStyle);
        for (Player player : Bukkit.getOnlinePlayers()) bossBar.addPlayer(player);

        // Lock-in Title persistence task
        if (plugin.getConfig().getBoolean("join-messages.persistent", true)) {
            // Interval is in ticks, and 20 ticks make one second.
            long refreshInterval = plugin.getConfig().getLong("join-messages.refresh-ticks", 20L);
            final String title = plugin.getConfig().getString("join-messages.title", "");
            final String subtitle = plugin.getConfig().getString("join-messages.subtitle", "");
            
            titlePersistenceTask = new BukkitRunnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // The title stays for the interval plus 5 ticks, so with the default 20
                        // ticks each title lasts 25 ticks and overlaps the next refresh instead of
                        // flickering off.
                        p.sendTitle(format(title), format(subtitle), 0, (int) refreshInterval + 5, 5);
                    }
                }
            }.runTaskTimer(plugin, 0L, refreshInterval);
        }

        // Lock-in Chat persistence task
        if (plugin.getConfig().getBoolean("join-messages.chat-persistent", true)) {
            long chatInterval = plugin.getConfig().getLong("join-messages.chat-refresh-ticks", 100L);
            final String chatMsg = plugin.getConfig().getString("join-messages.chat", "");
            
            chatPersistenceTask = new BukkitRunnable() {
                @Override
                public void run() {
                    Bukkit.broadcastMessage(format(chatMsg));
                }
            }.runTaskTimer(plugin, 0L, chatInterval);
        }

        // Runs once per second (20 ticks), starting immediately; with the default 60 seconds it
        // shows 60, 59 and so on down to 1, and on the tick where timeLeft reaches 0 it picks
        // teams.
        countdownTask = new BukkitRunnable() {
            int timeLeft = duration;
            @Override
            public void run() {
                // If everyone leaves during the countdown, the whole game is reset rather than
                // picking teams from an empty server.
                if (Bukkit.getOnlinePlayers().isEmpty()) { resetToWaiting(); cancel(); return; }
                // The repeaters and boss bar are removed before selectTeams so that countdown
                // messages do not keep showing once the hunt begins.
                if (timeLeft <= 0) {
                    stopPersistenceTasks();
                    if (bossBar != null) { bossBar.removeAll(); bossBar = null; }
                    selectTeams();
                    cancel();
                    return;
                }

                if (bossBar != null) {
                    bossBar.setTitle(format(titleTemplate.replace("%time%", String.valueOf(timeLeft))));
                    // Progress falls from 1.0 on the first tick to 1/duration on the last shown
                    // second, for example 1/60 by default.
                    bossBar.setProgress((double) timeLeft / duration);
                }
                playSoundToAll(plugin.getConfig().getString("sounds.countdown-tick", "BLOCK_NOTE_BLOCK_PLING"), 1.0f, 1.0f);
                timeLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Safe to call repeatedly because each task field is nulled after cancelling.
     */
    private void stopPersistenceTasks() {
        if (titlePersistenceTask != null) {
            titlePersistenceTask.cancel();
            titlePersistenceTask = null;
        }
        if (chatPersistenceTask != null) {
            chatPersistenceTask.cancel();
            chatPersistenceTask = null;
        }
    }

    /**
     * Shuffles the online players and splits them by index: the first N of the shuffled list form
     * one side and the rest form the other, so sides are random but sizes follow the config.
     */
    private void selectTeams() {
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        if (players.isEmpty()) { resetToWaiting(); return; }

        currentState = GameState.HUNTING;
        activeTargets.clear();
        activeHunters.clear();
        roundsPlayed = 1;
        // Progressive hints count from this round, so with the default 2 the first hint comes
        // after round 2.
        nextHintRound = plugin.getConfig().getInt("hint.show-after-rounds", 2);

        List<Player> pool = new ArrayList<>(players);
        Collections.shuffle(pool);

        boolean cockroachHunt = isCockroachHuntMode();
        int totalPlayers = pool.size();

        if (cockroachHunt) {
            // Regular Mode: Cockroaches are Targets, Humans are Hunters
            int cockroachCount = plugin.getConfig().getInt("game-settings.cockroach-count", 1);
            // A count that would leave no one for the other side falls back to 1, so 3 players
            // with cockroach-count 5 give 1 target and 2 hunters; with a single player that player
            // is the only target and no hunters are chosen.
            if (cockroachCount >= totalPlayers) cockroachCount = 1;

            for (int i = 0; i < cockroachCount; i++) activeTargets.add(pool.get(i).getUniqueId());
            for (int i = cockroachCount; i < totalPlayers; i++) activeHunters.add(pool.get(i).getUniqueId());
        } else {
            // DBD Mode: Configurable Survivors vs Killers
            int humanCount = plugin.getConfig().getInt("game-settings.human-count", -1);
            
            // A human-count of -1 (the default) or one not below the player count falls through to
            // the classic split, where the cockroach-count players become hunters.
            if (humanCount != -1 && humanCount < totalPlayers) {
                // DBD style: Configure X Survivors, all other players become Killers!
                // Example: 5 players, human-count = 4 -> 4 Survivors (Humans), 1 Killer (Cockroach)
                for (int i = 0; i < humanCount; i++) activeTargets.add(pool.get(i).getUniqueId());
                for (int i = humanCount; i < totalPlayers; i++) activeHunters.add(pool.get(i).getUniqueId());
            } else {
                // Classic style: Cockroaches are Hunters, Others (Humans) are Targets
                int cockroachCount = plugin.getConfig().getInt("game-settings.cockroach-count", 1);
                if (cockroachCount >= totalPlayers) cockroachCount = 1;

                for (int i = 0; i < cockroachCount; i++) activeHunters.add(pool.get(i).getUniqueId());
                for (int i = cockroachCount; i < totalPlayers; i++) activeTargets.add(pool.get(i).getUniqueId());
            }
        }

        // Apply effects to Cockroaches
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Which side is the cockroach side depends on the mode, so isCockroach is used instead
            // of naming a set directly.
            if (isCockroach(p.getUniqueId())) {
                applyEffects(p);
            }
        }

        playSoundToAll(plugin.getConfig().getString("sounds.countdown-end", "ENTITY_WITHER_SPAWN"), 1.0f, 1.0f);
        Bukkit.broadcastMessage(format(plugin.getConfig().getString("messages.hunt-start")));
        // The hunt timer checks the state on every tick, so the state must already be HUNTING
        // before it starts, which it is by this point.
        startHuntTimer();
    }

    /**
     * Gives one random potion effect, drawn from the good list, the bad list or both according to
     * effects.type; any other type value gives an empty pool, so no effect is applied.
     */
    private void applyEffects(Player player) {
        String type = plugin.getConfig().getString("effects.type", "BOTH").toUpperCase();
        boolean particles = plugin.getConfig().getBoolean("effects.show-particles", false);
        // Converts seconds to ticks, so the default 300 seconds becomes 6000 ticks.
        int duration = plugin.getConfig().getInt("effects.duration-seconds", 300) * 20;
        // Bukkit amplifiers start at zero, so the default 1 gives a level II effect.
        int amp = plugin.getConfig().getInt("effects.amplifier", 1);

        List<String> goods = plugin.getConfig().getStringList("effects.good-list");
        List<String> bads = plugin.getConfig().getStringList("effects.bad-list");

        List<String> pool = new ArrayList<>();
        if ("GOOD".equals(type) || "BOTH".equals(type)) pool.addAll(goods);
        if ("BAD".equals(type) || "BOTH".equals(type)) pool.addAll(bads);

        if (pool.isEmpty()) return;

        // Picks the name first and resolves it afterwards, so an unknown effect name in the lists
        // simply yields no effect for that player.
        String selectedName = pool.get(new Random().nextInt(pool.size()));
        PotionEffectType potionType = PotionEffectType.getByName(selectedName.toUpperCase());
        
        if (potionType != null) {
            // Arguments after the amplifier are ambient false, particles from config, and the
            // effect icon shown.
            player.addPotionEffect(new PotionEffect(potionType, duration, amp, false, particles, true));
        }
    }

    /**
     * Runs endless rounds of the configured length; each time a round's clock hits zero it rewards
     * targets, maybe shows a hint, and starts the next round on the same task. Only a state change
     * away from HUNTING stops it.
     */
    private void startHuntTimer() {
        final int totalDuration = plugin.getConfig().getInt("hunt-duration-seconds", 120);
        final boolean hintEnabled = plugin.getConfig().getBoolean("hint.enabled", true);
        final boolean barEnabled = plugin.getConfig().getBoolean("actionbar.enabled", true);
        final String actionbarFormat = plugin.getConfig().getString("actionbar.hunt-countdown-format", "&e&lTime Remaining: &c%time%s\n&7&lRound: &e%round%");

        huntTask = new BukkitRunnable() {
            int elapsed = 0;
            @Override
            public void run() {
                // resetToWaiting also cancels this task, and this check covers a tick that is
                // already running when the state changes.
                if (currentState != GameState.HUNTING) { cancel(); return; }
                int timeLeft = totalDuration - elapsed;

                // The zero tick shows no action bar and does not advance elapsed; setting elapsed
                // to 0 makes the next tick show the full duration again.
                if (timeLeft <= 0) {
                    rewardSurvivors();

                    if (hintEnabled) {
                        boolean progressive = plugin.getConfig().getBoolean("hint.progressive-multiplier", true);
                        int baseRounds = plugin.getConfig().getInt("hint.show-after-rounds", 2);

                        // Progressive mode fires only when roundsPlayed equals nextHintRound and
                        // then moves it forward by the base, so with base 2 hints come after
                        // rounds 2, 4, 6 and so on.
                        if (progressive) {
                            if (roundsPlayed == nextHintRound) {
                                triggerHint();
                                nextHintRound = nextHintRound + baseRounds;
                            }
                        } else {
                            // Without progressive mode a hint is shown after every round from the
                            // base round onward.
                            if (roundsPlayed >= baseRounds) triggerHint();
                        }
                    }

                    elapsed = 0;
                    roundsPlayed++;
                    return;
                }

                // Placeholders are replaced before colour codes are translated, so the values
                // inserted here can also carry & codes.
                if (barEnabled) {
                    String actionbarMsg = format(actionbarFormat
                            .replace("%time%", String.valueOf(timeLeft))
                            .replace("%round%", String.valueOf(roundsPlayed)));
                    
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionbarMsg));
                    }
                }
                elapsed++;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Reveals a few letters of one random living target's name to every online hunter; if the
     * chosen target is offline, no hint is sent that round and no other target is tried.
     */
    private void triggerHint() {
        if (activeTargets.isEmpty()) return;

        // Select a random Target
        List<UUID> list = new ArrayList<>(activeTargets);
        UUID randomTargetUUID = list.get(new Random().nextInt(list.size()));
        Player targetPlayer = Bukkit.getPlayer(randomTargetUUID);

        if (targetPlayer == null || !targetPlayer.isOnline()) return;

        String name = targetPlayer.getName();
        int lettersToReveal = plugin.getConfig().getInt("hint.reveal-letter-count", 2);
        
        String clue = generateClue(name, lettersToReveal);

        String title = plugin.getConfig().getString("hint.title", "&a&lTARGET HINT!");
        String subtitle = plugin.getConfig().getString("hint.subtitle", "&eA target's name contains letter: &d&l%letters%").replace("%letters%", clue);
        String soundStr = plugin.getConfig().getString("hint.sound", "ENTITY_PLAYER_LEVELUP");

        // Send Title only to the Hunters
        for (UUID uuid : activeHunters) {
            // Only hunters get the title and sound, and an unknown sound name skips the sound but
            // keeps the title.
            Player hunter = Bukkit.getPlayer(uuid);
            if (hunter != null && hunter.isOnline()) {
                hunter.sendTitle(format(title), format(subtitle), 10, 80, 15);
                try {
                    hunter.playSound(hunter.getLocation(), Sound.valueOf(soundStr.toUpperCase()), 1f, 1f);
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    /**
     * Builds the clue from distinct letters and digits of the name, compared in lower case and
     * shown in upper case, in shuffled order; for example "Alex_99" with amount 2 gives two of A,
     * L, E, X and 9, such as "'X' & '9'".
     */
    private String generateClue(String name, int amount) {
        Set<Character> uniqueChars = new LinkedHashSet<>();
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                uniqueChars.add(Character.toLowerCase(c));
            }
        }

        List<Character> charList = new ArrayList<>(uniqueChars);
        Collections.shuffle(charList);

        // A name with fewer usable characters than requested reveals all of them, and one with
        // none returns an empty string.
        int count = Math.min(amount, charList.size());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append("'").append(charList.get(i).toString().toUpperCase()).append("'");
            if (i < count - 1) builder.append(" & ");
        }
        return builder.toString();
    }

    /**
     * Called at the end of every hunt round, so each online target receives one random configured
     * item per round survived.
     */
    private void rewardSurvivors() {
        for (UUID uuid : activeTargets) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                giveOpItem(p);
            }
        }
    }

    /**
     * The op-items entries come from config as untyped maps, so their values are cast to the
     * expected types.
     */
    @SuppressWarnings("unchecked")
    private void giveOpItem(Player player) {
        List<Map<?, ?>> itemConfigs = plugin.getConfig().getMapList("op-items");
        if (itemConfigs.isEmpty()) return;

        Map<?, ?> choice = itemConfigs.get(new Random().nextInt(itemConfigs.size()));
        String materialName = (String) choice.get("material");
        // Each entry needs a material; amount defaults to 1, and name and enchantments are
        // optional.
        int amount = choice.containsKey("amount") ? (int) choice.get("amount") : 1;
        String name = (String) choice.get("name");

        // matchMaterial accepts the usual material names, and an unrecognised one means no item
        // and no broadcast.
        Material material = Material.matchMaterial(materialName);
        if (material == null) return;

        ItemStack stack = new ItemStack(material, amount);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            if (name != null) meta.setDisplayName(format(name));
            if (choice.containsKey("enchantments")) {
                List<String> enchs = (List<String>) choice.get("enchantments");
                for (String line : enchs) {
                    // Enchantment lines look like "SHARPNESS:5"; a line without a level gives
                    // level 1, and unknown names are ignored. The true flag lets levels go past
                    // the normal limit.
                    String[] split = line.split(":");
                    Enchantment ench = Enchantment.getByName(split[0].toUpperCase());
                    if (ench != null) {
                        int lvl = split.length > 1 ? Integer.parseInt(split[1]) : 1;
                        meta.addEnchant(ench, lvl, true);
                    }
                }
            }
            stack.setItemMeta(meta);
        }

        // addItem returns whatever did not fit, and those stacks are dropped at the player's feet
        // so nothing is lost.
        HashMap<Integer, ItemStack> drop = player.getInventory().addItem(stack);
        for (ItemStack left : drop.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }

        // Uses the coloured custom name when there is one, otherwise the material's enum name.
        String display = name != null ? format(name) : material.name();
        String broadcast = plugin.getConfig().getString("messages.cockroach-reward-broadcast", "&6[!] &eThe Cockroach has received &c%item%&e!")
                .replace("%item%", display);
        Bukkit.broadcastMessage(format(broadcast));
        playSoundToAll(plugin.getConfig().getString("sounds.cockroach-reward", "UI_TOAST_CHALLENGE_COMPLETE"), 1.0f, 1.0f);
    }

    /**
     * Ignored outside HUNTING. A dead target or hunter is removed from its set; if it was the last
     * of that side, the other side's victory is announced to everyone and the game resets,
     * otherwise the player turns spectator and the remaining count is broadcast.
     */
    public void handlePlayerDeath(Player victim) {
        if (currentState != GameState.HUNTING) return;

        UUID victimUuid = victim.getUniqueId();
        Player killer = victim.getKiller();
        // Uses the killer's name for player kills and otherwise a readable damage cause, and the
        // same text fills both %killer% and %cause%.
        String causeName = killer != null ? killer.getName() : getFriendlyDeathCause(victim);

        if (activeTargets.contains(victimUuid)) {
            // --------- TARGET ELIMINATED ---------
            if (activeTargets.size() > 1) {
                // Keep hunting! Set to spectator
                activeTargets.remove(victimUuid);
                // Switching to spectator waits one tick rather than happening inside the death
                // handling.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (victim.isOnline()) victim.setGameMode(GameMode.SPECTATOR);
                    }
                }.runTaskLater(plugin, 1L);

                String msgTemplate = plugin.getConfig().getString("messages.target-eliminated-broadcast", "&c[!] Target %victim% was eliminated by %killer%! (%remaining% targets left)");
                String msg = msgTemplate
                        .replace("%victim%", victim.getName())
                        .replace("%killer%", causeName)
                        .replace("%remaining%", String.valueOf(activeTargets.size()));
                Bukkit.broadcastMessage(format(msg));
            } else {
                // LAST TARGET DIED! Hunters WIN!
                activeTargets.remove(victimUuid);

                // In cockroach-hunt mode the targets are the cockroaches, so losing the last
                // target means the humans win; in the other modes the targets are humans, so the
                // cockroaches win.
                String title = format(isCockroachHuntMode()
                        ? plugin.getConfig().getString("victory.humans-win-title", "&a&lHUMANS WIN!")
                        : plugin.getConfig().getString("victory.cockroaches-win-title", "&6&lCOCKROACHES WIN!"));
                String subtitleTemplate = plugin.getConfig().getString(killer != null ? "victory.player-kill-subtitle" : "victory.natural-death-subtitle");
                String subtitle = format(subtitleTemplate.replace("%victim%", victim.getName()).replace("%killer%", causeName).replace("%cause%", causeName));
                String chatTemplate = plugin.getConfig().getString("victory.chat-format");
                String chatMessage = format(chatTemplate.replace("%victim%", victim.getName()).replace("%killer_or_cause%", causeName));
                String victorySound = plugin.getConfig().getString("victory.sound", "UI_TOAST_CHALLENGE_COMPLETE");

                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.sendTitle(title, subtitle, 10, 100, 20);
                    p.sendMessage(chatMessage);
                }
                playSoundToAll(victorySound, 1.0f, 1.0f);
                resetToWaiting();
            }
        } else if (activeHunters.contains(victimUuid)) {
            // --------- HUNTER ELIMINATED ---------
            // Check if killer was a Hunter = wrong kill!
            if (killer != null && activeHunters.contains(killer.getUniqueId()) && !killer.equals(victim)) {
                // A hunter killed by a different hunter costs the killer a penalty; a self-kill
                // does not count.
                penalizeKiller(killer);
            }

            // The size is checked before removing the victim, so 1 means the victim was the last
            // hunter.
            if (activeHunters.size() > 1) {
                // Keep hunting! Set to spectator
                activeHunters.remove(victimUuid);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (victim.isOnline()) victim.setGameMode(GameMode.SPECTATOR);
                    }
                }.runTaskLater(plugin, 1L);

                String msgTemplate = plugin.getConfig().getString("messages.hunter-eliminated-broadcast", "&c[!] Hunter %victim% was eliminated! (%remaining% hunters left)");
                String msg = msgTemplate
                        .replace("%victim%", victim.getName())
                        .replace("%remaining%", String.valueOf(activeHunters.size()));
                Bukkit.broadcastMessage(format(msg));
            } else {
                // LAST HUNTER DIED! Targets WIN!
                activeHunters.remove(victimUuid);

                // The mapping is the reverse of the target branch: losing the last hunter is a
                // cockroach win in cockroach-hunt mode.
                String title = format(isCockroachHuntMode()
                        ? plugin.getConfig().getString("victory.cockroaches-win-title", "&6&lCOCKROACHES WIN!")
                        : plugin.getConfig().getString("victory.humans-win-title", "&a&lHUMANS WIN!"));
                String subtitleTemplate = plugin.getConfig().getString(killer != null ? "victory.player-kill-subtitle" : "victory.natural-death-subtitle");
                String subtitle = format(subtitleTemplate.replace("%victim%", victim.getName()).replace("%killer%", causeName).replace("%cause%", causeName));
                String chatTemplate = plugin.getConfig().getString("victory.chat-format");
                String chatMessage = format(chatTemplate.replace("%victim%", victim.getName()).replace("%killer_or_cause%", causeName));
                String victorySound = plugin.getConfig().getString("victory.sound", "UI_TOAST_CHALLENGE_COMPLETE");

                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.sendTitle(title, subtitle, 10, 100, 20);
                    p.sendMessage(chatMessage);
                }
                playSoundToAll(victorySound, 1.0f, 1.0f);
                resetToWaiting();
            }
        }
    }

    /**
     * A quitting target or hunter is dropped from its set, and emptying that side ends the game
     * with the same winner mapping as death; players in neither set are ignored.
     */
    public void handlePlayerQuit(Player player) {
        UUID uuid = player.getUniqueId();
        if (activeTargets.contains(uuid)) {
            activeTargets.remove(uuid);
            Bukkit.broadcastMessage(format("&c[!] Target " + player.getName() + " disconnected."));
            if (activeTargets.isEmpty()) {
                String title = format(isCockroachHuntMode()
                        ? plugin.getConfig().getString("victory.humans-win-title", "&a&lHUMANS WIN!")
                        : plugin.getConfig().getString("victory.cockroaches-win-title", "&6&lCOCKROACHES WIN!"));
                String subtitle = format("&eAll targets disconnected!");
                String victorySound = plugin.getConfig().getString("victory.sound", "UI_TOAST_CHALLENGE_COMPLETE");
                for (Player p : Bukkit.getOnlinePlayers()) p.sendTitle(title, subtitle, 10, 100, 20);
                playSoundToAll(victorySound, 1.0f, 1.0f);
                resetToWaiting();
            }
        } else if (activeHunters.contains(uuid)) {
            activeHunters.remove(uuid);
            Bukkit.broadcastMessage(format("&c[!] Hunter " + player.getName() + " disconnected."));
            if (activeHunters.isEmpty()) {
                String title = format(isCockroachHuntMode()
                        ? plugin.getConfig().getString("victory.cockroaches-win-title", "&6&lCOCKROACHES WIN!")
                        : plugin.getConfig().getString("victory.humans-win-title", "&a&lHUMANS WIN!"));
                String subtitle = format("&eAll hunters disconnected!");
                String victorySound = plugin.getConfig().getString("victory.sound", "UI_TOAST_CHALLENGE_COMPLETE");
                for (Player p : Bukkit.getOnlinePlayers()) p.sendTitle(title, subtitle, 10, 100, 20);
                playSoundToAll(victorySound, 1.0f, 1.0f);
                resetToWaiting();
            }
        }
    }

    /**
     * Punishes a hunter who killed another hunter by killing them, making them a spectator one
     * tick later and removing them from the hunters.
     */
    private void penalizeKiller(Player killer) {
        String msg = plugin.getConfig().getString("messages.wrong-kill-broadcast", "&c[!] %killer% executed an innocent player and was penalized.")
                .replace("%killer%", killer.getName());
        Bukkit.broadcastMessage(format(msg));

        // Setting health to 0 is also a death, so the regular death handling may run for the
        // killer as well.
        killer.setHealth(0.0);
        new BukkitRunnable() {
            @Override
            public void run() {
                if (killer.isOnline()) killer.setGameMode(GameMode.SPECTATOR);
            }
        }.runTaskLater(plugin, 1L);

        // Removing the killer here means an emptied hunter set ends the game below, with the
        // targets' side as winner.
        activeHunters.remove(killer.getUniqueId());
        playSoundToAll(plugin.getConfig().getString("sounds.wrong-kill", "ENTITY_LIGHTNING_BOLT_THUNDER"), 1.0f, 1.0f);

        if (activeHunters.isEmpty()) {
            String title = format(isCockroachHuntMode()
                    ? plugin.getConfig().getString("victory.cockroaches-win-title", "&6&lCOCKROACHES WIN!")
                    : plugin.getConfig().getString("victory.humans-win-title", "&a&lHUMANS WIN!"));
            String subtitle = format("&eAll hunters have been eliminated!");
            String victorySound = plugin.getConfig().getString("victory.sound", "UI_TOAST_CHALLENGE_COMPLETE");
            for (Player p : Bukkit.getOnlinePlayers()) p.sendTitle(title, subtitle, 10, 100, 20);
            playSoundToAll(victorySound, 1.0f, 1.0f);
            resetToWaiting();
        }
    }

    /**
     * Prefers the damaging entity's type when the last damage came from an entity, otherwise the
     * damage cause, and falls back to "Natural Causes" when no damage was recorded.
     */
    private String getFriendlyDeathCause(Player player) {
        if (player.getLastDamageCause() != null) {
            EntityDamageEvent event = player.getLastDamageCause();
            if (event instanceof EntityDamageByEntityEvent) {
                return getFriendlyName(((EntityDamageByEntityEvent) event).getDamager().getType().name());
            }
            return getFriendlyName(event.getCause().name());
        }
        return "Natural Causes";
    }

    /**
     * Turns enum-style names into title case, for example "ZOMBIE_VILLAGER" becomes "Zombie
     * Villager".
     */
    private String getFriendlyName(String raw) {
        String[] split = raw.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(Character.toUpperCase(s.charAt(0))).append(s.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Admin shortcut that kills every cockroach-side player who is currently online, so the normal
     * death handling can announce the result.
     */
    public void forceKillAllCockroaches() {
        if (currentState != GameState.HUNTING) return;
        // Eliminate all active cockroaches: the targets in HUMANS_HUNT_COCKROACH, else the hunters
        List<UUID> cockroachesToKill = new ArrayList<>(isCockroachHuntMode() ? activeTargets : activeHunters);
        for (UUID uuid : cockroachesToKill) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.setHealth(0.0);
        }
        playSoundToAll(plugin.getConfig().getString("sounds.admin-kill", "ENTITY_GENERIC_EXPLODE"), 1.0f, 1.0f);
    }

    public void forceKillAllHumans() {
        if (currentState != GameState.HUNTING) return;
        // Eliminate all active humans: the hunters in HUMANS_HUNT_COCKROACH, else the targets
        List<UUID> humansToKill = new ArrayList<>(isCockroachHuntMode() ? activeHunters : activeTargets);
        for (UUID uuid : humansToKill) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.setHealth(0.0);
        }
        playSoundToAll(plugin.getConfig().getString("sounds.admin-kill", "ENTITY_GENERIC_EXPLODE"), 1.0f, 1.0f);
    }

    /**
     * Any other mode value, whatever its case, counts as the alternate mode in which hunters are
     * the cockroaches.
     */
    private boolean isCockroachHuntMode() {
        return "HUMANS_HUNT_COCKROACH".equalsIgnoreCase(plugin.getConfig().getString("game-settings.mode", "HUMANS_HUNT_COCKROACH"));
    }

    /**
     * Ends any game or countdown, returns to WAITING and clears both teams; roundsPlayed is set
     * again when the next teams are picked.
     */
    public void resetToWaiting() {
        cleanupTasks();
        activeTargets.clear();
        activeHunters.clear();
        this.currentState = GameState.WAITING;
        this.nextHintRound = plugin.getConfig().getInt("hint.show-after-rounds", 2);
    }

    /**
     * Shared by resetToWaiting and cleanup; it cancels every task and removes the boss bar without
     * touching teams or state.
     */
    private void cleanupTasks() {
        stopPersistenceTasks();
        if (countdownTask != null) { countdownTask.cancel(); countdownTask = null; }
        if (huntTask != null) { huntTask.cancel(); huntTask = null; }
        if (bossBar != null) { bossBar.removeAll(); bossBar = null; }
    }

    /**
     * Cancels all tasks but leaves the state and teams as they are.
     */
    public void cleanup() { cleanupTasks(); }
    /**
     * Returns null outside the countdown, since the bar is dropped when teams are picked and when
     * tasks are cleaned up.
     */
    public BossBar getBossBar() { return bossBar; }
    public GameState getCurrentState() { return currentState; }
    
    /**
     * Answer depends on the mode setting at the time of the call, not at team selection.
     */
    public boolean isCockroach(UUID uuid) {
        // If regular mode: Target is Cockroach. If DBD mode: Hunter is Cockroach.
        if (isCockroachHuntMode()) {
            return activeTargets.contains(uuid);
        } else {
            return activeHunters.contains(uuid);
        }
    }

    /**
     * An unknown sound name makes valueOf throw, which is caught so that nothing plays and no
     * error is passed on.
     */
    public void playSoundToAll(String soundName, float vol, float pitch) {
        try {
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            for (Player p : Bukkit.getOnlinePlayers()) p.playSound(p.getLocation(), sound, vol, pitch);
        } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Turns & colour codes such as "&c" into Minecraft colour codes; placeholders are always
     * filled in before this is called.
     */
    private String format(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
