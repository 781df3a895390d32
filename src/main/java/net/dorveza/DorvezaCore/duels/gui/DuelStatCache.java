/*
 * Keeps duel history from the dorveza_duels_history table in memory for display. Running the
 * object replaces a global list with the ten rows of highest ID. A Guava LoadingCache fetches a
 * player's ten latest duels, as sender or receiver, on first request and expires them 300 seconds
 * after loading. Both queries feed parseResultSet, which maps each row to a Duel and rebuilds its
 * two inventories from JSON slot maps through getItemStackFromJson. One shared instance is created
 * lazily by get.
 */
package net.dorveza.DorvezaCore.duels.gui;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.CoreSettings;

import org.bukkit.inventory.ItemStack;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DuelStatCache implements Runnable {
    /**
     * Empty until run first completes. Each successful run swaps in a new list, and a failed run
     * leaves the previous one in place.
     */
    private List<DuelStatCache.Duel> cache;
    private LoadingCache<UUID, List<DuelStatCache.Duel>> perPlayerStatsCache;
    private static DuelStatCache instance;

    /**
     * Each call re-queries the global list. SQL errors are printed and swallowed, so a later call
     * can try again.
     */
    public void run() {
        try {
            Connection conn = CoreSettings.getInstance().getConnection();
            Throwable ex = null;

            try {
                Statement stmt = conn.createStatement();
                Throwable stmtError = null;

                try {
                    // ID DESC with LIMIT 10 keeps only the ten rows with the highest IDs, highest
                    // first.
                    String query = "SELECT * FROM dorveza_duels_history ORDER BY ID DESC LIMIT 10";
                    ResultSet rs = stmt.executeQuery(query);
                    // Closing the statement below also closes this result set under JDBC rules.
                    this.cache = this.parseResultSet(rs);
                } catch (Throwable error) {
                    stmtError = error;
                    throw error;
                } finally {
                    if (stmt != null) {
                        if (stmtError != null) {
                            try {
                                stmt.close();
                            } catch (Throwable closeError) {
                                stmtError.addSuppressed(closeError);
                            }
                        } else {
                            stmt.close();
                        }
                    }

                }
            } catch (Throwable error) {
                ex = error;
                throw error;
            } finally {
                if (conn != null) {
                    if (ex != null) {
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            ex.addSuppressed(closeError);
                        }
                    } else {
                        conn.close();
                    }
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads every remaining row in order. A row whose inventory JSON fails to parse is logged and
     * skipped, so the list can hold fewer entries than the query returned.
     */
    private List<DuelStatCache.Duel> parseResultSet(ResultSet rs) throws SQLException {
        List<DuelStatCache.Duel> list = new ArrayList();

        while(rs.next()) {
            String arenaName = rs.getString("ArenaName");
            String kitName = rs.getString("KitName");
            int duration = rs.getInt("Duration");
            // A null or malformed UUID value throws out of the method and abandons the whole
            // result.
            UUID senderUUID = UUID.fromString(rs.getString("SenderUUID"));
            String senderName = rs.getString("SenderName");
            double senderHealth = rs.getDouble("SenderHealth");
            String senderInventoryJson = rs.getString("SenderInventory");
            UUID receiverUUID = UUID.fromString(rs.getString("ReceiverUUID"));
            double receiverHealth = rs.getDouble("ReceiverHealth");
            String receiverName = rs.getString("ReceiverName");
            String receiverInventoryJson = rs.getString("ReceiverInventory");
            // Stored as epoch milliseconds.
            Long timestamp = rs.getTimestamp("Timestamp").getTime();
            Integer winner = rs.getInt("Winner");
            Boolean winnerBool;
            // The winner column decodes as follows: 0 becomes null for no winner, 1 becomes true
            // and any other value false. JDBC getInt also returns 0 for SQL NULL, so a NULL winner
            // reads as no winner.
            if(winner == 0) {
                winnerBool = null;
            } else {
                winnerBool = winner == 1;
            }

            String endingReason = rs.getString("EndingReason");

            ItemStack[] senderInventory;
            ItemStack[] receiverInventory;
            try {
                senderInventory = this.getItemStackFromJson(senderInventoryJson);
                receiverInventory = this.getItemStackFromJson(receiverInventoryJson);
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            list.add(new Duel(arenaName, kitName, duration, senderUUID, senderName, senderHealth, senderInventory, receiverUUID, receiverHealth, receiverName, receiverInventory, winnerBool, endingReason, timestamp));
        }

        return list;
    }

    public List<DuelStatCache.Duel> getCache() {
        // Returns a copy, so callers can change their list without touching the cached one; the
        // Duel objects themselves are shared.
        return new ArrayList(this.cache);
    }

    public List<DuelStatCache.Duel> getCache(UUID uuid) {
        // Loads on first request or after expiry, blocking the calling thread for the query. A
        // RuntimeException thrown by the loader reaches the caller wrapped in Guava's
        // UncheckedExecutionException.
        return this.perPlayerStatsCache.getUnchecked(uuid);
    }

    private DuelStatCache() {
        this.cache = new ArrayList();
        // Entries expire 300 seconds after they are loaded, so a player's history can be up to
        // five minutes stale.
        this.perPlayerStatsCache = CacheBuilder.newBuilder().expireAfterWrite(300L, TimeUnit.SECONDS).build(new CacheLoader<UUID, List<DuelStatCache.Duel>>() {
            public List<DuelStatCache.Duel> load(@Nonnull UUID key) {
                try {
                    Connection conn = CoreSettings.getInstance().getConnection();
                    Throwable ex = null;

                    try {
                        // The same UUID is bound to both placeholders, so duels are found
                        // whichever side the player was on.
                        String query = "SELECT * FROM dorveza_duels_history WHERE SenderUUID = ? OR ReceiverUUID = ? ORDER BY ID DESC LIMIT 10";
                        PreparedStatement stmt = conn.prepareStatement(query);
                        Throwable stmtError = null;

                        try {
                            stmt.setString(1, key.toString());
                            stmt.setString(2, key.toString());
                            ResultSet rs = stmt.executeQuery();
                            return DuelStatCache.this.parseResultSet(rs);
                        } catch (Throwable error) {
                            stmtError = error;
                            throw error;
                        } finally {
                            if (stmt != null) {
                                if (stmtError != null) {
                                    try {
                                        stmt.close();
                                    } catch (Throwable closeError) {
                                        stmtError.addSuppressed(closeError);
                                    }
                                } else {
                                    stmt.close();
                                }
                            }

                        }
                    } catch (Throwable error) {
                        ex = error;
                        throw error;
                    } finally {
                        if (conn != null) {
                            if (ex != null) {
                                try {
                                    conn.close();
                                } catch (Throwable closeError) {
                                    ex.addSuppressed(closeError);
                                }
                            } else {
                                conn.close();
                            }
                        }

                    }
                } catch (SQLException e) {
                    // SQL errors become unchecked because this load override declares no checked
                    // exceptions; getCache(UUID) then surfaces them to its caller.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Rebuilds a fixed 50-slot array from a JSON object whose keys are slot numbers as strings and
     * whose values are serialized item maps. Slots absent from the JSON stay null. Keys must be
     * decimal strings from 0 to 49, since any other key throws out of the loop.
     */
    private ItemStack[] getItemStackFromJson(String json) throws ParseException {
        ItemStack[] itemStacks = new ItemStack[50];
        JSONObject slots = (JSONObject)(new JSONParser()).parse(json);
        Iterator iterator = slots.entrySet().iterator();

        while(iterator.hasNext()) {
            Object o = iterator.next();
            int i = Integer.parseInt((String)((Entry)o).getKey());
            ItemStack itemStack;
            try {
                Map<String, Object> map = (Map)((Entry)o).getValue();
                // Sets the == type key that Bukkit's configuration serialization uses to name
                // ItemStack before the map is deserialized.
                map.put("==", "org.bukkit.inventory.ItemStack");
                itemStack = ItemStack.deserialize(map);
            } catch (Exception ignored) {
                continue;
            }

            if (itemStack != null) {
                itemStacks[i] = itemStack;
            }
        }

        return itemStacks;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static DuelStatCache get() {
        if (instance == null) {
            instance = new DuelStatCache();
        }

        return instance;
    }

    /**
     * Holds one finished duel as read from a history row. Because this is a non-static inner
     * class, each instance keeps a reference to the DuelStatCache that created it.
     */
    public class Duel {
        private String arenaName;
        private String kitName;
        private int duration;
        private UUID senderUUID;
        private String senderName;
        private double senderHealth;
        /**
         * A fixed 50-slot array indexed by slot number, with null for empty slots.
         */
        private ItemStack[] senderInventory;
        private UUID receiverUUID;
        private double receiverHealth;
        private String receiverName;
        private ItemStack[] receiverInventory;
        /**
         * Null when the row recorded no winner; otherwise true for a stored 1 and false for other
         * values.
         */
        private Boolean winner;
        private String endingReason;
        /**
         * Milliseconds since the epoch, taken from the row's Timestamp column.
         */
        private Long timestamp;

        public Duel(String arenaName, String kitName, int duration, UUID senderUUID, String senderName, double senderHealth, ItemStack[] senderInventory, UUID receiverUUID, double receiverHealth, String receiverName, ItemStack[] receiverInventory, Boolean winner, String endingReason, Long timestamp) {
            this.arenaName = arenaName;
            this.kitName = kitName;
            this.duration = duration;
            this.senderUUID = senderUUID;
            this.senderName = senderName;
            this.senderHealth = senderHealth;
            this.senderInventory = senderInventory;
            this.receiverUUID = receiverUUID;
            this.receiverHealth = receiverHealth;
            this.receiverName = receiverName;
            this.receiverInventory = receiverInventory;
            this.winner = winner;
            this.endingReason = endingReason;
            this.timestamp = timestamp;
        }

        public String getArenaName() {
            return this.arenaName;
        }

        public String getKitName() {
            return this.kitName;
        }

        public int getDuration() {
            return this.duration;
        }

        public UUID getSenderUUID() {
            return this.senderUUID;
        }

        public String getSenderName() {
            return this.senderName;
        }

        public double getSenderHealth() {
            return this.senderHealth;
        }

        public ItemStack[] getSenderInventory() {
            return this.senderInventory;
        }

        public UUID getReceiverUUID() {
            return this.receiverUUID;
        }

        public double getReceiverHealth() {
            return this.receiverHealth;
        }

        public String getReceiverName() {
            return this.receiverName;
        }

        public ItemStack[] getReceiverInventory() {
            return this.receiverInventory;
        }

        public Boolean getWinner() {
            return this.winner;
        }

        public String getEndingReason() {
            return this.endingReason;
        }

        public Long getTimestamp() {
            return this.timestamp;
        }
    }
}
