/*
 * Starts saving a duel arena. The command takes the sender's WorldEdit clipboard and selection
 * world and hands them, with the given arena name and the player, to DuelArenaBuilder. It then
 * prompts the player to pick the first spawn point.
 */
package net.dorveza.DorvezaCore.duels.command;

import com.sk89q.worldedit.EmptyClipboardException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.world.World;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.Messages;
import net.dorveza.DorvezaCore.duels.data.DuelArenaBuilder;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Permissible("dorveza.duels.duelarena")
@NoConsole
public class DuelArenaCommand extends DorvezaCommand {

    @SuppressWarnings("unused")
    private final DorvezaCorePlugin plugin;

    public DuelArenaCommand(DorvezaCorePlugin plugin) {
        super("duelarena");
        this.plugin = plugin;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (args == null || args.length < 1) {
            Messages.DUELARENA_USAGE.msg(sender);
        } else {
            final String arena = args[0];
            SessionManager sessionManager = WorldEdit.getInstance().getSessionManager();
            // The session is looked up by the sender's name. If no WorldEdit session exists, the
            // command returns silently with no message.
            LocalSession session = sessionManager.findByName(sender.getName());
            if (session == null) return;
            // This is the world of the session's selection, which is not necessarily the world the
            // player is standing in.
            World world = session.getSelectionWorld();
            Clipboard clipboard;
            try {
                // An empty clipboard throws EmptyClipboardException. That is reported to the
                // player and ends the command before any builder is made.
                clipboard = session.getClipboard().getClipboard();
            } catch (EmptyClipboardException e) {
                Messages.DUELARENA_EMPTY_CLIPBOARD.msg(sender);
                return;
            }
            // The returned builder is not kept here, and the prompt that follows only asks for the
            // first spawn point.
            DuelArenaBuilder.newBuilder(arena, clipboard, world, (Player) sender);
            Messages.DUELARENA_SELECT_P1.msg(sender);
        }
    }
}
