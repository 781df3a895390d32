/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. In 1.12 a
 * plain horse still carries the deprecated chest setter (chests moved to ChestedHorse). */
package org.bukkit.entity;

public interface Horse extends AbstractHorse {
    @Deprecated
    void setCarryingChest(boolean chest);
}
