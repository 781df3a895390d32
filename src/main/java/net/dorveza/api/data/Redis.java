/*
 * Process-wide Redis singleton that supplies Jedis handles. The public static field is the same
 * reference that getRedis returns and setRedis replaces.
 */
package net.dorveza.api.data;

import redis.clients.jedis.Jedis;

public abstract class Redis {

    public static Redis redis;

    public static Redis getRedis() {
        return redis;
    }

    public static void setRedis(Redis redis) {
        Redis.redis = redis;
    }

    public abstract void start();

    public abstract void stop();

    public abstract Jedis getJedis();

}
