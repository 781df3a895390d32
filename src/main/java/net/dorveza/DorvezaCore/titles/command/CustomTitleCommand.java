/*
 * Lets a player set a custom title prefix or suffix, or reset it, behind the /customtitle command
 * and its three subcommands. Setting a title follows a fixed order. The code checks the lock
 * period since the last title, colours the text, and rejects it if it is too long or matches the
 * blacklist. It then shows a preview and waits for the player's next input. Only an input of
 * "/confirm" stamps and persists the title. Reset deactivates the stored title, asking for
 * confirmation from players but applying at once from the console.
 */
package net.dorveza.DorvezaCore.titles.command;

import com.google.common.base.Joiner;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.titles.data.CustomTitle;
import net.dorveza.DorvezaCore.titles.data.UserTitles;
import net.dorveza.DorvezaCore.titles.util.Messages;
import net.dorveza.DorvezaCore.titles.util.PlayerChangeTitleEvent;
import net.dorveza.DorvezaCore.utility.CoreUtil;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.utility.command.addons.SubCommand;
import net.dorveza.DorvezaCore.utility.listener.InputListener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Permissible(value = "dorveza.core.customtitle")
public class CustomTitleCommand extends DorvezaCommand {

    private final TitlesComponent component;

    public CustomTitleCommand(TitlesComponent component) {
        super("customtitle");
        this.component = component;
        // Prefix and Suffix are inner classes so they can call this command's isBlacklisted and
        // preview methods, while Reset is static and needs neither.
        addSubCommands(new Prefix(), new Suffix(), new Reset());
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The help only lists the subcommands the sender holds a permission for, but the reset
        // line is always shown.
        if (sender.hasPermission("dorveza.core.customtitle.prefix"))
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/&bcustomtitle &aprefix &7- &eSet yourself a custom prefix!"));
        if (sender.hasPermission("dorveza.core.customtitle.suffix"))
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/&bcustomtitle &asuffix &7- &eSet yourself a custom suffix!"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/&bcustomtitle &areset &7- &eReset your current prefix and suffix."));
    }

    @SubCommand
    @Permissible(value = "dorveza.core.customtitle.prefix")
    @NoConsole()
    private class Prefix extends DorvezaCommand {

        public Prefix() {
            super("prefix");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            Player player = (Player) sender;
            if (args.length == 0) {
                Messages.PREFIX_USAGE.msg(sender);
            } else {
                CustomTitle title = CustomTitle.getTitle(player.getUniqueId());
                if(title != null) {
                    // The weekly permission is checked first, so a sender holding both weekly and
                    // monthly gets the 7-day lock, and a sender with neither also gets 7 days.
                    if(sender.hasPermission("dorveza.core.customtitle.prefix.weekly")) {
                        // 604800000 ms is 7 days, and the remaining lock is converted to seconds.
                        // For example, a title stamped 2 days ago gives 432000 seconds, which goes
                        // to niceFormat.
                        if(title.getTimestamp() >= System.currentTimeMillis() - 604800000) {
                            Messages.TITLE_LOCKED.msg(sender, "%time%",
                                    CoreUtil.niceFormat((int)((title.getTimestamp() + 604800000 - System.currentTimeMillis())/1000)));
                            return;
                        }
                    } else if(sender.hasPermission("dorveza.core.customtitle.prefix.monthly")) {
                        // 2592000000L ms is 30 days and needs the long literal because it exceeds
                        // the int range.
                        if(title.getTimestamp() >= System.currentTimeMillis() - 2592000000L) {
                            Messages.TITLE_LOCKED.msg(sender, "%time%",
                                    CoreUtil.niceFormat((int)((title.getTimestamp() + 2592000000L - System.currentTimeMillis())/1000)));
                            return;
                        }
                    } else {
                        if(title.getTimestamp() >= System.currentTimeMillis() - 604800000) {
                            Messages.TITLE_LOCKED.msg(sender, "%time%",
                                    CoreUtil.niceFormat((int)((title.getTimestamp() + 604800000 - System.currentTimeMillis())/1000)));
                            return;
                        }
                    }
                }

                // All arguments are joined with spaces before colouring, so "&cThe King" becomes
                // one prefix "§cThe King".
                String prefix = CustomTitleCommand.color(Joiner.on(" ").join(args));
                if(isBlacklisted(prefix)) {
                    Messages.TITLE_UNACCEPTABLE.msg(sender);
                    return;
                }
                // The new title carries only the prefix, and its suffix is null, so preview shows
                // just "prefix name".
                title = new CustomTitle(player.getUniqueId(), prefix, null, System.currentTimeMillis());
                Messages.CONFIRM_TITLE_SET.msg(sender, "%title%", preview(title, player.getDisplayName()));
                // Copied into an effectively final variable because title is reassigned above and
                // the lambda cannot capture it otherwise.
                CustomTitle finalTitle = title;
                InputListener.listenForInput(player.getUniqueId(), (p, s) -> {
                    // Any reply other than "/confirm", compared case-insensitively, cancels
                    // without persisting anything.
                    if(!s.equalsIgnoreCase("/confirm")) {
                        Messages.CANCELLED.msg(sender);
                    } else {
                        // The timestamp is refreshed at confirmation, so the lock period counts
                        // from when the player confirmed, not from when they typed the command.
                        finalTitle.setTimestamp(System.currentTimeMillis());
                        // The player's UserTitles entry is cleared before the custom title is
                        // persisted.
                        UserTitles.removePlayerTitle(player.getUniqueId());
                        finalTitle.persist();
                        Messages.TITLE_DONE.msg(sender);
                    }
                });
            }
        }
    }

    @SubCommand
    @Permissible(value = "dorveza.core.customtitle.suffix")
    @NoConsole()
    private class Suffix extends DorvezaCommand {

        public Suffix() {
            super("suffix");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            Player player = (Player) sender;
            if(args.length == 0) {
                Messages.SUFFIX_USAGE.msg(sender);
            } else {
                CustomTitle title = CustomTitle.getTitle(player.getUniqueId());
                if(title != null) {
                    if(sender.hasPermission("dorveza.core.customtitle.suffix.weekly")) {
                        if(title.getTimestamp() >= System.currentTimeMillis() - 604800000) {
                            Messages.TITLE_LOCKED.msg(sender, "%time%",
                                    CoreUtil.niceFormat((int)((title.getTimestamp() + 604800000 - System.currentTimeMillis())/1000)));
                            return;
                        }
                    } else if(sender.hasPermission("dorveza.core.customtitle.suffix.monthly")) {
                        if(title.getTimestamp() >= System.currentTimeMillis() - 2592000000L) {
                            Messages.TITLE_LOCKED.msg(sender, "%time%",
                                    CoreUtil.niceFormat((int)((title.getTimestamp() + 2592000000L - System.currentTimeMillis())/1000)));
                            return;
                        }
                    } else {
                        if(title.getTimestamp() >= System.currentTimeMillis() - 604800000) {
                            Messages.TITLE_LOCKED.msg(sender, "%time%",
                                    CoreUtil.niceFormat((int)((title.getTimestamp() + 604800000 - System.currentTimeMillis())/1000)));
                            return;
                        }
                    }
                }

                String suffix = CustomTitleCommand.color(Joiner.on(" ").join(args));
                if(isBlacklisted(suffix)) {
                    Messages.TITLE_UNACCEPTABLE.msg(sender);
                    return;
                }
                // The new title carries only the suffix, and its prefix is null.
                title = new CustomTitle(player.getUniqueId(), null, suffix, System.currentTimeMillis());
                Messages.CONFIRM_TITLE_SET.msg(sender, "%title%", preview(title, player.getDisplayName()));
                CustomTitle finalTitle = title;
                InputListener.listenForInput(player.getUniqueId(), (p, s) -> {
                    if(!s.equalsIgnoreCase("/confirm")) {
                        Messages.CANCELLED.msg(sender);
                    } else {
                        finalTitle.setTimestamp(System.currentTimeMillis());
                        UserTitles.removePlayerTitle(player.getUniqueId());
                        finalTitle.persist();
                        Messages.TITLE_DONE.msg(sender);
                        // After persisting, a PlayerChangeTitleEvent carrying the new suffix is
                        // fired through the Bukkit plugin manager.
                        PlayerChangeTitleEvent titleEvent = new PlayerChangeTitleEvent(player.getUniqueId(),finalTitle.getSuffix());
                        Bukkit.getServer().getPluginManager().callEvent(titleEvent);
                    }
                });
            }
        }
    }

    @SubCommand
    private static class Reset extends DorvezaCommand {

        public Reset() {
            super("reset");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            OfflinePlayer target = null;
            // Only a sender with the admin permission can name another player. Otherwise the
            // sender resets their own title, and a console sender without that permission leaves
            // target null.
            if(args.length > 0 && (sender.hasPermission("dorveza.core.customtitle.admin"))) {
                target = Bukkit.getOfflinePlayer(args[0]);
            } else if(sender instanceof Player) {
                target = Bukkit.getOfflinePlayer(((Player) sender).getUniqueId());
            }

            // A null target, or a name the server has never seen online, gets PLAYER_NOT_FOUND.
            if(target != null && (target.isOnline() || target.hasPlayedBefore())) {
                CustomTitle title = CustomTitle.getTitle(target.getUniqueId());
                // Only an active title can be reset, and a missing or already inactive title gets
                // NO_TITLE.
                if(title != null && title.isActive()) {
                    Messages.CONFIRM_TITLE_RESET.msg(sender);
                    // Players must confirm through their next input, while the console cannot
                    // reply and so the reset is applied at once.
                    if(sender instanceof Player) {
                        InputListener.listenForInput(((Player) sender).getUniqueId(), (p, s) -> {
                            if(!s.equalsIgnoreCase("/confirm")) {
                                Messages.CANCELLED.msg(sender);
                            } else {
                                // Reset marks the title inactive and persists it rather than
                                // removing the record, so its stored timestamp is kept.
                                title.setActive(false);
                                title.persist();
                                Messages.TITLE_DONE.msg(sender);
                            }
                        });
                    } else {
                        title.setActive(false);
                        title.persist();
                        Messages.TITLE_DONE.msg(sender);
                    }
                } else Messages.NO_TITLE.msg(sender);
            } else Localization.Global.PLAYER_NOT_FOUND.msg(sender);
        }
    }

    // Rejects titles longer than 13 visible characters or matching the blacklist pattern.
    private boolean isBlacklisted(String s) {
        String clean = ChatColor.stripColor(s);
        // Length is measured after stripping colour codes, so "§cKing" counts as 4. Whitespace is
        // removed before the regex, which must match the whole string.
        return clean.length() > 13 || clean.replaceAll("\\s", "").matches(TitlesComponent.BLACKLISTED_REGEX.getValue());
    }

    // Translates '&' codes for colours 1-f and bold only; other codes are left as typed.
    private static String color(String textToTranslate){
        char[] b = textToTranslate.toCharArray();
        // The loop stops one short of the end, so a trailing '&' with no code after it is left as
        // typed.
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == '&' && "123456789AaBbCcDdEeFfLl".indexOf(b[i + 1]) > -1) {
                b[i] = '§';
                // The code letter is lower-cased, so "&AHi" and "&aHi" both become "§aHi".
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    /**
     * A null part is skipped along with its space. For example, prefix "§cKing" with display name
     * "Steve" gives "§cKing Steve".
     */
    private String preview(CustomTitle title, String displayName) {
        StringBuilder sb = new StringBuilder();
        if(title.getPrefix() != null) sb.append(title.getPrefix()).append(" ");
        sb.append(displayName);
        if(title.getSuffix() != null) sb.append(" ").append(title.getSuffix());
        return sb.toString();
    }

}
