/*
 * Handles the color command, which sets or clears the chat color and text modifier that make up a
 * player's displayed name. With no arguments, a player gets a two-row menu of the colors they hold
 * permission for. Clicking an entry closes the menu and runs "color set <name>", so the choice
 * goes back through the normal argument path. With arguments, the target is resolved first: the
 * sender, or a named player given as a trailing "u:<name>" token. The first argument then picks
 * listing, removing or setting, and any unknown word is treated as a color name. Every change is
 * stored through UserColors and then applied by rebuilding the display name with UserTitles.format
 * and copying it to the player list name.
 */
package net.dorveza.DorvezaCore.titles.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui;
import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.titles.data.UserColors;
import net.dorveza.DorvezaCore.titles.data.UserTitles;
import net.dorveza.DorvezaCore.utility.ItemBuilder;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class ColorMain extends DorvezaCommand {

    private final TitlesComponent component;

    public ColorMain(TitlesComponent component) {
        super("color");

        this.component = component;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // No arguments opens the menu for players; consoles only get the usage text.
        if (args.length == 0) {

            if (sender instanceof Player) {
                DynamicGui gui = new DynamicGui(ChatColor.AQUA + "Colors", 2);

                // A color is offered only if the sender holds "dorveza.color.<lowercase name>" and
                // it is a real color; isColor() leaves out the formatting modifiers and RESET.
                List<ChatColor> collect = Arrays.stream(ChatColor.values())
                        .filter(cc -> sender.hasPermission("dorveza.color." + cc.name().toLowerCase()) && cc.isColor())
                        .collect(Collectors.toList());

                // When nothing passes the filter, no menu is opened at all.
                if (collect.size() == 0) {
                    sender.sendMessage(TitlesComponent.tl("no-purchased-colors"));
                    return;
                }

                for (ChatColor cc : collect) {
                    // The first lambda builds the icon for the viewing player; the second handles
                    // the click on that icon.
                    gui.addItemInteraction(p -> {
                        Material item;
                        byte durability = 0;

                        // Each color maps to a block material plus a data value for the icon; a
                        // color with no case here falls back to bedrock with data value 0.
                        switch (cc) {
                            case WHITE: item = Material.WOOL; durability = 0; break;
                            case GOLD: item = Material.WOOL; durability = 1; break;
                            case LIGHT_PURPLE: item = Material.WOOL; durability = 2; break;
                            case AQUA: item = Material.WOOL; durability = 3; break;
                            case YELLOW: item = Material.WOOL; durability = 4; break;
                            case GREEN: item = Material.WOOL; durability = 5; break;
                            case GRAY: item = Material.WOOL; durability = 8; break;
                            case DARK_GRAY: item = Material.WOOL; durability = 7; break;
                            case DARK_AQUA: item = Material.WOOL; durability = 9; break;
                            case DARK_PURPLE: item = Material.WOOL; durability = 10; break;
                            case DARK_BLUE: item = Material.WOOL; durability = 11; break;
                            case DARK_GREEN: item = Material.WOOL; durability = 13; break;
                            case RED: item = Material.WOOL; durability = 14; break;
                            // DARK_RED keeps the default data value of 0 because it uses a
                            // different block.
                            case DARK_RED: item = Material.REDSTONE_BLOCK; break;
                            case BLACK: item = Material.WOOL; durability = 15; break;

                            case BLUE: item = Material.LAPIS_BLOCK; durability = 14; break;

                            default:
                                item = Material.BEDROCK;
                        }



                        // The item name is the color code followed by the viewer's name, so each
                        // icon previews how the name will look.
                        return new ItemBuilder(item, durability, 1, cc + p.getName()).build();
                    }, (p, ev) -> {
                        p.closeInventory();
                        // Running the command again sends the choice through setColor, so the
                        // permission checks there still apply.
                        p.performCommand("color set " + cc.name().toLowerCase());
                    });
                }

                gui.open(((Player) sender));
            } else {
                sender.sendMessage(TitlesComponent.tl("color-usage"));
            }

        } else {
            Player target = null;
            // Only the last argument can name another player; for example "/color red bold
            // u:Steve" targets Steve.
            String last = args[args.length - 1];
            Pattern pattern = Pattern.compile("^u:(\\S+)$");
            Matcher matcher = pattern.matcher(last);
            if (matcher.matches()) {
                // Changing someone else's color needs the set-other permission, which is checked
                // before any name lookup.
                if (!sender.hasPermission("dorveza.core.colors.set-other")) {
                    sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
                    return;
                }
                String name = matcher.group(1);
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
                    listColors(sender);
                    break;
                case "remove":
                    removeColor(sender, target);
                    break;
                case "set":
                    setColor(sender, target, args);
                    break;
                default: {
                    // An unknown first word is shifted one place right behind "set"; for example
                    // ["red", "bold"] becomes ["set", "red", "bold"].
                    String[] newArgs = new String[args.length + 1];
                    newArgs[0] = "set";
                    for (int i = 1; i < args.length + 1; i++) {
                        newArgs[i] = args[i - 1];
                    }
                    setColor(sender, target, newArgs);
                }
            }
        }
    }

    /**
     * Expects args[0] to be "set", args[1] a color or modifier name, and an optional args[2]
     * modifier.
     */
    private void setColor(CommandSender sender, Player target, String[] args) {
        if (target == null) {
            sender.sendMessage(TitlesComponent.tl("players-only"));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(TitlesComponent.tl("see-color-list"));
            return;
        }
        // These five are the modifiers; they are handled separately from the colors.
        List<ChatColor> allModifiers = Arrays.asList(ChatColor.BOLD, ChatColor.ITALIC, ChatColor.MAGIC, ChatColor.UNDERLINE, ChatColor.STRIKETHROUGH);
        String color = args[1].toLowerCase();
        ChatColor chatColor;
        try {
            // The name is matched case-insensitively against the ChatColor enum; an unknown word
            // such as "pink" throws and is reported as not a color.
            chatColor = ChatColor.valueOf(color.toUpperCase());
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(TitlesComponent.tl("not-a-color"));
            sender.sendMessage(TitlesComponent.tl("color-usage"));

            return;
        }

        // When the argument is itself a modifier, only the modifier changes and the stored color
        // stays as it is.
        if (allModifiers.contains(chatColor)) {
            // The Permission is built with an OP default, so operators pass unless the node is set
            // explicitly for them.
            if (!sender.hasPermission(new Permission("dorveza.modifier." + chatColor.name().toLowerCase(), PermissionDefault.OP))) {
                sender.sendMessage(TitlesComponent.tl("modifier-not-purchased"));
                return;
            }
            UserColors.setPlayerModifier(target, chatColor);

            // The name is rebuilt from the stored data, and the list name is copied from the
            // resulting display name.
            TitlesComponent.setDisplayName(target, UserTitles.format(target));
            target.setPlayerListName(target.getDisplayName());
            sender.sendMessage(String.format(TitlesComponent.tl("new-color"), target.getDisplayName()));
            return;
        }

        // Permissions are checked on the sender, not on the target, so an admin can give another
        // player a color that player does not own.
        if (!sender.hasPermission(new Permission("dorveza.color." + chatColor.name().toLowerCase(), PermissionDefault.OP))) {
            sender.sendMessage(TitlesComponent.tl("color-not-purchased"));
            return;
        }

        if (args.length >= 3) {
            ChatColor modifier;

            try {
                // A "u:" token in the modifier slot means no modifier was given; for example
                // "/color red u:Steve" becomes ["set", "red", "u:Steve"] and clears Steve's
                // modifier.
                if (args[2].matches("^u:\\S+$")) {
                    modifier = null;
                } else {
                    // Any ChatColor name parses here, including colors, so only an unknown word
                    // reaches the catch.
                    modifier = ChatColor.valueOf(args[2].toUpperCase());
                }
            } catch (IllegalArgumentException ex) {
                sender.sendMessage(TitlesComponent.tl("not-a-modifier"));
                return;
            }

            if (modifier != null) {
                if (!sender.hasPermission(new Permission("dorveza.modifier." + modifier.name().toLowerCase(), PermissionDefault.OP))) {
                    sender.sendMessage(TitlesComponent.tl("modifier-not-purchased"));
                    return;
                }
                UserColors.setPlayerModifier(target, modifier);
            } else {
                UserColors.removePlayerModifier(target);
            }
        } else {
            // Setting a color without a modifier clears the stored one, so "/color red" after
            // "/color red bold" drops the bold.
            UserColors.removePlayerModifier(target);
        }

        // The color is stored as its lowercase name, for example "red", and only after every check
        // has passed.
        UserColors.setPlayerColor(target, color);
        String out = UserTitles.format(target);
        TitlesComponent.setDisplayName(target, out);
        target.setPlayerListName(out);
        sender.sendMessage(String.format(TitlesComponent.tl("new-color"), target.getDisplayName()));
    }

    /**
     * A console sees every color and modifier; a player sees only the ones they hold permission
     * for.
     */
    private void listColors(CommandSender sender) {
        List<ChatColor> allModifiers = Arrays.asList(ChatColor.BOLD, ChatColor.ITALIC, ChatColor.MAGIC, ChatColor.UNDERLINE, ChatColor.STRIKETHROUGH);
        if (!(sender instanceof Player)) {
            sender.sendMessage(TitlesComponent.tl("available-colors"));

            for (ChatColor chatColor : ChatColor.values()) {
                // RESET and the modifiers are skipped so that only plain colors are listed here.
                if (chatColor == ChatColor.RESET || allModifiers.contains(chatColor)) continue;
                // Each line is written in its own color, so the entry previews itself.
                sender.sendMessage("§7- " + chatColor + chatColor.name().toLowerCase() + ChatColor.RESET);
            }

            sender.sendMessage(TitlesComponent.tl("available-modifiers"));
            for (ChatColor modifier : allModifiers) {
                sender.sendMessage("§7- " + modifier + modifier.name().toLowerCase() + ChatColor.RESET);
            }
        } else {
            List<ChatColor> colors = new ArrayList<>();
            for (ChatColor chatColor : ChatColor.values()) {
                if (chatColor == ChatColor.RESET || allModifiers.contains(chatColor))
                    continue;

                if (sender.hasPermission(new Permission("dorveza.color." + chatColor.name().toLowerCase(), PermissionDefault.OP))) {
                    colors.add(chatColor);
                }
            }

            List<ChatColor> modifiers = new ArrayList<>();
            for (ChatColor modifier : allModifiers) {
                if (sender.hasPermission(new Permission("dorveza.modifier." + modifier.name().toLowerCase(), PermissionDefault.OP))) {
                    modifiers.add(modifier);
                }
            }

            // With no colors owned, the sender gets the "no-purchased-colors" message instead of
            // an empty heading.
            if (colors.isEmpty()) {
                sender.sendMessage(TitlesComponent.tl("no-purchased-colors"));
            } else {
                sender.sendMessage(TitlesComponent.tl("available-colors"));
                for (ChatColor color : colors) {
                    // Each entry previews the sender's own name in that color, for example "red:
                    // Steve" shown in red.
                    sender.sendMessage("§7- §8" + color.name().toLowerCase() + ": " + color + sender.getName() + ChatColor.RESET);
                }
            }
            // The modifier section is left out entirely when none are owned.
            if (!modifiers.isEmpty()) {
                sender.sendMessage(TitlesComponent.tl("available-modifiers"));
                for (ChatColor modifier : modifiers) {
                    sender.sendMessage("§7- §8" + modifier.name().toLowerCase() + ": " + modifier + sender.getName() + ChatColor.RESET);
                }
            }
        }
    }

    private void removeColor(CommandSender sender, Player target) {
        if (target == null) {
            sender.sendMessage(TitlesComponent.tl("players-only"));
            return;
        }

        // A target with no stored color gets "no-color", and nothing is changed.
        if (UserColors.getPlayerColor(target) == null) {
            sender.sendMessage(TitlesComponent.tl("no-color"));
            return;
        }

        // The display and list names are rebuilt after removal, so the uncolored name shows at
        // once.
        UserColors.removePlayerColor(target);
        String out = UserTitles.format(target);
        TitlesComponent.setDisplayName(target, out);
        target.setPlayerListName(out);
        sender.sendMessage(TitlesComponent.tl("color-removed"));
    }
}
