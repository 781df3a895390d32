/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the sounds DorvezaCore names
 * (ENTITY_PLAYER_LEVELUP by Sound.valueOf on 1.12; other names come from the database). */
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP
}
