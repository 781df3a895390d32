/*
 * Models a recurring event whose days of the week are packed into a 7-bit mask, from Sunday (64)
 * down to Saturday (1), and converts it to and from a Bukkit configuration map. isToday and
 * isTomorrow map the current London weekday onto that mask. DayOfWeek supplies the bit values and
 * expands a mask back into a list.
 */
package net.dorveza.DorvezaCore.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/**
 * An event recurring at a fixed time of day on a set of days of the week
 */
public class ScheduledEvent implements ConfigurationSerializable {
    private String displayName;
    private long timeOfDay;
    private Long duration;
    private int daysOfWeek;

    /**
     * Delegates name colouring and mask building to the other constructor; without this
     * constructor, duration stays null and serialize omits it.
     */
    public ScheduledEvent(String displayName, long timeOfDay, Long duration, int... daysOfWeek) {
        this(displayName, timeOfDay, daysOfWeek);
        this.duration = duration;
    }

    public ScheduledEvent(String displayName, long timeOfDay, int... daysOfWeek) {
        this.displayName = displayName != null ? ChatColor.translateAlternateColorCodes('&'
                , displayName) : null;
        this.timeOfDay = timeOfDay;
        // Days are combined by summing, so a repeated bit carries into another day: 32 + 32 gives
        // 64, which is Sunday rather than Monday.
        this.daysOfWeek = Arrays.stream(daysOfWeek).sum();
    }

    public boolean isToday() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/London")
                , Locale.UK);
        // Calendar numbers Sunday 1 through Saturday 7, so 7 - day gives shift 6 for Sunday (64)
        // and 0 for Saturday (1).
        int dayBit = 1 << (7 - calendar.get(Calendar.DAY_OF_WEEK));
        return (dayBit & daysOfWeek) > 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isTomorrow() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"), Locale.UK);
        int next = calendar.get(Calendar.DAY_OF_WEEK) + 1;
        // Saturday (7) wraps to Sunday (1); only the weekday is read afterwards, so which week the
        // calendar lands in does not matter.
        calendar.set(Calendar.DAY_OF_WEEK, next > 7 ? 1 : next);
        int dayBit = 1 << (7 - calendar.get(Calendar.DAY_OF_WEEK));
        return (dayBit & daysOfWeek) > 0;
    }

    public long getTimeOfDay() {
        return timeOfDay;
    }

    public Long getDuration() {
        return duration;
    }

    public List<DayOfWeek> getDaysOfWeek() {
        return DayOfWeek.fromBits(daysOfWeek);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new HashMap<>();
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        map.put("time-of-day", timeOfDay);
        map.put("days", DayOfWeek.fromBits(daysOfWeek).stream().map(Enum::name)
                .collect(Collectors.toList()));
        if (duration != null) {
            map.put("duration", duration);
        }
        return map;
    }

    public static ScheduledEvent deserialize(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Object duration = map.getOrDefault("duration", null);
        // Numbers are cast through int, so time-of-day and duration must be stored as integers;
        // day names are upper-cased before lookup and their bits summed into one mask.
        return new ScheduledEvent((String) map.getOrDefault("display-name", null)
                , ((int) map.get("time-of-day")), duration == null ? null : (long) ((int) duration)
                , new int[]{((List<String>) map.get("days")).stream().mapToInt(e -> DayOfWeek
                .valueOf(e.toUpperCase()).bits).sum()});
    }

    public enum DayOfWeek {
        SUNDAY(64),
        MONDAY(32),
        TUESDAY(16),
        WEDNESDAY(8),
        THURSDAY(4),
        FRIDAY(2),
        SATURDAY(1);

        private final int bits;

        DayOfWeek(int bits) {
            this.bits = bits;
        }

        public int getBits() {
            return bits;
        }

        public static List<DayOfWeek> fromBits(int bits) {
            List<DayOfWeek> days = new ArrayList<>();
            for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
                // Results follow enum declaration order, Sunday first.
                if ((dayOfWeek.bits & bits) > 0) {
                    days.add(dayOfWeek);
                }
            }
            return days;
        }

    }
}
