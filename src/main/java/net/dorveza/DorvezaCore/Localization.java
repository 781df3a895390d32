/*
 * Keeps an older localization entry point working by forwarding to the singleton of
 * net.dorveza.api.localization.Localization. registerMessages copies each legacy Message into an
 * api Message with the same ident and default text, and links that copy as the legacy message's
 * delegate. After that, getMessage and msg on the legacy object answer through the api copy.
 * persistDefaults and tl forward directly. Without a delegate, a Message renders its own text with
 * '&' colour codes translated, and sends it line by line with placeholder replacement.
 */
package net.dorveza.DorvezaCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.dorveza.DorvezaCore.utility.Pair;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Deprecated
public class Localization {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static Localization instance;

    public void registerMessages(String prefix, Message... messages) {
        // The stream is consumed by toArray before the api call runs, so every legacy message
        // already has its delegate set when the prefix and messages are handed over.
        net.dorveza.api.localization.Localization.getInstance().registerMessages(prefix, Arrays.stream(messages).map(m -> {
            net.dorveza.api.localization.Localization.Message message = new net.dorveza.api.localization.Localization.Message(m.ident, m.defaultMessage);
            m.setDelegate(message);
            return message;
        }).toArray(net.dorveza.api.localization.Localization.Message[]::new));
    }

    public void persistDefaults() {
        net.dorveza.api.localization.Localization.getInstance().persistDefaults();
    }

    /**
     * Gets the Localization instance.
     *
     * @return The Localization instance. If not instantiated, instantiates
     */
    public static Localization getInstance() {
        // Lazy creation: the constructor takes no arguments and touches no other state.
        if (instance == null)
            instance = new Localization();

        return instance;
    }

    public String tl(String ident) {
        return net.dorveza.api.localization.Localization.getInstance().tl(ident);
    }

    @Deprecated
    public static class Message {
        private String ident;
        private String defaultMessage;
        private String message;
        private boolean isGlobal = false;
        /**
         * When set, getMessage and msg forward here and ignore message and defaultMessage.
         */
        private net.dorveza.api.localization.Localization.Message delegate;

        public Message(String ident, String defaultMessage) {
            // message starts null, so getMessage falls back to defaultMessage until another text
            // is stored.
            this.message = null;
            this.ident = ident;
            this.defaultMessage = defaultMessage;
        }

        public String getIdent() {
            return ident;
        }

        /**
         * Gets the message.
         */
        public String getMessage() {
            // The delegate wins over any local text.
            if (delegate != null) {
                return delegate.getMessage();
            }
            // '&' followed by a colour-code character becomes the section sign, e.g. "&cPlayer not
            // found." turns into "§cPlayer not found.".
            if (this.message == null) {
                return ChatColor.translateAlternateColorCodes('&', defaultMessage);
            } else {
                return ChatColor.translateAlternateColorCodes('&', message);
            }
        }

        /**
         * Gets the message.
         */
        public String getMessage(Player player) {
            // The player is ignored; the text is the same for everyone.
            return getMessage();
        }

        public void broadcast(String... replacers) {
            // The online players are copied into a list of the type that msg takes.
            msg(new ArrayList<>(Bukkit.getOnlinePlayers()), replacers);
        }

        public void msg(CommandSender to, String... replacers) {
            msg(Collections.singletonList(to), replacers);
        }

        public void msg(Collection<CommandSender> to, String... replacers) {
            // The delegate does the placeholder replacement and sending itself.
            if (delegate != null) {
                delegate.msg(to, replacers);
                return;
            }

            Set<Pair<String, String>> pairs = new HashSet<>();

            // Replacers are read as key/value pairs, e.g. ("%p%", "Steve", "%n%", "3") gives two
            // pairs; an odd trailing key has no value and is dropped.
            Pair<String, String> pair = new Pair<>(null, null);
            for (int x = 0; x < replacers.length; x++) {
                if (x % 2 == 0) {
                    pair.setLeft(replacers[x]);
                } else {
                    pair.setRight(replacers[x]);
                    pairs.add(pair);
                    pair = new Pair<>(null, null);
                }
            }

            // Each line goes to every recipient before the next line is processed, so multi-line
            // texts arrive as separate chat messages.
            for (String s : this.getMessage().split("\n")) {
                String line = s;
                for (Pair<String, String> repl : pairs) {
                    // Quoting makes the key a literal match and keeps '$' or '\' in the value
                    // literal. Pairs are applied in the set's iteration order, not in argument
                    // order.
                    line = line.replaceAll(Pattern.quote(repl.getLeft()), Matcher.quoteReplacement(repl.getRight()));
                }

                for (CommandSender p : to) {
                    p.sendMessage(line);
                }
            }
        }

        @Override
        public String toString() {
            // String concatenation with a Message therefore yields the coloured text.
            return getMessage();
        }

        /**
         * Passing null restores local rendering.
         */
        public void setDelegate(net.dorveza.api.localization.Localization.Message delegate) {
            this.delegate = delegate;
        }
    }

    @Deprecated
    public static class Global {
        /**
         * The static block links five of these constants to the api's Global constants.
         * SERVER_NAME keeps no delegate and renders its own default.
         */
        public static final Message ACCESS_DENIED = new Message("access-denied", "&4You're not allowed to perform this.");
        public static final Message PLAYERS_ONLY = new Message("players-only", "&4Only players are allowed to perform this.");
        public static final Message PLAYER_NOT_FOUND = new Message("player-not-found", "&cPlayer not found.");
        public static final Message INVALID_INTEGER = new Message("invalid-integer", "&cInvalid amount!");
        public static final Message SERVER_NAME = new Message("server-name", "&b&lDorveza");
        public static final Message TELEPORTING = new Message("teleporting", "&6Teleporting...");

        static {
            // the api's registered messages of the same idents carry the text from the table
            ACCESS_DENIED.setDelegate(net.dorveza.api.localization.Localization.Global.ACCESS_DENIED);
            PLAYERS_ONLY.setDelegate(net.dorveza.api.localization.Localization.Global.PLAYERS_ONLY);
            PLAYER_NOT_FOUND.setDelegate(net.dorveza.api.localization.Localization.Global.PLAYER_NOT_FOUND);
            INVALID_INTEGER.setDelegate(net.dorveza.api.localization.Localization.Global.INVALID_INTEGER);
            TELEPORTING.setDelegate(net.dorveza.api.localization.Localization.Global.TELEPORTING);
        }
    }
}
