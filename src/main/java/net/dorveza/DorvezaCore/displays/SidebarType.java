/*
 * Sidebar display type. apply appends the viewer's lines to a SidebarStatus created by init, and
 * applyToScoreboard rebuilds the sidebar objective from those lines, top line first.
 */
package net.dorveza.DorvezaCore.displays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

@Deprecated
public abstract class SidebarType extends DisplayType {

    private static Map<UUID, Integer> lastScore = new HashMap<>();

    public SidebarType(int position) {
        super(position);
    }

    public abstract List<String> getText(Player player);

    public String getDefaultSeparator() {
        return "----------------------";
    }

    @Override
    public Type getType() {
        return Type.SIDEBAR;
    }

    @Override
    public Status apply(Status previous, Player viewer) {

        //noinspection ConstantConditions
        SidebarStatus status = (SidebarStatus)previous;

        status.getList().addAll(getText(viewer));

        return status;

    }

    public static Status init() {
        return new SidebarStatus();
    }

    public static class SidebarStatus implements Status {

        private List<String> list = new ArrayList<>();

        public List<String> getList() {
            return list;
        }

        @SuppressWarnings("deprecation")
		@Override
        public void applyToScoreboard(Scoreboard scoreboard) {

            // Clear out sidebar
            Objective obj = scoreboard.getObjective(DisplaySlot.SIDEBAR);
            // Whatever objective holds the sidebar slot, and any earlier objective with this name,
            // is unregistered so that registering the name below does not clash.
            if (obj != null) {
                obj.unregister();
            }

            obj = scoreboard.getObjective(ChatColor.AQUA + "" + ChatColor.BOLD + "Dorveza");
            if (obj != null) {
                obj.unregister();
            }

            obj = scoreboard.registerNewObjective(ChatColor.AQUA + "" + ChatColor.BOLD + "Dorveza", "dummy");
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);

            List<String> text = getList();

            // Scores count down from 25 so the first line sorts highest; three lines get 25, 24
            // and 23. A repeated line is a single score entry and keeps the score of its last
            // occurrence.
            int i = 25;
            for (String s : text) {

                Score score = obj.getScore(s);
                score.setScore(i--);

            }

        }

    }

}
