/* Stand-in for the network's SkycadePunishments plugin (no registry serves it): only the types DorvezaCore names,
 * plus BAN for the categories' policies. */
package net.dorveza.skycadepunishments.enumerations;

public enum PunishmentType {
    BAN,
    KICK
}
