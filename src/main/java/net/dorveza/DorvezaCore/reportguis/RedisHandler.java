/*
 * Receives JSON messages from the Redis "Reports" channel and mirrors them into the local report
 * store in Report. A digest loads a batch of reports with their original timestamps, add registers
 * one report stamped with local time, and remove drops one report by id.
 */
package net.dorveza.DorvezaCore.reportguis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import redis.clients.jedis.JedisPubSub;

public class RedisHandler extends JedisPubSub {
    @Override
    public void onMessage(String channel, String message) {
        super.onMessage(channel, message);
        // Each message must be a JSON object carrying an "action" string. Actions without a case
        // here change nothing, and that includes the gui-prefixed actions that this module's GUIs
        // publish on the same channel.
        JsonObject data = new JsonParser().parse(message).getAsJsonObject();
        switch (data.get("action").getAsString()) {
            case "digest":
                for (JsonElement payload : data.get("payload").getAsJsonArray()) {
                    JsonObject json = payload.getAsJsonObject();

                    int id = json.get("id").getAsInt();
                    String name = json.get("name").getAsString();
                    String reportedBy = json.get("reportedBy").getAsString();
                    String reason = json.get("reason").getAsString();
                    String server = json.get("server").getAsString();
                    Long timestamp = json.get("timestamp").getAsLong();

                    Report.registerReport(new Report(id, name, reportedBy, reason, server, timestamp));
                }
                break;
            case "add":
                int id = data.get("id").getAsInt();
                String name = data.get("name").getAsString();
                String reportedBy = data.get("reportedBy").getAsString();
                String reason = data.get("reason").getAsString();
                String server = data.get("server").getAsString();
                // Uses the constructor that stamps the current time, so an added report's age
                // counts from when this server received the message.
                Report.registerReport(new Report(id, name, reportedBy, reason, server));
                break;
            case "remove":
                Report.remove(data.get("id").getAsInt());
                break;
            case "lock":
                break;
            case "unlock":
                break;
            case "dealt":
                break;
        }
    }
}
