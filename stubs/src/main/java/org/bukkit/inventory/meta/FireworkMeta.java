/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {

    void addEffect(FireworkEffect effect) throws IllegalArgumentException;

    List<FireworkEffect> getEffects();

    boolean hasEffects();

    int getPower();

    void setPower(int power) throws IllegalArgumentException;

    @Override
    FireworkMeta clone();
}
