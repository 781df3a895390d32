package net.dorveza.api.antidupe;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Defines a registry for items that should only be used once.
 */
public abstract class ItemRegistry {

    /**
     * Single global registry. getInstance returns null until setInstance has been called.
     */
    private static ItemRegistry instance;

    public static ItemRegistry getInstance() {
        return instance;
    }

    public static void setInstance(ItemRegistry instance) {
        ItemRegistry.instance = instance;
    }

    /**
     * Registers a new item, and returns the updated item stack.
     *
     * @param item the item to register
     * @return modified ItemStack with metadata
     */
    public abstract ItemStack register(ItemStack item);

    /**
     * Mark an already registered item as used.
     *
     * @param item   the registered item that was used
     * @param player who used the item
     * @param extra  any extra data to store on the item
     * @return if the item was able to be marked used or if it had already been used
     */
    public abstract boolean use(ItemStack item, Player player, String extra);

    /**
     * Returns whether the item has been used or not.
     *
     * @param item the item to check
     * @return usage result
     */
    public abstract Result isUsed(ItemStack item);

    /**
     * Registers a detected violation.
     *
     * @param player user who the violation belongs to
     * @param reason reason for the violation detection
     * @param item   the item that was flagged as violating
     */
    public abstract void registerViolation(UUID player, String reason, ItemStack item);

    /**
     * Gets the item data associated with the given itemstack.
     *
     * @param item the item to get
     * @return itemdata
     */
    public abstract Optional<ItemData> get(ItemStack item);

    public enum Result {
        NOT_TAGGED,
        UNKNOWN,
        USED,
        NOT_USED
    }

    /**
     * Equality and hash use only uuid, so two instances with different usage fields still compare
     * equal.
     */
    public abstract static class ItemData {
        private final UUID uuid;
        private UUID usedBy;
        private String usedByName;
        /**
         * use() never sets this, so it stays null unless setUsedTimestamp is called.
         */
        private Long usedTimestamp;
        /**
         * Starts as the empty string. use() replaces it with whatever is passed, null included.
         */
        private String extra = "";

        public ItemData(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }

        public UUID getUsedBy() {
            return usedBy;
        }

        public String getUsedByName() {
            return usedByName;
        }

        public void setUsedBy(UUID usedBy) {
            this.usedBy = usedBy;
        }

        public void setUsedByName(String usedByName) {
            this.usedByName = usedByName;
        }

        public Long getUsedTimestamp() {
            return usedTimestamp;
        }

        public void setUsedTimestamp(Long usedTimestamp) {
            this.usedTimestamp = usedTimestamp;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        /**
         * Mark this item data as used.
         *
         * @param player who used the item
         * @param extra  any extra data attached to the item
         */
        public void use(Player player, String extra) {
            // Overwrites any earlier user, name and extra without condition, then persists.
            this.usedBy = player.getUniqueId();
            this.usedByName = player.getName();
            this.extra = extra;

            persist();
        }

        /**
         * Returns whether this item data is marked as used.
         */
        public boolean isUsed() {
            // Only usedBy decides this. The name and timestamp do not count.
            return this.usedBy != null;
        }

        /**
         * Persists any changes made to the data to the backing store.
         */
        public abstract void persist();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass is compared rather than instanceof, so instances of two different
            // subclasses are never equal.
            if (o == null || getClass() != o.getClass()) return false;
            ItemData itemData = (ItemData) o;
            return uuid.equals(itemData.uuid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uuid);
        }
    }
}
