/* Stand-in for the network's SkycadePunishments plugin (no registry serves it): the players' punishment histories,
 * kept in memory (a player without punishments has an empty history). */
package net.dorveza.skycadepunishments.data;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.UUID;

public final class Punishments {
    public static final LoadingCache<UUID, PunishmentHistory> PUNISHMENT_CACHE = CacheBuilder.newBuilder()
            .build(new CacheLoader<UUID, PunishmentHistory>() {
                @Override
                public PunishmentHistory load(UUID key) {
                    return new PunishmentHistory();
                }
            });

    private Punishments() {
    }
}
