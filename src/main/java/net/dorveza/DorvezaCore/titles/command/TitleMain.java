/*
 * Handles the title command: it picks a target player, then either lists the titles the sender
 * holds, removes the target's chosen title, or sets a new one. A trailing "u:<name>" argument
 * redirects the action to another online player; otherwise the target is the sender, or null for a
 * console sender. Any first word other than list, remove or set is treated as a title name and
 * turned into a set call. Setting or removing goes through UserTitles and then fires a
 * PlayerChangeTitleEvent so other listeners can update the displayed title.
 */
package net.dorveza.DorvezaCore.titles.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.titles.data.CustomTitle;
import net.dorveza.DorvezaCore.titles.data.Titles;
import net.dorveza.DorvezaCore.titles.data.UserTitles;
import net.dorveza.DorvezaCore.titles.util.PlayerChangeTitleEvent;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class TitleMain extends DorvezaCommand {

    private final TitlesComponent component;

    public TitleMain(TitlesComponent component) {
        super("title");
        this.component = component;
    }

    /**
     * The target is resolved first because remove and set both need it; list ignores it and reads
     * the sender's own permissions.
     */
    @Override
    public void onCommand(CommandSender sender, String args[]) {
        if (args == null || args.length == 0) {
            sender.sendMessage(TitlesComponent.tl("title-usage"));
            return;
        }

        Player target = null;
        // Only the last argument is checked for a target, so "/title set knight u:Steve" yields
        // the name "Steve"; a token with whitespace after "u:" or nothing after it does not match.
        String last = args[args.length - 1];
        Pattern pattern = Pattern.compile("^u:(\\S+)$");
        Matcher matcher = pattern.matcher(last);
        if (matcher.matches()) {
            // The set-other permission is checked before the name is looked up, so a denied sender
            // is stopped even if the name is wrong.
            if (!sender.hasPermission("dorveza.core.titles.set-other")) {
                sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
                return;
            }
            final String name = matcher.group(1);
            target = Bukkit.getPlayer(name);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(TitlesComponent.tl("player-not-found"));
                return;
            }
        } else if (sender instanceof Player) {
            target = (Player) sender;
        }

        switch (args[0].toLowerCase()) {
            case "list":
                listTitles(sender, args);
                break;
            case "remove":
                removeTitle(sender, target);
                break;
            case "set":
                setTitle(sender, target, args);
                break;
            // The loop shifts every argument one place right behind "set", so "/title knight"
            // becomes ["set", "knight"] and args[1] holds the title id as setTitle expects.
            default: //if only title name is being sent, assume desire to set title
                {
                    String[] newArgs = new String[args.length + 1];
                    newArgs[0] = "set";
                    for (int i = 1; i < args.length + 1; i++) {
                        newArgs[i] = args[i - 1];
                    }
                    setTitle(sender, target, newArgs);
                    break;
                }
        }
    }

    /**
     * Requires a target that currently has a stored title; otherwise it only sends a message and
     * changes nothing.
     */
    private void removeTitle(CommandSender sender, Player target) {
        if (target == null) {
            sender.sendMessage(TitlesComponent.tl("players-only"));
            return;
        }
        if (UserTitles.getPlayerTitle(target) == null) {
            sender.sendMessage(TitlesComponent.tl("no-title"));
            return;
        }
        UserTitles.removePlayerTitle(target);
        sender.sendMessage(TitlesComponent.tl("title-removed"));
        // If the target's cached custom title is active, the change event carries that title's
        // suffix. With no active custom title, no event is fired after the removal.
        CustomTitle title = CustomTitle.getTitle(target.getUniqueId());
        if (title.isActive()) {
            PlayerChangeTitleEvent titleEvent = new PlayerChangeTitleEvent(target.getUniqueId(), title.getSuffix());
            Bukkit.getServer().getPluginManager().callEvent(titleEvent);
        }
    }

    /**
     * Checks run in order: a target exists, a title id is given, the id is known, and the sender
     * holds its permission; only then is the title stored and announced.
     */
    private void setTitle(CommandSender sender, Player target, String args[]) {
        if (target == null) {
            sender.sendMessage(TitlesComponent.tl("players-only"));
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(TitlesComponent.tl("see-title-list"));
            return;
        }
        // The id is lowercased before lookup, so only lowercase keys in the title map can ever be
        // matched.
        String titleId = args[1].toLowerCase();
        if (!Titles.getAllTitles().containsKey(titleId)) {
            sender.sendMessage(TitlesComponent.tl("no-such-title"));
            sender.sendMessage(TitlesComponent.tl("title-usage"));
            return;
        }
        // The permission is checked on the sender, not on the target. Because it is created with
        // an OP default, operators pass unless it is set explicitly for them.
        if (!sender.hasPermission(new Permission("dorveza.title." + titleId, PermissionDefault.OP))) {
            sender.sendMessage(TitlesComponent.tl("title-not-purchased"));
            return;
        }
        UserTitles.setPlayerTitle(target, titleId);
        sender.sendMessage(String.format(TitlesComponent.tl("new-title"),
                Titles.formatTitle(titleId, "name", target.getDisplayName())));
        PlayerChangeTitleEvent titleEvent = new PlayerChangeTitleEvent(target.getUniqueId(), Titles.getTitle(titleId));
        Bukkit.getServer().getPluginManager().callEvent(titleEvent);
    }

    /**
     * A console sender gets every title with its raw value on one line each, with no permission
     * filter and no paging.
     */
    private void listTitles(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(TitlesComponent.tl("available-titles"));
            for (Map.Entry<String, String> entry : Titles.getAllTitles().entrySet()) {
                sender.sendMessage("§7- §8"
                        + entry.getKey() + ChatColor.RESET + ": " + entry.getValue());
            }
            return;
        }
        // Players only see titles whose "dorveza.title.<key>" permission they hold, with keys
        // lowercased to match setTitle.
        List<String> titles = new ArrayList<>();
        for (String key : Titles.getAllTitles().keySet()) {
            if (sender.hasPermission(new Permission("dorveza.title." + key.toLowerCase(), PermissionDefault.OP))) {
                titles.add(key.toLowerCase());
            }
        }
        if (titles.isEmpty()) {
            sender.sendMessage(TitlesComponent.tl("no-purchased-titles"));
            return;
        }
        int pageheight = 9;
        int pagenumber;
        // A missing or non-numeric page argument such as "u:Steve" falls back to page 1.
        try {
            pagenumber = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        } catch (NumberFormatException e) {
            pagenumber = 1;
        }
        // Ceiling division: 20 titles at 9 per page gives (20 + 8) / 9 = 3 pages. Page 3 then
        // covers start 18 to end 27, clamped to 20. A request for page 5 becomes 3, and 0 or a
        // negative page becomes 1. The list is never empty here, so pagecount is at least 1.
        int pagecount = (titles.size() + pageheight - 1) / pageheight;
        if (pagenumber > pagecount) {
            pagenumber = pagecount;
        } else if (pagenumber < 1) {
            pagenumber = 1;
        }
        int start = (pagenumber - 1) * pageheight;
        int end = start + pageheight;
        if (end > titles.size()) {
            end = titles.size();
        }
        sender.sendMessage(String.format(TitlesComponent.tl("available-titles"), pagenumber));
        // Each line is clickable and runs "/title set <id>", followed by the title rendered with
        // the sender's display name.
        for (String title : titles.subList(start, end)) {
            BaseComponent[] c = new ComponentBuilder("- ").color(net.md_5.bungee.api.ChatColor.DARK_GRAY)
                    .append(title).color(net.md_5.bungee.api.ChatColor.DARK_GRAY)
                    .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/title set " + title))
                    .append(": ").color(net.md_5.bungee.api.ChatColor.RESET)
                    .append(Titles.formatTitle(title, "name", ((Player) sender).getDisplayName())).create();
            ((Player) sender).spigot().sendMessage(c);
        }
    }
}
