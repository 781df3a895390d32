/*
 * Handles /chatcolor, which lets players pick the colour of their chat messages. With no
 * arguments, a player gets a GUI of the colours they may use. Clicking one closes the GUI and
 * re-runs "chatcolor set <colour>", so GUI choices pass the same checks as typed ones. With
 * arguments, a trailing "u:name" token picks another online player if the sender has the set-other
 * permission. The first argument then selects list, set or remove, and any other word is treated
 * as a colour name for set. A chosen colour is stored through UserMessageColors as its lower-cased
 * enum name.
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
import net.dorveza.DorvezaCore.titles.data.UserMessageColors;
import net.dorveza.DorvezaCore.utility.ItemBuilder;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class MessageColorMain extends DorvezaCommand {
    private final TitlesComponent component;

    public MessageColorMain(TitlesComponent component) {
        super("chatcolor");
        this.component = component;
    }

    @Override
    public void onCommand(final CommandSender sender, String[] args) {
        if(args.length == 0) {
            if(sender instanceof Player) {
                DynamicGui gui = new DynamicGui(ChatColor.AQUA + "Chat Colors", 3);
                List<ChatColor> collect;
                // The wildcard permission gets every ChatColor value, formatting codes and RESET
                // included. The per-colour path keeps only real colours the sender is permitted to
                // use.
                if(sender.hasPermission("dorveza.chatcolor.*")) {
                    collect = new ArrayList<>(Arrays.asList(ChatColor.values()));
                }
                else {
                    collect = Arrays.stream(ChatColor.values())
                            .filter(cc -> sender.hasPermission("dorveza.chatcolor." + cc.name().toLowerCase()) && cc.isColor())
                            .collect(Collectors.toList());
                }
                if(collect.size() == 0) {
                    sender.sendMessage(TitlesComponent.tl("no-purchased-colors"));
                    return;
                }
                for (ChatColor cc : collect) {
                    // Each of the 16 colours maps to a block and damage value. Only the non-colour
                    // values, which reach here only through the wildcard path, fall to the bedrock
                    // default.
                    gui.addItemInteraction(p -> {
                        Material item;
                        byte durability = 0;
                        switch(cc) {
                            case WHITE:     item = Material.WOOL;           durability = 0;                 break;
                            case GRAY:      item = Material.WOOL;           durability = 8;                 break;
                            case DARK_GRAY: item = Material.WOOL;           durability = 7;                 break;
                            case BLACK:     item = Material.WOOL;           durability = 15;                break;
                            case RED:       item = Material.WOOL;           durability = 14;                break;
                            case DARK_RED:  item = Material.REDSTONE_BLOCK;                                 break;
                            case YELLOW:    item = Material.WOOL;           durability = 4;                 break;
                            case GOLD:      item = Material.WOOL;           durability = 1;                 break;
                            case GREEN:     item = Material.WOOL;           durability = 5;                 break;
                            case DARK_GREEN:item = Material.WOOL;           durability = 13;                break;
                            case BLUE:      item = Material.LAPIS_BLOCK;    durability = 14;                break;
                            case DARK_BLUE: item = Material.WOOL;           durability = 11;                break;
                            case AQUA:      item = Material.WOOL;           durability = 3;                 break;
                            case DARK_AQUA: item = Material.WOOL;           durability = 9;                 break;
                            case LIGHT_PURPLE:item=Material.WOOL;           durability = 2;                 break;
                            case DARK_PURPLE: item=Material.WOOL;           durability = 10;                break;
                            default:        item = Material.BEDROCK;                                        break;
                        }
                        // The display name starts with the colour's own code, so the item name
                        // renders in that colour.
                        return new ItemBuilder(item, durability, 1, cc + cc.name().toUpperCase()).build();
                    }, (p, ev) -> {
                        p.closeInventory();
                        // Running the command again, rather than storing the colour directly,
                        // sends the click through the same permission and validation checks in
                        // setChatColor.
                        p.performCommand("chatcolor set " + cc.name().toLowerCase());
                    });

                }
                gui.open((Player) sender);
            }
            else {
                sender.sendMessage(TitlesComponent.tl("chatcolor-usage"));
            }
            return;
        }

        Player target = null;


        // Only the last argument is tested for "u:name", so "/chatcolor set red u:Steve" targets
        // Steve. The token stays in args, but set reads only args[1].
        String last = args[args.length-1];
        Pattern pattern = Pattern.compile("^u:(\\S+)$");
        Matcher matcher = pattern.matcher(last);

        if (matcher.matches()) {
            if (!sender.hasPermission("dorveza.core.chatcolors.set-other")) {
                sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
                return;
            }
            String name = matcher.group(1);
            target = Bukkit.getPlayer(name);
            // Bukkit.getPlayer returns null when no online player matches, which ends the command
            // here.
            if (target == null || !target.isOnline()) {
                sender.sendMessage(TitlesComponent.tl("player-not-found"));
                return;
            }
        }
        else if(sender instanceof Player) {
            target = (Player) sender;
        }

        switch(args[0].toLowerCase()) {
            case "list":
                listChatColors(sender);
                break;
            case "set":
                setChatColor(sender, target, args);
                break;
            case "remove":
                removeChatColor(sender, target);
                break;
            default:
                // The arguments are shifted right by one behind "set", so "/chatcolor red" becomes
                // ["set", "red"] and a trailing "u:name" is carried along.
                String[] newArgs = new String[args.length+1];
                newArgs[0] = "set";
                for(int i = 1; i < newArgs.length; i++) newArgs[i] = args[i-1];
                setChatColor(sender, target, newArgs);
        }
    }

    private void setChatColor(CommandSender sender, Player target, String[] args) {
        if(target == null) {
            sender.sendMessage(TitlesComponent.tl("players-only"));
            return;
        }
        if(args.length < 2) {
            sender.sendMessage(TitlesComponent.tl("see-chatcolor-list"));
            return;
        }

        ChatColor chatColor;
        // The lower-cased name is kept for storage, and the enum lookup uses the upper-cased form,
        // for example "dark_red" to DARK_RED. An unknown name makes valueOf throw
        // IllegalArgumentException.
        String color = args[1].toLowerCase();
        try {
            chatColor = ChatColor.valueOf(color.toUpperCase());
        }
        catch(IllegalArgumentException e) {
            sender.sendMessage(TitlesComponent.tl("not-a-chatcolor"));
            sender.sendMessage(TitlesComponent.tl("chatcolor-usage"));
            return;
        }
        // The permission is built with an OP default, so operators pass unless the node is
        // explicitly set otherwise.
        if(!sender.hasPermission(new Permission("dorveza.chatcolor." + chatColor.name().toLowerCase(), PermissionDefault.OP))) {
            sender.sendMessage(TitlesComponent.tl("chatcolor-not-purchased"));
            return;
        }
        // The colour is stored as the lower-cased string, such as "dark_red", not as the enum.
        UserMessageColors.setPlayerChatColor(target, color);
        // The sample sentence is formatted into the message in the new colour, so the sender sees
        // the result right away.
        sender.sendMessage(String.format(TitlesComponent.tl("new-chatcolor"), chatColor + "This is what it looks like."));
    }

    private void listChatColors(CommandSender sender) {
        List<ChatColor> allModifiers = Arrays.asList(
                ChatColor.BOLD,
                ChatColor.ITALIC,
                ChatColor.MAGIC,
                ChatColor.UNDERLINE,
                ChatColor.STRIKETHROUGH
        );
        // The console sees every value except RESET and the five formatting modifiers. Players see
        // every non-RESET value they hold, modifiers included.
        if(!(sender instanceof Player)) {
            sender.sendMessage(TitlesComponent.tl("available-chatcolors"));
            for(ChatColor chatColor : ChatColor.values()) {
                if(chatColor == ChatColor.RESET || allModifiers.contains(chatColor)) continue;
                sender.sendMessage("§7- " + chatColor + chatColor.name().toLowerCase() + ChatColor.RESET);
            }
        }
        else {
            List<ChatColor> colors = new ArrayList<>();
            for(ChatColor chatColor : ChatColor.values()) {
                if(chatColor == ChatColor.RESET) continue;
                if(sender.hasPermission(new Permission("dorveza.chatcolor." + chatColor.name().toLowerCase(), PermissionDefault.OP))) {
                    colors.add(chatColor);
                }
            }
            if(colors.isEmpty()) {
                sender.sendMessage(TitlesComponent.tl("no-purchased-chatcolors"));
            }
            else {
                sender.sendMessage(TitlesComponent.tl("available-chatcolors"));
                for(ChatColor color : colors) {
                    // Each entry previews the colour on the sender's own name.
                    sender.sendMessage("§7- §8" + color.name().toLowerCase() + ": " + color + sender.getName() + ChatColor.RESET);
                }
            }
        }
    }

    private void removeChatColor(CommandSender sender, Player target) {
        if(target == null) {
            sender.sendMessage(TitlesComponent.tl("players-only"));
            return;
        }
        // A null colour means the target has none set, so the code reports that instead of
        // removing anything.
        if(UserMessageColors.getPlayerChatColor(target) == null) {
            sender.sendMessage(TitlesComponent.tl("no-chatcolor"));
            return;
        }
        UserMessageColors.removePlayerChatColor(target);
        sender.sendMessage(TitlesComponent.tl("chatcolor-removed"));
    }
}
