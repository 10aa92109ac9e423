/*
 * Each test types console lines into a server freshly started on an empty folder, then checks the
 * printed lines that players, the console and broadcasts would see. Team choice is random, so
 * tests read the cockroaches back from the effect lines with cockroaches() and treat the remaining
 * players as hunters. Most tests first shorten the timings through config(), which rewrites
 * config.yml and reloads it. That way the countdown and the rounds fit into a few simulated
 * seconds of wait.
 */
package com.welvavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** One test for each job an admin runs from the console. */
class JobsTest extends ConsoleTest {

    @Test
    void startRegistersCommandsAndListenerAndStopCleansUp() {
        // This is the output captured since startServer loaded the plug-in before the test body
        // ran; it is read directly because run() would reset it.
        String started = out.toString(StandardCharsets.UTF_8);
        assertShows(started, "console:       CJP GAME MODE ENABLED SUCCESSFULLY");
        // A failed enable in Server.load prints a line starting with 'error:', so its absence
        // shows the plug-in enabled without throwing.
        assertLacks(started, "error");
        assertTrue(Files.exists(folder.resolve("plugins/CJP/config.yml")));
        // Bob joins after /rock, so the bar created by the countdown is also shown to players who
        // join late.
        assertShows(run("join Alice op", "rock", "join Bob"), "console: Match sequence initiated manually.", "bossbar +Bob");
        out.reset();
        server.stop();
        assertShows(out.toString(StandardCharsets.UTF_8), "bossbar removed");
        // Server.disable does not remove a plug-in's tasks, so silence over two more seconds shows
        // that the plug-in's own onDisable cancelled its countdown.
        assertLacks(run("wait 2"), "sound:");
    }

    @Test
    void rockCountsDownThenStartsTheHunt() {
        // Starting the countdown resets the online players to survival mode with full health and
        // food.
        assertShows(run("join Alice op", "join Bob", "rock"), "Alice gamemode: SURVIVAL", "Bob health: 20", "Bob food: 20", "bossbar +Bob");
        // The second /rock during the countdown must start nothing new, and 1 + 59 seconds leave
        // the bar one second before its end.
        String countdown = run("wait 1", "rock", "wait 59");
        // Progress is remaining over total seconds, so 60/60 prints 1.00 and 1/60, about 0.0167,
        // prints 0.02.
        assertShows(countdown, "bossbar: Selection in: 60s 1.00", "bossbar: Selection in: 1s 0.02", "Bob sound: BLOCK_NOTE_BLOCK_PLING",
                "Bob title: CJP | Cockroaches and humans are chosen soon", "broadcast: Welcome to CJP!");
        // The second /rock did not reset Alice again, and the 60 seconds are not yet up.
        assertLacks(countdown, "Alice gamemode", "hunt has begun");
        // The sixtieth second ends the countdown, which removes the bar and starts the hunt with
        // its sound and broadcast.
        assertShows(run("wait 1"), "bossbar removed", "Alice sound: ENTITY_WITHER_SPAWN", "broadcast: The hunt has begun!");
        String hunt = run("rock", "wait 5");
        // A /rock during the hunt is ignored, so nothing from the countdown appears again.
        assertLacks(hunt, "gamemode", "bossbar", "title: CJP", "Welcome", "BLOCK_NOTE_BLOCK_PLING");
        // Ending the hunt with /roach and then running /rock removes the cockroach's effect.
        assertShows(run("roach", "rock"), "effect removed: ");
    }

    @Test
    void teamChoiceGivesEachCockroachOneEffect() throws IOException {
        List<String> cockroaches = cockroaches(startHunt("Alice", "Bob", "Cara"));
        // Three players with the default cockroach-count of 1 give exactly one effect line.
        assertEquals(1, cockroaches.size(), cockroaches.toString());
    }

