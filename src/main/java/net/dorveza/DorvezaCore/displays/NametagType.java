/*
 * Builds nametag state for one viewer by walking every online player and writing a team name,
 * prefix and suffix into a NametagStatus. applyToScoreboard then turns that status into scoreboard
 * teams. Callers start from init and pass the returned status through apply, so one status can
 * gather text from several nametag types before it is applied. Team names start with a two-digit
 * code derived from the player's LuckPerms group weight, so heavier groups sort first.
 */
package net.dorveza.DorvezaCore.displays;

import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.Map;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.Group;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.User;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.NameTagVisibility;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

@Deprecated
public abstract class NametagType extends DisplayType {

    public NametagType(int position) {
        super(position);
    }

    public abstract String getPrefix(Player player, Player viewer);

    public abstract String getSuffix(Player player, Player viewer);

    /**
     * Returns the chat colors that will prefix the player's name above their head
     *
     * @param player The player the entries are for
     * @param viewer The player the entries are displayed to
     * @return an array of chat colors for the player
     */
    public abstract ChatColor[] getColor(Player player, Player viewer);

    @Override
    public Status apply(Status previous, Player viewer) {

        //noinspection ConstantConditions
        NametagStatus status = (NametagStatus) previous;

        for(Player player : Bukkit.getOnlinePlayers()) {

            if(player == null || !player.isOnline()) {
                continue;
            }

            String prefix = getPrefix(player, viewer);
            if(prefix == null) {
                prefix = "";
            }

            String suffix = getSuffix(player, viewer);
            if(suffix == null) {
                suffix = "";
            }

            ChatColor[] color = getColor(player, viewer);
            if(color == null) {
                color = new ChatColor[0];
            }

            // Example: a group weight of 90 gives the code "09", so player Steve becomes team
            // "09steve".
            String teamName = sortingString(getWeight(player)) + player.getName().toLowerCase();
            // Keeps at most the first 16 characters of the code and lowercased name together.
            teamName = teamName.substring(0, teamName.length() > 16 ? 16 : teamName.length());

            status.getTeamNameToEntry().put(teamName, player.getName());

            // This type's prefix goes in front of any prefix stored earlier for the team, while
            // the colors below are appended after it, so the colors end up right before the name.
            status.getPrefix().put(teamName, prefix + status.getPrefix().getOrDefault(teamName, ""));

            String join = color.length > 0 ? Joiner.on("").join(color) : "";

            status.getPrefix().put(teamName, status.getPrefix().getOrDefault(teamName, "") + join);

            // Suffixes accumulate the other way, with each type's text going after the text stored
            // earlier.
            status.getSuffix().put(teamName, status.getSuffix().getOrDefault(teamName, "") + suffix);
        }

        return status;
    }

    private int getWeight(Player player) {
        LuckPermsApi api = null;
        // A missing API, loaded user or group, or an unset weight gives weight 0.
        if ((api = LuckPerms.getApiSafe().orElse(null)) == null) return 0;

        User user = api.getUser(player.getUniqueId());
        if (user == null) return 0;

        String primaryGroup = user.getPrimaryGroup();
        Group group = api.getGroup(primaryGroup);
        if (group == null) return 0;

        return group.getWeight().orElse(0);
    }

    private String sortingString(int weight) {
        // Subtracting from 99 makes higher weights give lower codes, and a single digit is
        // left-padded: weight 95 gives "4", then "04".
        StringBuilder val = new StringBuilder(99 - weight + "");
        while (val.length() < 2) {
            val.insert(0, "0");
        }
        return val.toString();
    }

    public static Status init() {
        return new NametagStatus();
    }

    @Override
    public Type getType() {
        return Type.NAMETAG;
    }

    public static class NametagStatus implements Status {

        private Map<String, String> teamNameToEntry = new HashMap<>();
        private Map<String, String> prefix = new HashMap<>();
        private Map<String, String> suffix = new HashMap<>();

        Map<String, String> getTeamNameToEntry() {
            return teamNameToEntry;
        }

        Map<String, String> getPrefix() {
            return prefix;
        }

        Map<String, String> getSuffix() {
            return suffix;
        }

        @Override
        public void applyToScoreboard(Scoreboard scoreboard) {

            // Register teams
            for (Map.Entry<String, String> entry : getTeamNameToEntry().entrySet()) {

                String teamName = entry.getKey();
                // Teams already on the scoreboard are reused, so applying the status again updates
                // them instead of registering duplicates.
                Team team = scoreboard.getTeam(teamName);

                if (team == null) {
                    team = scoreboard.registerNewTeam(teamName);
                }
                team.setNameTagVisibility(NameTagVisibility.ALWAYS);

                String player = entry.getValue();

                if (!team.getEntries().contains(player)) {
                    team.addEntry(player);
                }

                // Prefix and suffix are written only when they differ from the team's current
                // values; a team with no stored text gets an empty string.
                if (!team.getPrefix().equals(getPrefix().getOrDefault(teamName, ""))) {
                    team.setPrefix(getPrefix().getOrDefault(teamName, ""));
                }
                if (!team.getSuffix().equals(getSuffix().getOrDefault(teamName, ""))) {
                    team.setSuffix(getSuffix().getOrDefault(teamName, ""));
                }

            }

        }

    }

}
