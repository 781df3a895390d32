/*
 * Keeps a static registry mapping rank or group names to their chat prefix, suffix, default colour
 * and nametag prefix. The nametag colours are parsed once from the default colour string when a
 * format is stored. Every lookup returns null for an unknown rank, and reset empties the registry.
 */
package net.dorveza.DorvezaCore.titles.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

public class Ranks {

    /**
     * Public and mutable, so code outside this class can change entries without going through
     * setFormat.
     */
    public static Map<String, Format> ranks = new HashMap<>();

    /**
     * Replaces any existing format for the same rank and recomputes its nametag colours.
     */
    public static void setFormat(String rank, String prefix, String suffix, String defaultColor, String nametagPrefix) {
        ranks.put(rank, new Format(prefix, suffix, defaultColor, nametagPrefix));
    }

    public static void removeFormat(String rank) {
        ranks.remove(rank);
    }

    public static String getPrefix(String rank) {
        return !ranks.containsKey(rank) ? null : ranks.get(rank).getPrefix();
    }

    public static String getSuffix(String rank) {
        return !ranks.containsKey(rank) ? null : ranks.get(rank).getSuffix();
    }

    public static String getNametagPrefix(String rank) {
        return !ranks.containsKey(rank) ? null : ranks.get(rank).getNametagPrefix();
    }

    /**
     * Returns the stored array itself, not a copy, so callers share it.
     */
    public static ChatColor[] getNametagColor(String rank) {
        return !ranks.containsKey(rank) ? null : ranks.get(rank).getNametagColor();
    }

    public static void reset() {
        ranks.clear();
    }

    public static String getDefaultColor(String group) {
        return !ranks.containsKey(group) ? null : ranks.get(group).getDefaultColor();
    }

    private static class Format {
        private String prefix = null;
        private String suffix = null;
        private String defaultColor = null;
        private String nametagPrefix = null;
        /**
         * Empty when there is no default colour, and null only before the constructor runs.
         */
        private ChatColor nametagColor[] = null;

        public Format(String prefix, String suffix, String defaultColor, String nametagPrefix) {
            this.prefix = prefix;
            this.suffix = suffix;
            this.defaultColor = defaultColor;
            this.nametagPrefix = nametagPrefix;
            // Removes every '§', '&' and space, then maps each remaining character to a colour
            // code. For example "&a&l" becomes "al", which gives GREEN then BOLD. Bukkit's
            // getByChar returns null for a character with no colour code, so such a character
            // leaves a null element in the array.
            Pattern pattern = Pattern.compile("[§& ]");
            if (defaultColor == null) {
                nametagColor = new ChatColor[0];
            } else {
                Matcher matcher = pattern.matcher(defaultColor);
                String stripped;
                do {
                    stripped = matcher.replaceAll("");
                    matcher = pattern.matcher(stripped);
                } while (matcher.matches());
                List<ChatColor> colors = new ArrayList<>();
                for (char code : stripped.toCharArray()) {
                    colors.add(ChatColor.getByChar(code));
                }
                nametagColor = colors.toArray(new ChatColor[0]);
            }
        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * The setters change only the strings; nametagColor stays as parsed from the constructor's
         * default colour.
         */
        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getDefaultColor() {
            return defaultColor;
        }

        public void setDefaultColor(String defaultColor) {
            this.defaultColor = defaultColor;
        }

        public String getNametagPrefix() {
            return nametagPrefix;
        }

        public void setNametagPrefix(String nametagPrefix) {
            this.nametagPrefix = nametagPrefix;
        }

        public ChatColor[] getNametagColor() {
            return nametagColor;
        }
    }
}
