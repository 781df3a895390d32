/* Stand-in for the network's SkycadePunishments plugin (no registry serves it): a player's punishments. */
package net.dorveza.skycadepunishments.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class PunishmentHistory {
    private final List<Punishment> punishments = new CopyOnWriteArrayList<>();

    public void add(Punishment punishment) {
        punishments.add(punishment);
    }

    public Stream<Punishment> stream() {
        return punishments.stream();
    }
}
