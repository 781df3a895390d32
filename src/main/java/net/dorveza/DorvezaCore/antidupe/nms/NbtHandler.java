package net.dorveza.DorvezaCore.antidupe.nms;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Bridges one server version's item NBT; each subclass stores and reads a UUID on items.
 */
public abstract class NbtHandler {
    /**
     * Marks the given item with given UUID.
     * @param itemStack item to mark
     * @param uuid uuid to mark with
     * @return marked item
     */
    public abstract ItemStack markItem(ItemStack itemStack, UUID uuid);

    /**
     * Gets the marked UUID of the given itemstack.
     * @param itemStack item to examine
     * @return UUID if marked, otherwise null.
     */
    public abstract UUID getUuid(ItemStack itemStack);
}
