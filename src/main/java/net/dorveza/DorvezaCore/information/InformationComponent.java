/*
 * Builds the sidebar information shown through a queued GlobalDisplay. On enable it loads
 * scheduled events from events.yml, registers three Info blocks (player name, vote-party progress,
 * next event) with GlobalDisplay, loads the current Goal and then queues a GlobalDisplay for this
 * component with the ScoreboardManager. Each Info turns a player into a two-line block at a fixed
 * position from 0 to 2. The vote-party Info sits in a static field behind a static getter, and it
 * is set only once onEnable has run. onDisable removes the queued display again.
 */
package net.dorveza.DorvezaCore.information;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigBuilder;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.ScheduledEvent;
import net.dorveza.DorvezaCore.utility.scoreboard.ScoreboardManager;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class InformationComponent extends Component {

    /**
     * This is static, so getPartyVotesInfo returns null until some instance's onEnable has run,
     * and a second enable replaces it.
     */
    private static GlobalDisplay.Info partyVotesInfo;

    private final DorvezaCorePlugin plugin;
    private NextEventInfo nextEventInfo;
    private ScoreboardManager.QueuedDisplay display;

    // whether a player sees the sidebar; shown unless turned off
    private final LoadingCache<UUID, Boolean> sidebarPreference = CacheBuilder.newBuilder()
            .build(new CacheLoader<UUID, Boolean>() {
                @Override
                public Boolean load(@Nonnull UUID key) {
                    // This is returned for any UUID that has no entry; the builder sets no size or
                    // expiry limit, so entries stay for the life of the cache.
                    return true;
                }
            });

    public InformationComponent(DorvezaCorePlugin plugin) {
        super("information", plugin);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();

        new EventsCommand(this);

        // Events are read once, here; NextEventInfo keeps this very list, so changes made through
        // getEvents change what it shows.
        nextEventInfo = new NextEventInfo(loadEvents());
        partyVotesInfo = new PartyVotesInfo();
        GlobalDisplay.registerInformation(new IgnInfo());
        GlobalDisplay.registerInformation(partyVotesInfo);
        GlobalDisplay.registerInformation(nextEventInfo);

        // The goal loads after the Infos are registered and before the display is queued, so
        // PartyVotesInfo has votes to read.
        Goal.getCurrent().loadFromFile(true);

        // The display is queued last, once all three Infos are registered; the handle is kept so
        // that onDisable can remove it.
        display = ScoreboardManager.getInstance().addQueuedDisplay(new GlobalDisplay(this));
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // display stays null if onEnable never got to the queueing step, so disabling without this
        // check would throw.
        if (display != null)
            display.remove();
    }

    /**
     * updateConfig gets the events.yml file and a default of an empty events list, and it returns
     * the YAML to read from.
     */
    @SuppressWarnings("unchecked")
    private List<ScheduledEvent> loadEvents() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("events", Collections.emptyList());
        YamlConfiguration config = new ConfigBuilder(plugin).updateConfig(new File(plugin.getDataFolder(), "events.yml"), defaults);

        List<ScheduledEvent> events = new ArrayList<>();
        // getList falls back to an empty list, so a missing key gives no events instead of a null.
        for (Object o : config.getList("events", Collections.emptyList())) {
            // Entries that did not deserialize to a ScheduledEvent are dropped without any
            // message.
            if (o instanceof ScheduledEvent)
                events.add((ScheduledEvent) o);
        }
        return events;
    }

    public NextEventInfo getNextEventInfo() {
        return nextEventInfo;
    }

    public static GlobalDisplay.Info getPartyVotesInfo() {
        return partyVotesInfo;
    }

    public LoadingCache<UUID, Boolean> getSidebarPreference() {
        return sidebarPreference;
    }

    /**
     * Top block at position 0: a bold aqua heading with the player's name in white below it.
     */
    private static class IgnInfo extends GlobalDisplay.Info {
        IgnInfo() {
            super("ign");
        }

        @Override
        public List<String> apply(Player player) {
            return Arrays.asList(ChatColor.AQUA + "" + ChatColor.BOLD + "IGN", ChatColor.WHITE + player.getName());
        }

        @Override
        public int getPosition() {
            return 0;
        }

        @Override
        public int getSize() {
            return 2;
        }
    }

    /**
     * Block at position 1. It reads Goal.getCurrent() on every call, so it follows the current
     * goal; 12 votes of 50 show as "12/50 votes".
     */
    private static class PartyVotesInfo extends GlobalDisplay.Info {
        PartyVotesInfo() {
            super("votes");
        }

        @Override
        public List<String> apply(Player player) {
            return Arrays.asList(ChatColor.AQUA + "" + ChatColor.BOLD + "Vote Party",
                    ChatColor.WHITE + "" + Goal.getCurrent().getVotes() + "/" + Goal.getCurrent().getGoalVotes() + " votes");
        }

        @Override
        public int getPosition() {
            return 1;
        }

        @Override
        public int getSize() {
            return 2;
        }
    }

    /**
     * Block at position 2. It is public because the component hands it out through
     * getNextEventInfo.
     */
    public static class NextEventInfo extends GlobalDisplay.Info {
        private final List<ScheduledEvent> events;

        NextEventInfo(List<ScheduledEvent> events) {
            super("event");
            this.events = events;
        }

        public List<ScheduledEvent> getEvents() {
            return events;
        }

        @Override
        public List<String> apply(Player player) {
            // The time of day is taken in the Europe/London zone as seconds since midnight, from 0
            // to 86399; 14:05:30 gives 14*3600+5*60+30 = 50730.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"), Locale.UK);
            long secondOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600L + now.get(Calendar.MINUTE) * 60L + now.get(Calendar.SECOND);

            // the first event still to come today, else the first one tomorrow
            ScheduledEvent next = null;
            boolean today = false;
            // A future event from today always beats a tomorrow pick. The first such event sets
            // today and replaces any earlier choice, and after that only earlier events from today
            // replace it. While today is false, the earliest event from tomorrow is kept. At 50730
            // with A today at 36000, B tomorrow at 28800 and C today at 64800: A has passed, B is
            // picked, then C replaces it, giving "18:00".
            for (ScheduledEvent event : events) {
                if (event.isToday() && event.getTimeOfDay() > secondOfDay
                        && (!today || next == null || event.getTimeOfDay() < next.getTimeOfDay())) {
                    next = event;
                    today = true;
                } else if (!today && event.isTomorrow() && (next == null || event.getTimeOfDay() < next.getTimeOfDay())) {
                    next = event;
                }
            }

            // Hours are not padded and minutes are, and seconds are dropped: 32400 gives "9:00"
            // and 50700 gives "14:05". "tomorrow " is added only when nothing is left today, and
            // "None scheduled" appears when no event is found for today or tomorrow.
            String when = next == null ? "None scheduled" : next.getDisplayName() + ChatColor.WHITE + " "
                    + (today ? "" : "tomorrow ") + (next.getTimeOfDay() / 3600) + String.format(":%02d", next.getTimeOfDay() / 60 % 60);
            return Arrays.asList(ChatColor.AQUA + "" + ChatColor.BOLD + "Next Event", ChatColor.WHITE + when);
        }

        @Override
        public int getPosition() {
            return 2;
        }

        @Override
        public int getSize() {
            return 2;
        }
    }
}
