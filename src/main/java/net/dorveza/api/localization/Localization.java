/*
 * Defines the localization service as a swappable singleton, plus the Message type that carries an
 * identifier, a default text and an optional override. Messages translate '&' colour codes on
 * every read and are sent line by line with placeholder replacement. Global holds shared message
 * constants. Mapping identifiers to stored text is left to the implementation behind
 * registerMessages, persistDefaults and tl.
 */
package net.dorveza.api.localization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.dorveza.api.utility.Pair;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class Localization implements Runnable {

    private static Localization instance;

    public static Localization getInstance() {
        return instance;
    }

    public static void setInstance(Localization instance) {
        Localization.instance = instance;
    }

    public abstract void registerMessages(String category, Message... messages);

    public abstract void persistDefaults();

    public abstract String tl(String ident);

    /**
     * Shared message constants with their default text. Each constant holds its own override
     * state, so setMessage on one affects every user of that constant.
     */
    public static class Global {

        public static final Message ACCESS_DENIED = new Message("access-denied",
                "&4You're not allowed to perform this.");
        public static final Message PLAYERS_ONLY = new Message("players-only",
                "&4Only players are allowed to perform this.");
        public static final Message PLAYER_NOT_FOUND = new Message("player-not-found",
                "&cPlayer not found.");
        public static final Message INVALID_INTEGER = new Message("invalid-integer",
                "&cInvalid amount!");
        public static final Message SERVER_NAME = new Message("server-name",
                "&b&lBlockHaven");
        public static final Message TELEPORTING = new Message("teleporting",
                "&6Teleporting...");

    }

    public static class Message {

        private final String ident;
        private final String defaultMessage;
        /**
         * Override set through setMessage; while it is null, the default text is used.
         */
        private String message = null;
        private boolean isGlobal = false;

        public Message(String ident, String defaultMessage) {
            this.ident = ident;
            this.defaultMessage = defaultMessage;
        }

        public String getIdent() {
            return ident;
        }

        /**
         * Colour codes are translated on each call, so "&cPlayer not found." becomes red text.
         */
        public String getMessage() {
            if (message == null)
                return ChatColor.translateAlternateColorCodes('&', defaultMessage);
            return ChatColor.translateAlternateColorCodes('&', message);
        }

        /**
         * Ignores the player and returns the same text as getMessage().
         */
        public String getMessage(Player player) {
            return getMessage();
        }

        /**
         * Copies the online players into a list so they can be passed as command senders.
         */
        public void broadcast(String... replacers) {
            msg(new ArrayList<>(Bukkit.getOnlinePlayers()), replacers);
        }

        public void msg(CommandSender to, String... replacers) {
            msg(Collections.singletonList(to), replacers);
        }

        /**
         * Example: msg(sender, "%amount%", "3", "%item%", "sword") builds two pairs, and a last
         * replacer without a partner is dropped. Each line of the message is sent separately to
         * every recipient after all pairs are applied.
         */
        public void msg(Collection<CommandSender> to, String... replacers) {
            Set<Pair<String, String>> pairs = new HashSet<>();
            Pair<String, String> pair = new Pair<>(null, null);

            // replacers come as alternating search/replacement values
            for (int x = 0; x < replacers.length; x++) {
                if (x % 2 == 0)
                    pair.setLeft(replacers[x]);
                else {
                    pair.setRight(replacers[x]);
                    pairs.add(pair);
                    pair = new Pair<>(null, null);
                }
            }


            for (String s : getMessage().split("\n")) {

                String line = s;

                for (Pair<String, String> repl : pairs)
                    line = line.replaceAll(Pattern.quote(repl.getLeft()), Matcher.quoteReplacement(repl.getRight()));

                for (CommandSender p : to)
                    p.sendMessage(line);
            }
        }

        @Override
        public String toString() {
            return getMessage();
        }

        public void setGlobal(boolean global) {
            isGlobal = global;
        }

        public boolean isGlobal() {
            return isGlobal;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDefaultMessage() {
            return defaultMessage;
        }
    }

}
