/*
 * Changes the game mode of the sender or of a named player. It can be reached through "/gamemode
 * <mode> [player]" or through a shortcut alias whose label encodes the mode. The label-aware
 * onCommand picks between these two forms, maps a mode word, letter or digit 0-3 to a GameMode,
 * and hands off to gamemode. That method checks the per-mode permission and, when the target is
 * someone else, the per-mode ".other" permission, then applies the change and confirms it to the
 * sender.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.Arrays;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoConsole
public class GamemodeCommand extends DorvezaCommand {


    public GamemodeCommand() {
        // Each alias here has a matching case in the label switch below; an alias without a case
        // runs but changes nothing.
        super("gamemode", Arrays.asList(
                "gmc",
                "gms",
                "gmsp",
                "gma",
                "gamemodec",
                "gamemodes",
                "gamemodesp",
                "gamemodea",
                "gamemode1",
                "gamemode0",
                "gamemode3",
                "gamemode2",
                "gm0",
                "gm1",
                "gm2",
                "gm3"
        ));
    }

    /**
     * Left empty; the overload that also receives the label holds all the logic.
     */
    @Override
    public void onCommand(CommandSender sender, String[] args) {
    }
    @Override
    public void onCommand(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.players-only"));
            return;
        }

        final Player player = (Player) sender;
        Player target = null;
        // Only the full name "gamemode" takes the mode as an argument; every alias takes at most a
        // player name.
        if (label.toLowerCase().equalsIgnoreCase("gamemode")) {
            if (args == null || args.length < 1) {
                player.sendMessage(UtilityComponent.tl("gamemode.usage"));
                return;
            }
            // The mode is lowercased so "Creative" and "C" both match the cases below.
            String mode = args[0].toLowerCase();
            if (args.length > 1) {
                String name = args[1];
                target = Bukkit.getPlayer(name);
                // The target is resolved before the mode is parsed, so an unknown player is
                // reported even when the mode is also invalid.
                if (target == null || !target.isOnline()) {
                    player.sendMessage(Localization.getInstance().tl("dorveza.global.player-not-found"));
                    return;
                }
            }
            // An unrecognized mode matches no case, so nothing changes and no message is sent.
            switch (mode) {
                case "s":
                case "survival":
                case "0":
                    gamemode(player, target, GameMode.SURVIVAL);
                    break;
                case "c":
                case "creative":
                case "1":
                    gamemode(player, target, GameMode.CREATIVE);
                    break;
                case "sp":
                case "spectator":
                case "3":
                    gamemode(player, target, GameMode.SPECTATOR);
                    break;
                case "a":
                case "adventure":
                case "2":
                    gamemode(player, target, GameMode.ADVENTURE);
                    break;
            }
        } else {
            // In the alias form, the first argument, if present, is the target player's name.
            if (args.length > 0) {
                String name = args[0];
                target = Bukkit.getPlayer(name);
                if (target == null) {
                    Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                    return;
                }
            }
            // For example "/gm1 Steve" lowercases to "gm1" and sets Steve to CREATIVE.
            switch (label.toLowerCase()) {
                case "gms":
                case "gamemodes":
                case "gm0":
                case "gamemode0":
                    gamemode(player, target, GameMode.SURVIVAL);
                    break;
                case "gmc":
                case "gamemodec":
                case "gm1":
                case "gamemode1":
                    gamemode(player, target, GameMode.CREATIVE);
                    break;
                case "gmsp":
                case "gamemodesp":
                case "gm3":
                case "gamemode3":
                    gamemode(player, target, GameMode.SPECTATOR);
                    break;
                case "gma":
                case "gamemodea":
                case "gm2":
                case "gamemode2":
                    gamemode(player, target, GameMode.ADVENTURE);
                    break;
            }
        }
    }

    /**
     * Permission nodes are built from the enum name. SURVIVAL needs
     * "dorveza.core.gamemode.survival", and changing another player also needs
     * "dorveza.core.gamemode.survival.other".
     */
    private void gamemode(Player player, Player target, GameMode gameMode) {
        if (!player.hasPermission("dorveza.core.gamemode." + gameMode.name().toLowerCase())) {
            player.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return;
        }
        // A null target means the sender is changing their own mode.
        Player t = target == null ? player : target;
        if (!t.equals(player) && !player.hasPermission("dorveza.core.gamemode." + gameMode.name().toLowerCase() + ".other")) {
            player.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return;
        }
        t.setGameMode(gameMode);
        // The confirmation goes to the sender, with %gamemode% set to the lowercased mode name and
        // %player% set to the affected player's display name.
        player.sendMessage(UtilityComponent.tl("gamemode.set").replaceAll("%gamemode%", gameMode.name().toLowerCase()).replaceAll("%player%", t.getDisplayName()));
    }
}
