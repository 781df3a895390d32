/*
 * Handles /refer for players. With no argument it reports who referred the sender; with a name it
 * records that player as the sender's referrer, and only once. All of the work runs through
 * AsyncScheduler, since ReferralData.get may read the database and MojangUtil resolves names and
 * UUIDs. After inserting the row it invalidates both players' cached ReferralData so the next get
 * reloads them.
 */
package net.dorveza.DorvezaCore.referral;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;
import net.dorveza.DorvezaCore.utility.MojangUtil;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoConsole
@Permissible("dorveza.core.refer")
public class ReferCommand extends DorvezaCommand {
    public ReferCommand() {
        super("refer");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The cast assumes the sender is a player. The class is marked NoConsole.
        Player player = (Player) sender;

        AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
            ReferralData data = ReferralData.get(player.getUniqueId());

            if (args.length == 0) {
                if (data.getReferredUuid() == null) {
                    sender.sendMessage(ChatColor.RED + "Nobody referred you yet. Usage: /refer <player>");
                } else {
                    MojangUtil.PlayerData referrer = MojangUtil.get(data.getReferredUuid());
                    // Falls back to the raw UUID when the name lookup returns null.
                    sender.sendMessage(ChatColor.GREEN + "You were referred by " + (referrer == null ? data.getReferredUuid().toString() : referrer.getName()) + ".");
                }
                return;
            }

            // A referrer can be set only once, and nothing here changes an existing one.
            if (data.getReferredUuid() != null) {
                sender.sendMessage(ChatColor.RED + "Your referrer is already recorded.");
                return;
            }

            MojangUtil.PlayerData referrer = MojangUtil.get(args[0]);
            if (referrer == null) {
                Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                return;
            }

            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                String sql = "INSERT INTO dorveza_referrals (uuid, referredUuid, referredTimestamp) VALUES (?, ?, ?)";
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    statement.setString(1, player.getUniqueId().toString());
                    statement.setString(2, referrer.getUuid().toString());
                    // Stored as epoch milliseconds, the same long that ReferralData reads back
                    // into its referees map.
                    statement.setLong(3, System.currentTimeMillis());
                    statement.executeUpdate();
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }

            // Both cache entries are dropped because this player's referredUuid and the referrer's
            // referees map were both loaded before the insert.
            ReferralData.invalidate(player.getUniqueId());
            ReferralData.invalidate(referrer.getUuid());
            sender.sendMessage(ChatColor.GREEN + referrer.getName() + " is now recorded as your referrer.");
        });
    }
}
