// Stand-in for the Bukkit API: the sound names config.yml and the plug-in's defaults use.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_WITHER_SPAWN, UI_TOAST_CHALLENGE_COMPLETE, ENTITY_PLAYER_LEVELUP,
    ENTITY_LIGHTNING_BOLT_THUNDER, ENTITY_GENERIC_EXPLODE
}
