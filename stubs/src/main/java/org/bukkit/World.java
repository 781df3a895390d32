/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls, plus the time
 * and weather the stand-in server keeps (implemented by org.bukkit.craftbukkit.v1_12_R1.CraftWorld). */
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Environment getEnvironment();

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    Chunk getChunkAt(int x, int z);

    List<Entity> getEntities();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    List<Player> getPlayers();

    Entity spawnEntity(Location location, EntityType type);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    <T> void playEffect(Location location, Effect effect, T data);

    void spawnParticle(Particle particle, Location location, int count);

    WorldBorder getWorldBorder();

    long getTime();

    void setTime(long time);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    int getWeatherDuration();

    void setWeatherDuration(int duration);

    Spigot spigot();

    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }

    /** Spigot's extra world methods; particles are only drawn by clients, so the stand-in shows nothing. */
    class Spigot {
        public void playEffect(Location location, Effect effect, int id, int data, float offsetX, float offsetY,
                               float offsetZ, float speed, int particleCount, int radius) {
        }
    }
}
