/* Stand-in for TitleAPI (no registry serves it): prints the title and subtitle a player would see. */
package com.connorlinfoot.titleapi;

import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.entity.Player;

public final class TitleAPI {
    private TitleAPI() {
    }

    public static void sendTitle(Player player, Integer fadeIn, Integer stay, Integer fadeOut, String title, String subtitle) {
        if (title != null && !title.isEmpty()) HostOutput.print("[" + player.getName() + "] title: " + title);
        if (subtitle != null && !subtitle.isEmpty()) HostOutput.print("[" + player.getName() + "] subtitle: " + subtitle);
    }
}
