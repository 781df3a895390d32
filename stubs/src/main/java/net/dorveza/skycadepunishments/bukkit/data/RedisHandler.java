/* Stand-in for the network's SkycadePunishments plugin (no registry serves it): records an offence. The real
 * plugin hands it to the network through Redis (the proxy then kicks or bans); the stand-in adds it to the
 * player's history and prints it. */
package net.dorveza.skycadepunishments.bukkit.data;

import java.util.UUID;

import net.dorveza.skycadepunishments.data.Category;
import net.dorveza.skycadepunishments.data.Punishment;
import net.dorveza.skycadepunishments.data.Punishments;
import net.dorveza.skycadepunishments.enumerations.PunishmentType;

import org.bukkit.craftbukkit.v1_12_R1.HostOutput;

public final class RedisHandler {
    private RedisHandler() {
    }

    public static void newOffence(UUID uuid, String name, UUID staffUuid, String staffName, Category category,
                                  PunishmentType type, long length, String reason, boolean silent) {
        Punishment punishment = new Punishment(uuid, name, staffUuid, staffName, category, type,
                System.currentTimeMillis(), length, reason);
        Punishments.PUNISHMENT_CACHE.getUnchecked(uuid).add(punishment);
        HostOutput.print("[SkycadePunishments] " + (silent ? "(silent) " : "") + punishment);
    }
}
