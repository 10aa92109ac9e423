/*
 * Checks the config rules behind the jobs: team sizes per mode and count, which effect list is
 * drawn from, how often hints come, how causes of death are named and the penalty for killing a
 * fellow hunter. Tests play several games in a row through nextGame, which ends the hunt with
 * /roach, edits the config and runs a new team choice.
 */
package com.welvavex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The rules and branches the jobs rest on. */
class RulesTest extends ConsoleTest {

    /** Ends the running hunt with /roach, edits the config and plays the next team choice. */
    private String nextGame(String... fromTo) throws IOException {
        // The hunt must end first, or /rock would be ignored.
        run("roach");
        config(fromTo);
        // Two seconds cover the one-second countdown that startHunt configured.
        return run("rock", "wait 2");
    }

    private static List<String> effects(String output) {
        // Keeps the text after 'name effect: ', such as 'SPEED 1 6000'.
        return output.lines().filter(line -> line.matches("\\w+ effect: .*")).map(line -> line.split(": ")[1]).collect(Collectors.toList());
    }

    /**
     * Counts occurrences with the split-with-limit trick; part is read as a regular expression.
     */
    private static int count(String output, String part) { return output.split(part, -1).length - 1; }

    @Test
    void teamSizesFollowTheModeAndCounts() throws IOException {
        startHunt("Alice", "Bob", "Cara");
        // A cockroach-count of 5 is too large for three players and falls back to 1.
        assertEquals(1, cockroaches(nextGame("cockroach-count: 1", "cockroach-count: 5")).size(), "too large falls back to 1");
        String humansHunted = nextGame("mode: HUMANS_HUNT_COCKROACH", "mode: COCKROACHES_HUNT_HUMANS", "cockroach-count: 5", "cockroach-count: 1",
                "human-count: -1", "human-count: 1");
        // With one human hiding, the other two of the three players are cockroaches.
        assertEquals(2, cockroaches(humansHunted).size(), "one human hides, two cockroaches hunt");
        assertEquals(1, cockroaches(nextGame("human-count: 1", "human-count: 3")).size(), "classic split: cockroach-count hunters");
    }

    @Test
    void effectTypePicksTheGoodTheBadBothOrNoList() throws IOException {
        // Single-entry lists make the drawn effect predictable once the type narrows to one list.
        config("good-list: [SPEED, JUMP_BOOST, REGENERATION]", "good-list: [SPEED]", "bad-list: [SLOWNESS, WEAKNESS, GLOWING]", "bad-list: [SLOWNESS]");
        assertEquals(1, effects(startHunt("Alice", "Bob")).size());
        assertEquals(List.of("SPEED 1 6000"), effects(nextGame("type: BOTH", "type: GOOD")));
        assertEquals(List.of("SLOWNESS 1 6000"), effects(nextGame("type: GOOD", "type: BAD")));
        // Type NONE gives no effect line at all.
        assertEquals(List.of(), effects(nextGame("type: BAD", "type: NONE")));
    }

    @Test
    void hintsComeEveryBaseRoundsOrEveryRoundFromTheBase() throws IOException {
        config("hunt-duration-seconds: 120", "hunt-duration-seconds: 1");
        startHunt("Alice", "Bob");
        assertEquals(2, count(run("wait 8"), "title: TARGET HINT!"), "progressive: rounds 2 and 4");
        nextGame("progressive-multiplier: true", "progressive-multiplier: false");
        assertEquals(3, count(run("wait 8"), "title: TARGET HINT!"), "every round: 2, 3 and 4");
    }

    @Test
    void eliminationsNameTheFriendlyCause() throws IOException {
        config("cockroach-count: 1", "cockroach-count: 3");
        List<String> targets = cockroaches(startHunt("Alice", "Bob", "Cara", "Dan"));
        // The middle kill has no 'by', so the server sets no damage cause, which the plug-in names
        // Natural Causes. BLOCK_EXPLOSION is read as a damage cause, while ZOMBIE_VILLAGER is read
        // as an entity type.
        String output = run("kill " + targets.get(0) + " by BLOCK_EXPLOSION", "kill " + targets.get(1), "kill " + targets.get(2) + " by ZOMBIE_VILLAGER");
        assertShows(output, "Target " + targets.get(0) + " was eliminated by Block Explosion! (2 targets left)",
                "Target " + targets.get(1) + " was eliminated by Natural Causes! (1 targets left)",
                "HUMANS WIN! | " + targets.get(2) + " died of Zombie Villager", "[CJP] " + targets.get(2) + " fell to Zombie Villager");
    }

    @Test
    void aHunterWhoKillsTheOtherHunterIsPenalisedAndTheCockroachesWin() throws IOException {
        List<String> players = List.of("Alice", "Bob", "Cara");
        String target = cockroaches(startHunt(players.toArray(String[]::new))).get(0);
        List<String> hunters = others(players, List.of(target));
        // An online player's name after 'by' makes the server record that player as the killer.
        String output = run("kill " + hunters.get(0) + " by " + hunters.get(1));
        // The killer dies as a penalty, and the lone target wins.
        assertShows(output, "broadcast: [!] " + hunters.get(1) + " executed an innocent player and was penalized.", hunters.get(1) + " died",
                target + " sound: ENTITY_LIGHTNING_BOLT_THUNDER", target + " title: COCKROACHES WIN! | " + hunters.get(0) + " was killed by " + hunters.get(1));
        assertShows(run("khumans"), "The game has not started yet.");
    }
}
