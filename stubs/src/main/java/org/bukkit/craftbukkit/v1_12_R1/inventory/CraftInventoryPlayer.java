/* Stand-in for CraftBukkit 1.12 (no registry serves it): a player's own inventory. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: 0-8 hotbar, 9-35 main (the storage), 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private static final int BOOTS = 36;
    private static final int LEGGINGS = 37;
    private static final int CHESTPLATE = 38;
    private static final int HELMET = 39;
    private static final int OFF_HAND = 40;

    private final HumanEntity owner;
    private int heldSlot;

    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, 36, InventoryType.PLAYER.getDefaultTitle());
        this.owner = owner;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }

    /** boots, leggings, chestplate, helmet (null where empty). */
    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(BOOTS), getItem(LEGGINGS), getItem(CHESTPLATE), getItem(HELMET)};
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(HELMET);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(CHESTPLATE);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(LEGGINGS);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(HELMET, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(CHESTPLATE, chestplate);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        setItem(LEGGINGS, leggings);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(BOOTS, boots);
    }

    /** The held stack (changes to it change the slot), or an AIR stack when the hand is empty. */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    @Deprecated
    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    @Override
    @Deprecated
    public void setItemInHand(ItemStack stack) {
        setItemInMainHand(stack);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        // Only the field changes here; CraftBukkit also sends the client a packet telling it which
        // hotbar slot is now held.
        this.heldSlot = slot;
    }
}
