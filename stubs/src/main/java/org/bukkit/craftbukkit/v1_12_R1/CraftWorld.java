/* Stand-in for CraftBukkit 1.12's world (no registry serves it): a world of the stand-in server holding its
 * entities, its blocks (a sparse map, AIR elsewhere), spawn, border, time and weather. The host creates it with
 * new CraftWorld(name) and may call tick() once per server tick to run time and the weather countdown. */
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
    private final String name;
    private final Environment environment;
    private final Location spawn;
    private final WorldBorder border = new CraftWorldBorder(this);
    private final Spigot spigot = new Spigot();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<Long, Material> blocks = new ConcurrentHashMap<>();
    private volatile long fullTime;
    private volatile boolean storm;
    private volatile int weatherDuration;

    /** A world named as on a Bukkit server: "..._nether" is a Nether, "..._the_end" an End, else a normal world. */
    public CraftWorld(String name) {
        this.name = name;
        if (name.endsWith("_nether")) environment = Environment.NETHER;
        else if (name.endsWith("_the_end")) environment = Environment.THE_END;
        else environment = Environment.NORMAL;
        this.spawn = new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    public Material getBlockType(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), Material.AIR);
    }

    public void setBlockType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(key(x, y, z));
        else blocks.put(key(x, y, z), type);
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new CraftChunk(this, x, z);
    }

    /** The live entities now in this world, the online players in it included. */
    @Override
    public List<Entity> getEntities() {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.isDead()) entities.remove(entity);
            else if (entity.getWorld() == this) result.add(entity);
        }
        result.addAll(getPlayers());
        return result;
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (cls.isInstance(entity)) result.add(cls.cast(entity));
        }
        return result;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> result = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld() == this) result.add(player);
        }
        return result;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return spawnEntity(location, type, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    /** Spawns as the server does: CreatureSpawnEvent (with this reason) for a living entity, else
     * EntitySpawnEvent; cancelled, the entity is returned already removed. */
    public Entity spawnEntity(Location location, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        CraftEntity entity = CraftEntity.create(type, withThisWorld(location));
        EntitySpawnEvent event = entity instanceof LivingEntity
                ? new CreatureSpawnEvent((LivingEntity) entity, reason)
                : new EntitySpawnEvent(entity);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) entity.remove();
        else entities.add(entity);
        return entity;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        CraftItem drop = new CraftItem(withThisWorld(location), item);
        entities.add(drop);
        return drop;
    }

    /** Drops the item at a random point near the middle of the location's block, as items scatter. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Location at = new Location(this,
                location.getBlockX() + 0.5 + random.nextDouble(-0.25, 0.25),
                location.getBlockY() + 0.5 + random.nextDouble(-0.25, 0.25),
                location.getBlockZ() + 0.5 + random.nextDouble(-0.25, 0.25));
        return dropItem(at, item);
    }

    private Location withThisWorld(Location location) {
        return new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(),
                location.getPitch());
    }

    /** Effects and particles are only drawn by clients: nothing to keep or show. */
    @Override
    public <T> void playEffect(Location location, Effect effect, T data) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public WorldBorder getWorldBorder() {
        return border;
    }

    /** The time of day, 0-23999. */
    @Override
    public long getTime() {
        return fullTime % 24000;
    }

    /** Moves the clock forward to the given time of day. */
    @Override
    public void setTime(long time) {
        long margin = (time - fullTime) % 24000;
        if (margin < 0) margin += 24000;
        fullTime += margin;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    /** Fires WeatherChangeEvent; the weather changes only if no listener cancels it. */
    @Override
    public void setStorm(boolean hasStorm) {
        if (hasStorm == storm) return;
        WeatherChangeEvent event = new WeatherChangeEvent(this, hasStorm);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        storm = hasStorm;
        weatherDuration = 0;
    }

    @Override
    public int getWeatherDuration() {
        return weatherDuration;
    }

    /** Ticks until the weather flips (0: no change scheduled). */
    @Override
    public void setWeatherDuration(int duration) {
        weatherDuration = duration;
    }

    /** One server tick: the clock advances and a scheduled weather change counts down, then happens. */
    public void tick() {
        fullTime++;
        if (weatherDuration > 0 && --weatherDuration == 0) setStorm(!storm);
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
