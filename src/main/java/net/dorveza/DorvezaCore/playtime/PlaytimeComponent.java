/*
 * Keeps an in-memory map of player playtime, fed by Redis pub/sub messages on the "Playtime"
 * channel. On enable, an async task subscribes through the plugin's Jedis subscriber. Each message
 * is a JSON object mapping UUID strings to numbers, and it is merged into the static map that
 * getPlaytime exposes.
 */
package net.dorveza.DorvezaCore.playtime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import redis.clients.jedis.JedisPubSub;

public class PlaytimeComponent extends Component {

    /**
     * Filled by the subscriber thread, and read by anyone through getPlaytime.
     */
    private static Map<UUID, Long> playtime = new HashMap<>();

    public PlaytimeComponent(DorvezaCorePlugin plugin) {
        super("playtime", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // Jedis subscribe blocks its thread for as long as the subscription lasts, so it runs in
        // an async task instead of on the main thread.
        new BukkitRunnable() { @Override public void run() {
            ((DorvezaCorePlugin)getPlugin()).getJedisSubscriber().subscribe(new JedisPubSub() {
                @Override
                public void onMessage(String channel, String message) {
                    if (!channel.equalsIgnoreCase("Playtime"))
                        return;

                    try {
                        JSONObject json = (JSONObject) new JSONParser().parse(message);
                        for (Object o : json.keySet()) {
                            String uuidString = (String) o;
                            UUID uuid = UUID.fromString(uuidString);

                            // For example, {"<uuid>": 3600} stores 3600L, since json-simple parses
                            // whole numbers as Long. UUIDs absent from a message keep their
                            // earlier values.
                            playtime.put(uuid, (Long)json.get(uuidString));
                        }
                    } catch (ParseException e) {
                        // Malformed JSON is rethrown unchecked from the message handler, and no
                        // entries from that message are kept.
                        throw new RuntimeException(e);
                    }
                }
            }, "Playtime");
        }}.runTaskAsynchronously(getPlugin());
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

    public static Map<UUID, Long> getPlaytime() {
        // The live map is returned, so callers see later updates.
        return playtime;
    }
}
