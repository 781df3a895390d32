/* Stand-in for CraftBukkit 1.12 (no registry serves it): the inventories the stand-in server creates. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Slots hold their own copies of what is put in (setItem copies); getItem, getContents and the iterator hand out
 * the stacks held, so changing one of those (setAmount, setDurability ...) changes the inventory, as with
 * CraftBukkit's mirrors. Empty slots are null. Adding, searching and removing by material use the storage
 * slots (all slots here; the 36 main slots of a player's inventory).
 */
public class CraftInventory implements Inventory {
    /**
     * This cap is always 64 here, whereas CraftBukkit uses the inventory's own maximum stack size,
     * which plugins can change.
     */
    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;
    private final int storageSize;
    private final List<HumanEntity> viewers = new ArrayList<>();

    /** A chest inventory of the given size (a multiple of 9, at most 54), as Bukkit.createInventory(holder, size, title). */
    public CraftInventory(InventoryHolder holder, int size, String title) {
        this(holder, InventoryType.CHEST, checkChestSize(size), size, title);
    }

    /** An inventory of the type's default size, as Bukkit.createInventory(holder, type, title). */
    public CraftInventory(InventoryHolder holder, InventoryType type, String title) {
        this(holder, type, type.getDefaultSize(), type.getDefaultSize(), title);
    }

    protected CraftInventory(InventoryHolder holder, InventoryType type, int size, int storageSize, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title == null ? type.getDefaultTitle() : title;
        this.items = new ItemStack[size];
        this.storageSize = storageSize;
    }

    private static int checkChestSize(int size) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54, not " + size);
        }
        return size;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return isEmpty(item) ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public void setContents(ItemStack[] contents) throws IllegalArgumentException {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    /** Fills stacks of the same kind first, then empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) throws IllegalArgumentException {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            if (toAdd[i] == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            ItemStack remaining = toAdd[i].clone();
            int maxStack = Math.max(1, Math.min(remaining.getMaxStackSize(), MAX_STACK));
            for (int slot = 0; slot < storageSize && remaining.getAmount() > 0; slot++) {
                ItemStack held = getItem(slot);
                if (held != null && held.isSimilar(remaining) && held.getAmount() < maxStack) {
                    int moved = Math.min(maxStack - held.getAmount(), remaining.getAmount());
                    held.setAmount(held.getAmount() + moved);
                    remaining.setAmount(remaining.getAmount() - moved);
                }
            }
            while (remaining.getAmount() > 0) {
                int free = firstEmpty();
                if (free == -1) {
                    leftover.put(i, remaining);
                    break;
                }
                ItemStack part = remaining.clone();
                part.setAmount(Math.min(maxStack, remaining.getAmount()));
                items[free] = part;
                remaining.setAmount(remaining.getAmount() - part.getAmount());
            }
        }
        return leftover;
    }

    /** Takes away as many of each item (compared with isSimilar) as its amount; returns what was not found. */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... toRemove) throws IllegalArgumentException {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toRemove.length; i++) {
            if (toRemove[i] == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int amount = toRemove[i].getAmount();
            for (int slot = 0; slot < storageSize && amount > 0; slot++) {
                ItemStack held = getItem(slot);
                if (held != null && held.isSimilar(toRemove[i])) {
                    int taken = Math.min(held.getAmount(), amount);
                    amount -= taken;
                    if (taken == held.getAmount()) {
                        items[slot] = null;
                    } else {
                        held.setAmount(held.getAmount() - taken);
                    }
                }
            }
            if (amount > 0) {
                ItemStack missing = toRemove[i].clone();
                missing.setAmount(amount);
                leftover.put(i, missing);
            }
        }
        return leftover;
    }

    @Override
    public boolean contains(Material material) throws IllegalArgumentException {
        return first(material) != -1;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        if (amount <= 0) {
            return true;
        }
        int found = 0;
        for (int slot = 0; slot < storageSize; slot++) {
            ItemStack held = getItem(slot);
            if (held != null && held.isSimilar(item)) {
                found += held.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public int first(Material material) throws IllegalArgumentException {
        if (material == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        for (int slot = 0; slot < storageSize; slot++) {
            ItemStack held = getItem(slot);
            if (held != null && held.getType() == material) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < storageSize; slot++) {
            if (getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public void remove(Material material) throws IllegalArgumentException {
        if (material == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        for (int slot = 0; slot < storageSize; slot++) {
            ItemStack held = getItem(slot);
            if (held != null && held.getType() == material) {
                items[slot] = null;
            }
        }
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    /** The server calls this when a player opens the inventory. */
    public void onOpen(HumanEntity who) {
        if (!viewers.contains(who)) {
            viewers.add(who);
        }
    }

    /** The server calls this when a player closes the inventory. */
    public void onClose(HumanEntity who) {
        viewers.remove(who);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        // A set call on this iterator changes only the copied array, not the slot, unlike
        // CraftBukkit's iterator, which writes the stack back into the inventory. Changing a stack
        // returned by next still changes the slot, since it is the stack the slot holds.
        return Arrays.asList(getContents()).listIterator();
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }
}
