/*
 * Enables the displays feature by registering a click-to-message chat modifier and a nametag
 * provider with the scoreboard manager. The nametag callbacks receive the shown player and the
 * viewer. They yield nothing unless the viewer holds the nametag view permission and the player
 * has a primary group. Otherwise they give that rank's nametag prefix and colors.
 */
package net.dorveza.DorvezaCore.displays;

import java.util.Arrays;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.displays.implementation.ClickToMsgChatHover;
import net.dorveza.DorvezaCore.titles.data.Ranks;
import net.dorveza.DorvezaCore.titles.data.UserTitles;
import net.dorveza.DorvezaCore.utility.scoreboard.ScoreboardManager;

import org.bukkit.ChatColor;

public class DisplaysComponent extends Component {

    private final DorvezaCorePlugin plugin;

    public DisplaysComponent(DorvezaCorePlugin plugin) {
        super("displays", plugin, true);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // The scoreboard manager and chat modifier instances are both fetched before anything is
        // registered with them.
        ScoreboardManager.getInstance();

        ChatModifier.getInstance();
        ChatModifier.getInstance().registerModifier(new ClickToMsgChatHover());

        //noinspection deprecation
        ScoreboardManager.getInstance().registerNametag(1,
                (player, viewer) -> {
                        if (!viewer.hasPermission("dorveza.core.nametag.view")) {
                            return null;
                        }
                        // The colors callback below repeats these permission and group checks, so
                        // a viewer without the permission gets neither a prefix nor colors.
                        String primaryGroup = UserTitles.perms.getPrimaryGroup(player);
                        if (primaryGroup == null) {
                            return null;
                        }
                        return Ranks.getNametagPrefix(primaryGroup);
                },
                (player, viewer) -> {
                    if (!viewer.hasPermission("dorveza.core.nametag.view")) {
                        return null;
                    }
                    String primaryGroup = UserTitles.perms.getPrimaryGroup(player);
                    if (primaryGroup == null) {
                        return null;
                    }
                    ChatColor[] nametagColor = Ranks.getNametagColor(primaryGroup);
                    // A rank without nametag colors yields an empty list rather than null.
                    return Arrays.asList(nametagColor == null ? new ChatColor[0] : nametagColor);
                },
                (player, viewer) -> {
                    return null;
                });

    }

    @Override
    public void onDisable() {
        super.onDisable();

    }

}