    @Test
    void roundsShowTimeRewardTargetsAndHintHunters() throws IOException {
        // Round length becomes two seconds and the golden-apple reward entry is deleted. The blade
        // gets an amount of 40, more than one inventory holds.
        config("hunt-duration-seconds: 120", "hunt-duration-seconds: 2", "  - material: GOLDEN_APPLE\n    amount: 3\n", "",
                "    name: \"&bCockroach Blade\"", "    amount: 40\n    name: \"&bCockroach Blade\"");
        String start = startHunt("Alice", "Bob");
        // With two players and one cockroach, the other player is the only hunter.
        String target = cockroaches(start).get(0);
        String hunter = target.equals("Alice") ? "Bob" : "Alice";
        assertShows(start, "Bob actionbar: Time Remaining: 2s Round: 1");
        String round = run("wait 2");
        // Forty swords with a stack size of 1 put 36 into the inventory and drop the remaining 4
        // at the target's location.
        assertShows(round, target + " item: 36 DIAMOND_SWORD Cockroach Blade SHARPNESS:5 UNBREAKING:3",
                target + " drop: 4 DIAMOND_SWORD Cockroach Blade SHARPNESS:5 UNBREAKING:3",
                "broadcast: [!] The Cockroach has received Cockroach Blade!", hunter + " sound: UI_TOAST_CHALLENGE_COMPLETE");
        // Only the target is rewarded, and no hint follows round one.
        assertLacks(round, hunter + " item", "TARGET HINT");
        round = run("wait 3");
        // Three more seconds reach round 2, whose start sends the hunter a hint, while the target
        // gets no title.
        assertShows(round, "Alice actionbar: Time Remaining: 2s Round: 2", hunter + " title: TARGET HINT! | A target's name contains letter: ");
        assertLacks(round, target + " title");
        // Each quoted letter after the hint title must occur in the upper-cased target name; with
        // Bob as target, for example, the letters come from BOB.
        Matcher letters = Pattern.compile("'(.)'").matcher(round.substring(round.indexOf("TARGET HINT")));
        for (int i = 0; i < 2; i++) {
            assertTrue(letters.find() && target.toUpperCase().contains(letters.group(1)), round);
        }
    }

    @Test
    void killingTheLastTargetMeansHumansWin() throws IOException {
        List<String> players = List.of("Alice", "Bob", "Cara");
        String target = cockroaches(startHunt(players.toArray(String[]::new))).get(0);
        List<String> hunters = others(players, List.of(target));
        // A hunter killed by a mob is out but the hunt goes on, with hunters left falling from 2
        // to 1.
        assertShows(run("kill " + hunters.get(0) + " by ZOMBIE", "wait 1"),
                "broadcast: [!] Hunter " + hunters.get(0) + " was eliminated! (1 hunters left)", hunters.get(0) + " gamemode: SPECTATOR");
        // The last target killed by the remaining hunter ends the hunt as a human win, shown
        // through title, chat and sound to the players.
        assertShows(run("kill " + target + " by " + hunters.get(1)), "Alice title: HUMANS WIN! | " + target + " was killed by " + hunters.get(1),
                "Cara chat: [CJP] " + target + " fell to " + hunters.get(1), "Bob sound: UI_TOAST_CHALLENGE_COMPLETE");
        // Once the hunt is over, /roach refuses.
        assertShows(run("roach"), "The game has not started yet.");
    }

    @Test
    void quitsLeaveTheBarAndTheLastTargetToQuitEndsTheHunt() throws IOException {
        // A player who quits during the countdown is taken off the bar.
        assertShows(run("join Eve", "rock", "quit Eve", "wait 1"), "bossbar -Eve");
        List<String> players = List.of("Alice", "Bob", "Cara");
        String target = cockroaches(startHunt(players.toArray(String[]::new))).get(0);
        String hunter = others(players, List.of(target)).get(0);
        assertShows(run("quit " + hunter), "broadcast: [!] Hunter " + hunter + " disconnected.");
        // The last target leaving ends the hunt as a human win even after a hunter has left.
        assertShows(run("quit " + target), "broadcast: [!] Target " + target + " disconnected.", "title: HUMANS WIN! | All targets disconnected!");
        assertShows(run("roach"), "The game has not started yet.");
    }

    @Test
    void joinsSeeTheBarOrSpectateAndGetNonPersistentMessages() throws IOException {
        // A player who joins during the countdown is added to the bar.
        assertShows(run("join Alice op", "rock", "join Bob"), "bossbar +Bob");
        // Sixty-one seconds run past the 60-second countdown into the hunt, so a new joiner
        // spectates.
        assertShows(run("wait 61", "join Cara"), "Cara gamemode: SPECTATOR", "Cara chat: A match is currently active! You are spectating.");
        // With the default persistent: true, a join outside the countdown brings no welcome title
        // or chat.
        assertLacks(run("join Dan"), "Dan title", "Dan chat: Welcome");
        config("persistent: true", "persistent: false");
        assertShows(run("join Eve"), "Eve chat: Welcome to CJP!", "Eve title: CJP | Cockroaches and humans are chosen soon");
    }

