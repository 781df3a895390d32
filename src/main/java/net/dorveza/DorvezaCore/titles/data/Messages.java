/*
 * Holds localized message texts in a static map keyed by the Message constants; setMessage fills
 * it, and getMessage or toString on a constant reads it back.
 */
package net.dorveza.DorvezaCore.titles.data;

import java.util.HashMap;
import java.util.Map;

public class Messages {

    public enum Message {
        TITLE_USAGE,
        COLOR_USAGE,
        INVALID_SUBCOMMAND,
        PLAYERS_ONLY,
        NO_TITLE,
        SEE_TITLE_LIST,
        NO_SUCH_TITLE,
        NO_PURCHASED_TITLES,
        TITLE_NOT_PURCHASED,
        NEW_TITLE,
        AVAILABLE_TITLES,
        ACCESS_DENIED,
        RELOADED,
        SEE_COLOR_LIST,
        NOT_A_COLOR,
        COLOR_NOT_PURCHASED,
        AVAILABLE_COLORS,
        NO_PURCHASED_COLORS,
        NO_COLOR,
        COLOR_REMOVED,
        TITLE_REMOVED,
        NEW_COLOR,
        AVAILABLE_MODIFIERS,
        MODIFIER_NOT_PURCHASED,
        NOT_A_MODIFIER,
        PLAYER_NOT_FOUND;

        /**
         * Returns the configured text rather than the constant's name, and null when no text has
         * been set for it.
         */
        @Override
        public String toString() {
            return getMessage(this);
        }
    }

    private static Map<Enum, String> map = new HashMap<>();

    public static String getMessage(Message message) {
        // getOrDefault with null returns the same as get; an unset message yields null.
        return map.getOrDefault(message, null);
    }

    public static void setMessage(Message message, String string) {
        map.put(message, string);
    }
}
