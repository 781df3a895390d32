/* Stand-in for ActionBarAPI (no registry serves it): prints the action bar a player would see. */
package com.connorlinfoot.actionbarapi;

import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.entity.Player;

public final class ActionBarAPI {
    private ActionBarAPI() {
    }

    public static void sendActionBar(Player player, String message, int duration) {
        if (message != null && !message.isEmpty()) HostOutput.print("[" + player.getName() + "] action bar: " + message);
    }
}
