/* Stand-in for ProtocolLib (no registry serves it): only the members DorvezaCore calls. */
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.entity.Player;

public interface ProtocolManager {
    void addPacketListener(PacketListener listener);

    PacketContainer createPacket(PacketType type);

    void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) throws InvocationTargetException;
}
