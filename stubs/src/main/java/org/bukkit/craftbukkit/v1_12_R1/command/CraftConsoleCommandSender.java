/* Stand-in for CraftBukkit 1.12 (host implementation, no registry serves it): the console as a command sender.
 * What it receives prints as "[CONSOLE] text"; it has every permission. */
package org.bukkit.craftbukkit.v1_12_R1.command;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.permissions.Permission;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) HostOutput.print("[CONSOLE] " + line);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return true;
    }
}
