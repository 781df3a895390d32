/* Stand-in for CraftBukkit 1.12's human entity (no registry serves it): the inventory, the inventory opened on
 * top of it and the game mode. Opening prints the inventory on the console; closing fires InventoryCloseEvent. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryView;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final String name;
    private final CraftInventoryPlayer inventory;
    private volatile InventoryView openView;
    private volatile GameMode gameMode = GameMode.SURVIVAL;

    protected CraftHumanEntity(String name, UUID uniqueId, Location location) {
        super(EntityType.PLAYER, location, uniqueId);
        this.name = name;
        this.inventory = new CraftInventoryPlayer(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The inventory opened over the player's own one, or null while none is open. */
    @Override
    public InventoryView getOpenInventory() {
        // Unlike CraftBukkit, which returns the view of the player's own inventory and crafting
        // grid when nothing else is open, this stub returns null then, so callers here must check
        // for it.
        return openView;
    }

    /** Closes what is open first (InventoryCloseEvent), then opens this one and prints it. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openView != null) closeInventory();
        // No InventoryOpenEvent is fired, so a listener cannot cancel the opening here;
        // CraftBukkit fires that event first and opens nothing when it is cancelled.
        InventoryView view = new CraftInventoryView(this, inventory);
        openView = view;
        if (inventory instanceof CraftInventory) ((CraftInventory) inventory).onOpen(this);
        HostOutput.print("[" + name + "] opened " + describe(inventory));
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (view.getTopInventory() instanceof CraftInventory) ((CraftInventory) view.getTopInventory()).onClose(this);
    }

    @Override
    @Deprecated
    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) throw new IllegalArgumentException("Mode cannot be null");
        this.gameMode = mode;
    }

    /** `"Title" (27): 0=DIAMOND_SWORD x1 "Warrior", 4=WOOL:14 x2` (empty slots left out). */
    static String describe(Inventory inventory) {
        StringBuilder line = new StringBuilder();
        line.append('"').append(inventory.getTitle()).append("\" (").append(inventory.getSize()).append("):");
        boolean any = false;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().name().equals("AIR")) continue;
            line.append(any ? ", " : " ").append(slot).append('=').append(describe(item));
            any = true;
        }
        if (!any) line.append(" empty");
        return line.toString();
    }

    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getDurability() != 0) text.append(':').append(item.getDurability());
        text.append(" x").append(item.getAmount());
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            text.append(" \"").append(item.getItemMeta().getDisplayName()).append('"');
        }
        return text.toString();
    }
}
