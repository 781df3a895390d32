/*
 * Supplies staff nametag styling for a player as seen by a viewer. Prefix and color come from the
 * player's primary permission group through Ranks, and no suffix is given. isVisible is true only
 * when the player holds dorveza.core.nametag.view.
 */
package net.dorveza.DorvezaCore.titles.data;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;

import net.dorveza.DorvezaCore.displays.NametagType;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class StaffNametag extends NametagType {
	public StaffNametag() {
		super(1);
	}

	@Override
	public String getPrefix(final Player player, final Player viewer) {
		// A player with no primary group gets no prefix, and Ranks is not consulted.
		final String rank = UserTitles.perms.getPrimaryGroup(player);
		if (rank == null)
			return null;
		return Ranks.getNametagPrefix(rank);
	}

	@Override
	public String getSuffix(final Player player, final Player viewer) {
		return null;
	}

	@Override
	public ChatColor[] getColor(final Player player, final Player viewer) {
		// The Factions lookup runs only when the viewer holds factions.nametag.view and the plugin
		// is enabled. A viewer in a faction then gets null, so no staff color is applied for them.
		if (viewer.hasPermission("factions.nametag.view") && Bukkit.getPluginManager().isPluginEnabled("Factions")) {
			final FPlayer fPlayer = FPlayers.getInstance().getByPlayer(viewer);
			if (fPlayer.hasFaction())
				return null;
		}
		final String rank = UserTitles.perms.getPrimaryGroup(player);
		if (rank == null)
			return null;
		return Ranks.getNametagColor(rank);
	}

	@Override
	public boolean isVisible(final Player player) {
		return player.hasPermission("dorveza.core.nametag.view");
	}
}
