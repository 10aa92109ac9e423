// Stand-in for the Bukkit API: a YAML file read by SnakeYAML, with dotted paths into its sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) { this.root = root == null ? Map.of() : root; }

    /** A missing file reads as an empty configuration. */
    public static FileConfiguration load(File file) {
        if (!file.exists()) return new FileConfiguration(null);
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object node = root;
        // Keys are looked up only as strings, so a YAML key read as a number or boolean (such as
        // 5:) is never found, while Bukkit turns every key into a string.
        for (String key : path.split("\\.")) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    public List<String> getStringList(String path) {
        // Every element is turned into text, maps and nulls included, where Bukkit keeps only
        // strings and primitive values.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).collect(Collectors.toList()) : List.of();
    }

    public List<Map<?, ?>> getMapList(String path) {
        if (!(get(path) instanceof List<?> list)) return List.of();
        return list.stream().filter(Map.class::isInstance).map(item -> (Map<?, ?>) item).collect(Collectors.toList());
    }
}
