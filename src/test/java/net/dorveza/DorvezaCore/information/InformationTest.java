/*
 * Checks the information component, started with two YAML files written before startup. `/events`
 * must print each scheduled event with its days and time. The vote goal must count up, update the
 * sidebar, save to votegoal.yml and, on reaching the goal, run its per-player and global commands
 * and reset. Vote changes are made with the harness's `call` command on the goal object named in
 * GOAL.
 */
package net.dorveza.DorvezaCore.information;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class InformationTest {
    /**
     * Class name and static method that the harness's `call` command invokes.
     */
    private static final String GOAL = "net.dorveza.DorvezaCore.information.Goal getCurrent";

    @BeforeAll
    static void startServer() throws Exception {
        // The vote goal starts at 1 of 3. Event times are seconds of the day: 72000 is 20:00 and
        // 64800 is 18:00. An event listed on all seven days prints as "Daily".
        startWithFiles(new String[]{
                "votegoal.yml", "goalVotes: 3\nperPlayerCommands:\n- broadcast %player% gets a crate\n"
                        + "globalCommands:\n- broadcast The vote goal is reached!\nvotes: 1\n",
                "events.yml", "events:\n- ==: ScheduledEvent\n  display-name: '&6&lKOTH'\n  time-of-day: 72000\n"
                        + "  days: [MONDAY, SATURDAY]\n- ==: ScheduledEvent\n  display-name: '&d&lDrop Party'\n"
                        + "  time-of-day: 64800\n  days: [SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY]\n"},
                "components.information", true);
        run("join InfoIris", "wait 0.5");
    }

    @AfterAll
    static void stopServer() {
        stop();
    }

    @Test
    void eventsListsTheScheduledEvents() {
        List<String> out = run("InfoIris: /events");
        int koth = out.indexOf("[InfoIris] &6&lKOTH");
        assertTrue(koth >= 0, out.toString());
        assertEquals("[InfoIris] &3Monday: 20:00 UK Time", out.get(koth + 1));
        assertEquals("[InfoIris] &3Saturday: 20:00 UK Time", out.get(koth + 2));
        int party = out.indexOf("[InfoIris] &d&lDrop Party");
        assertEquals("[InfoIris] &3Daily: 18:00 UK Time", out.get(party + 1), out.toString());
    }

    @Test
    void theVoteGoalCountsSavesUpdatesTheSidebarAndRunsItsCommands() throws Exception {
        List<String> out = run("sidebar InfoIris");
        assertEquals("[InfoIris] sidebar: &b&lDorveza", out.get(0), out.toString());
        assertTrue(out.contains("[InfoIris] sidebar 9: &fInfoIris"), out.toString());
        assertTrue(out.contains("[InfoIris] sidebar 6: &f1/3 votes"), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[InfoIris] sidebar 4: &f") && l.contains("Drop Party")), out.toString());

        run("call " + GOAL + " incr");
        assertTrue(run("sidebar InfoIris").contains("[InfoIris] sidebar 6: &f2/3 votes"));
        // Reads the saved file directly to prove the new count reached disk.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File("run/plugins/DorvezaCore/votegoal.yml"));
        assertEquals(2, saved.getInt("votes"));

        // The third vote reaches the goal of 3. %player% is replaced in the per-player command and
        // the counter goes back to 0.
        out = run("call " + GOAL + " incr");
        assertTrue(out.contains("[InfoIris] &f&4&lBroadcast &c&f&fInfoIris gets a crate&f"), out.toString());
        assertTrue(out.contains("[InfoIris] &f&4&lBroadcast &c&f&fThe vote goal is reached!&f"), out.toString());
        assertTrue(run("sidebar InfoIris").contains("[InfoIris] sidebar 6: &f0/3 votes"));
        assertTrue(run("call " + GOAL + " getVotes").contains("[host] call " + GOAL + " getVotes: 0"));
    }
}
