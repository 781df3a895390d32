/*
 * Registers the customnamecolor command with two subcommands: set chooses a colored form of the
 * player's own name, and reset turns an active one off. Set rejects any text that does not strip
 * back to the exact name or that uses more than two codes. It also enforces a weekly or monthly
 * cooldown chosen by permission. Both subcommands wait for the player's next input through
 * InputListener and act only when it is "/confirm". A confirmed set removes the player's title and
 * persists a fresh CustomNameColor; reset marks the stored record inactive and persists it.
 */
package net.dorveza.DorvezaCore.titles.command;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.titles.data.CustomNameColor;
import net.dorveza.DorvezaCore.titles.data.UserTitles;
import net.dorveza.DorvezaCore.titles.util.Messages;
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

@Permissible("dorveza.core.customnamecolor")
public class CustomNameColorCommand extends DorvezaCommand {

    private final TitlesComponent component;

    public CustomNameColorCommand(TitlesComponent component) {
        super("customnamecolor");

        this.component = component;
        addSubCommands(
                new Set(),
                new Reset()
        );
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // Only the set help line depends on the base permission; the reset line is sent to every
        // sender.
        if (sender.hasPermission("dorveza.core.customnamecolor"))
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/&bcustomtitle &aset &7- &eSet yourself a custom name color!"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/&bcustomtitle &areset &7- &eReset your current prefix and suffix."));
    }

    @SubCommand
    @Permissible("dorveza.core.customnamecolor.set")
    @NoConsole
    private class Set extends DorvezaCommand {

        public Set() {
            super("set");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            // The cast assumes a player sender; this class is annotated @NoConsole.
            Player player = (Player) sender;
            if (args.length == 0) {
                Messages.SET_USAGE.msg(sender);
            } else {
                CustomNameColor nameColor = CustomNameColor.getCustomNameColor(player.getUniqueId());
                // has color and can't bypass, check the weekly or monthly cooldown
                if (nameColor != null && !sender.hasPermission("dorveza.core.customnamecolor.nocooldown")) {
                    // The weekly permission is checked before the monthly one, so a holder of both
                    // gets the 7-day wait; with neither, 7 days also applies.
                    if (sender.hasPermission("dorveza.core.customnamecolor.set.weekly")) {
                        // 7 days is 604,800,000 ms, which fits in an int. A color set 3 days ago
                        // shows 4 days, or 345,600 seconds, remaining.
                        if (nameColor.getTimestamp() >= System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000)) {
                            Messages.NAME_COLOR_LOCKED.msg(sender, "%time%", CoreUtil.niceFormat(Long.valueOf((nameColor.getTimestamp() + (7 * 24 * 60 * 60 * 1000) - System.currentTimeMillis()) / 1000).intValue()));
                            return;
                        }
                    } else if (sender.hasPermission("dorveza.core.customnamecolor.set.monthly")) {
                        // 30 days is 2,592,000,000 ms, which exceeds the int range, so long
                        // literals are used.
                        if (nameColor.getTimestamp() >= System.currentTimeMillis() - (30L * 24L * 60L * 60L * 1000L)) {
                        Messages.NAME_COLOR_LOCKED.msg(sender, "%time%", CoreUtil.niceFormat(Long.valueOf((nameColor.getTimestamp() + (30L * 24L * 60L * 60L * 1000L) - System.currentTimeMillis()) / 1000).intValue()));
                        return;
                    }
                    } else {
                        if (nameColor.getTimestamp() >= System.currentTimeMillis() - (7L * 24L * 60L * 60L * 1000L)) {
                            Messages.NAME_COLOR_LOCKED.msg(sender, "%time%", CoreUtil.niceFormat(Long.valueOf((nameColor.getTimestamp() + (7L * 24L * 60L * 60L * 1000L) - System.currentTimeMillis()) / 1000).intValue()));
                            return;
                        }
                    }
                }
                // The "&" codes are translated before validation, so both checks below see the
                // real "§" codes.
                String name = CustomNameColorCommand.color(args[0]);
                // The stripped text must equal the exact name, case included, so only codes can be
                // added; for example "&cSte&bve" is accepted for Steve.
                if (!ChatColor.stripColor(name).equals(player.getName())) {
                    Messages.NAME_UNACCEPTABLE.msg(sender);
                    return;
                }
                // At most two codes are allowed; "&c&lSteve" has two and passes, while
                // "&cSt&ae&bve" has three and is rejected.
                if (name.chars().filter(num -> num == ChatColor.COLOR_CHAR).count() > 2) {
                    Messages.NAME_COLOR_UNACCEPTABLE.msg(sender);
                    return;
                }
                nameColor = new CustomNameColor(player.getUniqueId(), name, System.currentTimeMillis());
                Messages.CONFIRM_NAME_SET.msg(sender, "%name%", nameColor.getName());
                CustomNameColor finalColor = nameColor;
                // The reply comes later from the player's next input; anything other than
                // "/confirm", in any letter case, cancels.
                InputListener.listenForInput(player.getUniqueId(), (p, s) -> {
                    if (!s.equalsIgnoreCase("/confirm"))
                        Messages.CANCELLED.msg(sender);
                    else {
                        // The timestamp is refreshed at confirmation, so the cooldown starts from
                        // the confirm and not from the request.
                        finalColor.setTimestamp(System.currentTimeMillis());
                        // Confirming removes the player's current title before the name color is
                        // saved.
                        UserTitles.removePlayerTitle(player.getUniqueId());
                        finalColor.persist();
                        Messages.NAME_COLOR_DONE.msg(sender);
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
            // A name argument is used only with the admin permission; otherwise the sender resets
            // their own. A console without that path leaves target null and gets "player not
            // found".
            if (args.length > 0 && sender.hasPermission("dorveza.core.customnamecolor.admin")) {
                target = Bukkit.getOfflinePlayer(args[0]);
            } else if (sender instanceof Player) {
                target = Bukkit.getOfflinePlayer(((Player) sender).getUniqueId());
            }
            // A player counts only if they are online or have played before, so an unknown name is
            // reported as not found.
            if (target != null && (target.isOnline() || target.hasPlayedBefore())) {
                CustomNameColor nameColor = CustomNameColor.getCustomNameColor(target.getUniqueId());
                // An inactive record is treated the same as having none.
                if (nameColor != null && nameColor.isActive()) {
                    Messages.CONFIRM_NAME_RESET.msg(sender);
                    if (sender instanceof Player)
                        InputListener.listenForInput(((Player) sender).getUniqueId(), (p, s) -> {
                            if (!s.equalsIgnoreCase("/confirm"))
                                Messages.CANCELLED.msg(sender);
                            else {
                                // The record is deactivated and persisted rather than deleted.
                                nameColor.setActive(false);
                                nameColor.persist();
                                Messages.NAME_COLOR_DONE.msg(sender);
                            }
                        });
                    else {
                        nameColor.setActive(false);
                        nameColor.persist();
                        Messages.NAME_COLOR_DONE.msg(sender);
                    }
                    return;
                }
                Messages.NO_NAME.msg(sender);
                return;
            }
            Localization.Global.PLAYER_NOT_FOUND.msg(sender);
        }
    }

    /**
     * @param textToTranslate The original text, to be translated
     * @return The translated text
     */
    private static String color(String textToTranslate) {
        // Scans each adjacent pair; an "&" followed by a listed code character becomes "§", and
        // the code is lowercased. For example "&Cbob" becomes "§cbob". A trailing "&" is left as
        // it is.
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == '&' && "123456789AaBbCcDdEeFfLl".indexOf(b[i + 1]) > -1) {
                b[i] = '§';
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
