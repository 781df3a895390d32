/*
 * Sidebar type at position 1, always visible, that shows a single welcome line.
 */
package net.dorveza.DorvezaCore.displays.implementation;

import java.util.Collections;
import java.util.List;

import net.dorveza.DorvezaCore.displays.SidebarType;

import org.bukkit.entity.Player;

public class DorvezaSidebar extends SidebarType {

    public DorvezaSidebar() {
        super(1);
    }

    @Override
    public List<String> getText(Player player) {
        // The player passed in is the viewer, since SidebarType.apply hands over the viewer.
        return Collections.singletonList("Welcome, " + player.getName());
    }

    @Override
    public boolean isVisible(Player player) {
        return true;
    }

}
