/*
 * Applies two restrictions: right-clicking certain mounts removes their chest, and spectators
 * cannot run /invsee. The DorvezaCorePlugin.v18 flag decides which mounts are changed. When it is
 * set, only horses are changed, through Horse; otherwise mules, donkeys and llamas are changed
 * through their own types.
 */
package net.dorveza.DorvezaCore.dupe;

import java.util.Arrays;
import java.util.List;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class DupeListener implements Listener {

    /**
     * Entries are matched as prefixes of the normalised command, so any command that starts with
     * "/invsee" is blocked.
     */
    private static final List<String> blockedCommands = Arrays.asList("/invsee");

    @EventHandler
    public void onEntityInterract(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        // With v18 set, this test passes for every entity, yet only the horse branch below can
        // act. Without it, the test passes for the four mount types, but a horse is then left
        // unchanged.
        if (DorvezaCorePlugin.v18 || entity.getType() == EntityType.LLAMA
                || DorvezaCorePlugin.v18 || entity.getType() == EntityType.MULE
                || DorvezaCorePlugin.v18 || entity.getType() == EntityType.DONKEY
                || entity.getType() == EntityType.HORSE) {
            if (entity.getType() == EntityType.HORSE && DorvezaCorePlugin.v18) {
                Horse horse = (Horse) entity;
                horse.setCarryingChest(false);
            }
            if (!DorvezaCorePlugin.v18 && entity.getType() == EntityType.MULE) {
                Mule mule = (Mule) entity;
                mule.setCarryingChest(false);
            }
            if (!DorvezaCorePlugin.v18 && entity.getType() == EntityType.DONKEY) {
                Donkey donkey = (Donkey) entity;
                donkey.setCarryingChest(false);
            }
            if (!DorvezaCorePlugin.v18 && entity.getType() == EntityType.LLAMA) {
                Llama llama = (Llama) entity;
                llama.setCarryingChest(false);
            }
        }
    }

    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // Only players in Spectator mode are checked; every other game mode returns here.
        if (event.getPlayer().getGameMode() != GameMode.SPECTATOR) {
            return;
        }

        // "/INVSEE" and "/essentials:invsee" are the same command
        String message = event.getMessage().toLowerCase().replaceFirst("^/[^ :]+:", "/");
        // For example, "/Essentials:InvSee name" becomes "/invsee name" and matches. The loop has
        // no break, so each matching entry cancels the event and sends the message again.
        for (String blockedCommand : blockedCommands) {
            if (message.startsWith(blockedCommand)) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.RED + "That command cannot be performed in Spectator.");
            }
        }
    }

}
