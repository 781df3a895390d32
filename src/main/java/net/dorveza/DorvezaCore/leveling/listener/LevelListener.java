/*
 * Rewards an online player when they level up. It plays a level-up sound, broadcasts every fifth
 * level and runs the level's configured console commands. Nothing happens when the player is
 * offline or the new level has no Level definition.
 */
package net.dorveza.DorvezaCore.leveling.listener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.dorveza.DorvezaCore.DorvezaPlugin;
import net.dorveza.DorvezaCore.leveling.LevelingComponent;
import net.dorveza.DorvezaCore.leveling.data.Level;
import net.dorveza.DorvezaCore.leveling.event.LevelUpEvent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class LevelListener implements Listener {

    private final DorvezaPlugin plugin;

    public LevelListener(DorvezaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLevelUp(LevelUpEvent event) {
        Player player = Bukkit.getPlayer(event.getUuid());
        if (player == null) return; // Player is offline.
        Level level = Level.getLevel(event.getLevel());
        if (level == null) {
            return;
        }
        JsonObject rewards = level.getRewards();
        // Commands are optional, and a missing key or a non-array value means none are run.
        JsonElement commands = rewards.get("commands");
        // Sound names differ between 1.8 and later server versions.
        if (plugin.getServer().getClass().getPackage().getName().contains("1_8")) {
            player.playSound(player.getLocation(), Sound.valueOf("LEVEL_UP"), 1, 1);
        }else {
            player.playSound(player.getLocation(), Sound.valueOf("ENTITY_PLAYER_LEVELUP"), 1, 1);
        }
        // The broadcast goes out on every fifth level: level 10 matches, level 12 does not.
        if (event.getLevel() % 5 == 0) {
            Bukkit.broadcastMessage(String.format(LevelingComponent.tl("level-up"), player.getDisplayName(), event.getLevel()));
        }
        if (commands != null && commands.isJsonArray()) {
            for (JsonElement element : commands.getAsJsonArray()) {
                // Every %player% and %uuid% placeholder is replaced before the command is
                // dispatched as the console sender.
                String command = element.getAsString().replaceAll("%player%", event.getPlayerName()).replaceAll("%uuid%", event.getUuid().toString());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            }
        }
    }

}
