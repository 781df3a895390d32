/* Stand-in for CraftBukkit 1.14 (no registry serves it): a compile-only shape with the members DorvezaCore names.
   The stand-in server runs 1.12, so nothing here runs. */
package org.bukkit.craftbukkit.v1_14_R1.command;

import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;

public class CraftCommandMap extends SimpleCommandMap {

    public CraftCommandMap(Server server) {
        super(server);
    }

    public Map<String, Command> getKnownCommands() {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
