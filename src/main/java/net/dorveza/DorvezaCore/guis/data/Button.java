/*
 * Contract a menu consults for a slot: an id, a per-player item, and the action, permission,
 * message and sound tied to clicking it.
 */
package net.dorveza.DorvezaCore.guis.data;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface Button {

    String getId();

    ItemStack getItem(Player target);

    @Deprecated
    String getActionId();

    String getAction();

    String getActionValue();

    String getActionPermission();

    String getActionMessage();

    Sound getSound();

}
