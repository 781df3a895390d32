/*
 * Sends every online player a broadcast built from the command arguments and framed by the
 * localized "broadcast-format" template. The arguments are joined with spaces and their '&' color
 * codes are translated. The result is then placed between the template text that comes before
 * "{text}" and the text that comes after it.
 */
package net.dorveza.DorvezaCore.utility.command;

import com.google.common.base.Joiner;

import java.util.Collections;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Permissible("dorveza.core.utility.broadcast")
public class BroadcastCommand extends DorvezaCommand {


    public BroadcastCommand() {
        super("broadcast", Collections.singletonList("bc"));
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // With no arguments, only the usage message is sent and nothing is broadcast.
        if (args == null || args.length < 1) {
            sender.sendMessage(UtilityComponent.tl("broadcast-usage"));
            return;
        }
        String text = Joiner.on(" ").join(args);
        // Color codes are translated before fromLegacyText, so "&c" becomes a red-colored
        // component rather than literal text.
        TextComponent cmp = new TextComponent(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', text)));
        String format = UtilityComponent.tl("broadcast-format");
        int ind = format.indexOf("{text}");
        // If the template has no "{text}" placeholder, the command returns without broadcasting or
        // replying.
        if (ind == -1) {
            return;
        }
        String prefix = format.substring(0, ind);
        TextComponent p = new TextComponent(prefix);
        // 6 is the length of "{text}"; for the template "[BC] {text}!" the prefix is "[BC] " and
        // the suffix is "!".
        String suffix = format.substring(ind + 6, format.length());
        for (Player player : Bukkit.getOnlinePlayers()) {
            TextComponent s = new TextComponent(suffix);
            player.spigot().sendMessage(new BaseComponent[]{p, cmp, s});
        }
    }
}
