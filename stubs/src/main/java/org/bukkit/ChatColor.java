// Stand-in for the Bukkit API: the colours the plug-in names; codes are translated by bungeecord-chat.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), YELLOW('e'), RED('c');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
    }
}
