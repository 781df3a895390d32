/*
 * Drops quitting players from the creation set, so that isEditing won't refuse them later.
 */
package net.dorveza.DorvezaCore.editor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class EditorListener implements Listener {

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        EditorPlayer.editing.remove(event.getPlayer().getUniqueId());
    }

}