    @Test
    void roachAndKhumansKillTheirSideOnlyInAHunt() throws IOException {
        // Outside a hunt, both commands refuse.
        assertShows(run("roach"), "console: The game has not started yet.");
        assertShows(run("khumans"), "console: The game has not started yet.");
        // Three players then split into two cockroaches and one human.
        config("cockroach-count: 1", "cockroach-count: 2");
        List<String> players = List.of("Alice", "Bob", "Cara");
        List<String> targets = cockroaches(startHunt(players.toArray(String[]::new)));
        String output = run("roach");
        // /roach kills each cockroach, which ends the hunt as a human win and leaves the human
        // alive.
        assertShows(output, targets.get(0) + " died", targets.get(1) + " died", "title: HUMANS WIN!", "console: All active Cockroaches have been eliminated.");
        assertLacks(output, others(players, targets).get(0) + " died");
        // The previous hunt has ended, so /rock runs a new team choice, with cockroach-count still
        // 2.
        String start = run("rock", "wait 2");
        output = run("khumans");
        assertShows(output, others(players, cockroaches(start)).get(0) + " died", "title: COCKROACHES WIN!", "console: All active Humans have been eliminated.");
        assertLacks(output, cockroaches(start).get(0) + " died");
        // In the reversed mode the effect still marks the cockroaches, and /roach and /khumans
        // still kill by team rather than by role.
        config("mode: HUMANS_HUNT_COCKROACH", "mode: COCKROACHES_HUNT_HUMANS");
        start = run("rock", "wait 2");
        output = run("roach");
        assertShows(output, cockroaches(start).get(0) + " died", cockroaches(start).get(1) + " died", "title: HUMANS WIN!");
        assertLacks(output, others(players, cockroaches(start)).get(0) + " died");
        start = run("rock", "wait 2");
        output = run("khumans");
        assertShows(output, others(players, cockroaches(start)).get(0) + " died", "title: COCKROACHES WIN!");
        assertLacks(output, cockroaches(start).get(0) + " died");
    }

    @Test
    void reloadReadsTheEditedConfig() throws IOException {
        Path file = folder.resolve("plugins/CJP/config.yml");
        // The file is edited directly rather than through config(), so the new message shows only
        // if /cjp reload re-reads the file before answering.
        Files.writeString(file, Files.readString(file).replace("&aConfiguration reloaded.", "&aFresh settings!"));
        assertShows(run("cjp reload"), "console: Fresh settings!");
    }

    @Test
    void cjpShowsThePanelAndOtherWordsTheUsage() {
        assertShows(run("cjp"), "console: CJP Game Rules & Commands panel", "console: Video Guide: https://example.com");
        // A leading slash and an upper-case argument give the same panel.
        assertShows(run("/cjp HELP"), "console: Video Guide: https://example.com");
        // An unknown argument makes the executor return false, so the server prints the usage
        // line.
        assertShows(run("cjp foo"), "usage: /cjp [reload|help]");
    }

    @Test
    void sendersWithoutCjpAdminAreRefusedEverything() {
        // Bob is not an operator, so each of his commands is refused, and his tab completion comes
        // back empty.
        String output = run("join Alice op", "join Bob", "as Bob rock", "as Bob roach", "as Bob khumans", "as Bob cjp reload", "as Bob cjp", "as Bob tab cjp ");
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one counts
        // occurrences: five, one each for rock, roach, khumans and both /cjp lines.
        assertEquals(5, output.split("Bob chat: You do not have permission to run this command.", -1).length - 1, output);
        assertTrue(output.lines().anyMatch("tab: "::equals), output);
        assertLacks(output, "Match sequence", "bossbar", "panel");
        // The operator gets both suggestions for an empty first argument.
        assertShows(run("as Alice tab cjp "), "tab: reload, help");
    }

    @Test
    void tabCompletesTheFirstArgumentOfCjpByPrefixInAnyCase() {
        // RE matches reload by prefix regardless of case.
        assertShows(run("tab cjp RE"), "tab: reload");
        assertShows(run("tab cjp "), "tab: reload, help");
        // A second argument to /cjp and any argument to /rock get no suggestions.
        assertTrue(run("tab cjp reload ", "tab rock ").lines().allMatch("tab: "::equals));
    }
}
