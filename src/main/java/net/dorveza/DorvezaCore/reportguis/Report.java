/*
 * Keeps a process-wide, in-memory store of reports in two static collections that every mutating
 * method updates together: a map from id for lookup and replacement, and a set ordered newest
 * first for display. Reports arrive through registerReport and leave through remove, or through
 * cleanUp once they are older than six hours. send publishes a new report request to Redis and
 * does not store anything locally.
 */
package net.dorveza.DorvezaCore.reportguis;

import com.google.gson.Gson;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;

import redis.clients.jedis.Jedis;

/*
Used for reporting players from other servers
 */
public class Report {
    /**
     * Ordered by timestamp, newest first. Ties fall back to hashCode, which is Objects.hash(id),
     * i.e. 31 + id, so distinct ids never compare equal and two reports from the same millisecond
     * both stay in the set.
     */
    private static Set<Report> reports =
            new TreeSet<>(Comparator.comparingLong(Report::getTimestamp).reversed().thenComparing(Object::hashCode));
    private static Map<Integer, Report> byId = new HashMap<>();

    public static void registerReport(Report report) {
        Report old = byId.put(report.getId(), report);
        if (old != null) {
            reports.remove(old); //if theres a duplicate, remove it so it doesnt keep growing
        }
        reports.add(report);
    }

    /**
     * Returns the live set rather than a copy, so callers see later changes and iterate in
     * newest-first order.
     */
    public static Set<Report> getReports() {
        return reports;
    }

    public Report(int id, String name, String reportedBy, String reason, String currentServer) {
        this.id = id;
        this.name = name;
        this.reportedBy = reportedBy;
        this.reason = reason;
        this.currentServer = currentServer;
        timestamp = System.currentTimeMillis();
    }

    public Report(int id, String name, String reportedBy, String reason, String currentServer, Long timestamp) {
        this.id = id;
        this.name = name;
        this.reportedBy = reportedBy;
        this.reason = reason;
        this.currentServer = currentServer;
        this.timestamp = timestamp;
    }

    public static void cleanUp() {
        // 21600000 ms is six hours. Both collections are pruned with the same cutoff so that they
        // keep matching, but each call reads the clock separately.
        reports.removeIf(e -> e.timestamp < System.currentTimeMillis() - 21600000);
        byId.values().removeIf(report -> report.getTimestamp() < (System.currentTimeMillis() - 21600000));
    }

    /**
     * Returns the removed report, or null when the id is unknown.
     */
    public static Report remove(int id) {
        Report removed = byId.remove(id);
        if (removed != null) {
            reports.remove(removed);

            return removed;
        }
        return null;
    }

    /**
     * Publishes a "guiReport" JSON message on the Reports channel from an async task, and
     * try-with-resources closes the Jedis connection afterwards. Nothing is added locally, so the
     * report only shows here if an add or digest message later arrives.
     */
    public static void send(UUID reportedBy, String name, String description) {
        AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("action", "guiReport");
            map.put("name", name);
            map.put("reportedBy", reportedBy.toString());
            map.put("description", description);

            try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                jedis.publish("Reports", new Gson().toJson(map));
            }
        });
    }

    private int id;
    private String name;
    private String reportedBy;
    private String reason;
    private String currentServer;
    private Long timestamp;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReportedBy() {
        return reportedBy;
    }

    public String getReason() {
        return reason;
    }

    public String getCurrentServer() {
        return currentServer;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Equality, like hashCode, uses only the id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Report report = (Report) o;
        return id == report.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
