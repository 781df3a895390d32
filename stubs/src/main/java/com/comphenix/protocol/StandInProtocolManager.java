/* Stand-in for ProtocolLib (no registry serves it): the protocol manager. It keeps the registered listeners and
 * calls those whose whitelist names the packet's type, for the packets the stand-in server sends (sending) and
 * receives (receiving); a packet the plugin sends itself is printed as what the player receives. */
package com.comphenix.protocol;

import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandInProtocolManager implements ProtocolManager {
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    /** Drops the listeners of a plugin that is being disabled. */
    public void removePacketListeners(Plugin plugin) {
        for (PacketListener listener : listeners) {
            if (listener.getPlugin() == plugin) listeners.remove(listener);
        }
    }

    @Override
    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) {
        PacketContainer sent = packet;
        if (filters) {
            PacketEvent event = sending(receiver, packet);
            if (event.isCancelled()) return;
            sent = event.getPacket();
        }
        HostOutput.print("[" + receiver.getName() + "] packet " + sent);
    }

    /** The server sends this packet to the player: the sending listeners see it; the result says if it goes out. */
    public PacketEvent sending(Player receiver, PacketContainer packet) {
        PacketEvent event = PacketEvent.fromServer(packet, receiver);
        for (PacketListener listener : listeners) {
            if (accepts(listener.getSendingWhitelist(), packet.getType())) {
                try {
                    listener.onPacketSending(event);
                } catch (RuntimeException e) {
                    report(listener, packet, e);
                }
            }
        }
        return event;
    }

    /** The player sent this packet to the server: the receiving listeners see it; the result says if it goes in. */
    public PacketEvent receiving(Player sender, PacketContainer packet) {
        PacketEvent event = PacketEvent.fromClient(packet, sender);
        for (PacketListener listener : listeners) {
            if (accepts(listener.getReceivingWhitelist(), packet.getType())) {
                try {
                    listener.onPacketReceiving(event);
                } catch (RuntimeException e) {
                    report(listener, packet, e);
                }
            }
        }
        return event;
    }

    private static boolean accepts(ListeningWhitelist whitelist, PacketType type) {
        return whitelist != null && whitelist.getTypes().contains(type);
    }

    private static void report(PacketListener listener, PacketContainer packet, RuntimeException e) {
        Plugin plugin = listener.getPlugin();
        HostOutput.print("[ProtocolLib] Unhandled exception in a listener of " + (plugin == null ? "?" : plugin.getName())
                + " for " + packet.getType() + ": " + e);
        e.printStackTrace();
    }
}
