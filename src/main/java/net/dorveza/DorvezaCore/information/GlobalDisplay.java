/*
 * Fills each player's sidebar from a shared set of registered Info providers, ordered by position.
 * accept skips players whose sidebar preference is off, then writes the title and lines with
 * scores counting down. The lines are a top blank, each Info's lines keyed by handle plus index, a
 * blank after the "ign" entry and after the last entry, and a footer. Info.update later rewrites
 * one provider's lines in place through the same keys.
 */
package net.dorveza.DorvezaCore.information;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.scoreboard.Display;
import net.dorveza.DorvezaCore.utility.scoreboard.ScoreboardManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class GlobalDisplay implements BiConsumer<Player, Display> {

    /**
     * Ordered by position alone, so a second Info with an equal position counts as a duplicate and
     * is not added.
     */
    private static Set<Info> infos = new TreeSet<>(Comparator.comparingInt(Info::getPosition));
    private final InformationComponent component;

    public GlobalDisplay(InformationComponent component) {
        this.component = component;
    }

    @Override
    public void accept(Player p, Display d) {
        if (!component.getSidebarPreference().getUnchecked(p.getUniqueId())) return;

        // Start score leaves room for every line. With two infos of sizes 3 and 1, i is 4+2+2 = 8,
        // the top blank gets 8 and the lines count down from 7.
        int i = infos.stream().mapToInt(Info::getSize).sum() + infos.size() + 2;

        d.setTitle(Localization.Global.SERVER_NAME.getMessage());
        // Each blank's text is i spaces, so blank rows differ from one another.
        d.setScore("blank" + i, getSpaces(i), i--);

        for (int j = 0; j < infos.size(); j++) {
            // Indexing by j lets the loop detect the last entry for the trailing blank.
            Info info = (Info) infos.toArray()[j];
            int x = 0;
            for (String s : info.apply(p)) {
                d.setScore(info.getHandle() + x, s, i--);
                x++;
            }

            if (info.getHandle().equals("ign") || j == infos.size() - 1) {
                d.setScore("blank" + i, getSpaces(i), i--);
            }
        }

        d.setScore("footer", ChatColor.AQUA + "" + ChatColor.BOLD + "play.network.example", i);

    }

    public static void registerInformation(Info info) {
        infos.add(info);
    }

    public abstract static class Info implements Function<Player, List<String>> {

        private final String handle;

        public Info(String handle) {
            this.handle = handle;
        }

        public String getHandle() {
            return handle;
        }

        /**
         * Writes to handle plus index keys, so apply must return lines in the same order as when
         * accept laid them out.
         */
        public void update(Player player) {
            Display display = ScoreboardManager.getInstance().getDisplay(player);
            if (display != null) {
                List<String> apply = apply(player);
                int x = 0;
                for (String s : apply) {
                    display.updateScore(handle + x, s);
                    x++;
                }
            }
        }

        public abstract int getPosition();
        public abstract int getSize();

    }

    private String getSpaces(int i) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < i; j++) {
            sb.append(" ");
        }
        return sb.toString();
    }

}
