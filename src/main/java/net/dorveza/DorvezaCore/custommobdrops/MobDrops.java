/*
 * Runnable that reloads the mob drop table from dorveza_mobdrops, taking rows for this instance
 * plus global rows, and publishes it as a static multimap keyed by entity type. The entity type
 * name is upper-cased and matched to EntityType. The ItemStack column is parsed as a JSON object
 * and passed to ItemStack.deserialize. A row that fails either parse is logged with its Id and
 * skipped. The whole multimap is built first and then assigned to the volatile field, so get,
 * called from the death listener, sees a complete table.
 */
package net.dorveza.DorvezaCore.custommobdrops;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import net.dorveza.DorvezaCore.CoreSettings;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MobDrops implements Runnable {

    private final JavaPlugin plugin;

    public MobDrops(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts empty, so get returns an empty collection for every type before the first run.
     */
    private static volatile Multimap<EntityType, Entry> map = ArrayListMultimap.create();

    @Override
    public void run() {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_mobdrops WHERE Instance = ? OR Instance = 'global'";
            try (PreparedStatement st = connection.prepareStatement(sql)){
                st.setString(1, CoreSettings.getInstance().getThisInstance());

                Multimap<EntityType, Entry> map = ArrayListMultimap.create();
                ResultSet resultSet = st.executeQuery();

                while (resultSet.next()) {
                    String entityType = resultSet.getString("EntityType");
                    EntityType type;

                    try {
                        type = EntityType.valueOf(entityType.toUpperCase());
                    } catch (Exception e) {
                        plugin.getLogger().info("Failed to parse ID " + resultSet.getInt("Id") + "(entitytype)");
                        continue;
                    }
                    String itemStackString = resultSet.getString("ItemStack");
                    double chance = resultSet.getDouble("Chance");
                    ItemStack itemStack;

                    try {
                        JSONParser jsonParser = new JSONParser();
                        // A JSONObject is a Map, so it can be handed directly to
                        // ItemStack.deserialize after the type key is added.
                        JSONObject object = (JSONObject) jsonParser.parse(itemStackString);
                        object.put("==", "org.bukkit.inventory.ItemStack");
                        itemStack = ItemStack.deserialize(object);
                    } catch (Exception e) {
                        plugin.getLogger().info("Failed to parse ID " + resultSet.getInt("Id") + " (itemstack)");
                        continue;
                    }

                    int minQuantity = resultSet.getInt("MinQuantity");
                    int maxQuantity = resultSet.getInt("MaxQuantity");

                    // ArrayListMultimap keeps entries for one type in row order, and the
                    // listener's cumulative roll walks them in that order.
                    map.put(type, new Entry(type, itemStack, chance, minQuantity, maxQuantity));
                }

                // The new table takes effect only after every row is read; on an SQL failure the
                // previous table stays.
                MobDrops.map = map;
            }
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
    }

    /**
     * One drop option. The chance is summed with the other entries and compared to a roll in [0,
     * 1), so it acts as a fraction of one. The quantity range is inclusive at both ends.
     */
    public static class Entry {
        private EntityType type;
        private ItemStack itemStack;
        private double chance;
        private int minQuantity;
        private int maxQuantity;

        public Entry(EntityType type, ItemStack is, double chance, int minQuantity, int maxQuantity) {
            this.type = type;
            this.itemStack = is;
            this.chance = chance;
            this.minQuantity = minQuantity;
            this.maxQuantity = maxQuantity;
        }

        public EntityType getType() {
            return type;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public double getChance() {
            return chance;
        }

        public int getMinQuantity() {
            return minQuantity;
        }

        public int getMaxQuantity() {
            return maxQuantity;
        }
    }

    public static Collection<Entry> get(EntityType type) {
        // Guava's Multimap.get returns an empty collection, not null, for a type with no entries.
        return map.get(type);
    }
}
