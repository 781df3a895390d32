/*
 * Sends the sender every scheduled event's times, grouped under the event's display name. For each
 * event it builds one "Daily" line when all seven days are set, or otherwise one line per weekday.
 * Lines are added to any list already held for that name, so events sharing a name merge. Groups
 * are sent in HashMap order, each followed by a blank line.
 */
package net.dorveza.DorvezaCore.information;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.ScheduledEvent;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class EventsCommand extends DorvezaCommand {

    private InformationComponent component;

    EventsCommand(InformationComponent component) {
        super("events");

        this.component = component;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        Map<String, List<String>> messages = new HashMap<>();
        for (ScheduledEvent event : component.getNextEventInfo().getEvents()) {

            List<String> messagesForEvent = new ArrayList<>();

            if (messages.containsKey(event.getDisplayName())) {
                messagesForEvent = messages.get(event.getDisplayName());
            }

            // Time of day is read as seconds past midnight. For example, 52200 gives 52200/60/60 =
            // 14 hours and 52200/60%60 = 30 minutes, shown as "14:30 UK Time".
            int hoursPastMidnight = (int) (event.getTimeOfDay() / 60 / 60);
            // A full set of seven days collapses to a single Daily line instead of seven.
            if (event.getDaysOfWeek().size() == 7) {
                String message = ChatColor.DARK_AQUA + "Daily: " + hoursPastMidnight + String.format(":%02d UK Time", event.getTimeOfDay() / 60 % 60);
                messagesForEvent.add(message);
            } else {
                for (ScheduledEvent.DayOfWeek dayOfWeek : event.getDaysOfWeek()) {
                    String day = dayOfWeek.name().toLowerCase();
                    // The enum name is lowered and then its first letter raised, so MONDAY becomes
                    // "Monday".
                    String message = ChatColor.DARK_AQUA + day.substring(0, 1).toUpperCase() + day.substring(1);
                    message += ": " + hoursPastMidnight + String.format(":%02d UK Time", event.getTimeOfDay() / 60 % 60);
                    messagesForEvent.add(message);
                }
            }

            messages.put(event.getDisplayName(), messagesForEvent);

        }

        messages.forEach((name, times) -> {
            sender.sendMessage(name);
            times.forEach(sender::sendMessage);
            sender.sendMessage("");
        });

        // The outback is not a scheduled event, so it is listed separately when its plugin is present
        if (DorvezaCorePlugin.getInstance().getServer().getPluginManager().getPlugin("DorvezaOutback") != null) {
            sender.sendMessage(ChatColor.GRAY + "" + ChatColor.BOLD + "OUTBACK");
            sender.sendMessage(ChatColor.DARK_AQUA + "Daily: Constant, /warp outback");
        }
    }

}
