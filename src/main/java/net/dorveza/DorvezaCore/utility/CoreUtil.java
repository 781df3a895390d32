/*
 * Static helpers for plugin data: a seconds count turned into readable text, duration strings such
 * as "1d12h" parsed to milliseconds, an ItemStack array packed into a Base64 string of Bukkit YAML
 * and back, and Gson trees turned into plain Java values. The methods share no state. The only
 * field is the compiled pattern the duration parser steps through. itemStackArrayFromBase64 reads
 * exactly the layout that itemStackArrayToBase64 writes, a "size" key plus "items.<index>"
 * entries, so a change to one side must be matched on the other.
 */
package net.dorveza.DorvezaCore.utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class CoreUtil {

    /**
     * Captures one number-unit pair. The parser first checks that the whole string is a run of
     * such pairs, so find() never skips text between them.
     */
    private static final Pattern DURATION = Pattern.compile("(\\d+)([smhdw])");

    /**
     * e.g. 3725 -> "1 hour, 2 minutes, 5 seconds"; zero parts are left out.
     */
    public static String niceFormat(int seconds) {
        // Zero and negative input both give "0 seconds". Without this check no part would be added
        // and the join would return an empty string.
        if (seconds <= 0) {
            return "0 seconds";
        }

        List<String> parts = new ArrayList<>();
        // Each unit takes what is left below the next larger one. For 90061 seconds: 90061 / 86400
        // gives 1 day, 3661 left gives 1 hour, 61 left gives 1 minute, and 61 % 60 gives 1 second.
        // Days are the largest unit, so 8 days stay "8 days".
        addPart(parts, seconds / 86400, "day");
        addPart(parts, seconds % 86400 / 3600, "hour");
        addPart(parts, seconds % 3600 / 60, "minute");
        addPart(parts, seconds % 60, "second");
        return String.join(", ", parts);
    }

    private static void addPart(List<String> parts, int amount, String unit) {
        if (amount > 0) {
            // Every amount except 1 gets a plural "s", so "1 day" but "2 days".
            parts.add(amount + " " + unit + (amount == 1 ? "" : "s"));
        }
    }

    /**
     * Parses durations such as "30d", "4w", "1h" or "1d12h" (units s, m, h, d, w) into milliseconds.
     *
     * @throws IllegalArgumentException on anything else
     */
    public static long stringToLongMillisDuration(String input) {
        if (input == null) {
            throw new IllegalArgumentException("No duration given");
        }

        // Surrounding spaces and case don't matter, so " 1D12H " becomes "1d12h". Spaces inside
        // the text stay and fail the check below.
        String s = input.trim().toLowerCase(Locale.ROOT);
        // The whole string is checked before anything is summed. This rejects a bare number like
        // "5", an unknown unit like "1x" and spaces inside, so no input is ever partly read.
        if (s.isEmpty() || !s.matches("(\\d+[smhdw])+")) {
            throw new IllegalArgumentException("Invalid duration: " + input);
        }

        long total = 0;
        Matcher matcher = DURATION.matcher(s);
        try {
            // For "1d12h" the pairs give 1 × 86400000 plus 12 × 3600000, a total of 129600000 ms.
            // Repeated units simply add up, so "1h1h" is two hours.
            while (matcher.find()) {
                // A digit run too long for a long throws NumberFormatException. That is itself an
                // IllegalArgumentException, so callers still see the documented type, though
                // without the message used below.
                long amount = Long.parseLong(matcher.group(1));
                long unit;
                switch (matcher.group(2)) {
                    case "s":
                        unit = 1000L;
                        break;
                    case "m":
                        unit = 60L * 1000L;
                        break;
                    case "h":
                        unit = 60L * 60L * 1000L;
                        break;
                    case "d":
                        unit = 24L * 60L * 60L * 1000L;
                        break;
                    // The regex allows only s, m, h, d and w, so the default branch can only be
                    // weeks.
                    default:
                        unit = 7L * 24L * 60L * 60L * 1000L;
                        break;
                }
                // The exact-arithmetic calls throw on long overflow instead of wrapping around to
                // a negative total. That exception is rethrown below as the documented
                // IllegalArgumentException.
                total = Math.addExact(total, Math.multiplyExact(amount, unit));
            }
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Duration too long: " + input, e);
        }
        return total;
    }

    /**
     * Items go through Bukkit's YAML serialization (ConfigurationSerializable maps), the YAML text is then
     * Base64 encoded. Empty slots stay null and the array length is kept.
     */
    public static String itemStackArrayToBase64(ItemStack[] items) {
        YamlConfiguration config = new YamlConfiguration();
        // The length is stored on its own because null slots are not written. Without it, trailing
        // empty slots would be lost.
        config.set("size", items.length);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                config.set("items." + i, items[i]);
            }
        }
        return Base64.getEncoder().encodeToString(config.saveToString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Restores what {@link #itemStackArrayToBase64(ItemStack[])} wrote.
     *
     * @throws IllegalArgumentException if the data cannot be read
     */
    public static ItemStack[] itemStackArrayFromBase64(String data) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Bad Base64 already throws IllegalArgumentException from the decoder, so that case
            // reaches callers as the documented type too.
            config.loadFromString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        } catch (InvalidConfigurationException e) {
            throw new IllegalArgumentException("Unable to read item stacks", e);
        }

        // getInt gives 0 when "size" is missing, which yields an empty array.
        ItemStack[] items = new ItemStack[config.getInt("size")];
        ConfigurationSection section = config.getConfigurationSection("items");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // Keys are the slot indexes written by itemStackArrayToBase64. Slots with no key
                // keep their null.
                items[Integer.parseInt(key)] = section.getItemStack(key, null);
            }
        }
        return items;
    }

    /**
     * Turns JSON into plain maps, lists, strings, booleans and numbers (Integer where it fits, then Long, else
     * Double), as ConfigurationSerialization expects them. JSON null gives null.
     */
    public static Object jsonAsMap(JsonElement element) {
        // Both a Java null and a JSON null give null, so nested nulls become null map values or
        // null list elements.
        if (element == null || element.isJsonNull()) {
            return null;
        }

        if (element.isJsonObject()) {
            // LinkedHashMap keeps the JSON key order.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), jsonAsMap(entry.getValue()));
            }
            return map;
        }

        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : element.getAsJsonArray()) {
                list.add(jsonAsMap(e));
            }
            return list;
        }

        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }

        // Numbers are told apart by their text. A decimal point or an exponent makes a Double, so
        // "1.0" stays 1.0 rather than becoming 1.
        String number = primitive.getAsString();
        if (number.contains(".") || number.contains("e") || number.contains("E")) {
            return primitive.getAsDouble();
        }
        try {
            // Integral text that fits an int comes back as Integer, e.g. 42. 3000000000 exceeds
            // Integer.MAX_VALUE and stays a Long.
            long l = Long.parseLong(number);
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return (int) l;
            }
            return l;
        } catch (NumberFormatException e) {
            // Integral text too long even for a long falls back to a Double.
            return primitive.getAsDouble();
        }
    }
}
