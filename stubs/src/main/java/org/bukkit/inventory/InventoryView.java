/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * What a player sees: the top inventory and the player's own inventory below it. Raw slots count the top
 * first (0 .. top size - 1), then the player's main rows (slots 9-35), then the hotbar (slots 0-8). In the
 * player's own crafting view the raw slots after the 5 crafting slots are armour (helmet first), main
 * rows, hotbar and off hand.
 */
public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public String getTitle() {
        return getTopInventory().getTitle();
    }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot == OUTSIDE) {
            return null;
        }
        if (rawSlot < getTopInventory().getSize()) {
            return getTopInventory().getItem(convertSlot(rawSlot));
        }
        return getBottomInventory().getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot == OUTSIDE) {
            return;
        }
        if (rawSlot < getTopInventory().getSize()) {
            getTopInventory().setItem(convertSlot(rawSlot), item);
        } else {
            getBottomInventory().setItem(convertSlot(rawSlot), item);
        }
    }

    /** The slot index inside the inventory (top or bottom) that the raw slot belongs to. */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        if (getType() == InventoryType.CRAFTING) {
            if (slot < 4) {
                return 39 - slot;
            }
            if (slot >= 40) {
                return 40;
            }
            slot -= 4;
        }
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0) {
            return InventoryType.SlotType.OUTSIDE;
        }
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            switch (getType()) {
                case ANVIL:
                    return rawSlot == 2 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                case CRAFTING:
                    return rawSlot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                default:
                    return InventoryType.SlotType.CONTAINER;
            }
        }
        int slot = rawSlot - topSize;
        if (getType() == InventoryType.CRAFTING) {
            if (slot < 4) {
                return InventoryType.SlotType.ARMOR;
            }
            slot -= 4;
        }
        return slot >= 27 && slot < 36 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }
}
