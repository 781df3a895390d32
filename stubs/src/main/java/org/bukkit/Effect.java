/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the effects DorvezaCore names. */
package org.bukkit;

public enum Effect {
    HAPPY_VILLAGER(21);

    private final int id;

    Effect(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
