/*
 * Looks up parties in Redis by founder name through a Guava cache whose entries expire five
 * seconds after loading, so repeated lookups within that window reuse one read. The loader reads
 * the founder field of parties:<lower-case name> and then the partyMembers set stored under that
 * founder value; a missing party makes the loader throw, and getParty then returns null.
 */
package net.dorveza.DorvezaCore.utility;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import lombok.Getter;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.plugin.java.JavaPlugin;

import redis.clients.jedis.Jedis;

public class PartyUtil {
    /**
     * Resolved once when this class initialises, so DorvezaCorePlugin has to be loaded by then.
     */
    private static DorvezaCorePlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

    private static LoadingCache<String, Party> cache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.SECONDS).build(new CacheLoader<String, Party>() {
        @Override
        public Party load(@Nonnull String key) {
            try (Jedis jedis = plugin.getJedis()) {
                String founder = jedis.hget("parties:" + key, "founder");

                if (founder == null) throw new RuntimeException("Not found");

                // Uses the founder value stored in Redis, not the lower-case key, to find the
                // member set.
                Set<String> members = jedis.smembers("partyMembers:" + founder);

                return new PartyUtil.Party(founder, members);
            }
        }
    });

    /**
     * Failed loads are not cached, so a founder with no party reaches Redis on every call.
     */
    public static Party getParty(String founder) {
        try {
            return cache.getUnchecked(founder.toLowerCase());
        } catch (Exception e) {
            return null;
        }
    }

    @Getter
    public static class Party {
        private String founder;
        private Set<String> members;

        public Party(String founder, Set<String> members) {
            this.founder = founder;
            this.members = members;
        }
    }
}
