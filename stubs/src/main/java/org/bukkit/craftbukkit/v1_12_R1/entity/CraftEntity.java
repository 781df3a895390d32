/* Stand-in for CraftBukkit 1.12's entity (no registry serves it): an entity of the stand-in server with its id,
 * UUID, type and location. create(..) builds the right implementation for an EntityType the worlds spawn. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.Permission;

public class CraftEntity implements Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final UUID uniqueId;
    private final EntityType type;
    protected Location location;
    private volatile boolean dead;
    private float fallDistance;
    private EntityDamageEvent lastDamageCause;

    public CraftEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected CraftEntity(EntityType type, Location location, UUID uniqueId) {
        this.type = type;
        this.location = location == null ? null : location.clone();
        this.uniqueId = uniqueId;
    }

    /** The implementation a world spawns for this type (items: see CraftItem, players: CraftPlayer). */
    public static CraftEntity create(EntityType type, Location location) {
        switch (type) {
            case CREEPER:
            case SKELETON:
            case SPIDER:
            case ZOMBIE:
            case PIG_ZOMBIE:
            case ENDERMAN:
            case CAVE_SPIDER:
            case BLAZE:
                return new CraftMonster(type, location);
            case PIG:
            case SHEEP:
            case COW:
            case CHICKEN:
            case MUSHROOM_COW:
            case OCELOT:
                return new CraftAnimals(type, location);
            case IRON_GOLEM:
            case VILLAGER:
                return new CraftCreature(type, location);
            case SLIME:
            case GHAST:
            case SQUID:
                return new CraftLivingEntity(type, location);
            case HORSE:
                return new CraftHorse(location);
            case DONKEY:
                return new CraftDonkey(location);
            case MULE:
                return new CraftMule(location);
            case LLAMA:
                return new CraftLlama(location);
            case ARMOR_STAND:
                return new CraftArmorStand(location);
            case FIREWORK:
                return new CraftFirework(location);
            case PRIMED_TNT:
            case FALLING_BLOCK:
                return new CraftEntity(type, location);
            default:
                throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
    }

    @Override
    public Location getLocation() {
        return location == null ? null : location.clone();
    }

    @Override
    public World getWorld() {
        return location == null ? null : location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        // The cause argument is ignored here, and only a dead entity is refused; CraftBukkit's
        // teleport also refuses an entity that has passengers and handles moving between worlds,
        // which this stub skips by just copying the location.
        if (dead) return false;
        this.location = location.clone();
        return true;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    /** The type's name in words, as the client shows an unnamed entity ("Cave Spider"). */
    @Override
    public String getName() {
        StringBuilder name = new StringBuilder();
        for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /** Only players read messages. */
    @Override
    public void sendMessage(String message) {
    }

    /** An entity is no operator and nothing sets its nodes: it has what is granted to non-operators. */
    @Override
    public boolean hasPermission(String name) {
        return Permission.DEFAULT_PERMISSION.getValue(false);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return permission.getDefault().getValue(false);
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        // In this stub validity is only the inverse of the dead flag, whereas CraftBukkit also
        // requires the entity to still be in a world.
        return !dead;
    }

    @Override
    public void remove() {
        // Removal here only sets the flag; in CraftBukkit remove() also takes the entity out of
        // its world.
        dead = true;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) {
        this.lastDamageCause = event;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CraftEntity && ((CraftEntity) other).uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + entityId + ", type=" + type + ", uuid=" + uniqueId + "}";
    }
}
