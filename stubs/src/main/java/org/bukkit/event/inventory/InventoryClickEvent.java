/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of the view (InventoryView.OUTSIDE for outside the window). */
public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final int whichSlot;
    private final ClickType click;
    private final InventoryAction action;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = slot < 0 ? slot : view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    /** The item in the clicked slot (null when empty). */
    public ItemStack getCurrentItem() {
        if (slotType == InventoryType.SlotType.OUTSIDE) {
            return current;
        }
        return getView().getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack stack) {
        if (slotType == InventoryType.SlotType.OUTSIDE) {
            current = stack;
        } else {
            getView().setItem(rawSlot, stack);
        }
    }

    /** The inventory the raw slot belongs to: the top one, the player's, or null outside the window. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        if (rawSlot < getView().getTopInventory().getSize()) {
            return getView().getTopInventory();
        }
        return getView().getBottomInventory();
    }

    /** The slot index inside the clicked inventory. */
    public int getSlot() {
        return whichSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
