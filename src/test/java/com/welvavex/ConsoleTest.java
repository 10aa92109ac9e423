package com.welvavex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a temporary folder with CJP loaded from the class path through its
 * plugin.yml, and types console lines as an admin would.
 */
abstract class ConsoleTest {
    @TempDir
    Path folder;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    @BeforeEach
    void startServer() {
        server = new Server(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.load(getClass().getClassLoader());
    }

    /** Types the lines and returns what the server printed meanwhile. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) server.console(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Replaces texts in plugins/CJP/config.yml, given as pairs, then runs /cjp reload. */
    void config(String... fromTo) throws IOException {
        Path file = folder.resolve("plugins/CJP/config.yml");
        String text = Files.readString(file);
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(text.contains(fromTo[i]), fromTo[i]);
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.writeString(file, text);
        run("cjp reload");
    }

    /** Joins the players, the first as an operator, and runs /rock through a one-second countdown. */
    String startHunt(String... players) throws IOException {
        config("selection-duration-seconds: 60", "selection-duration-seconds: 1");
        List<String> lines = new ArrayList<>();
        for (String player : players) lines.add("join " + player + (lines.isEmpty() ? " op" : ""));
        lines.add("rock");
        lines.add("wait 2");
        String output = run(lines.toArray(String[]::new));
        assertShows(output, "broadcast: The hunt has begun!");
        return output;
    }

    /** The players given a potion effect in the output: the cockroaches at team choice. */
    static List<String> cockroaches(String output) {
        return output.lines().filter(line -> line.matches("\\w+ effect: .*")).map(line -> line.split(" ")[0]).collect(Collectors.toList());
    }

    static List<String> others(List<String> players, List<String> cockroaches) {
        List<String> rest = new ArrayList<>(players);
        rest.removeAll(cockroaches);
        return rest;
    }

    static void assertShows(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "no '" + part + "' in:\n" + output);
    }

    static void assertLacks(String output, String... parts) {
        for (String part : parts) assertFalse(output.contains(part), "'" + part + "' in:\n" + output);
    }
}
