/*
 * Contract for edited items: persist changes and supply a menu icon.
 */
package net.dorveza.DorvezaCore.editor;

import org.bukkit.inventory.ItemStack;

public interface EditorItemType {

    void save();

    ItemStack getMenuItem();

}
