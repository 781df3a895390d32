/* Stand-in for the network's SkycadePunishments plugin (no registry serves it): one punishment on record. */
package net.dorveza.skycadepunishments.data;

import java.util.UUID;

import net.dorveza.skycadepunishments.enumerations.PunishmentType;

public class Punishment {
    private final UUID uuid;
    private final String name;
    private final UUID staffUuid;
    private final String staffName;
    private final Category category;
    private final PunishmentType type;
    private final long issued;
    private final long length;
    private final String reason;

    public Punishment(UUID uuid, String name, UUID staffUuid, String staffName, Category category, PunishmentType type,
                      long issued, long length, String reason) {
        this.uuid = uuid;
        this.name = name;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.category = category;
        this.type = type;
        this.issued = issued;
        this.length = length;
        this.reason = reason;
    }

    public Category getCategory() {
        return category;
    }

    /** A kick is over once done; a ban with a length runs out after it; a ban without one never does. */
    public boolean isExpired() {
        if (type == PunishmentType.KICK) return true;
        return length > 0 && System.currentTimeMillis() >= issued + length;
    }

    @Override
    public String toString() {
        return type + " " + name + " (" + uuid + ") by " + staffName + " (" + staffUuid + ")"
                + (category == null ? "" : " category " + category.getName())
                + (type == PunishmentType.KICK ? "" : length > 0 ? " for " + length / 1000 + "s" : " permanently")
                + ": " + reason;
    }
}
