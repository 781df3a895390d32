/*
 * Turns on the spawner entity cap by registering EntitySpawnListener and the five settings it
 * reads. The settings are public static entries, so the listener reads them directly. By default
 * both checks are off, the radius is 1 chunk and each limit is 50.
 */
package net.dorveza.DorvezaCore.chunkentitylimiter;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.chunkentitylimiter.listeners.EntitySpawnListener;

public class ChunkEntityLimiterComponent extends Component {

    private final DorvezaCorePlugin plugin;
    /**
     * Radius in chunks around the spawn chunk: 1 scans a 3x3 square of chunks, and any value below
     * 1 scans only the spawn chunk.
     */
    public static ConfigEntry<Integer> CHUNK_RADIUS = new ConfigEntry<>("chunkentitylimiter", "chunk-radius", 1);
    public static ConfigEntry<Boolean> CHECK_MONSTERS = new ConfigEntry<>("chunkentitylimiter", "check-monsters", false);
    public static ConfigEntry<Boolean> CHECK_ANIMALS = new ConfigEntry<>("chunkentitylimiter", "check-animals", false);
    public static ConfigEntry<Integer> MONSTERS_LIMIT = new ConfigEntry<>("chunkentitylimiter", "monsters-limit", 50);
    public static ConfigEntry<Integer> ANIMALS_LIMIT = new ConfigEntry<>("chunkentitylimiter", "animals-limit", 50);

    public ChunkEntityLimiterComponent(DorvezaCorePlugin plugin) {
        super("ChunkEntityLimiter", plugin, false);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();

        plugin.registerListeners(new EntitySpawnListener());

        // Registered only when the component enables, after the listener that reads these values.
        CoreSettings.getInstance().registerSetting(CHUNK_RADIUS, CHECK_MONSTERS, CHECK_ANIMALS, MONSTERS_LIMIT, ANIMALS_LIMIT);
    }

}
