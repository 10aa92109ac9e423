// Stand-in for the Bukkit API: a place in a world without blocks, named by whoever stands there.
package org.bukkit;

public class Location {
    private final String at;

    public Location(String at) { this.at = at; }

    @Override
    public String toString() { return at; }
}
