/*
 * On every world save, turns off keep-spawn-in-memory for that world through Multiverse's world
 * manager. The Multiverse instance is looked up when this listener is constructed.
 */
package net.dorveza.DorvezaCore.utility.listener;

import com.onarandombox.MultiverseCore.MultiverseCore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MultiverseListener implements Listener {

    private MultiverseCore mv = JavaPlugin.getPlugin(MultiverseCore.class);

    @EventHandler
    public void onWorldSave(WorldSaveEvent event) {
        mv.getMVWorldManager().getMVWorld(event.getWorld()).setKeepSpawnInMemory(false);
    }
}
