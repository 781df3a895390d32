/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
